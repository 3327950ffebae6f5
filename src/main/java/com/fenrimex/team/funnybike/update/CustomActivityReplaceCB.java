/*
 * Update-plugin callback that ignores the given activity and returns the last activity in
 * ActivityStack instead.
 */
package com.fenrimex.team.funnybike.update;

import android.app.Activity;

import org.lzh.framework.updatepluginlib.callback.ActivityReplaceCB;

public class CustomActivityReplaceCB implements ActivityReplaceCB {
    @Override
    public Activity replace(Activity activity) {
        return ActivityStack.current();
    }
}
