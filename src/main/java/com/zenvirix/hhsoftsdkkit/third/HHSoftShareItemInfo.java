/*
 * Describes one platform cell in a share window: an id, a platform type code, and the string and
 * drawable resource ids for its title and icon. All values are set once through the constructor
 * and exposed only through getters, so an instance cannot change after it is built.
 */
package com.zenvirix.hhsoftsdkkit.third;

/**
 * 分享窗口中的一个平台
 */
public class HHSoftShareItemInfo {

    private int id;
    /**
     * 平台类型：0 微信好友，1 朋友圈，2 QQ，3 QQ空间，4 微博
     */
    private int type;
    private int titleResId;
    private int iconResId;

    public HHSoftShareItemInfo(int id, int type, int titleResId, int iconResId) {
        this.id = id;
        this.type = type;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
