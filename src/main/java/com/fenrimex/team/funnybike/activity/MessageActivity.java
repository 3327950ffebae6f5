/*
 * Message centre screen whose only work is routing: the back arrow leaves, and each of the two
 * rows opens the same list screen with a different type extra. It also closes itself when a
 * LogoutEvent is posted.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Message centre: one row per message kind, each opening PingTaiActivity with its "type"
 * (1 platform messages, 2 property messages).
 */
public class MessageActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pingtai)
    LinearLayout pingtai;
    @BindView(R.id.wuye)
    LinearLayout wuye;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        // The layout is set here and bound in initView, because ButterKnife can only find views
        // once setContentView has run.
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("消息中心");
        // Registered here and unregistered in onDestroy, so the logout subscriber lives exactly as
        // long as the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        // Any LogoutEvent closes this screen, whatever it carries.
        finish();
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
        pingtai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two rows build the same intent and differ only in this type value.
                Intent intent = new Intent(MessageActivity.this, PingTaiActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        wuye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, PingTaiActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }
}
