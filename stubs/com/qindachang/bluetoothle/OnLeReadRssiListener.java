// Stand-in for the BLE library's com.qindachang.bluetoothle.OnLeReadRssiListener: the signal strength and the distance estimated from it.
package com.qindachang.bluetoothle;

public interface OnLeReadRssiListener {

    void onSuccess(int rssi, int distance);
}
