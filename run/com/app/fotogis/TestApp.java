package com.app.fotogis;

import android.provider.Settings;

/**
 * The device's own id, which a real device always has and Robolectric leaves unset. Robolectric
 * hosts the app as Test + the manifest's application class when there is one, so every test and
 * the start get it before App.onCreate derives the database key from it.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d04e7b68");
        super.onCreate();
    }
}
