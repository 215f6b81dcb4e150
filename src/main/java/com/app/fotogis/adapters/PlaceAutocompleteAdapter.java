/*
 * Shows Google Places autocomplete predictions in a RecyclerView and acts as its own Filterable
 * source. The Filter from getFilter sends each constraint to getAutocomplete on the filter's
 * worker thread. getAutocomplete blocks on the PlacesClient request and turns the predictions into
 * PlaceAutocomplete items. publishResults then swaps mResultList on the UI thread and refreshes
 * the rows. Tapping a row passes the current result list and the row's position to the
 * PlaceAutoCompleteInterface listener.
 */
package com.app.fotogis.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.fotogis.R;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceAutocompleteAdapter
        extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder>
        implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";
    /**
     * The client used for every prediction request; the adapter receives it and does not create
     * it.
     */
    private PlacesClient mPlacesClient;
    private final Context mContext;
    /**
     * The row layout resource inflated for each holder.
     */
    private int layout;
    private LatLngBounds mBounds;
    PlaceAutoCompleteInterface mListener;
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Null until the first query, and replaced when each filter run publishes its results.
     */
    ArrayList<PlaceAutocomplete> mResultList;

    public PlaceAutocompleteAdapter(Context context, int resource, PlacesClient placesClient,
                                    LatLngBounds bounds, PlaceAutoCompleteInterface listener) {
        mContext = context;
        layout = resource;
        mPlacesClient = placesClient;
        mBounds = bounds;
        mListener = listener;
    }


    /**
     * Clear list of results.
     */
    public void clearList() {
        // Clears the list in place without notifying, so the shown rows are not refreshed until
        // the next notify.
        if (mResultList != null && mResultList.size() > 0) {
            mResultList.clear();
        }
    }


    /**
     * Set the bounds for showing predictions.
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                if(constraint == null) {
                    return results;
                }
                // Query the autocomplete API for the (constraint) search string.
                ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                // getAutocomplete returns an empty list rather than null, even on failure, so a
                // failed query still publishes and empties the rows.
                if (resultList != null) {
                    results.values = resultList;
                    results.count = resultList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new results, none included, replace the list here on the UI thread; a run
                // without a constraint keeps the list.
                if (results.values != null) {
                    // The cast holds because performFiltering only ever stores an ArrayList of
                    // PlaceAutocomplete in values.
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Blocks for up to 60 seconds while the request runs. Tasks.await throws if called on the main
     * thread, and this method is called only from performFiltering.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

        // Create a new token for the autocomplete session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setSessionToken(token)
                .build();

        // The request carries only the query text and a session token created fresh on each call.
        Task<FindAutocompletePredictionsResponse> task = mPlacesClient.findAutocompletePredictions(request);

        try {
            // A timeout, interruption or failed task is only printed. The task then does not count
            // as successful, and the method returns an empty list.
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        if(task.isSuccessful()) {
            FindAutocompletePredictionsResponse response = task.getResult();

            if (response != null) {
                // Each prediction becomes a PlaceAutocomplete of its place id and full text.
                // getFullText(null) applies no character style to the text.
                for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                            prediction.getFullText(null)));
                }
            }
        }
        return resultList;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        LayoutInflater layoutInflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(layout, parent, false);
        PlaceViewHolder mPredictionHolder = new PlaceViewHolder(view);
        return mPredictionHolder;
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder holder, final int position) {
            // Get the current place prediction.
            holder.mAddress.setText(mResultList.get(position).description);
            holder.mParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the adapter's own result list, with the position
                    // captured when this row was bound.
                    mListener.onPlaceClick(mResultList,position);
                }
            });
    }

    @Override
    public int getItemCount() {
        // Zero until the first filter run publishes results.
        if(mResultList != null)
            return mResultList.size();
        return 0;
    }

    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Pairs a prediction's place id with its full description; toString returns the description.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mParentLayout;
        public TextView mAddress;
        public PlaceViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must hold a RelativeLayout with id predictedRow and a TextView
            // with id address.
            mParentLayout = (RelativeLayout) itemView.findViewById(R.id.predictedRow);
            mAddress = (TextView) itemView.findViewById(R.id.address);
        }
    }

    /**
     * Row-tap callback, given the whole result list and the tapped index.
     */
    public interface PlaceAutoCompleteInterface {
        public void onPlaceClick(ArrayList<PlaceAutocomplete> mResultList, int position);
    }

}
