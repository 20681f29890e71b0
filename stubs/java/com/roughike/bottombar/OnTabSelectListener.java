// Stand-in for the BottomBar library's OnTabSelectListener: told the resource id of the newly selected tab.
package com.roughike.bottombar;

public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}
