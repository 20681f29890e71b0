/*
 * Keeps the ordered list of buttons for one row's swipe menu; a creator appends items, and the row
 * reads them back when it builds its buttons.
 */
package com.zenvirix.view.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表条目的滑动菜单
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mMenuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mMenuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mMenuItems;
    }
}
