/*
 * Pages a list of images for a ViewPager, with one ZoomImageView per page loaded from each item's
 * bigImage(). Each view draws baseMatrix, which fits the image centered, followed by suppMatrix,
 * which holds the user's zoom and pan. Every gesture edits suppMatrix and then calls applyMatrix,
 * which clamps the image so it is either centered or fills the view edge to edge.
 */
package com.dorsavik.nuanweishi.base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.zenvirix.hhsoftsdkkit.utils.HHSoftImageUtils;
import com.zenvirix.imp.IImageBrower;

import java.util.List;

/**
 * 图片浏览的适配器：每页一张可缩放的大图（bigImage）
 */
public class PictureBrowserAdapter extends PagerAdapter {
    private Context context;
    private List<? extends IImageBrower> list;

    public PictureBrowserAdapter(Context context, List<? extends IImageBrower> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new view is built for every instantiated page and nothing is recycled; destroyItem
        // only removes it from the container.
        ZoomImageView imageView = new ZoomImageView(context);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        HHSoftImageUtils.loadBigImage(context, 0, list.get(position).bigImage(), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * 支持双指缩放、放大后拖动、双击放大/还原的图片
     */
    private static class ZoomImageView extends AppCompatImageView {
        /**
         * Upper bound of suppMatrix's scale relative to the fitted size; onScale keeps the scale
         * between 1 and 4.
         */
        private static final float MAX_SCALE = 4f;
        private final Matrix baseMatrix = new Matrix();
        private final Matrix suppMatrix = new Matrix();
        private final Matrix drawMatrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ImageView.ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = getScale();
                    float factor = detector.getScaleFactor();
                    // Clamps the step so the product lands exactly on a bound. At scale 3, a
                    // factor of 1.5 would give 4.5, so the factor becomes 4/3. At scale 1.2, a
                    // factor of 0.5 becomes 1/1.2.
                    if (scale * factor > MAX_SCALE) {
                        factor = MAX_SCALE / scale;
                    } else if (scale * factor < 1f) {
                        factor = 1f / scale;
                    }
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // The distances are the previous position minus the current one, so negating
                    // them moves the image with the finger. applyMatrix then undoes any pan along
                    // an axis where the image fits.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Toggles the zoom: any zoom returns to the fitted view, otherwise the image
                    // zooms 2x around the tapped point.
                    if (getScale() > 1f) {
                        suppMatrix.reset();
                    } else {
                        suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                    }
                    applyMatrix();
                    return true;
                }
            });
        }

        private float getScale() {
            // Reads only the x scale of suppMatrix. This serves as the overall scale because every
            // postScale uses equal x and y factors and translations leave it unchanged.
            float[] values = new float[9];
            suppMatrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // 父类构造时也会调用，此时矩阵还未创建
            if (suppMatrix != null) {
                // A new image drops the previous zoom and pan before the fit is recomputed for its
                // size.
                suppMatrix.reset();
                updateBaseMatrix();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateBaseMatrix();
        }

        /**
         * 图片居中完整显示
         */
        private void updateBaseMatrix() {
            Drawable drawable = getDrawable();
            baseMatrix.reset();
            // Without a drawable, a laid-out view or a positive intrinsic size, baseMatrix stays
            // the identity and the image is drawn unscaled.
            if (drawable != null && getWidth() > 0 && getHeight() > 0
                    && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                RectF dst = new RectF(0, 0, getWidth(), getHeight());
                // CENTER scales uniformly until one dimension fills the view and centers the
                // other. For example, 2000x1000 in a 1000x1000 view gives scale 0.5 and 250 px
                // bands top and bottom.
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
            applyMatrix();
        }

        /**
         * 限制拖动范围，不让图片离开显示区域
         */
        private void applyMatrix() {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            Drawable drawable = getDrawable();
            if (drawable != null) {
                RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawMatrix.mapRect(rect);
                float dx = 0, dy = 0;
                if (rect.width() <= getWidth()) {
                    // A dimension no larger than the view is centered: width 800 with left 50 in a
                    // 1000-wide view gives dx 50. A wider image only has its gaps closed: left 30
                    // gives dx -30, and right 800 gives dx 200.
                    dx = (getWidth() - rect.width()) / 2 - rect.left;
                } else if (rect.left > 0) {
                    dx = -rect.left;
                } else if (rect.right < getWidth()) {
                    dx = getWidth() - rect.right;
                }
                if (rect.height() <= getHeight()) {
                    dy = (getHeight() - rect.height()) / 2 - rect.top;
                } else if (rect.top > 0) {
                    dy = -rect.top;
                } else if (rect.bottom < getHeight()) {
                    dy = getHeight() - rect.bottom;
                }
                // The correction is folded into suppMatrix so later gestures start from the
                // clamped position, and drawMatrix is rebuilt to include it.
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
            setImageMatrix(drawMatrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // 放大后由自己处理拖动，不让ViewPager翻页
            if (getParent() != null) {
                // The parent may intercept only at the fitted size with a single finger, so a
                // one-finger swipe then turns the page instead of panning.
                getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
            }
            // Consuming every event, including the first down, keeps the whole gesture stream
            // flowing to both detectors.
            return true;
        }
    }
}
