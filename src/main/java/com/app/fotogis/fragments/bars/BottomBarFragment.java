/*
 * Builds the app's bottom navigation bar of seven image buttons and turns each click into a
 * navigation request through the host actions from getActions(). It shows or hides the work-time
 * and protocol buttons from the current user and that user's project-code row in the local
 * database. It repeats that check when a WorkTimeAvailable event arrives, which it receives only
 * between onResume and onPause. Through BottomBarInterface the host can highlight one button by
 * its index in the `all` array, read that index back, and hide or show the whole bar. The camera
 * button opens the camera only if a type check passes, a location provider is on and the camera
 * permissions are held.
 */
package com.app.fotogis.fragments.bars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.definitions.BottomIcon;
import com.app.fotogis.fragments.Camera2Fragment;
import com.app.fotogis.fragments.GalleryFragment;
import com.app.fotogis.fragments.HomeFragment;
import com.app.fotogis.fragments.NokiaProtocolFragment;
import com.app.fotogis.fragments.PDFFragment;
import com.app.fotogis.fragments.SettingsFragment;
import com.app.fotogis.fragments.WorkTimeModuleFragment;
import com.app.fotogis.interfaces.BottomBarInterface;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.ProjectCode_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.bus.events.WorkTimeAvailable;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Permissions;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomBarFragment extends BaseFragment implements View.OnClickListener, BottomBarInterface {
    private View rootView;
    @BottomIcon
    int selected = 0;
    AppCompatImageButton hoursModule;
    AppCompatImageButton ALBProtocol;
    AppCompatImageButton[] all;
    /**
     * Protocol types of the user's project row, or null when there is no user or no matching row;
     * the protocol click branch reads it.
     */
    String enabledProtocols;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
        final AppCompatImageButton home = rootView.findViewById(R.id.bar_button_home);
        final AppCompatImageButton gallery = rootView.findViewById(R.id.bar_button_gallery);
        final AppCompatImageButton camera = rootView.findViewById(R.id.bar_button_camera);
        final AppCompatImageButton cameraOffline = rootView.findViewById(R.id.bar_button_camera_offline);
        final AppCompatImageButton settings = rootView.findViewById(R.id.bar_button_settings);
        ALBProtocol = rootView.findViewById(R.id.bar_button_protocol);
        hoursModule = rootView.findViewById(R.id.bar_button_hours);

        final User user = CurrentUserUtils.getUser();
        // The hours button is visible only when a user is signed in and the work-time module flag
        // is set; onWorkTimeAvailable repeats this same test.
        if (user != null && user.isWorkTimeModuleAvailable()) {
            hoursModule.setVisibility(View.VISIBLE);
        } else {
            hoursModule.setVisibility(View.GONE);
        }

        if (user != null) {
            // Finds the project-code row whose number equals the user's project code;
            // Integer.parseInt throws NumberFormatException if that code is not a whole number.
            final ProjectCode projectCode = SQLite.select()
                    .from(ProjectCode.class)
                    .where(ProjectCode_Table.number.eq(Integer.parseInt(user.getProjectCode())))
                    .querySingle();

            enabledProtocols = projectCode != null ? projectCode.getProtocolTypes() : null;

            // projectCode is tested first, so when it is null the || stops before enabledProtocols
            // is used. The button then shows only if the types string contains "ALB" or "NOKIA".
            if ((projectCode == null) || (!enabledProtocols.contains("ALB") && !enabledProtocols.contains("NOKIA")))
                ALBProtocol.setVisibility(View.GONE);
            else
                ALBProtocol.setVisibility(View.VISIBLE);

        } else {
            ALBProtocol.setVisibility(View.GONE);


        }
        // Buttons that were set GONE still get a slot and a listener, which keeps the indices that
        // select() uses fixed.
        all = new AppCompatImageButton[]{home, gallery, camera, cameraOffline, settings, hoursModule, ALBProtocol};

        for (AppCompatImageButton button : all) {
            button.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause keeps the two calls paired across every
        // pause and resume, so events arrive only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // When the host gives no actions, every click is ignored.
        if (getActions() == null)
            return;

        switch (v.getId()) {
            case R.id.bar_button_home:
                getActions().navigateTo(HomeFragment.newInstance(), true);
                break;

            case R.id.bar_button_gallery:
                getActions().navigateTo(GalleryFragment.newInstance(false), true);
                break;

            case R.id.bar_button_camera:
                boolean isAnyTypeActive = getActions().checkTypesStatus();
                // Because of &&, the location check and its dialog run only when
                // checkTypesStatus() is true.
                boolean isLocationEnabled = isAnyTypeActive && checkIfLocationIsEnabled();

                if (isAnyTypeActive && isLocationEnabled) {
                    // If permissions are missing, they are requested with request code 1 and this
                    // click does not navigate.
                    if (!Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                        Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, 1, getActivity());
                    } else {
                        // These static flags on GalleryFragment mark this entry as taking a photo,
                        // not importing one, before the camera opens.
                        GalleryFragment.importPhotoClicked = false;
                        GalleryFragment.takePhotoClicked = true;
                        getActions().navigateTo(Camera2Fragment.newInstance(), true);
                    }
                }
                break;

            case R.id.bar_button_camera_offline:
                // The offline camera needs only the type check; there is no location or permission
                // check, and it opens the gallery with a second flag set to true.
                if (getActions().checkTypesStatus())
                    getActions().navigateTo(GalleryFragment.newInstance(false, true), true);

                break;

            case R.id.bar_button_hours:
                if (getActions() != null) {
                    getActions().navigateTo(WorkTimeModuleFragment.newInstance(), true);
                }
                break;

            case R.id.bar_button_protocol:
                if (getActions() != null) {
                    // The button is visible only when enabledProtocols holds "ALB" or "NOKIA", so
                    // it is read here without a null check; if both are present, NOKIA wins.
                    if (enabledProtocols.contains("NOKIA")) {
                        getActions().navigateTo(NokiaProtocolFragment.newInstance(), true);
                    } else if (enabledProtocols.contains("ALB")) {
                        getActions().navigateTo(PDFFragment.newInstance(), true);
                    }
                }
                break;

            case R.id.bar_button_settings:
                if (getActions() != null) {
                    getActions().navigateTo(SettingsFragment.newInstance(), true);
                }
                break;

        }
    }

    @Override
    public void select(@BottomIcon int icon) {
        // Clears the tint on every button, then tints only all[icon] with the accent colour. For
        // example, select(2) highlights the camera button. An icon outside 0–6 throws after the
        // tints are already cleared. The method needs onCreateView to have run.
        for (AppCompatImageButton button : all) {
            button.setSupportBackgroundTintList(null);
        }

        final int color = ContextCompat.getColor(getContext(), R.color.colorAccent);

        all[icon].setSupportBackgroundTintList(ColorStateList.valueOf(color));
        selected = icon;
    }

    @BottomIcon
    @Override
    public int getSelected() {
        return selected;
    }

    @Override
    public void hide() {
        // Hides the whole inflated bar, so it needs onCreateView to have run first.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the GPS or the network provider is on. An exception from either query
     * counts as "off". When both are off, it shows a dialog whose first button opens the system
     * location settings and whose OK button only closes it, then returns false at once so the
     * caller does not navigate.
     */
    private boolean checkIfLocationIsEnabled() {
        LocationManager locationManager = (LocationManager) IM.context().getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsProviderEnabled = false;
        try {
            isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception exception) {
        }

        boolean isNetworkProviderEnabled = false;
        try {
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception exception) {
        }


        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(IM.context());
            dialog.setTitle(IM.context().getResources().getString(R.string.turn_on_gps_alert_title));
            dialog.setMessage(IM.context().getResources().getString(R.string.turn_on_gps_alert_body));
            dialog.setPositiveButton(IM.context().getResources().getString(R.string.fragment_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    IM.context().startActivity(intent);
                }
            });
            dialog.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs on the main thread because it changes view visibility. It repeats the rules from
     * onCreateView for the hours and protocol buttons, so the two copies must be changed together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkTimeAvailable(WorkTimeAvailable event) {
        final User user = CurrentUserUtils.getUser();

        if (user != null && user.isWorkTimeModuleAvailable()) {
            hoursModule.setVisibility(View.VISIBLE);
        } else {
            hoursModule.setVisibility(View.GONE);
        }

        if (user != null) {
            final ProjectCode projectCode = SQLite.select()
                    .from(ProjectCode.class)
                    .where(ProjectCode_Table.number.eq(Integer.parseInt(user.getProjectCode())))
                    .querySingle();

            enabledProtocols = projectCode != null ? projectCode.getProtocolTypes() : null;

            if ((projectCode == null) || (!enabledProtocols.contains("ALB") && !enabledProtocols.contains("NOKIA"))) {
                ALBProtocol.setVisibility(View.GONE);

            } else {
                ALBProtocol.setVisibility(View.VISIBLE);
            }
        } else {
            ALBProtocol.setVisibility(View.GONE);

        }
    }
}
