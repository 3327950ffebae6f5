/*
 * Builds the single Retrofit proxy for UserAction and the OkHttp client behind it, which adds
 * signing parameters and device headers to every request. getInstance builds on first use through
 * build, which gets the Retrofit adapter from getRestAdapter and the client from getNewClient.
 * Each call passes through the logging interceptor, MyInterceptor and CustomInterceptor in that
 * order. On every request CustomInterceptor reads the stored token and login values from default
 * SharedPreferences and the push registration ID, and asks getNetworkType for a header. Instance,
 * proxy and connectivity manager live in static fields, so every caller shares them.
 */
package com.fenrimex.team.funnybike.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.fenrimex.team.funnybike.base.MyApplication;
import com.fenrimex.team.funnybike.utils.Md5Utility;
import com.fenrimex.team.funnybike.utils.RandomUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求基础类
 */
public class ApiServiceSupport {

    /**
     * Retrofit rejects a base URL without a trailing slash, hence API_URL. Relative paths such as
     * common/login are then appended after v1/.
     */
    public static final String BASE_API_URL = "http://api.bikeservice.example/server.php/api/v1";
    public static final String API_URL = BASE_API_URL + "/";
    public static final String TAG = "NeolionServiceSupport";
    public static String areaID = "1";



    private static final String CLIENT_DEVICE = "android";
    private static final String HEADER_ACCESS_TOKEN = "ACCESSTOKEN";
    private static final String HEADER_FROM = "FROM";
    private static final String HEADER_APP_VERSION = "APPVERSION";
    private static final String HEADER_NETWORK = "APPNETWORK";
    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_USER_ID = "userid";

    private static final String EVENT_ERROR_IO = "EVENT_ERROR_IO";
    private static final String EVENT_ERROR_DATA = "EVENT_ERROR_DATA";
    private static final String EVENT_ERROR_OTHER = "EVENT_ERROR_OTHER";

    private static String appVersionName = "";
    private static String netWorkType = "";
    private static Gson gson = null;
    /**
     * Both are static, so when build replaces them, any older ApiServiceSupport object also
     * returns the new proxy from getUserAction.
     */
    private static ApiServiceSupport instance;
    private static UserAction userAction;

    private static ConnectivityManager mConnMgr;



    /**
     * The first call builds the client and later calls return the same object. Its interceptors
     * and timeout stay fixed unless build runs again.
     */
    public static ApiServiceSupport getInstance() {
        if (instance == null) {
            build();
        }
        return instance;
    }


    /**
     * Creates a fresh OkHttpClient and Retrofit each time it runs. The proxy from create turns
     * each UserAction method into an HTTP call to API_URL plus that method's path.
     */
    protected static void build() {
        instance = new ApiServiceSupport();
        Retrofit restAdapter = getRestAdapter(API_URL);
        userAction = restAdapter.create(UserAction.class);
    }


