/*
 * Lists entries fetched from common/service and, for the tapped one, opens the page returned by
 * page() with its url and title. Names and urls are two lists filled side by side, so one position
 * indexes both; the adapter wraps the names list itself, so refilling it and calling
 * notifyDataSetChanged redraws the list. Failure handling lives in EntriesCallback, so a request
 * only has to supply onSuccess, and the lists, callback and page() are protected so a subclass can
 * reuse them.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.ServiceList;
import com.fenrimex.team.funnybike.bean.ServiceListDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 其他问题：common/service 的条目，点击打开对应页面；UsexplainActivity 用同一列表显示 common/guide
 */
public class OtherActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.lv)
    ListView lv;
    protected List<String> names = new ArrayList<>();
    protected List<String> urls = new ArrayList<>();
    protected ArrayAdapter<String> adapter;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_other);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("其他问题");
        // ArrayAdapter holds on to this same list, which is why the lists are cleared and refilled
        // rather than replaced.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lv.setAdapter(adapter);
        // Unregistered in onDestroy; a LogoutEvent closes the screen.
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
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().service().enqueue(new EntriesCallback<ServiceListDao>() {
            @Override
            public void onSuccess(ServiceListDao serviceListDao, Response response) {
                hideDialog();
                // Clearing first keeps a repeated load from appending duplicates.
                names.clear();
                urls.clear();
                for (ServiceList service : serviceListDao.getEntity()) {
                    names.add(service.name);
                    urls.add(service.url);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 条目请求的失败处理，两个列表共用
     */
    protected abstract class EntriesCallback<T> extends WrapperCallback<T> {
        /**
         * Every failure hides the dialog; HTTP and server failures also show a toast, while
         * onNoMoreDatas leaves the current list as it is and shows no message.
         */
        @Override
        public void onHttpFailed(String message) {
            hideDialog();
            showFailedToast(message);
        }

        @Override
        public void onFailed(String message) {
            hideDialog();
            showFailedToast(message);
        }

        @Override
        public void onNoMoreDatas(String message) {
            hideDialog();
        }
    }

    /**
     * 点击条目打开的页面
     */
    protected Class<?> page() {
        // Overriding this changes the target page without touching the click handler.
        return MessageDetailsActivity.class;
    }

    @Override
    protected void registerListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used for both lists, which holds because onSuccess adds to them in
                // pairs.
                Intent intent = new Intent(OtherActivity.this, page());
                intent.putExtra("url", urls.get(position));
                intent.putExtra("title", names.get(position));
                startActivity(intent);
            }
        });
    }
}
