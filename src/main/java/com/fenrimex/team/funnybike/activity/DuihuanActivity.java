/*
 * Points exchange screen. It loads the exchange options from the ilist call into DuiHuanAdapter,
 * and pull-to-refresh repeats that same load. A click handled by this activity reads the row
 * position from the view's cb_item_tag tag and asks for confirmation, showing the points and the
 * money for that row. Confirming calls exchange with the row's id, then opens
 * DuihuanResultActivity with type "1" on success or "2" on a server-reported failure. The screen
 * closes on FinishDuihuanEvent or LogoutEvent.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.DuiHuanAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.DuihuanList;
import com.fenrimex.team.funnybike.bean.DuihuanListDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.FinishDuihuanEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class DuihuanActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    /**
     * Shown at the end of initView and dismissed by whichever ilist callback runs; it is reused
     * for the exchange request.
     */
    private Dialog dialog;

    @BindView(R.id.back)
    ImageView back;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.recycleView)
    RecyclerView recyclerView;

    @BindView(R.id.BGARefreshLayout)
    BGARefreshLayout bgaRefreshLayout;

    private DuiHuanAdapter adapter;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_duihuan);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        title.setText("积分兑换");
        EventBus.getDefault().register(this);

        dialog = ProgressDialogHandle.getProgressDialog(this, null);

        //下拉刷新
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        bgaRefreshLayout.setDelegate(this);
        //设置RecyclerView
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new DuiHuanAdapter(this);
        recyclerView.setAdapter(adapter);

        // The first load shows the dialog; refreshes reuse only the refresh header, but every
        // callback still calls dismiss.
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(FinishDuihuanEvent success) {
        finish();
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent success) {
        finish();
    }

    /**
     * Same list the adapter receives; onClick indexes it by position, so a click before the first
     * successful load finds it null.
     */
    private List<DuihuanList> datas;
    @Override
    protected void initData() {
        // All four callbacks dismiss the dialog and end refreshing, so neither a spinner nor a
        // pull header is left running on any outcome.
        ApiServiceSupport.getInstance().getUserAction().ilist().enqueue(new WrapperCallback<DuihuanListDao>() {
            @Override
            public void onHttpFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
                bgaRefreshLayout.endRefreshing();
            }

            @Override
            public void onSuccess(DuihuanListDao duihuanListDao, Response response) {
                dialog.dismiss();
                datas = duihuanListDao.getEntity();
                bgaRefreshLayout.endRefreshing();
                // initDatas receives the whole list on each load, including each refresh.
                adapter.initDatas(duihuanListDao.getEntity());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                showFailedToast(message);
                bgaRefreshLayout.endRefreshing();
            }

            @Override
            public void onNoMoreDatas(String message) {
                dialog.dismiss();
                showWarningToast(message);
                bgaRefreshLayout.endRefreshing();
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

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Refresh reruns the full first-page load.
        initData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false means no load-more request is started, so the whole list comes from
        // initData.
        return false;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer row position; unboxing a missing tag throws
        // NullPointerException.
        final int postion = (int) v.getTag(R.id.cb_item_tag);
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("积分兑换")
                .setContentText("确认" + datas.get(postion).integral + "积分兑换¥" + datas.get(postion).money + "?")
                .setConfirmText("确     定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The confirm dialog closes before the progress dialog appears, so the two
                        // are never shown together.
                        sweetAlertDialog.dismissWithAnimation();
                        dialog.show();
                        // Only the row id is sent; the amounts shown above are not part of the
                        // request.
                        ApiServiceSupport.getInstance().getUserAction().exchange(datas.get(postion).id).enqueue(new WrapperCallback<None>() {
                            @Override
                            public void onHttpFailed(String message) {
                                dialog.dismiss();
                                showFailedToast(message);
                            }

                            @Override
                            public void onSuccess(None none, Response response) {
                                // On success the result screen opens on top of this one, which
                                // stays open beneath it.
                                dialog.dismiss();
                                Intent intent = new Intent(DuihuanActivity.this, DuihuanResultActivity.class);
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            }

                            @Override
                            public void onFailed(String message) {
                                dialog.dismiss();
                                showFailedToast(message);
                                // A server-reported failure opens the result screen with type "2",
                                // while onHttpFailed above only shows a toast.
                                Intent intent = new Intent(DuihuanActivity.this, DuihuanResultActivity.class);
                                intent.putExtra("type", "2");
                                startActivity(intent);
                            }
                        });
                    }
                })
                .setCancelText("取     消")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }
}
