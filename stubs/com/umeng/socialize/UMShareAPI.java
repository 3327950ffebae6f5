// Stand-in for UMeng's com.umeng.socialize.UMShareAPI: takes the activity results of a share.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * ShareAction starts the share chooser without asking for a result and reports at once, so no
     * share result arrives here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
