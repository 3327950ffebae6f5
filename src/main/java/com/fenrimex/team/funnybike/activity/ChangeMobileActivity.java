/*
 * Lets a signed-in user move the account to a new phone number. initView binds the views,
 * subscribes to EventBus and shows the stored number. registerListener wires the code and submit
 * buttons, which check input before calling getCodeAction or changeMobile. getCodeAction requests
 * an SMS code and, on success, starts the 60-second TimeCount that locks the code button.
 * changeMobile submits the password, new number and code, rewrites the stored login data, and
 * posts a LogoutEvent that closes this screen before the login screen opens; onDestroy releases
 * the timer and subscription.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.fenrimex.team.funnybike.bean.LoginDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.util.RSAUtils;
import com.fenrimex.team.funnybike.utils.Md5Utility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class ChangeMobileActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mobile1)
    TextView nowmobile;
    @BindView(R.id.new_pwd)
    EditText mobile;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.btn_code)
    TextView btnCode;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.btn)
    Button btn;

    /**
     * Created in initView and started only after a code request succeeds, so it must exist before
     * any click handler or onDestroy uses it.
     */
    private TimeCount time;
    /**
     * Default shared preferences holding the login record; initView reads the current number from
     * it and changeMobile rewrites it.
     */
    private SharedPreferences sp;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_mobile_change);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("修改号码");
        // 60 000 ms in total with 1 000 ms ticks, so the code button stays locked for about a
        // minute after each successful request.
        time = new TimeCount(60 * 1000, 1 * 1000);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering lets a LogoutEvent, including the one changeMobile posts, reach
        // onEventMainThread; onDestroy undoes it with unregister.
        EventBus.getDefault().register(this);
        // Shows an empty number if no "login" entry has been stored.
        nowmobile.setText("您当前的手机号码:" + sp.getString("login", ""));
    }

    /**
     * Any LogoutEvent closes this screen, whatever value it carries.
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent event) {

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops pending ticks from writing to btnCode after the activity is gone.
        time.cancel();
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

        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkPhoneNumber returns true, the warning is shown and no code is
                // requested; only a false result goes on to getCodeAction.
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
                // The checks run in order (phone number, then empty code, then empty password) and
                // only the first failure is reported, so changeMobile runs only when all three
                // pass.
                if (ForgetPasswordActivity.checkPhoneNumber(mobile.getText().toString())) {
                    showWarningToast("请输入正确的手机号码");
                } else if (code.getText().toString().equals("")) {
                    showWarningToast("请输入验证码");
                } else if (pwd.getText().toString().equals("")) {
                    showWarningToast("请输入密码");
                } else {
                    changeMobile();
                }
            }
        });
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Switches the code button between two background drawables depending on whether
                // the number field is empty; it changes only the look, not whether the button can
                // be clicked.
                if (editable.toString().equals("")) {
                    btnCode.setBackground(getResources().getDrawable(R.drawable.divide_shape2));
                } else {
                    btnCode.setBackground(getResources().getDrawable(R.drawable.divide_shape1));
                }
            }
        });
    }

    private void changeMobile() {
        showDialog();
        // Arguments go in the order password, new number, code, and every callback path hides the
        // dialog shown above.
        ApiServiceSupport.getInstance().getUserAction().ChangeMobile(pwd.getText().toString(), mobile.getText().toString(), code.getText().toString()).enqueue(new WrapperCallback<LoginDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                hideDialog();
            }

            @Override
            public void onSuccess(LoginDao loginDao, Response response) {
                hideDialog();
                // Replaces the stored session with the entity the server returned, plus the
                // password as typed on this screen.
                SharedPreferences.Editor editor = ChangeMobileActivity.this.sp.edit();
                editor.putString("login", loginDao.getEntity().login);
                editor.putString("pwd", pwd.getText().toString());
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
                editor.putString("token", loginDao.getEntity().token);
                editor.putString("identified_no", loginDao.getEntity().identified_no);
                editor.putString("id_positive_img", loginDao.getEntity().id_positive_img);
                editor.putString("id_reverse_img", loginDao.getEntity().id_reverse_img);
                editor.putBoolean("is_login", true);
                // commit writes synchronously, so the new values are saved before the event is
                // posted and the login screen is started.
                editor.commit();
                showSuccessToast("修改手机号成功，请重新登录");
                // Because this activity is registered, this post also reaches onEventMainThread
                // here, which finishes the screen; LoginActivity is still started on the next
                // lines.
                EventBus.getDefault().post(new LogoutEvent(1));
                Intent intent = new Intent(ChangeMobileActivity.this, LoginActivity.class);
                intent.putExtra("is_loginout", true);
                startActivity(intent);
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
                hideDialog();
            }
        });
    }

    /**
     * The number is RSA-encrypted before sending; if encryption throws, the stack trace is
     * printed, slogin stays null, and that null is what the request carries.
     */
    private void getCodeAction() {
        showDialog();
        String slogin = null;
        try {
            slogin = RSAUtils.encryptByPublic(mobile.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second argument is the MD5 of the current time in milliseconds, so it differs on
        // each call; the third is the fixed value "3".
        ApiServiceSupport.getInstance().
                getUserAction().Code(slogin, Md5Utility.getStringMD5(String.valueOf(System.currentTimeMillis())), "3")
                .enqueue(new WrapperCallback<None>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(None none, Response response) {
                        hideDialog();
                        // Because the timer starts only on success, a failed request leaves the
                        // button clickable for an immediate retry.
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

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnCode.setText("获取验证码");
            btnCode.setClickable(true);
        }

        /**
         * Integer division truncates the remaining time: with 42 700 ms left the label shows 42.
         * Each tick makes the button unclickable, and only onFinish makes it clickable again.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnCode.setClickable(false);
            btnCode.setText(millisUntilFinished / 1000 + "s重新验证");
        }
    }

}
