/*
 * Holds the app's shared networking setup in static fields. init builds the Gson instance, the
 * persistent cookie store, the OkHttp client and the Retrofit RestInterface; until init runs, the
 * getters return null. The class also keeps a list of upload Calls for bulk cancellation and can
 * cancel OkHttp calls by request tag. Its helpers check connectivity and location providers
 * against IM.context(), and may show a toast or a dialog.
 */
package com.app.fotogis.modules.rest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.modules.rest.cookiemanager.PersistentCookieStore;
import com.app.fotogis.modules.rest.interceptors.AutoLoginInterceptor;
import com.app.fotogis.modules.rest.interceptors.DeviceDetailsInterceptor;
import com.app.fotogis.modules.rest.interceptors.ErrorInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.inverce.mod.core.IM;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Rest {
    private static String server;
    private static Gson gson;
    private static OkHttpClient okHttpClient;
    private static RestInterface serviceRest;
    private static CookieManager cookieHandler;
    private static PersistentCookieStore persistentCookieStore;
    /**
     * cancelByTag compares tags with ==, so requests must carry this exact object to be cancelled
     * as a group.
     */
    public static final Object SYNC_TAG = new Object();
    /**
     * Created lazily by uplauds(). cancelUploads replaces this list with a new one rather than
     * clearing it.
     */
    private static ArrayList<Call<?>> uploadCalls;

    public static CookieManager getCookieHandler() {
        return cookieHandler;
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Rest() {

    }

    /**
     * Returns the live list, so callers add and remove their upload calls on it directly.
     */
    public static ArrayList<Call<?>> uplauds() {
        if (uploadCalls == null) uploadCalls = new ArrayList<>();
        return uploadCalls;
    }

    public static OkHttpClient getOkClient() {
        return okHttpClient;
    }

    public static Gson getGson() {
        return gson;
    }

    public static RestInterface getRest() {
        return serviceRest;
    }

    public static String getServer() {
        return server;
    }

    public static PersistentCookieStore getPersistentCookieStore() {
        return persistentCookieStore;
    }

    /**
     * Must run before any getter or call in this class is used. Calling it again replaces the
     * client, the Gson instance, the cookie store and the service, while earlier references keep
     * the old objects.
     */
    public static void init(String server) {

        // A null argument falls back to the test server URL.
        if (server == null) {
            server = "https://test.api.app-backend.example";
        }

        Rest.server = server;

        persistentCookieStore = new PersistentCookieStore(IM.context());


        gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                    @Override
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                            throws JsonParseException {
                        return new Date(json.getAsJsonPrimitive().getAsLong());
                    }
                })
                .create();

        // Accepts every cookie and keeps it in the persistent store. JavaNetCookieJar then bridges
        // this CookieManager into OkHttp.
        cookieHandler = new CookieManager(getPersistentCookieStore(), CookiePolicy.ACCEPT_ALL);

        // Allows only one request at a time overall, so other calls wait in the queue. For this
        // reason cancelByTag scans both the queued and the running calls.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        dispatcher.setMaxRequestsPerHost(1);


        // Application interceptors run in the order they are added: ErrorInterceptor, then
        // DeviceDetailsInterceptor, then AutoLoginInterceptor.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieHandler))
                .addInterceptor(new ErrorInterceptor())
                .addInterceptor(new DeviceDetailsInterceptor())
                .addInterceptor(new AutoLoginInterceptor())
                .dispatcher(dispatcher)
                .build();

        // Retrofit rejects a base URL whose path does not end in "/". Observable endpoints
        // subscribe on Schedulers.single(), which is one shared worker thread.
        serviceRest = new Retrofit.Builder()
                .baseUrl(getServer())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.single()))
                .build().
                        create(RestInterface.class);
    }

    /**
     * Cancels only a call that has been executed and is not already cancelled. Any exception,
     * including one from a null call, is printed and swallowed.
     */
    public static void cancel(Call<?> call) {
        try {
            if (!call.isCanceled() && call.isExecuted()) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true if device is connected to internet
     */
    public static boolean isDeviceOnline(boolean showNoInternetInfo) {
        // A null NetworkInfo means there is no active network. The toast is shown only when asked
        // for and only when the current context is an Activity.
        Context context = IM.context();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            if (showNoInternetInfo && context instanceof Activity) {
                Toast toast = Toast.makeText(IM.context(), R.string.general_no_internet_connection_info, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * @return true if device is connected to mobile data
     */
    public static boolean isMobileData() {
        Context context = IM.context();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // Returns false when there is no active network, or when its type is not one of the mobile
        // types below (for example, Wi-Fi).
        return netInfo != null && isNetworkTypeMobile(netInfo.getType());
    }

    private static boolean isNetworkTypeMobile(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return true;
        }

        return false;
    }

    /**
     * Matches tags by identity, not by equals(). Calls that are already cancelled are skipped.
     */
    public static void cancelByTag(Object tag) {
        for (okhttp3.Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (call.request().tag() == tag) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        }
        for (okhttp3.Call call : okHttpClient.dispatcher().runningCalls()) {
            if (call.request().tag() == tag) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        }
    }

    public static void cancelUploads() {
        // Loops over a copy, so a change to the list during cancellation cannot disturb the loop.
        for (Call<?> call : new ArrayList<>(uplauds())) {
            cancel(call);
        }
        uploadCalls = new ArrayList<>();
    }

    /**
     * Returns 0 without creating the list when no upload has been registered yet.
     */
    public static int uploadCallsSize() {
        return uploadCalls == null ? 0 : uploadCalls.size();
    }

    /**
     * @return if location is enabled
     */
    public static boolean checkIfLocationIsEnabled() {
        LocationManager locationManager = (LocationManager) IM.context().getSystemService(Context.LOCATION_SERVICE);

        boolean gpsProvider = false;
        try {
            gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        boolean networkProvider = false;
        try {
            networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gpsProvider && !networkProvider) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(IM.context());
            dialog.setTitle(IM.context().getResources().getString(R.string.turn_on_gps_alert_title));
            dialog.setMessage(IM.context().getResources().getString(R.string.turn_on_gps_alert_body));
            // The positive button opens the system location settings screen.
            dialog.setPositiveButton(IM.context().getResources().getString(R.string.fragment_settings), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    IM.context().startActivity(myIntent);
                }
            });
            // The negative button has no action; clicking it only dismisses the dialog.
            dialog.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

}
