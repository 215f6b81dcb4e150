/*
 * The app version is read once, when the interceptor is constructed, through IM.context(). Each
 * request is then rebuilt with the four headers before it goes on down the chain.
 */
package com.app.fotogis.modules.rest.interceptors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.inverce.mod.core.IM;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the device's details to each request as headers, named like the photo's fields: platform,
 * app version, system version and device model.
 */
public class DeviceDetailsInterceptor implements Interceptor {

    private final String mobileVersion;

    public DeviceDetailsInterceptor() {
        Context context = IM.context();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version stays null; String.valueOf then sends
            // the text "null".
            version = null;
        }
        mobileVersion = version;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any value of the same name that is already on the request instead of
        // adding a second one.
        return chain.proceed(chain.request().newBuilder()
                .header("platform", "ANDROID")
                .header("mobileVersion", String.valueOf(mobileVersion))
                .header("systemVersion", Build.VERSION.RELEASE)
                .header("device", Build.BRAND + " " + Build.MODEL)
                .build());
    }
}
