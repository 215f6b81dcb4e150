/*
 * Lets the user draw over a photo or over a per-protocol satellite image, then writes the result
 * back over the source file. onCreateView loads the image into a bitmap, rotating it by its EXIF
 * orientation, and hands it to a DoodleViewLocal. It also wires the buttons for colour, pen size,
 * undo, save and back. Saving goes from the doodle view's onSaved callback into saveImage, which
 * compresses on a background task, overwrites the file (plus a thumbnail for database photos) and
 * then navigates on the UI thread. Whether photoPath is null picks the branch everywhere: null
 * means the satellite image keyed by protocolId, otherwise a Photo row found by its file path.
 */
package com.app.fotogis.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.views.DoodleOnTouchGestureListenerLocal;
import com.app.fotogis.views.DoodleViewLocal;
import com.bumptech.glide.Glide;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.annotations.Nullable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the touch listener for both the main layout and the doodle view, so a touch on
 * either can close the colour picker.
 */
public class EditPhotoFragmentDoodle extends BaseFragment implements View.OnTouchListener {
    private String photoPath;
    private int protocolId;
    private String protocolType;

    /**
     * Full-size image after EXIF rotation and before any shrink below Android M; saveImage scales
     * the edited result back to this bitmap's width and height.
     */
    Bitmap adjustedBitmap;

    DoodleViewLocal mDoodleView;

    Button backButton, colorRed, colorGreen, colorBlue, colorBlack, colorWhite, colorOrange, colorPurple, colorTeal, colorYellow;

    TextView selectedColor;
    RelativeLayout colorPicker, mainLayout;
    ViewGroup container;
    ImageButton saveBtn, penButton, colorButton, undoButton;
    private Dialog dialog_pen;
    /**
     * Stroke width and colour used by the doodle view; both are written to and read back from the
     * saved instance state, so they persist across recreation. Green is the starting colour, and
     * initColor ticks its button by default.
     */
    int penSize = 15;
    int color = Color.GREEN;
    /**
     * Image handed to the doodle view; initBitmap fills it only while it is null, so a view
     * rebuilt on the same fragment instance reuses the image already loaded.
     */
    Bitmap bitmap = null;

    /**
     * Edits an existing photo; with no protocolId argument, onCreate falls back to -1, which later
     * routes navigation to the photo-only wizard.
     */
    public static BaseFragment newInstance(String photoPath) {
        return new EditPhotoFragmentDoodle().addArgumentString("photoPath", photoPath);
    }

    /**
     * Edits the satellite image for a protocol; photoPath stays null, which selects the satellite
     * file in initBitmap and saveImage.
     */
    public static BaseFragment newInstance(int protocolId, String protocolType) {
        return new EditPhotoFragmentDoodle()
                .addArgumentString("protocolType", protocolType)
                .addArgumentInt("protocolId", protocolId);
    }


    /**
     * Edits a photo that belongs to a protocol, so back and save return to the wizard with the
     * protocol context.
     */
    public static BaseFragment newInstance(String photoPath, int protocolId, String protocolType) {
        return new EditPhotoFragmentDoodle()
                .addArgumentString("photoPath", photoPath)
                .addArgumentString("protocolType", protocolType)
                .addArgumentInt("protocolId", protocolId);
    }

    public static EditPhotoFragmentDoodle newInstance() {
        return new EditPhotoFragmentDoodle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks "no protocol" and is tested as protocolId > -1 when navigating. protocolType
        // falls back to its own current value, which is null on a fresh instance.
        photoPath = getArgumentString("photoPath", null);
        protocolId = getArgumentInt("protocolId", -1);
        protocolType = getArgumentString("protocolType", protocolType);

        // Only pen size and colour are restored here; the image is always reloaded from the
        // arguments.
        if (savedInstanceState != null) {
            penSize = savedInstanceState.getInt("penSize");
            color = savedInstanceState.getInt("color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_photo_doodle, parent, false);
        findViewsById(root);

        // Setup listeners
        setOnClickListeners();

        // Order matters: initBitmap must run before initImage because the doodle view is built
        // from bitmap, and initColor must run after it because it sets the colour on mDoodleView.
        initBitmap();
        initImage();
        initColor();

        // Glide's disk cache clear must run off the main thread, hence the plain background
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(IM.activity()).clearDiskCache();
            }
        }).start();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so back-press events reach this fragment only when it is
        // in front; onPause undoes the registration.
        EventBus.getDefault().register(this);
        if (getActions() != null) {
            getActions().bottomBar().hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        photoPath = null;
        protocolId = -1;
        protocolType = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("penSize", penSize);
        outState.putInt("color", color);
    }

