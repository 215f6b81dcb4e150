/*
 * Runs the login screen. It fills the email, password and project-code fields from the fragment
 * arguments, checks them when the login button is pressed, and then logs in against the server or,
 * with no connection, against a locally stored User row. The online path first calls checkApi,
 * which resolves the project code to an API URL and re-initialises Rest; only then does
 * tryOnlineLogin post the credentials. Every path ends in loginUser, which sets the current user
 * and navigates on. Failures appear as toasts while the inputs stay disabled until
 * disableButtonForSomeTime re-enables them, and server rejections arrive as UnAuthorizedEvent over
 * EventBus, subscribed only between onResume and onPause.
 */
package com.app.fotogis.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.app.fotogis.App;
import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.custom.ListenerEditText;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.User;
import com.app.fotogis.model.User_Table;
import com.app.fotogis.model.response.CheckApiResponse;
import com.app.fotogis.modules.bus.events.KeyboardResizedEvent;
import com.app.fotogis.modules.bus.events.UnAuthorizedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Cfg;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.inverce.mod.core.Screen;
import com.inverce.mod.core.Ui;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener for the three buttons, its own checked-change listener
 * for the remember-me switch and its own IME key listener for the text fields, so all input wiring
 * comes back to this instance.
 */
public class LoginFragment extends BaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ListenerEditText.KeyImeChange {
    private Button loginButton;
    private Button resetPasswordButton;
    private Button registrationButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText projectCodeEditText;
    private SwitchCompat rememberMeSwitch;
    /**
     * Mirrors the remember-me switch through onCheckedChanged. It is sent to the server as "true"
     * or "false" and stored on the User saved after a successful online login.
     */
    private boolean rememberMe;
    private ScrollView scrollView;
    private View aboutView;

    private String disabledUser = "User is disabled";

    /**
     * Default factory. It pre-fills the project code and email with the last values kept in
     * CurrentUserUtils and leaves the password empty. It sets no loginFragmentWithArgsUsed flag,
     * so onViewCreated reads false and no automatic login happens.
     */
    public static LoginFragment newInstance() {
        LoginFragment loginFragment = new LoginFragment();
        Bundle b = new Bundle();
        b.putString("projectCode", CurrentUserUtils.LAST_PROJECT.get());
        b.putString("email", CurrentUserUtils.LAST_USER.get());
        b.putString("password", "");
        loginFragment.setArguments(b);

        return loginFragment;
    }

    /**
     * Factory used when switching project. It clears remember-me on the current user and persists
     * that with update() before logout, so the stored row no longer carries the flag. With
     * loginFragmentWithArgsUsed true, onViewCreated submits the form by itself using these
     * credentials.
     */
    public static LoginFragment newInstance(String email, String password, String projectCode, Boolean loginFragmentWithArgsUsed, Boolean isFromHomeFragment) {
        LoginFragment loginFragment = new LoginFragment();

        CurrentUserUtils.getUser().setRememberMe(false);
        CurrentUserUtils.getUser().update();
        CurrentUserUtils.logout();

        Bundle bundle = new Bundle();
        bundle.putString("projectCode", projectCode);
        bundle.putString("email", email);
        bundle.putString("password", password);


        bundle.putBoolean("loginFragmentWithArgsUsed", loginFragmentWithArgsUsed);
        bundle.putBoolean("isFromHomeFragment", isFromHomeFragment);
        loginFragment.setArguments(bundle);

        return loginFragment;
    }


    /**
     * Set to true only by the offline branch of isEmailValid, when a stored user matches the code
     * and email. loginUser reads it to choose between the wrong-credentials toast and the
     * no-internet toast. Because it is static and never set back to false in this class, it stays
     * true for later logins in the same process.
     */
    private static boolean doesAccountExist;
    /**
     * Filled by checkApi from a successful response and handed to Tools.saveProjectCodeToDatabase
     * in loginUser when online. If checkApi fails it keeps its previous value, which is null on a
     * fresh instance.
     */
    private ProjectCode code;

