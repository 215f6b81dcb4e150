// Stand-in for Inverce Mod's IM (not served by any reachable registry): the current activity and
// application, tracked from lifecycle callbacks, plus a main-thread and a background executor.
package com.inverce.mod.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class IM {
    private static final WeakReference<Activity> NONE = new WeakReference<>(null);
    private static Application application;
    private static WeakReference<Activity> current = NONE, resumed = NONE;
    private static UiExecutor ui;
    private static ScheduledThreadPoolExecutor bg;

    private IM() {
    }

    /** Called by {@link IMInitProvider} when the process starts, and on use (see app()). */
    static synchronized void init(Application app) {
        if (app == null || app == application) return;
        application = app;
        current = resumed = NONE;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { current = new WeakReference<>(a); }
            public void onActivityStarted(Activity a) { current = new WeakReference<>(a); }
            public void onActivityResumed(Activity a) { current = resumed = new WeakReference<>(a); }
            public void onActivityPaused(Activity a) { if (resumed.get() == a) resumed = NONE; }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                if (resumed.get() == a) resumed = NONE;
                if (current.get() == a) current = NONE;
            }
        });
    }

    // Hosts that start no providers (Robolectric, which also makes a new Application per test):
    // follow the process's current application.
    private static Application app() {
        try {
            init((Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException ignored) {
        }
        return application;
    }

    /** The resumed activity, or the application when none is resumed. */
    public static Context context() {
        Application app = app();
        Activity a = resumed.get();
        return a != null ? a : app;
    }

    /** The activity last created, started or resumed and not yet destroyed, or null. */
    public static Activity activity() {
        app();
        return current.get();
    }

    public static Application application() {
        return app();
    }

    public static synchronized UiExecutor onUi() {
        if (ui == null) ui = new UiExecutor();
        return ui;
    }

    public static synchronized ScheduledThreadPoolExecutor onBg() {
        app();
        if (bg == null) {
            bg = new ScheduledThreadPoolExecutor(1, r -> {
                Thread t = new Thread(r, "IM-bg");
                t.setDaemon(true);
                return t;
            });
        }
        return bg;
    }
}
