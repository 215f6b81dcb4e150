/*
 * Shows and edits one protocol record, kept in a local table through DBFlow and sent to the server
 * as a multipart form. When the view is created it loads the row given by id, offers the newest
 * unfinished row, or inserts a new row; currentProtocol and currentProtocolId are the shared state
 * every handler reads. saveProtocolState copies the screen into the row before any move to the
 * map, camera or gallery screens, and fillFieldsWithProtocolData copies it back when the screen is
 * rebuilt. savePDF saves, runs validateFields, marks the row finished and calls uploadProtocol.
 * getProperties loads the WOR list that the selection dialog offers, and a picked WOR fills the
 * company, region, team and address fields.
 */
package com.app.fotogis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.NokiaProtocol;
import com.app.fotogis.model.NokiaProtocol_Table;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.FileUtils;
import com.app.fotogis.tools.Permissions;
import com.app.fotogis.tools.Tools;
import com.google.gson.JsonObject;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the form for one protocol row. The fourteen result groups and fourteen remark fields share
 * a suffix such as 2_3. That suffix ties each RadioGroup and EditText to a model getter, a model
 * setter and a form part name. Adding a checklist row therefore means touching findViewsById,
 * saveProtocolState, validateFields, fillFieldsWithProtocolData and uploadProtocol together.
 */
public class NokiaProtocolFragment extends BaseFragment {

    /**
     * WOR objects returned by getProperties, one JSON object per entry. This stays null until that
     * request succeeds while a user is logged in. etWor's click handler checks it before opening
     * the selection dialog.
     */
    private List<JsonObject> WORs;
    private ImageButton backButton;
    private AppCompatImageButton satelliteBtn, photosBtn;
    /**
     * Form inputs. Each remark field's n_m suffix matches the model's type_n_m_remarks getter and
     * setter and the part name that uploadProtocol sends.
     */
    private EditText etWor, etCompany, etRegion, etTeam, etAddress, etDate, etUser, etTypeRemarks_1_1, etTypeRemarks_1_2,
            etTypeRemarks_1_3, etTypeRemarks_2_1, etTypeRemarks_2_2, etTypeRemarks_2_3,
            etTypeRemarks_2_4, etTypeRemarks_3_1, etTypeRemarks_3_2, etTypeRemarks_4_1, etTypeRemarks_4_2,
            etTypeRemarks_5_1, etTypeRemarks_5_2, etTypeRemarks_5_3;
    /**
     * One group per checklist row, each with buttons _0, _1 and _nd. fillFieldsWithProtocolData
     * needs these as the first three children in that order, because it checks the child whose
     * position equals the stored code's index in types.
     */
    private RadioGroup typeGroup_1_1, typeGroup_1_2, typeGroup_1_3, typeGroup_2_1, typeGroup_2_2, typeGroup_2_3,
            typeGroup_2_4, typeGroup_3_1, typeGroup_3_2, typeGroup_4_1, typeGroup_4_2,
            typeGroup_5_1, typeGroup_5_2, typeGroup_5_3;
    private ImageView satelliteImage;
    private LinearLayout photosLayout;
    private ImageButton savePDF;
    /**
     * Dialog from the most recent tap on photosBtn. Its button handlers dismiss it through this
     * field rather than a local variable, so it is assigned before the dialog is shown and before
     * any of those handlers can run.
     */
    private Dialog dialogPhotos;
    /**
     * Stored result codes, indexed by position. saveProtocolState writes index 0 for a group's _0
     * button, 1 for _1 and 2 for _nd. fillFieldsWithProtocolData reverses this mapping with
     * indexOf, so reordering this list changes which button is restored.
     */
    ArrayList<String> types = new ArrayList<>(Arrays.asList("0", "1", "nd"));
    /**
     * Model row being edited. Every handler reads and updates this one instance, so onCreateView
     * must set it before any listener can fire.
     */
    private NokiaProtocol currentProtocol;
    /**
     * Used both as the request code that onActivityResult matches for picked images and as the
     * permission request code passed to Permissions.requestIfShould.
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * Built lazily on the first etWor tap and then kept, so later taps reshow the same dialog and
     * the same list.
     */
    private Dialog selectWORDialog;
    /**
     * Wrappers of the four fields filled from a WOR. Only their hint animation is changed, just
     * before text is set programmatically.
     */
    private TextInputLayout tilRegion, tilCompany, tilTeam, tilAddress;
    /**
     * Sent with every request in this class. It is also passed to the map, camera and gallery
     * screens together with the row id.
     */
    private String protocolType = "NOKIA";
    /**
     * Id of currentProtocol, or -1 before a row is chosen. onCreate restores it from saved state
     * first and from the arguments only while it is still -1.
     */
    private int currentProtocolId = -1;


    /**
     * Creates the fragment without arguments. currentProtocolId therefore stays -1, and
     * onCreateView looks for an unfinished row or creates a new one.
     */
    public static NokiaProtocolFragment newInstance() {
        return new NokiaProtocolFragment();
    }

