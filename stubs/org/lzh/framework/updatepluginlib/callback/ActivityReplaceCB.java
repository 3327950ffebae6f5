// Stand-in for updatepluginlib's callback.ActivityReplaceCB: picks the activity the update dialogs show on.
package org.lzh.framework.updatepluginlib.callback;

import android.app.Activity;

public interface ActivityReplaceCB {

    Activity replace(Activity activity);
}