    /**
     * Read from the arguments in onViewCreated. When true, failure toasts use the change-project
     * wording, onResume keeps the inputs locked, and success navigates after a delay to Home or
     * Settings instead of the normal destination.
     */
    private Boolean changedProject = false;
    /**
     * Chooses the destination after a successful project change: HomeFragment when true,
     * SettingsFragment otherwise.
     */
    private Boolean isFromHomeFragment = false;


    private ProgressBar uploadProgressBar;
    private UnAuthorizedEvent unAuthorizedEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        findViews(v);

        Tools.hideStatusBar();
        // On KitKat in landscape, the email field's input type is replaced by the no-suggestions
        // flag alone. Orientation comes from comparing display width and height in
        // getScreenOrientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            emailEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        setListeners();

        // Listeners are already attached, but the field starts false and only changes when the
        // checked state changes, so rememberMe is false after this either way.
        rememberMeSwitch.setChecked(false);

        // These lines rely on the arguments that both factories set.
        emailEditText.setText(getArguments().getString("email"));
        passwordEditText.setText(getArguments().getString("password"));
        projectCodeEditText.setText(getArguments().getString("projectCode"));

        if (getActions() != null) {
            getActions().bottomBar().hide();
        }

        // The IME listener is attached only when all three fields are ListenerEditText instances.
        // After that, IME keys and enter call back into onKeyIme and onKeyEnter.
        if (emailEditText instanceof ListenerEditText && projectCodeEditText instanceof ListenerEditText
                && passwordEditText instanceof ListenerEditText) {
            ((ListenerEditText) emailEditText).setKeyImeChangeListener(this);
            ((ListenerEditText) projectCodeEditText).setKeyImeChangeListener(this);
            ((ListenerEditText) passwordEditText).setKeyImeChangeListener(this);
        }
        // Runs after findViews, which looks up uploadProgressBar.
        setupUploadProgressBar();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both flags are read here rather than in onCreateView, just before the automatic login
        // below may start.
        changedProject = getArguments().getBoolean("loginFragmentWithArgsUsed", false);
        isFromHomeFragment = getArguments().getBoolean("isFromHomeFragment", false);

        // Before logging into a different project, the activity is told to stop processing its
        // queue.
        if (changedProject) {
            if (getActions() != null) {
                getActions().stopProcessingQueue();
            }
        }


