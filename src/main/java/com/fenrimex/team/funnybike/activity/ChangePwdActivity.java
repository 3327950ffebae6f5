/*
 * Lets the user change the password. The confirm button checks the three fields and, only when all
 * pass, changeAction sends the old and new password to the server. On success the new password
 * replaces the stored "pwd" preference and the screen closes. On either failure callback the
 * dialog is hidden and the message is shown.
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
import com.fenrimex.team.funnybike.bean.None;

import retrofit2.Response;

/**
 * 修改密码页面
 */
public class ChangePwdActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.old_pwd)
    EditText oldPwd;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.new_pwd)
    EditText newPwd;
    @BindView(R.id.btn_sure)
    Button btnSure;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_change_pwd);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("修改密码");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run top to bottom and stop at the first failure: each field needs at
                // least 6 characters, so "abc12" with 5 fails, and the two new entries must match
                // exactly.
                if(oldPwd.getText().toString().length()<6){
                    showWarningToast(" 旧密码不得小于6位");
                }else if(pwd.getText().toString().length()<6){
                    showWarningToast(" 密码不得小于6位");
                }else if(newPwd.getText().toString().length()<6){
                    showWarningToast(" 密码不得小于6位");
                }else if(!pwd.getText().toString().equals(newPwd.getText().toString())){
                    showWarningToast(" 两次新密码输入不一致");
                }else{
                    changeAction();
                }
            }
        });

    }

    private void changeAction() {
        showDialog();
        // newPwd is sent as the new password; after the checks it equals pwd, so either field
        // would give the same value.
        ApiServiceSupport.getInstance().getUserAction().Updpwd(oldPwd.getText().toString(),newPwd.getText().toString())
                .enqueue(new WrapperCallback<None>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(None none, Response response) {
                        hideDialog();
                        showSuccessToast("修改成功");
                        // Preferences are fetched here because this class keeps no preferences
                        // field.
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ChangePwdActivity.this);
                        SharedPreferences.Editor editor = sp.edit();
                        // Only the password entry changes; the rest of the stored login data stays
                        // as it is.
                        editor.putString("pwd", newPwd.getText().toString());
                        editor.commit();
                        // The screen closes only on success, so after a failed attempt the typed
                        // values remain for another try.
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }


}
