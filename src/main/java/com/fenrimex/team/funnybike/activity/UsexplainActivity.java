/*
 * Fills the inherited names and urls lists from the Guide call and names WebActivity as the page a
 * row opens; the layout and heading are its own.
 */
package com.fenrimex.team.funnybike.activity;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.bean.ConfigDao;

import retrofit2.Response;

/**
 * User guide: the entries of common/guide by name, in OtherActivity's list. A row opens its page in WebActivity.
 */
public class UsexplainActivity extends OtherActivity {

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_usexplain);
    }

    @Override
    protected void initView() {
        // Runs the inherited setup first, then replaces the heading.
        super.initView();
        title.setText("用户指南");
    }

    @Override
    protected void initData() {
        showDialog();
        // Only success is handled here; failures are left to EntriesCallback.
        ApiServiceSupport.getInstance().getUserAction().Guide().enqueue(new EntriesCallback<ConfigDao>() {
            @Override
            public void onSuccess(ConfigDao configDao, Response response) {
                hideDialog();
                // Both lists are cleared and then filled in the same order, so index i of names
                // pairs with index i of urls, and a repeat load does not double the rows.
                names.clear();
                urls.clear();
                for (ConfigDao.Config config : configDao.getEntity()) {
                    names.add(config.name);
                    urls.add(config.url);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected Class<?> page() {
        return WebActivity.class;
    }
}
