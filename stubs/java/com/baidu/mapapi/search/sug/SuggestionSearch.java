// Stand-in for the Baidu suggestion search's SuggestionSearch: answers keyword lookups from the places it was given (addPlace), a tiny built-in list and Android's Geocoder, on the main thread.
package com.baidu.mapapi.search.sug;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SuggestionSearch {

    /** 已知地点：名称、城市、地址、BD-09 坐标 */
    private static final List<SuggestionResult.SuggestionInfo> PLACES = new CopyOnWriteArrayList<>();

    static {
        // 种子城市济南的几个小区（GCJ-02，登记时转为 BD-09）
        addCommonPlace("济南市", "泉城花园", "历下区泉城路12号", 36.6530, 117.1230);
        addCommonPlace("济南市", "明湖小区", "历下区明湖路8号", 36.6600, 117.1300);
        addCommonPlace("济南市", "千佛山苑", "历下区千佛山路20号", 36.6450, 117.1150);
        addCommonPlace("济南市", "经十路公寓", "历下区经十路66号", 36.6480, 117.1400);
        addCommonPlace("济南市", "大明湖畔", "历下区大明湖路3号", 36.6700, 117.1220);
    }

    private static void addCommonPlace(String city, String name, String address, double lat, double lng) {
        addPlace(city, name, address, new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(lat, lng)).convert());
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private volatile boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    /**
     * 登记一个可被联想到的地点（BD-09 坐标）。
     */
    public static void addPlace(String city, String name, String address, LatLng pt) {
        if (TextUtils.isEmpty(name) || pt == null) {
            return;
        }
        PLACES.add(new SuggestionResult.SuggestionInfo(name, city, address, pt));
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches come only from PLACES and the platform Geocoder on a new thread, not from the online
     * suggestion service that the SDK's SuggestionSearch queries. When nothing matches, the
     * listener still gets a result holding an empty list.
     */
    public boolean requestSuggestion(final SuggestionSearchOption option) {
        if (destroyed || option == null || TextUtils.isEmpty(option.keyword)) {
            return false;
        }
        new Thread(() -> {
            final List<SuggestionResult.SuggestionInfo> found = search(option.city, option.keyword);
            handler.post(() -> {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(found));
                }
            });
        }, "suggestion-search").start();
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static List<SuggestionResult.SuggestionInfo> search(String city, String keyword) {
        List<SuggestionResult.SuggestionInfo> result = new ArrayList<>();
        String key = keyword.toLowerCase(Locale.ROOT);
        for (SuggestionResult.SuggestionInfo info : PLACES) {
            boolean cityOk = TextUtils.isEmpty(city) || TextUtils.isEmpty(info.getCity())
                    || city.contains(info.getCity()) || info.getCity().contains(city);
            boolean nameOk = info.getKey().toLowerCase(Locale.ROOT).contains(key)
                    || (info.getAddress() != null && info.getAddress().toLowerCase(Locale.ROOT).contains(key));
            if (cityOk && nameOk) {
                result.add(info);
            }
        }
        Context context = SDKInitializer.getContext();
        if (context != null && Geocoder.isPresent()) {
            try {
                String query = TextUtils.isEmpty(city) ? keyword : city + keyword;
                List<Address> addresses = geocode(new Geocoder(context, Locale.CHINA), query);
                if (addresses != null) {
                    for (Address a : addresses) {
                        if (!a.hasLatitude() || !a.hasLongitude()) {
                            continue;
                        }
                        LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                                .coord(new LatLng(a.getLatitude(), a.getLongitude())).convert();
                        String name = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                        if (name == null) {
                            continue;
                        }
                        result.add(new SuggestionResult.SuggestionInfo(name, a.getLocality(), a.getAddressLine(0), bd));
                    }
                }
            } catch (Exception ignored) {
                // 无地理编码服务时只用已知地点
            }
        }
        return result;
    }

    /** API 33 起用异步接口（最多等 5 秒），更早的系统用同步接口。 */
    private static List<Address> geocode(Geocoder geocoder, String query) throws Exception {
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocationName(query, 10);
        }
        final List<Address> out = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        geocoder.getFromLocationName(query, 10, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                out.addAll(addresses);
                latch.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                latch.countDown();
            }
        });
        latch.await(5, TimeUnit.SECONDS);
        return out;
    }
}
