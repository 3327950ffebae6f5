// Stand-in for the BLE library's com.qindachang.bluetoothle.BluetoothConfig: whether GATT operations are queued, and how far apart.
package com.qindachang.bluetoothle;

public class BluetoothConfig {
    private final boolean queueIntervalEnabled;
    private final int queueIntervalTime;

    private BluetoothConfig(Builder builder) {
        queueIntervalEnabled = builder.queueIntervalEnabled;
        queueIntervalTime = builder.queueIntervalTime;
    }

    boolean isQueueIntervalEnabled() {
        return queueIntervalEnabled;
    }

    int getQueueIntervalTime() {
        return queueIntervalTime;
    }

    public static class Builder {
        private boolean queueIntervalEnabled;
        private int queueIntervalTime;

        public Builder enableQueueInterval(boolean enable) {
            queueIntervalEnabled = enable;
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
