/*
 * Shows the current ride on an AMap map: it asks the server for the ongoing trip's points, draws
 * them as one polyline, puts a marker on the last point and animates the camera onto it. The
 * layout and the ButterKnife binding are done in getIntentData, and loadXml is left empty. The
 * MapView is given onCreate with the saved state there and onDestroy when the screen is destroyed.
 * A LogoutEvent posted anywhere closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.FeiYongDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 查看当前骑行的位置：骑行轨迹和最后一个点
 */
public class LookWeiZhiActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.mapView)
    MapView mapView;

    private AMap aMap;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_look_weizhi);
        ButterKnife.bind(this);
        // The MapView has to receive the activity's saved state through its own onCreate before
        // its map can be used.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void loadXml() {

    }

    @Override
    protected void initView() {
        title.setText("查看位置");
        aMap = mapView.getMap();
        // Paired with the unregister in onDestroy; EventBus throws if the same object registers
        // twice.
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

    @Override
    protected void initData() {
        showDialog();
        // 当前行程的费用和轨迹点
        ApiServiceSupport.getInstance().getUserAction().Cycling().enqueue(new WrapperCallback<FeiYongDao>() {
            @Override
            public void onHttpFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(FeiYongDao feiYongDao, Response response) {
                hideDialog();
                List<LatLng> points = new ArrayList<>();
                // Server points carry lat and lng as strings and are converted in order, so the
                // list keeps the trip's order.
                for (FeiYongDao.FeiYong.LatLng point : feiYongDao.getEntity().lant) {
                    points.add(new LatLng(Double.parseDouble(point.lat), Double.parseDouble(point.lng)));
                }
                // With no points nothing is drawn and the camera stays where it was. With three
                // points, the line joins all three, the marker sits on the third and the camera
                // zooms to level 17 over 1000 ms.
                if (points.size() > 0) {
                    LatLng last = points.get(points.size() - 1);
                    aMap.addPolyline(new PolylineOptions().color(getResources().getColor(R.color.over)).addAll(points).width(10));
                    aMap.addMarker(new MarkerOptions().position(last).icon(BitmapDescriptorFactory.fromResource(R.mipmap.weizhidingwei)));
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(last, 17f), 1000, null);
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
    }
}
