/*
 * Writes one photo's JPEG bytes to app storage along with a thumbnail, stores a matching Photo
 * row, and announces the result on EventBus. The constructors fix the heading and the creation
 * time up front. run() then picks the storage folder from a per-user preference and writes the
 * full image and the thumbnail. It copies the EXIF orientation across and fills the Photo in one
 * of five branches: a copy of an existing photo, or with or without a location, each in quick or
 * standard mode. Last, it adds a token and posts either SyncPhotoEvent (saved mode) or
 * PhotoSavedEvent; run() clears the image bytes, so each instance saves once.
 */
package com.app.fotogis.runnables;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.bus.events.PhotoSavedEvent;
import com.app.fotogis.modules.bus.events.SyncPhotoEvent;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class PhotoSaveRunnable implements Runnable {
    /**
     * Raw JPEG bytes, written unchanged as the full image and decoded for the thumbnail; run()
     * sets this to null when it finishes.
     */
    private byte[] data;
    private Location location;
    /**
     * Stays null when no direction was given; otherwise holds the heading shifted into the
     * non-negative range.
     */
    private Double degree = null;
    private boolean imported;
    private double altitude;
    /**
     * Milliseconds at construction; it names both output files and is the last fallback for
     * creationTime.
     */
    private Long systemTimestamp;
    private Long creationTime;
    private String photoFilePath;
    /**
     * Set only by the uuid constructor; when non-null, run() copies location and descriptive
     * fields from this row instead of using location and degree.
     */
    private Photo mainPhotoForOfflineMode;
    /**
     * Selects the QUICK shoot type with preset metadata from preferences and hands the photo
     * straight to synchronization.
     */
    private boolean savedMode = false;

    /**
     * Used when the image comes from a file at path; the file's exposure time wins over the passed
     * creationTime, which in turn wins over the construction time.
     */
    public PhotoSaveRunnable(byte[] data, Location location, Double direction, double altitude, Long creationTime, String path, boolean imported, boolean savedMode) {
        this.data = data;
        this.location = location;
        this.imported = imported;
        this.savedMode = savedMode;

        if (direction != null) {
            // A negative heading is wrapped by adding 360, e.g. -90 becomes 270, while 45 stays
            // 45.
            if (direction < 0)
                this.degree = 360 + direction;
            else
                this.degree = direction;
        }
        this.altitude = altitude;

        this.systemTimestamp = System.currentTimeMillis();
        this.photoFilePath = path;
        // Exposure time is read from the file's metadata; when it is absent or path is null, the
        // caller's value or the current time is used.
        if(photoFilePath != null && Tools.getExposureTime(photoFilePath) != null)
            this.creationTime= Tools.getExposureTime(photoFilePath);
        else if(creationTime != null)
            this.creationTime = creationTime;
        else
            this.creationTime = systemTimestamp;
    }

    /**
     * Same as the path constructor but with no source file, so photoFilePath stays null and
     * PhotoSavedEvent later carries null as its source path.
     */
    public PhotoSaveRunnable(byte[] data, Location location, Double direction, double altitude, Long creationTime, boolean imported, boolean savedMode) {
        this.data = data;
        this.location = location;
        this.imported = imported;
        this.savedMode = savedMode;

        if (direction != null) {
            if (direction < 0)
                this.degree = 360 + direction;
            else
                this.degree = direction;
        }
        this.altitude = altitude;
        this.systemTimestamp = System.currentTimeMillis();

        if(creationTime != null)
            this.creationTime = creationTime;
        else
            this.creationTime = systemTimestamp;
    }

    /**
     * Builds a copy of an existing photo: the source row is looked up by uuid, and location,
     * degree and savedMode keep their defaults. If no row matches, the field stays null and run()
     * takes the no-location standard branch.
     */
    public PhotoSaveRunnable(byte[] data, String mainPhotoUuid, boolean imported, String path) {
        this.imported = imported;
        this.data = data;
        this.mainPhotoForOfflineMode = SQLite.select().from(Photo.class)
                .where(Photo_Table.uuid.eq(mainPhotoUuid))
                .querySingle();
        this.systemTimestamp = System.currentTimeMillis();
        this.photoFilePath = path;
        if (photoFilePath != null && Tools.getExposureTime(photoFilePath) != null)
            this.creationTime = Tools.getExposureTime(photoFilePath);
        else
            this.creationTime = systemTimestamp;
    }

    @Override
    public void run() {
        // Without a logged-in user, nothing is written and no event is posted.
        User user = CurrentUserUtils.getUser();
        if (user == null) {
            return;
        }
        File parent;


        /**
         * SAVE PHOTO MEMORY LOCATION
         *
         */
        Boolean saveOnSD = IM.context()
                .getSharedPreferences("photo.settings" + user.getEmail(), Context.MODE_PRIVATE)
                .getBoolean("location", false);

        // The SD card is used only when one is present and the per-user "location" preference
        // (default false) asks for it; index 1 of getExternalFilesDirs is the second storage
        // volume.
        if (Tools.hasExternalSD(IM.context()) && saveOnSD) {
            parent = IM.context().getExternalFilesDirs(Environment.DIRECTORY_PICTURES)[1];
        } else {
            // Reset so that the savedOnSDCard flag stored on the row matches where the files
            // actually went.
            saveOnSD = false;
            parent = IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        // Both names come from systemTimestamp, e.g. 1234 gives "1234.jpg" and
        // "1234_thumbnail.jpg" in the same folder.
        File photo = new File(parent, systemTimestamp.toString() + ".jpg");
        File photoSmall = new File(parent, systemTimestamp.toString() + "_thumbnail.jpg");

        File parentFile = photo.getParentFile();
        try {
            // mkdirs() also returns false when the folder already exists, so failure is reported
            // only if no directory is there afterwards.
            if (!parentFile.mkdirs()) {
                if (!parentFile.exists() || !parentFile.isDirectory()) {
                    throw new IOException("Cannot ensure parent directory for file " + photo);
                }
            }

            // The bytes are written as-is, so the full image keeps its original EXIF block.
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(photo));
            try {
                os.write(data);
                os.flush();
            } finally {
                os.close();
            }

            FileOutputStream out = new FileOutputStream(photoSmall);

            try {
                // The thumbnail keeps the full pixel size and is only re-encoded at JPEG quality
                // 50; decoding drops EXIF, which is why orientation is copied afterwards.
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
            } finally {
                out.close();
            }

            // Releases the image buffer as soon as both files exist, before the slower database
            // work.
            data = null;

            // copy the orientation from the photo's exif data to the thumbnail
            ExifInterface oldExif = new ExifInterface(photo.getAbsolutePath());
            // Orientation is copied only when the full image has the tag; otherwise the
            // thumbnail's EXIF is left untouched.
            String orientation = oldExif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                ExifInterface freshExif = new ExifInterface(photoSmall.getAbsolutePath());
                freshExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                freshExif.saveAttributes();
            }

            Photo realmPhoto = new Photo();
            // Holds the description, typeId, phase and tags that quick mode applies, keyed per
            // user email.
            SharedPreferences savedModeSP = IM.context()
                    .getSharedPreferences("photo.saved.mode-" + user.getEmail(), Context.MODE_PRIVATE);
            SharedPreferences cameraSettingsSP = IM.context()
                    .getSharedPreferences("camera.settings", Context.MODE_PRIVATE);

            if (user != null) {
                // Branch order matters: the copy case wins over a live location, and
                // isDateVerified() is called only in branches where location is non-null, because
                // it dereferences it.
                if(mainPhotoForOfflineMode != null) {
                    // The copy takes position, heading, altitude, accuracy, descriptive fields,
                    // tags and date verification from the source, and links to it through the
                    // source UUID. Its creation time comes from this instance, not from the
                    // source.
                    realmPhoto.setProjectCode(user.getProjectCode())
                            .setUserEmail(user.getEmail())
                            .setImageFilePath(photo.getAbsolutePath())
                            .setImageThumbnailPath(photoSmall.getAbsolutePath())
                            .setCreationDate(Tools.getDate(this.creationTime))
                            .setCreationDateTimestamp(creationTime)
                            .setLatitude(mainPhotoForOfflineMode.getLatitude())
                            .setLongitude(mainPhotoForOfflineMode.getLongitude())
                            .setDirection(mainPhotoForOfflineMode.getDirection())
                            .setImported(imported)
                            .setAltitude(mainPhotoForOfflineMode.getAltitude())
                            .setAccuracy(mainPhotoForOfflineMode.getAccuracy())
                            .setCreationState(0)
                            .setSynchronized(false)
                            .setPlatform("ANDROID")
                            .setMobileVersion("1.24")
                            .setSystemVersion(Build.VERSION.RELEASE)
                            .setAdditionalDescription(mainPhotoForOfflineMode.getAdditionalDescription())
                            .setTypeId(mainPhotoForOfflineMode.getTypeId())
                            .setStatus(mainPhotoForOfflineMode.getStatus())
                            .setShootType("PHOTO_COPY")
                            .setManualLocation(true)
                            .setEditedAddress(mainPhotoForOfflineMode.getEditedAddress())
                            .setMaxResolution(cameraSettingsSP.getString("resolution", null) == null)
                            .setSavedOnSDCard(saveOnSD)
                            .setUuid(UUID.randomUUID().toString())
                            .setSourcePhotoUUID(mainPhotoForOfflineMode.getUuid())
                            .setDateVerified(mainPhotoForOfflineMode.isDateVerified())
                            .setTags(mainPhotoForOfflineMode.getTags())
                            .save();

                }
                else if (location != null) {
                    // Quick mode fills description, type, status and tags from preferences instead
                    // of leaving them for the user.
                    if (savedMode) {
                        // Accuracy is rounded to whole meters, e.g. 4.6 becomes 5; maxResolution
                        // is true when camera.settings stores no "resolution" value.
                        realmPhoto.setProjectCode(user.getProjectCode())
                                .setUserEmail(user.getEmail())
                                .setImageFilePath(photo.getAbsolutePath())
                                .setImageThumbnailPath(photoSmall.getAbsolutePath())
                                .setCreationDate(Tools.getDate(this.creationTime))
                                .setCreationDateTimestamp(creationTime)
                                .setLatitude(location.getLatitude())
                                .setLongitude(location.getLongitude())
                                .setDateVerified(isDateVerified())
                                .setDirection(degree)
                                .setImported(imported)
                                .setAltitude(altitude)
                                .setAccuracy(Math.round(location.getAccuracy()))
                                .setCreationState(0)
                                .setSynchronized(false)
                                .setPlatform("ANDROID")
                                .setMobileVersion("1.24")
                                .setSystemVersion(Build.VERSION.RELEASE)
                                .setAdditionalDescription(savedModeSP.getString("description", null))
                                .setTypeId(savedModeSP.getString("typeId", null))
                                .setStatus(savedModeSP.getString("phase", null))
                                .setTags(savedModeSP.getString("tags", null))
                                .setShootType("QUICK")
                                .setMaxResolution(cameraSettingsSP.getString("resolution", null) == null)
                                .setSavedOnSDCard(saveOnSD)
                                .setUuid(UUID.randomUUID().toString())
                                .save();
                    } else {
                        // Standard mode stores position and accuracy but leaves the descriptive
                        // fields unset.
                        realmPhoto.setProjectCode(user.getProjectCode())
                                .setUserEmail(user.getEmail())
                                .setImageFilePath(photo.getAbsolutePath())
                                .setImageThumbnailPath(photoSmall.getAbsolutePath())
                                .setCreationDate(Tools.getDate(this.creationTime))
                                .setCreationDateTimestamp(creationTime)
                                .setLatitude(location.getLatitude())
                                .setLongitude(location.getLongitude())
                                .setDateVerified(isDateVerified())
                                .setDirection(degree)
                                .setImported(imported)
                                .setAltitude(altitude)
                                .setAccuracy(Math.round(location.getAccuracy()))
                                .setCreationState(0)
                                .setSynchronized(false)
                                .setPlatform("ANDROID")
                                .setMobileVersion("1.24")
                                .setSystemVersion(Build.VERSION.RELEASE)
                                .setShootType("STANDARD")
                                .setMaxResolution(cameraSettingsSP.getString("resolution", null) == null)
                                .setSavedOnSDCard(saveOnSD)
                                .setUuid(UUID.randomUUID().toString())
                                .save();
                    }

                } else {
                    // Without a location, latitude, longitude, accuracy and date verification stay
                    // unset on the row.
                    if (savedMode) {

                        realmPhoto.setProjectCode(user.getProjectCode())
                                .setUserEmail(user.getEmail())
                                .setImageFilePath(photo.getAbsolutePath())
                                .setImageThumbnailPath(photoSmall.getAbsolutePath())
                                .setCreationDate(Tools.getDate(this.creationTime))
                                .setCreationDateTimestamp(creationTime)
                                .setDirection(degree)
                                .setImported(imported)
                                .setAltitude(altitude)
                                .setCreationState(0)
                                .setSynchronized(false)
                                .setPlatform("ANDROID")
                                .setMobileVersion("1.24")
                                .setSystemVersion(Build.VERSION.RELEASE)
                                .setAdditionalDescription(savedModeSP.getString("description", null))
                                .setTypeId(savedModeSP.getString("typeId", null))
                                .setStatus(savedModeSP.getString("phase", null))
                                .setTags(savedModeSP.getString("tags", null))
                                .setShootType("QUICK")
                                .setMaxResolution(cameraSettingsSP.getString("resolution", null) == null)
                                .setSavedOnSDCard(saveOnSD)
                                .setUuid(UUID.randomUUID().toString())
                                .save();

                    } else {
                        // Standard photo without a location, carrying only heading, altitude and
                        // the file and creation data.
                        realmPhoto.setProjectCode(user.getProjectCode())
                                .setUserEmail(user.getEmail())
                                .setImageFilePath(photo.getAbsolutePath())
                                .setImageThumbnailPath(photoSmall.getAbsolutePath())
                                .setCreationDate(Tools.getDate(this.creationTime))
                                .setCreationDateTimestamp(creationTime)
                                .setDirection(degree)
                                .setImported(imported)
                                .setAltitude(altitude)
                                .setCreationState(0)
                                .setSynchronized(false)
                                .setPlatform("ANDROID")
                                .setMobileVersion("1.24")
                                .setSystemVersion(Build.VERSION.RELEASE)
                                .setShootType("STANDARD")
                                .setMaxResolution(cameraSettingsSP.getString("resolution", null) == null)
                                .setSavedOnSDCard(saveOnSD)
                                .setUuid(UUID.randomUUID().toString())
                                .save();
                    }
                }
            }

            // The location is released once its values have been copied into the row.
            location = null;

            String newPhotoFile = photo.getAbsolutePath();
            // Token and events are skipped if the full image file is not there, even though the
            // row was already saved.
            if (photo.exists()) {

                /**
                 * PHOTO TOKEN + SAVE (IF NOT IMPORTED)
                 *
                 */
                if (!imported) {
                    // The token is computed from the already saved row; any failure is only logged
                    // and leaves the photo without a token.
                    try{
                        realmPhoto.setToken(Tools.getToken(realmPhoto));
                        realmPhoto.update();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                /**
                 * SAVED MODE: PASS THE PHOTO TO SYNCHRONIZATION
                 */
                if (savedMode) {
                    // Saved-mode photos move from creation state 0 to 2 and go straight to sync
                    // instead of back to the screen that took them.
                    realmPhoto.setSeries(false);
                    realmPhoto.setCreationState(2);
                    realmPhoto.update();
                    EventBus.getDefault().post(new SyncPhotoEvent(realmPhoto));
                } else {
                    // Copies of an existing photo are flagged as part of a series before the saved
                    // event is posted.
                    if(mainPhotoForOfflineMode != null) {
                        realmPhoto.setSeries(true);
                        realmPhoto.update();
                    }
                    // Carries the full-image path, the thumbnail path and the source file path,
                    // which is null for the constructor without a path.
                    EventBus.getDefault().post(new PhotoSavedEvent(newPhotoFile, photoSmall.getAbsolutePath(), this.photoFilePath));
                }

            }

        } catch (IOException e) {
            // Write or EXIF failures are only logged; a row saved before the failure stays in the
            // database.
            e.printStackTrace();
        } finally {
            // Clears the bytes on every exit path, including failures before the early release
            // above.
            data = null;
        }
    }

    /**
     * On API 17 and later reads the global AUTO_TIME setting, and before that the system one; an
     * unset value counts as 0, so false.
     */
    public boolean isTimeAutomatic(Context c) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1 : Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
    }
    /**
     * A date counts as verified when the device clock is set automatically or the fix came from
     * the "gps" provider; location must be non-null.
     */
    public boolean isDateVerified(){
        return isTimeAutomatic(IM.context()) || location.getProvider().equals("gps");
    }
}