    /**
     * The Gson converter turns each JSON reply into the bean type declared by the UserAction
     * method, and that type later decides how WrapperCallback checks the reply.
     */
    private static Retrofit getRestAdapter(String api_url) {

        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).client(getNewClient())
                .baseUrl(api_url).build();
    }


    /**
     * Returns the static proxy, so every instance hands out the same one; it is null until build
     * has run.
     */
    public UserAction getUserAction() {
        return userAction;
    }

    /**
     * Application interceptors run in the order added: logging sees the request before
     * MyInterceptor and CustomInterceptor change it, and sees the response after them. Only the
     * connect timeout is set, to 30 seconds; read and write timeouts keep OkHttp's defaults.
     */
    private static OkHttpClient getNewClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Request lines carry the token and the sign, so only a debuggable build logs them.
        logging.setLevel((MyApplication.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        return new OkHttpClient.Builder().addInterceptor(logging).addInterceptor(new MyInterceptor()).addInterceptor(new CustomInterceptor())
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Adds device, timestamp and sign query parameters to each request, plus token when one is
     * stored, and sets two headers before handing the request on.
     */
    public static class CustomInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            HttpUrl httpUrl;
            // The random value and seconds are read once per request, so the timestamp and the
            // sign of one request use the same values.
            int number = RandomUtils.Number();
            long seconds = System.currentTimeMillis()/1000;

            // timestamp is the seconds, the random number and the login value joined as text
            if(!PreferenceManager.getDefaultSharedPreferences(MyApplication.context).
                    getString("token","").equals("")){
                // Taken when a non-empty token is stored; it differs from the other branch only by
                // the token parameter. The sign is MD5 of (MD5 of the timestamp text, then the
                // fixed salt, then the registration ID). Example: seconds 100, number 42 and login
                // 7 give timestamp 100427 and sign MD5(MD5("100427") + salt + ID).
                httpUrl = originalRequest.url().newBuilder()
                        .addQueryParameter("token", PreferenceManager.getDefaultSharedPreferences(MyApplication.context).
                                getString("token",""))
                        .addQueryParameter("device", JPushInterface.getRegistrationID(MyApplication.context))
                        .addQueryParameter("timestamp", "" + seconds + number +
                                PreferenceManager.getDefaultSharedPreferences(MyApplication.context).
                                        getString("login",""))
                        .addQueryParameter("sign", Md5Utility.getStringMD5(Md5Utility.getStringMD5("" + seconds + number +
                                PreferenceManager.getDefaultSharedPreferences(MyApplication.context).
                                        getString("login","")) + "SIGN_SALT_PLACEHOLDER" + JPushInterface.getRegistrationID(MyApplication.context)))
                        .build();
            }
            else{
                // Without a stored token the request still carries device, timestamp and sign, so
                // calls made before any token exists are signed the same way.
                httpUrl = originalRequest.url().newBuilder()
                        .addQueryParameter("device", JPushInterface.getRegistrationID(MyApplication.context))
                        .addQueryParameter("timestamp", "" + seconds + number +
                                PreferenceManager.getDefaultSharedPreferences(MyApplication.context).
                                        getString("login",""))
                        .addQueryParameter("sign", Md5Utility.getStringMD5(Md5Utility.getStringMD5("" + seconds + number +
                                PreferenceManager.getDefaultSharedPreferences(MyApplication.context).
                                        getString("login","")) + "SIGN_SALT_PLACEHOLDER" + JPushInterface.getRegistrationID(MyApplication.context)))
                        .build();
            }
            // header replaces any value already set under the same name, so a caller's own type or
            // NetworkType header is overwritten.
            Request request = originalRequest.newBuilder()
                    .header("type", "Android")
                    .header("NetworkType",getNetworkType())
                    .url(httpUrl)
                    .build();
            return chain.proceed(request);
        }
    }
    /**
     * Returns NoNetwork unless a network is connected or connecting. Wi-Fi gives WIFI and mobile
     * gives a cellular subtype name. Any other transport, such as Ethernet, also gives NoNetwork,
     * because only those two types are checked.
     */
    public static String getNetworkType() {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        String netType = "NoNetwork";
        ConnectivityManager connMgr = getConnectivityManager();
        if (connMgr != null) {
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                int type = activeNetInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netType = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {

                    // Subtypes not listed here, for example NETWORK_TYPE_UNKNOWN or a newer
                    // generation, give MOBILE. EVDO_B is sent as EVDOB.
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = "RTT";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            netType = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            netType = "EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = "EHRPD";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            netType = "EVDO_0";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            netType = "EVDO_A";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            netType = "EVDOB";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            netType = "GPRS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            netType = "HSDPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = "HSPAP";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            netType = "HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            netType = "HSUPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "IDEN";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "LTE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            netType = "UMTS";
                            break;
                        default:
                            netType = "MOBILE";
                            break;
                    }
                }
            }
        }

        return netType;
    }
    /**
     * Returns mConnMgr when it is set; otherwise it looks up the system service on each call
     * without assigning the field.
     */
    private static ConnectivityManager getConnectivityManager() {
        if (mConnMgr != null) {
            return mConnMgr;
        } else {
            return (ConnectivityManager) MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

}
