// Stand-in for the Baidu map SDK's Projection: linear spherical-Mercator mapping between screen pixels and lat/lng around the status centre (2^(18-zoom) m per pixel).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private static final double R = 6378137.0;

    private final double centerX;
    private final double centerY;
    private final double metersPerPixel;
    private final int width;
    private final int height;

    Projection(LatLng center, float zoom, int width, int height) {
        this.centerX = mercX(center.longitude);
        this.centerY = mercY(center.latitude);
        this.metersPerPixel = Math.pow(2, 18 - zoom);
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double mx = centerX + (point.x - width / 2.0) * metersPerPixel;
        double my = centerY - (point.y - height / 2.0) * metersPerPixel;
        double lng = Math.toDegrees(mx / R);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(my / R)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = width / 2.0 + (mercX(latLng.longitude) - centerX) / metersPerPixel;
        double y = height / 2.0 - (mercY(latLng.latitude) - centerY) / metersPerPixel;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /**
     * 地面上 meters 米在 latitude 处对应的像素数。
     */
    public float metersToEquatorPixels(double latitude, float meters) {
        // This takes a latitude and divides by its cosine, while the SDK's metersToEquatorPixels
        // takes only the metres. At 60° and zoom 18, 100 m gives 100 / 0.5 / 1 = 200 px.
        return (float) (meters / Math.cos(Math.toRadians(latitude)) / metersPerPixel);
    }

    private static double mercX(double lng) {
        return R * Math.toRadians(lng);
    }

    private static double mercY(double lat) {
        double l = Math.max(-85.0, Math.min(85.0, lat));
        return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(l) / 2));
    }
}
