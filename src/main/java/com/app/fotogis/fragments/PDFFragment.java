/*
 * Shows a form for one construction-site protocol stored as a Protocol database row, keeps that
 * row in step with the widgets, and finally posts it to a server as multipart form data. When the
 * view is created, the fragment loads the protocol whose id it was given, or offers to resume the
 * newest unfinished one, or inserts a fresh row. fillFieldsWithProtocolData copies the row into
 * the widgets, and saveProtocolState copies widget values back and updates the row. That save runs
 * before every jump to the signature, map, camera or gallery screens, which receive only the
 * protocol id. savePDF saves, validates, marks the row finished and uploads it, reading images
 * from files named after the protocol id in the app's external pictures directory.
 */
package com.app.fotogis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.model.Protocol_Table;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.tools.FileUtils;
import com.app.fotogis.tools.Permissions;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.annotations.Nullable;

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

public class PDFFragment extends BaseFragment {

    private RadioGroup groupType;
    private RadioGroup groupWeather;
    private EditText etConstructionSite;
    private EditText etPlace;
    private EditText etKMTravelled;
    private EditText etWorkDescription;
    private EditText etOnBehalf;
    private EditText etTemperature;
    private EditText etStartOfWork;
    private EditText etEndOfWork;
    private EditText etForemanHours;
    private EditText etForemanName;
    private EditText etSkilledWorker1Hours;
    private EditText etSkilledWorker1Name;
    private EditText etSkilledWorker2Hours;
    private EditText etSkilledWorker2Name;
    private EditText etSkilledWorker3Hours;
    private EditText etSkilledWorker3Name;
    private EditText etOtherHours;
    private EditText etOtherName;
    private EditText etExcavator;
    private EditText etTruck;
    private EditText etVibratoryPlate;
    private EditText etTamper;
    private EditText etLowLoader;
    private EditText etTransporter;
    private EditText etCutter;
    private EditText etWheelLoader;
    private EditText etCableTrailer;
    private EditText etOtherMachine1Name;
    private EditText etOtherMachine1Value;
    private EditText etOtherMachine2Name;
    private EditText etOtherMachine2Value;
    private EditText etOtherMachine3Name;
    private EditText etOtherMachine3Value;
    private EditText etServices;
    private EditText etRemarks;
    private EditText etPlaceDate;
    private EditText etClient;
    private EditText etDate;
    private EditText etWeatherName;
    private CheckBox chbMorning;
    private CheckBox chbEvening;
    private ImageButton savePDF;
    private ImageButton backButton;
    private LinearLayout llOtherMachine;
    private TextInputLayout tilOtherMachine1Name;
    private TextInputLayout tilOtherMachine1Value;
    private TextInputLayout tilOtherMachine2Name;
    private TextInputLayout tilOtherMachine2Value;
    private TextInputLayout tilOtherMachine3Name;
    private TextInputLayout tilOtherMachine3Value;
    private TextInputLayout weatherNameLayout;
    private LinearLayout llMachineHours4;
    private LinearLayout llMachineHours4row2;
    private ImageButton addOtherMachine;
    private ImageButton removeOtherMachine;
    private AppCompatImageButton signatureBtn;
    private AppCompatImageButton signatureContractorBtn;
    private AppCompatImageButton satelliteBtn;
    private AppCompatImageButton photosBtn;
    private ImageView signatureImage;
    private ImageView signatureContractorImage;
    private ImageView satelliteImage;

    /**
     * Protocol kind passed to the map, camera and gallery screens and to createProtocol as a
     * second argument; this class never reassigns it.
     */
    private String protocolType = "ALB";
    /**
     * How many optional machine rows are visible, from 0 to 3. showOtherMachine and
     * hideOtherMachine keep this count and the add and remove buttons' enabled state in step with
     * each other.
     */
    private int otherMachinesDisplayed = 0;
    private LinearLayout photosLayout;
    /**
     * Request code that onActivityResult reacts to; results carrying it add the chosen images to
     * the protocol.
     */
    private static final int SELECT_PHOTO = 1;
    /**
     * Photo-source dialog currently on screen. Its buttons dismiss it through this field, which is
     * set before show(), so it is never null by the time a button can be tapped.
     */
    private Dialog dialogPhotos;
    /**
     * Id of the protocol row being edited; -1 means none is chosen yet. onSaveInstanceState writes
     * it out so a recreated fragment reopens the same row instead of inserting another one.
     */
    private int currentProtocolId = -1;
    /**
     * Protocol row that every save, validation and upload works on. It is set in onCreateView
     * before any listener can fire.
     */
    private Protocol currentProtocol;

    /**
     * Order matters: saveProtocolState maps each type radio id to an index here, and
     * fillFieldsWithProtocolData checks the radio child at the same index. Both depend on the
     * group's children being in this order.
     */
    ArrayList<String> types = new ArrayList<>(Arrays.asList("DIARY", "REPORT", "MALFUNCTION"));
    /**
     * Same index contract as types, for the weather group. "OTHER" at index 3 is the value
     * fillFieldsWithProtocolData compares against to reveal the weather-name field.
     */
    ArrayList<String> weathers = new ArrayList<>(Arrays.asList("RAIN", "SNOW", "FROST", "OTHER"));

    public PDFFragment() {
    }

    /**
     * Without an id, currentProtocolId stays -1, so onCreateView either resumes the newest
     * unfinished protocol or creates a new one.
     */
    public static PDFFragment newInstance() {
        PDFFragment fragment = new PDFFragment();
        return fragment;
    }

