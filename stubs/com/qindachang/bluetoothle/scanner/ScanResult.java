// Stand-in for the BLE library's com.qindachang.bluetoothle.scanner.ScanResult: one device seen by a scan.
package com.qindachang.bluetoothle.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * Holds one scanned device, its signal strength and record; exposes the device and text.
 */
public class ScanResult {
    private final BluetoothDevice device;
    private final int rssi;
    private final ScanRecord scanRecord;

    public ScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return "ScanResult{device=" + device + ", rssi=" + rssi + ", scanRecord=" + scanRecord + "}";
    }
}
