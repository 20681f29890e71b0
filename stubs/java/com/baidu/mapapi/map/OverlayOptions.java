// Stand-in for the Baidu map SDK's OverlayOptions: base of the option builders that make overlays.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
