package com.app.fotogis;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.inverce.mod.core.IM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The app's start, with Robolectric as the device: starts the server stand-in, taps the app's icon
 * and plays the user's part from the script given as -Dscript=FILE, one step a line (README),
 * printing the screen after each step. Run only when asked: mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.Card.class, Start.Page.class})
public class Start {
    // The app's own activities only, topmost at the head (push, peek and pop work there); an
    // activity of another package never enters, it is kept as outside instead.
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private Application app;
    // Intent of another app that is currently over the app's activities; while it is non-null the
    // top activity is stopped and screen describes this intent instead of views.
    private Intent outside;
    // The permission request already granted or denied, so that a request still reported as the
    // last one is neither answered twice nor printed again as pending.
    private ShadowActivity.PermissionsRequest answered;
    // Set by follow when the app started an activity for a result; result consumes it, so each
    // request gets exactly one answer.
    private ShadowActivity.IntentForResult forResult;
    // Number of toasts already printed, so screen reports a toast only when the shown count has
    // grown since the last screen.
    private int toasts;

    // Prints the first screen, then each script line that is neither blank nor a # comment, echoed
    // with "> ". A Miss is printed with "!!" and the screen, and the script goes on; any other
    // exception fails the test.
    @Test
    public void start() throws Exception {
        System.out.print(launch());
        String script = System.getProperty("script");
        // Without a script property only the launch screen is printed.
        if (script == null || script.isEmpty()) return;
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                System.out.print(run(line));
            } catch (Miss miss) {
                System.out.println("!! " + miss.getMessage());
                if (!activities.isEmpty()) System.out.print(screen());
            }
            // Checked after every step, since a back or finish on the last activity empties the
            // stack and top() would then fail on the next step.
            if (activities.isEmpty()) {
                System.out.println("--- the app is closed");
                return;
            }
        }
    }

    /**
     * Starts the server stand-in and taps the app's icon; gives the first screen. Tests drive the
     * app through this, run and screen as the start does.
     */
    public String launch() throws Exception {
        backend.Server.start();
        Card.volume = null;
        forget();
        Geocoding.addresses.clear();
        app = RuntimeEnvironment.getApplication();
        // Registered under the authority "media", the one the URIs built by result use.
        Robolectric.setupContentProvider(Pictures.class, "media");
        // The device's back camera as the camera service lists it, with the sizes it takes JPEGs at
        // (0x21: the internal format of JPEG, BLOB).
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // Four JPEG output sizes, from 4032x3024 down to 640x480.
        for (int[] size : new int[][]{{4032, 3024}, {1920, 1080}, {1280, 960}, {640, 480}}) {
            sizes.addOutputSize(0x21, new android.util.Size(size[0], size[1]));
        }
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        // Listed under camera id "0".
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        // open resolves the launcher intent to the app's own activity and pushes it through setup,
        // so it is created, started and resumed.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waits until the first activity's background work and network calls are done before the
        // screen is taken.
        settle(0);
        return screen();
    }

    /**
     * One step of a script; gives the screen after it. A step that finds nothing to act on throws.
     */
    public String run(String line) throws Exception {
        // Splits into at most two parts: the command and the rest as its argument, e.g. "type
        // email a b" gives "type" and "email a b"; step splits the argument further as each
        // command needs.
        String[] step = line.trim().split("\\s+", 2);
        step(step[0], step.length > 1 ? step[1] : "");
        // Once the last activity has finished there is no top to render, so the closed marker is
        // returned instead.
        return activities.isEmpty() ? "--- the app is closed\n" : screen();
    }

    /**
     * Closes what is still open, as the app's process ends.
     */
    public void close() {
        // Clears the proxy properties a network off step may have set, as they are JVM-wide and
        // would outlive the app.
        connect();
        // Walks from the top down: only the top activity is still resumed and needs pause and
        // stop, and only when no other app covers it; the ones below were stopped when covered, so
        // each is just destroyed.
        for (boolean top = outside == null; !activities.isEmpty(); top = false) {
            ActivityController<? extends Activity> controller = activities.pop();
            if (top) controller.pause().stop();
            controller.destroy();
        }
    }

    // Unknown commands throw before the looper is idled. After every other step, tasks due on the
    // main looper run and follow turns started or finished activities into stack changes, so the
    // screen that follows reflects them.
    private void step(String command, String arg) throws Exception {
        switch (command) {
            case "tap":
                click(find(arg), false);
                break;
            case "hold":
                click(find(arg), true);
                break;
            case "type": {
                // The first word names the view, the rest is the text; "type name" alone empties
                // the field.
                String[] a = arg.split(" ", 2);
                View view = find(a[0]);
                if (!(view instanceof EditText)) throw new Miss(a[0] + " takes no text");
                // Focus first and cursor at the end afterwards, as after typing on the device.
                view.requestFocus();
                ((EditText) view).setText(a.length > 1 ? a[1] : "");
                ((EditText) view).setSelection(((EditText) view).length());
                break;
            }
            case "draw":
                draw(find(arg));
                break;
            case "pick":
                pick(arg);
                break;
            case "button":
                button(arg);
                break;
            case "back":
                back();
                break;
            case "grant":
            case "deny":
                answer(command.equals("grant"));
                break;
            case "location":
                location(arg);
                break;
            case "address":
                address(arg);
                break;
            case "network":
                network(arg);
                break;
            case "jobs":
                jobs();
                break;
            case "wait":
                // Seconds, fractions allowed: "wait 1.5" gives at least 1500 ms of app time; a
                // bare "wait" only waits until nothing moves.
                settle(arg.isEmpty() ? 0 : (long) (Double.parseDouble(arg) * 1000));
                break;
            case "result":
                result(arg);
                break;
            case "swipe": {
                // Splits before the last word: "swipe photo right" gives "photo" and "right"; any
                // last word other than right swipes left.
                String[] a = arg.split("\\s+(?=\\S+$)");
                swipe(find(a[0]), a.length > 1 && a[1].equals("right"));
                break;
            }
            case "drag":
                drag(find(arg));
                break;
            case "slide": {
                // The last word is the progress: "slide zoom 40" sets progress 40 on the slider
                // found as "zoom".
                String[] a = arg.split("\\s+(?=\\S+$)");
                View view = find(a[0]);
                if (!(view instanceof SeekBar)) throw new Miss(a[0] + " is no slider");
                ((SeekBar) view).setProgress(Integer.parseInt(a[1]));
                break;
            }
            case "open":
                // With no URI the link of the newest mail is opened; a URI the app's own
                // activities handle pushes one, any other shows as another app.
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(arg.isEmpty() ? mail() : arg)));
                break;
            case "sdcard":
                // Mounts emulated, removable external storage at a dir named sdcard; Card.volume
                // makes getExternalFilesDirs report it from now on.
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                ShadowEnvironment.setIsExternalStorageEmulated(true);
                Card.volume = ShadowEnvironment.addExternalDir("sdcard");
                ShadowEnvironment.setExternalStorageRemovable(Card.volume, true);
                break;
            case "restart":
                restart();
                break;
            case "turn":
                // The device turns a quarter: the activity on top is made anew in the other orientation.
                RuntimeEnvironment.setQualifiers(app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
                // recreate rebuilds the top activity under the new qualifiers, so it goes through
                // destroy and create with saved state.
                activities.peek().recreate();
                break;
            case "set":
                set(arg);
                break;
            case "launch":
                launch(arg);
                break;
            case "install":
                install(arg);
                break;
            case "pull":
                pull(find(arg));
                break;
            default:
                throw new Miss("unknown step " + command);
        }
        // Runs only the main-looper tasks that are due now; longer background work waits for a
        // wait step or settle.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    // --- the user's finger

    private void click(View view, boolean hold) {
        // Climbs from the found view through its parents to the first that reacts: clickable for a
        // tap, long-clickable for a hold. A reacting view that is disabled stops the search with a
        // Miss instead of passing the touch on to its parent.
        for (View target = view; target != null; ) {
            ViewParent parent = target.getParent();
            if (hold ? target.isLongClickable() : target.isClickable()) {
                if (!target.isEnabled()) throw new Miss("it is disabled");
                // A finger keeps the view pressed while the click happens.
                target.setPressed(true);
                if (hold) target.performLongClick();
                else target.performClick();
                target.setPressed(false);
                return;
            }
            // Reached only when the row itself does not react: a plain text inside a list row
            // becomes an item click at that row's position.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                // A hold on a list row with no long-click listener does nothing but still counts
                // as handled.
                if (!hold) list.performItemClick(target, position, list.getItemIdAtPosition(position));
                else if (list.getOnItemLongClickListener() != null)
                    list.getOnItemLongClickListener().onItemLongClick(list, target, position, list.getItemIdAtPosition(position));
                return;
            }
            // The climb ends at the root, whose parent is not a View, and then nothing reacted.
            target = parent instanceof View ? (View) parent : null;
        }
        throw new Miss("nothing there reacts to it");
    }

    /**
     * A finger's stroke across the view, from its upper left to its lower right quarter.
     */
    private void draw(View view) {
        // All four events share the down time t and come 20 ms apart.
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth(), h = view.getHeight();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // x runs w*(1+2i/3)/4 for i = 0..3: for w = 300 that is 75, 125, 175, 225, i.e. from a
            // quarter to three quarters, and likewise down the height.
            MotionEvent event = MotionEvent.obtain(t, t + 20 * i, actions[i], w * (1 + 2 * i / 3f) / 4, h * (1 + 2 * i / 3f) / 4, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * A quick flick across the middle of the view, leftwards or rightwards, over half its width.
     */
    private void swipe(View view, boolean right) throws InterruptedException {
        // The screen as the device shows it: views that lay out their content as they draw (e.g.
        // a zoomable image) are ready for the finger.
        for (int i = 0; i < 2; i++) {
            // Root is drawn onto a bitmap of its own size, then the looper settles, twice, so work
            // posted by the first draw has run before the second.
            View root = view.getRootView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            settle(0);
        }
        // Six events 10 ms apart, down, four moves and up, at half the view's height.
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth(), y = view.getHeight() / 2f;
        for (int i = 0; i <= 5; i++) {
            // For w = 400 a right swipe goes 100, 140, 180, 220, 260, 300; a left swipe runs the
            // same points backwards.
            float x = w * (right ? 1 + 2 * i / 5f : 3 - 2 * i / 5f) / 4;
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Something dragged (e.g. from another app) enters the view's cell.
     */
    private void drag(View view) {
        // The event goes to the view's parent unless that parent is the window root or not a View;
        // only the drag start is sent.
        View cell = view.getParent() instanceof View && view.getParent() != view.getRootView() ? (View) view.getParent() : view;
        cell.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DRAG_STARTED).build());
    }

    // First tries a tap on a visible view with this name, such as a row of an open dropdown.
    // Failing that, visible spinners are searched for an item with this text (the cell's text,
    // else the item's string) and selected without opening them; the tap's Miss is rethrown when
    // none matches.
    private void pick(String item) {
        try {
            click(find(item), false);
        } catch (Miss miss) {
            for (View view : visible()) {
                if (!(view instanceof Spinner)) continue;
                SpinnerAdapter adapter = ((Spinner) view).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View cell = adapter.getView(i, null, (Spinner) view);
                    if (item.equals(cell instanceof TextView ? ((TextView) cell).getText().toString() : String.valueOf(adapter.getItem(i)))) {
                        ((Spinner) view).setSelection(i);
                        return;
                    }
                }
            }
            throw miss;
        }
    }

    private void button(String label) {
        Dialog dialog = dialog();
        if (dialog == null) throw new Miss("no dialog is shown");
        // positive, negative and neutral give 0, 1, 2, added to android.R.id.button1 to reach
        // button1, button2 or button3; any other label is matched against a button's text,
        // ignoring case.
        int id = Arrays.asList("positive", "negative", "neutral").indexOf(label.toLowerCase());
        for (View view : views(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && view.isClickable() && (id >= 0 ? view.getId() == android.R.id.button1 + id
                    : ((TextView) view).getText().toString().equalsIgnoreCase(label))) {
                click(view, false);
                return;
            }
        }
        throw new Miss("the dialog has no button " + label);
    }

    // The dialog is looked up before anything changes. With another app over the app, back returns
    // to the app without a result; otherwise the dialog shown gets it, else the top activity,
    // which may finish and is then removed by follow.
    private void back() {
        Dialog dialog = dialog();
        if (outside != null) toApp(null);
        else if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
    }

    // Only the newest request that has not been answered yet can be answered; a second grant or
    // deny on it is a Miss.
    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) throw new Miss("no permission request is pending");
        answered = request;
        // The question is the system's screen: the activity pauses while it shows.
        activities.peek().pause();
        // Permissions are granted before the callback so that checks made inside it already see
        // them; a deny grants nothing.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        // Every requested permission gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        activities.peek().resume();
    }

    // "location off" disables GPS and network providers and stops there; anything else enables
    // both and sets a fix from "lat lon [accuracy]", e.g. "location 52.2 21.0" with accuracy 5 m.
    private void location(String arg) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager manager = shadowOf(locationManager);
        boolean on = !arg.equals("off");
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A provider is only switched when its state differs from the wanted one.
            if (locationManager.isProviderEnabled(provider) != on) manager.setProviderEnabled(provider, on);
        }
        if (!on) return;
        String[] a = arg.split("\\s+");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(a[0]));
        location.setLongitude(Double.parseDouble(a[1]));
        location.setAccuracy(a.length > 2 ? Float.parseFloat(a[2]) : 5);
        // The fix carries the current wall time and elapsed realtime, so it reads as a fix taken
        // now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        manager.simulateLocation(location);
    }

    /**
     * The link of the newest mail the server stand-in sent (a password reset).
     */
    private static String mail() {
        // Mails come in the order sent, so the last one is the newest.
        List<String> mails = backend.Server.mails();
        if (mails.isEmpty()) throw new Miss("no mail has come");
        return mails.get(mails.size() - 1);
    }

    /**
     * The device's geocoder answers every position with this address (one line), at the last location.
     */
    private void address(String line) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        // With no earlier location step the address has no coordinates.
        Location at = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (at != null) {
            address.setLatitude(at.getLatitude());
            address.setLongitude(at.getLongitude());
        }
        // Replaces the previous address; the geocoder only ever returns this one.
        Geocoding.addresses.clear();
        Geocoding.addresses.add(address);
    }

    /**
     * The app's process ends and the icon is tapped again: what it keeps in memory is gone (the
     * logged-in user is read back from its preferences and database), what it stored stays.
     */
    private void restart() throws Exception {
        close();
        outside = null;
        forget();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(0);
    }

    /**
     * A new process has no logged-in user in memory: CurrentUserUtils reads it back from storage.
     * Nor has it the folders a FileProvider looked up (each run's app has its own).
     */
    private static void forget() throws ReflectiveOperationException {
        // user becomes null and restored false, so the next access in CurrentUserUtils reads the
        // user back.
        for (String field : new String[]{"user", "restored"}) {
            java.lang.reflect.Field f = CurrentUserUtils.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, field.equals("user") ? null : false);
        }
        // FileProvider's static cache of path roots per authority is emptied.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The system runs the app's scheduled jobs now, as if their time had come.
     */
    private void jobs() {
        // A platform job service is built and created to serve as the context the jobs run in.
        Service service = Robolectric.buildService(PlatformJobService.class).create().get();
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            JobProxy.Common common = new JobProxy.Common(service, new JobCat("Start"), request.getJobId());
            // Requests with no pending state are skipped; each remaining job is marked starting
            // before it runs, as the platform would.
            JobRequest pending = common.getPendingRequest(true, true);
            if (pending == null) continue;
            common.markStarting(pending);
            common.executeJobRequest(pending, null);
        }
    }

    /**
     * Sets the date (dd.MM.yyyy) or time (HH:mm) picker shown.
     */
    private void set(String value) {
        // The first visible date or time picker takes the value; views of other kinds are passed
        // over.
        for (View view : visible()) {
            String[] v = value.split("[.:]");
            // Day first in the value; the month is lowered by one because DatePicker counts months
            // from zero.
            if (view instanceof DatePicker) ((DatePicker) view).updateDate(Integer.parseInt(v[2]), Integer.parseInt(v[1]) - 1, Integer.parseInt(v[0]));
            else if (view instanceof TimePicker) {
                ((TimePicker) view).setHour(Integer.parseInt(v[0]));
                ((TimePicker) view).setMinute(Integer.parseInt(v[1]));
            } else continue;
            return;
        }
        throw new Miss("no date or time picker is shown");
    }

    /**
     * The device's network: wifi (or on), mobile, or off (no active network, connections fail), as
     * the system tells apps.
     */
    private void network(String type) throws IOException {
        // wifi or mobile first clears the proxy so connections work again.
        boolean on = !type.equals("off");
        if (on) connect();
        else {
            // Takes a free local port and closes it again, so the https proxy points at localhost
            // where nothing listens and each new https connection fails.
            try (ServerSocket closed = new ServerSocket(0)) {
                System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
            }
            System.setProperty("https.proxyHost", "localhost");
            // Drops pooled connections, which would otherwise be reused past the proxy.
            Rest.getOkClient().connectionPool().evictAll();
        }
        // mobile reports TYPE_MOBILE, any other value but off reports wifi; off reports no active
        // network.
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Tells the app's receivers the connectivity changed, as the system does.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void connect() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Another app starts this one's launcher activity with extras NAME=VALUE (VALUE as a long when
     * written 123L).
     */
    private void launch(String extras) {
        // "launch id=12L name=x" puts the long 12 and the string "x"; tokens without = are
        // skipped. The intent resolves to the app's own launcher, so a new instance is pushed over
        // the current top.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (String extra : extras.split("\\s+")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].matches("\\d+L")) intent.putExtra(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
            else intent.putExtra(kv[0], kv[1]);
        }
        open(intent);
    }

    /**
     * Puts another app with a launcher activity on the device.
     */
    private void install(String pkg) throws PackageManager.NameNotFoundException {
        // The package gets an activity named pkg.Main with a MAIN and LAUNCHER filter, so it can
        // be found as launchable; it is not started.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Drags the finger from the top of the view down by half the screen.
     */
    private void pull(View view) {
        // Eleven events 20 ms apart, starting 1 px below the view's top in window coordinates,
        // each moving down a twentieth of the root's height: with a root 1920 px high, 96 px a
        // step and 960 px in all.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + 1;
        for (int i = 0; i <= 10; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    x, y + i * view.getRootView().getHeight() / 20f, 0);
            // Dispatched to the activity, so parents such as a SwipeRefreshLayout can intercept
            // the drag.
            top().dispatchTouchEvent(event);
            event.recycle();
        }
        // Robolectric plays a view's animation without the view's own end call, on which the
        // pull-to-refresh circle tells the layout's listener: the device makes that call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only when the view's parent is a refreshing SwipeRefreshLayout is onAnimationEnd called
        // on each of that layout's other children.
        if (view.getParent() instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view.getParent()).isRefreshing()) {
            for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
                if (((ViewGroup) view.getParent()).getChildAt(i) != view) ReflectionHelpers.callInstanceMethod(((ViewGroup) view.getParent()).getChildAt(i), "onAnimationEnd");
            }
        }
    }

    /**
     * Answers the activity the app started for a result: a picked image file, or nothing (cancel).
     */
    private void result(String path) {
        // forResult is cleared before the answer, so a second result step for the same request is
        // a Miss.
        if (forResult == null) throw new Miss("nothing waits for a result");
        ShadowActivity.IntentForResult request = forResult;
        forResult = null;
        Intent data = null;
        if (!path.isEmpty()) {
            if (!new File(path).isFile()) throw new Miss("no file " + path);
            Pictures.files.add(path);
            data = new Intent().setData(Uri.parse("content://media/external/images/media/" + Pictures.files.size()));
        }
        // An effectively final copy, which the lambda needs since data is assigned twice.
        Intent answer = data;
        // No path means cancel. toApp brings the app back first if the picker counts as another
        // app on top.
        toApp(() -> shadowOf(top()).receiveResult(request.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer));
    }

    /**
     * Runs the app's looper and lets its threads work until nothing moves (at most 30 s), for at
     * least the given app time.
     */
    private void settle(long millis) throws InterruptedException {
        // Each round advances the looper by 50 ms of app time and runs follow. The app counts as
        // busy while app time is below millis, the looper has tasks, IM's or AsyncTask's pool has
        // active or queued work, OkHttp has calls, or an Rx thread runs; five quiet rounds in a
        // row end it, and 30 s of wall time end it regardless.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30_000;
        for (int quiet = 0, time = 0; quiet < 5 && System.currentTimeMillis() < end; time += 50) {
            main.idleFor(Duration.ofMillis(50));
            follow();
            ThreadPoolExecutor bg = IM.onBg(), tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // settle(1000): rounds with time 0 to 950 are busy by time alone, then five quiet ones
            // follow, 25 rounds or 1250 ms of app time at least.
            boolean busy = time < millis || !main.isIdle() || bg.getActiveCount() + bg.getQueue().size() + tasks.getActiveCount() > 0
                    || Rest.getOkClient().dispatcher().runningCallsCount() + Rest.getOkClient().dispatcher().queuedCallsCount() > 0 || rxBusy();
            quiet = busy ? 0 : quiet + 1;
            // Real time for the worker threads to progress between rounds.
            Thread.sleep(20);
        }
    }

    /**
     * Whether one of RxJava's threads (the app's REST observables run on them) is at work.
     */
    private static boolean rxBusy() {
        // Found by thread name prefix "Rx"; a waiting or sleeping Rx thread counts as idle.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Rx") && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) return true;
        }
        return false;
    }

    // --- activities: the app's own ones run here; any other is another app on top

    private void open(Intent intent) {
        // An explicit component wins, else the package manager resolves the intent. Unresolved or
        // foreign targets become outside, and the app's top is paused and stopped only if it was
        // still showing.
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            if (outside == null && !activities.isEmpty()) activities.peek().pause().stop();
            outside = intent;
            return;
        }
        // If another app was on top, the app's activity is already stopped and needs no further
        // lifecycle calls.
        ActivityController<? extends Activity> previous = outside == null ? activities.peek() : null;
        outside = null;
        if (previous != null) previous.pause();
        try {
            // Pause previous, set up new, then stop previous, the order the device uses.
            activities.push(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new Miss("no activity " + component.getClassName());
        }
        if (previous != null) previous.stop();
    }

    private void follow() {
        // Drains every activity start the app made. The for-result queue of the top is read in the
        // same turn so its entries keep in step with the started intents.
        for (Intent intent; !activities.isEmpty() && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
            // A permission request is answered by a grant or deny step.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) continue;
            // Only a non-null request replaces the pending one.
            if (request != null) forResult = request;
            open(intent);
        }
        // Iterates a copy since finished activities are removed. A finished top is paused if
        // showing, stopped and destroyed, and the one below is restarted and resumed unless
        // another app covers it.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (!controller.get().isFinishing()) continue;
            boolean wasTop = controller == activities.peek();
            if (wasTop && outside == null) controller.pause();
            controller.stop().destroy();
            activities.remove(controller);
            if (wasTop && !activities.isEmpty() && outside == null) activities.peek().restart().resume();
        }
        // Web views load their page only while the app is showing, so a page waits until the app
        // comes back.
        if (outside == null && !activities.isEmpty()) for (View view : visible()) if (view instanceof WebView) ((Page) Shadow.extract(view)).play((WebView) view);
    }

    // When no other app is on top the result runs at once. Otherwise the top is restarted, then
    // gets the result, then resumes, so onActivityResult arrives before onResume.
    private void toApp(Runnable result) {
        if (outside == null) {
            if (result != null) result.run();
            return;
        }
        outside = null;
        activities.peek().restart();
        if (result != null) result.run();
        activities.peek().resume();
    }

    // Throws when the stack is empty; callers check activities first.
    public Activity top() {
        return activities.peek().get();
    }

    // --- the user's eyes

    private Dialog dialog() {
        // Searches from the newest shown dialog back.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // A dialog shows over its own activity only (one left by a closed activity is gone).
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            // Dialogs whose context unwraps to no activity at all are still taken.
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) return shown.get(i);
        }
        return null;
    }

    /**
     * The popup windows shown (menus), topmost last.
     */
    private static List<View> popups() {
        // Popup windows are recognised by their root view's class name beginning with
        // PopupWindow's own name.
        List<View> out = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown() && root.getClass().getName().startsWith(PopupWindow.class.getName())) out.add(root);
        }
        return out;
    }

    // Popups, then the dialog, then the activity, so find prefers views in front over those
    // behind.
    private List<View> visible() {
        List<View> views = new ArrayList<>();
        for (View popup : popups()) views(popup, views);
        Dialog dialog = dialog();
        if (dialog != null) views(dialog.getWindow().getDecorView(), views);
        return views(top().getWindow().getDecorView(), views);
    }

    // Depth first, parents before children; a hidden view hides its whole subtree, and a Spinner's
    // children are left out so only its selection counts.
    private List<View> views(View view, List<View> out) {
        if (!view.isShown()) return out;
        out.add(view);
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * The visible view with this id name or text; "name n" is the n-th of them.
     */
    private View find(String what) {
        // "save 2" is the second view matching "save"; a trailing number is always read as an
        // index, and counting runs over all visible views in visible's order.
        Matcher numbered = Pattern.compile("(.+?)\\s+(\\d+)").matcher(what);
        int n = numbered.matches() ? Integer.parseInt(numbered.group(2)) : 1;
        String name = numbered.matches() ? numbered.group(1) : what;
        for (View view : visible()) {
            // Id names and image names must match exactly, text matches regardless of case.
            if (name.equals(idName(view)) || name.equals(image(view)) || view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name)) {
                if (--n == 0) return view;
            }
        }
        throw new Miss("no " + what + " on the screen");
    }

    private static String idName(View view) {
        try {
            // Ids whose top byte, the resource package, is zero are generated at runtime and have
            // no entry name.
            return view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    // The app part is printed only when no other app is over it; notifications and the toast are
    // added either way.
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (outside != null) {
            out.append("--- another app is open: ").append(outside.getAction()).append(' ')
                    .append(outside.getData() != null ? outside.getData() : outside.getType() != null ? outside.getType() : outside.getComponent())
                    .append(outside.getExtras() != null ? " " + outside.getExtras().toString().replaceAll("^Bundle\\[|]$", "") : "").append('\n');
        } else {
            out.append("--- ").append(top().getClass().getSimpleName());
            if (top() instanceof FragmentActivity) {
                // Only fragments currently visible are named after the activity.
                for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) out.append(" / ").append(fragment.getClass().getSimpleName());
                }
            }
            out.append('\n');
            lines(views(top().getWindow().getDecorView(), new ArrayList<>()), out);
            Dialog dialog = dialog();
            if (dialog != null) lines(views(dialog.getWindow().getDecorView(), new ArrayList<>()), out.append("dialog:\n"));
            for (View popup : popups()) lines(views(popup, new ArrayList<>()), out.append("popup:\n"));
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            // A request already answered is not shown again.
            if (request != null && request != answered) {
                out.append("permission request: ").append(String.join(", ", request.requestedPermissions).replace("android.permission.", "")).append('\n');
            }
        }
        for (StatusBarNotification shown : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // Each active notification is printed by its EXTRA_TEXT.
            out.append("notification: ").append(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // When several toasts came since the last screen only the newest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    // Writes one line per view worth showing: its id name, else its image name, else "-", the
    // class, page details for a web view, the text with hint when empty, and its checked, disabled
    // and selected state.
    private static void lines(List<View> views, StringBuilder out) {
        for (View view : views) {
            String id = idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString()
                    : view instanceof Spinner ? String.valueOf(((Spinner) view).getSelectedItem()) : null;
            // Framework ids with no text mark views of the platform's own layout.
            boolean internal = id != null && view.getResources().getResourcePackageName(view.getId()).equals("android") && text == null;
            // Groups other than spinners print only with an id and when clickable or a web view;
            // other views are skipped when internal, or when they have no id, no text and no image
            // name.
            if (view instanceof ViewGroup && !(view instanceof Spinner) ? id == null || !view.isClickable() && !(view instanceof WebView)
                    : internal || id == null && (text == null || text.isEmpty()) && image(view) == null) {
                continue;
            }
            out.append("  ").append(id != null ? id : image(view) != null ? image(view) : "-").append(' ').append(view.getClass().getSimpleName());
            if (view instanceof WebView) out.append(((Page) Shadow.extract(view)).shown());
            if (text != null) out.append(" \"").append(text).append('"');
            if (text != null && text.isEmpty() && ((TextView) view).getHint() != null) out.append(" hint \"").append(((TextView) view).getHint()).append('"');
            if (view instanceof Checkable) out.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
            if (!view.isEnabled()) out.append(" [disabled]");
            if (view.isSelected()) out.append(" [selected]");
            out.append('\n');
        }
    }

    /**
     * The device's removable card once a sdcard step puts one in: its app folder is listed after
     * the primary one, as Android does (Robolectric's own ContextImpl lists only the primary).
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Card extends ShadowContextImpl {
        /**
         * Set by the sdcard step and reset by launch; while null only the primary dir is listed.
         */
        static File volume;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File primary = getExternalFilesDir(type);
            if (volume == null) return new File[]{primary};
            // The card's dir is <volume>/Android/data/<package>/files, plus /type when one is
            // given, created on the spot.
            File dir = new File(volume, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files" + (type == null ? "" : "/" + type));
            dir.mkdirs();
            return new File[]{primary, dir};
        }
    }

    /**
     * "@name" of the drawable of a clickable image without id, as such buttons are told apart.
     */
    private static String image(View view) {
        // Only clickable image views without an id and with a drawable are named this way.
        if (!(view instanceof ImageView) || view.getId() != View.NO_ID || !view.isClickable() || ((ImageView) view).getDrawable() == null) return null;
        int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        // Drawables not made from a resource report 0 and get no name.
        return res == 0 ? null : "@" + view.getResources().getResourceEntryName(res);
    }

    /**
     * The device's web view: loads a page (and its reloads) from the network with the cookies
     * the app gave it, tells the app's client it started and finished, and runs the app's
     * localStorage scripts on the page.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * storage mirrors the localStorage items set through javascript: URLs; url is the last
         * page loaded, text its fetched content (null until fetched), reloads the reload count at
         * the last fetch.
         */
        private final Map<String, String> storage = new LinkedHashMap<>();
        private String url, text;
        private int reloads;
        @RealObject
        private WebView real;

        /**
         * The view takes the place its parent gives it, so it can be touched.
         */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View's own setFrame directly, past the superclass shadow, so the view really
            // gets its bounds.
            return reflector(Frame.class, real).setFrame(left, top, right, bottom);
        }

        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        public Page() {
            // As on a device, a web view lets the app use the cookie sync manager.
            CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
        }

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // Matches javascript:localStorage.setItem('k', 'v'); or removeItem('k'); other
            // javascript: URLs change nothing, and any other URL becomes the page, with text
            // cleared so play fetches it.
            Matcher js = Pattern.compile("javascript:localStorage\\.(set|remove)Item\\('([^']*)'(?:, '(.*)')?\\);").matcher(url);
            if (js.matches() && js.group(1).equals("set")) storage.put(js.group(2), js.group(3));
            else if (js.matches()) storage.remove(js.group(2));
            else if (!url.startsWith("javascript:")) {
                this.url = url;
                text = null;
            }
        }

        void play(WebView view) {
            // Fetches once per load or reload: skipped when nothing is loaded, or when text exists
            // and no reload happened since.
            if (url == null || text != null && reloads == getReloadInvocations()) return;
            reloads = getReloadInvocations();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) connection.setRequestProperty("Cookie", cookie);
                // Status 400 or above reads the error body, so error pages show their text too.
                try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    // Titles are dropped, tags become spaces and whitespace collapses: "<p>Hi
                    // <b>you</b></p>" becomes "Hi you".
                    text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("<title>.*</title>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                }
            } catch (IOException e) {
                // A failed connection, as with network off, shows as the error text instead of a
                // page.
                text = "not available: " + e;
            }
            // Both callbacks come right after the fetch, in the device's order.
            getWebViewClient().onPageStarted(view, url, null);
            getWebViewClient().onPageFinished(view, url);
        }

        String shown() {
            // Printed after the web view's class, with the page text on its own indented line.
            return " page \"" + url + "\" cookie \"" + CookieManager.getInstance().getCookie(String.valueOf(url)) + "\" storage " + storage
                    + " reloads " + getReloadInvocations() + "\n    \"" + text + '"';
        }
    }

    // Unchecked, so any step can throw it without declarations; start prints it and goes on to the
    // next line.
    private static class Miss extends RuntimeException {
        Miss(String message) {
            super(message);
        }
    }

    /**
     * The device's geocoder (robolectric.properties names it): every position has the address of the
     * last address step, none before.
     */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Shared with the address step; empty until the first one.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present so the app uses it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Coordinates are ignored; a copy of at most max addresses is returned, so callers
            // cannot change the list.
            return new ArrayList<>(addresses.subList(0, Math.min(max, addresses.size())));
        }
    }

    /**
     * The device's pictures, as a picker answers with them: content://media/.../<n> for the n-th
     * file given to a result step.
     */
    public static class Pictures extends ContentProvider {
        static final List<String> files = new ArrayList<>();

        private static File file(Uri uri) {
            // The last path segment is the 1-based index into files, as result numbers them.
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with the file's path and name, whatever projection or selection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{file(uri).getAbsolutePath(), file(uri).getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Files are only handed out for reading.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: nothing is inserted, deleted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
