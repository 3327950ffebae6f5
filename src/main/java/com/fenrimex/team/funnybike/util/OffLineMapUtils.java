/*
 * Builds the path amapsdk/offlineMap under external storage, creating either folder when it is
 * missing, and returns it with a trailing slash.
 */
package com.fenrimex.team.funnybike.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OffLineMapUtils {
    public static String getSdCacheDir(Context context) {
        // Stays empty when external storage is not mounted, so callers then get "" instead of a
        // path.
        String targetDir="";
        if(Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)){
            File storeFile = Environment.getExternalStorageDirectory();
            File amapFile = new File(storeFile, "amapsdk");
            if (!amapFile.exists()) {
                amapFile.mkdir();
            }
            File offLinemapFile = new File(amapFile, "offlineMap");
            if (!offLinemapFile.exists()) {
                offLinemapFile.mkdir();
            }
            targetDir = offLinemapFile.toString() + "/";
        }
        return targetDir;
    }
}
