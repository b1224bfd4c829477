/*
 * Map panel built on the Baidu map SDK that marks one location with an address bubble and centers
 * the map on it. The constructor adds a full-size MapView, strips its controls and gestures, and
 * registers a map-loaded callback that calls requestLocationUpdates. That method either starts the
 * BaiduLocationReceiver or redraws a location given earlier through setLocation. The receiver's
 * callback stores each fix, draws it and passes it to the listener. The host must forward
 * onResume, onPause and onDestroy so the map follows its lifecycle and updates stop.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.utils.BaiduLocationReceiver;

/**
 * 地图视图
 *
 */

public class LocationView extends FrameLayout {

    private MapView mapView;
    private BaiduMap baiduMap;

    private BaiduLocationReceiver receiver;
    /**
     * Last fix, from the receiver or from setLocation; null until one arrives.
     */
    private BDLocation location;
    private boolean autoLocation;//自动定位
    private boolean continuous;//持续定位
    private OnLocationListener listener;

    public LocationView(Context context) {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    public void setAutoLocation(boolean autoLocation) {
        this.autoLocation = autoLocation;
    }

    public boolean isContinuous() {
        return continuous;
    }

    /**
     * 是否持续定位
     *
     * @param continuous true:持续定位直至手动停止； false:只定位一次；
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public BDLocation getLocation() {
        return location;
    }

    /**
     * Draws immediately when non-null; with autoLocation off, the map-loaded callback draws it
     * again once the map is ready.
     */
    public void setLocation(BDLocation location) {
        this.location = location;

        if (this.location != null) {
            location(this.location);
        }
    }

    /**
     * Returns -1 while no location is known.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : -1;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : -1;
    }

    public String getAddress() {
        return location != null ? location.getAddrStr() : null;
    }

    private void initView() {
        mapView = new MapView(this.getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mapView, params);

        baiduMap = mapView.getMap();

        setBaiduMapStyle();

        // While a finger is down or moving, parents are told not to intercept, so a scrolling
        // container cannot take the gesture; ACTION_UP releases that. Returning false leaves the
        // event for the map.
        mapView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // Location work waits until the map has loaded, so the first marker is drawn on a ready
        // map.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                requestLocationUpdates();
            }
        });


        receiver = new BaiduLocationReceiver(this.getContext(), new BaiduLocationReceiver.OnReceiveListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LocationView.this.location = location;
                location(location);

                // In one-shot mode, updates stop after the first callback.
                if (!continuous) {
                    receiver.removeUpdates();
                }

                // The stored location and the redraw accept null, but only a non-null fix reaches
                // the listener.
                if (location != null && LocationView.this.listener != null) {
                    LocationView.this.listener.onLocation(location);
                }
            }
        });

    }

    /**
     * Starts the receiver when autoLocation is on; otherwise redraws the stored location if there
     * is one.
     */
    public void requestLocationUpdates() {
        if (autoLocation) {
            receiver.requestLocationUpdates();
        } else {
            if (location != null) {
                location(location);
            }
        }
    }

    private void location(BDLocation location) {
        if (location != null) {
            // Clears the map first so that only the newest marker remains.
            baiduMap.clear();

            // Treats the fix as COMMON coordinates and converts them to the map's coordinate
            // system before placing the marker.
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.COMMON);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            converter.coord(latLng);
            latLng = converter.convert();
            // The marker icon is a bitmap drawn from an inflated layout that shows the address.
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(createOverlay(location.getAddrStr()));
            // Anchor (0.5, 1) pins the bottom center of the icon to the point, so the bubble sits
            // above the location.
            OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap).anchor(0.5f, 1f);
            baiduMap.addOverlay(option);
            // Recenters on the point; zoom stays at the level fixed in setBaiduMapStyle.
            MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            baiduMap.setMapStatus(mMapStatusUpdate);

            // The view becomes visible on every drawn fix, whatever visibility it had before.
            LocationView.this.setVisibility(View.VISIBLE);

            mapView.invalidate();
        }
    }


    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    /**
     * Besides destroying the map, this stops location updates, which continuous mode would
     * otherwise keep requesting.
     */
    public void onDestroy() {
        mapView.onDestroy();

        receiver.setOnReceiveListener(null);
        receiver.removeUpdates();
    }

    /**
     * 设置地图显示属性
     */
    private void setBaiduMapStyle() {
        // Finds the first ZoomControls child of the map view so it can be hidden.
        View zoom = null;
        int childCount = mapView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);


        View scale = null;
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                scale = child;
                break;
            }
        }
        scale.setVisibility(View.GONE);
        // Turns off the scale bar.
        mapView.showScaleControl(false);

        UiSettings settings = baiduMap.getUiSettings();
        settings.setCompassEnabled(false);
        // With all gestures off, the map only displays; the touch listener still controls parent
        // interception.
        settings.setAllGesturesEnabled(false);


        // Equal minimum and maximum zoom levels pin the zoom to one value.
        baiduMap.setMaxAndMinZoomLevel(15.0f, 15.0f);


        mapView.removeViewAt(1);
    }

    private View createOverlay(String address) {
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.transaction_edit_location_overlay, null);
        TextView addressTV = (TextView) v.findViewById(R.id.address_tv);
        addressTV.setText(address);
        return v;
    }

    /**
     * 位置监听接口
     */
    public interface OnLocationListener {
        void onLocation(BDLocation location);
    }
}
