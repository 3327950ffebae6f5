/*
 * Runs one screen in two modes, login and register, switched by the register link through
 * isRegister and showMode. Both modes validate the fields, call the server and share signedIn,
 * which saves the returned account into the default preferences and then goes home through
 * backHome. Register mode can also request an SMS code, after which TimeCount locks the code
 * button for 60 seconds. The saved "login" and "pwd" are put back into the fields each time the
 * screen resumes.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.util.RSAUtils;
import com.fenrimex.team.funnybike.utils.Md5Utility;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 登录页面，也可切换为注册（短信验证码 + 可选邀请人）
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mobile)
    EditText mobile;
    @BindView(R.id.lin_code)
    LinearLayout linCode;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.btn_code)
    TextView btnCode;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.master_id)
    EditText masterId;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.register)
    TextView register;
    @BindView(R.id.forget)
    TextView forget;

    /**
     * Created in initView and cancelled in onDestroy, so no tick touches btnCode after the screen
     * is gone.
     */
    private TimeCount time;
    private SharedPreferences sp;
    /**
     * true when the home screen was closed by a logout (ChangeMobileActivity), so a login opens it again.
     */
    private boolean isLoginout = false;
    /**
     * false = 登录, true = 注册
     */
    private boolean isRegister = false;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        isLoginout = getIntent().getBooleanExtra("is_loginout", false);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds in 1-second steps; TimeCount sets the button label on each step.
        time = new TimeCount(60 * 1000, 1 * 1000);
        showMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        time.cancel();
    }

    /**
     * Refills the fields on every resume, so anything typed before leaving for another screen is
     * replaced by the stored values, or by "" if there are none.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 退出登录和找回密码都会保留 login 和 pwd
        mobile.setText(sp.getString("login", ""));
        pwd.setText(sp.getString("pwd", ""));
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
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode only; text already typed in the shared fields stays.
                isRegister = !isRegister;
                showMode();
            }
        });
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from checkPhoneNumber is treated as a bad number here, so only a
                // false result requests a code.
                if (ForgetPasswordActivity.checkPhoneNumber(mobile.getText().toString())) {
                    showWarningToast("请输入正确的手机号码");
                } else {
                    getCodeAction();
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRegister) {
                    // Login mode only checks for empty fields; the password length rule applies to
                    // registration alone.
                    if (mobile.getText().toString().equals("") || pwd.getText().toString().equals("")) {
                        showWarningToast("用户名和密码不得为空");
                    } else {
                        loginAction();
                    }
                } else {
                    // Checked in order (phone, code, then password), so only the first problem is
                    // shown. For example, a 5-character password is reported only once the phone
                    // and code pass.
                    if (ForgetPasswordActivity.checkPhoneNumber(mobile.getText().toString())) {
                        showWarningToast("请输入正确的手机号码");
                    } else if (code.getText().toString().equals("")) {
                        showWarningToast("验证码不得为空");
                    } else if (pwd.getText().toString().length() < 6) {
                        showWarningToast(" 密码不得小于6位");
                    } else {
                        registerAction();
                    }
                }
            }
        });
    }

    private void showMode() {
        if (isRegister) {
            title.setText("注册");
            linCode.setVisibility(View.VISIBLE);
            masterId.setVisibility(View.VISIBLE);
            forget.setVisibility(View.GONE);
            btn.setText("注册");
            register.setText("已有账号，去登录");
        } else {
            title.setText("登录");
            linCode.setVisibility(View.GONE);
            masterId.setVisibility(View.GONE);
            forget.setVisibility(View.VISIBLE);
            btn.setText("登录");
            register.setText("注册账号");
        }
    }

    private void loginAction() {
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().Login(mobile.getText().toString(), pwd.getText().toString())
                .enqueue(signedIn("登录成功"));
    }

    private void registerAction() {
        showDialog();
        // The inviter field is sent as typed, or as "" when left blank.
        ApiServiceSupport.getInstance().getUserAction().Register(mobile.getText().toString(), pwd.getText().toString(),
                code.getText().toString(), masterId.getText().toString())
                .enqueue(signedIn("注册成功"));
    }

    /**
     * 登录和注册成功后都保存账户并回到首页
     */
    private WrapperCallback<LoginDao> signedIn(final String success) {
        // The success text is the only difference between the login and register callbacks, and
        // every branch hides the dialog first.
        return new WrapperCallback<LoginDao>() {
            @Override
            public void onHttpFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(LoginDao loginDao, Response response) {
                hideDialog();
                // Saved before backHome runs, so the preferences already hold the new account when
                // the trip-check event goes out.
                saveUser(loginDao);
                showSuccessToast(success);
                backHome();
            }

            @Override
            public void onFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }
        };
    }

    private void getCodeAction() {
        showDialog();
        String slogin = null;
        try {
            // If encryptByPublic throws, the trace is printed, slogin stays null and the request
            // below is still made with it.
            slogin = RSAUtils.encryptByPublic(mobile.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second argument is the MD5 of the current time in milliseconds as a decimal string,
        // so it differs on each request.
        ApiServiceSupport.getInstance().getUserAction().Code(slogin, Md5Utility.getStringMD5(String.valueOf(System.currentTimeMillis())), "1")
                .enqueue(new WrapperCallback<None>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(None none, Response response) {
                        hideDialog();
                        // The countdown starts only after the server accepts, so a failed send
                        // leaves the button usable at once.
                        time.start();
                        showSuccessToast("发送成功，请注意查收短信");
                    }

                    @Override
                    public void onFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }
                });
    }

    private void saveUser(LoginDao loginDao) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login", mobile.getText().toString());
        editor.putString("pwd", pwd.getText().toString());
        // Every value comes from the response entity except login and pwd, which are the values
        // typed on this screen.
        editor.putString("token", loginDao.getEntity().token);
        editor.putString("id", loginDao.getEntity().id);
        editor.putString("login_hidden", loginDao.getEntity().login_hidden);
        editor.putString("user_img", loginDao.getEntity().user_img);
        editor.putString("my_code", loginDao.getEntity().my_code);
        editor.putString("invite_code", loginDao.getEntity().invite_code);
        editor.putString("balance", loginDao.getEntity().balance);
        editor.putString("margin", loginDao.getEntity().margin);
        editor.putString("realname", loginDao.getEntity().realname);
        editor.putString("credit", loginDao.getEntity().credit);
        editor.putString("expense", loginDao.getEntity().expense);
        editor.putString("identified_no", loginDao.getEntity().identified_no);
        editor.putString("id_positive_img", loginDao.getEntity().id_positive_img);
        editor.putString("id_reverse_img", loginDao.getEntity().id_reverse_img);
        editor.putBoolean("is_login", true);
        // commit writes to storage before returning, so the account is stored before backHome
        // runs.
        editor.commit();
    }

    /**
     * 首页还在时让它重新查询行程；首页已因退出登录关闭时重新打开首页
     */
    private void backHome() {
        EventBus.getDefault().post(new CheckTripEvent());
        // isTaskRoot is true when no activity sits below this one, for example when login was the
        // first screen. In that case, as after a logout, a fresh home screen is started in a
        // cleared task.
        if (isLoginout || isTaskRoot()) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Always finishes, so a home screen still below becomes visible again.
        finish();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnCode.setText("获取验证码");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnCode.setClickable(false);
            // Shows whole seconds with the remainder dropped; for example, 45300 ms left shows
            // "45s重新验证".
            btnCode.setText(millisUntilFinished / 1000 + "s重新验证");
        }
    }
}
