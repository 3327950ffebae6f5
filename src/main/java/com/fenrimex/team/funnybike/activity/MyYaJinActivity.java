/*
 * Shows the user's deposit amount, passed in as the money extra, above a paged list of deposit
 * records, and lets the user confirm a dextract request from a popup. initData loads page 1, and
 * after page is reset it also serves as the pull-to-refresh handler; load-more fetches the next
 * page. Confirming in the popup calls dextract; on success it posts FinishPayEvent and
 * CheckTripEvent and finishes, and that FinishPayEvent makes MyPackageActivity reload its figures.
 * The activity registers with EventBus in initView and unregisters in onDestroy.
 */
package com.fenrimex.team.funnybike.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.fenrimex.team.basetools.utils.ScreenUtils;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.MyYaJinAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.BaseStringList;
import com.fenrimex.team.funnybike.bean.DepositListDao;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.FinishPayEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class MyYaJinActivity extends BaseActivity implements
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
    private MyYaJinAdapter adapter;
    /**
     * Last page requested; refresh resets it to 1 and load-more moves it forward.
     */
    private int page = 1;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_my_yajin);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("我的保证金");
        right.setVisibility(View.GONE);
        // getStringExtra returns null when the extra is absent or not a String, and the label then
        // reads ¥null.
        yue.setText("¥"+getIntent().getStringExtra("money"));
        bgaRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        bgaRefreshLayout.setDelegate(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new MyYaJinAdapter(this);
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

        // dialog comes from BaseActivity. Every callback below dismisses it and ends the refresh
        // animation, however the request ends.
        dialog.show();
        ApiServiceSupport.getInstance().getUserAction().deposit(page).enqueue(new WrapperCallback<DepositListDao>() {
            @Override
            public void onHttpFailed(String message) {
                bgaRefreshLayout.endRefreshing();
                dialog.dismiss();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(DepositListDao data, Response response) {
                bgaRefreshLayout.endRefreshing();
                dialog.dismiss();
                // Refresh results go through adapter.initData, while load-more results go through
                // adapter.addData.
                adapter.initData(data.getEntity());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                bgaRefreshLayout.endRefreshing();
                dialog.dismiss();
                showFailedToast(message);
            }
            // Ending with no data on this request shows its message as a warning rather than as a
            // failure.
            @Override
            public void onNoMoreDatas(String message) {
                bgaRefreshLayout.endRefreshing();
                dialog.dismiss();
                showWarningToast(message);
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
                shoPop();
            }
        });
    }

    /**
     * Builds and shows the confirmation popup on each chongzhi tap; the view, PopupWindow and
     * listeners are new on every call.
     */
    private void shoPop() {
        View view = View.inflate(this, R.layout.pop_yajin, null);
        Button sure = (Button) view.findViewById(R.id.sure);
        // Called before ScreenUtils.dp2px is used for the popup's vertical offset below.
        ScreenUtils.initScreen(this);
        final PopupWindow pw = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        // dim the window while the popup is shown
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it, which runs the dismiss listener that restores full opacity.
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.pw_anim_style);
        // Centered in the window and moved 30 dp down, converted to pixels by dp2px.
        pw.showAtLocation(view, Gravity.CENTER, 0, ScreenUtils.dp2px(30));
        // Each way the popup closes, whether by an outside tap, back, or pw.dismiss after success,
        // comes through here and sets alpha back to 1.0, undoing the 0.6 dim.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // Failures keep the popup open so the user can confirm again; only success closes
                // it.
                ApiServiceSupport.getInstance().getUserAction().dextract().enqueue(new WrapperCallback<BaseStringList>() {
                    @Override
                    public void onHttpFailed(String message) {
                        dialog.dismiss();
                        showFailedToast(message);
                    }

                    @Override
                    public void onSuccess(BaseStringList none,  Response response) {
                        dialog.dismiss();
                        pw.dismiss();
                        showSuccessToast("提现成功");
                        // FinishPayEvent makes MyPackageActivity call loadDatas.
                        EventBus.getDefault().post(new FinishPayEvent());
                        EventBus.getDefault().post(new CheckTripEvent());
                        finish();

                    }

                    @Override
                    public void onFailed(String message) {
                        dialog.dismiss();
                        showFailedToast(message);
                    }

                    // Handled the same as onSuccess: the popup closes, both events are posted and
                    // the activity finishes.
                    @Override
                    public void onNoMoreDatas(String message) {
                        dialog.dismiss();
                        pw.dismiss();
                        showSuccessToast("提现成功");
                        EventBus.getDefault().post(new FinishPayEvent());
                        EventBus.getDefault().post(new CheckTripEvent());
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Resets to page 1 and reruns initData, so a pull-to-refresh also shows the progress dialog.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        page = 1;
        initData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Incremented before the request, so a refresh followed by two load-mores requests pages
        // 1, 2 and 3. A failed request puts it back, so the next load-more asks for the same page.
        ++page;
        ApiServiceSupport.getInstance().getUserAction().deposit(page).enqueue(new WrapperCallback<DepositListDao>() {
            @Override
            public void onHttpFailed(String message) {
                bgaRefreshLayout.endLoadingMore();
                page--;
                dialog.dismiss();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(DepositListDao data, Response response) {
                bgaRefreshLayout.endLoadingMore();
                dialog.dismiss();
                adapter.addData(data.getEntity());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                bgaRefreshLayout.endLoadingMore();
                page--;
                dialog.dismiss();
                showFailedToast(message);
            }

            // This path keeps the incremented page, so after an empty page the next load-more asks
            // for the one after it.
            @Override
            public void onNoMoreDatas(String message) {
                bgaRefreshLayout.endLoadingMore();
                dialog.dismiss();
                showWarningToast(message);
            }

        });
        return true;
    }
}
