// Stand-in for Google Places' place-details request (the served Places SDK does not resolve or run here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FetchPlaceRequest {
    private final String placeId;

    private FetchPlaceRequest(String placeId) {
        this.placeId = placeId;
    }

    /** The fields are accepted; the stand-in's places carry their position only. */
    public static FetchPlaceRequest newInstance(String placeId, List<Place.Field> fields) {
        return new FetchPlaceRequest(placeId);
    }

    public String getPlaceId() {
        return placeId;
    }
}
