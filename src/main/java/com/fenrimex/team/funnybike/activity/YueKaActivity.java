/*
 * Lets the user buy or renew a monthly card and pay for it through WeChat Pay or Alipay. The card
 * list is fetched from the server into moenys, which the grid adapter draws and edits; the
 * selected card's id is kept in pay_id. The radio group sets type, and the button uses type to
 * pick a payment path. Each path first asks the server to create an order for pay_id, then hands
 * the returned data to the matching SDK. A FinishPayEvent or LogoutEvent on EventBus closes the
 * screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class YueKaActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mgv)
    MyGridView mgv;
    @BindView(R.id.weixin)
    RadioButton weixin;
    @BindView(R.id.zhifub)
    RadioButton zhifub;
    @BindView(R.id.group)
    RadioGroup group;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.back)
    ImageView back;
    MoneyAdapter adapter;
    @BindView(R.id.last)
    TextView last;
    @BindView(R.id.yuekabg)
    ImageView yuekabg;
    /**
     * Replaced by the server's list in loadDatas; the adapter reads this field on every call, so
     * the grid always shows the latest list. The status field of each entry marks the selected
     * card (1 selected, 0 not).
     */
    private List<YueKaDao.YueKa.YueKaList> moenys = new ArrayList<>();
    private IWXAPI api;
    private SharedPreferences sp;
    /**
     * Stays empty until a card list with at least one entry arrives, or the user taps a card.
     */
    private String pay_id = "";

    /**
     * True for a first purchase, false for a renewal; defaults to true when the intent carries no
     * "is_gou" extra.
     */
    private boolean isgoumai = true;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        isgoumai = getIntent().getBooleanExtra("is_gou", true);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yueka);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // On success a FinishPayEvent is posted before finish(), so other subscribers
                    // close too. On every other status the button is enabled again, so the user
                    // can retry.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShortToast("支付成功");
                        EventBus.getDefault().post(new FinishPayEvent());
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(YueKaActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            btn.setEnabled(true);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(YueKaActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            btn.setEnabled(true);
                        }
                    }
                    break;
                }
            }
        }
    };
    Dialog dialog;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // A purchase hides the remaining-days label; a renewal shows it, filled in once loadDatas
        // returns.
        if (isgoumai) {
            last.setVisibility(View.GONE);
            title.setText("购买月卡");
        } else {
            title.setText("续费");
            last.setVisibility(View.VISIBLE);
        }
        // Checks WeChat by default, which matches the initial value of type (2).
        group.check(R.id.weixin);
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
        sp = PreferenceManager.getDefaultSharedPreferences(YueKaActivity.this);
        // The background image URL is read from shared preferences; an empty string is used when
        // the key is missing.
        Glide.with(this).load(sp.getString("yuekabg", "")).into(yuekabg);
    }

    @Override
    protected void initData() {
        loadDatas();
    }

    private void loadDatas() {
        ApiServiceSupport.getInstance().getUserAction().userMonthCard().enqueue(new WrapperCallback<YueKaDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
            }

            @Override
            public void onSuccess(YueKaDao yueKaDao, Response response) {
                // Preselects the first card and takes its id as pay_id, so paying works without a
                // tap. With an empty list, pay_id keeps its previous value.
                moenys = yueKaDao.getEntity().card_list;
                if (moenys.size() != 0) {
                    pay_id = moenys.get(0).id + "";
                    moenys.get(0).status = 1;
                }
                last.setText("月卡剩余" + yueKaDao.getEntity().left_day + "天");
                // A new adapter is set each time the data loads rather than notifying the old one.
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
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // type 2 means WeChat and 1 means Alipay; the same codes are sent to the server as
                // the second argument of buyCard2 and buyCard.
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
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat path checks that WeChat is installed, shows progress, disables the
                // button and starts the order request. If WeChat is missing, it offers a market
                // link to install it instead.
                if (type == 2) {
                    if (ChongzhiActivity.isWeixinAvilible(YueKaActivity.this)) {
                        showDialog();
                        btn.setEnabled(false);
                        wePayAction();
                    } else {
                        new SweetAlertDialog(YueKaActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("您还未安装微信")
                                .setContentText("是否前去下载安装?")
                                .setConfirmText("确     定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();

                                        Uri uri = Uri
                                                .parse("market://details?id=com.tencent.mm");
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
                } else {
                    // The Alipay path shows progress and requests an order. The button is enabled
                    // again in the handler once the SDK reports a non-success result.
                    showDialog();
                    aliPayAction();
                }
            }
        });
    }

    private void aliPayAction() {
        // Asks the server to create an order for pay_id with payment type "1". On success, the
        // returned data string goes to the overloaded aliPayAction, which opens the Alipay SDK.
        // Every failure callback hides the progress dialog and enables the button again.
        ApiServiceSupport.getInstance().getUserAction().buyCard(pay_id, "1")
                .enqueue(new WrapperCallback<None>() {
                    @Override
                    public void onHttpFailed(String message) {
                        showFailedToast(message);
                        btn.setEnabled(true);
                        hideDialog();
                    }

                    @Override
                    public void onSuccess(None none, Response response) {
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
        // Asks the server to create a WeChat order for pay_id with payment type "2". The reply
        // carries the fields needed to build a PayReq.
        ApiServiceSupport.getInstance().getUserAction().buyCard2(pay_id, "2")
                .enqueue(new WrapperCallback<WePayDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        showFailedToast(message);
                        btn.setEnabled(true);
                        hideDialog();
                    }

                    @Override
                    public void onSuccess(WePayDao wePayDao, Response response) {
                        hideDialog();
                        // Copies the server-signed fields into the request. packageValue is the
                        // fixed value the WeChat SDK expects for app payments.
                        PayReq req = new PayReq();
                        req.appId = wePayDao.getEntity().appid;
                        req.partnerId = wePayDao.getEntity().partnerid;
                        req.prepayId = wePayDao.getEntity().prepayid;
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = wePayDao.getEntity().noncestr;
                        req.timeStamp = wePayDao.getEntity().timestamp;
                        req.sign = wePayDao.getEntity().sign;
                        req.extData = "app data"; // optional
                        // 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        api.sendReq(req);
                        // The button is enabled again as soon as the request is sent, because the
                        // payment result is not delivered to this callback. This screen only
                        // closes when a FinishPayEvent arrives.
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
     * Payment method code read by the pay button: 2 for WeChat, 1 for Alipay.
     */
    private int type = 2;

    /**
     * Fills the grid from moenys and lets the user select one card. A tap updates the selected
     * card and pay_id.
     */
    public class MoneyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list yields zero rows instead of an exception.
            return moenys == null ? 0 : moenys.size();
        }

        @Override
        public Object getItem(int position) {
            return moenys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each cell shows the price, the struck-through original total, the discount and the month
         * count. The selected card gets the highlighted background and white text.
         */
        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            ViewHolder holder;
            // every item view is inflated anew, recycled views are not reused
            if (true) {
                holder = new ViewHolder();
                view = View.inflate(YueKaActivity.this, R.layout.item_yueka, null);
                holder.jiage = (TextView) view.findViewById(R.id.jiage);
                holder.yuanjia = (TextView) view.findViewById(R.id.yuanjia);
                holder.yue = (TextView) view.findViewById(R.id.yue);
                holder.zhe = (TextView) view.findViewById(R.id.zhe);
                holder.layout = (LinearLayout) view.findViewById(R.id.layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.jiage.setText(moenys.get(i).amount + "元");
            holder.yuanjia.setText(moenys.get(i).total + "元");
            holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The discount is divided by ten and truncated to an int. For example, 85 becomes 8.5,
            // then 8, and the cell shows "8折".
            int zhekou = (int) (moenys.get(i).discount / 10f);
            holder.zhe.setText(zhekou + "折");
            holder.yue.setText(moenys.get(i).month + "个月");
            if (moenys.get(i).status == 1) {
                holder.layout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.yueka_kuanjia));
                holder.jiage.setTextColor(getResources().getColor(R.color.white));
                holder.yue.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.layout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.yueka_kuan_wxz));
                holder.jiage.setTextColor(getResources().getColor(R.color.colorTextBlack));
                holder.yue.setTextColor(getResources().getColor(R.color.colorTextGrey));
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects only the tapped card and clears all the others, so exactly one card
                    // has status 1. pay_id then follows the new choice, and notifyDataSetChanged
                    // redraws every cell.
                    for (int j = 0; j < moenys.size(); j++) {
                        if (i == j) {
                            moenys.get(j).status = 1;
                            pay_id = moenys.get(j).id + "";
                        } else {
                            moenys.get(j).status = 0;
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView jiage;
            TextView yuanjia;
            TextView yue;
            TextView zhe;
            LinearLayout layout;
        }
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    @Subscribe
    public void onEventMainThread(FinishPayEvent finishPayEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView, so this finished activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tag for the Alipay result message, matched in the handler's switch.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result
     * string is passed back to mHandler as msg.obj for parsing on the main thread.
     */
    private void aliPayAction(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(YueKaActivity.this);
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
