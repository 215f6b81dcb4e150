/*
 * Screen for a help request. onCreateView fills a spinner with the help-me codes stored for the
 * current user's project and hides the bottom bar. The location comes from the host on resume and
 * from location events while the fragment is resumed. send checks the selection, the location and
 * connectivity, then posts a HelpMeRequest through Rest and goes back on success. The codes list
 * and the spinner adapter must keep the same order, because the selected position indexes both. In
 * this class the bottom bar is shown again only by goBack.
 */
package com.app.fotogis.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.HelpMeCode;
import com.app.fotogis.model.HelpMeCode_Table;
import com.app.fotogis.model.request.HelpMeRequest;
import com.app.fotogis.modules.bus.events.LocationFetchedFromListenerEvent;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.bus.events.updateHelpMeCodes;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Call for help: the user picks one of the project's help-me codes, describes the problem and
 * sends it with the address and the current location (POST help_me_event).
 */
public class HelpMeFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton backButton;
    private Spinner codeSpinner;
    private EditText descriptionEditText;
    private EditText addressEditText;
    private TextView locationTextView;
    private Button sendButton;
    /**
     * The stored codes of the user's project, in the spinner's order.
     */
    private List<HelpMeCode> codes = new ArrayList<>();
    /**
     * Stays null until the first non-null fix; setLocation uses that to decide when to prefill the
     * address.
     */
    private Location location;

    public static HelpMeFragment newInstance() {
        return new HelpMeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_me, container, false);
        backButton = v.findViewById(R.id.fragment_help_me_back_button);
        codeSpinner = v.findViewById(R.id.fragment_help_me_spinner_code);
        descriptionEditText = v.findViewById(R.id.fragment_help_me_edittext_description);
        addressEditText = v.findViewById(R.id.fragment_help_me_edittext_address);
        locationTextView = v.findViewById(R.id.fragment_help_me_textview_location);
        sendButton = v.findViewById(R.id.fragment_help_me_button_send);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        loadCodes();
        if (getActions() != null) {
            getActions().bottomBar().hide();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause. Reading the host's current
        // location here covers fixes that arrived while the fragment was paused, as long as none
        // is known yet.
        EventBus.getDefault().register(this);
        if (getActions() != null && location == null) {
            setLocation(getActions().getCurrentLocation());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the spinner with the reasons stored for the user's project by Tools.getHelpMeCodes.
     */
    private void loadCodes() {
        // Without a user, the list stays as it was (empty at first), and the spinner shows no
        // reasons.
        if (CurrentUserUtils.getUser() != null) {
            codes = SQLite.select().from(HelpMeCode.class)
                    .where(HelpMeCode_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                    .queryList();
        }
        List<String> reasons = new ArrayList<>();
        for (HelpMeCode code : codes) {
            reasons.add(code.getReason());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, reasons);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        codeSpinner.setAdapter(adapter);
    }

    /**
     * The first known location also fills an empty address field from the Geocoder.
     */
    private void setLocation(Location newLocation) {
        // A null fix is ignored and the previous one is kept.
        if (newLocation == null) {
            return;
        }
        boolean first = location == null;
        location = newLocation;
        locationTextView.setText(getString(R.string.help_me_location, location.getLatitude(), location.getLongitude()));
        // Only the first fix fills the address, and only into an empty field, so later fixes never
        // overwrite a typed or earlier address.
        if (first && addressEditText.getText().toString().isEmpty()) {
            addressEditText.setText(Tools.fetchLocationAddress(location));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_help_me_back_button:
                // The event goes through the bus; this fragment's own subscriber receives it and
                // calls goBack.
                EventBus.getDefault().post(new OnBackPressedEvent(false));
                break;
            case R.id.fragment_help_me_button_send:
                send();
                break;
        }
    }

    private void send() {
        int position = codeSpinner.getSelectedItemPosition();
        // An empty spinner gives -1. Comparing with codes.size() also catches a spinner that is
        // out of step with the list.
        if (position < 0 || position >= codes.size()) {
            showToast(getString(R.string.help_me_no_code));
        } else if (location == null) {
            showToast(getString(R.string.help_me_location_unknown));
        } else if (Rest.isDeviceOnline(true)) {
            // The button stays disabled until one of the callbacks runs, which blocks a second
            // send while the first is waiting.
            sendButton.setEnabled(false);
            getActions().showAnimation();
            // Longitude comes before latitude in this constructor, and the third argument is
            // passed as null.
            HelpMeRequest request = new HelpMeRequest(location.getLongitude(), location.getLatitude(), null,
                    codes.get(position).getId(), descriptionEditText.getText().toString(), addressEditText.getText().toString());
            Rest.getRest().sendHelpMe(request).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // When getActions returns null, the response is dropped without touching the
                    // views, so the button stays disabled.
                    if (getActions() == null) {
                        return;
                    }
                    getActions().hideAnimation();
                    sendButton.setEnabled(true);
                    if (response.isSuccessful()) {
                        showToast(IM.context().getString(R.string.help_me_sent));
                        goBack();
                    } else {
                        // Any non-2xx status is shown as a server error, and the screen stays open
                        // for another try.
                        showToast(IM.context().getString(R.string.REQUEST_SERVER_ERROR));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (getActions() == null) {
                        return;
                    }
                    getActions().hideAnimation();
                    sendButton.setEnabled(true);
                    // Every transport failure is reported as a missing connection.
                    showToast(IM.context().getString(R.string.general_no_internet_connection_info));
                }
            });
        }
    }

    private void goBack() {
        if (getActions() != null) {
            getActions().navigateBack();
            // Brings back the bottom bar that onCreateView hid.
            getActions().bottomBar().show();
        }
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(IM.context(), message, Toast.LENGTH_SHORT);
        // Centred vertically, with no offset.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * The default thread mode runs this on the posting thread; for the back button that is the
     * click handler's thread.
     */
    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        goBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHelpMeCodes(updateHelpMeCodes event) {
        // Reloading replaces both the list and the adapter, so they stay in the same order.
        loadCodes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationFetchedFromListenerEvent(LocationFetchedFromListenerEvent event) {
        // Later fixes replace the location and its text, but only the first one prefills the
        // address.
        setLocation(event.location);
    }
}
