// Stand-in for the Baidu map SDK (not served by any registry): no map tiles. A plain area with the
// children the SDK's view has (map surface, logo, zoom buttons, scale bar) on which the markers of
// its BaiduMap are drawn around the status point. The map counts as loaded after its first layout.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final View scale;
    private boolean loaded;
    private boolean paused;

    public MapView(Context context) {
        super(context);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ImageView(context));
        addView(new ZoomControls(context));
        scale = new View(context);
        scale.setBackgroundColor(Color.DKGRAY);
        addView(scale, new LayoutParams(100, 4, Gravity.BOTTOM | Gravity.START));
    }

    public void showScaleControl(boolean show) {
        scale.setVisibility(show ? VISIBLE : GONE);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.markers.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && map.loadedCallback != null) {
            loaded = true;
            post(map.loadedCallback::onMapLoaded);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (paused || map.status == null) {
            return;
        }
        // Equirectangular projection around the status point, 256 px per world width at zoom 0.
        double pxPerDegree = 256 * Math.pow(2, map.zoom) / 360 * getResources().getDisplayMetrics().density;
        for (MarkerOptions m : map.markers) {
            float x = (float) (getWidth() / 2.0 + (m.position.longitude - map.status.target.longitude) * pxPerDegree);
            float y = (float) (getHeight() / 2.0 - (m.position.latitude - map.status.target.latitude) * pxPerDegree);
            canvas.drawBitmap(m.icon.bitmap, x - m.anchorX * m.icon.bitmap.getWidth(), y - m.anchorY * m.icon.bitmap.getHeight(), null);
        }
    }
}
