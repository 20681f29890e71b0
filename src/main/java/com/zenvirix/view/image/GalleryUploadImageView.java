/*
 * Keeps an ordered list of image entries and rebuilds a grid of square cells from it whenever the
 * list changes, ending with an optional add cell. init applies a Builder and fixes the cell width.
 * Every public change ends in refreshView, which discards all child views and lays out rows of
 * rowMaxCount cells. Local paths enter through addItems with id "0", server entries through
 * addItemsForServer, and both stop at maxCount. Getters return copies or derived path lists, and
 * getLocalChooseImageList filters out entries that HHSoftFileUtils.isHttpUrl accepts.
 */
package com.zenvirix.view.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftDensityUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftFileUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.hhsoftsdkkit.utils.HHSoftScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片上传控件：按行排列已选图片，末尾是"添加"格。
 * 点添加格回调 onChooseImage(剩余可选数量)，由页面打开图片选择器后把结果交给 addItems；
 * 点图片回调 onBrowerImage；点右上角删除标记回调 onDeleteImage，页面没有在回调里调用
 * deleteImage 时由控件自己删除。init(Builder) 要在添加图片之前调用。
 */
public class GalleryUploadImageView extends LinearLayout {

    /**
     * Fields are read on every refresh, so later changes to the same Builder show on the next
     * rebuild; the cell width is computed only in init.
     */
    private Builder mBuilder;
    /**
     * The only source of truth for the grid; cell positions are indexes into this list at the time
     * of the last refresh.
     */
    private final List<GalleryUploadImageInfo> mList = new ArrayList<>();
    private int mItemWidth;

    public GalleryUploadImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public GalleryUploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 应用配置并显示
     */
    public void init(Builder builder) {
        mBuilder = builder;
        // With total width 1080, 4 per row and 20 px gaps: (1080 − 3 × 20) / 4 = 255 px per square
        // cell. A total width of 0 or less falls back to the screen width.
        int totalWidth = builder.mTotalWidth > 0 ? builder.mTotalWidth
                : HHSoftScreenUtils.screenWidth(getContext());
        // Values below 1 are treated as 1, which avoids division by zero here and in refreshView.
        int rowCount = Math.max(1, builder.mRowMaxCount);
        mItemWidth = (totalWidth - builder.mPaddingWidth * (rowCount - 1)) / rowCount;
        refreshView();
    }

