/*
 * Tests password reset and password change by driving the app with text commands through
 * Start.run, which returns a dump of the resulting screen that shows() or assertTrue checks. A
 * reset first asks for a link with a project code and an e-mail, then uses the link in the mail
 * the server kept to set the new password on the second step. setPassword polls for its toast
 * because that answer is not followed by the driver's wait. Each test launches the app itself, and
 * the server is stopped before and after every test. The change tests log in and go through
 * Settings, and leaveWhileAsking checks that a reply arriving after going back still raises its
 * toast.
 */
package com.app.fotogis.fragments;

import com.app.fotogis.R;
import com.app.fotogis.Start;
import com.app.fotogis.model.User;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.fotogis.fragments.LoginFragmentTest.HOME;
import static com.app.fotogis.fragments.LoginFragmentTest.logIn;
import static com.app.fotogis.fragments.LoginFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.showedToast;

/**
 * Password reset (the link of the server's mail opens its second step) and change from Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * JUnit makes a new instance for every test method, so each test drives its own app.
     */
    private final Start app = new Start();

    @Before
    public void ownServer() {
        // The mails are kept by the server this test starts.
        backend.Server.stop();
    }

    @After
    public void close() throws Exception {
        // Lets any answer still pending be handled before the app is closed and the server
        // stopped.
        app.run("wait");
        app.close();
        backend.Server.stop();
    }

    private void askForLink(String email) throws Exception {
        // Every reset in this class uses project 10001, so only the e-mail decides which answer
        // comes back.
        app.run("type fragment_reset_password_edittext_project_code 10001");
        app.run("type fragment_reset_password_edittext_email " + email);
        app.run("tap fragment_reset_password_button_confirm");
        // The wait lets step one's answer arrive, so the caller can assert its toast straight
        // after.
        app.run("wait");
    }

    /**
     * Step two's answer comes over a client of its own, which the driver's wait does not follow.
     */
    private String setPassword(String password, String repeated, String toast) throws Exception {
        app.run("type fragment_reset_password_edittext_new_password " + password);
        app.run("type fragment_reset_password_edittext_repeat_password " + repeated);
        // Keeps the screen from the tap in case the toast is already there, and each poll below
        // replaces it.
        String screen = app.run("tap fragment_reset_password_button_confirm");
        // Polls at most 40 times at half a second, about 20 seconds, and stops as soon as the
        // expected toast has been shown.
        for (int i = 0; i < 40 && !showedToast(toast); i++) screen = app.run("wait 0.5");
        // The toast text is the failure message, so a timeout names the toast that never came.
        assertTrue(toast, showedToast(toast));
        return screen;
    }

    @Test
    public void resetLinkSetsAPasswordUsableAtTheNextLogin() throws Exception {
        app.launch();
        app.run("tap fragment_login_reset_password_button");
        askForLink("anna.nowak@example.com");
        assertTrue(showedToast("We have sent you an e-mail with a link to set a new password."));
        // Opening the link brings up step two, and that screen must name the account being reset.
        shows("User: anna.nowak@example.com", app.run("open"));
        // A successful second step returns the app to the login screen.
        shows("LoginFragment", setPassword("NewPass2025", "NewPass2025", "Your password has been changed. You can log in now."));
        // Logging in with the new password proves the server stored it.
        shows(HOME, logIn(app, "10001", "anna.nowak@example.com", "NewPass2025", false));
    }

    @Test
    public void resetRefusesUnknownOrBlockedAccountsAndALinkWithAnotherToken() throws Exception {
        app.launch();
        app.run("tap fragment_login_reset_password_button");
        // An unknown e-mail and a blocked account each get their own numbered error (205, 206)
        // instead of a mail.
        askForLink("nobody@example.com");
        assertTrue(showedToast("[205] There is no account with this e-mail in this project."));
        askForLink("piotr.zielinski@example.com");
        assertTrue(showedToast("[206] This account is blocked."));
        askForLink("anna.nowak@example.com");
        // Replaces whatever token the first stored mail carries with a different one, so the
        // opened link holds a token the server never issued.
        app.run("open " + backend.Server.mails().get(0).replaceAll("token=\\w+", "token=0123456789abcdef"));
        // Mismatched passwords are reported with 212 before the token is ever checked.
        setPassword("NewPass2025", "NewPass2026", "[212] The passwords do not match.");
        app.run("wait 2");
        // Matching passwords reach the token check, which fails with 214 and leaves the app on
        // step two.
        shows("ResetPasswordStep2Fragment", setPassword("NewPass2025", "NewPass2025", "[214] The password reset link is invalid or has expired."));
    }

    /**
     * Opens the change form from Settings and fills it, the current password wrong.
     */
    private void fillChangeFormWithAWrongCurrentPassword() throws Exception {
        app.run("tap bar_button_settings");
        app.run("tap fragment_settings_button_change_password");
        // The new and repeated passwords match, so the current password is the only thing that can
        // be refused.
        app.run("type fragment_change_password_edittext_current_password Wrong2024!");
        app.run("type fragment_change_password_edittext_new_password Fresh2025!");
        app.run("type fragment_change_password_edittext_repeat_password Fresh2025!");
    }

    @Test
    public void changeFromSettingsNeedsTheCurrentPassword() throws Exception {
        app.launch();
        logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
        fillChangeFormWithAWrongCurrentPassword();
        app.run("tap fragment_change_password_button_confirm");
        // After the refusal the change form stays on screen.
        shows("ChangePasswordFragment", app.run("wait"));
        assertTrue(showedToast("[224] The current password is incorrect."));
        // Only the current password is retyped; the new and repeated fields keep what was typed
        // before.
        app.run("type fragment_change_password_edittext_current_password Fibre2024!");
        app.run("tap fragment_change_password_button_confirm");
        shows("HomeFragment", app.run("wait"));
        assertTrue(showedToast("Password changed."));
        // The single stored User row must now hold the new password.
        assertEquals("Fresh2025!", SQLite.select().from(User.class).querySingle().getPassword());
    }

    /**
     * Taps the button and goes back before the app hears the server's answer; the screen after.
     */
    private String leaveWhileAsking(int button) throws Exception {
        // Clicks the view directly, without the driver's wait, and goes back at once, so the
        // server's answer arrives after the screen that asked is gone.
        app.top().findViewById(button).performClick();
        app.run("back");
        return app.run("wait");
    }

    @Test
    public void anAnswerAfterLeavingTheScreenStillShowsItsMessage() throws Exception {
        app.launch();
        app.run("tap fragment_login_reset_password_button");
        app.run("type fragment_reset_password_edittext_project_code 10001");
        app.run("type fragment_reset_password_edittext_email nobody@example.com");
        // Going back from the reset screen lands on login, yet the toast for the unknown e-mail
        // must still appear.
        shows("LoginFragment", leaveWhileAsking(R.id.fragment_reset_password_button_confirm));
        assertTrue(showedToast("[205] There is no account with this e-mail in this project."));
        logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
        fillChangeFormWithAWrongCurrentPassword();
        // Going back from the change form lands on Settings.
        shows("SettingsFragment", leaveWhileAsking(R.id.fragment_change_password_button_confirm));
        assertTrue(showedToast("[224] The current password is incorrect."));
    }
}
