/*
 * Stand-in for Google Maps' map view. The real map is drawn by Google Play services, which no
 * machine here has, so this view draws no tiles: a plain background with a dot for each marker.
 * A tap is turned into a latitude and longitude around the camera target (Web Mercator scale)
 * and handed to the map's click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(170, 211, 223));
    }

    public GoogleMap getMap() {
        return map;
    }

    /** Degrees of longitude per pixel at the camera's zoom: 256 pixels span the world at zoom 0. */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, map.zoom) * getResources().getDisplayMetrics().density);
    }

    LatLng pointAt(float x, float y) {
        double scale = degreesPerPixel();
        double lng = map.target.longitude + (x - getWidth() / 2f) * scale;
        double mercatorY = Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(map.target.latitude) / 2)));
        mercatorY -= (y - getHeight() / 2f) * scale;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercatorY))) - Math.PI / 2);
        return new LatLng(lat, ((lng + 540) % 360) - 180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
            map.clickListener.onMapClick(pointAt(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double scale = degreesPerPixel();
        paint.setColor(Color.RED);
        for (Marker marker : map.markers) {
            float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - map.target.longitude) / scale);
            float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - map.target.latitude) / scale);
            canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
