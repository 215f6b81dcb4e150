/*
 * Drives the gallery and the photo details screens through the app's command strings, using photos
 * saved by the same runnable the camera uses and finished the way the wizard finishes them. The
 * tests check the day sections and their order, selection by hold, tap and drag, the selection
 * menu's counts, and deleting, syncing, sharing and resending. They also cover attach mode for a
 * protocol, importing a picture through the map, and making copies of a place from offline
 * details, including pickers that give no file path or cannot be read. Uploads can be held on the
 * background pool with a latch, so the queued state can be seen before it is released.
 */
package com.app.fotogis.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.app.fotogis.Start;
import com.app.fotogis.model.NokiaProtocol;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.runnables.PhotoSaveRunnable;
import com.app.fotogis.tools.Cfg;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The gallery driven through the app's screens, with photos saved the way the camera saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    final Start app = new Start();
    /**
     * Holds every blocking task from blockUploads until it is counted down once, either by a test
     * or by close.
     */
    final CountDownLatch uploads = new CountDownLatch(1);

    @Before
    public void logIn() throws Exception {
        // Each test starts logged in to project 10001.
        CaptureTest.login(app, "10001");
    }

    /**
     * Keeps the app's background threads busy, so queued uploads wait until uploads.countDown().
     */
    void blockUploads() {
        // One waiting task per core thread occupies each core thread, so later uploads stay queued
        // until the latch opens; an interrupt simply ends the waiting task.
        for (int i = 0; i < IM.onBg().getCorePoolSize(); i++) {
            IM.onBg().execute(() -> {
                try {
                    uploads.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
    }

    @After
    public void close() {
        // Releases any tasks still blocked, so the pool's threads are not left waiting after the
        // test; counting down a latch that is already open does nothing.
        uploads.countDown();
        app.close();
        backend.Server.stop();
    }

    /**
     * A described photo as the camera and the wizard leave it: image and thumbnail files, its row.
     */
    static Photo photo(String description, long time, boolean synced) throws Exception {
        // Every photo gets the same fixed GPS position.
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(52.23);
        at.setLongitude(21.01);
        // This keeps two photos made one after another from getting the same file name.
        Thread.sleep(2); // the files are named after the time of the save, in ms
        new PhotoSaveRunnable(jpeg(), at, null, 0, time, false, false).run();
        // Only the row just saved is still in creation state 0, because every earlier one was
        // moved to 2 below, so exactly one row matches.
        Photo photo = SQLite.select().from(Photo.class).where(Photo_Table.creationState.eq(0)).querySingle();
        photo.setTypeId("1").setStatus("BEFORE").setAdditionalDescription(description).setSynchronized(synced).setCreationState(2);
        photo.setToken(Tools.getToken(photo)); // as the wizard does
        photo.update();
        return photo;
    }

    static byte[] jpeg() {
        // A plain grey 640x480 picture, compressed at JPEG quality 90.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /**
     * A picture on the device, for the picker to answer with.
     */
    static String picture() throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        Files.write(file.toPath(), jpeg());
        return file.getPath();
    }

    static long at(int day, int hour) {
        // Hour and day are set on a fixed month and year in local time; minutes and seconds are
        // zeroed, so the gallery shows the hour exactly, as in "10:00".
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    static Photo row(Photo photo) {
        // Re-reads the photo by its image path, so it returns null once the photo has been
        // deleted.
        return SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(photo.getImageFilePath())).querySingle();
    }

    static int count(String screen, String part) {
        // The limit of -1 keeps trailing empty pieces, so the number of pieces minus one is the
        // number of occurrences: "aXbX" split on "X" gives ["a", "b", ""], which counts 2.
        return screen.split(part, -1).length - 1;
    }

    static void assertInOrder(String screen, String... parts) {
        int at = 0;
        for (String part : parts) {
            // Each search starts after the end of the previous match, so the parts must appear in
            // the given order and may not overlap.
            at = screen.indexOf(part, at);
            assertTrue(part + " missing or out of order in\n" + screen, at >= 0);
            at += part.length();
        }
    }

    @Test
    public void galleryShowsDaysNewestFirstAndDeletesAndSyncsTheSelection() throws Exception {
        Photo older = photo("Older", at(1, 18), true), synced = photo("Synced", at(2, 9), true), fresh = photo("Fresh", at(2, 10), false);
        // A photo whose date is not verified is shown with a trailing asterisk, as in "10:00*".
        fresh.setDateVerified(false).update();
        String screen = app.run("tap bar_button_gallery");
        // The newer day comes first and the newest photo first within it; only the day holding the
        // unsynced photo shows a syncButton.
        assertInOrder(screen, "section_text AppCompatTextView \"02/03/2026\"", "syncButton", "\"02/03/2026 10:00*\"", "\"02/03/2026 09:00\"",
                "section_text AppCompatTextView \"01/03/2026\"", "\"01/03/2026 18:00\"");

        // Newest first, positions 1 to 3 are Fresh, Synced and Older. A hold starts the selection,
        // a tap adds to it and a drag adds more.
        app.run("hold grid_layout_imageView_photo 1");
        app.run("tap grid_layout_imageView_photo 2");
        app.run("drag grid_layout_imageView_photo 3");
        assertEquals(3, count(app.run("wait"), "imageView_selected"));
        screen = app.run("tap gallery_fragment_synchronizeButton");
        // Only the unsynced photo can be synchronized, and only the two synced ones can be
        // deleted.
        assertInOrder(screen, "\"Synchronize selected (1)\"", "\"Delete selected (2)\"", "\"Share (3)\"");
        // Send again is offered only after the resync switch is turned on in settings, as in the
        // selection test.
        assertFalse(screen.contains("menu_resync"));
        app.run("tap menu_delete_checked");
        screen = app.run("button positive");
        for (Photo gone : new Photo[]{older, synced}) {
            assertNull(row(gone));
            assertFalse(new File(gone.getImageFilePath()).exists() || new File(gone.getImageThumbnailPath()).exists());
        }
        // Only the unsynced photo, which the delete left alone, is still selected.
        assertEquals(1, count(screen, "imageView_selected"));

        app.run("tap gallery_fragment_synchronizeButton");
        app.run("tap menu_sync_ckecked");
        screen = app.run("wait");
        assertTrue(row(fresh).isSynchronized());
        // After the sync nothing is left to send and the selection is cleared.
        assertFalse(screen, screen.contains("syncButton") || screen.contains("imageView_selected"));
    }

    @Test
    public void detailsShowThePhotoSwipeShareAndDeleteIt() throws Exception {
        Photo older = photo("Pole A", at(2, 9), true), newer = photo("Pole B", at(2, 10), true);
        // The newer photo is marked as imported, so its details show the hand watermark.
        newer.setEditedAddress("Marszalkowska 1, Warszawa").setImported(true).update();
        app.run("tap bar_button_gallery");
        String screen = app.run("tap grid_layout_imageView_photo 1");
        assertInOrder(screen, "PhotoDetailsFragment", "grid_layout_watermark_imageview_hand", "\"02/03/2026 10:00\"", "\"Marszalkowska 1, Warszawa\"", "\"Pole B\"");
        // With two photos, swiping left twice comes back round to the first one shown.
        assertTrue(app.run("swipe fragment_photoDetails_swipe_catcher left").contains("\"Pole A\""));
        assertTrue(app.run("swipe fragment_photoDetails_swipe_catcher left").contains("\"Pole B\""));
        assertTrue(app.run("swipe fragment_photoDetails_swipe_catcher right").contains("\"Pole A\""));
        // Sharing opens a chooser with a SEND intent that carries a content URI for the image.
        assertInOrder(app.run("tap fragment_photo_details_share_button"), "another app is open: android.intent.action.CHOOSER", "SEND typ=image/*", "U(content)");
        app.run("back");
        // For a synced photo the bar button offers to delete it.
        assertTrue(app.run("tap fragment_photo_details_bar_button").contains("\"Delete this photo?\""));
        screen = app.run("button positive");
        assertNull(row(older));
        assertFalse(new File(older.getImageFilePath()).exists() || new File(older.getImageThumbnailPath()).exists());
        assertInOrder(screen, "GalleryFragment", "\"02/03/2026 10:00\"");
        // The older photo's 09:00 entry is gone from the gallery it returns to.
        assertFalse(screen.contains("09:00"));
    }

    @Test
    public void detailsQueueAPhotoOnceOnlineAndNotOnMobileDataWhenTurnedOff() throws Exception {
        Photo pending = photo("Pending", at(2, 10), false);
        photo("Other", at(2, 9), false);
        app.run("tap bar_button_gallery");
        app.run("tap grid_layout_imageView_photo 1");
        // The mobile data setting is off while the device is on mobile data, so the upload is
        // refused and the state stays 0.
        Cfg.Upload.USE_MOBILE_DATA.set(false); // the device is on mobile data
        assertTrue(app.run("tap fragment_photo_details_bar_button").contains("toast: Sending photos over mobile data is turned off"));
        assertEquals(0, row(pending).getUploadState());

        Cfg.Upload.USE_MOBILE_DATA.set(true);
        // With uploads held, the photo stays queued with state 1, so a second tap is refused as
        // already synchronizing.
        blockUploads();
        app.run("tap fragment_photo_details_bar_button");
        assertEquals(1, row(pending).getUploadState());
        app.run("tap fragment_photo_details_back_button");
        app.run("tap grid_layout_imageView_photo 1");
        assertTrue(app.run("tap fragment_photo_details_bar_button").contains("toast: Photo is already synchronizing"));
        uploads.countDown();
        app.run("wait");
        assertTrue(row(pending).isSynchronized());
        // Once the photo is synced, the bar button offers a delete instead, which is cancelled
        // here.
        assertTrue(app.run("tap fragment_photo_details_bar_button").contains("\"Delete this photo?\""));
        app.run("button negative");

        // The swipe moves to the other, unsynced photo, which is refused once the network is off.
        app.run("swipe fragment_photoDetails_swipe_catcher left");
        app.run("network off");
        assertTrue(app.run("tap fragment_photo_details_bar_button").contains("toast: No internet connection."));
    }

    @Test
    public void offlineDetailsAddPicturesFromTheDeviceAsCopiesOfThePlace() throws Exception {
        // The place is a minute older, so it sits at position 2, behind the newer photo.
        Photo place = photo("Cabinet", System.currentTimeMillis() - 60000, true);
        photo("Other", System.currentTimeMillis(), false);
        // Copies made from this place are found later through this UUID.
        place.setUuid("place-uuid").update();
        assertTrue(app.run("tap bar_button_camera_offline").contains("\"Choose a photo whose place to use\""));
        String screen = app.run("tap grid_layout_imageView_photo 2");
        assertInOrder(screen, "PhotoDetailsFragment", "fragment_photo_details_button_camera", "fragment_photo_details_button_gallery", "\"Cabinet\"");
        // In this mode the details offer camera and gallery buttons in place of the bar button.
        assertFalse(screen.contains("fragment_photo_details_bar_button"));

        // The first tap asks for permission; only the tap after the grant opens the picker.
        app.run("tap fragment_photo_details_button_gallery");
        app.run("grant");
        app.run("tap fragment_photo_details_button_gallery");
        app.run("result " + picture());
        assertTrue(app.run("wait").contains("PhotoWizardFragment"));
        List<Photo> copies = SQLite.select().from(Photo.class).where(Photo_Table.sourcePhotoUUID.eq("place-uuid")).queryList();
        assertEquals(1, copies.size());
        assertTrue(copies.get(0).isImported());
        // The copy is imported and inherits the place's description.
        assertEquals("Cabinet", copies.get(0).getAdditionalDescription());
    }

    @Test
    public void selectionTogglesByTapOnlyWhileSomethingIsSelectedAndTheMenuCountsAndResends() throws Exception {
        Photo synced = photo("Synced", at(2, 9), true);
        photo("A", at(2, 10), false);
        photo("B", at(2, 11), false);
        app.run("tap bar_button_settings");
        // Turning on resync makes the menu offer Send again for synced photos.
        app.run("tap fragment_settings_switch_resync");
        app.run("tap bar_button_gallery");
        assertEquals(2, count(app.run("tap gallery_fragment_radio_not_synced"), "grid_layout_imageView_photo"));
        assertEquals(3, count(app.run("tap gallery_fragment_radio_all"), "grid_layout_imageView_photo"));

        assertEquals(1, count(app.run("hold grid_layout_imageView_photo 1"), "imageView_selected"));
        // While something is selected a tap toggles it; with nothing selected the same tap opens
        // the details.
        assertEquals(0, count(app.run("tap grid_layout_imageView_photo 1"), "imageView_selected"));
        assertTrue(app.run("tap grid_layout_imageView_photo 1").contains("PhotoDetailsFragment"));
        app.run("back");

        app.run("hold grid_layout_imageView_photo 1");
        app.run("hold grid_layout_imageView_photo 3");
        // Position 1 is the unsynced B and position 3 is the synced photo, so each of sync and
        // delete counts one and share and resend count two.
        assertInOrder(app.run("tap gallery_fragment_synchronizeButton"), "\"Synchronize selected (1)\"", "\"Delete selected (1)\"", "\"Share (2)\"",
                "\"Send again (2)\"");
        // Two photos are shared together as one SEND_MULTIPLE intent carrying two content URIs.
        assertInOrder(app.run("tap menu_share"), "android.intent.action.CHOOSER", "SEND_MULTIPLE", "2 items: {U(content)} {U(content)}");
        app.run("back");
        app.run("tap gallery_fragment_synchronizeButton");
        assertEquals(0, count(app.run("tap menu_uncheck"), "imageView_selected"));

        app.run("hold grid_layout_imageView_photo 3");
        app.run("tap gallery_fragment_synchronizeButton");
        app.run("tap menu_resync");
        app.run("wait");
        // Only the synced photo is selected, and resend queues it anyway.
        assertEquals(4, row(synced).getUploadState()); // sent again although synced
    }

    @Test
    public void attachModeAddsTheSelectedPhotosToTheProtocol() throws Exception {
        Photo chosen = photo("For the protocol", at(2, 10), true);
        photo("Other", at(2, 9), true);
        app.run("location 52.2297 21.0122");
        app.run("tap bar_button_protocol");
        app.run("tap fragment_nokia_protocol_photos_ibtn");
        String screen = app.run("tap pdf_fragment_photos_app_gallery_btn");
        // Attach mode replaces the sync button with an attach button.
        assertTrue(screen.contains("gallery_fragment_attach") && !screen.contains("gallery_fragment_synchronizeButton"));
        // Attaching with nothing selected is refused with a toast.
        assertTrue(app.run("tap gallery_fragment_attach").contains("toast: Select at least one photo."));
        app.run("tap grid_layout_imageView_photo 1"); // in this mode a tap selects
        assertTrue(app.run("tap gallery_fragment_attach").contains("NokiaProtocolFragment"));
        // Position 1 is the newer photo, so the protocol must hold exactly its image path.
        assertEquals(Collections.singletonList(chosen.getImageFilePath()), SQLite.select().from(NokiaProtocol.class).querySingle().getPhotosPathArray());
    }

    @Test
    public void importPlacesAPictureOnTheMapAndDescribesItAsImported() throws Exception {
        app.run("location 52.23 21.01");
        app.run("tap bar_button_gallery");
        app.run("tap fragment_gallery_add_photo_button");
        app.run("grant");
        app.run("tap fragment_gallery_add_photo_button");
        assertTrue(app.run("result " + picture()).contains("WhirlyMapFragment"));
        // Dragging on the map moves the point away from the device location, which the latitude
        // and longitude checks below confirm.
        app.run("draw fragment_whirly_map_map");
        app.run("tap fragment_whirly_map_save_button");
        assertTrue(app.run("wait").contains("PhotoWizardFragment"));
        app.run("tap fragment_photo_wizard_ok_button");
        // The wizard is finished by choosing the second type, moving on and typing a description.
        app.run("tap type_list_cell_button 2");
        app.run("tap build_phase_bar_right_button");
        app.run("type fragment_build_type_description Imported trench");
        app.run("tap fragment_photo_wizard_ok_button");
        String screen = app.run("wait");
        Photo imported = SQLite.select().from(Photo.class).querySingle();
        assertTrue(imported.isImported() && imported.isManualLocation());
        // The drag left the point north and west of the device location.
        assertTrue(imported.getLatitude() > 52.23 && imported.getLongitude() < 21.01);
        assertTrue(imported.isSynchronized()); // sent without the token the app makes only for its own shots
        // The imported photo appears in the gallery with the hand watermark.
        assertInOrder(screen, "GalleryFragment", "grid_layout_watermark_imageview_hand");
    }

    @Test
    public void offlineDetailsHandleTheUploadOfAnotherPhotoWithoutFailing() throws Exception {
        photo("Cabinet", System.currentTimeMillis() - 60000, true);
        Photo pending = photo("Pending", System.currentTimeMillis(), false);
        app.run("wait"); // the photo types are in
        // The sync-all upload stays held while the offline gallery opens the place's details, and
        // is released only once they are showing.
        blockUploads();
        app.run("tap bar_button_gallery");
        app.run("tap gallery_fragment_synchronizeButton");
        app.run("tap menu_sync_all");
        app.run("tap bar_button_camera_offline");
        app.run("tap grid_layout_imageView_photo 2");
        uploads.countDown();
        assertInOrder(app.run("wait"), "PhotoDetailsFragment", "\"Cabinet\"");
        assertTrue(row(pending).isSynchronized());
        // No EventBus log line may mention the details fragment, so the finished upload of another
        // photo did not fail inside it.
        for (ShadowLog.LogItem failed : ShadowLog.getLogsForTag("EventBus")) assertFalse(failed.msg, failed.msg.contains("PhotoDetailsFragment"));
    }

    @Test
    public void offlineDetailsOfAPhotoNoLongerStoredGoBackToTheGallery() throws Exception {
        Photo place = photo("Cabinet", System.currentTimeMillis(), true);
        app.run("wait");
        assertTrue(app.run("tap bar_button_camera_offline").contains("grid_layout_imageView_photo"));
        // The row is deleted after the list was drawn, so the tap finds no photo.
        place.delete(); // gone while the gallery still lists it
        assertInOrder(app.run("tap grid_layout_imageView_photo 1"), "GalleryFragment", "toast: Photo not found");
    }

    /**
     * The picker's answer from a source that lists no file path for its pictures (a cloud or document source).
     */
    public static class NoPath extends Start.Pictures {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A cursor with only a display name and no path column, so the app finds no file path
            // for the picture.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"site.jpg"});
            return cursor;
        }
    }

    /**
     * The picker's answer from a source that cannot hand the picture over.
     */
    public static class Unreadable extends Start.Pictures {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every attempt to open the picture fails, so its bytes can never be read.
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Test
    public void aPictureWithNoFilePathIsRefusedForTheMapWithAToastAndCopiedForAPlace() throws Exception {
        photo("Cabinet", System.currentTimeMillis(), true).setUuid("place-uuid").update();
        app.run("location 52.23 21.01");
        app.run("tap bar_button_gallery");
        app.run("tap fragment_gallery_add_photo_button");
        app.run("grant");
        app.run("tap fragment_gallery_add_photo_button");
        // Registered after the picker opens and before its result, so only this answer comes from
        // the provider without paths.
        Robolectric.setupContentProvider(NoPath.class, "media");
        assertInOrder(app.run("result " + picture()), "GalleryFragment", "toast: This picture is not stored as a file on the device and cannot be imported.");

        // The same provider stays registered, so the offline copy below is made from a picture
        // that also has no file path.
        app.run("wait");
        app.run("tap bar_button_camera_offline");
        app.run("tap grid_layout_imageView_photo 1");
        app.run("tap fragment_photo_details_button_gallery");
        app.run("result " + picture());
        assertTrue(app.run("wait").contains("PhotoWizardFragment"));
        assertEquals(1, SQLite.select().from(Photo.class).where(Photo_Table.sourcePhotoUUID.eq("place-uuid")).queryList().size());
    }

    @Test
    public void offlineDetailsTellAPictureThatCannotBeReadAndFreeTheScreen() throws Exception {
        photo("Cabinet", System.currentTimeMillis(), true);
        app.run("wait");
        app.run("tap bar_button_camera_offline");
        app.run("tap grid_layout_imageView_photo 1");
        app.run("tap fragment_photo_details_button_gallery");
        app.run("grant");
        app.run("tap fragment_photo_details_button_gallery");
        // Registered between opening the picker and answering it, so the app fails when it reads
        // the chosen picture.
        Robolectric.setupContentProvider(Unreadable.class, "media");
        String picked = app.run("result " + picture()), after = app.run("wait");
        // The toast may come either with the result or after the wait, so both screens are
        // searched together.
        assertTrue(picked + after, (picked + after).contains("toast: Photo load error"));
        // After the failure the screen must no longer list the loading animation, so the screen is
        // usable again.
        assertFalse(after, after.contains("activity_home_animation"));
    }
}