    /**
     * Connecting UI components with programme
     *
     * @param parent parent view
     */
    private void findViewsById(View parent) {
        container = parent.findViewById(R.id.doodle_container);
        saveBtn = parent.findViewById(R.id.fragment_edit_photo_doodle_save_button);
        backButton = parent.findViewById(R.id.fragment_edit_photo_doodle_back_button);
        colorButton = parent.findViewById(R.id.fragment_edit_photo_doodle_color);
        penButton = parent.findViewById(R.id.fragment_edit_photo_doodle_pen);
        undoButton = parent.findViewById(R.id.fragment_edit_photo_undo);
        colorPicker = parent.findViewById(R.id.fragment_edit_photo_doodle_color_picker);
        colorRed = parent.findViewById(R.id.fragment_edit_photo_doodle_color_red);
        colorGreen = parent.findViewById(R.id.fragment_edit_photo_doodle_color_green);
        colorBlue = parent.findViewById(R.id.fragment_edit_photo_doodle_color_blue);
        colorBlack = parent.findViewById(R.id.fragment_edit_photo_doodle_color_black);
        colorWhite = parent.findViewById(R.id.fragment_edit_photo_doodle_color_white);
        colorOrange = parent.findViewById(R.id.fragment_edit_photo_doodle_color_orange);
        colorPurple = parent.findViewById(R.id.fragment_edit_photo_doodle_color_purple);
        colorTeal = parent.findViewById(R.id.fragment_edit_photo_doodle_color_teal);
        colorYellow = parent.findViewById(R.id.fragment_edit_photo_doodle_color_yellow);
        selectedColor = parent.findViewById(R.id.fragment_edit_photo_doodle_color_selected);
        mainLayout = parent.findViewById(R.id.fragment_edit_photo_doodle_main_layout);
    }

