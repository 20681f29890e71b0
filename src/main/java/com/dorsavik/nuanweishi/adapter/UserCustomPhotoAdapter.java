/*
 * Shows a list of image paths in a RecyclerView, one ImageView per path. Each path is loaded
 * through HHSoftImageUtils with R.drawable.user_photo passed alongside it. The item count equals
 * the size of the list given to the constructor, and the constructor keeps that list by reference
 * rather than copying it.
 */
package com.dorsavik.nuanweishi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.dorsavik.nuanweishi.R;

import java.util.ArrayList;
import java.util.List;

public class UserCustomPhotoAdapter extends RecyclerView.Adapter<UserCustomPhotoAdapter.ViewHolder> {
	private  List<String> mPhotoList;  //  图片集合
	private List<Boolean> isClicks;//  保存所有 Item 的选择状态
	private OnItemListener mOnItemListener = null;     //  监听 接口
	private Context mcontext;

	/**
	 * Caches the photo ImageView so binding does not search the layout again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView photoImageView;

		public ViewHolder(View view) {
			super(view);
			photoImageView = view
					.findViewById(R.id.iv_user_custom_photo);
		}
	}

	public interface OnItemListener {
		/**
		 * 全部item 的回调
		 */
		void onAllItemClick(int position);
	}

	//  外部调用 接口
	public void setOnItemListener(OnItemListener onItemListener) {
		this.mOnItemListener = onItemListener;
	}

	/**
	 * @param photoList    图片集合
	 * @param context    上下文
	 */
	public UserCustomPhotoAdapter(List<String> photoList, Context context) {
		this.mPhotoList = photoList;
		this.mcontext = context;
		isClicks = new ArrayList<>();
		for (int i = 0; i < mPhotoList.size(); i++) {
			if (i ==0) {
				isClicks.add(true);      //  默认 设置第一个的点击状态
			}
			isClicks.add(false);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflates against the parent with attachToRoot false, so the RecyclerView's layout params
		// apply and the RecyclerView adds the view itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_custom_photo, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
		//  未超出 文件路径 集合尺寸 设置图片
		if (i < mPhotoList.size()) {
			HHSoftImageUtils.loadImage(mcontext, R.drawable.user_photo,mPhotoList.get(i), viewHolder.photoImageView);
		}
	}

	@Override
	public int getItemCount() {
		// An empty list gives zero rows; a later change to the shared list shows up here because
		// the same list object is held.
		return mPhotoList.size();
	}

}
