// Stand-in for the BLE library's com.qindachang.bluetoothle.BluetoothLe: scans for, connects to and talks to the lock through Android's Bluetooth classes; every callback arrives on the main thread.
package com.qindachang.bluetoothle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qindachang.bluetoothle.exception.BleException;
import com.qindachang.bluetoothle.exception.ConnBleException;
import com.qindachang.bluetoothle.exception.ReadBleException;
import com.qindachang.bluetoothle.exception.ScanBleException;
import com.qindachang.bluetoothle.exception.WriteBleException;
import com.qindachang.bluetoothle.scanner.ScanRecord;
import com.qindachang.bluetoothle.scanner.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one shared instance, made on the first getDefault, holding scan, connection and listener
 * state. Stack callbacks and scan results are posted to a main-thread Handler before listeners see
 * them. startScan gathers advertisements until the scan period ends, then stops and gives the
 * listener the whole batch and a completion call. startConnect opens a new GATT client per
 * attempt; the connect and discovery timers, a discovery error or a drop before connecting retry,
 * when enabled, up to the set count, then report failure. Reads, writes and notification switches
 * wait for the queue's next slot; listeners are held by tag.
 */
public class BluetoothLe {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BluetoothLe instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothConfig config = new BluetoothConfig.Builder().build();
    private long nextQueueTime;

    private int scanPeriod;
    private UUID[] scanServiceUuids;
    private boolean scanning;
    private OnLeScanListener scanListener;
    private final List<ScanResult> scanResults = new ArrayList<>();

    private boolean retryConnectEnable;
    private int retryConnectCount;
    private int connectTimeOut;
    private int serviceDiscoverTimeOut;
    private int readRssiInterval;
    private boolean autoConnect;
    private BluetoothDevice device;
    private int connectRetries;
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean servicesDiscovered;

    private final Map<String, OnLeConnectListener> connectListeners = new LinkedHashMap<>();
    private final Map<String, OnLeNotificationListener> notificationListeners = new LinkedHashMap<>();
    private final Map<String, OnLeReadRssiListener> readRssiListeners = new LinkedHashMap<>();
    private final Map<String, OnLeReadCharacteristicListener> readListeners = new LinkedHashMap<>();
    private final Map<String, OnLeWriteCharacteristicListener> writeListeners = new LinkedHashMap<>();

