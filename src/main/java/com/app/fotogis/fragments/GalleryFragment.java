/*
 * Shows the signed-in user's photos in a grid split into one section per creation day, and lets
 * the user select photos and act on them: queue uploads, cancel uploads, delete, share, re-upload,
 * or attach them to a protocol record. refreshGridState loads the list into the shared photos
 * field, then setupSectionGriDView wraps a GalleryAdapter in a sectioned adapter whose header
 * offsets come from prepareSections. Selection is kept in one SelectionManager keyed by file path,
 * which the adapter, the popup counts and every bulk action read. Upload progress and sync events
 * arrive through EventBus, but only between onResume and onPause.
 */
package com.app.fotogis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.adapters.GalleryAdapter;
import com.app.fotogis.adapters.SectionedGridRecyclerViewAdapter;
import com.app.fotogis.adapters.SectionedGridRecyclerViewAdapter.Section;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.interfaces.OnPhotoClickListener;
import com.app.fotogis.model.NokiaProtocol;
import com.app.fotogis.model.NokiaProtocol_Table;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.model.Protocol_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.bus.events.SynchronizationEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.SelectionManager;
import com.app.fotogis.tools.Tools;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.reactivex.annotations.Nullable;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Selection taps, long presses and drags all feed handleSelection, and popup menu buttons send
 * their clicks back to this same onClick.
 */
public class GalleryFragment extends BaseFragment implements View.OnClickListener, OnPhotoClickListener {

    private RecyclerView galleryRecyclerView;
    private RecyclerView.LayoutManager galleryLayoutManager;
    private GalleryAdapter galleryAdapter;
    private boolean showOnlyNotSynced;
    private SegmentedGroup segmentedControl;
    private RadioButton syncedButton;
    private RadioButton notSyncedButton;
    private ImageButton synchronizeButton;
    private ImageButton addGalleryPhoto;
    private static final int SELECT_PHOTO = 1;
    private String photoPath;
    public static boolean takePhotoClicked, importPhotoClicked;
    private TextView attach;
    private PopupWindow popupWindow;
    SelectionManager selectionManager;
    private int selectedEligibleForSync;
    private SectionedGridRecyclerViewAdapter mSectionedAdapter;
    /**
     * A value of -1 means no protocol; any larger id switches the screen into attach mode.
     */
    private int protocolID = -1;
    private String protocolType = null;
    private AlertDialog deleteAll, deleteChecked;
    /**
     * Reloaded on every refresh; each bulk action walks this list, so it only acts on photos the
     * current filter shows.
     */
    List<Photo> photos;
    /**
     * Filled by countPhotos just before the popup is built, together with selectedEligibleForSync.
     */
    private int selectedEligibleForDelete = 0;
    private boolean isOfflineMode = false;
    private TextView titleForOfflineMode;

    /**
     * Adds an "offline" flag to the filter argument; onCreate reads it back with false as the
     * default.
     */
    public static BaseFragment newInstance(boolean showOnlyNotSynced, @Nullable boolean offline) {
        return new GalleryFragment()
                .addArgumentBoolean("showOnlyNotSynced", showOnlyNotSynced)
                .addArgumentBoolean("offline", offline);
    }

    public static BaseFragment newInstance(boolean showOnlyNotSynced) {
        return new GalleryFragment()
                .addArgumentBoolean("showOnlyNotSynced", showOnlyNotSynced);
    }

