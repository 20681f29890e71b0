// Stand-in for the Baidu map SDK's CoordType: the coordinate systems the map APIs may be told to use.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL,
    GCJ02
}
