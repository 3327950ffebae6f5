// Stand-in for the AMap SDK's MapView: a plain view (no map tiles) that draws its AMap's overlays and reports the map loaded once it is attached and laid out.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private static final int LAND = Color.rgb(242, 239, 233);
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loadPosted;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.init(context);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The stand-in keeps no state across instances, so there is nothing to restore.
    }

    // The stand-in draws on the UI thread only, so it has no rendering to pause or resume.
    public void onResume() {
    }

    public void onPause() {
    }

    /** Releases what the map holds, as the SDK's view releases its map. */
    public void onDestroy() {
        map.clear();
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted from here, the message runs after the traversal that attaches and lays out the view.
        if (!loadPosted) {
            loadPosted = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loaded();
                }
            });
        }
    }

    /** Size of the whole world in pixels at the map's zoom (256 dp tiles, as AMap's). */
    float worldSize(float zoom) {
        return (float) (256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom));
    }

    /** Web Mercator x of a longitude, 0..1 across the world. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator y of a latitude, 0..1 from north to south. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Zoom at which the bounds fit the view less the padding, or -1 while the view has no size. */
    float zoomToFit(LatLngBounds bounds, int padding) {
        float width = getWidth() - 2 * padding;
        float height = getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            return -1;
        }
        double spanX = Math.abs(worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude)) * worldSize(0);
        double spanY = Math.abs(worldY(bounds.northeast.latitude) - worldY(bounds.southwest.latitude)) * worldSize(0);
        double scale = Math.min(width / spanX, height / spanY);
        return (float) (Math.log(scale) / Math.log(2));
    }

    private float screenX(LatLng point, float world) {
        return (float) ((worldX(point.longitude) - worldX(map.target.longitude)) * world) + getWidth() / 2f;
    }

    private float screenY(LatLng point, float world) {
        return (float) ((worldY(point.latitude) - worldY(map.target.latitude)) * world) + getHeight() / 2f;
    }

    private Path path(List<LatLng> points, float world) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = screenX(points.get(i), world);
            float y = screenY(points.get(i), world);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(LAND);
        float world = worldSize(map.zoom);
        for (Polygon polygon : map.polygons) {
            Path path = path(polygon.getPoints(), world);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.polylines) {
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            canvas.drawPath(path(polyline.getPoints(), world), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            MarkerOptions options = marker.getOptions();
            if (options.getPosition() != null) {
                drawIcon(canvas, options.getIcon(), options.getPosition(), options.getAnchorU(), options.getAnchorV(), world, Color.RED);
            }
        }
        if (map.myLocation != null) {
            LatLng here = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
            drawIcon(canvas, map.myLocationStyle == null ? null : map.myLocationStyle.getMyLocationIcon(), here, 0.5f, 0.5f, world, Color.BLUE);
        }
    }

    /** Draws the icon anchored at the point, or a dot in the given colour when there is no bitmap. */
    private void drawIcon(Canvas canvas, BitmapDescriptor icon, LatLng point, float anchorU, float anchorV, float world, int dotColor) {
        float x = screenX(point, world);
        float y = screenY(point, world);
        Bitmap bitmap = icon == null ? null : icon.getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - anchorU * bitmap.getWidth(), y - anchorV * bitmap.getHeight(), null);
        } else {
            paint.setColor(dotColor);
            canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
