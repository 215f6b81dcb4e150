// Stand-in for Google Places' entry point (the served Places SDK does not resolve here and needs
// Google's servers): the client predicts from the places listed in places.txt beside this file
// (id, text, latitude, longitude) and fetches their positions.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static final int MAX_PREDICTIONS = 5;
    private static List<String[]> places;

    private Places() {
    }

    /** The key is accepted and not checked: no server is asked. */
    public static synchronized void initialize(Context context, String apiKey) {
        if (places == null) places = load();
    }

    public static PlacesClient createClient(Context context) {
        // Initializes itself, where the library's createClient throws unless Places.initialize was
        // called first.
        initialize(context, null);
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                // Answers at once from places.txt with a finished Task, where the library asks
                // Google's servers and the task completes later.
                return Tasks.forResult(new FindAutocompletePredictionsResponse(predict(request.getQuery())));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                // Ignores the place fields the request asks for and fills in only the position,
                // and an unknown id fails with IllegalArgumentException rather than the library's
                // ApiException.
                for (String[] place : places)
                    if (place[0].equals(request.getPlaceId()))
                        return Tasks.forResult(new FetchPlaceResponse(new Place(new LatLng(Double.parseDouble(place[2]), Double.parseDouble(place[3])))));
                return Tasks.forException(new IllegalArgumentException("Unknown place id " + request.getPlaceId()));
            }
        };
    }

    /** Places whose text holds every word of the query, those starting with the query first. */
    static List<AutocompletePrediction> predict(String query) {
        List<AutocompletePrediction> first = new ArrayList<>(), rest = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return first;
        String[] words = q.split("[\\s,]+");
        for (String[] place : places) {
            String text = place[1].toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) (text.startsWith(q) ? first : rest).add(new AutocompletePrediction(place[0], place[1], words));
        }
        first.addAll(rest);
        return first.size() > MAX_PREDICTIONS ? new ArrayList<>(first.subList(0, MAX_PREDICTIONS)) : first;
    }

    private static List<String[]> load() {
        List<String[]> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Places.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length == 4) list.add(f);
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("places.txt missing", e);
        }
        return list;
    }
}
