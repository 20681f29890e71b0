// Stand-in for the Baidu map SDK's SDKInitializer: records the application context and the coordinate type; no native libraries or key.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    /**
     * 可重复调用：只记录应用 Context。
     */
    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }

    public static CoordType getCoordType() {
        return sCoordType;
    }

    public static Context getContext() {
        return sContext;
    }
}
