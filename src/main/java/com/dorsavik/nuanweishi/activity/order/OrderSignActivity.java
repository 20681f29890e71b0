/*
 * Shows a map where the user checks in at a repair order's site, and submits the check-in only
 * when the user is inside an allowed radius of that site. onCreate seeds mLocation from cached
 * preferences and converts the intent's signLocation with the SDK's CoordinateConverter.
 * onPageLoad then fetches the radius in kilometres and stores it in metres in distance. Live fixes
 * arrive as EventBus LocationEvents and go through the handler into processHandlerMsg; showSign
 * compares the straight-line distance with the radius, sets isCanSign and redraws the marker,
 * circle and info window. The sign button needs isCanSign and at least one picked photo, then
 * chains uploadMulPic into addOrderSign, which finishes with RESULT_OK on success.
 */
package com.dorsavik.nuanweishi.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.Point;
import com.zenvirix.hhsoftsdkkit.proxy.HHSoftLoadStatus;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.utils.ResponseUtils;
import com.zenvirix.utils.SharedPreferencesUtils;
import com.zenvirix.utils.TurnsUtils;
import com.zenvirix.utils.countdown.CountDownTask;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.zenvirix.view.image.GalleryUploadImageView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.datamanager.SystemDataManager;
import com.dorsavik.nuanweishi.datamanager.UserDataManager;
import com.dorsavik.nuanweishi.event.LocationEvent;
import com.dorsavik.nuanweishi.model.ConfigInfo;
import com.dorsavik.nuanweishi.model.GalleryUploadImageNetInfo;
import com.dorsavik.nuanweishi.utils.ImageUtils;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户签到地图
 */

public class OrderSignActivity extends HHSoftUIBaseLoadActivity implements View.OnClickListener {
    /**
     * Message id that routes a live location fix from onLocationEvent into processHandlerMsg.
     */
    private static final int HANDLER_LOCATION = 12;
    /**
     * Taken from mMapView in initView; showSign clears and redraws this map's overlays, location
     * layer and info window on every judged fix.
     */
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private Button signButton;
    /**
     * Avatar marker rendered once in initView. Inside the range it is drawn as a plain overlay;
     * outside the range it becomes the location layer's icon.
     */
    private BitmapDescriptor bitmapDescriptor;
    /**
     * Sign radius in metres, null until the sign_scope config request succeeds; showSign and
     * setCircleOptions read it, so onMapLoaded and processHandlerMsg call showSign only once it is
     * set.
     */
    private Double distance;
    /**
     * Site point from the intent after coordinate conversion; null when the intent carries none,
     * and then no circle is drawn and the camera centres on the user alone.
     */
    private LatLng signLocation;
    private TextView locationTextView;
    private TextView clientLocationTextView;
    private GalleryUploadImageView uploadImageView;
    private EditText codeEditText;
    private TextView sendTextView;
    private EditText explainEditText;
    private TextView explainNumTextView;
    /**
     * Local images to upload, kept in the same order as the gallery so one position indexes both
     * lists.
     */
    private List<GalleryUploadImageInfo> signImageList;
    private String repairId;
    private String addressStr;
    /**
     * Latest known position: the cached fix from onCreate until a live fix replaces it in
     * processHandlerMsg.
     */
    private BDLocation mLocation;
    /**
     * Outcome of the last showSign. verifyCode refuses to sign while it is false, and
     * setTextOption uses it to pick the info window offset.
     */
    private boolean isCanSign = false;
    /**
     * Written as a side effect of getZoomScale and read by setMapZoomScale right after that call.
     */
    private LatLng mCenterPos; //中间点  所有能用到的点的中间点
    private LocationClient client;
    private TextView isInsideTextView;
    private ScrollView scrollView;
    /**
     * Metres between the user and signLocation as measured by the last showSign.
     */
    private Double mDistance;
    private ImageView locateImageView;
    private Float mZoomScale;
    /**
     * True until the camera has been fitted once; whichever of onMapLoaded, showSign or the
     * out-of-range branch runs first clears it, so later fixes do not move the camera.
     */
    private boolean isFisrtLocation = true;
    /**
     * Becomes true once a live fix has been judged against the sign radius; after that, onPageLoad
     * no longer judges range itself.
     */
    private boolean didLocate = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(R.string.punch_sign);
        // Same extra that addOrderSign's caller reads again from the intent.
        repairId = getIntent().getStringExtra("repairId");
        //查询本地缓存
        String lat=SharedPreferencesUtils.getInfo(getPageContext(),SharedPreferencesConstant.USER_LAT);
        String lng=SharedPreferencesUtils.getInfo(getPageContext(),SharedPreferencesConstant.USER_LNG);
        String address=SharedPreferencesUtils.getInfo(getPageContext(),SharedPreferencesConstant.USER_ADDRESS);
        String radius=SharedPreferencesUtils.getInfo(getPageContext(),SharedPreferencesConstant.USER_RADIUS);
        // The cached position is used only when a cached address is present; lat, lng and radius
        // fall back to the 0.0 defaults passed to the converters when they cannot be parsed.
        if(address!=null&&address.length()>0){
            mLocation=new BDLocation();
            mLocation.setLongitude(TurnsUtils.convertToDouble(lng,0.0));
            mLocation.setLatitude(TurnsUtils.convertToDouble(lat,0.0));
            mLocation.setRadius(TurnsUtils.getFloat(radius,0.0f));
            addressStr=address;
        }

