/*
 * Runs a camera QR scanner and, when a code is decoded, vibrates, posts the text as a GetCodeEvent
 * on the default EventBus and closes, so the result reaches whatever subscriber is listening. The
 * camera is started in onStart and stopped in onStop, so it runs only while the screen is visible.
 * A LogoutEvent also closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.event.GetCodeEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScanCodeActivity extends BaseActivity implements QRCodeView.Delegate {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    ImageView back;
    private QRCodeView mQRCodeView;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_scan_code);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        title.setText("扫码识别");
        // The view is cast to ZXingView but kept as QRCodeView. setDelegate comes before startSpot
        // so that decode results reach onScanQRCodeSuccess.
        mQRCodeView = (ZXingView)findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        mQRCodeView.startSpot();
        // Registered here and unregistered in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent logoutEvent) {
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The scanner view is released before the bus registration is removed and before the base
        // class tears down.
        mQRCodeView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e("result", "result:" + result);
        vibrate();
        // Posted before finish so subscribers still get the code even though this screen closes
        // right after.
        EventBus.getDefault().post(new GetCodeEvent(result));
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showFailedToast("打开相机出错");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
