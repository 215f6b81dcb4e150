/*
 * Drives the whole app through Start with text steps, from login to the camera, the photo wizard
 * and the send, then checks the stored Photo rows, their files and the screens the steps return.
 * The static helpers login, camera and describeAndSend are shared with other tests and are used
 * here in that order: log in, stand somewhere and open the camera, then fill and send the wizard's
 * form. photos lists rows oldest first, so indexes follow the order the photos were taken.
 */
package com.app.fotogis.fragments;

import android.content.Context;
import android.view.View;

import com.app.fotogis.R;
import com.app.fotogis.Start;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.jobScheduller.NotificationJob;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.evernote.android.job.JobManager;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a photo, describing it in the wizard and sending it, as a user does from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private final Start app = new Start();

    @Before
    public void noUser() {
        CurrentUserUtils.logout();
    }

    @After
    public void close() {
        app.close();
        backend.Server.stop();
    }

    /**
     * Starts the app and logs in to the project.
     */
    public static void login(Start app, String project) throws Exception {
        app.launch();
        LoginFragmentTest.logIn(app, project, "anna.nowak@example.com", "Fibre2024!", false);
    }

    /**
     * Stands at a Warsaw street whose fix has this accuracy and opens the camera; gives its screen.
     */
    public static String camera(Start app, int accuracy) throws Exception {
        app.run("location 52.2297 21.0122 " + accuracy);
        app.run("address ul. Marszałkowska 10, 00-001 Warszawa");
        String screen = app.run("tap bar_button_camera");
        // The first open may stop at a permission prompt; after the grant, the camera button is
        // tapped again to reach the camera itself.
        if (!screen.contains("permission request:")) return screen;
        app.run("grant");
        return app.run("tap bar_button_camera");
    }

    /**
     * In the wizard's form: a type, a phase button, a description; sends; gives the screens after.
     */
    public static String describeAndSend(Start app, String type, String phase, String description) throws Exception {
        app.run("tap " + type);
        app.run("tap " + phase);
        app.run("type fragment_build_type_description " + description);
        // Both screens are joined so that callers can find a toast shown by either the tap or the
        // wait.
        return app.run("tap fragment_photo_wizard_ok_button") + app.run("wait");
    }

    private static List<Photo> photos() {
        // Ascending creation time makes index 0 the first photo taken and index 1 the next.
        return SQLite.select().from(Photo.class).orderBy(Photo_Table.creationDateTimestamp, true).queryList();
    }

    @Test
    public void photoIsTakenDescribedSentAndItsTemplateServesQuickMode() throws Exception {
        login(app, "10001");
        camera(app, 8);
        app.run("tap fragment_camera_button_take_picture");
        assertTrue(app.run("wait").contains("PhotoWizardFragment"));
        Photo photo = photos().get(0);
        assertEquals(52.2297, photo.getLatitude(), 1e-9);
        assertTrue(new File(photo.getImageFilePath()).isFile() && new File(photo.getImageThumbnailPath()).isFile());

        app.run("tap fragment_photo_wizard_ok_button");
        app.run("tap Trench");
        app.run("tap build_phase_bar_middle_button");
        app.run("type fragment_build_type_description Open exc");
        // Tapping the suggestion turns the typed start into the full phrase, trailing space
        // included, which the quick photo later carries too.
        assertTrue(app.run("tap excavation").contains("\"Open excavation \""));
        app.run("tap fragment_photo_wizard_tags");
        app.run("pick defect");
        String form = app.run("button positive");
        // The form shows the address set before the camera opened, together with the expected area
        // label.
        assertTrue(form.contains("\"WAW-CENTRUM\"") && form.contains("\"ul. Marszałkowska 10, 00-001 Warszawa\""));
        String camera = app.run("tap fragment_photo_wizard_ok_button") + app.run("wait");
        assertTrue(camera.contains("Camera2Fragment") && !camera.contains("bar_button_home") && camera.contains("toast: Photo saved. Synchronizing…"));
        photo = photos().get(0);
        assertEquals("2", photo.getTypeId());
        assertEquals("DURING", photo.getStatus());
        assertTrue(photo.getTags().contains("defect"));
        assertNotNull(photo.getToken());
        assertTrue(photo.isSynchronized() && photo.getUploadState() == 4);
        // Besides the upload, sending schedules a notification job under its tag.
        assertFalse(JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG).isEmpty());

        // Quick mode, on mobile data that the settings allow: saved with that template and sent at once.
        app.run("network mobile");
        // The switch turns on quick mode, which reuses the last sent photo's type, phase,
        // description and tags without going through the wizard.
        app.run("tap fragment_camera_switch_saved_mode");
        // The toast may come with the tap or after the wait, so the two screens are searched
        // together.
        String tap = app.run("tap fragment_camera_button_take_picture"), after = app.run("wait");
        assertTrue((tap + after).contains("toast: Photo saved. Synchronizing…") && after.contains("Camera2Fragment"));
        Photo quick = photos().get(1);
        assertEquals("QUICK", quick.getShootType());
        assertEquals("Open excavation ", quick.getAdditionalDescription());
        assertEquals("2", quick.getTypeId());
        assertEquals("DURING", quick.getStatus());
        assertEquals(photo.getTags(), quick.getTags());
        assertTrue(quick.isSynchronized());
    }

    @Test
    public void shutterFollowsTheAccuracyAndQuickModeOnlyTodaysTemplate() throws Exception {
        // This user's saved-mode preferences get a timestamp 86,400,000 ms back, which is 24 × 60
        // × 60 × 1000, one full day, so the template is not today's and the quick-mode switch must
        // stay hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("photo.saved.mode-anna.nowak@example.com", Context.MODE_PRIVATE)
                .edit().putLong("timestamp", System.currentTimeMillis() - 86_400_000L).commit();
        login(app, "10001");
        String screen = camera(app, 25);
        assertTrue(screen.contains("\"25m\"") && !screen.contains("fragment_camera_switch_saved_mode"));
        // The project's threshold is 25 m: a fix must be better than it.
        assertTrue(app.run("tap fragment_camera_button_take_picture").contains("toast: The GPS signal is too weak"));
        assertEquals(R.drawable.button_camera_220_disabled, shutterLook());

        // A worse fix keeps the shutter disabled; after a one-second wait the label shows 150m and
        // the progress ring reads 75, within half a point.
        app.run("location 52.2297 21.0122 150");
        assertEquals(R.drawable.button_camera_220_disabled, shutterLook());
        assertTrue(app.run("wait 1").contains("\"150m\""));
        assertEquals(75, ((DonutProgress) app.top().findViewById(R.id.fragment_camera_donut_progress)).getProgress(), 0.5);

        app.run("location 52.2297 21.0122 24");
        // A fix of 24 m is under the 25 m threshold, so the shutter turns active and the photo
        // stores that accuracy.
        assertEquals(R.drawable.button_camera_220, shutterLook());
        app.run("tap fragment_camera_button_take_picture");
        assertTrue(app.run("wait").contains("PhotoWizardFragment"));
        assertEquals(24, photos().get(0).getAccuracy(), 0.5);
    }

    private int shutterLook() {
        View shutter = app.top().findViewById(R.id.fragment_camera_button_take_picture);
        // The shadow gives the resource id the background drawable was created from, which tells
        // the active image from the disabled one.
        return shadowOf(shutter.getBackground()).getCreatedFromResId();
    }

    @Test
    public void seriesIsStampedWholeAndAReshootCopiesThePlace() throws Exception {
        login(app, "10001");
        camera(app, 8);
        app.run("tap fragment_camera_button_take_picture");
        app.run("wait");
        // The series button returns to the camera with a next button, so the second shot joins the
        // same series.
        assertTrue(app.run("tap fragment_photo_wizard_button_series_photo").contains("fragment_camera_button_next"));
        app.run("tap fragment_camera_button_take_picture");
        app.run("wait");
        app.run("tap fragment_photo_wizard_ok_button");
        assertTrue(describeAndSend(app, "Pole", "build_phase_bar_left_button", "Old pole").contains("Camera2Fragment"));
        // One description sent from the last wizard stamps every photo of the series with type 1,
        // phase BEFORE and a sent state.
        for (Photo photo : photos()) {
            assertEquals("1", photo.getTypeId());
            assertEquals("BEFORE", photo.getStatus());
            assertTrue(photo.isSynchronized());
        }

        app.run("tap fragment_camera_back_button");
        app.run("tap bar_button_camera_offline");
        app.run("tap grid_layout_imageView_photo");
        // A reshoot from the photo's details opens the camera without the accuracy label; the
        // asserts below show that the place comes from the source photo.
        assertFalse(app.run("tap fragment_photo_details_button_camera").contains("fragment_camera_textview_loaction_accuracy"));
        app.run("tap fragment_camera_button_take_picture");
        app.run("wait");
        app.run("tap fragment_photo_wizard_ok_button");
        app.run("tap fragment_photo_wizard_ok_button");
        assertTrue(app.run("wait").contains("GalleryFragment"));
        Photo copy = photos().get(2);
        // The copy points to its source by UUID, and its latitude and description must match that
        // source.
        Photo source = SQLite.select().from(Photo.class).where(Photo_Table.uuid.eq(copy.getSourcePhotoUUID())).querySingle();
        assertEquals(source.getLatitude(), copy.getLatitude(), 1e-9);
        assertEquals("Old pole", copy.getAdditionalDescription());
        assertTrue(copy.isSynchronized());
    }

    @Test
    public void wizardKeepsItsDescriptionRulesEditsAndAsksBeforeDiscarding() throws Exception {
        login(app, "10001");
        camera(app, 8);
        app.run("tap fragment_camera_button_take_picture");
        app.run("wait");
        assertTrue(app.run("tap fragment_photo_wizard_button_edit_photo").contains("EditPhotoFragmentDoodle"));
        assertTrue(app.run("back").contains("PhotoWizardFragment"));

        app.run("tap fragment_photo_wizard_ok_button");
        // An empty description keeps the wizard open, and one starting with a space is refused
        // with a toast; in both cases the photo stays at creation state 1.
        assertTrue(describeAndSend(app, "Pole", "build_phase_bar_left_button", "").contains("PhotoWizardFragment"));
        assertTrue(describeAndSend(app, "Pole", "build_phase_bar_left_button", " lamp").contains("toast: The description must not start with a space."));
        assertEquals(1, photos().get(0).getCreationState());

        assertTrue(app.run("back").contains("fragment_photo_wizard_button_series_photo"));
        // Back from the form returns to the wizard's first page, and back again asks before
        // deleting; the negative button here confirms, leaving no photo.
        assertTrue(app.run("back").contains("The photo will be deleted."));
        assertTrue(app.run("button negative").contains("Camera2Fragment"));
        assertTrue(photos().isEmpty());
    }

    @Test
    public void photoTakenSouthAndWestOfZeroCarriesItsPlaceInItsFile() throws Exception {
        login(app, "10001");
        camera(app, 8);
        // The place moves south and west of zero only after the camera has opened, so the fix at
        // the shutter is the one tested.
        app.run("location -33.4489 -70.6693 8");
        app.run("tap fragment_camera_button_take_picture");
        app.run("wait");
        app.run("tap fragment_photo_wizard_ok_button");
        describeAndSend(app, "Pole", "build_phase_bar_left_button", "Santiago pole");
        Photo photo = photos().get(0);
        assertTrue(photo.isSynchronized());
        // EXIF keeps GPS degrees unsigned, with separate N/S and E/W reference tags; getLatLong
        // must return both values negative, and the tolerance allows for rounding in the stored
        // rationals.
        double[] place = new android.support.media.ExifInterface(photo.getImageFilePath()).getLatLong();
        assertNotNull(place);
        assertEquals(-33.4489, place[0], 1e-4);
        assertEquals(-70.6693, place[1], 1e-4);
    }

    @Test
    public void wizardFormNamesTypesInAnyLanguageAndHidesWithNothingFocused() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under a French default locale, the type list must still show the type by its name;
        // finally restores the locale so that later tests run under the old one.
        java.util.Locale.setDefault(java.util.Locale.FRENCH);
        try {
            login(app, "10001");
            camera(app, 8);
            app.run("tap fragment_camera_button_take_picture");
            app.run("wait");
            assertTrue(app.run("tap fragment_photo_wizard_ok_button").contains("type_list_cell_tv AppCompatTextView \"Pole\""));
        } finally {
            java.util.Locale.setDefault(locale);
        }
        // With nothing focused, the toggle must still hide the form and show the button that
        // brings it back.
        assertEquals(null, app.top().getCurrentFocus());
        assertTrue((app.run("tap fragment_photo_wizard_toggle_button") + app.run("wait")).contains("fragment_photo_wizard_show_container_button"));
        // the bus logs what a handler throws (here the keyboard-hide event's) and goes on
        for (org.robolectric.shadows.ShadowLog.LogItem log : org.robolectric.shadows.ShadowLog.getLogsForTag("EventBus")) {
            // Any such log would mean a handler failed even though the step returned normally.
            assertFalse(log.msg, log.msg.contains("Could not dispatch"));
        }
    }
}
