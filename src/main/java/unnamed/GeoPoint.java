/*
 * Holds a point both as raw long coordinates and as projected doubles, and fills in the missing
 * pair on demand. Long.MIN_VALUE and Double.MIN_VALUE mark unset fields. getLatitude and
 * getLongitude compute the doubles from rawX and rawY through CoordinateConverter.toDegrees while
 * they still hold the marker, then cache them. equals and hashCode cover all four fields.
 */
package unnamed;


public class GeoPoint {

    public long rawX = Long.MIN_VALUE;

    public long rawY = Long.MIN_VALUE;

    public double latitude = Double.MIN_VALUE;


    public double longitude = Double.MIN_VALUE;

    /**
     * The raw values are zero while the doubles keep the marker, so the getters later derive them
     * from zero raw input.
     */
    public GeoPoint() {
        this.rawX = 0;
        this.rawY = 0;
    }

    public GeoPoint(double latitude, double longitude, long rawX, long rawY) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.rawX = rawX;
        this.rawY = rawY;
    }

    /**
     * Stores the ints unscaled; latitude and longitude stay unset until a getter derives them.
     */
    public GeoPoint(int lat, int lon) {
        this.rawX = lat;
        this.rawY = lon;
    }

    /**
     * With isE6 the degrees are multiplied by one million and truncated toward zero, so 1.5
     * becomes 1500000; otherwise they are stored as given and the raw fields keep Long.MIN_VALUE.
     */
    public GeoPoint(double latitude, double longitude, boolean isE6) {
        if (isE6) {
            this.rawX = (long) (latitude * 1E6);
            this.rawY = (long) (longitude * 1E6);
        } else {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * The cast keeps only the low 32 bits, so an unset Long.MIN_VALUE reads as 0.
     */
    public int getIntRawY() {
        return (int) rawY;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public int getIntRawX() {
        return (int) rawX;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getRawY() {
        return rawY;
    }

    @Override
    public boolean equals(Object other){
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (GeoPoint.class != other.getClass())
            return false;
        GeoPoint point = (GeoPoint)other;
        if (this.rawX != point.rawX) {
            return false;
        }
        if (this.rawY != point.rawY) {
            return false;
        }
        if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(point.latitude)) {
            return false;
        }
        if (Double.doubleToLongBits(this.longitude)== Double.doubleToLongBits(point.longitude)) {
            return true;
        }
        return false;
    }

    public long getRawX() {
        return rawX;
    }

    // Lazily projects rawY onto the Web Mercator x axis.
    public double getLongitude() {
        if (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(Double.MIN_VALUE)) {
            this.longitude = (CoordinateConverter.toDegrees(this.rawY) * 2.003750834E7D / 180.0D);
        }
        return this.longitude;
    }

    // Lazily projects rawX onto the Web Mercator y axis.
    public double getLatitude() {
        if (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(Double.MIN_VALUE)) {
            // If toDegrees gives 0, tan((0+90)·π/360) = tan(π/4) = 1 and ln 1 = 0, so the result
            // is 0.
            this.latitude = (Math.log(Math.tan((CoordinateConverter.toDegrees(this.rawX) + 90.0D)
                    * 3.141592653589793D / 360.0D)) / 0.017453292519943295D * 2.003750834E7D / 180.0D);
        }
        return this.latitude;
    }

    @Override
    public int hashCode(){
        long l = this.rawX;
        long l2 = this.rawY;
        long l3 = Double.doubleToLongBits(this.latitude);
        long l4 = Double.doubleToLongBits(this.longitude);
        return ((((int) (l ^ l >>> 32) + 31) * 31 + (int) (l2 ^ l2 >>> 32)) * 31
                + (int) (l3 ^ l3 >>> 32)) * 31 + (int) (l4 ^ l4 >>> 32);
    }

    public GeoPoint copy() {
        return new GeoPoint(this.latitude,this.longitude,this.rawX,this.rawY);
    }

}
