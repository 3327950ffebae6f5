/*
 * Shows the details of one appeal, chosen by the "id" extra of the starting intent. getIntentData
 * reads the id, loadXml sets the layout and binds the views, and initView creates the progress
 * dialog. initData then requests the details and fills in the appeal's title, content and creation
 * time, along with the reply and its update time. A LogoutEvent closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.SDetailDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class JinduDetailsActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.title1)
    TextView title1;
    @BindView(R.id.content1)
    TextView content1;
    @BindView(R.id.time1)
    TextView time1;
    @BindView(R.id.content2)
    TextView content2;
    @BindView(R.id.time2)
    TextView time2;
    private String id;
    private Dialog dialog;
    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        // The id is read as-is; a missing extra yields null, which is passed unchanged to the
        // details request.
        id=getIntent().getStringExtra("id");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_jindu_detail);
        // Binding happens here, so the views are assigned before initView sets the title.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        title.setText("客户服务");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent logoutEvent) {
        finish();
    }
    @Override
    protected void initData() {

        // Every callback dismisses the dialog; success splits the entity into the question block
        // (title1, content1, time1) and the reply block (content2, time2).
        ApiServiceSupport.getInstance().getUserAction().aDetails(id).enqueue(new WrapperCallback<SDetailDao>() {
            @Override
            public void onHttpFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
            }
            @Override
            public void onSuccess(SDetailDao sDetailDao, Response response) {
                dialog.dismiss();
                content1.setText(sDetailDao.getEntity().content);
                title1.setText(sDetailDao.getEntity().title);
                time1.setText(sDetailDao.getEntity().created_at);
                content2.setText(sDetailDao.getEntity().reply);
                time2.setText(sDetailDao.getEntity().updated_at);
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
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
    }

}
