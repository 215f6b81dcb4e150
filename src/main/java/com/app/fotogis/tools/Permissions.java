package com.app.fotogis.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission groups, one per screen or action that needs them. The host activity gets
 * the answer in onRequestPermissionsResult with the request code given here.
 */
public class Permissions {

    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};

    public static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The camera saves geotagged photos to external storage.
     */
    public static final String[] PERMISSIONS_FOR_CAMERA_FRAGMENT = {
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Importing a device photo and placing it on the map.
     */
    public static final String[] PERMISSIONS_FOR_WHIRLY_MAP_FRAGMENT = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] PERMISSION_VOICE_RECOGNITION = {Manifest.permission.RECORD_AUDIO};

    /**
     * @return true if every permission of the group is granted
     */
    public static boolean hasPermissions(String[] permissions, Activity activity) {
        return missing(permissions, activity).isEmpty();
    }

    /**
     * Asks for the permissions of the group that are not granted yet.
     *
     * @return true if the user was asked
     */
    public static boolean requestIfShould(String[] permissions, int requestCode, Activity activity) {
        List<String> missing = missing(permissions, activity);
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return true;
    }

    private static List<String> missing(String[] permissions, Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
