// Stand-in for the maps library's LatLngBounds: the app only names the type (the served maps
// library pulls AndroidX and Play services 17 and is not on the class path).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    private LatLngBounds() {
    }
}
