/*
 * Tops up the user's deposit, paying with WeChat Pay (type 2) or Alipay (type 1). initView shows
 * the stored amount and the verification-step icons and selects WeChat by default. The button asks
 * the server for an order through Charge2 for WeChat or Charge for Alipay, and keeps itself
 * disabled while that request is pending. The WeChat order becomes a PayReq sent to the WeChat
 * app, and completion comes back here as a FinishPayEvent. The Alipay order string runs through
 * PayTask on a worker thread, and mHandler receives the result on the main thread. On success the
 * user goes to WeiShiMingActivity if no "realname" is stored; otherwise a CheckTripEvent is posted
 * and the screen closes.
 */
package com.fenrimex.team.funnybike.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.fenrimex.team.basetools.ali.PayResult;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.bean.WePayDao;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class YaJinActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.yangzheng1)
    ImageView yangzheng1;
    @BindView(R.id.yangzheng2)
    ImageView yangzheng2;
    @BindView(R.id.yangzheng3)
    ImageView yangzheng3;
    @BindView(R.id.yangzheng4)
    ImageView yangzheng4;
    @BindView(R.id.weixin)
    RadioButton weixin;
    @BindView(R.id.zhifub)
    RadioButton zhifub;
    @BindView(R.id.group)
    RadioGroup group;
    @BindView(R.id.chongzhi)
    Button chongzhi;
    /**
     * Default preferences, read for "identified_no", "yajin" (deposit amount) and "realname".
     */
    private SharedPreferences sp;
    private IWXAPI api;
    /**
     * Payment channel sent to the server as a string: 2 for WeChat, 1 for Alipay. The default of 2
     * matches the radio button checked in initView.
     */
    private int type = 2;
    private String bill_id;
    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yajin);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("押金充值");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored ID number, steps 3 and 4 show weiyanzheng, otherwise yiyanzheng; step 2
        // shows daiyanzheng in both branches.
        if (sp.getString("identified_no", "").equals("")) {
            yangzheng2.setImageDrawable(getResources().getDrawable(R.mipmap.daiyanzheng));
            yangzheng3.setImageDrawable(getResources().getDrawable(R.mipmap.weiyanzheng));
            yangzheng4.setImageDrawable(getResources().getDrawable(R.mipmap.weiyanzheng));
        } else {
            yangzheng2.setImageDrawable(getResources().getDrawable(R.mipmap.daiyanzheng));
            yangzheng3.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
            yangzheng4.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
        }
        // A stored "yajin" of "99" shows as "¥99"; with nothing stored only "¥" appears.
        money.setText("¥" + sp.getString("yajin", ""));
        group.check(R.id.weixin);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
    }

    /**
     * Reached when a payment finishes: it either sends the user to the real-name screen or asks
     * for a trip check, then closes this screen.
     */
    @Subscribe
    public void onEventMainThread(FinishPayEvent event) {
        if (sp.getString("realname", "").equals("")) {
            Intent intent = new Intent(this, WeiShiMingActivity.class);
            startActivity(intent);
            finish();
        } else {
            EventBus.getDefault().post(new CheckTripEvent());
            finish();
        }
    }



    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Keeps type in step with the selected radio button; any other id leaves type
                // unchanged.
                switch (checkedId) {
                    case R.id.weixin:
                        type = 2;
                        break;
                    case R.id.zhifub:
                        type = 1;
                        break;
                }
            }
        });

        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    // WeChat Pay needs the WeChat app, so without it the user is offered its store
                    // page instead of an order request.
                    if (PayXingChenActivity.isWeixinAvilible(YaJinActivity.this)) {
                        showDialog();
                        // Disabling the button stops a second order being requested while this one
                        // is pending; every callback below enables it again.
                        chongzhi.setEnabled(false);
                        wePayAction();
                    } else {
                        new SweetAlertDialog(YaJinActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("您还未安装微信")
                                .setContentText("是否前去下载安装?")
                                .setConfirmText("确     定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }
                                })
                                .setCancelText("取     消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                } else {
                    showDialog();
                    chongzhi.setEnabled(false);
                    aliPayAction();
                }
            }
        });
    }

    private void aliPayAction() {
        // The stored deposit string is passed in two argument positions. On success the body's
        // data field is the order string handed to the Alipay SDK.
        ApiServiceSupport.getInstance().getUserAction().Charge(sp.getString("yajin", ""), "1", type + "", "", sp.getString("yajin", ""), "").enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                chongzhi.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onSuccess(None none, Response response) {
                // The button is enabled again as soon as the SDK thread starts, not when the
                // payment result comes back.
                aliPayAction(none.data);
                chongzhi.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
                chongzhi.setEnabled(true);
                hideDialog();
            }
        });
    }

    private void wePayAction() {
        // Same arguments as the Alipay request, but the response entity carries the fields the
        // WeChat app needs to start paying.
        ApiServiceSupport.getInstance().getUserAction().Charge2(sp.getString("yajin", ""), "1", type + "", "", sp.getString("yajin", ""), "").enqueue(new WrapperCallback<WePayDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                chongzhi.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onSuccess(WePayDao wePayDao, Response response) {
                hideDialog();
                PayReq req = new PayReq();
                req.appId = wePayDao.getEntity().appid;
                req.partnerId = wePayDao.getEntity().partnerid;
                req.prepayId = wePayDao.getEntity().prepayid;
                // "Sign=WXPay" is the fixed package value that WeChat's app-pay request expects.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = wePayDao.getEntity().noncestr;
                req.timeStamp = wePayDao.getEntity().timestamp;
                req.sign = wePayDao.getEntity().sign;
                req.extData = "app data";
                api.registerApp("YOUR_WECHAT_APP_ID");
                // The request is handed to the WeChat app; its outcome does not come back through
                // this callback.
                api.sendReq(req);
                chongzhi.setEnabled(true);
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
                chongzhi.setEnabled(true);
                hideDialog();
            }
        });
    }

    /**
     * Message code that marks an Alipay result on mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created on the main thread as a field, so handleMessage runs there and may touch views and
     * start activities with the result from the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Splits the raw SDK result string so resultStatus can be compared with the
                    // status codes below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShortToast("支付成功");
                        if (sp.getString("realname", "").equals("")) {
                            Intent intent = new Intent(YaJinActivity.this, WeiShiMingActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // FinishPayEvent also closes other screens subscribed to it, such as
                            // YiShiMingActivity; this screen's own subscriber has already posted
                            // CheckTripEvent and finished when it is registered.
                            EventBus.getDefault().post(new FinishPayEvent());
                            // If this screen's own FinishPayEvent subscriber has already run, it
                            // has posted CheckTripEvent and called finish, so this check keeps
                            // that event from being posted twice.
                            if (!isFinishing()) {
                                EventBus.getDefault().post(new CheckTripEvent());
                            }
                            finish();
                        }
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(YaJinActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();
                            // While the result is still pending the user stays here, and the
                            // button is usable again.
                            chongzhi.setEnabled(true);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Log.e("oye", resultStatus + payResult.getResult() + payResult.toString());
                            Toast.makeText(YaJinActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                    .show();
                            chongzhi.setEnabled(true);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * PayTask.pay blocks until the user leaves the Alipay sheet, so it runs on its own thread and
     * the result comes back to mHandler as an SDK_PAY_FLAG message. The true argument asks the SDK
     * to show its loading indicator.
     */
    private void aliPayAction(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(YaJinActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
