// Stand-in for the BLE library's com.qindachang.bluetoothle.OnLeScanListener: scan results, on the main thread.
package com.qindachang.bluetoothle;

import android.bluetooth.BluetoothDevice;

import com.qindachang.bluetoothle.exception.ScanBleException;
import com.qindachang.bluetoothle.scanner.ScanRecord;
import com.qindachang.bluetoothle.scanner.ScanResult;

import java.util.List;

public interface OnLeScanListener {

    void onScanResult(BluetoothDevice bluetoothDevice, int rssi, ScanRecord scanRecord);

    void onBatchScanResults(List<ScanResult> results);

    void onScanCompleted();

    void onScanFailed(ScanBleException e);
}
