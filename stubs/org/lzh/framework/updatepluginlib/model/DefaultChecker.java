// Stand-in for updatepluginlib's model.DefaultChecker: an update is offered when its version code is above the installed app's.
package org.lzh.framework.updatepluginlib.model;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;

public class DefaultChecker implements UpdateChecker {

    @Override
    public boolean check(Update update) {
        Context context = ActivityThread.currentApplication();
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return update.getVersionCode() > installed;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
