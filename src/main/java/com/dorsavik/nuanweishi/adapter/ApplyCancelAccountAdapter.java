/*
 * Binds the list of account-cancellation notes into rows. Each row shows a running number taken
 * from its list position next to the note's content text.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.CancelAccountInfo;

import java.util.List;

/**
 * 申请注销账户
 *
 */
public class ApplyCancelAccountAdapter extends HHSoftBaseAdapter<CancelAccountInfo> {
    public ApplyCancelAccountAdapter(Context context, List<CancelAccountInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created and its views looked up only when a new row is inflated. A
        // recycled row brings its holder back through the view tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_apply_cancel_account, null);
            holder.orderTextView = getViewByID(convertView, R.id.tv_iaca_order);
            holder.contentTextView = getViewByID(convertView, R.id.tv_iaca_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CancelAccountInfo info = getList().get(position);
        // Numbering starts at 1, so position 0 shows "1". Concatenating with "" passes a String,
        // so setText does not treat the int as a resource id.
        holder.orderTextView.setText(""+(position+1));
        holder.contentTextView.setText(info.getContent());
        return convertView;
    }

    private static class ViewHolder {
        TextView orderTextView;//序号
        TextView contentTextView;//内容
    }
}
