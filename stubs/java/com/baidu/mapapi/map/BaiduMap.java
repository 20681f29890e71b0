// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, overlays, location dot and info window in memory for its MapView and calls the app's map listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 4f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        /** 手势引起的变化 */
        int REASON_GESTURE = 1;
        /** 开发者调用引起的变化 */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private final List<Overlay> overlays = new ArrayList<>();
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    private boolean loaded;
    private boolean pendingFinish;
    private boolean destroyed;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** 只画普通地图：类型不用记下 */
    public void setMapType(int mapType) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
        mapView.invalidate();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
        mapView.invalidate();
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return myLocationConfiguration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    /**
     * 清除所有覆盖物，同时隐藏信息窗。
     */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        mapView.invalidate();
    }

    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.attachInfoWindow(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.detachInfoWindow(infoWindow);
            infoWindow = null;
        }
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(center, zoom);
    }

    /**
     * 地图尚未完成首次布局时返回 null。
     */
    public Projection getProjection() {
        if (!loaded || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            return null;
        }
        return new Projection(center, zoom, mapView.getWidth(), mapView.getHeight());
    }

    /**
     * 立即应用新的中心和缩放级别，随后在主线程依次回调状态变化监听。
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        final MapStatus start = getMapStatus();
        if (update.target != null) {
            center = update.target;
        }
        zoom = clampZoom(update.zoom);
        mapView.requestLayout();
        mapView.invalidate();
        final OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            final MapStatus now = getMapStatus();
            // The new status is applied at once and onMapStatusChange fires a single time with the
            // final status. The SDK animates the change and reports intermediate statuses along
            // the way.
            handler.post(() -> {
                if (destroyed) {
                    return;
                }
                listener.onMapStatusChangeStart(start);
                listener.onMapStatusChangeStart(start, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                listener.onMapStatusChange(now);
            });
            if (loaded) {
                postFinish();
            } else {
                pendingFinish = true;
            }
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(() -> {
                if (!destroyed) {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    // ---- used by MapView ----

    LatLng center() {
        return center;
    }

    float zoom() {
        return zoom;
    }

    void onLaidOut() {
        if (loaded) {
            return;
        }
        loaded = true;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
            if (pendingFinish) {
                pendingFinish = false;
                postFinish();
            }
        });
    }

    void dispatchTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    boolean dispatchMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** 手势平移：把中心移到 newCenter，开始时 first 为 true。 */
    void panTo(LatLng newCenter, boolean first) {
        MapStatus before = getMapStatus();
        center = newCenter;
        mapView.requestLayout();
        mapView.invalidate();
        if (statusChangeListener != null) {
            if (first) {
                statusChangeListener.onMapStatusChangeStart(before);
                statusChangeListener.onMapStatusChangeStart(before, OnMapStatusChangeListener.REASON_GESTURE);
            }
            statusChangeListener.onMapStatusChange(getMapStatus());
        }
    }

    void panFinished() {
        postFinish();
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void postFinish() {
        final OnMapStatusChangeListener listener = statusChangeListener;
        if (listener == null) {
            return;
        }
        handler.post(() -> {
            if (!destroyed) {
                listener.onMapStatusChangeFinish(getMapStatus());
            }
        });
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