    /**
     * Stores the id under "currentProtocolId", the key onCreate reads back from the arguments.
     */
    public static BaseFragment newInstance(int protocolId) {
        PDFFragment pdfFragment = new PDFFragment();
        pdfFragment.addArgumentInt("currentProtocolId", protocolId);
        return pdfFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentProtocolId = savedInstanceState.getInt("currentProtocolId", -1);
        }
        if (getArguments() != null) {
            if (currentProtocolId == -1) {
                currentProtocolId = getArgumentInt("currentProtocolId", currentProtocolId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widgets are bound before listeners are attached and before any data is filled in,
        // because both of those steps use the fields set by findViewsById.
        View view = inflater.inflate(R.layout.fragment_pdf, container, false);
        findViewsById(view);
        setOnClickListeners();

        // A known id loads that row and fills the form right away, with no resume prompt.
        if (currentProtocolId > -1) {
            currentProtocol = SQLite.select().from(Protocol.class).where(Protocol_Table.id.eq(currentProtocolId)).querySingle();
            fillFieldsWithProtocolData();

        } else {
            // Picks the most recently created unfinished protocol: the second orderBy argument,
            // false, sorts creation timestamps in descending order, and querySingle takes the
            // first result.
            currentProtocol =
                    SQLite.select().from(Protocol.class)
                            .where(Protocol_Table.finished.eq(false))
                            .orderBy(Protocol_Table.creationDateTimestamp, false)
                            .querySingle();


            // Only an unfinished row that already holds data leads to the prompt. A missing or
            // empty row is not offered, and a new row is inserted instead.
            if (currentProtocol != null && currentProtocol.isNotEmpty()) {
                // The dialog cannot be cancelled, so the user must either continue the old
                // protocol or discard it. Until then the form stays empty and currentProtocol
                // points at the unfinished row.
                new AlertDialog.Builder(getContext())
                        .setTitle(IM.context().getResources().getString(R.string.fragment_pdf_continue_with_unfinished))
                        .setCancelable(false)
                        .setPositiveButton(IM.context().getResources().getString(R.string.fragment_pdf_finish), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing adopts the old row's id, so later saves, file names
                                // and uploads all refer to it.
                                currentProtocolId = currentProtocol.getId();
                                fillFieldsWithProtocolData();
                            }
                        })
                        .setNegativeButton(IM.context().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Discarding marks the old row finished, which removes it from the
                                // unfinished-protocol query, and then starts a fresh row.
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

        return view;
    }

    /**
     * Creates and stores an empty protocol row and makes it the current one. Every path in
     * onCreateView that does not reuse an existing row comes through here.
     */
    private void newProtocol() {
        currentProtocol = new Protocol();
        currentProtocol.setCreationDateTimestamp(System.currentTimeMillis());
        // Brand and model text, later sent unchanged as the "device" form part.
        currentProtocol.setDevice(Build.BRAND + " " + Build.MODEL);
        currentProtocol.insert();

        // The id is read only after insert(), so any id assigned when the row is stored is the one
        // used for file names and navigation.
        currentProtocolId = currentProtocol.getId();
    }
    @Override
    public void onResume() {
        // The bottom bar is hidden whenever the form becomes visible again, for example on
        // returning from a signature or map screen.
        super.onResume();
        if (getActions() != null)
            getActions().bottomBar().hide();
        // Registration is paired with unregister in onPause. EventBus rejects a second
        // registration of the same subscriber, so the pairing must stay symmetric.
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
        // Only a real id is saved. When the key is absent, onCreate falls back to its default of
        // -1.
        if (currentProtocolId > -1) {
            outState.putInt("currentProtocolId", currentProtocolId);
        }
    }

    private void findViewsById(View v) {
        // Binds every widget from the inflated layout. Any id missing from fragment_pdf yields
        // null here and fails later, the first time that field is used.
        backButton = (ImageButton) v.findViewById(R.id.fragment_pdf_back_button);
        groupType = (RadioGroup) v.findViewById(R.id.fragment_pdf_radio_group1);
        groupWeather = (RadioGroup) v.findViewById(R.id.fragment_pdf_radio_group_weather);
        etDate = (EditText) v.findViewById(R.id.fragment_pdf_date);
        savePDF = (ImageButton) v.findViewById(R.id.fragment_pdf_save_button);

        etConstructionSite = (EditText) v.findViewById(R.id.fragment_pdf_construction_site);
        etPlace = (EditText) v.findViewById(R.id.fragment_pdf_place);
        etWorkDescription = (EditText) v.findViewById(R.id.fragment_pdf_work_description);
        chbMorning = (CheckBox) v.findViewById(R.id.fragment_pdf_chb_morning);
        chbEvening = (CheckBox) v.findViewById(R.id.fragment_pdf_chb_evening);
        etPlaceDate = (EditText) v.findViewById(R.id.fragment_pdf_place_date);
        etClient = (EditText) v.findViewById(R.id.fragment_pdf_client);

        etStartOfWork = (EditText) v.findViewById(R.id.fragment_pdf_start_of_work);
        etEndOfWork = (EditText) v.findViewById(R.id.fragment_pdf_end_of_work);

        addOtherMachine = (ImageButton) v.findViewById(R.id.fragment_pdf_add);
        removeOtherMachine = (ImageButton) v.findViewById(R.id.fragment_pdf_remove);

        llOtherMachine = (LinearLayout) v.findViewById(R.id.fragment_pdf_ll_machine_hours3_1);
        tilOtherMachine1Name = (TextInputLayout) v.findViewById(R.id.fragment_pdf_other_machine1_name_layout);
        tilOtherMachine1Value = (TextInputLayout) v.findViewById(R.id.fragment_pdf_other_machine1_value_layout);
        tilOtherMachine2Name = (TextInputLayout) v.findViewById(R.id.fragment_pdf_other_machine2_name_layout);
        tilOtherMachine2Value = (TextInputLayout) v.findViewById(R.id.fragment_pdf_other_machine2_value_layout);
        tilOtherMachine3Name = (TextInputLayout) v.findViewById(R.id.fragment_pdf_other_machine3_name_layout);
        tilOtherMachine3Value = (TextInputLayout) v.findViewById(R.id.fragment_pdf_other_machine3_value_layout);
        llMachineHours4 = (LinearLayout) v.findViewById(R.id.fragment_pdf_ll_machine_hours4);
        llMachineHours4row2 = (LinearLayout) v.findViewById(R.id.fragment_pdf_ll_machine_hours4_1);

        etKMTravelled = (EditText) v.findViewById(R.id.fragment_pdf_KM_travelled);
        etOnBehalf = (EditText) v.findViewById(R.id.fragment_pdf_on_behalf);
        etTemperature = (EditText) v.findViewById(R.id.fragment_pdf_temperature);
        etForemanHours = (EditText) v.findViewById(R.id.fragment_pdf_foreman_hours);
        etForemanName = (EditText) v.findViewById(R.id.fragment_pdf_foreman_name);

        etSkilledWorker1Hours = (EditText) v.findViewById(R.id.fragment_pdf_skilled_worker1_hours);
        etSkilledWorker1Name = (EditText) v.findViewById(R.id.fragment_pdf_skilled_worker1_name);
        etSkilledWorker2Hours = (EditText) v.findViewById(R.id.fragment_pdf_skilled_worker2_hours);
        etSkilledWorker2Name = (EditText) v.findViewById(R.id.fragment_pdf_skilled_worker2_name);
        etSkilledWorker3Hours = (EditText) v.findViewById(R.id.fragment_pdf_skilled_worker3_hours);
        etSkilledWorker3Name = (EditText) v.findViewById(R.id.fragment_pdf_skilled_worker3_name);

        etOtherHours = (EditText) v.findViewById(R.id.fragment_pdf_other_hours);
        etOtherName = (EditText) v.findViewById(R.id.fragment_pdf_other_name);

        etExcavator = (EditText) v.findViewById(R.id.fragment_pdf_excavator);
        etTruck = (EditText) v.findViewById(R.id.fragment_pdf_truck);
        etVibratoryPlate = (EditText) v.findViewById(R.id.fragment_pdf_vibratory_plate);
        etTamper = (EditText) v.findViewById(R.id.fragment_pdf_tamper);
        etLowLoader = (EditText) v.findViewById(R.id.fragment_pdf_low_loader);
        etTransporter = (EditText) v.findViewById(R.id.fragment_pdf_transporter);
        etCutter = (EditText) v.findViewById(R.id.fragment_pdf_cutter);
        etWheelLoader = (EditText) v.findViewById(R.id.fragment_pdf_wheel_loader);
        etCableTrailer = (EditText) v.findViewById(R.id.fragment_pdf_cable_trailer);

        etOtherMachine1Name = (EditText) v.findViewById(R.id.fragment_pdf_other_machine1_name);
        etOtherMachine1Value = (EditText) v.findViewById(R.id.fragment_pdf_other_machine1_value);
        etOtherMachine2Name = (EditText) v.findViewById(R.id.fragment_pdf_other_machine2_name);
        etOtherMachine2Value = (EditText) v.findViewById(R.id.fragment_pdf_other_machine2_value);
        etOtherMachine3Name = (EditText) v.findViewById(R.id.fragment_pdf_other_machine3_name);
        etOtherMachine3Value = (EditText) v.findViewById(R.id.fragment_pdf_other_machine3_value);

        etServices = (EditText) v.findViewById(R.id.fragment_pdf_services);

        etRemarks = (EditText) v.findViewById(R.id.fragment_pdf_remarks);

        signatureBtn = (AppCompatImageButton) v.findViewById(R.id.fragment_pdf_signature_ibtn);
        signatureContractorBtn = (AppCompatImageButton) v.findViewById(R.id.fragment_pdf_signature_contractor_ibtn);
        satelliteBtn = (AppCompatImageButton) v.findViewById(R.id.fragment_pdf_satellite_ibtn);
        satelliteImage = (ImageView) v.findViewById(R.id.fragment_pdf_satellite_image);
        signatureImage = (ImageView) v.findViewById(R.id.fragment_pdf_signature_image);
        signatureContractorImage = (ImageView) v.findViewById(R.id.fragment_pdf_signature_contractor_image);
        photosBtn = (AppCompatImageButton) v.findViewById(R.id.fragment_pdf_photos_ibtn);
        photosLayout = (LinearLayout) v.findViewById(R.id.fragment_pdf_photos);

        etWeatherName = (EditText) v.findViewById(R.id.fragment_pdf_weather_name);
        weatherNameLayout = (TextInputLayout) v.findViewById(R.id.fragment_pdf_weather_name_layout);

        // The starting button states match otherMachinesDisplayed being 0: another machine can be
        // added, but there is nothing to remove.
        addOtherMachine.setEnabled(true);
        removeOtherMachine.setEnabled(false);
    }

    private void setOnClickListeners() {
        // Choosing "other" weather reveals the free-text weather name. Any other choice hides it
        // and empties it, so the next saveProtocolState finds no text to copy.
        groupWeather.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.fragment_pdf_other) {
                    weatherNameLayout.setVisibility(View.VISIBLE);
                } else {
                    weatherNameLayout.setVisibility(View.GONE);
                    etWeatherName.setText("");
                }
            }
        });

