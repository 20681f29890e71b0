/*
 * Shows the user's position on a Baidu map with a circular avatar marker and the address text, and
 * recentres the map on request. The starting position comes from intent extras (longitude,
 * latitude, addrStr, radius) and is drawn once the map has finished loading. Later fixes arrive as
 * LocationEvent posts on the EventBus, are relayed through the activity handler and replace
 * mLocation, so the relocate button works with the most recent fix received. The MapView follows
 * the activity through onResume, onPause and onDestroy, and the bus registration made in onCreate
 * is removed in onDestroy.
 */
package com.dorsavik.nuanweishi.activity.user;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseActivity;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.event.LocationEvent;
import com.dorsavik.nuanweishi.utils.UserInfoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 包名 com.dorsavik.nuanweishi.activity.user
 * <p>
 * 描述:用户当前的位置   重新定位
 * 
 */
public class UserLocationActivity extends HHSoftUIBaseActivity {
	/**
	 * Message what value that marks a relayed location fix; onLocationEvent sets it and
	 * processHandlerMsg checks for it.
	 */
	private static final int HANDLER_LOCATION = 12;
	private TextView locationTextView, reLocationTextView;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Last known position, null until the intent gives a non-empty address or a LocationEvent
	 * arrives; while it is null the initial location data, the first zoom and the relocate action
	 * are all skipped.
	 */
	private BDLocation mLocation;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topViewManager().titleTextView()
				.setText(R.string.location_map);
		initView();
		initListener();
		// Register only if not already registered, so the same subscriber is never added twice.
		if (!EventBus.getDefault().isRegistered(UserLocationActivity.this)) {
			EventBus.getDefault().register(UserLocationActivity.this);
		}

	}

	private void initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_location, null);
		containerView().addView(view);
		locationTextView = view.findViewById(R.id.tv_user_location_location);
		reLocationTextView = view.findViewById(R.id.tv_re_location);
		// A position is built only when addrStr is non-empty; missing numeric extras fall back to
		// 0, so an absent longitude becomes 0.0.
		if (getIntent().getStringExtra("addrStr").length() > 0) {
			mLocation = new BDLocation();
			mLocation.setLongitude(getIntent().getDoubleExtra("longitude", 0));
			mLocation.setLatitude(getIntent().getDoubleExtra("latitude", 0));
			mLocation.setAddrStr(getIntent().getStringExtra("addrStr"));
			mLocation.setRadius(getIntent().getFloatExtra("radius", 0));
		}
		mMapView = view.findViewById(R.id.mv_location_map);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		// Location data and the marker are applied only after the map finishes loading, so the
		// intent position is the first one drawn.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (mLocation != null) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(mLocation.getRadius()).latitude(mLocation.getLatitude())
							.longitude(mLocation.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
				}
				// The marker is a layout whose image view gets the user's head image as a circle,
				// with the default head as placeholder, turned into a bitmap by fromView and used
				// in NORMAL mode with direction disabled.
				View view = LayoutInflater.from(getPageContext()).inflate(R.layout.include_map_point_marker, null);
				ImageView markerImage = view.findViewById(R.id.iv_marker_point);
				HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head, UserInfoUtils.getHeadImg(getPageContext()), markerImage);
				BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
				mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, descriptor));
			}
		});
		// The address text is shown right away from the extra, without waiting for the map to
		// load.
		locationTextView.setText(getIntent().getStringExtra("addrStr"));
		// The camera animation starts here and does not wait for the map-loaded callback.
		if (mLocation != null) {
			scaleMap(mLocation);
		}

	}

	private void initListener() {
		// Relocating requests no new fix: it recentres on the stored mLocation and reapplies it,
		// which is the latest LocationEvent position if one has arrived.
		reLocationTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLocation != null) {
					scaleMap(mLocation);
					updateUserLocation(mLocation);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregister first so no further LocationEvent is relayed to this activity once it is
		// being torn down.
		if (EventBus.getDefault().isRegistered(UserLocationActivity.this)) {
			EventBus.getDefault().unregister(UserLocationActivity.this);
		}
		// After super.onDestroy the location layer is switched off, and only then is the MapView
		// destroyed as the last call on the map.
		super.onDestroy();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	/**
	 * Applies a fix: pushes coordinates and accuracy radius to the location layer, rebuilds the
	 * avatar marker the same way as the map-loaded callback and shows the fix's address text. It
	 * does not move the camera; only scaleMap does.
	 */
	private void updateUserLocation(BDLocation location) {

		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude())
				.build();
		mBaiduMap.setMyLocationData(locData);
		View view = LayoutInflater.from(getPageContext()).inflate(R.layout.include_map_point_marker, null);
		ImageView markerImage = view.findViewById(R.id.iv_marker_point);
		HHSoftImageUtils.loadCircleImage(getPageContext(), R.drawable.default_user_head, UserInfoUtils.getHeadImg(getPageContext()), markerImage);
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, descriptor));
		locationTextView.setText(location.getAddrStr());
	}


	private void scaleMap(BDLocation location) {
		LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
		// Zoom is two levels below the map's maximum; with a maximum of 21 the camera animates to
		// level 19 centred on the fix.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, mBaiduMap.getMaxZoomLevel() - 2);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
	}

	@Override
	protected void processHandlerMsg(final Message msg) {
		super.processHandlerMsg(msg);
		if (msg.what == HANDLER_LOCATION) {
			// Store the fix before drawing it so a later relocate tap uses this position.
			mLocation = (BDLocation) msg.obj;
			updateUserLocation(mLocation);
		}

	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocationEvent(LocationEvent event) {
		// Runs on the main thread; the fix is wrapped in a Message and sent to the inherited
		// mHandler with what set to HANDLER_LOCATION, the value processHandlerMsg looks for.
		Message message = new Message();
		message.obj = event.location;
		message.what = HANDLER_LOCATION;
		mHandler.sendMessage(message);
	}
}
