/*
 * Drives the app through Start with text steps and checks the screen text each step returns, along
 * with the photos stored with DBFlow. The photo helper is shared by the first two tests: it logs
 * in, opens the camera and takes a photo through the wizard, with each test's own steps slipped in
 * before the shutter. The backend server and the app are closed around every test, so a test never
 * inherits a running server or open screens.
 */
package com.app.fotogis.activities;

import com.app.fotogis.Start;
import com.app.fotogis.model.Photo;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.fotogis.fragments.WorkTimeTest.logIn;
import static com.app.fotogis.fragments.LoginFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the app does beside the user's screens: connectivity, the supported-version check, the
 * measuring app's round trip.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Start app = new Start();

    @Before
    @After
    public void close() {
        app.close();
        backend.Server.stop();
    }

    /**
     * Logs in, gives the camera its permissions and takes one photo of a pole, submitted from the
     * wizard; the screen after.
     */
    private String photo(String... before) throws Exception {
        logIn(app);
        app.run("location 52.2297 21.0122");
        app.run("tap fragmnet_home_button_camera");
        app.run("grant");
        // The caller's steps run after the permission grant and before the fixed
        // shutter-and-wizard sequence.
        for (String step : before) app.run(step);
        for (String step : new String[]{"tap fragment_camera_button_take_picture", "wait", "tap fragment_photo_wizard_ok_button", "tap Pole",
                "tap build_phase_bar_left_button", "type fragment_build_type_description pole base", "tap fragment_photo_wizard_ok_button"}) {
            app.run(step);
        }
        return app.run("wait");
    }

    @Test
    public void connectionComingBackSendsTheWaitingPhotos() throws Exception {
        // The steps tap the camera button again and then cut the network, so the photo is saved
        // offline and the toast promises a later send; back on home it is counted as not
        // synchronized.
        shows("toast: Photo saved. It will be sent when the device is online.", photo("tap fragmnet_home_button_camera", "wait", "network off"));
        shows("fragment_home_textview_notsynchronized AppCompatTextView \"1\"", app.run("back"));
        assertFalse(SQLite.select().from(Photo.class).querySingle().isSynchronized());

        app.run("network on");
        shows("fragment_home_textview_synchronized AppCompatTextView \"1\"", app.run("wait"));
        assertTrue(SQLite.select().from(Photo.class).querySingle().isSynchronized());
    }

    @Test
    public void measuringAppGetsItsLineBackAfterThePhotosAreSubmitted() throws Exception {
        // The measuring app is installed and launched with its two values before the shutter;
        // after the submit, the screen reports that app in front, carrying the same line id.
        String back = photo("install eu.ngnitsolutions.fttx.mtool", "launch measurementId=42L localLineId=line-7", "wait");
        shows("--- another app is open: android.intent.action.MAIN", back);
        shows("localLineId=line-7", back);
        Photo photo = SQLite.select().from(Photo.class).querySingle();
        assertEquals("42 line-7", photo.getMeasurementId() + " " + photo.getLineId());
    }

    @Test
    public void versionBelowTheServersMinimumMustBeUpdatedAndBelowTheRecommendedOneMayBe() throws Exception {
        // With no stored user, the plain launch stops at login with no dialog; the seeded version
        // record is then edited in place between launches.
        CurrentUserUtils.logout();
        backend.Server.start();
        JsonObject version = backend.Server.seed().getAsJsonArray("clientVersions").get(0).getAsJsonObject();
        String login = app.launch();
        assertFalse(login, login.contains("dialog:"));

        version.addProperty("recommendedVersion", 528);
        String offer = app.run("launch");
        shows("A new version of the app is available. Please update it.", offer);
        shows("Later", offer);
        app.run("button Later");

        // Once the minimum is raised too, the dialog has no Later button, and back leaves it
        // showing.
        version.addProperty("minVersion", 528);
        String required = app.run("launch");
        shows("This version of the app is no longer supported. Please update it.", required);
        assertFalse(required, required.contains("Later"));
        shows("no longer supported", app.run("back"));
    }
}
