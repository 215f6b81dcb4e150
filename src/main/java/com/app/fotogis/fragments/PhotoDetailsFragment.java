/*
 * A full-screen photo viewer that shows one photo with its address, description, watermark date,
 * type icon and sync state. In online mode it loads a list of the current user's photos (all of
 * them, or only those not fully synced), and horizontal swipes move through that list. In offline
 * mode it shows a single photo looked up by file path, and its camera and gallery buttons make new
 * photos that carry this photo's UUID. While resumed, the fragment is registered on the EventBus,
 * so upload, synchronization and save events update the progress bar, the buttons and the cached
 * list. The fields photo and photos are shared by onCreate, the swipe handlers and the event
 * handlers. onCreate must resolve photo before onCreateView runs the view setup, and that setup
 * skips the photo-specific steps when photo is still null.
 */
package com.app.fotogis.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.custom.OnSwipeTouchListener;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.bus.events.PhotoSavedEvent;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.bus.events.SynchronizationEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.runnables.PhotoSaveRunnable;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Button clicks from the bar, share, back, camera and gallery buttons all come through this
 * class's onClick, which switches on the view id.
 */
public class PhotoDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the gallery picker started in onClick; onActivityResult only processes
     * results that carry this code.
     */
    private static final int SELECT_PHOTO = 1;
    private BigImageView photoImageView;
    private TextView descriptionTextView;

    private TextView addressTextView;
    private ProgressBar uploadProgressBar;
    private ImageView watermarkImageView;
    private ImageView watermarkImageViewHand;
    private ImageView watermarkImageViewPaperClip;
    private TextView watermarkTextView;
    private View water_mark;

    /**
     * The photo currently on screen. Swipes replace it and synchronization events swap in a fresh
     * copy. It stays null when onCreate returned early.
     */
    private Photo photo;
    /**
     * List the swipes walk through, filled by preparePhotoList. It stays null in offline mode, and
     * the event handlers check for that.
     */
    private List<Photo> photos;
    private RelativeLayout placeholder;
    private RelativeLayout swipeCatcher;
    private ImageButton barButton;
    private ImageButton shareButton;
    private ImageButton backButton;
    /**
     * Built once in setupPhotoInfo's sibling setupPhotoImageView as a 200 ms fade of a view's
     * alpha from 0 to 1; later calls reuse the same instance.
     */
    private ViewPropertyTransition.Animator animationObject;
    /**
     * Created on the first delete request and reused afterwards, so the title given on the first
     * call is the one kept.
     */
    private AlertDialog dialog_deletePhoto;
    private Button btnCamera;
    private Button btnGallery;
    private LinearLayout linearLayoutButtons;
    private LinearLayout linearLayoutDuplicatedPhoto;
    /**
     * Selects which user list preparePhotoList loads. It is restored from saved state before the
     * arguments.
     */
    boolean showOnlyNotSynced;
    private boolean isOfflineMode = false;

    public PhotoDetailsFragment() {
    }

    /**
     * The keys written here are the ones onCreate reads when there is no saved state. Saved state
     * uses "savedPhotoPath" for the path instead.
     */
    public static BaseFragment newInstance(String photoFilePath, boolean showOnlyNotSynced, boolean isOffline) {
        return new PhotoDetailsFragment().addArgumentString("photoPath", photoFilePath).addArgumentBoolean("showOnlyNotSynced", showOnlyNotSynced).addArgumentBoolean("isOfflineMode", isOffline);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves photo null; onCreateView still inflates the layout but shows no
        // photo.
        if ((getArguments() == null && savedInstanceState == null) || CurrentUserUtils.getUser() == null) {
            return;
        }

        String photoPath = null;
        // Saved state wins over the arguments, so a recreated fragment reopens the photo last
        // shown (possibly after swipes) and not the one it was first opened with.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("savedPhotoPath");
            showOnlyNotSynced = savedInstanceState.getBoolean("showOnlyNotSynced");
            isOfflineMode = savedInstanceState.getBoolean("isOfflineMode");
        } else if (getArguments() != null) {
            photoPath = getArgumentString("photoPath", null);
            showOnlyNotSynced = getArgumentBoolean("showOnlyNotSynced", false);
            isOfflineMode = getArgumentBoolean("isOfflineMode", false);
        }

        // The database row is matched by file path; with no match currentPhoto is null, and the
        // index lookup below then gives -1 unless the list holds a null.
        Photo currentPhoto = SQLite.select().from(Photo.class)
                                   .where(Photo_Table.imageFilePath.eq(photoPath))
                                   .querySingle();

        if (!isOfflineMode) {
            preparePhotoList();


            // The index comes from equals-based lookup in the freshly loaded list, and photo is
            // taken from the list rather than from the query result.
            int index = determineCurrentPhotoIndex(currentPhoto);
            if (photos != null && photos.size() > 0 && index >= 0) {
                photo = photos.get(index);
            } else {
                // When the photo is not in the list that was loaded, the full list of the user's
                // photos replaces it and the lookup is retried. For example, a photo that left the
                // not-synced list becomes findable again, and later swipes then move through every
                // photo.
                if (photos != null && photos.size() >= 0 && showOnlyNotSynced) {
                    photos = CurrentUserUtils.getUser().getPhotos();
                    index = determineCurrentPhotoIndex(currentPhoto);
                    if (photos != null && photos.size() > 0 && index >= 0) {
                        photo = photos.get(index);
                    } else {
                        // Both failure paths navigate back and return with photo left null.
                        Toast.makeText(IM.context(), "Photo not found", Toast.LENGTH_SHORT).show();
                        if (getActions() != null) {
                            getActions().navigateBack();
                        }
                        return;
                    }
                } else {
                    Toast.makeText(IM.context(), "Photo load error", Toast.LENGTH_SHORT).show();
                    if (getActions() != null) {
                        getActions().navigateBack();
                    }
                    return;
                }
            }
        } else {
            // Offline mode keeps no list, so the photo comes straight from the database by path.
            photo = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(photoPath)).querySingle();
            if (photo == null) {
                Toast.makeText(IM.context(), "Photo not found", Toast.LENGTH_SHORT).show();
                if (getActions() != null) {
                    getActions().navigateBack();
                }
                return;
            }
            // A UUID is generated and persisted here when missing, because the camera and gallery
            // imports pass photo.getUuid() on.
            if (photo.getUuid() == null) {
                photo.setUuid(UUID.randomUUID().toString()).update();
            }
        }
    }

    /**
     * Reads from the current user at call time; onCreate has already checked that the user is not
     * null.
     */
    private void preparePhotoList() {
        if (showOnlyNotSynced) {
            photos = CurrentUserUtils.getUser().getNotFullySyncedPhotos();
        } else {
            photos = CurrentUserUtils.getUser().getPhotos();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_details, container, false);
        findViews(view);
        // Offline mode hides the bar button and shows the camera and gallery buttons; online mode
        // hides those buttons instead.
        if (isOfflineMode) {
            barButton.setVisibility(View.GONE);
            linearLayoutButtons.setVisibility(View.VISIBLE);
        }
        else
        {
            linearLayoutButtons.setVisibility(View.GONE);
        }
        // findViews has to run first, since the listeners and the setup steps all use the fields
        // it fills.
        setListeners();
        setupPhotoImageView();
        setupUploadProgressBar();
        if (photo != null) {
            setupPhotoInfo(photo);
        }
        return view;
    }

    /**
     * NaN fails the comparison and infinities exceed MAX_VALUE, so only ordinary values pass. For
     * example, 1e30f gives true and Float.POSITIVE_INFINITY gives false.
     */
    public static boolean isFinite(float f_number) {
        return Math.abs(f_number) <= Float.MAX_VALUE;
    }

    /**
     * Returns -1 (after a toast) when photo is not in the list. Otherwise it steps one place,
     * wrapping at both ends. With 3 photos, going back from index 0 gives 2, and going next from
     * index 2 gives 0.
     */
    private int determineNextPhotoIndex(boolean next) {
        int index = -1;
        if (photos.isEmpty() || !photos.contains(photo)) {
            Toast.makeText(IM.context(), "Photo not found", Toast.LENGTH_SHORT).show();
            return index;
        }

        int currentIndex = photos.indexOf(photo);
        if (next) {
            if (currentIndex + 1 < photos.size()) {
                index = currentIndex + 1;
            } else {
                index = 0;  // wrap around to the first photo
            }
        } else {
            if (currentIndex - 1 >= 0) {
                index = currentIndex - 1;
            } else {
                index = photos.size() - 1;
            }
        }
        return index;
    }

    /**
     * Returns -1 for an empty list or a photo not in it; otherwise the first index whose element
     * equals the photo.
     */
    private int determineCurrentPhotoIndex(Photo currentPhoto) {
        int index = -1;
        if (photos.isEmpty() || !photos.contains(currentPhoto)) {
            return index;
        }
        return photos.indexOf(currentPhoto);
    }

    private void setupPhotoImageView() {
        Point screenSize = Tools.getScreesize(getActivity());
        int deviceWidth = screenSize.x / 2;
        int deviceHeight = screenSize.y / 2;

        // With no photo there is nothing to load, so the views keep their layout defaults.
        if (photo == null) {
            return;
        }

        String photoFilePath = photo.getImageFilePath();

        if (animationObject == null) {
            animationObject = (view) -> {
                view.setAlpha(0);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeIn.setDuration(200);
                fadeIn.start();
            };
        }


        // Availability is decided by the file on disk; if it is missing, the placeholder replaces
        // the image view.
        if ((new File(photoFilePath)).exists()) {
            photoImageView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
            // These display settings are applied before showImage starts the load from a file URI.
            photoImageView.setOptimizeDisplay(true);
            photoImageView.setInitScaleType(BigImageView.INIT_SCALE_TYPE_CENTER_INSIDE);
            photoImageView.showImage(Uri.fromFile(new File(photoFilePath)));
            // Of all the callbacks, only cache hits do any work.
            photoImageView.setImageLoaderCallback(new ImageLoader.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(File image) {

                }

                @Override
                public void onFail(Exception error) {

                }

                @Override
                public void onCacheHit(int type, File image) {
                    // -1: orientation taken from EXIF
                    photoImageView.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                }

                @Override
                public void onCacheMiss(int type, File image) {

                }
            });
        } else {
            photoImageView.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    private void setupUploadProgressBar() {
        // The bar works in thousandths, so a progress fraction f is shown as f × 1000. For
        // example, 0.42 becomes 420 out of 1000.
        uploadProgressBar.setMax(1000);
        uploadProgressBar.setProgress(0);
        Drawable drawable = ContextCompat.getDrawable(IM.context().getApplicationContext(), R.drawable.progress_bar_photo_upload_drawable);
        uploadProgressBar.setProgressDrawable(drawable);
    }

    private void findViews(View view) {
        photoImageView = (BigImageView) view.findViewById(R.id.fragment_photoDetails_imageview_photo);
        uploadProgressBar = (ProgressBar) view.findViewById(R.id.fragment_photo_details_progress_bar);

        descriptionTextView = (TextView) view.findViewById(R.id.photo_detail_fragment_description_textview);
        addressTextView = (TextView) view.findViewById(R.id.photo_detail_fragment_address_textview);
        barButton = (ImageButton) view.findViewById(R.id.fragment_photo_details_bar_button);
        shareButton = (ImageButton) view.findViewById(R.id.fragment_photo_details_share_button);
        backButton = (ImageButton) view.findViewById(R.id.fragment_photo_details_back_button);

        watermarkImageView = (ImageView) view.findViewById(R.id.watermark_imageview);
        watermarkImageViewHand = (ImageView) view.findViewById(R.id.grid_layout_watermark_imageview_hand);
        watermarkImageViewPaperClip = (ImageView) view.findViewById(R.id.grid_layout_watermark_imageview_paperclip);
        watermarkTextView = (TextView) view.findViewById(R.id.watermark_textview);

        swipeCatcher = (RelativeLayout) view.findViewById(R.id.fragment_photoDetails_swipe_catcher);
        placeholder = (RelativeLayout) view.findViewById(R.id.fragment_photoDetails_imageview_placeholder);
        // Lets a long description scroll inside its TextView.
        descriptionTextView.setMovementMethod(new ScrollingMovementMethod());

        linearLayoutButtons = (LinearLayout) view.findViewById(R.id.linearLayoutButtons);
        linearLayoutDuplicatedPhoto = (LinearLayout) view.findViewById(R.id.linearLayoutDuplicatedPhoto);
        btnCamera = (Button) view.findViewById(R.id.fragment_photo_details_button_camera);
        btnGallery = (Button) view.findViewById(R.id.fragment_photo_details_button_gallery);
    }

    private void setListeners() {
        barButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        // Swipe navigation is wired only in online mode, because offline mode has no list to move
        // through.
        if (!isOfflineMode)
        {
            swipeCatcher.setOnTouchListener(new OnSwipeTouchListener(IM.context()) {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The catcher sits over the image. Forwarding each event keeps pinch and pan
                    // working on the image, and super.onTouch then runs swipe detection.
                    photoImageView.dispatchTouchEvent(event);
                    return super.onTouch(v, event);
                }

                @Override
                public void onSwipeRight() {
                    // A swipe only changes the photo when the image is at its minimum scale. On a
                    // zoomed image the same drag pans instead.
                    if (photoImageView.getSSIV().getMinScale() == photoImageView.getSSIV().getScale()) {
                        // A right swipe goes to the previous photo and a left swipe to the next;
                        // both wrap around the list.
                        int index = determineNextPhotoIndex(false);
                        if (index != -1) {
                            photo = photos.get(index);
                            setupPhotoImageView();
                            setupPhotoInfo(photo);
                        }
                    }
                }

                @Override
                public void onSwipeLeft() {
                    if (photoImageView.getSSIV().getMinScale() == photoImageView.getSSIV().getScale()) {
                        int index = determineNextPhotoIndex(true);
                        if (index != -1) {
                            photo = photos.get(index);
                            setupPhotoImageView();
                            setupPhotoInfo(photo);
                        }
                    }
                }
                @Override
                public void onSwipeTop() {

                }

                @Override
                public void onSwipeBottom() {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoProgress(PhotoUploadEvent event) {
        // uploadProgressBar is null until onCreateView has run, so events that arrive before then
        // are dropped.
        if (event == null || uploadProgressBar == null) {
            return;
        }


        if (photo != null && event != null && event.getPhoto() != null) {
            if (photo.equals(event.getPhoto())) {
                // Event progress is a fraction scaled to the bar's 0 to 1000 range; for example,
                // 0.25 shows as 250.
                uploadProgressBar.setProgress((int) (event.progress() * 1000));
                // States 1 and 3 lock the bar button and show the bar. State 2 only hides the bar.
                // State 4 hides it and restores the trash and back icons. State 5 goes to the
                // full-bar waiting display.
                if (event.getState() == 1 || event.getState() == 3) {
                    barButton.setEnabled(false);
                    barButton.setImageResource(R.drawable.cloud_synchronize_disabled);
                    if (uploadProgressBar.getVisibility() == View.INVISIBLE) {
                        uploadProgressBar.setVisibility(View.VISIBLE);
                    }
                } else if (event.getState() == 2) {
                    uploadProgressBar.setVisibility(View.INVISIBLE);
                } else if (event.getState() == 4) {
                    uploadProgressBar.setVisibility(View.INVISIBLE);
                    barButton.setEnabled(true);
                    barButton.setImageResource(R.drawable.button_trash_icon);
                    backButton.setImageResource(R.drawable.button_back);
                } else if (event.getState() == 5) {
                    // The state is stored on the photo, so a later setupPhotoInfo call (for
                    // example, from onResume) shows the waiting display again.
                    photo.setUploadState(5);
                    setPhotoToWaitingState();
                }
            } else if (photos != null) {
                // For other photos, only the cached list entry's upload state is updated. A later
                // swipe to that photo then shows its current state. Offline mode has no list.
                for (Photo p : photos)
                {
                    if (!p.equals(photo) && p.equals(event.getPhoto())) {
                        p.setUploadState(event.getPhoto().getUploadState());
                        continue;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSynchronization(SynchronizationEvent event) {
        // The cached list entry is replaced by the event's object, so a later swipe to that photo
        // shows the new data.
        if (photos != null && photos.contains(event.getPhoto())) {
            photos.set(photos.indexOf(event.getPhoto()), event.getPhoto());
        }

        if (photo != null && event != null && event.getPhoto() != null && photo.equals(event.getPhoto())) {
            photo = event.getPhoto();
            uploadProgressBar.setVisibility(View.INVISIBLE);

            // Synchronized photos switch the bar button to delete; unsynchronized ones get an
            // enabled upload button again.
            if (photo.isSynchronized()) {
                barButton.setImageResource(R.drawable.button_trash_icon);
                backButton.setImageResource(R.drawable.button_back);
            } else {
                barButton.setEnabled(true);
                barButton.setImageResource(R.drawable.button_cloud_synchronize);
            }
            // Refreshes address, description, watermark and progress from the new object.
            setupPhotoInfo(photo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events only arrive while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
        if (getActions() != null) {
            getActions().bottomBar().hide();
        }
        // Events sent while paused were missed, so the info is redrawn from the photo object on
        // every resume.
        if (photo != null) {
            setupPhotoInfo(photo);
        }
    }

    /**
     * Waiting is shown as a visible, completely full bar.
     */
    private void setPhotoToWaitingState() {
        uploadProgressBar.setVisibility(View.VISIBLE);
        uploadProgressBar.setProgress(1000);
    }

    /**
     * The parameter shadows the field; callers pass either the field or a list entry.
     */
    private void setupPhotoInfo(Photo photo) {
        if (photo.isDuplicated())
        {
            linearLayoutDuplicatedPhoto.setVisibility(View.VISIBLE);
        }
        else
        {
            linearLayoutDuplicatedPhoto.setVisibility(View.INVISIBLE);
        }
        if (photo != null) {
            // A null edited address is shown as "-".
            if (photo.getEditedAddress() != null) {
                addressTextView.setText(photo.getEditedAddress());
            } else {
                addressTextView.setText("-");
            }

            descriptionTextView.setText(photo.getAdditionalDescription());

            if (photo.isImported()) {
                watermarkImageViewHand.setVisibility(View.VISIBLE);
            } else {
                watermarkImageViewHand.setVisibility(View.INVISIBLE);
            }

            if (photo.getSourcePhotoUUID() != null) {
                watermarkImageViewPaperClip.setVisibility(View.VISIBLE);
            } else {
                watermarkImageViewPaperClip.setVisibility(View.INVISIBLE);
            }

            // Dates not verified on photos that were not imported get a trailing "*". For example,
            // a captured photo with an unverified date shows its date string followed by "*".
            if (photo.isDateVerified() || photo.isImported()) {
                watermarkTextView.setText(Tools.convertToStringDate(photo.getCreationDateTimestamp()));
            } else {
                watermarkTextView.setText(Tools.convertToStringDate(photo.getCreationDateTimestamp()) + "*");
            }

            // Glide loads the icon that Tools picks for the photo's type and status into the
            // watermark image.
            Glide.with(this).load(Tools.getIconForBuild(photo.getTypeId(), photo.getStatus())).into(watermarkImageView);
            // Synced photos show the trash icon and no bar. Unsynced ones show the upload icon and
            // a bar that depends on their stored upload state.
            if (photo.isSynchronized()) {
                barButton.setImageResource(R.drawable.button_trash_icon);
                backButton.setImageResource(R.drawable.button_back);
                uploadProgressBar.setVisibility(View.INVISIBLE);
            } else {
                barButton.setImageResource(R.drawable.button_cloud_synchronize);

                // if in waiting mode
                if (photo.getUploadState() == 5) {
                    setPhotoToWaitingState();
                }
                else {
                    // States 1 and 3 show the bar at the photo's stored progress, on the same 0 to
                    // 1000 scale as the events.
                    if (photo.getUploadState() == 1 || photo.getUploadState() == 3) {
                        uploadProgressBar.setVisibility(View.VISIBLE);
                        uploadProgressBar.setProgress((int) (photo.getProgress() * 1000));
                    }
                    else {
                        uploadProgressBar.setVisibility(View.INVISIBLE);
                    }
                    backButton.setImageResource(R.drawable.button_back);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (getActions() != null) {
            getActions().bottomBar().show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no photo was resolved. A recreated fragment then finds no path and
        // falls back to a null lookup.
        if (photo != null) {
            outState.putString("savedPhotoPath", photo.getImageFilePath());
            outState.putBoolean("showOnlyNotSynced", showOnlyNotSynced);
            outState.putBoolean("isOfflineMode", isOfflineMode);
        }
    }

    //어떤 버튼이 눌렸는지
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // On a synchronized photo the bar button asks to delete it. On an unsynchronized one
            // it queues an upload, unless the device is offline or the photo's upload state is
            // already 1, 3, 4 or 5.
            case R.id.fragment_photo_details_bar_button:
                if (photo != null) {
                    if (photo.isSynchronized()) {
                        showDialogWithMessage(getString(R.string.gallery_delete_single_question));
                    } else {
                        // Returns when Rest.isDeviceOnline(true) reports false; the true argument
                        // is passed through unchanged.
                        if (!Rest.isDeviceOnline(true)) {
                            return;
                        }

                        if (photo.getUploadState() == 1 ||
                                photo.getUploadState() == 4 ||
                                photo.getUploadState() == 3 ||
                                photo.getUploadState() == 5) {
                            Toast toast = Toast.makeText(IM.context(), "Photo is already synchronizing", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            return;
                        }

                        // Queueing runs as a callback of Tools.checkMobileDataSettings, so whether
                        // and when the photo is added is decided there.
                        Tools.checkMobileDataSettings(() -> {
                            if (getActions() != null) {
                                getActions().addToProcessingQueue(Arrays.asList(photo));
                            }
                        }, true);
                    }
                }
                break;

            case R.id.fragment_photo_details_share_button:
                sharePhoto();
                break;
            case R.id.fragment_photo_details_back_button:
                if (getActions() != null) {
                    // The image view is pointed at a bundled resource URI before leaving; delete
                    // and onDestroy do the same.
                    photoImageView.showImage(Uri.parse("android.resource://com.app.fotogis/2130837800"));
                    getActions().navigateBack();
                }
                break;
            case R.id.fragment_photo_details_button_camera:
                // On the camera path, GalleryFragment's static flags are set to camera mode and
                // this photo's UUID is passed on. Without permissions, they are requested with
                // request code 1.
                if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                    GalleryFragment.importPhotoClicked = false;
                    GalleryFragment.takePhotoClicked = true;
                    getActions().navigateTo(Camera2Fragment.newInstance(photo.getUuid()), true);

                } else {
                    Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, 1, getActivity());
                }
                break;
            case R.id.fragment_photo_details_button_gallery:
                // The gallery path checks the permission set named for the map fragment and
                // requests it with code 3. The picker allows multiple images, and its result comes
                // back through onActivityResult.
                if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_WHIRLY_MAP_FRAGMENT, getActivity())) {
                    if (getActions() != null) {
                        // This loading animation is hidden again on every failure or cancel path
                        // in onActivityResult.
                        getActions().showAnimation();
                    }
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                } else {
                    Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_WHIRLY_MAP_FRAGMENT, 3, getActivity());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both are set in onActivityResult before any saver thread starts. onPhotoSavedEvent counts
     * saves up to allPhotosCount; for example, with 3 images picked the wizard opens on the third
     * PhotoSavedEvent.
     */
    private int allPhotosCount;
    private int savedPhotosCount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Wrong request codes and cancelled picks only hide the animation started in onClick.
        if (requestCode == SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

                // Reading image bytes and querying paths happen on AsyncTask's executor rather
                // than the main thread, and each image is then saved on its own new thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        ClipData clipData = data.getClipData();
                        // A single pick arrives in getData with no ClipData; a multiple pick
                        // arrives as ClipData items.
                        if (clipData == null) {
                            allPhotosCount = 1;
                            savedPhotosCount = 0;
                            Uri uri = data.getData(); //here is URI

                            try {
                                // getByte and getPath run on this worker thread before the saver
                                // starts. A read failure shows a toast on the UI thread and hides
                                // the animation.
                                Thread photoSaver = new Thread(new PhotoSaveRunnable(getByte(uri), photo.getUuid(), true, getPath(uri)));
                                photoSaver.start();
                            } catch (IOException e) {
                                IM.onUi().execute(() -> Toast.makeText(IM.context(), "Photo load error", Toast.LENGTH_SHORT).show());
                                if (getActions() != null) {
                                    getActions().hideAnimation();
                                }
                            }
                        } else {
                            allPhotosCount = clipData.getItemCount();
                            savedPhotosCount = 0;
                            // Each item is read and handed to its own saver thread; a failure on
                            // one item does not stop the loop for the others.
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                try {
                                    Thread photoSaver = new Thread(new PhotoSaveRunnable(getByte(uri), photo.getUuid(), true, getPath(uri)));
                                    photoSaver.start();
                                } catch (IOException e) {
                                    IM.onUi().execute(() -> Toast.makeText(IM.context(), "Photo load error", Toast.LENGTH_SHORT).show());
                                    if (getActions() != null) {
                                        getActions().hideAnimation();
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                if (getActions() != null) {
                    getActions().hideAnimation();
                }
            }
        } else {
            if (getActions() != null) {
                getActions().hideAnimation();
            }
        }
    }

    /**
     * The lookup strategy is chosen by API level: below 11, 11 to 18, or 19 and up.
     */
    private String getPath(Uri uri) {
        String imagePath = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            imagePath = getRealPathFromURI_BelowAPI11(uri);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            imagePath = getRealPathFromURI_API11to18(uri);
        } else {
            imagePath = getRealPathFromURI_API19(uri);
        }
        return imagePath;
    }

    /**
     * A document id has the form "type:id", such as "image:42". The part after the colon is looked
     * up as _ID in external MediaStore images. Any exception falls back to querying the uri
     * itself; a uri with no file path there gives "".
     */
    public String getRealPathFromURI_API19(Uri uri) {
        String filePath = "";
        try {
            String wholeID = DocumentsContract.getDocumentId(uri);
            // For example, the document id "image:42" gives the id "42"; an id without a colon
            // throws, and the catch block then handles the uri.
            String id = wholeID.split(":")[1];
            String[] column = {MediaStore.Images.Media.DATA};
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = IM.context().getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery is an Activity method, so this fallback needs the fragment to be
            // attached.
            Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst()) {
                filePath = cursor.getString(column_index);
            }
        }
        return filePath;
    }

    /**
     * Returns null when the query gives no cursor; otherwise it returns the data column of the
     * first row.
     */
    public String getRealPathFromURI_API11to18(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = null;
        Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

    /**
     * Queries the uri itself and returns the data column of its first row.
     */
    public String getRealPathFromURI_BelowAPI11(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = IM.context().getContentResolver().query(uri, proj, null, null, null);
        int column_index
                = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return (cursor.getString(column_index));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSavedEvent(PhotoSavedEvent event) {
        // Every PhotoSavedEvent received while registered raises the count, and the wizard opens
        // when it equals the number of images picked.
        ++savedPhotosCount;
        if (savedPhotosCount == allPhotosCount) {
            getActions().navigateTo(PhotoWizardFragment.newInstance(), true);
        }
    }

    /**
     * This reads the whole stream into memory in 1024-byte chunks. An open failure is logged and
     * thrown on.
     */
    public byte[] getByte(Uri imageUri) throws IOException {
        InputStream input = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            input = IM.context().getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        int nRead;
        byte[] data = new byte[1024];
        try {
            // A read error after the stream opened is printed rather than thrown, and the bytes
            // read so far are returned.
            while ((nRead = input.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toByteArray();
    }

    /**
     * On the first call, this builds a confirm dialog that deletes the shown photo and navigates
     * back on OK; Cancel just closes it.
     */
    private void showDialogWithMessage(String title) {
        if (dialog_deletePhoto == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (photo != null) {
                        // Deletion acts on whatever photo is current when OK is pressed, which can
                        // differ from the one shown when the dialog was first built.
                        photoImageView.showImage(Uri.parse("android.resource://com.app.fotogis/2130837800"));
                        photo.delete();
                    }
                    if (getActions() != null) {
                        getActions().navigateBack();
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            dialog_deletePhoto = builder.create();
            dialog_deletePhoto.show();
        } else {
            dialog_deletePhoto.show();
        }
    }

    @Override
    public void onDestroy() {
        // The image view is pointed away from the photo file before destruction, but only when
        // both the view and a photo exist.
        if (photoImageView != null && photo != null) {
            photoImageView.showImage(Uri.parse("android.resource://com.app.fotogis/2130837800"));
        }
        super.onDestroy();
    }

    private void sharePhoto() {
        // A VmPolicy built from an empty builder replaces the process-wide policy before the share
        // intent is sent.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The file is shared through a FileProvider content URI under the app's provider
        // authority, and the chooser lets the user pick the target app.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(IM.context(), "com.app.fotogis.provider", new File(photo.getImageFilePath())));
        share.setType("image/*");
        startActivity(Intent.createChooser(share, "Share image to.."));
    }
}
