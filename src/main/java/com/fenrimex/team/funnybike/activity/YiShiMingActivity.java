/*
 * Shows the user's verified real name, ID number and the front and back ID photos. initView binds
 * the views, sets the title and subscribes to EventBus. initData requests UserInfo; on success it
 * fills in the text, records each photo URL and loads both into the image views with Glide.
 * Tapping a photo opens PhotoPop on its one-URL list. FinishPayEvent and LogoutEvent both close
 * the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.LoginDao;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.pop.PhotoPop;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * Read-only real-name screen. The name, ID number and both ID photos come from the UserInfo call.
 */
public class YiShiMingActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView commonNorightBack;
    @BindView(R.id.title)
    TextView commonNorightTitle;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.lin_name)
    LinearLayout linName;
    @BindView(R.id.id)
    TextView id;
    @BindView(R.id.lin_id)
    LinearLayout linId;
    @BindView(R.id.lin_photo)
    LinearLayout linPhoto;
    @BindView(R.id.ivz)
    ImageView ivz;
    @BindView(R.id.ivf)
    ImageView ivf;
    @BindView(R.id.btn)
    Button btn;
    /**
     * Each list gains one URL per successful UserInfo answer and is read at index 0. It stays
     * empty until then, which is what the click handlers check for.
     */
    private ArrayList<String> frontPhotos = new ArrayList<String>();
    private ArrayList<String> backPhotos = new ArrayList<String>();

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yishiming);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        commonNorightTitle.setText("实名认证");
        EventBus.getDefault().register(this);
    }


    /**
     * Closes this screen when a deposit payment completes, including the Alipay success path in
     * YaJinActivity that posts this event.
     */
    @Subscribe
    public void onEventMainThread(FinishPayEvent event) {
        finish();
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }


    @Override
    protected void initData() {
        ApiServiceSupport.getInstance().getUserAction().UserInfo().enqueue(new WrapperCallback<LoginDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
            }

            @Override
            public void onSuccess(LoginDao loginDao, Response response) {
                // Glide refuses a load for a screen destroyed before the answer came.
                if (isDestroyed()) {
                    return;
                }
                name.setText(loginDao.getEntity().realname);
                id.setText(loginDao.getEntity().identified_no);
                // Each URL is added to its list first and then read back at index 0, so the image
                // view and the viewer use the same URL.
                frontPhotos.add(loginDao.getEntity().id_positive_img);
                backPhotos.add(loginDao.getEntity().id_reverse_img);
                Glide.with(YiShiMingActivity.this).load(frontPhotos.get(0)).into(ivz);
                Glide.with(YiShiMingActivity.this).load(backPhotos.get(0)).into(ivf);

            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
            }
        });
    }


    @Override
    protected void registerListener() {

        commonNorightBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Tapping a photo opens the full-size viewer at the first entry of that photo's list.
        ivz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty before the answer arrives or after a failed request; in that
                // case the user gets a "no image" toast instead of an empty viewer.
                if (frontPhotos.size() != 0) {
                    PhotoPop.showPhoto(YiShiMingActivity.this, 0, frontPhotos);
                } else {
                    showFailedToast("暂无图片");
                }
            }
        });

        ivf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backPhotos.size() != 0) {
                    PhotoPop.showPhoto(YiShiMingActivity.this, 0, backPhotos);
                } else {
                    showFailedToast("暂无图片");
                }
            }
        });
    }
}
