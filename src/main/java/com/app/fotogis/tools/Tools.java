/*
 * Static helpers shared across the app: pixel and date conversion, stream copying, bitmap drawing
 * and scaling, reverse geocoding and EXIF writing for photos, keyboard and system-bar control, and
 * a token built from a photo's pixels, creation time, status and type id. A second group fetches
 * reference data (keywords, help codes, tags, project codes, user role, work time, GPS threshold)
 * through Rest, replaces the matching DBFlow rows and announces each change on the default
 * EventBus. Most of these read the logged-in user from CurrentUserUtils and do nothing when there
 * is none. loadData starts the per-user fetches, and each one finishes on its own, in no set
 * order.
 */
package com.app.fotogis.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.activities.HomeActivity;
import com.app.fotogis.definitions.BuildPhase;
import com.app.fotogis.model.HelpMeCode;
import com.app.fotogis.model.HelpMeCode_Table;
import com.app.fotogis.model.Keyword;
import com.app.fotogis.model.Keyword_Table;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.ProjectCode_Table;
import com.app.fotogis.model.Tag;
import com.app.fotogis.model.Tag_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.model.WorkTime;
import com.app.fotogis.model.WorkTime_Table;
import com.app.fotogis.model.response.GPSTresholdResponse;
import com.app.fotogis.model.response.SupportedClientVersion;
import com.app.fotogis.modules.bus.events.AddressFetchedEvent;
import com.app.fotogis.modules.bus.events.PhotoEditionEvent;
import com.app.fotogis.modules.bus.events.SupportedClientVersionEvent;
import com.app.fotogis.modules.bus.events.UpdateProjectCodes;
import com.app.fotogis.modules.bus.events.UpdateProjectName;
import com.app.fotogis.modules.bus.events.WorkTimeAvailable;
import com.app.fotogis.modules.bus.events.WorkTimeSynchronized;
import com.app.fotogis.modules.bus.events.updateHelpMeCodes;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.inverce.mod.core.IM;
import com.inverce.mod.core.verification.Conditions;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * General purpose tools
 */

public class Tools {
    public static boolean testStripeVisible = false;

    /**
     * Shared list of the four status strings in a fixed order, so a caller can map between a
     * status and its position. It is a public mutable ArrayList, so a change made by any caller is
     * seen by every other caller.
     */
    public static ArrayList<String> statuses = new ArrayList<>(Arrays.asList("BEFORE", "DURING", "AFTER", "NONE"));

