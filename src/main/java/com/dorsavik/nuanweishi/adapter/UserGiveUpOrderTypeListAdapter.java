/*
 * Lists give-up-order reasons, one text row per GiveUpOrderReasonInfo showing its reason content,
 * and recycles rows through a ViewHolder kept in the view tag.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.adapter.HHSoftBaseAdapter;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.model.GiveUpOrderReasonInfo;

import java.util.List;

public class UserGiveUpOrderTypeListAdapter extends HHSoftBaseAdapter<GiveUpOrderReasonInfo>{


	public UserGiveUpOrderTypeListAdapter(Context context, List<GiveUpOrderReasonInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up; getViewByID comes from HHSoftBaseAdapter.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_type_list, null);
			holder.typeTextView=getViewByID(convertView, R.id.tv_type);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		GiveUpOrderReasonInfo info=getList().get(position);
		// Set on every bind so a recycled row never shows a stale reason.
		holder.typeTextView.setText(info.getReasonContent());
		return convertView;
	}

	private class ViewHolder{
		TextView typeTextView;
	}
}
