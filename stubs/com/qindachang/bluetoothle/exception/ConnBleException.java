// Stand-in for the BLE library's com.qindachang.bluetoothle.exception.ConnBleException: a failure connecting or discovering the services.
package com.qindachang.bluetoothle.exception;

public class ConnBleException extends BleException {

    public ConnBleException(String detailMessage) {
        super(detailMessage);
    }
}
