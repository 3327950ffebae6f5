/*
 * Shows one trip's bill and pays it by Alipay, WeChat Pay or the wallet balance. getIntentData
 * reads journal_id, initData fetches the trip details for display, and the radio group keeps type
 * in step with the chosen method. The pay button dispatches on type to one of three server calls,
 * each sending journal_id and type as text. The wallet path closes the screen on the server reply;
 * Alipay hands the returned order string to its SDK on a worker thread and gets the result back
 * through mHandler; WeChat forwards the returned signed fields to the WeChat app. Logout and
 * completed-payment events reach the activity through EventBus and close it.
 */
package com.fenrimex.team.funnybike.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.text.TextUtils;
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
import com.fenrimex.team.funnybike.bean.BaseStringList;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.bean.TripDetailsDao;
import com.fenrimex.team.funnybike.bean.WePayDao;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class PayXingChenActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.time)
    TextView order;
    @BindView(R.id.longtime)
    TextView longtime;
    @BindView(R.id.start)
    TextView start;
    @BindView(R.id.end)
    TextView end;
    @BindView(R.id.zhifub)
    RadioButton zhifub;
    @BindView(R.id.weixin)
    RadioButton weixin;
    @BindView(R.id.yue)
    RadioButton yue;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.group)
    RadioGroup group;
    /**
     * Trip id from the launching intent, sent with every server call here; getStringExtra returns
     * null when the extra is absent, which replaces this empty default.
     */
    private String journal_id = "";
    private String strmoney = "";
    private SharedPreferences sp;
    /**
     * Payment method code: 1 Alipay, 2 WeChat, 3 wallet balance. It is set from the radio group
     * and sent to the server as text, so WeChat goes out as "2". Starting at 2 matches the WeChat
     * button that initView checks.
     */
    int type = 2;//支付方式
    /**
     * WeChat API handle created in initView and used only when a WeChat order comes back from the
     * server.
     */
    private IWXAPI api;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        journal_id = getIntent().getStringExtra("journal_id");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_payxingchen);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        title.setText("行程支付");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The balance is read as stored text from the default shared preferences; with no saved
        // value the label reads 我的钱包().
        yue.setText("我的钱包(" + sp.getString("balance", "") + ")");
        // Preselecting WeChat keeps the visible choice in agreement with the initial value of
        // type.
        group.check(R.id.weixin);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    /**
     * Under EventBus's default mode this runs synchronously on the posting thread. The payment
     * paths here that post FinishPayEvent therefore also reach this method in the same activity:
     * it closes the screen and opens RengouActivity.
     */
    @Subscribe
    public void onEventMainThread(FinishPayEvent finishPayEvent) {
        finish();
        Intent intent = new Intent(this,RengouActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // The loading dialog stays up until one of the three callbacks below hides it.
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().JournalDetails(journal_id)
                .enqueue(new WrapperCallback<TripDetailsDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(TripDetailsDao tripDetailsDao, Response response) {
                        hideDialog();
                        // On success the entity is read without a null check, and each field goes
                        // straight into its view.
                        TripDetailsDao.TripDetails entity = tripDetailsDao.getEntity();
                        order.setText("订单编号:" + entity.trip_no);
                        start.setText(entity.begin_address);
                        end.setText(entity.end_address);
                        money.setText("¥" + entity.money);
                        strmoney = entity.money;
                        longtime.setText(entity.time);
                    }

                    @Override
                    public void onFailed(String message) {
                        showFailedToast(message);
                        hideDialog();
                    }


                });
    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before each request so a second order cannot start while
                // one is in flight; every callback of the three pay methods enables it again.
                switch (type) {
                    case 1:
                        showDialog();
                        btn.setEnabled(false);
                        aliPayAction();
                        break;
                    case 2:
                        // WeChat Pay needs the WeChat app. Without it the user is offered its
                        // store page instead, and no order is requested.
                        if (isWeixinAvilible(PayXingChenActivity.this)) {
                            showDialog();
                            btn.setEnabled(false);
                            wePayAction();
                        } else {
                            new SweetAlertDialog(PayXingChenActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("您还未安装微信")
                                    .setContentText("是否前去下载安装?")
                                    .setConfirmText("确     定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            // The market scheme opens the device's app store at
                                            // the WeChat listing.
                                            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    })
                                    .setCancelText("取     消")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        }
                        break;
                    // The wallet path disables the button but does not show the loading dialog.
                    case 3:
                        btn.setEnabled(false);
                        yuePayAction();
                        break;
                }
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps each radio id to the code the server expects; an id outside these three
                // leaves type unchanged.
                switch (checkedId) {
                    case R.id.zhifub:
                        type = 1;
                        break;
                    case R.id.weixin:
                        type = 2;
                        break;
                    case R.id.yue:
                        type = 3;
                        break;
                }
            }
        });
    }

    /**
     * Asks the server to create a WeChat order. On success it builds a PayReq from the returned
     * appid, partnerid, prepayid, noncestr, timestamp and sign, then hands it to the WeChat app.
     * The outcome of the payment itself does not come back through this method.
     */
    private void wePayAction() {
        ApiServiceSupport.getInstance().getUserAction().JournalPay2(journal_id, "" + type)
                .enqueue(new WrapperCallback<WePayDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        btn.setEnabled(true);
                        showFailedToast(message);
                        hideDialog();
                    }

                    @Override
                    public void onSuccess(WePayDao wePayDao, Response response) {
                        btn.setEnabled(true);
                        hideDialog();
                        PayReq req = new PayReq();
                        req.appId = wePayDao.getEntity().appid;
                        req.partnerId = wePayDao.getEntity().partnerid;
                        req.prepayId = wePayDao.getEntity().prepayid;
                        // Fixed package value that WeChat's app payment expects alongside the
                        // server-side signature.
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = wePayDao.getEntity().noncestr;
                        req.timeStamp = wePayDao.getEntity().timestamp;
                        req.sign = wePayDao.getEntity().sign;
                        req.extData = "app data"; // optional
                        // The app id is registered with WeChat just before sendReq, so it is known
                        // even on the first payment from this screen.
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        api.sendReq(req);
                    }

                    @Override
                    public void onFailed(String message) {
                        btn.setEnabled(true);
                        showFailedToast(message);
                        hideDialog();
                    }
                });
    }

    /**
     * Requests an Alipay order string from the server and passes it to the overload below, which
     * starts the SDK payment. The button is enabled again as soon as the server replies, before
     * the SDK result arrives.
     */
    private void aliPayAction() {
        ApiServiceSupport.getInstance().getUserAction().JournalPay1(journal_id, "" + type)
                .enqueue(new WrapperCallback<None>() {
                    @Override
                    public void onHttpFailed(String message) {
                        btn.setEnabled(true);
                        showFailedToast(message);
                        hideDialog();
                    }

                    @Override
                    public void onSuccess(None none, Response response) {
                        btn.setEnabled(true);
                        aliPayAction(none.data);
                        hideDialog();
                    }

                    @Override
                    public void onFailed(String message) {
                        btn.setEnabled(true);
                        showFailedToast(message);
                        hideDialog();
                    }

                });
    }

    /**
     * Charges the wallet balance on the server. Both success and the wrapper's no-more-data
     * outcome count as paid: a toast, then CheckTripEvent, then FinishPayEvent, which this
     * activity also receives and uses to open RengouActivity, and finally finish.
     */
    private void yuePayAction() {
        ApiServiceSupport.getInstance().getUserAction().JournalPay3(journal_id, type + "")
                .enqueue(new WrapperCallback<BaseStringList>() {

                    @Override
                    public void onHttpFailed(String message) {
                        btn.setEnabled(true);
                        showFailedToast(message);
                        hideDialog();
                    }

                    @Override
                    public void onSuccess(BaseStringList baseStringList, Response response) {
                        btn.setEnabled(true);
                        hideDialog();
                        showSuccessToast("支付成功");
                        EventBus.getDefault().post(new CheckTripEvent());
                        EventBus.getDefault().post(new FinishPayEvent());
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        btn.setEnabled(true);
                        showFailedToast(message);
                        hideDialog();
                    }

                    @Override
                    public void onNoMoreDatas(String message) {
                        btn.setEnabled(true);
                        hideDialog();
                        showSuccessToast("支付成功");
                        EventBus.getDefault().post(new CheckTripEvent());
                        EventBus.getDefault().post(new FinishPayEvent());
                        finish();
                    }
                });
    }

    /**
     * The what code that routes the SDK result message to its branch in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper. It receives the Alipay result that the worker thread in
     * aliPayAction(String) posts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay; PayResult splits it into
                    // status and result.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showShortToast("支付成功");
                        // FinishPayEvent is posted before CheckTripEvent here, the reverse of the
                        // wallet path. It reaches this activity's own handler synchronously, which
                        // opens RengouActivity before finish runs.
                        EventBus.getDefault().post(new FinishPayEvent());
                        EventBus.getDefault().post(new CheckTripEvent());
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Neither this case nor the failure case closes the screen; the pay
                            // button was already enabled again when the order string arrived.
                            Toast.makeText(PayXingChenActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayXingChenActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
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
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result
     * returns to the main thread through mHandler as an SDK_PAY_FLAG message.
     */
    private void aliPayAction(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayXingChenActivity.this);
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

    /**
     * Scans every installed package for the WeChat package name; a null or empty list yields
     * false. It is static and needs only a Context.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }
}
