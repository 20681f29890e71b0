/*
 * Value holder that carries one BDLocation, fixed when the event is constructed.
 */
package com.dorsavik.nuanweishi.event;

import com.baidu.location.BDLocation;

public class LocationEvent {

    public final BDLocation location;

    public LocationEvent(BDLocation location) {
        this.location = location;
    }

}
