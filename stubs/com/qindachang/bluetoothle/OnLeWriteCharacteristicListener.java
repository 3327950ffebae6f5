// Stand-in for the BLE library's com.qindachang.bluetoothle.OnLeWriteCharacteristicListener: the result of a characteristic write.
package com.qindachang.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.qindachang.bluetoothle.exception.WriteBleException;

public interface OnLeWriteCharacteristicListener {

    void onSuccess(BluetoothGattCharacteristic characteristic);

    void onFailed(WriteBleException e);
}
