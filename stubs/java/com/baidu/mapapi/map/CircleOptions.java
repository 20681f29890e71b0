// Stand-in for the Baidu map SDK's CircleOptions: builder for a Circle (centre, radius in metres, fill, stroke).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

    private LatLng center;
    private int radius;
    private int fillColor = 0x4C000000;
    private Stroke stroke = new Stroke(5, 0xFF000000);

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Circle(center, radius, fillColor, stroke);
    }
}