    /**
     * 添加新选择的本地图片（超出最大数量的部分忽略）
     *
     * @param paths 本地图片路径
     */
    public void addItems(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            // Uses builder(), so calling this before init applies the default Builder. With the
            // default limit of 9, for example, paths past the ninth are dropped.
            if (mList.size() >= builder().mMaxCount) {
                break;
            }
            GalleryUploadImageInfo info = new GalleryUploadImageInfo();
            // All three addresses point to the same local file, and the "0" id marks the entry as
            // new.
            info.setGalleryId("0");
            info.setThumbImage(path);
            info.setSourceImage(path);
            info.setBigImage(path);
            mList.add(info);
        }
        refreshView();
    }

    /**
     * 添加已有的图片（服务器上的，或已经组装好的图片信息）
     */
    public void addItemsForServer(List<GalleryUploadImageInfo> list) {
        if (list == null) {
            return;
        }
        for (GalleryUploadImageInfo info : list) {
            if (mList.size() >= builder().mMaxCount) {
                break;
            }
            // Entries are stored by reference, so later changes the caller makes to them show up
            // at the next refresh.
            mList.add(info);
        }
        refreshView();
    }

    /**
     * 已选图片数量
     */
    public int getChooseImageSize() {
        return mList.size();
    }

    /**
     * 已选图片的文件路径（原图，没有原图时为缩略图），按显示顺序
     */
    public List<String> getChooseImageList() {
        List<String> paths = new ArrayList<>();
        for (GalleryUploadImageInfo info : mList) {
            paths.add(filePath(info));
        }
        return paths;
    }

    /**
     * 全部图片（服务器的和本地的），按显示顺序
     */
    public List<GalleryUploadImageInfo> getAllChooseImageList() {
        // A new list is returned, so callers can change it without changing the grid.
        return new ArrayList<>(mList);
    }

    /**
     * 还需要上传的本地图片路径，没有时为空列表
     */
    public List<String> getLocalChooseImageList() {
        List<String> paths = new ArrayList<>();
        for (GalleryUploadImageInfo info : mList) {
            String path = filePath(info);
            // Keeps non-empty paths that are not http URLs, which are the files still needing
            // upload.
            if (path != null && path.length() > 0 && !HHSoftFileUtils.isHttpUrl(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * 删除一张图片
     */
    public void deleteImage(int position) {
        // Out-of-range positions, including the -1 that indexOf returns for a missing entry, are
        // ignored.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        mList.remove(position);
        refreshView();
    }

    /**
     * Creating a default Builder here lets calls made before init still work. init sets mBuilder
     * before it refreshes, so this does not recurse.
     */
    private Builder builder() {
        if (mBuilder == null) {
            init(new Builder(getContext()));
        }
        return mBuilder;
    }

    /**
     * 上传用的路径：优先原图
     */
    private static String filePath(GalleryUploadImageInfo info) {
        // Upload prefers the original image and falls back to the thumbnail, which may still be
        // null.
        String source = info.sourceImage();
        if (source != null && source.length() > 0) {
            return source;
        }
        return info.thumbImage();
    }

    /**
     * 显示用的路径：优先缩略图
     */
    private static String showPath(GalleryUploadImageInfo info) {
        // Display tries thumbnail, then original, then big image, skipping null or empty values.
        String thumb = info.thumbImage();
        if (thumb != null && thumb.length() > 0) {
            return thumb;
        }
        String source = info.sourceImage();
        if (source != null && source.length() > 0) {
            return source;
        }
        return info.bigImage();
    }

    /**
     * 重新排列所有格子
     */
    private void refreshView() {
        Builder builder = builder();
        removeAllViews();
        // The add cell appears only when not in view-only mode and fewer than maxCount images
        // exist.
        boolean canAdd = !builder.mIsShow && mList.size() < builder.mMaxCount;
        int cellCount = mList.size() + (canAdd ? 1 : 0);
        int rowCount = Math.max(1, builder.mRowMaxCount);
        // Ceiling division: with 5 images, room to add and 4 per row, cellCount is 6 and lineCount
        // is (6 + 3) / 4 = 2.
        int lineCount = (cellCount + rowCount - 1) / rowCount;
        for (int line = 0; line < lineCount; line++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(HORIZONTAL);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gaps go only between rows and between columns, never after the last one, so the
            // width used in init matches the real layout.
            if (line < lineCount - 1) {
                lineParams.bottomMargin = builder.mPaddingWidth;
            }
            addView(lineLayout, lineParams);
            for (int column = 0; column < rowCount; column++) {
                int position = line * rowCount + column;
                if (position >= cellCount) {
                    break;
                }
                // Cells before mList.size() are images; the one cell after them is the add cell.
                View cell = position < mList.size() ? createImageCell(position) : createAddCell();
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
                if (column < rowCount - 1) {
                    cellParams.rightMargin = builder.mPaddingWidth;
                }
                lineLayout.addView(cell, cellParams);
            }
        }
    }

    private View createImageCell(final int position) {
        final Builder builder = builder();
        // The entry object is captured so the delete handler can find its current index even if
        // earlier items have been removed since this cell was built.
        final GalleryUploadImageInfo info = mList.get(position);
        FrameLayout cell = new FrameLayout(getContext());

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String path = showPath(info);
        // The built-in loader always runs first, so onLoadImage can only add to or override what
        // it set.
        HHSoftImageUtils.loadImage(getContext(), builder.mDefaultImageRes, path, imageView);
        if (builder.mListener != null) {
            builder.mListener.onLoadImage(path, imageView);
        }
        imageView.setOnClickListener(v -> {
            if (builder.mListener != null) {
                // The listener gets a copy of the list, so it can keep or change it without
                // touching the grid.
                builder.mListener.onBrowerImage(position, new ArrayList<>(mList));
            }
        });

        // View-only mode hides the delete mark even when isEdit is true.
        if (builder.mIsEdit && !builder.mIsShow) {
            int size = HHSoftDensityUtils.dip2px(getContext(), 20);
            TextView deleteTextView = new TextView(getContext());
            deleteTextView.setText("×");
            deleteTextView.setTextColor(Color.WHITE);
            deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            deleteTextView.setGravity(Gravity.CENTER);
            deleteTextView.setIncludeFontPadding(false);
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(Color.parseColor("#CCFF4444"));
            deleteTextView.setBackground(background);
            deleteTextView.setOnClickListener(v -> {
                // Comparing sizes detects whether the listener already called deleteImage. If it
                // did not, the entry is looked up again because the captured position may be out
                // of date.
                int sizeBefore = mList.size();
                if (builder.mListener != null) {
                    builder.mListener.onDeleteImage(position, path);
                }
                // 页面在回调里已经删除时不再重复删除
                if (mList.size() == sizeBefore) {
                    deleteImage(mList.indexOf(info));
                }
            });
            cell.addView(deleteTextView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        }
        return cell;
    }

    private View createAddCell() {
        final Builder builder = builder();
        View addView;
        // Only positive resource ids count as set; the default -1 gives a drawn "+" cell instead.
        if (builder.mDefaultImageRes > 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(builder.mDefaultImageRes);
            addView = imageView;
        } else {
            TextView textView = new TextView(getContext());
            textView.setText("+");
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#F5F5F5"));
            background.setStroke(Math.max(1, HHSoftDensityUtils.dip2px(getContext(), 1)), Color.parseColor("#DDDDDD"));
            textView.setBackground(background);
            addView = textView;
        }
        addView.setOnClickListener(v -> {
            if (builder.mListener != null) {
                // Passes the remaining room; with 9 allowed and 3 chosen the picker is told 6.
                builder.mListener.onChooseImage(builder.mMaxCount - mList.size());
            }
        });
        return addView;
    }

    /**
     * 控件配置
     */
    public static class Builder {
        /**
         * Not checked against the current list; lowering it only hides the add cell and never
         * removes images already present.
         */
        private int mMaxCount = 9; // 最多图片数量
        private int mRowMaxCount = 4; // 每行最大显示数量
        /**
         * Raw pixels, not dp, so the caller converts for screen density.
         */
        private int mPaddingWidth = 20; // 格子间隙，单位像素
        /**
         * 0 means use the full screen width, as resolved in init.
         */
        private int mTotalWidth; // 控件总宽度，单位像素
        /**
         * -1 means none, which selects the "+" add cell.
         */
        private int mDefaultImageRes = -1; // 添加格图片和加载占位图
        private boolean mIsEdit = true; // 是否显示删除标记
        /**
         * Overrides mIsEdit: no add cell and no delete marks when true.
         */
        private boolean mIsShow = false; // 只查看：不显示添加格和删除标记
        private IGalleryUploadImageListener mListener;
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 最多图片数量
         */
        public Builder maxCount(int maxCount) {
            this.mMaxCount = maxCount;
            return this;
        }

        /**
         * 每行最大显示数量
         */
        public Builder rowMaxCount(int rowMaxCount) {
            this.mRowMaxCount = rowMaxCount;
            return this;
        }

        /**
         * 格子之间的间隙（像素）
         */
        public Builder paddingWidth(int pxPaddingWidth) {
            this.mPaddingWidth = pxPaddingWidth;
            return this;
        }

        /**
         * 控件总宽度（像素）
         */
        public Builder totalWidth(int pxWidth) {
            this.mTotalWidth = pxWidth;
            return this;
        }

        /**
         * 添加格图片，也作为图片加载时的占位图
         */
        public Builder defaultImage(int resId) {
            this.mDefaultImageRes = resId;
            return this;
        }

        /**
         * 是否可以删除图片（显示删除标记），默认可以
         */
        public Builder isEdit(boolean isEdit) {
            this.mIsEdit = isEdit;
            return this;
        }

        /**
         * 只查看，不能添加和删除
         */
        public Builder isShow(boolean isShow) {
            this.mIsShow = isShow;
            return this;
        }

        public Builder uploadImageListener(IGalleryUploadImageListener listener) {
            this.mListener = listener;
            return this;
        }
    }

    /**
     * 控件事件
     */
    public interface IGalleryUploadImageListener {

        /**
         * 点击添加格
         *
         * @param count 还可以选择的数量
         */
        void onChooseImage(int count);

        /**
         * 格子加载图片时调用，页面可以自己加载
         */
        void onLoadImage(String url, ImageView imageView);

        /**
         * 点击删除标记
         */
        void onDeleteImage(int position, String url);

        /**
         * 点击图片
         *
         * @param images 全部图片（ArrayList）
         */
        void onBrowerImage(int position, List<GalleryUploadImageInfo> images);
    }
}
