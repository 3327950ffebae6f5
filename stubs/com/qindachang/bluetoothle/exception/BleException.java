// Stand-in for the BLE library's com.qindachang.bluetoothle.exception.BleException: a Bluetooth failure with its detail text.
package com.qindachang.bluetoothle.exception;

public class BleException extends Exception {

    public BleException(String detailMessage) {
        super(detailMessage);
    }

    public String getDetailMessage() {
        return getMessage();
    }
}