    /**
     * Opens the gallery in attach mode for the protocol with this id, and the type string chooses
     * which table the photos are attached to.
     */
    public static BaseFragment newInstance(int protocolID, String protocolType) {
        return new GalleryFragment()
                .addArgumentInt("protocolID", protocolID)
                .addArgumentString("protocolType", protocolType);
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent arguments keep the field defaults: all photos, online, no protocol, and a null
        // protocolType.
        if (getArguments() != null) {
            showOnlyNotSynced = getArgumentBoolean("showOnlyNotSynced", false);
            isOfflineMode = getArgumentBoolean("offline", false);
            protocolID = getArgumentInt("protocolID", -1);
            protocolType = getArgumentString("protocolType", protocolType);
        }
        // On recreation the saved selection and filter replace the defaults; if the bundle lacks
        // "selectedPhotos", selectionManager stays null, and the null checks in the click and
        // popup paths cover that.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectedPhotos")) {
                selectionManager = (SelectionManager) savedInstanceState.getSerializable("selectedPhotos");
            }
            if (savedInstanceState.containsKey("showOnlyNotSynced")) {
                showOnlyNotSynced = savedInstanceState.getBoolean("showOnlyNotSynced");
            }
        } else {
            selectionManager = new SelectionManager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        findViewsById(view);
        setOnClickListeners();
        addGalleryPhoto.setImageResource(R.drawable.button_add_photo);
        // The radio state is set from the flag so that a restored filter is shown correctly.
        if (showOnlyNotSynced) {
            notSyncedButton.setChecked(true);
        } else {
            syncedButton.setChecked(true);
        }
        // Attach mode hides the add, filter and sync controls and shows only the attach button;
        // offline mode hides the same controls and shows a title instead.
        if (protocolID > -1) {
            addGalleryPhoto.setVisibility(View.GONE);
            syncedButton.setVisibility(View.GONE);
            notSyncedButton.setVisibility(View.GONE);
            synchronizeButton.setVisibility(View.GONE);
            titleForOfflineMode.setVisibility(View.GONE);
            attach.setVisibility(View.VISIBLE);

        } else {
            attach.setVisibility(View.GONE);
            if (isOfflineMode){
                addGalleryPhoto.setVisibility(View.GONE);
                syncedButton.setVisibility(View.GONE);
                notSyncedButton.setVisibility(View.GONE);
                synchronizeButton.setVisibility(View.GONE);
                titleForOfflineMode.setVisibility(View.VISIBLE);
            } else {
                titleForOfflineMode.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause. Each resume also reloads the
        // grid, so changes made on the detail or map screens appear on return.
        EventBus.getDefault().register(this);
        refreshGridState();
        if (getActions() != null) {
            getActions().bottomBar().show();
            getActions().showNoSDIcon();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // The popup is dismissed so it does not stay attached to a window that is going away.
        if (popupWindow != null)
            popupWindow.dismiss();
        if (getActions() != null) {
            getActions().hideNoSDIcon();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SelectionManager is saved as a Serializable, so the checked photos survive rotation
        // and process recreation.
        outState.putSerializable("selectedPhotos", selectionManager);
        outState.putBoolean("showOnlyNotSynced", showOnlyNotSynced);
    }

    private void findViewsById(View view) {
        galleryRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_gallery_recyclerView);
        syncedButton = (RadioButton) view.findViewById(R.id.gallery_fragment_radio_all);
        notSyncedButton = (RadioButton) view.findViewById(R.id.gallery_fragment_radio_not_synced);
        segmentedControl = (SegmentedGroup) view.findViewById(R.id.fragment_gallery_segmented_control);
        synchronizeButton = (ImageButton) view.findViewById(R.id.gallery_fragment_synchronizeButton);
        addGalleryPhoto = (ImageButton) view.findViewById(R.id.fragment_gallery_add_photo_button);
        titleForOfflineMode = view.findViewById(R.id.fragment_gallery_select_photo_for_offline_mode);
        attach = (TextView) view.findViewById(R.id.gallery_fragment_attach);
    }


    private void setOnClickListeners() {
        syncedButton.setOnClickListener(this);
        notSyncedButton.setOnClickListener(this);
        synchronizeButton.setOnClickListener(this);
        addGalleryPhoto.setOnClickListener(this);
        attach.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_fragment_radio_not_synced:
                showOnlyNotSynced = true;
                refreshGridState();
                break;
            case R.id.gallery_fragment_radio_all:
                showOnlyNotSynced = false;
                refreshGridState();
                break;
            case R.id.gallery_fragment_synchronizeButton:
                // In landscape the activity window goes full screen before the menu opens.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                showPopup(v);
                break;
            case R.id.gallery_fragment_attach:
                attachSelectedPhotosToProtocol();
                break;
            case R.id.fragment_gallery_add_photo_button:
                // Importing needs both a passing type check from the host and enabled location.
                // Without the permissions, permission request code 3 is sent and the picker is not
                // opened.
                if (getActions().checkTypesStatus() && Rest.checkIfLocationIsEnabled()) {
                    if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_WHIRLY_MAP_FRAGMENT, getActivity())) {
                        showGallery();
                        // Static flags are shared by every instance; they record that the current
                        // photo flow is an import rather than a capture.
                        importPhotoClicked = true;
                        takePhotoClicked = false;
                    } else {
                        Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_WHIRLY_MAP_FRAGMENT, 3, getActivity());
                    }
                }
                break;
            // The cases below belong to popup buttons that popupDisplay wires to this listener.
            // The popup is dismissed after each action except share.
            case R.id.menu_delete_all:
                createDeleteAllDialog();
                popupWindow.dismiss();
                break;
            case R.id.menu_sync_cancel_all:
                cancelAll();
                popupWindow.dismiss();
                break;
            case R.id.menu_sync_all:
                // Each upload action first checks connectivity, and the popup closes whether or
                // not the device is online.
                if (Rest.isDeviceOnline(true)) {
                    synchronizeNotSynced();
                }
                popupWindow.dismiss();
                break;
            case R.id.menu_sync_ckecked:
                if (Rest.isDeviceOnline(true)) {
                    synchronizeNotSyncedAndChecked();
                }
                popupWindow.dismiss();
                break;
            case R.id.menu_delete_checked:
                createDeleteCheckedDialog();
                popupWindow.dismiss();
                break;
            case R.id.menu_uncheck:
                unCheck();
                popupWindow.dismiss();
                break;
            case R.id.menu_share:
                shareSelectedPhotos();
                break;
            case R.id.menu_resync:
                if (Rest.isDeviceOnline(true)) {
                    reSynchronizeSelectedPhotos();
                }
                popupWindow.dismiss();
                break;


        }
    }

    public void createDeleteAllDialog() {
        // The dialog is built once and reused on later calls, so its button actions stay bound to
        // this fragment instance.
        if (deleteAll == null) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(IM.context());
            builder1.setTitle(R.string.gallery_delete_synced_question);
            builder1.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteAllSynced();
                            // Deleted photos may still have paths in the selection, so it is
                            // emptied after the grid reloads.
                            selectionManager.clear();
                        }
                    });
            builder1.setNegativeButton(R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            deleteAll = builder1.create();
            deleteAll.show();
        } else {
            deleteAll.show();
        }
    }

    public void createDeleteCheckedDialog() {
        if (deleteChecked == null) {
            AlertDialog.Builder builder2 = new AlertDialog.Builder(IM.context());
            builder2.setTitle(R.string.gallery_delete_selected_question);
            builder2.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteChecked();
                        }
                    });
            builder2.setNegativeButton(R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            deleteChecked = builder2.create();
            deleteChecked.show();
        } else {
            deleteChecked.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoProgress(PhotoUploadEvent e) {
        if (galleryAdapter != null) {
            // The adapter applies the progress to its photo and returns that photo's index. Only
            // that cell is redrawn, after the index is converted into a position that counts the
            // header rows.
            int position = galleryAdapter.handlePhotoUploadEvent(e);
            if (mSectionedAdapter != null) {
                int sectionPosition = mSectionedAdapter.positionToSectionedPosition(position);
                mSectionedAdapter.notifyItemChanged(sectionPosition);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoSynchronization(SynchronizationEvent e) {

        // Only a finished upload matters. In the not-synced view the grid reloads so the photo
        // drops out; other views are left as they are.
        if (e.getPhoto() != null && e.getPhoto().isSynchronized()) {
            int position = galleryAdapter.getPhotoList().indexOf(e.getPhoto());
            removePhotoFromViewNotSynchronized(position);
        }
    }

    private void removePhotoFromViewNotSynchronized(int position) {
        if (showOnlyNotSynced) {
            refreshGridState();
        }
    }

    private void refreshGridState() {
        // Without a signed-in user nothing is loaded and the grid keeps its previous contents.
        User user = CurrentUserUtils.getUser();
        if (user != null) {
            // The source depends on the filter: not-synced photos, or in offline mode only GPS
            // photos from the last 24 hours, or otherwise the full reloaded list.
            if (showOnlyNotSynced) {
                photos = user.loadNotSyncedPhotos();
            } else {
                if (isOfflineMode){
                    photos = user.loadGPSPhotosFrom24h();
                } else {
                    photos = user.reloadPhotos();
                }

            }
            // A new layout manager and both adapters are created on every refresh, so positions
            // restart from the new list and the adapter receives the current selectionManager.
            setupGrid();
            setupSectionGriDView(photos);
        }
    }


    private void setupGrid() {
        int columns = getResources().getInteger(R.integer.gallery_columns);
        galleryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
    }

    private void setupSectionGriDView(List<Photo> photos) {
        User user = CurrentUserUtils.getUser();
        if (user == null) {
            return;
        }
        galleryAdapter = new GalleryAdapter(photos, this, selectionManager);
        List<Section> sectionsList = prepareSections(photos);
        // The array is sized to the list, so toArray fills this array instead of allocating one.
        Section[] sections = new Section[sectionsList.size()];
        mSectionedAdapter = new
                SectionedGridRecyclerViewAdapter(getActivity(), R.layout.grid_section,
                R.id.section_text, R.id.gallery_section_separator_contaimer,
                galleryRecyclerView, galleryAdapter);
        mSectionedAdapter.setSections(sectionsList.toArray(sections));

        galleryRecyclerView.setAdapter(mSectionedAdapter);
        ((SimpleItemAnimator) galleryRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    /**
     * Builds one header per non-empty date group; each header's first position is the number of
     * photos in all earlier groups.
     */
    private List<Section> prepareSections(List<Photo> photos) {
        List<Section> sections = new ArrayList<>();

        HashMap<String, List<Photo>> mapOfPhotos = Tools.groupPhotosByDate(photos);
        List<String> mapKeys = new ArrayList<>(mapOfPhotos.keySet());
        // Keys are parsed as dd/MM/yyyy and compared as dates, then reversed, so the newest day
        // comes first. A plain string sort would order by day of month instead.
        Collections.sort(mapKeys, Collections.reverseOrder(new Comparator<String>() {
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            @Override
            public int compare(String o1, String o2) {
                try {
                    return formatter.parse(o1).compareTo(formatter.parse(o2));
                } catch (ParseException e) {
                    // A key that does not parse aborts the whole sort with an unchecked exception
                    // and is not skipped.
                    throw new IllegalArgumentException(e);
                }
            }
        }));

        // With groups of 3, 2 and 4 photos the headers start at 0, 3 and 5. These offsets only
        // line up if the adapter's list holds each day's photos contiguously, in this same
        // newest-first order.
        int counter = 0;
        for (String key : mapKeys) {
            List<Photo> sectionPhotos = mapOfPhotos.get(key);
            if (sectionPhotos != null && sectionPhotos.size() > 0) {
                // The header text is the creation date of the group's first photo.
                sections.add(new Section(counter, sectionPhotos.get(0).getCreationDate()));
                counter += sectionPhotos.size();
            }
        }

        return sections;
    }

    /**
     * A new popup is built on each open and stored in the field, so onClick and onPause can
     * dismiss it. countPhotos runs before the labels are set because they show its counts.
     */
    public PopupWindow popupDisplay() {
        popupWindow = new PopupWindow();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(IM.context().LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup, null);
        int selectedPics = 0;
        if (selectionManager != null) {
            selectedPics = selectionManager.size();
            countPhotos(selectionManager);
        }

        View line = popupView.findViewById(R.id.menu_sync_all_underline);
        View line2 = popupView.findViewById(R.id.menu_sync_ckecked_underline);
        View line3 = popupView.findViewById(R.id.menu_delete_checked_underline);
        View line4 = popupView.findViewById(R.id.menu_share_underline);
        View line5 = popupView.findViewById(R.id.menu_resync_underline);


        Button deleteAll = (Button) popupView.findViewById(R.id.menu_delete_all);
        deleteAll.setOnClickListener(this);
        // The three bulk actions are enabled by scanning the loaded list, or for cancel by asking
        // the host whether its queue is running.
        deleteAll.setEnabled(deleteAllSyncedBtnStatus());

        Button cancelAll = (Button) popupView.findViewById(R.id.menu_sync_cancel_all);
        cancelAll.setOnClickListener(this);
        cancelAll.setEnabled(cancelAllBtnStatus());

        Button synchronizeAll = (Button) popupView.findViewById(R.id.menu_sync_all);
        synchronizeAll.setOnClickListener(this);
        synchronizeAll.setEnabled(synchronizeNotSyncedBtnStatus());

        Button deleteSelected = (Button) popupView.findViewById(R.id.menu_delete_checked);
        deleteSelected.setOnClickListener(this);

        Button synchronizeSelected = (Button) popupView.findViewById(R.id.menu_sync_ckecked);
        synchronizeSelected.setOnClickListener(this);

        Button unCheck = (Button) popupView.findViewById(R.id.menu_uncheck);
        unCheck.setOnClickListener(this);

        Button shere = (Button) popupView.findViewById(R.id.menu_share);
        Button resync = (Button) popupView.findViewById(R.id.menu_resync);
        shere.setOnClickListener(this);
        resync.setOnClickListener(this);


        // With nothing selected, every selection action and its divider is hidden, and only the
        // three bulk actions remain.
        if (selectedPics <= 0) {
            deleteSelected.setVisibility(View.GONE);
            synchronizeSelected.setVisibility(View.GONE);
            unCheck.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            shere.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            resync.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        } else {
            // Each label carries its count; two deletable photos show as the delete text followed
            // by "(2)". Share and re-sync count every selected photo, not only eligible ones.
            deleteSelected.setEnabled(selectedEligibleForDelete != 0);
            deleteSelected.setText(getResources().getString(R.string.gallery_menu_delete_selected)
                    + " (" + selectedEligibleForDelete + ")");
            synchronizeSelected.setEnabled(selectedEligibleForSync != 0);
            synchronizeSelected.setText(getResources().getString(R.string.gallery_menu_sync_selected) + " (" + selectedEligibleForSync + ")");
            shere.setEnabled(true);
            shere.setText(getResources().getString(R.string.gallery_menu_share) + " (" + selectedPics + ")");
            resync.setEnabled(true);
            resync.setText(getResources().getString(R.string.gallery_menu_resync) + " (" + selectedPics + ")");
        }

        User user = CurrentUserUtils.getUser();
        // Preferences are kept per user in a file named "gallery." plus the email. Re-sync stays
        // hidden unless the "resync" key is true.
        SharedPreferences prefs = IM.context()
                .getSharedPreferences(
                        "gallery." + user.getEmail(),
                        Context.MODE_PRIVATE
                );
        Boolean showResync = prefs.getBoolean("resync", false);
        if (!showResync) {
            resync.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }

        // Making the popup focusable lets it take key input, and the background drawable is set
        // along with the outside-touch setting.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupView);

        return popupWindow;
    }

    public void showPopup(View v) {
        PopupWindow popupWindow = popupDisplay();
        popupWindow.showAsDropDown(synchronizeButton, 0, -53);
    }

    private void cancelAll() {
        // The uploads are cancelled first, and then the host's queue is told to stop so it does
        // not start the next upload.
        Rest.cancelUploads();
        if (getActions() != null) {
            getActions().stopProcessingQueue();
        }
    }

    private boolean cancelAllBtnStatus() {
        // Without a host, cancel is disabled.
        return getActions() != null ? getActions().isQueueProcessing() : false;
    }

    @Override
    public void onPhotoClick(Photo photo) {
        // A plain tap opens details only when nothing is selected and no protocol is set. Once one
        // photo is checked, taps extend the selection, and in attach mode taps always select.
        if ((selectionManager == null || selectionManager.size() <= 0) && protocolID <= -1) {
            if (getActions() != null) {
                getActions().navigateTo(PhotoDetailsFragment.newInstance(photo.getImageFilePath(), showOnlyNotSynced, isOfflineMode), true);
            }
        } else {
            if (galleryAdapter != null) {
                handleSelection(photo);
            }
        }
    }

    @Override
    public void onLongPhotoClick(Photo photo) {
        if (galleryAdapter != null) {
            handleSelection(photo);
        }

    }

    @Override
    public void onPhotoDragged(Photo photo) {
        if (galleryAdapter != null) {
            handleSelection(photo);
        }
    }

    /**
     * Selection is toggled by file path, so calling this on a photo that is already selected
     * unchecks it. Only the changed cell is redrawn.
     */
    private void handleSelection(Photo photo) {
        if (selectionManager == null || galleryAdapter == null) return;
        selectionManager.handleSelection(photo.getImageFilePath());
        galleryAdapter.updateSelectionManager(selectionManager);

        int position = galleryAdapter.handleSelectedPhoto(photo);
        int sectionPosition = mSectionedAdapter.positionToSectionedPosition(position);
        mSectionedAdapter.notifyItemChanged(sectionPosition);
    }

    private void deleteAllSynced() {
        // Only synchronized photos in the loaded list are deleted; the reload afterwards rebuilds
        // the grid without them.
        for (Photo p : photos) {
            if (p.isSynchronized()) {
                p.delete();
            }
        }
        refreshGridState();
    }

    private void shareSelectedPhotos() {
        // A VM policy built with no detections replaces whatever policy the process had, before
        // the file URIs are shared.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        ArrayList<Uri> files = new ArrayList<Uri>();
        // Selected photos are turned into content URIs through the app's FileProvider authority
        // and sent together in one multi-item image share chooser.
        for (Photo p : photos) {
            if (selectionManager.contains(p.getImageFilePath())) {
                files.add(FileProvider.getUriForFile(IM.context(), "com.app.fotogis.provider", new File(p.getImageFilePath())));
            }
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share images to.."));
    }

    private boolean deleteAllSyncedBtnStatus() {
        for (Photo p : photos) {
            if (p.isSynchronized()) {
                return true;
            }
        }
        return false;
    }

    private void deleteChecked() {
        for (Photo p : photos) {
            // A selected photo is deleted only if it is synchronized. handleSelection then
            // unchecks its path so that no stale entry remains.
            if (selectionManager.contains(p.getImageFilePath()) && p.isSynchronized()) {
                p.delete();
                handleSelection(p);
            }
        }
        refreshGridState();
    }

    private boolean shouldSynchronize(Photo photo) {
        // A photo qualifies when it is not synchronized and its upload state is 0 or 2; for
        // example, a photo in state 1 is skipped even if it is not synced.
        return photo != null && !photo.isSynchronized() && (photo.getUploadState() == 0 || photo.getUploadState() == 2);
    }

    private boolean synchronizeNotSyncedBtnStatus() {
        for (Photo p : photos) {
            if (shouldSynchronize(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each eligible photo is queued separately through the host; this method does not check
     * connectivity itself.
     */
    private void synchronizeNotSynced() {
        for (Photo p : photos) {
            if (shouldSynchronize(p)) {
                synchronizeWithAddressFetch(p);
            }
        }
    }

    private void synchronizeNotSyncedAndChecked() {
        for (Photo p : photos) {
            // Every selected photo is unchecked whether or not it was queued, and the final clear
            // also removes selected paths that are not in the loaded list.
            if (selectionManager.contains(p.getImageFilePath())) {
                if (shouldSynchronize(p)) {
                    synchronizeWithAddressFetch(p);
                }
                handleSelection(p);
            }
        }
        if (selectionManager != null) {
            selectionManager.clear();
        }
    }

    /**
     * Because handleSelection toggles, passing only the selected photos unchecks each of them.
     */
    private void unCheck() {
        for (Photo p : photos) {
            if (selectionManager.contains(p.getImageFilePath())) {
                handleSelection(p);
            }
        }
    }

    private void synchronizeWithAddressFetch(Photo photo) {
        if (photo == null || getActions() == null) return;
        // The host queue takes a list, so the single photo is wrapped in one; without a host
        // nothing is queued.
        getActions().addToProcessingQueue(Arrays.asList(photo));
    }

    /**
     * Only selected photos present in the loaded list are counted. Each is counted once: for
     * delete if it is synchronized or its creation state is not 2, otherwise for sync. For
     * example, one synced photo plus two unsynced photos in state 2 give 1 and 2.
     */
    private void countPhotos(SelectionManager pics) {

        selectedEligibleForSync = 0;
        selectedEligibleForDelete = 0;
        for (Photo p : photos) {
            if (pics.contains(p.getImageFilePath())) {
                if (p.isSynchronized() || p.getCreationState() != 2) {
                    selectedEligibleForDelete++;
                } else {
                    selectedEligibleForSync++;
                }
            }
        }
    }

    public void showGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The result returns to onActivityResult under the SELECT_PHOTO request code.
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a confirmed pick with a non-empty file path opens the map screen; a pick
            // without one is refused with a toast, and a cancelled pick does nothing.
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();
                    photoPath = getPath(imageUri);
                    if (photoPath != null && !photoPath.isEmpty()) {
                        getActions().navigateTo(WhirlyMapFragment.newInstance(photoPath), true);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.gallery_import_no_file), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * The file path is read from the MediaStore DATA column of the first row the query returns;
     * null when there is no cursor, no such column or no row (e.g. a cloud or document source).
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index == -1 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    private void attachSelectedPhotosToProtocol() {
        if (selectionManager == null || selectionManager.size() <= 0) {
            Toast toast = Toast.makeText(getContext(), getString(R.string.fragment_pdf_select_at_least_one_photo), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } else {

            // The type string chooses the table and the next screen; any type other than "ALB" or
            // "NOKIA" does nothing after the check. Selected paths are added in grid order and the
            // record is then saved with update().
            if (protocolType.equals("ALB")) {
                Protocol protocol = SQLite.select().from(Protocol.class)
                        .where(Protocol_Table.id.eq(protocolID))
                        .querySingle();

                for (Photo p : photos) {
                    if (selectionManager.contains(p.getImageFilePath())) {
                        protocol.addPhoto(p.getImageFilePath());
                    }
                }
                protocol.update();
                getActions().navigateTo(PDFFragment.newInstance(protocolID), false);
            } else if (protocolType.equals("NOKIA")) {
                NokiaProtocol protocol = SQLite.select().from(NokiaProtocol.class)
                        .where(NokiaProtocol_Table.id.eq(protocolID))
                        .querySingle();

                for (Photo p : photos) {
                    if (selectionManager.contains(p.getImageFilePath())) {
                        protocol.addPhoto(p.getImageFilePath());
                    }
                }
                protocol.update();
                getActions().navigateTo(NokiaProtocolFragment.newInstance(protocolID), false);
            }
        }
    }

    /**
     * Unlike synchronizeNotSyncedAndChecked, every selected photo is queued again, whether or not
     * shouldSynchronize would accept it, and then unchecked.
     */
    private void reSynchronizeSelectedPhotos() {
        for (Photo p : photos) {
            if (selectionManager.contains(p.getImageFilePath())) {
                synchronizeWithAddressFetch(p);
                handleSelection(p);
            }
        }
        if (selectionManager != null) {
            selectionManager.clear();
        }
    }
}
