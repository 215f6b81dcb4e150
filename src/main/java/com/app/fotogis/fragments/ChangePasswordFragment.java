/*
 * Lets a user change their password. The three fields are validated on the device, then sent to
 * the server through an asynchronous Retrofit call; on success the stored user record gets the new
 * password and the app navigates home. The form is disabled from the confirm tap until validation
 * fails, the device is found offline, or the call returns, which blocks repeated taps. While
 * resumed, the fragment is registered on the default EventBus for keyboard-size and back events,
 * which show or hide the bottom bar and scroll the form. The back button posts the back event that
 * this same fragment handles.
 */
package com.app.fotogis.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.custom.ListenerEditText;
import com.app.fotogis.model.User;
import com.app.fotogis.model.request.PasswordChangeRequest;
import com.app.fotogis.modules.bus.events.KeyboardResizedEvent;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.inverce.mod.core.Screen;
import com.inverce.mod.core.Ui;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, ListenerEditText.KeyImeChange {
    private EditText currentPassword;
    private EditText newPassword;
    private EditText newPasswordConfirmation;
    private ScrollView scrollView;
    private Button confirmButton;
    private ImageButton backButton;
    /**
     * The minimum length applies to all three fields, including the current password, so a
     * 7-character entry in any of them fails validation.
     */
    private static int MIN_CHARACTERS_IN_PASSWORD = 8;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        findViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In landscape, pan mode keeps the window size and shifts the content instead of resizing
        // it. onPause restores resize mode unconditionally.
        if (getResources().getBoolean(R.bool.is_landscape)) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (getActions() != null) {
            getActions().bottomBar().show();
        }
        // Re-enables the form on every resume, so a form left disabled by a pending request when
        // the fragment paused becomes usable again.
        setEnabled(true);
        // This registration and the unregistration in onPause must stay paired, because EventBus
        // rejects a second register call for the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        EventBus.getDefault().unregister(this);
    }

    private void findViews(View view) {
        confirmButton = (Button) view.findViewById(R.id.fragment_change_password_button_confirm);
        currentPassword = (EditText) view.findViewById(R.id.fragment_change_password_edittext_current_password);
        newPassword = (EditText) view.findViewById(R.id.fragment_change_password_edittext_new_password);
        newPasswordConfirmation = (EditText) view.findViewById(R.id.fragment_change_password_edittext_repeat_password);
        scrollView = (ScrollView) view.findViewById(R.id.fragment_change_password_scroll);
        backButton = (ImageButton) view.findViewById(R.id.fragment_manual_photo_back_button);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
        // IME listeners are attached only when all three fields are ListenerEditText. If any field
        // is not, none of them gets a listener and their key events won't hide the status bar.
        if (currentPassword instanceof ListenerEditText
                && newPassword instanceof ListenerEditText
                && newPasswordConfirmation instanceof ListenerEditText) {
            ((ListenerEditText)currentPassword).setKeyImeChangeListener(this);
            ((ListenerEditText)newPassword).setKeyImeChangeListener(this);
            ((ListenerEditText)newPasswordConfirmation).setKeyImeChangeListener(this);
        }
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_change_password_button_confirm: {
                // The form is disabled before any check. Each failing branch below re-enables it,
                // while the request path leaves it disabled until the callback re-enables it.
                setEnabled(false);
                if (Rest.isDeviceOnline(false)) {
                    if (validatePasswordInputs()) {
                        if (scrollView != null) {
                            // Hides the keyboard for whichever view inside the scroll view
                            // currently has focus.
                            Ui.hideSoftInput(scrollView.findFocus());
                        }
                        changePassword(currentPassword.getText().toString(), newPassword.getText().toString());
                    } else {
                        setEnabled(true);
                    }
                } else {
                    // The toast text is the Tools.codeToString result for an integer resource
                    // followed directly by a message string, with no separator added here.
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.no_internet_change_password))
                            + IM.context().getResources().getString(R.string.CHANGE_PASSWORD_NO_INTERNET_INFO));
                    setEnabled(true);
                }
                break;
            }
            case R.id.fragment_manual_photo_back_button: {
                // The fragment is itself subscribed, so this event comes back to
                // onBackPressedEvent. With EventBus's default posting mode, that delivery happens
                // synchronously on this thread.
                EventBus.getDefault().post(new OnBackPressedEvent(false));
                break;
            }
        }
    }

    private void setEnabled(boolean bool) {
        confirmButton.setEnabled(bool);
        currentPassword.setEnabled(bool);
        newPassword.setEnabled(bool);
        newPasswordConfirmation.setEnabled(bool);
    }

    /**
     * Checks run in order: text not null, not empty, at least the minimum length, then the new and
     * repeated passwords equal. Only a mismatch gets its own message; every other failure shows
     * the format message. Example: new "abcdefgh" and repeat "abcdefgi" both pass the 8-character
     * check but fail equality, so the different-passwords toast appears and false is returned.
     */
    private boolean validatePasswordInputs() {
        if (currentPassword.getText() != null
                && newPassword.getText() != null
                && newPasswordConfirmation.getText() != null) {
            // An empty field fails here with the same message the length check would give, since a
            // length of 0 is below the minimum anyway.
            if (!currentPassword.getText().toString().isEmpty() && !newPassword.getText().toString().isEmpty() && !newPasswordConfirmation.getText().toString().isEmpty()) {
                if (currentPassword.getText().toString().length() >= MIN_CHARACTERS_IN_PASSWORD && newPassword.getText().toString().length() >= MIN_CHARACTERS_IN_PASSWORD && newPasswordConfirmation.getText().toString().length() >= MIN_CHARACTERS_IN_PASSWORD) {
                    if (newPassword.getText().toString().equals(newPasswordConfirmation.getText().toString())) {
                        return true;
                    } else {
                        showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_password_different_passwords))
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

    @Subscribe
    public void onKeyboardEvent(KeyboardResizedEvent keyboardResizedEvent) {
        if (scrollView != null) {
            // A size of zero or less is treated as the keyboard being closed: the bottom bar comes
            // back and the form scrolls to the top.
            if (keyboardResizedEvent.getSize() <= 0) {
                if (getActions() != null) {
                    getActions().bottomBar().show();
                }
                scrollView.smoothScrollTo(0, 0);
            } else {
                if (getActions() != null) {
                    getActions().bottomBar().hide();
                }
                // Scrolls to the confirm button's bottom edge within its parent plus 10dp in
                // pixels. For example, a bottom of 600px at density 2.0 gives an offset of 620px.
                scrollView.smoothScrollTo(0, confirmButton.getBottom() + Screen.dpToPx(10));
            }
        }
    }

    private void changePassword(final String currentPasswordString, final String newPasswordString) {
        Call<Void> changePasswordCall =
                Rest.getRest().changePassword(new PasswordChangeRequest(currentPasswordString, newPasswordString));
        // enqueue runs the request off the calling thread. Retrofit on Android delivers these
        // callbacks on the main thread, so the callbacks touch views directly.
        changePasswordCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Keeps the local user record's password in line with the one the server just
                    // accepted. This is skipped when no current user is loaded.
                    User user = CurrentUserUtils.getUser();
                    if (user != null) {
                        user.setPassword(newPasswordString);
                        user.update();
                    }

                    showToast(R.string.change_password_view_success);

                    if (getActions() != null) {
                        // setEnabled(true) below still runs after this navigation.
                        getActions().navigateTo(HomeFragment.newInstance(), true);
                    }
                } else if (response.code() == 404) {
                    showToast(Tools.codeToString(IM.context().getResources().getInteger(R.integer.change_password_incorrect_password))
                            + IM.context().getResources().getString(R.string.CHANGE_PASSWORD_VIEW_OLD_PASSWORD_INCORRECT));
                } else {
                    showToast(IM.context().getString(R.string.REQUEST_SERVER_ERROR));
                }
                setEnabled(true);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Any transport failure, not only a lost connection, ends with the no-connection
                // message and a re-enabled form.
                showToast(R.string.general_no_internet_connection_info);
                setEnabled(true);
            }
        });
    }

    /**
     * Both overloads show a short toast centered vertically. This one takes a string resource id
     * and the other takes ready-made text.
     */
    private void showToast(int resId) {
        Toast toast = Toast.makeText(IM.context(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(IM.context(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public void onKeyIme(int keyCode, KeyEvent event) {
        // Both IME callbacks, a key event and the enter action, only re-hide the status bar.
        Tools.hideStatusBar();
    }

    @Override
    public void onKeyEnter() {
        Tools.hideStatusBar();
    }

    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        // Navigates back, brings back the bottom bar that the keyboard handler may have hidden,
        // and closes the keyboard. Nothing happens when getActions returns null.
        if (getActions() != null) {
            getActions().navigateBack();
            getActions().bottomBar().show();
            Tools.hideSoftKeyboard(getContext(), getView());
        }
    }
}
