/*
 * Collects a vehicle code and a note and sends them as one Appeal request. The code can be typed
 * into ma or filled in from a GetCodeEvent, which is expected after the sao button opens
 * ScanCodeActivity. c_type records where the code came from: a GetCodeEvent sets it to "1", and
 * clearing ma sets it back to "2". Submission checks both fields, shows the progress dialog made
 * in initView, and closes the screen only on success. A LogoutEvent also closes it.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.GetCodeEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class OpenFaluireActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ma)
    EditText ma;
    @BindView(R.id.sao)
    ImageView sao;
    @BindView(R.id.etquestion)
    EditText etquestion;
    @BindView(R.id.last)
    TextView last;
    @BindView(R.id.submit)
    Button submit;
    private Dialog dialog;
    /**
     * Sent with the Appeal request. It starts at "2", becomes "1" when a GetCodeEvent fills the
     * code, and returns to "2" whenever ma becomes empty.
     */
    private String c_type = "2";

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_kaisuo);
    }

    @Override
    protected void initView() {

        ButterKnife.bind(this);
        title.setText("客户服务");
        EventBus.getDefault().register(this);
        // The submit handler shows and dismisses this dialog, so initView must have run before
        // submit is tapped.
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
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

    @Subscribe
    public void onEventMainThread(GetCodeEvent event) {
        // The "1" is set before setText because setText runs the ma watcher at once. If
        // event.result is empty, the watcher turns c_type back to "2".
        c_type = "1";
        ma.setText(event.result);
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
        ma.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing a new code after a scan keeps "1" unless the field is first emptied. For
                // example: scan, delete every character, then type a code, and c_type ends up as
                // "2".
                if (s.toString().equals("")) {
                    c_type = "2";
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etquestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of 140 characters are left; a 25-character note shows "115字".
                last.setText((140 - s.toString().length()) + "字");
            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(" c_type=", c_type);

                // The code is checked before the note, so when both are empty only the code
                // warning appears. Only a fully empty field is rejected; spaces count as input.
                if (ma.getText().toString().equals("")) {
                    showWarningToast("请输入车辆编码");
                } else {
                    if (etquestion.getText().toString().equals("")) {
                        showWarningToast("请输入备注内容");
                    } else {
                        dialog.show();
                        // Besides the empty strings, the request carries only the note, the fixed
                        // value "3", c_type and the code.
                        ApiServiceSupport.getInstance().getUserAction().Appeal("", etquestion.getText().toString(), "", "3", "", "", "", "", "", c_type, ma.getText().toString(), "", "").enqueue(new WrapperCallback<None>() {
                            @Override
                            public void onHttpFailed(String errorMsg) {
                                dialog.dismiss();
                                showFailedToast(errorMsg);
                            }

                            @Override
                            public void onSuccess(None none, Response response) {
                                dialog.dismiss();
                                showSuccessToast("问题提交成功,稍后我们会联系您");
                                // The screen closes only after a success. After either failure the
                                // dialog is dismissed and the input stays, so the user can submit
                                // again.
                                finish();
                            }

                            @Override
                            public void onFailed(String msg) {
                                dialog.dismiss();
                                showFailedToast(msg);

                            }
                        });
                    }
                }
            }
        });
        sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code does not come back through an activity result: ScanCodeActivity is
                // started normally, and a code reaches ma only through a GetCodeEvent.
                Intent intent = new Intent(OpenFaluireActivity.this, ScanCodeActivity.class);
                startActivity(intent);
            }
        });
    }
}
