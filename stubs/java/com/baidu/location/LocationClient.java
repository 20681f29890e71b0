// Stand-in for the Baidu location SDK's LocationClient: reports the device's last known GPS/network position from LocationManager (or the "location.fix" system property, BD-09 "lat,lng" or "lat,lng,city,address") as BD-09 BDLocations, with city/address from Geocoder when present.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            requestLocation();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodic);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(periodic);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 取一次位置，在主线程交给已登记的监听。
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final boolean needAddress = option.isNeedAddress;
        new Thread(() -> {
            final BDLocation location = locate(needAddress);
            handler.post(() -> {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener l : listeners) {
                    l.onReceiveLocation(location);
                }
            });
        }, "location-client").start();
        return 0;
    }

    /**
     * In this stub each fix is the newest last known position from the GPS or network provider,
     * not a fresh request. So openGps and the option's coorType have no effect, and results are
     * always BD-09. The Baidu SDK actively locates and returns gcj02 coordinates when asked.
     */
    private BDLocation locate(boolean needAddress) {
        BDLocation result = new BDLocation();
        result.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        Location best = lastKnown();
        double wgsLat;
        double wgsLng;
        if (best != null) {
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                    .coord(new LatLng(best.getLatitude(), best.getLongitude())).convert();
            result.setLatitude(bd.latitude);
            result.setLongitude(bd.longitude);
            result.setRadius(best.hasAccuracy() ? best.getAccuracy() : 0f);
            result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            wgsLat = best.getLatitude();
            wgsLng = best.getLongitude();
        } else {
            // With no device fix, this stub falls back to the location.fix system property, which
            // the Baidu SDK does not read. It also reports a fixed 10-meter radius instead of a
            // measured accuracy.
            LatLng fixed = configuredFix();
            if (fixed == null) {
                result.setLocType(BDLocation.TypeCriteriaException);
                return result;
            }
            result.setLatitude(fixed.latitude);
            result.setLongitude(fixed.longitude);
            result.setRadius(10f);
            result.setLocType(BDLocation.TypeNetWorkLocation);
            double[] wgs = bd09ToWgs84(fixed.latitude, fixed.longitude);
            wgsLat = wgs[0];
            wgsLng = wgs[1];
        }
        // location.fix may name its fix's city and address too ("lat,lng,city,address"), for a
        // device without a geocoder; the device's own fix gets none from it.
        String[] named = best == null ? System.getProperty("location.fix", "").split(",") : new String[0];
        result.setCity(named.length == 4 ? named[2].trim() : "");
        result.setAddrStr(named.length == 4 ? named[3].trim() : "");
        // In this stub, city and address come from the Android Geocoder or location.fix, not from
        // Baidu's own service as in the SDK. So a device fix without a geocoder result keeps empty
        // strings.
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = reverseGeocode(new Geocoder(context, Locale.CHINA), wgsLat, wgsLng);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    result.setCity(a.getLocality() != null ? a.getLocality() : "");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        if (a.getAddressLine(i) != null) {
                            sb.append(a.getAddressLine(i));
                        }
                    }
                    result.setAddrStr(sb.toString());
                }
            } catch (Exception ignored) {
                // 无地理编码服务：城市和地址留空
            }
        }
        return result;
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.GPS_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        Location best = null;
        for (String provider : providers) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // 无权限或无此提供者
            }
        }
        return best;
    }

    /** 系统属性 location.fix = "lat,lng"（BD-09），或 "lat,lng,city,address"。 */
    private static LatLng configuredFix() {
        String value = System.getProperty("location.fix");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2 && parts.length != 4) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** BD-09 → GCJ-02 → WGS-84（近似反算，用于地理编码）。 */
    private static double[] bd09ToWgs84(double lat, double lng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        LatLng shifted = CoordinateConverter.wgs84ToGcj02(new LatLng(gcjLat, gcjLng));
        return new double[]{2 * gcjLat - shifted.latitude, 2 * gcjLng - shifted.longitude};
    }

    /** API 33 起用异步接口（最多等 5 秒），更早的系统用同步接口。 */
    private static List<Address> reverseGeocode(Geocoder geocoder, double lat, double lng) throws Exception {
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocation(lat, lng, 1);
        }
        final List<Address> out = new ArrayList<>();
        final CountDownLatch latch = new CountDownLatch(1);
        geocoder.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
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
