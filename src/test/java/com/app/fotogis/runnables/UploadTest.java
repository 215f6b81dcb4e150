/*
 * Tests the photo upload queue end to end through Start and HomeActivity against the backend
 * server, with photos made by PhotoSaveRunnable and stored through DBFlow. A PhotoUploadEvent
 * subscriber registered in noUser records the states of the first photo made, and when the latches
 * are set it blocks the first event of state 3 until the test releases it. The tests assert the
 * states and messages for accepted, duplicate, tokenless, licence-expired and over-limit photos,
 * the mobile data switch and its reminder, cancelling every upload mid-send, and what the save
 * stores for imported, plain and quick photos.
 */
package com.app.fotogis.runnables;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.app.fotogis.Start;
import com.app.fotogis.activities.HomeActivity;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.app.fotogis.fragments.CaptureTest.camera;
import static com.app.fotogis.fragments.CaptureTest.describeAndSend;
import static com.app.fotogis.fragments.CaptureTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The upload queue against the server's answers, the mobile-data rule, the reminder and cancel all.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Start app = new Start();
    /**
     * Holds the recorded states of the first photo; onUpload adds to it under its own lock.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Both stay null except in cancelAllStopsTheQueue, and while they are null onUpload never
     * blocks.
     */
    private CountDownLatch reached, hold;

    @Before
    public void noUser() {
        CurrentUserUtils.logout();
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        app.close();
        backend.Server.stop();
    }

    /**
     * Notes each state of the first photo; with hold set, the first upload to send its body waits.
     */
    @Subscribe
    public void onUpload(PhotoUploadEvent event) throws InterruptedException {
        // Only the first state 3 event counts the latch down and waits, for at most 20 seconds,
        // holding whichever thread posted it; later state 3 events pass straight through.
        if (hold != null && event.getState() == 3 && reached.getCount() > 0) {
            reached.countDown();
            hold.await(20, TimeUnit.SECONDS);
        }
        // While first is still null, equals(null) is false, so every event returns here.
        if (!event.getPhoto().getImageFilePath().equals(first)) return;
        synchronized (states) {
            // A state equal to the last recorded one is skipped, so repeated posts of the same
            // state are recorded once.
            if (states.isEmpty() || states.get(states.size() - 1) != event.getState()) states.add(event.getState());
        }
    }

    /**
     * Set from the first photo any photos call makes, and kept for the rest of the test.
     */
    private String first;

    /**
     * Photos described and submitted as the camera and the wizard leave them; tokenless if asked.
     */
    private List<Photo> photos(int count, boolean token) throws Exception {
        List<Photo> photos = new ArrayList<>();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640 by 480 JPEG at quality 90; every photo saves the same bytes.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(52.2297);
        at.setLongitude(21.0122);
        while (photos.size() < count) {
            Thread.sleep(5); // the files are named by the millisecond
            // The sixth and seventh arguments are the imported and quick mode flags, as the last
            // test uses them.
            new PhotoSaveRunnable(jpeg.toByteArray(), at, 0d, 0, null, false, false).run();
            // The newest row by creation timestamp is the photo that was just saved.
            Photo photo = SQLite.select().from(Photo.class).orderBy(Photo_Table.creationDateTimestamp, false).querySingle();
            photo.setTypeId("1").setStatus("BEFORE").setAdditionalDescription("Old lamp").setCreationState(2);
            // The token is computed from the finished photo's fields; a tokenless photo skips this
            // step.
            if (token) photo.setToken(Tools.getToken(photo));
            photo.update();
            photos.add(photo);
        }
        if (first == null) first = photos.get(0).getImageFilePath();
        return photos;
    }

    private static Photo reload(Photo photo) {
        return SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(photo.getImageFilePath())).querySingle();
    }

    private String send(List<Photo> photos) throws Exception {
        ((HomeActivity) app.top()).addToProcessingQueue(photos);
        return app.run("wait");
    }

    @Test
    public void sentPhotoGoesThroughItsStatesIsADuplicateWhenSentAgainAndATokenlessOneIsRefused() throws Exception {
        login(app, "10001");
        Photo sent = photos(1, true).get(0), tokenless = photos(1, false).get(0);
        assertTrue(send(Arrays.asList(sent, tokenless)).contains("its data could not be verified"));
        // The first photo goes 1, 3, 5, 4 and ends synchronized, while the tokenless one is
        // refused and left at 2.
        assertEquals(Arrays.asList(1, 3, 5, 4), states);
        assertTrue(reload(sent).isSynchronized());
        assertFalse(reload(tokenless).isSynchronized());
        assertEquals(2, reload(tokenless).getUploadState());

        // Its answer was lost: it reads not sent and goes again.
        reload(sent).setUploadState(2).setSynchronized(false).update();
        // Closes the dialog left open by the first send before sending again.
        app.run("button positive");
        send(Arrays.asList(reload(sent)));
        // Sent again, the photo is marked a duplicate and still ends synchronized in state 4.
        assertTrue(reload(sent).isDuplicated() && reload(sent).isSynchronized() && reload(sent).getUploadState() == 4);
    }

    @Test
    public void expiredLicenceIsToldAndLeavesThePhotoToRetry() throws Exception {
        login(app, "10002");
        Photo photo = photos(1, true).get(0);
        assertTrue(send(Arrays.asList(photo)).contains("The licence of this project has expired."));
        assertEquals(2, reload(photo).getUploadState());
        assertFalse(reload(photo).isSynchronized());
    }

    @Test
    public void photoLimitIsToldAndLeavesThePhotoOverItToRetry() throws Exception {
        login(app, "10003");
        List<Photo> photos = photos(4, true);
        assertTrue(send(photos).contains("The photo limit of this project has been reached."));
        // The first three photos are accepted, and the fourth is refused and goes back to state 2.
        for (int i = 0; i < 4; i++) assertEquals(i < 3, reload(photos.get(i)).isSynchronized());
        assertEquals(2, reload(photos.get(3)).getUploadState());
    }

    @Test
    public void mobileDataOnlyWhenTheSettingAllowsAndAReminderWhilePhotosWait() throws Exception {
        login(app, "10001");
        app.run("tap bar_button_settings");
        // Tapping the switch leaves sending over mobile data turned off, as the toast below shows.
        app.run("tap fragment_settings_switch_mobile");
        app.run("network mobile");
        camera(app, 8);
        app.run("tap fragment_camera_button_take_picture");
        app.run("wait");
        app.run("tap fragment_photo_wizard_ok_button");
        assertTrue(describeAndSend(app, "Pole", "build_phase_bar_left_button", "Old lamp").contains("toast: Sending photos over mobile data is turned off in the settings."));
        Photo photo = SQLite.select().from(Photo.class).querySingle();
        // State 0 shows that the photo was never put in the queue.
        assertEquals(0, photo.getUploadState());
        assertTrue(app.run("jobs").contains("notification: Some photos are not synchronized yet."));

        // On wifi the waiting photo is sent without another tap.
        app.run("network wifi");
        app.run("wait");
        assertTrue(reload(photo).isSynchronized());
    }

    @Test
    public void cancelAllStopsTheQueue() throws Exception {
        login(app, "10001");
        List<Photo> photos = photos(3, true);
        // Both latches are set before sync all, so the first send that reaches state 3 blocks
        // inside onUpload.
        reached = new CountDownLatch(1);
        hold = new CountDownLatch(1);
        app.run("tap bar_button_gallery");
        app.run("tap gallery_fragment_synchronizeButton");
        app.run("tap menu_sync_all");
        // Cancelling only starts once an upload is held mid-send, and the hold is released after
        // the cancel.
        assertTrue(reached.await(20, TimeUnit.SECONDS));
        app.run("tap gallery_fragment_synchronizeButton");
        app.run("tap menu_sync_cancel_all");
        hold.countDown();
        app.run("wait");
        for (Photo photo : photos) {
            // All three photos end at 2, including the one that was in flight.
            assertEquals(2, reload(photo).getUploadState());
            assertFalse(reload(photo).isSynchronized());
        }
    }

    /**
     * The save keeps what it is given: an imported photo has no token and is still accepted; quick
     * mode's template goes to quick photos only, with no fix too; with no one logged in nothing is saved.
     */
    @Test
    public void saveKeepsTheImportedFlagAndTheModeAndNeedsAUser() throws Exception {
        login(app, "10001");
        // The preference file is named after the logged-in user's address and holds the quick mode
        // description.
        RuntimeEnvironment.getApplication().getSharedPreferences("photo.saved.mode-anna.nowak@example.com", Context.MODE_PRIVATE)
                .edit().putString("description", "Quick lamp").commit();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(52.2297);
        at.setLongitude(21.0122);
        // The saves are imported with a location, then plain, then quick mode. The 5 ms pauses
        // keep their timestamps apart, so the ascending query returns them in that order.
        new PhotoSaveRunnable(jpeg.toByteArray(), at, 0d, 0, null, true, false).run();
        Thread.sleep(5);
        new PhotoSaveRunnable(jpeg.toByteArray(), null, 0d, 0, null, false, false).run();
        Thread.sleep(5);
        new PhotoSaveRunnable(jpeg.toByteArray(), null, 0d, 0, null, false, true).run();
        List<Photo> saved = SQLite.select().from(Photo.class).orderBy(Photo_Table.creationDateTimestamp, true).queryList();
        Photo imported = saved.get(0);
        assertTrue(imported.isImported() && imported.getToken() == null);
        // The plain photo gets no description, while the quick one takes the stored template.
        assertEquals(null, saved.get(1).getAdditionalDescription());
        assertEquals("Quick lamp", saved.get(2).getAdditionalDescription());

        imported.setTypeId("1").setStatus("BEFORE").setAdditionalDescription("Old lamp").setCreationState(2).update();
        send(Arrays.asList(imported));
        // The imported photo is accepted even without a token.
        assertTrue(reload(imported).isSynchronized());

        CurrentUserUtils.logout();
        new PhotoSaveRunnable(jpeg.toByteArray(), at, 0d, 0, null, false, false).run();
        // With no one logged in the save adds nothing, so the count stays at three.
        assertEquals(3, SQLite.select().from(Photo.class).queryList().size());
    }
}