        if (changedProject) {
            // Removing the flag from the retained arguments stops a recreated fragment from
            // logging in again. The changedProject field stays true for this instance.
            getArguments().remove("loginFragmentWithArgsUsed");
            // Sends the pre-filled fields through the same onClick validation and login path as a
            // real tap.
            loginButton.performClick();
        }
    }

    private void setupUploadProgressBar() {
        // With a maximum of 10000, the 0-to-10000 animation in setProgressAnimate fills in small,
        // smooth steps.
        uploadProgressBar.setMax(10000);
        Drawable circularProgressDrawable = ContextCompat.getDrawable(IM.context().getApplicationContext(), R.drawable.progress_bar_photo_upload_drawable);
        uploadProgressBar.setProgressDrawable(circularProgressDrawable);

    }


    private void findViews(View v) {
        loginButton = (Button) v.findViewById(R.id.fragment_login_button_login);
        resetPasswordButton = (Button) v.findViewById(R.id.fragment_login_reset_password_button);
        registrationButton = (Button) v.findViewById(R.id.fragment_login_registration);
        emailEditText = (EditText) v.findViewById(R.id.fragment_login_edittext_email);
        passwordEditText = (EditText) v.findViewById(R.id.fragment_login_edittext_password);
        projectCodeEditText = (EditText) v.findViewById(R.id.fragment_login_edittext_projectcode);
        rememberMeSwitch = (SwitchCompat) v.findViewById(R.id.fragment_settings_switch_mobile);
        scrollView = (ScrollView) v.findViewById(R.id.login_scroll);
        aboutView = v.findViewById(R.id.button_about_fotogis);
        uploadProgressBar = (ProgressBar) v.findViewById(R.id.fragment_photo_details_progress_bar);
        // The test strip layout is removed from the layout unless Tools.testStripeVisible is set.
        if (!Tools.testStripeVisible) {
            v.findViewById(R.id.testLayout).setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        loginButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        registrationButton.setOnClickListener(this);
        rememberMeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_login_button_login:
                // Inputs are locked before any check or asynchronous call, so a second tap cannot
                // start a parallel login.
                enableButtons(false);
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String projectCode = projectCodeEditText.getText().toString();


                // The project code is checked before the email, and the email check runs only if
                // the code passes. Each failing check shows its own toast and schedules the
                // re-enable itself.
                if (isProjectIdValid(projectCode)) {
                    if (!isEmailValid(email, projectCode)) {
                        hideAnimation();
                        return;
                    }
                } else {
                    return;
                }

                // When this is reached, the email matched Patterns.EMAIL_ADDRESS (so it is not
                // empty) and the project code has at least 5 characters. In practice, an empty
                // password is what brings the flow here.
                if (email.isEmpty() || password.isEmpty() || projectCode.isEmpty()) {
                    hideAnimation();
                    if (App.isActivityVisible()) {
                        enableButtons(false);
                        // Chooses one of four toasts, online or offline by project-change or
                        // normal login. Each is followed by the delayed re-enable.
                        if (Rest.isDeviceOnline(false)) {
                            if (changedProject) {
                                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_online)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED)));
                            } else {
                                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.login_failed_online)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_WRONG_CREDENTIALS)));
                            }
                        } else {
                            if (changedProject) {
                                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_offline)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED)));
                            } else {
                                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.login_failed_offline)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_WRONG_CREDENTIALS)));
                            }

                        }
                        disableButtonForSomeTime();
                    }

                } else {
                    enableButtons(false);
                    showAnimation();
                    if (Rest.isDeviceOnline(false)) {
                        // tryOnlineLogin runs only as checkApi's callback, so the login request
                        // goes to the server URL resolved for this project code.
                        checkApi(projectCode, () -> tryOnlineLogin(email, password, projectCode));
                        enableButtons(false);
                    } else {
                        // Offline login needs an exact local match on email, password and project
                        // code. A null result becomes an error toast inside loginUser.
                        User user = getOfflineUser(email, password, projectCode);
                        loginUser(user, false);
                        enableButtons(false);
                    }


                }
                break;
            case R.id.fragment_login_reset_password_button:
                if (getActions() != null) {
                    // Pushes the reset-password screen onto the back stack.
                    getActions().navigateTo(ResetPasswordFragment.newInstance(), true);
                }
                break;
            case R.id.fragment_login_registration:
                Uri uri = Uri.parse("https://pro.mapshots.example/register");
                // Opens the registration page in whatever app handles ACTION_VIEW for a web
                // address.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    /**
     * Toggles every input together. False locks the form during requests and toasts, and true is
     * applied only through hideAnimation or the timeout branch of tryOnlineLogin.
     */
    private void enableButtons(boolean isEnable) {
        loginButton.setEnabled(isEnable);
        emailEditText.setEnabled(isEnable);
        passwordEditText.setEnabled(isEnable);
        projectCodeEditText.setEnabled(isEnable);
        rememberMeSwitch.setEnabled(isEnable);
        resetPasswordButton.setEnabled(isEnable);
        registrationButton.setEnabled(isEnable);
    }

    private void showAnimation() {
        uploadProgressBar.setVisibility(View.VISIBLE);
        setProgressAnimate();
    }

    /**
     * A single 300 ms decelerating fill from 0 to the maximum. It does not track real request
     * progress.
     */
    private void setProgressAnimate() {
        ObjectAnimator animation = ObjectAnimator.ofInt(uploadProgressBar, "progress", 0, 10000);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Besides hiding the bar, this re-enables all inputs. It is the common exit from both the
     * success and failure paths, either directly or through disableButtonForSomeTime.
     */
    private void hideAnimation() {
        uploadProgressBar.setVisibility(View.INVISIBLE);
        enableButtons(true);
    }

    /**
     * Handles server rejections only while App reports the activity as visible. The message is
     * tested for the Tools marker substrings in a fixed order, and the first match decides the
     * toast.
     */
    @Subscribe
    public void getMessage(UnAuthorizedEvent unAuthorizedEvent) {
        if (App.isActivityVisible()) {
            enableButtons(false);
            if (unAuthorizedEvent.getMessage().contains(Tools.disabledUser)) {
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.account_blocked)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_ACCOUNT_BLOCKED)));
            } else if (unAuthorizedEvent.getMessage().contains(Tools.deviceLimit)) {
                showToast(IM.context().getResources().getString(R.string.LOGIN_VIEW_DEVICE_NOT_ASSIGN_AND_CANNOT_CHANGE_DEVICE));
            } else if (unAuthorizedEvent.getMessage().contains(Tools.projectNotActive)) {
                showToast(IM.context().getResources().getString(R.string.LOGIN_VIEW_PROJECT_NOT_ACTIVE));
            } else if (unAuthorizedEvent.getMessage().contains(Tools.notSupportedRole)) {
                JSONObject jsonObject = null;
                try {
                    // For the unsupported-role case, the whole message is parsed as JSON and its
                    // "role" value is put into the toast text.
                    jsonObject = new JSONObject(unAuthorizedEvent.getMessage());
                    showToast(IM.context().getResources().getString(R.string.not_supported_role, jsonObject.getString("role")));
                } catch (JSONException e) {
                    // If the message cannot be parsed, a generic event is posted. This same
                    // subscriber receives it and, unless it contains one of the markers, shows the
                    // wrong-credentials or change-project toast from the final branch.
                    EventBus.getDefault().post(new UnAuthorizedEvent("User unauthorized"));
                    e.printStackTrace();
                }
            } else {
                if (changedProject) {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_online)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED)));
                } else {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.login_failed_online)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_WRONG_CREDENTIALS)));
                }
            }
            disableButtonForSomeTime();
        }
    }

    @Subscribe
    public void onKeyboardEvent(KeyboardResizedEvent resizedEvent) {
        if (scrollView != null) {
            // When Ui.visible, called with aboutView and the test of whether the keyboard size is
            // zero or less, returns true, the view scrolls to the top. Otherwise it scrolls so
            // that the login button's bottom edge plus 10 dp is in view.
            if (Ui.visible(aboutView, resizedEvent.getSize() <= 0)) {
                scrollView.smoothScrollTo(0, 0);
            } else {
                scrollView.smoothScrollTo(0, loginButton.getBottom() + Screen.dpToPx(10));
            }
        }
    }

    private void tryOnlineLogin(final String email, final String password, final String projectCode) {
        // Builds a GMT timestamp with the pattern day:month:year hour:minute:second. The same
        // string is sent with the login and also fed to Tools.encodeDevice, and both values go in
        // the request.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String date = sdf.format(new Date());
        String encodedDevice = Tools.encodeDevice(date);
        final Call<Void> call = Rest.getRest().login(email, password, projectCode, Boolean.toString(rememberMe), date, encodedDevice);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only status 200 counts as success, so any other 2xx status goes to the else
                // branch. The typed credentials are saved as a User row so that getOfflineUser can
                // match them later without a network.
                if (response != null && response.code() == 200) {

                    User user = new User(
                    ).setEmail(email).setPassword(password).setProjectCode(projectCode).setRememberMe(rememberMe);
                    user.save();

                    loginUser(user, true);
                    // The GPS threshold is fetched and the rate dialog may be shown only after
                    // loginUser has set the current user, which showRateDialog reads for its
                    // email.
                    Tools.getGPSTreshold();
                    showRateDialog(IM.context());
                } else {
                    // A 401 shows the generic server-error toast. Other statuses are mapped to
                    // coded toasts by resolveResponseCode.
                    if (response != null && (response == null || response.code() == 401)) {
                        showToast(IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR));
                    } else {
                        resolveResponseCode(response.code());
                    }

                }
                // Runs for every response, so inputs are re-enabled and the bar is hidden whatever
                // the status.
                hideAnimation();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // When the host is unreachable or unknown, login falls back to the local database,
                // so previously saved credentials still work.
                if (t instanceof ConnectException || t instanceof UnknownHostException) {
                    User user = getOfflineUser(email, password, projectCode);
                    loginUser(user, false);
                } else if (t instanceof SocketTimeoutException || t instanceof TimeoutException) {
                    // After a timeout the inputs are re-enabled directly, without hiding the
                    // progress bar.
                    showToast(IM.context().getResources().getString(R.string.REQUEST_TIMEOUT_ERROR));
                    enableButtons(true);
                } else {
                    showToast(IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR));
                    hideAnimation();
                }
            }
        });
    }

    /**
     * Resolves the project code on the server and runs onResponse when the code resolves to an API
     * URL or when the request itself fails. A non-successful response or a missing URL instead
     * shows an error and stops the flow.
     */
    private void checkApi(final String code, @NonNull Runnable onResponse) {
        Call<CheckApiResponse> call = Rest.getRest().checkApi(code);
        call.enqueue(new Callback<CheckApiResponse>() {
            @Override
            public void onResponse(Call<CheckApiResponse> call, Response<CheckApiResponse> response) {
                // Success needs both a 2xx status and a non-null apiUrl in the body.
                if (response.isSuccessful() && response.body().getApiUrl() != null) {
                    // The URL is stored in Cfg and Rest is re-initialised from it before
                    // onResponse runs, so the following login call targets that server.
                    Cfg.Api.SERVER.set(response.body().getApiUrl());
                    Rest.init(Cfg.Api.SERVER.get());
                    LoginFragment.this.code = new ProjectCode();
                    LoginFragment.this.code.setApiurl(response.body().getApiUrl());
                    LoginFragment.this.code.setName(response.body().getName());
                    LoginFragment.this.code.setNumber(response.body().getNumber());
                    LoginFragment.this.code.setWeburl(response.body().getWeburl());
                    // Protocol types are flattened into one comma-separated string; for example,
                    // ["a","b"] becomes "a,b".
                    LoginFragment.this.code.setProtocolTypes(TextUtils.join(",", response.body().getProtocolTypes()));
                    onResponse.run();
                } else {
                    if (response != null) {
                        resolveResponseCode(response.code());
                    } else {
                        showToast(IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR));
                    }
                    hideAnimation();
                }
            }

            @Override
            public void onFailure(Call<CheckApiResponse> call, Throwable t) {
                // On a network failure the login still goes ahead against the previously
                // configured server. tryOnlineLogin's own onFailure then falls back to offline
                // login if the host stays unreachable.
                onResponse.run();
            }
        });
    }

    @Nullable
    private User getOfflineUser(String email, String password, String projectCode) {
        // querySingle returns one matching row, or null when none of the three fields match.
        User user = SQLite.select().from(User.class).where(User_Table.email.eq(email)).and(User_Table.password.eq(password)).and(User_Table.projectCode.eq(projectCode)).querySingle();

        return user;
    }

    private void loginUser(User user, boolean isOnlineLogin) {
        getActions().getTypes();
        // On success, the current user is set, data is loaded, the project code is saved when
        // online, and the user is written to preferences, all before any navigation.
        if (user != null) {
            CurrentUserUtils.setCurrentUser(user, isOnlineLogin);
            Tools.loadData();
            // A save is attempted only when the device is online. If the save reports false, a
            // server-error toast is shown but login carries on.
            if (Rest.isDeviceOnline(false) && !Tools.saveProjectCodeToDatabase(code)) {
                showToast(IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR));
            }
            Tools.saveThisUserInPreferences(user);
            // In a normal login, the SD card is checked first. With a measurement id present, the
            // camera opens if its permissions are already granted; otherwise they are requested
            // with request code 1. Without a measurement id, Home opens.
            if (getActions() != null && !changedProject) {
                getActions().checkSDCardStatus(true);
                if (getActions().getMeasurementId() != null) {

                    if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                        getActions().navigateTo(Camera2Fragment.newInstance(), true);
                    } else {
                        Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, 1, getActivity());
                    }
                } else {
                    getActions().navigateTo(HomeFragment.newInstance(), true);
                }
            } else if (getActions() != null && changedProject) {
                enableButtons(false);
                showAnimation();
                // In a project change, the inputs stay locked and the progress bar animates for
                // 400 ms before navigation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (isFromHomeFragment) {
                            getActions().navigateTo(HomeFragment.newInstance(), true);
                        } else {
                            getActions().navigateTo(SettingsFragment.newInstance(), true);
                        }
                    }
                }, 400);
            }

        } else if (IM.context() != null) {
            // With a null user: a failed online login shows wrong credentials; an offline login
            // where the account exists locally also shows wrong credentials; any other case shows
            // the no-internet message.
            if (isOnlineLogin) {
                if (App.isActivityVisible()) {
                    enableButtons(false);
                    if (changedProject) {
                        showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_online)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED)));
                    } else {
                        showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.login_failed_online)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_WRONG_CREDENTIALS)));
                    }
                    disableButtonForSomeTime();
                }
            } else if (!isOnlineLogin && doesAccountExist) {
                if (App.isActivityVisible()) {
                    enableButtons(false);
                    if (changedProject) {
                        showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_project_failed_offline)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_CHANGE_PROJECT_FAILED)));
                    } else {
                        showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.login_failed_offline)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_WRONG_CREDENTIALS)));
                    }
                    disableButtonForSomeTime();
                }

            } else if (App.isActivityVisible()) {
                enableButtons(false);
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.no_internet)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_NO_INTERNET_INFO)));
                disableButtonForSomeTime();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On landscape tablets the window pans instead of resizing for the keyboard. onPause
        // restores resize mode.
        if (getResources().getBoolean(R.bool.is_landscape) && getResources().getBoolean(R.bool.isTablet)) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Registration here pairs with the unregister call in onPause, so events are received only
        // while the fragment is resumed.
        EventBus.getDefault().register(this);
        App.activityResumed();
        // hideAnimation re-enables everything, so during an automatic project-change login the
        // inputs are locked again right after.
        hideAnimation();
        if (changedProject) {
            enableButtons(false);
        }
        getActions().bottomBar().hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        App.activityPaused();
        EventBus.getDefault().unregister(this);

        // Restores the bottom bar that onCreateView and onResume hide.
        getActions().bottomBar().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.rememberMe = checked;
    }

    @Override
    public void onKeyIme(int keyCode, KeyEvent event) {
        // Any IME key event, and the enter key below, hides the status bar again through
        // Tools.hideStatusBar.
        Tools.hideStatusBar();
    }

    @Override
    public void onKeyEnter() {
        Tools.hideStatusBar();
    }

    /**
     * First the email must match Patterns.EMAIL_ADDRESS. When offline, a stored user with this
     * project code and email must also exist, which also sets doesAccountExist. Online, the format
     * check is the only check.
     */
    private boolean isEmailValid(String email, String code) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (App.isActivityVisible()) {
                enableButtons(false);
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.wrong_email_format_login)) + (IM.context().getResources().getString(R.string.WRONG_EMAIL_FORMAT_INFO)));
                disableButtonForSomeTime();
            }
            return false;
        }
        if (!Rest.isDeviceOnline(false)) {

            User user = SQLite.select().from(User.class).where(User_Table.projectCode.eq(code)).and(User_Table.email.eq(email)).querySingle();
            if (user != null) {
                doesAccountExist = true;
                return true;
            } else if (user == null) {
                if (App.isActivityVisible()) {
                    enableButtons(false);
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.no_internet)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_NO_INTERNET_INFO)));
                    disableButtonForSomeTime();
                }
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * The project code must be at least 5 characters; for example, "AB12" fails and "AB123"
     * passes. When offline, a stored user with this code must also exist, or the no-internet toast
     * is shown.
     */
    private boolean isProjectIdValid(String id) {
        if (id.length() < 5) {
            if (App.isActivityVisible()) {
                enableButtons(false);
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.invalid_project_format_login)) + (IM.context().getResources().getString(R.string.WRONG_PROJECT_CODE_FORMAT)));
                disableButtonForSomeTime();
            }
            return false;
        }
        if (!Rest.isDeviceOnline(false)) {
            User user = (SQLite.select().from(User.class).where(User_Table.projectCode.eq(id))).querySingle();
            if (user == null) {
                if (App.isActivityVisible()) {
                    enableButtons(false);
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.no_internet)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_NO_INTERNET_INFO)));
                    disableButtonForSomeTime();
                }
                return false;
            }
            return true;

        }
        return true;
    }

    /**
     * Orientation is taken from the display size, not the configuration. For example, 1080x1920
     * gives portrait, while a square display counts as landscape.
     */
    protected int getScreenOrientation() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (width < height) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Despite the name, this re-enables the form: after 1500 ms it calls hideAnimation. Callers
     * disable the inputs and show a toast just before calling it.
     */
    private void disableButtonForSomeTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAnimation();
            }
        }, 1500);
    }

    private void showToast(String message) {
        // The toast is centred vertically and cancelled after 3000 ms by a Handler on the calling
        // thread's looper.
        final Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 3000);
    }

    /**
     * Minimum stored "count" at which the rate dialog appears. This class never raises the count;
     * it only reads it or resets it to 0.
     */
    private int defaultRateDialogCounter = 2;

    /**
     * Preferences are kept per user in a file named "rateApp-" plus the current email. The dialog
     * is shown only when online, not yet rated, and the count is at least 2, and it cannot be
     * dismissed by tapping outside.
     */
    public void showRateDialog(Context context) {
        if (isOnline(context)) {
            String email = CurrentUserUtils.getUser().getEmail();
            final SharedPreferences settings = context.getSharedPreferences("rateApp-" + email, Context.MODE_PRIVATE);

            boolean rated = settings.getBoolean("isRated", false);
            int count = settings.getInt("count", 0);
            if (!rated && count >= defaultRateDialogCounter) {
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.rate_app_title))
                        .setMessage(context.getResources().getString(R.string.rate_app_message))
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(R.string.rate_app_now),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (context != null) {
                                            // Starts from the market scheme and switches to the
                                            // store's web address when the store app package is
                                            // not installed.
                                            String url = "market://details?id=";

                                            try {
                                                context.getPackageManager().getPackageInfo("com.android.vending", 0).toString();
                                            } catch (PackageManager.NameNotFoundException e) {
                                                url = "https://play.google.com/store/apps/details?id=";
                                                e.printStackTrace();
                                            }

                                            // The app is marked as rated before the store opens,
                                            // so the dialog does not appear again for this email.
                                            settings.edit().putBoolean("isRated", true).apply();
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + context.getPackageName())));
                                        }
                                    }
                                })
                        .setNegativeButton(context.getResources().getString(R.string.rate_app_later),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "Later" resets the count to 0 and leaves the app
                                        // unrated.
                                        settings.edit().putInt("count", 0).putBoolean("isRated", false).apply();
                                    }
                                })
                        .show();
            }
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports being connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * 403, 404, 500 and 502 have their own coded messages. Any other status is shown as "[3" plus
     * the status plus "]": for example, 503 gives "[3503]" with the server-error text, and 418
     * gives "[3418]" with the general error text.
     */
    private void resolveResponseCode(int code) {
        switch (code) {
            case 403:
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.response_api_forbidden)) + (IM.context().getResources().getString(R.string.GENERAL_REQUEST_ERROR_INFO)));
                break;
            case 404:
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.project_code_invalid)) + (IM.context().getResources().getString(R.string.LOGIN_VIEW_WRONG_PROJECT_CODE_NOT_FOUND)));
                break;
            case 500:
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.response_api_server_error)) + (IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR)));
                break;
            case 502:
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.response_api_bad_gateway)) + (IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR)));
                break;
            default:
                if (500 <= code && code < 600) {
                    showToast("[3" + code + "]" + (IM.context().getResources().getString(R.string.REQUEST_SERVER_ERROR)));
                } else {
                    showToast("[3" + code + "]" + (IM.context().getResources().getString(R.string.GENERAL_REQUEST_ERROR_INFO)));
                }

                break;
        }
    }
}
