/*
 * Shows the user's wallet figures from the UserInfo request and sends taps on its rows to other
 * screens. loadDatas fetches the account on every onResume and whenever a FinishPayEvent arrives
 * on the EventBus. It fills the balance, margin, integral and left-day views and keeps the
 * returned entity in datas. The click handlers in registerListener read datas, so the margin and
 * left-day rows do nothing until one load has succeeded. The activity registers with EventBus in
 * initView, unregisters in onDestroy, and closes itself on a LogoutEvent.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.LoginDao;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class MyPackageActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right)
    TextView right;
    @BindView(R.id.yue)
    TextView yue;
    @BindView(R.id.chongzhi)
    Button chongzhi;
    @BindView(R.id.baozhengjin)
    TextView baozhengjin;
    @BindView(R.id.linbao)
    LinearLayout linbao;
    @BindView(R.id.jifen)
    TextView jifen;
    @BindView(R.id.linjifen)
    LinearLayout linjifen;
    @BindView(R.id.yueka)
    TextView yueka;
    @BindView(R.id.linyueka)
    LinearLayout linyueka;
    /**
     * Reused by every navigation tap: each handler builds a new Intent, stores it here and starts
     * it, so this field only ever holds the most recent one.
     */
    private Intent intent;

    /**
     * Entity from the last successful UserInfo response, null until then. The margin and left-day
     * click handlers check it for null and read margin and left_day from it.
     */
    private LoginDao.Login datas;
    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_package);
    }

    /**
     * Binds views, sets the fixed title and right labels, and registers with EventBus. The
     * registration is paired with the unregister in onDestroy; without that, the bus would keep
     * delivering events to a destroyed activity.
     */
    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("我的钱包");
        right.setText("明细");
        EventBus.getDefault().register(this);

    }

    /**
     * MyYaJinActivity posts this after its dextract request succeeds; reloading here updates the
     * balance and margin shown.
     */
    @Subscribe
    public void onEventMainThread(FinishPayEvent event) {
        loadDatas();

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
     * Reloading on every resume makes figures changed on a screen opened from here show up when
     * the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
    }

    /**
     * Shows the progress dialog, then enqueues UserInfo. All three outcomes hide the dialog; the
     * two failure paths only show the message, leaving the views and datas as they were.
     */
    private void loadDatas() {
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().UserInfo().enqueue(new
                WrapperCallback<LoginDao>() {
                                                                               @Override
                                                                               public void onHttpFailed(String message) {
                                                                                   hideDialog();
                                                                                   showFailedToast(message);

                                                                               }

                                                                               @Override
                                                                               public void onSuccess(LoginDao data, Response response) {
                                                                                   hideDialog();
                                                                                   // datas and entity are the same object; datas keeps
                                                                                   // it for the click handlers after this callback
                                                                                   // returns.
                                                                                   datas = data.getEntity();
                                                                                   LoginDao.Login entity = data.getEntity();
                                                                                   yue.setText("¥" + entity.balance);
                                                                                   baozhengjin.setText(entity.margin+"元");
                                                                                   jifen.setText(entity.integral);
                                                                                   // left_day sets both this label and where a tap on
                                                                                   // linyueka goes. A value of 0 shows 去购买 in the main
                                                                                   // color; any other value shows the days left in
                                                                                   // grey, e.g. 5 gives 剩余5天.
                                                                                   if (datas.left_day == 0){
                                                                                       yueka.setText("去购买");
                                                                                       yueka.setTextColor(getResources().getColor(R.color.colorMain));
                                                                                   }else {
                                                                                       yueka.setText("剩余"+datas.left_day+"天");
                    yueka.setTextColor(getResources().getColor(R.color.colorTextGrey));
                                                                                   }
                                                                               }

                                                                               @Override
                                                                               public void onFailed(String message) {
                                                                                   hideDialog();
                                                                                   showFailedToast(message);

                                                                               }
                                                                           }
                );

    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MyPackageActivity.this, ChongzhiActivity.class);
                startActivity(intent);
            }
        });
        linjifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MyPackageActivity.this, MyScoreActivity.class);
                startActivity(intent);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(MyPackageActivity.this, PackageListActivity.class);
                startActivity(intent);
            }
        });
        linbao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas != null) {
                    intent = new Intent(MyPackageActivity.this, MyYaJinActivity.class);
                    // Passes the margin under the key money, which MyYaJinActivity reads with
                    // getStringExtra to fill its header.
                    intent.putExtra("money", datas.margin);
                    startActivity(intent);
                }
            }
        });
        linyueka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas != null) {
                    // Same left_day test as the label: 0 opens YueKaActivity with is_gou set to
                    // true, and any other value opens MyYueKaActivity.
                    if (datas.left_day == 0) {
                        intent = new Intent(MyPackageActivity.this, YueKaActivity.class);
                        intent.putExtra("is_gou", true);
                        startActivity(intent);
                    } else {
                        intent = new Intent(MyPackageActivity.this, MyYueKaActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind fills the @BindView fields from the window's decor view through
        // MyPackageActivity_ViewBinding.
        ButterKnife.bind(this);
    }
}