    /**
     * Creates the fragment for an existing row. The id is stored under the same key that onCreate
     * and onSaveInstanceState use.
     */
    public static BaseFragment newInstance(int currentProtocolId) {
        return new NokiaProtocolFragment()
                .addArgumentInt("currentProtocolId", currentProtocolId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first. A fragment made by newInstance() has no argument, so the id
        // of a row inserted by newProtocol survives recreation only through this saved value.
        if (savedInstanceState != null) {
            currentProtocolId = savedInstanceState.getInt("currentProtocolId", -1);
        }
        if (getArguments() != null) {
            // The argument is consulted only when saved state gave no id. getArgumentInt falls
            // back to the current value, which is -1.
            if (currentProtocolId == -1) {
                currentProtocolId = getArgumentInt("currentProtocolId", currentProtocolId);
            }
        }
    }

    /**
     * Inflates and binds the views before choosing a row, because fillFieldsWithProtocolData
     * writes into them. Which row is chosen depends on the currentProtocolId that onCreate
     * settled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nokia_pdf, container, false);
        findViewsById(v);
        setOnClickListeners();
        // Fills the user field with the session's email. When nobody is logged in, the field is
        // left as the layout defines it.
        if (CurrentUserUtils.isLogged()) {
            etUser.setText(CurrentUserUtils.getUser().getEmail());
        }
        // A non-negative id means that exact row is opened and its stored values are shown.
        if (currentProtocolId > -1) {
            currentProtocol = SQLite.select()
                    .from(NokiaProtocol.class)
                    .where(NokiaProtocol_Table.id.eq(currentProtocolId))
                    .querySingle();
            fillFieldsWithProtocolData();
            // WOR properties are requested only when the row already has a latitude, because
            // getProperties sends the row's coordinates.
            if (currentProtocol.getLatitude() != null) {
                getProperties();
            }
        } else {
            // orderBy with false sorts by creationDateTimestamp in descending order. querySingle
            // therefore returns the newest unfinished row, or null when there is none.
            currentProtocol = SQLite.select()
                    .from(NokiaProtocol.class)
                    .where(NokiaProtocol_Table.finished.eq(false))
                    .orderBy(NokiaProtocol_Table.creationDateTimestamp, false)
                    .querySingle();
            // Only a row with content is offered for resuming. A null or empty result leads
            // straight to newProtocol, which inserts another row.
            if (currentProtocol != null && currentProtocol.isNotEmpty()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(IM.context().getResources().getString(R.string.fragment_pdf_continue_with_unfinished))
                        .setCancelable(false)
                        .setPositiveButton(IM.context().getResources().getString(R.string.fragment_pdf_finish), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Continuing adopts the found row's id. Later saves, navigation
                                // and onSaveInstanceState then all refer to that row.
                                currentProtocolId = currentProtocol.getId();
                                fillFieldsWithProtocolData();
                                getProperties();
                            }
                        })
                        .setNegativeButton(IM.context().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Declining marks the old row finished before starting a new one.
                                // The unfinished query on the next visit then skips it.
                                currentProtocol.setFinished(true);
                                currentProtocol.update();
                                newProtocol();
                            }
                        })
                        .show();
            } else {
                newProtocol();
            }
        }
        return v;
    }

    /**
     * Inserts a fresh row at once, stamped with the current time and the device brand and model.
     * The id is read back after the insert, so the map, camera and gallery screens and the saved
     * state can refer to the row before anything has been typed.
     */
    private void newProtocol() {
        currentProtocol = new NokiaProtocol();
        currentProtocol.setCreationDateTimestamp(System.currentTimeMillis());
        currentProtocol.setDevice(Build.BRAND + " " + Build.MODEL);
        currentProtocol.insert();
        currentProtocolId = currentProtocol.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bottom bar while this form is shown. This is skipped when getActions returns
        // null.
        if (getActions() != null) {
            getActions().bottomBar().hide();
        }
        // Registering in onResume and unregistering in onPause keeps the pair balanced.
        // onBackPressedEvent is then delivered only while the fragment is resumed, and the same
        // subscriber is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for -1. onCreate reads a missing key as -1, which gives the same
        // result.
        if (currentProtocolId > -1) {
            outState.putInt("currentProtocolId", currentProtocolId);
        }
    }

    /**
     * Binds every view from the inflated layout. It must run before setOnClickListeners and
     * fillFieldsWithProtocolData, because both dereference these fields.
     */
    private void findViewsById(View v) {
        backButton = v.findViewById(R.id.fragment_nokia_protocol_back_button);
        savePDF = v.findViewById(R.id.fragment_nokia_protocol_save_button);
        satelliteBtn = v.findViewById(R.id.fragment_nokia_protocol_satellite_ibtn);
        satelliteImage = v.findViewById(R.id.fragment_nokia_protocol_satellite_image);
        photosBtn = v.findViewById(R.id.fragment_nokia_protocol_photos_ibtn);
        photosLayout = v.findViewById(R.id.fragment_nokia_protocol_photos);
        etWor = v.findViewById(R.id.fragment_nokia_protocol_et_wor);
        etRegion = v.findViewById(R.id.fragment_nokia_protocol_et_region);
        etCompany = v.findViewById(R.id.fragment_nokia_protocol_et_firma);
        etTeam = v.findViewById(R.id.fragment_nokia_protocol_et_ekipa);
        etAddress = v.findViewById(R.id.fragment_nokia_protocol_et_adres);
        etDate = v.findViewById(R.id.fragment_nokia_protocol_et_date);
        etTypeRemarks_1_1 = v.findViewById(R.id.fragment_nokia_protocol_1_1_remarks);
        etTypeRemarks_1_2 = v.findViewById(R.id.fragment_nokia_protocol_1_2_remarks);
        etTypeRemarks_1_3 = v.findViewById(R.id.fragment_nokia_protocol_1_3_remarks);
        etTypeRemarks_2_1 = v.findViewById(R.id.fragment_nokia_protocol_2_1_remarks);
        etTypeRemarks_2_2 = v.findViewById(R.id.fragment_nokia_protocol_2_2_remarks);
        etTypeRemarks_2_3 = v.findViewById(R.id.fragment_nokia_protocol_2_3_remarks);
        etTypeRemarks_2_4 = v.findViewById(R.id.fragment_nokia_protocol_2_4_remarks);
        etTypeRemarks_3_1 = v.findViewById(R.id.fragment_nokia_protocol_3_1_remarks);
        etTypeRemarks_3_2 = v.findViewById(R.id.fragment_nokia_protocol_3_2_remarks);
        etTypeRemarks_4_1 = v.findViewById(R.id.fragment_nokia_protocol_4_1_remarks);
        etTypeRemarks_4_2 = v.findViewById(R.id.fragment_nokia_protocol_4_2_remarks);
        etTypeRemarks_5_1 = v.findViewById(R.id.fragment_nokia_protocol_5_1_remarks);
        etTypeRemarks_5_2 = v.findViewById(R.id.fragment_nokia_protocol_5_2_remarks);
        etTypeRemarks_5_3 = v.findViewById(R.id.fragment_nokia_protocol_5_3_remarks);
        etUser = v.findViewById(R.id.fragment_nokia_protocol_et_user);
        typeGroup_1_1 = v.findViewById(R.id.fragment_nokia_protocol_1_1_radio_group);
        typeGroup_1_2 = v.findViewById(R.id.fragment_nokia_protocol_1_2_radio_group);
        typeGroup_1_3 = v.findViewById(R.id.fragment_nokia_protocol_1_3_radio_group);
        typeGroup_2_1 = v.findViewById(R.id.fragment_nokia_protocol_2_1_radio_group);
        typeGroup_2_2 = v.findViewById(R.id.fragment_nokia_protocol_2_2_radio_group);
        typeGroup_2_3 = v.findViewById(R.id.fragment_nokia_protocol_2_3_radio_group);
        typeGroup_2_4 = v.findViewById(R.id.fragment_nokia_protocol_2_4_radio_group);
        typeGroup_3_1 = v.findViewById(R.id.fragment_nokia_protocol_3_1_radio_group);
        typeGroup_3_2 = v.findViewById(R.id.fragment_nokia_protocol_3_2_radio_group);
        typeGroup_4_1 = v.findViewById(R.id.fragment_nokia_protocol_4_1_radio_group);
        typeGroup_4_2 = v.findViewById(R.id.fragment_nokia_protocol_4_2_radio_group);
        typeGroup_5_1 = v.findViewById(R.id.fragment_nokia_protocol_5_1_radio_group);
        typeGroup_5_2 = v.findViewById(R.id.fragment_nokia_protocol_5_2_radio_group);
        typeGroup_5_3 = v.findViewById(R.id.fragment_nokia_protocol_5_3_radio_group);
        tilRegion = v.findViewById(R.id.fragment_nokia_protocol_et_region_layout);
        tilCompany = v.findViewById(R.id.fragment_nokia_protocol_et_firma_layout);
        tilTeam = v.findViewById(R.id.fragment_nokia_protocol_et_ekipa_layout);
        tilAddress = v.findViewById(R.id.fragment_nokia_protocol_et_adres_layout);
    }

    /**
     * Wires the buttons and the two click-only fields. Every path that leaves this screen for
     * another one calls saveProtocolState first, so the row holds what was typed.
     */
    private void setOnClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBack();
            }
        });

        savePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePDF();
            }
        });

        satelliteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is saved before the location check as well. When the check fails and shows
                // its dialog, the typed values are already stored in the row.
                saveProtocolState();
                if (checkIfLocationIsEnabled()) {
                    // Without the permissions this only asks for them, using SELECT_PHOTO as the
                    // request code, and stays on this screen. The user must tap again once they
                    // are granted.
                    if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                        saveProtocolState();
                        getActions().navigateTo(WhirlyMapFragment.newInstance(currentProtocolId, protocolType), false);
                    } else {
                        Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, SELECT_PHOTO, getActivity());
                    }
                }
            }
        });

        // Tapping an existing satellite preview saves and reopens the map directly. It skips the
        // location and permission checks that the button performs.
        satelliteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolState();
                getActions().navigateTo(WhirlyMapFragment.newInstance(currentProtocolId, protocolType), false);
            }
        });

        photosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog is built on each tap and stored in dialogPhotos, replacing the
                // reference to any earlier one.
                Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pdf_fragment_photos);

                Button cancel = dialog.findViewById(R.id.pdf_fragment_photos_cancel_btn);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPhotos.dismiss();
                    }
                });

                Button camera = dialog.findViewById(R.id.pdf_fragment_photos_camera_btn);
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera path needs location enabled and the permission set. Without
                        // location it shows the settings dialog; without permissions it requests
                        // them. In both cases it stays here with the dialog open.
                        if (checkIfLocationIsEnabled()) {
                            if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                                dialogPhotos.dismiss();
                                saveProtocolState();
                                getActions().navigateTo(Camera2Fragment.newInstance(currentProtocolId, protocolType), false);
                            } else {
                                Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, SELECT_PHOTO, getActivity());
                            }
                        }
                    }
                });

                Button galleryBtn = dialog.findViewById(R.id.pdf_fragment_photos_app_gallery_btn);
                galleryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery path skips the location and permission checks. It is the
                        // only navigation in this class that passes true as navigateTo's second
                        // argument.
                        dialogPhotos.dismiss();
                        saveProtocolState();
                        getActions().navigateTo(GalleryFragment.newInstance(currentProtocolId, protocolType), true);
                    }
                });

                dialogPhotos = dialog;
                // The window is made non-focusable before show so it can take the activity's
                // system UI visibility flags first. It is made focusable again afterwards so its
                // buttons receive input.
                dialogPhotos.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialogPhotos.show();
                dialogPhotos.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                dialogPhotos.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        etWor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WORs is filled by getProperties, which needs a stored location. Until that list
                // exists, a centered toast is shown instead of the dialog.
                if (WORs != null) {
                    createSelectWORDialog();
                } else {
                    Toast toast = Toast.makeText(getContext(), getString(R.string.fragment_nokia_protocol_choose_location), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
    }

    /**
     * Saves before validating, so typed values reach the row even when validation fails. Only a
     * complete form is marked finished and uploaded. finished is written before the request is
     * sent and stays set whatever the server answers.
     */
    public void savePDF() {
        saveProtocolState();
        if (validateFields()) {
            currentProtocol.setFinished(true);
            currentProtocol.update();
            uploadProtocol();
        }
    }

    /**
     * Builds one multipart form from the saved row, not from the views, so saveProtocolState must
     * have run first; savePDF does this. The loading animation started here is hidden by whichever
     * callback runs.
     */
    private void uploadProtocol() {
        if (getActions() != null) {
            getActions().showAnimation();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The satellite file name follows the same rule as in fillFieldsWithProtocolData:
        // satellite_ plus the row id plus .png, in the app's external Pictures directory. For id 7
        // the file is satellite_7.png.
        if (currentProtocol.hasSatelliteImage()) {
            File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "satellite_" + currentProtocolId + ".png");
            RequestBody filePart = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart("satelliteViewImage", file.getName(), filePart);
        }

        // Date, location, device, WOR and every result and remark part are always added. Only the
        // four parts that follow are conditional.
        builder.addFormDataPart("date", currentProtocol.getDate());
        builder.addFormDataPart("latitude", currentProtocol.getLatitude().toString());
        builder.addFormDataPart("longitude", currentProtocol.getLongitude().toString());
        builder.addFormDataPart("device", currentProtocol.getDevice());
        builder.addFormDataPart("WOR", currentProtocol.getWOR());
        // Company, team, address and region come from the WOR selection and are not validated.
        // Each is sent only when the row holds a non-null value.
        if (currentProtocol.getCompany() != null) {
            builder.addFormDataPart("company", currentProtocol.getCompany());
        }
        if (currentProtocol.getTeam() != null) {
            builder.addFormDataPart("team", currentProtocol.getTeam());
        }
        if (currentProtocol.getAddress() != null) {
            builder.addFormDataPart("address", currentProtocol.getAddress());
        }
        if (currentProtocol.getRegion() != null) {
            builder.addFormDataPart("region", currentProtocol.getRegion());
        }
        builder.addFormDataPart("type_1_1_result", currentProtocol.getType_1_1_result());
        builder.addFormDataPart("type_1_2_result", currentProtocol.getType_1_2_result());
        builder.addFormDataPart("type_1_3_result", currentProtocol.getType_1_3_result());
        builder.addFormDataPart("type_2_1_result", currentProtocol.getType_2_1_result());
        builder.addFormDataPart("type_2_2_result", currentProtocol.getType_2_2_result());
        builder.addFormDataPart("type_2_3_result", currentProtocol.getType_2_3_result());
        builder.addFormDataPart("type_2_4_result", currentProtocol.getType_2_4_result());
        builder.addFormDataPart("type_3_1_result", currentProtocol.getType_3_1_result());
        builder.addFormDataPart("type_3_2_result", currentProtocol.getType_3_2_result());
        builder.addFormDataPart("type_4_1_result", currentProtocol.getType_4_1_result());
        builder.addFormDataPart("type_4_2_result", currentProtocol.getType_4_2_result());
        builder.addFormDataPart("type_5_1_result", currentProtocol.getType_5_1_result());
        builder.addFormDataPart("type_5_2_result", currentProtocol.getType_5_2_result());
        builder.addFormDataPart("type_5_3_result", currentProtocol.getType_5_3_result());
        builder.addFormDataPart("type_1_1_remarks", currentProtocol.getType_1_1_remarks());
        builder.addFormDataPart("type_1_2_remarks", currentProtocol.getType_1_2_remarks());
        builder.addFormDataPart("type_1_3_remarks", currentProtocol.getType_1_3_remarks());
        builder.addFormDataPart("type_2_1_remarks", currentProtocol.getType_2_1_remarks());
        builder.addFormDataPart("type_2_2_remarks", currentProtocol.getType_2_2_remarks());
        builder.addFormDataPart("type_2_3_remarks", currentProtocol.getType_2_3_remarks());
        builder.addFormDataPart("type_2_4_remarks", currentProtocol.getType_2_4_remarks());
        builder.addFormDataPart("type_3_1_remarks", currentProtocol.getType_3_1_remarks());
        builder.addFormDataPart("type_3_2_remarks", currentProtocol.getType_3_2_remarks());
        builder.addFormDataPart("type_4_1_remarks", currentProtocol.getType_4_1_remarks());
        builder.addFormDataPart("type_4_2_remarks", currentProtocol.getType_4_2_remarks());
        builder.addFormDataPart("type_5_1_remarks", currentProtocol.getType_5_1_remarks());
        builder.addFormDataPart("type_5_2_remarks", currentProtocol.getType_5_2_remarks());
        builder.addFormDataPart("type_5_3_remarks", currentProtocol.getType_5_3_remarks());

        // Photos are sent as references, not as files: each stored path is looked up in the Photo
        // table and its uuid is sent as attachments[k]. k counts every path, found or not. With
        // paths a, b and c and no row for b, the parts are attachments[0] and attachments[2].
        int k = 0;
        List<String> photos = currentProtocol.getPhotosPathArray();
        if (photos != null && !photos.isEmpty()) {
            for (String photo : photos) {
                Photo photoObj = SQLite.select()
                        .from(Photo.class)
                        .where(Photo_Table.imageFilePath.eq(photo))
                        .querySingle();
                // A path with no matching Photo row adds no part, but its index is still used up.
                if (photoObj != null) {
                    builder.addFormDataPart("attachments[" + k + "]", photoObj.getUuid());
                }
                k++;
            }
        }

        MultipartBody requestBody = builder.build();

        // Posts the form together with protocolType. The response type is Void, so only the HTTP
        // status decides which toast is shown.
        Call<Void> call = Rest.getRest().createProtocol(requestBody, protocolType);
        // Callbacks run after the request completes. Toasts use IM's context and getActions is
        // checked before each use, since the fragment may have been detached by then.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // On a successful status the saved toast is shown and the app returns home. Any
                // other status shows the error toast and leaves the user on this screen with the
                // row already finished.
                if (response.isSuccessful()) {
                    Toast toast = Toast.makeText(IM.context(), IM.context().getString(R.string.fragment_pdf_saved), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    if (getActions() != null) {
                        getActions().navigateTo(HomeFragment.newInstance(), false);
                    }
                } else {
                    Toast toast = Toast.makeText(IM.context(), IM.context().getString(R.string.fragment_pdf_save_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                if (getActions() != null) {
                    getActions().hideAnimation();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast toast = Toast.makeText(IM.context(), IM.context().getString(R.string.fragment_pdf_save_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                if (getActions() != null) {
                    getActions().hideAnimation();
                }
            }
        });
    }

    /**
     * Copies the screen into currentProtocol and persists it with one update at the end. An empty
     * text field never overwrites a stored value, so an emptied field keeps its previous stored
     * value. A group with nothing checked also leaves its stored result unchanged.
     */
    public void saveProtocolState() {
        if (!etDate.getText().toString().isEmpty()) {
            currentProtocol.setDate(etDate.getText().toString());
        }

        if (!etWor.getText().toString().isEmpty()) {
            currentProtocol.setWOR(etWor.getText().toString());
        }

        if (!etRegion.getText().toString().isEmpty()) {
            currentProtocol.setRegion(etRegion.getText().toString());
        }

        if (!etAddress.getText().toString().isEmpty()) {
            currentProtocol.setAddress(etAddress.getText().toString());
        }

        if (!etTeam.getText().toString().isEmpty()) {
            currentProtocol.setTeam(etTeam.getText().toString());
        }

        if (!etCompany.getText().toString().isEmpty()) {
            currentProtocol.setCompany(etCompany.getText().toString());
        }

        // Remarks 1_1 through 5_3 follow the same keep-if-empty rule, one model setter per field.
        if (!etTypeRemarks_1_1.getText().toString().isEmpty()) {
            currentProtocol.setType_1_1_remarks(etTypeRemarks_1_1.getText().toString());
        }
        if (!etTypeRemarks_1_2.getText().toString().isEmpty()) {
            currentProtocol.setType_1_2_remarks(etTypeRemarks_1_2.getText().toString());
        }
        if (!etTypeRemarks_1_3.getText().toString().isEmpty()) {
            currentProtocol.setType_1_3_remarks(etTypeRemarks_1_3.getText().toString());
        }
        if (!etTypeRemarks_2_1.getText().toString().isEmpty()) {
            currentProtocol.setType_2_1_remarks(etTypeRemarks_2_1.getText().toString());
        }
        if (!etTypeRemarks_2_2.getText().toString().isEmpty()) {
            currentProtocol.setType_2_2_remarks(etTypeRemarks_2_2.getText().toString());
        }
        if (!etTypeRemarks_2_3.getText().toString().isEmpty()) {
            currentProtocol.setType_2_3_remarks(etTypeRemarks_2_3.getText().toString());
        }
        if (!etTypeRemarks_2_4.getText().toString().isEmpty()) {
            currentProtocol.setType_2_4_remarks(etTypeRemarks_2_4.getText().toString());
        }
        if (!etTypeRemarks_3_1.getText().toString().isEmpty()) {
            currentProtocol.setType_3_1_remarks(etTypeRemarks_3_1.getText().toString());
        }
        if (!etTypeRemarks_3_2.getText().toString().isEmpty()) {
            currentProtocol.setType_3_2_remarks(etTypeRemarks_3_2.getText().toString());
        }
        if (!etTypeRemarks_4_1.getText().toString().isEmpty()) {
            currentProtocol.setType_4_1_remarks(etTypeRemarks_4_1.getText().toString());
        }
        if (!etTypeRemarks_4_2.getText().toString().isEmpty()) {
            currentProtocol.setType_4_2_remarks(etTypeRemarks_4_2.getText().toString());
        }
        if (!etTypeRemarks_5_1.getText().toString().isEmpty()) {
            currentProtocol.setType_5_1_remarks(etTypeRemarks_5_1.getText().toString());
        }
        if (!etTypeRemarks_5_2.getText().toString().isEmpty()) {
            currentProtocol.setType_5_2_remarks(etTypeRemarks_5_2.getText().toString());
        }
        if (!etTypeRemarks_5_3.getText().toString().isEmpty()) {
            currentProtocol.setType_5_3_remarks(etTypeRemarks_5_3.getText().toString());
        }

        // 1_1
        int selected_1_1 = typeGroup_1_1.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when no button is checked, and findViewById(-1)
        // returns null, so this guard skips an unanswered group. An id that is not inside this
        // group is skipped too. The three branches map the _0, _1 and _nd buttons to types index
        // 0, 1 and 2.
        if (typeGroup_1_1.findViewById(selected_1_1) != null) {
            if (selected_1_1 == R.id.fragment_nokia_protocol_1_1_radio_group_0) {
                currentProtocol.setType_1_1_result(types.get(0));
            } else if (selected_1_1 == R.id.fragment_nokia_protocol_1_1_radio_group_1) {
                currentProtocol.setType_1_1_result(types.get(1));
            } else if (selected_1_1 == R.id.fragment_nokia_protocol_1_1_radio_group_nd) {
                currentProtocol.setType_1_1_result(types.get(2));
            }
        }

        // 1_2
        int selected_1_2 = typeGroup_1_2.getCheckedRadioButtonId();
        // The same mapping applies to every later group. For example, checking the _nd button of
        // 1_2 stores types.get(2) as its result.
        if (typeGroup_1_2.findViewById(selected_1_2) != null) {
            if (selected_1_2 == R.id.fragment_nokia_protocol_1_2_radio_group_0) {
                currentProtocol.setType_1_2_result(types.get(0));
            } else if (selected_1_2 == R.id.fragment_nokia_protocol_1_2_radio_group_1) {
                currentProtocol.setType_1_2_result(types.get(1));
            } else if (selected_1_2 == R.id.fragment_nokia_protocol_1_2_radio_group_nd) {
                currentProtocol.setType_1_2_result(types.get(2));
            }
        }

        // 1_3
        int selected_1_3 = typeGroup_1_3.getCheckedRadioButtonId();
        if (typeGroup_1_3.findViewById(selected_1_3) != null) {
            if (selected_1_3 == R.id.fragment_nokia_protocol_1_3_radio_group_0) {
                currentProtocol.setType_1_3_result(types.get(0));
            } else if (selected_1_3 == R.id.fragment_nokia_protocol_1_3_radio_group_1) {
                currentProtocol.setType_1_3_result(types.get(1));
            } else if (selected_1_3 == R.id.fragment_nokia_protocol_1_3_radio_group_nd) {
                currentProtocol.setType_1_3_result(types.get(2));
            }
        }

        // 2_1
        int selected_2_1 = typeGroup_2_1.getCheckedRadioButtonId();
        // Groups 2_1 through 5_3 repeat the pattern. Each branch compares against that group's own
        // three button ids, so a button id from another group never sets this group's result.
        if (typeGroup_2_1.findViewById(selected_2_1) != null) {
            if (selected_2_1 == R.id.fragment_nokia_protocol_2_1_radio_group_0) {
                currentProtocol.setType_2_1_result(types.get(0));
            } else if (selected_2_1 == R.id.fragment_nokia_protocol_2_1_radio_group_1) {
                currentProtocol.setType_2_1_result(types.get(1));
            } else if (selected_2_1 == R.id.fragment_nokia_protocol_2_1_radio_group_nd) {
                currentProtocol.setType_2_1_result(types.get(2));
            }
        }

        // 2_2
        int selected_2_2 = typeGroup_2_2.getCheckedRadioButtonId();
        if (typeGroup_2_2.findViewById(selected_2_2) != null) {
            if (selected_2_2 == R.id.fragment_nokia_protocol_2_2_radio_group_0) {
                currentProtocol.setType_2_2_result(types.get(0));
            } else if (selected_2_2 == R.id.fragment_nokia_protocol_2_2_radio_group_1) {
                currentProtocol.setType_2_2_result(types.get(1));
            } else if (selected_2_2 == R.id.fragment_nokia_protocol_2_2_radio_group_nd) {
                currentProtocol.setType_2_2_result(types.get(2));
            }
        }

        // 2_3
        int selected_2_3 = typeGroup_2_3.getCheckedRadioButtonId();
        if (typeGroup_2_3.findViewById(selected_2_3) != null) {
            if (selected_2_3 == R.id.fragment_nokia_protocol_2_3_radio_group_0) {
                currentProtocol.setType_2_3_result(types.get(0));
            } else if (selected_2_3 == R.id.fragment_nokia_protocol_2_3_radio_group_1) {
                currentProtocol.setType_2_3_result(types.get(1));
            } else if (selected_2_3 == R.id.fragment_nokia_protocol_2_3_radio_group_nd) {
                currentProtocol.setType_2_3_result(types.get(2));
            }
        }

        // 2_4
        int selected_2_4 = typeGroup_2_4.getCheckedRadioButtonId();
        if (typeGroup_2_4.findViewById(selected_2_4) != null) {
            if (selected_2_4 == R.id.fragment_nokia_protocol_2_4_radio_group_0) {
                currentProtocol.setType_2_4_result(types.get(0));
            } else if (selected_2_4 == R.id.fragment_nokia_protocol_2_4_radio_group_1) {
                currentProtocol.setType_2_4_result(types.get(1));
            } else if (selected_2_4 == R.id.fragment_nokia_protocol_2_4_radio_group_nd) {
                currentProtocol.setType_2_4_result(types.get(2));
            }
        }

        // 3_1
        int selected_3_1 = typeGroup_3_1.getCheckedRadioButtonId();
        if (typeGroup_3_1.findViewById(selected_3_1) != null) {
            if (selected_3_1 == R.id.fragment_nokia_protocol_3_1_radio_group_0) {
                currentProtocol.setType_3_1_result(types.get(0));
            } else if (selected_3_1 == R.id.fragment_nokia_protocol_3_1_radio_group_1) {
                currentProtocol.setType_3_1_result(types.get(1));
            } else if (selected_3_1 == R.id.fragment_nokia_protocol_3_1_radio_group_nd) {
                currentProtocol.setType_3_1_result(types.get(2));
            }
        }

        // 3_2
        int selected_3_2 = typeGroup_3_2.getCheckedRadioButtonId();
        if (typeGroup_3_2.findViewById(selected_3_2) != null) {
            if (selected_3_2 == R.id.fragment_nokia_protocol_3_2_radio_group_0) {
                currentProtocol.setType_3_2_result(types.get(0));
            } else if (selected_3_2 == R.id.fragment_nokia_protocol_3_2_radio_group_1) {
                currentProtocol.setType_3_2_result(types.get(1));
            } else if (selected_3_2 == R.id.fragment_nokia_protocol_3_2_radio_group_nd) {
                currentProtocol.setType_3_2_result(types.get(2));
            }
        }

        // 4_1
        int selected_4_1 = typeGroup_4_1.getCheckedRadioButtonId();
        if (typeGroup_4_1.findViewById(selected_4_1) != null) {
            if (selected_4_1 == R.id.fragment_nokia_protocol_4_1_radio_group_0) {
                currentProtocol.setType_4_1_result(types.get(0));
            } else if (selected_4_1 == R.id.fragment_nokia_protocol_4_1_radio_group_1) {
                currentProtocol.setType_4_1_result(types.get(1));
            } else if (selected_4_1 == R.id.fragment_nokia_protocol_4_1_radio_group_nd) {
                currentProtocol.setType_4_1_result(types.get(2));
            }
        }

        // 4_2
        int selected_4_2 = typeGroup_4_2.getCheckedRadioButtonId();
        if (typeGroup_4_2.findViewById(selected_4_2) != null) {
            if (selected_4_2 == R.id.fragment_nokia_protocol_4_2_radio_group_0) {
                currentProtocol.setType_4_2_result(types.get(0));
            } else if (selected_4_2 == R.id.fragment_nokia_protocol_4_2_radio_group_1) {
                currentProtocol.setType_4_2_result(types.get(1));
            } else if (selected_4_2 == R.id.fragment_nokia_protocol_4_2_radio_group_nd) {
                currentProtocol.setType_4_2_result(types.get(2));
            }
        }

        // 5_1
        int selected_5_1 = typeGroup_5_1.getCheckedRadioButtonId();
        if (typeGroup_5_1.findViewById(selected_5_1) != null) {
            if (selected_5_1 == R.id.fragment_nokia_protocol_5_1_radio_group_0) {
                currentProtocol.setType_5_1_result(types.get(0));
            } else if (selected_5_1 == R.id.fragment_nokia_protocol_5_1_radio_group_1) {
                currentProtocol.setType_5_1_result(types.get(1));
            } else if (selected_5_1 == R.id.fragment_nokia_protocol_5_1_radio_group_nd) {
                currentProtocol.setType_5_1_result(types.get(2));
            }
        }

        // 5_2
        int selected_5_2 = typeGroup_5_2.getCheckedRadioButtonId();
        if (typeGroup_5_2.findViewById(selected_5_2) != null) {
            if (selected_5_2 == R.id.fragment_nokia_protocol_5_2_radio_group_0) {
                currentProtocol.setType_5_2_result(types.get(0));
            } else if (selected_5_2 == R.id.fragment_nokia_protocol_5_2_radio_group_1) {
                currentProtocol.setType_5_2_result(types.get(1));
            } else if (selected_5_2 == R.id.fragment_nokia_protocol_5_2_radio_group_nd) {
                currentProtocol.setType_5_2_result(types.get(2));
            }
        }

        // 5_3
        int selected_5_3 = typeGroup_5_3.getCheckedRadioButtonId();
        if (typeGroup_5_3.findViewById(selected_5_3) != null) {
            if (selected_5_3 == R.id.fragment_nokia_protocol_5_3_radio_group_0) {
                currentProtocol.setType_5_3_result(types.get(0));
            } else if (selected_5_3 == R.id.fragment_nokia_protocol_5_3_radio_group_1) {
                currentProtocol.setType_5_3_result(types.get(1));
            } else if (selected_5_3 == R.id.fragment_nokia_protocol_5_3_radio_group_nd) {
                currentProtocol.setType_5_3_result(types.get(2));
            }
        }

        // One update persists every change made above. savePDF and the navigation handlers rely on
        // it having run before they leave the screen or upload.
        currentProtocol.update();
    }

    /**
     * Checks every required input without stopping at the first gap, shakes each missing one, and
     * returns false if any check failed. The required inputs are the date, the WOR, a satellite
     * image on the row, all fourteen remarks and an answer in all fourteen groups. Region,
     * company, team and address are not checked.
     */
    public boolean validateFields() {
        boolean check = true;
        // A single loaded shake animation is started on every view that fails.
        Animation shake = AnimationUtils.loadAnimation(IM.context(), R.anim.shake);

        if (etDate.getText().toString().isEmpty()) {
            etDate.startAnimation(shake);
            check = false;
        }
        if (etWor.getText().toString().isEmpty()) {
            etWor.startAnimation(shake);
            check = false;
        }
        // This is the only check made against the model rather than a view. Without an image on
        // the row, the satellite button shakes.
        if (!currentProtocol.hasSatelliteImage()) {
            satelliteBtn.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_1_1.getText().toString().isEmpty()) {
            etTypeRemarks_1_1.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_1_2.getText().toString().isEmpty()) {
            etTypeRemarks_1_2.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_1_3.getText().toString().isEmpty()) {
            etTypeRemarks_1_3.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_2_1.getText().toString().isEmpty()) {
            etTypeRemarks_2_1.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_2_2.getText().toString().isEmpty()) {
            etTypeRemarks_2_2.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_2_3.getText().toString().isEmpty()) {
            etTypeRemarks_2_3.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_2_4.getText().toString().isEmpty()) {
            etTypeRemarks_2_4.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_3_1.getText().toString().isEmpty()) {
            etTypeRemarks_3_1.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_3_2.getText().toString().isEmpty()) {
            etTypeRemarks_3_2.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_4_1.getText().toString().isEmpty()) {
            etTypeRemarks_4_1.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_4_2.getText().toString().isEmpty()) {
            etTypeRemarks_4_2.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_5_1.getText().toString().isEmpty()) {
            etTypeRemarks_5_1.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_5_2.getText().toString().isEmpty()) {
            etTypeRemarks_5_2.startAnimation(shake);
            check = false;
        }
        if (etTypeRemarks_5_3.getText().toString().isEmpty()) {
            etTypeRemarks_5_3.startAnimation(shake);
            check = false;
        }

        // Uses the same unchecked-group test as saveProtocolState: findViewById of the checked id
        // returns null when nothing is checked.
        if (typeGroup_1_1.findViewById(typeGroup_1_1.getCheckedRadioButtonId()) == null) {
            typeGroup_1_1.startAnimation(shake);
            check = false;
        }
        if (typeGroup_1_2.findViewById(typeGroup_1_2.getCheckedRadioButtonId()) == null) {
            typeGroup_1_2.startAnimation(shake);
            check = false;
        }
        if (typeGroup_1_3.findViewById(typeGroup_1_3.getCheckedRadioButtonId()) == null) {
            typeGroup_1_3.startAnimation(shake);
            check = false;
        }
        if (typeGroup_2_1.findViewById(typeGroup_2_1.getCheckedRadioButtonId()) == null) {
            typeGroup_2_1.startAnimation(shake);
            check = false;
        }
        if (typeGroup_2_2.findViewById(typeGroup_2_2.getCheckedRadioButtonId()) == null) {
            typeGroup_2_2.startAnimation(shake);
            check = false;
        }
        if (typeGroup_2_3.findViewById(typeGroup_2_3.getCheckedRadioButtonId()) == null) {
            typeGroup_2_3.startAnimation(shake);
            check = false;
        }
        if (typeGroup_2_4.findViewById(typeGroup_2_4.getCheckedRadioButtonId()) == null) {
            typeGroup_2_4.startAnimation(shake);
            check = false;
        }
        if (typeGroup_3_1.findViewById(typeGroup_3_1.getCheckedRadioButtonId()) == null) {
            typeGroup_3_1.startAnimation(shake);
            check = false;
        }
        if (typeGroup_3_2.findViewById(typeGroup_3_2.getCheckedRadioButtonId()) == null) {
            typeGroup_3_2.startAnimation(shake);
            check = false;
        }
        if (typeGroup_4_1.findViewById(typeGroup_4_1.getCheckedRadioButtonId()) == null) {
            typeGroup_4_1.startAnimation(shake);
            check = false;
        }
        if (typeGroup_4_2.findViewById(typeGroup_4_2.getCheckedRadioButtonId()) == null) {
            typeGroup_4_2.startAnimation(shake);
            check = false;
        }
        if (typeGroup_5_1.findViewById(typeGroup_5_1.getCheckedRadioButtonId()) == null) {
            typeGroup_5_1.startAnimation(shake);
            check = false;
        }
        if (typeGroup_5_2.findViewById(typeGroup_5_2.getCheckedRadioButtonId()) == null) {
            typeGroup_5_2.startAnimation(shake);
            check = false;
        }
        if (typeGroup_5_3.findViewById(typeGroup_5_3.getCheckedRadioButtonId()) == null) {
            typeGroup_5_3.startAnimation(shake);
            check = false;
        }
        return check;
    }

    /**
     * Copies the stored row back into the views, the reverse of saveProtocolState. A null value
     * leaves its view as it is. findViewsById must have run and currentProtocol must be set. It
     * also rebuilds the satellite preview and the photo list from stored paths.
     */
    private void fillFieldsWithProtocolData() {
        if (currentProtocol.getDate() != null) {
            etDate.setText(currentProtocol.getDate());
        }

        // Region, company, team and address are restored only when a WOR is stored, since the WOR
        // selection fills them.
        if (currentProtocol.getWOR() != null) {
            etWor.setText(currentProtocol.getWOR());
            // Hint animation is turned off when a value is about to be set, so the hint moves
            // above the text without animating. With a null value the animation stays on for later
            // typing.
            tilRegion.setHintAnimationEnabled((currentProtocol.getRegion() != null) ? false : true);
            etRegion.setText(currentProtocol.getRegion());
            tilCompany.setHintAnimationEnabled((currentProtocol.getCompany() != null) ? false : true);
            etCompany.setText(currentProtocol.getCompany());
            tilTeam.setHintAnimationEnabled((currentProtocol.getTeam() != null) ? false : true);
            etTeam.setText(currentProtocol.getTeam());
            tilAddress.setHintAnimationEnabled((currentProtocol.getAddress() != null) ? false : true);
            etAddress.setText(currentProtocol.getAddress());
        }

        if (currentProtocol.getType_1_1_remarks() != null) {
            etTypeRemarks_1_1.setText(currentProtocol.getType_1_1_remarks());
        }
        if (currentProtocol.getType_1_2_remarks() != null) {
            etTypeRemarks_1_2.setText(currentProtocol.getType_1_2_remarks());
        }
        if (currentProtocol.getType_1_3_remarks() != null) {
            etTypeRemarks_1_3.setText(currentProtocol.getType_1_3_remarks());
        }
        if (currentProtocol.getType_2_1_remarks() != null) {
            etTypeRemarks_2_1.setText(currentProtocol.getType_2_1_remarks());
        }
        if (currentProtocol.getType_2_2_remarks() != null) {
            etTypeRemarks_2_2.setText(currentProtocol.getType_2_2_remarks());
        }
        if (currentProtocol.getType_2_3_remarks() != null) {
            etTypeRemarks_2_3.setText(currentProtocol.getType_2_3_remarks());
        }
        if (currentProtocol.getType_2_4_remarks() != null) {
            etTypeRemarks_2_4.setText(currentProtocol.getType_2_4_remarks());
        }
        if (currentProtocol.getType_3_1_remarks() != null) {
            etTypeRemarks_3_1.setText(currentProtocol.getType_3_1_remarks());
        }
        if (currentProtocol.getType_3_2_remarks() != null) {
            etTypeRemarks_3_2.setText(currentProtocol.getType_3_2_remarks());
        }
        if (currentProtocol.getType_4_1_remarks() != null) {
            etTypeRemarks_4_1.setText(currentProtocol.getType_4_1_remarks());
        }
        if (currentProtocol.getType_4_2_remarks() != null) {
            etTypeRemarks_4_2.setText(currentProtocol.getType_4_2_remarks());
        }
        if (currentProtocol.getType_5_1_remarks() != null) {
            etTypeRemarks_5_1.setText(currentProtocol.getType_5_1_remarks());
        }
        if (currentProtocol.getType_5_2_remarks() != null) {
            etTypeRemarks_5_2.setText(currentProtocol.getType_5_2_remarks());
        }
        if (currentProtocol.getType_5_3_remarks() != null) {
            etTypeRemarks_5_3.setText(currentProtocol.getType_5_3_remarks());
        }

        // indexOf maps the stored code back to a child position. A stored nd gives 2, so the third
        // child is checked. A null or unknown result gives -1, and the group stays unchecked.
        int type_1_1 = types.indexOf(currentProtocol.getType_1_1_result());
        if (type_1_1 != -1) {
            ((RadioButton) typeGroup_1_1.getChildAt(type_1_1)).setChecked(true);
        }
        int type_1_2 = types.indexOf(currentProtocol.getType_1_2_result());
        if (type_1_2 != -1) {
            ((RadioButton) typeGroup_1_2.getChildAt(type_1_2)).setChecked(true);
        }
        int type_1_3 = types.indexOf(currentProtocol.getType_1_3_result());
        if (type_1_3 != -1) {
            ((RadioButton) typeGroup_1_3.getChildAt(type_1_3)).setChecked(true);
        }
        int type_2_1 = types.indexOf(currentProtocol.getType_2_1_result());
        if (type_2_1 != -1) {
            ((RadioButton) typeGroup_2_1.getChildAt(type_2_1)).setChecked(true);
        }
        int type_2_2 = types.indexOf(currentProtocol.getType_2_2_result());
        if (type_2_2 != -1) {
            ((RadioButton) typeGroup_2_2.getChildAt(type_2_2)).setChecked(true);
        }
        int type_2_3 = types.indexOf(currentProtocol.getType_2_3_result());
        if (type_2_3 != -1) {
            ((RadioButton) typeGroup_2_3.getChildAt(type_2_3)).setChecked(true);
        }
        int type_2_4 = types.indexOf(currentProtocol.getType_2_4_result());
        if (type_2_4 != -1) {
            ((RadioButton) typeGroup_2_4.getChildAt(type_2_4)).setChecked(true);
        }
        int type_3_1 = types.indexOf(currentProtocol.getType_3_1_result());
        if (type_3_1 != -1) {
            ((RadioButton) typeGroup_3_1.getChildAt(type_3_1)).setChecked(true);
        }
        int type_3_2 = types.indexOf(currentProtocol.getType_3_2_result());
        if (type_3_2 != -1) {
            ((RadioButton) typeGroup_3_2.getChildAt(type_3_2)).setChecked(true);
        }
        int type_4_1 = types.indexOf(currentProtocol.getType_4_1_result());
        if (type_4_1 != -1) {
            ((RadioButton) typeGroup_4_1.getChildAt(type_4_1)).setChecked(true);
        }
        int type_4_2 = types.indexOf(currentProtocol.getType_4_2_result());
        if (type_4_2 != -1) {
            ((RadioButton) typeGroup_4_2.getChildAt(type_4_2)).setChecked(true);
        }
        int type_5_1 = types.indexOf(currentProtocol.getType_5_1_result());
        if (type_5_1 != -1) {
            ((RadioButton) typeGroup_5_1.getChildAt(type_5_1)).setChecked(true);
        }
        int type_5_2 = types.indexOf(currentProtocol.getType_5_2_result());
        if (type_5_2 != -1) {
            ((RadioButton) typeGroup_5_2.getChildAt(type_5_2)).setChecked(true);
        }
        int type_5_3 = types.indexOf(currentProtocol.getType_5_3_result());
        if (type_5_3 != -1) {
            ((RadioButton) typeGroup_5_3.getChildAt(type_5_3)).setChecked(true);
        }

        // With an image on the row, the satellite button is hidden and replaced by a preview. The
        // preview reads the same satellite_<id>.png file that uploadProtocol sends.
        if (currentProtocol.hasSatelliteImage()) {
            satelliteBtn.setVisibility(View.GONE);
            satelliteImage.setVisibility(View.VISIBLE);
            File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "satellite_" + currentProtocolId + ".png");
            satelliteImage.setImageURI(Uri.fromFile(file));
        }

        // Each stored path gets a 500-pixel-high preview with 20-pixel margins inside its own
        // RelativeLayout. A delete button sits at the top right of that layout. The button's
        // listener captures this layout and path, so a tap removes exactly this entry from the row
        // and from the screen.
        final List<String> photos = currentProtocol.getPhotosPathArray();
        if (photos != null && !photos.isEmpty()) {
            for (final String path : photos) {
                final RelativeLayout relativeLayout = new RelativeLayout(IM.context());

                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
                params.setMargins(0, 20, 0, 20);
                ImageView imageView = new ImageView(IM.context());
                imageView.setLayoutParams(params);
                imageView.setImageURI(Uri.fromFile(new File(path)));
                relativeLayout.addView(imageView);

                final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.setMargins(0, 60, 0, 20);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                AppCompatImageButton deleteBtn = new AppCompatImageButton(IM.context());
                deleteBtn.setImageResource(R.drawable.remove_button_custom);
                deleteBtn.setBackgroundColor(Color.TRANSPARENT);
                deleteBtn.setLayoutParams(params2);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // removePhoto saves the row at once.
                        currentProtocol.removePhoto(path);
                        photosLayout.removeView(relativeLayout);
                    }
                });
                relativeLayout.addView(deleteBtn);
                photosLayout.addView(relativeLayout);
            }
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is on. isProviderEnabled
     * can throw, and a thrown exception counts as off. When both are off it shows a dialog
     * offering the location settings screen and returns false at once, without waiting for the
     * user's choice.
     */
    private boolean checkIfLocationIsEnabled() {
        LocationManager lm = (LocationManager) IM.context().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        if (!gps_enabled && !network_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(IM.context());
            dialog.setTitle(IM.context().getResources().getString(R.string.turn_on_gps_alert_title));
            dialog.setMessage(IM.context().getResources().getString(R.string.turn_on_gps_alert_body));
            dialog.setPositiveButton(IM.context().getResources().getString(R.string.fragment_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            IM.context().startActivity(myIntent);
                        }
                    });
            dialog.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles images returned for SELECT_PHOTO. A single pick arrives through getData and a
     * multiple pick through ClipData. Each image's file path is added to the row, and a
     * 500-pixel-high preview without a delete button is appended.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // A null ClipData means a single image, read from getData. Otherwise every
                    // item in the ClipData is processed in order.
                    ClipData clipData = imageReturnedIntent.getClipData();
                    if (clipData == null) {
                        Uri selectedImage = imageReturnedIntent.getData();

                        // FileUtils.getPath turns the content Uri into a file path. The row stores
                        // paths, which is the form used for previews and for the Photo lookup
                        // during upload.
                        currentProtocol.addPhoto(FileUtils.getPath(IM.context(), selectedImage));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
                        params.setMargins(0, 20, 0, 20);
                        ImageView imageView = new ImageView(IM.context());
                        imageView.setLayoutParams(params);
                        imageView.setImageURI(selectedImage);
                        photosLayout.addView(imageView);
                    } else {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();

                            currentProtocol.addPhoto(FileUtils.getPath(IM.context(), uri));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500);
                            params.setMargins(0, 20, 0, 20);
                            ImageView imageView = new ImageView(IM.context());
                            imageView.setLayoutParams(params);
                            imageView.setImageURI(uri);
                            photosLayout.addView(imageView);
                        }
                    }
                    // One update saves all paths added in either branch.
                    currentProtocol.update();
                }
        }
        // Hides the loading animation after any result, whatever the request code or result code.
        if (getActions() != null) {
            getActions().hideAnimation();
        }
    }

    /**
     * Leaving always marks the row finished and goes home, so the unfinished query in onCreateView
     * will not offer it again. A row with content first asks for confirmation: the positive button
     * carries the cancel label and does nothing, while the negative ok button leaves.
     */
    public void actionBack() {
        if (currentProtocol.isNotEmpty()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(IM.context());
            alert.setTitle(IM.context().getResources().getString(R.string.fragment_pdf_back_title));
            alert.setPositiveButton(IM.context().getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        }
                    });
            alert.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // Only the ok choice finishes the row. Dismissing the dialog keeps the user
                    // here with the row unfinished.
                    currentProtocol.setFinished(true);
                    currentProtocol.update();
                    getActions().navigateTo(HomeFragment.newInstance(), false);
                }
            });
            alert.show();
        } else {
            // An empty row is closed without asking, since nothing typed would be lost.
            currentProtocol.setFinished(true);
            currentProtocol.update();
            getActions().navigateTo(HomeFragment.newInstance(), false);
        }
    }

    /**
     * Delivered by EventBus only between onResume and onPause. The hardware back event takes the
     * same path as the on-screen back button.
     */
    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent onBackPressedEvent) {
        actionBack();
    }

    /* Select WOR dialog */
    public void createSelectWORDialog() {
        // Shows the WOR list and filters it as the user types. The dialog is built once and kept,
        // so later calls reshow it with the list from the first build. Nothing happens when the
        // fragment is not added, is detached or is being removed.
        if (isAdded() && !isDetached() && !isRemoving()) {
            if (selectWORDialog == null) {
                // Only the first call builds the dialog; later calls take the else branch and
                // reuse selectWORDialog.
                Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.select_project_list);
                if (dialog != null) {
                    // In landscape and in portrait the status bar is hidden.
                    if (Tools.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE || Tools.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                        getActions().hideStatusBar();
                    }
                }
                final ListView listView = dialog.findViewById(R.id.change_group_listView);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

                // The list shows each WOR's Customer ID string. Picking an entry looks the object
                // up again by that string.
                List<String> dataList = new ArrayList<>();
                for (JsonObject WOR : WORs) {
                    dataList.add(WOR.get("Customer ID").getAsString());
                }

                // An ArrayAdapter over plain strings is used, so the click handler gets back only
                // the Customer ID text.
                final ArrayAdapter adapter = new ArrayAdapter<>(getContext(), R.layout.change_group_list_item, dataList);
                listView.setAdapter(adapter);

                EditText filter = dialog.findViewById(R.id.filter);

                filter.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The adapter's filter narrows the visible rows, and list positions then
                        // refer to the filtered list. For that reason the click handler reads the
                        // text at the clicked position instead of indexing WORs by position.
                        adapter.getFilter().filter(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking an entry fills etWor. Then, for each WOR with the same Customer
                        // ID, it fills the region, company, team and address fields whose keys are
                        // present; a missing key leaves its field unchanged. The loop does not
                        // stop at a match, so with duplicate IDs the last match wins.
                        selectWORDialog.dismiss();
                        if (getActions() != null) {
                            etWor.setText(listView.getItemAtPosition(position).toString());
                            for (JsonObject WOR : WORs) {
                                if (listView.getItemAtPosition(position).toString().equals(WOR.get("Customer ID").getAsString())) {
                                    if (WOR.get("Wojew\u00f3dztwo") != null) {
                                        // Hint animation is turned off before the text is set, as
                                        // in fillFieldsWithProtocolData, so the hint does not
                                        // animate over the new value.
                                        tilRegion.setHintAnimationEnabled(WOR.get("Wojew\u00f3dztwo").getAsString() == null ? true : false);
                                        etRegion.setText(WOR.get("Wojew\u00f3dztwo").getAsString());
                                    }
                                    if (WOR.get("Firma") != null) {
                                        tilCompany.setHintAnimationEnabled(WOR.get("Firma").getAsString() == null ? true : false);
                                        etCompany.setText(WOR.get("Firma").getAsString());
                                    }
                                    if (WOR.get("Ekipa") != null) {
                                        tilTeam.setHintAnimationEnabled(WOR.get("Ekipa").getAsString() == null ? true : false);
                                        etTeam.setText(WOR.get("Ekipa").getAsString());
                                    }
                                    if (WOR.get("Adres") != null) {
                                        tilAddress.setHintAnimationEnabled(WOR.get("Adres").getAsString() == null ? true : false);
                                        etAddress.setText(WOR.get("Adres").getAsString());
                                    }
                                }
                            }
                        }
                    }
                });

                // Uses the same non-focusable show sequence as the photos dialog, so the dialog
                // window takes the activity's system UI flags before it gains focus.
                selectWORDialog = dialog;
                selectWORDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                selectWORDialog.show();
                selectWORDialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                selectWORDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                selectWORDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                selectWORDialog.show();
                selectWORDialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                selectWORDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /* DatePicker for date setting */
    public void showDatePickerDialog() {
        // Shows the loading animation until the picker is on screen. The picked date is then
        // written into etDate as day.month.year.
        if (getActions() != null) {
            getActions().showAnimation();
        }

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(IM.context(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. Day and month get a leading zero when
                // below 10, so day 5 with monthOfYear 8 gives 05.09. followed by the year.
                etDate.setText(((dayOfMonth < 10) ? "0" : "") + dayOfMonth + "." + (((monthOfYear + 1) < 10) ? "0" : "") + (monthOfYear + 1) + "." + year);
            }
        }, mYear, mMonth, mDay);
        // The maximum is the current moment from the same Calendar, so today is the last date that
        // can be picked.
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                if (getActions() != null) {
                    getActions().hideAnimation();
                }
            }
        });
        datePickerDialog.show();
    }

    /**
     * Requests the WOR list with protocolType and the row's latitude and longitude, so
     * currentProtocol must have both set. On success the list goes into WORs; a failure is only
     * logged and leaves WORs as it was.
     */
    private void getProperties() {
        Observable<List<JsonObject>> observable = Rest.getRest().getProtocolProperties(protocolType, currentProtocol.getLatitude(), currentProtocol.getLongitude());
        observable.subscribeOn(Schedulers.single()).map(new Function() {
            @Override
            public Object apply(Object data) {
                return data;
            }
        });
        observable.subscribe(new Consumer() {
            @Override
            public void accept(Object object) {
                // The result replaces WORs only when CurrentUserUtils has a user. Otherwise the
                // list is dropped and etWor keeps showing the toast.
                if (CurrentUserUtils.getUser() != null) {
                    WORs = (List<JsonObject>) object;
                }
            }
        }, new Consumer<Throwable>() {
            // Errors are written to the log under the getProtocolProperties tag, and the user is
            // not shown a message.
            public void accept(Throwable t) {
                Log.e("getProtocolProperties", t.toString());
            }
        });
    }
}
