/*
 * Lets the user top up a balance: it loads recharge amounts from the server, shows them in a grid
 * where one entry is selected at a time, and applies a stored discount multiplier to get the
 * amount to pay. The radio group sets type, and the pay button sends the selected amount, discount
 * and rule id to one of two charge endpoints. The WeChat path turns the reply into a PayReq for
 * the WeChat SDK. The Alipay path hands the returned order string to PayTask on a worker thread
 * and reports the result through mHandler. FinishPayEvent or LogoutEvent on the EventBus closes
 * the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenrimex.team.basetools.ali.PayResult;
import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.basetools.view.MyGridView;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.MoneyDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.bean.WePayDao;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.utils.Arith;
import com.fenrimex.team.funnybike.utils.CashierInputFilter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class ChongzhiActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.etedu)
    EditText etedu;
    @BindView(R.id.weixin)
    RadioButton weixin;
    @BindView(R.id.zhifub)
    RadioButton zhifub;
    @BindView(R.id.group)
    RadioGroup group;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.zhekou)
    TextView tvzhekou;
    @BindView(R.id.yingfumoney)
    TextView yingfumoney;
    @BindView(R.id.linyou)
    LinearLayout linyou;
    /**
     * Payment channel sent to both charge endpoints: 2 when the WeChat radio is checked, which is
     * also the initial state set in initView, and 1 for Alipay.
     */
    int type = 2;
    @BindView(R.id.mgv)
    MyGridView mgv;
    MoneyAdapter adapter;
    @BindView(R.id.yingfu)
    TextView tv_yingfu;
    /**
     * Amount to pay after the discount, kept as the string form of Arith.mul's result and
     * recalculated each time an amount is selected.
     */
    private String yingfu = "0";
    /**
     * Face value of the selected amount; it stays "0" until an entry is selected, and the pay
     * button treats zero as nothing chosen.
     */
    private String zonge = "0";
    /**
     * Recharge options from the server, read directly by MoneyAdapter; each entry's status is 1
     * for the selected one and 0 for the rest.
     */
    private List<MoneyDao.Money> moenys = new ArrayList<>();

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    Dialog dialog;

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_chongzhi);
    }

    private IWXAPI api;

    @Override
    protected void initView() {
        // Binding must happen before the lines below, which use group and etedu.
        ButterKnife.bind(this);
        // Checking WeChat here agrees with the initial type value of 2.
        group.check(R.id.weixin);
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        InputFilter[] filters = {new CashierInputFilter()};
        etedu.setFilters(filters);
    }

    @Override
    protected void initData() {
        title.setText("充值");
        // The success handler of this request parses zhekou, which is only assigned a few lines
        // below, after the request has been queued.
        loadMoney();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        EventBus.getDefault().register(this);
        // The discount is stored as a multiplier; a missing value defaults to "1", meaning no
        // discount.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        zhekou = sp.getString("discount", "1");
        // The discount banner is hidden only for a multiplier of exactly 1; otherwise the
        // multiplier times ten is shown, so 0.8 appears as 8.
        if (Double.parseDouble(zhekou) == 1) {
            linyou.setVisibility(View.GONE);
        } else {
            linyou.setVisibility(View.VISIBLE);
            tvzhekou.setText("充值" + Arith.mul(Double.parseDouble(zhekou), 10) + "折优惠");
        }
    }

    /**
     * Fetches the recharge options with the progress dialog showing, and dismisses the dialog on
     * each of the three outcomes.
     */
    private void loadMoney() {
        if (dialog != null) {
            dialog.show();
        }
        ApiServiceSupport.getInstance().getUserAction().Option().enqueue(new WrapperCallback<MoneyDao>() {
            @Override
            public void onHttpFailed(String message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(MoneyDao moneyDao, Response response) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                moenys = moneyDao.getEntity();
                if (moenys.size() != 0) {
                    // Preselects the first entry. For example, true_money "100" with zhekou "0.8"
                    // gives yingfu 80, a shown saving of 100 − 80 = 20, and a payable label of 80.
                    moenys.get(0).status = 1;
                    zonge = moenys.get(0).true_money;
                    yingfu = Arith.mul(Double.parseDouble(moenys.get(0).true_money), Double.parseDouble(zhekou)) + "";
                    tv_yingfu.setText("-¥" + Arith.sub(Double.parseDouble(moenys.get(0).true_money), Double.parseDouble(yingfu)));
                    yingfumoney.setText(yingfu + "元");
                    rule_id = moenys.get(0).id;
                }
                // The adapter is created only once the list arrives, so the grid stays empty on
                // failure and an empty list gives an empty grid.
                adapter = new MoneyAdapter();
                mgv.setAdapter(adapter);
            }

            @Override
            public void onFailed(String message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Both subscribers close the screen; this activity also posts FinishPayEvent itself after an
     * Alipay success.
     */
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
        // Pairs with the register call in initData, so the bus drops its reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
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
            public void onClick(View view) {

                // A zonge of zero means no amount is selected, as when the list loaded empty or
                // failed to load.
                if (Double.parseDouble(zonge) == 0) {
                    showWarningToast("请选择金额");
                } else {
                    if (type == 2) {
                        if (isWeixinAvilible(ChongzhiActivity.this)) {
                            showDialog();
                            // The button stays disabled until the charge request fails or the
                            // WeChat request has been sent, so a second tap cannot start another
                            // order.
                            btn.setEnabled(false);
                            wePayAction();
                        } else {
                            new SweetAlertDialog(ChongzhiActivity.this, SweetAlertDialog.WARNING_TYPE)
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
                                    .setCancelText("取     消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            })
                                    .show();
                        }

                    } else {
                        showDialog();
                        aliPayAction();
                    }
                }
            }
        });

    }

    String zhekou = "";
    String rule_id = "";

    /**
     * Asks the server to create an Alipay order for the selected amount; on success the body's
     * data field is the order string passed to the overloaded aliPayAction(String).
     */
    private void aliPayAction() {
        ApiServiceSupport.getInstance().getUserAction().Charge(yingfu, "2", type + "", zhekou, zonge, rule_id).enqueue(new WrapperCallback<None>() {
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

    /**
     * Requests WeChat prepay parameters with the same arguments as the Alipay request, then builds
     * and sends a PayReq; this class does not handle the WeChat payment result.
     */
    private void wePayAction() {

        ApiServiceSupport.getInstance().getUserAction().Charge2(yingfu, "2", type + "", zhekou, zonge, rule_id).enqueue(new WrapperCallback<WePayDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                btn.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onSuccess(WePayDao wePayDao, Response response) {
                hideDialog();
                PayReq req = new PayReq();
                req.appId = wePayDao.getEntity().appid;
                req.partnerId = wePayDao.getEntity().partnerid;
                req.prepayId = wePayDao.getEntity().prepayid;
                // Fixed package value used for WeChat app payments alongside the server-signed
                // fields.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = wePayDao.getEntity().noncestr;
                req.timeStamp = wePayDao.getEntity().timestamp;
                req.sign = wePayDao.getEntity().sign;
                req.extData = "app data";
                // The app is registered with the SDK just before each request is sent.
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

    private SharedPreferences sp;

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created when the activity is constructed, so handleMessage runs on that thread and can touch
     * views and call finish().
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // Status "9000" is treated as success: it posts FinishPayEvent and closes the
                    // screen. "8000" shows a pending-confirmation toast, and any other status is
                    // shown as failure; both of those re-enable the pay button.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showShortToast("支付成功");
                        EventBus.getDefault().post(new FinishPayEvent());
                        finish();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ChongzhiActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            btn.setEnabled(true);

                        } else {
                            Toast.makeText(ChongzhiActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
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
     * PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread, and the raw
     * result string goes back through mHandler with what set to SDK_PAY_FLAG.
     */
    private void aliPayAction(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ChongzhiActivity.this);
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
     * Scans every installed package for the exact name com.tencent.mm and returns false when the
     * list is null or has no match; the cost grows with the number of installed apps.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName
                        .equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Draws the recharge options from the activity's moenys list and handles selection, holding no
     * data of its own.
     */
    public class MoneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return moenys == null ? 0 : moenys.size();
        }

        @Override
        public Object getItem(int i) {
            return moenys.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            // a fresh item view is inflated on every call
            if (true) {
                vh = new ViewHolder();
                convertView = View.inflate(ChongzhiActivity.this, R.layout.item_moeny, null);
                vh.money = (TextView) convertView.findViewById(R.id.money);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.money.setText(moenys.get(i).charge_rule);
            // A status of 1 gets the selected background shape_money1, and any other value gets
            // shape_money2.
            if (moenys.get(i).status == 1) {
                vh.money.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_money1));
            } else {
                vh.money.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_money2));
            }
            // A tap marks only this entry as selected and recomputes zonge, yingfu, the shown
            // saving and rule_id the same way loadMoney does for the first entry. It then redraws
            // the grid so the backgrounds update. The captured position i ties the listener to its
            // entry.
            vh.money.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < moenys.size(); j++) {
                        if (i == j) {
                            moenys.get(j).status = 1;
                        } else {
                            moenys.get(j).status = 0;
                        }
                    }
                    zonge = moenys.get(i).true_money;
                    yingfu = Arith.mul(Double.parseDouble(moenys.get(i).true_money), Double.parseDouble(zhekou)) + "";
                    tv_yingfu.setText("-¥" + Arith.sub(Double.parseDouble(moenys.get(i).true_money), Double.parseDouble(yingfu)));
                    yingfumoney.setText(yingfu + "元");
                    rule_id = moenys.get(i).id;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView money;
        }
    }
}
