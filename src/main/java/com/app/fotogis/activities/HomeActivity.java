/*
 * Hosts the app's screens in one container and picks the first one in onCreate: a reset-password
 * link, then login, then camera, then home. navigateTo and navigateBack swap screens, and a
 * fragment-lifecycle callback keeps the bottom bar as each new screen set it. The activity also
 * owns a process-wide photo upload queue and a GPS/network location listener that runs only
 * between onResume and onPause. It also runs a download of photo types and their icons, guarded by
 * a shared loading flag. Bus subscriptions, registered in onCreate and dropped in onDestroy, turn
 * connection, session, license and version events into uploads, dialogs or a return to login.
 */
package com.app.fotogis.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.fragments.Camera2Fragment;
import com.app.fotogis.fragments.HomeFragment;
import com.app.fotogis.fragments.LoginFragment;
import com.app.fotogis.fragments.ResetPasswordStep2Fragment;
import com.app.fotogis.interfaces.ActivityInterface;
import com.app.fotogis.interfaces.BottomBarInterface;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Type;
import com.app.fotogis.model.Type_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.model.response.SupportedClientVersion;
import com.app.fotogis.modules.bus.events.ConnectionChangeEvent;
import com.app.fotogis.modules.bus.events.KeyboardResizedEvent;
import com.app.fotogis.modules.bus.events.LicenseExpiredEvent;
import com.app.fotogis.modules.bus.events.LimitExceededEvent;
import com.app.fotogis.modules.bus.events.LocationFetchedFromListenerEvent;
import com.app.fotogis.modules.bus.events.LoggedSessionExpiredEvent;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.bus.events.PhotoNotValidTokenEvent;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.bus.events.SupportedClientVersionEvent;
import com.app.fotogis.modules.bus.events.UnAuthorizedEvent;
import com.app.fotogis.modules.jobScheduller.NotificationJob;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.runnables.PhotoUploadRunnable;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.Tools;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.gson.JsonObject;
import com.inverce.mod.core.IM;
import com.inverce.mod.processing.ProcessingQueue;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The one activity: hosts every screen above the bottom bar, the upload queue, the location
 * listener, and what the app hears on the bus with no screen to take it.
 */
public class HomeActivity extends AppCompatActivity implements ActivityInterface {
    /**
     * The version the server's supported-version answer is compared with, as the project lookup
     * sends it (RestInterface.checkApi).
     */
    private static final int VERSION = 527;
    /**
     * The fillings requested for every status, so each type needs status count times two icon
     * files; checkTypesStatus accepts only a type whose count reached 8.
     */
    private static final String[] FILLINGS = {"FILLED", "NOT_FILLED"};

    /**
     * Static, so code without the activity can reach it; each onCreate assigns it again.
     */
    public static InputMethodManager inputMethodManager;

    // One queue for the process, so uploads started before a configuration change stay visible.
    private static ProcessingQueue<Photo> queue;
    /**
     * Set before a types download starts, and cleared when saveTypes ends or the request fails;
     * volatile so that write is seen by checkTypesStatus whichever thread makes it, which keeps a
     * second download from starting while one runs.
     */
    private static volatile boolean typesLoading;

