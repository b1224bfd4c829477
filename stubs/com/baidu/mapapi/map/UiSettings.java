// Stand-in for the Baidu map SDK (not served by any registry): keeps the settings it is given; the
// stand-in map has no compass and no gestures.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean compassEnabled = true;
    boolean allGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
