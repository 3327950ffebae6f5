/*
 * Shows the outcome of a points exchange: type "1" reveals the success layout, and any other value
 * reveals the failure layout. The on button only closes this screen. The look button also posts
 * FinishDuihuanEvent so the exchange list closes. A LogoutEvent closes the screen as well.
 */
package com.fenrimex.team.funnybike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.event.FinishDuihuanEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DuihuanResultActivity extends BaseActivity {
    private String type;

    @BindView(R.id.back)
    ImageView back;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.right)
    TextView right;

    @BindView(R.id.failed)
    LinearLayout failed;

    @BindView(R.id.on)
    Button on;

    @BindView(R.id.look)
    Button look;

    @BindView(R.id.layout_sucess)
    LinearLayout layoutSucess;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        // Callers must supply the "type" extra; without it type is null and the equals call in
        // initView throws NullPointerException.
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_duihuan_result);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        // "1" comes from a successful exchange and "2" from a failed one, so only one of the two
        // layouts becomes visible.
        if (type.equals("1")){
            layoutSucess.setVisibility(View.VISIBLE);
        }else {
            failed.setVisibility(View.VISIBLE);
        }
        // Unregistered in onDestroy so the bus drops its reference once the screen is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent success){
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
        on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before finishing so the subscribed exchange list also
                // closes, and the user does not land back on it.
                EventBus.getDefault().post(new FinishDuihuanEvent());
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the base class behaviour.
        super.onCreate(savedInstanceState);
    }
}
