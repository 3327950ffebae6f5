// Stand-in for the BLE library's com.qindachang.bluetoothle.exception.ReadBleException: a failure reading a characteristic.
package com.qindachang.bluetoothle.exception;

public class ReadBleException extends BleException {

    public ReadBleException(String detailMessage) {
        super(detailMessage);
    }
}
