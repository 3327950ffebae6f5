/*
 * Profile screen that, each time it resumes and whenever a FinishPayEvent arrives, fetches the
 * user record from the server and fills the avatar, phone, credit, balance and three progress
 * icons from it. The fetched record is also saved to the default SharedPreferences, and its
 * message count is shown as a badge on the right icon. The record is kept in login, which the
 * progress row's click handler reads again to choose which screen to open. The cache row starts a
 * Glide cache clear, and the ClearGlideFinishEvent it later produces refreshes the size text. A
 * single progress dialog serves both the fetch and the cache clear.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenrimex.team.basetools.model.ClearGlideFinishEvent;
import com.fenrimex.team.basetools.utils.GlideCacheUtil;
import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.basetools.utils.ToastUtils;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.base.MyApplication;
import com.fenrimex.team.funnybike.bean.LoginDao;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import q.rorbin.badgeview.QBadgeView;

import retrofit2.Response;

/**
 * @important 我的信息页面
 */
public class MineActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.right)
    ImageView right;
    @BindView(R.id.xinyong)
    TextView xinyong;
    @BindView(R.id.jiaru)
    TextView jiaru;
    @BindView(R.id.guanyu)
    TextView guanyu;
    @BindView(R.id.qianbao)
    TextView qianbao;
    @BindView(R.id.zhinan)
    TextView zhinan;
    @BindView(R.id.xingcheng)
    TextView xingcheng;

    /**
     * Shared by most click handlers; each one reassigns it just before starting its activity.
     */
    private Intent intent;

    /**
     * Shown by loadDatas and by the cache row. It is dismissed in every fetch callback and in the
     * cache-clear event handler.
     */
    Dialog dialog;

    /**
     * Entity from the last successful UserInfo response, null until the first one arrives. The
     * layoutJindu click handler reads it.
     */
    private LoginDao.Login login;
    @BindView(R.id.mobile)
    TextView mobile;

    @BindView(R.id.yangzheng1)
    ImageView yangzheng1;
    @BindView(R.id.yangzheng2)
    ImageView yangzheng2;
    @BindView(R.id.yangzheng3)
    ImageView yangzheng3;
    @BindView(R.id.yangzheng4)
    ImageView yangzheng4;
    @BindView(R.id.haoyou)
    TextView haoyou;
    @BindView(R.id.linqianb)
    LinearLayout linqianbao;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.layout_jindu)
    LinearLayout layoutJindu;

    @BindView(R.id.civ)
    CircleImageView civ;
    /**
     * Default preferences, written with the user's fields after each successful fetch.
     */
    private SharedPreferences sp;
    @BindView(R.id.cache)
    TextView cache;
    @BindView(R.id.qchc)
    LinearLayout qchc;
    /**
     * Created once in initView and bound to the right icon again on each successful fetch.
     */
    QBadgeView badge;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_mine);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        dialog = ProgressDialogHandle.getProgressDialog(this,null);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Needed for all three @Subscribe handlers. It is paired with unregistering in onDestroy.
        EventBus.getDefault().register(this);
        // Shows the current Glide cache size on open. onEvent refreshes it after a clear.
        cache.setText(GlideCacheUtil.getInstance().getCacheSize(MyApplication.context));
        badge = new QBadgeView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the screen becomes visible, so returning from the wallet or payment
        // screens shows current balance and state.
        loadDatas();
    }
    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }
    @Subscribe
    public void onEventMainThread(FinishPayEvent event) {
        // A finished payment can change balance and margin, so the data is fetched again.
        loadDatas();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private void loadDatas() {
        if (dialog != null) {
            dialog.show();
        }
        // Asynchronous request. Exactly one of onHttpFailed, onSuccess or onFailed dismisses the
        // dialog.
        ApiServiceSupport.getInstance().getUserAction().UserInfo().enqueue(new WrapperCallback<LoginDao>() {
            @Override
            public void onHttpFailed(String message) {
                // A network-level failure shows the message and closes the screen rather than
                // showing empty fields.
                if (dialog != null) {
                    dialog.dismiss();
                }
                showFailedToast(message);
                finish();
            }

            @Override
            public void onSuccess(LoginDao loginDao, Response response) {
                // Glide refuses a load for a screen destroyed before the answer came.
                if (isDestroyed()) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Stored so the progress row's click handler can repeat the same realname/margin
                // decision.
                login = loginDao.getEntity();
                Glide.with(MineActivity.this).load(login.user_img).error(R.mipmap.app_icon).into(civ);
                mobile.setText(login.login_hidden);
                xinyong.setText("信用度 " + login.credit + ">");
                // margin arrives as a string. For example, "0.00" parses to 0.0 and counts as zero
                // below, while "99.00" counts as nonzero.
                double moeny = Double.parseDouble(login.margin);
                qianbao.setText(login.balance + "元");
                // The four branches cover every realname-empty/margin-zero combination, so exactly
                // one runs. Empty name with zero margin gives daiyanzheng on icon 2 and
                // weiyanzheng on icons 3 and 4. Empty name with margin 99.0 gives yiyanzheng,
                // daiyanzheng, weiyanzheng. A name with margin 99.0 gives yiyanzheng on all three.
                // A name with zero margin gives daiyanzheng, yiyanzheng, yiyanzheng.
                if (login.realname.equals("") && moeny == 0.0) {
                    yangzheng2.setImageDrawable(getResources().getDrawable(R.mipmap.daiyanzheng));
                    yangzheng3.setImageDrawable(getResources().getDrawable(R.mipmap.weiyanzheng));
                    yangzheng4.setImageDrawable(getResources().getDrawable(R.mipmap.weiyanzheng));
                } else if (login.realname.equals("") && moeny != 0.0) {
                    yangzheng2.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
                    yangzheng3.setImageDrawable(getResources().getDrawable(R.mipmap.daiyanzheng));
                    yangzheng4.setImageDrawable(getResources().getDrawable(R.mipmap.weiyanzheng));
                } else if (!login.realname.equals("") && moeny != 0.0) {
                    yangzheng2.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
                    yangzheng3.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
                    yangzheng4.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
                } else if (!login.realname.equals("") && moeny == 0.0) {
                    yangzheng2.setImageDrawable(getResources().getDrawable(R.mipmap.daiyanzheng));
                    yangzheng3.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
                    yangzheng4.setImageDrawable(getResources().getDrawable(R.mipmap.yiyanzheng));
                }
                // Each field is stored under a key equal to its field name. commit writes
                // synchronously before the badge update.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("login_hidden", loginDao.getEntity().login_hidden);
                editor.putString("user_img", loginDao.getEntity().user_img);
                editor.putString("my_code", loginDao.getEntity().my_code);
                editor.putString("invite_code", loginDao.getEntity().invite_code);
                editor.putString("balance", loginDao.getEntity().balance);
                editor.putString("margin", loginDao.getEntity().margin);
                editor.putString("realname", loginDao.getEntity().realname);
                editor.putString("credit", loginDao.getEntity().credit);
                editor.putString("expense", loginDao.getEntity().expense);
                editor.commit();
                // msg_count is parsed to an int, so "3" shows 3 on the badge over the right icon.
                badge
                .bindTarget(right)
                .setBadgeBackgroundColor(Color.parseColor("#99000000"))
                .setBadgeNumber(Integer.parseInt(login.msg_count));

            }

            @Override
            public void onFailed(String message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showFailedToast(message);
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
    @Subscribe
    public void onEvent(ClearGlideFinishEvent finishEvent){
        // The UI changes are posted to the main thread so they work whichever thread delivers the
        // event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the dialog that the qchc click opened.
                dialog.dismiss();
                ToastUtils.showSucessToast("清除成功");
                cache.setText(GlideCacheUtil.getInstance().getCacheSize(MyApplication.context));
            }
        });
    }
    @Override
    protected void registerListener() {
        qchc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear runs without a result here. Completion arrives later as
                // ClearGlideFinishEvent in onEvent.
                dialog.show();
                GlideCacheUtil.getInstance().clearImageAllCache(MyApplication.context);
            }
        });
        layoutJindu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same inputs as the progress icons. Empty name with zero margin opens
                // YaJinActivity, empty name with nonzero margin opens WeiShiMingActivity, and a
                // name with zero margin opens YaJinActivity. A name with nonzero margin matches no
                // branch, so nothing opens.
                double moeny = Double.parseDouble(login.margin);
                if (login.realname.equals("") && moeny == 0.0) {
                    Intent intent = new Intent(MineActivity.this, YaJinActivity.class);
                    startActivity(intent);
                } else if (login.realname.equals("") && moeny != 0.0) {
                    Intent intent = new Intent(MineActivity.this, WeiShiMingActivity.class);
                    startActivity(intent);
                } else if (!login.realname.equals("") && moeny == 0.0) {
                    Intent intent = new Intent(MineActivity.this, YaJinActivity.class);
                    startActivity(intent);
                }
            }
        });
        civ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar and the phone number both open MyInfoActivity.
                intent = new Intent(MineActivity.this, MyInfoActivity.class);
                startActivity(intent);
            }
        });
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, MyInfoActivity.class);
                startActivity(intent);
            }
        });
        xinyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, XinYongActivity.class);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        xingcheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, XingChenActivity.class);
                startActivity(intent);
            }
        });
        linqianbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, MyPackageActivity.class);
                startActivity(intent);
            }
        });
        haoyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, InviteActivity.class);
                startActivity(intent);
            }
        });
        guanyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        zhinan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, UsexplainActivity.class);
                startActivity(intent);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon carrying the message badge opens MessageActivity.
                intent = new Intent(MineActivity.this, MessageActivity.class);
                startActivity(intent);
            }
        });
        jiaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(MineActivity.this, RengouActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
    }

}
