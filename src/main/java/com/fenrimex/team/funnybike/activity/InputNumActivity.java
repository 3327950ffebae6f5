/*
 * Lets the rider type a bike number instead of scanning it, either to unlock or to return a bike,
 * as chosen by the "type" extra. Unlock first asks, over EventBus, whether the bike's Bluetooth
 * was found, then calls Scan. On success it posts the unlock, trip entity and trip-check events
 * before closing. Return calls Return with the trip id from the "journal_id" extra and posts a
 * trip check. Either request shows the progress dialog and hides it in each of the three
 * callbacks.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.RetrunDao;
import com.fenrimex.team.funnybike.bean.YongCheDao;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.event.onBlueToothEvent;
import com.fenrimex.team.funnybike.event.onOpenSuoEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 手动输入车辆编号：type 1 开锁（car/scan），其他还车（car/return）
 */
public class InputNumActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.num)
    EditText num;
    @BindView(R.id.btn)
    Button btn;

    /**
     * 1 means unlock; any other value means return, both in initView and in the button handler.
     */
    private int type = 1;
    private String journal_id = "";
    private SharedPreferences sp;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        // A missing "type" extra keeps unlock mode, and getStringExtra gives null when
        // "journal_id" is absent, replacing the "" default.
        type = getIntent().getIntExtra("type", 1);
        journal_id = getIntent().getStringExtra("journal_id");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_input_num);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (type == 1) {
            title.setText("输入编码开锁");
            btn.setText("确认开锁");
        } else {
            title.setText("输入编码还车");
            btn.setText("确认还车");
        }
        // Registered here and unregistered in onDestroy, so a LogoutEvent closes this screen while
        // it is open.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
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
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; spaces or any other text go to the server as
                // typed.
                if (num.getText().toString().equals("")) {
                    showWarningToast("请输入车辆编号");
                } else if (type == 1) {
                    // 扫码页按编号连接车锁蓝牙，同扫到二维码时一样；未找到车辆蓝牙则不开锁
                    onBlueToothEvent event = new onBlueToothEvent();
                    event.deviceName = num.getText().toString();
                    EventBus.getDefault().post(event);
                    // found is read as soon as post returns, so only a subscriber that sets it
                    // during post lets the unlock request go out; otherwise nothing is shown here.
                    if (event.found) {
                        yongCheAction(num.getText().toString());
                    }
                } else {
                    huanCheAction(num.getText().toString());
                }
            }
        });
    }

    private void yongCheAction(String code) {
        showDialog();
        // Location comes from the "lat" and "lng" preferences and is sent as "" if they were never
        // saved.
        ApiServiceSupport.getInstance().getUserAction().Scan(code, "1", sp.getString("lat", ""), sp.getString("lng", ""))
                .enqueue(new WrapperCallback<YongCheDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(YongCheDao yongCheDao, Response response) {
                        hideDialog();
                        // 扫码页发送开锁指令
                        EventBus.getDefault().post(new onOpenSuoEvent());
                        // The trip entity is posted after the unlock event and before the trip
                        // check, and the screen closes only after all three.
                        EventBus.getDefault().post(yongCheDao.getEntity());
                        EventBus.getDefault().post(new CheckTripEvent());
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }
                });
    }

    private void huanCheAction(String code) {
        showDialog();
        // type 和 force 与首页还车按钮相同
        ApiServiceSupport.getInstance().getUserAction().Return(journal_id, code, "2", sp.getString("lat", ""), sp.getString("lng", ""), "2")
                .enqueue(new WrapperCallback<RetrunDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(RetrunDao retrunDao, Response response) {
                        hideDialog();
                        // Status 2 is the only result that gets its own toast here.
                        if (retrunDao.getEntity().journal_status == 2) {
                            showSuccessToast("免费骑行无需支付金额");
                        }
                        // 首页重新查询行程（待支付时弹出支付提示）
                        EventBus.getDefault().post(new CheckTripEvent());
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }
                });
    }
}
