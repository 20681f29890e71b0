/*
 * Shows a group's workers as markers on a Baidu map and lets the user filter, search and contact
 * them. When the map finishes moving, the screen corners are converted into a latitude and
 * longitude box, and the workers inside it are requested. The reply replaces workerList, updates
 * the online and offline counts, and addOverlay redraws the markers, filtered by the two switches.
 * Two autocomplete fields feed a nickname lookup and a place-name suggestion search; each is
 * delayed 500 ms and checks a flag that picking a dropdown item clears. Location fixes arrive as
 * EventBus events, pass through the base class's handler, and recentre the map until a worker list
 * has loaded.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.TurnsUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.datamanager.GroupDataManager;
import com.dorsavik.nuanweishi.event.LocationEvent;
import com.dorsavik.nuanweishi.model.GroupWorkerManagerInfo;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loading is driven by map movement and location events, since onPageLoad is left empty here.
 */
public class GroupWorkerMapActivity extends HHSoftUIBaseLoadActivity {

    /**
     * Message.what tag that onLocationEvent puts on location messages so processHandlerMsg can
     * pick them out.
     */
    private static final int HANDLER_LOCATION = 18;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LinearLayout headerLinear;
    private TextView onlineTextView;
    private Switch onlineSwitch;
    private TextView offlineTextView;
    private Switch offlineSwitch;
    private AutoCompleteTextView workerEdit;
    /**
     * Results of the typed-nickname lookup, used only to build the worker dropdown; it is kept
     * apart from workerList so typing never replaces the markers.
     */
    private List<GroupWorkerManagerInfo.GroupWorkerInfo> searchNameWorkerList;
    private AutoCompleteTextView estateEdit;
    /**
     * Latest place suggestions; the key picked from the estate dropdown is matched back against
     * this list to find its coordinates.
     */
    private List<SuggestionResult.SuggestionInfo> suggestionInfoList;
    /**
     * Coordinates of the picked place, sent as the centre point of a bounds query while
     * isLoadEstate is set.
     */
    private LatLng estatePt;
    private ImageView locationImageView;
    private SuggestionSearch mSuggestionSearch;

    /**
     * Last device fix received; it stays null until the first event, and both the relocate button
     * and place search do nothing without it.
     */
    private BDLocation mLocation;
    /**
     * Bounds of the visible map written by getLongitudeAndLatitude and read straight afterwards as
     * query bounds.
     */
    private double latMax, latMin, lngMax, lngMin;
    /**
     * Workers from the last successful searchWorkers reply. Marker titles are indexes into this
     * list, and it is replaced only in searchWorkers, which then redraws with addOverlay, so the
     * titles stay valid indexes.
     */
    private List<GroupWorkerManagerInfo.GroupWorkerInfo> workerList;
    /**
     * False until a searchWorkers response arrives, and set false again by the relocate button;
     * while false, a location fix recentres the map and a finished map move queries by bounds
     * only.
     */
    private boolean isLoad = false;
    /**
     * Set when a place is picked and cleared by every searchWorkers response, so only map moves
     * between the pick and the next reply send estatePt as the centre.
     */
    private boolean isLoadEstate = false;
    /**
     * Cleared when a dropdown name is picked, so the delayed task started by the text the pick
     * fills in skips its lookup; that task then sets it back to true.
     */
    private boolean canSearchName = true;
    /**
     * Same role as canSearchName, for the place field and searchEstate.
     */
    private boolean canSearchEstate = true;

    @Override
    protected void onPageLoad() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initListener and setupMapView, which attach listeners to them
        // and read them.
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(getString(R.string.group_manager_location));
        View view = View.inflate(getPageContext(), R.layout.activity_group_worker_map, null);
        containerView().addView(view);
        mMapView = getViewByID(view, R.id.mv_group_worker_map);
        headerLinear = getViewByID(view, R.id.ll_group_worker_map_header);
        onlineTextView = getViewByID(view, R.id.tv_group_worker_map_online);
        onlineSwitch = getViewByID(view, R.id.sw_group_worker_map_online_switch);
        offlineTextView = getViewByID(view, R.id.tv_group_worker_map_offline);
        offlineSwitch = getViewByID(view, R.id.sw_group_worker_map_offline_switch);
        workerEdit = getViewByID(view, R.id.et_group_worker_map_worker_search);
        estateEdit = getViewByID(view, R.id.et_group_worker_map_estate_search);
        locationImageView = getViewByID(view, R.id.iv_group_worker_map_relocation);

