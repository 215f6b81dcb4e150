/*
 * Exercises Home's web map button under Robolectric, with Start.Page shadowing the web view so
 * that each screen dump reports the opened page address, its cookie, the local storage entries it
 * was given and how often it reloaded. Each test logs in through WorkTimeTest.logIn or
 * LoginFragmentTest.logIn, taps the map text view and matches the dump with
 * LoginFragmentTest.shows. The two failure cases are a project whose weburl is cleared and a login
 * made after the backend server was stopped, and both must end in the same "log in again" toast.
 */
package com.app.fotogis.fragments;

import com.app.fotogis.Start;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.google.gson.JsonNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.app.fotogis.fragments.WorkTimeTest.logIn;
import static com.app.fotogis.fragments.LoginFragmentTest.shows;
import static org.junit.Assert.assertFalse;

/**
 * Home's web map button: the project's page in the device's web view (Start.Page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Page.class)
public class WebMapTest {
    /**
     * JUnit builds a new instance for each test method, so every test drives a fresh Start.
     */
    private final Start app = new Start();

    @After
    public void close() {
        app.close();
        backend.Server.stop();
    }

    @Test
    public void projectPageOpensWithTheSessionAndLoginDataAndRefreshesOnPull() throws Exception {
        logIn(app);
        String map = app.run("tap fragment_home_textview_webmap");
        // The address ends in the project number 10001 used by logIn, and only the cookie's
        // SESSION name is matched, not its value.
        shows("page \"https://api.app-backend.example/map/10001/mobile_map\" cookie \"SESSION=", map);
        shows("storage {ngStorage-email=\"anna.nowak@example.com\", ngStorage-loggedIn=\"true\", ngStorage-isActiveProject=\"true\", "
                + "ngStorage-role=\"WORKER\", ngStorage-urlBe=\"https://api.app-backend.example/\"} reloads 1", map);
        shows("\"Fibre Rollout Warsaw (10001) Signed in as anna.nowak@example.com", map);
        // Pulling the web view reloads it once more, taking the count from 1 to 2.
        shows("reloads 2", app.run("pull webview"));
        shows("HomeFragment", app.run("back"));
    }

    @Test
    public void projectWithoutAMapAddressAsksToLogInAgain() throws Exception {
        CurrentUserUtils.logout();
        app.launch();
        // The seed is edited after launch but before the login, so the login's project data
        // carries a null weburl.
        backend.Server.seed().getAsJsonArray("projects").get(0).getAsJsonObject().add("weburl", JsonNull.INSTANCE);
        LoginFragmentTest.logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
        String map = app.run("tap fragment_home_textview_webmap");
        shows("toast: The map cannot be shown. Please log in again.", map);
        // Besides the toast, no page with the map path may have been opened.
        assertFalse(map, map.contains("mobile_map"));
    }

    @Test
    public void mapAfterALoginWhileTheServerCannotBeReachedAsksToLogInAgain() throws Exception {
        logIn(app);
        app.run("restart");
        // The server is stopped after the restart, so the second login runs while the server
        // cannot be reached.
        backend.Server.stop();
        LoginFragmentTest.logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
        shows("toast: The map cannot be shown. Please log in again.", app.run("tap fragment_home_textview_webmap"));
    }
}
