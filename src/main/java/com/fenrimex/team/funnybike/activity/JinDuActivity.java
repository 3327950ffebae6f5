/*
 * Shows the user's appeals as a paged list with pull-to-refresh and load-more, 6 items per
 * request. A refresh calls loadDatas, which asks for page 1 and replaces the shown list. Load-more
 * calls loadMore, which asks for the next page and appends the results to that list. Both paths
 * end the matching layout animation in every callback. A LogoutEvent closes the screen.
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

public class JinDuActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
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
    private List<ShenSuDao.ShenSu> list = new ArrayList<>();
    /**
     * Page of the most recent request that did not fail; each refresh resets it to 1.
     */
    private int page=1;
    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }
    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_jindu);

    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("客户服务");
        // The true argument turns on the load-more footer, so onBGARefreshLayoutBeginLoadingMore
        // can be called.
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this,true));
        bgaRefreshLayout.setDelegate(this);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter=new JinduListAdapter(this);
        recyclerView.setAdapter(adapter);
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

    private void loadDatas() {
        page=1;
        // Page number and page size 6 are sent as strings.
        ApiServiceSupport.getInstance().getUserAction().Myappeal(page+"","6").enqueue(new WrapperCallback<ShenSuDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                bgaRefreshLayout.endRefreshing();
            }

            @Override
            public void onSuccess(ShenSuDao shenSuDao, Response response) {
                bgaRefreshLayout.endRefreshing();
                // The list is replaced by the response's own list, and later loadMore calls append
                // into this object.
                list=shenSuDao.getEntity();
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
                super.onNoMoreDatas(message);
                bgaRefreshLayout.endRefreshing();
                // An empty first page clears the adapter, but list still holds its earlier
                // contents.
                adapter.setDatas(null);
                adapter.notifyDataSetChanged();
            }
        });

    }
    private void loadMore() {
        // Incremented before the request and put back when the request fails.
        page++;
        ApiServiceSupport.getInstance().getUserAction().Myappeal(page+"","6").enqueue(new WrapperCallback<ShenSuDao>() {
            @Override
            public void onHttpFailed(String message) {
                page--;
                showFailedToast(message);
                bgaRefreshLayout.endLoadingMore();
            }

            @Override
            public void onSuccess(ShenSuDao shenSuDao, Response response) {
                bgaRefreshLayout.endLoadingMore();
                // Appends to the list set by the last successful refresh, or to the empty list
                // when no refresh has succeeded.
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
                // page stays incremented here, so after pages 1 and 2 and an empty page 3, the
                // next load-more asks for page 4.
                super.onNoMoreDatas(message);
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        loadDatas();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        loadMore();
        // Returning true keeps the layout in its loading-more state until endLoadingMore is called
        // from a callback of loadMore.
        return true;
    }
}
