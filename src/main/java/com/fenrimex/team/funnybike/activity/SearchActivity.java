/*
 * Lets the user pick a trip start point in the city from the "city" extra, using three sources: up
 * to two saved addresses fetched from the server, a local history of places picked before, and
 * Amap input tips for typed text. Every choice becomes a Tip that is posted as a
 * SetStartPositionEvent, and then the screen finishes. initData refetches the saved addresses on
 * each onResume and after each delete, and addressLists is the list that the header rows and
 * delete buttons index into. Typing switches the view from the history list (a header, up to five
 * rows and a clear footer) to the tips list. Picking a tip also records it in the search table.
 */
package com.fenrimex.team.funnybike.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenrimex.team.funnybike.DataBase.DataBaseHelper;
import com.fenrimex.team.funnybike.DataBase.Search;
import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.adapter.AddressAdapter;
import com.fenrimex.team.funnybike.api.ApiServiceSupport;
import com.fenrimex.team.funnybike.api.WrapperCallback;
import com.fenrimex.team.funnybike.base.BaseActivity;
import com.fenrimex.team.funnybike.base.MyApplication;
import com.fenrimex.team.funnybike.bean.AddressList;
import com.fenrimex.team.funnybike.bean.AddressListDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.event.LogoutEvent;
import com.fenrimex.team.funnybike.event.SetStartPositionEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

public class SearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener {

    @BindView(R.id.myLocation)
    TextView myLocation;//导航起点的具体位置
    @BindView(R.id.up_search_title)
    EditText upSearchTitle;//搜索框
    @BindView(R.id.cancel)
    TextView cancel;//取消按钮
    @BindView(R.id.dataList)
    ListView dataListView;//搜索过的历史数据
    @BindView(R.id.searchList)
    ListView searchListView;//搜索关键字后相应的列表

    /**
     * The header holds the two saved-address rows. The footer is the clear-history row that sits
     * just after the last shown history row.
     */
    private View HeadView, footView;//历史搜索和常用地址布局
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private int currentPage = 0;
    private String city;
    private ImageView checked1, checked2, delete1, delete2;
    private TextView name1, name2;
    AddressAdapter adapter;
    private AddressAdapter addressAdapter;
    private Dialog dialog;
    /**
     * Starts empty so the header click handlers see size 0 before the first fetch; each initData
     * result replaces it.
     */
    private List<AddressList> addressLists = new ArrayList<>();
    private LinearLayout layout_address1, layout_address2;
    private double cameraLatitude, cameraLongitude;
    private DataBaseHelper helper;
    /**
     * History rows in reversed read order. MyDataAdapter shows up to five of them, and
     * dataListView clicks index them with position - 1 to skip the header.
     */
    private List<Search> searchList;
    /**
     * Set to true before the duplicate scan and cleared when a stored entry has the same name, so
     * it tells whether a new row still has to be created.
     */
    private boolean isFinish;
    /**
     * The tips shown in searchListView. Item clicks index this list by position, so it must hold
     * the same tips the rows were built from.
     */
    private List<Tip> poiItems = new ArrayList<Tip>();

