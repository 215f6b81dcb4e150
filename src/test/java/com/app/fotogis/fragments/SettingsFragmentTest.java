/*
 * Tests Settings (logout, project change, switches, photo resolution, save location) and project
 * change from Home, driving the app with text commands and checking screen dumps, stored rows and
 * files. Start.Card is registered as a Robolectric shadow for every test. close waits, closes the
 * app and stops the server after each test.
 */
package com.app.fotogis.fragments;

import android.os.Environment;

import com.app.fotogis.Start;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static com.app.fotogis.fragments.LoginFragmentTest.HOME;
import static com.app.fotogis.fragments.LoginFragmentTest.logIn;
import static com.app.fotogis.fragments.LoginFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.showedToast;

/**
 * Settings: logout, change project (also from Home), the switches and the photo resolution.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Card.class)
public class SettingsFragmentTest {
    private final Start app = new Start();

    @After
    public void close() throws Exception {
        // Lets pending answers be handled before the app is closed.
        app.run("wait");
        app.close();
        backend.Server.stop();
    }

    @Test
    public void rememberedUserStaysAcrossRestartUntilLogout() throws Exception {
        app.launch();
        // The last argument true keeps the user across restarts, as the restart below shows.
        logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", true);
        // With the remembered user, a restart opens straight on Home.
        shows(HOME, app.run("restart"));
        app.run("tap bar_button_settings");
        app.run("tap fragment_settings_button_logout");
        shows("LoginFragment", app.run("button positive"));
        // After logout, a restart shows login with the e-mail still filled in, and no user is
        // logged in.
        shows("fragment_login_edittext_email ListenerEditText \"anna.nowak@example.com\"", app.run("restart"));
        assertFalse(CurrentUserUtils.isLogged());
    }

    @Test
    public void changeProjectLogsInToThePickedOneOnlineOrOffline() throws Exception {
        app.launch();
        logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
        app.run("tap fragmnet_home_project_name");
        app.run("wait");
        // Picking a project from Home logs into it, and Home then shows its code and name.
        app.run("pick Street Lighting Krakow (10002)");
        shows("\"10002 Street Lighting Krakow\"", app.run("wait 3"));
        assertTrue(showedToast("Project changed."));
        app.run("tap bar_button_settings");
        app.run("tap fragment_settings_button_change_project");
        // The list from Settings also offers the project the user left.
        shows("Fibre Rollout Warsaw (10001)", app.run("wait"));
        app.run("pick Cabinet Survey Berlin (10003)");
        shows("Change project ( 10003 )", app.run("wait 3"));
        // Offline the projects come from those stored, and the login from the stored user.
        app.run("network off");
        app.run("tap fragment_settings_button_change_project");
        String dialog = app.run("wait");
        shows("Street Lighting Krakow (10002)", dialog);
        assertFalse(dialog.contains("(10003)"));
        app.run("pick Fibre Rollout Warsaw (10001)");
        shows("Change project ( 10001 )", app.run("wait 3"));
        // The stored user now belongs to the project picked offline.
        assertEquals("10001", CurrentUserUtils.getUser().getProjectCode());
    }

    @Test
    public void switchesAndResolutionAreKeptAcrossRestart() throws Exception {
        app.launch();
        // The user is remembered, so the restart below returns to a logged-in app.
        logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", true);
        app.run("tap bar_button_settings");
        app.run("tap fragment_settings_button_photo_resolution");
        app.run("pick Resolution [4:3] : 4032x3024");
        assertTrue(showedToast("Photo resolution changed."));
        app.run("tap fragment_settings_switch_mobile");
        app.run("tap fragment_settings_switch_saved_mode");
        app.run("tap fragment_settings_switch_resync");
        // Each tap flipped its setting, and the restart checks that every new value was stored.
        app.run("restart");
        app.run("tap bar_button_settings");
        String screen = app.run("tap fragment_settings_button_photo_resolution");
        // The resolution list marks the picked entry, and the three switches show their flipped
        // states.
        shows("\"Resolution [4:3] : 4032x3024\" [checked]", screen);
        shows("fragment_settings_switch_mobile SwitchCompat \"\" [unchecked]", screen);
        shows("describe them later\" [checked]", screen);
        shows("\"Allow sending photos again\" [checked]", screen);
    }

    @Test
    public void saveOnSdCardMovesThePhotoFilesAndRows() throws Exception {
        app.launch();
        // Adds a second external storage, so getExternalFilesDirs returns the card at index 1.
        app.run("sdcard");
        logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
        File internal = app.top().getExternalFilesDir(Environment.DIRECTORY_PICTURES), card = app.top().getExternalFilesDirs(Environment.DIRECTORY_PICTURES)[1];
        // Writes two photos, at timestamps 1000 and 2000, each with a one-byte image and
        // thumbnail, and saves their rows pointing at the internal folder.
        for (long t : new long[]{1000, 2000}) {
            Files.write(new File(internal, t + ".jpg").toPath(), new byte[]{1});
            Files.write(new File(internal, t + "_thumbnail.jpg").toPath(), new byte[]{2});
            new Photo().setUserEmail("anna.nowak@example.com").setProjectCode("10001").setCreationDateTimestamp(t).setCreationState(2)
                    .setImageFilePath(internal + "/" + t + ".jpg").setImageThumbnailPath(internal + "/" + t + "_thumbnail.jpg").save();
        }
        app.run("tap bar_button_settings");
        // The first toggle moves the photos to the card, and the second moves them back to
        // internal storage.
        for (File to : new File[]{card, internal}) {
            app.run("tap fragment_settings_switch_save_location");
            // Rows are read in timestamp order: 1000, then 2000.
            for (Photo photo : SQLite.select().from(Photo.class).orderBy(Photo_Table.creationDateTimestamp, true).queryList()) {
                File image = new File(to, photo.getCreationDateTimestamp() + ".jpg");
                // The row's image path points at the new folder, and the row's flag matches the
                // folder.
                assertEquals(image.getPath(), photo.getImageFilePath());
                assertEquals(to == card, photo.isSavedOnSDCard());
                assertTrue(image.isFile() && new File(photo.getImageThumbnailPath()).isFile());
                // The file is gone from the folder it was moved from.
                assertFalse(new File(to == card ? internal : card, image.getName()).exists());
            }
        }
    }

    @Test
    public void changeProjectTellsWhenTheServerFailsToListTheProjects() throws Exception {
        backend.Server.stop();
        app.launch();
        logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
        // A project the server no longer has makes its list of the user's projects fail (500).
        JsonObject anna = backend.Server.seed().getAsJsonArray("users").get(0).getAsJsonObject();
        // Adds project 99999 to the first seeded user's projects.
        anna.getAsJsonArray("projects").add(99999);
        String tapped = app.run("tap fragmnet_home_project_name"), home = app.run("wait");
        // The toast may show on the tap or after the wait, so both screens are searched together.
        shows("toast: [107] The project could not be changed.", tapped + home);
        // After the failure, Home must not show activity_home_animation.
        assertFalse(home, home.contains("activity_home_animation"));
        app.run("tap bar_button_settings");
        tapped = app.run("tap fragment_settings_button_change_project");
        String settings = app.run("wait");
        shows("toast: [107] The project could not be changed.", tapped + settings);
        // The Settings button still names the old project 10001.
        shows("\"Change project ( 10001 ) \"\n", settings);
    }
}
