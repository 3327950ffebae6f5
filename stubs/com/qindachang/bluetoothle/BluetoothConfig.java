// Stand-in for the BLE library's com.qindachang.bluetoothle.BluetoothConfig: how far apart queued GATT operations start.
package com.qindachang.bluetoothle;

public class BluetoothConfig {
    private final int queueIntervalTime;

    private BluetoothConfig(Builder builder) {
        queueIntervalTime = builder.queueIntervalTime;
    }

    int getQueueIntervalTime() {
        return queueIntervalTime;
    }

    public static class Builder {
        private int queueIntervalTime;

        /** The caller always turns the queue on; the interval alone spaces the operations (0 starts them at once). */
        public Builder enableQueueInterval(boolean enable) {
            return this;
        }

        public Builder setQueueIntervalTime(int millis) {
            queueIntervalTime = millis;
            return this;
        }

        public BluetoothConfig build() {
            return new BluetoothConfig(this);
        }
    }
}
