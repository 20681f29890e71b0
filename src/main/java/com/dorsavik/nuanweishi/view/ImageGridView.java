/*
 * Shows a list of images as a vertical stack of horizontal rows, with a fixed number of equal
 * square cells per row; each cell loads its image and opens a full-size viewer when tapped. init
 * must run first with a Builder, and from its total width, column count and gap it works out the
 * row and cell layout params that every cell reuses. addItems then stores the list as the shared
 * data source and rebuilds all rows from it. Each cell's click handler reads that stored list at
 * tap time.
 */
package com.dorsavik.nuanweishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.view.image.GalleryUploadImageInfo;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends LinearLayout {

    private List<GalleryUploadImageInfo> mList;
    private Builder builder;
    private FrameLayout.LayoutParams itemImageParams;//图片宽布局
    private LinearLayout.LayoutParams rowParams; // 行布局属性
    private LinearLayout.LayoutParams itemLayoutParams; // 行item布局属性
    private int pxPadding = 0; // item之间的间隙
    private int itemImageWidth; // 图片宽度

    public ImageGridView(Context context) {
        super(context);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Must be called before addItems, because row building and cell sizing read the builder and
     * the params worked out here; calling it again recomputes the params but does not rebuild rows
     * already shown.
     */
    public void init(Builder builder) {
        this.builder = builder;
        initVariable();
        initView();
    }

    /**
     * 初始化布局参数
     */
    private void initVariable() {
        pxPadding = builder.mPaddingWidth;
        //行
        rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row gets the gap as a bottom margin, so rows are spaced vertically by the same
        // amount as cells are spaced horizontally.
        rowParams.setMargins(0, 0, 0, pxPadding);
        //Item
        itemImageWidth = (builder.mTotalWidth - pxPadding * (builder.mRowMaxCount - 1)) / builder.mRowMaxCount;
        itemLayoutParams = new LinearLayout.LayoutParams(itemImageWidth, itemImageWidth);
        // Every cell, the last one in a row included, carries the gap as its right margin.
        itemLayoutParams.setMargins(0, 0, pxPadding, 0);
        //图片
        itemImageParams = new FrameLayout.LayoutParams(itemImageWidth, itemImageWidth);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        if (mList == null) mList = new ArrayList<>();
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 添加图片
     *
     * @param tempList 图片列表
     */
    public void addItems(List<GalleryUploadImageInfo> tempList) {
        // A null list is ignored, and so is an empty one below; either way the previous rows and
        // data source stay in place.
        if (tempList == null) {
            return;
        }
        //保存修改后的集合
        if (tempList.size() != 0) {
            mList = tempList; //保存整个集合的引用,用于查看大图时候的数据源
            addItemsView(tempList);
        }
    }

    /**
     *
     * @param list 图片信息列表
     */
    private void addItemsView(List<GalleryUploadImageInfo> list) {
        int itemCount = list.size(); //总图片数量
        int perLineCount = builder.mRowMaxCount; //每行的最大数量
        // Rows are the item count divided by columns, rounded up: 7 images at 4 per row give 1 + 1
        // = 2 rows.
        int lineCount = itemCount / perLineCount + (itemCount % perLineCount > 0 ? 1 : 0); //行数
        int residue = itemCount % perLineCount; //模数
        // A zero remainder means the last row is full, so 8 images give 2 rows of 4, while 7 leave
        // 3 in the last row.
        int lineResidue = residue == 0 ? perLineCount : residue; //最后一行显示的个数

        //清空原有数据
        this.removeAllViews();

        for (int i = 0; i < lineCount; i++) {
            LinearLayout lineLayout = new LinearLayout(getContext());
            lineLayout.setOrientation(HORIZONTAL);
            lineLayout.setLayoutParams(rowParams);
            this.addView(lineLayout);

            int columnCount = i == (lineCount - 1) ? lineResidue : perLineCount;
            // Index of the first image in row i, so cell j shows image i × columns + j.
            int totalPosition = i * perLineCount;
            for (int j = 0; j < columnCount; j++) {
                int position = j + totalPosition;
                View item = initItemView(position, j);
                lineLayout.addView(item);
            }
        }

    }

    //用于设置显示的内容
    private View initItemView(final int position, int i) {
        // Reads mList, which addItems has just set to the list being laid out, so position agrees
        // with the row and column arithmetic.
        GalleryUploadImageInfo info=mList.get(position);
        View convertView = View.inflate(getContext(), R.layout.image_grid_view, null);
        FrameLayout flImage = convertView.findViewById(R.id.fl_image_grid_view_item);
        ImageView imageView = convertView.findViewById(R.id.iv_image_grid_view_image);
        flImage.setLayoutParams(itemLayoutParams);
        imageView.setLayoutParams(itemImageParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Passes the builder's default resource, which is -1 unless defaultImage was called,
        // together with the source image to load into the centre-cropped cell.
        HHSoftImageUtils.loadImage(getContext(),getDefaultImage(),info.getSourceImage(),imageView);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击图片,查看大图
                List<GalleryUploadImageInfo> imageINfoList = new ArrayList<>();
                // Copies mList at tap time into a new ArrayList for the viewer, along with the
                // tapped position; because the list is read on tap, a later addItems changes what
                // an old cell opens.
                for (int i = 0; i < mList.size(); i++) {
                    imageINfoList.add(mList.get(i));
                }
                ImageUtils.lookBigImage(getContext(), position, (ArrayList<GalleryUploadImageInfo>) imageINfoList);
            }
        });
        return convertView;
    }


    /**
     * 获取默认图片
     */
    private int getDefaultImage() {
        return builder.mDefaultImageRes;
    }




    /**
     * Collects the grid settings that init reads, and its setters return the builder so calls can
     * be chained. totalWidth has no default and must be set for cells to get a positive size, and
     * rowMaxCount must be positive.
     */
    public static class Builder {
        private boolean mIsLoadGif = false; // 是否加载gif
        private int mTotalWidth; // 宏观总体宽度 单位像素
        private int mRowMaxCount = 4; // 每行最大显示数量
        private int mPaddingWidth = 20; // item之间的间隙 单位像素
        private int mDefaultImageRes = -1; // 默认ImageRes
        private int mDefaultAddRes = -1; // 加号图标
        private boolean mIsEdit = false; // 编辑状态
        private boolean mIsShow = false; // 显示状态
        private Context mContext;

        public Builder(Context context) {
            super();
            this.mContext = context;
        }

        /**
         * 是否加载gif
         * @param isLoadGif
         * @return
         */
        public Builder isLoadGif(boolean isLoadGif) {
            this.mIsLoadGif = isLoadGif;
            return this;
        }

        /**
         * 总体宽度（单位：像素）
         *
         * @param pxWidth
         * @return
         */
        public Builder totalWidth(int pxWidth) {
            this.mTotalWidth = pxWidth;
            return this;
        }

        /**
         * 每行最大显示item数量
         *
         * @param maxCount
         * @return
         */
        public Builder rowMaxCount(int maxCount) {
            this.mRowMaxCount = maxCount;
            return this;
        }

        /**
         * item之间的间隙（单位：像素）
         *
         * @param pxPaddingWidth
         * @return
         */
        public Builder paddingWidth(int pxPaddingWidth) {
            this.mPaddingWidth = pxPaddingWidth;
            return this;
        }

        /**
         * 默认图片
         *
         * @param resId
         * @return
         */
        public Builder defaultImage(int resId) {
            this.mDefaultImageRes = resId;
            return this;
        }

        public Builder isEdit(boolean isEdit) {
            this.mIsEdit = isEdit;
            return this;
        }

        public void isShow(boolean isShow) {
            this.mIsShow = isShow;
        }

    }
}
