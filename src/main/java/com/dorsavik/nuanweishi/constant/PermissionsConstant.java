package com.dorsavik.nuanweishi.constant;

import android.Manifest;

/**
 * 权限组
 */
public class PermissionsConstant {
    /**
     * 定位权限
     */
    public static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * 存储权限
     */
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
