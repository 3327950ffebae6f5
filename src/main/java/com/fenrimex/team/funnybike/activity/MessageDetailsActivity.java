/*
 * Shows one message page in a WebView and lets the user share that page's link to four social
 * targets. getIntentData fills url and name from the launching Intent, and initData loads url and
 * uses both later in the share actions, so getIntentData must run before initData. Tapping the
 * right icon builds a FlipShareView menu. Each menu item runs a ShareAction whose outcome is
 * reported through umShareListener, and onActivityResult forwards the result needed for that.
 * EventBus registration in initView, paired with unregistering in onDestroy, lets a LogoutEvent
 * close the page.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenrimex.team.basetools.utils.ToastUtils;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.base.BaseActivity;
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

/**
 * @important 消息详情
 */
public class MessageDetailsActivity extends BaseActivity {

    /**
     * Share menu, built again on every tap of the right icon and anchored to that icon.
     */
    FlipShareView share;

    @BindView(R.id.back)
    ImageView back;
    /**
     * Set from the "url" extra. The same value is loaded into the WebView and sent as the target
     * link of every share.
     */
    private String url = "";
    /**
     * getIntentData always overwrites this with the "title" extra, so this text only holds until
     * that runs. It becomes the share body text.
     */
    private String name = "快来下载我们的应用吧";
    /**
     * Share title, taken from SharetextUtils rather than from the Intent.
     */
    private String title = SharetextUtils.Title;

    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.common_icon_right)
    ImageView right;
    @BindView(R.id.title)
    TextView title1;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        // The extra keys "url" and "title" must match the keys the launching screen uses.
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("title");
    }

    @Override
    protected void loadXml() {
        // The layout must contain the back, webview, common_icon_right and title views bound
        // above, or binding fails.
        setContentView(R.layout.activity_agreement);
    }

    @Override
    protected void initView() {
        // Binding must come before any bound field is used, including the heading text on the next
        // line.
        ButterKnife.bind(this);

        // The heading is always this fixed text. The message's own title goes only into the share
        // text.
        title1.setText("消息详情");
        // Without registering, the @Subscribe method below never receives LogoutEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // JavaScript is switched on so scripts in the loaded message page can run.
        webview.getSettings().setJavaScriptEnabled(true);
        // Links clicked in the page are routed through MyWebViewClient instead of the default
        // handling.
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl(url);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh menu and image, so nothing from an earlier tap is
                // reused.
                initShared();
            }
        });

    }

    /**
     * 初始化分享图标
     **/
    private void initShared() {
        // The app icon bitmap is wrapped once here and used as the share thumbnail for all four
        // targets.
        final UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
        // The order of addItem calls sets the positions handled below: 0 WeChat, 1 Moments, 2 QQ,
        // 3 QQ Zone.
        share = new FlipShareView.Builder(this, right)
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
                // The position comes from the item order in the builder. Any position outside 0..3
                // matches no case and does nothing.
                switch (position) {
                    case 0:
                        // The install check uses a static helper on PayXingChenActivity. If it
                        // returns false, a dialog offers the store page instead of sharing.
                        if (PayXingChenActivity.isWeixinAvilible(MessageDetailsActivity.this)) {
                            new ShareAction(MessageDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withText(name)
                                    .withTitle(title)
                                    .withMedia(image)
                                    .withTargetUrl(url)
                                    .setCallback(umShareListener).share();
                        }else {
                            new SweetAlertDialog(MessageDetailsActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("您还未安装微信")
                                    .setContentText("是否前去下载安装?")
                                    .setConfirmText("确     定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // Opens the store listing for the package named in the
                                            // market URI. The dialog is dismissed first.
                                            Uri uri = Uri.parse("market://details?id=" + "com.tencent.mm");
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
                        }
                        break;
                    case 1:
                        // Same flow as case 0, but the share goes to the WEIXIN_CIRCLE platform.
                        if (PayXingChenActivity.isWeixinAvilible(MessageDetailsActivity.this)) {
                            new ShareAction(MessageDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withText(name)
                                    .withTitle(title)
                                    .withMedia(image)
                                    .withTargetUrl(url)
                                    .setCallback(umShareListener).share();
                        }else {
                            new SweetAlertDialog(MessageDetailsActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("您还未安装微信")
                                    .setContentText("是否前去下载安装?")
                                    .setConfirmText("确     定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            Uri uri = Uri.parse("market://details?id=" + "com.tencent.mm");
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
                        }
                        break;
                    case 2:
                        // QQ and QQ Zone share directly, with no install check beforehand.
                        new ShareAction(MessageDetailsActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                .withText(name)
                                .withTitle(title)
                                .withMedia(image)
                                .withTargetUrl(url)
                                .setCallback(umShareListener).share();
                        break;
                    case 3:
                        new ShareAction(MessageDetailsActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                .withText(name)
                                .withTitle(title)
                                .withMedia(image)
                                .withTargetUrl(url)
                                .setCallback(umShareListener).share();
                        break;
                }
            }

            // Closing the menu needs no extra handling.
            @Override
            public void dismiss() {

            }
        });
    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * 将返回结果交给UMShareAPI处理分享回调
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener serves all four ShareActions. Success and error each show a toast, and cancel
     * is silent.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         *
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showSucessToast("分享成功");
        }

        /**
         *
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showFailedToast("分享失败");
        }

        /**
         *
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };


    /**
     * 自定义WebViewClient，防止点击链接会跳转到手机自带浏览器
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded in this same view, and returning true tells the WebView that the
            // app has handled the navigation itself.
            view.loadUrl(url);
            return true;
        }
    }
    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        // A logout posted elsewhere closes this screen.
        finish();
    }
}
