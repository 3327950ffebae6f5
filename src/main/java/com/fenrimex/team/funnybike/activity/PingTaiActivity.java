/*
 * Lists notices page by page in a RecyclerView inside a BGARefreshLayout, with pull-to-refresh and
 * load-more. Both gestures reach loadDatas through the delegate methods, which set isrefresh
 * first. loadDatas then requests userNotice for the current page and either replaces or extends
 * the list held by the adapter. The intent's type value only picks the title; the request carries
 * just the page number. A logout event closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.fenrimex.team.funnybike.adapter.MessageAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.MessageDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class PingTaiActivity extends BaseActivity implements
        BGARefreshLayout.BGARefreshLayoutDelegate {
    @BindView(R.id.back)
    ImageView ivBack;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;
    MessageAdapter adapter;
    private SharedPreferences sp;
    private RecyclerView.LayoutManager mLayoutManager;
    @BindView(R.id.BGARefreshLayout)
    BGARefreshLayout bgaRefreshLayout;
    private String stime = "";
    /**
     * Last page requested. It starts at 1 and is reset or advanced only by loadDatas, and stepped
     * back only by its failure callbacks.
     */
    private int page = 1;
    /**
     * Chooses replace or append. The callbacks read it when the reply arrives, not when the
     * request was sent, so it reflects the most recent gesture.
     */
    private boolean isrefresh = true;
    /**
     * After a refresh this is the same list instance the adapter holds, which is why appending to
     * it updates the display.
     */
    private List<MessageDao.Message> datas = new ArrayList();

    private int type = 1;// 消息类型  1 平台消息，其他 物业消息

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        // Defaults to 1 when the extra is missing, which gives the platform title.
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_pingtai);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (type == 1) {
            tvTitle.setText("平台消息");
        } else {
            tvTitle.setText("物业消息");
        }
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
        // The true argument enables the load-more footer, so scrolling to the end calls
        // onBGARefreshLayoutBeginLoadingMore.
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this,
                true));
        bgaRefreshLayout.setDelegate(this);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
        loadDatas();
    }

    /**
     * isrefresh must be set before each call. When it is true, page resets to 1; otherwise page
     * advances by one, so a refresh followed by two load-mores leaves page at 3, and a failed
     * load-more puts it back. The first call from initData relies on isrefresh starting as true.
     */
    private void loadDatas() {
        if (isrefresh) {
            page = 1;
        } else {
            page++;
        }
        ApiServiceSupport.getInstance().getUserAction().userNotice(String.valueOf(page)).enqueue(new WrapperCallback<MessageDao>() {
            @Override
            public void onSuccess(MessageDao messageDao, Response response) {
                // Both indicators are ended in every callback, because the same request serves
                // refresh and load-more.
                bgaRefreshLayout.endRefreshing();
                bgaRefreshLayout.endLoadingMore();
                // The adapter keeps the list it is given, so a later page is appended to it.
                if (isrefresh) {
                    datas = messageDao.getEntity();
                    adapter.addDatas(datas);
                } else {
                    datas.addAll(messageDao.getEntity());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                if (!isrefresh) {
                    page--;
                }
                bgaRefreshLayout.endRefreshing();
                bgaRefreshLayout.endLoadingMore();
                showFailedToast(message);
            }

            @Override
            public void onHttpFailed(String message) {
                if (!isrefresh) {
                    page--;
                }
                bgaRefreshLayout.endRefreshing();
                bgaRefreshLayout.endLoadingMore();
                showFailedToast(message);
            }

            @Override
            public void onNoMoreDatas(String message) {
                bgaRefreshLayout.endRefreshing();
                bgaRefreshLayout.endLoadingMore();
                showWarningToast(message);
            }
        });
    }

    @Override
    protected void registerListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        isrefresh = true;
        loadDatas();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true keeps the load-more footer showing until endLoadingMore runs in one of
        // loadDatas' callbacks.
        isrefresh = false;
        loadDatas();
        return true;
    }
}