        signLocation = getIntent().getParcelableExtra("signLocation");
        if (signLocation != null) {
            // Converted from COMMON coordinates before any distance or circle uses it, so it
            // matches the coordinates used for the user's fixes on this map.
            CoordinateConverter converter = new CoordinateConverter()
                    .from(CoordinateConverter.CoordType.COMMON)
                    .coord(signLocation);
            signLocation = converter.convert();
        }
        // initView must run before initListener, because the listeners attach to views that
        // initView looks up.
        initView();
        initListener();
        // Created after initView, which is safe because the gallery callbacks that use it fire
        // only on later user actions.
        signImageList = new ArrayList<>();
        client = new LocationClient(getPageContext());
        // Tapping the no-data view puts the page back into the loading state.
        loadViewManager().setOnClickListener(HHSoftLoadStatus.NODATA,
                v -> loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING));
        loadViewManager().changeLoadState(HHSoftLoadStatus.LOADING);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The activity's layout is inflated into the base class's container instead of being set
        // with setContentView.
        View view = View.inflate(getPageContext(), R.layout.activity_sign_up, null);
        containerView().addView(view);
        mMapView = view.findViewById(R.id.mv_sign_map);
        mMapView.showScaleControl(false); //默认标尺可见,设置不可见参数为:false
        mMapView.showZoomControls(false); //缩放按钮不可见
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);//开启定位图层
        // Once the map is ready, the known position is drawn. The camera is fitted only on the
        // first pass, and range is judged only if the radius has already arrived.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (mLocation != null) {
                    updateUserLocation(mLocation);
                    LatLng l = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    if (isFisrtLocation) {
                        setMapZoomScale(l);
                        isFisrtLocation = false;
                    }
                    if (distance != null) {
                        showSign(mLocation);
                    }
                }
            }
        });

        // Makes the map a square as wide as the screen.
        ViewGroup.LayoutParams params = mMapView.getLayoutParams();
        params.height = params.width = HHSoftScreenUtils.screenWidth(getPageContext());
        scrollView = view.findViewById(R.id.sv_sign_bottom);
        isInsideTextView = view.findViewById(R.id.tv_sign_is_range_inside);
        locationTextView = view.findViewById(R.id.tv_sign_location);
        clientLocationTextView = view.findViewById(R.id.tv_sign_client_location);
        uploadImageView = getViewByID(view, R.id.guiv_coach_settlement);
        explainEditText = view.findViewById(R.id.et_sign_explain);
        explainNumTextView = view.findViewById(R.id.tv_sign_explain_num);
        signButton = view.findViewById(R.id.btn_sign_sign);
        locateImageView = view.findViewById(R.id.iv_locate);
        locateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocation != null) {
                    LatLng l = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    setMapZoomScale(l);
                    updateUserLocation(mLocation);
                }
            }
        });
        clientLocationTextView.setText(getIntent().getStringExtra("estateName") + "，" +
                getIntent().getStringExtra("estateAddress"));
        // Gallery of up to 9 images, three per row, sized to the screen width minus 120dp of
        // margins.
        GalleryUploadImageView.Builder builder = new GalleryUploadImageView.Builder(getPageContext())
                .maxCount(9).isEdit(true).paddingWidth(HHSoftDensityUtils.dip2px(getPageContext(), 10)).rowMaxCount(3)
                .defaultImage(R.drawable.take_photo).totalWidth(HHSoftScreenUtils.screenWidth(getPageContext()) -
                        HHSoftDensityUtils.dip2px(getPageContext(), 120))
                .uploadImageListener(new GalleryUploadImageView.IGalleryUploadImageListener() {
                    @Override
                    public void onChooseImage(int maxSelectCount) {
                        // Asks the picker for at most the remaining slots; the chosen files come
                        // back through onActivityResult.
                        ImageUtils.imagePicker(getPageContext(), false, 1,
                                maxSelectCount, true);
                    }

                    @Override
                    public void onLoadImage(String url, ImageView imageView) {
                        HHSoftImageUtils.loadImage(getPageContext(), R.drawable.take_photo,
                                url, imageView);
                    }

                    @Override
                    public void onDeleteImage(int position, String url) {
                        //点击删除时需要掉用的接口
                        uploadImageView.deleteImage(position);
                        // signImageList must stay index-aligned with the gallery, so the
                        // same position is removed from both.
                        signImageList.remove(position);
                    }

                    @Override
                    public void onBrowerImage(int position, List<GalleryUploadImageInfo> imageList) {
                        // Preview shows thumbnails as the large images, changing the items in the
                        // list it is given.
                        for (int i = 0; i < imageList.size(); i++) {
                            imageList.get(i).setBigImage(imageList.get(i).thumbImage());
                        }
                        ImageUtils.lookBigImage(getPageContext(), position, (ArrayList) imageList);
                    }
                });
        uploadImageView.init(builder);
        // The marker layout is inflated off-screen and turned into a bitmap, so the avatar is
        // loaded into it first.
        View relativeLayout = LayoutInflater.from(getPageContext()).inflate(R.layout.include_map_point_marker, null);
        ImageView markPoint = relativeLayout.findViewById(R.id.iv_marker_point);
        HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head,
                UserInfoUtils.getHeadImg(getPageContext()), markPoint);
        bitmapDescriptor = BitmapDescriptorFactory.fromView(relativeLayout);

    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        signButton.setOnClickListener(this);
        // Keeps the counter showing the typed length out of 64, for example 12/64.
        explainEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                explainNumTextView.setText(s.length()+"/64");
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops ancestors from taking the gesture; returning false still lets the
                // ScrollView scroll itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if(event.getAction()==MotionEvent.ACTION_UP){
                    closeKeyboard();//当手指松开时，隐藏键盘
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no location event reaches the activity while the map is being
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (client != null && client.isStarted()) {
            client.stop();
        }
        // The location layer is turned off before the MapView itself is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
    }

    @Override
    protected void onPageLoad() {
        //获取当前小区的签单范围
        addRequestCallToMap("readAllUserSystemInfo", SystemDataManager.getAppConfig("sign_scope",
                (call, response) -> {
                    if (100 == response.code) {
                        ConfigInfo configInfo = response.object;
                        // Double.parseDouble throws when the config value is null or not numeric;
                        // nothing here catches it.
                        distance = Double.parseDouble(configInfo.getConfigValue());//获取当前签单范围
                        // Example: a value of 0.5 km becomes 500.0 m.
                        distance *= 1000; //现获取到的是KM单位   换算成米
                        // If a live fix has already been judged, it stands. Otherwise the latest
                        // position decides signing: a live fix that came first, or the cached one.
                        if (!didLocate) {
                            if (mLocation != null) {
                                showSign(mLocation);
                            }
                        }
                        // Code 100 shows the page, 101 shows the no-data state, and any other code
                        // or a network failure shows the failed state.
                        loadViewManager().changeLoadState(HHSoftLoadStatus.SUCCESS);
                    } else if (response.code == 101) {
                        loadViewManager().changeLoadState(HHSoftLoadStatus.NODATA);
                    } else {
                        loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                    }
                }, (call, e) -> {
                    loadViewManager().changeLoadState(HHSoftLoadStatus.FAILED);
                }));
    }

    /**
     * 更新定位
     *
     * @param localResult 定位结果
     */
    private void updateUserLocation(BDLocation localResult) {
        // The accuracy circle uses the fix radius; for the cached fix this is the cached radius,
        // or 0 when none was stored.
        MyLocationData locData = new MyLocationData.Builder().accuracy(localResult.getRadius())
                .latitude(localResult.getLatitude())
                .longitude(localResult.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
    }

    /**
     * 根据定位结果展示可否签到
     */
    private void showSign(BDLocation locationResult) {
        LatLng l = new LatLng(locationResult.getLatitude(), locationResult.getLongitude());
        // Example: with distance 500, a fix 320 m from the site is inside and one 640 m away is
        // outside. The boundary counts as inside, because the test below is <=.
        mDistance = DistanceUtil.getDistance(signLocation, l);
        //获取两点间的 直线距离
        if (mDistance <= distance) { //在签到范围内
            isCanSign = true;
            if (isFisrtLocation) {
                setMapZoomScale(l);
                isFisrtLocation = false;
            }
            // Inside the range the location layer gets no custom icon and is then disabled; the
            // avatar is drawn as an ordinary marker at the fix.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,  //定位图层显示方式
                    false, null);
            mBaiduMap.setMyLocationConfiguration(config);
            OverlayOptions ooPoint = new MarkerOptions().position(l).icon(bitmapDescriptor);  //显示圆形
            // clear() also removes the circle, so the circle is added again right after the
            // marker.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(ooPoint);
            setCircleOptions();  //显示范围
            // isCanSign is already true here, so setTextOption uses the 40dp offset.
            setTextOption(l, getString(R.string.alreay_into_sign), "#ffffff");  //显示已进入签到范围
            mBaiduMap.setMyLocationEnabled(false);
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.in_side));
            // Colours characters 2 to 5 of the string; the resource must be at least 6 characters
            // long or setSpan throws.
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getPageContext(), R.color.main_base_color)), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            isInsideTextView.setText(style);
        } else {
            // The circle is drawn on the first fit, and again only after clear() removes the avatar
            // marker left from inside the range, so later fixes do not stack circles.
            if (isFisrtLocation) {
                setCircleOptions();  //显示范围
                setMapZoomScale(l);
                isFisrtLocation = false;
            }
            if (isCanSign) {
                mBaiduMap.clear();
                setCircleOptions();
            }
            isCanSign = false;
            // Outside the range the avatar becomes the location layer's icon, and the layer is
            // re-enabled so the dot follows later fixes.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,  //定位图层显示方式
                    false, bitmapDescriptor);
            mBaiduMap.setMyLocationConfiguration(config);
            // isCanSign was set false just above, so this info window uses the 60dp offset.
            setTextOption(l, getString(R.string.no_into_sign), "#ffffff");  //显示未在签到范围
            mBaiduMap.setMyLocationEnabled(true);
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.no_is_side));
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getPageContext(), R.color.main_base_color)), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            isInsideTextView.setText(style);
        }
        // Shows the address of the fix: the cached one, or the address from the latest live fix.
        locationTextView.setText(addressStr);
    }

    @Override
    protected void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // Only HANDLER_LOCATION is handled here; other codes are left to the base class.
        switch (msg.what) {
            case HANDLER_LOCATION:
                // Live fixes replace the cached position in mLocation, which the locate button,
                // onMapLoaded and onPageLoad use.
                BDLocation locationResult = (BDLocation) msg.obj;
                mLocation = locationResult;
                addressStr = locationResult.getAddrStr();
                updateUserLocation(locationResult);
                // Until the sign radius loads, only the location dot moves; onPageLoad then
                // decides range from the latest fix.
                if (distance != null) {
                    didLocate = true;
                    showSign(locationResult);
                }
                break;
        }
    }

    /**
     * 画出签单范围
     */
    private void setCircleOptions() {
        // Without a site point there is nothing to centre the circle on.
        if (signLocation == null) {
            return;
        }
        //定义参数
        OverlayOptions mCircle = new CircleOptions().fillColor(Color.parseColor("#26ED702D"))
                .center(signLocation).stroke(new Stroke(1, Color.parseColor("#ED702D")))
                .radius(distance.intValue());
        mBaiduMap.addOverlay(mCircle);
    }

    /**
     * 地图覆盖一个消息窗口
     *
     * @param latLng 要覆盖的坐标点
     * @param text   显示的内容
     * @param color  显示的颜色（字符串类型 6位）：例如 #FF0000
     */
    private void setTextOption(LatLng latLng, String text, String color) {
        if (latLng == null) {
            return;
        }
        // Built fresh for each call and shown through the map's info window, anchored at latLng.
        TextView tv = new TextView(this.getApplicationContext());

        int padding = HHSoftDensityUtils.dip2px(getPageContext(), 10);
        tv.setPadding(padding, padding, padding, padding);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(13);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);

        tv.setTextColor(Color.parseColor(color));
        tv.setBackground(getDrawable(R.drawable.shape_bg_red_5));
        InfoWindow infoWindow;
        // The offset depends on isCanSign, so showSign must set that flag before calling here.
        if (isCanSign) {
            infoWindow = new InfoWindow(tv, latLng, HHSoftDensityUtils.dip2px(getPageContext(), 40));
        } else {
            infoWindow = new InfoWindow(tv, latLng, HHSoftDensityUtils.dip2px(getPageContext(), 60));
        }
        mBaiduMap.showInfoWindow(infoWindow);
    }

    /**
     * 设置地图缩放比例
     */
    private void setMapZoomScale(LatLng l) {

        // Both branches compute the zoom. Only the centre differs: the user point alone, or
        // mCenterPos, which getZoomScale has just written.
        if (signLocation == null) {  //如果签单位置为空  那么只有用户的坐标点  不需要缩放显示位置
            mZoomScale = getZoomScale(l);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(l, mZoomScale));
        } else {
            mZoomScale = getZoomScale(l);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(mCenterPos, mZoomScale));
        }
    }

    /**
     * 获取缩放比例，同时计算中心点
     */
    private float getZoomScale(LatLng l) {
        // 中心点坐标
        double lat;
        double lng;

        // Holds one point, the user, or two, the user and the site; every caller passes a non-null
        // l, so get(0) below always finds an element.
        List<Double> lngs = new ArrayList<>();
        List<Double> lats = new ArrayList<>();

        if (l != null) { //如果不为空 当前用户的定位点
            lngs.add(l.longitude);
            lats.add(l.latitude);
        }

        if (signLocation != null) { //如果签单位置坐标 也不为空 signLocation
            lngs.add(signLocation.longitude);
            lats.add(signLocation.latitude);
        }

        double minLng;
        double maxLng;
        double minLat;
        double maxLat;

        maxLng = lngs.get(0);
        minLng = lngs.get(0);
        maxLat = lats.get(0);
        minLat = lats.get(0);

        for (int i = 0; i < lngs.size(); i++) {
            maxLng = Math.max(maxLng, lngs.get(i));
            minLng = Math.min(minLng, lngs.get(i));
        }
        for (int i = 0; i < lats.size(); i++) {
            maxLat = Math.max(maxLat, lats.get(i));
            minLat = Math.min(minLat, lats.get(i));
        }
        // Diagonal of the bounding box in metres, or -1 when the distance cannot be computed.
        int radius = (int) getDistance(new LatLng(maxLat, maxLng), new LatLng(minLat, minLng));

        // Midpoint of the box; with a single point it is that point.
        lat = (maxLat + minLat) / 2;
        lng = (maxLng + minLng) / 2;


        mCenterPos = new LatLng(lat, lng);

        // 距离越大缩放级别越小；第一个小于距离的档位决定级别
        int [] zoomScale = {2500000,2000000,1000000,500000,200000,100000,50000,25000,20000,10000,5000,2000,1000,500,100,50,20,0};
        // Fallback of 22 when no tier is exceeded, for example when both points coincide (radius
        // 0) or the distance is -1.
        float scale = zoomScale.length + 4;
        for(int i=0;i<zoomScale.length;i++){
            // Example: a 3000 m diagonal first exceeds 2000 at index 11, giving level 15; 600 m
            // first exceeds 500 at index 13, giving level 17.
            if(radius > zoomScale[i]){
                scale = i+4;
                break;
            }
        }
        return scale;
    }

    /**
     * 获取两点之间的直线距离
     *
     * @return 两点之间的直线距离 单位为米，无法计算时为 -1
     */
    public double getDistance(LatLng p1, LatLng p2) {
        // -1 is returned when either point is null or cannot be converted.
        double distance = -1.0;
        if (p1 == null || p2 == null) {
            return distance;
        }
        // Both points are converted with CoordUtil.ll2point and measured with
        // CoordUtil.getDistance.
        Point point1 = CoordUtil.ll2point(p1);
        Point point2 = CoordUtil.ll2point(p2);

        if (point1 == null || point2 == null) {
            return distance;
        }
        distance = CoordUtil.getDistance(point1, point2);
        return distance;
    }

    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View v) {
        // The sign button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.btn_sign_sign:
                verifyCode();
                break;
        }
    }

    /**
     * 图片选择结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled; a cancelled pick leaves both lists
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
                    List<String> imageList = new ArrayList<>();
                    for (int i = 0; i < obtainMultipleResult.size(); i++) {
                        GalleryUploadImageInfo info = new GalleryUploadImageInfo();
                        // Each compressed path serves as thumb, big and source image, and is
                        // appended to signImageList and to the gallery in the same order, so
                        // positions still match when an image is deleted.
                        String compressPath = obtainMultipleResult.get(i).getCompressPath();
                        imageList.add(compressPath);
                        info.setBigImage(compressPath);
                        info.setThumbImage(compressPath);
                        info.setSourceImage(compressPath);
                        signImageList.add(info);
                    }
                    uploadImageView.addItems(imageList);
                    break;
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // The toast shows the server message for any code; code 100 also starts a 120-second
        // countdown on sendTextView.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.waiting);
        addRequestCallToMap("signSms", UserDataManager.signSms(repairId,
                (call, response) -> {
                    HHSoftTipUtils.getInstance().dismissProgressDialog();
                    HHSoftTipUtils.getInstance().showToast(getPageContext(),response.msg);
                    if (response.code == 100) {
                        CountDownTask.getInstence().showTimer(sendTextView, 120,
                                getPageContext());
                    }
                }, (call, e) -> {
                    ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                }));
    }
    /**
     * 签到验证
     */
    private void verifyCode() {
        // Range is checked first, then photos; each check shows a toast and stops before any
        // network call.
        if (!isCanSign) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.no_into_sign);
            return;
        }
        if (signImageList.size() == 0) {
            HHSoftTipUtils.getInstance().showToast(getPageContext(), R.string.give_up_order_reason_img);//需要添加照片信息
            return;
        }
        // With both checks passed, signing goes straight to the image upload.
        uploadMulPic();
    }

    private void signSmsVerify() {
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.waiting);
        // On code 100 the dialog is left open and uploadMulPic continues the flow; any other code
        // closes it and shows the server message.
        addRequestCallToMap("signSmsVerify", UserDataManager.signSmsVerify(repairId, codeEditText.getText().toString(),
                (call, response) -> {
                    if (response.code == 100) {
                        uploadMulPic();
                    } else {
                        HHSoftTipUtils.getInstance().dismissProgressDialog();
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), response.msg);
                    }
                }, (call, e) -> {
                    ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                }));
    }

    /**
     * 图片集上传
     */
    private void uploadMulPic() {
        // This dialog stays open into addOrderSign, which dismisses it when the sign request answers.
        // A failed upload response dismisses it here.
        HHSoftTipUtils.getInstance().showProgressDialog(getPageContext(),R.string.waiting);
        addRequestCallToMap("uploadMultipartFile", UserDataManager.uploadMultipartFile(signImageList,
                (call, result) -> {
                    if (result.code == 100) {
                        // Each uploaded image comes back with thumb, source and big URLs; these
                        // are rebuilt as GalleryUploadImageInfo and turned into one string for the
                        // sign request.
                        List<GalleryUploadImageNetInfo> multipartList = result.object;
                        List<GalleryUploadImageInfo> imageInfoList = new ArrayList<>();
                        for (int i = 0; i < multipartList.size(); i++) {
                            GalleryUploadImageInfo info = new GalleryUploadImageInfo();
                            info.setThumbImage(multipartList.get(i).getThumbImgUrl());
                            info.setSourceImage(multipartList.get(i).getSourceImgUrl());
                            info.setBigImage(multipartList.get(i).getBigImgUrl());
                            imageInfoList.add(info);
                        }
                        // repairId is read again from the intent, the same extra stored in the
                        // field during onCreate.
                        addOrderSign(getIntent().getStringExtra("repairId"), GalleryUploadImageInfo.
                                getGalleryUploadImageString(imageInfoList));

                    } else {
                        HHSoftTipUtils.getInstance().dismissProgressDialog();
                        HHSoftTipUtils.getInstance().showToast(getPageContext(), result.msg);
                    }
                }, (call, e) -> {
                    ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                }));
    }

    /**
     * 图片 视频 地址 页面上传返回什么就传什么
     */
    private void addOrderSign(String repairId,String signGrllery) {
        // The remark is sent exactly as typed and may be empty.
        String remark = explainEditText.getText().toString();
        addRequestCallToMap("addOrderSign",
                UserDataManager.addOrderSign(UserInfoUtils.getUserID(getPageContext()), repairId, remark,
                        signGrllery, (call, result) -> {
                            // Closes the progress dialog that uploadMulPic opened, whatever code
                            // the sign request returns.
                            HHSoftTipUtils.getInstance().dismissProgressDialog();
                            if (result.code == 100) {
                                HHSoftTipUtils.getInstance().showToast(getPageContext(), result.msg);
                                // The caller receives RESULT_OK only when the server accepts the
                                // check-in.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                HHSoftTipUtils.getInstance().showToast(getPageContext(),result.msg);
                            }
                        }, (call, e) -> {
                            ResponseUtils.defaultFailureCallBack(getPageContext(), call);
                        }));
    }
    /**
     * 关闭键盘事件
     */
    private void closeKeyboard() {
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view has focus and that view is attached to a window.
        if(imm.isActive()&&getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent locationEvent) {
        // The fix is posted through the base class's mHandler, so every live location is handled
        // in processHandlerMsg.
        Message msg = new Message();
        msg.obj = locationEvent.location;
        msg.what = HANDLER_LOCATION;
        mHandler.sendMessage(msg);
    }

}
