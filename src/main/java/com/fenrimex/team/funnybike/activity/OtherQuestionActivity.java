/*
 * Lets the user submit a support question with a title, body text and up to three photos. Photos
 * chosen in PhotoPicker are added to the adapter's list in onActivityResult. On submit, after both
 * text fields are checked, uploadGridOss puts the photos to OSS one at a time, each success
 * callback starting the next index, and after the last one upload() sends the collected object
 * names with the text to the Appeal API. One progress dialog stays shown across this chain and is
 * dismissed on any failure or on the final result. A LogoutEvent closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.fenrimex.team.basetools.base.BaseConfig;
import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.basetools.view.MyGridView;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.QuestionPictureAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class OtherQuestionActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.q_title)
    EditText qTitle;
    @BindView(R.id.etquestion)
    EditText etquestion;
    @BindView(R.id.last)
    TextView last;
    @BindView(R.id.gridview_img)
    MyGridView gridviewImg;
    @BindView(R.id.submit)
    Button submit;
    private Dialog dialog;

    /**
     * Its list holds the local paths of the chosen photos; submit uploads them in list order and
     * showImgPopUp reads its size to cap further picks.
     */
    private QuestionPictureAdapter choosePictureAdapter;

    // 已上传到OSS的图片名
    private List<String> gird_upload_path = new ArrayList<>();

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_other_question);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        title.setText("客户服务");
        // Created once here and reused for every submit attempt, so show and dismiss calls across
        // the upload chain all act on this one dialog.
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        choosePictureAdapter = new QuestionPictureAdapter(this);
        gridviewImg.setAdapter(choosePictureAdapter);
        // Paired with the unregister in onDestroy so a finished activity no longer receives
        // LogoutEvent.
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
            public void onClick(View view) {
                onBackPressed();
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
            public void afterTextChanged(Editable editable) {
                // Shows the remaining character count out of 140, e.g. 25 characters typed
                // displays "115字".
                last.setText(140 - editable.toString().length() + "字");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is checked before the body, so only one warning appears at a time; the
                // checks compare with the empty string only.
                if (qTitle.getText().toString().equals("")) {
                    showWarningToast("请输入标题");
                } else if (etquestion.getText().toString().equals("")) {
                    showWarningToast("请输入内容");
                } else {
                    // Emptied before each attempt so names from an earlier failed attempt are not
                    // sent again.
                    gird_upload_path.clear();
                    dialog.show();
                    // With no photos the API call goes out with an empty image string; otherwise
                    // index -1 makes the first upload handle element 0.
                    if (choosePictureAdapter.list.size() == 0) {
                        upload();
                    } else {
                        uploadGridOss(-1, choosePictureAdapter.list);
                    }
                }
            }
        });
    }

    private void upload() {
        // Joins the uploaded names with a trailing separator, e.g. names a.jpg and b.png become
        // "a.jpg;b.png;".
        String listimg = "";
        for (String string : gird_upload_path) {
            listimg += string + ";";
        }
        // Arguments are positional: body text, the joined image names, the fixed "6", the title,
        // and lat/lng read from default preferences, each falling back to an empty string.
        ApiServiceSupport.getInstance().getUserAction().Appeal("", etquestion.getText().toString(), listimg, "6", "", "", "", "", qTitle.getText().toString(), "", "",
                PreferenceManager.getDefaultSharedPreferences(BaseConfig.context).getString("lat", ""),
                PreferenceManager.getDefaultSharedPreferences(BaseConfig.context).getString("lng", "")
        ).enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(None none, Response response) {
                // Only this success path closes the screen; both failure callbacks leave the form
                // filled so the user can submit again.
                dialog.dismiss();
                showSuccessToast("问题提交成功,稍后我们会联系您");
                finish();
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
            }
        });
    }

    //上传列表图片
    private void uploadGridOss(final int index, final List<String> path_gird) {
        // The element this call uploads is the one after the given index, so the caller passes the
        // index of the photo already done.
        final int finalI = index + 1;
        final int size = path_gird.size();
        String endpoint = BaseConfig.URL;
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(BaseConfig.User, BaseConfig.Key);
        // A new client is built on every call, once per photo.
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);

        String str = path_gird.get(finalI);

        String[] strs = str.split("[.]");

        // The object name is the stored "login" value plus the current time in milliseconds plus
        // the text after the last dot, e.g. "/sdcard/a/photo.jpg" gives login value + millis +
        // ".jpg".
        final String pic_name = PreferenceManager.getDefaultSharedPreferences(BaseConfig.context).getString("login", "") + System.currentTimeMillis() + "." + strs[strs.length - 1];

//      上传文件
        PutObjectRequest put = new PutObjectRequest(BaseConfig.Name, pic_name, str);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        // The upload runs asynchronously; the chain advances only from the success callback, so
        // photos go up strictly one after another.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("成功", "成功");
                gird_upload_path.add(pic_name);
                // With three photos the calls use index -1, 0, 1 and upload elements 0, 1, 2;
                // after element 2 finalI equals size - 1 and upload() is called.
                if (finalI == size - 1) {
                    upload();
                } else {
                    uploadGridOss(finalI, path_gird);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if(dialog!=null){
                    // A failure ends the chain here without calling upload(), so nothing is sent
                    // to the API for this attempt.
                    dialog.dismiss();
                }
                showFailedToast("上传oss服务器失败");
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
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is the request code passed to PhotoPicker in showImgPopUp.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
            //选中图片列表
            ArrayList<String> img_url = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            //添加图片并通知
            choosePictureAdapter.list.addAll(img_url);
            // Newly picked paths are appended after any already chosen, keeping the earlier picks.
            choosePictureAdapter.notifyDataSetChanged();
        }

    }

    // 选择图片的弹窗
    public void showImgPopUp() {
        // Limits this pick to the free slots, e.g. with one photo already chosen at most 2 more
        // can be selected.
        PhotoPicker.builder()
                .setPhotoCount(3 - choosePictureAdapter.getList().size())
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(this, 1004);
    }
}
