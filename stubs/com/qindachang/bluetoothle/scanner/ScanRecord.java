// Stand-in for the BLE library's com.qindachang.bluetoothle.scanner.ScanRecord: the raw advertising data of a scanned device.
package com.qindachang.bluetoothle.scanner;

import java.util.Arrays;

public class ScanRecord {
    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return Arrays.toString(bytes);
    }
}