        // The on-screen back button and the EventBus back-press event both go through actionBack,
        // so they behave the same way.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBack();
            }
        });
        // Every navigation away first saves the form, so the row already holds the current widget
        // values when the target screen opens with the same protocol id.
        signatureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolState();
                // The second argument picks which signature is drawn. The same word begins the
                // file name that showSignature loads, signature_ followed by the id and .png.
                getActions().navigateTo(SignatureFragment.newInstance(currentProtocolId, "signature"), false);
            }
        });
        // Tapping the shown signature image opens the same screen as the button, so the signature
        // can be drawn again.
        signatureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolState();
                getActions().navigateTo(SignatureFragment.newInstance(currentProtocolId, "signature"), false);
            }
        });
        signatureContractorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolState();
                // "signatureContractor" likewise begins the file name that showContractorSignature
                // and uploadProtocol read.
                getActions().navigateTo(SignatureFragment.newInstance(currentProtocolId, "signatureContractor"), false);
            }
        });
        signatureContractorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolState();
                getActions().navigateTo(SignatureFragment.newInstance(currentProtocolId, "signatureContractor"), false);
            }
        });
        // Date and time fields open pickers on click, and the picker callbacks write formatted
        // text into them.
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        etStartOfWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v);
            }
        });
        etEndOfWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v);
            }
        });
        savePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePDF();
            }
        });

        addOtherMachine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherMachine();
            }
        });
        removeOtherMachine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherMachine();
            }
        });

        // The satellite button opens the map screen directly. Tapping the satellite image instead
        // checks location services and permissions first.
        satelliteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolState();
                getActions().navigateTo(WhirlyMapFragment.newInstance(currentProtocolId, protocolType), false);
            }
        });
        satelliteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProtocolState();
                // When location is off, checkIfLocationIsEnabled has already shown its own dialog,
                // so this handler simply does nothing.
                if (checkIfLocationIsEnabled()) {
                    if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                        saveProtocolState();
                        getActions().navigateTo(WhirlyMapFragment.newInstance(currentProtocolId, protocolType), false);
                    } else {
                        // Without the permissions, a request is made with request code 1 and the
                        // map screen is not opened on this tap.
                        Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, 1, getActivity());
                    }
                }
            }
        });
        // A new dialog is built on every tap. Its three buttons dismiss it through dialogPhotos,
        // which points at this latest instance once it has been assigned below.
        photosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pdf_fragment_photos);
                Button cancelButton = (Button) dialog.findViewById(R.id.pdf_fragment_photos_cancel_btn);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPhotos.dismiss();
                    }
                });
                Button cameraButton = (Button) dialog.findViewById(R.id.pdf_fragment_photos_camera_btn);
                cameraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera path, like the satellite image path, needs location enabled
                        // and the camera-fragment permissions. Otherwise the dialog stays open and
                        // the permissions are requested.
                        if (checkIfLocationIsEnabled()) {
                            if (Permissions.hasPermissions(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, getActivity())) {
                                // The dialog is dismissed before navigating so it does not stay
                                // attached to the activity window while the camera screen is
                                // shown.
                                dialogPhotos.dismiss();
                                saveProtocolState();
                                getActions().navigateTo(Camera2Fragment.newInstance(currentProtocolId, protocolType), false);
                            } else {
                                Permissions.requestIfShould(Permissions.PERMISSIONS_FOR_CAMERA_FRAGMENT, 1, getActivity());
                            }
                        }
                    }
                });
                Button galleryAppButton = (Button) dialog.findViewById(R.id.pdf_fragment_photos_app_gallery_btn);
                galleryAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The in-app gallery needs no location or permission checks here. It only
                        // dismisses the dialog and saves the form before opening the gallery for
                        // this protocol.
                        dialogPhotos.dismiss();

                        saveProtocolState();
                        getActions().navigateTo(GalleryFragment.newInstance(currentProtocolId, protocolType), true);
                    }
                });

                dialogPhotos = dialog;
                // Copy the activity's system UI flags to the dialog while it is not focusable
                dialogPhotos.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialogPhotos.show();
                dialogPhotos.getWindow().getDecorView().setSystemUiVisibility(
                        getActivity().getWindow().getDecorView().getSystemUiVisibility());
                // The flag is cleared once shown so the dialog can still take focus and input.
                dialogPhotos.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });
    }

    private void showOtherMachine() {
        // Reveals the next hidden machine row, based on the current count: from 0 the first row
        // shows and removal becomes possible, and from 2 the third row shows and adding is
        // disabled. Two of the containers are guarded against null. The count goes up after the
        // branch in every case, so the disabled add button is what keeps it at no more than 3.
        if (otherMachinesDisplayed == 0) {
            if (llOtherMachine != null)
                llOtherMachine.setVisibility(View.VISIBLE);
            tilOtherMachine1Name.setVisibility(View.VISIBLE);
            tilOtherMachine1Value.setVisibility(View.VISIBLE);
            removeOtherMachine.setEnabled(true);
        } else if (otherMachinesDisplayed == 1) {
            llMachineHours4.setVisibility(View.VISIBLE);
            tilOtherMachine2Name.setVisibility(View.VISIBLE);
            tilOtherMachine2Value.setVisibility(View.VISIBLE);
        } else if (otherMachinesDisplayed == 2) {
            if (llMachineHours4row2 != null)
                llMachineHours4row2.setVisibility(View.VISIBLE);
            tilOtherMachine3Name.setVisibility(View.VISIBLE);
            tilOtherMachine3Value.setVisibility(View.VISIBLE);
            addOtherMachine.setEnabled(false);
        }
        otherMachinesDisplayed += 1;
    }

    private void hideOtherMachine() {
        // Mirrors showOtherMachine for the current count: from 1 the first row hides and removal
        // is disabled, and from 3 adding is enabled again. Only visibility changes; the text stays
        // in the fields, so saveProtocolState still copies the values of hidden rows.
        if (otherMachinesDisplayed == 1) {
            if (llOtherMachine != null)
                llOtherMachine.setVisibility(View.GONE);
            tilOtherMachine1Name.setVisibility(View.INVISIBLE);
            tilOtherMachine1Value.setVisibility(View.INVISIBLE);
            removeOtherMachine.setEnabled(false);
        } else if (otherMachinesDisplayed == 2) {
            llMachineHours4.setVisibility(View.GONE);
            tilOtherMachine2Name.setVisibility(View.INVISIBLE);
            tilOtherMachine2Value.setVisibility(View.INVISIBLE);
        } else if (otherMachinesDisplayed == 3) {
            if (llMachineHours4row2 != null)
                llMachineHours4row2.setVisibility(View.GONE);
            tilOtherMachine3Name.setVisibility(View.INVISIBLE);
            tilOtherMachine3Value.setVisibility(View.INVISIBLE);
            addOtherMachine.setEnabled(true);
        }
        otherMachinesDisplayed -= 1;
    }

    public void showDatePickerDialog() {
        // A progress animation covers the wait until the dialog appears, and the onShow listener
        // hides it again.
        if (getActions() != null)
            getActions().showAnimation();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(IM.context(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based. Day 5 with monthOfYear 2 is written as "05.03."
                // followed by the year, with day and month padded to two digits.
                int month = monthOfYear + 1;
                etDate.setText((dayOfMonth < 10 ? "0" : "") + dayOfMonth + "." + (month < 10 ? "0" : "") + (monthOfYear + 1) + "." + year);
            }
        }, year, month, day);
        // The maximum selectable date is the current moment, so no future date can be picked.
        datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getActions() != null)
                    getActions().hideAnimation();
            }
        });

        datePickerDialog.show();
    }

    public void showTimePickerDialog(final View v) {
        // As with the date picker, the animation runs until the dialog reports it is shown.
        if (getActions() != null)
            getActions().showAnimation();

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        // The picker opens at the current time in 24-hour mode. The chosen time goes into
        // whichever view was clicked, so only EditText views may be passed in.
        mTimePicker = new TimePickerDialog(IM.context(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                ((EditText) v).setText((selectedHour < 10 ? "0" : "") + selectedHour + ":" + (selectedMinute < 10 ? "0" : "") + selectedMinute);
            }
        }, hour, minute, true);
        mTimePicker.setTitle("Select Time");
        mTimePicker.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getActions() != null)
                    getActions().hideAnimation();
            }
        });
        mTimePicker.show();
    }

    public void savePDF() {
        // Saving comes first, so entered data is kept in the row even when validation fails. The
        // row is marked finished only after every check passes, and before the request is sent,
        // whatever its outcome.
        saveProtocolState();

        if (validateFields()) {
            currentProtocol.setFinished(true);
            currentProtocol.update();
            uploadProtocol();


        }
    }

    private void uploadProtocol() {

        // The animation stays up until one of the request callbacks hides it.
        if (getActions() != null)
            getActions().showAnimation();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Each image is added only when the protocol flag says it exists. The file is found by the
        // same name pattern that the display methods use, the prefix followed by the protocol id
        // and .png.
        if (currentProtocol.hasSatelliteImage()) {
            File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "satellite_" + currentProtocolId + ".png");
            builder.addFormDataPart("satelliteViewImage", file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        if (currentProtocol.hasSignature()) {
            File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "signature_" + currentProtocolId + ".png");
            builder.addFormDataPart("editorSignature1", file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        if (currentProtocol.hasConstructorSignature()) {
            File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "signatureContractor_" + currentProtocolId + ".png");
            builder.addFormDataPart("ownerSignature1", file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }

        // These five parts are added without null checks. Date and type come from fields that
        // validateFields requires, and saveProtocolState has already copied them into the row.
        builder.addFormDataPart("date", currentProtocol.getDate());
        builder.addFormDataPart("latitude", currentProtocol.getLatitude().toString());
        builder.addFormDataPart("longitude", currentProtocol.getLongitude().toString());
        builder.addFormDataPart("device", currentProtocol.getDevice());
        builder.addFormDataPart("type", currentProtocol.getType());

        // optional fields
        if (currentProtocol.getWeather() != null) {
            builder.addFormDataPart("weather", currentProtocol.getWeather());
        }

        if (currentProtocol.getConstructionSite() != null) {
            builder.addFormDataPart("constructionSite", currentProtocol.getConstructionSite());
        }
        if (currentProtocol.getPlace() != null) {
            builder.addFormDataPart("place", currentProtocol.getPlace());
        }
        if (currentProtocol.getKMTravelled() != null) {
            builder.addFormDataPart("KMTravelled", currentProtocol.getKMTravelled().toString());
        }
        if (currentProtocol.getWorkDescription() != null) {
            builder.addFormDataPart("workDescription", currentProtocol.getWorkDescription());
        }

        if (currentProtocol.getOnBehalf() != null) {
            builder.addFormDataPart("onBehalf", currentProtocol.getOnBehalf());
        }
        if (currentProtocol.getTemperature() != null) {
            builder.addFormDataPart("temperature", currentProtocol.getTemperature());
        }
        if (currentProtocol.getWeatherName() != null) {
            builder.addFormDataPart("weatherName", currentProtocol.getWeatherName());
        }

        if (currentProtocol.getStartOfWork() != null) {
            builder.addFormDataPart("startOfWork", currentProtocol.getStartOfWork());
        }
        if (currentProtocol.getEndOfWork() != null) {
            builder.addFormDataPart("endOfWork", currentProtocol.getEndOfWork());
        }
        if (currentProtocol.getForemanHours() != null) {
            builder.addFormDataPart("foremanHours", currentProtocol.getForemanHours().toString());
        }
        if (currentProtocol.getForemanName() != null) {
            builder.addFormDataPart("foremanName", currentProtocol.getForemanName());
        }


        if (currentProtocol.getSkilledWorker1Hours() != null) {
            builder.addFormDataPart("skilledWorker1Hours", currentProtocol.getSkilledWorker1Hours().toString());
        }
        if (currentProtocol.getSkilledWorker1Name() != null) {
            builder.addFormDataPart("skilledWorker1Name", currentProtocol.getSkilledWorker1Name());
        }
        if (currentProtocol.getSkilledWorker2Hours() != null) {
            builder.addFormDataPart("skilledWorker2Hours", currentProtocol.getSkilledWorker2Hours().toString());
        }
        if (currentProtocol.getSkilledWorker2Name() != null) {
            builder.addFormDataPart("skilledWorker2Name", currentProtocol.getSkilledWorker2Name());
        }
        if (currentProtocol.getSkilledWorker3Hours() != null) {
            builder.addFormDataPart("skilledWorker3Hours", currentProtocol.getSkilledWorker3Hours().toString());
        }
        if (currentProtocol.getSkilledWorker3Name() != null) {
            builder.addFormDataPart("skilledWorker3Name", currentProtocol.getSkilledWorker3Name());
        }

        if (currentProtocol.getOtherHours() != null) {
            builder.addFormDataPart("otherHours", currentProtocol.getOtherHours().toString());
        }
        if (currentProtocol.getOtherName() != null) {
            builder.addFormDataPart("otherName", currentProtocol.getOtherName());
        }

        if (currentProtocol.getExcavator() != null) {
            builder.addFormDataPart("excavator", currentProtocol.getExcavator().toString());
        }
        if (currentProtocol.getTruck() != null) {
            builder.addFormDataPart("truck", currentProtocol.getTruck().toString());
        }
        if (currentProtocol.getVibratoryPlate() != null) {
            builder.addFormDataPart("vibratoryPlate", currentProtocol.getVibratoryPlate().toString());
        }
        if (currentProtocol.getTamper() != null) {
            builder.addFormDataPart("tamper", currentProtocol.getTamper().toString());
        }
        if (currentProtocol.getLowLoader() != null) {
            builder.addFormDataPart("lowLoader", currentProtocol.getLowLoader().toString());
        }
        if (currentProtocol.getTransporter() != null) {
            builder.addFormDataPart("transporter", currentProtocol.getTransporter().toString());
        }
        if (currentProtocol.getCutter() != null) {
            builder.addFormDataPart("cutter", currentProtocol.getCutter().toString());
        }
        if (currentProtocol.getWheelLoader() != null) {
            builder.addFormDataPart("wheelLoader", currentProtocol.getWheelLoader().toString());
        }
        if (currentProtocol.getCableTrailer() != null) {
            builder.addFormDataPart("cableTrailer", currentProtocol.getCableTrailer().toString());
        }
        if (currentProtocol.getOtherMachine1Name() != null) {
            builder.addFormDataPart("otherMachine1Name", currentProtocol.getOtherMachine1Name());
        }
        if (currentProtocol.getOtherMachine2Name() != null) {
            builder.addFormDataPart("otherMachine2Name", currentProtocol.getOtherMachine2Name());
        }
        if (currentProtocol.getOtherMachine3Name() != null) {
            builder.addFormDataPart("otherMachine3Name", currentProtocol.getOtherMachine3Name());
        }
        if (currentProtocol.getOtherMachine1Value() != null) {
            builder.addFormDataPart("otherMachine1Value", currentProtocol.getOtherMachine1Value().toString());
        }
        if (currentProtocol.getOtherMachine2Value() != null) {
            builder.addFormDataPart("otherMachine2Value", currentProtocol.getOtherMachine2Value().toString());
        }
        if (currentProtocol.getOtherMachine3Value() != null) {
            builder.addFormDataPart("otherMachine3Value", currentProtocol.getOtherMachine3Value().toString());
        }

        if (currentProtocol.getServices() != null) {
            builder.addFormDataPart("services", currentProtocol.getServices());
        }
        // Morning and evening are always set by saveProtocolState, so in practice they are sent as
        // "true" or "false".
        if (currentProtocol.isMorning() != null) {
            builder.addFormDataPart("morning", currentProtocol.isMorning().toString());
        }
        if (currentProtocol.isEvening() != null) {
            builder.addFormDataPart("evening", currentProtocol.isEvening().toString());
        }
        if (currentProtocol.getRemarks() != null) {
            builder.addFormDataPart("remarks", currentProtocol.getRemarks());
        }
        if (currentProtocol.getPlaceDate() != null) {
            builder.addFormDataPart("placeDate", currentProtocol.getPlaceDate());
        }
        if (currentProtocol.getClient() != null) {
            builder.addFormDataPart("client", currentProtocol.getClient());
        }


        // Photos are sent as references, not files. Each stored path is looked up in the Photo
        // table and its uuid becomes the value of attachments[i].
        List<String> photosPathArray = currentProtocol.getPhotosPathArray();
        if (photosPathArray != null && !photosPathArray.isEmpty()) {
            int photoIndex = 0;
            for (String photoPath : photosPathArray) {
                Photo photo = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(photoPath)).querySingle();
                if (photo != null)
                    builder.addFormDataPart("attachments[" + photoIndex + "]", photo.getUuid());
                // The index follows the position in the path list, even when no Photo row matches.
                // With paths a, b and c where b has no row, the parts are attachments[0] and
                // attachments[2].
                photoIndex++;
            }
        }


        MultipartBody requestBody = builder.build();

        // The request is queued asynchronously, so this method returns at once, and the outcome is
        // handled only in the callbacks below.
        Rest.getRest().createProtocol(requestBody, protocolType).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a successful HTTP status leads back to the home screen. Any other status
                // shows the error toast and leaves the form open, with the row already marked
                // finished.
                if (response.isSuccessful()) {
                    Toast toast = Toast.makeText(IM.context(), IM.context().getString(R.string.fragment_pdf_saved), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    if (getActions() != null)
                        getActions().navigateTo(HomeFragment.newInstance(), false);
                } else {
                    Toast toast = Toast.makeText(IM.context(), IM.context().getString(R.string.fragment_pdf_save_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                // getActions is checked because the fragment may have been detached by the time
                // the response arrives.
                if (getActions() != null)
                    getActions().hideAnimation();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Network or conversion failures are reported with the same error toast as a
                // failed status.
                Toast toast = Toast.makeText(IM.context(), IM.context().getString(R.string.fragment_pdf_save_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                if (getActions() != null)
                    getActions().hideAnimation();
            }
        });

    }

    public void saveProtocolState() {
        // The type is taken from the checked radio button. With nothing checked, the lookup finds
        // no view and the stored type is left as it was.
        int radioIdType = groupType.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) groupType.findViewById(radioIdType);
        if (radioButton != null) {
            if (radioIdType == R.id.fragment_pdf_radio_diary) {
                currentProtocol.setType(types.get(0));
            } else if (radioIdType == R.id.fragment_pdf_radio_report) {
                currentProtocol.setType(types.get(1));
            } else if (radioIdType == R.id.fragment_pdf_radio_malfunction) {
                currentProtocol.setType(types.get(2));
            }
        }
        // Only non-empty text is copied into the protocol, so an emptied field leaves the stored
        // value unchanged. Numeric fields go through number, which reads a decimal comma as a
        // point and stores no number for text it cannot parse.
        if (!etConstructionSite.getText().toString().isEmpty())
            currentProtocol.setConstructionSite(etConstructionSite.getText().toString());
        if (!etPlace.getText().toString().isEmpty())
            currentProtocol.setPlace(etPlace.getText().toString());
        // When the text does not parse, number returns null, so a previously stored distance is
        // overwritten with null rather than kept.
        if (!etKMTravelled.getText().toString().isEmpty())
            currentProtocol.setKMTravelled(number(etKMTravelled));
        if (!etDate.getText().toString().isEmpty())
            currentProtocol.setDate(etDate.getText().toString());
        if (!etWorkDescription.getText().toString().isEmpty())
            currentProtocol.setWorkDescription(etWorkDescription.getText().toString());
        if (!etOnBehalf.getText().toString().isEmpty())
            currentProtocol.setOnBehalf(etOnBehalf.getText().toString());
        if (!etTemperature.getText().toString().isEmpty())
            currentProtocol.setTemperature(etTemperature.getText().toString());
        // The weather is mapped from radio id to the string at the matching index of weathers.
        // With nothing checked, the stored weather is unchanged.
        int radioIdWeather = groupWeather.getCheckedRadioButtonId();
        RadioButton weatherRadioButton = (RadioButton) groupWeather.findViewById(radioIdWeather);
        if (weatherRadioButton != null) {
            if (radioIdWeather == R.id.fragment_pdf_rain) {
                currentProtocol.setWeather(weathers.get(0));
            } else if (radioIdWeather == R.id.fragment_pdf_snow) {
                currentProtocol.setWeather(weathers.get(1));
            } else if (radioIdWeather == R.id.fragment_pdf_frost) {
                currentProtocol.setWeather(weathers.get(2));
            } else if (radioIdWeather == R.id.fragment_pdf_other) {
                currentProtocol.setWeather(weathers.get(3));
            }
        }
        if (!etStartOfWork.getText().toString().isEmpty())
            currentProtocol.setStartOfWork(etStartOfWork.getText().toString());
        if (!etEndOfWork.getText().toString().isEmpty())
            currentProtocol.setEndOfWork(etEndOfWork.getText().toString());
        if (!etForemanHours.getText().toString().isEmpty())
            currentProtocol.setForemanHours(number(etForemanHours));
        if (!etForemanName.getText().toString().isEmpty())
            currentProtocol.setForemanName(etForemanName.getText().toString());
        if (!etSkilledWorker1Hours.getText().toString().isEmpty())
            currentProtocol.setSkilledWorker1Hours(number(etSkilledWorker1Hours));
        if (!etSkilledWorker1Name.getText().toString().isEmpty())
            currentProtocol.setSkilledWorker1Name(etSkilledWorker1Name.getText().toString());
        if (!etSkilledWorker2Hours.getText().toString().isEmpty())
            currentProtocol.setSkilledWorker2Hours(number(etSkilledWorker2Hours));
        if (!etSkilledWorker2Name.getText().toString().isEmpty())
            currentProtocol.setSkilledWorker2Name(etSkilledWorker2Name.getText().toString());
        if (!etSkilledWorker3Hours.getText().toString().isEmpty())
            currentProtocol.setSkilledWorker3Hours(number(etSkilledWorker3Hours));
        if (!etSkilledWorker3Name.getText().toString().isEmpty())
            currentProtocol.setSkilledWorker3Name(etSkilledWorker3Name.getText().toString());
        if (!etOtherHours.getText().toString().isEmpty())
            currentProtocol.setOtherHours(number(etOtherHours));
        if (!etOtherName.getText().toString().isEmpty())
            currentProtocol.setOtherName(etOtherName.getText().toString());
        if (!etExcavator.getText().toString().isEmpty())
            currentProtocol.setExcavator(number(etExcavator));
        if (!etTruck.getText().toString().isEmpty())
            currentProtocol.setTruck(number(etTruck));
        if (!etVibratoryPlate.getText().toString().isEmpty())
            currentProtocol.setVibratoryPlate(number(etVibratoryPlate));
        if (!etTamper.getText().toString().isEmpty())
            currentProtocol.setTamper(number(etTamper));
        if (!etLowLoader.getText().toString().isEmpty())
            currentProtocol.setLowLoader(number(etLowLoader));
        if (!etTransporter.getText().toString().isEmpty())
            currentProtocol.setTransporter(number(etTransporter));
        if (!etCutter.getText().toString().isEmpty())
            currentProtocol.setCutter(number(etCutter));
        if (!etWheelLoader.getText().toString().isEmpty())
            currentProtocol.setWheelLoader(number(etWheelLoader));
        if (!etCableTrailer.getText().toString().isEmpty())
            currentProtocol.setCableTrailer(number(etCableTrailer));
        if (!etOtherMachine1Name.getText().toString().isEmpty())
            currentProtocol.setOtherMachine1Name(etOtherMachine1Name.getText().toString());
        if (!etOtherMachine1Value.getText().toString().isEmpty())
            currentProtocol.setOtherMachine1Value(number(etOtherMachine1Value));
        if (!etOtherMachine2Name.getText().toString().isEmpty())
            currentProtocol.setOtherMachine2Name(etOtherMachine2Name.getText().toString());
        if (!etOtherMachine2Value.getText().toString().isEmpty())
            currentProtocol.setOtherMachine2Value(number(etOtherMachine2Value));
        if (!etOtherMachine3Name.getText().toString().isEmpty())
            currentProtocol.setOtherMachine3Name(etOtherMachine3Name.getText().toString());
        if (!etOtherMachine3Value.getText().toString().isEmpty())
            currentProtocol.setOtherMachine3Value(number(etOtherMachine3Value));
        if (!etServices.getText().toString().isEmpty())
            currentProtocol.setServices(etServices.getText().toString());
        // The checkboxes are written on every save, unlike the text fields, so unticking one
        // always clears it in the row.
        currentProtocol.setEvening(chbEvening.isChecked());
        currentProtocol.setMorning(chbMorning.isChecked());
        if (!etRemarks.getText().toString().isEmpty())
            currentProtocol.setRemarks(etRemarks.getText().toString());
        if (!etPlaceDate.getText().toString().isEmpty())
            currentProtocol.setPlaceDate(etPlaceDate.getText().toString());
        if (!etClient.getText().toString().isEmpty())
            currentProtocol.setClient(etClient.getText().toString());
        if (!etWeatherName.getText().toString().isEmpty()) {
            currentProtocol.setWeatherName(etWeatherName.getText().toString());
        }
        // A single update at the end writes everything collected above to the database.
        currentProtocol.update();
    }

    /**
     * The number in a numeric field, a decimal comma read as a point ("2,5" gives 2.5); null for
     * text that is no number, such as "." alone.
     */
    private Double number(EditText field) {
        try {
            // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", which
            // gives 1000.0. With a thousands separator, "1,000.5" becomes "1.000.5" and returns
            // null.
            return Double.valueOf(field.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean validateFields() {

        boolean validated = true;
        // One animation instance is loaded and shared by every widget that fails.
        Animation shake = AnimationUtils.loadAnimation(IM.context(), R.anim.shake);
        if (groupType.findViewById(groupType.getCheckedRadioButtonId()) == null) {
            groupType.startAnimation(shake);
            validated = false;
        }
        if (etConstructionSite.getText().toString().isEmpty()) {
            etConstructionSite.startAnimation(shake);
            validated = false;
        }
        if (etPlace.getText().toString().isEmpty()) {
            etPlace.startAnimation(shake);
            validated = false;
        }
        if (etDate.getText().toString().isEmpty()) {
            etDate.startAnimation(shake);
            validated = false;
        }
        if (etWorkDescription.getText().toString().isEmpty()) {
            etWorkDescription.startAnimation(shake);
            validated = false;
        }
        // Both morning and evening must be ticked for the protocol to pass.
        if (!chbMorning.isChecked()) {
            chbMorning.startAnimation(shake);
            validated = false;
        }
        if (!chbEvening.isChecked()) {
            chbEvening.startAnimation(shake);
            validated = false;
        }
        if (etPlaceDate.getText().toString().isEmpty()) {
            etPlaceDate.startAnimation(shake);
            validated = false;
        }
        if (etClient.getText().toString().isEmpty()) {
            etClient.startAnimation(shake);
            validated = false;
        }
        if (!currentProtocol.hasSatelliteImage()) {
            satelliteBtn.startAnimation(shake);
            validated = false;
        }


        return validated;
    }

    private void fillFieldsWithProtocolData() {
        // Restores the type radio by position: the stored string's index in types selects the
        // child at that index. An unknown or null type leaves the group unchecked.
        int typeIndex = types.indexOf(currentProtocol.getType());
        if (typeIndex != -1) {
            RadioButton radioButton = (RadioButton) groupType.getChildAt(typeIndex);
            radioButton.setChecked(true);
        }
        // A null string from the row shows as an empty field, while numbers are checked for null
        // first because toString would fail on them.
        etConstructionSite.setText(currentProtocol.getConstructionSite());
        etPlace.setText(currentProtocol.getPlace());
        if (currentProtocol.getKMTravelled() != null)
            etKMTravelled.setText(currentProtocol.getKMTravelled().toString());
        etDate.setText(currentProtocol.getDate());
        etOnBehalf.setText(currentProtocol.getOnBehalf());
        etWorkDescription.setText(currentProtocol.getWorkDescription());
        etTemperature.setText(currentProtocol.getTemperature());
        int weatherIndex = weathers.indexOf(currentProtocol.getWeather());
        // A stored weather of "OTHER" also restores the free-text name and shows its field. Any
        // other known weather keeps that field hidden.
        if (weatherIndex != -1) {
            RadioButton radioButton = (RadioButton) groupWeather.getChildAt(weatherIndex);
            radioButton.setChecked(true);
            if (currentProtocol.getWeather().equals("OTHER")) {
                weatherNameLayout.setVisibility(View.VISIBLE);
                etWeatherName.setText(currentProtocol.getWeatherName());
            } else {
                weatherNameLayout.setVisibility(View.GONE);
            }
        }
        etStartOfWork.setText(currentProtocol.getStartOfWork());
        etEndOfWork.setText(currentProtocol.getEndOfWork());
        if (currentProtocol.getForemanHours() != null)
            etForemanHours.setText(currentProtocol.getForemanHours().toString());
        etForemanName.setText(currentProtocol.getForemanName());
        if (currentProtocol.getSkilledWorker1Hours() != null)
            etSkilledWorker1Hours.setText(currentProtocol.getSkilledWorker1Hours().toString());
        etSkilledWorker1Name.setText(currentProtocol.getSkilledWorker1Name());
        if (currentProtocol.getSkilledWorker2Hours() != null)
            etSkilledWorker2Hours.setText(currentProtocol.getSkilledWorker2Hours().toString());
        etSkilledWorker2Name.setText(currentProtocol.getSkilledWorker2Name());
        if (currentProtocol.getSkilledWorker3Hours() != null)
            etSkilledWorker3Hours.setText(currentProtocol.getSkilledWorker3Hours().toString());
        etSkilledWorker3Name.setText(currentProtocol.getSkilledWorker3Name());
        if (currentProtocol.getOtherHours() != null)
            etOtherHours.setText(currentProtocol.getOtherHours().toString());
        etOtherName.setText(currentProtocol.getOtherName());
        if (currentProtocol.getExcavator() != null)
            etExcavator.setText(currentProtocol.getExcavator().toString());
        if (currentProtocol.getTruck() != null)
            etTruck.setText(currentProtocol.getTruck().toString());
        if (currentProtocol.getVibratoryPlate() != null)
            etVibratoryPlate.setText(currentProtocol.getVibratoryPlate().toString());
        if (currentProtocol.getTamper() != null)
            etTamper.setText(currentProtocol.getTamper().toString());
        if (currentProtocol.getLowLoader() != null)
            etLowLoader.setText(currentProtocol.getLowLoader().toString());
        if (currentProtocol.getTransporter() != null)
            etTransporter.setText(currentProtocol.getTransporter().toString());
        if (currentProtocol.getCutter() != null)
            etCutter.setText(currentProtocol.getCutter().toString());
        if (currentProtocol.getWheelLoader() != null)
            etWheelLoader.setText(currentProtocol.getWheelLoader().toString());
        if (currentProtocol.getCableTrailer() != null)
            etCableTrailer.setText(currentProtocol.getCableTrailer().toString());
        // Each machine slot holding a name or a value reveals one more row through
        // showOtherMachine. Rows are revealed in order from the first, so two filled slots show
        // rows one and two.
        etOtherMachine1Name.setText(currentProtocol.getOtherMachine1Name());
        if (currentProtocol.getOtherMachine1Value() != null || currentProtocol.getOtherMachine1Name() != null)
            showOtherMachine();
        if (currentProtocol.getOtherMachine2Value() != null || currentProtocol.getOtherMachine2Name() != null)
            showOtherMachine();
        if (currentProtocol.getOtherMachine3Value() != null || currentProtocol.getOtherMachine3Name() != null)
            showOtherMachine();
        if (currentProtocol.getOtherMachine1Value() != null)
            etOtherMachine1Value.setText(currentProtocol.getOtherMachine1Value().toString());
        etOtherMachine2Name.setText(currentProtocol.getOtherMachine2Name());
        if (currentProtocol.getOtherMachine2Value() != null)
            etOtherMachine2Value.setText(currentProtocol.getOtherMachine2Value().toString());
        etOtherMachine3Name.setText(currentProtocol.getOtherMachine3Name());
        if (currentProtocol.getOtherMachine3Value() != null)
            etOtherMachine3Value.setText(currentProtocol.getOtherMachine3Value().toString());
        etServices.setText(currentProtocol.getServices());
        // Morning and evening are applied only when stored. A new row leaves both boxes in the
        // state set by the layout.
        if (currentProtocol.isMorning() != null)
            chbMorning.setChecked(currentProtocol.isMorning());
        if (currentProtocol.isEvening() != null)
            chbEvening.setChecked(currentProtocol.isEvening());
        etRemarks.setText(currentProtocol.getRemarks());
        etPlaceDate.setText(currentProtocol.getPlaceDate());
        etClient.setText(currentProtocol.getClient());

        // When a satellite image exists, it replaces the satellite button, and tapping it goes
        // through the location and permission checks.
        if (currentProtocol.hasSatelliteImage()) {
            satelliteBtn.setVisibility(View.GONE);
            satelliteImage.setVisibility(View.VISIBLE);
            File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "satellite_" + currentProtocolId + ".png");
            satelliteImage.setImageURI(Uri.fromFile(file));
        }
        if (currentProtocol.hasSignature()) {
            showSignature();
        }

        if (currentProtocol.hasConstructorSignature()) {
            showContractorSignature();
        }

        List<String> photosPathArray = currentProtocol.getPhotosPathArray();
        // Each stored photo path becomes a row with the image and a remove button in its top-right
        // corner. The image height is a fixed 500 pixels, and the margins are also in pixels.
        if (photosPathArray != null && !photosPathArray.isEmpty()) {
            for (final String path : photosPathArray) {


                final RelativeLayout rowLayout = new RelativeLayout(IM.context());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        500
                );
                lp.setMargins(0, 20, 0, 20);
                ImageView photoImageView = new ImageView(IM.context());
                photoImageView.setLayoutParams(lp);
                photoImageView.setImageURI(Uri.fromFile(new File(path)));
                rowLayout.addView(photoImageView);


                // Place the remove button in the top right corner of the photo
                RelativeLayout.LayoutParams headerParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                headerParam.setMargins(0, 60, 0, 20);
                headerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                headerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


                final AppCompatImageButton removeButton = new AppCompatImageButton(IM.context());
                removeButton.setImageResource(R.drawable.remove_button_custom);
                removeButton.setBackgroundColor(Color.TRANSPARENT);
                removeButton.setLayoutParams(headerParam);

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Removing calls removePhoto with this row's path and drops the row from
                        // the list. The next saveProtocolState update then writes the protocol
                        // with the photo removed.
                        currentProtocol.removePhoto(path);

                        photosLayout.removeView(rowLayout);
                    }
                });

                rowLayout.addView(removeButton);


                photosLayout.addView(rowLayout);
            }
        }


    }

    public void showSignature() {


        signatureBtn.setVisibility(View.GONE);
        signatureImage.setVisibility(View.VISIBLE);
        File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "signature_" + currentProtocolId + ".png");
        signatureImage.setImageDrawable(null);
        signatureImage.setImageURI(Uri.fromFile(file));

    }

    public void showContractorSignature() {

        signatureContractorBtn.setVisibility(View.GONE);
        signatureContractorImage.setVisibility(View.VISIBLE);
        File file = new File(IM.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "signatureContractor_" + currentProtocolId + ".png");
        signatureContractorImage.setImageDrawable(null);
        signatureContractorImage.setImageURI(Uri.fromFile(file));
    }

    @SuppressWarnings("MissingPermission")
    private boolean checkIfLocationIsEnabled() {
        final LocationManager manager = (LocationManager) IM.context().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // With both providers off, a dialog offers the system location settings. The method
        // returns false at once without waiting for a choice, so the caller must be triggered
        // again once location is on.
        if (!gps_enabled && !network_enabled) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(IM.context());
            dialog.setTitle(IM.context().getResources().getString(R.string.turn_on_gps_alert_title));
            dialog.setMessage(IM.context().getResources().getString(R.string.turn_on_gps_alert_body));
            dialog.setPositiveButton(IM.context().getResources().getString(R.string.fragment_settings), new DialogInterface.OnClickListener() {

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
        }

        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SELECT_PHOTO results are handled, and only when the user confirmed the choice. The
        // progress animation is hidden after any result.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // A single pick arrives as data.getData(), and a multiple pick as ClipData
                    // items. In both cases each URI is turned into a file path for the protocol,
                    // while the preview is loaded from the URI itself.
                    ClipData clipData = data.getClipData();
                    if (clipData == null) {
                        Uri selectedImage = data.getData();
                        currentProtocol.addPhoto(FileUtils.getPath(IM.context(), selectedImage));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                500
                        );
                        lp.setMargins(0, 20, 0, 20);
                        ImageView photoImageView = new ImageView(IM.context());
                        photoImageView.setLayoutParams(lp);
                        photoImageView.setImageURI(selectedImage);
                        // These previews are plain images without the remove button that
                        // fillFieldsWithProtocolData adds.
                        photosLayout.addView(photoImageView);
                    } else {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri selectedImage = clipData.getItemAt(i).getUri();
                            currentProtocol.addPhoto(FileUtils.getPath(IM.context(), selectedImage));

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    500
                            );
                            lp.setMargins(0, 20, 0, 20);
                            ImageView photoImageView = new ImageView(IM.context());
                            photoImageView.setLayoutParams(lp);
                            photoImageView.setImageURI(selectedImage);

                            photosLayout.addView(photoImageView);
                        }
                    }

                    // One update after all the added paths stores the new photo list in the row.
                    currentProtocol.update();
                }
        }
        if (getActions() != null) {
            getActions().hideAnimation();
        }
    }

    public void actionBack() {
        // Leaving a protocol that holds data asks for confirmation: the cancel-labelled button
        // keeps the user on the form, and the OK-labelled one finishes and leaves. An empty
        // protocol is finished and left without asking. Either way the row leaves the
        // unfinished-resume query.
        if (currentProtocol.isNotEmpty()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(IM.context());
            dialog.setTitle(IM.context().getResources().getString(R.string.fragment_pdf_back_title));
            dialog.setPositiveButton(IM.context().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                }
            });

            dialog.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    currentProtocol.setFinished(true);
                    currentProtocol.update();
                    getActions().navigateTo(HomeFragment.newInstance(), false);
                }
            });
            dialog.show();
        } else {
            currentProtocol.setFinished(true);
            currentProtocol.update();
            getActions().navigateTo(HomeFragment.newInstance(), false);
        }
    }

    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        actionBack();
    }


}