    private void setOnClickListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the doodle view to save; the finished bitmap arrives later through the
                // onSaved callback set in initImage, which passes it to saveImage.
                mDoodleView.save();
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                // Same routing as onBackPressedEvent: satellite edits return to the map for the
                // protocol, photo edits to the wizard, with protocol context only when protocolId
                // is not -1.
                if (photoPath == null) {
                    getActions().navigateTo(WhirlyMapFragment.newInstance(protocolId, protocolType), false);

                } else {
                    if (protocolId > -1)
                        getActions().navigateTo(PhotoWizardFragment.newInstance(photoPath, protocolId, protocolType), false);
                    else getActions().navigateTo(PhotoWizardFragment.newInstance(photoPath), false);
                }
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is never made invisible; hidePicker only slides it right by its width
                // and fades it out, so showing it means restoring translation 0 and alpha 1.
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.animate()
                        .translationX(0)
                        .setDuration(300)
                        .alpha(1)
                        .start();
            }
        });

        penButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each press, and its seek bar starts at the current
                // penSize.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.change_pen_size);
                Button cancelButton = dialog.findViewById(R.id.cancelResBtn);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog_pen is assigned this same dialog before it is shown, so by the
                        // time the button can be pressed it refers to it.
                        dialog_pen.dismiss();
                    }
                });
                final TextView seekbarValue = dialog.findViewById(R.id.seekbarValue);
                seekbarValue.setText(Integer.toString(penSize));
                AppCompatSeekBar penBar = dialog.findViewById(R.id.penBar);
                penBar.setProgress(penSize);
                penBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Sizes below 1 are clamped: dragging to 0 shows 1, sets the brush to 1
                        // and stores 1, so this bar never leaves penSize at 0.
                        if (progress < 1) {
                            seekbarValue.setText(Integer.toString(1));
                            mDoodleView.setSize(1);
                            penSize = 1;
                        } else {
                            seekbarValue.setText(Integer.toString(progress));
                            mDoodleView.setSize(progress);
                            penSize = progress;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                dialog_pen = dialog;
                // The activity's system UI flags are copied onto the dialog window so it matches
                // the activity's current bar state; the not-focusable flag set around this is
                // cleared again before show, so the shown dialog can take input.
                dialog_pen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog_pen.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                dialog_pen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog_pen.show();

            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDoodleView.undo();
            }
        });

        colorRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every colour button follows this pattern: changeColor clears all ticks, applies
                // the colour and hides the picker, and only then is the pressed button ticked, so
                // exactly one tick remains.
                changeColor(Color.RED);
                colorRed.setText("✔");
            }
        });

        colorGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Color.GREEN);
                colorGreen.setText("✔");
            }
        });

        colorBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Color.BLUE);
                colorBlue.setText("✔");
            }
        });

        colorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Color.BLACK);
                colorBlack.setText("✔");
            }
        });

        colorWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Color.WHITE);
                colorWhite.setText("✔");
            }
        });

        colorOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Colours without a Color constant are parsed from hex here and matched against
                // the same hex strings in initColor's default branch, so the two places have to
                // agree.
                changeColor(Color.parseColor("#FF9800"));
                colorOrange.setText("✔");
            }
        });

        colorPurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Color.parseColor("#9C27B0"));
                colorPurple.setText("✔");
            }
        });

        colorTeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Color.parseColor("#00BCD4"));
                colorTeal.setText("✔");
            }
        });

        colorYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Color.YELLOW);
                colorYellow.setText("✔");
            }
        });

        // Touches on the layout outside the doodle view also reach onTouch and close an open
        // picker.
        mainLayout.setOnTouchListener(this);

    }


    /**
     * Keeps the field, the doodle view and the preview text in step; the field is the value
     * onSaveInstanceState stores.
     */
    private void changeColor(int color) {
        this.color = color;
        resetColorSelection();
        mDoodleView.setColor(new DoodleColor(color));
        selectedColor.setTextColor(color);
        hidePicker();
    }

    private void resetColorSelection() {
        colorRed.setText("");
        colorGreen.setText("");
        colorBlue.setText("");
        colorBlack.setText("");
        colorWhite.setText("");
        colorOrange.setText("");
        colorPurple.setText("");
        colorTeal.setText("");
        colorYellow.setText("");
    }

    /**
     * Moves the picker its own width along X and fades it to alpha 0; onTouch checks for alpha 1
     * to tell whether it is showing.
     */
    private void hidePicker() {
        colorPicker.animate()
                .translationX(colorPicker.getWidth())
                .alpha(0)
                .setDuration(300)
                .start();
    }

    private void initImage() {

        // The doodle view is created in code with the loaded bitmap and only added to container at
        // the end of this method.
        mDoodleView = new DoodleViewLocal(IM.context(), bitmap, true, new IDoodleListener() {
            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
                // Starts the progress animation before the background save; saveImage hides it
                // only on failure, and a successful save leaves the screen by navigation.
                getActions().showAnimation();
                saveImage(bitmap);
            }

            @Override
            public void onReady(IDoodle doodle) {
                // The size set in code before the view is ready is applied again once onReady
                // fires.
                mDoodleView.setSize(penSize);

            }
        }, null);
        // Selecting or creating a selectable item resets the size to penSize, so the brush width
        // stays what the user picked.
        DoodleOnTouchGestureListener touch = new DoodleOnTouchGestureListenerLocal(mDoodleView,
                new DoodleOnTouchGestureListener.ISelectionListener() {
                    @Override
                    public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected) {
                        mDoodleView.setSize(penSize);
                    }

                    @Override
                    public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                        mDoodleView.setSize(penSize);
                    }
                });
        DoodleTouchDetector detector = new DoodleTouchDetector(IM.context(), touch);
        mDoodleView.setDefaultTouchDetector(detector);
        mDoodleView.setOnTouchListener(this);
        mDoodleView.setPen(DoodlePen.BRUSH);
        mDoodleView.setShape(DoodleShape.HAND_WRITE);
        mDoodleView.setColor(new DoodleColor(color));
        container.addView(mDoodleView);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only an alpha of exactly 1 counts as fully shown, so values mid-animation do not start
        // another hide. Returning false leaves the touch unconsumed, so drawing still receives it.
        if (colorPicker.getAlpha() == 1)
            hidePicker();
        return false;
    }

    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (photoPath == null) {
            getActions().navigateTo(WhirlyMapFragment.newInstance(protocolId, protocolType), false);

        } else {
            if (protocolId > -1)
                getActions().navigateTo(PhotoWizardFragment.newInstance(photoPath, protocolId, protocolType), false);
            else getActions().navigateTo(PhotoWizardFragment.newInstance(photoPath), false);
        }
    }

    public void initBitmap() {
        if (bitmap == null) {
            try {
                Matrix matrix = new Matrix();
                File orig = null;
                if (photoPath != null) {
                    orig = new File(photoPath);
                    // Uri.fromFile(...).getPath() gives back the same file path, which
                    // ExifInterface reads the orientation tag from.
                    ExifInterface exif = new ExifInterface(Uri.fromFile(new File(photoPath)).getPath());
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int rotation = exifToDegrees(exifOrientation);
                    // For an ORIENTATION_ROTATE_90 tag exifToDegrees gives 90, so a 4000x3000
                    // image becomes 3000x4000; for ORIENTATION_NORMAL the rotation is 0 and leaves
                    // the image unchanged.
                    if (exifOrientation != 0) matrix.preRotate(rotation);
                } else
                    orig = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "satellite_" + protocolId + ".png");


                adjustedBitmap = MediaStore.Images.Media.getBitmap(IM.activity().getContentResolver(), Uri.fromFile(orig));
                // The rotation matrix is applied with filtering, and the result is kept as
                // adjustedBitmap to supply the target size at save time.
                adjustedBitmap = Bitmap.createBitmap(adjustedBitmap, 0, 0, adjustedBitmap.getWidth(), adjustedBitmap.getHeight(), matrix, true);
                // From Android M on, the full image is edited. Below it, the bitmap shrinks by 50
                // pixels in each dimension, e.g. 3000x4000 to 2950x3950, and saveImage stretches
                // the result back to 3000x4000.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    bitmap = adjustedBitmap;
                } else
                    bitmap = Bitmap.createScaledBitmap(adjustedBitmap, adjustedBitmap.getWidth() - 50, adjustedBitmap.getHeight() - 50, true);

            } catch (IOException e) {
                // On an I/O failure the stack trace is printed and bitmap stays null; initImage
                // still runs afterwards with that value.
                e.printStackTrace();
            }

        }
    }

    /**
     * Applies the current colour, default or restored, to the doodle view and the preview text,
     * and ticks the matching button.
     */
    public void initColor() {
        resetColorSelection();
        mDoodleView.setColor(new DoodleColor(color));
        selectedColor.setTextColor(color);
        switch (color) {
            case Color.BLACK: {
                colorBlack.setText("✔");
                break;
            }
            case Color.BLUE: {
                colorBlue.setText("✔");
                break;
            }
            case Color.GREEN: {
                colorGreen.setText("✔");
                break;
            }
            case Color.RED: {
                colorRed.setText("✔");
                break;
            }
            case Color.YELLOW: {
                colorYellow.setText("✔");
                break;
            }
            case Color.WHITE: {
                colorWhite.setText("✔");
                break;
            }
            // Orange, purple and teal come from Color.parseColor, which is not a compile-time
            // constant and so cannot be a case label; they are compared here instead. A colour
            // matching none of them leaves every button unticked.
            default:
                if (color == Color.parseColor("#FF9800")) {
                    colorOrange.setText("✔");
                } else if (color == Color.parseColor("#9C27B0")) {
                    colorPurple.setText("✔");
                } else if (color == Color.parseColor("#00BCD4")) {
                    colorTeal.setText("✔");
                }
        }
    }

    public void saveImage(final Bitmap orig) {
        // Runs on AsyncTask's shared executor so compression and file writing stay off the UI
        // thread; only navigation and the error toast are posted back to it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (photoPath == null) {
                    Bitmap bitmap = orig;
                    // Below Android M the drawing was made on the shrunken image, so it is
                    // stretched back to adjustedBitmap's size, e.g. 2950x3950 back to 3000x4000.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        bitmap = Bitmap.createScaledBitmap(orig, adjustedBitmap.getWidth(), adjustedBitmap.getHeight(), true);
                    }
                    File origFile = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "satellite_" + protocolId + ".png");


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // The bitmap is compressed to JPEG at quality 100 into memory first, so the
                    // file is written from photoBytes and the bitmap can be recycled before any
                    // file I/O.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] photoBytes = baos.toByteArray();

                    bitmap.recycle();

                    try {

                        BufferedOutputStream bos;
                        // Overwrites the same satellite file that initBitmap read from.
                        bos = new BufferedOutputStream(new FileOutputStream(origFile));

                        bos.write(photoBytes);
                        bos.flush();

                        bos.close();//close BufferedOutputStream
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Navigation is posted to the UI thread. Only the protocol types
                                // ALB and NOKIA lead to a screen; any other value navigates
                                // nowhere.
                                if (protocolType.equals("ALB"))
                                getActions().navigateTo(PDFFragment.newInstance(protocolId), false);
                                else if (protocolType.equals("NOKIA")) {
                                    getActions().navigateTo(NokiaProtocolFragment.newInstance(protocolId), false);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(() -> Toast.makeText(IM.context(), R.string.edit_photo_save_error, Toast.LENGTH_SHORT).show());
                        getActions().hideAnimation();
                    }
                } else {
                    // The Photo row is found by the file path this fragment was opened with; it
                    // supplies both the full image path and the thumbnail path.
                    Photo photo = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(photoPath)).querySingle();
                    Bitmap bitmap = orig;
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        bitmap = Bitmap.createScaledBitmap(orig, adjustedBitmap.getWidth(), adjustedBitmap.getHeight(), true);
                    }

                    // Below Android M the same stretch back to adjustedBitmap's size as in the
                    // satellite branch was applied just above.
                    File origFile = new File(photo.getImageFilePath());
                    File scaledFile = new File(photo.getImageThumbnailPath());

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] photoBytes = baos.toByteArray();

                    bitmap.recycle();

                    try {

                        BufferedOutputStream bos;
                        bos = new BufferedOutputStream(new FileOutputStream(origFile));

                        bos.write(photoBytes);
                        bos.flush();

                        bos.close();//close BufferedOutputStream

                        // The thumbnail is the same JPEG decoded back and recompressed at quality
                        // 50, so it keeps the full pixel size and only its quality drops.
                        FileOutputStream scaledFos = new FileOutputStream(scaledFile);
                        Bitmap scaled = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);

                        scaled.compress(Bitmap.CompressFormat.JPEG, 50, scaledFos);
                        scaledFos.flush();
                        scaledFos.close();

                        // Returns to the wizard for the same photo, keeping protocol context only
                        // when protocolId is not -1, as the back button does.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (protocolId > -1)
                                    getActions().navigateTo(PhotoWizardFragment.newInstance(photoPath, protocolId, protocolType), false);
                                else getActions().navigateTo(PhotoWizardFragment.newInstance(photoPath), false);
                            }
                        });

                    } catch (Exception e) {
                        // A failure while writing either file shows the save error toast on the UI
                        // thread.
                        e.printStackTrace();
                        getActivity().runOnUiThread(() -> Toast.makeText(IM.context(), R.string.edit_photo_save_error, Toast.LENGTH_SHORT).show());
                        getActions().hideAnimation();
                    }
                }
            }
        });
    }


    /**
     * Maps only the three pure rotation tags; normal, undefined and the mirrored or transposed
     * tags all give 0, so those images are left unrotated.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Pen that draws no helpers and leaves the paint untouched; it has no fields, so copy can
     * return the same instance.
     */
    private static class MosaicPen implements IDoodlePen {

        @Override
        public void drawHelpers(Canvas canvas, IDoodle doodle) {
        }

        @Override
        public void config(IDoodleItem item, Paint paint) {
        }

        @Override
        public IDoodlePen copy() {
            return this;
        }
    }
}