    @Override
    protected void getIntentData(Bundle savedInstanceState) {
        city = getIntent().getStringExtra("city");
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        myLocation.setText(getIntent().getStringExtra("location"));
        dialog = ProgressDialogHandle.getProgressDialog(this, null);
        addressAdapter = new AddressAdapter(this);
        searchListView.setAdapter(addressAdapter);
        helper = DataBaseHelper.getHelper(MyApplication.context);
        //从数据库中读取搜索过的地址
        try {
            searchList = helper.getSearchDao().queryForAll();
            // The history is reversed so that the rows read last come first. A re-picked place is
            // deleted and recreated by the item-click code, which moves it to that end.
            Collections.reverse(searchList);
            Log.e("searchList", String.valueOf(searchList.size()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        HeadView = View.inflate(this, R.layout.activity_head_search, null);
        footView = View.inflate(this, R.layout.activity_foot_search, null);
        layout_address1 = (LinearLayout) HeadView.findViewById(R.id.layout_address1);
        layout_address2 = (LinearLayout) HeadView.findViewById(R.id.layout_address2);
        checked1 = (ImageView) HeadView.findViewById(R.id.checked1);
        name1 = (TextView) HeadView.findViewById(R.id.name1);
        delete1 = (ImageView) HeadView.findViewById(R.id.delete1);
        checked2 = (ImageView) HeadView.findViewById(R.id.checked2);
        name2 = (TextView) HeadView.findViewById(R.id.name2);
        delete2 = (ImageView) HeadView.findViewById(R.id.delete2);
        // The header and footer are added before setAdapter, which older Android versions require
        // for ListView.
        dataListView.addHeaderView(HeadView);
        dataListView.addFooterView(footView);
        dataListView.setAdapter(new MyDataAdapter());
        EventBus.getDefault().register(this);
        // The dialog is dismissed by whichever initData callback fires first; initData runs from
        // onResume.
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(LogoutEvent logoutEvent) {
        finish();
    }

    @Override
    protected void initData() {
    //获取保存用户的地址
        ApiServiceSupport.getInstance().getUserAction().mlist().enqueue(new WrapperCallback<AddressListDao>() {
            @Override
            public void onHttpFailed(String msg) {
                dialog.dismiss();
                showFailedToast(msg);
            }

            @Override
            public void onSuccess(AddressListDao result, Response response) {
                dialog.dismiss();
                addressLists = result.getEntity();
                // On success the first row is always filled from entry 0. The second row shows
                // entry 1 only when at least two exist; otherwise it goes back to the "set an
                // address" prompt and its delete button is hidden.
                name1.setText(result.getEntity().get(0).title);
                delete1.setVisibility(View.VISIBLE);
                checked1.setImageResource(R.mipmap.dzshezhiwanc);
                if (result.getEntity().size() > 1) {
                    name2.setText(result.getEntity().get(1).title);
                    delete2.setVisibility(View.VISIBLE);
                    checked2.setImageResource(R.mipmap.dzshezhiwanc);
                } else {
                    name2.setText("点击设置常用地址");
                    delete2.setVisibility(View.GONE);
                    checked2.setImageResource(R.mipmap.dzshezhi);
                }
            }

            @Override
            public void onFailed(String msg) {
                dialog.dismiss();
                showFailedToast(msg);
            }

            @Override
            public void onNoMoreDatas(String msg) {
                dialog.dismiss();
                // With no saved addresses, addressLists is reset to empty so both row clicks open
                // ChooseAddressActivity. Both delete buttons are hidden.
                addressLists = new ArrayList<>();
                name1.setText("点击设置常用地址");
                delete1.setVisibility(View.GONE);
                checked1.setImageResource(R.mipmap.dzshezhi);
                name2.setText("点击设置常用地址");
                delete2.setVisibility(View.GONE);
                checked2.setImageResource(R.mipmap.dzshezhi);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up an address added in ChooseAddressActivity when the
        // user comes back.
        initData();
    }

    @Override
    protected void registerListener() {
        //删除保存在服务器的地址
        delete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // Deletes the server address with entry 0's id. On success initData refetches, so
                // the rows and addressLists shift together, and a former second address moves up
                // to the first row.
                ApiServiceSupport.getInstance().getUserAction().cmark(addressLists.get(0).id)
                        .enqueue(new WrapperCallback<None>() {
                            @Override
                            public void onHttpFailed(String msg) {
                                showFailedToast(msg);
                                dialog.dismiss();
                            }

                            @Override
                            public void onSuccess(None result, Response response) {
                                dialog.dismiss();
                                initData();
                            }

                            @Override
                            public void onFailed(String msg) {
                                showFailedToast(msg);
                                dialog.dismiss();
                            }
                        });
            }
        });
        delete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // Same as the first delete, but for entry 1.
                ApiServiceSupport.getInstance().getUserAction().cmark(addressLists.get(1).id)
                        .enqueue(new WrapperCallback<None>() {
                            @Override
                            public void onHttpFailed(String msg) {
                                showFailedToast(msg);
                                dialog.dismiss();
                            }

                            @Override
                            public void onSuccess(None result, Response response) {
                                dialog.dismiss();
                                initData();
                            }

                            @Override
                            public void onFailed(String msg) {
                                showFailedToast(msg);
                                dialog.dismiss();
                            }
                        });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //选中地址跳转至地图设置起点位置
        layout_address1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no saved address, tapping the first row opens ChooseAddressActivity
                // (passing the city) to add one. Otherwise entry 0 becomes the start point.
                if (addressLists.size() == 0) {
                    Intent intent = new Intent(SearchActivity.this, ChooseAddressActivity.class);
                    intent.putExtra("city", city);
                    startActivity(intent);
                } else {
                    Tip tip = new Tip();
                    // lat and lng are stored as strings and parsed here. The Tip carries only a
                    // position and a district, the same shape that history rows post.
                    tip.setPostion(new LatLonPoint(Double.parseDouble(addressLists.get(0).lat), Double.parseDouble(addressLists.get(0).lng)));
                    tip.setDistrict(addressLists.get(0).district);
                    EventBus.getDefault().post(new SetStartPositionEvent(tip));
                    finish();
                }
            }
        });
        //选中地址跳转至地图设置起点位置
        layout_address2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second row needs at least two entries. With exactly one saved address, 1 <
                // 2, so tapping it opens the chooser instead.
                if (addressLists.size() < 2) {
                    Intent intent = new Intent(SearchActivity.this, ChooseAddressActivity.class);
                    intent.putExtra("city", city);
                    startActivity(intent);
                } else {
                    Tip tip = new Tip();
                    tip.setPostion(new LatLonPoint(Double.parseDouble(addressLists.get(1).lat), Double.parseDouble(addressLists.get(1).lng)));
                    tip.setDistrict(addressLists.get(1).district);
                    EventBus.getDefault().post(new SetStartPositionEvent(tip));
                    finish();
                }
            }
        });
        //根据输入内容获取地址提示
        upSearchTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text brings back the history list. Any other text starts a new async tip
                // request restricted to the city by setCityLimit(true), and its results arrive in
                // onGetInputtips.
                if (s.length() == 0) {
                    dataListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    dataListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    InputtipsQuery inputquery = new InputtipsQuery(s.toString(), city);
                    inputquery.setCityLimit(true);
                    Inputtips inputTips = new Inputtips(SearchActivity.this, inputquery);
                    inputTips.setInputtipsListener(SearchActivity.this);
                    inputTips.requestInputtipsAsyn();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tip is accepted only if its district text contains the city string. For
                // example, with city "X", the district "X Y" passes and "Z Y" is rejected with a
                // warning toast.
                if (!poiItems.get(position).getDistrict().contains(city)) {
                    showWarningToast("请搜索本市地址");
                } else {
                    try {
                        // The history is re-read so the duplicate check below sees the table as it
                        // is now, not as it was loaded in initView.
                        searchList = helper.getSearchDao().queryForAll();
                        Collections.reverse(searchList);
                        if (searchList.size() != 0) {
                            isFinish = true;
                            // A stored entry with the same name as the picked tip is deleted and
                            // recreated, so it moves to the top of the reversed history instead of
                            // appearing twice.
                            for (Search ss : searchList) {
                                if (ss.getContent().equals(poiItems.get(position).getName())) {
                                    isFinish = false;
                                    helper.getSearchDao().delete(ss);
                                    // Longitude is passed before latitude, the same order at all
                                    // three create calls.
                                    helper.getSearchDao().create(new Search(poiItems.get(position).getName(), poiItems.get(position).getAddress(),
                                            String.valueOf(poiItems.get(position).getPoint().getLongitude()), String.valueOf(poiItems.get(position).getPoint().getLatitude())
                                            , poiItems.get(position).getDistrict()));
                                    break;
                                }
                            }
                            // isFinish is still true only when no stored name matched, so a new
                            // row is created.
                            if (isFinish) {
                                helper.getSearchDao().create(new Search(poiItems.get(position).getName(), poiItems.get(position).getAddress(),
                                        String.valueOf(poiItems.get(position).getPoint().getLongitude()), String.valueOf(poiItems.get(position).getPoint().getLatitude())
                                        , poiItems.get(position).getDistrict()));
                            }
                        } else {
                            helper.getSearchDao().create(new Search(poiItems.get(position).getName(), poiItems.get(position).getAddress(),
                                    String.valueOf(poiItems.get(position).getPoint().getLongitude()), String.valueOf(poiItems.get(position).getPoint().getLatitude())
                                    , poiItems.get(position).getDistrict()));
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Posted even if the database work failed, because the catch only logs.
                    EventBus.getDefault().post(new SetStartPositionEvent(poiItems.get(position)));
                    finish();
                }
            }
        });
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("po", String.valueOf(position));
                // Position 0 is the header, whose two address rows have their own listeners: no row.
                if (position == 0) {
                    return;
                }
                // The adapter shows at most five rows, so with more than five saved the footer is
                // at position 6 (header 0, rows 1 to 5). Otherwise it is at size + 1; for example,
                // 3 entries put the footer at 4.
                if (searchList.size() > 5) {
                    if (position == 6) {
                        try {
                            // Clearing removes every row with raw SQL, then sets a new adapter
                            // over the empty list so the view redraws with only the header and
                            // footer.
                            helper.getSearchDao().executeRaw("delete from search");
                            searchList = new ArrayList<>();
                            dataListView.setAdapter(new MyDataAdapter());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Tip tip = new Tip();
                        // position - 1 removes the header's offset, so position 1 maps to
                        // searchList.get(0), the newest entry.
                        tip.setPostion(new LatLonPoint(Double.parseDouble(searchList.get(position - 1).getLat()),
                                Double.parseDouble(searchList.get(position - 1).getLng())));
                        tip.setDistrict(searchList.get(position - 1).getDistrict());
                        EventBus.getDefault().post(new SetStartPositionEvent(tip));
                        finish();
                    }
                } else {
                    if (position == searchList.size() + 1) {
                        try {
                            helper.getSearchDao().executeRaw("delete from search");
                            searchList = new ArrayList<>();
                            dataListView.setAdapter(new MyDataAdapter());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Tip tip = new Tip();
                        tip.setPostion(new LatLonPoint(Double.parseDouble(searchList.get(position - 1).getLat()),
                                Double.parseDouble(searchList.get(position - 1).getLng())));
                        tip.setDistrict(searchList.get(position - 1).getDistrict());
                        EventBus.getDefault().post(new SetStartPositionEvent(tip));
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Shows the first five entries of searchList, which are the newest after the reverse. Click
     * handlers read searchList directly, so getItem and getItemId return placeholders.
     */
    private class MyDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The cap of five is what the position-6 footer check in the history click handler
            // relies on.
            if (searchList.size() <= 5) {
                return searchList.size();
            } else {
                return 5;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, with the place name as the title and its stored
            // address line below it.
            View view = View.inflate(SearchActivity.this, R.layout.item_address_data, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView content = (TextView) view.findViewById(R.id.content);
            title.setText(searchList.get(position).getContent());
            content.setText(searchList.get(position).getAddress_title());
            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        dialog.dismiss();
        // Tips with no coordinates are removed because the item click reads getPoint() for
        // longitude and latitude. Removing through the iterator avoids a
        // ConcurrentModificationException.
        for (Iterator<Tip> tipIter = list.iterator(); tipIter.hasNext(); ) {
            Tip tip = tipIter.next();
            if (tip.getPoint() == null) {
                tipIter.remove();
            }
        }
        // poiItems is set to the same filtered list that is handed to the adapter, so
        // searchListView click positions line up with this list.
        poiItems = list;
        addressAdapter.addDatas(list);
        addressAdapter.notifyDataSetChanged();
    }


    /**
     * Required by OnPoiSearchListener. Results of searches started by doSearchQuery are delivered
     * here.
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 周边搜索相应的关键词
     */
    protected void doSearchQuery(LatLonPoint lp, String des) {
        // A pipe-separated list of POI categories that limits which kinds of places the keyword
        // search returns.
        String type = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
        currentPage = 0;
        query = new PoiSearch.Query(des, type, city);
        // 20 results per page, starting from page 0 because currentPage was just reset.
        query.setPageSize(20);
        query.setPageNum(currentPage);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Given a point, the search is limited to a 500-meter circle around it, sorted by
        // distance. With a null point it covers the whole city in the query.
        if (lp != null)
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 500, true));
        poiSearch.searchPOIAsyn();
    }
}
