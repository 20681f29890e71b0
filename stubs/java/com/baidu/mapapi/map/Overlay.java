// Stand-in for the Baidu map SDK's Overlay: base of the things kept on the map (markers, circles).
package com.baidu.mapapi.map;

/**
 * Has no remove() or setVisible(), unlike the SDK's Overlay, so an overlay can't take itself off
 * the map.
 */
public abstract class Overlay {
}
