/*
 * Shows the user's trips in a pull-to-refresh list that loads more pages on demand. initView wires
 * the refresh layout, the adapter and the EventBus subscription. initData and the two
 * refresh-layout delegate callbacks all go through loadDatas. loadDatas picks the page, sends the
 * Journal request, and in each callback stops the matching spinner and then replaces or extends
 * the list shown by the adapter. The views and adapter set in initView must exist before any
 * response arrives, and a LogoutEvent closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.XingChengAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.JournalDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * Acts as its own refresh delegate, so pulling down and scrolling to the end both come back into
 * this class.
 */
public class XingChenActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.BGARefreshLayout)
    BGARefreshLayout bgaRefreshLayout;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    @BindView(R.id.empty)
    LinearLayout empty;
    /**
     * Page number of the last request. A refresh resets it to 1 and each load-more adds 1 before
     * sending (and takes it back if that fails), so after two load-mores it is 3 and the next
     * refresh sends "1".
     */
    private int page = 1;
    /**
     * Rows shown by the adapter: a successful refresh swaps in the list from the response, while a
     * load-more appends to whatever list is current.
     */
    private List<JournalDao.Journal> datas = new ArrayList<>();
    //布局管理器
    private RecyclerView.LayoutManager mLayoutManager;

    XingChengAdapter adapter;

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
        title.setText("我的行程");
        // The true argument turns on the load-more footer, which is what makes
        // onBGARefreshLayoutBeginLoadingMore get called at all.
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        bgaRefreshLayout.setDelegate(this);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new XingChengAdapter(this);
        recyclerView.setAdapter(adapter);
        // Registering here is paired with the unregister in onDestroy, so the subscriber is not
        // kept after the screen is gone.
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
        loadDatas(true);
    }

    /**
     * Every request funnels through here; isRefresh picks both the page number and how each
     * callback treats the spinner, the empty view and the list.
     */
    private void loadDatas(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        } else {
            page++;
        }
        // The page goes out as a string, e.g. page 3 is sent as "3".
        ApiServiceSupport.getInstance().getUserAction().Journal(page + "").enqueue(new WrapperCallback<JournalDao>() {
            @Override
            public void onHttpFailed(String message) {
                if (isRefresh) {
                    bgaRefreshLayout.endRefreshing();
                } else {
                    // Undoes the increment made before sending, so retrying load-more asks for the
                    // same page again.
                    page--;
                    bgaRefreshLayout.endLoadingMore();
                }
                showFailedToast(message);
            }

            @Override
            public void onSuccess(JournalDao journalDao, Response response) {
                if (isRefresh) {
                    bgaRefreshLayout.endRefreshing();
                    // A refresh that returned rows hides the empty placeholder that an earlier
                    // empty refresh may have shown.
                    empty.setVisibility(View.GONE);
                } else {
                    bgaRefreshLayout.endLoadingMore();
                }
                if (isRefresh) {
                    // The list reference from the response becomes datas, so later load-mores
                    // append to that same list.
                    datas = journalDao.getEntity();
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                } else {
                    datas.addAll(journalDao.getEntity());
                    adapter.setDatas(datas);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String message) {
                if (isRefresh) {
                    bgaRefreshLayout.endRefreshing();
                } else {
                    page--;
                    bgaRefreshLayout.endLoadingMore();
                }
                showFailedToast(message);
            }

            @Override
            public void onNoMoreDatas(String message) {
                // On a refresh, "no more data" means the user has no trips: the placeholder is
                // shown and the list is cleared. On a load-more the rows stay as they are.
                super.onNoMoreDatas(message);
                if (isRefresh) {
                    bgaRefreshLayout.endRefreshing();
                    empty.setVisibility(View.VISIBLE);
                } else {
                    bgaRefreshLayout.endLoadingMore();
                }
                if (isRefresh) {
                    datas = new ArrayList<JournalDao.Journal>();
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
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadDatas(true);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.e("oye", "loadmore");
        loadDatas(false);
        // Returning true tells the layout a load is under way, so it keeps the footer spinning
        // until endLoadingMore is called in a callback.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

}
