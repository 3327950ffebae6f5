/*
 * Subscription screen: the unit price and picture come from preferences, and every edit of the
 * count recomputes the total that is later sent. The pay button checks the count, then either asks
 * user/fund for WeChat prepay fields and hands a PayReq to the WeChat SDK, or asks for an Alipay
 * order string and runs PayTask on a worker thread whose result comes back through mHandler. The
 * type field, set by the radio group, picks both the branch and the way value sent. The button is
 * disabled while a request is in flight and enabled again in each callback. A FinishPayEvent or
 * LogoutEvent closes the screen.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.fenrimex.team.basetools.ali.PayResult;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.AliRengouDao;
import com.fenrimex.team.funnybike.bean.WePay;
import com.fenrimex.team.funnybike.bean.WePayRenGou;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.utils.Arith;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 认购: buys a number of shares at the unit price from the config (prefs "rengouprice",
 * "rengoupic", "rengouxieyi", saved by HomeActivity) through user/fund, paid with WeChat (way 2)
 * or Alipay (way 1).
 */
public class RengouActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pic)
    ImageView pic;
    @BindView(R.id.price)
    TextView tvprice;
    @BindView(R.id.count)
    EditText count;
    @BindView(R.id.total)
    TextView tvtotal;
    @BindView(R.id.xieyi)
    TextView xieyi;
    @BindView(R.id.group)
    RadioGroup group;
    @BindView(R.id.btn)
    Button btn;
    private SharedPreferences sp;
    private IWXAPI api;
    /**
     * 2 WeChat, 1 Alipay; starts at 2 to match group.check(R.id.weixin).
     */
    private int type = 2;
    /**
     * Unit price and computed total are kept as strings; total is what user/fund receives.
     */
    private String price = "0";
    private String total = "0";

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_rengou);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("认购");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a saved price the unit price is "0", so every total is 0.
        price = sp.getString("rengouprice", "0");
        tvprice.setText("¥" + price);
        Glide.with(this).load(sp.getString("rengoupic", "")).into(pic);
        // Run once so a total is shown before the user types; with an empty count it is the price
        // times 0.
        countTotal();
        // type already holds 2, so the checked button and the field agree from the start.
        group.check(R.id.weixin);
        // Only creates the API object; registerApp is called just before each sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
    }

    /**
     * A WeChat payment confirmed on WXPayEntryActivity closes this screen.
     */
    @Subscribe
    public void onEventMainThread(FinishPayEvent event) {
        finish();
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

    /**
     * total = unit price * count; an empty count counts as 0.
     */
    private void countTotal() {
        String num = count.getText().toString();
        if (num.equals("")) {
            num = "0";
        }
        // For price "2.5" and count "4" the total is 10, shown after ¥.
        total = String.valueOf(Arith.mul(Double.parseDouble(price), Double.parseDouble(num)));
        tvtotal.setText("¥" + total);
    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes after every edit, so total always matches the count the button will
                // read.
                countTotal();
            }
        });
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RengouActivity.this, WebActivity.class);
                // Opens the agreement URL saved in preferences in the in-app web page.
                intent.putExtra("url", sp.getString("rengouxieyi", ""));
                intent.putExtra("title", "认购协议");
                startActivity(intent);
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.weixin:
                        // These codes are sent as the way value and also pick the payment branch
                        // in the button handler.
                        type = 2;
                        break;
                    case R.id.zhifub:
                        type = 1;
                        break;
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = count.getText().toString();
                // An empty count or 0 stops here with a warning and no request; "3" passes and is
                // sent together with the total for 3.
                if (num.equals("") || Integer.parseInt(num) == 0) {
                    showWarningToast("请输入认购数量");
                    return;
                }
                if (type == 2) {
                    // Without WeChat installed no request is made; the dialog instead offers the
                    // app market page for it.
                    if (PayXingChenActivity.isWeixinAvilible(RengouActivity.this)) {
                        showDialog();
                        // Disabled so a second tap can't start a second order; each callback of
                        // the request enables it again.
                        btn.setEnabled(false);
                        wePayAction(num);
                    } else {
                        new SweetAlertDialog(RengouActivity.this, SweetAlertDialog.WARNING_TYPE)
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
                    btn.setEnabled(false);
                    aliPayAction(num);
                }
            }
        });
    }

    /**
     * user/fund with way 1 answers the Alipay order string in data.pay.
     */
    private void aliPayAction(String num) {
        // Sends the count, way "1", the total and the saved city and district; missing prefs are
        // sent as empty strings.
        ApiServiceSupport.getInstance().getUserAction().fundFund3(num, type + "", total,
                sp.getString("city", ""), sp.getString("district", "")).enqueue(new WrapperCallback<AliRengouDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                btn.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onSuccess(AliRengouDao aliRengouDao, Response response) {
                // Starts the Alipay flow on its own thread, so the button and dialog are reset
                // here while the payment still runs.
                payAction(aliRengouDao.getEntity().pay);
                btn.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
                btn.setEnabled(true);
                hideDialog();
            }
        });
    }

    /**
     * user/fund with way 2 answers the WeChat prepay fields in data.pay.
     */
    private void wePayAction(String num) {
        // The same request as the Alipay path but with way "2"; only the type of the answer
        // differs.
        ApiServiceSupport.getInstance().getUserAction().fundFund2(num, type + "", total,
                sp.getString("city", ""), sp.getString("district", "")).enqueue(new WrapperCallback<WePayRenGou>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                btn.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onSuccess(WePayRenGou wePayRenGou, Response response) {
                hideDialog();
                // The PayReq fields are copied from the server answer, with packageValue fixed at
                // "Sign=WXPay" as the WeChat SDK expects for app payments.
                WePay pay = wePayRenGou.getEntity().pay;
                PayReq req = new PayReq();
                req.appId = pay.appid;
                req.partnerId = pay.partnerid;
                req.prepayId = pay.prepayid;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = pay.noncestr;
                req.timeStamp = pay.timestamp;
                req.sign = pay.sign;
                req.extData = "app data";
                // The app has to be registered with the SDK before sendReq.
                api.registerApp("YOUR_WECHAT_APP_ID");
                api.sendReq(req);
                btn.setEnabled(true);
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
                btn.setEnabled(true);
                hideDialog();
            }
        });
    }

    /**
     * Tags the messages sent by payAction so handleMessage can pick them out.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string from PayTask; only its status is checked
                    // below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 counts as paid: the FinishPayEvent reaches every registered
                    // subscriber, this screen included, and the screen finishes.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShortToast("支付成功");
                        EventBus.getDefault().post(new FinishPayEvent());
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(RengouActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        btn.setEnabled(true);
                    } else {
                        // Any other status is reported as a failure.
                        Toast.makeText(RengouActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        btn.setEnabled(true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * PayTask.pay blocks until the payment ends, so it runs on its own thread; the result comes
     * back to mHandler on the main thread.
     */
    private void payAction(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RengouActivity.this);
                // Blocks this worker thread until the payment ends; true asks the SDK to show its
                // loading view.
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the raw result string back to the main thread for parsing.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
