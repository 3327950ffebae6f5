/*
 * Profile screen that reloads the user from user/info each time it resumes and shows avatar,
 * nickname, phone text and real-name state. Edits run through one path: a nickname typed into a
 * dialog, or an avatar first uploaded to OSS under a generated object name, both go to
 * updateAction, and its answer is redrawn by showUser. The login field written by showUser is what
 * the real-name row reads, so that row depends on a load having finished. Logout calls the server
 * and then posts LogoutEvent, which also closes this screen through its own subscriber.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.fenrimex.team.basetools.base.BaseConfig;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.LoginDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 个人信息：头像、昵称、手机号，修改密码、手机号，实名认证，退出登录
 */
public class MyInfoActivity extends BaseActivity {

    /**
     * Request code given to PhotoPicker and checked again in onActivityResult.
     */
    private static final int PHOTO = 1;

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.lin_img)
    LinearLayout linImg;
    @BindView(R.id.civ)
    CircleImageView civ;
    @BindView(R.id.lin_name)
    LinearLayout linName;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.mobile)
    TextView mobile;
    @BindView(R.id.lin_pwd)
    LinearLayout linPwd;
    @BindView(R.id.lin_mobile)
    LinearLayout linMobile;
    @BindView(R.id.lin_shiming)
    LinearLayout linShiming;
    @BindView(R.id.shiming)
    TextView shiming;
    @BindView(R.id.btn_logout)
    Button btnLogout;

    /**
     * Default preferences; only the stored "id" is read, to prefix uploaded avatar names.
     */
    private SharedPreferences sp;
    /**
     * Set by each successful user/info; the real-name row reads it.
     */
    private LoginDao.Login login;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_myinfo);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("个人信息");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistered in onDestroy; the subscriber below finishes this screen on logout,
        // including the event this screen posts itself.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 实名认证等页面返回后重新读取
        loadDatas();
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

    /**
     * Shows the progress dialog, and every outcome hides it; only success reaches showUser, while
     * failures keep the old values and show a toast.
     */
    private void loadDatas() {
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().UserInfo().enqueue(new WrapperCallback<LoginDao>() {
            @Override
            public void onHttpFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(LoginDao loginDao, Response response) {
                hideDialog();
                showUser(loginDao.getEntity());
            }

            @Override
            public void onFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }
        });
    }

    private void showUser(LoginDao.Login user) {
        // Glide refuses a load for a screen destroyed before the answer came.
        if (isDestroyed()) {
            return;
        }
        login = user;
        // Falls back to the app icon when the avatar URL can't be loaded.
        Glide.with(this).load(login.user_img).error(R.mipmap.app_icon).into(civ);
        name.setText(login.name);
        // login_hidden is shown exactly as the server sends it.
        mobile.setText(login.login_hidden);
        // 与首页、我的页面相同：realname 为空即未实名
        if (login.realname.equals("")) {
            shiming.setText("未认证");
        } else {
            shiming.setText("已认证");
        }
    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        linImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows a single photo, with camera and preview but no GIFs; the choice comes
                // back to onActivityResult under PHOTO.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(true)
                        .start(MyInfoActivity.this, PHOTO);
            }
        });
        linName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit box starts with the nickname currently shown.
                final EditText et = new EditText(MyInfoActivity.this);
                et.setText(name.getText());
                // The negative button has no listener, so cancelling only closes the dialog and
                // sends nothing.
                new AlertDialog.Builder(MyInfoActivity.this)
                        .setTitle("修改昵称")
                        .setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // An empty nickname only warns and sends nothing. Otherwise the
                                // dialog is shown here, and updateAction with an empty img changes
                                // just the name: typing "Tom" sends ("", "Tom").
                                if (et.getText().toString().equals("")) {
                                    showWarningToast("请输入昵称");
                                } else {
                                    showDialog();
                                    updateAction("", et.getText().toString());
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        linPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, ChangePwdActivity.class);
                startActivity(intent);
            }
        });
        linMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A changed number shows on return, because onResume reloads the user.
                Intent intent = new Intent(MyInfoActivity.this, ChangeMobileActivity.class);
                startActivity(intent);
            }
        });
        linShiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the page by the same rule as showUser: an empty realname opens the
                // not-verified page, anything else the verified page.
                if (login.realname.equals("")) {
                    Intent intent = new Intent(MyInfoActivity.this, WeiShiMingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyInfoActivity.this, YiShiMingActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAction();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code is ignored, so no dialog is shown.
        if (resultCode == RESULT_OK && requestCode == PHOTO) {
            // Index 0 is the only path, since the picker was limited to one photo.
            ArrayList<String> img_url = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            // Hidden again by the upload failure branch or by whichever updateAction callback
            // answers.
            showDialog();
            upLoad(img_url.get(0));
        }
    }

    /**
     * 头像上传到 OSS（同实名认证页），成功后把对象名作为 img 提交
     */
    private void upLoad(String path) {
        // A new client is built for each upload from the provider, endpoint and values in
        // BaseConfig.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(BaseConfig.User, BaseConfig.Key);
        OSS oss = new OSSClient(getApplicationContext(), BaseConfig.URL, credentialProvider);
        // The object name is the stored user id, then the current time in milliseconds, then the
        // text after the path's last dot: id "42", time 1000 and "/pics/a.jpg" give "421000.jpg".
        String[] strs = path.split("[.]");
        final String img_name = sp.getString("id", "") + System.currentTimeMillis() + "." + strs[strs.length - 1];
        // Uploads the local file at path into the bucket BaseConfig.Name under img_name.
        PutObjectRequest put = new PutObjectRequest(BaseConfig.Name, img_name, path);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The server is sent only the object name, not a URL; the dialog stays up until
                // updateAction answers.
                updateAction(img_name, "");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The failure branch touches views, so its work is moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        showFailedToast("上传图片失败，请重试");
                    }
                });
            }
        });
    }

    /**
     * user/update：空字符串的项不修改（同实名认证页的用法）
     */
    private void updateAction(String img, String newName) {
        // The four leading empty values leave those fields unchanged. The avatar path calls
        // (img_name, "") and the nickname path ("", newName), so each request changes one field.
        ApiServiceSupport.getInstance().getUserAction().changeUserInfo("", "", "", "", img, newName)
                .enqueue(new WrapperCallback<LoginDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(LoginDao loginDao, Response response) {
                        hideDialog();
                        showSuccessToast("修改成功");
                        // The answer carries the updated user, so the screen redraws from it
                        // without another user/info call.
                        showUser(loginDao.getEntity());
                    }

                    @Override
                    public void onFailed(String message) {
                        hideDialog();
                        showFailedToast(message);
                    }
                });
    }

    private void logoutAction() {
        showDialog();
        // On failure the user stays logged in and the screen stays open; only success posts the
        // logout event.
        ApiServiceSupport.getInstance().getUserAction().logout().enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(None none, Response response) {
                hideDialog();
                // 首页收到后清除登录信息并打开登录页
                EventBus.getDefault().post(new LogoutEvent(0));
            }

            @Override
            public void onFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }
        });
    }
}
