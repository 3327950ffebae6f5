/*
 * Lets the user report a bike problem by entering or scanning a bike code, typing a description,
 * ticking fault types and attaching up to three photos. initData loads the fault types into a
 * checkbox grid, and the submit button checks the inputs before sending anything. When photos are
 * attached, uploadGridOss uploads them to OSS one after another and records each object name in
 * gird_upload_path. After the last photo finishes, upload() posts the appeal with those names. The
 * scan flow talks back through EventBus: a GetCodeEvent fills the code field and sets c_type, and
 * the subscription is registered in initView and removed in onDestroy.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.fenrimex.team.basetools.utils.ArrayToString;
import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.basetools.view.MyGridView;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.IssuePictureAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.base.MyApplication;
import com.fenrimex.team.funnybike.bean.FaultList;
import com.fenrimex.team.funnybike.bean.FaultListDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.GetCodeEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class IssueActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.gridview_img)
    MyGridView gridviewImg;
    @BindView(R.id.ma)
    EditText ma;
    @BindView(R.id.sao)
    ImageView sao;
    @BindView(R.id.etquestion)
    EditText etquestion;
    @BindView(R.id.last)
    TextView last;
    @BindView(R.id.gridview_check)
    MyGridView gridviewCheck;
    @BindView(R.id.submit)
    Button submit;
    /**
     * Code source flag sent with the appeal: "1" after a scanned code arrives in
     * onEventMainThread, "2" by default; it only returns to "2" when the code field becomes empty,
     * so editing a scanned code without clearing it keeps "1".
     */
    private String c_type="2";
    private IssuePictureAdapter choosePictureAdapter;
    private Dialog dialog;
    /**
     * Set from the same getEntity() result that is handed to MyAdapter; upload() reads the
     * is_checked flags that the adapter's checkboxes write.
     */
    private List<FaultList> faultList=new ArrayList<>();
    /**
     * Object names of photos uploaded during the current submit, in upload order; cleared at each
     * submit before the first upload starts.
     */
    private List<String> gird_upload_path=new ArrayList<>();
    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_issue);

    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("客户服务");
        EventBus.getDefault().register(this);
        //加载进度条
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        choosePictureAdapter = new IssuePictureAdapter(this);
        gridviewImg.setAdapter(choosePictureAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(GetCodeEvent getCodeEvent) {
        // c_type is set before setText because setText fires the code field's watcher; if the
        // scanned result is empty, the watcher then resets c_type to "2".
        c_type="1";
        ma.setText(getCodeEvent.result);
    }
    @Subscribe
    public void onEventMainThread(LogoutEvent logoutEvent) {
       finish();
    }
    @Override
    protected void initData() {
        dialog.show();
        ApiServiceSupport.getInstance().getUserAction().fault().enqueue(new WrapperCallback<FaultListDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(FaultListDao faultListDao, Response response) {
                dialog.dismiss();
                // Replaces the list upload() walks; a null entity makes upload() skip the fault
                // ids.
                faultList=faultListDao.getEntity();
                gridviewCheck.setAdapter(new MyAdapter(faultListDao.getEntity()));
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
                dialog.dismiss();
            }

            @Override
            public void onNoMoreDatas(String message) {
                showFailedToast(message);
                dialog.dismiss();
            }
        });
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
                // Only an empty field resets the flag; partial edits leave c_type as it was.
                if (s.toString().equals("")){
                    c_type="2";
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
                // Remaining characters out of 140, e.g. 25 typed characters shows "115字"; the
                // count can go below zero if the field accepts more.
                last.setText(140-s.toString().length()+"字");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is checked before the description, so only the first missing field is
                // reported.
                if (ma.getText().toString().equals("")){
                    showWarningToast("请输入车辆编码");
                }else if (etquestion.getText().toString().equals("")){
                    showWarningToast("请输入备注内容");
                }else {
                    // The list is cleared so a retry after a failed upload does not carry names
                    // from the previous attempt.
                    gird_upload_path.clear();
                    dialog.show();
                    if (choosePictureAdapter.list.size()==0){
                        upload();
                    }else {
                        // Starts the chain at -1 because uploadGridOss uploads the element after
                        // the index it is given, so the first upload is element 0.
                        uploadGridOss(-1,choosePictureAdapter.list);
                    }

                }
            }
        });
        sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(IssueActivity.this,ScanCodeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the appeal with the text fields, the uploaded photo names and the checked fault ids;
     * every callback dismisses the dialog that submit showed, and success closes the screen.
     */
    private void upload() {
        String falut_id="";
        if (faultList!=null){
            for (FaultList faultList:faultList
                 ) {
                // Ids are joined with a trailing comma, e.g. checked ids 3 and 7 give "3,7,";
                // nothing checked gives "".
                if (faultList.is_checked)
                    falut_id=falut_id+faultList.id+",";
            }
        }
        String listimg= ArrayToString.listToString2(gird_upload_path);
        ApiServiceSupport.getInstance().getUserAction()
                .Appeal("", etquestion.getText().toString(),listimg, "1", "", falut_id,
                        "", "", "", c_type, ma.getText().toString()
                        , "", "").enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(None none, Response response) {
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

    /**
     * Renders each fault as a checkbox and writes its ticked state straight into the FaultList
     * entry at that position.
     */
    private class MyAdapter extends BaseAdapter {
        private List<FaultList> datas=new ArrayList<>();
        public MyAdapter(List<FaultList> entity) {
            datas=entity;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is not reused, so no listener
            // from another position can remain attached.
            View view=View.inflate(IssueActivity.this, R.layout.item_issue,null);
            CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkbox);
            // The state is set before the listener is attached, so restoring it does not trigger a
            // write back.
            if (datas.get(position).is_checked){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
            checkBox.setText(datas.get(position).name);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        datas.get(position).is_checked=true;
                    }else {
                        datas.get(position).is_checked=false;
                    }
                }
            });
            return view;
        }
    }
    /**
     * Uploads element index+1 of path_gird and, on success, calls itself with the next index, so
     * the uploads run strictly one at a time. Each call builds its own OSS client from BaseConfig.
     */
    private void uploadGridOss(int index, List<String> path_gird) {
        final int finalIndex = index + 1;
        final int size = path_gird.size();
        String endpoint= BaseConfig.URL;
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(BaseConfig.User, BaseConfig.Key);
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        // 构造上传请求
        final String pic_path = path_gird.get(finalIndex);
        // The extension is the text after the last dot, e.g. "/sdcard/a.b.jpg" gives "jpg".
        String pic_arr[] = pic_path.split("[.]");
        // Object name is the stored "login" preference, then the current time in milliseconds,
        // then the extension.
        final String pic_name = PreferenceManager.getDefaultSharedPreferences(MyApplication.context)
                .getString("login", "")+
                System.currentTimeMillis() + "." + pic_arr[pic_arr.length - 1];
        PutObjectRequest put = new PutObjectRequest(BaseConfig.Name, pic_name, pic_path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("成功", "成功");

                gird_upload_path.add(pic_name);
                // With 3 photos, the calls upload indexes 0, 1 and 2, and once index 2 == size-1
                // the appeal is posted.
                if (finalIndex == size - 1) {
                    upload();
                } else {
                    uploadGridOss(finalIndex, path_gird);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // A failure ends the chain without calling upload(); the names already uploaded
                // stay in gird_upload_path until the next submit clears them.
                if (dialog != null) {
                    dialog.dismiss();
                }
                showFailedToast("上传oss服务器失败");
                // 请求异常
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
        //处理多图片选择的结果
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1004 matches the request code used in showImgPopUp; the picked paths are
                // appended to the adapter list that submit uploads.
                case 1004:
                    ArrayList<String> img_url = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    choosePictureAdapter.list.addAll(img_url);
                    choosePictureAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    /**
     * Opens the photo picker with room only for the remaining slots, e.g. with 1 photo already
     * attached it allows 2 more.
     */
    public void showImgPopUp() {
        PhotoPicker.builder()
                .setPhotoCount(3-choosePictureAdapter.getList().size())
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(this, 1004);
    }
}
