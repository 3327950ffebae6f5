// Stand-in for the BLE library's com.qindachang.bluetoothle.exception.WriteBleException: a failure writing a characteristic.
package com.qindachang.bluetoothle.exception;

public class WriteBleException extends BleException {

    public WriteBleException(String detailMessage) {
        super(detailMessage);
    }
}
