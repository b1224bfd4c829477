/*
 * Bridges platform location updates to a listener that takes a BDLocation. requestLocationUpdates
 * registers this object with the best enabled provider, onLocationChanged turns each fix into a
 * new BDLocation with only latitude and longitude, and removeUpdates unregisters it. The listener
 * can be swapped at any time, and while it is null fixes are dropped.
 */
package bravevex.lonicerabook.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

/**
 * Receives fixes from Android's LocationManager and hands them on as BDLocation, on the main
 * thread.
 */
public class BaiduLocationReceiver implements LocationListener {
    private LocationManager manager;
    private OnReceiveListener listener;

    public BaiduLocationReceiver(Context context, OnReceiveListener listener) {
        this.manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    public void setOnReceiveListener(OnReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Without an enabled provider or the location permission nothing is received.
     */
    public void requestLocationUpdates() {
        // An empty Criteria sets no requirements, and enabledOnly true limits the choice to
        // enabled providers; null means none is enabled.
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        try {
            // Zero minimum time and distance asks for every fix, and the main looper makes
            // callbacks run on the main thread whichever thread calls this. A missing permission
            // is only printed, so the caller gets no signal.
            manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void removeUpdates() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        if (listener != null) {
            BDLocation location = new BDLocation();
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
            listener.onReceiveLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface OnReceiveListener {
        void onReceiveLocation(BDLocation location);
    }
}
