/*
 * Runs the main map screen of a vehicle rental app. It follows the user's position with the AMap
 * location client and loads nearby cars, stands, pricing and the service area from the server. Its
 * buttons and dialogs change with the user's trip state. The BaseActivity hooks getIntentData,
 * initData and registerListener set up the views, the map and the click handlers. Once the map
 * loads, this activity becomes the location source, so activate starts the client, and the first
 * good location in onLocationChanged calls getMainAction and, for a logged-in user, loadCheckTrip.
 * loadCheckTrip sets carStatus and journal_id, which the scan, return and service buttons read,
 * and a marker click leads through a walking route search to a car or stand popup held in the
 * shared field pw.
 */
package com.fenrimex.team.funnybike.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenrimex.team.basetools.utils.ColorPhrase;
import com.fenrimex.team.basetools.utils.ScreenUtils;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.AdDao;
import com.fenrimex.team.funnybike.bean.CarDetailsDao;
import com.fenrimex.team.funnybike.bean.CheckTripDao;
import com.fenrimex.team.funnybike.bean.ConfigDao;
import com.fenrimex.team.funnybike.bean.FeiYongDao;
import com.fenrimex.team.funnybike.bean.MainDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.bean.RecordDao;
import com.fenrimex.team.funnybike.bean.RetrunDao;
import com.fenrimex.team.funnybike.bean.YongCheDao;
import com.fenrimex.team.funnybike.event.CheckTripEvent;
import com.fenrimex.team.funnybike.event.KuaQuYuEvent;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.event.SetStartPositionEvent;
import com.fenrimex.team.funnybike.event.UpdateXingChen;
import com.fenrimex.team.funnybike.overlay.WalkRouteOverlay;
import com.fenrimex.team.funnybike.service.UpdateLocation;
import com.fenrimex.team.funnybike.util.AMapUtil;
import com.fenrimex.team.funnybike.util.ToastUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.qindachang.bluetoothle.BluetoothLe;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