        initListener();
        setupMapView();

        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // These calls run after super.onDestroy. They switch off the location layer, release the
        // map view and destroy the suggestion search, all of which are created in onCreate.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mSuggestionSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the page lifecycle to the MapView, as the Baidu map SDK expects its host to do.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void initListener() {
        locationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relocating needs a fix. It resets isLoad so the map move started by scaleMap
                // ends in a bounds-only query, and it shows the header again if an info window had
                // hidden it.
                if (mLocation != null) {
                    isLoad = false;
                    headerLinear.setVisibility(View.VISIBLE);
                    scaleMap(mLocation.getLatitude(), mLocation.getLongitude());
                    updateUserLocation(mLocation);
                }
            }
        });
        // Toggling either switch only redraws the markers from the current workerList; no new
        // request is sent.
        onlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addOverlay();
            }
        });
        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addOverlay();
            }
        });
        workerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit posts its own task. Since s is the live Editable, each task reads the
                // text as it is when it runs, not as it was when posted.
                if (null != s && s.length() >= 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After a pick, the first task that runs skips its lookup and resets
                            // the flag, so later tasks and later typing search again.
                            if (canSearchName) {
                                searchWorkerWithName(s.toString());
                            }
                            canSearchName = true;
                        }
                    }, 500);
                }
            }
        });
        workerEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick closes the keyboard, blocks the lookup that the filled-in text would
                // start, and queries by nickname alone with no bounds; the reply then centres the
                // map on the first match.
                closeKeyboard();
                canSearchName = false;
                // position indexes the dropdown as shown, which the field's text may have
                // filtered, so the name is read from the adapter.
                searchWorkers(workerEdit.getAdapter().getItem(position).toString(), null, null, null,
                        null, null, null);
            }
        });
        estateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (null != s && s.length() >= 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (canSearchEstate) {
                                searchEstate(s.toString());
                            }
                            canSearchEstate = true;
                        }
                    }, 500);
                }
            }
        });
        estateEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closeKeyboard();
                // isLoadEstate makes the move started by scaleMap send estatePt as the centre when
                // it finishes, provided isLoad is already true.
                canSearchEstate = false;
                isLoadEstate = true;
                // position indexes the dropdown as shown, which the field's text may have
                // filtered, so the tapped key is looked up in suggestionInfoList.
                Object key = estateEdit.getAdapter().getItem(position);
                // Keys are compared as strings, and the first suggestion with an equal key
                // supplies the point.
                for (SuggestionResult.SuggestionInfo info : suggestionInfoList) {
                    if (key.equals(info.getKey())) {
                        estatePt = info.getPt();
                        break;
                    }
                }
                scaleMap(estatePt.latitude, estatePt.longitude);
            }
        });
    }

    private void setupMapView() {
        //隐藏缩放控件
        mMapView.showZoomControls(false);

        // Every other method uses mBaiduMap, so setupMapView must run before any of them.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //true显示定位层并且可以触发定位，false隐藏定位层并且不可以触发定位，默认是false
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Example: on the first settle after opening, isLoad is false, so a bounds-only
                // query is sent. After a response isLoad is true, so a plain pan sends nothing; a
                // move sends a query only while isLoadEstate is set, with the place as centre plus
                // the bounds.
                if (!isLoad) {
                    if (getLongitudeAndLatitude()) {
                        // Bounds are passed as strings built by concatenation, so a double such as
                        // 120.5 is sent as "120.5".
                        searchWorkers(null, null, null, lngMin + "", lngMax + "", latMin + "", latMax + "");
                    }
                } else {
                    if (getLongitudeAndLatitude() && isLoadEstate) {
                        searchWorkers(null, estatePt.longitude + "", estatePt.latitude + "",
                                lngMin + "", lngMax + "", latMin + "", latMax + "");
                    }
                }
            }
        });
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any touch on the map dismisses the keyboard and the info window, and restores
                // the header that showWorkerDetails hides.
                closeKeyboard();
                mBaiduMap.hideInfoWindow();
                headerLinear.setVisibility(View.VISIBLE);
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.e("onMarkerClick", marker.getTitle());
                // The marker title holds the worker's index in workerList as set by addOverlay; an
                // unparsable title falls back to index 0.
                GroupWorkerManagerInfo.GroupWorkerInfo workerInfo = workerList.get(TurnsUtils.
                        getInt(marker.getTitle(), 0));
                showWorkerDetails(workerInfo);
                return false;
            }
        });
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // Each result replaces suggestionInfoList. A null result keeps the old dropdown
                // adapter and the list it was built from.
                if (null == suggestionResult.getAllSuggestions()) {
                    return;
                }
                suggestionInfoList = suggestionResult.getAllSuggestions();
                // Dropdown keys keep the order of suggestionInfoList.
                List<String> suggest = new ArrayList<>();
                for (SuggestionResult.SuggestionInfo info : suggestionInfoList) {
                    suggest.add(info.getKey());
                }
                ArrayAdapter<String> estateArrayAdapter = new ArrayAdapter<>(getPageContext(), android.R.layout.simple_dropdown_item_1line, suggest);
                estateEdit.setAdapter(estateArrayAdapter);
                estateEdit.showDropDown();
            }
        });
    }

    /**
     * 获取用户列表
     *
     * @param nickName 用户昵称
     * @param lng      中心点经度
     * @param lat      中心点纬度
     * @param beginLng 最小经度
     * @param endLng   最大经度
     * @param beginLat 最小纬度
     * @param endLat   最大纬度
     */
    private void searchWorkers(String nickName, String lng, String lat, String beginLng, String endLng,
                               String beginLat, String endLat) {
        // Both searches register their call under the same "userList" key. This one asks for page
        // "1" of "1000" rows ordered by "isOnline" "desc", passing the optional centre and bounds
        // as given.
        addRequestCallToMap("userList", GroupDataManager.userList(UserInfoUtils.getGroupId(getPageContext()),
                nickName, null, false, null, "isOnline", "desc",
                lng, lat, beginLng, endLng, beginLat, endLat, "1", "1000",
                (call, response) -> {
                    // The flags change on every delivered response, even one whose code is not
                    // 100; the failure callback leaves them untouched.
                    isLoad = true;
                    isLoadEstate = false;
                    // 100 is the success code. Any other code leaves the counts, workerList and
                    // markers unchanged.
                    if (100 == response.code) {
                        GroupWorkerManagerInfo groupWorkerManagerInfo = response.object;
                        onlineTextView.setText(getString(R.string.group_manager_worker_map_online_count, groupWorkerManagerInfo.getOnlineNum()));
                        offlineTextView.setText(getString(R.string.group_manager_worker_map_offline_count, groupWorkerManagerInfo.getOfflineNum()));
                        // The toast reports the total from the page info, whatever the size of the
                        // list that follows.
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), String.format(getPageContext().getString
                                        (R.string.group_manager_worker_map_tip),
                                groupWorkerManagerInfo.getPageInfo().getTotal()));
                        workerList = groupWorkerManagerInfo.getPageInfo().getList();
                        if (null != nickName && workerList.size() > 0) {
                            // For a nickname query, the map centres on the first worker returned;
                            // an empty list leaves the map where it is. Missing coordinates parse
                            // as 0.
                            GroupWorkerManagerInfo.GroupWorkerInfo workerInfo = workerList.get(0);
                            // scaleMap starts a map move; when it finishes, isLoad is true and
                            // isLoadEstate false, so no second query follows.
                            scaleMap(TurnsUtils.getDouble(workerInfo.getLat(), 0), TurnsUtils.getDouble(workerInfo.getLng(), 0));
                        }
                        // Markers are redrawn after workerList is replaced so that the title
                        // indexes match the new list.
                        addOverlay();
                    }
                },
                (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    /**
     * Fills only the worker dropdown. It leaves workerList, the markers and the flags alone, but
     * overwrites the online and offline counts with the totals for this name.
     */
    private void searchWorkerWithName(String nickName) {

        if (TextUtils.isEmpty(nickName)) {
            return;
        }
        addRequestCallToMap("userList", GroupDataManager.userList(UserInfoUtils.getGroupId(getPageContext()),
                nickName, null, false, null, "isOnline", "desc",
                null, null, null, null, null, null, "1", "1000",
                (call, response) -> {
                    if (100 == response.code) {
                        GroupWorkerManagerInfo groupWorkerManagerInfo = response.object;
                        onlineTextView.setText(getString(R.string.group_manager_worker_map_online_count, groupWorkerManagerInfo.getOnlineNum()));
                        offlineTextView.setText(getString(R.string.group_manager_worker_map_offline_count, groupWorkerManagerInfo.getOfflineNum()));
                        searchNameWorkerList = groupWorkerManagerInfo.getPageInfo().getList();
                        // A null list returns after the counts are updated, and the dropdown keeps
                        // its previous adapter.
                        if (null == searchNameWorkerList) {
                            return;
                        }
                        List<String> suggest = new ArrayList<>();
                        for (GroupWorkerManagerInfo.GroupWorkerInfo info : searchNameWorkerList) {
                            suggest.add(info.getNickName());
                        }
                        // Suggestions keep the order of searchNameWorkerList, but a pick reads the
                        // name from the adapter rather than from this list.
                        ArrayAdapter<String> workerArrayAdapter = new ArrayAdapter<>(
                                GroupWorkerMapActivity.this, android.R.layout.simple_dropdown_item_1line, suggest);
                        workerEdit.setAdapter(workerArrayAdapter);
                        workerEdit.showDropDown();
                    }
                },
                (call, e) -> ResponseUtils.defaultFailureCallBack(getPageContext(), call)));
    }

    /**
     * Draws one marker per worker whose online state is enabled by its switch. The icon shows
     * online or offline, and adds a repair drawable when the worker is busy. A null list returns
     * before the map is cleared; an empty one clears it.
     */
    private void addOverlay() {
        if (null == workerList) {
            return;
        }
        // Old markers are cleared before redrawing, so switching a state off removes its markers.
        mBaiduMap.clear();
        for (GroupWorkerManagerInfo.GroupWorkerInfo workerInfo : workerList) {
            // Missing or unparsable coordinates fall back to 0.
            LatLng latLng = new LatLng(TurnsUtils.getDouble(workerInfo.getLat(), 0), TurnsUtils.getDouble(workerInfo.getLng(), 0));
            BitmapDescriptor bitmapDescriptor = null;
            // Only the exact string "1" counts as online; any other value, null included, is drawn
            // as offline.
            if ("1".equals(workerInfo.getIsOnline())) {
                if (!onlineSwitch.isChecked()) {
                    continue;
                }
                if ("1".equals(workerInfo.getIsbusy())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(changeView2Drawble(1, 1, workerInfo
                            .getNickName()));
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(changeView2Drawble(1, 0, workerInfo
                            .getNickName()));
                }
            } else {
                if (!offlineSwitch.isChecked()) {
                    continue;
                }
                if ("1".equals(workerInfo.getIsbusy())) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(changeView2Drawble(0, 1, workerInfo
                            .getNickName()));
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(changeView2Drawble(0, 0, workerInfo
                            .getNickName()));
                }
            }
            // The title is the position of this worker in workerList, which the marker click
            // handler parses back to look up the worker.
            int i = workerList.indexOf(workerInfo);
            OverlayOptions option = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmapDescriptor)
                    .title(i + "");
            mBaiduMap.addOverlay(option);
        }
    }

    private void searchEstate(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        // Suggestions are limited to the city of the last fix. Without a fix or a city, a toast is
        // shown and no request is sent.
        if (null == mLocation || null == mLocation.getCity()) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), "没有城市！");
            return;
        }
        Log.e("searchEstate", keyWord);
        // The answer arrives asynchronously in onGetSuggestionResult, which fills the estate
        // dropdown.
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).city(mLocation.getCity())
                .keyword(keyWord));
    }

    private void scaleMap(double lat, double lng) {
        // The zoom is two levels below the map's maximum; if the maximum were 21, the map would
        // zoom to 19.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.
                newLatLngZoom(new LatLng(lat, lng), mBaiduMap.getMaxZoomLevel() - 2);
        // When the animation ends, onMapStatusChangeFinish runs and may start a worker query.
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * @param bdLocation 修改位置图标的位置
     * @see BDLocation
     */
    private void updateUserLocation(BDLocation bdLocation) {
        // The fix's radius is passed as the accuracy of the location marker.
        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        mBaiduMap.setMyLocationData(locationData);
    }

    /**
     * Returns false only when the map has no projection yet; otherwise it writes the four bound
     * fields and returns true. The corners come from the whole display size, not the map view's
     * size.
     */
    private boolean getLongitudeAndLatitude() {
        //获取屏幕宽和高

        WindowManager wm = (WindowManager) getPageContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int screen_width = outMetrics.widthPixels;
        int screen_hight = outMetrics.heightPixels;

        //生成左上角的Point
        Point point_left_top = new Point();
        point_left_top.x = 0;
        point_left_top.y = 0;
        // The projection can be null before the map is ready, and then no bounds are written.
        if (mBaiduMap.getProjection() == null) {
            return false;
        }
        //用Point生成对应的经纬度
        LatLng latLng_left_top = mBaiduMap.getProjection().fromScreenLocation(point_left_top);//获取左上角的经纬度

        //生成右上角的Point
        Point point_right_top = new Point();
        point_right_top.x = screen_width;
        point_right_top.y = 0;

        LatLng latLng_right_top = mBaiduMap.getProjection().fromScreenLocation(point_right_top);//右上角经纬度

        //生成左下角的Point
        Point point_left_bottom = new Point();
        point_left_bottom.x = 0;
        point_left_bottom.y = screen_hight;

        LatLng latLng_left_bottom = mBaiduMap.getProjection().fromScreenLocation(point_left_bottom);//左下角经纬度

        //生成右下角的Point
        Point point_right_bottom = new Point();
        point_right_bottom.x = screen_width;
        point_right_bottom.y = screen_hight;

        LatLng latLng_right_bottom = mBaiduMap.getProjection().fromScreenLocation(point_right_bottom);//右下角的经纬度

        double[] lats = new double[4];
        double[] lngs = new double[4];
        lats[0] = latLng_left_top.latitude;
        lats[1] = latLng_right_top.latitude;
        lats[2] = latLng_left_bottom.latitude;
        lats[3] = latLng_right_bottom.latitude;
        lngs[0] = latLng_left_top.longitude;
        lngs[1] = latLng_right_top.longitude;
        lngs[2] = latLng_left_bottom.longitude;
        lngs[3] = latLng_right_bottom.longitude;
        // Sorting puts the minimum at index 0 and the maximum at index 3. This still works when
        // the map is rotated and the corners are not aligned; for example, corner latitudes 30.2,
        // 30.3, 30.0, 30.1 give latMin 30.0 and latMax 30.3.
        Arrays.sort(lats);
        Arrays.sort(lngs);
        latMax = lats[3];
        latMin = lats[0];
        lngMax = lngs[3];
        lngMin = lngs[0];
        return true;
    }

    /**
     * Shows a pop-up for one worker at that worker's coordinates, with links to reassign orders
     * and to call.
     */
    private void showWorkerDetails(final GroupWorkerManagerInfo.GroupWorkerInfo workerInfo) {
        View view = LayoutInflater.from(this).inflate(R.layout.infowindow_group_worker_map, null);
        TextView nameTextView = view.findViewById(R.id.tv_window_group_worker_name);
        TextView telTextView = view.findViewById(R.id.tv_window_group_worker_tel);
        TextView statusTextView = view.findViewById(R.id.tv_window_group_worker_status);
        TextView timeTextView = view.findViewById(R.id.tv_window_group_worker_time);
        TextView redeployTextView = view.findViewById(R.id.tv_window_group_worker_redeploy);
        TextView callTextView = view.findViewById(R.id.tv_window_group_worker_call);

        nameTextView.setText(workerInfo.getNickName());
        telTextView.setText(workerInfo.getLoginName());
        // Only "1" shows the online label; any other value shows offline.
        statusTextView.setText("1".equals(workerInfo.getIsOnline()) ? "在线" : "离线");
        timeTextView.setText(workerInfo.getLastLoginTime());
        redeployTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order page for this worker, passing a title, the user id and the
                // nickname as extras.
                Intent orderIntent = new Intent(getPageContext(), GroupOrderActivity.class);
                orderIntent.putExtra("title", getString(R.string.group_manager_order_wait_title));
                orderIntent.putExtra("userId", workerInfo.getUserId());
                orderIntent.putExtra("nickName", workerInfo.getNickName());
                startActivity(orderIntent);

            }
        });
        callTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginName is used as the phone number. ACTION_DIAL only opens the dialer with
                // the number filled in and places no call, and nothing happens when the name is
                // empty.
                if (!TextUtils.isEmpty(workerInfo.getLoginName())) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + workerInfo.getLoginName()));
                    startActivity(callIntent);
                }

            }
        });
        LatLng latLng = new LatLng(TurnsUtils.getDouble(workerInfo.getLat(), 0), TurnsUtils.getDouble(workerInfo.getLng(), 0));
        // The window is offset vertically by -50 dp, converted to pixels for the screen's density.
        InfoWindow window = new InfoWindow(view, latLng, HHSoftDensityUtils.dip2px(getPageContext(), -50));
        mBaiduMap.showInfoWindow(window);
        // The header stays hidden while the window is open; the next map touch or a relocate shows
        // it again.
        headerLinear.setVisibility(View.GONE);
    }

    /**
     * Turns the marker layout into a bitmap. The icon shows online or offline, the repair drawable
     * is added beside the name when busy is 1, and the compound drawable is removed otherwise.
     */
    private Bitmap changeView2Drawble(int online, int busy, String nickName) {
        View view = LayoutInflater.from(this).inflate(R.layout.overlay_group_worker_map, null);
        ImageView imageView = view.findViewById(R.id.iv_overlay_group_worker_header);
        TextView textView = view.findViewById(R.id.tv_overlay_group_worker_name);
        if (online == 1) {
            imageView.setImageResource(R.drawable.group_worker_online_point);
        } else {
            imageView.setImageResource(R.drawable.group_worker_offline_point);
        }
        if (busy == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.
                    manager_worker_repair, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        textView.setText(nickName);
        view.setDrawingCacheEnabled(true);
        // The view is never attached to a window, so it has to be measured with UNSPECIFIED specs
        // and laid out at its natural size before the drawing cache can hold any pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * 隐藏键盘
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and the focused view has a
        // window token to hide it from.
        if (imm.isActive()
                && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        if (msg.what == HANDLER_LOCATION) {
            BDLocation location = (BDLocation) msg.obj;
            mLocation = location;
            // The map is recentred only while isLoad is false, before the first worker list or
            // after a relocate; the location marker itself is updated on every fix.
            if (!isLoad) scaleMap(location.getLatitude(), mLocation.getLongitude());
            updateUserLocation(location);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        // Events arrive on the main thread and are passed to the base class's mHandler, which
        // hands them to processHandlerMsg under the HANDLER_LOCATION tag.
        Message msg = new Message();
        msg.obj = event.location;
        msg.what = HANDLER_LOCATION;
        mHandler.sendMessage(msg);
    }
}
