// Stand-in for the BottomBar library's BottomBar: a row of icon+title tabs built from the <tabs> XML named by bb_tabXmlResource; selecting a tab highlights it and calls OnTabSelectListener with the tab's id.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsavik.nuanweishi.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<>();
    private int activeColor = Color.rgb(0xED, 0x70, 0x2D);
    private int inActiveColor = Color.rgb(0x99, 0x99, 0x99);
    private int currentIndex = -1;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int xmlRes = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
            xmlRes = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
            activeColor = a.getColor(R.styleable.BottomBar_bb_activeTabColor, activeColor);
            inActiveColor = a.getColor(R.styleable.BottomBar_bb_inActiveTabColor, inActiveColor);
            a.recycle();
        }
        if (xmlRes != 0) {
            setItems(xmlRes);
        }
    }

    /**
     * 由 res/xml 的 &lt;tabs&gt; 文件建立各个标签，默认选中第一个。
     */
    public void setItems(int xmlRes) {
        removeAllViews();
        tabs.clear();
        currentIndex = -1;
        XmlResourceParser parser = getContext().getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int id = parser.getAttributeResourceValue(null, "id", View.NO_ID);
                    int icon = parser.getAttributeResourceValue(null, "icon", 0);
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getContext().getString(titleRes) : parser.getAttributeValue(null, "title");
                    addTab(id, icon, title);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read tab xml " + xmlRes, e);
        } finally {
            parser.close();
        }
        if (!tabs.isEmpty()) {
            currentIndex = 0;
            refresh();
        }
    }

    private void addTab(int id, int icon, String title) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setId(id);
        item.setClickable(true);
        int pad = dp(4);
        item.setPadding(0, pad, 0, pad);
        ImageView iconView = new ImageView(getContext());
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        item.addView(iconView, new LayoutParams(dp(24), dp(24)));
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(12);
        titleView.setGravity(Gravity.CENTER);
        item.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final Tab tab = new Tab(id, item, iconView, titleView);
        final int index = tabs.size();
        item.setOnClickListener(v -> select(index));
        tabs.add(tab);
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * 设置监听后立即以当前标签回调一次，之后每次选中变化时回调（重复选中当前标签不回调）。
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
        if (listener != null && currentIndex >= 0) {
            listener.onTabSelected(tabs.get(currentIndex).id);
        }
    }

    public int getCurrentTabId() {
        return currentIndex >= 0 ? tabs.get(currentIndex).id : View.NO_ID;
    }

    private void select(int index) {
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        refresh();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabs.get(index).id);
        }
    }

    private void refresh() {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            int color = i == currentIndex ? activeColor : inActiveColor;
            // 有状态的图标（selector）自行随 selected 变化，不着色
            if (tab.icon.getDrawable() != null && !tab.icon.getDrawable().isStateful()) {
                tab.icon.setColorFilter(color);
            }
            tab.title.setTextColor(color);
            tab.item.setSelected(i == currentIndex);
        }
    }

    private static final class Tab {
        final int id;
        final View item;
        final ImageView icon;
        final TextView title;

        Tab(int id, View item, ImageView icon, TextView title) {
            this.id = id;
            this.item = item;
            this.icon = icon;
            this.title = title;
        }
    }
}
