/*
 * Lists the user's own appeals in a RecyclerView inside a BGARefreshLayout. Page 1 loads on start
 * and on pull-down, and the next page loads on pull-up. loadDatas replaces the shared list and
 * loadMore appends to it. The adapter holds that same list, so each result ends with setDatas and
 * notifyDataSetChanged. Both paths share the page counter, and a LogoutEvent closes the page.
 */
package com.fenrimex.team.funnybike.activity;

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

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.JinduListAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.ShenSuDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * Paged list of my appeals, with pull-to-refresh and load-more. A row opens
 * JinduDetailsActivity (JinduListAdapter passes the appeal's "id").
 */
public class ShenSuListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.BGARefreshLayout)
    BGARefreshLayout bgaRefreshLayout;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    JinduListAdapter adapter;
    /**
     * Rows shown by the adapter. The same instance goes to JinduListAdapter.setDatas, so appends
     * in loadMore change the adapter's rows directly, while a refresh swaps in a new list.
     */
    private List<ShenSuDao.ShenSu> list = new ArrayList<>();
    /**
     * Last page requested, counting from 1. loadDatas resets it to 1, and loadMore advances it
     * before sending its request.
     */
    private int page = 1;
    /**
     * Appeal type asked of user/myappeal; empty asks for every type. Nothing in the app files a
     * credit appeal of its own (credit_id is always sent empty), so the list holds every appeal the
     * user filed: fault, unlock, return and question reports.
     */
    private String type = "";

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_shensu_list);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("我的申诉");
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        bgaRefreshLayout.setDelegate(this);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new JinduListAdapter(this);
        recyclerView.setAdapter(adapter);
        // The subscription lasts until the unregister in onDestroy, so a logout can close this
        // list while it is open.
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
        loadDatas();
    }

    /**
     * Fetches page 1 and replaces all rows. Each callback ends the refreshing header, so the
     * spinner stops whether the call succeeds, fails or finds nothing.
     */
    private void loadDatas() {
        page = 1;
        ApiServiceSupport.getInstance().getUserAction().Myappeal(page + "", type).enqueue(new WrapperCallback<ShenSuDao>() {
            @Override
            public void onHttpFailed(String message) {
                bgaRefreshLayout.endRefreshing();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(ShenSuDao shenSuDao, Response response) {
                bgaRefreshLayout.endRefreshing();
                // The server's list becomes the shared list, and a later loadMore appends to this
                // very object.
                list = shenSuDao.getEntity();
                adapter.setDatas(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                bgaRefreshLayout.endRefreshing();
                showFailedToast(message);
            }

            @Override
            public void onNoMoreDatas(String message) {
                bgaRefreshLayout.endRefreshing();
                // With no appeals at all, an empty list replaces any rows from an earlier load.
                list = new ArrayList<>();
                adapter.setDatas(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks for the page after the last one. On network or server failure the counter is rolled
     * back, so the next pull-up asks for the same page again: if page 3 fails, page drops back to
     * 2 and the retry asks for 3.
     */
    private void loadMore() {
        page++;
        ApiServiceSupport.getInstance().getUserAction().Myappeal(page + "", type).enqueue(new WrapperCallback<ShenSuDao>() {
            @Override
            public void onHttpFailed(String message) {
                page--;
                bgaRefreshLayout.endLoadingMore();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(ShenSuDao shenSuDao, Response response) {
                bgaRefreshLayout.endLoadingMore();
                // Appends to the list the adapter already holds; setDatas passes the same
                // reference again.
                list.addAll(shenSuDao.getEntity());
                adapter.setDatas(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                page--;
                bgaRefreshLayout.endLoadingMore();
                showFailedToast(message);
            }

            @Override
            public void onNoMoreDatas(String message) {
                // Only the footer is closed here, and page keeps its advanced value.
                bgaRefreshLayout.endLoadingMore();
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down restarts from page 1 through loadDatas, dropping any pages added by load-more.
        loadDatas();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadMore();
        // Returning true tells BGARefreshLayout that loading has begun, so each loadMore callback
        // closes the footer with endLoadingMore.
        return true;
    }
}
