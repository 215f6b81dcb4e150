/*
 * Runs in one of two modes, set by the arguments: a non-null photoPath means a photo import,
 * otherwise a protocol id and type. The chosen position is held in latitude, longitude and
 * positioned. It is seeded in onCreate from the protocol row and overwritten by each map move, and
 * while it is unset the map follows the device location. Place search runs from the text watcher
 * through the autocomplete adapter to onPlaceClick, which fetches the coordinates with the Places
 * client and recentres the map. The save button branches by mode, and the photo branch finishes
 * later through a PhotoSavedEvent that arrives over EventBus, registered only between onResume and
 * onPause.
 */
package com.app.fotogis.fragments;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.adapters.PlaceAutocompleteAdapter;
import com.app.fotogis.adapters.TextWatcherAdapter;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.NokiaProtocol;
import com.app.fotogis.model.NokiaProtocol_Table;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.model.Protocol_Table;
import com.app.fotogis.modules.bus.events.LocationFetchedFromListenerEvent;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.bus.events.PhotoSavedEvent;
import com.app.fotogis.runnables.PhotoSaveRunnable;
import com.app.fotogis.tools.Tools;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import mapview.MapView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map on which the user puts the place, found by a place search or the current location and
 * corrected by moving the map. For a protocol the map image becomes satellite_<id>.png with the
 * position stored in the protocol, and the doodle screen opens on it. For a photo imported from
 * the device the photo is saved with that position as a manual location, and the wizard opens.
 */
public class WhirlyMapFragment extends BaseFragment implements View.OnClickListener, PlaceAutocompleteAdapter.PlaceAutoCompleteInterface {

    /**
     * Row id of the protocol in protocol mode; -1 when the argument is missing, as in photo mode.
     */
    private int protocolId;
    /**
     * Selects which protocol table is read and written; any value other than the one compared in
     * the code, null included, falls to the Protocol table.
     */
    private String protocolType;
    /**
     * Path of the device file being imported; a non-null value switches every branch in this class
     * to photo mode.
     */
    private String photoPath;

    private MapView mapView;
    private EditText searchEditText;
    private RecyclerView placesRecyclerView;
    private PlaceAutocompleteAdapter placesAdapter;
    private PlacesClient placesClient;
    /**
     * The chosen position outlives the view, so a return from the doodle screen keeps it.
     */
    private double latitude, longitude;
    /**
     * True once a position is known, from the protocol row or a map move; from then on, location
     * updates no longer recentre the map.
     */
    private boolean positioned;
    /**
     * Set only around the programmatic setText in onPlaceClick, so the watcher does not run a new
     * search for the chosen description and reopen the list.
     */
    private boolean ignoreSearchText;

    /**
     * Protocol mode; photoPath stays null.
     */
    public static BaseFragment newInstance(int protocolId, String protocolType) {
        return new WhirlyMapFragment()
                .addArgumentInt("protocolId", protocolId)
                .addArgumentString("protocolType", protocolType);
    }

    /**
     * Photo mode; protocolId stays -1 and no protocol row is read.
     */
    public static BaseFragment newInstance(String photoPath) {
        return new WhirlyMapFragment().addArgumentString("photoPath", photoPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        protocolId = getArgumentInt("protocolId", -1);
        protocolType = getArgumentString("protocolType", null);
        photoPath = getArgumentString("photoPath", null);
        // The Places client is created here, before the view exists, because the autocomplete
        // adapter built in onCreateView is handed this client.
        Places.initialize(IM.context().getApplicationContext(), getString(R.string.places_api_key));
        placesClient = Places.createClient(IM.context());
        // Only protocol mode has a stored position: a row holding, for example, 52.2 and 21.0 sets
        // the fields and positioned, so onCreateView centres there instead of on the device.
        if (photoPath == null) {
            Double[] stored = protocolPosition();
            // Both parts must be present; a row with only one of them, or no row at all (an array
            // of two nulls), leaves the map following the device.
            if (stored[0] != null && stored[1] != null) {
                latitude = stored[0];
                longitude = stored[1];
                positioned = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_whirly_map, container, false);
        mapView = v.findViewById(R.id.fragment_whirly_map_map);
        searchEditText = v.findViewById(R.id.fragment_whirly_map_search);
        placesRecyclerView = v.findViewById(R.id.fragment_whirly_map_places);
        ImageButton backButton = v.findViewById(R.id.fragment_whirly_map_back_button);
        ImageButton saveButton = v.findViewById(R.id.fragment_whirly_map_save_button);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        placesAdapter = new PlaceAutocompleteAdapter(getContext(), R.layout.place_autocomplete_item, placesClient, null, this);
        placesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        placesRecyclerView.setAdapter(placesAdapter);
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (ignoreSearchText) {
                    return;
                }
                // Whitespace-only text counts as empty: the list is cleared, redrawn and hidden
                // rather than searched.
                if (s.toString().trim().isEmpty()) {
                    placesAdapter.clearList();
                    placesAdapter.notifyDataSetChanged();
                    placesRecyclerView.setVisibility(View.GONE);
                } else {
                    placesRecyclerView.setVisibility(View.VISIBLE);
                    // The adapter's filter runs the place query, and its results fill the recycler
                    // that was just made visible.
                    placesAdapter.getFilter().filter(s.toString());
                }
            }
        });

