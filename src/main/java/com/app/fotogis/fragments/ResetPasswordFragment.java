/*
 * Collects a five-character project code and an email address and checks them locally. It then
 * asks the server for that project's API address, points the REST client there, and sends a
 * password-reset request in the device language. While a submission runs, the confirm button and
 * both fields are disabled. A local rejection re-enables them after two seconds; a network outcome
 * re-enables them in its callback. The fragment is registered on EventBus only while resumed, and
 * its own back button posts the OnBackPressedEvent that onBackPressedEvent then handles.
 */
package com.app.fotogis.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.custom.ListenerEditText;
import com.app.fotogis.model.request.PasswordResetRequest;
import com.app.fotogis.model.response.CheckApiResponse;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.tools.Cfg;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, ListenerEditText.KeyImeChange {

    private static int MIN_CHARACTERS_IN_PASSWORD = 8;

    private EditText emailEditText;
    private EditText projectIdEditText;
    private Button confirmButton;
    private ImageButton backButton;

    public static ResetPasswordFragment newInstance(){
        return new ResetPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password, container, false);

        findViews(v);
        setListeners();

        // The bottom bar stays hidden while this screen shows; onBackPressedEvent shows it again
        // when the user leaves.
        if (getActions() != null) {
            getActions().bottomBar().hide();
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores ADJUST_RESIZE, undoing the pan mode onResume may set. Unregistering here pairs
        // with register in onResume, so back events reach this fragment only while it is resumed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a landscape tablet switches to panning; every other configuration keeps the current
        // soft input mode.
        if (getResources().getBoolean(R.bool.is_landscape) && getResources().getBoolean(R.bool.isTablet)) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        EventBus.getDefault().register(this);
    }

    private void findViews(View v) {
        confirmButton = (Button) v.findViewById(R.id.fragment_reset_password_button_confirm);
        projectIdEditText = (EditText) v.findViewById(R.id.fragment_reset_password_edittext_project_code);
        emailEditText = (EditText) v.findViewById(R.id.fragment_reset_password_edittext_email);
        backButton = (ImageButton) v.findViewById(R.id.fragment_manual_photo_back_button);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
        // The IME callbacks are attached only when both fields are ListenerEditText. Otherwise
        // onKeyIme and onKeyEnter are never called.
        if (projectIdEditText instanceof  ListenerEditText && emailEditText instanceof ListenerEditText) {
            ((ListenerEditText) projectIdEditText).setKeyImeChangeListener(this);
            ((ListenerEditText) emailEditText).setKeyImeChangeListener(this);
        }
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Posts an event instead of navigating directly. Because this fragment is registered
            // while resumed, its own onBackPressedEvent receives the event and does the
            // navigation.
            case R.id.fragment_manual_photo_back_button:
                EventBus.getDefault().post(new OnBackPressedEvent(false));
                break;
            case R.id.fragment_reset_password_button_confirm:
                // Disabling first stops repeated taps from starting a second request. Every branch
                // below leads back to toggleEnable(true), either after a delay or in a network
                // callback.
                toggleEnable(false);

                if (Rest.isDeviceOnline(false)) {
                    if (validateUserInputs()) {
                        checkApi(projectIdEditText.getText().toString());
                    } else {
                        enableInputsWithDelay();
                    }
                } else {
                    // Each toast text is a code string built by Tools.codeToString from an integer
                    // resource, followed by the localized message.
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.no_internet_restore_password_step1))
                            + IM.context().getResources().getString(R.string.CHANGE_PASSWORD_NO_INTERNET_INFO));
                    enableInputsWithDelay();
                }
                break;
        }
    }

    /**
     * The Handler is created on the calling thread, which is the UI thread when called from
     * onClick, so toggleEnable runs there 2000 ms later. The inputs stay locked for that time
     * after a rejection.
     */
    private void enableInputsWithDelay() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleEnable(true);
            }
        }, 2000);
    }

    private boolean validateUserInputs() {
        // The code must be exactly 5 characters long, which already excludes an empty one. For
        // example, "1234" gets the project-format toast, while "12345" moves on to the email
        // check. Because the email is checked only after the code passes, at most one toast is
        // shown.
        if (projectIdEditText.getText() != null && !projectIdEditText.getText().toString().isEmpty()
                && projectIdEditText.getText().toString().length() == 5) {
            if (emailEditText.getText() != null && isValidEmail(emailEditText.getText().toString())){
                return true;
            } else {
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.wrong_email_format_restore_password))
                        + IM.context().getResources().getString(R.string.WRONG_EMAIL_FORMAT_INFO));
            }
        } else {
            showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.invalid_project_format_restore_password))
                    + IM.context().getResources().getString(R.string.WRONG_PROJECT_CODE_FORMAT));
        }
        return false;
    }

    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void checkApi(String projectId) {
        final Call<CheckApiResponse> call = Rest.getRest().checkApi(projectId);
        call.enqueue(new Callback<CheckApiResponse>() {
            @Override
            public void onResponse(Call<CheckApiResponse> call, Response<CheckApiResponse> response) {
                // Both an HTTP success and a non-null apiUrl are required; anything else is
                // treated as an unknown project.
                if(response.isSuccessful() && response.body().getApiUrl() != null){
                    // Point the REST client at the project's API server
                    Cfg.Api.SERVER.set(response.body().getApiUrl());
                    // Rest.init is given the value just stored, and the reset request is sent only
                    // after that.
                    Rest.init(Cfg.Api.SERVER.get());

                    // The field texts are read again at callback time. They are still the values
                    // that were validated, because the fields stay disabled until a callback
                    // re-enables them.
                    resetPassword(emailEditText.getText().toString(), projectIdEditText.getText().toString());
                } else {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.restore_password_step1_project_not_found))
                            + IM.context().getResources().getString(R.string.RESTORE_PASSWORD_STEP_1_VIEW_PROJECT_NOT_FOUND));
                    toggleEnable(true);
                }
            }
            @Override
            public void onFailure(Call<CheckApiResponse> call, Throwable t) {
                // A failed lookup tells the user and re-enables the inputs so the user can retry.
                showToast(R.string.general_no_internet_connection_info);
                toggleEnable(true);
            }
        });
    }

    private void resetPassword(String email, String project) {
        // The second argument is the default locale's language code, for example "de" on a German
        // locale.
        final Call<Void> call = Rest.getRest().resetPassword(new PasswordResetRequest(email, project), Locale.getDefault().getLanguage());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.isSuccessful()){
                    showToast(R.string.restore_password_step_1_view_success_info);

                    //Password was reset - message was send. Lets leave the view.
                    if (getActions() != null) {
                        // On success the screen is left through getActions; the toggleEnable(true)
                        // below still runs.
                        getActions().navigateBack();
                    }
                } else if(response.code() == 404) {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.restore_password_step1_not_exiting_user))
                            + IM.context().getResources().getString(R.string.restore_password_step_1_view_account_not_found));
                } else if(response.code() == 401){
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.restore_password_step1_account_blocked))
                            + IM.context().getResources().getString(R.string.restore_password_step_1_view_account_blocked));
                } else {
                    showToast(IM.context().getString(R.string.REQUEST_SERVER_ERROR));
                }
                // Runs after every response branch, including success.
                toggleEnable(true);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showToast(R.string.general_no_internet_connection_info);
                toggleEnable(true);
            }
        });
    }

    /**
     * Both overloads use the application context, so a callback that answers after the screen
     * is left can still show its toast. Both are centered vertically.
     */
    private void showToast(int resource) {
        Toast toast = Toast.makeText(IM.context(), resource, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    private void showToast(String info) {
        Toast toast = Toast.makeText(IM.context(), info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public void onKeyIme(int keyCode, KeyEvent event) {
        // Both IME key events and the enter key hide the status bar again.
        Tools.hideStatusBar();
    }

    @Override
    public void onKeyEnter() {
        Tools.hideStatusBar();
    }

    /**
     * The back button is not toggled, so the user can still leave while a request is pending.
     */
    private void toggleEnable(boolean enable){
        emailEditText.setEnabled(enable);
        projectIdEditText.setEnabled(enable);
        confirmButton.setEnabled(enable);
    }

    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        if (getActions() != null){
            getActions().navigateBack();
            getActions().bottomBar().show();
        }
    }
}
