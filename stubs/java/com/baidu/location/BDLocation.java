// Stand-in for the Baidu location SDK's BDLocation: one position fix (BD-09 lat/lng, accuracy, city and address, result type).
package com.baidu.location;

public class BDLocation {

    /** GPS 定位结果 */
    public static final int TypeGpsLocation = 61;
    /** 定位失败：无可用定位来源 */
    public static final int TypeCriteriaException = 62;
    /** 离线定位结果 */
    public static final int TypeOffLineLocation = 66;
    /** 网络定位结果 */
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private float radius;
    private String addrStr;
    private String city;
    private int locType;
    private String time;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
