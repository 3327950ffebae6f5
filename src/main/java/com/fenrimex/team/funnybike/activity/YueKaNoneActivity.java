/*
 * Lets the user renew a monthly card. It loads the card offers and the days left from the server,
 * shows the days left, and fills a grid of price options through the inner adapter, with the first
 * option preselected as pay_id. Each payment method first asks the server to create an order for
 * pay_id. Alipay then runs the returned order string through its SDK on a worker thread and hands
 * the result to mHandler on the main thread. WeChat builds a PayReq from the returned fields and
 * sends it to the WeChat app. A successful payment or a LogoutEvent on the EventBus closes the
 * screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.fenrimex.team.basetools.ali.PayResult;
import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.basetools.view.MyGridView;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.bean.WePay;
import com.fenrimex.team.funnybike.bean.WePayDao;
import com.fenrimex.team.funnybike.bean.YueKaDao;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 续费月卡
 */
public class YueKaNoneActivity extends BaseActivity {

    MoneyAdapter adapter;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.yuekabg)
    ImageView yuekabg;
    @BindView(R.id.last)
    TextView last;
    @BindView(R.id.mgv)
    MyGridView mgv;
    @BindView(R.id.zhifub)
    RadioButton zhifub;
    @BindView(R.id.weixin)
    RadioButton weixin;
    @BindView(R.id.group)
    RadioGroup group;
    @BindView(R.id.btn)
    Button btn;
    Dialog dialog;
    /**
     * Holds the offers shown by MoneyAdapter. loadDatas replaces it with the server list, and the
     * adapter reads it by position.
     */
    private List<YueKaDao.YueKa.YueKaList> moenys = new ArrayList<>();
    /**
     * Id of the offer sent to buyCard/buyCard2. It stays "" until a load returns at least one
     * offer.
     */
    private String pay_id = "";
    private boolean isgoumai = true;
    private SharedPreferences sp;
    private IWXAPI api;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is built on the main thread, so messages from the Alipay worker
     * thread are handled on the UI thread. That matters because toasts and btn may only be touched
     * there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string that aliPayAction(String) gets back from
                    // PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        showShortToast("支付成功");
                        // Posting FinishPayEvent lets other subscribers react to the payment. This
                        // activity also subscribes to it below, and that handler calls finish as
                        // well.
                        EventBus.getDefault().post(new FinishPayEvent());
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(YueKaNoneActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                            // Re-enabling the button in both non-success branches lets the user
                            // try again. That applies whether the result is still unconfirmed or
                            // failed.
                            btn.setEnabled(true);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(YueKaNoneActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                            btn.setEnabled(true);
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
     * Defaults to WeChat. The radio listener changes it, but the group is hidden at the end of
     * initView.
     */
    private int type = 2; //1：支付宝2：微信

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        // Falls back to true when the caller passed no "is_gou" extra.
        isgoumai = getIntent().getBooleanExtra("is_gou", true);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yueka);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("续费");
        last.setVisibility(View.VISIBLE);
        group.setVisibility(View.GONE);
        // The button gets the disabled-looking background and a notice that renewal is only
        // possible with fewer than 30 days left.
        btn.setBackground(getResources().getDrawable(R.drawable.btn_unenable));
        btn.setText("剩余天数少于30天才可续费");
        // A progress dialog is created here. Each order request closes it through hideDialog on
        // success or failure.
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registering here is matched by the unregister in onDestroy. Without it, the @Subscribe
        // handlers would not receive LogoutEvent or FinishPayEvent.
        EventBus.getDefault().register(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The background image URL comes from the "yuekabg" preference, with "" when it was never
        // stored.
        Glide.with(this).load(sp.getString("yuekabg", "")).into(yuekabg);
    }

    @Override
    protected void initData() {
        loadDatas();
    }

    private void loadDatas() {
        // The request is asynchronous, so the grid stays empty until onSuccess runs. On either
        // failure callback only a toast is shown.
        ApiServiceSupport.getInstance().getUserAction().userMonthCard().enqueue(new WrapperCallback<YueKaDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
            }

            @Override
            public void onSuccess(YueKaDao yueKaDao, Response response) {
                // Replaces the list rather than merging into it. The first offer gets status 1 and
                // supplies pay_id, so a purchase has a default choice; with an empty list, pay_id
                // keeps its previous value.
                moenys = yueKaDao.getEntity().card_list;
                if (moenys.size() != 0) {
                    pay_id = moenys.get(0).id + "";
                    moenys.get(0).status = 1;
                }
                last.setText("月卡剩余" + yueKaDao.getEntity().left_day + "天");
                // A new adapter is attached on each successful load, so the grid rebuilds from the
                // fresh list.
                adapter = new MoneyAdapter();
                mgv.setAdapter(adapter);
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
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

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                switch (id) {
                    case R.id.weixin:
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
            public void onClick(View view) {
            }
        });
    }

    /**
     * Asks the server to create an Alipay order (method "1") for pay_id. Every failure path shows
     * the message, re-enables btn and hides the dialog so the user can retry.
     */
    private void aliPayAction() {
        ApiServiceSupport.getInstance().getUserAction().buyCard(pay_id, "1").enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                btn.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onSuccess(None none, Response response) {
                // none.data is the signed order string handed to the Alipay SDK by the overload
                // below.
                aliPayAction(none.data);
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

    private void wePayAction() {
        // Same order step for WeChat (method "2"). The reply carries the fields needed to build a
        // PayReq rather than a single order string.
        ApiServiceSupport.getInstance().getUserAction().buyCard2(pay_id, "2").enqueue(new WrapperCallback<WePayDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                btn.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onSuccess(WePayDao wePayDao, Response response) {
                hideDialog();
                PayReq request = new PayReq();
                request.appId = wePayDao.getEntity().appid;
                request.partnerId = wePayDao.getEntity().partnerid;
                request.prepayId = wePayDao.getEntity().prepayid;
                // The package value is the fixed constant used for WeChat app payments. The
                // remaining fields are copied unchanged from the server's signed reply.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = wePayDao.getEntity().noncestr;
                request.timeStamp = wePayDao.getEntity().timestamp;
                request.sign = wePayDao.getEntity().sign;
                request.extData = "app data"; // optional
                // The app is registered with the WeChat API before sending, and sendReq then hands
                // the request to the WeChat app.
                api.registerApp("YOUR_WECHAT_APP_ID");
                api.sendReq(request);
                // The button is re-enabled as soon as the request is handed off. The WeChat result
                // is not delivered to this method.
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

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    @Subscribe
    public void onEventMainThread(FinishPayEvent finishPayEvent){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * PayTask.pay blocks until the user finishes in the Alipay UI, so it runs on a new thread. Its
     * result string goes back through mHandler with what set to SDK_PAY_FLAG.
     */
    private void aliPayAction(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(YueKaNoneActivity.this);
                // The true argument tells the SDK to show its loading indicator while it works.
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
     * Renders each offer in moenys as a grid cell showing the price, the struck-through original
     * total, the discount and the number of months.
     */
    public class MoneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when the list is null, so the grid can be drawn before any data exists.
            return moenys == null ? 0 : moenys.size();
        }

        @Override
        public Object getItem(int i) {
            return moenys.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id, because offers are identified only by their
            // index here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (true) {
                holder = new ViewHolder();
                view = View.inflate(YueKaNoneActivity.this, R.layout.item_yueka, null);
                holder.jiage = (TextView) view.findViewById(R.id.jiage);
                holder.yuanjia = (TextView) view.findViewById(R.id.yuanjia);
                holder.yue = (TextView) view.findViewById(R.id.yue);
                holder.zhe = (TextView) view.findViewById(R.id.zhe);
                holder.layout = (LinearLayout) view.findViewById(R.id.layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // amount is the price to pay, and total is the original price shown crossed out on the
            // next lines.
            holder.jiage.setText(moenys.get(i).amount + "元");
            holder.yuanjia.setText(moenys.get(i).total + "元");
            holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //删除线
            // The discount is divided by 10 and truncated to an integer. For example, 85 becomes
            // 8.5f, then 8, which is shown as "8折".
            int zhekou = (int)(moenys.get(i).discount / 10f);
            holder.zhe.setText(zhekou + "折");
            holder.yue.setText(moenys.get(i).month + "个月");
            // Every cell gets the same grey background and text colours, so the status set on the
            // first offer does not change its look here.
            holder.layout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.yueka_hui));
            holder.jiage.setTextColor(getResources().getColor(R.color.colorTextBlack));
            holder.yue.setTextColor(getResources().getColor(R.color.colorTextGrey));
            return view;
        }

        /**
         * Caches the views of one grid cell so getView can fill them without looking them up
         * again.
         */
        class ViewHolder {
            TextView jiage;
            TextView yuanjia;
            TextView yue;
            TextView zhe;
            LinearLayout layout;
        }
    }

}
