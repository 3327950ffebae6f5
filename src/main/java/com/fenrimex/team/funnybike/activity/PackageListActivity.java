/*
 * Shows a paged list in a RecyclerView inside a BGARefreshLayout. Pull-to-refresh and load-more
 * from the layout both call loadDatas, which keeps the current page in the page field and either
 * replaces or extends datas before giving it to the adapter. initData requests the first page, and
 * a LogoutEvent closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.PackageAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.PackageListDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class PackageListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    @BindView(R.id.BGARefreshLayout)
    BGARefreshLayout bgaRefreshLayout;

    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * One-based page number; loadDatas advances it before a load-more request and sets it back to
     * 1 on refresh.
     */
    private int page = 1;

    PackageAdapter adapter;

    /**
     * Replaced by the server list on refresh and appended to on load-more, so later pages extend
     * the list object the last refresh returned.
     */
    private List<PackageListDao.PackageList> datas = new ArrayList<>();

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_xingchen);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("钱包明细");
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // Routes the layout's refresh and load-more gestures to the two delegate methods at the
        // end of this class.
        bgaRefreshLayout.setDelegate(this);

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new PackageAdapter(this);
        recyclerView.setAdapter(adapter);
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
        // The first load goes through the refresh path, so page starts at 1 and the list is
        // replaced rather than appended.
        loadDatas(true);
    }

    /**
     * true reloads from page 1; false moves to the next page before requesting it, and moves back
     * if that request fails. Every outcome ends the indicator that matches the mode, so the layout
     * does not stay in its loading state.
     */
    private void loadDatas(final boolean refresh) {
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        // The page number is sent as a string.
        ApiServiceSupport.getInstance().getUserAction().MyList(page + "").enqueue(new WrapperCallback<PackageListDao>() {
            @Override
            public void onHttpFailed(String message) {
                if (refresh) {
                    bgaRefreshLayout.endRefreshing();
                } else {
                    bgaRefreshLayout.endLoadingMore();
                    // Rolls the counter back so the next load-more asks for the same page again,
                    // e.g. page 2 loaded, request for 3 fails, page returns to 2 and the retry
                    // requests 3.
                    page--;
                }
                showFailedToast(message);
            }

            @Override
            public void onSuccess(PackageListDao packageListDao, Response response) {
                if (refresh) {
                    bgaRefreshLayout.endRefreshing();
                } else {
                    bgaRefreshLayout.endLoadingMore();
                }
                if (refresh) {
                    // On refresh the adapter gets the response list itself as its data.
                    datas = packageListDao.getEntity();
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                } else {
                    datas.addAll(packageListDao.getEntity());
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailed(String message) {
                if (refresh) {
                    bgaRefreshLayout.endRefreshing();
                } else {
                    bgaRefreshLayout.endLoadingMore();
                    page--;
                }
                showFailedToast(message);
            }

            @Override
            public void onNoMoreDatas(String message) {
                // Here the counter is not rolled back on load-more, unlike the two failure
                // callbacks, so page stays at the number just requested.
                super.onNoMoreDatas(message);
                if (refresh) {
                    bgaRefreshLayout.endRefreshing();
                } else {
                    bgaRefreshLayout.endLoadingMore();
                }
                if (refresh) {
                    // An empty first page clears the rows shown before the refresh.
                    datas = new ArrayList<>();
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                }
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        loadDatas(true);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        Log.e("oye", "loadmore");
        loadDatas(false);
        // Returning true keeps the load-more indicator active; the callbacks in loadDatas end it
        // with endLoadingMore.
        return true;
    }
}
