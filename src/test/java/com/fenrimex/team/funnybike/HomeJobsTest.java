/*
 * Drives the launcher home screen through Robolectric against the local server that
 * TestSupport.server() starts: map markers, fees, the riding area, the ad, reserving a bike,
 * navigating, riding, returning, the service menu, picking a start point, and exiting. The static
 * helpers below are shared with HomeBranchesTest. home() opens the screen and waits for everything
 * the first fix loads. marker(), tap(), dialog() and answer() poll through TestSupport.await until
 * the map, popup or dialog is ready. next() and trip() read what the screen started and what the
 * server now holds. The helpers only find what the current screen has shown, so every test opens
 * its screen with home() before it uses them.
 */
package com.fenrimex.team.funnybike;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenrimex.team.funnybike.activity.HomeActivity;
import com.fenrimex.team.funnybike.activity.MessageDetailsActivity;
import com.fenrimex.team.funnybike.activity.OtherActivity;
import com.fenrimex.team.funnybike.activity.SearchActivity;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.UserAction;
import com.fenrimex.team.funnybike.bean.CheckTripDao;
import com.fenrimex.team.funnybike.bean.MainDao;
import com.fenrimex.team.funnybike.event.UpdateXingChen;
import com.fenrimex.team.funnybike.service.UpdateLocation;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenrimex.team.funnybike.TestSupport.near;
import static com.fenrimex.team.funnybike.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, from the app's start (HomeActivity is the launcher), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The device's starting fix; each setUp puts the device here, and the server's nearby bikes
     * and stands are loaded around it.
     */
    static final double LAT = 30.2702, LNG = 120.1505;
    /** Seed users: RIDER verified with deposit and a saved address, NO_NAME deposit only, NO_DEPOSIT neither. */
    static final String RIDER = "13800000051", NO_NAME = "13800000052", NO_DEPOSIT = "13800000053", PWD = "123456";
    /**
     * The saved address the tests expect to see, both on a bike's details and as the search
     * screen's starting location.
     */
    static final String ADDRESS = "浙江省杭州市上城区湖滨路1号";

    @Before
    public void setUp() throws Exception {
        // Starts the server before any screen or API call is made.
        TestSupport.server();
        TestSupport.placeDevice(LAT, LNG);
        // The device plays the short sounds under res/raw.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void openShowsBikesStandsFeesAreaConfigAndAd() throws Exception {
        HomeActivity home = home();
        // Asks the API for the same area the screen loaded, so marker counts and positions can be
        // compared one to one.
        MainDao.Main main = api().Main("浙江省", "杭州市", "上城区", LAT + "", LNG + "").execute().body().getEntity();
        List<LatLng> cars = positions(home, "&!&0");
        assertEquals(main.car_list.size(), cars.size());
        assertEquals(main.stand_list.size(), positions(home, "&!&1").size());
        assertTrue(near(cars.get(0), main.car_list.get(0).cur_lat, main.car_list.get(0).cur_lng));
        // On opening, the camera centres on the device's fix.
        assertTrue(near(map(home).getCameraPosition().target, LAT, LNG));
        String shown = TestSupport.visibleTexts(home.getWindow().getDecorView());
        // Each fee term and the deposit line must appear somewhere in the visible text of the
        // screen.
        for (String fee : new String[]{"<15分钟", "每30分钟", "1元", "24小时内", "20元封顶", "用户注册后,缴纳199.00元保证金"}) {
            assertTrue(fee, shown.contains(fee));
        }
        assertTrue(areaDrawn(home));
        // The service number from the config must be stored in the default preferences under
        // "kefu".
        assertEquals("400-000-0000", PreferenceManager.getDefaultSharedPreferences(home).getString("kefu", ""));

        assertTrue(shown.contains("月卡限时折扣"));
        // The banner opens the details screen with the second ad page; the popup ad then opens the
        // first ad page, passes its title, and closes itself.
        home.findViewById(R.id.layouttis).performClick();
        assertEquals("http://www.bikeshare.example/page/ad2.html", next(home, MessageDetailsActivity.class).getStringExtra("url"));
        PopupWindow ad = popup();
        assertTrue(TestSupport.visibleTexts(ad.getContentView()).contains("新用户骑行优惠\n注册即送骑行积分"));
        click(ad.getContentView(), "查看详情");
        Intent details = next(home, MessageDetailsActivity.class);
        assertEquals("http://www.bikeshare.example/page/ad1.html", details.getStringExtra("url"));
        assertEquals("新用户骑行优惠", details.getStringExtra("title"));
        assertFalse(ad.isShowing());
    }

    @Test
    public void relocateLocatesAgainAndReloads() throws Exception {
        HomeActivity home = home();
        // Marker count before the move, so the reload can be shown to bring back the same set and
        // not add to it.
        int markers = map(home).getMapScreenMarkers().size();
        laterFix(30.2712, 120.1520);
        assertTrue(near(map(home).getCameraPosition().target, 30.2712, 120.1520));

        // The relocate button spins its icon while it reloads; the animation being cleared is the
        // sign that the reload has finished.
        home.findViewById(R.id.location).performClick();
        View icon = home.findViewById(R.id.locationimg);
        assertNotNull(icon.getAnimation());
        TestSupport.await("the reload", () -> icon.getAnimation() == null);
        assertEquals(markers, map(home).getMapScreenMarkers().size());
        assertTrue(near(map(home).getCameraPosition().target, 30.2712, 120.1520));
    }

    @Test
    public void tapBikeShowsWalkRouteAndDetails() throws Exception {
        HomeActivity home = home();
        Marker bike = marker(home, "0&!&0");
        // The bike marker whose snippet is exactly "0&!&0".
        View pop = tap(home, bike);
        TestSupport.await("the bike's details", () -> "预约用车".equals(text(pop, R.id.btn))
                && ADDRESS.equals(text(pop, R.id.address)));
        float[] metres = new float[1];
        // The expected distance is the straight-line distance from the device to the bike,
        // truncated to whole metres; for example 123.9 m must read "123米".
        Location.distanceBetween(LAT, LNG, bike.getPosition().latitude, bike.getPosition().longitude, metres);
        assertEquals((int) metres[0] + "米", text(pop, R.id.mi));
        // The walking time is shown as whole seconds or whole minutes.
        assertTrue(text(pop, R.id.min).matches("\\d+(秒|分钟)"));
        assertTrue(text(pop, R.id.carno).startsWith("车辆编号:1000"));
        // The reservation countdown row stays hidden until a bike is reserved.
        assertEquals(View.GONE, pop.findViewById(R.id.lintime).getVisibility());
        LatLng span = map(home).getCameraPosition().target;
        // To show the walking route, the camera centres on the midpoint between the device and the
        // bike.
        assertTrue(near(span, (LAT + bike.getPosition().latitude) / 2, (LNG + bike.getPosition().longitude) / 2));
    }

    @Test
    public void reserveCancelAndCountdownCancels() throws Exception {
        TestSupport.signIn(RIDER, PWD);
        HomeActivity home = home();
        View pop = tap(home, marker(home, "0&!&0"));
        // The car number is read from the popup's label with its prefix removed, so it can be used
        // in API calls.
        String carNo = text(pop, R.id.carno).replace("车辆编号:", "");
        TestSupport.await("the reserve button", () -> "预约用车".equals(text(pop, R.id.btn)));
        pop.findViewById(R.id.btn).performClick();
        TestSupport.await("the reservation", () -> "取消预约".equals(text(pop, R.id.btn)));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.lintime).getVisibility());
        // The server must record the signed-in user as the owner of the reservation.
        assertEquals(1, api().carDetails(carNo).execute().body().getEntity().is_owner);

        pop.findViewById(R.id.btn).performClick();
        // Cancelling closes the info popup and clears the reservation on the server.
        TestSupport.await("the cancel", () -> !popup().isShowing());
        assertEquals("结束预约", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api().carDetails(carNo).execute().body().getEntity().is_reserved);

        // Reserves a second time, then lets 15 minutes of main-looper time pass; the countdown
        // must cancel the reservation by itself.
        View again = tap(home, marker(home, "0&!&0"));
        TestSupport.await("the reserve button", () -> "预约用车".equals(text(again, R.id.btn)));
        again.findViewById(R.id.btn).performClick();
        TestSupport.await("the reservation", () -> "取消预约".equals(text(again, R.id.btn)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        TestSupport.await("the countdown's cancel", () -> !popup().isShowing());
        assertEquals(0, api().carDetails(carNo).execute().body().getEntity().is_reserved);
    }

    @Test
    public void navigateWithAMapApp() throws Exception {
        HomeActivity home = home();
        // The stand marker whose snippet is exactly "0&!&1".
        Marker stand = marker(home, "0&!&1");
        View pop = tap(home, stand);
        TestSupport.await("the stand", () -> "湖滨一号停车点".equals(text(pop, R.id.name)));
        assertEquals("1", text(pop, R.id.liang));

        // With neither map app installed, choosing the AMap app leads to a prompt, and confirming
        // it opens the app store page for that app's package.
        click(pop, "导航");
        answer("百度地图", "高德地图");
        answer("您还未安装高德地图", "确     定");
        assertEquals(Uri.parse("market://details?id=com.autonavi.minimap"), next(home, null).getData());

        // Installs both map apps in the package manager, so the same choices now start the apps
        // themselves.
        for (String app : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(home.getPackageManager()).installPackage(info);
        }
        click(pop, "导航");
        answer("百度地图", "高德地图");
        Intent amap = next(home, null);
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // The AMap intent carries the stand's position unchanged, written as Java's string form of
        // each double.
        assertEquals(stand.getPosition().latitude + "", amap.getData().getQueryParameter("dlat"));
        assertEquals(stand.getPosition().longitude + "", amap.getData().getQueryParameter("dlon"));

        click(pop, "导航");
        answer("百度地图", "百度地图");
        Intent baidu = next(home, null);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // The Baidu map app needs BD-09 coordinates, so both the origin (the device) and the
        // destination (the stand) are converted before they are compared.
        assertBaidu(baidu.getData().getQueryParameter("origin"), "|name:我的位置", LAT, LNG);
        assertBaidu(baidu.getData().getQueryParameter("destination"), "|name:", stand.getPosition().latitude, stand.getPosition().longitude);
    }

    @Test
    public void ridingPanelRefreshesOnTheServiceTick() throws Exception {
        MainDao.Main.CarList bike = ride();
        HomeActivity home = home();
        // Opening the screen during a ride must start the location service, and the manifest must
        // declare that service.
        assertEquals(UpdateLocation.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertNotNull(home.getPackageManager().resolveService(new Intent(home, UpdateLocation.class), 0));
        TextView minutes = (TextView) home.findViewById(R.id.minite);
        TestSupport.await("the riding panel", () -> minutes.length() > 0);
        String panel = TestSupport.visibleTexts(home.findViewById(R.id.ontrip));
        // The panel shows the bike number and an estimated fee of 0.00 while the ride is running.
        assertTrue(panel, panel.contains("正在用车 " + bike.car_no) && panel.contains("预计费用 0.00元"));
        assertEquals(View.GONE, home.findViewById(R.id.sao).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.huanche).getVisibility());

        // Clears the minutes first, so the await below proves that the posted event filled them in
        // again and is not just seeing the old text.
        minutes.setText(null);
        // The tick event is posted from a separate thread, not the main thread.
        new Thread(() -> EventBus.getDefault().post(new UpdateXingChen())).start();
        TestSupport.await("the refresh", () -> minutes.length() > 0);
    }

    @Test
    public void returnBikeWithProgressPopup() throws Exception {
        ride();
        HomeActivity home = home();
        home.findViewById(R.id.huanche).performClick();
        answer("是否还车？", "确     定");
        PopupWindow progress = popup();
        // The progress popup shows the loading view while the return request is running.
        assertTrue(progress.isShowing());
        assertNotNull(progress.getContentView().findViewById(R.id.loadview));
        // A free ride ends with this toast and no payment step; the popup then closes.
        TestSupport.await("the return", () -> "免费骑行无需支付金额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // After the return the screen checks the trip again: the scan button comes back, the
        // return button hides, and the server has no current trip.
        TestSupport.await("the trip check", () -> home.findViewById(R.id.sao).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.huanche).getVisibility());
        assertEquals(0, trip().journal_id);
    }

    @Test
    public void servicePopupCallsAndOpensOtherQuestions() throws Exception {
        TestSupport.signIn(RIDER, PWD);
        HomeActivity home = home();
        home.findViewById(R.id.kefu).performClick();
        // The service menu is a popup; calling asks for confirmation in a dialog showing the
        // number, then opens the dialer with that number.
        click(popup().getContentView(), "联系客服");
        answer("400-000-0000", "呼     叫");
        Intent dial = next(home, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-000-0000"), dial.getData());

        home.findViewById(R.id.kefu).performClick();
        click(popup().getContentView(), "其他问题");
        next(home, OtherActivity.class);
    }

    @Test
    public void pickStartPointMovesAndReloads() throws Exception {
        TestSupport.signIn(RIDER, PWD);
        HomeActivity home = home();
        home.findViewById(R.id.common_right).performClick();
        Intent intent = next(home, SearchActivity.class);
        // The search screen gets the current address and city as its starting point.
        assertEquals(ADDRESS, intent.getStringExtra("location"));
        assertEquals("杭州市", intent.getStringExtra("city"));
        SearchActivity search = TestSupport.open(SearchActivity.class, intent);
        // The saved address must load before it can be picked; picking it closes the search
        // screen.
        TestSupport.await("the saved address", () -> "学校".equals(text(search, R.id.name1)));
        search.findViewById(R.id.layout_address1).performClick();
        assertTrue(search.isFinishing());

        // Loads the area around the picked point from the API, the same area the screen has to
        // reload.
        MainDao.Main there = api().Main("浙江省", "杭州市", "上城区", "30.262", "120.155").execute().body().getEntity();
        MainDao.Main.CarList nearest = there.car_list.get(0);
        // Polls until the bike marker "0&!&0" sits at the first car of the new area; the match is
        // on position, because the snippet alone exists both before and after the reload.
        TestSupport.await("the reload at the point", () -> {
            Marker first = null;
            for (Marker m : map(home).getMapScreenMarkers()) {
                first = "0&!&0".equals(m.getSnippet()) ? m : first;
            }
            return first != null && near(first.getPosition(), nearest.cur_lat, nearest.cur_lng);
        });
        assertEquals(there.car_list.size(), positions(home, "&!&0").size());
        assertEquals(there.stand_list.size(), positions(home, "&!&1").size());
        // The total proves that the previous markers were cleared, not kept next to the new ones.
        assertEquals(there.car_list.size() + there.stand_list.size(), map(home).getMapScreenMarkers().size());
        assertTrue(near(map(home).getCameraPosition().target, 30.262, 120.155));
        // The camera moves to the picked point at zoom 17.
        assertEquals(17f, map(home).getCameraPosition().zoom, 0);
    }

    @Test
    public void feePanelPermissionsBluetoothAndExit() throws Exception {
        HomeActivity home = home();
        List<String> asked = new ArrayList<>();
        // Removes and collects every intent the screen started, because getNextStartedActivity
        // takes them out of the queue one at a time.
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            asked.add(i.getAction());
        }
        assertTrue(asked.contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)));

        View fees = home.findViewById(R.id.shoufei);
        float folded = fees.getTranslationY();
        // The fee panel starts folded away, shifted up with a negative translation.
        assertTrue(folded < 0);
        home.findViewById(R.id.shoufeitv).performClick();
        // Each tap on the title toggles the panel; 500 ms of looper time lets the animation end,
        // first at 0 (open) and then back at the folded offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, fees.getTranslationY(), 0);
        home.findViewById(R.id.shoufeitv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(folded, fees.getTranslationY(), 0);

        // Back does not close the screen at once; it asks first, and only confirming finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        answer("是否退出有趣单车?", "确     定");
        assertTrue(home.isFinishing());
        AMap map = map(home);
        // Closing the screen must clear the map it held.
        TestSupport.closeAll();
        assertTrue("the closed screen releases its map", map.getMapScreenMarkers().isEmpty());
    }

    // ------------------------------------------------------------------ shared with HomeBranchesTest

    static UserAction api() {
        return ApiServiceSupport.getInstance().getUserAction();
    }

    /** Starts the launcher screen and waits for what the first fix loads: map, fees, ad, config and (signed in) the trip state. */
    static HomeActivity home() throws Exception {
        // Starts the app the way the launcher does and checks that the launch intent points at
        // HomeActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = TestSupport.open(HomeActivity.class, launch);
        // Read before waiting, because only a signed-in screen loads a trip state that sets
        // carStatus.
        boolean signedIn = PreferenceManager.getDefaultSharedPreferences(home).getBoolean("is_login", false);
        // Waits for every job of the first fix: markers on the map, the free-time fee text, the ad
        // popup, the service number in preferences and, if signed in, a non-zero carStatus.
        TestSupport.await("the first fix's map", () -> !map(home).getMapScreenMarkers().isEmpty()
                && ((TextView) home.findViewById(R.id.freet)).length() > 0 && popup() != null
                && !PreferenceManager.getDefaultSharedPreferences(home).getString("kefu", "").isEmpty()
                && (!signedIn || home.carStatus != 0));
        return home;
    }

    /**
     * The AMap instance inside the screen's map view; every map check and helper goes through it.
     */
    static AMap map(HomeActivity home) {
        return ((MapView) home.findViewById(R.id.mapView)).getMap();
    }

    /** Where the map's markers of one kind stand: snippets ending "&!&0" are bikes, "&!&1" stands. */
    static List<LatLng> positions(HomeActivity home, String kind) {
        List<LatLng> found = new ArrayList<>();
        for (Marker m : map(home).getMapScreenMarkers()) {
            // Matches on the snippet's ending only, so any marker whose snippet ends in the given
            // kind is counted.
            if (m.getSnippet().endsWith(kind)) {
                found.add(m.getPosition());
            }
        }
        return found;
    }

    /**
     * The most recently created popup of the whole application, whether it is showing or not.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Marker marker(HomeActivity home, String snippet) throws Exception {
        // A one-element array, so the lambda can hand back the match; if several markers share the
        // snippet, the last one in the map's list wins.
        Marker[] found = new Marker[1];
        TestSupport.await("marker " + snippet, () -> {
            for (Marker m : map(home).getMapScreenMarkers()) {
                found[0] = snippet.equals(m.getSnippet()) ? m : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the marker (the map hands the tap to the screen's listener) and returns the info popup once it is up. */
    static View tap(HomeActivity home, Marker marker) throws Exception {
        // Remembering the earlier popup means the wait only accepts a new popup, not one that was
        // already showing.
        PopupWindow before = popup();
        home.onMarkerClick(marker);
        TestSupport.await("the info popup", () -> popup() != before && popup().isShowing());
        return popup().getContentView();
    }

    /** Waits for a shown dialog (prompt, action sheet) whose texts hold the text; the newest such one. */
    static Dialog dialog(String text) throws Exception {
        Dialog[] found = new Dialog[1];
        TestSupport.await("a dialog with " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing count; of several matches, the last in the shown list
                // is returned.
                boolean has = d.isShowing() && TestSupport.visibleTexts(d.getWindow().getDecorView()).contains(text);
                found[0] = has ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the button of the dialog that shows the text. */
    static void answer(String text, String button) throws Exception {
        // Dialog buttons in this app are found by their visible text, including the spaces inside
        // labels such as "确     定".
        click(dialog(text).getWindow().getDecorView(), button);
    }

    static void click(View root, String text) {
        // Finds the view showing the text and fails with a clear message if no view shows it.
        View view = TestSupport.find(root, text);
        assertNotNull("nothing reads " + text, view);
        view.performClick();
    }

    /** The screen the app started last; of the given class unless that is null. */
    static Intent next(HomeActivity home, Class<?> screen) {
        // Takes the started intent out of Robolectric's queue, so each call reads the next one. A
        // null class skips the class check, which is needed for intents without a component, such
        // as the dialer, the app store and the map apps.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    static CheckTripDao.CheckTrip.Car trip() throws Exception {
        // The car part of the server's trip check for the signed-in user; its journal fields show
        // whether a ride is running and in which state.
        return api().Trip().execute().body().getEntity().car;
    }

    /** Signs RIDER in and starts a ride on the nearest bike (as a scan does); the device stands by it. */
    static MainDao.Main.CarList ride() throws Exception {
        TestSupport.signIn(RIDER, PWD);
        // Blank province, city and district with the device's coordinates; the first car in the
        // list is the one ridden.
        MainDao.Main.CarList bike = api().Main("", "", "", LAT + "", LNG + "").execute().body().getEntity().car_list.get(0);
        // A code of 1 is the only answer accepted as a started ride; any other code fails here.
        assertEquals(1, (int) api().Scan(bike.car_no, "1", bike.lat + "", bike.lng + "").execute().body().code);
        TestSupport.placeDevice(bike.lat, bike.lng);
        return bike;
    }

    /** A fix of the periodic updates, a minute after the last. */
    static void laterFix(double lat, double lng) {
        // Moves the clock on 61 seconds so that the minute between location updates has passed,
        // places the new fix, then runs the tasks it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.placeDevice(lat, lng);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map draws the riding area: a path filled in the area's colour. */
    private static boolean areaDrawn(HomeActivity home) {
        List<Integer> paths = new ArrayList<>();
        // A 1×1 canvas that records the paint colour of every path drawn and ignores bitmaps, so
        // map tiles and icons drawn as bitmaps are skipped.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths.add(paint.getColor());
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            }
        };
        home.findViewById(R.id.mapView).draw(canvas);
        // parseColor reads this eight-digit string with the alpha byte first.
        return paths.contains(Color.parseColor("#2292D6F6"));
    }

    /** "latlng:<lat>,<lng><name>" in Baidu's coordinates (BD-09) of the AMap point. */
    private static void assertBaidu(String value, String name, double lat, double lng) {
        // Here pi is Math.PI scaled by 3000/180, not π itself. z is the point's distance from the
        // origin plus a small sine term, and theta is its angle plus a small cosine term, both
        // with longitude as x and latitude as y.
        double x = lng, y = lat, pi = Math.PI * 3000 / 180;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * pi);
        assertTrue(value, value.startsWith("latlng:") && value.endsWith(name));
        // Removes the 7-character "latlng:" prefix and the name suffix; what remains is "lat,lng",
        // each compared to 1e-9 after adding 0.006 to the latitude and 0.0065 to the longitude.
        String[] at = value.substring(7, value.length() - name.length()).split(",");
        assertEquals(z * Math.sin(theta) + 0.006, Double.parseDouble(at[0]), 1e-9);
        assertEquals(z * Math.cos(theta) + 0.0065, Double.parseDouble(at[1]), 1e-9);
    }
}
