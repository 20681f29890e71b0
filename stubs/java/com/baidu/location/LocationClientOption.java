// Stand-in for the Baidu location SDK's LocationClientOption: how often to report fixes and whether to look up the address.
package com.baidu.location;

public class LocationClientOption {

    /**
     * In this stub LocationClient never reads coorType or openGps; the SDK honors both.
     */
    String coorType = "bd09ll";
    int scanSpan;
    boolean isNeedAddress = true;
    boolean openGps;

    /** 只支持 "bd09ll"。 */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** 连续定位间隔（毫秒）；小于 1000 时只定位一次。 */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