//<< 主页
public class HomeActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Views filled by ButterKnife.bind in getIntentData. They stay null until that call, so
     * nothing that touches them, listeners included, may run before the layout is set and bound.
     */
    @BindView(R.id.common_back)
    ImageView commonBack;
    @BindView(R.id.common_title)
    TextView commonTitle;
    @BindView(R.id.common_right)
    ImageView commonRight;
    @BindView(R.id.kefu)
    TextView kefu;
    @BindView(R.id.sao)
    TextView sao;
    @BindView(R.id.location)
    LinearLayout location;
    @BindView(R.id.locationimg)
    ImageView locationimg;
    @BindView(R.id.relate)
    RelativeLayout relate;
    @BindView(R.id.miles)
    TextView miles;
    @BindView(R.id.carnum)
    TextView carnum;
    @BindView(R.id.minite)
    TextView minite;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.ontrip)
    LinearLayout ontrip;
    @BindView(R.id.around)
    TextView around;
    @BindView(R.id.freet)
    TextView freet;
    @BindView(R.id.per)
    TextView per;
    @BindView(R.id.permoney)
    TextView permoney;
    @BindView(R.id.shoufeitv)
    TextView shoufeitv;
    @BindView(R.id.shoufei2)
    TextView shoufeibao;
    @BindView(R.id.relatemap)
    RelativeLayout relatemap;
    @BindView(R.id.maxmoney)
    TextView maxmoney;
    @BindView(R.id.layouttis)
    LinearLayout layouttis;
    @BindView(R.id.tis)
    TextView tis;
    @BindView(R.id.ivtis)
    ImageView ivtis;
    @BindView(R.id.shoufei)
    LinearLayout shoufei;
    @BindView(R.id.looktrip)
    LinearLayout looktrip;
    @BindView(R.id.huanche)
    TextView huanche;
    @BindView(R.id.linsao)
    LinearLayout linsao;
    @BindView(R.id.ivgone)
    ImageView ivgone;
    /**
     * The map view is looked up by hand rather than bound. It receives the activity lifecycle by
     * hand as well: onCreate in getIntentData, then onResume, onPause and onDestroy in the
     * matching overrides. Without that forwarding the map would not draw or release its resources.
     */
    MapView mapView;
    /**
     * Views of the advert popup. They are reassigned each time showAdPop inflates the layout, so
     * they always refer to the most recent popup.
     */
    ImageView ivad;
    ImageView ivdelete;
    TextView poptitle;
    TextView popsec;
    TextView poplook;
    /**
     * Taken from the map view once, in initData. Anything that draws markers, moves the camera or
     * clears the map needs initData to have run first.
     */
    private AMap aMap;
    /**
     * Rows of the service popup. showServicePop reassigns them on every call, so they only refer
     * to the popup currently built.
     */
    private TextView tel;
    private TextView suo;
    private TextView issue;
    private TextView submit;
    private TextView other;
    private TextView brower;

    /**
     * Number offered by the service dialog and used for dialing. It is filled from the first
     * config entry in loadConfig and stays empty until that response arrives, so an early tap
     * dials a bare "tel:" URI.
     */
    private String telstr = "";
    /**
     * State of the fee panel toggle. While true, the next tap on shoufeitv slides the panel from
     * -150dp to 0 and sets this to false. The tap after that slides it back and sets it to true
     * again.
     */
    boolean isIn = true;

    /**
     * Config entries from the last loadConfig response. loadConfig replaces the whole list and
     * then reads it by fixed position.
     */
    List<ConfigDao.Config> datas = new ArrayList<>();
    /**
     * The last dialog created by loadCheckTrip or payMoneyDialog. loadCheckTrip dismisses it
     * before asking the server again, so repeated trip checks do not stack warning dialogs.
     */
    SweetAlertDialog swdialog;
    /**
     * While true, the next successful location is handled as a first location: the camera zooms to
     * it, markers are fetched and the trip state is checked. The location button sets it back to
     * true after clearing the map, so that position reloads everything.
     */
    boolean isfirst = true;
    /**
     * The service-area outline from the latest getMainAction response, kept so the next response
     * can remove it before drawing its own.
     */
    private Polygon polygon;
    /**
     * Walking route drawn after the last marker click. A new route, a map click while a popup
     * shows, and the location button with no active trip each remove it.
     */
    WalkRouteOverlay walkRouteOverlay;
    private WalkRouteResult mWalkRouteResult;
    /**
     * Route ends set in onMarkerClick: the current position and the clicked marker. mEndPoint is
     * read again later as the address lookup point and as the destination handed to the external
     * navigation apps.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    /**
     * Shared popup slot. The advert popup, the car and stand info popups and the return progress
     * popup are all stored here, so any dismiss of pw closes whichever of them was shown last.
     * showServicePop uses its own local popup instead.
     */
    PopupWindow pw;
    private TextView min, mi, count;
    private TextView name;

    private TextView address;
    private TextView carno;
    private TextView contact;
    /**
     * Cars and stands from the latest getMainAction response. Marker snippets hold positions in
     * these lists, so they must only be replaced while the markers built from an older list are
     * also being replaced.
     */
    ArrayList<MainDao.Main.CarList> carList = new ArrayList<>();
    ArrayList<MainDao.Main.CarList> standList = new ArrayList<>();

    /**
     * Details of the last clicked marker, copied in onMarkerClick and read by the info popups once
     * the route search returns. A stand click leaves strcarno holding the value of the last
     * clicked car.
     */
    String strid = "";
    String straddress = "";
    String strcontact = "";
    String strcarno = "";
    String strliang = "";
    String strmin = "";
    String strmi = "";
    String strcount = "";
    /**
     * Snippet type of the last clicked marker: 0 for a car and 1 for a stand. onWalkRouteSearched
     * uses it to choose between showInfoPop and showStandInfoPop.
     */
    int type = 0;
    private int index = 0;

    // 权限请求码
    private static final int REQUEST_CODE = 1;
    /**
     * Address of the first successful location. The service popup passes it to BrowerActivity
     * along with journal_id.
     */
    private String details;
    /**
     * 定位相关
     */

    private SharedPreferences sp;

    /**
     * The location client exists only between activate and deactivate. The location button and
     * onActivityResult call startLocation on it, which assumes the map has already loaded and
     * activate has run.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private String mtlocation;
    /**
     * The last location delivered to onLocationChanged, including failed ones that carry an error
     * code. It is null until the first callback, and onMarkerClick, reloadData, huanCheAction and
     * the start-position event read it directly, so they need a position first.
     */
    private AMapLocation amapLocation = null;
    /**
     * The rotate animation played on locationimg while markers reload. Every completion path of
     * getMainAction stops it and restores the normal icon.
     */
    Animation animation = null;
    /**
     * Reverse geocoder built in setUpMap. Its result comes back in onRegeocodeSearched and fills
     * the address line of the current info popup.
     */
    private GeocodeSearch geocoderSearch;
    /**
     * Administrative area names from the latest successful location. reloadData sends them to the
     * server, and the start-position event removes province and city from the chosen point's
     * district text.
     */
    private String city;
    private String province;
    private String district;
    /**
     * Walking route planner, created in onMapLoaded. Marker clicks use it, so they depend on the
     * map having finished loading.
     */
    private RouteSearch mRouteSearch;

    /**
     * Views of the car info popup that getCarStatus updates when its response arrives. They always
     * refer to the popup built most recently by showInfoPop or showStandInfoPop.
     */
    CountdownView timecount;
    LinearLayout lintime;
    private Button btn;
    List<RecordDao.Record> trackRecords = new ArrayList<>();

    /**
     * Sets the layout and binds the views. It then calls mapView.onCreate, which must come before
     * any getMap, loads preferences, registers for EventBus events (undone in onDestroy), prepares
     * Bluetooth and starts the UpdateLocation service.
     */
    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.mapView);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        EventBus.getDefault().register(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        openblue();
        //启动服务读取地理位置
        startService(new Intent(this, UpdateLocation.class));
    }

    /**
     * Initialises the Bluetooth LE helper with this activity. If the adapter is off, it asks the
     * library to turn it on, and no result is awaited here.
     */
    public void openblue() {
        BluetoothLe mBluetoothLe = BluetoothLe.getDefault();
        mBluetoothLe.init(this);
        if (!mBluetoothLe.isBluetoothOpen()) {
            mBluetoothLe.enableBluetooth(this);
        }
    }

    /**
     * Values of carStatus. loadCheckTrip sets all of them except WEISUOCHE and SUOCHE. While
     * carStatus is still 0, the scan button does nothing for a logged-in user, because it only
     * acts on a non-zero status.
     */
    public static final int OFFTRIP = 100;
    public static final int SHENFEN = 101;
    public static final int BAOZHENGJIN = 102;
    public static final int ONTRIP = 103;
    public static final int WEISUOCHE = 104;
    public static final int SUOCHE = 105;
    public static final int HUANCHE = 106;
    public static final int YICAHNG = 107;

    /**
     * All three branches wipe the preferences but write the saved login and pwd back, then open
     * LoginActivity and finish. Type 2 also sets is_first, clears the task and shows the expiry
     * toast; type 1 keeps the current task.
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent logoutEvent) {
        if (logoutEvent.type == 2) {
            String login = sp.getString("login", "");
            String pwd = sp.getString("pwd", "");
            SharedPreferences.Editor editor = sp.edit();
            // Within a single commit, clear is applied before the puts whatever the call order, so
            // the one-commit branch also keeps login and pwd. The two-commit branches give the
            // same end state.
            editor.clear();
            editor.commit();
            editor.putString("login", login);
            editor.putString("pwd", pwd);
            editor.putBoolean("is_login", false);
            editor.putBoolean("is_first", false);
            editor.commit();
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showWarningToast("身份验证过期，请重新登陆");
            finish();
        } else if (logoutEvent.type == 1) {
            String login = sp.getString("login", "");
            String pwd = sp.getString("pwd", "");
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.putBoolean("isFirstIn", false);
            editor.putBoolean("is_login", false);
            editor.putString("login", login);
            editor.putString("pwd", pwd);
            editor.commit();
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            String login = sp.getString("login", "");
            String pwd = sp.getString("pwd", "");
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
            editor.putBoolean("isFirstIn", false);
            editor.putBoolean("is_login", false);
            editor.putString("login", login);
            editor.putString("pwd", pwd);
            editor.commit();
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Subscribe
    public void onEventMainThread(UpdateXingChen updateXingChen) {
        // The fee panel is only refreshed in the trip states that show it. Any other status
        // ignores the event.
        if (carStatus == YICAHNG || carStatus == SUOCHE || carStatus == WEISUOCHE || carStatus == ONTRIP) {
            loadfeiYong();
        }
    }

    @Override
    protected void loadXml() {

    }

    /**
     * On API 23 and later, requests the full permission set when call or camera permission is
     * missing. Location permission is part of that request but is not checked here; the location
     * error path handles it.
     */
    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 检查权限
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            int haspermission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasPermission != PackageManager.PERMISSION_GRANTED || haspermission2 != PackageManager.PERMISSION_GRANTED) {
                requestMultiplePermissions();
            }
        }
    }

    @Override
    protected void initData() {

        // The null check keeps setUpMap, and so the listener and geocoder setup, to a single run.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        loadConfig();
        loadAd();
    }

    /**
     * Fetches two notices. The first becomes a full-screen popup when it has content, and the
     * second drives the banner above the map. HTTP and server failures are ignored without any
     * message.
     */
    private void loadAd() {
        ApiServiceSupport.getInstance().getUserAction().commonAd().enqueue(new WrapperCallback<AdDao>() {

            @Override
            public void onHttpFailed(String msg) {
            }

            @Override
            public void onSuccess(AdDao adDao, Response response) {
                if (adDao.getEntity().first.content != null) {
                    showAdPop(adDao.getEntity());
                }
                // An empty title hides the banner and its container. Any other title shows the
                // text and the thumbnail, and a tap opens MessageDetailsActivity with the notice's
                // url and title.
                if (adDao.getEntity().second.notice_title.equals("")) {
                    tis.setVisibility(View.GONE);
                    layouttis.setVisibility(View.GONE);
                } else {
                    layouttis.setVisibility(View.VISIBLE);
                    tis.setVisibility(View.VISIBLE);
                    tis.setText(adDao.getEntity().second.notice_title);
                    Glide.with(HomeActivity.this).load(adDao.getEntity().second.thumb).error(R.mipmap.empty_photo).into(ivtis);
                    layouttis.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HomeActivity.this, MessageDetailsActivity.class);
                            intent.putExtra("url", adDao.getEntity().second.notice_url);
                            intent.putExtra("title", adDao.getEntity().second.notice_title);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });

    }

    /**
     * Builds a full-screen popup that is neither focusable nor closed by outside touches, so only
     * its two buttons close it. It is stored in pw, so a later marker popup or a yongche event can
     * also dismiss it.
     */
    private void showAdPop(AdDao.Ad entity) {
        View view = View.inflate(this, R.layout.pop_homead, null);
        ivad = (ImageView) view.findViewById(R.id.adiv);
        ivdelete = (ImageView) view.findViewById(R.id.delete);
        poptitle = (TextView) view.findViewById(R.id.poptitle);
        popsec = (TextView) view.findViewById(R.id.popsec);
        poplook = (TextView) view.findViewById(R.id.chakan);
        Glide.with(this).load(entity.first.thumb).error(R.mipmap.empty_photo).into(ivad);
        poptitle.setText(entity.first.notice_title);
        popsec.setText(entity.first.content);
        ScreenUtils.initScreen(this);
        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setFocusable(false);
        pw.setClippingEnabled(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(false);
        pw.setAnimationStyle(R.style.pw_anim_style2);
        pw.showAtLocation(view, Gravity.CENTER, 0, 0);
        poplook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MessageDetailsActivity.class);
                intent.putExtra("url", entity.first.notice_url);
                intent.putExtra("title", entity.first.notice_title);
                startActivity(intent);
                pw.dismiss();
            }
        });
        ivdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    /**
     * Maps the config list onto preference keys by position: index 0 is the service number (also
     * kept in telstr), and index 8 is also loaded into ivgone as an image. The response must hold
     * at least eleven entries in this order; for example, with ten entries datas.get(10) throws.
     */
    private void loadConfig() {
        ApiServiceSupport.getInstance().getUserAction().Config().enqueue(new WrapperCallback<ConfigDao>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(ConfigDao configDao, Response response) {
                datas = configDao.getEntity();
                telstr = datas.get(0).content;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("kefu", datas.get(0).content);
                editor.putString("zhucexieyi", datas.get(1).url);
                editor.putString("gongzhonghao", datas.get(2).content);
                editor.putString("youxiang", datas.get(3).content);
                editor.putString("lianxifangshi", datas.get(4).content);
                editor.putString("guize", datas.get(5).url);
                editor.putString("companyname", datas.get(6).content);
                editor.putString("rengouprice", datas.get(7).content);
                editor.putString("rengoupic", datas.get(8).content);
                editor.putString("rengouxieyi", datas.get(9).url);
                editor.putString("yuekabg", datas.get(10).content);
                Glide.with(HomeActivity.this).load(datas.get(8).content).into(ivgone);
                editor.commit();
            }

            @Override
            public void onFailed(String msg) {
                showFailedToast(msg);
            }
        });
    }


    /**
     * Most buttons check is_login first and open LoginActivity when the user is logged out. The
     * back icon opens MineActivity instead when logged in.
     */
    @Override
    protected void registerListener() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getBoolean("is_login", false)) {
                    Intent intent = new Intent(HomeActivity.this, MineActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });

        // Spins the location icon and clears every map overlay: markers, the area polygon and the
        // route. Setting isfirst makes the next location reload markers and trip state. With no
        // active trip and a known position, the open popup and the route overlay are also dropped.
        // Every branch restarts location, which needs the client created in activate.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationimg.setImageDrawable(getResources().getDrawable(R.mipmap.quyushuaxin));
                locationimg.startAnimation(animation);
                // The next fix loads the map afresh, as the first one does.
                aMap.clear();
                isfirst = true;
                if (carStatus == OFFTRIP) {
                    if (amapLocation != null) {
                        mlocationClient.startLocation();
                        if (pw != null && pw.isShowing()) {
                            pw.dismiss();
                        }
                        if (walkRouteOverlay != null) {
                            walkRouteOverlay.removeFromMap();
                        }
                    } else {
                        mlocationClient.startLocation();
                    }
                } else {
                    if (amapLocation != null) {
                        mlocationClient.startLocation();
                    } else {
                        mlocationClient.startLocation();
                    }
                }
            }
        });

        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getBoolean("is_login", false)) {
                    showServicePop();
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });
        // Sends the last address and city to SearchActivity. Both are null before the first
        // successful location.
        commonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getBoolean("is_login", false)) {
                    Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                    intent.putExtra("location", mtlocation);
                    intent.putExtra("city", city);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // For a logged-in user, the action follows carStatus. An abnormal order opens its dialog.
        // A missing deposit or missing identity check offers YaJinActivity or WeiShiMingActivity.
        // An unpaid order opens the payment dialog. Every other non-zero status, OFFTRIP included,
        // opens ErWeiActivity with type 1. loadCheckTrip hides this button during ONTRIP and
        // YICAHNG.
        sao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getBoolean("is_login", false)) {
                    if (carStatus != 0) {

                        if (carStatus == YICAHNG) {
                            yiChangDialog();
                        } else if (carStatus == BAOZHENGJIN) {
                            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("暂未缴纳保证金")
                                    .setContentText("是否交纳保证金?")
                                    .setConfirmText("确     定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            Intent intent = new Intent(HomeActivity.this, YaJinActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .setCancelText("取     消")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        } else if (carStatus == SHENFEN) {
                            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("暂未实名认证")
                                    .setContentText("是否进行实名认证?")
                                    .setConfirmText("确     定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            Intent intent = new Intent(HomeActivity.this, WeiShiMingActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .setCancelText("取     消")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }
                                    })
                                    .show();
                        } else if (carStatus == HUANCHE) {
                            payMoneyDialog();
                        } else {
                            Intent intent = new Intent(HomeActivity.this, ErWeiActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Slides the fee panel by animating its translationY for 200 ms. For example, with isIn
        // true it moves from -150dp to 0. The arrow icon is swapped too, and setBounds is needed
        // because setCompoundDrawables draws with the drawable's own bounds.
        shoufeitv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.initScreen(HomeActivity.this);
                if (isIn) {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(shoufei, "translationY", ScreenUtils.dp2px(-150), ScreenUtils.dp2px(0));
                    oa.setDuration(200);
                    oa.start();
                    isIn = false;
                    Drawable drawable1 = getResources().getDrawable(R.mipmap.zkxia1);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    shoufeitv.setCompoundDrawables(drawable1, null, null, null);
                } else {

                    ObjectAnimator oa = ObjectAnimator.ofFloat(shoufei, "translationY", ScreenUtils.dp2px(0), ScreenUtils.dp2px(-150));
                    oa.setDuration(200);
                    oa.start();
                    isIn = true;
                    Drawable drawable2 = getResources().getDrawable(R.mipmap.zkxia);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    shoufeitv.setCompoundDrawables(drawable2, null, null, null);
                }
            }
        });
        huanche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An abnormal order goes to its dialog even for a logged-out user. Otherwise a
                // logged-in user confirms and huanCheAction is called with type 2.
                if (carStatus == YICAHNG) {
                    yiChangDialog();
                } else {
                    if (sp.getBoolean("is_login", false)) {
                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("提示")
                                .setContentText("是否还车？")
                                .setConfirmText("确     定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        huanCheAction(2);
                                    }
                                })
                                .setCancelText("取     消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    } else {
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
    }


    /**
     * Sends journal_id and the given status. On success it shows a toast and runs loadCheckTrip,
     * so the buttons follow the new trip state. Both dialogs that offer this action pass "2".
     */
    public void lockAction(String status) {
        showDialog();
        ApiServiceSupport.getInstance().getUserAction().Lock(journal_id, status).enqueue(new WrapperCallback<None>() {

            @Override
            public void onHttpFailed(String msg) {
                hideDialog();
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(None none, Response response) {
                hideDialog();
                showSuccessToast("开锁成功");
                loadCheckTrip();
            }

            @Override
            public void onFailed(String msg) {
                hideDialog();
                showFailedToast(msg);
            }
        });
    }


    /**
     * Builds the service menu as a local popup, 14/15 of the screen wide and 30dp above the
     * bottom, so the shared pw is left alone. Because it is focusable and closes on outside touch,
     * a tap elsewhere dismisses it, and the dismiss listener sets the window alpha back to 1.
     */
    private void showServicePop() {
        View view = View.inflate(this, R.layout.pop_service, null);
        suo = (TextView) view.findViewById(R.id.opensuo);
        issue = (TextView) view.findViewById(R.id.issue);
        submit = (TextView) view.findViewById(R.id.submit);
        brower = (TextView) view.findViewById(R.id.brower);
        tel = (TextView) view.findViewById(R.id.tel);
        other = (TextView) view.findViewById(R.id.other);
        ScreenUtils.initScreen(this);
        PopupWindow pw = new PopupWindow(view, ScreenUtils.getScreenW() * 14 / 15, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(R.style.pw_anim_style);
        pw.showAtLocation(view, Gravity.BOTTOM, 0, ScreenUtils.dp2px(30));
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("联系客服")
                        .setContentText(telstr)
                        .setConfirmText("呼     叫")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // ACTION_DIAL only fills in the dialer, so no call-phone
                                // permission is needed at this point.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telstr));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setCancelText("取     消")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        suo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(HomeActivity.this, OpenFaluireActivity.class);
                startActivity(intent);
            }
        });
        issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(HomeActivity.this, IssueActivity.class);
                startActivity(intent);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(HomeActivity.this, OtherQuestionActivity.class);
                startActivity(intent);
            }
        });
        brower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this one leaves the popup open. The four states without a
                // running trip get a toast, an abnormal order gets its dialog, and the rest open
                // BrowerActivity with journal_id and the first address; carStatus 0 also takes
                // that last branch.
                if (carStatus == OFFTRIP || carStatus == HUANCHE || carStatus == SHENFEN || carStatus == BAOZHENGJIN) {
                    showWarningToast("您当前不在行程中,无法还车");
                } else {
                    if(carStatus == YICAHNG){
                        yiChangDialog();
                    }else{
                        Intent intent = new Intent(HomeActivity.this, BrowerActivity.class);
                        intent.putExtra("id", journal_id);
                        intent.putExtra("details", details);
                        startActivity(intent);
                    }

                }
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(HomeActivity.this, OtherActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.jindu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                Intent intent = new Intent(HomeActivity.this, JinDuActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Only the drag and loaded listeners are set here. The location source, click listeners
        // and route planner are set in onMapLoaded, so those features start once the map has
        // loaded.
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);


    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The location is stored even when it carries an error. Nothing else happens unless
        // mListener is set, which is only true between activate and deactivate.
        this.amapLocation = amapLocation;

        if (firstshow) {
            firstshow = false;
        }

        if (mListener != null && amapLocation != null) {
            if (amapLocation != null &&
                    amapLocation.getErrorCode() == 0) {
                // Each value is written through its own editor and apply call, as text.
                // String.valueOf turns a null city into the text "null".
                sp.edit().putString("lat", String.valueOf(amapLocation.getLatitude())).apply();
                sp.edit().putString("lng", String.valueOf(amapLocation.getLongitude())).apply();
                sp.edit().putString("city", String.valueOf(amapLocation.getCity())).apply();
                sp.edit().putString("province", String.valueOf(amapLocation.getProvince())).apply();
                sp.edit().putString("district", String.valueOf(amapLocation.getDistrict())).apply();
                mtlocation = amapLocation.getAddress();
                city = amapLocation.getCity();
                province = amapLocation.getProvince();
                district = amapLocation.getDistrict();
                // The first good location pushes the blue dot, zooms to level 17 over 1000 ms,
                // saves the address and loads markers and trip state. Later locations, arriving
                // every 60 s, only move the dot and the camera, so the view re-centres on the user
                // each time.
                if (isfirst) {
                    isfirst = false;
                    mListener.onLocationChanged(amapLocation);
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 1000, null);
                    province = amapLocation.getProvince();
                    city = amapLocation.getCity();
                    district = amapLocation.getDistrict();
                    details = amapLocation.getAddress();
                    getMainAction(amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getDistrict(), amapLocation.getLatitude() + "", amapLocation.getLongitude() + "");
                    if (sp.getBoolean("is_login", false)) {
                        loadCheckTrip();
                    }
                } else {
                    mListener.onLocationChanged(amapLocation);
                    LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 1000, null);
                }
            } else {
                // Failed locations are logged. For error codes 12 and 13, a settings dialog opens
                // with request code 300, whose return onActivityResult handles. Its negative
                // button uses LocationPermissionDeclineListener.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                if (amapLocation.getErrorCode() == 13 || amapLocation.getErrorCode() == 12) {
                    AndPermission.defaultSettingDialog(this, 300)
                            .setTitle(R.string.title_dialog)
                            .setMessage(R.string.message_permission_failed)
                            .setPositiveButton(R.string.btn_dialog_yes_permission)
                            .setNegativeButton(R.string.btn_dialog_no_permission, LocationPermissionDeclineListener.create(this))
                            .show();
                }
            }
        }
    }

    /**
     * Closes the screen. Its parameters match a dialog click callback; the dialog and button index
     * are not used.
     */
    void onLocationPermissionDeclined(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 300 comes from the settings dialog opened after a location error. On return,
        // location restarts whatever the result code, and any other request code is ignored.
        switch (requestCode) {
            case 300: {
                if (mlocationClient != null) {

                    mlocationClient.startLocation();

                }
                break;
            }
        }
    }

    /**
     * Trip state chosen by loadCheckTrip from the constants above. 0 means it has not been decided
     * yet.
     */
    public int carStatus = 0;

    /**
     * Fetches cars, stands, pricing rules and the service area for the given area and point. Every
     * outcome stops the spinner. Most callers clear the map first, because this method only adds
     * overlays; the polygon is the one item it removes itself.
     */
    public void getMainAction(String province, String city, String district, String lat, String lon) {
        ApiServiceSupport.getInstance().getUserAction().Main(province, city, district, lat, lon).enqueue(new WrapperCallback<MainDao>() {
            @Override
            public void onHttpFailed(String msg) {
                if (animation != null) {
                    locationimg.clearAnimation();
                    locationimg.setImageDrawable(getResources().getDrawable(R.mipmap.syedingwei));
                }
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(MainDao mainDao, Response response) {
                if (animation != null) {
                    locationimg.clearAnimation();
                    locationimg.setImageDrawable(getResources().getDrawable(R.mipmap.syedingwei));
                }
                // Stores the deposit, agent id and discount from the response, presumably for
                // other screens to read. That data is written with commit, so it is on disk before
                // the markers are drawn.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("yajin", mainDao.getEntity().margin);
                editor.putString("agent_id", mainDao.getEntity().agent_id);
                editor.putString("discount", mainDao.getEntity().discount);
                editor.commit();

                // The lists are replaced before any marker is added, and a stand image of an older
                // response adds no marker, so the indices stored in the snippets always refer to the
                // newest response.
                carList = mainDao.getEntity().car_list;
                standList = mainDao.getEntity().stand_list;
                MainDao.Main.MainRule rule = mainDao.getEntity().rule;


                // One options object is shared by all stand markers. Each addMarker call reads the
                // icon and snippet set just before it, so every marker keeps its own values. The
                // options have no position, so setPosition places each marker after it is added.
                MarkerOptions options = new MarkerOptions();
                for (int i = 0; i < standList.size(); i++) {
                    // At most 91 stand markers are drawn (indices 0 to 90). Stands past that index
                    // still stay in standList but get no marker.
                    if (i <= 90) {
                        // A fresh avatar view is inflated per stand because convertViewToBitmap
                        // renders that view. A loaded image must go into its own view before
                        // rendering.
                        View view = View.inflate(HomeActivity.this, R.layout.view_avatar, null);
                        CircleImageView civ = (CircleImageView) view.findViewById(R.id.civ);
                        final int finalI = i;
                        // A stand with no image is drawn at once with the default avatar. A stand
                        // with an image is drawn only after its image loads, so these markers can
                        // appear later and in any order.
                        if (standList.get(i).image != null && !standList.get(i).image.equals("")) {
                            Glide.with(HomeActivity.this).load(standList.get(i).image).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // An image that arrives after a newer response has replaced
                                    // standList belongs to the cleared map, so it adds no marker.
                                    if (standList != mainDao.getEntity().stand_list) {
                                        return;
                                    }
                                    civ.setImageDrawable(resource);
                                    options.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view)));
                                    // Tags the stand marker for onMarkerClick. For example, the
                                    // stand at index 4 gets the snippet "4&!&1".
                                    options.snippet(finalI + "&!&" + 1);
                                    aMap.addMarker(options).setPosition(new LatLng(standList.get(finalI).lat, standList.get(finalI).lng));
                                }
                            });
                        } else {
                            options.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(view)));
                            options.snippet(finalI + "&!&" + 1);
                            aMap.addMarker(options).setPosition(new LatLng(standList.get(finalI).lat, standList.get(finalI).lng));
                        }


                    }
                }
                // Car markers use snippet type 0 and their index in carList. The car name becomes the
                // marker title.
                for (int i = 0; i < carList.size(); i++) {
                    LatLonPoint lp =
                            new LatLonPoint(carList.get(i).cur_lat,
                                    carList.get(i).cur_lng);
                    // Car markers use a fixed icon and are added synchronously. For example, the
                    // car at index 2 gets the snippet "2&!&0".
                    aMap.addMarker(new MarkerOptions().position(
                            AMapUtil.convertToLatLng(lp)).snippet(i + "&!&" + 0).icon(BitmapDescriptorFactory.fromResource(R.mipmap.dingwen_icon))).setTitle(carList.get(i).name);


                }
                // Builds the pricing lines from the rule. For example, free_time "5" with
                // free_unit "min" shows as "<5min".
                freet.setText("<" + rule.free_time + rule.free_unit);
                per.setText("每" + rule.price_time + rule.price_unit);
                // The braces mark the part ColorPhrase colours red, and the rest is grey. For
                // example, price "1" shows the 1 in red and the text after it in grey.
                CharSequence priceText = ColorPhrase.from("{" + rule.price + "}元")
                        .withSeparator("{}")
                        .innerColor(getResources().getColor(R.color.red))
                        .outerColor(getResources().getColor(R.color.colorGreyWord))
                        .format();
                permoney.setText(priceText);
                around.setText(rule.max_time + rule.max_unit + "内");
                CharSequence maxPriceText = ColorPhrase.from("{" + rule.max_price + "}元封顶")
                        .withSeparator("{}")
                        .innerColor(getResources().getColor(R.color.red))
                        .outerColor(getResources().getColor(R.color.colorGreyWord))
                        .format();
                maxmoney.setText(maxPriceText);
                CharSequence depositText = ColorPhrase.from("用户注册后,缴纳{" + mainDao.getEntity().margin + "}元保证金")
                        .withSeparator("{}")
                        .innerColor(getResources().getColor(R.color.red))
                        .outerColor(getResources().getColor(R.color.colorGreyWord))
                        .format();
                shoufeibao.setText(depositText);
                // The area points are joined in server order to form the outline. An empty area
                // list gives a polygon with no points.
                PolygonOptions pOption = new PolygonOptions();
                for (MainDao.Main.Area area : mainDao.getEntity().area) {
                    pOption.add(new LatLng(area.lat, area.lng));
                }
                if (polygon != null && polygon.isVisible()) {
                    polygon.remove();
                }
                // The fill uses the stroke colour with a low alpha byte, so the area shows through
                // as a light tint.
                polygon = aMap.addPolygon(pOption.strokeWidth(8)
                        .strokeColor(Color.parseColor("#92D6F6")).fillColor(Color.parseColor("#2292D6F6")));

            }

            @Override
            public void onFailed(String msg) {

                if (animation != null) {
                    locationimg.clearAnimation();
                    locationimg.setImageDrawable(getResources().getDrawable(R.mipmap.syedingwei));
                }

                showFailedToast(msg);

            }
        });

    }

    public void setGeniusIcon(String imageUrl) {
    }

    /**
     * Measures with UNSPECIFIED specs so the view takes its natural size, lays it out at that size
     * and returns its drawing cache. The bitmap comes from the view's cache, so callers turn it
     * into a marker icon straight away.
     */
    public static Bitmap convertViewToBitmap(View view) {

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    private Marker drawMarkerOnMap(LatLng point, Bitmap markerIcon, String car_id) {
        if (aMap == null || point == null) {
            return null;
        }
        return aMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(point).snippet(car_id)
                .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
    }

    boolean firstshow = true;

    /**
     * Moves the search point to a place chosen elsewhere. Province and then city are removed from
     * the place's district text, so "ProvCityDist" becomes "Dist". province and city must be set,
     * which needs an earlier successful location. The stored position is moved as well, so route
     * searches start from the chosen place until the next location replaces it.
     */
    @Subscribe
    public void onEventMainThread(SetStartPositionEvent setStartPositionEvent) {
        double startLat = setStartPositionEvent.poiItem.getPoint().getLatitude();
        double startLng = setStartPositionEvent.poiItem.getPoint().getLongitude();
        LatLng startPoint = new LatLng(startLat, startLng);
        String dis = setStartPositionEvent.poiItem.getDistrict().replace(province, "");
        String diss = dis.replace(city, "");
        aMap.clear();
        getMainAction(province, city, diss, startLat + "", startLng + "");
        amapLocation.setLatitude(setStartPositionEvent.poiItem.getPoint().getLatitude());
        amapLocation.setLongitude(setStartPositionEvent.poiItem.getPoint().getLongitude());
        LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 1000, null);
        mListener.onLocationChanged(amapLocation);

    }

    /**
     * 请求多个权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMultiplePermissions() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * Whatever request answered, it asks again while either the call or the camera permission is
     * still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 检查权限
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            int haspermission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasPermission != PackageManager.PERMISSION_GRANTED || haspermission2 != PackageManager.PERMISSION_GRANTED) {
                requestMultiplePermissions();
            }
        }
    }

    @Override
    public void onMapLoaded() {

        // Setting this activity as location source makes the map call activate, which creates the
        // client and starts location updates.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        // Uses a custom icon for the user's position. The accuracy circle's stroke and fill are
        // fully transparent, so only the icon shows.
        MyLocationStyle ml = new MyLocationStyle();
        ml.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.weizhidingwei));
        ml.strokeColor(Color.argb(0, 0, 0, 0));
        ml.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationType(2);
        aMap.setMyLocationStyle(ml);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    /**
     * Map callback that moves the blue dot. It is non-null only between activate and deactivate,
     * and reloadData and the start-position handler call it without a check.
     */
    private OnLocationChangedListener mListener;


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setOnceLocation(false);
            mLocationOption.setInterval(60000);
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Unregisters from EventBus before releasing location and the map, so no event arrives at a
     * screen that is being torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        deactivate();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private int isyuyue = 0;

    /**
     * Copies the clicked item's details and starts an async walking route search from the current
     * position to the marker. The result comes back in onWalkRouteSearched, which opens the popup.
     * Returning true tells the map the click was handled, so its default marker behaviour does not
     * run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Marker snippets have the form "index&!&type", as built in getMainAction. Type 0 means
        // index points into carList (cars) and type 1 means it points into standList (stands). A snippet
        // without the separator or with non-numeric parts makes the split or parseInt throw.
        String[] strs = marker.getSnippet().split("&!&");
        type = Integer.parseInt(strs[1]);
        index = Integer.parseInt(strs[0]);
        if (type == 0) {
            strid = carList.get(index).id;
            straddress = carList.get(index).address;
            strcontact = carList.get(index).service;
            strcarno = carList.get(index).car_no;
            strliang = carList.get(index).id;
        } else {
            strid = standList.get(index).id;
            straddress = standList.get(index).name;
            strcontact = standList.get(index).user_mobile;
            strliang = standList.get(index).id;
            strcount = standList.get(index).car_count;
        }

        // Reads the stored position directly, so a click before any location arrives has no start
        // point.
        mStartPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
        mEndPoint = new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude);
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        // 第一个参数表示路径规划的起点和终点，第二个参数表示路径规划的模式
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault);
        mRouteSearch.calculateWalkRouteAsyn(query);

        return true;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Only code 1000 counts as success; other codes go to ToastUtil. The first path is drawn,
        // replacing any earlier overlay, and the camera zooms to fit it. If the path list is
        // empty, nothing is drawn and no popup opens.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    final WalkPath walkPath = mWalkRouteResult.getPaths()
                            .get(0);
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                    }
                    walkRouteOverlay = new WalkRouteOverlay(
                            this, aMap, walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());

                    walkRouteOverlay.removeFromMap();
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();

                    // Distance and duration are cut to whole units before formatting. For example,
                    // a 152.7 m path becomes 152.
                    int dis = (int) walkPath.getDistance();
                    int dur = (int) walkPath.getDuration();
                    strmi = (AMapUtil.getFriendlyLength(dis));
                    strmin = (AMapUtil.getFriendlyTime(dur));
                    if (type == 0) {
                        showInfoPop();
                    } else {
                        showStandInfoPop();
                    }
                } else if (result != null && result.getPaths() == null) {
                    showFailedToast("暂无结果");
                }

            } else {
                // Reached when the result or its path list is null.
                showFailedToast("暂无结果");
            }
        } else {
            ToastUtil.showerror(getApplicationContext(), errorCode);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Acts only while pw is showing. It re-centres on the user at zoom 18, closes the popup and
     * removes the route, so the map returns to its browsing view. Without a position it only shows
     * a toast.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (pw != null && pw.isShowing()) {
            if (amapLocation != null) {
                LatLng latLng1 = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng1, 18f), 1000, null);
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
            } else {
                showWarningToast("定位失败");
            }

        }
    }

    @Subscribe
    public void onEventMainThread(CheckTripEvent checkTripEvent) {
        // Posted by huanCheAction after a free return, among others. It refreshes the trip state.
        loadCheckTrip();
    }

    /**
     * Receives the event class YongCheDao.YongChe directly. It closes whatever popup pw holds and
     * plays the sound for type 1.
     */
    @Subscribe
    public void onEventMainThread(YongCheDao.YongChe yongChe) {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
        playMusic(1);
    }

    /**
     * Dismisses the previous status dialog, then asks for user and trip state. The first match
     * wins: a zero deposit, then an empty id or realname, then no journal, then journal_status 0,
     * 1 or 3. For example, margin "0.00" parses to 0 and shows the deposit dialog even when a
     * journal exists. Any other journal_status leaves carStatus unchanged.
     */
    private void loadCheckTrip() {
        if (swdialog != null && swdialog.isShowing()) {
            swdialog.dismissWithAnimation();
        }
        ApiServiceSupport.getInstance().getUserAction().Trip().enqueue(new WrapperCallback<CheckTripDao>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(CheckTripDao checkTripDao, Response response) {
                CheckTripDao.CheckTrip.User user = checkTripDao.getEntity().user;
                CheckTripDao.CheckTrip.Car car = checkTripDao.getEntity().car;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("balance", user.balance);
                editor.putString("margin", user.margin);
                editor.commit();

                // journal_id becomes the number as text. For example, no journal gives "0", not an
                // empty string.
                journal_id = car.journal_id + "";
                // margin must be numeric text, otherwise parseDouble throws inside the callback.
                if (Double.parseDouble(user.margin) == 0) {//判断保证金
                    carStatus = BAOZHENGJIN;
                    ontrip.setVisibility(View.GONE);
                    sao.setVisibility(View.VISIBLE);
                    huanche.setVisibility(View.GONE);
                    swdialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE);
                    swdialog.setTitleText("暂未缴纳保证金")
                            .setContentText("是否交纳保证金?")
                            .setConfirmText("确     定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    Intent intent = new Intent(HomeActivity.this, YaJinActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setCancelText("取     消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                } else if (user.id.equals("") || user.realname.equals("")) {//判断实名
                    carStatus = SHENFEN;
                    ontrip.setVisibility(View.GONE);
                    sao.setVisibility(View.VISIBLE);
                    huanche.setVisibility(View.GONE);
                    swdialog = new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE);
                    swdialog.setTitleText("暂未实名认证")
                            .setContentText("是否进行实名认证?")
                            .setConfirmText("确     定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    Intent intent = new Intent(HomeActivity.this, WeiShiMingActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setCancelText("取     消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                } else {
                    // With no journal, the markers are reloaded and the camera moves to the user.
                    // Both steps read amapLocation, so it must be set.
                    if (car.journal_id == 0) {//是否在骑行
                        reloadData();
                        carStatus = OFFTRIP;
                        ontrip.setVisibility(View.GONE);
                        sao.setVisibility(View.VISIBLE);
                        huanche.setVisibility(View.GONE);
                        LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 1000, null);
                    } else {
                        // In a running trip, the ontrip panel becomes visible only once
                        // loadfeiYong succeeds.
                        if (car.journal_status == 0) {
                            carStatus = ONTRIP;
                            sao.setVisibility(View.GONE);
                            huanche.setVisibility(View.VISIBLE);
                            loadfeiYong();
                        } else if (car.journal_status == 1) {
                            // A finished but unpaid journal reloads the map and then opens the
                            // payment dialog, stored in swdialog so the next check can dismiss it.
                            reloadData();
                            carStatus = HUANCHE;
                            ontrip.setVisibility(View.GONE);
                            sao.setVisibility(View.VISIBLE);
                            huanche.setVisibility(View.GONE);
                            payMoneyDialog();
                        } else if(car.journal_status == 3){
                            carStatus = YICAHNG;
                            sao.setVisibility(View.GONE);
                            huanche.setVisibility(View.VISIBLE);
                            loadfeiYong();
                        }
                    }
                }

            }


            @Override
            public void onFailed(String msg) {
                showFailedToast(msg);
            }
        });
    }

    /**
     * Fills the trip panel with distance, time, car number and expected cost. Each success sets a
     * new looktrip listener, replacing the one before.
     */
    private void loadfeiYong() {
        ApiServiceSupport.getInstance().getUserAction().Cycling().enqueue(new WrapperCallback<FeiYongDao>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(FeiYongDao feiyong, Response response) {
                ontrip.setVisibility(View.VISIBLE);
                miles.setText(feiyong.getEntity().dis);
                minite.setText(feiyong.getEntity().time);
                carnum.setText("正在用车 " + feiyong.getEntity().car_no);
                money.setText("预计费用 " + feiyong.getEntity().money + "元");
                looktrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this, LookWeiZhiActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                showFailedToast(msg);
            }
        });
    }

    /**
     * Clears every overlay, puts the blue dot back at the stored position and fetches markers
     * again. It needs mListener and amapLocation to be set.
     */
    public void reloadData() {
        aMap.clear();
        mListener.onLocationChanged(amapLocation);
        getMainAction(province, city, district, amapLocation.getLatitude() + "", amapLocation.getLongitude() + "");
    }

    /**
     * Converts both the destination and the user's position and builds a walking-direction intent
     * for the Baidu map app, with latitude first in each "lat,lng" pair. Any exception, such as a
     * bad URI or no activity to handle it, is only printed.
     */
    private void openBaiduMap(double lat, double lon, String describle) {
        try {

            // Both points go through gaoDeToBaidu, which takes and returns longitude first.
            double[] bd_lon = gaoDeToBaidu(lon, lat);
            double[] bd_me = gaoDeToBaidu(amapLocation.getLongitude(), amapLocation.getLatitude());
            Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:" + bd_me[1] + "," + bd_me[0] + "|name:我的位置" + "&destination=latlng:"
                    + bd_lon[1] + "," + bd_lon[0] + "|name:" + describle + "&mode=walking&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes longitude then latitude and returns them in the same order. It turns the point into a
     * radius and an angle, adds tiny sine and cosine terms, converts back and adds fixed offsets.
     * For example, (0, 0) gives radius 0, so the result is [0.0065, 0.006].
     */
    private double[] gaoDeToBaidu(double gd_lon, double gd_lat) {
        double bd_lat_lon[] = new double[2];
        final double X_PI = 52.35987755982988;
        double x = gd_lon, y = gd_lat;
        double z =
                Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        bd_lat_lon[0] = z * Math.cos(theta) + 0.0065;
        bd_lat_lon[1] = z * Math.sin(theta) + 0.006;
        return bd_lat_lon;
    }

    /**
     * If the AMap app is installed, opens a route to mEndPoint in it. Otherwise it offers that
     * app's store page. It needs a marker to have been clicked so that mEndPoint is set.
     */
    private void GaodeDaoHang() {
        if (isAvilible(this, "com.autonavi.minimap")) {
            String stringUri = "androidamap://route?sourceApplication=有趣单车&dlat=" + mEndPoint.getLatitude() + "&dlon=" + mEndPoint.getLongitude() + "&dev=0&t=3";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringUri));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } else {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("您还未安装高德地图")
                    .setContentText("是否前去下载安装?")
                    .setConfirmText("确     定")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    })
                    .setCancelText("取     消")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .show();
        }
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName：应用包名
     * @return
     */
    private boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            // Copies every installed package name so the target can be matched exactly. An empty
            // or null package list gives false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    /**
     * Keeps the dialog in swdialog so loadCheckTrip can dismiss it on the next check. Confirming
     * opens XingchenDetailActivity with journal_id.
     */
    public void payMoneyDialog() {
        swdialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        swdialog.setTitleText("提示")
                .setContentText("您有未支付的订单,是否支付")
                .setConfirmText("去 支 付")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Intent intent = new Intent(HomeActivity.this, XingchenDetailActivity.class);
                        intent.putExtra("id", journal_id);
                        startActivity(intent);
                    }
                })
                .setCancelText("取     消")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * The dialog is not stored in swdialog, so loadCheckTrip does not dismiss it. Confirming opens
     * the same detail screen as payment, for journal_id.
     */
    public void yiChangDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("提示")
                .setContentText("您有订单处于异常状态，是否查看")
                .setConfirmText("查     看")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Intent intent = new Intent(HomeActivity.this, XingchenDetailActivity.class);
                        intent.putExtra("id", journal_id);
                        startActivity(intent);
                    }
                })
                .setCancelText("取     消")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Empty until the first loadCheckTrip response. Lock, return, browse and the detail screens
     * all send it to the server.
     */
    public String journal_id = "";

    private void showDianliang(String battery, String range) {
        View view = View.inflate(this, R.layout.pop_dianliang, null);
        dian = (TextView) view.findViewById(R.id.dian);
        xuxing = (TextView) view.findViewById(R.id.time);
        dian.setText(battery + "%");
        xuxing.setText(range + "km");
        ScreenUtils.initScreen(this);
        PopupWindow pw1 = new PopupWindow(view, ScreenUtils.getScreenW() * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw1.setFocusable(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        pw1.setBackgroundDrawable(new ColorDrawable());
        pw1.setOutsideTouchable(true);
        pw1.setAnimationStyle(R.style.pw_anim_style);
        pw1.showAtLocation(view, Gravity.CENTER, 0, ScreenUtils.dp2px(-60));
        pw1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                getWindow().setAttributes(params);
            }
        });
    }

    private TextView dian, xuxing;

    /**
     * 请求骑行轨迹并绘制
     */
    public void guiJI() {
        // Fetches the recorded track for journal_id and draws it as one polyline through
        // addPolylineInPlayGround.
        ApiServiceSupport.getInstance().getUserAction().JournalRecord(journal_id).enqueue(new WrapperCallback<RecordDao>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(RecordDao recordDao, Response response) {
                trackRecords = recordDao.getEntity();
                addPolylineInPlayGround();
            }

            @Override
            public void onFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onNoMoreDatas(String msg) {
                super.onNoMoreDatas(msg);
            }
        });
    }

    private void addPolylineInPlayGround() {
        List<LatLng> list = readLatLngs();
        aMap.addPolyline(new PolylineOptions().color(getResources().getColor(R.color.over)).addAll(list).useGradient(true).width(10));
    }

    // 轨迹点加上当前位置
    private List<LatLng> readLatLngs() {
        // Each record's lat and lng text is parsed into a point, and the current position is added
        // last so the line ends at the user. With no records, the list holds only that one point.
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < trackRecords.size(); i++) {
            points.add(new LatLng(Double.parseDouble(trackRecords.get(i).lat), Double.parseDouble(trackRecords.get(i).lng)));
        }
        points.add(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
        return points;
    }


    /**
     * Replaces any open popup with the car panel, anchored below relate. Because it is not
     * focusable, the map stays usable. The address lookup and the car status request both run
     * async and fill this popup's views when they return.
     */
    public void showInfoPop() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
        // The address view is assigned below, before this method returns. The async result comes
        // back on the main thread after that, so it writes into the new popup.
        getAddress(mEndPoint);
        View view = View.inflate(this, R.layout.layout_chexinxi, null);
        name = (TextView) view.findViewById(R.id.name);
        address = (TextView) view.findViewById(R.id.address);
        carno = (TextView) view.findViewById(R.id.carno);
        contact = (TextView) view.findViewById(R.id.contact);
        min = (TextView) view.findViewById(R.id.min);
        mi = (TextView) view.findViewById(R.id.mi);
        lintime = (LinearLayout) view.findViewById(R.id.lintime);
        timecount = (CountdownView) view.findViewById(R.id.timecount);
        btn = (Button) view.findViewById(R.id.btn);
        min.setText(strmin);
        mi.setText(strmi);
        carno.setText("车辆编号:" + strcarno);
        // When this request succeeds it restyles btn, may start the reservation countdown and
        // replaces the navigation listener set further down.
        getCarStatus(strid);
        ScreenUtils.initScreen(this);
        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(false);
        pw.setAnimationStyle(R.style.pw_anim_style3);
        pw.showAsDropDown(relate);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("联系客服")
                        .setContentText(strcontact)
                        .setConfirmText("呼     叫")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strcontact));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setCancelText("取     消")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        // Until getCarStatus succeeds, the button offers a choice of navigation app. Option 0
        // opens the AMap app and option 1 the Baidu map app, with an empty label for the
        // destination.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertView("请选择", null, "取消", null,
                        new String[]{"高德地图", "百度地图"},
                        HomeActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            GaodeDaoHang();
                        } else if (position == 1) {
                            if (isAvilible(HomeActivity.this, "com.baidu.BaiduMap")) {
                                openBaiduMap(mEndPoint.getLatitude(), mEndPoint.getLongitude(), "");
                            } else {
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("您还未安装百度地图")
                                        .setContentText("是否前去下载安装?")
                                        .setConfirmText("确     定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        })
                                        .setCancelText("取     消")
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }).setCancelable(true).show();
            }
        });

    }


    /**
     * Same flow as showInfoPop with the stand layout, which shows the name and car count. No
     * status is fetched, so the button keeps its navigation listener.
     */
    public void showStandInfoPop() {
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
        }
        getAddress(mEndPoint);
        View view = View.inflate(this, R.layout.layout_chexinxi2, null);
        name = (TextView) view.findViewById(R.id.name);
        address = (TextView) view.findViewById(R.id.address);

        contact = (TextView) view.findViewById(R.id.contact);
        min = (TextView) view.findViewById(R.id.min);
        mi = (TextView) view.findViewById(R.id.mi);
        count = (TextView) view.findViewById(R.id.liang);
        btn = (Button) view.findViewById(R.id.btn);


        min.setText(strmin);
        mi.setText(strmi);
        name.setText(straddress);
        count.setText(strcount);

        ScreenUtils.initScreen(this);
        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(false);
        pw.setAnimationStyle(R.style.pw_anim_style3);
        pw.showAsDropDown(relate);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText("联系客服")
                        .setContentText(strcontact)
                        .setConfirmText("呼     叫")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strcontact));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setCancelText("取     消")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertView("请选择", null, "取消", null,
                        new String[]{"高德地图", "百度地图"},
                        HomeActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            GaodeDaoHang();
                        } else if (position == 1) {
                            if (isAvilible(HomeActivity.this, "com.baidu.BaiduMap")) {
                                openBaiduMap(mEndPoint.getLatitude(), mEndPoint.getLongitude(), "");
                            } else {
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("您还未安装百度地图")
                                        .setContentText("是否前去下载安装?")
                                        .setConfirmText("确     定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        })
                                        .setCancelText("取     消")
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                            }
                                        })
                                        .show();

                            }
                        }
                    }
                }).setCancelable(true).show();
            }
        });

    }

    /**
     * Asks whether the car is reserved. If it is reserved by this user, a countdown starts from
     * reserved_start seconds in milliseconds, for example 900 becomes 900000 ms or 15 minutes, and
     * the button turns into cancel. When the countdown ends, the reservation is cancelled.
     * Otherwise the button reserves the car. Logged-out taps open LoginActivity.
     */
    private void getCarStatus(String car_id) {
        ApiServiceSupport.getInstance().getUserAction().carDetails(car_id).enqueue(new WrapperCallback<CarDetailsDao>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(CarDetailsDao carDetailsDao, Response response) {
                CarDetailsDao.CarDetails details = carDetailsDao.getEntity();
                if (details.is_reserved == 1 && details.is_owner == 1) {
                    isyuyue = details.is_reserved;
                    lintime.setVisibility(View.VISIBLE);
                    timecount.start(details.reserved_start * 1000L);
                    btn.setBackgroundResource(R.drawable.btn_login5);
                    btn.setText("取消预约");
                    btn.setTextColor(getResources().getColor(R.color.colorTextGrey));
                    timecount.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            // Passes reserve_id, not the car id, to the cancel call.
                            cancelYuyueAction(details.reserve_id);
                        }
                    });
                } else {
                    isyuyue = details.is_reserved;
                    lintime.setVisibility(View.GONE);
                    btn.setBackgroundResource(R.drawable.btn_submit_select);
                    btn.setText("预约用车");
                    btn.setTextColor(getResources().getColor(R.color.white));

                }

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sp.getBoolean("is_login", false)) {
                            if (details.is_reserved == 1 && details.is_owner == 1) {
                                cancelYuyueAction(details.reserve_id);
                            } else {
                                yuyueAction(car_id);
                            }
                        } else {
                            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                showFailedToast(msg);
            }
        });
    }

    /**
     * On success it reloads the markers and asks for the status again, so the open popup's button
     * switches to cancel and the countdown starts.
     */
    private void yuyueAction(String car_id) {
        ApiServiceSupport.getInstance().getUserAction().reserve(car_id).enqueue(new WrapperCallback<None>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(None none, Response response) {
                reloadData();
                showSuccessToast("预约成功");
                getCarStatus(car_id);
            }

            @Override
            public void onFailed(String msg) {
                showFailedToast(msg);
            }
        });
    }

    /**
     * Called with a reservation id. On success it reloads the markers and closes the info popup.
     */
    private void cancelYuyueAction(String car_id) {
        ApiServiceSupport.getInstance().getUserAction().cancelReserve(car_id).enqueue(new WrapperCallback<None>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(None none, Response response) {
                reloadData();
                showSuccessToast("结束预约");
                if (pw != null && pw.isShowing()) {
                    pw.dismiss();
                }

            }

            @Override
            public void onFailed(String msg) {
                showFailedToast(msg);
            }
        });

    }

    /**
     * Looks up an address within 200 m of the point in AMap coordinates. The result is handled in
     * onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Shows the server message. Confirming retries the return with type 1, and the other button
     * calls lockAction with "2".
     */
    @Subscribe
    public void onEventMainThread(KuaQuYuEvent kuaQuYuEvent) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("提示")
                .setContentText(kuaQuYuEvent.msg)
                .setConfirmText("继续还车")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        huanCheAction(1);
                    }
                })
                .setCancelText("开     锁")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        lockAction("2");
                    }
                })
                .show();
    }

    NumberProgressBar loading;

    /**
     * Shows the progress popup and sends the return with journal_id, the current position and the
     * given type. Success plays sound 4. If journal_status comes back as 2, a CheckTripEvent
     * refreshes the state; otherwise loadCheckTrip is called directly. Success and both failure
     * callbacks stop the progress and close pw. It needs amapLocation to be set.
     */
    private void huanCheAction(int type) {
        huan = true;
        showHuanChe();
        ApiServiceSupport.getInstance().getUserAction().Return(journal_id, "", "2", amapLocation.getLatitude() + "", amapLocation.getLongitude() + "", type + "").enqueue(new WrapperCallback<RetrunDao>() {

            @Override
            public void onHttpFailed(String msg) {
                showFailedToast(msg);
                huan = false;
                jindu = 0;
                if (pw != null) {
                    pw.dismiss();
                }
            }

            @Override
            public void onSuccess(RetrunDao retrunDao, Response response) {
                huan = false;
                jindu = 0;
                if (pw != null) {
                    pw.dismiss();
                }
                playMusic(4);
                if (retrunDao.getEntity().journal_status == 2) {
                    EventBus.getDefault().post(new CheckTripEvent());
                    showSuccessToast("免费骑行无需支付金额");
                } else {
                    loadCheckTrip();
                }
            }

            @Override
            public void onFailed(String msg) {
                huan = false;
                jindu = 0;
                if (pw != null) {
                    pw.dismiss();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                // Code 5 reaches no other callback, so the progress popup is closed here; the
                // cross-area dialog follows through KuaQuYuEvent.
                if (code == 5) {
                    onFailed(msg);
                }
                // Codes 1 and 5 show no toast here, and code 20 gets the lock dialog below
                // instead. Every other code shows msg as a toast.
                if (code != 1 && code != 5) {
                    if (code != 20) {
                        showFailedToast(msg);
                    }
                }


                if (code == 20) {
                    new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("提示")
                            .setContentText(msg)
                            .setConfirmText("开     锁")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    lockAction("2");
                                }
                            })
                            .setCancelText("取     消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * 显示还车页面
     */

    private boolean huan = true;

    /**
     * Covers the screen with the return progress popup, starting from the current jindu value, and
     * sends the first tick to the handler one second later.
     */
    private void showHuanChe() {
        View view = View.inflate(this, R.layout.pop_homehuanche, null);
        loading = (NumberProgressBar) view.findViewById(R.id.loadview);
        loading.setProgress(jindu);
        ScreenUtils.initScreen(this);
        pw = new PopupWindow(view, ScreenUtils.getScreenW(),
                ScreenUtils.getScreenH());
        pw.setFocusable(false);
        pw.setClippingEnabled(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(false);
        pw.setAnimationStyle(R.style.pw_anim_style2);
        pw.showAtLocation(view, Gravity.CENTER, 0, 0);
        hander.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Each tick adds 1 to jindu. While huan is true and jindu is below 100, it shows the new value
     * and schedules another tick one second later, so the bar stops at 99 after 99 ticks. Once a
     * return callback sets huan to false, the next pending tick ends the chain.
     */
    Handler hander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            jindu = jindu + 1;
            if (huan) {
                if (jindu < 100) {
                    loading.setProgress(jindu);
                    hander.sendEmptyMessageDelayed(0, 1000);
                }

            }
            return false;
        }
    });
    private int jindu = 0;
    private MediaPlayer mp;

    /**
     * Releases the previous player before creating the next one, so only one clip holds resources.
     * Types 1 to 3 each choose a clip, and any other value, such as the 4 sent after a return,
     * plays the back clip.
     */
    private void playMusic(int type) {
        // 1 start 2qidong 3suoche 4car_back
        if (mp != null) {
            mp.release();
        }
        if (type == 1) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.start);
        } else if (type == 2) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.qidong);
        } else if (type == 3) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.suoche);
        } else {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.back);
        }
        mp.start();
    }


    /**
     * Asks for confirmation before finishing, so one back press does not leave the map screen.
     */
    @Override
    public void onBackPressed() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("提示")
                .setContentText("是否退出有趣单车?")
                .setConfirmText("确     定")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        finish();
                    }
                })
                .setCancelText("取     消")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 fills the address line of the current info popup, and a null address
        // leaves it unchanged. Other codes go to ToastUtil.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                address.setText(result.getRegeocodeAddress().getFormatAddress());
            }
        } else {
            ToastUtil.showerror(HomeActivity.this, rCode);
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
