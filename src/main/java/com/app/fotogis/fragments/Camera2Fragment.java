/*
 * Shows a camera preview and captures photos, passing the captured bytes to PhotoSaveRunnable, and
 * moves to the photo wizard when a PhotoSavedEvent arrives on the event bus. Without a photoUUID
 * argument, the shutter fires only when the latest location fix is more accurate than the user's
 * minimum accuracy. In that case the location snapshot, compass heading and altitude go into the
 * save. Location updates arrive through the event bus and drive the accuracy icon, text and donut
 * ring, while sensor callbacks keep the heading current. onResume registers the bus and sensors
 * and starts the camera; onPause undoes each of these and nulls mCameraView, so the next onResume
 * rebuilds it through setupCamera. Leaving the screen goes through navigateBack, which picks the
 * home, protocol or confirmation path.
 */
package com.app.fotogis.fragments;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.custom.FlashButton;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.bus.events.LocationFetchedFromListenerEvent;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.bus.events.PhotoSavedEvent;
import com.app.fotogis.modules.bus.events.SyncPhotoEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.runnables.PhotoSaveRunnable;
import com.app.fotogis.tools.Cfg;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.Tools;
import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.cameraview.AspectRatio;
import com.google.android.cameraview.CameraView;
import com.inverce.mod.core.IM;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class Camera2Fragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        SensorEventListener, CompoundButton.OnCheckedChangeListener {

    private static String TAG = "CameraFragment";
    private View rootView;
    private FlashButton flashButton;
    private CameraView mCameraView;
    /**
     * When non-null, capture skips the location check and saves under this UUID; it is read from
     * the arguments in onCreateView.
     */
    private String photoUUID;
    private Button takePictureButton;
    private Button backButton;
    /**
     * Latest fix, taken from the host actions on resume or from a
     * LocationFetchedFromListenerEvent.
     */
    private Location currentLocation;
    /**
     * Snapshot of currentLocation taken when the shutter is pressed, so a fix that arrives while
     * the picture is being taken does not change the location saved with it.
     */
    private Location locationForPhoto;
    private Button cameraSwitch;
    /**
     * Last non-zero altitude seen. It is static, so it is shared by every instance, and a fix
     * reporting 0 leaves the previous value in place.
     */
    private static double altitude;
    private Button nextButton;
    private TextView locationAccuracyTextView;
    private DonutProgress donutProgress;
    private ImageView locationAccuracyImageView;

    /**
     * Series photos loaded from the current user; a non-empty list shows the next button and makes
     * back ask for confirmation.
     */
    private List<Photo> listOfPhotosInSeries = null;
    /**
     * Flash mode read in onPause just before the camera stops; restored in onCreateView and
     * written to the saved state.
     */
    private Integer storedFlashMode;
    /**
     * Last seekbar value, null until the bar first reports progress; it is reapplied after a flash
     * change or a camera restart.
     */
    private Integer seekBarProgress;
    /**
     * Heading in degrees, null until a sensor event arrives; both the rotation vector and
     * orientation sensors write it, so it holds whichever reported last.
     */
    private Double degree = null;
    private SeekBar brightnessSeekbar;

    // sensor change listeners.
    private SensorManager mSensorManager;
    private float[] rotationMatrix;
    private float LOCATION_MINIMUM_DISTANCE = 50.0f;
    private static int SEEKBAR_MAX = 100;
    // accuracy value in meters.
    private float LOCATION_MINIMUM_ACCURACY = 600.0f;
    /**
     * True only while the last updateLocationInView found the accuracy below the user's minimum;
     * reset to false on every resume.
     */
    private boolean isTakePictureButtonEnabled = false;
    /**
     * Set before navigating to the wizard so onStop does not also call navigateBack; cleared on
     * every resume.
     */
    private boolean isPhotoSaved = false;
    /**
     * One toast reused for the weak-signal message, so repeated taps toggle it instead of stacking
     * new toasts.
     */
    private Toast weakGps = null;
    private SwitchCompat useSavedModeSwitch;
    private RelativeLayout useSavedMode;
    /**
     * When true and the saved-mode row is visible, a capture saves with the last PhotoSaveRunnable
     * flag set and restarts the camera for the next shot instead of waiting on the wizard.
     */
    private boolean useSavedModeStatus = true;
    /**
     * -1 means no protocol; any larger value routes exits and saved photos to the protocol
     * screens.
     */
    private int protocolID = -1;
    private String protocolType = null;

    /**
     * Builds a fragment bound to an existing photo UUID, which disables the location check and
     * saved mode.
     */
    public static BaseFragment newInstance(String photoUUID) {
        return new Camera2Fragment().addArgumentString("photoUUID", photoUUID);
    }

    /**
     * Builds a fragment tied to a protocol, so navigation after saving or leaving goes to that
     * protocol's view.
     */
    public static BaseFragment newInstance(int protocolID, String type) {
        return new Camera2Fragment().addArgumentInt("protocolID", protocolID).addArgumentString("protocolType", type);
    }

    public static BaseFragment newInstance() {
        return new Camera2Fragment();
    }

    /**
     * Receives camera events; only onPictureTaken does work, choosing how the captured bytes are
     * saved.
     */
    private CameraView.Callback mCallback
            = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // A UUID-bound capture is saved without location data.
            if (photoUUID != null) {
                // Scheduling with a 1 ms delay posts the save to the UI thread instead of running
                // it inside the camera callback.
                IM.onUi().schedule(new PhotoSaveRunnable(data, photoUUID, false, null), 1, TimeUnit.MILLISECONDS);
            } else if (locationForPhoto != null) {
                Long gpsTimeStamp = null;
                // Only fixes from the GPS provider carry a timestamp into the save; network fixes
                // keep it null.
                if (locationForPhoto.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    gpsTimeStamp = locationForPhoto.getTime();
                }
                // Offline on an Android version below P, the GPS timestamp is dropped; on P or
                // later it is kept even offline.
                if (!Rest.isDeviceOnline(false)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        gpsTimeStamp = null;
                    }
                }

                // Both the switch state and a visible row are required, so saved mode never
                // applies when onResume hid the row (UUID or series case).
                if (useSavedModeStatus && useSavedMode.getVisibility() == View.VISIBLE) {
                    Toast toast = Toast.makeText(IM.context(), R.string.photo_wizard_saved_and_is_during_sync, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    IM.onUi().schedule(new PhotoSaveRunnable(data, locationForPhoto, degree, altitude, gpsTimeStamp, false, true), 1, TimeUnit.MILLISECONDS);
                    // restartCamera re-enables the shutter for another shot; in the other branch
                    // the shutter stays disabled while the wizard opens.
                    restartCamera();
                } else {
                    IM.onUi().schedule(new PhotoSaveRunnable(data, locationForPhoto, degree, altitude, gpsTimeStamp, false, false), 1, TimeUnit.MILLISECONDS);
                }
            } else {
                if (weakGps != null) {
                    // A second tap while the toast is visible cancels it, otherwise it is shown
                    // again.
                    if (weakGps.getView().isShown()) {
                        weakGps.cancel();
                    } else {
                        weakGps.show();
                    }
                } else {
                    weakGps = Toast.makeText(IM.context(), R.string.camera_view_gps_signal_to_weak_info, Toast.LENGTH_SHORT);
                    weakGps.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    weakGps.show();
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViews must run before setListeners and setupCamera, which both use the view fields
        // it fills.
        rootView = inflater.inflate(R.layout.fragment_camera, container, false);
        findViews(rootView);
        if (getArguments() != null) {
            photoUUID = getArgumentString("photoUUID", null);
            protocolID = getArgumentInt("protocolID", -1);
            // protocolType defaults to its current value, which is null on a new instance.
            protocolType = getArgumentString("protocolType", protocolType);
        }
        setListeners();
        setupDonutProgress();
        setupCamera();

        checkIfThisIsSeries();

        // Saved instance state wins when the camera has a flash; a missing "flashState" key reads
        // as 0, which setFlash treats as off.
        if (savedInstanceState != null && mCameraView != null && mCameraView.hasFlash()) {
            setFlash(savedInstanceState.getInt("flashState"));
        } else {
            // Without saved state, a flash mode kept by an earlier onPause of this same instance
            // is reapplied.
            if (storedFlashMode != null) {
                setFlash(storedFlashMode);
            }
        }

        // Only fetched here; listeners are registered in onResume and removed in onPause.
        mSensorManager = (SensorManager) IM.context().getSystemService(Context.SENSOR_SERVICE);

        return rootView;
    }

    /**
     * Returns true and shows the next button when the current user has series photos. With no
     * logged-in user the list keeps whatever it held before.
     */
    private boolean checkIfThisIsSeries() {
        // if this photo is part of series, then show next button.
        User currentUser = CurrentUserUtils.getUser();
        if (currentUser != null) {
            listOfPhotosInSeries = currentUser.loadSeriesPhotos();
        }
        if (listOfPhotosInSeries != null && !listOfPhotosInSeries.isEmpty()) {
            this.nextButton.setVisibility(View.VISIBLE);
            return true;
        } else {
            this.nextButton.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    /**
     * Finds the camera view, registers the callback and picks an aspect ratio and flash default.
     * It runs from onCreateView and again from onResume after onPause nulled mCameraView.
     */
    private void setupCamera() {
        mCameraView = rootView.findViewById(R.id.camera);
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
            // Samsung devices not on the Camera1 implementation and with no chosen resolution get
            // the screen's ratio, such as 1080 by 2220 pixels; all others use 16:9.
            if (Build.MANUFACTURER.toLowerCase().equals("samsung") && !mCameraView.isInstanceOfCamera1() && !mCameraView.isChosenPhotoResolution()) {
                WindowManager wm = (WindowManager) IM.context().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                mCameraView.setAspectRatio(AspectRatio.of(width, height));
            } else {
                mCameraView.setAspectRatio(AspectRatio.of(16, 9));
            }
            // Flash starts on auto; devices without flash get the button hidden instead.
            if (mCameraView.hasFlash()) {
                mCameraView.setFlash(CameraView.FLASH_AUTO);
            } else {
                flashButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The ring starts at the top (270 degrees), has no text and uses the disabled colour until a
     * good enough fix arrives.
     */
    private void setupDonutProgress() {
        if (donutProgress != null) {
            donutProgress.setStartingDegree(270);
            donutProgress.setShowText(false);
            donutProgress.setUnfinishedStrokeWidth(Tools.dpToPx(IM.activity(), 4));
            donutProgress.setFinishedStrokeWidth(Tools.dpToPx(IM.activity(), 5));
            donutProgress.setProgress(0);
            donutProgress.setUnfinishedStrokeColor(ResourcesCompat.getColor(getResources(), R.color.colorDonutStrokeBackground, null));
            donutProgress.setFinishedStrokeColor(ResourcesCompat.getColor(getResources(), R.color.colorLocationAccuracyDonutDisabled, null));

        }
    }

    /**
     * Animates the ring from its current progress to the target over 500 ms with deceleration;
     * ObjectAnimator drives the "progress" property through the view's progress setter.
     */
    private void animateToProgress(int progress) {
        if (donutProgress != null) {
            donutProgress.setShowText(false);
            ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(donutProgress, "progress", donutProgress.getProgress(), progress);
            progressAnimator.setDuration(500);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
        }
    }


    private void findViews(View rootView) {
        takePictureButton = rootView.findViewById(R.id.fragment_camera_button_take_picture);
        backButton = rootView.findViewById(R.id.fragment_camera_back_button);
        cameraSwitch = rootView.findViewById(R.id.fragment_camera_button_cameraswitch);
        nextButton = rootView.findViewById(R.id.fragment_camera_button_next);
        flashButton = (FlashButton) rootView.findViewById(R.id.fragment_camera_button_flash);
        donutProgress = rootView.findViewById(R.id.fragment_camera_donut_progress);
        locationAccuracyImageView = rootView.findViewById(R.id.fragment_camera_imageview_location_accuracy_status);
        locationAccuracyTextView = rootView.findViewById(R.id.fragment_camera_textview_loaction_accuracy);
        brightnessSeekbar = rootView.findViewById(R.id.fragment_camera_seekbar_brightness);
        useSavedModeSwitch = rootView.findViewById(R.id.fragment_camera_switch_saved_mode);
        useSavedMode = rootView.findViewById(R.id.fragment_camera_saved_mode);
    }

    /**
     * The fragment itself handles every click, seekbar change and switch change, dispatching on
     * the view id or listener method.
     */
    private void setListeners() {
        takePictureButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cameraSwitch.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        brightnessSeekbar.setOnSeekBarChangeListener(this);
        useSavedModeSwitch.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_camera_button_take_picture:
                // Taps are ignored until the camera reports it is open.
                if (!mCameraView.isCameraOpened()) {
                    return;
                }

                if (photoUUID != null) {
                    mCameraView.takePicture();
                    // The shutter stays disabled after a capture until restartCamera or a new
                    // screen re-enables it, which blocks double captures.
                    takePictureButton.setEnabled(false);
                } else {
                    // All three must hold: a fix exists, its accuracy is below the user's minimum
                    // and updateLocationInView enabled the shutter. With a minimum of 20 m, a 15 m
                    // fix shoots and a 25 m fix shows the toast.
                    if (currentLocation != null && currentLocation.getAccuracy() < CurrentUserUtils.getMinimumAccuracy() && isTakePictureButtonEnabled) {
                        // Snapshot taken before takePicture so onPictureTaken saves the fix
                        // current at the tap.
                        locationForPhoto = currentLocation;
                        mCameraView.takePicture();
                        takePictureButton.setEnabled(false);
                    } else {
                        if (weakGps != null) {
                            if (weakGps.getView().isShown()) {
                                weakGps.cancel();
                            } else {
                                weakGps.show();
                            }
                        } else {
                            weakGps = Toast.makeText(IM.context(), R.string.camera_view_gps_signal_to_weak_info, Toast.LENGTH_SHORT);
                            weakGps.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            weakGps.show();
                        }
                    }
                }

                break;
            case R.id.fragment_camera_back_button:
                navigateBack(false);
                break;
            case R.id.fragment_camera_button_next:
                final boolean isTabletNext = getResources().getBoolean(R.bool.isTablet);
                // Marks the photo as saved so onStop does not navigate back, then opens the wizard
                // on the last photo of the series.
                isPhotoSaved = true;
                getActions().navigateTo(PhotoWizardFragment.newInstance(listOfPhotosInSeries.get(listOfPhotosInSeries.size() - 1).getImageFilePath()), true);
                break;
            case R.id.fragment_camera_button_cameraswitch:
                if (mCameraView != null) {
                    // Toggles between front and back; any facing other than front switches to
                    // front.
                    if (mCameraView.getFacing() == CameraView.FACING_FRONT) {
                        mCameraView.setFacing(CameraView.FACING_BACK);
                    } else {
                        mCameraView.setFacing(CameraView.FACING_FRONT);
                    }
                }
                break;
            case R.id.fragment_camera_button_flash:
                changeFlash();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean isUserInitiated) {
        Log.i("Progress", i + "");
        seekBarProgress = i;
        updateBrightness(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The seekbar value is used directly as the camera's ISO setting; nothing happens while the
     * camera view is null.
     */
    private void updateBrightness(int i) {
        if (mCameraView != null) {
            mCameraView.setISO(i);
        }
    }

    // cycles the flash mode: auto -> on -> off -> auto
    private void changeFlash() {
        // Mode 0 is treated as off; an unknown mode goes to on. The last seekbar value is
        // reapplied after each change.
        if (mCameraView != null) {
            switch (mCameraView.getFlash()) {
                case CameraView.FLASH_AUTO:
                    mCameraView.setFlash(CameraView.FLASH_ON);
                    flashButton.setFlashOn(true);
                    break;
                case (0):
                    mCameraView.setFlash(CameraView.FLASH_AUTO);
                    flashButton.setFlashAuto(true);
                    break;
                case CameraView.FLASH_ON:
                    mCameraView.setFlash(0);
                    flashButton.setFlashOff(true);
                    break;
                default:
                    mCameraView.setFlash(CameraView.FLASH_ON);
                    flashButton.setFlashOn(true);
                    break;
            }
            if (seekBarProgress != null) {
                updateBrightness(seekBarProgress);
            }
        }
    }

    /**
     * Applies a stored or restored mode to both the camera and the button; unknown values fall
     * back to on.
     */
    private void setFlash(int state) {
        if (mCameraView != null) {

            switch (state) {
                case (0):
                    mCameraView.setFlash(state);
                    flashButton.setFlashOff(true);
                    break;
                case CameraView.FLASH_ON:
                    mCameraView.setFlash(state);
                    flashButton.setFlashOn(true);
                    break;
                case CameraView.FLASH_AUTO:
                    mCameraView.setFlash(state);
                    flashButton.setFlashAuto(true);
                    break;
                default:
                    mCameraView.setFlash(CameraView.FLASH_ON);
                    flashButton.setFlashOn(true);
                    break;
            }
        }

    }


    /**
     * Prepares for the next shot after a saved-mode capture, depending on which camera
     * implementation is in use.
     */
    private void restartCamera() {
        // The API 23 Camera2 path keeps the preview running: it re-enables the shutter, reapplies
        // brightness (50 if the bar never reported) and unlocks focus.
        if (mCameraView.isInstanceOfCamera2Api23()) {
            takePictureButton.setEnabled(true);
            if (seekBarProgress != null) {
                updateBrightness(seekBarProgress);
            } else {
                updateBrightness(50);
            }

            mCameraView.unlockFocusCamera();

        } else if (mCameraView.isInstanceOfCamera1()) {
            takePictureButton.setEnabled(true);
        } else {
            // Other implementations restart the preview and wait one second before re-enabling the
            // shutter and reapplying brightness and zoom.
            mCameraView.start();
            IM.onUi().schedule(() ->
            {
                takePictureButton.setEnabled(true);
                if (seekBarProgress != null) {
                    updateBrightness(seekBarProgress);
                } else {
                    updateBrightness(50);
                }
                // Checked again because onPause may null the camera view during that second.
                if (mCameraView != null) {
                    mCameraView.updateZoom();
                }
            }, 1, TimeUnit.SECONDS);
        }
    }

    // Get readings from the rotation vector and orientation sensors to determine the azimuth.
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Rotation vector readings go through a 4x4 rotation matrix, newly allocated per event, to
        // an azimuth.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            rotationMatrix = new float[16];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            determineOrientation(rotationMatrix);
        }
        // The orientation sensor also writes degree directly from its first value, so both
        // registered sensors overwrite each other.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            degree = (double) event.values[0];
        }
    }


    /**
     * getOrientation yields radians, so the azimuth lands between -180 and 180 degrees; an azimuth
     * of pi/2 becomes 90. Only the azimuth is stored.
     */
    private void determineOrientation(float rotationMatrix[]) {
        float[] orientationValues = {0, 0, 0};

        SensorManager.getOrientation(rotationMatrix, orientationValues);
        double azimuth = Math.toDegrees(orientationValues[0]);
        double pitch = Math.toDegrees(orientationValues[1]);
        double roll = Math.toDegrees(orientationValues[2]);
        degree = azimuth;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only a magnetic field sensor dropping to low accuracy triggers the calibration message,
        // once per such callback.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // check when the accuracy to fetch the degree is at low.
            if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) // calibrate.
            {
                showLowAccuracyDialog();
            }
        }
    }

    /**
     * Shows a short toast, not a dialog, with the calibration text.
     */
    private void showLowAccuracyDialog() {
        Toast.makeText(IM.context(), IM.activity().getString(R.string.calibrate_gps), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Flags are reset before the location view update below, so the shutter stays disabled
        // until a fix passes the check.
        isPhotoSaved = false;
        EventBus.getDefault().register(this);

        isTakePictureButtonEnabled = false;
        takePictureButton.setBackgroundResource(R.drawable.button_camera_220_disabled);
        // The two heading sensors use the game rate; the magnetic sensor is registered only for
        // its accuracy callbacks.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        // The bottom bar is hidden while the camera is shown and shown again in onPause.
        if (getActions() != null) {
            getActions().bottomBar().hide();
        }

        if (donutProgress != null) {
            donutProgress.setProgress(0);
        }

        checkIfThisIsSeries();
        // set up the camera again if there is no mCameraView, then start it
        if (mCameraView != null) {
            startCamera();
        } else {
            setupCamera();
            startCamera();
        }

        // Seeds the fix from the host before any bus update arrives.
        currentLocation = getActions().getCurrentLocation();
        // A UUID-bound capture needs no location, so accuracy UI and saved mode are hidden and the
        // shutter gets its enabled look.
        if (photoUUID != null) {
            useSavedModeStatus = false;
            useSavedModeSwitch.setChecked(false);
            useSavedMode.setVisibility(View.GONE);
            donutProgress.setVisibility(View.GONE);
            locationAccuracyImageView.setVisibility(View.GONE);
            locationAccuracyTextView.setVisibility(View.GONE);
            takePictureButton.setBackgroundResource(R.drawable.button_camera_220);
        } else {
            updateLocationInView();
            // Resets brightness to the middle, which goes through onProgressChanged to the camera.
            brightnessSeekbar.setProgress(50);
            if (checkIfThisIsSeries()) {
                // Series captures never use saved mode.
                useSavedModeStatus = false;
                useSavedModeSwitch.setChecked(false);
                useSavedMode.setVisibility(View.GONE);
            } else {
                // Hidden by default; it only reappears for a logged-in user whose stored timestamp
                // falls on today.
                useSavedMode.setVisibility(View.GONE);

                if (CurrentUserUtils.isLogged()) {
                    User user = CurrentUserUtils.getUser();
                    // The preferences file name includes the user's email, so each user has their
                    // own timestamp.
                    SharedPreferences sharedPreferences = IM.context().getSharedPreferences("photo.saved.mode-" + user.getEmail(), Context.MODE_PRIVATE);
                    long savedTimestamp = sharedPreferences.getLong("timestamp", 0);
                    // A timestamp of 0 is the default when none was stored.
                    if (savedTimestamp != 0) {
                        Date currentDate = new Date(System.currentTimeMillis());
                        Date savedDate = new Date(savedTimestamp);

                        // The row appears when a timestamp is stored and its date is today's.
                        if (Tools.getDate(currentDate.getTime()).equals(Tools.getDate(savedDate.getTime()))) {
                            useSavedMode.setVisibility(View.VISIBLE);
                            // The switch state comes from a second per-user preferences file under
                            // the "saved_mode" key, false by default.
                            SharedPreferences sharedPreferencesSettings = IM.context().getSharedPreferences("camera.settings" + user.getEmail(), Context.MODE_PRIVATE);
                            useSavedModeStatus = sharedPreferencesSettings.getBoolean("saved_mode", false);
                            useSavedModeSwitch.setChecked(useSavedModeStatus);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the preview with one retry: two seconds later, if the camera is still not open, it is
     * stopped and started again after a further second.
     */
    private void startCamera() {
        if (mCameraView != null) {
            mCameraView.start();

            // if the camera did not open within 2 seconds, stop it and start it again
            IM.onUi().schedule(() -> {
                if (mCameraView != null && !mCameraView.isCameraOpened()) {
                    mCameraView.stop();
                    // The method reference binds the camera instance when the outer task runs, so
                    // start is called on that instance even if the field is nulled later.
                    IM.onUi().schedule(mCameraView::start, 1, TimeUnit.SECONDS);
                }
            }, 2, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (storedFlashMode != null) {
                outState.putInt("flashState", storedFlashMode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Tools.hideStatusBar();
        EventBus.getDefault().unregister(this);
        getActions().bottomBar().show();
        // stop camera on pause
        if (Permissions.hasPermissions(Permissions.PERMISSIONS_CAMERA, getActivity())) {
            if (mCameraView != null) {
                // Read before stop so the flash mode survives the camera being nulled.
                storedFlashMode = mCameraView.getFlash();
                mCameraView.stop();
                // Nulling the field makes onResume rebuild the camera through setupCamera.
                mCameraView = null;//Just to clear it. The camera is already stopped.
            }
        }
        // unregister sensors.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onStop() {
        // Leaving the screen for any reason other than a saved photo or a configuration change
        // goes back without the dialog or the external launch.
        if (!isPhotoSaved && !IM.activity().isChangingConfigurations()) {
            navigateBack(true);
        }
        // stop camera on stop
        if (Permissions.hasPermissions(Permissions.PERMISSIONS_CAMERA, getActivity())) {
            if (mCameraView != null) {
                mCameraView.stop();
            }
        }

        // The ring is not recreated until onCreateView, so later location updates skip it through
        // their null checks.
        donutProgress = null;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.hideStatusBar();
    }

    /**
     * Shows a short toast and logs the throwable, as an RxJava error callback.
     */
    private class ErrorHandler implements Action1<Throwable> {
        @Override
        public void call(Throwable throwable) {
            Toast.makeText(IM.context(),
                    "Error occurred acquiring location.",
                    Toast.LENGTH_SHORT).show();
            Log.d("MainActivity", "Error occurred", throwable);
        }

    }

    /**
     * Maps accuracy in metres to a 0 to 100 ring value against 600 m. For 150 m it gives 100 - 25
     * = 75; 600 m or worse gives 0. A non-positive accuracy gives 2.
     */
    private int locationToProgressConverter(float accuracy) {
        int progress = 2;
        if (accuracy > 0) {
            progress = Math.round(100 - (accuracy / LOCATION_MINIMUM_ACCURACY) * 100);
        }
        return progress > 0 ? progress : 0;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSavedEvent(PhotoSavedEvent event) {
        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        isPhotoSaved = true;
        if (protocolID > -1) {
            getActions().navigateTo(PhotoWizardFragment.newInstance(event.photoPath, protocolID, protocolType), true);
        } else {
            getActions().navigateTo(PhotoWizardFragment.newInstance(event.photoPath), true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncPhotoEvent(SyncPhotoEvent event) {
        // Queued unless on mobile data with the mobile-data upload setting off.
        if (!Rest.isMobileData() || Cfg.Upload.USE_MOBILE_DATA.get()) {
            // The single photo is wrapped in a one-element list for the processing queue.
            getActions().addToProcessingQueue(Arrays.asList(event.photo));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationFetchedFromListenerEvent(LocationFetchedFromListenerEvent event) {
        Log.i("LocationFetched", "LocationFetchedFromListenerEvent");
        this.currentLocation = event.location;
        if (photoUUID == null) {
            updateLocationInView();
        }
    }

    /**
     * Refreshes the icon, ring colour, shutter look and accuracy text from currentLocation, and
     * sets the flag the shutter checks.
     */
    private void updateLocationInView() {
        if (this.currentLocation != null) {
            if (currentLocation.getAltitude() != 0.0d) //it is not reliable.
            {
                altitude = currentLocation.getAltitude();
            }

            // Strictly below the user's minimum accuracy enables the shutter; an equal value does
            // not.
            if (this.currentLocation.getAccuracy() < CurrentUserUtils.getMinimumAccuracy()) {
                Glide.with(IM.context()).load(R.drawable.gps_active).into(locationAccuracyImageView);
                if (donutProgress != null) {
                    donutProgress.setFinishedStrokeColor(ResourcesCompat.getColor(getResources(), R.color.colorLocationAccuracyDonutEnabled, null));
                }
                isTakePictureButtonEnabled = true;
                takePictureButton.setBackgroundResource(R.drawable.button_camera_220);
            } else {
                Glide.with(IM.context()).load(R.drawable.gps_disabled).into(locationAccuracyImageView);
                if (donutProgress != null) {
                    donutProgress.setFinishedStrokeColor(ResourcesCompat.getColor(getResources(), R.color.colorLocationAccuracyDonutDisabled, null));
                }
                isTakePictureButtonEnabled = false;
                takePictureButton.setBackgroundResource(R.drawable.button_camera_220_disabled);
            }
            // Whole metres rounded half up and clamped to 0..3000, so 12.5 m shows "13m" and 4500
            // m shows "3000m"; the clamped value also drives the ring.
            DecimalFormat df = new DecimalFormat("0");
            df.setRoundingMode(RoundingMode.HALF_UP);


            float accuracyInMeters = this.currentLocation.getAccuracy();

            if (accuracyInMeters > 3000) {
                accuracyInMeters = 3000.0f;
            } else if (accuracyInMeters < 0) {
                accuracyInMeters = 0;
            }
            locationAccuracyTextView.setText(df.format(accuracyInMeters) + "m");

            animateToProgress(locationToProgressConverter(accuracyInMeters));
        }


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only presses by the user change the status, so the programmatic setChecked calls in
        // onResume do not overwrite it. The value is not persisted here.
        if (buttonView.isPressed()) {
            this.useSavedModeStatus = isChecked;
        }
    }

    /**
     * Registered without a thread mode, so EventBus delivers it on the posting thread.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        navigateBack(false);
    }

    /**
     * With windowClosed true (from onStop), the series dialog and the external launch are skipped.
     * Otherwise a series asks for confirmation first.
     */
    private void navigateBack(boolean windowClosed) {
        if (checkIfThisIsSeries() && !windowClosed) {
            showBackDialog();
        } else {
            // With a measurement id set, the launch intent for the package named here gets the
            // line id and a fresh task. The id is cleared even when that package is not installed.
            if (!windowClosed && getActions().getMeasurementId() != null) {

                Intent sendIntent = IM.context().getPackageManager().getLaunchIntentForPackage("eu.ngnitsolutions.fttx.mtool");
                if (sendIntent != null) {
                    sendIntent.putExtra("localLineId", getActions().getLineID());
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                getActions().setMeasurementId(null);

                if (sendIntent != null) {
                    startActivity(sendIntent);
                }

            }
            // The protocol view is used when a protocol was given, otherwise home.
            if (protocolID > -1) {
                navigateToProtocolView();
            } else {
                getActions().navigateTo(HomeFragment.newInstance(), true);
            }
        }
    }

    /**
     * The positive button, labelled cancel, only closes the dialog; the negative one, labelled ok,
     * leaves to the protocol view or home.
     */
    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IM.context());
        builder.setTitle(IM.context().getResources().getString(R.string.PHOTO_WIZARD_BACK_ACTION_DIALOG_TITLE));
        builder.setMessage(IM.context().getResources().getString(R.string.CAMERA_WIZARD_BACK_ACTION_DIALOG_TEXT));
        builder.setPositiveButton(IM.context().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (protocolID > -1) {
                    navigateToProtocolView();
                } else {
                    getActions().navigateTo(HomeFragment.newInstance(), true);
                }
            }
        });
        builder.show();
    }

    /**
     * Each of the two type strings maps to its own fragment; any other type leaves the screen as
     * it is.
     */
    private void navigateToProtocolView() {
        if (protocolType.equals("ALB")) {
            getActions().navigateTo(PDFFragment.newInstance(protocolID), true);
        } else if (protocolType.equals("NOKIA")) {
            getActions().navigateTo(NokiaProtocolFragment.newInstance(protocolID), true);
        }
    }
}
