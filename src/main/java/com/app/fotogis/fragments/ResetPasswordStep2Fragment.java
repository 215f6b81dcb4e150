/*
 * Completes a password reset opened from a link. newInstance(Uri) copies the link's id, token,
 * mail and project query parameters into static fields shared by all instances, and the
 * no-argument newInstance clears them. When the view is created without id, token or project, the
 * screen shows an incorrect-link toast and leaves at once. Confirm validates the two password
 * fields, looks up the project's API address with checkApi, then posts id, token and the new
 * password as JSON through a separate OkHttp client to that address plus "/change_password".
 * OkHttp callbacks are moved onto the main looper before touching views. Success leaves for the
 * home or login screen.
 */
package com.app.fotogis.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.custom.ListenerEditText;
import com.app.fotogis.model.response.CheckApiResponse;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.inverce.mod.core.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordStep2Fragment extends BaseFragment implements View.OnClickListener, ListenerEditText.KeyImeChange {

    /**
     * These are static so they survive from newInstance to onCreateView. Each newInstance call
     * overwrites all four, so the most recent link wins.
     */
    private static String parameterId;
    private static String parameterToken;
    private static String parameterMail;
    private static String parameterProject;
    private EditText password;
    private EditText passwordRepeated;
    private TextView mail;
    private TextView project;
    private Button confirmButton;
    /**
     * Minimum length of each password field; for example, "abc12345" (8 characters) passes the
     * length check.
     */
    private static int MIN_CHARACTERS_IN_PASSWORD = 8;

    public static ResetPasswordStep2Fragment newInstance() {
        parameterId = null;
        parameterToken = null;

        parameterMail = null;
        parameterProject = null;
        return new ResetPasswordStep2Fragment();
    }

    public static ResetPasswordStep2Fragment newInstance(Uri uri) {
        // getQueryParameter returns null for a missing key. For a link carrying only id, token and
        // project, mail stays null and the mail label is left unset.
        parameterId = uri.getQueryParameter("id");
        parameterToken = uri.getQueryParameter("token");

        parameterMail = uri.getQueryParameter("mail");
        parameterProject = uri.getQueryParameter("project");

        return new ResetPasswordStep2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reset_password_step2, container, false);

        findViews(v);
        setListeners();

        // Mail is optional; the other three values are needed for the request. The labels below
        // are still filled after leaveThisFragment, which only starts navigation.
        if(parameterId == null || parameterToken == null || parameterProject == null) {
            showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.restore_password_step2_incorrect_link))
                    + IM.context().getResources().getString(R.string.RESTORE_PASSWORD_STEP_2_VIEW_INCORRECT_LINK_INFO));
            leaveThisFragment();
        }
        if(parameterMail != null) mail.setText(getText(R.string.user) + ": " + parameterMail);
        if(parameterProject != null) project.setText(getText(R.string.restore_password_step_1_view_project_code_placeholder) + ": " + parameterProject);

        if (getActions() != null) {
            getActions().bottomBar().hide();
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews(View v) {
        confirmButton = (Button) v.findViewById(R.id.fragment_reset_password_button_confirm);
        password = (EditText) v.findViewById(R.id.fragment_reset_password_edittext_new_password);
        passwordRepeated = (EditText) v.findViewById(R.id.fragment_reset_password_edittext_repeat_password);
        mail = (TextView) v.findViewById(R.id.fragment_reset_password_text_email);
        project = (TextView) v.findViewById(R.id.fragment_reset_password_text_customer_id);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
        if (password instanceof ListenerEditText && passwordRepeated instanceof ListenerEditText) {
            ((ListenerEditText) password).setKeyImeChangeListener(this);
            ((ListenerEditText) passwordRepeated).setKeyImeChangeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_reset_password_button_confirm:
                toggleEnable(false);

                if (Rest.isDeviceOnline(false)) {
                    if (validatePasswordInputs()) {
                        // Connectivity is checked a second time, with true, after validation. A
                        // failure there only re-enables the inputs after the delay; this branch
                        // shows no toast of its own.
                        if (Rest.isDeviceOnline(true)) {
                            checkApi();
                        } else {
                            enableInputsWithDelay();
                        }
                    } else {
                        enableInputsWithDelay();
                    }
                } else {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.no_internet_restore_password_step2))
                            + IM.context().getResources().getString(R.string.CHANGE_PASSWORD_NO_INTERNET_INFO));
                    enableInputsWithDelay();
                }
                break;
        }
    }

    private void enableInputsWithDelay() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleEnable(true);
            }
        }, 2000);
    }

    private boolean validatePasswordInputs() {
        // Every failed check except the final equality check shows the same format toast. For
        // example, "abc"/"abc" fails on length, while "abcdefgh"/"abcdefgi" passes length and
        // fails equality with the different-passwords toast.
        if (password.getText() != null && passwordRepeated.getText() != null) {
            if (!password.getText().toString().isEmpty() && !passwordRepeated.getText().toString().isEmpty()) {
                if (password.getText().toString().length() >= MIN_CHARACTERS_IN_PASSWORD
                        && passwordRepeated.getText().toString().length() >= MIN_CHARACTERS_IN_PASSWORD ) {
                    if (password.getText().toString().equals(passwordRepeated.getText().toString())) {
                        //All inputs are correct, we can make the call
                        return true;
                    } else {
                        showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.restore_password_step2_different_passwords))
                                + IM.context().getResources().getString(R.string.change_password_view_different_passwords));
                    }
                } else {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.invalid_password_format_change_password))
                            + IM.context().getResources().getString(R.string.wrong_password_format));
                }
            } else {
                showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.invalid_password_format_change_password))
                        + IM.context().getResources().getString(R.string.wrong_password_format));
            }
        } else {
            showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.invalid_password_format_change_password))
                    + IM.context().getResources().getString(R.string.wrong_password_format));
        }
        return false;
    }

    private void checkApi() {
        // Uses the project code from the link. Unlike the first step, nothing is stored in Cfg and
        // Rest is not re-initialized; the URL goes straight to changePassword.
        final Call<CheckApiResponse> call = Rest.getRest().checkApi(parameterProject);
        call.enqueue(new Callback<CheckApiResponse>() {
            @Override
            public void onResponse(Call<CheckApiResponse> call, Response<CheckApiResponse> response) {
                if(response.isSuccessful() && response.body().getApiUrl() != null){
                    changePassword(response.body().getApiUrl());
                } else {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.restore_password_step2_project_not_found))
                            + IM.context().getResources().getString(R.string.RESTORE_PASSWORD_STEP_2_VIEW_PROJECT_NOT_FOUND));
                    toggleEnable(true);
                }
            }
            @Override
            public void onFailure(Call<CheckApiResponse> call, Throwable t) {
                showToast(IM.context().getResources().getString(R.string.general_no_internet_connection_info));
                toggleEnable(true);
            }
        });
    }

    private void changePassword(String apiUrl) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // JSONObject.quote wraps each value in quotes and escapes characters such as " and \, so a
        // password containing a quote still gives valid JSON.
        String json = "{\"id\":" + JSONObject.quote(parameterId) + ", " +
                "\"token\":" + JSONObject.quote(parameterToken) + ", " +
                "\"password\":" + JSONObject.quote(password.getText().toString()) + "}";
        RequestBody body = RequestBody.create(JSON, json);

        // A fresh OkHttpClient is built for this one call. For example, an apiUrl of "base" gives
        // the request URL "base/change_password".
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(apiUrl + "/change_password")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            // Created when the callback object is built, and bound to the main looper because
            // OkHttp calls onFailure and onResponse on its worker threads.
            Handler mainHandler = new Handler(IM.context().getMainLooper());
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        toggleEnable(true);
                        showToast(IM.context().getResources().getString(R.string.general_no_internet_connection_info));
                    }
                });
            }
            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 counts as success; every other code, including other 2xx
                        // codes, gets the incorrect-link message. The toast is posted once more
                        // through backgroundThreadShortToast, so it appears after this main-thread
                        // task finishes.
                        if(response.code() == 200) {
                            backgroundThreadShortToast(
                                    IM.context().getResources().getString(R.string.RESTORE_PASSWORD_STEP_2_VIEW_SUCCESS_INFO));
                            leaveThisFragment();
                        } else {
                            Log.e("response ", "error");
                            backgroundThreadShortToast(
                                    Tools.codeToString(IM.context().getResources().getInteger(R.integer.restore_password_step2_incorrect_link))
                                    + IM.context().getResources().getString(R.string.RESTORE_PASSWORD_STEP_2_VIEW_INCORRECT_LINK_INFO));
                        }
                        toggleEnable(true);
                    }
                });
                // The response is closed on the worker thread right after posting. The posted
                // runnable reads only code(), which needs no body.
                response.close();
            }
        });
    }

    /**
     * Callable from any thread, since the toast is always posted to the main looper; a null
     * message shows nothing.
     */
    public void backgroundThreadShortToast(final String msg) {
        if (msg != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }
    }

    private void leaveThisFragment() {
        if (getActions() != null) {
            // Clearing the intent data removes the reset link from the activity's intent. This
            // runs only when getActions is available.
            IM.activity().getIntent().setData(null);

            // A logged-in user goes to the home screen with the bottom bar restored; anyone else
            // goes to the login screen.
            if (CurrentUserUtils.isLogged()) {
                getActions().bottomBar().show();
                getActions().navigateTo(HomeFragment.newInstance(), false);
            } else {
                getActions().navigateTo(LoginFragment.newInstance(), false);
            }
        }
    }

    /**
     * Locks or unlocks both password fields and the confirm button together. Every path that
     * disables them in onClick reaches a call with true again.
     */
    private void toggleEnable(boolean enable){
        password.setEnabled(enable);
        passwordRepeated.setEnabled(enable);
        confirmButton.setEnabled(enable);
    }

    private void showToast(String info) {
        Toast toast = Toast.makeText(IM.context(), info, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Both IME key events and the enter key hide the status bar again.
     */
    @Override
    public void onKeyIme(int keyCode, KeyEvent event) {
        Tools.hideStatusBar();
    }

    @Override
    public void onKeyEnter() {
        Tools.hideStatusBar();
    }
}
