// Stands in for com.baidu.mapapi.map.MapView (Baidu Map SDK) as a plain map view: no tiles; it draws each marker's
// image at its offset from the map centre (1 degree = 2^zoom px), and a long press picks the point at the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (map.onMapLongClickListener != null) {
                    map.onMapLongClickListener.onMapLongClick(map.getMapStatus().target);
                }
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = map.getMapStatus();
        double scale = Math.pow(2, status.zoom);
        for (MarkerOptions marker : map.getOverlays()) {
            if (marker.getIcon() == null || marker.getPosition() == null) {
                continue;
            }
            Bitmap icon = marker.getIcon().getBitmap();
            float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - status.target.longitude) * scale);
            float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - status.target.latitude) * scale);
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }
}
