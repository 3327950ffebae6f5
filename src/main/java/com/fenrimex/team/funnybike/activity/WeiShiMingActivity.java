/*
 * Collects a name, an ID number and two photos picked with PhotoPicker, uploads both photos to
 * Alibaba OSS and then submits the form through the user API. Picking a photo stores its local
 * path in zheng_path or fan_path through onActivityResult. Pressing the button starts a chain:
 * upLoad sends the zheng photo, its success callback calls upLoad for the fan photo, and that
 * success calls submitAction with both generated object keys. A progress dialog shown before the
 * chain is hidden on every upload failure and on each outcome of the submit. On success the
 * returned user data is saved to default shared preferences, two events are posted and the screen
 * closes; a LogoutEvent also closes it.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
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
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class WeiShiMingActivity extends BaseActivity {

    /**
     * These request codes also decide which name field upLoad fills.
     */
    private static final int ZHENG=1;
    private static final int FAN=2;
    /**
     * Object key of the zheng photo, written by upLoad just before its request is built and read
     * later by submitAction; it stays empty until that upload starts.
     */
    private String zheng_name="";
    private String fan_name="";
    /**
     * Local path of the picked photo, set in onActivityResult; it is empty until a photo is
     * picked.
     */
    private String zheng_path="";
    private String fan_path="";

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.lin_name)
    LinearLayout linName;
    @BindView(R.id.id)
    EditText id;
    @BindView(R.id.lin_id)
    LinearLayout linId;
    @BindView(R.id.idzheng)
    ImageView idzheng;
    @BindView(R.id.idfan)
    ImageView idfan;
    @BindView(R.id.lin_photo)
    LinearLayout linPhoto;
    @BindView(R.id.btn_logout)
    Button btn;

    /**
     * Default shared preferences, assigned in initView; upLoad reads the "id" entry from it and
     * submitAction writes the returned profile into it.
     */
    private SharedPreferences sp;
    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_weishiming);
    }

    @Override
    protected void initView() {
        // Binding has to happen before any annotated view field is used, including the title set
        // below.
        ButterKnife.bind(this);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        title.setText("实名认证");

        // Paired with unregister in onDestroy, so the LogoutEvent subscriber stops receiving once
        // the activity is destroyed.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any LogoutEvent posted while this screen is registered closes it.
     */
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
        idzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limited to one photo, so onActivityResult reads only the first selected path;
                // request code ZHENG routes the result to the zheng fields.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(true)
                        .start(WeiShiMingActivity.this, ZHENG);
            }
        });
        idfan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(true)
                        .start(WeiShiMingActivity.this, FAN);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two text fields are checked, name first, so an empty name shows its
                // warning even when the ID field is empty too.
                if (name.getText().toString().equals("")){
                    showWarningToast("请输入姓名");
                }
                else if (id.getText().toString().equals("")){
                    showWarningToast("请输入身份证号");
                }
                else{
                    // The dialog stays up across both uploads and the submit; each failure
                    // callback and each submit callback hides it.
                    showDialog();
                    // Uploads run one after another: this starts only the zheng upload, and the
                    // fan upload and submitAction follow from its success callback.
                    upLoad(zheng_path,ZHENG);
                 }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, changes nothing, so an
        // earlier path and its preview are kept.
        if (resultCode == RESULT_OK && requestCode == ZHENG) {
            final ArrayList<String> img_url = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            // Picking again replaces the earlier path, and Glide shows the new file in the same
            // ImageView that was tapped.
            zheng_path=img_url.get(0);
            Glide.with(this)
                    .load(zheng_path)
                    .into(idzheng);
        }
        else if (resultCode == RESULT_OK && requestCode == FAN) {
            final ArrayList<String> img_url = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            fan_path=img_url.get(0);
            Glide.with(this)
                    .load(fan_path)
                    .into(idfan);
        }
    }

    /**
     * Sends the file at path to bucket BaseConfig.Name under a newly made object key, using a new
     * OSS client on each call, and continues the chain only from the asynchronous callback.
     */
    protected void upLoad(String path,final int type) {
        String endpoint = BaseConfig.URL;
        String accessKeyId = BaseConfig.User;
        String accessKeySecret = BaseConfig.Key;

        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        // 配置类如果不设置，会有默认配置。

        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        // The suffix is the text after the last dot: "/sdcard/a.b.jpg" splits into "/sdcard/a",
        // "b" and "jpg", so the key ends in "jpg".
        String[] strs=path.split("[.]");
        PutObjectRequest put;
        if (type==ZHENG){
            // The key joins the stored "id" preference (empty if absent), the current time in
            // milliseconds and the suffix, e.g. id "42" at time 1000 gives "421000.jpg", so each
            // call makes a new key unless two fall in the same millisecond.
            zheng_name=sp.getString("id","")+System.currentTimeMillis()+"."+strs[strs.length-1];
            put = new PutObjectRequest(BaseConfig.Name, zheng_name, path);
        }
        else{
            fan_name=sp.getString("id","")+System.currentTimeMillis()+"."+strs[strs.length-1];
            put = new PutObjectRequest(BaseConfig.Name, fan_name, path);
        }
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // asyncPutObject returns at once; the outcome arrives only in the callbacks below, so
        // nothing after this call waits for the upload.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 正面上传完成后继续上传反面，反面完成后提交
                if (type==ZHENG){
                    // Passing FAN takes the else branch above, which sets fan_name.
                    upLoad(fan_path,FAN);
                }
                else if (type==FAN){
                    submitAction();
                }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failure on either photo ends the chain here with no further upload or submit;
                // pressing the button again restarts from the zheng photo and makes new keys.
                hideDialog();
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                showFailedToast("上传图片失败，请重试");
            }
        });
    }

    /**
     * Runs only from the fan upload's success, so both object keys are set by then; it sends the
     * current text of both fields, the two keys and two empty strings.
     */
    private void submitAction() {
        ApiServiceSupport.getInstance()
                .getUserAction()
                .changeUserInfo(name.getText().toString(),id.getText().toString(),zheng_name,fan_name,"","")
                .enqueue(new WrapperCallback<LoginDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        hideDialog();
                        showWarningToast(message);
                    }

                    @Override
                    public void onSuccess(LoginDao loginDao, Response response) {
                        hideDialog();
                        // Each returned entity field is copied under a fixed key and is_login is
                        // set to true; commit writes them before the events below are posted.
                        SharedPreferences.Editor editor=sp.edit();
                        editor.putString("login_hidden",loginDao.getEntity().login_hidden);
                        editor.putString("user_img",loginDao.getEntity().user_img);
                        editor.putString("my_code",loginDao.getEntity().my_code);
                        editor.putString("invite_code",loginDao.getEntity().invite_code);
                        editor.putString("balance",loginDao.getEntity().balance);
                        editor.putString("margin",loginDao.getEntity().margin);
                        editor.putString("realname",loginDao.getEntity().realname);
                        editor.putString("credit",loginDao.getEntity().credit);
                        editor.putString("expense",loginDao.getEntity().expense);
                        editor.putString("token",loginDao.getEntity().token);
                        editor.putString("identified_no",loginDao.getEntity().identified_no);
                        editor.putString("id_positive_img",loginDao.getEntity().id_positive_img);
                        editor.putString("id_reverse_img",loginDao.getEntity().id_reverse_img);
                        editor.putBoolean("is_login",true);
                        editor.commit();
                        showSuccessToast("提交成功");
                        // Posted after the preferences are committed and before finish(), so
                        // subscribers reading those preferences see the new values.
                        EventBus.getDefault().post(new CheckTripEvent());
                        EventBus.getDefault().post(new FinishPayEvent());
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        // Ends the same way as an HTTP failure: the dialog closes and the message
                        // is shown, leaving the screen open for another try.
                        hideDialog();
                        showWarningToast(message);
                    }
                });
    }
}
