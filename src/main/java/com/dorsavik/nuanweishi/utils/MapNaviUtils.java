/*
 * Shows a bottom menu of the navigation apps installed out of three known packages, and starts the
 * chosen one with directions or a pin for the given coordinates. showCheckedList fixes the order
 * of the three labels, which the switch uses as cases 0 to 2. switchList holds only the installed
 * ones, in the same order, and is what the menu displays. If none is installed, a toast is shown
 * and no window opens.
 */
package com.dorsavik.nuanweishi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftAppUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftTipUtils;
import com.zenvirix.hhsoftsdkkit.window.HHSoftBottomMenuWindow;
import com.dorsavik.nuanweishi.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MapNaviUtils {

    /**
     * These package names are used for the install checks. The intents for two of the apps repeat
     * them as literals.
     */
    private static class MapPackageName {
        private static String MAP_BAIDU = "com.baidu.BaiduMap";
        private static String MAP_GAODE = "com.autonavi.minimap";
        private static String MAP_GOOGLE = "com.google.android.apps.maps";
    }

    public static void showMapNaviWindow(Context context, View view, String latitude, String longitude, String location) {
        List<String> showCheckedList = new ArrayList<>();
        showCheckedList.add(context.getString(R.string.baidu_map));
        showCheckedList.add(context.getString(R.string.auto_navi_ap));
        showCheckedList.add(context.getString(R.string.google_map));
        List<String> switchList = new ArrayList<>();
        if (HHSoftAppUtils.isInstalliApp(context, MapPackageName.MAP_BAIDU)) {
            switchList.add(context.getString(R.string.baidu_map));
        }
        if (HHSoftAppUtils.isInstalliApp(context, MapPackageName.MAP_GAODE)) {
            switchList.add(context.getString(R.string.auto_navi_ap));
        }
        if (HHSoftAppUtils.isInstalliApp(context, MapPackageName.MAP_GOOGLE)) {
            switchList.add(context.getString(R.string.google_map));
        }
        if (switchList.size() == 0) {
            HHSoftTipUtils.getInstance().showToast(context, R.string.no_map_can_use);
            return;
        }
        // clickPosition indexes switchList, so the loop maps it back to a fixed case by matching
        // labels. For example, with only the second and third apps installed, tapping item 0
        // matches the auto_navi label and gives case 1. The labels must be distinct strings.
        HHSoftBottomMenuWindow mapMenuWindow = new HHSoftBottomMenuWindow(context, switchList, (clickPosition) -> {
            String clickItem = switchList.get(clickPosition);
            int checkedPosition = -1;
            for (int i = 0; i < showCheckedList.size(); i++) {
                if (clickItem.equals(showCheckedList.get(i))) {
                    checkedPosition = i;
                }
            }
            switch (checkedPosition) {
                case 0:
                    try {
                        // If the coordinates are not numbers, BigDecimal throws, the catch below
                        // takes it, and nothing is launched.
                        LatLng sourceLatLng = new LatLng(new BigDecimal(latitude).doubleValue(), new BigDecimal(longitude).doubleValue());
                        // Converts from the COMMON coordinate type into the Baidu SDK's
                        // coordinates, which are then used as the destination. The origin is
                        // passed as 0,0 with a name.
                        LatLng endLatLng = new CoordinateConverter()
                                .from(CoordinateConverter.CoordType.COMMON)
                                .coord(sourceLatLng)
                                .convert();
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("baidumap://map/direction?origin=name:我的位置|latlng:" + 0 + "," + 0 +
                                "&destination=" + endLatLng.latitude + "," + endLatLng.longitude +
                                "&mode=driving&sy=0&index=0&target=1"));
                        intent.setPackage("com.baidu.BaiduMap");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // Unlike the case above, this app receives the raw latitude and longitude
                        // with no conversion. The place name is URL-encoded.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=暖卫士&dlat=" + latitude + "&" +
                                "dlon=" + longitude + "&dname=" + Uri.encode(location) + "&dev=0&t=0"));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // Opens a web maps URL, but the explicit class name sends it to the Maps
                        // app's activity. If that activity is missing, startActivity throws, and
                        // the exception is caught and printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + latitude + "," + longitude + "(" + Uri.encode(location) + ")&mode=d"));
                        intent.addFlags(0);
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        });
        mapMenuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
