/*
 * Shows a just-taken photo, or a series of photos, and leads the user from a preview step into a
 * form for build type, build phase, billing id, address, description and tags, then saves the
 * photos and queues them for upload. All screens read and write one PhotoWizardState, which
 * onCreate builds from the database row for the photo path (or restores from the saved bundle) and
 * which the two bar child fragments receive as the same instance. onCreate must therefore run
 * before onCreateView, because initSpinner, reloadData and the series adapter all read
 * state.photos. Selections, keyboard changes and the finished save arrive as EventBus events,
 * which are received only between the register call in onResume and the unregister call in
 * onPause. Pressing OK on the form runs token creation on a background task, which posts
 * TokenCreatedEvent; its main-thread handler queues the photos and decides where to navigate next.
 */
package com.app.fotogis.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.activities.HomeActivity;
import com.app.fotogis.adapters.KeywordAdapter;
import com.app.fotogis.adapters.SeriesPhotosAdapter;
import com.app.fotogis.adapters.TextWatcherAdapter;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.custom.ListenerEditText;
import com.app.fotogis.fragments.bars.BuildPhaseBarFragment;
import com.app.fotogis.fragments.bars.BuildTypeBarFragment;
import com.app.fotogis.interfaces.OnKeywordClickListener;
import com.app.fotogis.interfaces.OnPhotoClickListener;
import com.app.fotogis.model.Keyword;
import com.app.fotogis.model.Keyword_Table;
import com.app.fotogis.model.NokiaProtocol;
import com.app.fotogis.model.NokiaProtocol_Table;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.PhotoWizardState;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.model.Protocol_Table;
import com.app.fotogis.model.Tag;
import com.app.fotogis.model.Tag_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.model.request.RegionCheckRequest;
import com.app.fotogis.model.response.CheckRegionResponse;
import com.app.fotogis.modules.bus.events.AddressFetchedEvent;
import com.app.fotogis.modules.bus.events.BuildPhaseSelectedEvent;
import com.app.fotogis.modules.bus.events.BuildTypeSelectedEvent;
import com.app.fotogis.modules.bus.events.ConnectionChangeEvent;
import com.app.fotogis.modules.bus.events.DescritpionSelectedEvent;
import com.app.fotogis.modules.bus.events.KeyboardResizedEvent;
import com.app.fotogis.modules.bus.events.KeyboardShownEvent;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.bus.events.TokenCreatedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Cfg;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.SelectionManager;
import com.app.fotogis.tools.Tools;
import com.app.fotogis.tools.ValidationTextWatcher;
import com.app.fotogis.views.MultiSpinner;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.google.gson.Gson;
import com.inverce.mod.core.IM;
import com.inverce.mod.core.Ui;
import com.inverce.mod.core.functional.IFunction;
import com.inverce.mod.core.verification.Conditions;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoWizardFragment extends BaseFragment implements View.OnClickListener, OnKeywordClickListener, OnPhotoClickListener, CompoundButton.OnCheckedChangeListener, MultiSpinner.MultiSpinnerListener {

    /**
     * Path of the photo shown full size and passed on to the edit screen; reloadPhotoData resets
     * it to the last photo in state.photos, and deleteChecked resets it again after removals.
     */
    private String photoPath;
    /**
     * A value of -1 means the wizard was not opened from a protocol; any value above -1 makes
     * edit, camera and finish navigation carry the protocol id and type.
     */
    private int protocolID = -1;
    private String protocolType = null;
    private String originalFilePath;
    /**
     * Set for photos added by hand; this hides the series button and edit button and sends back
     * and finish actions to the gallery instead of the camera.
     */
    private boolean manualPhoto;
    /**
     * Set by the no-argument factory; the wizard then opens at step 3, back deletes the last photo
     * straight away, and finishing returns to the offline gallery.
     */
    private boolean manualWithOfflineMode;
    private Button backButton;
    private Button deleteButton;
    private Button seriesPhotoButton;
    private TextView pageTitleTextView;
    private ImageButton okButton;
    private ImageButton editPhotoButton;
    private ScrollView mainScrollview;
    private RecyclerView seriesPhotosGallery;
    ImageButton toggleButton;
    ImageButton showContainer;

    /**
     * Shared with the build phase and build type bars and written to the bundle in
     * onSaveInstanceState, so every field it holds must stay serializable.
     */
    PhotoWizardState state;

    RecyclerView keywordRecycler;
    ListenerEditText descriptionEditText;
    ListenerEditText addressEditText;
    ListenerEditText billingEditText;
    private RelativeLayout keywordRecyclerviewContainer;
    private RelativeLayout buildPhaseContainer;
    private RelativeLayout buildTypeContainer;
    private RelativeLayout seriesPhotoButtonLayout;
    private BigImageView photoImageView;

    private MultiSpinner tagsSpinner;
    private SeriesPhotosAdapter seriesPhotosAdapter;
    private KeywordAdapter keywordAdapter;
    private SelectionManager selectionManager;
    private RelativeLayout toggleContainer;
    private ViewGroup wizardContainer;
    private RelativeLayout savedMode;
    private SwitchCompat savedModeSwitch;
    /**
     * Result of the last reloadData query; it is handed to keywordAdapter, which filters it as the
     * description is typed.
     */
    List<Keyword> keywordList;
    /**
     * True while the hide animation is running, so that a second tap on the toggle button cannot
     * restart it halfway.
     */
    boolean hidingContainer;


    /**
     * String resources indexed by state.page; refreshViewState only reads an entry for pages 0 to
     * 2, so other page values leave the title unchanged.
     */
    int[] stepTexts = {R.string.type_selection_view_title, R.string.construction_phase_view_title, R.string.address_and_description_view_title};
    private Animation animationHideContainer;
    private Animation animationShowContainer;
    /**
     * Container size measured on the first toggle tap, when the layout has been drawn; zero means
     * it has not yet been measured. Both slide animations are built once from this size.
     */
    private int wizardContainerSizeHeight = 0;
    private int wizardContainerSizeWidth = 0;
    /**
     * True while the form is slid away; photo taps and long presses in the series gallery only
     * change the selection while this is true.
     */
    private boolean containerHidden = false;
    /**
     * Set when the description field is tapped and cleared when a KeyboardShownEvent reports that
     * the keyboard is hidden.
     */
    private boolean isKeyEnabled = false;
    /**
     * Mirrors the saved-mode switch through onCheckedChanged; onResume sets its first value, and
     * only when it is true does saveDataForSavedMode write preferences.
     */
    private boolean savedModeStatus = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape gets a full-screen window on API 21 and above; portrait clears the flag, so
        // rotating the device switches the mode each time the view is created again.
        View view = inflater.inflate(R.layout.fragment_photo_wizard, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                IM.activity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                IM.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // Views must be found before listeners are set. initSpinner reads the last photo in
        // state.photos, so state must already hold at least one photo from onCreate.
        findViews(view);
        savedMode.setVisibility(View.INVISIBLE);
        setOnClickListeners();
        initSpinner();
        loadFragments();
        // After a restore, refreshViewState(true) reposts the type and phase already chosen so the
        // bars and keyword list show them again.
        if (savedInstanceState != null) {
            refreshViewState(true);
        }
        // The keyword strip stays hidden and disabled until the description field gains focus or
        // is tapped.
        keywordRecycler.setEnabled(false);
        keywordRecycler.setVisibility(View.GONE);
        keywordRecyclerviewContainer.setEnabled(false);
        keywordRecycler.setLayoutManager(new LinearLayoutManager(IM.context(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter must exist before reloadData below, which passes it the keyword list.
        keywordRecycler.setAdapter(keywordAdapter = new KeywordAdapter(this));
        keywordRecycler.setEnabled(false);
        // Marks the description as valid only when it has at least one character; the upload check
        // itself is done in state.isReadyToUpload.
        descriptionEditText.addTextChangedListener(new ValidationTextWatcher(descriptionEditText, new IFunction() {
            @Override
            public Object apply(Object o) {
                return ((String) o).length() > 0;
            }
        }));
        reloadData();
        // The adapter works on the same state.photos list and selection manager, so removals in
        // deleteChecked show up after notifyDataSetChanged.
        seriesPhotosAdapter = new SeriesPhotosAdapter(state.photos, selectionManager, this);
        // Address and description watchers, and the prefilled billing id, are attached only when
        // there is at least one photo to store them against.
        if (state != null && !state.photos.isEmpty()) {
            seriesPhotoButton.setEnabled(true);
            addressEditText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Each address edit is copied into state.editedAddress, so the typed text is
                    // kept separate from the address stored on the photos.
                    state.editedAddress.set(s.toString());
                }
            });
            descriptionEditText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The first text change after a keyword click (pendingTextChange) clears the
                    // filter. Otherwise, if the character just before the cursor is a space the
                    // filter is cleared, and if not, it gets the text from the start up to the
                    // cursor. Example: "wall cr" with the cursor at 7 is filtered by "wall cr";
                    // "wall " with the cursor at 5 clears the filter. A cursor at 0 skips the
                    // space check and filters by "".
                    if (keywordAdapter != null && s.toString() != null) {
                        if(pendingTextChange) {
                            pendingTextChange = false;
                            keywordAdapter.filter("");
                        } else {
                            if(descriptionEditText.getSelectionStart() != 0  && s.toString().substring(descriptionEditText.getSelectionStart() - 1, descriptionEditText.getSelectionStart()).equals(" ")) {
                                keywordAdapter.filter("");
                            } else {
                                keywordAdapter.filter(s.toString().substring(0, descriptionEditText.getSelectionStart()));
                            }
                        }
                    }
                    // state.description always follows the field, whatever happened to the keyword
                    // filter above.
                    state.description.set(s.toString());

                }
            });

            // The billing id comes from the first photo. The address is filled only when there is
            // a single photo, since a series can hold photos taken at different places.
            if (Conditions.notNullOrEmpty(state.photos.get(0).getBillingId())) {
                billingEditText.setText(state.photos.get(0).getBillingId());
                if (state.photos.size() == 1) {
                    addressEditText.setText(state.photos.get(0).getAddress());
                }
            }
        }
        // The Done action is caught by the editor listener below; the later raw input type call
        // also turns off keyboard suggestions.
        descriptionEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        descriptionEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        descriptionEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and clears focus, and returning true consumes the
                // action; any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) IM.context().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    descriptionEditText.clearFocus();
                    return true;
                }
                return false;
            }
        });
        descriptionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap also shows and enables the keyword strip, even when the field already
                // had focus and onFocusChange does not fire.
                if (!isKeyEnabled) {
                    isKeyEnabled = true;
                }
                keywordRecyclerviewContainer.setEnabled(true);
                keywordRecyclerviewContainer.setVisibility(View.VISIBLE);
                keywordRecycler.setEnabled(true);
                keywordRecycler.setVisibility(View.VISIBLE);
            }
        });
        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // Next on the address field opens the keyword strip and moves focus to the
                // description, keeping the form order address then description.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    keywordRecyclerviewContainer.setEnabled(true);
                    keywordRecyclerviewContainer.setVisibility(View.VISIBLE);
                    keywordRecycler.setEnabled(true);
                    keywordRecycler.setVisibility(View.VISIBLE);
                    descriptionEditText.requestFocus();
                    return true;
                }
                return false;
            }
        });
        addressEditText.setKeyImeChangeListener(new ListenerEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // The back key while the keyboard is up posts KeyboardShownEvent(false);
                // onKeyboardEvent then hides the keyboard and the keyword strip.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    EventBus.getDefault().post(new KeyboardShownEvent(false));
                    addressEditText.clearFocus();
                    Tools.hideStatusBar();
                }
            }

            @Override
            public void onKeyEnter() {
                Tools.hideStatusBar();
            }
        });
        descriptionEditText.setKeyImeChangeListener(new ListenerEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // For the description field every IME key hides the status bar, while only back
                // and enter also post the keyboard-hidden event.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    EventBus.getDefault().post(new KeyboardShownEvent(false));
                }
                Tools.hideStatusBar();
            }

            @Override
            public void onKeyEnter() {
                EventBus.getDefault().post(new KeyboardShownEvent(false));
                Tools.hideStatusBar();
            }
        });
        descriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyword strip follows the description focus: it is shown on gain and hidden
                // and disabled on loss.
                if (hasFocus) {
                    keywordRecyclerviewContainer.setEnabled(true);
                    keywordRecyclerviewContainer.setVisibility(View.VISIBLE);
                    keywordRecycler.setEnabled(true);
                    keywordRecycler.setVisibility(View.VISIBLE);
                } else {
                    if (keywordRecyclerviewContainer != null) {
                        keywordRecyclerviewContainer.setEnabled(false);
                        keywordRecyclerviewContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
        keywordRecycler.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        keywordRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // v here is the keyword recycler, so this returns false unless that view is the
                // fragment root, and the recycler keeps its normal scrolling and item taps.
                return v == getView();
            }
        });
        // Manual photos cannot grow into a series, so the series button is disabled and its layout
        // removed.
        if (manualPhoto) {
            seriesPhotoButton.setEnabled(false);
            seriesPhotoButtonLayout.setVisibility(View.GONE);
        }
        descriptionEditText.enableVoiceRecognition(true);
        addressEditText.enableVoiceRecognition(true);
        // a tap on the right compound drawable starts or stops voice input
        descriptionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. A release counts as a
                    // tap on it when x is at least the width minus the drawable width; for a 600
                    // px field with a 48 px icon, x must be 552 or more.
                    if (event.getX() >= (descriptionEditText.getWidth() - descriptionEditText.getCompoundDrawables()[2].getBounds().width())) {
                        descriptionEditText.clearFocus();
                        Tools.hideSoftKeyboard(getContext(), getView());
                        if (addressEditText.hasFocus()) {
                            addressEditText.clearFocus();
                        }
                        if (keywordRecyclerviewContainer != null) {
                            keywordRecyclerviewContainer.setVisibility(View.GONE);
                        }
                        // Voice input is tried only when the device is online. Without the
                        // permission a request is made with request code 4, and a device with no
                        // speech activity gets a toast instead of a crash.
                        if (Rest.isDeviceOnline(false)) {
                            try{
                                if (Permissions.hasPermissions(Permissions.PERMISSION_VOICE_RECOGNITION, getActivity())) {
                                    if (!descriptionEditText.isSpeaking) {
                                        // The listener returns false, so the field still receives
                                        // this event; turning it into ACTION_CANCEL keeps the icon
                                        // tap from also acting as an ordinary click on the text.
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                        descriptionEditText.speak();
                                    } else {
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                        descriptionEditText.setDefault();
                                    }
                                } else {
                                    Permissions.requestIfShould(Permissions.PERMISSION_VOICE_RECOGNITION, 4, getActivity());
                                }
                            } catch (ActivityNotFoundException a){
                                Toast t = Toast.makeText(getContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT);
                                t.show();
                            }
                        }
                    }
                }
                return false;
            }
        });

        addressEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View oV, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (addressEditText.getWidth() - addressEditText.getCompoundDrawables()[2].getBounds().width())) {
                        addressEditText.clearFocus();
                        Tools.hideSoftKeyboard(getContext(), getView());
                        if (descriptionEditText.hasFocus()) {
                            descriptionEditText.clearFocus();
                        }
                        if (keywordRecyclerviewContainer != null) {
                            keywordRecyclerviewContainer.setVisibility(View.GONE);
                        }
                        if (Rest.isDeviceOnline(false)) {
                            try {
                                if (Permissions.hasPermissions(Permissions.PERMISSION_VOICE_RECOGNITION, getActivity())) {
                                    if (!addressEditText.isSpeaking) {
                                        addressEditText.speak();
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                    } else {
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                        addressEditText.setDefault();
                                    }
                                } else {
                                    Permissions.requestIfShould(Permissions.PERMISSION_VOICE_RECOGNITION, 4, getActivity());
                                }
                            } catch (ActivityNotFoundException a){
                                Toast t = Toast.makeText(getContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT);
                                t.show();
                            }
                        }
                    } else {
                        // A tap anywhere else on the address field hides the keyword strip, which
                        // belongs only to the description field.
                        keywordRecycler.setVisibility(View.GONE);
                        keywordRecyclerviewContainer.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        // The offline manual entry skips the preview and opens directly on the form.
        if (manualWithOfflineMode) {
            state.step.set(3);
        }
        return view;
    }

    /**
     * Uses the activity's fragment manager to fill the two bar containers, and gives both bars the
     * same state instance this fragment edits.
     */
    private void loadFragments() {
        ((HomeActivity) IM.activity()).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_build_phase_container, BuildPhaseBarFragment.newInstance(state)).commit();
        ((HomeActivity) IM.activity()).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_build_type_container, BuildTypeBarFragment.newInstance(state)).commit();
    }

    private void findViews(View view) {
        photoImageView = view.findViewById(R.id.fragment_photo_wizard_imageview_mainphoto);
        backButton = view.findViewById(R.id.fragment_photo_wizard_back_button);
        okButton = view.findViewById(R.id.fragment_photo_wizard_ok_button);
        editPhotoButton = view.findViewById(R.id.fragment_photo_wizard_button_edit_photo);
        toggleButton = view.findViewById(R.id.fragment_photo_wizard_toggle_button);
        showContainer = view.findViewById(R.id.fragment_photo_wizard_show_container_button);
        pageTitleTextView = view.findViewById(R.id.fragment_photo_wizard_page_titile_textview);
        wizardContainer = view.findViewById(R.id.fragment_tablet_photo_wizard_container);
        toggleContainer = view.findViewById(R.id.fragment_photo_wizard_toggle_container);
        view.findViewById(R.id.fragment_photo_wizard_confirmation_container);
        keywordRecycler = view.findViewById(R.id.fragment_build_type_keyword_recyclerview);
        keywordRecyclerviewContainer = view.findViewById(R.id.keyword_recyclerview_container);
        buildTypeContainer = view.findViewById(R.id.fragment_build_type_container);
        buildPhaseContainer = view.findViewById(R.id.fragment_build_phase_container);
        seriesPhotoButton = view.findViewById(R.id.fragment_photo_wizard_button_series_photo);
        seriesPhotosGallery =  view.findViewById(R.id.fragment_photo_wizard_series_photos_gallery);
        deleteButton = view.findViewById(R.id.fragment_photo_wizard_button_delete_photos);
        seriesPhotoButtonLayout =  view.findViewById(R.id.fragment_photo_wizard_button_series_photo_layout);
        billingEditText = view.findViewById(R.id.fragment_build_type_biling_id);
        addressEditText = view.findViewById(R.id.fragment_build_type_address);
        descriptionEditText = view.findViewById(R.id.fragment_build_type_description);
        savedMode = view.findViewById(R.id.fragment_photo_wizard_saved_mode);
        savedModeSwitch = view.findViewById(R.id.fragment_photo_wizard_switch_saved_mode);
        tagsSpinner = view.findViewById(R.id.fragment_photo_wizard_tags);

    }

    private List<Tag> tagList;

    /**
     * Loads the distinct tags of the user's project, sorted by name ascending. When the last photo
     * has a source photo UUID and stored tag ids, state.selected is rebuilt from them first, so
     * the spinner opens with those tags checked. Without a logged user the spinner gets an empty
     * list.
     */
    private void initSpinner() {
        if (CurrentUserUtils.getUser() != null) {
            tagList = SQLite.select().distinct().from(Tag.class).where(Tag_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode())).orderBy(Tag_Table.name, true).queryList();
            if (state.photos.get(state.photos.size() - 1).getSourcePhotoUUID() != null && state.photos.get(state.photos.size() - 1).getTagsIds() != null) {
                initTagsForOfflineMode(state.photos.get(state.photos.size() - 1).getTagsIds());
            }
            tagsSpinner.setItems(toStringList(tagList), getString(R.string.PHOTO_WIZARD_LABELS), this, state.selected);

        } else {
            tagsSpinner.setItems(new ArrayList<String>(), getString(R.string.PHOTO_WIZARD_LABELS), this, state.selected);
        }
    }

    /**
     * Keeps the order of tagList, so spinner position i always refers to tagList element i in
     * onItemsSelected.
     */
    private List<String> toStringList(List<Tag> tagList) {
        List<String> list = new ArrayList<>();
        for (Tag tag : tagList) {
            list.add(tag.getName());
        }
        return list;
    }

    private void setOnClickListeners() {
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        editPhotoButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        showContainer.setOnClickListener(this);
        seriesPhotoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        savedModeSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    public void onPhotoClick(Photo photo) {
        // A plain tap changes the selection only when something is already selected, so a long
        // press is needed to start selecting.
        if (selectionManager != null && selectionManager.size() > 0 && seriesPhotosAdapter != null && containerHidden) {
            handleSelection(photo);
        }
    }

    @Override
    public void onLongPhotoClick(Photo photo) {
        if (seriesPhotosAdapter != null && containerHidden) {
            handleSelection(photo);
        }
    }

    /**
     * Toggles the photo's path in the selection manager, gives the adapter the updated manager,
     * redraws only the changed item, and enables delete only while at least one photo stays
     * selected.
     */
    private void handleSelection(Photo photo) {
        if (selectionManager != null && seriesPhotosAdapter != null) {
            selectionManager.handleSelection(photo.getImageFilePath());
            seriesPhotosAdapter.updateSelectionManager(selectionManager);
            int index = seriesPhotosAdapter.handleSelectedPhoto(photo);
            seriesPhotosAdapter.notifyItemChanged(index);
            deleteButton.setEnabled(!selectionManager.isEmpty());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state and selection take priority. reloadPhotoData then skips the database
        // and only resets photoPath, while the arguments are still read again.
        if (savedInstanceState != null) {
            state = (PhotoWizardState) savedInstanceState.getSerializable("state");
            if (savedInstanceState.containsKey("selectedPhotos")) {
                selectionManager = (SelectionManager) savedInstanceState.getSerializable("selectedPhotos");
            }
        }
        if (getArguments() != null) {
            photoPath = getArgumentString("photoPath", null);
            protocolID = getArgumentInt("protocolID", -1);
            protocolType = getArgumentString("protocolType", protocolType);
            originalFilePath = getArgumentString("originalFilePath", null);
            manualPhoto = getArgumentBoolean("manualPhoto", false);
            manualWithOfflineMode = getArgumentBoolean("manualWithOfflineMode", false);
            reloadPhotoData();
            // Each creation that has arguments also asks the server for the region of the first
            // photo, which may fill in the billing id.
            fetchRegionData();
        }
        // A fresh manager is created only when none was restored, so the selection survives
        // rotation.
        if (selectionManager == null) {
            selectionManager = new SelectionManager();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The number of grid columns comes from a resource, so it can differ between layouts and
        // orientations.
        int columns = getResources().getInteger(R.integer.series_photo_columns);
        seriesPhotosGallery.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        seriesPhotosGallery.setAdapter(seriesPhotosAdapter);
        // Registering here and unregistering in onPause limits event handling to the time the
        // fragment is resumed.
        EventBus.getDefault().register(this);
        if (!state.photos.isEmpty()) {
            // Starts an address lookup for the last photo; the result arrives as
            // AddressFetchedEvent and is handled in onAddressFetched.
            Tools.fetchLocationAddress(state.photos.get(state.photos.size() - 1));
        }
        getActions().bottomBar().hide();
        keywordRecyclerviewContainer.setVisibility(View.GONE);
        loadPhotoToImageView();
        refreshViewState(false);
        // Fields are filled from the first photo each time the fragment resumes, which restores
        // values saved on the photos after the edit screen returns.
        if (state != null) {
            if (state.photos.size() == 1 && Conditions.notNullOrEmpty(state.photos.get(0).getAddress())) {
                addressEditText.setText(state.photos.get(0).getAddress());
            }

            if (Conditions.notNullOrEmpty(state.photos.get(0).getBillingId())) {
                billingEditText.setText(state.photos.get(0).getBillingId());
            }

            if (Conditions.notNullOrEmpty(state.photos.get(0).getAdditionalDescription())) {
                descriptionEditText.setText(state.photos.get(0).getAdditionalDescription());
            }
        }
        // Because && binds tighter than ||, saved mode starts off for manual photos, for offline
        // mode, or when the last photo has a source photo UUID. In every other case it starts on.
        if ((manualPhoto || manualWithOfflineMode || (state.photos.size() > 0) && (state.photos.get(state.photos.size() - 1).getSourcePhotoUUID() != null))) {
            savedModeStatus = false;
            savedModeSwitch.setChecked(false);
        } else {
            savedModeStatus = true;
            savedModeSwitch.setChecked(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same two keys that onCreate reads back.
        outState.putSerializable("state", state);
        outState.putSerializable("selectedPhotos", selectionManager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bottom bar hidden in onResume is shown again before the fragment leaves the screen.
        getActions().bottomBar().show();
        EventBus.getDefault().unregister(this);
        if (photoImageView != null && photoImageView.getSSIV() != null) {
            // Frees the decoded image held by the scale view; onResume loads the photo again
            // through loadPhotoToImageView.
            photoImageView.getSSIV().recycle();
        }

    }

    @Override
    public void onDestroy() {
        // Clears the image view, the path and both mode flags when the fragment is destroyed.
        photoImageView = null;
        photoPath = null;
        manualPhoto = false;
        manualWithOfflineMode = false;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuildTypeSelected(BuildTypeSelectedEvent event) {
        // Choosing a type or a phase switches the title to page 2 and runs the keyword query again
        // for the new combination.
        state.moveToPage(2);
        reloadData();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuildPhaseSelected(BuildPhaseSelectedEvent event) {
        state.moveToPage(2);
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDescriptionSelected(DescritpionSelectedEvent event) {
        // Writes the chosen description to every photo and saves each row.
        for (Photo p : state.photos) {
            p.setAdditionalDescription(event.description);
            p.update();
        }
    }

    private void reloadPhotoData() {
        // Only when nothing was restored: loads the single Photo row whose imageFilePath equals
        // photoPath and builds the state from it. Photos that come from a source photo also copy
        // their phase and type into the state, so the form opens prefilled.
        if (state == null) {

            Photo photo = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(photoPath)).querySingle();

            state = new PhotoWizardState(photo);
            if (state.photos.get(state.photos.size() - 1).getSourcePhotoUUID() != null) {
                state.setBuildPhase(state.photos.get(state.photos.size() - 1).getStatus());
                state.setBuildIdType(state.photos.get(state.photos.size() - 1).getTypeId());

            }
        }
        // photoPath always ends up as the path of the last photo in the state, the one shown full
        // size.
        photoPath = state.photos.get(state.photos.size() - 1).getImageFilePath();
    }

    private void loadPhotoToImageView() {
        // The image is fitted inside the view; on a cache hit the EXIF orientation is applied so
        // rotated camera files appear upright.
        photoImageView.setOptimizeDisplay(true);
        photoImageView.setInitScaleType(BigImageView.INIT_SCALE_TYPE_CENTER_INSIDE);
        photoImageView.showImage(Uri.fromFile(new File(photoPath)));
        photoImageView.setImageLoaderCallback(new ImageLoader.Callback() {
            @Override
            public void onCacheHit(int image, File file) {
                photoImageView.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
            }

            @Override
            public void onCacheMiss(int image, File file) {

            }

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
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_photo_wizard_back_button:
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                backAction();
                break;
            case R.id.fragment_photo_wizard_ok_button:
                // A non-zero step means the form is showing, so OK means save and upload; step 0
                // is the preview, where OK opens the form.
                if (state.step.get() != 0) {
                    if (state.isReadyToUpload()) {
                        if(getActions() != null) {
                            getActions().showAnimation();
                        }
                        // Runs off the UI thread. Photos without a token that are not imported get
                        // one; a failure is only logged, and that photo is still updated without a
                        // token. Measurement and line ids are copied when present, and each photo
                        // is marked finished (creation state 2) and no longer a series.
                        // TokenCreatedEvent is handled on the main thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                saveDataForSavedMode();
                                for (Photo photo : state.photos) {
                                    if (photo.getToken() == null && !photo.isImported()) {
                                        try {
                                            photo.setToken(Tools.getToken(photo));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(getActions() != null && getActions().getMeasurementId() != null) {
                                        photo.setMeasurementId(getActions().getMeasurementId());
                                        photo.setLineId(getActions().getLineID());
                                    }
                                    photo.setSeries(false);
                                    photo.setCreationState(2);
                                    photo.update();
                                }
                                EventBus.getDefault().post(new TokenCreatedEvent());
                            }
                        });

                    } else {
                        // Only the failing inputs shake: an empty description, a description
                        // starting with a space (which also shows a toast), a phase still
                        // "UNKNOWN", and an empty type id.
                        Animation shake = AnimationUtils.loadAnimation(IM.context(), R.anim.shake);
                        if(TextUtils.isEmpty(descriptionEditText.getText().toString())) {
                            descriptionEditText.startAnimation(shake);
                        } else if(TextUtils.indexOf(descriptionEditText.getText().toString()," ") == 0){
                            Tools.showToast(getContext(),
                                    IM.context().getResources().getString(R.string.description_textfield_space_first_sign));
                            descriptionEditText.startAnimation(shake);
                        }
                        if ("UNKNOWN".equals(state.buildPhase.get())) {
                            buildPhaseContainer.startAnimation(shake);
                        }
                        if (state.buildTypeId.get().equals("")) {
                            buildTypeContainer.startAnimation(shake);
                        }
                    }
                } else {
                    // Leaving the preview goes to step 1 when no type is chosen yet and to step 3
                    // otherwise, and marks every photo with creation state 1.
                    if (state.buildTypeId.get().equals("")){
                        state.step.set(1);
                    } else {
                        state.step.set(3);
                    }
                    toggleContainer.setVisibility(View.VISIBLE);
                    refreshViewState(false);
                    for (Photo photo : state.photos) {
                        photo.setCreationState(1);
                        photo.update();
                    }
                    savedMode.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.fragment_photo_wizard_button_edit_photo:
                // Disabled at once so that a second tap cannot open the editor twice; the protocol
                // arguments are passed on only when a protocol id is set.
                editPhotoButton.setEnabled(false);
                if (protocolID > -1) {
                    getActions().navigateTo(EditPhotoFragmentDoodle.newInstance(photoPath, protocolID, protocolType), false);
                } else {
                    getActions().navigateTo(EditPhotoFragmentDoodle.newInstance(photoPath), false);
                }
                break;
            case R.id.fragment_photo_wizard_button_series_photo:
                seriesPhotoButton.setEnabled(false);
                // Every current photo is flagged as part of a series before returning to the
                // camera to take more.
                for (Photo photo : state.photos) {
                    photo.setSeries(true);
                    photo.update();
                }
                goBackToCamera();
                break;
            case R.id.fragment_photo_wizard_button_delete_photos:
                deleteChecked();
                break;
            case R.id.fragment_photo_wizard_toggle_button:
                containerHidden = true;
                savedMode.setBackgroundResource(R.color.saved_mode_switch_background);
                // The size is read on the first toggle and reused after that, so both animations
                // slide by the size measured at that moment.
                if (wizardContainerSizeHeight == 0) {
                    wizardContainerSizeHeight = wizardContainer.getHeight();
                    wizardContainerSizeWidth = wizardContainer.getWidth();
                }
                if (animationHideContainer == null) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape slides the form out to the right by its width and portrait
                        // slides it down by its height, over 500 ms. fillAfter is false, so the
                        // INVISIBLE set below is what keeps it hidden.
                        animationHideContainer = new TranslateAnimation(0, wizardContainerSizeWidth, 0, 0);
                    } else {
                        animationHideContainer = new TranslateAnimation(0, 0, 0, wizardContainerSizeHeight);
                    }
                    animationHideContainer.setDuration(500);
                    animationHideContainer.setFillAfter(false);
                    animationHideContainer.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            hidingContainer = true;
                            // The keyboard-hidden event is posted 1 ms after the animation starts,
                            // which closes the keyboard and keyword strip while the form slides
                            // away.
                            IM.onUi().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new KeyboardShownEvent(false));
                                }
                            }, 1, TimeUnit.MILLISECONDS);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // When the slide ends the toggle button is hidden, and the button that
                            // brings the form back appears only on a form step, never on the
                            // preview.
                            toggleButton.setVisibility(View.INVISIBLE);
                            if (state.step.get() != 0) {
                                showContainer.setVisibility(View.VISIBLE);
                            }
                            hidingContainer = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
                // A tap during a running hide is ignored, so the animation cannot restart partway
                // through.
                if (!hidingContainer) {
                    toggleContainer.startAnimation(animationHideContainer);
                    toggleContainer.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.fragment_photo_wizard_show_container_button:
                containerHidden = false;
                savedMode.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                if (wizardContainerSizeHeight == 0) {
                    wizardContainerSizeHeight = wizardContainer.getHeight();
                    wizardContainerSizeWidth = wizardContainer.getWidth();
                }
                if (animationShowContainer == null) {
                    // The reverse slide: from the right edge in landscape or from below in
                    // portrait back to the origin, also 500 ms, swapping the two buttons when it
                    // starts.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        animationShowContainer = new TranslateAnimation(wizardContainerSizeWidth, 0, 0, 0);
                    } else {
                        animationShowContainer = new TranslateAnimation(0, 0, wizardContainerSizeHeight, 0);
                    }
                    animationShowContainer.setDuration(500);
                    animationShowContainer.setFillAfter(false);
                    animationShowContainer.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            toggleButton.setVisibility(View.VISIBLE);
                            showContainer.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                toggleContainer.startAnimation(animationShowContainer);
                toggleContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The camera is opened for the protocol when one is set, otherwise for the first photo's
     * source UUID when there is one, otherwise with no arguments. Nothing happens without actions.
     */
    private void goBackToCamera() {
        if (getActions() != null) {
            if (protocolID > -1) {
                getActions().navigateTo(Camera2Fragment.newInstance(protocolID, protocolType), false);
            } else {
                if (state.photos.size() >= 1 && state.photos.get(0).getSourcePhotoUUID() != null) {
                    getActions().navigateTo(Camera2Fragment.newInstance(state.photos.get(0).getSourcePhotoUUID()), false);
                } else {
                    getActions().navigateTo(Camera2Fragment.newInstance(), false);
                }
            }
        }
    }

    private void goBackToOfflineMode() {
        // Clears the series flag on every photo row in the table, not only this wizard's photos,
        // then empties the whole back stack before opening the gallery in offline mode.
        SQLite.update(Photo.class).set(Photo_Table.isSeries.eq(false)).where(Photo_Table.isSeries.eq(true)).execute();
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getActions().navigateTo(GalleryFragment.newInstance(false, true), false);

    }


    private void showBackToCameraDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IM.context());
        builder.setTitle(IM.context().getResources().getString(R.string.PHOTO_WIZARD_BACK_ACTION_DIALOG_TITLE));
        builder.setMessage(IM.context().getResources().getString(R.string.PHOTO_WIZARD_BACK_ACTION_DIALOG_TEXT));
        // The positive button carries the cancel label and does nothing; only the negative button,
        // labelled OK, deletes the photo and leaves.
        builder.setPositiveButton(IM.context().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { /* ignore */ }
        });
        builder.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                deletePhotoAndGoBack();
            }
        });
        builder.show();
    }

    private void deletePhotoAndGoBack() {
        // The last photo is removed through the state first; the route afterwards depends on how
        // the wizard was opened: gallery for manual, offline gallery, or the camera.
        state.deleteLastPhoto();
        if (manualPhoto) {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getActions().navigateTo(GalleryFragment.newInstance(false), false);
        } else if (manualWithOfflineMode) {
            goBackToOfflineMode();
        } else {
            goBackToCamera();
        }
    }

    private void deleteChecked() {
        // Removing through the iterator keeps the loop valid. Each deleted photo is also passed to
        // handleSelection, which toggles its path out of the selection and updates the delete
        // button.
        Iterator<Photo> iterator = state.photos.iterator();
        while (iterator.hasNext()) {
            Photo photo = iterator.next();
            if (selectionManager.contains(photo.getImageFilePath())) {
                photo.delete();
                handleSelection(photo);
                iterator.remove();
            }
        }
        // With photos left, the full-size path moves to the last one. With exactly one left, its
        // address and image are shown because the view switches to single-photo mode.
        if (!state.photos.isEmpty())
            photoPath = state.photos.get(state.photos.size() - 1).getImageFilePath();
        if (state.photos.size() == 1) {
            addressEditText.setText(state.photos.get(0).getAddress());
            loadPhotoToImageView();
        }
        seriesPhotosAdapter.notifyDataSetChanged();
        // When every photo has been deleted the state is cleared and the camera opens again;
        // otherwise the layout is chosen again for the new count.
        if (state.photos.isEmpty()) {
            state.clearPhotoData();
            if (getActions() != null) {
                if(protocolID > -1) {
                    getActions().navigateTo(Camera2Fragment.newInstance(protocolID, protocolType), false);
                } else {
                    getActions().navigateTo(Camera2Fragment.newInstance(), true);
                }
            }
        } else {
            seriesOrSingle();
        }
    }

    private void seriesOrSingle() {
        // Exactly one photo shows the large image. Any other count, a null state or a null list
        // shows the grid with the delete button.
        if (state == null || state.photos == null || state.photos.size() != 1) {
            deleteButton.setVisibility(View.VISIBLE);
            seriesPhotosGallery.setVisibility(View.VISIBLE);
            photoImageView.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            seriesPhotosGallery.setVisibility(View.GONE);
            photoImageView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshViewState(boolean firstAttach) {

        // Page indexes stepTexts, and step decides between preview (0) and form (any other value).
        int page = state.page.get();

        if (page >= 0 && page <= 2) {
            pageTitleTextView.setText(stepTexts[page]);
        }

        if (state.step.get() == 0) {
            okButton.setImageResource(R.drawable.button_tick);
            editPhotoButton.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.INVISIBLE);
        }else {
            editPhotoButton.setVisibility(View.INVISIBLE);
            toggleButton.setVisibility(View.VISIBLE);
            // Below API 21 the cloud icon is set after a 100 ms delay instead of at once.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        okButton.setImageResource(R.drawable.button_cloud_synchronize);
                    }
                }, 100);
            } else {
                okButton.setImageResource(R.drawable.button_cloud_synchronize);
            }
        }

        // Delete is disabled only when a selection manager exists and is empty; a null manager
        // leaves it enabled.
        if (selectionManager != null && selectionManager.isEmpty()) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }

        if (state.step.get() != 0) {
            toggleContainer.setVisibility(View.VISIBLE);
            savedMode.setVisibility(View.VISIBLE);
            seriesPhotoButton.setVisibility(View.GONE);
            seriesOrSingle();
        } else {
            savedMode.setVisibility(View.INVISIBLE);
            toggleContainer.setVisibility(View.INVISIBLE);
            pageTitleTextView.setText("");
            seriesPhotoButton.setVisibility(View.VISIBLE);
            seriesPhotoButton.setEnabled(true);
            // On the preview with more than one photo, the last photo is given the SERIES shoot
            // type in memory; the row is not saved here.
            if (state.photos.size() > 1) {
                state.photos.get(state.photos.size() - 1).setShootType("SERIES");
            }
            seriesPhotosGallery.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            photoImageView.setVisibility(View.VISIBLE);
        }

        // On a restore, the chosen type and phase are posted again 1 ms later, after the current
        // pass has finished, so the bars and keyword list rebuild from them. The placeholders, an
        // empty type and "UNKNOWN" for the phase, are skipped.
        if (firstAttach) {
            if(state.buildTypeId.get() != null && !state.buildTypeId.get().equals("")){
                IM.onUi().schedule(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new BuildTypeSelectedEvent(state.buildTypeId.get()));
                    }
                }, 1, TimeUnit.MILLISECONDS);
            }
            if(state.buildPhase.get() != null && !"UNKNOWN".equals(state.buildPhase.get())) {
                IM.onUi().schedule(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new BuildPhaseSelectedEvent(state.buildPhase.get()));
                    }
                }, 1, TimeUnit.MILLISECONDS);
            }
        }
        if (manualPhoto) {
            editPhotoButton.setVisibility(View.INVISIBLE);
        }
    }

    private void fetchRegionData() {
        if (!state.photos.isEmpty()) {
            // Sends the first photo's longitude and latitude. A successful response with a name
            // sets that name as billing id on every photo and shows it; a failed call leaves the
            // field as it was.
            Rest.getRest().checkRegions(new RegionCheckRequest(state.photos.get(0).getLongitude(), state.photos.get(0).getLatitude())).enqueue(new Callback<CheckRegionResponse>() {
                @Override
                public void onResponse(Call<CheckRegionResponse> call, Response<CheckRegionResponse> response) {
                    if (response.isSuccessful()) {
                        if(response.body().getName() != null) {
                            for (Photo p : state.photos) {
                                p.setBillingId(response.body().getName());
                                p.update();
                            }
                            billingEditText.setText(state.photos.get(0).getBillingId());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CheckRegionResponse> call, Throwable t) {

                }
            });

        }
    }

    /**
     * Set by onKeywordClick so that the description watcher clears the keyword filter on the next
     * text change.
     */
    boolean pendingTextChange;

    @Override
    public void onKeywordClick(Keyword keyword) {
        pendingTextChange = true;
        // Finds the run of word characters that contains or touches the cursor and replaces it, up
        // to the cursor, with the keyword and a space. Example: "wall cra" with the cursor at 8
        // gives lastWord "cra" at 5; deleting 5 to 8 and inserting "crack " gives "wall crack ".
        // With "wall " and the cursor at 5, lastWord stays empty, nothing is deleted and the
        // keyword is inserted at 5.
        int cursorPos = descriptionEditText.getSelectionStart();
        if(descriptionEditText.getText().length() > 0) {
            Spannable text = descriptionEditText.getText();
            Matcher matcher = Pattern.compile("\\w+").matcher(text);
            String lastWord = "";
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                if (cursorPos >= start && cursorPos <= end) {
                    lastWord = text.subSequence(start, end).toString();
                    break;
                }
            }
            int start = descriptionEditText.getText().toString().indexOf(lastWord, cursorPos - lastWord.length());
            descriptionEditText.getText().delete(start, descriptionEditText.getSelectionStart());
            descriptionEditText.getText().insert(descriptionEditText.getSelectionStart(), keyword.getValue() + " ");
        } else {
            // An empty field simply gets the keyword and a space appended.
            descriptionEditText.append(keyword.getValue() + " ");
        }
    }

    public void reloadData() {

        // Chooses one of four queries by whether the type is empty and whether the phase is
        // "UNKNOWN", filtering on each value that is set, always within the user's project. Both
        // fields must be non-null, since equals is called on them.
        if (state != null && CurrentUserUtils.isLogged()) {
            if (state.buildTypeId.get().equals("") && state.buildPhase.get().equals("UNKNOWN")) {
                keywordList = SQLite.select().distinct().from(Keyword.class)
                        .where(Keyword_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                        .queryList();
            } else if (state.buildTypeId.get().equals("") && !state.buildPhase.get().equals("UNKNOWN")) {
                keywordList = SQLite.select().distinct().from(Keyword.class)
                        .where(Keyword_Table.phase.eq(state.buildPhase.get()))
                        .and(Keyword_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                        .queryList();
            } else if (!state.buildTypeId.get().equals("") && state.buildPhase.get().equals("UNKNOWN")) {
                keywordList = SQLite.select().distinct().from(Keyword.class)
                        .where(Keyword_Table.type.eq(state.buildTypeId.get()))
                        .and(Keyword_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                        .queryList();
            } else {
                keywordList = SQLite.select().distinct().from(Keyword.class)
                        .where(Keyword_Table.type.eq(state.buildTypeId.get()))
                        .and(Keyword_Table.phase.eq(state.buildPhase.get()))
                        .and(Keyword_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                        .queryList();
            }
            keywordAdapter.setData(keywordList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenCreatedEvent(TokenCreatedEvent tokenCreatedEvent) {
        // The busy animation started by OK is hidden here, and a notification is scheduled.
        if (getActions() != null) {
            getActions().scheduleNotification();
            getActions().hideAnimation();
        }
        // On mobile data with mobile upload turned off, only a toast is shown and the photos are
        // not queued. Offline and online both queue each photo on its own and differ only in the
        // message shown.
        if (Rest.isMobileData() && !Cfg.Upload.USE_MOBILE_DATA.get()) {
            Toast t = Toast.makeText(IM.context(), R.string.synchronize_on_mobile_error, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();
        } else if (!Rest.isDeviceOnline(false)) {
            if (getActions() != null) {
                for (Photo photo : state.photos) {
                    getActions().addToProcessingQueue(Arrays.asList(photo));
                }
            }
            Toast t = Toast.makeText(IM.context(), R.string.PHOTO_WIZARD_SAVED_AND_NO_INTERNET_CONNECTION_INFO, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();
        } else {
            if (getActions() != null) {
                for (Photo photo : state.photos) {
                    getActions().addToProcessingQueue(Arrays.asList(photo));
                }
            }
            Toast t = Toast.makeText(IM.context(), R.string.photo_wizard_saved_and_is_during_sync, Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();
        }
        if(getActions() != null) {
            // With a measurement id set, the external app is launched with the line id when it is
            // installed, the measurement id is cleared, and the activity finishes; goBackToCamera
            // runs in both cases.
            if (getActions().getMeasurementId() != null) {
                Intent mIntent = IM.context().getPackageManager().getLaunchIntentForPackage("eu.ngnitsolutions.fttx.mtool");
                if (mIntent != null) {
                    mIntent.putExtra("localLineId", getActions().getLineID());
                    mIntent.putExtra("withPhotos", true);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                getActions().setMeasurementId(null);
                if (mIntent != null) {
                    getActivity().finish();
                    startActivity(mIntent);
                }
                goBackToCamera();
            } else if (manualPhoto) {
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActions().navigateTo(GalleryFragment.newInstance(false), false);
            } else if (manualWithOfflineMode || state.photos.get(0).getSourcePhotoUUID() != null) {
                goBackToOfflineMode();
            } else {
                if (protocolID > -1) {
                    // For a protocol, every photo path is added to the protocol row with the
                    // matching id, which is saved, and its screen opens. The "ALB" and "NOKIA"
                    // types each use their own table and screen; any other type does not navigate.
                    if (protocolType.equals("ALB")) {
                        Protocol protocol = SQLite.select().from(Protocol.class).where(Protocol_Table.id.eq(protocolID)).querySingle();
                        for(Photo photo: state.photos) {
                            protocol.addPhoto(photo.getImageFilePath());
                        }
                        protocol.update();
                        getActions().navigateTo(PDFFragment.newInstance(protocolID), false);
                    } else if (protocolType.equals("NOKIA")){
                        NokiaProtocol protocol = SQLite.select().from(NokiaProtocol.class).where(NokiaProtocol_Table.id.eq(protocolID)).querySingle();
                        for(Photo photo: state.photos) {
                            protocol.addPhoto(photo.getImageFilePath());
                        }
                        protocol.update();
                        getActions().navigateTo(NokiaProtocolFragment.newInstance(protocolID), false);
                    }
                } else {
                    goBackToCamera();
                }
            }
        }
    }

    @Subscribe
    public void onAddressFetched(AddressFetchedEvent addressFetchedEvent) {
        // Without a thread mode this runs on the posting thread. The result is applied only when
        // the address field is still empty, so typed text is never overwritten. The address is set
        // on every photo in memory but shown in the field only for a single photo.
        if (addressFetchedEvent != null && addressFetchedEvent.photo != null && addressFetchedEvent.isSuccessful) {
            if (state != null && addressEditText != null) {
                if(addressEditText.getText().toString().length() == 0) {
                    for (Photo photo : state.photos) {
                        photo.setAddress(addressFetchedEvent.photo.getAddress());
                    }
                    if (state.photos.size() == 1) {
                        addressEditText.setText(addressFetchedEvent.photo.getAddress());
                    }
                }
            }
        }
    }

    @Override
    public void onPhotoDragged(Photo photo) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardEvent(KeyboardResizedEvent size) {
        float dp = getResources().getDisplayMetrics().density;
        if(getActions() != null) {
            getActions().hideStatusBar();
        }
        // A size of 0 or less means the keyboard closed: the bottom margin is reset after 50 ms,
        // the keyword strip is hidden and the scroll view returns to the top.
        if (size.getSize() <= 0) {
            IM.onUi().schedule(new Runnable() {
                @Override
                public void run() {
                    Ui.Margin.on(wizardContainer).bottom(size.getSize(), true).done();

                }
            }, 50, TimeUnit.MILLISECONDS);
            keywordRecyclerviewContainer.setVisibility(View.GONE);
            if(mainScrollview != null) {
                mainScrollview.smoothScrollTo(0,0);
            }
        } else {
            // The container is cached as the scroll view only when it is one; the scrolling below
            // runs only then.
            if (wizardContainer instanceof ScrollView) {
                mainScrollview = (ScrollView) wizardContainer;
            }
            if (descriptionEditText.hasFocus()) {
                keywordRecyclerviewContainer.setVisibility(View.VISIBLE);
            }
            if (mainScrollview != null) {
                // In landscape on API 21 and above, the strip's bottom margin becomes the keyboard
                // size plus its own height minus 40 dp, applied after 100 ms once the layout has
                // settled.
                if (getResources().getBoolean(R.bool.is_landscape)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        IM.onUi().schedule(new Runnable() {
                            @Override
                            public void run() {
                                Ui.Margin.on(keywordRecyclerviewContainer).bottom(size.getSize() + keywordRecyclerviewContainer.getHeight() - Tools.dpToPx(IM.context(), 40), true).done();
                            }
                        }, 100, TimeUnit.MILLISECONDS);
                    }
                }
                // After 150 ms the form scrolls to the container's bottom, so the focused field
                // stays above the keyboard.
                IM.onUi().schedule(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollview.smoothScrollTo(0,wizardContainer.getBottom());
                    }
                }, 150, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardEvent(KeyboardShownEvent event) {
        // Only a hidden event is handled: focus is cleared, the keyboard is closed and the keyword
        // strip is disabled and hidden. A shown event does nothing here.
        if (!event.getisShown()) {
            if (getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            keywordRecyclerviewContainer.setEnabled(false);
            keywordRecyclerviewContainer.setVisibility(View.GONE);
            keywordRecycler.setEnabled(false);
            keywordRecycler.setVisibility(View.GONE);
            isKeyEnabled = false;
        }
    }


    /**
     * Sets only the offline flag, so no photo path is passed to the new fragment.
     */
    public static BaseFragment newInstance() {
        return new PhotoWizardFragment()
                .addArgumentBoolean("manualWithOfflineMode", true);
    }

    /**
     * A camera photo with no protocol; it follows the normal camera return route.
     */
    public static BaseFragment newInstance(String path) {
        return new PhotoWizardFragment()
                .addArgumentString("photoPath", path);
    }

    /**
     * A manual photo; originalFilePath is stored, and manual decides the gallery routes used on
     * back and finish.
     */
    public static BaseFragment newInstance(String path, Boolean manual, String originalFilePath) {
        return new PhotoWizardFragment()
                .addArgumentString("photoPath", path)
                .addArgumentString("originalFilePath", originalFilePath)
                .addArgumentBoolean("manualPhoto", manual);
    }

    /**
     * A photo for a protocol; the type string later decides which protocol table and screen are
     * used when the photos are saved.
     */
    public static BaseFragment newInstance(String path, int protocolID, String protocolType) {
        return new PhotoWizardFragment()
                .addArgumentString("photoPath", path)
                .addArgumentString("protocolType", protocolType)
                .addArgumentInt("protocolID", protocolID);
    }

    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent backPressedEvent) {
        backAction();
    }

    private void backAction() {
        // Offline mode always deletes the last photo and leaves. On the preview, manual photos do
        // the same while others first ask through a dialog. On the form, back returns to the
        // preview, hides the form controls and sets every photo back to creation state 0.
        if (manualWithOfflineMode) {
            deletePhotoAndGoBack();
        } else {
            if (state.step.get() == 0) {
                if (manualPhoto) {
                    deletePhotoAndGoBack();
                } else {
                    showBackToCameraDialog();
                }
            } else {
                state.step.set(0);
                savedMode.setVisibility(View.INVISIBLE);
                toggleContainer.setVisibility(View.INVISIBLE);
                showContainer.setVisibility(View.INVISIBLE);
                refreshViewState(false);
                for (Photo photo : state.photos) {
                    photo.setCreationState(0);
                    photo.update();
                }
            }
        }
    }

    @Subscribe
    public void onConnectionChangeEvent(ConnectionChangeEvent connectionEvent) {
        // Voice input on both fields is turned on or off whenever the connection state changes.
        if (connectionEvent.isConnected) {
            descriptionEditText.enableVoiceRecognition();
            addressEditText.enableVoiceRecognition();
        } else {
            descriptionEditText.disableVoiceRecognition();
            addressEditText.disableVoiceRecognition();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        savedModeStatus = b;
    }

    public void saveDataForSavedMode() {
        // Runs on the background task started by OK and needs a logged user. The type, phase,
        // description, tags and current time of the first photo are stored in a preferences file
        // named after the user's email, each key applied separately.
        if (savedModeStatus) {
            User user = CurrentUserUtils.getUser();
            SharedPreferences sharedPreferences = IM.context().getSharedPreferences("photo.saved.mode-" + user.getEmail(), Context.MODE_PRIVATE);
            Photo photo = state.photos.get(0);
            sharedPreferences.edit().putString("typeId", photo.getTypeId()).apply();
            sharedPreferences.edit().putString("phase", photo.getStatus()).apply();
            sharedPreferences.edit().putString("description", photo.getAdditionalDescription()).apply();
            sharedPreferences.edit().putLong("timestamp", System.currentTimeMillis()).apply();
            sharedPreferences.edit().putString("tags", photo.getTags()).apply();
        }
    }

    @Override
    public void onItemsSelected(boolean[] selected) {
        // The local list hides the tagList field, so this.tagList is the full list and index i
        // matches spinner position i. Example: [true, false, true] keeps tags 0 and 2, which are
        // stored as one Gson JSON string on every photo and saved.
        state.selected = selected;
        List<Tag> tagList = new ArrayList<>();
        tagList.clear();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                tagList.add(this.tagList.get(i));
            }
        }
        for (Photo photo : state.photos) {
            photo.setTags(new Gson().toJson(tagList));
            photo.update();
        }

    }

    private void initTagsForOfflineMode(Long [] ids) {
        // parseLong returns a primitive, so each Long id is unboxed and compared by value.
        // Example: ids [7, 12] with tag ids "3", "7", "12" give [false, true, true]. A tag id that
        // is not a number throws NumberFormatException.
        boolean [] selected = new boolean[tagList.size()];
        for(int i = 0; i < tagList.size(); i++) {
            boolean isIn = false;
            for(Long id:ids) {
                if(id == Long.parseLong(tagList.get(i).getId())) {
                    isIn = true;
                }
            }
            selected[i] = isIn;
        }
        state.selected = selected;
    }
}