    private BottomBarInterface bottomBar;
    private View noSDIcon;
    private View animation;
    private AlertDialog infoDialog;
    /**
     * Ids from the measuring app, restored in onCreate and written back in onSaveInstanceState.
     */
    private String measurementId;
    private String lineId;
    private LocationManager locationManager;
    /**
     * Last fix from the listener; never cleared, so getCurrentLocation keeps returning it after
     * updates stop in onPause.
     */
    private Location currentLocation;
    /**
     * Last posted keyboard height in pixels; starting at 0, only a change causes an event.
     */
    private int keyboardSize;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored before posting, so a subscriber calling getCurrentLocation during the event
            // already sees this fix.
            currentLocation = location;
            EventBus.getDefault().post(new LocationFetchedFromListenerEvent(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Created only while the static field is null, so a recreated activity keeps the queue and
        // any uploads it is running.
        if (queue == null) queue = new ProcessingQueue<>(PhotoUploadRunnable::new);
        bottomBar = (BottomBarInterface) getSupportFragmentManager().findFragmentById(R.id.activity_home_bottom_bar);
        noSDIcon = findViewById(R.id.activity_home_no_sd);
        animation = findViewById(R.id.activity_home_animation);
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            // Keyboard height is root height minus the visible frame's bottom: a root of 1920 with
            // the frame ending at 1200 posts 720, and when the keyboard closes the frame ends at
            // 1920 and 0 is posted.
            int size = content.getRootView().getHeight() - visible.bottom;
            // Global layout fires on every layout pass, so only a changed height is posted.
            if (size != keyboardSize) {
                keyboardSize = size;
                EventBus.getDefault().post(new KeyboardResizedEvent(size));
            }
        });
        EventBus.getDefault().register(this);
        // Transactions are reordered, so the next screen resumes before the last one pauses: the bar
        // stays as the screen shown has set it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Bar visibility recorded when the latest screen resumed, applied when the old one
            // pauses.
            private boolean barHidden;

            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                View bar = ((Fragment) bottomBar).getView();
                barHidden = bar != null && bar.getVisibility() != View.VISIBLE;
            }

            @Override
            public void onFragmentPaused(FragmentManager manager, Fragment fragment) {
                Fragment shown = manager.findFragmentById(R.id.activity_home_container);
                // Acts only in the reordered case: the pausing fragment is not the one shown and
                // the shown one has already resumed; the bar is then put back as it was at that
                // resume.
                if (shown != null && shown != fragment && shown.isResumed()) {
                    if (barHidden) bottomBar.hide();
                    else bottomBar.show();
                }
            }
        }, false);

        // The external measuring app's ids come through SplashActivity's intent.
        Bundle ids = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Saved state is preferred over the intent, so ids changed during the session survive
        // recreation.
        if (ids != null) {
            setMeasurementId(ids.getString("measurementId"));
            setLineID(ids.getString("lineId"));
        }
        // On recreation the fragment manager restores the screens itself, so navigating again
        // would add a second one; the version check also runs only on a fresh start.
        if (savedInstanceState != null) return;

        Uri link = getIntent().getData();
        // A link wins even for a logged-in user; the camera opens only with a measurement id and
        // its permissions granted.
        if (link != null) {
            navigateTo(ResetPasswordStep2Fragment.newInstance(link), false);
        } else if (!CurrentUserUtils.isLogged()) {
            navigateTo(LoginFragment.newInstance(), false);
        } else if (measurementId != null && Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, this)) {
            navigateTo(Camera2Fragment.newInstance(), false);
        } else {
            if (measurementId != null) {
                // With a measurement id but no permissions, they are requested (request code 1)
                // and home is shown meanwhile.
                Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, 1, this);
            }
            navigateTo(HomeFragment.newInstance(), false);
        }
        Tools.checkCurrentSupportedVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without location permission nothing is requested and getCurrentLocation falls back to
        // last known locations.
        if (Permissions.hasPermissions(Permissions.PERMISSIONS_LOCATION, this)) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    // Each provider the device has reports every 1000 ms with no minimum distance.
                    locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the listener only runs while the activity is in front.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("measurementId", measurementId);
        outState.putString("lineId", lineId);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A screen that listens for the back key handles it; on the others it goes back.
     */
    @Override
    public void onBackPressed() {
        // The activity has no subscriber for this event, so the check is true only when another
        // subscriber is registered; that subscriber then gets the key instead of navigation.
        if (EventBus.getDefault().hasSubscriberForEvent(OnBackPressedEvent.class)) {
            EventBus.getDefault().post(new OnBackPressedEvent(false));
        } else if (!navigateBack()) {
            // Reached when the back stack is empty or state is already saved.
            super.onBackPressed();
        }
    }

    @Override
    public BottomBarInterface bottomBar() {
        return bottomBar;
    }

    @Override
    public void setMeasurementId(String measurementId) {
        this.measurementId = measurementId;
    }

    @Override
    public String getMeasurementId() {
        return measurementId;
    }

    @Override
    public void setLineID(String line_id) {
        this.lineId = line_id;
    }

    @Override
    public String getLineID() {
        return lineId;
    }

    /**
     * With clearHistory true the current screen stays reachable through navigateBack; with false
     * the history is dropped. Works after onSaveInstanceState too (the state change is then lost).
     */
    @Override
    public boolean navigateTo(BaseFragment fragment, boolean clearHistory) {
        hideAnimation();
        FragmentManager manager = getSupportFragmentManager();
        // A destroyed manager cannot commit, so the caller gets false.
        if (manager.isDestroyed()) return false;
        // The login screen stays in the history only until a user is logged in.
        if (CurrentUserUtils.isLogged() && manager.findFragmentById(R.id.activity_home_container) instanceof LoginFragment) {
            clearHistory = false;
        }
        // Pops every entry; skipped after state is saved, because popping then throws
        // IllegalStateException.
        if (!clearHistory && !manager.isStateSaved()) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Reordering lets the next screen resume before the old one pauses, the order the bar
        // callback relies on.
        FragmentTransaction transaction = manager.beginTransaction().setReorderingAllowed(true)
                .replace(R.id.activity_home_container, fragment);
        if (clearHistory) transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        return true;
    }

    @Override
    public boolean navigateBack() {
        FragmentManager manager = getSupportFragmentManager();
        // False on an empty stack or after saved state, which sends onBackPressed to its default.
        if (manager.isStateSaved() || manager.getBackStackEntryCount() == 0) return false;
        manager.popBackStack();
        return true;
    }

    /**
     * No swipe reaches the activity, so there is none to ignore.
     */
    @Override
    public void ignoreSwipe() {
    }

    /**
     * The icon shows while photos should go to an SD card that is not there.
     */
    @Override
    public void showNoSDIcon() {
        // Checks without a toast; the icon shows only when the check fails.
        noSDIcon.setVisibility(checkSDCardStatus(false) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideNoSDIcon() {
        noSDIcon.setVisibility(View.GONE);
    }

    /**
     * @return false when the user saves photos on the SD card (settings) and there is no card
     */
    @Override
    public boolean checkSDCardStatus(boolean displayToast) {
        User user = CurrentUserUtils.getUser();
        boolean ok = user == null || Tools.hasExternalSD(this)
                || !getSharedPreferences("photo.settings" + user.getEmail(), MODE_PRIVATE).getBoolean("location", false);
        if (!ok && displayToast) {
            Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
        }
        return ok;
    }

    /**
     * The last location the listener heard, else the providers' last known one; may be null.
     */
    @Override
    public Location getCurrentLocation() {
        // The fallback runs only while no fix has been heard; GPS is tried before network and the
        // first non-null one is returned.
        if (currentLocation == null) {
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // Missing permission or an unknown provider gives null instead of a crash.
                return null;
            }
        }
        return currentLocation;
    }

    @Override
    public ProcessingQueue addToProcessingQueue(List<Photo> photos) {
        return queue.add(photos);
    }

    @Override
    public boolean isQueueProcessing() {
        return queue.isProcessing();
    }

    /**
     * The photos still waiting go back to not synchronized.
     */
    @Override
    public void stopProcessingQueue() {
        // The photos the stopped queue hands back are each stored with upload state 2 and
        // announced, so screens showing them update.
        for (Photo photo : queue.stop()) {
            photo.setUploadState(2).update();
            EventBus.getDefault().post(new PhotoUploadEvent(photo, 2));
        }
    }

    @Override
    public void hideStatusBar() {
        Tools.hideStatusBar();
    }

    @Override
    public void cancelNotification() {
        // Cancels both the pending reminder jobs and a notification already shown under id 1.
        JobManager.instance().cancelAllForTag(NotificationJob.TAG);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
    }

    /**
     * Reminds of photos not synchronized an hour from now; a later call moves the reminder.
     */
    @Override
    public void scheduleNotification() {
        // setUpdateCurrent replaces a pending job with the same tag instead of adding a second
        // one.
        new JobRequest.Builder(NotificationJob.TAG).setExact(TimeUnit.HOURS.toMillis(1)).setUpdateCurrent(true).build().schedule();
    }

    @Override
    public void showAnimation() {
        // Posted to the UI thread so callers on any thread can use these; navigateTo hides the
        // animation on every navigation.
        runOnUiThread(() -> animation.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideAnimation() {
        runOnUiThread(() -> animation.setVisibility(View.GONE));
    }

    /**
     * Downloads the photo types and, for each, its icons of every phase, filled and not, into the
     * Pictures folder as id_PHASE_FILLING.png; a type is offered once all 8 are there.
     */
    @Override
    public void getTypes() {
        // Set before subscribing, so a checkTypesStatus call during the request does not start
        // another download.
        typesLoading = true;
        Rest.getRest().getPhotoTypesObservable().subscribe(types -> IM.onBg().execute(() -> saveTypes(types)), error -> {
            typesLoading = false;
            Log.e("observable types", error.toString());
        });
    }

    private void saveTypes(List<JsonObject> types) {
        // Without a user nothing is deleted or saved, but the flag is still cleared at the end.
        User user = CurrentUserUtils.getUser();
        File folder = IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (user != null) {
            // The project's types are rebuilt from scratch, so a type the server no longer sends
            // disappears.
            SQLite.delete().from(Type.class).where(Type_Table.project_id.eq(user.getProjectCode())).execute();
            for (JsonObject json : types) {
                Type type = Rest.getGson().fromJson(json, Type.class).setProjectCode(user.getProjectCode())
                        .setCreationDateTimestamp(System.currentTimeMillis());
                for (String status : Tools.statuses) {
                    for (String filling : FILLINGS) {
                        try {
                            // One blocking request per status and filling; a failed response is
                            // skipped uncounted, and an IOException is logged before the loop goes
                            // on. A type can thus be saved with fewer than 8 icons and stay
                            // unaccepted by checkTypesStatus.
                            Response<ResponseBody> icon = Rest.getRest().getPhotoTypeIcon(type.getId(), status, filling, type.getIcon()).execute();
                            if (icon.isSuccessful()) {
                                // For type id 12 and a status S the files are 12_S_FILLED.png and
                                // 12_S_NOT_FILLED.png; the count rises only after the write
                                // completes.
                                try (OutputStream out = new FileOutputStream(new File(folder, type.getId() + "_" + status + "_" + filling + ".png"))) {
                                    out.write(icon.body().bytes());
                                }
                                type.setLoadedImages(type.getLoadedImages() + 1);
                            }
                        } catch (IOException e) {
                            Log.e("type icon", e.toString());
                        }
                    }
                }
                // Saved whatever count it reached, so a later check can see which types are
                // incomplete.
                type.save();
            }
        }
        typesLoading = false;
    }

    /**
     * @return true when the project has a photo type with all its icons; otherwise tells the user
     * and loads the types again
     */
    @Override
    public boolean checkTypesStatus() {
        User user = CurrentUserUtils.getUser();
        // Counts the current project's types whose loadedImages is exactly 8.
        boolean loaded = user != null && SQLite.select(Method.count()).from(Type.class)
                .where(Type_Table.project_id.eq(user.getProjectCode())).and(Type_Table.loadedImages.eq(8)).count() > 0;
        if (!loaded) {
            Toast.makeText(this, R.string.photo_types_not_loaded, Toast.LENGTH_SHORT).show();
            // A new download starts only with a user, none already running and the device online.
            if (user != null && !typesLoading && Rest.isDeviceOnline(false)) getTypes();
        }
        return loaded;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChangeEvent(ConnectionChangeEvent event) {
        final User user = CurrentUserUtils.getUser();
        if (event.isConnected && user != null) {
            // Queueing is passed as a callback to Tools.checkMobileDataSettings, so photos are
            // queued only when that callback runs.
            Tools.checkMobileDataSettings(() -> addToProcessingQueue(user.getNotSyncedPhotos()), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLicenseExpiredEvent(LicenseExpiredEvent event) {
        // Dialogs go through tell, so only one is shown at a time.
        tell(R.string.upload_license_expired);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLimitExceededEvent(LimitExceededEvent event) {
        tell(R.string.upload_limit_exceeded);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoNotValidTokenEvent(PhotoNotValidTokenEvent event) {
        tell(R.string.upload_photo_token_not_valid);
    }

    /**
     * Below minVersion the app must be updated to go on; below recommendedVersion it is offered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSupportedClientVersionEvent(SupportedClientVersionEvent event) {
        SupportedClientVersion version = event.getSupportedClientVersion();
        // A null version sets no limit. With VERSION 527: a min of 530 makes the update required,
        // with no cancel and no later button; a min of 500 and recommended 530 give an optional
        // dialog.
        final boolean required = version.getMinVersion() != null && VERSION < version.getMinVersion();
        if (required || version.getRecommendedVersion() != null && VERSION < version.getRecommendedVersion()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(required ? R.string.update_required : R.string.update_recommended)
                    .setCancelable(!required)
                    .setPositiveButton(R.string.update, (dialog, which) -> {
                        // Opens the Play Store app's market link when that app can be launched,
                        // else the web page.
                        String store = getPackageManager().getLaunchIntentForPackage("com.android.vending") != null
                                ? "market://details?id=" : "https://play.google.com/store/apps/details?id=";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + getPackageName())));
                        // A required update ends the activity, so the old version cannot go on.
                        if (required) finish();
                    });
            if (!required) builder.setNegativeButton(R.string.later, null);
            builder.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnAuthorizedEvent(UnAuthorizedEvent event) {
        // A rejected request is handled the same as an expired session.
        onLoggedSessionExpiredEvent(new LoggedSessionExpiredEvent());
    }

    /**
     * Outside the login screen a lost session takes the user back to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedSessionExpiredEvent(LoggedSessionExpiredEvent event) {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.activity_home_container);
        // Already on login or logged out, nothing happens, so repeated events do not log out
        // twice.
        if (CurrentUserUtils.isLogged() && !(screen instanceof LoginFragment)) {
            // Stopped before logout so the waiting photos are marked not synchronized while the
            // user is still known.
            stopProcessingQueue();
            CurrentUserUtils.logout();
            Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show();
            navigateTo(LoginFragment.newInstance(), false);
        }
    }

    private void tell(@StringRes int message) {
        // An event arriving while a dialog is showing is dropped.
        if (infoDialog == null || !infoDialog.isShowing()) {
            infoDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
        }
    }
}
