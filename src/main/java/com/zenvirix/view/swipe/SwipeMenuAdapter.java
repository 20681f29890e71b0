/*
 * Wraps a list adapter so that every row is a SwipeMenuLayout holding the wrapped adapter's own
 * view and a menu made for that row. getView reuses a recycled SwipeMenuLayout and hands its inner
 * content view back to the wrapped adapter as the convert view. It then asks the list view to fill
 * a new SwipeMenu for the row's view type and sends button clicks back to the list view with the
 * row's position. Every other call goes straight to the wrapped adapter, so counts, ids and view
 * types stay the same.
 */
package com.zenvirix.view.swipe;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 把条目包进 SwipeMenuLayout，为每一行创建滑动菜单
 */
class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter mAdapter;
    private final SwipeMenuListView mListView;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        mAdapter = adapter;
        mListView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout
                ? (SwipeMenuLayout) convertView : new SwipeMenuLayout(parent.getContext());
        // A new layout has no content view yet, so the wrapped adapter gets null and inflates a
        // view. A recycled one passes back its old view for reuse, and setContentView skips the
        // swap when the same view comes back.
        layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
        int viewType = mAdapter.getItemViewType(position);
        // A fresh menu for every binding, so items from a row's earlier item never carry over.
        SwipeMenu menu = new SwipeMenu();
        boolean hasMenu = mListView.createMenu(menu, viewType);
        // setMenu rebuilds the buttons with this lambda, which captures this call's position and
        // menu, so a recycled layout always reports the item it was last bound to.
        layout.setMenu(hasMenu ? menu : null, index -> mListView.onMenuItemClick(layout, position, menu, index));
        // A recycled row may have been left open by an earlier item; resetting the offset shows
        // the new item closed.
        layout.setOffset(0);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
