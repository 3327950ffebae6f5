/*
 * Resets a forgotten password in two steps: the user requests an SMS code for a mobile number,
 * then submits the number, the code and a new password typed twice. initView sets up a 60-second
 * countdown, a space-dropping input filter and the preferences store, and registerListener
 * attaches the click handlers and text watchers. The watchers keep the submit button enabled only
 * while all four fields hold text, and the submit handler then runs the remaining checks before
 * calling the server. A successful code request starts the countdown that locks the code button; a
 * successful reset saves the number and new password and closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.fenrimex.team.funnybike.util.RSAUtils;
import com.fenrimex.team.funnybike.utils.Md5Utility;

import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView commonNorightBack;
    @BindView(R.id.title)
    TextView commonNorightTitle;
    @BindView(R.id.mobile)
    EditText mobile;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.btn_code)
    TextView btnCode;
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.new_pwd)
    EditText newPwd;
    /**
     * Countdown that locks the code button for 60 seconds; started only in getCodeAction's success
     * callback and cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * Default shared preferences, obtained in initView and written only after a successful reset.
     */
    private SharedPreferences sp;

    /**
     * Drops an insertion only when the inserted text is exactly one space, by returning an empty
     * replacement; returning null keeps any other input as typed, so pasted text that contains
     * spaces still gets through, which is why the submit handler scans for spaces again.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            return charSequence.equals(" ") ? "" : null;
        }
    };
    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_forget_pwd);
        // Must run after setContentView because it looks the bound ids up in the inflated layout;
        // the view fields stay null until it runs, so initView and registerListener depend on it.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        commonNorightTitle.setText("忘记密码");
        // 60000 ms in total with a 1000 ms tick gives one onTick per second.
        time = new TimeCount(60000, 1000);
        pwd.setFilters(new InputFilter[]{filter});
        newPwd.setFilters(new InputFilter[]{filter});
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps pending ticks from changing btnCode after the screen is gone.
        time.cancel();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void registerListener() {
        commonNorightBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPhoneNumber returns true for a bad number, so the true branch is the error
                // path.
                if (checkPhoneNumber(mobile.getText().toString())) {
                    showWarningToast("请输入正确的手机号码");
                } else {
                    getCodeAction();
                }
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure: number and
                // password present, code present, number format, both passwords equal, length of
                // at least 6, then no spaces; only then is the reset sent.
                if (mobile.getText().toString() != null && pwd.getText().toString() != null && !"".equals(mobile.getText().toString()) && !"".equals(pwd.getText().toString())) {
                    if (code.getText().toString() != null && !"".equals(code.getText().toString())) {
                        if (checkPhoneNumber(mobile.getText().toString())) {
                            showWarningToast("请输入正确的手机号");
                        } else {
                            if (pwd.getText().toString().equals(newPwd.getText().toString())) {
                                // Example: "12345" has length 5 and shows the too-short warning,
                                // while "123456" passes.
                                if (pwd.getText().toString().length() >= 6) {
                                	// 密码中不得含有空格
                                	String strPwd = newPwd.getText().toString();
                                	// Only newPwd is scanned, which is enough because it already
                                	// equals pwd at this point.
                                	char[] cPwd = strPwd.toCharArray();
                                	for (int j = 0; j < strPwd.length(); j++) {
                                		char k = cPwd[j];                                	
                                		if(String.valueOf(k).equals(" ")) {
                                			showWarningToast("密码不得输入空格");
                                			return;
                                		}
                                	}
                                	resetPwdAction();
                                } else {
                                    showWarningToast(" 密码不得小于6位");
                                }
                            } else {
                                showWarningToast("两次输入的密码不一致");
                            }

                        }
                    } else {
                        showWarningToast("验证码不得为空");
                    }
                } else {
                    showWarningToast("用户名和密码不得为空");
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
                if (editable.toString().equals("")) {
                    // An empty number gives the code button the divide_shape2 background and any
                    // text gives it divide_shape1; this changes only the look, not whether the
                    // button is clickable.
                    btnCode.setBackground(getResources().getDrawable(R.drawable.divide_shape2));
                } else {
                    btnCode.setBackground(getResources().getDrawable(R.drawable.divide_shape1));
                }
                jadgeButton();
            }
        });
        code.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                jadgeButton();
            }
        });
        pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                jadgeButton();
            }
        });newPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                jadgeButton();
            }
        });

    }

    /**
     * Called from every field's afterTextChanged, so the submit button's enabled state tracks
     * whether any of the four fields is empty; it does not check format, length or match, which
     * the submit handler does.
     */
    public void jadgeButton() {
        if (mobile.getText().toString().equals("") || code.getText().toString().equals("") || pwd.getText().toString().equals("") || newPwd.getText().toString().equals("")) {
            btnSure.setBackgroundResource(R.drawable.btn_unenable);
            btnSure.setEnabled(false);
        } else {
            btnSure.setBackgroundResource(R.drawable.btn_submit_select);
            btnSure.setEnabled(true);
        }
    }

    private void resetPwdAction() {
        showDialog();
        // The number, new password and code are sent as typed, unlike getCodeAction, which
        // RSA-encrypts the number. Every callback hides the dialog opened just above.
        ApiServiceSupport.getInstance().getUserAction().Password(mobile.getText().toString(), pwd.getText().toString(), code.getText().toString()).enqueue(new WrapperCallback<LoginDao>() {
            @Override
            public void onHttpFailed(String o) {
                hideDialog();
                showFailedToast(o);
            }

            @Override
            public void onSuccess(LoginDao loginDao, Response response) {
                hideDialog();
                // Stores the number under "login" and the new password under "pwd"; commit writes
                // synchronously before finish closes the screen.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("login", mobile.getText().toString());
                edit.putString("pwd", pwd.getText().toString());
                edit.commit();
                finish();
            }

            @Override
            public void onFailed(String s) {
                hideDialog();
                showFailedToast(s);
            }
        });
    }

    private void getCodeAction() {
        showDialog();
        String slogin = null;
        try {
            slogin = RSAUtils.encryptByPublic(mobile.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second argument is an MD5 hash of the current time in milliseconds, so it differs
        // between requests; the third is the fixed string "2".
        ApiServiceSupport.getInstance().getUserAction().Code(slogin, Md5Utility.getStringMD5(String.valueOf(System.currentTimeMillis())), "2").enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String o) {
                hideDialog();
                showFailedToast(o);
            }

            @Override
            public void onSuccess(None none, Response response) {
                hideDialog();
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the code button usable.
                time.start();
                showSuccessToast("发送成功，请注意查收短信");
            }

            @Override
            public void onFailed(String s) {
                hideDialog();
                showFailedToast(s);
            }
        });
    }

    //判断手机号码，格式不正确时返回 true
    public static boolean checkPhoneNumber(String phoneNumber) {
        String number = "1";
        // True unless the input is exactly 11 characters long and begins with "1"; only the length
        // and the first character are checked. Example: "12345" fails on length and returns true.
        return !(phoneNumber.length() == 11 && phoneNumber.substring(0, 1).equals(number));
    }

    /**
     * Inner class, so its callbacks can reach btnCode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            btnCode.setText("获取验证码");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickable is cleared on every tick and restored only in onFinish, so the code button
            // ignores taps for the whole countdown.
            btnCode.setClickable(false);
            // Integer division floors the remaining time: 59999 ms shows "59s重新验证".
            btnCode.setText(millisUntilFinished / 1000 + "s重新验证");
        }
    }
}
