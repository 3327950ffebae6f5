/*
 * Turns Retrofit's two callbacks into the app's outcomes. onResponse maps HTTP status codes to
 * onHttpFailed messages and, for status 200, checks the parsed body's own code through
 * CheckResponse; onFailure maps thrown errors to string resources. Subclasses supply onSuccess,
 * onFailed and onHttpFailed, and may override onFailed(int, String) and onNoMoreDatas. A server
 * code of 2 also posts LogoutEvent on the default EventBus, and code 5 on a Base reply posts
 * KuaQuYuEvent.
 */
package com.fenrimex.team.funnybike.api;

import android.content.Context;
import android.util.Log;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.base.MyApplication;
import com.fenrimex.team.funnybike.bean.Base;
import com.fenrimex.team.funnybike.bean.BaseList;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.KuaQuYuEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.net.UnknownHostException;
import java.util.zip.DataFormatException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Http 请求所有回调参数类
 *
 */
public abstract class WrapperCallback<T> implements Callback<T> {

    public abstract void onSuccess(T value, Response response);

    public abstract void onFailed(String str);

    public abstract void onHttpFailed(String str);

    /**
     * Empty hook that CheckResponse calls with every Base reply's code and msg before branching,
     * successes included. BaseList and None replies never reach it.
     */
    public void onFailed(int code,String msg){
    }

    /**
     * Called only for a BaseList reply with code 1 whose data is null or empty, in place of
     * onSuccess.
     */
    public void onNoMoreDatas(String str) {
    }

    public Context getContext() {
        return MyApplication.context;
    }

    private void showLog(Response<T> response){
    }

    /**
     * Only status 200 reaches the body checks. 404, 408 and 500 get their own messages, and any
     * other status, including other 2xx codes such as 204, gets the unknown-error message.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        showLog(response);
        if (response.code() == 404) {
            onHttpFailed(getContext().getString(R.string.api_error));
            Log.e("TAG","请求错误");
        } else if (response.code() == 408) {
            Log.e("TAG","请求超时");
            onHttpFailed(getContext().getString(R.string.api_timeout));
        } else if (response.code() == 500) {
            Log.e("TAG","服务器错误");
            onHttpFailed(getContext().getString(R.string.api_server));
        } else if (response.code() == 200) {
            CheckResponse(response);
        }  else {
            Log.e("TAG","莫名其妙的错误");
            onHttpFailed(getContext().getString(R.string.api_unknow));
        }
    }

    /**
     * Branches on the runtime type of the body in the order Base, BaseList, None. A null body
     * matches none of them and ends as a parse error.
     */
    private void CheckResponse(Response<T> response) {

        T data = response.body();
        if (data instanceof Base){
            onFailed(((Base) data).code,((Base) data).msg);
            if (((Base) data).code == 1) {
                onSuccess(data, response);
            } else if(((Base) data).code == 2){
                onFailed(getContext().getString(R.string.api_tokenout));
                EventBus.getDefault().post(new LogoutEvent(0));
            }else if(((Base) data).code == 5){
                // Code 5 sends the message in a KuaQuYuEvent and calls neither onSuccess nor
                // onFailed.
                KuaQuYuEvent kuaQuYuEvent = new KuaQuYuEvent();
                kuaQuYuEvent.msg = ((Base) data).msg;
                EventBus.getDefault().post(kuaQuYuEvent);
            }else if(((Base) data).msg.equals("账号已被封禁")){
                onFailed(getContext().getString(R.string.api_notlogin));
            }else {
                onFailed(((Base) data).msg);
            }
        }else if(data instanceof BaseList){
            if (((BaseList) data).code == 1){
                // For example, a code 1 reply with data [] goes to onNoMoreDatas rather than
                // onSuccess.
                if (((BaseList) data).data == null || ((BaseList) data).data.size()<1){
                    onNoMoreDatas(getContext().getString(R.string.api_notdata));
                }else {
                    onSuccess(data, response);
                }
            }else if(((BaseList) data).code == 2){
                onFailed(getContext().getString(R.string.api_tokenout));
                EventBus.getDefault().post(new LogoutEvent(0));
            }else if(((BaseList) data).msg.equals("账号已被封禁")){
                onFailed(getContext().getString(R.string.api_notlogin));
                EventBus.getDefault().post(new LogoutEvent(0));
            }else {
                onFailed(((BaseList) data).msg);
            }
        }else if(data instanceof None){
            if (((None) data).code == 1){
                onSuccess(data, response);
            }else if(((None) data).code == 2){
                onFailed(getContext().getString(R.string.api_tokenout));
                EventBus.getDefault().post(new LogoutEvent(0));
            }else if(((None) data).msg.equals("账号已被封禁")){
                onFailed(getContext().getString(R.string.api_notlogin));
                EventBus.getDefault().post(new LogoutEvent(0));
            }else {
                onFailed(((None) data).msg);
            }
        }else {
            onHttpFailed(getContext().getString(R.string.api_parse));
        }
    }

    /**
     * Parse errors go to onFailed, while host lookup errors and anything else go to onHttpFailed.
     * A timeout, which OkHttp reports as SocketTimeoutException, lands in the unknown-error
     * branch.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {

        if (t instanceof UnknownHostException) {
            onHttpFailed(getContext().getString(R.string.api_connet));
        } else if (t instanceof DataFormatException) {
            onFailed(getContext().getString(R.string.api_error));
        } else if (t instanceof NumberFormatException) {
            onFailed(getContext().getString(R.string.api_parse));
        } else if (t instanceof IllegalStateException) {
            onFailed(getContext().getString(R.string.api_parse));
        } else if (t instanceof MalformedJsonException) {
            onFailed(getContext().getString(R.string.api_parse));
        } else if (t instanceof JsonSyntaxException) {
            onFailed(getContext().getString(R.string.api_parse));
        }else {
            onHttpFailed(getContext().getString(R.string.api_unknow));
        }
    }
}
