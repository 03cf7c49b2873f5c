// Stand-in for Google Play services' Projection (Play services can't run here: it needs the Play services app).
// Converts between positions and map view pixels with the Web Mercator projection the real map uses (256 dp
// world at zoom 0, doubling each zoom level), for the camera and view size when GoogleMap.getProjection was
// called.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256d * density * Math.pow(2d, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location) - worldX(camera.target);
        // Take the shorter way round the world.
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        double dy = worldY(location) - worldY(camera.target);
        return new Point((int) Math.round(width / 2d + dx), (int) Math.round(height / 2d + dy));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreen(0, height);
        LatLng northeast = fromScreen(width, 0);
        if (width >= worldSize) {
            southwest = new LatLng(southwest.latitude, -180d);
            northeast = new LatLng(northeast.latitude, 179.999999d);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private LatLng fromScreen(double x, double y) {
        double wx = worldX(camera.target) + x - width / 2d;
        double wy = worldY(camera.target) + y - height / 2d;
        double longitude = wx / worldSize * 360d - 180d;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * wy / worldSize))));
        return new LatLng(latitude, longitude);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180d) / 360d * worldSize;
    }

    private double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        sin = Math.max(-0.9999d, Math.min(0.9999d, sin));
        return (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * worldSize;
    }
}
