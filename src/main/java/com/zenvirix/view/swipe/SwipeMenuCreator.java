package com.zenvirix.view.swipe;

/**
 * 为列表条目创建滑动菜单
 */
public interface SwipeMenuCreator {
    /**
     * @param menu     要填充的菜单
     * @param viewType 条目的 view type
     * @return 该条目是否有滑动菜单
     */
    boolean create(SwipeMenu menu, int viewType);
}
