// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles) that draws the in-memory circles, markers and location dot at projected points, hosts the info window as a child and turns taps and drags into map callbacks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoView;
    private InfoWindow shownWindow;

    private float downX;
    private float downY;
    private LatLng downCenter;
    private boolean dragging;
    private final int touchSlop;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new BaiduMap(this);
        setWillNotDraw(false);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /** 没有缩放按钮可显示 */
    public void showZoomControls(boolean show) {
    }

    /** 没有比例尺可显示 */
    public void showScaleControl(boolean show) {
    }

    /** 没有渲染线程：恢复时只重绘 */
    public void onResume() {
        invalidate();
    }

    /** 没有渲染线程可暂停 */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
        removeAllViews();
        infoView = null;
        shownWindow = null;
    }

    void attachInfoWindow(InfoWindow window) {
        if (window.view == null) {
            return;
        }
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        shownWindow = window;
        infoView = window.view;
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void detachInfoWindow(InfoWindow window) {
        if (window.view != null && window.view.getParent() == this) {
            removeView(window.view);
        }
        if (shownWindow == window) {
            shownWindow = null;
            infoView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0) {
            map.onLaidOut();
        }
        Projection projection = map.getProjection();
        if (infoView != null && shownWindow != null && projection != null && shownWindow.position != null) {
            Point p = projection.toScreenLocation(shownWindow.position);
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int l = p.x - w / 2;
            int t = p.y + shownWindow.yOffset - h;
            infoView.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        Projection projection = map.getProjection();
        if (projection == null) {
            return;
        }
        List<Overlay> overlays = map.getOverlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Circle) {
                Circle circle = (Circle) overlay;
                if (circle.getCenter() == null) {
                    continue;
                }
                Point c = projection.toScreenLocation(circle.getCenter());
                float r = projection.metersToEquatorPixels(circle.getCenter().latitude, circle.getRadius());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.getFillColor());
                canvas.drawCircle(c.x, c.y, r, paint);
                if (circle.getStroke() != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(circle.getStroke().strokeWidth);
                    paint.setColor(circle.getStroke().color);
                    canvas.drawCircle(c.x, c.y, r, paint);
                }
            }
        }
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
                if (bitmap == null || marker.getPosition() == null) {
                    continue;
                }
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            LatLng ll = new LatLng(data.latitude, data.longitude);
            Point p = projection.toScreenLocation(ll);
            float r = projection.metersToEquatorPixels(data.latitude, data.accuracy);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x2233A1FF);
            canvas.drawCircle(p.x, p.y, r, paint);
            MyLocationConfiguration config = map.getLocationConfiguration();
            Bitmap icon = config != null && config.customMarker != null ? config.customMarker.getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 12, paint);
                paint.setColor(0xFF2F7CF6);
                canvas.drawCircle(p.x, p.y, 9, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        // Only a one-finger drag that pans the map is handled, so a pinch never changes the zoom
        // here, unlike the SDK's map, which zooms on a pinch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downCenter = map.center();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                Projection projection = map.getProjection();
                if (projection == null || downCenter == null) {
                    return true;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                boolean first = !dragging;
                dragging = true;
                // 新中心 = 按下时中心在屏幕上反向移动手指位移后的点
                Projection atDown = new Projection(downCenter, map.zoom(), getWidth(), getHeight());
                LatLng newCenter = atDown.fromScreenLocation(
                        new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
                map.panTo(newCenter, first);
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.panFinished();
                } else {
                    Marker hit = findMarkerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.dispatchMarkerClick(hit);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.panFinished();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 命中测试：后添加的标记在上层，先被命中。
     */
    private Marker findMarkerAt(float x, float y) {
        Projection projection = map.getProjection();
        if (projection == null) {
            return null;
        }
        List<Overlay> overlays = map.getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlays.get(i);
            if (marker.getPosition() == null || marker.getIcon() == null || marker.getIcon().getBitmap() == null) {
                continue;
            }
            Bitmap bitmap = marker.getIcon().getBitmap();
            Point p = projection.toScreenLocation(marker.getPosition());
            float left = p.x - bitmap.getWidth() / 2f;
            float top = p.y - bitmap.getHeight();
            if (x >= left && x <= left + bitmap.getWidth() && y >= top && y <= p.y) {
                return marker;
            }
        }
        return null;
    }
}
