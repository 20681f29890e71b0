// Stand-in for the Baidu map SDK's Marker: an icon placed at a point, with a title.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The position, icon and title are fixed when the marker is made, while the SDK's Marker can be
 * moved or re-iconed with setPosition and setIcon.
 */
public final class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;

    Marker(LatLng position, BitmapDescriptor icon, String title) {
        this.position = position;
        this.icon = icon;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
