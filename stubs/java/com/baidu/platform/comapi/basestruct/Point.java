// Stand-in for the Baidu map SDK's basestruct Point: a projected point (x east, y north) in Mercator metres.
package com.baidu.platform.comapi.basestruct;

public class Point {

    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
