/*
 * Shows a paged list from the Negative request in a RecyclerView inside a pull-to-refresh
 * BGARefreshLayout. initData and every pull-down call loadDatas, which fetches page 1 and replaces
 * the rows. Each load-more calls loadMore, which asks for the next page and appends it. The page
 * and list fields carry state between these two paths, and wufumian is the placeholder shown when
 * there is nothing to list. A LogoutEvent closes the screen, and the right-hand title button opens
 * ShenSuListActivity.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.NegativeAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.NegativeDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class NagetiveActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right)
    TextView right;
    @BindView(R.id.BGARefreshLayout)
    BGARefreshLayout bgaRefreshLayout;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    @BindView(R.id.wufumian)
    LinearLayout wufumian;
    /**
     * The rows last given to the adapter. A refresh swaps in the response's list object, and
     * load-more adds to that same object.
     */
    private List<NegativeDao.Negative> list = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    NegativeAdapter adapter;
    /**
     * Number of the last page requested; 1 means the first page.
     */
    private int page = 1;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_negative);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("申诉");
        // The true flag turns on the load-more footer, which is what leads BGARefreshLayout to
        // call onBGARefreshLayoutBeginLoadingMore.
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // Sends pull-down and load-more gestures to the two delegate methods at the end of this
        // class.
        bgaRefreshLayout.setDelegate(this);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new NegativeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Paired with the unregister in onDestroy so that a finished activity gets no more
        // LogoutEvents.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent event) {
        // Leaving on logout keeps the list from showing after the session has ended.
        finish();
    }

    @Override
    protected void initData() {

        // The first load is started directly, not by a pull-down gesture, but it uses the same
        // reset-to-page-1 path.
        loadDatas();

    }

    private void loadDatas() {
        // Resetting here means a load-more after any refresh continues from page 2, however far
        // earlier loads had paged.
        page = 1;
        ApiServiceSupport.getInstance().getUserAction().Negative(page + "").enqueue(new WrapperCallback<NegativeDao>() {
            @Override
            public void onHttpFailed(String errorMsg) {
                showFailedToast(errorMsg);
                bgaRefreshLayout.endRefreshing();
            }

            @Override
            public void onSuccess(NegativeDao negativeDao, Response response) {

                bgaRefreshLayout.endRefreshing();
                // The response list replaces the field, dropping rows that load-more had appended.
                list = negativeDao.getEntity();
                // A non-empty first page replaces the adapter's data and hides the wufumian
                // placeholder. An empty one shows the placeholder instead.
                if (list.size() != 0) {
                    adapter.setDatas(list);
                    adapter.notifyDataSetChanged();
                    wufumian.setVisibility(View.GONE);
                } else {
                    wufumian.setVisibility(View.VISIBLE);
                }

            }

            // An empty first page can also arrive as onNoMoreDatas, which clears the rows and
            // shows the same placeholder.
            @Override
            public void onNoMoreDatas(String errorMsg) {
                bgaRefreshLayout.endRefreshing();
                list = new ArrayList<>();
                adapter.setDatas(list);
                adapter.notifyDataSetChanged();
                wufumian.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String msg) {
                bgaRefreshLayout.endRefreshing();
                showFailedToast(msg);
            }
        });
    }


    private void loadMore() {
        // The page number goes up before the request is sent. After a refresh, the first load-more
        // requests page 2 and the next one page 3; a failed request puts it back.
        page++;
        // The page number is sent as a decimal string, so page 3 goes out as "3".
        ApiServiceSupport.getInstance().getUserAction().Negative(page + "").enqueue(new WrapperCallback<NegativeDao>() {
            @Override
            public void onHttpFailed(String errorMsg) {
                page--;
                showFailedToast(errorMsg);
                bgaRefreshLayout.endLoadingMore();
            }

            @Override
            public void onSuccess(NegativeDao negativeDao, Response response) {

                bgaRefreshLayout.endLoadingMore();
                // This appends to the list from the last successful refresh, or to the empty
                // list when no refresh has succeeded.
                list.addAll(negativeDao.getEntity());
                adapter.setDatas(list);
                adapter.notifyDataSetChanged();
            }


            @Override
            public void onFailed(String msg) {
                page--;
                bgaRefreshLayout.endLoadingMore();
                showFailedToast(msg);
            }

            @Override
            public void onNoMoreDatas(String errorMsg) {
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
        // Opens ShenSuListActivity on top of this screen; this list stays in place underneath.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NagetiveActivity.this, ShenSuListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down always restarts from page 1 through the reset in loadDatas.
        loadDatas();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadMore();
        // True keeps BGARefreshLayout loading, so it starts no other load-more until one of the
        // callbacks in loadMore calls endLoadingMore.
        return true;
    }


}
