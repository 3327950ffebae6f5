// Stand-in for the AMap SDK's AMapException: an error of the AMap services carrying its message.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
