/*
 * Lets the user pick an address by typing into a search field. Each change to the text sends an
 * AMap input-tips request limited to the city passed in by the caller. Tips that come back without
 * coordinates are dropped, and the rest are stored in poiItems and handed to the list adapter.
 * Tapping a row sends that tip's name, address, latitude, longitude and district to the server's
 * mark call behind a progress dialog, and the screen closes on success. A LogoutEvent on the
 * EventBus also closes the screen.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fenrimex.team.basetools.utils.ProgressDialogHandle;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.AddressAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.LogoutEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class ChooseAddressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener {

    @BindView(R.id.up_search_title)
    EditText upSearchTitle;
    @BindView(R.id.cancel)
    TextView cancel;
    private double cameraLatitude;
    private double cameraLongitude;
    /**
     * Read from the "city" intent extra, so it is null when the caller omits it; used as the city
     * for both input tips and the POI search.
     */
    private String city;
    @BindView(R.id.lv)
    ListView lv;
    /**
     * Progress dialog shown when a row is tapped; it is dismissed in every mark callback and again
     * whenever a tips result arrives.
     */
    private Dialog dialog;
    AddressAdapter adapter;

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        city = getIntent().getStringExtra("city");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_choose_address);
        // Binding has to follow setContentView so the ids for upSearchTitle, cancel and lv can be
        // found in the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        dialog = ProgressDialogHandle.getProgressDialog(this,null);
        adapter = new AddressAdapter(this);
        lv.setAdapter(adapter);
        // Paired with the unregister in onDestroy so the bus stops holding and calling this
        // finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Posting a LogoutEvent closes this screen; since no threadMode is given, EventBus calls this
     * on the posting thread.
     */
    @Subscribe
    public void onEventMainThread(LogoutEvent logoutEvent){
        finish();
    }
    @Override
    protected void registerListener() {
        upSearchTitle.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               /**
                * 第一个参数表示提示*, 第二个参数传空也可以
                */
               InputtipsQuery inputquery = new InputtipsQuery(s.toString(), city);
               // Every keystroke builds a fresh query from the whole current text, and the city
               // limit keeps tips inside that city; results come back asynchronously in
               // onGetInputtips.
               inputquery.setCityLimit(true);
               Inputtips inputTips = new Inputtips(ChooseAddressActivity.this, inputquery);
               inputTips.setInputtipsListener(ChooseAddressActivity.this);
               inputTips.requestInputtipsAsyn();
               Log.e("111", "1111");
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Shown before the request and dismissed in each of the three callbacks below,
                // whether the call succeeds or fails.
                dialog.show();

                // The position indexes poiItems, so this works only while poiItems holds the rows
                // the adapter shows, in the same order. getPoint() is non-null here because
                // onGetInputtips removes tips without a point before storing the list. Coordinates
                // are sent as decimal strings, so 31.2 becomes "31.2".
                ApiServiceSupport.getInstance().getUserAction().mark(poiItems.get(position).getName(),poiItems.get(position).getAddress(),
                        String.valueOf(poiItems.get(position).getPoint().getLatitude()),String.valueOf(poiItems.get(position).getPoint().getLongitude()),
                        poiItems.get(position).getDistrict()).enqueue(new WrapperCallback<None>() {
                    @Override
                    public void onHttpFailed(String message) {
                        showFailedToast(message);
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(None none, Response response) {
                        // The dialog is dismissed before finish so it is not left attached to a
                        // closing window; the toast reports that the frequent address was set.
                        dialog.dismiss();
                        finish();
                        showSuccessToast("设置常用地址成功");
                    }

                    @Override
                    public void onFailed(String message) {
                        showFailedToast(message);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Query, search object and page counter are overwritten on each doSearchQuery call.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private int currentPage = 0;
    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(LatLonPoint lp,String des) {
        // Category names separated by '|', passed as the search type filter.
        String type = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
        // Each new search starts again from the first page.
        currentPage = 0;
        query = new PoiSearch.Query(des, type, city);// 第一个参数表示所有搜索关键字，第三个参数表示搜索城市区号，
//        第二个参数表示所有搜索规则
        query.setPageSize(20);
        query.setPageNum(currentPage);// 设置查询页码
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        if(lp!=null){
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 500,true));
        }
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * Holds the last filtered tips list; the row-click handler reads it by position.
     */
    private List<Tip> poiItems = new ArrayList<>();// poi数据
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {

    }
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        dialog.dismiss();

        // Iterator.remove lets entries be deleted during the walk; removing through the list
        // inside a for-each loop would throw ConcurrentModificationException. Dropping point-less
        // tips keeps the getPoint() calls in the click handler from failing.
        Iterator<Tip> tipIter = tipList.iterator();
        while (tipIter.hasNext()) {
            Tip tip = tipIter.next();
            if (tip.getPoint()==null){
                tipIter.remove();
            }
        }
        // poiItems and the adapter receive the same filtered list object.
        poiItems = tipList;
        adapter.addDatas(tipList);
        adapter.notifyDataSetChanged();
    }
}
