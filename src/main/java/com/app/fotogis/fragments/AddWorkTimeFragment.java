/*
 * Shows a form for creating or editing one work-time entry (date, start and end time, one project,
 * several activities, and a brigade name) and saves it either through the REST API or, when the
 * device is offline, straight into the local database through DBFlow. The optional "workTimeId"
 * argument switches the screen to edit mode: fillFieldsForEdition loads the stored WorkTime with
 * its project and activities, and navigateBack later compares the form against those values to
 * decide whether to ask before leaving. The chosen project and activities are kept in fields that
 * are restored from the saved instance state, set by the project dialog and the MultiSpinner
 * callback, and read by validateAndSave. A successful save navigates to WorkTimeModuleFragment.
 */
package com.app.fotogis.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.User;
import com.app.fotogis.model.WorkTime;
import com.app.fotogis.model.WorkTimeActivity;
import com.app.fotogis.model.WorkTimeActivity_Table;
import com.app.fotogis.model.WorkTimeProject;
import com.app.fotogis.model.WorkTimeProject_Table;
import com.app.fotogis.model.WorkTime_Table;
import com.app.fotogis.model.request.WorkTimeRequest;
import com.app.fotogis.modules.bus.events.OnBackPressedEvent;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.app.fotogis.views.MultiSpinner;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for its own form controls and as the MultiSpinner listener, so
 * activity choices come back through onItemsSelected.
 */
public class AddWorkTimeFragment extends BaseFragment implements View.OnClickListener, MultiSpinner.MultiSpinnerListener {

    private EditText et_date;
    private EditText et_from;
    private EditText et_to;

    /**
     * Multi-select control filled with the names in activities; its initial checks are set in
     * fillFieldsForEdition and user changes are reported to onItemsSelected.
     */
    private MultiSpinner activitiesSpinner;

    private ImageButton save;
    private ImageButton back;

    // select projects list
    private Dialog selectProjectDialog;
    private EditText et_projects;
    /**
     * Projects matching the current user's project code, loaded by getProjects at the end of
     * onCreateView; createSelectProjectDialog builds its rows from this list.
     */
    private List<WorkTimeProject> workTimeProjectList;

    /* Brigades */
    private EditText et_brigade;
    private TextInputLayout til_brigade;


    /**
     * Null means no project is chosen, which isReadyToSave rejects; only its id is written to the
     * saved instance state.
     */
    private WorkTimeProject selectedProject;
    /**
     * Activity names in query order; an index here is the same index in the MultiSpinner's boolean
     * array and in onItemsSelected, so the order must not change after setItems.
     */
    private List<String> activities = new ArrayList<>();
    private List<WorkTimeActivity> workTimeActivityList;

    /**
     * Id of the entry being edited; null means the screen creates a new entry.
     */
    private String workTimeId;
    /**
     * Row loaded in fillFieldsForEdition when workTimeId is set; the edit-mode branches of
     * getBrigade, validateAndSave and navigateBack read it.
     */
    private WorkTime editedWorkTime;

    /**
     * Holds activity names, not ids; validateAndSave maps each name back to a WorkTimeActivity row
     * before building the request.
     */
    private ArrayList<String> selectedActivities = new ArrayList<>();
    /**
     * Activities stored on the edited entry, used as the baseline in areActivitiesModified; stays
     * empty when creating.
     */
    private List<WorkTimeActivity> originalSelectedActivities = new ArrayList<>();
    /**
     * Project name at load time, compared with the text of et_projects in navigateBack.
     */
    private String originalProjectName;

    public static AddWorkTimeFragment newInstance() {
        return new AddWorkTimeFragment();
    }

