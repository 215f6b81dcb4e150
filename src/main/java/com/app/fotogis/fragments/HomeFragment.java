/*
 * Home screen of the app: it inflates the main menu, shows how many finished photos of the current
 * user and project are synchronized or not, and routes button taps to the camera, help, web map,
 * gallery and an external app. Subscriptions to the EventBus last only from onResume to onPause,
 * so counts, project name and back-press handling react to events only while the fragment is
 * resumed. Tapping the project name clears projectCodeList, fetches the other project codes into
 * it through getProjectCodes, and then createChangeProjectDialog turns that list into a picker.
 * Picking an entry opens the login screen with the chosen project number and checks the outcome
 * two seconds later.
 */
package com.app.fotogis.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.ProjectCode_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.bus.events.SynchronizationEvent;
import com.app.fotogis.modules.bus.events.UpdateProjectCodes;
import com.app.fotogis.modules.bus.events.UpdateProjectName;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class responsible for showing main menu.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private Button cameraButton;
    private ImageButton notSyncedButton;
    private ImageButton syncedButton;

    private TextView synchronizedtextView;
    private TextView notSynchronizedTextView;
    private ImageButton mtButton;
    private TextView helpMeButton;
    private TextView projectName;
    private ImageButton webMapButton;
    /**
     * Built the first time a non-empty project list arrives and reused after that. Later taps
     * re-show this same dialog with its first list, because it is never set back to null once
     * created.
     */
    private Dialog dialog_change_project;
    /**
     * A null value means there are no other projects to offer, or that a fetch started by a
     * project-name tap has not finished yet. When a fetch succeeds it is never left as an empty
     * list.
     */
    List<ProjectCode> projectCodeList;

    public HomeFragment() {
    }

    public static HomeFragment newInstance () {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On API 21 and above, the activity window is put into fullscreen in landscape and taken
        // out of it in portrait each time the view is created, so it follows the current
        // orientation.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                IM.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else {
                IM.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        findViews(rootView);
        setListeners();

        // The button is shown only when that package is installed on the device. This is checked
        // once per view creation, not on resume.
        if(appInstalledOrNot("eu.ngnitsolutions.fttx.mtool")) {
            mtButton.setVisibility(View.VISIBLE);
        } else {
            mtButton.setVisibility(View.GONE);
        }

        // The project name appears only for a user who has projects. Otherwise it keeps the
        // visibility set in the layout until an UpdateProjectCodes event shows it.
        if(CurrentUserUtils.getUser()!=null && CurrentUserUtils.getUser().hasProjects()) {
            projectName.setText(Tools.getCurrentProjectNameString());
            projectName.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    private void findViews(View rootView) {
        mtButton = rootView.findViewById(R.id.fragment_home_mt_button);
        cameraButton = rootView.findViewById(R.id.fragmnet_home_button_camera);
        syncedButton = rootView.findViewById(R.id.home_fragment_imagebutton_synchronized);
        notSyncedButton = rootView.findViewById(R.id.home_fragment_imagebutton_notsynchronized);
        synchronizedtextView = rootView.findViewById(R.id.fragment_home_textview_synchronized);
        notSynchronizedTextView = rootView.findViewById(R.id.fragment_home_textview_notsynchronized);
        helpMeButton = rootView.findViewById(R.id.fragment_home_textview_helpme);
        projectName = rootView.findViewById(R.id.fragmnet_home_project_name);
        // The help view starts invisible here, while its click case stays wired in onClick.
        helpMeButton.setVisibility(View.INVISIBLE);
        webMapButton = rootView.findViewById(R.id.fragment_home_textview_webmap);
        // The web map button becomes visible only on API 22 and above.
        webMapButton.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1)
            webMapButton.setVisibility(View.VISIBLE);

        // The test stripe layout is removed from the layout flow unless Tools.testStripeVisible is
        // set.
        if(!Tools.testStripeVisible) {
            View testLayout = rootView.findViewById(R.id.testLayout);
            testLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        cameraButton.setOnClickListener(this);
        syncedButton.setOnClickListener(this);
        notSyncedButton.setOnClickListener(this);
        helpMeButton.setOnClickListener(this);
        webMapButton.setOnClickListener(this);
        mtButton.setOnClickListener(this);

        projectName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared so that a list from an earlier tap is not reused. The
                // loading animation shown here is hidden again by the failure paths of
                // getProjectCodes or by createChangeProjectDialog.
                projectCodeList = null;
                if (getActions() != null) {
                    getActions().showAnimation();
                }
                // Retrofit delivers enqueue callbacks on the Android main thread, so the dialog is
                // built on the UI thread.
                getProjectCodes(() -> createChangeProjectDialog());
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActions() != null)
            getActions().bottomBar().show();
        // Registering here and unregistering in onPause keeps the two calls paired. EventBus
        // throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        //delete photos of the current user and project whose creation state is not 2
        if(CurrentUserUtils.getUser()!=null) {
            User user = CurrentUserUtils.getUser();
            // Photos of this user and project whose creationState is anything other than 2 are
            // deleted before counting. Only state-2 photos are counted below, and the sort order
            // does not change which rows get deleted.
            List<Photo> deletePhotos = SQLite.select().from(Photo.class).where(Photo_Table.userEmail.eq(user.getEmail()))
                    .and(Photo_Table.projectCode.eq(user.getProjectCode()))
                    .and(Photo_Table.creationState.isNot(2))
                    .orderBy(Photo_Table.creationDate, true)
                    .queryList();

            for (Photo photo : deletePhotos) {
                photo.delete();
            }
            setupPhotoCounts();
        }

        // The no-SD icon shown here is hidden again in onPause.
        getActions().showNoSDIcon();
    }

    /**
     * Method responsible for setting correct amounts of synchronized and not synchronized photos.
     */
    private void setupPhotoCounts() {
        if(CurrentUserUtils.getUser()!=null) {
            User user = CurrentUserUtils.getUser();
            // Each count requires the same user email and project code, plus a grouped clause of
            // the sync flag and creationState 2. Example: three synced state-2 photos and one
            // unsynced state-2 photo give 3 and 1, and a state-1 photo is counted in neither.
            long countSynchronized = SQLite.select(Method.count()).from(Photo.class)
                    .where(Photo_Table.userEmail.eq(user.getEmail())).and(Photo_Table.projectCode.eq(user.getProjectCode()))
                    .and(OperatorGroup.clause().and(Photo_Table.isSynchronized.eq(true)).and(Photo_Table.creationState.eq(2)))
                    .count();

            long countNotSynchronized = SQLite.select(Method.count()).from(Photo.class)
                    .where(Photo_Table.userEmail.eq(user.getEmail())).and(Photo_Table.projectCode.eq(user.getProjectCode()))
                    .and(OperatorGroup.clause().and(Photo_Table.isSynchronized.eq(false)).and(Photo_Table.creationState.eq(2)))
                    .count();

            synchronizedtextView.setText(String.valueOf(countSynchronized));
            notSynchronizedTextView.setText(String.valueOf(countNotSynchronized));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed so it does not stay on screen while the fragment is paused. The
        // object itself stays cached and is shown again by the next project-name tap.
        EventBus.getDefault().unregister(this);
        getActions().hideNoSDIcon();
        if(dialog_change_project!=null) {
            dialog_change_project.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap is ignored when no host actions are available.
        if (getActions() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.fragmnet_home_button_camera:
                // Both checks must pass first. If checkTypesStatus fails, the location check is
                // skipped because of short-circuit evaluation, so its alert does not appear.
                // Without camera permissions the request is made with code 1 and this tap does not
                // navigate.
                if (getActions().checkTypesStatus() && checkIfLocationIsEnabled()) {
                    if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                        getActions().navigateTo(Camera2Fragment.newInstance(), true);
                    } else {
                        Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, 1, getActivity());
                    }
                }
                break;
            case R.id.fragment_home_textview_helpme:
                // Help uses the location check in Rest instead of the local one and requests
                // location permissions with code 2.
                if (Rest.checkIfLocationIsEnabled()) {
                    if (Permissions.hasPermissions(Permissions.PERMISSIONS_LOCATION, getActivity())) {
                        getActions().navigateTo(HelpMeFragment.newInstance(), true);
                    } else {
                        Permissions.requestIfShould(Permissions.PERMISSIONS_LOCATION, 2, getActivity());
                    }
                }
                break;
            case R.id.fragment_home_textview_webmap:
                Tools.getCurrentUserRole();
                WebMapFragment webMapFragment = WebMapFragment.newInstance();
                getActions().navigateTo(webMapFragment, true);
                break;
            case R.id.fragment_home_mt_button:
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity or is not installed, and then the tap does nothing.
                Intent LaunchIntent = IM.context().getPackageManager()
                        .getLaunchIntentForPackage("eu.ngnitsolutions.fttx.mtool");
                if(LaunchIntent != null) {
                    startActivity(LaunchIntent);
                }
                break;
            case R.id.home_fragment_imagebutton_synchronized:
                // The flag passed is false for the synchronized button and true for the
                // not-synchronized button.
                getActions().navigateTo(GalleryFragment.newInstance(false), true);
                break;
            case R.id.home_fragment_imagebutton_notsynchronized:
                getActions().navigateTo(GalleryFragment.newInstance(true), true);
                break;
            default:
                break;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, and catching it is
     * the only route to the false result.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = IM.context().getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. An exception from
     * either provider query counts as disabled. When both are off, it shows an alert whose
     * Settings button opens the system location settings and whose OK button only closes it, and
     * it returns false.
     */
    private boolean checkIfLocationIsEnabled() {
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;

        LocationManager locationManager = (LocationManager) IM.context().getSystemService(Context.LOCATION_SERVICE);

        try {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!isGPSEnabled && !isNetworkEnabled) {
            // notify user

            AlertDialog.Builder dialog = new AlertDialog.Builder(IM.context());
            dialog.setTitle(IM.context().getResources().getString(R.string.turn_on_gps_alert_title));
            dialog.setMessage(IM.context().getResources().getString(R.string.turn_on_gps_alert_body));
            dialog.setPositiveButton(IM.context().getResources().getString(R.string.fragment_settings), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    IM.context().startActivity(myIntent);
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
     * Synchronization events re-run both count queries on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSynchronization(SynchronizationEvent message) {
        setupPhotoCounts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressedEvent (OnBackPressedEvent message) {
        // While this screen is resumed, a back press sends the whole task to the background
        // instead of leaving the screen.
        getActivity().moveTaskToBack(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProjectCodes(UpdateProjectCodes message) {
        // This event can only make the project name visible; it never hides it.
        if(CurrentUserUtils.getUser()!=null && CurrentUserUtils.getUser().hasProjects()) {
            projectName.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProjectName(UpdateProjectName message) {
        // The name text is read again from Tools whenever a user is logged in.
        if(CurrentUserUtils.getUser()!=null) {
            projectName.setText(Tools.getCurrentProjectNameString());
        }
    }

    /**
     * On a successful response the list excludes the current project, and an empty result becomes
     * null. A response that is not successful, or has no body, hides the animation and shows the
     * change-project failure instead of running onResponse.
     */
    final void getProjectCodes(@NonNull Runnable onResponse) {
        // The project codes are requested for the current user's email, so a logged-in user is
        // required before calling this.
        Rest.getRest().getProjectCodes(CurrentUserUtils.getUser().getEmail()).enqueue(new Callback<List<ProjectCode>>() {
            @Override
            public void onResponse(Call<List<ProjectCode>> call, Response<List<ProjectCode>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    projectCodeList = response.body();
                    projectCodeList = Tools.getProjectCodesWithoutCurrentProjectCode(projectCodeList);
                    if(projectCodeList.isEmpty()) {
                        // A null list makes createChangeProjectDialog show the no-other-projects
                        // alert instead of the picker.
                        projectCodeList = null;
                    }
                } else {
                   if (getActions() != null) {
                       getActions().hideAnimation();
                   }
                   // The message joins a code string made from an integer resource with the
                   // failure text. onResponse is skipped, so no dialog is opened.
                   showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_online)) + IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED));
                   return;
                }
                onResponse.run();
            }

            @Override
            public void onFailure(Call<List<ProjectCode>> call, Throwable t) {
                // When offline, locally stored project codes other than the current one are used.
                // The current code string goes through Integer.valueOf, so it must be numeric, or
                // NumberFormatException is thrown. Here onResponse runs before the animation is
                // hidden, and createChangeProjectDialog hides it as well.
                projectCodeList = SQLite.select().from(ProjectCode.class).where(ProjectCode_Table.number.notEq(Integer.valueOf(CurrentUserUtils.getUser().getProjectCode()))).queryList();
                if(projectCodeList.isEmpty()) {
                    projectCodeList = null;
                }
                onResponse.run();
                if (getActions() != null) {
                    getActions().hideAnimation();
                }
            }
        });
    }

    public void createChangeProjectDialog() {
        if (getActions() != null) {
            getActions().hideAnimation();
        }

        // The callback can arrive after the user has left the screen. Without this check,
        // getContext() and getActivity() could be null below.
        if(!isAdded() || isDetached() || isRemoving()) {
            // not attached to a context.
            return;
        }
        if(dialog_change_project==null) {
            if(projectCodeList!=null) {
                // A title-less dialog uses the change_group_list layout, and its cancel button
                // just dismisses it.
                Dialog dialogUzytkownik = new Dialog(this.getContext());
                dialogUzytkownik.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogUzytkownik.setContentView(R.layout.change_group_list);
                Button cancelBtn = (Button) dialogUzytkownik.findViewById(R.id.cancelBtn);
                // ad a click event to the button
                cancelBtn.setOnClickListener(this);

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUzytkownik.dismiss();
                    }
                });

                if (dialogUzytkownik != null) {
                    // Both standard orientations satisfy this test, so the status bar is hidden
                    // whenever either one is reported.
                    if (Tools.getOrientation(this.getContext()) == Configuration.ORIENTATION_LANDSCAPE || Tools.getOrientation(this.getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                        getActions().hideStatusBar();
                    }

                    Window window = dialogUzytkownik.getWindow();
                }

                final ListView listView = dialogUzytkownik.findViewById(R.id.change_group_listView);

                dialogUzytkownik.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

                // Each row is written as "name (number)", so a code named North with number 12
                // becomes "North (12)". The click handler parses this format back.
                List<String> projectCodes = new ArrayList<>();
                for(ProjectCode code : projectCodeList) {
                    projectCodes.add(code.getName() + " (" + String.valueOf(code.getNumber()) + ")");
                }

                Context context = this.getContext();

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        R.layout.change_group_list_item, projectCodes);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // The cached dialog is dismissed before navigating, and it stays cached
                        // for later taps.
                        dialog_change_project.dismiss();

                        if (getActions() != null) {
                            // The number is the text between the first "(" and the first ")". For
                            // "North (12)" the indexes are 6 and 9, which gives substring(7, 9) =
                            // "12". If a name itself contains parentheses, its first pair is the
                            // one used.
                            String number = listView.getItemAtPosition(position).toString().substring(
                                    listView.getItemAtPosition(position).toString().indexOf("(") + 1,
                                    listView.getItemAtPosition(position).toString().indexOf(")"));
                            // The login screen is opened with the stored email and password and
                            // the chosen number, with false as the second navigateTo argument,
                            // unlike the other navigations here.
                            getActions().navigateTo(LoginFragment.newInstance(CurrentUserUtils.getUser().getEmail(), CurrentUserUtils.getUser().getPassword(), number, true, true), false);
                            // The check runs on the main looper 2000 ms later. If a user is set
                            // and their project code matches the chosen number, a success toast
                            // appears. If no user is set and the device is offline, the offline
                            // failure toast appears. In every other case nothing is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (CurrentUserUtils.getUser() != null) {
                                        if(CurrentUserUtils.getUser().getProjectCode().equals(listView.getItemAtPosition(position).toString().substring(
                                                listView.getItemAtPosition(position).toString().indexOf("(") + 1,
                                                listView.getItemAtPosition(position).toString().indexOf(")")))) {
                                            showToast(R.string.change_project_event_correct);
                                        }
                                    } else {
                                        if(!Rest.isDeviceOnline(false)) {
                                            showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_offline)) + IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED));
                                        }
                                    }
                                }
                            }, 2000);
                        }
                    }
                });

                // Cached so that later taps re-show it through the else branch below instead of
                // rebuilding it.
                dialog_change_project = dialogUzytkownik;



                // The dialog is shown unfocusable so that the activity's system UI visibility can be
                // copied onto it. Focus is restored only after that copy.
                dialog_change_project.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                if(projectCodeList!=null) {
                    dialog_change_project.show();
                }
                dialog_change_project.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                dialog_change_project.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                // With no other projects an OK-only alert appears. dialog_change_project stays
                // null, so the next tap fetches and checks again.
                Tools.hideStatusBar();
                dialog_change_project = null;
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(R.string.SETTINGS_VIEW_CHANGE_PROJECT_NO_OTHER_PROJECTS);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                    }
                });
                Tools.hideStatusBar();
                dialog.show();
            }


        } else {
            if(dialog_change_project==null) {
                Tools.hideStatusBar();
            } else {
                // The cached dialog is re-shown with the same unfocusable step, copying the
                // activity's system UI visibility before focus is given back. It keeps its first
                // list, so projectCodeList from the new fetch is not used here.
                dialog_change_project.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog_change_project.show();
                dialog_change_project.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                dialog_change_project.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Shows a short toast from a string resource id, centred vertically.
     */
    private void showToast(int message) {
        Toast toast = Toast.makeText(IM.context(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Does the same as the other showToast, but takes text that has already been built.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(IM.context(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
