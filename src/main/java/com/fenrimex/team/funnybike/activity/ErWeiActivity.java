/*
 * Scans a bike's QR code with the camera, connects over Bluetooth LE to the device whose name
 * follows "n=" in the code, and asks the server to start a ride. initView starts QR spotting and,
 * through initBlueTooth, a scan filtered by SERVICE_UUID whose batch results land in result;
 * onScanQRCodeSuccess then picks a device from that list by name via resultConnect. Once services
 * are discovered the connect listener enables notifications and writes a first command, and a
 * second command is written when the server request succeeds or an onOpenSuoEvent arrives. Scan,
 * connect, read and write outcomes are appended to mStringBuilder as a status log.
 */
package com.fenrimex.team.funnybike.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.YongCheDao;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.event.onBlueToothEvent;
import com.fenrimex.team.funnybike.event.onOpenSuoEvent;
import com.qindachang.bluetoothle.BluetoothConfig;
import com.qindachang.bluetoothle.BluetoothLe;
import com.qindachang.bluetoothle.OnLeConnectListener;
import com.qindachang.bluetoothle.OnLeNotificationListener;
import com.qindachang.bluetoothle.OnLeReadCharacteristicListener;
import com.qindachang.bluetoothle.OnLeReadRssiListener;
import com.qindachang.bluetoothle.OnLeScanListener;
import com.qindachang.bluetoothle.OnLeWriteCharacteristicListener;
import com.qindachang.bluetoothle.exception.BleException;
import com.qindachang.bluetoothle.exception.ConnBleException;
import com.qindachang.bluetoothle.exception.ReadBleException;
import com.qindachang.bluetoothle.exception.ScanBleException;
import com.qindachang.bluetoothle.exception.WriteBleException;
import com.qindachang.bluetoothle.scanner.ScanRecord;
import com.qindachang.bluetoothle.scanner.ScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * Implements QRCodeView.Delegate so the scanner view reports decoded text through
 * onScanQRCodeSuccess and camera failures through onScanQRCodeOpenCameraError.
 */
