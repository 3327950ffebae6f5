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
import com.fenrimex.team.funnybike.bean.ConfigDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * User guide: the entries of common/guide by name. A row opens its page in WebActivity.
 */
public class UsexplainActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.lv)
    ListView lv;
    private List<ConfigDao.Config> datas = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_usexplain);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText("用户指南");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lv.setAdapter(adapter);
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
        ApiServiceSupport.getInstance().getUserAction().Guide().enqueue(new WrapperCallback<ConfigDao>() {
            @Override
            public void onHttpFailed(String message) {
                hideDialog();
                showFailedToast(message);
            }

            @Override
            public void onSuccess(ConfigDao configDao, Response response) {
                hideDialog();
                datas = configDao.getEntity();
                names.clear();
                for (ConfigDao.Config config : datas) {
                    names.add(config.name);
                }
                adapter.notifyDataSetChanged();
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
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UsexplainActivity.this, WebActivity.class);
                intent.putExtra("url", datas.get(position).url);
                intent.putExtra("title", datas.get(position).name);
                startActivity(intent);
            }
        });
    }
}
