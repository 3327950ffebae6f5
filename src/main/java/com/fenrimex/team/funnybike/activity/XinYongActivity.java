/*
 * Shows the user's credit data: an animated circle, a score and an evaluation time at the top, and
 * a paged list of entries in a RecyclerView inside a pull-to-refresh layout. initData and every
 * pull-down call loadDatas, which requests page 1 and replaces the list; reaching the end calls
 * loadMore, which requests the next page and appends it. Both go through the same Credit request,
 * and every callback of each ends its refresh or load-more indicator. Two links open
 * NagetiveActivity and a WebActivity whose address comes from preferences; a LogoutEvent closes
 * the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.XingYongAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.XinYongDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class XinYongActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.circleView)
    CircleProgressView circleView;
    @BindView(R.id.score)
    TextView score;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.fumian)
    TextView fumian;
    @BindView(R.id.guize)
    TextView guize;

    @BindView(R.id.BGARefreshLayout)
    BGARefreshLayout bgaRefreshLayout;
    @BindView(R.id.recycleView)
    RecyclerView recyclerView;


    XingYongAdapter adapter;
    /**
     * After a refresh this is the very list object from the response; load-more appends into it
     * and hands the same list back to the adapter.
     */
    private List<XinYongDao.XinYongData.XinYongList> list=new ArrayList<>();
    /**
     * Holds the page of the last request that did not fail. Each refresh resets it to 1.
     */
    private int page=1;

    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_xinyong);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("我的信用度");
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        // Routes the pull-down and load-more gestures to the two delegate callbacks at the end of
        // the class.
        bgaRefreshLayout.setDelegate(this);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter=new XingYongAdapter(this);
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
        // The first page loads as soon as the screen is set up, without a pull gesture.
        loadDatas();
    }

    private void loadDatas() {
        page=1;
        ApiServiceSupport.getInstance()
                .getUserAction()
                .Credit(""+page)
                .enqueue(new WrapperCallback<XinYongDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        showFailedToast(message);
                        bgaRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onSuccess(XinYongDao xinYongDao, Response response) {
                        // Every outcome of the request ends the refreshing indicator, so the
                        // header never stays in its loading state.
                        bgaRefreshLayout.endRefreshing();
                        // Replaces rather than appends, so entries added by earlier load-mores are
                        // dropped.
                        list=xinYongDao.getEntity().list;
                        adapter.setDatas(list);
                        adapter.notifyDataSetChanged();
                        // Animates from 0 to the returned credit over 1500 ms on each successful
                        // load, so every refresh replays the animation.
                        circleView.setValueAnimated(0, xinYongDao.getEntity().credit, 1500L);
                        time.setText("评估时间:"+xinYongDao.getEntity().time);
                        score.setText(xinYongDao.getEntity().score);
                    }

                    @Override
                    public void onFailed(String message) {
                        bgaRefreshLayout.endRefreshing();
                        showFailedToast(message);
                    }
                });
    }

    private void loadMore() {
        // Incremented before the request, so the first load-more after a refresh asks for page
        // "2"; a failed request puts it back.
        page++;
        ApiServiceSupport.getInstance()
                .getUserAction()
                .Credit(""+page)
                .enqueue(new WrapperCallback<XinYongDao>() {
                    @Override
                    public void onHttpFailed(String message) {
                        page--;
                        showFailedToast(message);
                        bgaRefreshLayout.endLoadingMore();
                    }

                    @Override
                    public void onSuccess(XinYongDao xinYongDao, Response response) {
                        bgaRefreshLayout.endLoadingMore();
                        // Adds the new page after the entries already shown; an empty page adds
                        // nothing but still ends the loading indicator.
                        list.addAll(xinYongDao.getEntity().list);
                        adapter.setDatas(list);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String message) {
                        page--;
                        bgaRefreshLayout.endLoadingMore();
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
        fumian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(XinYongActivity.this,NagetiveActivity.class);
                startActivity(intent);
            }
        });
        guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(XinYongActivity.this,WebActivity.class);
                // The address is read from the "guize" preference at click time and is empty if
                // that key was never stored.
                intent.putExtra("url", PreferenceManager.getDefaultSharedPreferences(XinYongActivity.this).getString("guize",""));
                intent.putExtra("title", "规则解读");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadDatas();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        loadMore();
        return true;
    }
}
