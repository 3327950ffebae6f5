/*
 * Lists the user's integral records page by page in a pull-to-refresh RecyclerView and shows their
 * total in yue. Both BGARefreshLayout gestures set isrefresh and call loadDatas. loadDatas picks
 * the page from that flag and, on success, either replaces the list and total or appends the next
 * page. initData runs the first load with isrefresh still true. The screen closes on LogoutEvent
 * or FinishDuihuanEvent and opens DuihuanActivity from the chongzhi button.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.MyScoreAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.IntergalList;
import com.fenrimex.team.funnybike.bean.IntergalListDao;
import com.fenrimex.team.funnybike.event.FinishDuihuanEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class MyScoreActivity extends BaseActivity implements
		BGARefreshLayout.BGARefreshLayoutDelegate {
	@BindView(R.id.back)
	ImageView back;
	@BindView(R.id.title)
	TextView title;
	@BindView(R.id.right)
	TextView right;
	@BindView(R.id.yue)
	TextView yue;
	@BindView(R.id.chongzhi)
	Button chongzhi;
	@BindView(R.id.BGARefreshLayout)
	BGARefreshLayout bgaRefreshLayout;
	@BindView(R.id.recycleView)
	RecyclerView recyclerView;
	private MyScoreAdapter adapter;
	private int page = 1;
	/**
	 * Kind of request in flight: true replaces the list, false appends. It starts true, so the
	 * first load from initData asks for page 1.
	 */
	private boolean isrefresh = true;
	/**
	 * After a refresh this is the list object also passed to adapter.initData; load-more appends
	 * to it.
	 */
	private List<IntergalList.Intergal> datas = new ArrayList<>();

	@Override
	protected void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	protected void loadXml() {
		setContentView(R.layout.activity_my_score);
		// Bound right after setContentView, so the @BindView fields are set as soon as the layout
		// exists.
		ButterKnife.bind(this);
	
	}

	@Override
	protected void initView() {
		EventBus.getDefault().register(this);
		bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
		bgaRefreshLayout.setDelegate(this);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		adapter = new MyScoreAdapter(this);
		recyclerView.setAdapter(adapter);

	}
	@Subscribe
	public void onEventMainThread(LogoutEvent event) {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(FinishDuihuanEvent event) {
		finish();
	}
	@Override
	protected void initData() {
		loadDatas();

	}

	public void loadDatas() {
		// Refresh resets the page to 1 and load-more increments it before the request, so a
		// refresh followed by two load-mores requests pages 1, 2 and 3. A failed load-more puts it
		// back.
		if (isrefresh) {
			page = 1;
		} else {
			++page;
		}
		// The page is chosen before enqueueing, so each callback tests isrefresh to know which
		// kind of load finished.
		ApiServiceSupport.getInstance().getUserAction().intergal(page).enqueue(new WrapperCallback<IntergalListDao>() {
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
			public void onSuccess(IntergalListDao data,  Response response) {
				bgaRefreshLayout.endRefreshing();
				bgaRefreshLayout.endLoadingMore();
					if (isrefresh) {
					// On a refresh the header shows the total with a 分 suffix, e.g. 120 becomes
					// 120分.
					yue.setText(data.getEntity().intergal + "分");
					// datas is replaced by the response list, the same object then handed to
					// adapter.initData.
					datas = data.getEntity().list;
					adapter.initData(data.getEntity().list);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page leaves page incremented and only shows the warning, so the
					// next load-more asks for the page after it.
					if (data.getEntity().list.size() != 0) {
						datas.addAll(data.getEntity().list);
						adapter.notifyDataSetChanged();
					} else {
						showWarningToast("已无更多数据");
					}
				}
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
			// Calls only endRefreshing here, not endLoadingMore, and leaves page unchanged.
			@Override
			public void onNoMoreDatas(String message) {
				super.onNoMoreDatas(message);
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
		chongzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyScoreActivity.this, DuihuanActivity.class);
				startActivity(intent);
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
		isrefresh = false;
		loadDatas();
		// Returning true keeps the layout loading, so it starts no other load-more until the
		// callbacks above call endLoadingMore.
		return true;
	}

}
