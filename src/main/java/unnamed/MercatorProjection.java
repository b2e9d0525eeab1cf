/*
 * Converts between latitude/longitude and integer pixel coordinates of a spherical Mercator world
 * at one fixed scale; toLatLng inverts toPoint.
 */
package unnamed;

import android.graphics.Point;

/**
 * 墨卡托投影
 * 计算坐标点和世界坐标
 */
public class MercatorProjection {

    /**
     * Clips a number to the specified minimum and maximum values.
     *
     * @param n        The number to clip.
     * @param minValue Minimum allowable value.
     * @param maxValue Maximum allowable value.
     * @return The clipped value.
     */
    public static double clamp(double n, double minValue, double maxValue) {
        return Math.min(Math.max(n, minValue), maxValue);
    }

    /**
     * 根据经纬度计算像素点（0.14929106831550598 为第 20 级下每像素对应的米数）
     */
    public static Point toPoint(double latitude, double longitude, int zoomLevel) {
        Point worldPoint = new Point();
        // Mercator y grows without bound toward the poles, so latitude is clamped where the map
        // becomes square.
        double pt_lat = clamp(latitude, -85.0511287798, 85.0511287798);
        double pt_lon = clamp(longitude, -360.0, 360.0);
        double x = 6378137.0 * MercatorProjection.toRadians(pt_lon);

        double y;
        // 20037508 ≈ π·6378137, half the equator, shifting the origin to the top-left corner.
        double constc = 20037508;

       double sinRad = Math.sin(MercatorProjection.toRadians(pt_lat));
       y = (6378137.0 * Math.log((sinRad + 1.0) / (1.0 - sinRad)))/2.0;

        // (0, 0) maps to about (134217725, 134217725), the world's centre; the cast drops the
        // sub-pixel part.
        worldPoint.x = (int) ((x + constc) / 0.14929106831550598);
        worldPoint.y = (int) ((constc - y) / 0.14929106831550598);
        return worldPoint;
    }

    public static uo toLatLng(long x, long y, int zoomLevel) {

        uo latLng = uo.a();
        double constd = 20037508;
        double longitude = (x * 0.14929106831550598 - constd) / 6378137.0;

        double latitude = (constd - y * 0.14929106831550598) / 6378137.0;
        double tmp = Math.exp(2.0*latitude);

        // asin((e^2y - 1)/(e^2y + 1)) is asin(tanh y), undoing the log formula in toPoint.
        latitude = Math.asin((tmp - 1.0) / (tmp + 1.0));
        latLng.a = MercatorProjection.toDegrees(longitude);
        latLng.b = MercatorProjection.toDegrees(latitude);
        return latLng;
    }

    public static double toRadians(double degree) {
        return degree * (Math.PI / 180);
    }

    public static double toDegrees(double radius) {
        return radius * (180 / Math.PI);
    }
}
