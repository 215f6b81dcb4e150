/*
 * Sets up process-wide services when the application starts: crash reporting, a background pool,
 * the REST client, an encrypted database, the image viewer, a connectivity receiver, a job creator
 * and topic subscriptions. The database key comes from the device's ANDROID_ID passed through
 * Tools.encodeDevice. Before DBFlow opens the database through SQLCipherHelper with that key, any
 * existing database file is converted into an encrypted copy. The connectivity receiver posts
 * ConnectionChangeEvent on the default EventBus. A static flag, set by activityResumed and
 * activityPaused, records whether an activity is in the foreground.
 */
package com.app.fotogis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.bus.events.ConnectionChangeEvent;
import com.app.fotogis.modules.database.DB;
import com.app.fotogis.modules.database.SQLCipherHelper;
import com.app.fotogis.modules.jobScheduller.NotificationJobCreator;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.tools.Cfg;
import com.app.fotogis.tools.Tools;
import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.greenrobot.eventbus.EventBus;

public class App extends MultiDexApplication {
    /**
     * Process-wide, because it is static. It changes only through activityResumed and
     * activityPaused.
     */
    private static boolean activityVisible;
    private ConnectionReceiver connectionReceiver;

    public App() {
    }

    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        IM.onBg().setCorePoolSize(10);
        Rest.init(Cfg.Api.SERVER.get());
        // initDatabase must run before the update on the next line, because that query goes
        // through the FlowManager set up inside it.
        this.initDatabase(this.getBaseContext(), "DB.db", Tools.encodeDevice(this.getDeviceUniqueID()));
        // On every start, rows whose uploadState is 1, 3 or 5 are set to 2. The chained or() calls
        // build the condition uploadState=1 OR uploadState=3 OR uploadState=5.
        SQLite.update(Photo.class).set(Photo_Table.uploadState.eq(2)).where(Photo_Table.uploadState.eq(1)).or(Photo_Table.uploadState.eq(3)).or(Photo_Table.uploadState.eq(5)).execute();

        BigImageViewer.initialize(GlideImageLoader.with(IM.application()));

        connectionReceiver = new ConnectionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application context and is unregistered in
        // onTerminate.
        IM.context().getApplicationContext().registerReceiver(connectionReceiver, intentFilter);
        JobManager.create(this).addJobCreator(new NotificationJobCreator());

        Tools.subscribeTopics();
    }

    /**
     * The SQLCipher native libraries have to be loaded before any SQLiteDatabase call, including
     * those in encryptDB. An IOException from the conversion is only logged, so DBFlow is still
     * configured with the key and the file as it stands.
     */
    private void initDatabase(Context context, String dbName, final String tokenPassword) {
        SQLiteDatabase.loadLibs(context);

        try {
            encryptDB(getApplicationContext(), dbName, tokenPassword);
        } catch (IOException e) {
            Log.i("encryptDB", "Database encryption failed. Could not open the current DB.");
        }

        // Every open of DB goes through SQLCipherHelper with tokenPassword, the same key used to
        // encrypt the exported copy. openDatabasesOnInit(true) opens it during FlowManager.init,
        // not on first query.
        FlowConfig flowConfig =
                new FlowConfig.Builder(context)
                        .addDatabaseConfig(
                                new DatabaseConfig.Builder(DB.class)
                                        .openHelper(new DatabaseConfig.OpenHelperCreator() {
                                            @Override
                                            public OpenHelper createHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener helperListener) {
                                                return new SQLCipherHelper(databaseDefinition, helperListener, tokenPassword, context);
                                            }
                                        }).build())
                        .openDatabasesOnInit(true)
                        .build();

        FlowManager.init(flowConfig);
    }

    /**
     * When no file exists at the database path, nothing happens and SQLCipherHelper later opens
     * the database with the key. Otherwise the file is opened with an empty key, a temporary file
     * keyed with tokenPassword is attached, and the data is exported into it before the temporary
     * file replaces the original.
     */
    private void encryptDB(Context context, String dbName, String tokenPassword) throws IOException {
        File databasePath = context.getDatabasePath(dbName);

        /*
         * If the database file exists, we need to export the data into an encrypted database
         * and then move it over the original database file
         */

        if (databasePath.exists()) {
            File encryptedDatabaseFile = null;
            SQLiteDatabase existingDb = null;
            try {
                // The temporary file lives in the cache directory and only takes the database's
                // name after a successful export.
                encryptedDatabaseFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());

                existingDb = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

                // The version is read while the plain handle is still open, because that handle is
                // closed before the encrypted copy is opened and given the same version.
                int version = existingDb.getVersion();

                // export database to encrypted designated schema
                String attachKey = String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", encryptedDatabaseFile.getAbsolutePath(), tokenPassword);

                existingDb.rawExecSQL(attachKey);

                // sqlcipher_export copies the schema and rows of the main database into the
                // attached "encrypted" database.
                existingDb.rawExecSQL("SELECT sqlcipher_export('encrypted')");

                existingDb.rawExecSQL("DETACH DATABASE encrypted;");

                existingDb.close();

                // open the encrypted database
                SQLiteDatabase encryptedDatabase = SQLiteDatabase.openDatabase(encryptedDatabaseFile.getAbsolutePath(), tokenPassword, null, SQLiteDatabase.OPEN_READWRITE);

                // set the user version so if it's upgrading everything works correctly
                encryptedDatabase.setVersion(version);

                encryptedDatabase.close();

                // delete old database and move encrypted to cover over it
                databasePath.delete(); //remove old db file
                encryptedDatabaseFile.renameTo(databasePath); //move encrypted file to normal file

            } catch (SQLiteException ex) {
                // An SQLiteException anywhere above skips the conversion, for example one from a
                // file that does not open with the empty key. The original file stays in place
                // because the delete comes last; the plain handle and the temp file are let go.
                if (existingDb != null) existingDb.close();
                encryptedDatabaseFile.delete();
                Log.i("Database exception", "Database does not exist!");
            }
        }
    }

    /**
     * Returns false when there is no active network, or when the active network is not connected.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public void onTerminate() {
        super.onTerminate();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That exception is swallowed here, and the null check skips the call after a
        // successful unregister.
        if (connectionReceiver != null) {
            try {
                this.unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    public static boolean isActivityVisible() {
        return App.activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * The returned ANDROID_ID is turned into the database key in onCreate, so the encrypted file
     * opens only with a key built from this device's id.
     */
    private String getDeviceUniqueID() {
        return Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A non-static inner class, so it can reach App.this for the application context.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        private ConnectionReceiver() {
        }

        public void onReceive(Context context, final Intent intent) {
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) App.this.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    // Blocks the thread running onReceive for 2000 ms before reading the active
                    // network. For a receiver registered without a Handler, that thread is the
                    // main thread.
                    SystemClock.sleep(2_000);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    // A CONNECTED state posts ConnectionChangeEvent(true), and a null network or
                    // state posts false. Any other state posts no event.
                    if (info != null && info.getState() != null) {
                        if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                            Log.v("ConnectivityReceiver", "syncing photos");
                            EventBus.getDefault().post(new ConnectionChangeEvent(true));
                        } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                            Rest.isMobileData();
                        }
                    } else {
                        EventBus.getDefault().post(new ConnectionChangeEvent(false));
                    }
                } else {
                    // A missing ConnectivityManager is reported the same way as having no network.
                    EventBus.getDefault().post(new ConnectionChangeEvent(false));
                }
            }

        }
    }
}
