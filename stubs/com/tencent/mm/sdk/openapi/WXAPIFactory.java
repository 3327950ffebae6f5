// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: no WeChat runs here, so a payment request is answered "user cancelled" (errCode -2) at the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The answer comes from the private field errCode, which has no setter: only test code changes it,
 * by reflection (set it to 0 for a paid order, and back to -2 afterwards).
 */
public class WXAPIFactory {
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static int errCode = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context);
    }

    private static class WXAPI implements IWXAPI {
        private final Context context;

        WXAPI(Context context) {
            this.context = context;
        }

        /** The callers register right before each request, so there is nothing to check it against. */
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * As WeChat does once the user leaves it, starts the app's WXPayEntryActivity with the answer
         * in the extras.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Resp resp = new Resp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
    }

    private static class Resp extends BaseResp {
        private final int type;

        Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