    public static BluetoothLe getDefault() {
        if (instance == null) {
            instance = new BluetoothLe();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init(Context context, BluetoothConfig config) {
        init(context);
        changeConfig(config);
    }

    public void changeConfig(BluetoothConfig config) {
        this.config = config;
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public boolean getConnected() {
        return connected;
    }

    public boolean getScanning() {
        return scanning;
    }

    public boolean getServicesDiscovered() {
        return servicesDiscovered;
    }

    // ---------------------------------------------------------------- scan

    public BluetoothLe setScanPeriod(int millis) {
        scanPeriod = millis;
        return this;
    }

    public BluetoothLe setScanWithServiceUUID(String[] serviceUuids) {
        scanServiceUuids = new UUID[serviceUuids.length];
        for (int i = 0; i < serviceUuids.length; i++) {
            scanServiceUuids[i] = UUID.fromString(serviceUuids[i]);
        }
        return this;
    }

    /**
     * The caller's delay is the scan period, so the devices seen come together in
     * onBatchScanResults when the period ends.
     */
    public BluetoothLe setReportDelay(int millis) {
        return this;
    }

    public void startScan(Activity activity, OnLeScanListener listener) {
        scanListener = listener;
        scanResults.clear();
        if (!BluetoothAdapter.getDefaultAdapter().startLeScan(scanServiceUuids, leScanCallback)) {
            listener.onScanFailed(new ScanBleException("the Bluetooth LE scan could not start"));
            return;
        }
        scanning = true;
        handler.postDelayed(scanPeriodEnd, scanPeriod);
    }

    public void stopScan() {
        if (scanning) {
            handler.removeCallbacks(scanPeriodEnd);
            scanning = false;
            BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
        }
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        scanResults.add(new ScanResult(device, rssi, new ScanRecord(scanRecord)));
                    }
                }
            });
        }
    };

    private final Runnable scanPeriodEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            scanListener.onBatchScanResults(new ArrayList<>(scanResults));
            scanListener.onScanCompleted();
        }
    };

    // ---------------------------------------------------------------- connection

    public BluetoothLe setRetryConnectEnable(boolean enable) {
        retryConnectEnable = enable;
        return this;
    }

    public BluetoothLe setRetryConnectCount(int count) {
        retryConnectCount = count;
        return this;
    }

    public BluetoothLe setConnectTimeOut(int millis) {
        connectTimeOut = millis;
        return this;
    }

    public BluetoothLe setServiceDiscoverTimeOut(int millis) {
        serviceDiscoverTimeOut = millis;
        return this;
    }

    public BluetoothLe setReadRssiInterval(int millis) {
        readRssiInterval = millis;
        return this;
    }

    public void startConnect(boolean autoConnect, BluetoothDevice device) {
        this.autoConnect = autoConnect;
        this.device = device;
        connectRetries = 0;
        connect();
    }

    /**
     * Each attempt starts from a fresh GATT client; callbacks of an earlier one are ignored.
     */
    private void connect() {
        close();
        for (OnLeConnectListener listener : connectListeners.values()) {
            listener.onDeviceConnecting();
        }
        gatt = device.connectGatt(context, autoConnect, gattCallback);
        handler.postDelayed(connectTimeout, connectTimeOut);
    }

    /**
     * Gives up the current attempt; tries again while retries are left, otherwise reports the
     * failure.
     */
    private void connectFailed(String message) {
        if (retryConnectEnable && connectRetries < retryConnectCount) {
            connectRetries++;
            connect();
        } else {
            close();
            for (OnLeConnectListener listener : connectListeners.values()) {
                listener.onDeviceConnectFail(new ConnBleException(message));
            }
        }
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            connectFailed("no connection within " + connectTimeOut + " ms");
        }
    };

    private final Runnable discoverTimeout = new Runnable() {
        @Override
        public void run() {
            connectFailed("no services discovered within " + serviceDiscoverTimeOut + " ms");
        }
    };

    private final Runnable readRssi = new Runnable() {
        @Override
        public void run() {
            gatt.readRemoteRssi();
            handler.postDelayed(this, readRssiInterval);
        }
    };

    public void disconnect() {
        gatt.disconnect();
    }

    public boolean clearDeviceCache() {
        try {
            // BluetoothGatt.refresh() is hidden; it drops the cached services of the device.
            return (Boolean) BluetoothGatt.class.getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            return false;
        }
    }

    public void close() {
        handler.removeCallbacks(connectTimeout);
        handler.removeCallbacks(discoverTimeout);
        handler.removeCallbacks(readRssi);
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
        servicesDiscovered = false;
    }

    // ---------------------------------------------------------------- GATT operations

    public void enableNotification(final boolean enable, final String serviceUuid, String[] characteristicUuids) {
        for (final String characteristicUuid : characteristicUuids) {
            runQueued(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
                    if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
                        for (OnLeNotificationListener listener : notificationListeners.values()) {
                            listener.onFailed(new BleException("cannot set notification of " + characteristicUuid));
                        }
                        return;
                    }
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {
                        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                }
            });
        }
    }

    public void writeDataToCharacteristic(final byte[] bytes, final String serviceUuid, final String characteristicUuid) {
        runQueued(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
                if (characteristic == null) {
                    writeFailed("no characteristic " + characteristicUuid);
                    return;
                }
                characteristic.setValue(bytes);
                if (!gatt.writeCharacteristic(characteristic)) {
                    writeFailed("write to " + characteristicUuid + " not started");
                }
            }
        });
    }

    public void readCharacteristic(final String serviceUuid, final String characteristicUuid) {
        runQueued(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
                if (characteristic == null) {
                    readFailed("no characteristic " + characteristicUuid);
                    return;
                }
                if (!gatt.readCharacteristic(characteristic)) {
                    readFailed("read of " + characteristicUuid + " not started");
                }
            }
        });
    }

    /**
     * GATT operations start at least the queue interval apart (the stack takes one at a time).
     */
    private void runQueued(Runnable operation) {
        long now = SystemClock.uptimeMillis();
        if (nextQueueTime <= now) {
            nextQueueTime = now + config.getQueueIntervalTime();
            operation.run();
        } else {
            handler.postAtTime(operation, nextQueueTime);
            nextQueueTime += config.getQueueIntervalTime();
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(String serviceUuid, String characteristicUuid) {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    private void writeFailed(String message) {
        for (OnLeWriteCharacteristicListener listener : writeListeners.values()) {
            listener.onFailed(new WriteBleException(message));
        }
    }

    private void readFailed(String message) {
        for (OnLeReadCharacteristicListener listener : readListeners.values()) {
            listener.onFailure(new ReadBleException(message));
        }
    }

    /**
     * The stack calls these on its own thread; each is handed on to the main thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        handler.removeCallbacks(connectTimeout);
                        connected = true;
                        for (OnLeConnectListener listener : connectListeners.values()) {
                            listener.onDeviceConnected();
                        }
                        handler.postDelayed(discoverTimeout, serviceDiscoverTimeOut);
                        gatt.discoverServices();
                        if (readRssiInterval > 0) {
                            handler.postDelayed(readRssi, readRssiInterval);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        if (connected) {
                            handler.removeCallbacks(discoverTimeout);
                            handler.removeCallbacks(readRssi);
                            connected = false;
                            servicesDiscovered = false;
                            for (OnLeConnectListener listener : connectListeners.values()) {
                                listener.onDeviceDisconnected();
                            }
                        } else {
                            connectFailed("connection failed, status " + status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    handler.removeCallbacks(discoverTimeout);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        connectFailed("service discovery failed, status " + status);
                        return;
                    }
                    servicesDiscovered = true;
                    for (OnLeConnectListener listener : connectListeners.values()) {
                        listener.onServicesDiscovered(g);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        for (OnLeWriteCharacteristicListener listener : writeListeners.values()) {
                            listener.onSuccess(characteristic);
                        }
                    } else {
                        writeFailed("write failed, status " + status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        for (OnLeReadCharacteristicListener listener : readListeners.values()) {
                            listener.onSuccess(characteristic);
                        }
                    } else {
                        readFailed("read failed, status " + status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnLeNotificationListener listener : notificationListeners.values()) {
                        listener.onSuccess(characteristic);
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, final int rssi, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        return;
                    }
                    // Log-distance path loss: -59 dBm at one metre, exponent 2.
                    int distance = (int) Math.round(Math.pow(10, (Math.abs(rssi) - 59) / 20.0));
                    for (OnLeReadRssiListener listener : readRssiListeners.values()) {
                        listener.onSuccess(rssi, distance);
                    }
                }
            });
        }
    };

    // ---------------------------------------------------------------- listeners

    public void setOnConnectListener(String tag, OnLeConnectListener listener) {
        connectListeners.put(tag, listener);
    }

    public void setOnNotificationListener(String tag, OnLeNotificationListener listener) {
        notificationListeners.put(tag, listener);
    }

    public void setOnReadRssiListener(String tag, OnLeReadRssiListener listener) {
        readRssiListeners.put(tag, listener);
    }

    public void setOnReadCharacteristicListener(String tag, OnLeReadCharacteristicListener listener) {
        readListeners.put(tag, listener);
    }

    public void setOnWriteCharacteristicListener(String tag, OnLeWriteCharacteristicListener listener) {
        writeListeners.put(tag, listener);
    }

    /**
     * Stops the scan, drops every pending timer and queued operation, and removes all listeners.
     */
    public void destroy() {
        stopScan();
        handler.removeCallbacksAndMessages(null);
        connectListeners.clear();
        notificationListeners.clear();
        readRssiListeners.clear();
        readListeners.clear();
        writeListeners.clear();
    }

    public void destroy(String tag) {
        connectListeners.remove(tag);
        notificationListeners.remove(tag);
        readRssiListeners.remove(tag);
        readListeners.remove(tag);
        writeListeners.remove(tag);
    }
}
