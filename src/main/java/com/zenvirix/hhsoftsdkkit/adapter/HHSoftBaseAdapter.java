/*
 * A BaseAdapter base that holds a context and a list by reference and answers count, item and id
 * from that list, leaving only getView to subclasses.
 */
package com.zenvirix.hhsoftsdkkit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表 adapter 基类：保存上下文和数据列表，子类只需实现 getView
 *
 * @param <T> 条目数据类型
 */
public abstract class HHSoftBaseAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mList;

    public HHSoftBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows nothing instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot rather than the item when the list changes.
        return position;
    }

    public <V extends View> V getViewByID(View parent, int id) {
        // The return type is inferred at the call site; a wrong target type fails there with
        // ClassCastException.
        return parent.findViewById(id);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
