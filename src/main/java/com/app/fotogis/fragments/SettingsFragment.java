/*
 * Builds the settings screen: it seeds switches from per-user shared preferences and saves them
 * back when they are toggled, and it opens dialogs for logout, project change and photo
 * resolution. onCreateView finds the views, reads the stored values, then attaches listeners, so
 * seeding the switches triggers none of the listeners' work. Changing project takes two steps.
 * getProjectCodes fills projectCodeList asynchronously, from the server or from the local database
 * if the network call fails, then runs createChangeProjectDialog, which shows either a pick list
 * or a "no other projects" message. The save-location switch moves the user's photo files between
 * two storage folders and rewrites their paths in the database.
 */
package com.app.fotogis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.ProjectCode_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Cfg;
import com.app.fotogis.tools.Tools;
import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.Size;
import com.google.android.cameraview.SizeMap;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.annotations.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the four buttons; onClick dispatches on the clicked view's id.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Takes no arguments; everything the screen shows is read from the current user and
     * preferences when the view is created.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    private Button logoutButton;
    private Button changePassword;
    private Button changeProject;
    private Button changeResolution;
    private ProgressBar uploadProgressBar;

    private TextView appVersionTextView;
    private SwitchCompat switchUseMobile;
    private SwitchCompat switchSavedMode;
    private SwitchCompat switchSaveLocation;
    private SwitchCompat switchResync;

    /**
     * Holds the project codes other than the current one, or null when there are none or they are
     * not loaded yet; null is what createChangeProjectDialog reads as "no other projects".
     */
    private List<ProjectCode> projectCodeList;

    /**
     * Built on first use and then kept, so later logout clicks show the same dialog instance
     * again.
     */
    private AlertDialog dialog_logout;
    /**
     * Holds the last project pick-list dialog so the item-click handler can dismiss it and onPause
     * can dismiss it when the screen pauses.
     */
    private Dialog dialog_change_project;
    private AlertDialog dialog_change_project_no_projects;
    /**
     * Holds the resolution dialog so its cancel button and item clicks can dismiss it.
     */
    private Dialog dialog_change_resolution;

    private TextView useMobileData;
    private TextView saveLocationText;

    /**
     * Set when a resolution row is picked. Its text is stored in preferences and later split on
     * "x" into width and height, so it must keep that shape.
     */
    Size chosenPhotoResolution = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);


        findViews(view);

        // The mobile-data flag lives in Cfg, unlike the other switches, which use per-user
        // preference files.
        switchUseMobile.setChecked(Cfg.Upload.USE_MOBILE_DATA.get());

        // Each preference file name is a fixed prefix joined to the user's email, so several users
        // on one device keep separate values. getUser must return a user here, because its email
        // is read without a null check.
        User user = CurrentUserUtils.getUser();
        SharedPreferences sharedPreferences = IM.context().getSharedPreferences("camera.settings"+user.getEmail(),
                Context.MODE_PRIVATE);
        // A key that was never written reads as false, so a new user starts with every switch off.
        Boolean savedMode = sharedPreferences.getBoolean("saved_mode",false);
        switchSavedMode.setChecked(savedMode);

        SharedPreferences sharedPreferences2 = IM.context().getSharedPreferences("photo.settings"+user.getEmail(), Context.MODE_PRIVATE);
        Boolean location = sharedPreferences2.getBoolean("location",false);
        switchSaveLocation.setChecked(location);

        SharedPreferences sharedPreferences3 = IM.context().getSharedPreferences("gallery."+user.getEmail(), Context.MODE_PRIVATE);
        Boolean resync = sharedPreferences3.getBoolean("resync", false);
        switchResync.setChecked(resync);

        // Listeners are attached only after the switches have been seeded, so the setChecked calls
        // above write no preferences, start no sync and move no photos.
        setListeners();

        if ("1.24" != null) {
            appVersionTextView.setText("1.24");
        }

        if (CurrentUserUtils.getUser() != null) {
            // The labels show the signed-in email and the current project code, so the user can
            // see which account and project a tap will change.
            logoutButton.setText(getResources().getString(R.string.fragment_settings_button_logout) + " ( " +  CurrentUserUtils.getUser().getEmail() +  " ) ");
            changeProject.setText(getResources().getString(R.string.fragment_settings_button_change_project) + " ( " + CurrentUserUtils.getUser().getProjectCode() + " ) ");
        }

        // Both an absent SIM and an unknown SIM state disable the mobile-data option.
        if (isSimAbsent()) {
            useMobileData.setEnabled(false);
            switchUseMobile.setEnabled(false);
        }

        // Without an external SD card, the save-location switch and its label are disabled,
        // because there is no second location to move photos to.
        if (!Tools.hasExternalSD(IM.context())) {
            saveLocationText.setEnabled(false);
            switchSaveLocation.setEnabled(false);
        }

        // Called last, after findViews has set the progress bar field.
        setupUploadProgressBar();

        return view;
    }

    private void setupUploadProgressBar() {
        // The bar is always full; only its visibility marks that project codes are loading.
        uploadProgressBar.setProgress(100);

        Drawable progressDrawable = ContextCompat.getDrawable(
                IM.context().getApplicationContext(), R.drawable.progress_bar_photo_upload_drawable);
        uploadProgressBar.setProgressDrawable(progressDrawable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // In landscape the activity window is made fullscreen each time the screen resumes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IM.activity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (getActions()  != null) {
            getActions().bottomBar().show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the project dialog is dismissed here. The field keeps the instance.
        if (dialog_change_project != null) {
            dialog_change_project.dismiss();
        }
    }

    private boolean isSimAbsent() {
        TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
        // getSimState is read once for each state compared.
        return (telephonyManager.getSimState()  == TelephonyManager.SIM_STATE_ABSENT) || (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN);
    }

    private void findViews(View view) {
        logoutButton = (Button) view.findViewById(R.id.fragment_settings_button_logout);
        changePassword = (Button) view.findViewById(R.id.fragment_settings_button_change_password);
        changeProject = (Button) view.findViewById(R.id.fragment_settings_button_change_project);
        changeResolution = (Button) view.findViewById(R.id.fragment_settings_button_photo_resolution);
        switchUseMobile = (SwitchCompat) view.findViewById(R.id.fragment_settings_switch_mobile);
        switchSavedMode = (SwitchCompat) view.findViewById(R.id.fragment_settings_switch_saved_mode);
        switchResync = (SwitchCompat) view.findViewById(R.id.fragment_settings_switch_resync);
        switchSaveLocation = (SwitchCompat) view.findViewById(R.id.fragment_settings_switch_save_location);
        appVersionTextView = (TextView) view.findViewById(R.id.fragment_settings_textview_app_version);
        useMobileData = (TextView) view.findViewById(R.id.fragment_settings_use_mobile_data);
        saveLocationText = (TextView)  view.findViewById(R.id.fragment_settings_switch_save_location_text);
        uploadProgressBar = (ProgressBar) view.findViewById(R.id.fragment_photo_details_progress_bar);

        // The test stripe stays visible only while Tools.testStripeVisible is set.
        if (!Tools.testStripeVisible) {
            View testStripe = view.findViewById(R.id.testLayout);
            testStripe.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        logoutButton.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        changeProject.setOnClickListener(this);
        changeResolution.setOnClickListener(this);
        // The flag is stored before either action. Turning mobile data on queues unsynced photos,
        // and turning it off stops the processing queue.
        switchUseMobile.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Cfg.Upload.USE_MOBILE_DATA.set(isChecked);
            if (isChecked) {
                syncPhotos();
            }
            else {
                if (getActions() != null) getActions().stopProcessingQueue();
            }

        });
        switchSavedMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            User user = CurrentUserUtils.getUser();
            SharedPreferences sharedPreferences = IM.context().getSharedPreferences("camera.settings"+user.getEmail(),
                    Context.MODE_PRIVATE);
            // Writes the same key and file that onCreateView reads, so the switch shows this value
            // the next time the screen opens.
            sharedPreferences.edit().putBoolean("saved_mode", isChecked).apply();
        });
        switchSaveLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            User user = CurrentUserUtils.getUser();
            SharedPreferences sharedPreferences = IM.context().getSharedPreferences("photo.settings"+user.getEmail(), Context.MODE_PRIVATE);
            // The preference is saved first, then the photos are moved right away, within the
            // listener call.
            sharedPreferences.edit().putBoolean("location", isChecked).apply();
            movePhotos(isChecked);
        });
        switchResync.setOnCheckedChangeListener((buttonView, isChecked) -> {
            User user = CurrentUserUtils.getUser();
            SharedPreferences sharedPreferences3 = IM.context().getSharedPreferences("gallery."+user.getEmail(), Context.MODE_PRIVATE);
            sharedPreferences3.edit().putBoolean("resync", isChecked).apply();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_settings_button_logout: {
                createLogoutDialog();
                break;
            }
            // Closes the stored project dialog when a click with the cancel button's id reaches
            // this listener.
            case R.id.cancelBtn: {
                dialog_change_project.dismiss();
                break;
            }
            case R.id.fragment_settings_button_change_password:{
                // The change-password screen is opened through getActions() without a null check,
                // unlike the other navigation calls here.
                getActions().navigateTo(ChangePasswordFragment.newInstance(), true);
                break;
            }
            case R.id.fragment_settings_button_change_project: {
                // Clears any earlier list before reloading. The buttons are disabled and the bar
                // shown only when Rest reports the device online, but the request goes out either
                // way; offline it fails and falls back to the local database.
                projectCodeList = null;
                if (Rest.isDeviceOnline(false)) {
                    enableButtons(false);
                    uploadProgressBar.setVisibility(View.VISIBLE);
                }

                // The dialog opens from the request callback, not here, so the click returns
                // before any codes are loaded.
                getProjectCodes(() -> createChangeProjectDialog());
                break;
            }
            case R.id.fragment_settings_button_photo_resolution:{
                showPhotoResolutionRadioButtonDialog();
                break;
            }
        }
    }
    /**
     * Builds the confirmation dialog once and reuses it on later calls.
     */
    public void createLogoutDialog() {
        if (dialog_logout == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.dialog_logout_title);

            builder.setPositiveButton(R.string.fragment_settings_button_logout, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The remember-me flag is cleared and saved, then the upload queue is stopped.
                    // Only after that is the session ended and the login screen opened.
                    if (CurrentUserUtils.getUser() != null) {
                        CurrentUserUtils.getUser().setRememberMe(false);
                        CurrentUserUtils.getUser().update();
                    }
                    if (getActions()  != null) {
                        getActions().stopProcessingQueue();
                    }

                    CurrentUserUtils.logout();

                    if (getActions()!= null) {
                        getActions().navigateTo(LoginFragment.newInstance(), false);
                    }

                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog; the session is left as it was.
                    dialog.cancel();
                }
            });
            dialog_logout = builder.create();

            dialog_logout.show();


        } else {
            dialog_logout.show();
        }
    }

    public void createChangeProjectDialog() {
        // Runs from an asynchronous callback, so it stops if the fragment has left its activity in
        // the meantime, before touching views or getActions().
        if (!isAdded() || isDetached() || isRemoving()) {
            return;
        }
        // A new dialog is built whenever either stored dialog field is null.
        if (dialog_change_project == null || dialog_change_project_no_projects == null) {
            // A non-null list always holds at least one project, because getProjectCodes turns an
            // empty result into null.
            if (projectCodeList != null) {
                // Undoes the loading state that the click or getProjectCodes set up.
                enableButtons(true);
                uploadProgressBar.setVisibility(View.GONE);
                // Builds a titleless dialog that uses the list layout and the rounded background.
                final Dialog builder = new Dialog(getContext());

                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

                builder.setContentView(R.layout.change_group_list);

                Button cancelBtn = (Button) builder.findViewById(R.id.cancelBtn);

                cancelBtn.setOnClickListener(this);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Cancel dismisses this dialog instance directly.
                        builder.dismiss();
                    }
                });

                if (builder != null) {
                    // In landscape and in portrait the status bar is hidden before the dialog appears.
                    if (com.app.fotogis.tools.Tools.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE || Tools.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                        getActions().hideStatusBar();
                    }
                    builder.getWindow();
                }

                ListView listView = (ListView) builder.findViewById(R.id.change_group_listView);
                builder.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
                // Each row reads "name (number)". For example, a project named Road with number 42
                // shows as "Road (42)", and the click handler takes the text between "(" and ")",
                // which gives "42".
                List<String> data1 = new ArrayList<>();
                for (ProjectCode data : projectCodeList) {
                    data1.add(data.getName() + " (" + data.getNumber() + ")");
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                        R.layout.change_group_list_item, data1);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        // Refers to the field, which by the time of a click holds this dialog
                        // because it is assigned before show.
                        dialog_change_project.dismiss();
                        if (getActions() == null) {
                            return;
                        }

                        String number = listView.getItemAtPosition(position).toString().substring(listView.getItemAtPosition(position).toString().indexOf("(")+1,listView.getItemAtPosition(position).toString().indexOf(")"));

                                // Switches project by running login again with the user's stored
                                // email and password plus the chosen number.
                                getActions().navigateTo(LoginFragment.newInstance(CurrentUserUtils.getUser().getEmail(), CurrentUserUtils.getUser().getPassword(), number, true, false), false);

                                // Two seconds later the outcome is checked. If a user is signed in
                                // with the chosen project code, a success toast appears. If no
                                // user is signed in and the device is offline, a failure toast
                                // made of an error code and a message appears. Otherwise nothing
                                // is shown.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CurrentUserUtils.getUser() != null) {
                                            if (CurrentUserUtils.getUser().getProjectCode().equals(listView.getItemAtPosition(position).toString().substring(listView.getItemAtPosition(position).toString().indexOf("(")+1,listView.getItemAtPosition(position).toString().indexOf(")")))) {
                                                showToast(R.string.change_project_event_correct);
                                            }
                                        }
                                        else {
                                            if (Rest.isDeviceOnline(false) == false) {
                                                showToast(com.app.fotogis.tools.Tools.codeToString(
                                                        IM.context().getResources().getInteger(R.integer.change_project_failed_offline)) +
                                                        IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED));
                                            }
                                        }
                                        }

                                }
                                ,2000);
                    }

                });

                // Stored before show so that the item click and onPause can reach this dialog.
                dialog_change_project = builder;

                // The dialog is shown while it cannot take focus, so showing it does not bring back
                // the system bars.
                dialog_change_project.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                if (projectCodeList != null) dialog_change_project.show();

                // Match the activity's system UI visibility so the bars stay hidden.
                dialog_change_project.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

                dialog_change_project.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // Only the list dialog remains stored once it has been shown.
                dialog_change_project_no_projects = null;
            }
            else {
                // No other project exists, so any loading state is undone and a plain message
                // dialog is built. It is created anew each time and kept in no field.
                com.app.fotogis.tools.Tools.hideStatusBar();
                if (uploadProgressBar.getVisibility() == View.VISIBLE) {
                    enableButtons(true);
                    uploadProgressBar.setVisibility(View.GONE);
                }
                dialog_change_project = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.SETTINGS_VIEW_CHANGE_PROJECT_NO_OTHER_PROJECTS);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                com.app.fotogis.tools.Tools.hideStatusBar();
                builder.show();
            }
        }
        else {
            if (dialog_change_project != null && dialog_change_project_no_projects == null) {
                dialog_change_project.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                dialog_change_project.show();

                // Match the activity's system UI visibility so the bars stay hidden.
                dialog_change_project.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

                dialog_change_project.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else if (dialog_change_project == null && dialog_change_project_no_projects != null) {
                    com.app.fotogis.tools.Tools.hideStatusBar();
                    dialog_change_project_no_projects.show();
                }
        }
    }

    /**
     * Queues nothing when there is no user, the unsynced list is null or empty, or the device is
     * offline. Otherwise it adds the whole unsynced list to the processing queue.
     */
    private void syncPhotos() {
        User user = CurrentUserUtils.getUser();
        List<Photo> list = null;
        if (user != null && user.getNotSyncedPhotos() != null && user.getNotSyncedPhotos().size() > 0) {
            list = user.getNotSyncedPhotos();
            if (Rest.isDeviceOnline(false)==false) {
                return;
            }
        }
        else {
            return;
        }

        if (getActions() != null){
            getActions().addToProcessingQueue(list);
        }
    }

    /**
     * Both overloads show a short toast centred vertically, one from a string resource and one
     * from ready text.
     */
    private void showToast(int stringResourceID) {
        Toast toast = Toast.makeText(IM.context(), stringResourceID, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
    private void showToast(String text) {
        Toast toast = Toast.makeText(IM.context(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Returns the width, in pixels, of the activity's default display as reported by
     * Display.getSize.
     */
    public static int getScreenWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        return width;
    }
    /**
     * Returns the height from the same Display.getSize call as getScreenWidth.
     */
    public static int getScreenHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int height = size.y;
        return height;
    }

    /**
     * onResponse runs on a successful response with a body and on network failure. On an HTTP
     * error or a null body no dialog opens: the buttons come back and the failure is shown.
     */
    private void getProjectCodes(@NonNull Runnable onResponse) {
        // Retrofit runs these callbacks on the main thread, so they update views directly. The
        // user's email identifies whose projects are listed.
        Call<List<ProjectCode>> call = Rest.getRest().getProjectCodes(CurrentUserUtils.getUser().getEmail());
        call.enqueue(new Callback<List<ProjectCode>>() {
            @Override
            public void onResponse(Call<List<ProjectCode>> call, Response<List<ProjectCode>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The loading state is set again here because the online check in onClick may
                    // have skipped it; createChangeProjectDialog clears it.
                    enableButtons(false);
                    uploadProgressBar.setVisibility(View.VISIBLE);
                    projectCodeList = response.body();
                    // The current project is removed, and an empty remainder becomes null, so the
                    // dialog step shows the no-other-projects message.
                    projectCodeList = Tools.getProjectCodesWithoutCurrentProjectCode(projectCodeList);
                    if (projectCodeList.isEmpty()) projectCodeList= null;
                    onResponse.run();
                } else {
                    // On an HTTP error or an empty body, the loading state is cleared and a toast
                    // joins an error code with the failure message.
                    enableButtons(true);
                    uploadProgressBar.setVisibility(View.GONE);
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_online)) + IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED));
                }
            }

            @Override
            public void onFailure(Call<List<ProjectCode>> call, Throwable t) {
                // Falls back to locally stored project codes whose number differs from the current
                // one. The current code must parse as an integer for Integer.valueOf.
                projectCodeList = SQLite.select().from(ProjectCode.class).where(ProjectCode_Table.number.notEq(Integer.valueOf(CurrentUserUtils.getUser().getProjectCode()))).queryList();
                if (projectCodeList.isEmpty()) projectCodeList= null;
                onResponse.run();

            }
        });
    }

    /**
     * Toggles only the four buttons; the switches stay usable while codes load.
     */
    private void enableButtons(boolean value) {
        logoutButton.setEnabled(value);
        changePassword.setEnabled(value);
        changeProject.setEnabled(value);
        changeResolution.setEnabled(value);
    }

    /**
     * Collects the JPEG picture sizes of one camera. Below Lollipop it opens the default camera,
     * copies its parameters and releases it before reading the sizes. From Lollipop on, it reads
     * the stream map of camera id "0". On CameraAccessException it returns whatever was collected,
     * which may be empty.
     */
    private SizeMap getSupportedPhotoSizes() {
        SizeMap sizes = new SizeMap();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Camera camera = Camera.open();
            Camera.Parameters photoSizesParameters = camera.getParameters();
            camera.release();
            for (Camera.Size s : photoSizesParameters.getSupportedPictureSizes()) {
                sizes.add(new Size(s.width, s.height));
            }
        }
        else {
            CameraManager cameraManager = (CameraManager) IM.context().getSystemService(Context.CAMERA_SERVICE);
            try {
                // Gather information about the camera
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics("0");
                StreamConfigurationMap scm = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                for (android.util.Size s : scm.getOutputSizes(ImageFormat.JPEG)) {
                    Log.i("Adding picture size", "picture size width: " + s.getWidth() + " height " + s.getHeight());
                    sizes.add(new Size(s.getWidth(), s.getHeight()));
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        return sizes;
    }

    private void showPhotoResolutionRadioButtonDialog() {
        // The resolution lives in a "camera.settings" file without the email suffix, so one choice
        // applies to every user on the device, unlike the per-user saved-mode flag.
        final SharedPreferences sharedPreferences = IM.context().getSharedPreferences("camera.settings",
                Context.MODE_PRIVATE);
        String savedResolution = sharedPreferences.getString("resolution", null);

        Size chosenResolution = null;
        // The stored text is split on "x", with width first. For example, "4000x3000" gives width
        // 4000 and height 3000.
        if (savedResolution != null) {
            String[] dim = savedResolution.split("x");
            chosenResolution = new Size(Integer.valueOf(dim[0]), Integer.valueOf(dim[1]));
        }

        SizeMap sizeMap = getSupportedPhotoSizes();
        Set<AspectRatio> list = sizeMap.ratios();
        // i counts offered rows. radioMap maps each row position to its Size, so positions from 0
        // to radioMap.size()-1 are sizes and the row after them restores the default.
        int i = 0;

        final Map<Integer, Size> radioMap = new HashMap<>();
        List<String> data1 = new ArrayList<>();
        Integer selectedOption = null;
        for (AspectRatio ratio : list) {
            for (Size size : sizeMap.sizes(ratio)) {
                int height = size.getHeight();
                int width = size.getWidth();

                // Make height the longer side
                if (height <= width) {
                    int x = height;
                    height = width;
                    width = x;
                }

                if (height >= 960 && width >= 720) {
                    // Marks the stored size's row if that size is among those offered.
                    if (chosenResolution != null && size.equals(chosenResolution)) {selectedOption = i;}
                    radioMap.put(i, size);
                    data1.add(getContext().getString(R.string.SETTINGS_DIALOG_RESOLUTION) + " [" + ratio.toString() + "] : " +size.toString());
                    i++;
                }
            }
        }

        // The restore-default row always comes last, at index radioMap.size().
        data1.add(getContext().getString(R.string.SETTINGS_DIALOG_RESOLUTION_RESTORE_DEFAULT));

        // If no size is at least 960 by 720, no dialog opens and the click does nothing visible.
        if (radioMap.size() > 0) {
            final Dialog builder = new Dialog(getContext());

            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

            builder.setContentView(R.layout.change_resolution_group_list);

            Button cancelBtn = (Button) builder.findViewById(R.id.cancelResBtn);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog_change_resolution.dismiss();
                }
            });

            if (builder != null) {
                if (com.app.fotogis.tools.Tools.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE || Tools.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    getActions().hideStatusBar();
                }
                builder.getWindow();
            }

            ListView listView = (ListView) builder.findViewById(R.id.change_resolution_group_listView);
            builder.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                    R.layout.change_resolution_group_list_item_selectable, data1);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // For example, with three sizes, positions 0 to 2 store that size's text,
                    // while position 3 removes the key so the default is used. Either way the
                    // dialog closes and a success toast appears.
                    if (position < radioMap.size()) {
                        chosenPhotoResolution = radioMap.get(position);
                        sharedPreferences.edit().putString("resolution", chosenPhotoResolution.toString()).apply();
                    }
                    else sharedPreferences.edit().remove("resolution").apply();

                    dialog_change_resolution.dismiss();
                    showToast(getContext().getString(R.string.SETTINGS_DIALOG_RESOLUTION_CHANGE_SUCCESS));
                }

            });
            dialog_change_resolution = builder;

            dialog_change_resolution.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Checks and scrolls to the stored resolution's row so the current choice is visible
            // when the dialog opens.
            if (selectedOption != null) {
                listView.setItemChecked(selectedOption, true);
                listView.setSelection(selectedOption);
            }

            // Match the activity's system UI visibility so the bars stay hidden.
            dialog_change_resolution.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

            dialog_change_resolution.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            if (radioMap != null) dialog_change_resolution.show();
        }
    }

    /**
     * Moves the files of the current user's photos in the current project so that they match the
     * new setting.
     */
    private void movePhotos(Boolean isChecked) {

        User currentUser = CurrentUserUtils.getUser();
        List<Photo> photos = SQLite.select().from(Photo.class).where(Photo_Table.userEmail.eq(currentUser.getEmail())).and((Photo_Table.projectCode.eq(currentUser.getProjectCode()))).queryList();

        File newStorage;
        // The target is the second entry of getExternalFilesDirs when moving to the SD card and
        // one exists; otherwise it is the primary external pictures folder.
        if (Tools.hasExternalSD(IM.context()) && isChecked) {
            File[] myStorages = IM.context().getExternalFilesDirs(Environment.DIRECTORY_PICTURES);
            newStorage = myStorages[1];
        } else {
            newStorage = IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        for (Photo photo : photos) {

            // Only photos whose stored flag differs from the target are moved. For example,
            // switching on skips photos already flagged as saved on the SD card.
            if ((isChecked && !photo.isSavedOnSDCard()) ||
                (!isChecked && photo.isSavedOnSDCard())) {

                Long timestamp = photo.getCreationDateTimestamp();
                String inFilepath = photo.getImageFilePath();
                String inThumbpath = photo.getImageThumbnailPath();
                // New file names come from the creation timestamp. For example, 1500000000000
                // gives "1500000000000.jpg" and "1500000000000_thumbnail.jpg" in the target
                // folder.
                String outFilepath = newStorage.getAbsolutePath() + "/" + timestamp.toString() + ".jpg";
                String outThumbpath = newStorage.getAbsolutePath() + "/" + timestamp.toString() + "_thumbnail.jpg";

                try {
                    InputStream in = new FileInputStream(inFilepath);
                    OutputStream out = new FileOutputStream(outFilepath);

                    // Each file is copied in 1024-byte chunks until read returns -1.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();

                    InputStream inThumbnail = new FileInputStream(inThumbpath);
                    OutputStream outThumbnail = new FileOutputStream(outThumbpath);

                    byte[] bufThumbnail = new byte[1024];
                    int lenThumbnail;
                    while ((lenThumbnail = inThumbnail.read(bufThumbnail)) != -1) {
                        outThumbnail.write(bufThumbnail, 0, lenThumbnail);
                    }
                    inThumbnail.close();
                    outThumbnail.flush();
                    outThumbnail.close();

                    // The originals are deleted only after both copies have finished, so a failed
                    // copy leaves them in place.
                    File oldPhotoFile = new File(inFilepath);
                    oldPhotoFile.delete();
                    File oldThumbnailFile = new File(inThumbpath);
                    oldThumbnailFile.delete();

                    // The database row is rewritten last, so a failure before this point leaves
                    // the old paths and flag. Rows are matched by creation timestamp.
                    SQLite.update(Photo.class).set(Photo_Table.imageFilePath.eq(outFilepath),Photo_Table.imageThumbnailPath.eq(outThumbpath), Photo_Table.savedOnSDCard.eq(isChecked))
                            .where(Photo_Table.creationDateTimestamp.eq(photo.getCreationDateTimestamp()))
                            .execute();

                } catch (FileNotFoundException fnfe1) {
                    Log.e("tag", fnfe1.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }
}
