// Stand-in for the camera view module (a modified fork of a device library, not served anywhere):
// a view that "opens" at once and takes a picture by encoding a plain grey frame as a JPEG, at the
// resolution chosen in the settings, else at the set aspect ratio.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain black View with no preview, where the library's CameraView is a FrameLayout that shows
 * the camera feed.
 */
public class CameraView extends View {
    public static final int FACING_BACK = 0, FACING_FRONT = 1;
    public static final int FLASH_ON = 1, FLASH_AUTO = 3;
    private static final int LONG_SIDE = 1280;

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) { }
        public void onCameraClosed(CameraView cameraView) { }
        public void onPictureTaken(CameraView cameraView, byte[] data) { }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private AspectRatio aspectRatio = AspectRatio.of(4, 3);
    private boolean opened;
    private int facing = FACING_BACK, flash;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void addCallback(Callback callback) { callbacks.add(callback); }

    /**
     * No device camera is opened: the view only marks itself opened and calls onCameraOpened at
     * once.
     */
    public void start() {
        if (opened) return;
        opened = true;
        for (Callback c : new ArrayList<>(callbacks)) c.onCameraOpened(this);
    }

    public void stop() {
        if (!opened) return;
        opened = false;
        for (Callback c : new ArrayList<>(callbacks)) c.onCameraClosed(this);
    }

    public boolean isCameraOpened() { return opened; }

    /** Delivers the picture to the callbacks on the main thread, after this call returns. */
    public void takePicture() {
        if (!opened) return;
        Size size = pictureSize();
        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        final byte[] data = jpeg.toByteArray();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Callback c : new ArrayList<>(callbacks)) c.onPictureTaken(this, data);
        });
    }

    private Size pictureSize() {
        String chosen = chosenResolution();
        if (chosen != null) {
            String[] wh = chosen.split("x");
            return new Size(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        }
        int x = Math.abs(aspectRatio.x), y = Math.abs(aspectRatio.y), longest = Math.max(x, y);
        return new Size(Math.max(1, LONG_SIDE * x / longest), Math.max(1, LONG_SIDE * y / longest));
    }

    private String chosenResolution() {
        return getContext().getSharedPreferences("camera.settings", Context.MODE_PRIVATE).getString("resolution", null);
    }

    public void setAspectRatio(AspectRatio ratio) { aspectRatio = ratio; }

    public int getFacing() { return facing; }
    public void setFacing(int facing) { this.facing = facing; }

    public int getFlash() { return flash; }
    public void setFlash(int flash) { this.flash = flash; }
    public boolean hasFlash() { return facing == FACING_BACK; }

    public void setISO(int iso) { }
    public void unlockFocusCamera() { }
    public void updateZoom() { }

    public boolean isChosenPhotoResolution() { return chosenResolution() != null; }
    public boolean isInstanceOfCamera1() { return Build.VERSION.SDK_INT < 21; }
    public boolean isInstanceOfCamera2Api23() { return Build.VERSION.SDK_INT >= 23; }
}
