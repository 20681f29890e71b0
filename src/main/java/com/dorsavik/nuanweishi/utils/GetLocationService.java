/*
 * Runs continuous Baidu location updates inside an Android Service and sends each fix out three
 * ways. onCreate configures a LocationClient for bd09ll coordinates with address lookup, GPS and a
 * SCAN_SPAN interval, registers a listener and starts it, and every callback goes to dealLocation.
 * A successful fix is passed to SharedPreferencesUtils.saveInfo, to the listener set through the
 * bound service, and to the default EventBus as a LocationEvent. A failed fix only notifies the
 * listener, and onDestroy stops the client and drops the listener.
 */
package com.dorsavik.nuanweishi.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.event.LocationEvent;
import com.zenvirix.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位服务：持续定位，把每次定位结果回调给绑定者、通过EventBus发出LocationEvent，并缓存到本地
 */
public class GetLocationService extends Service {
    /**
     * 定位间隔（毫秒）
     */
    private static final int SCAN_SPAN = 10000;

    /**
     * onBind returns this, so a bound caller can reach the service through getService() and then
     * call setmListener.
     */
    private final Binder binder = new Binder();
    private LocationClient locationClient;
    /**
     * Holds a single listener: a later setmListener call replaces the earlier one, and while it is
     * null, failed fixes reach no one.
     */
    private GetLocationServiceListener mListener;

    public class Binder extends android.os.Binder {
        public GetLocationService getService() {
            return GetLocationService.this;
        }
    }

    public interface GetLocationServiceListener {
        void onLocationSuccess(double longitude, double latitude, String city, BDLocation location);

        void onLocationFailed();
    }

    public void setmListener(GetLocationServiceListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application context so the client does not hold on to a shorter-lived context.
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(SCAN_SPAN);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                dealLocation(location);
            }
        });
        // Updates start as soon as the service is created, whether it was started or only bound.
        locationClient.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // restarts updates, but the listener stays null until a client binds and sets it again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the client only if it is present and running.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
        // Clearing the listener keeps any late callback from reaching a client that has gone away.
        mListener = null;
        super.onDestroy();
    }

    /**
     * 61：GPS定位 161：网络定位 66：离线定位，其余为失败
     */
    private void dealLocation(BDLocation location) {
        // A null location maps to type 0, which matches none of the success types, so it takes the
        // failure path without being dereferenced.
        int type = location == null ? 0 : location.getLocType();
        if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                || type == BDLocation.TypeOffLineLocation) {
            Map<String, String> map = new HashMap<>();
            // Numbers are stored as text through String.valueOf, so readers must parse them back,
            // for example with Double.parseDouble.
            map.put(SharedPreferencesConstant.USER_LNG, String.valueOf(location.getLongitude()));
            map.put(SharedPreferencesConstant.USER_LAT, String.valueOf(location.getLatitude()));
            map.put(SharedPreferencesConstant.USER_CITY, location.getCity());
            map.put(SharedPreferencesConstant.USER_ADDRESS, location.getAddrStr());
            map.put(SharedPreferencesConstant.USER_RADIUS, String.valueOf(location.getRadius()));
            SharedPreferencesUtils.saveInfo(getApplicationContext(), map);
            if (mListener != null) {
                mListener.onLocationSuccess(location.getLongitude(), location.getLatitude(), location.getCity(), location);
            }
            // Posted on every successful fix, whether or not a listener is set.
            EventBus.getDefault().post(new LocationEvent(location));
        } else if (mListener != null) {
            mListener.onLocationFailed();
        }
    }
}
