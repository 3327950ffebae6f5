/*
 * Shows the user's invite code and, from the button, opens a four-item share menu anchored on it.
 * If the two WEIXIN targets are chosen while that app is missing, the flow stops at an install
 * prompt. Otherwise the code is sent through the sharing library's ShareAction. The outcome
 * reaches umShareListener, which toasts and, on success, reports the share to the server.
 * onActivityResult must forward to UMShareAPI for that callback to arrive back from the other app.
 * A LogoutEvent closes the screen while it is registered.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenrimex.team.basetools.utils.ToastUtils;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.utils.SharetextUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import me.wangyuwei.flipshare.FlipShareView;
import me.wangyuwei.flipshare.ShareItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * Invite friends: shows my invite code (pref "my_code", saved by MineActivity) and shares it. A
 * finished share is reported to common/share.
 */
public class InviteActivity extends BaseActivity {
    /**
     * The app's page, the same one the bikes' QR codes lead to.
     */
    private static final String URL = "http://www.bikeshare.example/main/app.html";

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.code)
    TextView code;
    @BindView(R.id.btn)
    Button btn;
    /**
     * Replaced by a new menu each time the button is pressed.
     */
    FlipShareView share;
    private SharedPreferences sp;
    /**
     * Read once in initView. It is "" when the preference was never saved, and then an empty code
     * is both shared and reported.
     */
    private String mycode;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_invite);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("邀请好友");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mycode = sp.getString("my_code", "");
        code.setText(mycode);
        // Paired with the unregister in onDestroy, so only a live screen reacts to logout.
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
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShared();
            }
        });
    }

    /**
     * Same menu as MessageDetailsActivity: 0 WEIXIN, 1 WEIXIN_CIRCLE, 2 QQ, 3 QZONE.
     */
    private void initShared() {
        // The order of the addItem calls fixes the positions that onItemClick switches on.
        // Reordering the items without the switch would send shares to the wrong target.
        share = new FlipShareView.Builder(this, btn)
                .addItem(new ShareItem("微信", Color.WHITE, 0xff43549c, BitmapFactory.decodeResource(getResources(), R.mipmap.fenxiangweixin)))
                .addItem(new ShareItem("朋友圈", Color.WHITE, 0xff4999f0, BitmapFactory.decodeResource(getResources(), R.mipmap.fenxiangpyq)))
                .addItem(new ShareItem("QQ", Color.WHITE, 0xffd9392d, BitmapFactory.decodeResource(getResources(), R.mipmap.fenxiangqq)))
                .addItem(new ShareItem("QQ空间", Color.WHITE, 0xff57708a, BitmapFactory.decodeResource(getResources(), R.mipmap.fenxiangkongj)))
                .setBackgroundColor(0x60000000)
                .setItemDuration(300)
                .setSeparateLineColor(0x30000000)
                .setAnimType(2)
                .create();
        share.setOnFlipClickListener(new FlipShareView.OnFlipClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions outside 0 to 3 do nothing.
                switch (position) {
                    case 0:
                        shareTo(SHARE_MEDIA.WEIXIN);
                        break;
                    case 1:
                        shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 2:
                        shareTo(SHARE_MEDIA.QQ);
                        break;
                    case 3:
                        shareTo(SHARE_MEDIA.QZONE);
                        break;
                }
            }

            @Override
            public void dismiss() {

            }
        });
    }

    private void shareTo(SHARE_MEDIA platform) {
        // The two WeChat targets need WeChat installed; otherwise its store page is offered.
        if ((platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
                && !PayXingChenActivity.isWeixinAvilible(this)) {
            // Confirm opens the store page through ACTION_VIEW, and cancel just closes the dialog;
            // neither one shares.
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("您还未安装微信")
                    .setContentText("是否前去下载安装?")
                    .setConfirmText("确     定")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    })
                    .setCancelText("取     消")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    }).show();
            // Stops here, so no share is attempted without the app.
            return;
        }
        // The app icon is the shared image, the text ends with the invite code and the link target
        // is URL.
        UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
        // share hands off to the target app, and the outcome comes back later through
        // umShareListener.
        new ShareAction(this).setPlatform(platform)
                .withText(SharetextUtils.content + ",注册时填写我的邀请码:" + mycode)
                .withTitle(SharetextUtils.Title)
                .withMedia(image)
                .withTargetUrl(URL)
                .setCallback(umShareListener).share();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the sharing library so it can finish shares that return through an
        // activity result and then call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only onResult reports to the server; an error shows a toast and a cancel does nothing, so
     * neither one is counted.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // ToastUtils shows this through BaseConfig.context, not through this activity.
            ToastUtils.showSucessToast("分享成功");
            sharedAction();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showFailedToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Reports the share: category "1" is taken as the invite share, the record being my invite
     * code.
     */
    private void sharedAction() {
        // Nothing happens on success, and a failure only shows the server or network message; the
        // report is not retried.
        ApiServiceSupport.getInstance().getUserAction().commonShared("1", mycode).enqueue(new WrapperCallback<None>() {
            @Override
            public void onSuccess(None none, Response response) {

            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
            }

            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
            }
        });
    }
}
