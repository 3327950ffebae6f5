/*
 * Download worker that ignores the url and file and only reports progress 0 through 99 of 100,
 * sleeping 500 ms per step.
 */
package com.fenrimex.team.funnybike.update;

import java.io.File;

import org.lzh.framework.updatepluginlib.business.DownloadWorker;

public class CustomDownloadWorker extends DownloadWorker {
    @Override
    protected void download(String url, File file) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(500);
            sendUpdateProgress(i, 100);
        }
    }
}