public class ErWeiActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = ErWeiActivity.class.getSimpleName();

    private QRCodeView mQRCodeView;
    /**
     * Mode from the launching intent, defaulting to 1 when the extra is absent: 1 shows unlock
     * titles and the confirm dialog after a scan, any other value shows return titles and no
     * dialog. It is passed on unchanged to InputNumActivity.
     */
    private int type = 1;

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.open)
    TextView open;
    @BindView(R.id.input)
    TextView input;
    @BindView(R.id.title)
    TextView title;
    private Intent intent;
    /**
     * Only forwarded to InputNumActivity; getIntentData replaces the empty default with the intent
     * extra, which is null when the extra is missing.
     */
    private String journal_id = "";
    private SharedPreferences sp;
    boolean is_bluetooth = false;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 1);
        journal_id = getIntent().getStringExtra("journal_id");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_erweima);
    }

    @Override
    protected void initView() {
        // Holds the "lat" and "lng" strings that yongCheAction sends with the scan request.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mQRCodeView = (ZBarView) findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        // Spotting is enabled once here; it is stopped on every decoded code and restarted by each
        // failure path so another code can be read.
        mQRCodeView.startSpot();
        // Must run before title and input are set just below, since the @BindView fields stay null
        // until binding.
        ButterKnife.bind(this);
        if (type == 1) {
            title.setText("扫码开锁");
            input.setText("输入编码开锁");
        } else {
            title.setText("扫码还车");
            input.setText("输入编码还车");
        }
        // Registers the four @Subscribe methods; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        //蓝牙部分操作
        initBlueTooth();
    }

    //-------------------------------------------------------------------------//
    private static final String SERVICE_UUID = "0000ff33-0000-1000-8000-00805f9b34fb";//设备服务的uuid
    private static final String WRITE_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";//写入特征的uuid
    private static final String READ_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";//读取特征的uuid
    /**
     * Both notification constants hold the same characteristic as READ_UUID, so
     * openAllNotification and closeAllNotification pass that one UUID twice.
     */
    private static final String STEP_NOTIFICATION_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";//通知特征的uuid
    private static final String HEART_NOTIFICATION_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";//通知特征的uuid

    /**
     * Shared instance from BluetoothLe.getDefault(); every listener is registered under TAG, which
     * onDestroy passes to destroy(TAG).
     */
    private BluetoothLe mBluetoothLe;
    /**
     * Append-only status log, never cleared while the activity lives.
     */
    private StringBuilder mStringBuilder;//记录状态信息
    private Handler mHandler = new Handler();
    private BluetoothDevice mBluetoothDevice;//连接的蓝牙设备
    /**
     * Replaced by a new list on each batch callback, so resultConnect only sees devices from the
     * latest batch; while empty, resultConnect finds nothing and falls back to a new scan.
     */
    List<ScanResult> result = new ArrayList<>();

    private void initBlueTooth() {
        //初始化
        mBluetoothLe = BluetoothLe.getDefault();
        mBluetoothLe.init(ErWeiActivity.this);

        mStringBuilder = new StringBuilder();

        // A scan starts here only when Bluetooth is on and nothing is connected yet; otherwise
        // result stays empty until a failed resultConnect calls scan itself.
        if (mBluetoothLe.isBluetoothOpen() && !mBluetoothLe.getConnected()) {
            scan();
        }

        // Queue mode with a 500 ms interval is applied through changeConfig and again by the
        // second init with the same config, after the scan above may already have started.
        BluetoothConfig config = new BluetoothConfig.Builder()
                //开启队列模式，间隔时间为500毫秒
                .enableQueueInterval(true).setQueueIntervalTime(500).build();
        mBluetoothLe.changeConfig(config);
        BluetoothLe.getDefault().init(ErWeiActivity.this, config);

        /**************************************************
         * 初始化连接监听器。
         **************************************************/
        mBluetoothLe.setOnConnectListener(TAG, new OnLeConnectListener() {
            // 蓝牙连接中
            @Override
            public void onDeviceConnecting() {
                mStringBuilder.append("连接中...\n");
            }

            // 蓝牙连接成功
            @Override
            public void onDeviceConnected() {
                mStringBuilder.append("蓝牙已连接\n");
            }

            // 蓝牙连接断开
            @Override
            public void onDeviceDisconnected() {
                mStringBuilder.append("蓝牙已断开！\n");
            }

            // 发现服务
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt) {
                mStringBuilder.append("发现服务啦\n");
                Log.e("oye", "发现服务啦");
                // Notifications are enabled before the first write so a reply to that command can
                // reach the notification listener; both calls do nothing unless
                // getServicesDiscovered is true.
                openAllNotification();
                // Written as soon as services are found; the other command in this class is
                // written only later, by yongCheAction or onOpenSuoEvent.
                sendMsg(new byte[]{(byte) 0xE8, 0x01});
            }

            // 蓝牙连接失败
            @Override
            public void onDeviceConnectFail(ConnBleException e) {
                mStringBuilder.append("连接失败~~\n");
            }
        });

        /**************************************************
         * 初始化通知监听器。
         **************************************************/
        mBluetoothLe.setOnNotificationListener(TAG, new OnLeNotificationListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                mStringBuilder.append("收到通知：").append(Arrays.toString(characteristic.getValue())).append("\n");
                byte[] bytes = characteristic.getValue();
                // Only packets of at least five bytes with 0x81 in the second byte are parsed.
                // Bytes 2, 3 and 4 each go into the low byte of a zero-filled four-byte array, so
                // bytesToInt yields 0 to 255; for example 0xFF gives 255 rather than -1.
                if (bytes != null && bytes.length >= 5 && bytes[1] == (byte) 0x81) {
                    byte[] s = new byte[4];
                    byte[] d = new byte[4];
                    byte[] c = new byte[4];
                    s[0] = bytes[2];
                    d[0] = bytes[3];
                    c[0] = bytes[4];
                    String str = "" + bytesToInt(s, 0);
                    String dis = "" + bytesToInt(d, 0);
                    String cal = "" + bytesToInt(c, 0);
                }
            }

            @Override
            public void onFailed(BleException e) {
                mStringBuilder.append("错误：").append(e.getDetailMessage().toString()).append("\n");
            }
        });

        /**************************************************
         * 初始化Rssi读取监听器，读取间隔2000毫秒。
         **************************************************/
        mBluetoothLe.setReadRssiInterval(2000).setOnReadRssiListener(TAG, new OnLeReadRssiListener() {
            @Override
            public void onSuccess(int rssi, int distance) {
            }
        });

        /**************************************************
         * 初始化读取监听器。
         **************************************************/
        mBluetoothLe.setOnReadCharacteristicListener(TAG, new OnLeReadCharacteristicListener() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                Log.e("读取到", Arrays.toString(characteristic.getValue()));
                mStringBuilder.append("读取到：").append(Arrays.toString(characteristic.getValue()));
                mStringBuilder.append("\n");
            }

            @Override
            public void onFailure(ReadBleException e) {
                mStringBuilder.append("读取失败：" + e.getDetailMessage());
                mStringBuilder.append("\n");
            }
        });

        /**************************************************
         * 初始化写入数据监听器。
         **************************************************/
        mBluetoothLe.setOnWriteCharacteristicListener(TAG, new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                mStringBuilder.append("发送了：").append(Arrays.toString(characteristic.getValue()));
                mStringBuilder.append("\n");
            }

            @Override
            public void onFailed(WriteBleException e) {
                mStringBuilder.append("写入数据错误：");
                mStringBuilder.append("\n");
            }
        });
    }



    /**
     * Reads four bytes little-endian starting at offset, the byte at offset being lowest. For
     * {0x01, 0x02, 0x00, 0x00} and offset 0 the result is 0x0201 = 513. Masking each byte with
     * 0xFF stops sign extension, yet a top byte of 0x80 or more still gives a negative int. src
     * needs at least offset + 4 bytes, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static int bytesToInt(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24));
        return value;
    }

    /**
     * 扫描
     */
    private void scan() {
        // Any running scan is stopped first, because scan is called both from initBlueTooth and
        // from every failed resultConnect and the two could overlap.
        if (mBluetoothLe.getScanning()) {
            mBluetoothLe.stopScan();
        }
        // Scans for 1000 ms for devices advertising SERVICE_UUID; with a 1000 ms report delay,
        // results arrive grouped in onBatchScanResults rather than one at a time in onScanResult.
        mBluetoothLe.setScanPeriod(1000)
                .setScanWithServiceUUID(new String[]{SERVICE_UUID})
                .setReportDelay(1000)
                .startScan(this, new OnLeScanListener() {

                    @Override
                    public void onScanResult(BluetoothDevice bluetoothDevice, int i, ScanRecord scanRecord) {
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> list) {
                        // A new list each batch means an empty batch also forgets devices found
                        // earlier.
                        result = new ArrayList<>();
                        result.addAll(list);
                        if (list.size() != 0) {
                            // get(0) is reached only after the size check, so an empty batch
                            // cannot throw here.
                            Log.e("oye", list.get(0).getDevice().getName() + "-----");
                        }
                        mStringBuilder.append("批处理信息：" + list.toString() + "\n");
                    }

                    @Override
                    public void onScanCompleted() {
                        mStringBuilder.append("扫描结束\n");
                    }

                    @Override
                    public void onScanFailed(ScanBleException e) {
                        mStringBuilder.append("扫描错误\n");
                    }
                });
    }

    /**
     * 选择连接设备
     *
     * @param devicename 要连接的设备名称
     * @return whether a connection to the device was started
     */
    public boolean resultConnect( String devicename) {

        // If several devices share the name, the last one wins. If none match, mBluetoothDevice
        // is null: a device of an earlier batch or name is never used.
        mBluetoothDevice = null;
        // devicename must not be null because equals is called on it; a device whose name is null
        // never matches.
        for (int i = 0; i < result.size(); i++) {
            if (devicename.equals(result.get(i).getDevice().getName())) {
                mBluetoothDevice = result.get(i).getDevice();
                Log.e("oye", result.get(i).getDevice().getName());
            }
        }
        // An existing link is dropped before reconnecting. Without a device, or when disconnect or
        // connect throws, the user is told, a new scan starts for the next try, and false keeps
        // the caller from unlocking.
        try {
            if (mBluetoothLe.getConnected()) {
                disconnect();
            }
            if (mBluetoothDevice != null) {
                // True means a connection attempt has started; onDeviceConnected and
                // onServicesDiscovered follow asynchronously.
                connect();
                return true;
            }
        } catch (Exception e) {
        }
        showFailedToast("未找到车辆蓝牙,请靠近车辆再试");
        scan();
        return false;
    }

    private void connect() {
        // Connects to mBluetoothDevice, so resultConnect must set it first; up to 10 retries, with
        // 15000 ms limits for both connecting and service discovery.
        mBluetoothLe.setRetryConnectEnable(true).setRetryConnectCount(10)
                .setConnectTimeOut(15000).setServiceDiscoverTimeOut(15000)
                .startConnect(false, mBluetoothDevice);
    }

    private void disconnect() {
        mBluetoothLe.disconnect();
    }

    /**
     * 打开通知
     */
    private void openAllNotification() {
        mStringBuilder.append("打开提醒\n");
        // Like sendMsg, read and closeAllNotification, this is dropped, not queued, when called
        // before service discovery.
        if (mBluetoothLe.getServicesDiscovered()) {
            mBluetoothLe.enableNotification(true, SERVICE_UUID, new String[]{STEP_NOTIFICATION_UUID, HEART_NOTIFICATION_UUID});
        }
    }

    /**
     * 关闭通知
     */
    private void closeAllNotification() {
        if (mBluetoothLe.getServicesDiscovered()) {
            mBluetoothLe.enableNotification(false, SERVICE_UUID, new String[]{STEP_NOTIFICATION_UUID, HEART_NOTIFICATION_UUID});
        }
    }

    /**
     * 发送消息
     */
    private void sendMsg(byte[] bytes) {
        if (mBluetoothLe.getServicesDiscovered()) {
            Log.e("写入", "写入");
            mBluetoothLe.writeDataToCharacteristic(bytes, SERVICE_UUID, WRITE_UUID);
        }
    }

    /**
     * 主动读
     */
    private void read() {
        if (mBluetoothLe.getServicesDiscovered()) {
            Log.e("读取", "读取");
            mBluetoothLe.readCharacteristic(SERVICE_UUID, WRITE_UUID);
        }
    }

    /**
     * 清理缓存
     * */
    private void clearCache() {
        if (mBluetoothLe.getConnected()) {
            // Only attempted while connected; success or failure of the cache clear is logged to
            // mStringBuilder.
            if (mBluetoothLe.clearDeviceCache())
                mStringBuilder.append("清理蓝牙缓存：成功");
            else
                mStringBuilder.append("清理蓝牙缓存：失败！");

            mStringBuilder.append("\n");
        }
    }

    /**
     * 释放扫码与蓝牙资源
     */
    @Override
    protected void onDestroy() {
        // The scanner view is released before super.onDestroy; afterwards the Bluetooth instance
        // is destroyed, the TAG listeners removed, the connection closed, and the EventBus
        // registration from initView undone.
        mQRCodeView.onDestroy();
        super.onDestroy();
        mBluetoothLe.destroy();
        mBluetoothLe.destroy(TAG);
        mBluetoothLe.close();
        EventBus.getDefault().unregister(this);
    }

    //---------------------------------------------------------------//

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    @Subscribe
    public void onEventMainThread(CheckTripEvent event) {
        finish();
    }

        @Subscribe
    public void onEventMainThread(onBlueToothEvent event) {
            // Connects to a device name delivered by event, the same way a scanned code does, and
            // tells the poster whether it found the device.
            event.found = resultConnect(event.deviceName);
        }

        @Subscribe
        public void onEventMainThread(onOpenSuoEvent event) {
            // Writes the same two-byte command that yongCheAction writes on success, so the
            // command can be triggered from elsewhere without a new scan.
            if (mBluetoothLe.getServicesDiscovered()) {
                sendMsg(new byte[]{(byte) 0xE8, 0x02});
            }
        }

    @Override
    protected void initData() {

    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isopen mirrors the flashlight; each tap switches the light and the button text
                // together.
                if (!isopen) {
                    mQRCodeView.openFlashlight();
                    open.setText("关闭手电筒");
                    isopen = true;
                } else {
                    mQRCodeView.closeFlashlight();
                    open.setText("打开手电筒");

                    isopen = false;
                }
            }
        });
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual entry is opened with the same type and journal_id, so it continues in
                // this screen's mode.
                intent = new Intent(ErWeiActivity.this, InputNumActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("journal_id", journal_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only between onResume and onPause; onStop stops it again.
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onPause() {
        mQRCodeView.stopCamera();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();

        super.onStop();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 200 ms vibration confirms that a code was decoded.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        // Spotting stops so a code still in view is not reported again while the dialog or
        // connection is handled.
        mQRCodeView.stopSpot();
        vibrate();
        // Only codes holding the bike link are matched against nearby devices; any other text
        // skips Bluetooth and goes straight to the dialog.
        if (result.contains("http://www.bikeshare.example/main/app.html?n=")) {
            // Splits on every "n=", so strs[1] is the text after the first one: a code ending in
            // n=AB12 gives AB12.
            String[] strs = result.split("n=");
            // A bike not found nearby is not unlocked: spotting restarts for another try.
            if (strs.length > 1 && !resultConnect(strs[1])) {
                mQRCodeView.startSpot();
                return;
            }
        }
        // For other types no dialog appears and spotting stays stopped after the Bluetooth step.
        if (type == 1) {
            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("扫码成功")
                    .setContentText("还车时，请先锁车再点击还车选项")
                    .setConfirmText("确认开锁")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();

                            // The whole scanned text, not only the device name, is sent to the
                            // server.
                            yongCheAction(result);
                        }
                    })
                    .setCancelText("取     消")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();

                            // Spotting is restarted before finish, then the screen closes on
                            // cancel.
                            mQRCodeView.startSpot();
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * Starts false, so the first tap of the open button turns the light on.
     */
    private boolean isopen = false;

    private void yongCheAction(final String result) {
        showDialog();
        // Sends the full code, the fixed value "1", and the stored coordinates, which are empty
        // strings when never saved.
        ApiServiceSupport.getInstance().getUserAction().Scan(result, "1", sp.getString("lat", ""), sp.getString("lng", ""))
                .enqueue(new WrapperCallback<YongCheDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        // Network failure: the progress dialog closes and spotting resumes so the
                        // user can scan again.
                        hideDialog();
                        mQRCodeView.startSpot();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(YongCheDao yongCheDao, Response response) {
                        hideDialog();
                        // The command is written only when services are discovered; without a
                        // ready connection the request still counts as successful and both events
                        // are posted without any write.
                        if (mBluetoothLe.getServicesDiscovered()) {
                            sendMsg(new byte[]{(byte) 0xE8, 0x02});
                        }
                        // The ride entity goes out to subscribers, then CheckTripEvent reaches
                        // this activity's own subscriber and finishes it.
                        EventBus.getDefault().post(yongCheDao.getEntity());
                        EventBus.getDefault().post(new CheckTripEvent());
                    }

                    @Override
                    public void onFailed(String message) {
                        hideDialog();
                        mQRCodeView.startSpot();
                        // Server-side refusal: spotting resumes first, then the message is shown
                        // in a dialog whose only button dismisses it.
                        new SweetAlertDialog(ErWeiActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                                .setCustomImage(R.mipmap.kaisuoshibai)
                                .setTitleText("开锁失败")
                                .setContentText(message)
                                .setConfirmText("   知道了   ")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();

                    }
                });
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Shown when the camera cannot be opened; no retry is attempted here.
        showShortToast("错误");
    }
}