        // Every pan updates the chosen position, so Save uses the map centre after the last move.
        mapView.setOnMoveListener(new MapView.OnMoveListener() {
            @Override
            public void onMove(double lat, double lng) {
                latitude = lat;
                longitude = lng;
                positioned = true;
            }
        });
        // A known position wins; otherwise the map starts at the last location the host has, if
        // there is one.
        if (positioned) {
            mapView.setCenter(latitude, longitude);
        } else if (getActions() != null) {
            showLocation(getActions().getCurrentLocation());
        }
        if (getActions() != null) {
            getActions().bottomBar().hide();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events arrive only while resumed; registering here and unregistering in onPause keeps
        // the pair balanced, as EventBus refuses a second register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The stored latitude and longitude of the protocol row, null while none was chosen.
     */
    private Double[] protocolPosition() {
        // The same lookup runs on either table, and the getters' values go into the array
        // unchanged, so nulls mean there is no stored position.
        if ("NOKIA".equals(protocolType)) {
            NokiaProtocol protocol = SQLite.select().from(NokiaProtocol.class).where(NokiaProtocol_Table.id.eq(protocolId)).querySingle();
            if (protocol != null) {
                return new Double[]{protocol.getLatitude(), protocol.getLongitude()};
            }
        } else {
            Protocol protocol = SQLite.select().from(Protocol.class).where(Protocol_Table.id.eq(protocolId)).querySingle();
            if (protocol != null) {
                return new Double[]{protocol.getLatitude(), protocol.getLongitude()};
            }
        }
        // No row was found: both elements are null, which onCreate treats as unpositioned.
        return new Double[2];
    }

    private void showLocation(Location location) {
        // A null location, when none is known yet, leaves the map where it is.
        if (location != null) {
            mapView.setCenter(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_whirly_map_back_button:
                // Posts the event that onBackPressedEvent in this fragment handles while
                // registered, so the button goes through the same handling as any other poster of
                // the event.
                EventBus.getDefault().post(new OnBackPressedEvent(false));
                break;
            case R.id.fragment_whirly_map_save_button:
                if (photoPath == null) {
                    saveSatelliteImage();
                } else {
                    saveImportedPhoto();
                }
                break;
        }
    }

    @Override
    public void onPlaceClick(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> mResultList, int position) {
        PlaceAutocompleteAdapter.PlaceAutocomplete place = mResultList.get(position);
        // setText fires the watcher synchronously, so the flag must be set before the call and
        // cleared right after it.
        ignoreSearchText = true;
        searchEditText.setText(place.description);
        ignoreSearchText = false;
        placesRecyclerView.setVisibility(View.GONE);
        Tools.hideSoftKeyboard(IM.context(), searchEditText);
        // Only the coordinates are requested; no failure listener is attached, so a failed fetch
        // leaves the map where it is.
        placesClient.fetchPlace(FetchPlaceRequest.newInstance(place.placeId.toString(), Collections.singletonList(Place.Field.LAT_LNG)))
                .addOnSuccessListener(response -> {
                    if (mapView != null && response.getPlace().getLatLng() != null) {
                        mapView.setCenter(response.getPlace().getLatLng().latitude, response.getPlace().getLatLng().longitude);
                    }
                });
    }

    /**
     * Writes the map image where the protocol forms and the doodle screen read it, stores the
     * position and the flag in the protocol row and opens the doodle screen on the image.
     */
    private void saveSatelliteImage() {
        // One file per protocol id in the app's external Pictures folder, so a second save
        // overwrites the first.
        File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "satellite_" + protocolId + ".png");
        Bitmap bitmap = mapView.getSnapshot();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.whirly_map_save_error);
            return;
        } finally {
            // The snapshot is recycled on both paths and must not be used after this point.
            bitmap.recycle();
        }
        // The position written is the fields' current value, which is the last map move or the
        // position read in onCreate.
        if ("NOKIA".equals(protocolType)) {
            NokiaProtocol protocol = SQLite.select().from(NokiaProtocol.class).where(NokiaProtocol_Table.id.eq(protocolId)).querySingle();
            protocol.setLatitude(latitude);
            protocol.setLongitude(longitude);
            protocol.setHasSatelliteImage(true);
            protocol.update();
        } else {
            Protocol protocol = SQLite.select().from(Protocol.class).where(Protocol_Table.id.eq(protocolId)).querySingle();
            protocol.setLatitude(latitude);
            protocol.setLongitude(longitude);
            protocol.setHasSatelliteImage(true);
            protocol.update();
        }
        getActions().navigateTo(EditPhotoFragmentDoodle.newInstance(protocolId, protocolType), false);
    }

    /**
     * Saves the picked file as an imported photo at the map position. PhotoSaveRunnable posts
     * PhotoSavedEvent for it, which marks the location as manual and opens the wizard.
     */
    private void saveImportedPhoto() {
        // The animation stays until onPhotoSavedEvent or the read-error branch hides it.
        getActions().showAnimation();
        // Only latitude and longitude are set on this Location; the provider string is the one
        // fixed here.
        final Location location = new Location("manual");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // AsyncTask.execute runs the work on the shared serial executor, which keeps the file read
        // off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    InputStream in = new FileInputStream(photoPath);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The whole file is buffered in memory, 8192 bytes per copy step, because the
                    // runnable takes a byte array.
                    Tools.copy(in, bytes, 8192);
                    in.close();
                    data = bytes.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                    // UI work must return to the main thread, and getActions may be null if the
                    // fragment was detached in the meantime.
                    IM.onUi().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (getActions() != null) {
                                getActions().hideAnimation();
                            }
                            showToast(R.string.whirly_map_import_error);
                        }
                    });
                    return;
                }
                // Runs directly on this background thread rather than on a new one; its result
                // reaches this class only as the event.
                new PhotoSaveRunnable(data, location, null, 0, null, photoPath, true, false).run();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSavedEvent(PhotoSavedEvent event) {
        // Other saves post the same event, so only the one whose source is this import is handled;
        // in protocol mode photoPath is null and every event is ignored.
        if (photoPath == null || !photoPath.equals(event.sourcePath)) {
            return;
        }
        // The saved row is found by the image path carried in the event; if no row matches, the
        // flag is skipped but navigation still happens.
        Photo photo = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(event.photoPath)).querySingle();
        if (photo != null) {
            photo.setManualLocation(true);
            photo.update();
        }
        getActions().hideAnimation();
        getActions().navigateTo(PhotoWizardFragment.newInstance(event.photoPath, true, photoPath), false);
    }

    /**
     * The map follows the device only until a position is chosen or known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationFetchedFromListenerEvent(LocationFetchedFromListenerEvent event) {
        // Device fixes are ignored once positioned, so a chosen spot is not overwritten.
        if (!positioned) {
            showLocation(event.location);
        }
    }

    /**
     * With no threadMode given, the handler runs on the posting thread, which for the back button
     * is the main thread.
     */
    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        if (getActions() == null) {
            return;
        }
        // Photo mode returns to the previous screen; protocol mode opens the form for its protocol
        // type.
        if (photoPath != null) {
            getActions().navigateBack();
        } else if ("NOKIA".equals(protocolType)) {
            getActions().navigateTo(NokiaProtocolFragment.newInstance(protocolId), false);
        } else {
            getActions().navigateTo(PDFFragment.newInstance(protocolId), false);
        }
    }

    private void showToast(int message) {
        Toast toast = Toast.makeText(IM.context(), message, Toast.LENGTH_SHORT);
        // Shown in the vertical centre of the screen instead of the default position.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