    /**
     * Edit-mode factory; the id is stored under "workTimeId", the same key onCreate and
     * onSaveInstanceState use.
     */
    public static BaseFragment newInstance(String workTimeId) {

        return new AddWorkTimeFragment()
                .addArgumentString("workTimeId", workTimeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument only fills workTimeId when it is still unset; a value in the saved state
        // then takes precedence over it.
        if (getArguments() != null) {
            if (workTimeId == null || workTimeId.isEmpty()) {
                workTimeId = getArgumentString("workTimeId", workTimeId);
            }
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("workTimeId") != null)
                workTimeId = savedInstanceState.getString("workTimeId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_hours, container, false);

        // Views must be bound before the listeners are attached and before fillFieldsForEdition
        // writes into them.
        findViews(view);
        setListeners();

        if (savedInstanceState != null) {
            // Only the project id survives recreation, so the row is queried again by id to
            // rebuild selectedProject and its displayed name.
            if (savedInstanceState.getString("selectedProjectId") != null) {
                String projectId = savedInstanceState.getString("selectedProjectId");
                if (getActions() != null) {
                    selectedProject = SQLite.select()
                            .from(WorkTimeProject.class)
                            .where(WorkTimeProject_Table.id.eq(projectId))
                            .querySingle();
                    et_projects.setText(selectedProject.getName());
                }
            }
            // The restored names are applied to the spinner in fillFieldsForEdition, which runs
            // next and lets a non-empty list override the edit-mode selection.
            if (savedInstanceState.getStringArrayList("selectedActivities") != null) {
                selectedActivities = savedInstanceState.getStringArrayList("selectedActivities");
            }
        }

        // fillFieldsForEdition sets editedWorkTime, which getBrigade reads in edit mode, so the
        // two calls must stay in this order.
        fillFieldsForEdition();
        getProjects();
        getBrigade();
        return view;
    }

    /**
     * Fills the brigade field in up to two steps: first from the cached user, then either from the
     * brigade JSON stored on the edited entry or, when creating, from the server's current-worker
     * response, each overwriting the text set before it.
     */
    private void getBrigade() {
        User user = CurrentUserUtils.getUser();
        if (user != null && CurrentUserUtils.getUser().getBrigade() != null) {
            if (CurrentUserUtils.getUser().getBrigade() == null)
                til_brigade.setHintAnimationEnabled(true);
            else
                til_brigade.setHintAnimationEnabled(false);

            et_brigade.setText(CurrentUserUtils.getUser().getBrigade());
        }
        if (workTimeId != null) {

            try {
                if (editedWorkTime.getBrigade() != null) {
                    // The stored brigade is the JSON text written with Gson in validateAndSave,
                    // and its "name" key is shown; if the key is absent, JSONException is thrown
                    // and caught below, leaving the text set earlier.
                    JSONObject obj = new JSONObject(editedWorkTime.getBrigade());
                    if (obj.getString("name") == null)
                        til_brigade.setHintAnimationEnabled(true);
                    else
                        til_brigade.setHintAnimationEnabled(false);

                    et_brigade.setText(obj.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Observable<JsonObject> observable_current_worker = Rest.getRest().getCurrentWorker();
            observable_current_worker.subscribeOn(Schedulers.single())
                    .map(jsonObject -> jsonObject);

            // The response's "brigade" object supplies the name shown in the field, which is also
            // copied onto the cached user so later screens see it; errors are only logged.
            observable_current_worker.subscribe(jsonObject -> {
                JsonObject brigade_json = jsonObject.get("brigade").getAsJsonObject();
                if (brigade_json != null) {
                    if (brigade_json.get("name").getAsString() == null)
                        til_brigade.setHintAnimationEnabled(true);
                    else
                        til_brigade.setHintAnimationEnabled(false);

                    et_brigade.setText(brigade_json.get("name").getAsString());
                    if (CurrentUserUtils.getUser() != null) {
                        CurrentUserUtils.getUser().setBrigade(brigade_json.get("name").getAsString());
                    }
                }
            }, throwable -> Log.e("observable work time p", throwable.toString()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are written only when set, so the null checks on restore in onCreate and
        // onCreateView mean nothing was chosen.
        if (workTimeId != null) {
            outState.putString("workTimeId", workTimeId);
        }
        if (selectedProject != null) {
            outState.putString("selectedProjectId", selectedProject.getId());
        }
        if (!selectedActivities.isEmpty()) {
            outState.putStringArrayList("selectedActivities", selectedActivities);
        }

    }

    /**
     * Requires a current user, since the query filters on that user's project code.
     */
    private void getProjects() {
        workTimeProjectList = SQLite.select().from(WorkTimeProject.class)
                .where(WorkTimeProject_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode()))
                .queryList();
    }

    /**
     * The dialog is built on the first call and kept in selectProjectDialog, so later calls show
     * the same instance with its earlier filter text; nothing happens while the fragment is not
     * added, is detached, or is being removed.
     */
    public void createSelectProjectDialog() {
        if (isAdded() && !isDetached() && !isRemoving()) {

            if (selectProjectDialog == null) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.select_project_list);


                if (dialog != null) {
                    if (Tools.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE
                            || Tools.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                        getActions().hideStatusBar();
                    }
                }
                ListView listView = (ListView) dialog.findViewById(R.id.change_group_listView);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
                List<String> projects = new ArrayList<>();
                // Rows show project names only, so the click handler resolves a choice back to a
                // row by name together with the user's project code.
                for (WorkTimeProject project : workTimeProjectList) {
                    projects.add(project.getName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.change_group_list_item, projects);
                listView.setAdapter(adapter);

                EditText filterEditText = dialog.findViewById(R.id.filter);
                filterEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Filtering shrinks the adapter, so click positions refer to the filtered
                        // rows; that is why the handler reads the name with getItemAtPosition
                        // instead of indexing workTimeProjectList.
                        adapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The listener refers to the field rather than the local dialog; the field
                        // is set further down before the dialog is shown, so it is non-null by the
                        // time a row can be clicked.
                        selectProjectDialog.dismiss();

                        if (getActions() != null) {
                            selectedProject = SQLite.select().from(WorkTimeProject.class)
                                    .where(WorkTimeProject_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode()))
                                    .and(WorkTimeProject_Table.name.eq(listView.getItemAtPosition(i).toString()))
                                    .querySingle();
                            et_projects.setText((listView.getItemAtPosition(i)).toString());

                        }
                    }
                });
                selectProjectDialog = dialog;
                // Showing the window while it is not focusable, copying the activity's system UI
                // visibility onto it, and only then clearing FLAG_NOT_FOCUSABLE is a common way to
                // keep bars the activity has hidden from reappearing when a dialog opens; the
                // steps must stay in this order.
                selectProjectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                selectProjectDialog.show();
                selectProjectDialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                selectProjectDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                selectProjectDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                selectProjectDialog.show();
                selectProjectDialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                selectProjectDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Loads every activity for the user's project code and builds a check array parallel to
     * activities; in edit mode it fills the fields and checks the activities whose names appear on
     * the stored entry, and a non-empty restored selection then replaces that array. For example,
     * with activities A, B, C and a stored entry holding B, the array is false, true, false; if
     * the restored selection holds C, it becomes false, false, true.
     */
    private void fillFieldsForEdition() {
        workTimeActivityList = SQLite.select().from(WorkTimeActivity.class)
                .where(WorkTimeActivity_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode()))
                .queryList();

        for (WorkTimeActivity activity : workTimeActivityList) {
            activities.add(activity.getName());
        }

        boolean activitiesBoolean[] = new boolean[activities.size()];

        if (workTimeId != null) {
            editedWorkTime = SQLite.select().from(WorkTime.class)
                    .where(WorkTime_Table.id.eq(workTimeId))
                    .querySingle();

            if (editedWorkTime != null) {
                et_date.setText(editedWorkTime.getDay());
                et_from.setText(editedWorkTime.getStartTime());
                et_to.setText(editedWorkTime.getEndTime());


                // The project is found by its local id (getId), while the server request in
                // validateAndSave uses getInternalId.
                selectedProject = SQLite.select().from(WorkTimeProject.class)
                        .where(WorkTimeProject_Table.id.eq(editedWorkTime.getProjectId()))
                        .querySingle();
                originalProjectName = selectedProject.getName();
                et_projects.setText(selectedProject.getName());

                originalSelectedActivities = editedWorkTime.getActivitiesList();
                int i = 0;
                // Matching is by name, so each activity name is checked against every stored
                // activity.
                for (String activity : activities) {
                    boolean selected = false;
                    for (WorkTimeActivity activityiInList : originalSelectedActivities) {
                        if (activityiInList.getName().equals(activity)) {
                            selected = true;
                        }
                    }
                    activitiesBoolean[i] = selected;
                    i++;
                }
            }

        }

        // A selection restored from the saved state wins over the stored entry, so changes made
        // before recreation are kept.
        if (!selectedActivities.isEmpty()) {
            activitiesBoolean = new boolean[activities.size()];
            for (int i = 0; i < activities.size(); i++) {
                activitiesBoolean[i] = selectedActivities.contains(activities.get(i));
            }
        }

        activitiesSpinner.setItems(activities, getString(R.string.fragment_hours_module_activities), this, activitiesBoolean);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to resume and pause, so onBackPressedEvent only runs while this
        // screen is in the foreground.
        EventBus.getDefault().register(this);
        if (getActions() != null)
            getActions().bottomBar().hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void findViews(View view) {
        et_date = view.findViewById(R.id.fragment_add_hours_et_date);
        et_from = view.findViewById(R.id.fragment_add_hours_et_from);
        et_to = view.findViewById(R.id.fragment_add_hours_et_to);
        activitiesSpinner = view.findViewById(R.id.fragment_add_hours_sp_activities);
        save = view.findViewById(R.id.add_hours_fragment_save_button);
        back = view.findViewById(R.id.add_hours_fragment_back_button);
        et_projects = view.findViewById(R.id.fragment_add_hours_et_projects);
        et_brigade = view.findViewById(R.id.fragment_add_hours_et_brigade);
        til_brigade = view.findViewById(R.id.fragment_add_hours_et_brigade_layout);
    }

    private void setListeners() {
        et_date.setOnClickListener(this);
        et_from.setOnClickListener(this);
        et_to.setOnClickListener(this);
        save.setOnClickListener(this);
        back.setOnClickListener(this);
        et_projects.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The start and end fields share one case; showTimePickerDialog writes the picked time
        // back into whichever of them was clicked.
        switch (view.getId()) {
            case R.id.add_hours_fragment_save_button:
                validateAndSave();
                break;

            case R.id.add_hours_fragment_back_button:
                navigateBack();
                break;

            case R.id.fragment_add_hours_et_date:
                showDatePickerDialog();
                break;

            case R.id.fragment_add_hours_et_from:
            case R.id.fragment_add_hours_et_to:
                showTimePickerDialog(view);
                break;

            case R.id.fragment_add_hours_et_projects:
                createSelectProjectDialog();
                break;
        }
    }

    /**
     * Picks one of four paths: an online create posts the request, an offline create inserts a
     * local row marked notSynchronized, an online edit sends an update under workTimeId, and an
     * offline edit overwrites the local row with the form values. If the form is incomplete, each
     * missing field shakes instead.
     */
    private void validateAndSave() {
        if (isReadyToSave()) {

            // Both arrays are parallel to selectedActivities: the request holds numeric ids parsed
            // with Long.parseLong, and savedActivity keeps the full rows for the offline JSON. A
            // name with no match in workTimeActivityList leaves its slot null.
            WorkTimeRequest.Activity selectedActivitiesRequest[] = new WorkTimeRequest.Activity[selectedActivities.size()];
            WorkTimeActivity savedActivity[] = new WorkTimeActivity[selectedActivities.size()];

            for (int i = 0; i < selectedActivities.size(); i++) {
                for (WorkTimeActivity act : workTimeActivityList) {
                    if (act.getName().equals(selectedActivities.get(i))) {
                        selectedActivitiesRequest[i] = new WorkTimeRequest.Activity(Long.parseLong(act.getId()));
                        savedActivity[i] = act;
                    }
                }
            }

            // The server request uses the project's internal id, whereas locally stored rows use
            // getId.
            WorkTimeRequest.Project selectedProjectrequest = new WorkTimeRequest.Project(selectedProject.getInternalId());
            WorkTimeRequest workTimeRequest = new WorkTimeRequest(et_date.getText().toString(), et_from.getText().toString(), et_to.getText().toString(), selectedProjectrequest, selectedActivitiesRequest);


            // A record that exists only locally (notSynchronized) has never been created on the
            // server, so when online it is posted as new rather than sent as an update. The local
            // row is then overwritten with the server's fields and takes the server's id.
            if (workTimeId == null || (editedWorkTime.isNotSynchronized() && Rest.isDeviceOnline(false))) {

                // add work time
                if (Rest.isDeviceOnline(false)) {
                    // Retrofit's enqueue runs the call in the background and on Android delivers
                    // onResponse and onFailure on the main thread, which is why they can update
                    // views and navigate.
                    Call<JsonObject> sendWorkTimeCall = Rest.getRest().sendWorkTime(workTimeRequest);

                    sendWorkTimeCall.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                            // Only 200 counts as success; 409 shows the overlap-conflict message,
                            // any other code shows the generic error, and in every failure case
                            // the user stays on the form.
                            if (response != null && response.code() == 200) {
                                // This separates the first sync of a local record from a plain
                                // create, which inserts a new row under the id returned by the
                                // server.
                                if (workTimeId != null && editedWorkTime != null) {
                                    // The row's id changes from the local one to the server's, so
                                    // the old row is deleted first and the updated object is then
                                    // inserted as a new row.
                                    editedWorkTime.delete();
                                    editedWorkTime.setId(response.body().get("id").getAsString());
                                    editedWorkTime.setDay(response.body().get("day").getAsString());
                                    editedWorkTime.setEndTime(response.body().get("endTime").getAsString());
                                    editedWorkTime.setStartTime(response.body().get("startTime").getAsString());
                                    editedWorkTime.setProjectId(response.body().get("project").getAsJsonObject().get("id").getAsString());
                                    // Activities and brigade are stored as the JSON text of the
                                    // server's values; getBrigade later reads "name" from the
                                    // brigade text.
                                    editedWorkTime.setActivities(new Gson().toJson(response.body().get("activities")));
                                    editedWorkTime.setNotSynchronized(false);
                                    editedWorkTime.setHasConflict(false);
                                    if (response.body().get("brigade") != null) {
                                        editedWorkTime.setBrigade(new Gson().toJson(response.body().get("brigade")));
                                    }
                                    editedWorkTime.insert();
                                    Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_updated));
                                } else {
                                    // A row created from the server reply keeps the server's id
                                    // and does not set notSynchronized, so it keeps the model's
                                    // default.
                                    WorkTime newWorkTime = new WorkTime();
                                    newWorkTime.setUserEmail(CurrentUserUtils.getUser().getEmail());
                                    newWorkTime.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                                    newWorkTime.setId(response.body().get("id").getAsString());
                                    newWorkTime.setDay(response.body().get("day").getAsString());
                                    newWorkTime.setEndTime(response.body().get("endTime").getAsString());
                                    newWorkTime.setStartTime(response.body().get("startTime").getAsString());
                                    newWorkTime.setProjectId(response.body().get("project").getAsJsonObject().get("id").getAsString());
                                    newWorkTime.setActivities(new Gson().toJson(response.body().get("activities")));
                                    if (response.body().get("brigade") != null) {
                                        newWorkTime.setBrigade(new Gson().toJson(response.body().get("brigade")));
                                    }
                                    newWorkTime.insert();
                                    Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_created));
                                }
                                if (getActions() != null) {
                                    getActions().navigateTo(WorkTimeModuleFragment.newInstance(), false);
                                }

                                // jesli konflikt
                            } else if (response != null && response.code() == 409) {
                                Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_hours_conflict));
                            } else
                                Tools.showToast(getContext(), IM.context().getResources().getString(R.string.GENERAL_REQUEST_ERROR_INFO));
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A network failure is only logged; no message is shown and the screen
                            // stays open.
                            Log.e("add work time", t.toString());
                        }
                    });
                } else {
                    // Offline create uses a random UUID as the local id, which is replaced with
                    // the server's id when the entry is saved again while online; the brigade is
                    // not set on this path.
                    WorkTime newWorkTime = new WorkTime();
                    newWorkTime.setUserEmail(CurrentUserUtils.getUser().getEmail());
                    newWorkTime.setDay(et_date.getText().toString());
                    newWorkTime.setEndTime(et_to.getText().toString());
                    newWorkTime.setStartTime(et_from.getText().toString());
                    newWorkTime.setProjectId(selectedProject.getId());
                    newWorkTime.setActivities(new Gson().toJson(savedActivity));
                    newWorkTime.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                    newWorkTime.setNotSynchronized(true);
                    newWorkTime.setId(UUID.randomUUID().toString());

                    newWorkTime.insert();
                    Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_created));
                    if (getActions() != null) {
                        getActions().navigateTo(WorkTimeModuleFragment.newInstance(), false);
                    }
                }
            } else {
                // Reached for entries already synchronized, and for unsynchronized ones while the
                // device is offline.
                if (Rest.isDeviceOnline(false)) {
                    Call<JsonObject> updateWorkTimeCall = Rest.getRest().updateWorkTime(workTimeRequest, workTimeId);
                    updateWorkTimeCall.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response != null && response.code() == 200) {
                                // The id is left as it is, so update() rewrites the existing row
                                // in place.
                                editedWorkTime.setDay(response.body().get("day").getAsString());
                                editedWorkTime.setEndTime(response.body().get("endTime").getAsString());
                                editedWorkTime.setStartTime(response.body().get("startTime").getAsString());
                                editedWorkTime.setProjectId(response.body().get("project").getAsJsonObject().get("id").getAsString());
                                editedWorkTime.setActivities(new Gson().toJson(response.body().get("activities")));
                                editedWorkTime.setNotSynchronized(false);
                                if (response.body().get("brigade") != null) {
                                    editedWorkTime.setBrigade(new Gson().toJson(response.body().get("brigade")));
                                }
                                editedWorkTime.update();

                                Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_updated));
                                if (getActions() != null) {
                                    getActions().navigateTo(WorkTimeModuleFragment.newInstance(), false);
                                }

                                // jesli konflikt
                            } else if (response != null && response.code() == 409) {
                                Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_hours_conflict));
                            } else
                                Tools.showToast(getContext(), IM.context().getResources().getString(R.string.GENERAL_REQUEST_ERROR_INFO));
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            Log.e("edit work time", t.toString());
                        }
                    });
                } else {
                    // The setters return the WorkTime, so the chain ends with update();
                    // notSynchronized keeps whatever value the row already had.
                    editedWorkTime.setDay(et_date.getText().toString())
                            .setEndTime(et_to.getText().toString())
                            .setStartTime(et_from.getText().toString())
                            .setProjectId(selectedProject.getId())
                            .setActivities(new Gson().toJson(savedActivity)).update();

                    Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_updated));
                    if (getActions() != null) {
                        getActions().navigateTo(WorkTimeModuleFragment.newInstance(), false);
                    }
                }
            }

        } else {
            // Each check runs on its own, so every missing field shakes at once instead of only
            // the first.
            Animation shake = AnimationUtils.loadAnimation(IM.context(), R.anim.shake);
            if (TextUtils.isEmpty(et_date.getText().toString()))
                et_date.startAnimation(shake);
            if (TextUtils.isEmpty(et_from.getText().toString()))
                et_from.startAnimation(shake);
            if (TextUtils.isEmpty(et_to.getText().toString()))
                et_to.startAnimation(shake);
            if (selectedProject == null)
                et_projects.startAnimation(shake);
            if (selectedActivities.isEmpty())
                activitiesSpinner.startAnimation(shake);
        }
    }

    /**
     * Uses the same five conditions that drive the shake animations in validateAndSave.
     */
    private boolean isReadyToSave() {
        return !TextUtils.isEmpty(et_date.getText().toString())
                && !TextUtils.isEmpty(et_from.getText().toString())
                && !TextUtils.isEmpty(et_to.getText().toString())
                && selectedProject != null
                && !selectedActivities.isEmpty();
    }

    /**
     * The view must be an EditText because of the cast below; the time is written zero-padded in
     * 24-hour form, so hour 9 and minute 5 become "09:05".
     */
    public void showTimePickerDialog(final View v) {
        if (getActions() != null) {
            getActions().showAnimation();
        }
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(IM.context(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minuteOfDay) {

                ((EditText) v).setText(new StringBuilder().append(hourOfDay < 10 ? "0" : "").append(hourOfDay).append(":").append(minuteOfDay < 10 ? "0" : "")
                        .append(minuteOfDay).toString());
            }
        }, hour, minute,
                true);

        // set dialog title
        timePickerDialog.setTitle("Select Time");
        // The loading animation started above is stopped once the picker is actually on screen.
        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (getActions() != null)
                    getActions().hideAnimation();
            }
        });
        timePickerDialog.show();
    }

    /**
     * Writes the date as day, month and year joined by dots with zero padding; the picker's month
     * is zero-based, so day 3 with month index 0 becomes "03.01." followed by the year.
     */
    public void showDatePickerDialog() {

        if (getActions() != null) {
            getActions().showAnimation();
        }

        // Use the current date as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(IM.context(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonthOfYear, int selectedDayOfMonth) {

                et_date.setText(new StringBuilder().append(selectedDayOfMonth < 10 ? "0" : "").append(selectedDayOfMonth).append(".").append(selectedMonthOfYear + 1 < 10 ? "0" : "")
                        .append(selectedMonthOfYear + 1).append(".").append(selectedYear).toString());

            }
        }, year, month, day);

        // c holds the current time, so today is the latest date that can be picked.
        datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

        // set dialog title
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

    /**
     * Rebuilds the whole list on each callback; selected is indexed like activities, so index i
     * maps to activities.get(i).
     */
    @Override
    public void onItemsSelected(boolean[] selected) {

        selectedActivities.clear();
        for (int i = 0; i < selected.length; i++)
            if (selected[i])
                selectedActivities.add(activities.get(i));
    }

    /**
     * In create mode any filled field or choice counts as unsaved input; in edit mode any
     * difference from the loaded date, times, project name or activities does. Either case asks
     * for confirmation, otherwise the screen returns directly to WorkTimeModuleFragment.
     */
    private void navigateBack() {
        if ((workTimeId == null
                && (!TextUtils.isEmpty(et_date.getText().toString())
                || !TextUtils.isEmpty(et_from.getText().toString())
                || !TextUtils.isEmpty(et_to.getText().toString())
                || selectedProject != null
                || !selectedActivities.isEmpty()))
                || (workTimeId != null &&
                (!et_date.getText().toString().equals(editedWorkTime.getDay())
                        || !et_from.getText().toString().equals(editedWorkTime.getStartTime())
                        || !et_to.getText().toString().equals(editedWorkTime.getEndTime())
                        || !et_projects.getText().toString().equals(originalProjectName)
                        || areActivitiesModified()
                ))) {
            showBackDialog();
        } else {
            getActions().navigateTo(WorkTimeModuleFragment.newInstance(), true);
        }
    }

    /**
     * Compares sizes first, then checks that each selected name occurs among the originals. With
     * originals A, B, the selection B, A gives false, and A, C gives true.
     */
    private boolean areActivitiesModified() {

        if (selectedActivities.size() != originalSelectedActivities.size())
            return true;

        boolean isOriginalActivity;
        for (int i = 0; i < selectedActivities.size(); i++) {
            isOriginalActivity = false;
            for (WorkTimeActivity activityiInList : originalSelectedActivities) {
                if (activityiInList.getName().equals(selectedActivities.get(i)))
                    isOriginalActivity = true;
            }
            if (!isOriginalActivity)
                return true;
        }
        return false;
    }

    /**
     * The positive button, labelled with the cancel text, only closes the dialog, while the
     * negative one, labelled OK, discards the input and returns to WorkTimeModuleFragment.
     */
    private void showBackDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(IM.context());
        dialogBuilder.setTitle(IM.context().getResources().getString(R.string.work_time_back_action_dialog_title));
        dialogBuilder.setMessage(IM.context().getResources().getString(R.string.work_time_back_action_dialog_text));
        dialogBuilder.setPositiveButton(IM.context().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setNegativeButton(IM.context().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActions().navigateTo(WorkTimeModuleFragment.newInstance(), true);
            }
        });
        dialogBuilder.show();
    }


    /**
     * Delivered only between onResume and onPause, and runs the same unsaved-changes check as the
     * back button on the form.
     */
    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
        navigateBack();
    }
}
