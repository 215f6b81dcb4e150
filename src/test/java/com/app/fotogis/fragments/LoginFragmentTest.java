/*
 * Logs in through the login form and checks what each outcome leaves behind. A successful online
 * login stores the user and the project's keywords, codes, tags and types, sets the server address
 * and opens Home. Each refusal keeps the login screen and shows its own toast. Offline, only an
 * account already stored on the device can log in. A connection that fails with an I/O error shows
 * a server error and gives back a usable form. The static helpers logIn and shows are also used by
 * the other screen tests.
 */
package com.app.fotogis.fragments;

import com.app.fotogis.Start;
import com.app.fotogis.model.HelpMeCode;
import com.app.fotogis.model.Keyword;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.Tag;
import com.app.fotogis.model.Type;
import com.app.fotogis.model.Type_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Cfg;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login through the login screen against the server stand-in, online and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    /**
     * Home's project header as the screen dump shows it once project 10001 is loaded.
     */
    static final String HOME = "fragmnet_home_project_name AppCompatTextView \"10001 Fibre Rollout Warsaw\"";
    private final Start app = new Start();

    /**
     * Types the form and taps the button (remember me switched on first if asked); the screen after.
     */
    static String logIn(Start app, String project, String email, String password, boolean remember) throws Exception {
        app.run("type fragment_login_edittext_projectcode " + project);
        app.run("type fragment_login_edittext_email " + email);
        app.run("type fragment_login_edittext_password " + password);
        if (remember) app.run("tap fragment_settings_switch_mobile");
        app.run("tap fragment_login_button_login");
        // Returns the screen after waiting, so that the callers can check where the login landed.
        return app.run("wait 2");
    }

    public static void shows(String text, String screen) {
        // The whole screen is the failure message, so a failed check prints what was shown
        // instead.
        assertTrue(screen, screen.contains(text));
    }

    @After
    public void close() throws Exception {
        // Lets pending work finish before the app is closed and the server stopped.
        app.run("wait");
        app.close();
        backend.Server.stop();
    }

    @Test
    public void onlineLoginStoresTheUserLoadsTheProjectAndOpensHome() throws Exception {
        app.launch();
        shows(HOME, logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false));
        assertEquals("https://api.app-backend.example", Cfg.Api.SERVER.get());
        User user = SQLite.select().from(User.class).querySingle();
        // The password is stored as typed; the offline test instead saves such a user directly.
        assertEquals("Fibre2024!", user.getPassword());
        assertTrue(user.hasProjects() && user.isWorkTimeModuleAvailable());
        assertEquals("WORKER", CurrentUserUtils.getCurrentUserRole());
        assertEquals(25, CurrentUserUtils.getMinimumAccuracy());
        // The three counts are joined into one string so that a single assertion shows all of
        // them.
        assertEquals("5 2 3", SQLite.selectCountOf().from(Keyword.class).count() + " " + SQLite.selectCountOf().from(HelpMeCode.class).count()
                + " " + SQLite.selectCountOf().from(Tag.class).count());
        assertEquals(4, SQLite.selectCountOf().from(Type.class).where(Type_Table.loadedImages.eq(8)).count());
        assertEquals("ALB,NOKIA", SQLite.select().from(ProjectCode.class).querySingle().getProtocolTypes());
    }

    @Test
    public void eachRefusalShowsItsMessage() throws Exception {
        // Each row holds the project code, e-mail, password and the toast that must follow; every
        // attempt must leave the app on the login screen.
        String[][] cases = {
                {"1000", "anna.nowak@example.com", "Fibre2024!", "[105] Wrong project code format."},
                {"10001", "anna.nowak", "Fibre2024!", "[104] Enter a valid e-mail address."},
                {"99999", "anna.nowak@example.com", "Fibre2024!", "[3404] Project not found. Check the project code."},
                {"10001", "anna.nowak@example.com", "Wrong2024!", "[101] Wrong e-mail, password or project code."},
                {"10001", "piotr.zielinski@example.com", "Fibre2024!", "[106] This account is blocked."},
                {"10001", "maria.wisniewska@example.com", "Fibre2024!", "The role ACCOUNTANT is not supported in the mobile app."},
                {"10001", "tomasz.lis@example.com", "Fibre2024!", "This device is not assigned to your account and the limit of device changes has been reached."},
                {"10004", "jan.kowalski@example.com", "Lampa2024!", "This project is not active."}};
        app.launch();
        for (String[] c : cases) {
            shows("LoginFragment", logIn(app, c[0], c[1], c[2], false));
            assertTrue(c[3], ShadowToast.showedToast(c[3]));
        }
        // None of the refused attempts may leave a user logged in.
        assertFalse(CurrentUserUtils.isLogged());
    }

    @Test
    public void offlineLoginNeedsTheStoredUser() throws Exception {
        // The stored user is saved straight to the database, as if this account had logged in on
        // this device before.
        new User().setEmail("anna.nowak@example.com").setPassword("Fibre2024!").setProjectCode("10001").save();
        app.launch();
        app.run("network off");
        logIn(app, "10001", "anna.nowak@example.com", "Wrong2024!", false);
        // Offline, a wrong password for the stored account gives code 102, while the online
        // refusal gives 101.
        assertTrue(ShadowToast.showedToast("[102] Wrong e-mail, password or project code."));
        logIn(app, "10001", "jan.kowalski@example.com", "Lampa2024!", false);
        // An account not stored on the device cannot log in offline.
        assertTrue(ShadowToast.showedToast("[103] No internet connection. Offline you can log in only with an account already used on this device."));
        shows("HomeFragment", logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false));
        assertEquals("anna.nowak@example.com", CurrentUserUtils.getUser().getEmail());
    }

    @Test
    public void aLoginFailingWithAnotherErrorTellsTheUserAndFreesTheForm() throws Exception {
        app.launch();
        backend.Server.stop();
        // Something at the server's address closes each connection before TLS: an I/O error, not offline.
        try (ServerSocket server = new ServerSocket(443, 50, InetAddress.getByName("api.app-backend.example"))) {
            new Thread(() -> {
                try {
                    while (true) server.accept().close();
                } catch (IOException closed) {
                }
            }).start();
            String screen = logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
            // The login button is back with its "Log in" label, so the form can be used again
            // after the error.
            shows("fragment_login_button_login AppCompatButton \"Log in\"\n", screen);
            assertTrue(ShadowToast.showedToast("Server error. Please try again later."));
        }
    }
}
