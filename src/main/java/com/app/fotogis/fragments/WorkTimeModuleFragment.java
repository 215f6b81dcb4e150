/*
 * Shows the signed-in user's work-time entries for the current project code as rows in a table,
 * after refreshing the cached activity and project lists from the server. onCreateView starts a
 * chain: getWorkTimeActivities, then getWorkTimeProjects, then getWorkTime. Each step moves to the
 * next on success, on error and when offline, so the table is built from the local database in
 * each of those cases. initialized becomes true once the chain reaches getWorkTime. After that,
 * connection-change and synchronization events rebuild the rows. Each row's edit and delete
 * buttons depend on online state, the entry's sync state and its conflict flag, and the filter box
 * hides rows that do not match.
 */
package com.app.fotogis.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.fotogis.R;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.WorkTime;
import com.app.fotogis.model.WorkTimeActivity;
import com.app.fotogis.model.WorkTimeActivity_Table;
import com.app.fotogis.model.WorkTimeProject;
import com.app.fotogis.model.WorkTimeProject_Table;
import com.app.fotogis.model.WorkTime_Table;
import com.app.fotogis.modules.bus.events.ConnectionChangeEvent;
import com.app.fotogis.modules.bus.events.WorkTimeSynchronized;
import com.app.fotogis.modules.rest.Rest;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.app.fotogis.tools.Tools;
import com.google.gson.JsonObject;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkTimeModuleFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton addButton, back;
    private TableLayout tableLayout;
    private EditText filter;
    /**
     * Kept in a field only so onPause can dismiss a delete dialog that is still open; it always
     * holds the most recently built dialog.
     */
    private AlertDialog dialogDelete;
    /**
     * isLoading is set when getWorkTime starts a pass and cleared 200 ms after its UI runnables
     * run. initialized is set only by getWorkTimeProjects, once the table has been built for the
     * first time.
     */
    private boolean isLoading = false, initialized = false;

    static public WorkTimeModuleFragment newInstance() {
        return new WorkTimeModuleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hours_module, container, false);
        // findViews must run before setListeners, because setListeners attaches listeners to the
        // views it finds; getWorkTimeActivities then starts the load chain that fills the table.
        findViews(view);
        setListeners();
        getWorkTimeActivities();

        if (CurrentUserUtils.getUser() != null) {
            // Counts this user's entries for the current project code whose conflict flag is set.
            // Any count above zero shows one global toast. The count reads the local database as
            // it stands when the view is created, not after the refresh chain finishes.
            long conflictCount = SQLite.select(Method.count())
                    .from(WorkTime.class)
                    .where(WorkTime_Table.userEmail.eq(CurrentUserUtils.getUser().getEmail()))
                    .and(WorkTime_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode()))
                    .and(WorkTime_Table.hasConflict.eq(true))
                    .count();

            if (conflictCount > 0) {
                Tools.showToast(getContext(),
                        IM.context().getResources().getString(R.string.work_time_hours_conflict_global));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so the @Subscribe handlers
        // below receive events only while the fragment is resumed.
        EventBus.getDefault().register(this);
        if (getActions() != null) {
            getActions().bottomBar().show();
        }
    }

    /**
     * First link of the load chain, and the only place the loading animation is shown (only when
     * online). getWorkTime's UI runnables hide it. With no signed-in user nothing runs, and
     * initialized stays false.
     */
    private void getWorkTimeActivities() {
        if (CurrentUserUtils.getUser() != null) {
            if (Rest.isDeviceOnline(false)) {
                if (getActions() != null) {
                    getActions().showAnimation();
                }
                Observable<List<JsonObject>> observable = Rest.getRest().getWorkTimeActivities();
                observable.subscribeOn(Schedulers.single())
                        .map(workTimeActivities -> workTimeActivities);

                // The cached activities are replaced completely: rows for this project code and
                // rows with no project code are deleted, then the server list is inserted. An
                // empty response leaves the cache empty. On error the cached activities are used,
                // as offline.
                observable.subscribe(workTimeActivities -> {
                            // The user is checked again because the response can arrive after
                            // sign-out. If it is null by then, the chain stops here and the table
                            // is not filled.
                            if (CurrentUserUtils.getUser() != null) {
                                SQLite.delete().from(WorkTimeActivity.class)
                                        .where(WorkTimeActivity_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode())).execute();
                                SQLite.delete().from(WorkTimeActivity.class)
                                        .where(WorkTimeActivity_Table.projectCode.isNull()).execute();

                                for (JsonObject obj : workTimeActivities) {
                                    WorkTimeActivity workTimeActivity = new WorkTimeActivity();
                                    // The project code comes from the current user, not from the
                                    // response, so every inserted activity is tied to the project
                                    // the user is working in now. Only id and name are read from
                                    // each object.
                                    workTimeActivity.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                                    workTimeActivity.setId(obj.get("id").getAsString());
                                    workTimeActivity.setName(obj.get("name").getAsString());
                                    workTimeActivity.insert();
                                }
                                getWorkTimeProjects();
                            }
                        },
                        throwable -> {
                            Log.e("observable work time a", throwable.toString());
                            getWorkTimeProjects();
                        });
            } else {
                getWorkTimeProjects();
            }
        }
    }

    /**
     * Second link of the chain, called only from getWorkTimeActivities. It replaces cached
     * projects the same way activities are replaced, and also stores each project's internalId as
     * a long.
     */
    private void getWorkTimeProjects() {
        if (CurrentUserUtils.getUser() != null) {
            if (Rest.isDeviceOnline(false)) {
                Observable<List<JsonObject>> observable = Rest.getRest().getWorkTimeProjects();
                observable.subscribeOn(Schedulers.single())
                        .map(workTimeProjects -> workTimeProjects);

                observable.subscribe(workTimeProjects -> {
                            if (CurrentUserUtils.getUser() != null) {
                                SQLite.delete().from(WorkTimeProject.class)
                                        .where(WorkTimeProject_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode())).execute();
                                SQLite.delete().from(WorkTimeProject.class)
                                        .where(WorkTimeProject_Table.projectCode.isNull()).execute();

                                for (JsonObject obj : workTimeProjects) {
                                    WorkTimeProject project = new WorkTimeProject();
                                    project.setProjectCode(CurrentUserUtils.getUser().getProjectCode());
                                    project.setId(obj.get("id").getAsString());
                                    project.setName(obj.get("name").getAsString());
                                    project.setInternalId(obj.get("internalId").getAsLong());
                                    project.insert();
                                }
                                // false skips clearTableLayout, because on this first build the
                                // freshly inflated table holds only its layout children.
                                // initialized is set after the rows are queued, so events that
                                // arrive earlier do not start a second load.
                                getWorkTime(false);
                                initialized = true;
                            }
                        },
                        throwable -> {
                            Log.e("observable work time p", throwable.toString());
                            // On error the cached projects and entries are listed, as offline.
                            if (getActivity() != null) {
                                getWorkTime(false);
                                initialized = true;
                            }
                        });
            } else {
                getWorkTime(false);
                initialized = true;
            }
        }
    }

    /**
     * Reads this user's entries for the current project code, newest day first and, within a day,
     * latest start time first (false means descending). Each entry is posted to the UI thread as
     * one row.
     */
    private void getWorkTime(boolean refresh) {
        // A call made while a pass is running is dropped, not queued. For example, a sync event
        // that arrives within 200 ms of the last row being posted does nothing.
        if (isLoading == false && CurrentUserUtils.getUser() != null) {
            isLoading = true;
            List<WorkTime> workTimes = SQLite.select()
                    .from(WorkTime.class)
                    .where(WorkTime_Table.userEmail.eq(CurrentUserUtils.getUser().getEmail()))
                    .and(WorkTime_Table.projectCode.eq(CurrentUserUtils.getUser().getProjectCode()))
                    .orderBy(WorkTime_Table.day, false)
                    .orderBy(WorkTime_Table.startTime, false)
                    .queryList();

            // On a rebuild, the existing rows are removed first so entries are not listed twice.
            // clearTableLayout keeps the table's first two children.
            if (refresh) {
                clearTableLayout();
            }

            for (WorkTime wt : workTimes) {
                // One runnable is posted per entry. Each one adds its row, hides the animation and
                // schedules isLoading to clear after 200 ms. With three entries, three resets are
                // scheduled, and the flag clears 200 ms after the first runnable runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupTable(wt);
                        if (getActions() != null) {
                            getActions().hideAnimation();
                        }
                        // The Handler is created inside runOnUiThread, so it is bound to the main
                        // looper and the delayed reset runs on the UI thread.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                            }
                        }, 200);
                    }
                });
            }
            // With no entries, no row runnables exist. This runnable is then the only path that
            // hides the animation and clears isLoading. Without it, every later refresh would be
            // skipped.
            if (workTimes.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActions() != null) {
                            getActions().hideAnimation();
                        }
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                            }
                        }, 200);
                    }
                });
            }
        }
    }

    /**
     * Builds one row and appends it to the table. Children 0 to 3 are the day, the time span, the
     * activities and the project name, and filterTable reads them by those positions. Delete and
     * edit are both inserted at index 4, so edit ends up before delete.
     */
    private void setupTable(final WorkTime workTime) {
        final TextView day = new TextView(IM.context());
        TextView times = new TextView(IM.context());
        TextView activities = new TextView(IM.context());
        TextView projects = new TextView(IM.context());
        final ImageButton delete = new ImageButton(IM.context());
        final ImageButton edit = new ImageButton(IM.context());

        final TableRow tr = new TableRow(IM.context());

        day.setText(workTime.getDay());
        day.setPadding(6, 16, 6, 16);
        day.setTextColor(Color.WHITE);
        tr.addView(day, 0);

        times.setText(workTime.getStartTime() + " - " + workTime.getEndTime());
        times.setPadding(6, 16, 6, 16);
        times.setTextColor(Color.WHITE);
        tr.addView(times, 1);

        String activitiesString = TextUtils.join(", ", workTime.getActivitiesList());
        // Text longer than 13 characters is cut to its first 10 plus "...", so the cell shows at
        // most 13. For example, "Drilling, Survey" (16 characters) becomes "Drilling, ...", while
        // a 13-character text is kept whole.
        if (activitiesString.length() > 13) {
            activitiesString = activitiesString.substring(0, 10) + "...";
        }

        activities.setText(activitiesString);
        activities.setPadding(6, 16, 6, 16);
        activities.setTextColor(Color.WHITE);
        tr.addView(activities, 2);

        // The name is looked up by id in the cached projects without filtering by project code. If
        // no project matches, the cell stays empty but is still added, so the column positions
        // hold.
        WorkTimeProject currProject = SQLite.select().from(WorkTimeProject.class)
                .where(WorkTimeProject_Table.id.eq(workTime.getProjectId())).querySingle();
        if (currProject != null) {
            projects.setText(currProject.getName());
        }

        projects.setPadding(6, 16, 6, 16);
        projects.setTextColor(Color.WHITE);
        tr.addView(projects, 3);

        // Delete button cases. Online, unsynced with a conflict: red icon, deletable. Online,
        // unsynced without a conflict: disabled icon and a not-synchronized toast. Online and
        // synced: normal icon, deletable. Offline and unsynced: normal icon, deletable. Offline
        // and synced: disabled icon and an offline toast. The online state is read when the row is
        // built, and a ConnectionChangeEvent rebuilds the rows.
        if (Rest.isDeviceOnline(false)) {
            if (workTime.isNotSynchronized()) {
                if (workTime.hasConflict()) {
                    delete.setImageResource(R.drawable.trash_icon_red);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(workTime, tr);
                        }
                    });
                } else {
                    delete.setImageResource(R.drawable.trash_icon_disabled_default);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tools.showToast(getContext(),
                                    IM.context().getResources().getString(R.string.work_time_not_synchronized));
                        }
                    });
                }
            } else {
                delete.setImageResource(R.drawable.trash_icon);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(workTime, tr);
                    }
                });
            }
        } else {
            if (workTime.isNotSynchronized()) {
                delete.setImageResource(R.drawable.trash_icon);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(workTime, tr);
                    }
                });
            } else {
                delete.setImageResource(R.drawable.trash_icon_disabled_default);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.showToast(getContext(),
                                IM.context().getResources().getString(R.string.work_time_offline));
                    }
                });
            }
        }
        delete.setBackgroundColor(Color.TRANSPARENT);
        delete.setPadding(0, 0, 0, 0);
        tr.addView(delete, 4);

        // Edit uses the same five cases as delete. Each enabled case opens AddWorkTimeFragment
        // with this entry's id.
        if (Rest.isDeviceOnline(false)) {
            if (workTime.isNotSynchronized()) {
                if (workTime.hasConflict()) {
                    edit.setImageResource(R.drawable.edit_icon_red);
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActions() != null) {
                                getActions().navigateTo(AddWorkTimeFragment.newInstance(workTime.getId()), true);
                            }
                        }
                    });
                } else {
                    edit.setImageResource(R.drawable.edit_icon_disabled);
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tools.showToast(getContext(),
                                    IM.context().getResources().getString(R.string.work_time_not_synchronized));
                        }
                    });
                }
            } else {
                edit.setImageResource(R.drawable.edit_icon);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActions() != null) {
                            getActions().navigateTo(AddWorkTimeFragment.newInstance(workTime.getId()), true);
                        }
                    }
                });
            }
        } else {
            if (workTime.isNotSynchronized()) {
                edit.setImageResource(R.drawable.edit_icon);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActions() != null) {
                            getActions().navigateTo(AddWorkTimeFragment.newInstance(workTime.getId()), true);
                        }
                    }
                });
            } else {
                edit.setImageResource(R.drawable.edit_icon_disabled);
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.showToast(getContext(),
                                IM.context().getResources().getString(R.string.work_time_offline));
                    }
                });
            }
        }

        edit.setBackgroundColor(Color.TRANSPARENT);
        edit.setPadding(0, 0, 0, 0);
        // Inserting at index 4 places edit ahead of the delete button added earlier; the four text
        // columns keep positions 0 to 3.
        tr.addView(edit, 4);

        tableLayout.addView(tr);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialogDelete != null && dialogDelete.isShowing()) {
            dialogDelete.dismiss();
        }
        // Unregistering here balances the register call in onResume.
        EventBus.getDefault().unregister(this);
    }

    private void findViews(View view) {
        addButton = (ImageButton) view.findViewById(R.id.hours_module_fragment_add_button);
        tableLayout = (TableLayout) view.findViewById(R.id.fragment_hours_module_table);
        back = (ImageButton) view.findViewById(R.id.hours_module_fragment_back_button);
        filter = (EditText) view.findViewById(R.id.fragment_add_hours_filter);
    }

    private void setListeners() {
        addButton.setOnClickListener(this);
        back.setOnClickListener(this);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty filter makes every row visible again. Any other text runs filterTable,
                // which checks every row against the full current text.
                if (s.length() == 0) {
                    showAllItemsInTable();
                } else {
                    filterTable();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button opens AddWorkTimeFragment with no id, the same fragment that the edit
            // buttons open with an entry's id.
            case R.id.hours_module_fragment_add_button:
                if (getActions() != null) {
                    getActions().navigateTo(AddWorkTimeFragment.newInstance(), true);
                }
                break;
            case R.id.hours_module_fragment_back_button:
                if (getActions() != null) {
                    getActions().navigateTo(HomeFragment.newInstance(), true);
                }
                break;
        }
    }

    /**
     * Whether the entry is unsynced is read from the object captured when the row was built.
     * Unsynced entries are deleted only from the local database and their row is removed at once.
     * Synced entries are deleted on the server first. The local row and the table row are removed
     * only on HTTP 200; any other code, or a failure, shows the general error toast and leaves
     * both in place.
     */
    private void showDeleteDialog(final WorkTime workTime, final TableRow row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.work_time_delete_question);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (workTime.isNotSynchronized()) {
                    SQLite.delete().from(WorkTime.class)
                            .where(WorkTime_Table.id.eq(workTime.getId())).execute();
                    Tools.showToast(getContext(), IM.context().getResources().getString(R.string.work_time_deleted));
                    tableLayout.removeView(row);
                } else {
                    Rest.getRest().deleteWorkTime(workTime.getId()).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response != null && response.code() == 200) {
                                SQLite.delete().from(WorkTime.class)
                                        .where(WorkTime_Table.id.eq(workTime.getId())).execute();
                                Tools.showToast(getContext(),
                                        IM.context().getResources().getString(R.string.work_time_deleted));
                                tableLayout.removeView(row);
                            } else {
                                Tools.showToast(getContext(),
                                        IM.context().getResources().getString(R.string.GENERAL_REQUEST_ERROR_INFO));
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                            Tools.showToast(getContext(),
                                    IM.context().getResources().getString(R.string.GENERAL_REQUEST_ERROR_INFO));
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Stored in dialogDelete so that onPause can dismiss it.
        dialogDelete = builder.create();
        dialogDelete.show();
    }

    private void showAllItemsInTable() {
        // Starts at child 1, so child 0 is never hidden or shown. Children that are not TableRows
        // are skipped.
        for (int i = 1; i < tableLayout.getChildCount(); i++) {
            if (tableLayout.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) tableLayout.getChildAt(i);
                row.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the child at index 2 and recurses until only two children remain. For example, with
     * five rows after the first two children, it recurses five times. The recursion depth grows
     * with the number of rows removed.
     */
    private void clearTableLayout() {
        if (tableLayout.getChildCount() > 2) {
            TableRow row = (TableRow) tableLayout.getChildAt(2);
            tableLayout.removeView(row);
            clearTableLayout();
        }
    }

    /**
     * A row stays visible if any of its four text columns contains the filter text, ignoring case.
     * For example, the filter "16" keeps a row whose time reads "08:00 - 16:00".
     */
    private void filterTable() {
        for (int i = 1; i < tableLayout.getChildCount(); i++) {
            if (tableLayout.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) tableLayout.getChildAt(i);
                TextView day = (TextView) row.getChildAt(0);
                TextView time = (TextView) row.getChildAt(1);
                TextView activity = (TextView) row.getChildAt(2);
                TextView project = (TextView) row.getChildAt(3);

                if (day.getText().toString().toLowerCase().contains(filter.getText().toString().toLowerCase()) ||
                        time.getText().toString().toLowerCase().contains(filter.getText().toString().toLowerCase()) ||
                        activity.getText().toString().toLowerCase().contains(filter.getText().toString().toLowerCase()) ||
                        project.getText().toString().toLowerCase().contains(filter.getText().toString().toLowerCase())) {
                    row.setVisibility(View.VISIBLE);
                } else {
                    row.setVisibility(View.GONE);
                }
            }
        }
    }

    @Subscribe
    public void onConnectionChangeEvent(ConnectionChangeEvent event) {
        // Rows are rebuilt only after the first load has finished, so an event during the initial
        // chain cannot start a second, parallel load. refresh=true clears the old rows first, and
        // the button states are worked out again for the new online state.
        if (initialized) {
            getWorkTime(true);
        }
    }

    @Subscribe
    public void onWorkTimeSynchronized(WorkTimeSynchronized event) {
        // A finished synchronization can change entries' sync and conflict flags in the database,
        // so the rows are rebuilt from there with refresh=true.
        if (initialized) {
            getWorkTime(true);
        }
    }
}
