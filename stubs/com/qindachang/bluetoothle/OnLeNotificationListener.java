// Stand-in for the BLE library's com.qindachang.bluetoothle.OnLeNotificationListener: values the device notifies, on the main thread.
package com.qindachang.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.qindachang.bluetoothle.exception.BleException;

public interface OnLeNotificationListener {

    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailed(BleException e);
}