    /**
     * Multiplies by the display density and truncates toward zero, so the result can come out up
     * to one pixel short. For example, 15 dp at density 1.5 gives 22.5, which returns 22, and 16
     * dp at density 2.75 gives exactly 44.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Draws the text near the bottom of the image file and overwrites the file as PNG.
     *
     * @param filePath path of the image file
     * @param text     text to draw
     */
    public static void drawStringOnBitmapAndSave(String filePath, String text) {
        // Precondition: the path must decode to a bitmap, because the decoded result is used
        // without a null check.
        File imageFile = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        float scale = IM.context().getResources().getDisplayMetrics().density;
        // Decoded bitmaps can report a null config, and copy() needs a real one, so ARGB_8888 is
        // used as the fallback.
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // Canvas can only draw into a mutable bitmap, and a decoded bitmap is not guaranteed to be
        // one, so a mutable copy is made first.
        Bitmap editedBitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(editedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
        // The text is 30 dp. At density 2 that is 60 px, whatever the image's own resolution is.
        int textSize = (int) (30 * scale);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The text starts 100 px from the left edge. The baseline sits at the image height plus
        // the text's bounding height, minus twice the text size. With a 1000 px tall image, a 60
        // px text size and 44 px bounds, the baseline is at 1000 + 44 - 120 = 924.
        canvas.drawText(text, 100, editedBitmap.getHeight() + bounds.height() - textSize * 2, paint);

        FileOutputStream out = null;
        try {
            // This overwrites the source file in place and always writes PNG, whatever format the
            // file had before. PNG is lossless, so the quality value of 100 has no effect. The
            // edit event is posted only after compress returns, so a failure to open the file
            // skips the event.
            out = new FileOutputStream(filePath);
            editedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            EventBus.getDefault().post(new PhotoEditionEvent(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so that it is released even when compress or the
            // event post throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups photos by the exact creation-date string, so the key depends on how Photo formats
     * that string. Photos in each list keep their input order, but the map's keys come out in no
     * sorted order. An empty input gives an empty map, and a null date becomes a valid null key.
     */
    public static HashMap<String, List<Photo>> groupPhotosByDate(List<Photo> photos) {
        HashMap<String, List<Photo>> groupedHashMap = new HashMap<>();

        for (Photo photo : photos) {
            String hashMapKey = photo.getCreationDate();

            if (groupedHashMap.containsKey(hashMapKey)) {
                // The key is already in the HashMap; add the pojo object
                // against the existing key.
                groupedHashMap.get(hashMapKey).add(photo);
            } else {
                // The key is not there in the HashMap; create a new key-value pair
                List<Photo> list = new ArrayList<>();
                list.add(photo);
                groupedHashMap.put(hashMapKey, list);
            }
        }
        return groupedHashMap;
    }

    /**
     * Returns the default display's size in pixels, read through the application context so an
     * activity context is not held. The size comes from Display.getSize, which may leave out
     * system decorations such as the navigation bar.
     */
    public static Point getScreesize(Context context) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Formats the time as day/month/year in the device time zone, so 86400000 gives "02/01/1970"
     * on a UTC device. A null timestamp fails while unboxing, and the catch turns that failure
     * into the "Invalid date" text.
     */
    public static String getDate(Long timeStamp) {
        try {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date netDate = (new Date(timeStamp));
            return sdf.format(netDate);
        } catch (Exception e) {
            return "Invalid date";
        }
    }

    /**
     * The Long is formatted as milliseconds in the default locale and time zone, for example
     * "02/01/1970 00:00" for 86400000 in UTC. Unlike getDate, nothing here catches a failure, so a
     * null timestamp reaches the caller as an exception.
     */
    public static String convertToStringDate(Long timestamp) {
        SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        sd.setTimeZone(TimeZone.getDefault());
        return sd.format(timestamp);
    }

    /**
     * Reads the whole stream into memory and only then decodes it as UTF-8. Decoding at the end
     * means a multi-byte character split across two 1024-byte reads still comes out whole. The
     * stream is not closed here; the caller owns it.
     */
    public static String toString(InputStream inputStream) throws Exception {
        ByteArrayOutputStream string = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            string.write(buffer, 0, length);
        }
        return string.toString("UTF-8");
    }

    /**
     * Returns the number of bytes copied. It neither flushes nor closes either stream. bufferSize
     * must be positive: a negative size throws on allocation, and a zero-length buffer makes read
     * return 0 instead of reaching -1.
     */
    public static long copy(InputStream from, OutputStream to, int bufferSize)
            throws IOException {
        byte[] buf = new byte[bufferSize];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    /**
     * Reads the whole file into one array sized from File.length(). It encodes with Android Base64
     * using NO_PADDING only, so the output is still wrapped with line breaks, and the "png" prefix
     * is added whatever the real format is. A missing or unreadable file is only printed, and the
     * method returns null instead of a prefixed string.
     */
    public static String convertImageToBase64String(String filepath) {
        long startTime = System.currentTimeMillis();
        String base64InString = null;
        try {
            File imagefile = new File(filepath);
            FileInputStream fis = new FileInputStream(imagefile);
            byte byteArray[] = new byte[(int) imagefile.length()];
            fis.read(byteArray);
            base64InString = Base64.encodeToString(byteArray, Base64.NO_PADDING);
            fis.close();
            System.out.println("Image Successfully Manipulated!");
        } catch (FileNotFoundException e) {
            System.out.println("Image not found" + e);
        } catch (IOException ioe) {
            System.out.println("Exception while reading the Image " + ioe);
        }
        Log.i("Base 64 Execution Time", System.currentTimeMillis() - startTime + "");
        return base64InString == null ? null : "data:image/png;base64," + base64InString;
    }

    /**
     * Builds the expected icon path without checking that the file exists. For example, buildId
     * "12" with status "DURING" gives "12_DURING_FILLED.png" in the app's external Pictures
     * directory. If that directory is unavailable, getExternalFilesDir returns null and the result
     * becomes a bare relative file name.
     */
    public static File getIconForBuild(final String buildId, @BuildPhase final String status) {
        final File currentDir = IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return new File(currentDir, buildId + "_" + status + "_FILLED.png");
    }

    /**
     * The comparison is strict. With resumeTimeStamp 10000 and timePassed 5000, the method returns
     * false at 15000 ms and true from 15001 ms on.
     */
    public static boolean hasTimePassed(long resumeTimeStamp, long timePassed) {
        long timeDifference = System.currentTimeMillis() - resumeTimeStamp;
        return timeDifference > timePassed;
    }

    /**
     * Method fetching location using Geocoder. It check if some address was assigned.
     * If yes, than it converts to proper format, saves it in the photo and posts it on the event bus
     *
     * @param photo photo whose coordinates are resolved
     */
    public static void fetchLocationAddress(Photo photo) {
        // A null photo is ignored without posting any event. Otherwise getFromLocation blocks
        // while it looks up at most one address for the photo's coordinates. The result is then
        // saved on the photo, and an AddressFetchedEvent reports success or failure.
        if (photo != null) {
            Geocoder geocoder = new Geocoder(IM.context(), Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        photo.getLatitude(),
                        photo.getLongitude(), 1);
                if (!addresses.isEmpty()) {
                    // Measures the straight-line distance between the point the geocoder matched
                    // and the photo's own position. The int cast truncates it to whole metres, so
                    // 12.8 m is stored as 12.
                    Location pointLocation = new Location("");
                    pointLocation.setLatitude(addresses.get(0).getLatitude());
                    pointLocation.setLongitude(addresses.get(0).getLongitude());
                    Location photoLocation = new Location("");
                    photoLocation.setLatitude(photo.getLatitude());
                    photoLocation.setLongitude(photo.getLongitude());
                    String addressText = "";
                    // Joins every address line with ", " and no trailing separator, so lines "A"
                    // and "B" become "A, B". When the address has no lines, getMaxAddressLineIndex
                    // returns -1, the loop does not run, and the text stays empty.
                    for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                        addressText += addresses.get(0).getAddressLine(i);
                        if (i != addresses.get(0).getMaxAddressLineIndex()) {
                            addressText += ", ";
                        }
                    }
                    // Both the original and the editable address start from the same text.
                    // update() then persists the photo before the success event is posted, so
                    // listeners read saved data.
                    photo.setAddress(addressText);
                    photo.setEditedAddress(addressText);
                    photo.setDistanceToAddress((int)pointLocation.distanceTo(photoLocation));
                    photo.update();
                    EventBus.getDefault().post(new AddressFetchedEvent(photo, true));
                } else {
                    Log.e("Geocoder", "Address obtain failed");
                    // An empty result shows a centred toast, made of the bracketed failure code
                    // from codeToString followed by the resource message, and posts a failure
                    // event. An IOException posts the failure event with no toast.
                    Toast toast = Toast.makeText(
                            IM.context(),
                            Tools.codeToString(IM.context().getResources().getInteger(R.integer.resolving_address_failed_for_photo))
                                    + IM.context().getResources().getString(R.string.GET_REVERSED_GEOCODED_ADDRESS_REQUEST_FAILED),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    EventBus.getDefault().post(new AddressFetchedEvent(photo, false));
                }
            } catch (IOException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new AddressFetchedEvent(photo, false));
            }
        }
    }

    /**
     * Method fetching location using Geocoder. It check if some address was assigned.
     * If yes, than it converts to proper format and return it
     *
     * @param photoLocation location to resolve
     */
    public static String fetchLocationAddress(Location photoLocation) {
        // Blocks like the Photo overload, but only returns the joined address lines. It does not
        // change any photo or post any event. The result is an empty string for a null location,
        // for a lookup with no result, or when an IOException occurs.
        String addressText = "";
        if (photoLocation != null) {
            Geocoder geocoder = new Geocoder(IM.context(), Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        photoLocation.getLatitude(),
                        photoLocation.getLongitude(), 1);
                if (!addresses.isEmpty()) {
                    Location pointLocation = new Location("");
                    pointLocation.setLatitude(addresses.get(0).getLatitude());
                    pointLocation.setLongitude(addresses.get(0).getLongitude());
                    addressText = "";
                    for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                        addressText += addresses.get(0).getAddressLine(i);
                        if (i != addresses.get(0).getMaxAddressLineIndex()) {
                            addressText += ", ";
                        }
                    }
                } else {
                    Log.e("Geocoder", "Address obtain failed");
                    Toast toast = Toast.makeText(
                            IM.context(),
                            Tools.codeToString(IM.context().getResources().getInteger(R.integer.resolving_address_failed_for_photo))
                                    + IM.context().getResources().getString(R.string.GET_REVERSED_GEOCODED_ADDRESS_REQUEST_FAILED),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return addressText;
    }

    /**
     * Check if user can perform certain action depending on mobile data settings
     *
     * @param runnable         what to do
     * @param showErrorMessage true, if show message informing user
     */
    public static void checkMobileDataSettings(@NonNull final Runnable runnable, boolean showErrorMessage) {
        // The runnable runs at once on the calling thread, unless the device is on mobile data and
        // uploads over mobile data are turned off in Cfg. In that case the runnable is dropped,
        // and the user sees a toast only when showErrorMessage is true.
        if (Rest.isMobileData() && !Cfg.Upload.USE_MOBILE_DATA.get()) {
            if (showErrorMessage) {
                Toast toast = Toast.makeText(
                        IM.context(),
                        R.string.synchronize_on_mobile_error,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        } else {
            runnable.run();
        }
    }

    public static long time() {
        return System.currentTimeMillis();
    }

    /**
     * @return seconds passed since startTime
     */
    public static long timePassed(long startTime) {
        // Integer division truncates, so 2999 ms counts as 2 seconds.
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    public static void hideStatusBar() {
        // Acts only when IM.context() is a HomeActivity; for any other context nothing changes.
        if (IM.context() instanceof HomeActivity) {
            View decorView = ((HomeActivity) IM.context()).getWindow().getDecorView();
            if (decorView != null) {
                // Phones in landscape on Lollipop or later get full-screen immersive-sticky mode,
                // while tablets in landscape are left untouched. setSystemUiVisibility replaces
                // all earlier flags, so the portrait branch also clears any full-screen flags set
                // while the device was in landscape.
                if (IM.context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!IM.context().getResources().getBoolean(R.bool.isTablet) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
                    } else {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                }
            }
        }
    }

    /**
     * Update EXIF for an image that was associated with a specific geolocation.
     */
    public static void updateExifForFile(Photo photo) {
        // Writes the photo's location, direction, address, creation time and a text summary into
        // the image file's EXIF data, then saves it once at the end. Any exception is only
        // printed, so the caller cannot tell whether the file changed.
        try {

            // Work with target image file that was previously provided.
            ExifInterface exif = new ExifInterface(photo.getImageFilePath());

            // Reads the current orientation and writes the same value back, so saveAttributes does
            // not drop it.
            String orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (Conditions.notNullOrEmpty(orientationString)) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationString);
            }
            // GPS tags are written only when both coordinates are non-zero, so a photo whose
            // latitude or longitude is exactly 0 gets no position.
            if (photo.getLatitude() != 0 && photo.getLongitude() != 0) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Gps.convert(photo.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, Gps.latitudeRef(photo.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Gps.convert(photo.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, Gps.longitudeRef(photo.getLongitude()));
            }

            if (Conditions.notNullOrEmpty(String.valueOf(photo.getDirection()))) {
                exif.setAttribute("GPSImgDirection", String.valueOf(photo.getDirection()));
            }
            // The direction reference is written as "T" every time, even when no direction value
            // was set above.
            exif.setAttribute("GPSImgDirectionRef", "T");

            if (Conditions.notNullOrEmpty(photo.getAddress())) {
                exif.setAttribute("GPSAreaInformation", photo.getAddress());
            }

            // This has its own try block, so a failure while formatting dates or building the
            // comment still lets the attributes set so far be saved.
            try {
                Date date = new Date(photo.getCreationDateTimestamp());
                // The date and time stamps use the device's default time zone, in the
                // colon-separated form EXIF expects, for example "1970:01:02" and "00:00:00" for
                // 86400000 in UTC.
                DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault());
                if (Conditions.notNullOrEmpty(formatter.format(date))) {
                    exif.setAttribute("GPSDateStamp", formatter.format(date));
                }
                DateFormat formatter2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                if (Conditions.notNullOrEmpty(formatter2.format(date))) {
                    exif.setAttribute("GPSTimeStamp", formatter2.format(date));
                }
                // The comment holds six "label: value" lines separated by " \n ", and a null field
                // prints as the word null.
                final StringBuilder comment = new StringBuilder();
                comment.append("status: " + photo.getStatus());
                comment.append(" \n ");
                comment.append("type: " + photo.getType());
                comment.append(" \n ");
                comment.append("creation: " + photo.getCreationDate());
                comment.append(" \n ");
                comment.append("address: " + photo.getAddress());
                comment.append(" \n ");
                comment.append("edited address: " + photo.getEditedAddress());
                comment.append(" \n ");
                comment.append("descritpion: " + photo.getAdditionalDescription());
                comment.append(" \n ");
                Log.i("UserComment", comment.toString());
                exif.setAttribute("UserComment", comment.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Implements the method of writing EXIF data to file
            exif.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns orientation value of a device. Portrait/ Landscape/ ...
     *
     * @param context required to get resources
     * @return 1 for portrait, 2 for landscape
     */
    public static int getOrientation(Context context) {
        // Returns the raw Configuration constant. Besides 1 and 2, it can also be 0 when the
        // orientation is undefined.
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isSoftKeyboardOpened(Context context, View editTextView) {
        // The answer comes only from InputMethodManager.isAcceptingText, which reports whether an
        // input connection to some text view is currently active.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            return true;
        } else {
            return false;
        }
    }

    public static void hideSoftKeyboard(Context context, View editTextView) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to be hidden.
        inputMethodManager.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View editTextView) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // showing hides it. The view argument plays no part in this.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Get formatted integer to string format
     *
     * @param debugCode code to format
     * @return formatted string
     */
    public static String codeToString(int debugCode) {
        // 42 becomes "[42] ". The trailing space lets a message be appended directly, as the
        // geocoding toasts do.
        return "[" + debugCode + "] ";
    }

    /**
     * Draw texts on a bitmap.
     *
     * @param context required to get resources
     * @param bitmap  source bitmap
     * @param gText   text to draw
     * @param date    date to draw
     * @param loc     location whose coordinates are drawn
     * @return a copy of the bitmap with the texts drawn on it
     */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String gText, Date date, Location loc) {
        // Returns a mutable copy with three lines of bold dark-grey 18 dp text and leaves the
        // caller's bitmap unchanged. The date goes at y = 50 and gText below it at y = 100, both
        // 20 px from the left. The coordinates go 25 px above the bottom edge.
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(61, 61, 61));
        paint.setFakeBoldText(true);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize((int) (18 * scale));                  // select text size
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        canvas.drawText(gText, 20, 100, paint);
        canvas.drawText(new SimpleDateFormat("dd/MM/yy HH:mm").format(date).toString(), 20, 50, paint);
        // Locale.ENGLISH forces a dot as the decimal separator, and "%6f" keeps six decimals, so
        // 52.2297 prints as "52.229700". The date line above uses the default locale.
        canvas.drawText(String.format(Locale.ENGLISH, "%6f", loc.getLatitude()) + " " + String.format(Locale.ENGLISH, "%6f", loc.getLongitude()), 20, bitmap.getHeight() - 25, paint);

        return bitmap;
    }

    /**
     * Scales the bitmap so that it fills the whole container, cropping what overflows
     *
     * @param srcBmp    source bitmap
     * @param dstHeight target height
     * @param dstWidth  target width
     * @return scaled bitmap
     */
    public static Bitmap scaleCenterCrop(Bitmap srcBmp, int dstHeight, int dstWidth) {
        // Takes the larger of the two scale factors, so the image covers the whole target and the
        // overflowing side is cut evenly. For a 400x200 source into 100x100: scaleX 0.25, scaleY
        // 0.5, scale 0.5, scaled size 200x100, left -50, top 0. Only the middle 100 columns show.
        // Note that height comes before width in the parameters.
        int sourceWidth = srcBmp.getWidth();
        int sourceHeight = srcBmp.getHeight();

        float scaleX = dstWidth / (float) sourceWidth;
        float scaleY = dstHeight / (float) sourceHeight;
        float scale = Math.max(scaleX, scaleY);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (dstWidth - scaledWidth) / 2;
        float top = (dstHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The target bitmap reuses the source's config, and the source is drawn into targetRect;
        // parts outside the bitmap are clipped.
        Bitmap dstBmp = Bitmap.createBitmap(dstWidth, dstHeight, srcBmp.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(srcBmp, null, targetRect, null);

        return dstBmp;
    }

    /**
     * Builds a validation token from the photo content, creation date, status and type.
     *
     * @param photo photo to build the token for
     * @return token, or null if the photo has no status or type id
     * @throws Exception
     */
    public static String getToken(Photo photo) throws Exception {
        // The char '`' is 96, so every derived length below equals a value from 0 to 63 plus 96,
        // that is, between 96 and 159.
        final char lengthRest = '`';

        final int maxBase64StringIndex = 32;
        final int maxLengthValue = 64;

        String currentPhotoBase64String = null;
        String currentdDateBase64String = null;

        String status = photo.getStatus();
        String type = photo.getTypeId();

        // Without both a status and a type id the method returns null. Both strings must also
        // consist only of characters getIndex accepts, or the conversion below throws.
        if (status != null && type != null) {
            // Precondition: the image path must decode to a bitmap, because the result is not
            // null-checked before it is re-encoded.
            Bitmap bmp = BitmapFactory.decodeFile(photo.getImageFilePath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The pixels are re-encoded as JPEG at quality 100 and turned into an unwrapped,
            // unpadded Base64 data-URI string. The MD5 of that whole string seeds the photo part
            // of the token.
            String currentPhotoBase64 = "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.NO_PADDING | Base64.NO_WRAP);
            String currentPhotoMD5String = getStringMD5(currentPhotoBase64);
            baos.close();

            // Sums only the hex digits 1 to 9 of the MD5 text. The letters A to F have numeric
            // values 10 to 15, and both they and 0 are skipped. For a hash starting "3A0F9", the
            // first five characters add 3 + 9 = 12.
            int currentPhotoBase64Length = 0;
            for (int i = 0; i < currentPhotoMD5String.length(); i++) {
                int digit = Character.getNumericValue(currentPhotoMD5String.charAt(i));
                if (digit < 10 && digit > 0) {
                    currentPhotoBase64Length += digit;
                }
            }
            currentPhotoBase64Length = currentPhotoBase64Length % maxLengthValue + lengthRest;

            StringBuilder currentPhotoBase64StringBuilder = new StringBuilder();
            // Character i is taken from hash position (i+1)² mod 32, shifted by (i+1)² / 32, and
            // wrapped by getChar. For i = 0 that is position 1 plus 0. For i = 5 it is 36 mod 32 =
            // 4 plus 36 / 32 = 1.
            for (int i = 0; i < currentPhotoBase64Length; i++) {
                currentPhotoBase64StringBuilder.append(getChar(
                        getIndex(currentPhotoMD5String.charAt((int) (Math.pow(i + 1, 2.0) % maxBase64StringIndex)))
                                + ((int) Math.pow(i + 1, 2.0)) / 32
                ));
            }
            currentPhotoBase64String = currentPhotoBase64StringBuilder.toString();

            // The creation time is formatted to the millisecond in the default time zone, so the
            // same photo can give a different token on a device set to another zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = new java.util.Date(photo.getCreationDateTimestamp());
            String currentDateString = df.format(date);
            String currentdDateMD5String = Tools.getStringMD5(currentDateString.getBytes());

            int currentdDateBase64Length = 0;
            for (int i = 0; i < currentdDateMD5String.length(); i++) {
                int digit = Character.getNumericValue(currentdDateMD5String.charAt(i));
                if (digit < 10 && digit > 0) {
                    currentdDateBase64Length += digit;
                }
            }
            currentdDateBase64Length = currentdDateBase64Length % maxLengthValue + lengthRest;

            StringBuilder currentdDateBase64StringBuilder = new StringBuilder();
            for (int i = 0; i < currentdDateBase64Length; i++) {
                currentdDateBase64StringBuilder.append(getChar(
                        getIndex(currentdDateMD5String.charAt((int) (Math.pow(i + 1, 2.0) % maxBase64StringIndex)))
                                + ((int) Math.pow(i + 1, 2.0)) / 32
                ));
            }
            currentdDateBase64String = currentdDateBase64StringBuilder.toString();

            // Pads the shorter of the two strings by repeating it, then cuts it to the longer
            // length. After this, currentPhotoBase64Length holds the common length that the status
            // and type strings are also built to.
            if (currentPhotoBase64Length < currentdDateBase64Length) {
                while (currentPhotoBase64StringBuilder.length() < currentdDateBase64Length) {
                    currentPhotoBase64StringBuilder.append(currentPhotoBase64String);
                }
                currentPhotoBase64StringBuilder.delete(currentdDateBase64Length, currentPhotoBase64StringBuilder.length());
                currentPhotoBase64String = currentPhotoBase64StringBuilder.toString();
                currentPhotoBase64Length = currentdDateBase64Length;
            } else if (currentPhotoBase64Length > currentdDateBase64Length) {
                while (currentdDateBase64StringBuilder.length() < currentPhotoBase64Length) {
                    currentdDateBase64StringBuilder.append(currentdDateBase64String);
                }
                currentdDateBase64StringBuilder.delete(currentPhotoBase64Length, currentdDateBase64StringBuilder.length());
                currentdDateBase64String = currentdDateBase64StringBuilder.toString();
            }

            StringBuilder statusBase64StringBuilder = new StringBuilder();
            // The status is repeated and then cut to the common length, so "DURING" with length
            // 100 gives sixteen full copies followed by "DURI".
            while (statusBase64StringBuilder.length() < currentPhotoBase64Length) {
                statusBase64StringBuilder.append(status);
            }
            statusBase64StringBuilder.delete(currentPhotoBase64Length, statusBase64StringBuilder.length());
            String statusBase64String = statusBase64StringBuilder.toString();

            StringBuilder typeBase64StringBuilder = new StringBuilder();
            while (typeBase64StringBuilder.length() < currentPhotoBase64Length) {
                if (photo.getTypeId() != null) {
                    typeBase64StringBuilder.append(photo.getTypeId());
                } else {
                    typeBase64StringBuilder.append(photo.getType());
                }
            }
            typeBase64StringBuilder.delete(currentPhotoBase64Length, typeBase64StringBuilder.length());
            String typeBase64String = typeBase64StringBuilder.toString();

            StringBuilder currentPhotoBase64StringInBinary = new StringBuilder();
            StringBuilder currentdDateBase64StringInBinary = new StringBuilder();
            StringBuilder statusBase64StringInBinary = new StringBuilder();
            StringBuilder typeBase64StringInBinary = new StringBuilder();

            // Each character becomes its 6-bit index from getIndex, so all four bit strings are
            // exactly six times the common length and line up bit for bit.
            for (int i = 0; i < currentPhotoBase64Length; i++) {
                currentPhotoBase64StringInBinary.append(getBinaryString(getIndex(currentPhotoBase64String.charAt(i))));
                currentdDateBase64StringInBinary.append(getBinaryString(getIndex(currentdDateBase64String.charAt(i))));
                statusBase64StringInBinary.append(getBinaryString(getIndex(statusBase64String.charAt(i))));
                typeBase64StringInBinary.append(getBinaryString(getIndex(typeBase64String.charAt(i))));
            }

            String currentPhotoBase64StringInBinaryString = currentPhotoBase64StringInBinary.toString();
            String currentdDateBase64StringInBinaryString = currentdDateBase64StringInBinary.toString();
            String statusBase64StringInBinaryString = statusBase64StringInBinary.toString();
            String typeBase64StringInBinaryString = typeBase64StringInBinary.toString();

            // Summing the four bits mod 2 is their XOR: an odd count of ones gives 1, and an even
            // count gives 0.
            StringBuilder base64StringInBinaryAfterXORStringBuilder = new StringBuilder();
            for (int i = 0; i < currentPhotoBase64StringInBinaryString.length(); i++) {
                base64StringInBinaryAfterXORStringBuilder.append(
                        (Character.getNumericValue(currentPhotoBase64StringInBinaryString.charAt(i))
                                + Character.getNumericValue(currentdDateBase64StringInBinaryString.charAt(i))
                                + Character.getNumericValue(statusBase64StringInBinaryString.charAt(i))
                                + Character.getNumericValue(typeBase64StringInBinaryString.charAt(i))) % 2
                );
            }
            String base64StringInBinaryAfterXORString = base64StringInBinaryAfterXORStringBuilder.toString();

            StringBuilder base64StringInBinaryAfterXORIntoBase64StringBuilder = new StringBuilder();
            // Reads the XOR result back six bits at a time and maps each group to a character.
            // Since every input character gave six bits, the token has the same length as the
            // common string.
            for (int i = 0; i <= base64StringInBinaryAfterXORString.length() - 6; i += 6) {
                base64StringInBinaryAfterXORIntoBase64StringBuilder.append(
                        getChar(Integer.parseInt(base64StringInBinaryAfterXORString.substring(i, i + 6), 2))
                );
            }
            return base64StringInBinaryAfterXORIntoBase64StringBuilder.toString();
        }
        return null;
    }

    /**
     * Gives the 16-byte MD5 digest as 32 uppercase hex characters. Single-digit bytes get a
     * leading zero, so 0x05 becomes "05", not "5".
     */
    public static String getStringMD5(byte[] key) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(key);

        byte byteData[] = md5.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            String hex = Integer.toHexString(0xff & byteData[i]);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString().toUpperCase();
    }

    /**
     * Maps index mod 64 onto the characters: 0–9 become '0'–'9', 10–35 become 'a'–'z', 36–61
     * become 'A'–'Z', 62 becomes '-' and 63 becomes '+'. For example, 40 gives 40 + 29 = 69, which
     * is 'E'. getToken only passes non-negative values here.
     */
    public static char getChar(int index) throws Exception {
        index %= 64;
        if (index < 10) {
            return Character.toChars(index + 48)[0];
        } else if (index < 36) {
            return Character.toChars(index + 87)[0];
        } else if (index < 62) {
            return Character.toChars(index + 29)[0];
        } else if (index == 62) {
            return '-';
        } else if (index == 63) {
            return '+';
        } else {
            throw new Exception("Token validator - wrong index error");
        }
    }

    /**
     * Reverses getChar: 'D' is 68 and gives 68 - 29 = 39, and '7' gives 7. Any character outside
     * the digits, the letters, '-' and '+', such as a space or '_', throws.
     */
    public static int getIndex(char testCharacter) throws Exception {
        int character = String.valueOf(testCharacter).codePointAt(0);
        if (character > 47 && character < 58) {
            return character - 48;
        } else if (character > 96 && character < 123) {
            return character - 87;
        } else if (character > 64 && character < 91) {
            return character - 29;
        } else if (character == '-') {
            return 62;
        } else if (character == '+') {
            return 63;
        } else {
            throw new Exception("Token validator - wrong char error");
        }
    }

    /**
     * Left-pads with zeros to six bits: 5 gives "101", which becomes "000000101" and is trimmed to
     * "000101". Only indexes 0–63 fit in six bits; getIndex never returns a larger one.
     */
    public static String getBinaryString(int index) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Integer.toBinaryString(index));
        if (stringBuilder.length() < 6) {
            stringBuilder.insert(0, "000000");
            stringBuilder.delete(0, stringBuilder.length() - 6);
        }
        return stringBuilder.toString();
    }

    public static String deviceLimit = "device change limit exceeded";
    public static String projectNotActive = "PROJECT_NOT_ACTIVATED";
    public static String disabledUser = "User is disabled";
    public static String notSupportedRole = "INCORRECT_MOBILE_ROLE";

    /**
     * Starts six independent requests without waiting for any of them, so their results and events
     * arrive in whatever order the server answers.
     */
    public static void loadData() {
        getKeyWords();
        getHelpMeCodes();
        getProjectCodes();
        getPhotoTags();
        getCurrentUserRole();
        getWorkTime();
    }

    public static void getKeyWords() {
        // With no logged-in user there is no request. A request error is only logged, and the
        // stored keywords stay as they were.
        if (CurrentUserUtils.getUser() != null) {
            Observable<List<JsonObject>> request = Rest.getRest().getKeyWordsObservable(CurrentUserUtils.getUser().getProjectCode());
            request.subscribeOn(Schedulers.single())
                    .map(streamObject -> streamObject);

            // On success the current project's keywords are replaced as a whole by
            // saveKeywordsToDatabase.
            request.subscribe(result -> {
                        saveKeywordsToDatabase(result);
                    }
                    , error -> {
                        Log.e("observable key", error.toString());
                    }
            );
        }
    }

    public static void getHelpMeCodes() {
        // Fetches the help codes for the user's project code. A failure is only logged, and
        // success replaces the stored codes.
        if (CurrentUserUtils.getUser() != null) {
            Observable<List<HelpMeCode>> request = Rest.getRest().getHelpMeCodesObservable(CurrentUserUtils.getUser().getProjectCode());
            request.subscribeOn(Schedulers.single())
                    .map(streamObject -> streamObject);

            request.subscribe(result -> {
                        saveHelpMeCodesToDatabase(result);
                    }
                    , error -> {
                        Log.e("observable help", error.toString());
                    }
            );
        }
    }

    public static void getPhotoTags() {
        if (CurrentUserUtils.getUser() != null) {
            // Tags are fetched without a project argument but are stored under the user's current
            // project code.
            Observable<List<Tag>> request = Rest.getRest().getPhotoTagsObservable();
            request.subscribeOn(Schedulers.single())
                    .map(streamObject -> streamObject);

            request.subscribe(result -> {
                        savePhotoTagsToDatabase(result);
                    }
                    , error -> {
                        Log.e("observable tag", error.toString());
                    }
            );
        }
    }

    public static void getProjectCodes() {
        if (CurrentUserUtils.getUser() != null) {
            Observable<List<ProjectCode>> request = Rest.getRest().getProjectCodesObservable(CurrentUserUtils.getUser().getEmail());
            request.subscribeOn(Schedulers.single())
                    .map(streamObject -> streamObject);

            // hasProjects becomes true only if at least one project code other than the current
            // one remains. The list itself is not saved here; listeners of UpdateProjectCodes are
            // only told that it changed.
            request.subscribe(result -> {
                        List<ProjectCode> projectCodesWithoutCurrent = getProjectCodesWithoutCurrentProjectCode(result);
                        CurrentUserUtils.setHasProjects((projectCodesWithoutCurrent.isEmpty() ? null : projectCodesWithoutCurrent) != null);
                        EventBus.getDefault().post(new UpdateProjectCodes());
                    }
                    , error -> {
                        Log.e("observable codes", error.toString());
                    }
            );
        }
    }

    public static void getCurrentUserRole() {
        if (CurrentUserUtils.getUser() != null) {
            Observable<JsonObject> request = Rest.getRest().getCurrentUserObservable();
            request.subscribeOn(Schedulers.single()).map(
                    result -> result);

            request.subscribe(result -> {
                        // The user is checked again because they can log out while the request is
                        // pending. The "role" field must be present, while "project" is optional,
                        // and the updated user is saved before UpdateProjectName is posted.
                        if (CurrentUserUtils.getUser() != null) {
                            CurrentUserUtils.setCurrentUserRole(result.get("role").getAsString());
                            if (result.get("project") != null) {
                                CurrentUserUtils.getUser().setProjectName(result.get("project").getAsJsonObject().get("name").getAsString());
                            }
                            CurrentUserUtils.getUser().update();
                            EventBus.getDefault().post(new UpdateProjectName());
                        }
                    }
                    , error -> {
                        Log.e("observable role", error.toString());
                    }
            );
        }
    }

    public static void getWorkTime() {
        // Unlike the other fetches, this request is sent even with no user logged in; the user
        // check happens only when the result arrives.
        Observable<List<JsonObject>> request = Rest.getRest().getWorkTime();
        request.subscribeOn(Schedulers.single())
                .map(streamObject -> streamObject);

        request.subscribe(result -> {
                    // First drops this user's synchronized work times for the current project.
                    // Rows still marked notSynchronized are kept, so local entries not yet sent
                    // survive the refresh.
                    if (CurrentUserUtils.getUser() != null) {
                        //workTime for local projectCode
                        SQLite.delete().from(WorkTime.class)
                                .where(WorkTime_Table.userEmail.eq(CurrentUserUtils.getUser().getEmail()))
                                .and(WorkTime_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode()))
                                .and(WorkTime_Table.notSynchronized.eq(false)).execute();

                        //push all projectCode workTimes
                        for (JsonObject jsonObject : result) {
                            // Deleting by id before inserting means a server row replaces any
                            // local row with the same id, including one stored under another
                            // project or one not yet synchronized.
                            SQLite.delete()
                                    .from(WorkTime.class)
                                    .where(WorkTime_Table.id.eq(jsonObject.get("id").getAsString()))
                                    .execute();

                            WorkTime workTime = new WorkTime();
                            workTime.setUserEmail(CurrentUserUtils.getUser().getEmail());
                            workTime.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                            workTime.setId(jsonObject.get("id").getAsString());
                            workTime.setDay(jsonObject.get("day").getAsString());
                            workTime.setEndTime(jsonObject.get("endTime").getAsString());
                            workTime.setStartTime(jsonObject.get("startTime").getAsString());
                            // The fields id, day, endTime, startTime and project.id are read
                            // without null checks. activities is stored as JSON text, and brigade
                            // only when present.
                            workTime.setProjectId(jsonObject.get("project").getAsJsonObject().get("id").getAsString());
                            String activities = new Gson().toJson(jsonObject.get("activities"));
                            workTime.setActivities(activities);

                            if (jsonObject.get("brigade") != null) {
                                String brigade = new Gson().toJson(jsonObject.get("brigade"));
                                workTime.setBrigade(brigade);
                            }
                            workTime.insert();
                        }

                        // Marks the work time module available and posts both events after every
                        // row is written, so listeners see the complete set.
                        CurrentUserUtils.setWorkTimeModuleAvailable(true);
                        EventBus.getDefault().post(new WorkTimeAvailable());
                        EventBus.getDefault().post(new WorkTimeSynchronized());
                    }
                }
                , error -> {
                    // The module is marked unavailable only if the device is online, so a failure
                    // while offline keeps the earlier flag. WorkTimeAvailable is posted in both
                    // cases so waiting screens can continue.
                    if (Rest.isDeviceOnline(false)) {
                        CurrentUserUtils.setWorkTimeModuleAvailable(false);
                    }
                    EventBus.getDefault().post(new WorkTimeAvailable());
                    Log.e("observable work time", error.toString());
                }
        );
    }

    /**
     * Replaces all keywords for the current project. Each id gets the project code appended, so
     * the same server id in two projects is stored as two rows; id "7" in project "1234" becomes
     * "71234".
     */
    private static void saveKeywordsToDatabase(List<JsonObject> response) {
        if (CurrentUserUtils.getUser() != null) {
            SQLite.delete()
                    .from(Keyword.class)
                    .where(Keyword_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                    .execute();

            for (JsonObject jsonObject : response) {
                Keyword keyword = new Keyword();
                keyword.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                keyword.setId(jsonObject.get("id").getAsString() + CurrentUserUtils.getUser().getProjectCode());
                //status === phase
                keyword.setPhase(jsonObject.get("status").getAsString());
                keyword.setValue(jsonObject.get("value").getAsString());
                //type === category/typeId
                keyword.setType(jsonObject.get("type").getAsJsonObject().get("id").getAsString());
                keyword.insert();
            }
        }
    }

    private static void saveHelpMeCodesToDatabase(List<HelpMeCode> response) {
        if (CurrentUserUtils.getUser() != null) {
            // Deletes the current project's codes, tags the new ones with that project code,
            // inserts them and then posts updateHelpMeCodes.
            SQLite.delete()
                    .from(HelpMeCode.class)
                    .where(HelpMeCode_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                    .execute();

            for (HelpMeCode helpMeCode : response) {
                helpMeCode.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                helpMeCode.insert();
            }
            EventBus.getDefault().post(new updateHelpMeCodes());
        }
    }

    private static void savePhotoTagsToDatabase(List<Tag> response) {
        if (CurrentUserUtils.getUser() != null) {
            // Replaces the current project's tags in the same way. It posts the same
            // updateHelpMeCodes event, so listeners of that event refresh after tag changes too.
            SQLite.delete()
                    .from(Tag.class)
                    .where(Tag_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                    .execute();

            for (Tag tag : response) {
                tag.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                tag.insert();
            }
            EventBus.getDefault().post(new updateHelpMeCodes());
        }
    }

    public static boolean saveProjectCodeToDatabase(ProjectCode projectCode) {
        // The row matching the current project code is deleted even when projectCode is null, so a
        // null argument only removes it. A logged-in user with a numeric project code is required,
        // since Integer.valueOf throws for any other text.
        SQLite.delete()
                .from(ProjectCode.class)
                .where(ProjectCode_Table.number.eq(Integer.valueOf(CurrentUserUtils.getUser().getProjectCode())))
                .execute();

        if (projectCode != null) {
            projectCode.insert();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the first entry matching the current project code from the caller's own list and
     * returns that same list. Returning straight after remove keeps the for-each loop from
     * continuing over a list it just changed. With no user, the list is returned as it was.
     */
    public static List<ProjectCode> getProjectCodesWithoutCurrentProjectCode(List<ProjectCode> projectCodes) {
        if (CurrentUserUtils.getUser() != null) {
            for (ProjectCode projectCode : projectCodes) {
                if (projectCode.getNumber().equals(Integer.valueOf(CurrentUserUtils.getUser().getProjectCode()))) {
                    projectCodes.remove(projectCode);
                    return projectCodes;
                }
            }
        }
        return projectCodes;
    }

    public static String getCurrentProjectNameString() {
        // Requires a logged-in user. A missing name leaves a trailing space: code "1234" with no
        // name gives "1234 ".
        return new StringBuilder().append(CurrentUserUtils.getUser().getProjectCode())
                .append(" ").append(CurrentUserUtils.getUser().getProjectName() == null ? "" : CurrentUserUtils.getUser().getProjectName())
                .toString();
    }

    /**
     * Reads the EXIF date-time tag and parses it in the default time zone. The result is null when
     * the file cannot be opened, the tag is missing, or the text does not parse.
     */
    public static Long getExposureTime(String path) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface == null) {
            return null;
        }

        String dateTimeString = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);

        if (dateTimeString != null) {
            try {
                // The EXIF pattern has whole seconds only; dividing by 1000 and multiplying back
                // keeps the value in milliseconds on a whole-second boundary.
                Long timeStamp = simpleDateFormat.parse(dateTimeString).getTime() / 1000;
                return Long.parseLong(Long.toString(timeStamp)) * 1000;
            } catch (ParseException e) {
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Same hex output as the byte[] overload, over the key's UTF-8 bytes. The two agree for any
     * key whose bytes are identical in both encodings, such as ASCII.
     */
    private static String getStringMD5(final String key) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try {
            md5.update(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteData = md5.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            String hex = Integer.toHexString(0xff & byteData[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString().toUpperCase();
    }

    public static String encodeDevice(final String key) {
        String encrypted = "";

        String android_id = Settings.Secure.getString(IM.context().getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            // The first 16 hex characters of the key's MD5 become 16 ASCII bytes, which is a
            // 128-bit AES key.
            byte[] keyInBytes = Tools.getStringMD5(key).substring(0, 16).getBytes("UTF-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyInBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // The device's ANDROID_ID is encrypted with the default AES transformation and
            // Base64-encoded without line breaks. Any listed exception is printed and leaves the
            // result as an empty string.
            encrypted = Base64.encodeToString(cipher.doFinal(android_id.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    public static void getGPSTreshold() {
        // Requests the thresholds with a fixed argument. Only items at level 1 set the minimum
        // accuracy, so the last such item wins, and a response without one leaves the current
        // value unchanged.
        Observable<List<GPSTresholdResponse>> request = Rest.getRest().getGPSTresholdObservable("test");
        request.subscribeOn(Schedulers.single()).map(streamObject -> streamObject);

        request.subscribe(result -> {
                    for (GPSTresholdResponse item : result) {
                        if (item.getLevel() == 1) {
                            CurrentUserUtils.setMinimumAccuracy(item.getValue());
                        }
                    }
                }
                , error -> {
                    Log.e("observable quality", error.toString());
                }
        );
    }

    public static void showToast(Context context, String message) {

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();

        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread such as the main thread. The toast is cancelled after 1500 ms, before a normal
        // short toast would end.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 1500);
    }

    public static void saveThisUserInPreferences(final User user) {
        // getPreferences uses a file private to the activity returned by IM.activity(), so only
        // the same activity class reads these values back. commit() writes synchronously before
        // returning.
        SharedPreferences sharedPref = IM.activity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("lastLoggedInUser", user.getEmail());
        editor.putString("projectCode", user.getProjectCode());
        editor.commit();
    }

    public static void checkCurrentSupportedVersion() {
        // The request runs asynchronously. A successful response with a body saves the version and
        // posts it. A 404 only records the time of this check under the "activities.HomeActivity"
        // preferences. Other codes are ignored, and a network failure is only logged.
        Rest.getRest().checkSupportedVersion().enqueue(new Callback<SupportedClientVersion>() {
            @Override
            public void onResponse(Call<SupportedClientVersion> call, Response<SupportedClientVersion> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SupportedClientVersion supportedClientVersion = response.body();
                    supportedClientVersion.save();
                    EventBus.getDefault().post(new SupportedClientVersionEvent(supportedClientVersion));
                } else if (response.code() == 404) {
                    SharedPreferences prefs = IM.context().getSharedPreferences("activities." + HomeActivity.class.getSimpleName(), Activity.MODE_PRIVATE);
                    prefs.edit().putLong("timestampSupportedClientVersionCheck", System.currentTimeMillis()).apply();
                }
            }

            @Override
            public void onFailure(Call<SupportedClientVersion> call, Throwable t) {
                Log.i("Supported version", "Couldn't get newest supported version");
            }
        });
    }

    public static void subscribeTopics() {
        // Both tasks run asynchronously and independently. The instance id token is not used
        // beyond a log line, and the topic subscription result is also only logged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        Log.d("TOKEN", "Instance id token obtained");
                    }
                });
        FirebaseMessaging.getInstance().subscribeToTopic("ANDROID_SUPPORTED_VERSION")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("TOPIC_SUBSCRIPTION", "ANDROID_SUPPORTED_VERSION - subscribed");
                        } else {
                            Log.d("TOPIC_SUBSCRIPTION", "ANDROID_SUPPORTED_VERSION - not subscribed");
                        }
                    }
                });
    }

    public static boolean hasExternalSD(Context context) {
        // Returns true only when primary storage is mounted and emulated and more than one
        // app-specific external directory is available. Entries come back as null for volumes that
        // are not currently usable, so those are not counted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && Environment.isExternalStorageEmulated()
                && ContextCompat.getExternalFilesDirs(context, null).length > 1) {
            int occupied = 0;
            for (int i = 0; i < ContextCompat.getExternalFilesDirs(context, null).length; i++) {
                if (ContextCompat.getExternalFilesDirs(context, null)[i] != null) {
                    occupied++;
                }
            }
            if (occupied > 1) {
                return true;
            }
            return false;
        }
        return false;
    }
}
