/*
 * Shows one web page in a WebView, taking its address and heading from the launching intent. The
 * extras are read in getIntentData, the heading is set in initView and the page loads in initData
 * with JavaScript on. The back arrow leaves the activity rather than stepping back through the
 * page's history, and a LogoutEvent closes it.
 */
package com.fenrimex.team.funnybike.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Web page with the title from the "title" extra and the page from the "url" extra. Links open
 * inside the page.
 */
public class WebActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.webview)
    WebView webview;
    /**
     * Address to load; it is null if the launcher gave no "url" extra.
     */
    private String url;
    private String strtitle;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        strtitle = getIntent().getStringExtra("title");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        title.setText(strtitle);
        // Subscribed until onDestroy, so a logout closes an open page.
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
        webview.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, a tapped link loads in this WebView instead of the browser.
        webview.setWebViewClient(new WebViewClient());
        // Loads after the client is set, so links on the first page also open in this view.
        webview.loadUrl(url);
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
}
