/*
 * Shows the user's YueKa details: an image from the string saved in default SharedPreferences
 * under "yuekabg", plus the period and the days left, which come from the UserInfo request.
 * loadDatas runs once from initData and again whenever a FinishPayEvent arrives. Each successful
 * load sets a new click listener on xufei, so the screen it opens follows the latest datas. The
 * EventBus registration made in initView is undone in onDestroy.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.LoginDao;
import com.fenrimex.team.funnybike.event.FinishPayEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 *
 * 我的月卡
 *
 */
public class MyYueKaActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.yuekabg)
    ImageView yuekabg;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.last)
    TextView last;
    @BindView(R.id.xufei)
    TextView xufei;
    @BindView(R.id.use)
    TextView use;
    private SharedPreferences sp;
    /**
     * Set only by a successful UserInfo response. The xufei listener reads it when tapped, so a
     * later reload changes where the next tap goes.
     */
    LoginDao.Login datas;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_myyueka);
    }

    @Override
    protected void initView() {
        // Binding must come before anything else touches the views, including registerListener's
        // use of back.
        ButterKnife.bind(this);
        title.setText("我的月卡");
        EventBus.getDefault().register(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The image comes from the string cached in preferences rather than from UserInfo, so it
        // shows before the request returns.
        Glide.with(this).load(sp.getString("yuekabg", "")).into(yuekabg);
    }

    /**
     * With no threadMode given, EventBus calls this on the thread that posts the event. The reload
     * keeps the period and days left current after a payment screen finishes.
     */
    @Subscribe
    public void onEventMainThread(FinishPayEvent e) {
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initData() {

        loadDatas();
    }

    private void loadDatas() {
        // The dialog is hidden again in each of the three overridden callbacks below, whether the
        // call fails at the HTTP level, fails with a message or succeeds.
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().UserInfo().enqueue(new WrapperCallback<LoginDao>() {
            @Override
            public void onHttpFailed(String errorMsg) {
                hideDialog();
                showFailedToast(errorMsg);
            }

            @Override
            public void onSuccess(LoginDao loginDao, Response response) {
                hideDialog();
                datas = loginDao.getEntity();
                // Joins the two values with a hyphen: a start of A and an end of B show as "A-B".
                time.setText(datas.month_start + "-" + datas.month_end);
                last.setText(datas.left_day + "天");
                // xufei gets a listener only once a success has arrived, and each reload replaces
                // it with a new one.
                xufei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fewer than 30 days left opens YueKaActivity with is_gou set to false; 30
                        // or more opens YueKaNoneActivity. For example, left_day 29 goes to
                        // YueKaActivity and left_day 30 to YueKaNoneActivity.
                        if (datas.left_day < 30) {
                            Intent intent = new Intent(MyYueKaActivity.this, YueKaActivity.class);
                            intent.putExtra("is_gou", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MyYueKaActivity.this, YueKaNoneActivity.class);
                            startActivity(intent);
                        }
                    }
                });

            }

            @Override
            public void onFailed(String msg) {
                hideDialog();
                showFailedToast(msg);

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
    }
}
