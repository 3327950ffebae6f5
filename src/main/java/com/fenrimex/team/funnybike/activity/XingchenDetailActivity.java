/*
 * Shows one ride: it fetches the ride's detail by the "id" extra, fills the time, cost and status
 * labels, draws the recorded track on an AMap map and fits the camera to it. The shown distance is
 * computed on the device from the track points, not read from the response. When the ride awaits
 * payment, a pay button opens PayXingChenActivity, and a FinishPayEvent or LogoutEvent closes this
 * page. The share button opens a flip menu whose item position picks an entry in platforms, and a
 * successful share is reported back with the ride id.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.bean.XingchengDetail;
import com.fenrimex.team.funnybike.bean.XingchengDetailtDao;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.util.AMapUtil;
import com.fenrimex.team.funnybike.utils.SharetextUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import me.wangyuwei.flipshare.FlipShareView;
import me.wangyuwei.flipshare.ShareItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 行程详情：轨迹、时间、里程、费用、状态；待支付时去支付；分享行程
 */
public class XingchenDetailActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.start)
    TextView start;
    @BindView(R.id.end)
    TextView end;
    @BindView(R.id.longtime)
    TextView longtime;
    @BindView(R.id.dis)
    TextView dis;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.btn_share)
    Button btnShare;

    private AMap aMap;
    /**
     * Ride id from the "id" extra. It is sent to the detail call, to the pay page and with the
     * share report.
     */
    private String journal_id = "";
    /**
     * 分享平台，与分享菜单的顺序一致
     */
    private SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    /**
     * Layout, view binding and the map's onCreate happen here, because this hook is the one given
     * savedInstanceState, which MapView.onCreate takes. The other hooks use the views bound here.
     */
    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        journal_id = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_xingchen_detail);
        ButterKnife.bind(this);
        mapView.onCreate(savedInstanceState);
    }

    /**
     * Empty, since the layout is already set in getIntentData.
     */
    @Override
    protected void loadXml() {

    }

    @Override
    protected void initView() {
        title.setText("行程详情");
        aMap = mapView.getMap();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        finish();
    }

    @Subscribe
    public void onEventMainThread(FinishPayEvent event) {
        // 支付完成后本页的待支付状态已过时
        finish();
    }

    @Override
    protected void initData() {
        // The dialog is hidden in each of the three callbacks.
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().jdetail(journal_id).enqueue(new WrapperCallback<XingchengDetailtDao>() {
            @Override
            public void onHttpFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(XingchengDetailtDao xingchengDetailtDao, Response response) {
                hideDialog();
                // Times, duration and money are shown as the server sends them; money only gets a
                // ¥ prefix, so 3.5 shows as ¥3.5.
                XingchengDetail entity = xingchengDetailtDao.getEntity();
                start.setText(entity.begin_time);
                end.setText(entity.end_time);
                longtime.setText(entity.time);
                money.setText("¥" + entity.money);
                // 0 骑行中 1 待支付 2 已完成 3 异常，同行程列表
                if (entity.status.equals("0")) {
                    // Statuses are compared as strings, and a value outside "0" to "3" leaves the
                    // label as the layout set it.
                    status.setText("骑行中");
                } else if (entity.status.equals("1")) {
                    status.setText("待支付");
                    // Only the awaiting-payment status shows the pay button, and nothing here
                    // hides it again.
                    btnPay.setVisibility(View.VISIBLE);
                } else if (entity.status.equals("2")) {
                    status.setText("已完成");
                } else if (entity.status.equals("3")) {
                    status.setText("异常");
                }
                // 里程为轨迹各段距离之和
                List<LatLng> points = new ArrayList<>();
                float distance = 0;
                // Location.distanceBetween writes the metres between two points into results[0],
                // and this one array is reused for every segment.
                float[] results = new float[1];
                for (XingchengDetail.Lant lant : entity.lant) {
                    LatLng point = new LatLng(lant.lat, lant.lng);
                    // The first point has no predecessor and adds nothing; each later point adds
                    // the distance from the point before it. For example, three points 120 m and
                    // 80 m apart give 200.
                    if (points.size() > 0) {
                        LatLng last = points.get(points.size() - 1);
                        Location.distanceBetween(last.latitude, last.longitude, point.latitude, point.longitude, results);
                        distance = distance + results[0];
                    }
                    points.add(point);
                }
                // The float sum is cut to whole metres before formatting (199.8 becomes 199), and
                // an empty track passes 0.
                dis.setText(AMapUtil.getFriendlyLength((int) distance));
                // With no points there is nothing to draw or frame, so the map keeps its starting
                // camera.
                if (points.size() > 0) {
                    aMap.addPolyline(new PolylineOptions().color(getResources().getColor(R.color.over)).addAll(points).width(10));
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : points) {
                        builder.include(point);
                    }
                    // Fits every track point into view with 50 px padding, animating over 1000 ms;
                    // null means there is no completion callback.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50), 1000, null);
                }
            }

            @Override
            public void onFailed(String message) {
                hideDialog();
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
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XingchenDetailActivity.this, PayXingChenActivity.class);
                // The payment page receives the ride under the key "journal_id", not "id".
                intent.putExtra("journal_id", journal_id);
                startActivity(intent);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShared();
            }
        });
    }

    /**
     * 分享菜单，同消息详情页
     */
    private void initShared() {
        // A new FlipShareView anchored to the share button is built on each tap, and the app icon
        // is the image for every platform.
        final UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
        FlipShareView share = new FlipShareView.Builder(this, btnShare)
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
                // position is the index of the tapped menu item and selects the same index in
                // platforms. Text, title and link come from SharetextUtils, and the outcome goes
                // to umShareListener.
                new ShareAction(XingchenDetailActivity.this).setPlatform(platforms[position])
                        .withText(SharetextUtils.content)
                        .withTitle(SharetextUtils.Title)
                        .withMedia(image)
                        .withTargetUrl(SharetextUtils.url)
                        .setCallback(umShareListener).share();
            }

            @Override
            public void dismiss() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI, which reports share outcomes to
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // 分享成功后领取积分
            shareAction();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showFailedToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Reports the share for this ride id. The success toast appears only once the server accepts
     * it, and both kinds of failure show the network or server message.
     */
    private void shareAction() {
        ApiServiceSupport.getInstance().getUserAction().shareSucess(journal_id).enqueue(new WrapperCallback<None>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
            }

            @Override
            public void onSuccess(None none, Response response) {
                showSuccessToast("分享成功");
            }

            @Override
            public void onFailed(String message) {
                showFailedToast(message);
            }
        });
    }
}
