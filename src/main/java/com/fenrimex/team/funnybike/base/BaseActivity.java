/*
 * Base for the app's activities: onCreate styles the status bar, creates one progress dialog, then
 * calls five abstract hooks in a fixed order: getIntentData, loadXml, initView, initData,
 * registerListener. Subclasses fill those hooks, and can use the shared dialog through showDialog
 * and hideDialog. The toast helpers show plain or TastyToast messages through
 * MyApplication.context. onDestroy closes the dialog before the activity is torn down.
 */
package com.fenrimex.team.funnybike.base;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.utils.StatsBarUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sdsmdg.tastytoast.TastyToast;

/**
 * AppCompatActivity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any hook runs, so hooks may show it; the null checks cover calls
     * made before onCreate.
     */
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS and status bar tinting need API 19, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);
            tintManager.setNavigationBarTintEnabled(true);
        }


        // Runs only below API 24; any exception is swallowed, so a failure here leaves the bar
        // unchanged and onCreate goes on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                StatsBarUtils.init(this, getWindow(), true);
            }catch (Exception e){

            }
        }

        dialog = ProgressDialogHandle.getProgressDialog(this,null);
        // Cancelable, so the back key dismisses the progress dialog.
        dialog.setCancelable(true);

        // Each hook runs once per onCreate, in this order.
        getIntentData(savedInstanceState);
        loadXml();
        initView();
        initData();
        registerListener();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Edits to winParams take effect only when written back here.
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left on a destroyed window.
        hideDialog();
        super.onDestroy();
    }


    /**
     * 获取intent中的数据
     *
     * @param savedInstanceState
     */
    protected abstract void getIntentData(Bundle savedInstanceState);


    /**
     * 从xml加载布局
     */
    protected abstract void loadXml();


    /**
     * 初始化布局资源
     */
    protected abstract void initView();


    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * 注册事件监听器
     */
    protected abstract void registerListener();

    protected void showLongToast(String msg) {
        Toast.makeText(MyApplication.context, msg, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(String msg) {
        Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The TastyToast helpers differ only in length (SHORT or LONG) and style (SUCCESS, ERROR,
     * WARNING).
     */
    protected void showSuccessToast(String msg) {
        TastyToast.makeText(MyApplication.context, msg, TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
    }

    protected void showFailedToast(String msg) {
        TastyToast.makeText(MyApplication.context, msg, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    protected void showFailedToast2(String msg) {
        TastyToast.makeText(MyApplication.context, msg, TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    protected void showWarningToast(String msg) {
        TastyToast.makeText(MyApplication.context,msg,TastyToast.LENGTH_SHORT,TastyToast.WARNING);
    }

    protected void showWarningToast2(String msg) {
        TastyToast.makeText(MyApplication.context,msg,TastyToast.LENGTH_LONG,TastyToast.WARNING);
    }

    protected void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    protected void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
