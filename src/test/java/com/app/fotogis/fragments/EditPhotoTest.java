/*
 * Drives the photo editor on a freshly taken photo through the app's command strings and checks
 * the results in the files on disk. Leaving with back must keep the image unchanged byte for byte.
 * An undone stroke must leave the saved centre free of red. A red stroke drawn with a 40 px pen
 * must be written into both the image and the thumbnail. The steps run in order on one photo, and
 * the bitmap saved by the second part gives the size used to scale the third part's measurement.
 */
package com.app.fotogis.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.app.fotogis.R;
import com.app.fotogis.Start;
import com.app.fotogis.model.Photo;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The photo editor on a photo just taken (the pixels are drawn for real here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoTest {
    private final Start app = new Start();

    @After
    public void close() {
        // Runs after every test, even one that failed midway, so each test gets a fresh app and
        // server.
        app.close();
        backend.Server.stop();
    }

    /**
     * The colour check is loose so that JPEG compression can shift the exact stroke colour: a
     * pixel like (200, 40, 40) passes, while the grey of a plain photo (128, 128, 128) fails.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 180 && Color.green(pixel) < 90 && Color.blue(pixel) < 90;
    }

    @Test
    public void strokesInTheChosenColourAndSizeAreSavedOverImageAndThumbnailUndoneOrLeftWithoutSaving() throws Exception {
        CaptureTest.login(app, "10001");
        CaptureTest.camera(app, 8);
        app.run("tap fragment_camera_button_take_picture");
        app.run("wait");
        // Only one photo has been taken, so the table holds a single row.
        Photo photo = SQLite.select().from(Photo.class).querySingle();
        File image = new File(photo.getImageFilePath()), thumbnail = new File(photo.getImageThumbnailPath());
        // The bytes as taken are kept so the back-without-saving step can be compared against them
        // exactly.
        byte[] taken = Files.readAllBytes(image.toPath());

        app.run("tap fragment_photo_wizard_button_edit_photo");
        app.run("draw doodle_container");
        assertTrue(app.run("tap fragment_edit_photo_doodle_back_button").contains("PhotoWizardFragment"));
        // Back discards the stroke, so the file must be identical to the one the camera wrote.
        assertArrayEquals(taken, Files.readAllBytes(image.toPath()));

        app.run("tap fragment_photo_wizard_button_edit_photo");
        app.run("tap fragment_edit_photo_doodle_color");
        app.run("tap fragment_edit_photo_doodle_color_red");
        app.run("draw doodle_container");
        // Undo removes the only stroke before the save, so the saved centre must not be red.
        app.run("tap fragment_edit_photo_undo");
        app.run("tap fragment_edit_photo_doodle_save_button");
        assertTrue(app.run("wait").contains("PhotoWizardFragment"));
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        assertFalse(red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));

        app.run("tap fragment_photo_wizard_button_edit_photo");
        app.run("tap fragment_edit_photo_doodle_color");
        app.run("tap fragment_edit_photo_doodle_color_red");
        app.run("tap fragment_edit_photo_doodle_pen");
        assertTrue(app.run("slide penBar 40").contains("seekbarValue AppCompatTextView \"40\""));
        app.run("tap cancelResBtn");
        View canvas = app.top().findViewById(R.id.doodle_container);
        // Factor from image pixels to screen pixels when the image is fitted into the canvas with
        // its aspect kept: a 1000x800 canvas over a 2000x1000 image gives min(0.5, 0.8) = 0.5. It
        // is measured before drawing, from the image saved in the previous step.
        float scale = Math.min(canvas.getWidth() / (float) saved.getWidth(), canvas.getHeight() / (float) saved.getHeight());
        app.run("draw doodle_container"); // across the middle
        app.run("tap fragment_edit_photo_doodle_save_button");
        app.run("wait");
        for (File file : new File[]{image, thumbnail}) {
            Bitmap drawn = BitmapFactory.decodeFile(file.getPath());
            int y = drawn.getHeight() / 2, run = 0;
            // Counts the red pixels along the middle row, which the stroke crosses.
            for (int x = 0; x < drawn.getWidth(); x++) if (red(drawn.getPixel(x, y))) run++;
            assertTrue(red(drawn.getPixel(drawn.getWidth() / 2, y)) && !red(drawn.getPixel(2, 2)));
            // The count is converted to screen pixels so it can be compared with the pen size set
            // on screen; 36 rather than 40 leaves room for the blurred stroke edges.
            assertTrue(file + ": " + run * scale, run * scale >= 36); // a 40 px pen crosses the row over 40 px of the screen at least
        }
    }
}
