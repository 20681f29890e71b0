// Stand-in for the Baidu map SDK's CoordUtil: lat/lng to projected Point (spherical Mercator metres) and the ground distance between two such points.
package com.baidu.mapapi.model;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.Point;

public class CoordUtil {

    private static final double R = 6378137.0;

    public static Point ll2point(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        double x = R * Math.toRadians(latLng.longitude);
        double lat = Math.max(-85.0, Math.min(85.0, latLng.latitude));
        double y = R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public static LatLng point2ll(Point point) {
        double lng = Math.toDegrees(point.x / R);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(point.y / R)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }

    /**
     * 两个投影点间的地面距离（米），与 DistanceUtil 一致；任一点为 null 时返回 -1。
     */
    public static double getDistance(Point p1, Point p2) {
        if (p1 == null || p2 == null) {
            return -1;
        }
        LatLng a = point2ll(p1);
        LatLng b = point2ll(p2);
        return DistanceUtil.getDistance(a, b);
    }
}
