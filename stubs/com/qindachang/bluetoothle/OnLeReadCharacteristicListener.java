// Stand-in for the BLE library's com.qindachang.bluetoothle.OnLeReadCharacteristicListener: the result of a characteristic read.
package com.qindachang.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.qindachang.bluetoothle.exception.ReadBleException;

public interface OnLeReadCharacteristicListener {

    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailure(ReadBleException e);
}
