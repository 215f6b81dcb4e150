// Stand-in for Google Places' Place (the served Places SDK does not resolve or run here): a fetched
// place with the one field the app asks for, its position.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {LAT_LNG}

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
