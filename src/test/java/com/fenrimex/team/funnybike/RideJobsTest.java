/*
 * Drives the bike-riding screens end to end under Robolectric, against the fake server that
 * TestSupport starts and a device placed at fixed coordinates. Bluetooth locks are simulated by
 * shadow devices whose GATT connection is scripted by lockInRange. A scan is only seen when a test
 * hands the device to the adapter's registered LE scan callback by hand. Media players are
 * captured as they are created, so tests can check the sound played on unlock. Each test signs in
 * its own account and reaches later screens through the tap and follow helpers, which click, idle
 * the main looper, then take the activity that was started. tearDown closes all screens and shuts
 * down the BluetoothLe default instance.
 */
package com.fenrimex.team.funnybike;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fenrimex.team.funnybike.activity.ErWeiActivity;
import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.InputNumActivity;
import com.fenrimex.team.funnybike.activity.LookWeiZhiActivity;
import com.fenrimex.team.funnybike.activity.MineActivity;
import com.fenrimex.team.funnybike.activity.OpenFaluireActivity;
import com.fenrimex.team.funnybike.activity.PayXingChenActivity;
import com.fenrimex.team.funnybike.activity.RengouActivity;
import com.fenrimex.team.funnybike.activity.ScanCodeActivity;
import com.fenrimex.team.funnybike.activity.WeiShiMingActivity;
import com.fenrimex.team.funnybike.activity.XingChenActivity;
import com.fenrimex.team.funnybike.activity.XingchenDetailActivity;
import com.fenrimex.team.funnybike.activity.YaJinActivity;
import com.fenrimex.team.funnybike.service.UpdateLocation;
import com.fenrimex.team.funnybike.wxapi.WXPayEntryActivity;
import com.qindachang.bluetoothle.BluetoothLe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.fenrimex.team.funnybike.TestSupport.follow;
import static com.fenrimex.team.funnybike.TestSupport.open;
import static com.fenrimex.team.funnybike.TestSupport.showCode;
import static com.fenrimex.team.funnybike.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride jobs: scan or type a bike's number to unlock, the trips, a trip's detail, paying a trip, the ride's position. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {
    /**
     * Prefix of the text a scanned code carries; tests append a bike number to it, e.g. CODE +
     * "100071".
     */
    private static final String CODE = "http://www.bikeshare.example/main/app.html?n=";
    /**
     * Template on the Bluetooth base UUID: filling in "33" gives service
     * 0000ff33-0000-1000-8000-00805f9b34fb, while "01" and "02" give the write and notify
     * characteristics.
     */
    private static final String LOCK = "0000ff%s-0000-1000-8000-00805f9b34fb";

    /**
     * Filled by the create listener in creation order, so the last entry belongs to the most
     * recently created player.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Puts the device at a fixed spot before any screen starts asking for its location.
        TestSupport.placeDevice(30.2702, 120.1505);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        // The adapter is switched on so the scan screens start an LE scan instead of stopping at a
        // disabled adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every media source reports a duration of 1000 ms and no preparation delay, so players
        // can prepare and start under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
        // The BluetoothLe default instance is destroyed and closed after the screens are closed.
        BluetoothLe.getDefault().destroy();
        BluetoothLe.getDefault().close();
    }

    @Test
    public void scanningABikesCodeUnlocksItsLockAndStartsTheRide() throws Exception {
        BluetoothDevice lock = lockInRange("100071");
        HomeActivity home = home("13800000171");
        ErWeiActivity scan = tap(home, R.id.sao, ErWeiActivity.class);
        // This delivers the advertisement by hand; the shadow adapter must hold exactly one
        // registered LE scan callback. The empty byte array means no scan record.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(lock, -50, new byte[0]);
        // idleFor advances the main looper's clock, so callbacks the scanner posted with a delay
        // of up to one second run now.
        idle(1000);
        showCode(scan, CODE + "100071");
        idle(1500);
        // The first GATT the app opened to this lock; the byte checks below read what it last
        // wrote.
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        // Before the dialog is confirmed, the latest bytes written to the lock are E8 01.
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x01}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("扫码成功", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        TestSupport.await("the riding panel", () -> home.findViewById(R.id.ontrip).isShown());
        // After confirming, the latest write has become E8 02. Both writes go over the same
        // connection opened at scan time.
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x02}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals("正在用车 100071", text(home, R.id.carnum));
        assertTrue(scan.isFinishing());
        assertEquals(View.GONE, home.findViewById(R.id.sao).getVisibility());
        // The newest captured player must be the one for the start sound, and it must already be
        // playing.
        ShadowMediaPlayer sound = sounds.get(sounds.size() - 1);
        assertEquals(R.raw.start, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
    }

    @Test
    public void theFlashlightTurnsOnAndOff() throws Exception {
        ErWeiActivity scan = tap(home("13800000172"), R.id.sao, ErWeiActivity.class);
        scan.findViewById(R.id.open).performClick();
        // Camera.open() under Robolectric hands back a camera whose parameters show the flash mode
        // the screen set.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
        assertEquals("关闭手电筒", text(scan, R.id.open));
        scan.findViewById(R.id.open).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open().getParameters().getFlashMode());
        assertEquals("打开手电筒", text(scan, R.id.open));
    }

    @Test
    public void aNumberTypedByHandUnlocksAndReturnsTheBike() throws Exception {
        BluetoothDevice lock = lockInRange("100072");
        HomeActivity home = home("13800000173");
        ErWeiActivity scan = tap(home, R.id.sao, ErWeiActivity.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(lock, -50, new byte[0]);
        idle(1000);
        InputNumActivity input = tap(scan, R.id.input, InputNumActivity.class);
        assertEquals("输入编码开锁", text(input, R.id.title));
        ((EditText) input.findViewById(R.id.num)).setText("100072");
        input.findViewById(R.id.btn).performClick();
        TestSupport.await("the riding panel", () -> home.findViewById(R.id.ontrip).isShown());
        assertEquals("正在用车 100072", text(home, R.id.carnum));
        // Only one GATT connection exists: unlocking by typed number uses no second connection.
        assertEquals(1, shadowOf(lock).getBluetoothGatts().size());
        assertTrue(input.isFinishing() && scan.isFinishing());

        // Extra type 2 together with the ride's journal_id reopens the scanner in return mode; the
        // input screen title changes to match.
        Intent back = new Intent(home, ErWeiActivity.class).putExtra("type", 2).putExtra("journal_id", home.journal_id);
        InputNumActivity input2 = tap(open(ErWeiActivity.class, back), R.id.input, InputNumActivity.class);
        assertEquals("输入编码还车", text(input2, R.id.title));
        ((EditText) input2.findViewById(R.id.num)).setText("100072");
        input2.findViewById(R.id.btn).performClick();
        // The ride counts as ended once carStatus on home is OFFTRIP, with the toast for a free
        // ride and the scan button shown again.
        TestSupport.await("the ride to end", () -> home.carStatus == HomeActivity.OFFTRIP);
        assertEquals("免费骑行无需支付金额", ShadowToast.getTextOfLatestToast());
        assertTrue(home.findViewById(R.id.sao).isShown());
        assertFalse(home.findViewById(R.id.ontrip).isShown());
    }

    @Test
    public void aScannedCodeComesBackToTheUnlockFailureReport() throws Exception {
        OpenFaluireActivity report = open(OpenFaluireActivity.class, null);
        ScanCodeActivity scan = tap(report, R.id.sao, ScanCodeActivity.class);
        showCode(scan, CODE + "100003");
        assertTrue(scan.isFinishing());
        // The report screen receives the full scanned text unchanged, prefix included, not just
        // the bike number.
        assertEquals(CODE + "100003", text(report, R.id.ma));
    }

    @Test
    public void myTripsPageAndARowOpensItsDetail() throws Exception {
        TestSupport.signIn("13800000174", "123456");
        XingChenActivity trips = tap(open(MineActivity.class, null), R.id.xingcheng, XingChenActivity.class);
        RecyclerView list = trips.findViewById(R.id.recycleView);
        BGARefreshLayout refresh = trips.findViewById(R.id.BGARefreshLayout);
        // The first page holds 10 rows.
        TestSupport.await("the first page", () -> list.getAdapter().getItemCount() == 10);
        // Offline, the load-more attempt fails and adds no rows; loading again once back online
        // brings the count from 10 to 12.
        TestSupport.offline(true);
        TestSupport.loadMore(refresh);
        TestSupport.offline(false);
        refresh.beginLoadingMore();
        TestSupport.await("the second page", () -> list.getAdapter().getItemCount() == 12);
        refresh.beginRefreshing();
        // A refresh replaces the list with the first page again, so the count goes back from 12 to
        // 10.
        TestSupport.await("the refresh", () -> list.getAdapter().getItemCount() == 10);

        // Measuring and laying out at 1080x1920 makes the RecyclerView bind child views; without
        // it getChildAt(0) would have no row to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        // visibleTexts joins the shown texts of the row, one per line: time, status, start, end,
        // bike number and fare.
        assertEquals("2024-06-12 08:00:00\n已完成\n起点:湖滨一号停车点附近\n终点:湖滨一号停车点附近\n车辆编号:100001\n¥1.00\n",
                TestSupport.visibleTexts(row));
        row.performClick();
        Intent detail = shadowOf(trips).getNextStartedActivity();
        assertEquals(XingchenDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the trip id as a string extra.
        assertEquals("712", detail.getStringExtra("id"));
    }

    @Test
    public void aTripsDetailShowsItsRouteLeadsToPaymentAndShares() throws Exception {
        TestSupport.signIn("13800000175", "123456");
        XingChenActivity trips = tap(open(MineActivity.class, null), R.id.xingcheng, XingChenActivity.class);
        RecyclerView list = trips.findViewById(R.id.recycleView);
        TestSupport.await("the trips", () -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child 1 is the unpaid trip and child 0 the finished one, in the order the list shows
        // them.
        XingchenDetailActivity unpaid = tap(list.getChildAt(1), XingchenDetailActivity.class);
        TestSupport.await("the detail", () -> text(unpaid, R.id.status).length() > 0);
        assertEquals("待支付", text(unpaid, R.id.status));
        assertEquals("2024-06-20 08:00:00", text(unpaid, R.id.start));
        assertEquals("2024-06-20 09:10:00", text(unpaid, R.id.end));
        // The ride lasted from 08:00 to 09:10, which is 70 minutes.
        assertEquals("70", text(unpaid, R.id.longtime));
        assertEquals("¥3.00", text(unpaid, R.id.money));
        // The map centres on the middle of the route's two ends: (30.2689 + 30.2760) / 2 =
        // 30.27245 and (120.1478 + 120.1610) / 2 = 120.1544.
        LatLng middle = ((MapView) unpaid.findViewById(R.id.mapView)).getMap().getCameraPosition().target;
        assertEquals((30.2689 + 30.2760) / 2, middle.latitude, 1e-6);
        assertEquals((120.1478 + 120.1610) / 2, middle.longitude, 1e-6);
        unpaid.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(PayXingChenActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("721", pay.getStringExtra("journal_id"));

        XingchenDetailActivity done = tap(list.getChildAt(0), XingchenDetailActivity.class);
        TestSupport.await("the detail", () -> text(done, R.id.status).length() > 0);
        assertEquals("已完成", text(done, R.id.status));
        // The pay button is hidden once a trip is finished.
        assertFalse(done.findViewById(R.id.btn_pay).isShown());
        done.findViewById(R.id.btn_share).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(done).getNextStartedActivity().getAction());
        TestSupport.await("the share points", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // After sharing, the server records 2 points for the account.
        assertEquals("2", TestSupport.server().userInfo("13800000175").get("integral"));
    }

    @Test
    public void aTripIsPaidFromTheWalletWhileAlipayAndWechatStayUnpaid() throws Exception {
        HomeActivity home = home("13800000176");
        // An account with an unpaid trip is asked at start whether to pay; confirming opens that
        // trip's detail.
        assertEquals("您有未支付的订单,是否支付", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        XingchenDetailActivity detail = follow(home, XingchenDetailActivity.class);
        TestSupport.await("the detail", () -> detail.findViewById(R.id.btn_pay).isShown());
        PayXingChenActivity pay = tap(detail, R.id.btn_pay, PayXingChenActivity.class);
        TestSupport.await("the trip", () -> "¥2.00".equals(text(pay, R.id.money)));
        RadioGroup ways = pay.findViewById(R.id.group);

        // The Alipay attempt must end with the payment-failed toast and take no money.
        ways.check(R.id.zhifub);
        pay.findViewById(R.id.btn).performClick();
        TestSupport.await("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat is taken as present only once a package with its package name is installed on the
        // shadow package manager.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(pay.getPackageManager()).installPackage(wechat);
        ways.check(R.id.weixin);
        pay.findViewById(R.id.btn).performClick();
        // The pay button is enabled again once the WeChat request has come back, which is the
        // point at which the result screen can be followed.
        TestSupport.await("WeChat", () -> pay.findViewById(R.id.btn).isEnabled());
        WXPayEntryActivity result = follow(pay, WXPayEntryActivity.class);
        TestSupport.await("WeChat's answer", () -> "支付取消".equals(text(result, R.id.pay_result)));
        // The cancelled WeChat result leaves the recorded expense at 0.00.
        assertEquals("0.00", TestSupport.server().userInfo("13800000176").get("expense"));

        ways.check(R.id.yue);
        pay.findViewById(R.id.btn).performClick();
        TestSupport.await("the wallet payment", () -> home.carStatus == HomeActivity.OFFTRIP);
        // The wallet payment leaves a balance of 8.00 and records the 2.00 fare as the expense.
        assertEquals("8.00", TestSupport.server().userInfo("13800000176").get("balance"));
        assertEquals("2.00", TestSupport.server().userInfo("13800000176").get("expense"));
        assertTrue(pay.isFinishing());
        // After paying, the screen moves on to RengouActivity, and home returns to the scan state.
        follow(pay, RengouActivity.class);
        assertTrue(home.findViewById(R.id.sao).isShown());
    }

    @Test
    public void theRidesPositionShowsFromTheRidingPanel() throws Exception {
        HomeActivity home = home("13800000177");
        TestSupport.await("the riding panel", () -> home.findViewById(R.id.ontrip).isShown());
        LookWeiZhiActivity where = tap(home, R.id.looktrip, LookWeiZhiActivity.class);
        MapView map = where.findViewById(R.id.mapView);
        TestSupport.await("the position", () -> map.getMap().getMapScreenMarkers().size() == 1);
        LatLng mark = map.getMap().getMapScreenMarkers().get(0).getPosition();
        LatLng target = map.getMap().getCameraPosition().target;
        // The marker and the camera both sit at 30.2712, 120.1520, not at the device's placed
        // position of 30.2702, 120.1505.
        assertEquals(30.2712, mark.latitude, 1e-6);
        assertEquals(120.1520, mark.longitude, 1e-6);
        assertEquals(30.2712, target.latitude, 1e-6);
        assertEquals(120.1520, target.longitude, 1e-6);
    }

    @Test
    public void noDepositOrNoRealNameLeadsToThoseScreensInsteadOfTheScanner() throws Exception {
        HomeActivity home = home("13800000002");
        // Starting home for an account with no deposit shows a dialog right away; tapping scan
        // then confirming leads to the deposit screen, not the scanner.
        assertEquals("暂未缴纳保证金", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        home.findViewById(R.id.sao).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        follow(home, YaJinActivity.class);

        HomeActivity home2 = home("13800000178");
        // The second account has paid a deposit but has no real-name check, so the same path leads
        // to the real-name screen instead.
        assertEquals("暂未实名认证", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        home2.findViewById(R.id.sao).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        follow(home2, WeiShiMingActivity.class);
    }

    @Test
    public void anUnpaidTripAsksForPaymentInsteadOfScanning() throws Exception {
        HomeActivity home = home("13800000175");
        // An unpaid trip leaves home in the HUANCHE state.
        assertEquals(HomeActivity.HUANCHE, home.carStatus);
        // The dialog shown at start is dismissed so that the dialog read next is the one the scan
        // tap opened.
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.sao).performClick();
        assertEquals("您有未支付的订单,是否支付", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("721", follow(home, XingchenDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void aBikeNotFoundByBluetoothIsNotUnlocked() throws Exception {
        HomeActivity home = home("13800000172");
        ErWeiActivity scan = tap(home, R.id.sao, ErWeiActivity.class);
        // No advertisement is delivered here, so the lock is never seen before the code is shown.
        idle(1000);
        showCode(scan, CODE + "100071");
        assertEquals("未找到车辆蓝牙,请靠近车辆再试", ShadowToast.getTextOfLatestToast());
        // The scan is refused with only a toast; no SweetAlertDialog is opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        InputNumActivity input = tap(scan, R.id.input, InputNumActivity.class);
        // Clearing the toasts makes sure the next assertion sees a new toast from the typed
        // number, not the one left by the scan.
        ShadowToast.reset();
        ((EditText) input.findViewById(R.id.num)).setText("100071");
        input.findViewById(R.id.btn).performClick();
        // Outstanding calls are settled first, then the main looper runs whatever they posted.
        TestSupport.settleCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未找到车辆蓝牙,请靠近车辆再试", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing() || scan.isFinishing());
    }

    @Test
    public void theLocationServiceStopsItsLoopWhenDestroyed() throws Exception {
        ServiceController<UpdateLocation> service = Robolectric.buildService(UpdateLocation.class).create();
        // The loop thread sits in a private field, so it is read by reflection before the service
        // is destroyed.
        Field field = UpdateLocation.class.getDeclaredField("myThread");
        field.setAccessible(true);
        Thread loop = (Thread) field.get(service.get());
        service.destroy();
        // The join is capped at five seconds so a loop that keeps running fails the test instead
        // of hanging it.
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void aCodeTheServerRefusesShowsWhyAndScanningGoesOn() throws Exception {
        // This device gets a different address from lockInRange and no connection interceptor;
        // here the server's refusal is what is under test.
        BluetoothDevice lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:56");
        shadowOf(lock).setName("100073");
        ErWeiActivity scan = tap(home("13800000172"), R.id.sao, ErWeiActivity.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(lock, -50, new byte[0]);
        idle(1000);
        showCode(scan, CODE + "100073");
        // Confirming the scan sends the unlock request, which the server refuses with its reason
        // as the dialog content.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.await("the refusal", () -> "开锁失败".equals(dialogText(cn.pedant.SweetAlert.R.id.title_text)));
        assertEquals("车辆正在使用中", dialogText(cn.pedant.SweetAlert.R.id.content_text));
        assertFalse(scan.isFinishing());
        // Scanning the same code again still gets the success dialog, so the scanner keeps working
        // after a refusal.
        showCode(scan, CODE + "100073");
        assertEquals("扫码成功", dialogText(cn.pedant.SweetAlert.R.id.title_text));

        InputNumActivity input = tap(scan, R.id.input, InputNumActivity.class);
        ((EditText) input.findViewById(R.id.num)).setText("100073");
        input.findViewById(R.id.btn).performClick();
        // For a typed number, the same refusal reason arrives as a toast and the input screen
        // stays open.
        TestSupport.await("the refusal", () -> "车辆正在使用中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(input.isFinishing());
    }

    @Test
    public void aWalletTooLowLeavesTheTripUnpaid() throws Exception {
        TestSupport.signIn("13800000179", "123456");
        PayXingChenActivity pay = open(PayXingChenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayXingChenActivity.class).putExtra("journal_id", "751"));
        // The fare is 5.00, and the wallet choice is made against a balance that stays at 1.00.
        TestSupport.await("the trip", () -> "¥5.00".equals(text(pay, R.id.money)));
        ((RadioGroup) pay.findViewById(R.id.group)).check(R.id.yue);
        pay.findViewById(R.id.btn).performClick();
        TestSupport.await("the refusal", () -> "余额不足,请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        // After the refusal, the pay button is enabled again and the balance is untouched.
        assertTrue(pay.findViewById(R.id.btn).isEnabled());
        assertEquals("1.00", TestSupport.server().userInfo("13800000179").get("balance"));
    }

    // ---------------------------------------------------------------- helpers

    private HomeActivity home(String mobile) throws Exception {
        // Every account here shares the same password; home is started only after signing in.
        TestSupport.signIn(mobile, "123456");
        return TestSupport.startHome();
    }

    private <T extends Activity> T tap(Activity screen, int id, Class<T> type) {
        // The id is looked up on the given screen; the view overload does the click and the
        // follow.
        return tap(screen.findViewById(id), type);
    }

    private <T extends Activity> T tap(View view, Class<T> type) {
        view.performClick();
        // Idling the main looper lets the click's startActivity be recorded before follow reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // The view's context is cast to Activity, so the view must belong to an activity screen.
        return follow((Activity) view.getContext(), type);
    }

    /** A lock with the app's service (write ff01, notify ff02) that accepts a connection. */
    private static BluetoothDevice lockInRange(String name) {
        // Every call returns the device at this one address, with the given name as its advertised
        // name.
        BluetoothDevice lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lock).setName(name);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(String.format(LOCK, "33")),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(String.format(LOCK, "01")),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(String.format(LOCK, "02")),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard Client Characteristic Configuration descriptor, which the app
        // writes to turn on notifications.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // The interceptor runs when the app connects: it makes the service discoverable, allows
        // notifications on ff02 and then reports the connection.
        shadowOf(lock).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notify);
            shadowOf(gatt).notifyConnection(lock.getAddress());
        });
        return lock;
    }

    private static void idle(long millis) {
        // Advances the looper clock by the given span, running every task posted with a delay up
        // to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog yet, it returns "", so await conditions can poll before any dialog has
        // appeared.
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
