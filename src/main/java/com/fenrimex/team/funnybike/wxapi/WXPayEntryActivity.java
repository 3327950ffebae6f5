/*
 * Shows the result of a WeChat Pay payment. The WeChat SDK delivers its response through
 * handleIntent to onResp, both when the activity is created and on each new intent. onResp stores
 * the error code and sends a message. The handler for that message picks the icon and text and
 * records whether the payment succeeded. That success flag decides what the back and confirm
 * buttons do: on success they post FinishPayEvent and CheckTripEvent over EventBus and close;
 * otherwise they fall back to normal back navigation.
 */
package com.fenrimex.team.funnybike.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.utils.FloatUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    private TextView tvResult;
    private ImageView ivBack, ivIcon;
    private Button btnEnsure;

    //判断是否支付成功
    private Boolean isSucess = false;

    //微信支付返回的错误代码
    private String errorCode = "";
    /**
     * The handler is created on the thread that builds the activity, so handleMessage runs on that
     * thread's looper and may touch views; errorCode must be set before the message is sent.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes are compared as strings because onResp stores String.valueOf of the numeric
            // code, so 0 becomes "0".
            if (errorCode.equals("0")) {
                //成功
                ivIcon.setImageResource(R.mipmap.success);
                tvResult.setText("支付成功");
                isSucess = true;
                // When bill_id is null the page stays open on success, and the buttons then post
                // both events before closing.
                if (FloatUtils.bill_id != null) {
                    EventBus.getDefault().post(new FinishPayEvent());
                    finish();
                }
            } else if (errorCode.equals("-1")) {
                //失败
                ivIcon.setImageResource(R.mipmap.faluire);
                tvResult.setText("支付失败");

            } else if (errorCode.equals("-2")) {
                //取消
                ivIcon.setImageResource(R.mipmap.faluire);
                tvResult.setText("支付取消");
            } else {
                ivIcon.setImageResource(R.mipmap.faluire);
                tvResult.setText("未知错误");
            }
            return false;
        }
    });


    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }


    @Override
    protected void loadXml() {
        setContentView(R.layout.pay_result);
        // The api is created here and reused by onNewIntent, which can only run after the activity
        // exists.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void initView() {
        tvResult = (TextView) findViewById(R.id.pay_result);
        ivBack = (ImageView) findViewById(R.id.pay_ivbcak);
        ivIcon = (ImageView) findViewById(R.id.pay_icon);
        btnEnsure = (Button) findViewById(R.id.pay_ensure);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void registerListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this logic; before a successful payment they act like the
                // system back key.
                if (isSucess) {
                    EventBus.getDefault().post(new FinishPayEvent());
                    EventBus.getDefault().post(new CheckTripEvent());
                    finish();
                } else {
                    onBackPressed();
                }

            }
        });

        btnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSucess) {
                    EventBus.getDefault().post(new FinishPayEvent());
                    EventBus.getDefault().post(new CheckTripEvent());
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        Log.i("oye",resp.errCode+"---"+resp.getType());
        //支付回调
        if (resp.getType()== 5){
            errorCode = String.valueOf(resp.errCode);
            handler.sendEmptyMessage(0);
        }

    }


}
