// Stand-in for the BLE library's com.qindachang.bluetoothle.exception.ScanBleException: a failure starting a scan.
package com.qindachang.bluetoothle.exception;

public class ScanBleException extends BleException {

    public ScanBleException(String detailMessage) {
        super(detailMessage);
    }
}
