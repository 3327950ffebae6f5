/*
 * The About screen shows the installed version name and the contact details from the server's
 * config list. The config is fetched with a progress dialog showing. On success, every entry is
 * written into the default SharedPreferences under fixed keys. Four of those keys are then read
 * back into the labels. The screen registers with EventBus in initView and unregisters in
 * onDestroy, and it closes itself when a LogoutEvent arrives.
 */
package com.fenrimex.team.funnybike.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.ConfigDao;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class AboutUsActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.wexin)
    TextView wexin;
    @BindView(R.id.mobile)
    TextView mobile;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.company)
    TextView tcompany;

    /**
     * Default preferences, set in initView; the config callback below writes to it and reads from
     * it, so it must exist before that callback runs.
     */
    private SharedPreferences sp;
    private String gongzhonghao;
    private String youxiang;
    private String lianxifangshi;
    private String company;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering lets onEventMainThread receive LogoutEvent; onDestroy unregisters so the
        // finished activity gets no more events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted LogoutEvent closes this screen.
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent message){
        finish();
    }

    @Override
    protected void initData() {
        title.setText("关于我们");
        // The version name gets a "V" prefix, so "1.2" is shown as "V1.2".
        version.setText("V" + getVersion());

        // The dialog stays up during the request, and each of the three callbacks hides it.
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().Config().enqueue(new WrapperCallback<ConfigDao>() {
            @Override
            public void onHttpFailed(String message) {
                showFailedToast(message);
                hideDialog();
            }

            @Override
            public void onSuccess(ConfigDao configDao, Response response) {
                hideDialog();
                // Entries are taken by position, not by key, so the list must hold at least seven
                // items; any fewer makes get() throw inside this callback.
                List<ConfigDao.Config> datas = configDao.getEntity();
                SharedPreferences.Editor editor = sp.edit();
                // Positions 1 and 5 store their url field; the other five positions store content.
                editor.putString("kefu", datas.get(0).content);
                editor.putString("zhucexieyi", datas.get(1).url);
                editor.putString("gongzhonghao", datas.get(2).content);
                editor.putString("youxiang", datas.get(3).content);
                editor.putString("lianxifangshi", datas.get(4).content);
                editor.putString("guize", datas.get(5).url);
                editor.putString("companyname", datas.get(6).content);
                // commit() finishes before the reads below, so those reads return the values just
                // written.
                editor.commit();

                // The labels are filled from preferences rather than from datas; a missing key
                // gives an empty string.
                gongzhonghao = sp.getString("gongzhonghao", "");
                youxiang = sp.getString("youxiang", "");
                lianxifangshi = sp.getString("lianxifangshi", "");
                company = sp.getString("companyname", "");

                wexin.setText(gongzhonghao);
                mobile.setText(lianxifangshi);
                email.setText(youxiang);
                tcompany.setText(company);
            }

            @Override
            public void onFailed(String message) {
                hideDialog();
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
    }

    /**
     * The version name comes from this app's own package info; if the lookup throws, the text "no
     * response" is returned, so the label reads "Vno response".
     */
    public String getVersion() {
        String version;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "no response";
        }
        return version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
