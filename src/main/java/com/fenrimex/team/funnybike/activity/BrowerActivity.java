/*
 * The customer-service report screen takes an address from the intent and shows it read-only. The
 * user types a remark and picks one fault photo and one placement photo. On submit, the inputs are
 * checked, then both photo sets are compressed one after the other. Each file is uploaded to OSS
 * in turn, fault photos first and then placement photos, and the generated object names are
 * collected in two shared lists. After the last upload, an appeal request carries the remark, the
 * joined names, the address and the journal id. On success it posts CheckTripEvent and closes.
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
import com.fenrimex.team.funnybike.adapter.BrowerGridAdapter;
import com.fenrimex.team.funnybike.adapter.BrowerListAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnMultiCompressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class BrowerActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.ma)
    EditText ma;
    @BindView(R.id.etquestion)
    EditText etquestion;
    @BindView(R.id.last)
    TextView last;
    @BindView(R.id.gridview_img)
    MyGridView gridviewGrid;
    @BindView(R.id.gridview_list)
    MyGridView gridviewList;
    @BindView(R.id.submit)
    Button submit;

    private BrowerGridAdapter browerGridAdapter;
    private BrowerListAdapter browerListAdapter;
    /**
     * Taken from the "id" extra and sent as the journal id argument of Appeal.
     */
    private String journal_id;
    private Dialog dialog;
    /**
     * Object names of the uploaded fault photos, appended by uploadGridOss callbacks in upload
     * order; list_upload_path does the same for placement photos.
     */
    private List<String> gird_upload_path = new ArrayList<>();
    private List<String> list_upload_path = new ArrayList<>();
    /**
     * Taken from the "details" extra; it pre-fills the address field and is the only source of
     * that field's text.
     */
    private String details;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        journal_id = getIntent().getStringExtra("id");
        details = getIntent().getStringExtra("details");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_brower);
        ButterKnife.bind(this);
        // The address field is filled from the intent and then disabled, so the empty-address
        // check in submit depends only on the "details" extra.
        ma.setText(details);
        ma.setEnabled(false);
    }

    @Override
    protected void initView() {
        title.setText("客户服务");
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        browerListAdapter = new BrowerListAdapter(this);
        browerGridAdapter = new BrowerGridAdapter(this);
        gridviewGrid.setAdapter(browerGridAdapter);
        gridviewList.setAdapter(browerListAdapter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent message){
        finish();
    }

    @Override
    protected void initData() {

    }

    /**
     * The picker limit is 1 minus the number of placement photos already chosen: 0 chosen allows
     * 1, 1 chosen allows 0. Request code 1004 sends the result to browerListAdapter in
     * onActivityResult.
     */
    public void showImgPopUp() {
        PhotoPicker.builder()
                .setPhotoCount(1 - browerListAdapter.getList().size())
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(this, 1004);
    }

    /**
     * Same as showImgPopUp, but for the fault photos: the count comes from browerGridAdapter and
     * the result returns under request code 1005.
     */
    public void showImgPop() {
        PhotoPicker.builder()
                .setPhotoCount(1 - browerGridAdapter.getList().size())
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(this, 1005);
    }


    @Override
    protected void registerListener() {
        etquestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows 140 minus the typed length; 12 characters give "128字" and 150
                // give "-10字".
                last.setText((140 - editable.toString().length()) + "字");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: address, remark, fault photos, placement photos. The first
                // failing check shows its warning and stops before anything is uploaded.
                if (ma.getText().toString().equals("")){
                    showWarningToast("请输入地址");
                    return;
                }
                if (etquestion.getText().toString().equals("")){
                    showWarningToast("请输入备注内容");
                    return;
                }
                if (browerGridAdapter.list.size() == 0){
                    showWarningToast("请选择车辆故障图片");
                    return;
                }
                if (browerListAdapter.list.size() == 0){
                    showWarningToast("请选择车辆放置图片");
                    return;
                }
                // Drops names left by an earlier submit that failed partway, so the report lists
                // only this run's uploads.
                gird_upload_path.clear();
                list_upload_path.clear();
                DoAction();
            }
        });
    }

    /**
     * The dialog is shown, and each adapter path becomes a File. The fault set is compressed
     * first, and the placement set only after that succeeds. Upload starts with both compressed
     * lists. A compression error at either stage dismisses the dialog and shows a failure toast.
     */
    private void DoAction() {


        if (dialog != null) {
            dialog.show();
        }

        final List<File> girdFile = new ArrayList<>();
        final List<File> listFile = new ArrayList<>();

        for (String gird: browerGridAdapter.list){
            File file = new File(gird);
            girdFile.add(file);
        }

        for (String gird: browerListAdapter.list){
            File file = new File(gird);
            listFile.add(file);
        }

        Luban.compress(this, girdFile)
                .putGear(4)
                .launch(new OnMultiCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final List<File> gird) {

                        // This compression is nested in the outer success callback, so it starts
                        // only after the fault set is done; gird is final so the inner callback
                        // can pass it on.
                        Luban.compress(BrowerActivity.this, listFile)
                                .putGear(4)
                                .launch(new OnMultiCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(List<File> list) {
                                        upload(gird,list);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dialog.dismiss();
                                        showFailedToast("图片压缩失败");
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        showFailedToast("图片压缩失败");
                    }
                });
    }


    /**
     * Converts the compressed files back into path strings for the upload chain.
     */
    private void upload(List<File> grid, List<File> list) {
        List<String> path_gird = new ArrayList<>();
        List<String> path_list = new ArrayList<>();
        for (File girds:grid){
            path_gird.add(girds.getPath());
        }

        for (File lists:list){
            path_list.add(lists.getPath());
        }
        Log.e("path_list",path_list.toString());
        Log.e("path_gird",path_gird.toString());
        // The chain starts at -1 because uploadGridOss uploads index + 1, so this first call
        // handles element 0.
        uploadGridOss(-1, path_gird,path_list);
    }

    /**
     * Uploads one fault photo per call: index is the position already done, and finalIndex = index
     * + 1 is uploaded now. A new OSS client is built from BaseConfig on each call.
     * path_gird.get(0) needs at least one entry, and submit refuses an empty fault-photo list.
     */
    private void uploadGridOss(final int index, final List<String> path_gird,final List<String> path_list) {
        final int finalIndex = index + 1;
        final int size = path_gird.size();
        String endpoint = BaseConfig.URL;
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(BaseConfig.User, BaseConfig.Key);
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        final String path = path_gird.get(finalIndex);
        // The regex [.] splits on literal dots, and the last piece becomes the extension; a path
        // with no dot gives a one-piece array, so the whole path is used.
        String[] split = path.split("[.]");
        // Object name = saved "login" value + current milliseconds + "." + extension; login "u1",
        // time 1700 and "a.jpg" give "u11700.jpg".
        final String pic_name = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("login", "")  + System.currentTimeMillis() + "." + split[split.length - 1];

        PutObjectRequest put = new PutObjectRequest(BaseConfig.Name, pic_name, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // 此处可以更新进度条的显示
            }
        });

        // The next upload starts only from inside this success callback, so uploads run one at a
        // time and the names are added in path order.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                Log.e("成功","成功");
                gird_upload_path.add(pic_name);
                // With size 2, index -1 uploads element 0 and recurses with 0; then element 1
                // matches size - 1, so the placement chain starts at -1.
                if (finalIndex == size-1){
                    uploadListOss(-1,path_list);
                }else{
                    uploadGridOss(finalIndex,path_gird,path_list);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // A failure ends the chain: the dialog closes, no later uploads run, and no appeal
                // is sent.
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

    /**
     * Works like uploadGridOss for placement photos. After the last one is stored, uploadContent
     * is scheduled instead of another upload.
     */
    private void uploadListOss(final int index, final List<String> path_list) {
        final int finalIndex = index + 1;
        final int size = path_list.size();
        String endpoint = BaseConfig.URL;
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(BaseConfig.User, BaseConfig.Key);
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
        final String path = path_list.get(finalIndex);
        String[] split = path.split("[.]");
        final String pic_name = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("login", "")  + System.currentTimeMillis() + "." + split[split.length - 1];

        PutObjectRequest put = new PutObjectRequest(BaseConfig.Name, pic_name, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // 此处可以更新进度条的显示
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                list_upload_path.add(pic_name);
                Log.e("成功1", String.valueOf(list_upload_path.size()));
                Log.e("path_gird.size", String.valueOf(gird_upload_path.size()));
                // When the last placement photo is done, both name lists are complete, because the
                // fault chain finished before this chain began.
                if (finalIndex == size-1){

                    // uploadContent runs only when dialog is non-null; runOnUiThread moves it onto
                    // the main thread, where it reads the text fields.
                    if (dialog != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadContent();
                            }
                        });
                    }
                }else{
                    uploadListOss(finalIndex,path_list);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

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

    /**
     * Each name list is joined into one string for the Appeal call. Of the thirteen arguments, the
     * remark, placement names, "4", journal id, fault names and address are passed; the rest are
     * empty strings.
     */
    private void uploadContent() {
        String girdimg = "";
        for (String s: gird_upload_path){
            // Names are joined with no separator, so ["a.jpg","b.jpg"] becomes "a.jpgb.jpg"; with
            // the one-photo picker limit, each string holds a single name.
            girdimg += s;
        }

        String listimg = "";
        for (String s: list_upload_path){
            listimg += s;
        }

        ApiServiceSupport.getInstance().getUserAction().Appeal("", etquestion.getText().toString(),
                listimg,"4",journal_id,"",girdimg,ma.getText().toString(),"","","","","").enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(None none, Response response) {
                dialog.dismiss();
                showSuccessToast("问题提交成功,稍后我们会联系您");
                // Any CheckTripEvent subscribers are notified before this screen closes.
                EventBus.getDefault().post(new CheckTripEvent());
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
     * Picker results are sent to an adapter by request code: 1004 goes to the placement list and
     * 1005 to the fault list. New paths are appended and the grid is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or any other request code, leaves both lists unchanged; on RESULT_OK,
        // data must carry the selected-photos extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004) {
            List<String> img_url = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            browerListAdapter.list.addAll(img_url);
            browerListAdapter.notifyDataSetChanged();
        }else if (resultCode == Activity.RESULT_OK && requestCode == 1005) {
            List<String> img_url = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            browerGridAdapter.list.addAll(img_url);
            browerGridAdapter.notifyDataSetChanged();
        }
    }
}
