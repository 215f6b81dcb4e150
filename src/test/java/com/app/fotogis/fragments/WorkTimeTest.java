/*
 * Drives the work time module end to end: it logs in, opens the hours screen from the bottom bar,
 * fills the add form through its pickers and saves. Each test then checks both the screen dumps
 * returned by Start.run and the WorkTime rows that DBFlow keeps locally. enter and rows are the
 * shared helpers, and logIn is public and static so that other test classes log in the same way.
 * The tests cover save, list, filter and delete; the overlap refusal and the discard dialog; an
 * offline entry kept under a local id that is replaced once it is edited online; and listing saved
 * entries after the backend server has stopped.
 */
package com.app.fotogis.fragments;

import com.app.fotogis.Start;
import com.app.fotogis.model.WorkTime;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.app.fotogis.fragments.LoginFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Work time through the bottom bar's hours button, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeTest {
    private final Start app = new Start();

    @After
    public void close() {
        app.close();
        backend.Server.stop();
    }

    /**
     * Starts the app and logs in with the seed account of project 10001; Home's screen.
     */
    public static String logIn(Start app) throws Exception {
        // Clears any user left by an earlier test before the app starts, so the login form is
        // reached.
        CurrentUserUtils.logout();
        app.launch();
        return LoginFragmentTest.logIn(app, "10001", "anna.nowak@example.com", "Fibre2024!", false);
    }

    /**
     * Fills the open form through its pickers, the project dialog's filter and the activities'
     * list, and saves; the screens of the save and after it.
     */
    private String enter(String day, String from, String to, String filter, String project, String activity) throws Exception {
        // Each step's dump overwrites the last, so only the screen after the save tap is kept
        // before the wait is added.
        String saved = "";
        // Each picker tap opens a dialog that set fills and button positive closes. The project
        // dialog is narrowed by typing its filter and then picked by name. With an empty filter
        // argument, the step types nothing after the command.
        for (String step : new String[]{"tap fragment_add_hours_et_date", "set " + day, "button positive",
                "tap fragment_add_hours_et_from", "set " + from, "button positive", "tap fragment_add_hours_et_to", "set " + to, "button positive",
                "tap fragment_add_hours_et_projects", "type filter " + filter, "pick " + project,
                "tap fragment_add_hours_sp_activities", "pick " + activity, "button positive", "tap add_hours_fragment_save_button"}) {
            saved = app.run(step);
        }
        // The save is answered asynchronously, so the wait adds the screen the app settles on,
        // which is the list after a save or the form after a refusal.
        return saved + app.run("wait");
    }

    private static List<WorkTime> rows() {
        // Reads every WorkTime row, with no filter on user or project.
        return SQLite.select().from(WorkTime.class).queryList();
    }

    @Test
    public void entriesAreSavedOnTheServerListedFilteredAndDeleted() throws Exception {
        logIn(app);
        app.run("tap bar_button_hours");
        app.run("wait");
        // Opening the form already shows the brigade filled in.
        shows("fragment_add_hours_et_brigade AppCompatEditText \"Brigade North\"", app.run("tap hours_module_fragment_add_button"));
        String list = enter("10.03.2025", "08:00", "12:30", "wola", "Wola backbone", "Excavation");
        shows("toast: Work time saved.", list);
        shows("\"10.03.2025\"\n  - TextView \"08:00 - 12:30\"\n  - TextView \"Excavation\"\n  - TextView \"Wola backbone\"\n  @edit_icon", list);
        app.run("tap hours_module_fragment_add_button");
        enter("11.03.2025", "07:00", "09:00", "mok", "Mokotów ring", "Travel");

        // The uppercase WOLA still keeps "Wola backbone", so the list filter ignores case.
        String filtered = app.run("type fragment_add_hours_filter WOLA");
        assertFalse(filtered, filtered.contains("Mokotów ring"));
        shows("Wola backbone", filtered);
        // Typing with no text clears the filter, and both entries come back.
        shows("Mokotów ring", app.run("type fragment_add_hours_filter"));

        // As the asserts below show, the trash icon at index 1 belongs to the Mokotów entry.
        shows("Delete this work time entry?", app.run("tap @trash_icon 1"));
        // The toast may appear in either dump, but the list check uses only the one taken after
        // the wait.
        String tapped = app.run("button positive"), after = app.run("wait");
        shows("toast: Work time deleted.", tapped + after);
        assertFalse(after, after.contains("Mokotów ring"));
        assertEquals(1, rows().size());
        // The local table is left with just the first entry's day.
        assertEquals("10.03.2025", rows().get(0).getDay());
    }

    @Test
    public void overlappingHoursShowTheConflictAndBackAsksBeforeDroppingTheForm() throws Exception {
        logIn(app);
        app.run("tap bar_button_hours");
        app.run("wait");
        app.run("tap hours_module_fragment_add_button");
        enter("10.03.2025", "08:00", "12:30", "", "Wola backbone", "Excavation");
        app.run("tap hours_module_fragment_add_button");
        // From 12:00 to 15:00 overlaps the saved 08:00 to 12:30 on the same day by half an hour,
        // so the save is refused, the form stays open and no second row is stored.
        String form = enter("10.03.2025", "12:00", "15:00", "", "Mokotów ring", "Splicing");
        shows("toast: These hours overlap with another entry.", form);
        shows("AddWorkTimeFragment", form);
        assertEquals(1, rows().size());

        // Positive here keeps the form open. The system back then asks again, and negative leaves
        // to the list.
        shows("Discard changes?", app.run("tap add_hours_fragment_back_button"));
        shows("AddWorkTimeFragment", app.run("button positive"));
        app.run("back");
        shows("WorkTimeModuleFragment", app.run("button negative"));
    }

    @Test
    public void entryMadeOfflineIsKeptLocallyAndSentWhenEditedOnline() throws Exception {
        logIn(app);
        app.run("tap bar_button_hours");
        app.run("wait");
        // Each network switch is followed by a wait so that the app has noticed it before the next
        // tap.
        app.run("network off");
        app.run("wait");
        app.run("tap hours_module_fragment_add_button");
        enter("11.03.2025", "07:00", "09:00", "", "Mokotów ring", "Travel");
        // The local id is kept to show that the online save later replaces it.
        String local = rows().get(0).getId();
        assertTrue(rows().get(0).isNotSynchronized());

        app.run("network on");
        app.run("wait");
        // While online, an entry that is not yet synchronized shows a disabled edit icon that only
        // explains itself.
        shows("toast: This entry is not synchronized yet and cannot be changed online.", app.run("tap @edit_icon_disabled 1"));
        app.run("network off");
        app.run("wait");
        // Offline the icon is enabled again. Opening the form and backing out returns to the list,
        // and reopening it shows the stored activity.
        app.run("tap @edit_icon 1");
        shows("WorkTimeModuleFragment", app.run("tap add_hours_fragment_back_button"));
        shows("MultiSpinner \"Travel\"", app.run("tap @edit_icon 1"));
        app.run("network on");
        app.run("wait");
        String saved = "";
        // With the form open, the network comes back, the end time moves to 10:00 and the save
        // goes out. The dumps are concatenated so that the toast can be found in any of them.
        for (String step : new String[]{"tap fragment_add_hours_et_to", "set 10:00", "button positive", "tap add_hours_fragment_save_button", "wait"}) saved += app.run(step);
        shows("toast: Work time updated.", saved);
        WorkTime sent = rows().get(0);
        // The online save leaves a row with a new id and no pending flag.
        assertFalse(sent.getId().equals(local) || sent.isNotSynchronized());
        assertEquals("10:00", sent.getEndTime());

        app.run("tap @trash_icon 1");
        shows("toast: Work time deleted.", app.run("button positive") + app.run("wait"));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void savedEntriesAreListedWhenTheServerCannotBeReached() throws Exception {
        logIn(app);
        app.run("tap bar_button_hours");
        app.run("wait");
        app.run("tap hours_module_fragment_add_button");
        enter("10.03.2025", "08:00", "12:30", "", "Wola backbone", "Excavation");
        app.run("tap bar_button_home");
        // The server stops only after leaving the hours screen, so reopening it cannot reach the
        // server and must list from the local rows without a loading animation left showing.
        backend.Server.stop();
        app.run("tap bar_button_hours");
        String list = app.run("wait");
        shows("\"10.03.2025\"\n  - TextView \"08:00 - 12:30\"\n  - TextView \"Excavation\"\n  - TextView \"Wola backbone\"", list);
        assertFalse(list, list.contains("activity_home_animation"));
    }
}
