// Stand-in for the BLE library's com.qindachang.bluetoothle.OnLeConnectListener: connection events, on the main thread.
package com.qindachang.bluetoothle;

import android.bluetooth.BluetoothGatt;

import com.qindachang.bluetoothle.exception.ConnBleException;

public interface OnLeConnectListener {

    void onDeviceConnecting();

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onServicesDiscovered(BluetoothGatt gatt);

    void onDeviceConnectFail(ConnBleException e);
}
