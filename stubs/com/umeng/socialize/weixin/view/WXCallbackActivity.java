// Stand-in for UMeng's com.umeng.socialize.weixin.view.WXCallbackActivity: the page WeChat returns to after a share; no WeChat runs here, so it has nothing to handle and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
