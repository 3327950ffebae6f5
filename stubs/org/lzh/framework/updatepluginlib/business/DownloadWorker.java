// Stand-in for updatepluginlib's business.DownloadWorker: downloads an update's package and reports its progress.
package org.lzh.framework.updatepluginlib.business;

import android.util.Log;

import java.io.File;

public abstract class DownloadWorker {
    private static final String TAG = "DownloadWorker";

    protected abstract void download(String url, File target) throws Exception;

    protected void sendUpdateProgress(long current, long total) {
        Log.d(TAG, "download " + current + "/" + total + " (" + (int) (current * 100f / total) + "%)");
    }
}
