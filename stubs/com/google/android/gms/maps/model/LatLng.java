// Stand-in for the maps library's LatLng (the served maps library pulls AndroidX and Play services
// 17 and is not on the class path): a point in degrees, as a fetched place gives it.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
