/*
 * Takes all WeChat callback handling from the Umeng base activity and adds nothing.
 */
package com.fenrimex.team.funnybike.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
