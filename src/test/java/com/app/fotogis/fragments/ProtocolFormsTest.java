/*
 * Tests the ALB form (the pdf screens) and the NOKIA form (the nokia_protocol screens) by driving
 * them with text commands. It then checks the JSON fields and files that backend.Server received
 * and the rows DBFlow stored. open logs into a project and sets a device location before tapping
 * the protocol bar button. satellite, photoFromCamera and leaveAndReopen each walk through other
 * screens and come back to the form. shaken gathers the views that have animations recorded by
 * Robolectric and clears them, so each call reports only views marked since the previous call.
 * fresh stops the server and logs out before each test, and close closes the app and stops the
 * server after it.
 */
package com.app.fotogis.fragments;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.app.fotogis.Start;
import com.app.fotogis.interfaces.ActivityInterface;
import com.app.fotogis.model.NokiaProtocol;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ALB and NOKIA protocol forms driven through the app's screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolFormsTest {
    /**
     * The fourteen check point ids of the NOKIA form. Tests pick an answer by i % 3, so 1_1 gets
     * "0", 1_2 gets "1", 1_3 gets "nd", 2_1 gets "0" again, and so on.
     */
    private static final String[] CHECKS = {"1_1", "1_2", "1_3", "2_1", "2_2", "2_3", "2_4", "3_1", "3_2", "4_1", "4_2", "5_1", "5_2", "5_3"};
    /**
     * The four leading bytes every saved signature file must start with.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private final Start app = new Start();

    @Before
    public void fresh() {
        backend.Server.stop();
        // Logs out the stored user so each test reaches login and picks its own account.
        CurrentUserUtils.logout();
    }

    @After
    public void close() {
        app.close();
        backend.Server.stop();
    }

    @Test
    public void albFormSendsEveryPart() throws Exception {
        openAlb();
        // Each entry is "viewSuffix jsonKey". The typed text is the JSON key itself, e.g. "place
        // place" types "place" into fragment_pdf_place, so each sent field must equal its own key.
        String[] texts = {"construction_site constructionSite", "place place", "work_description workDescription", "on_behalf onBehalf",
                "temperature temperature", "services services", "remarks remarks", "place_date placeDate", "client client", "foreman_name foremanName",
                "skilled_worker1_name skilledWorker1Name", "skilled_worker2_name skilledWorker2Name", "skilled_worker3_name skilledWorker3Name",
                "other_name otherName", "other_machine1_name otherMachine1Name", "other_machine2_name otherMachine2Name",
                "other_machine3_name otherMachine3Name", "weather_name weatherName"};
        // Number field i gets the text i + ".5", e.g. index 0 gets "0.5" and index 17 gets "17.5".
        // Every value differs, so two fields swapped on the way to the server would fail.
        String[] numbers = {"KM_travelled KMTravelled", "foreman_hours foremanHours", "skilled_worker1_hours skilledWorker1Hours",
                "skilled_worker2_hours skilledWorker2Hours", "skilled_worker3_hours skilledWorker3Hours", "other_hours otherHours", "excavator excavator",
                "truck truck", "vibratory_plate vibratoryPlate", "tamper tamper", "low_loader lowLoader", "transporter transporter", "cutter cutter",
                "wheel_loader wheelLoader", "cable_trailer cableTrailer", "other_machine1_value otherMachine1Value",
                "other_machine2_value otherMachine2Value", "other_machine3_value otherMachine3Value"};
        photoFromCamera("pdf");
        // Each date or time picker is confirmed with its positive button, so date, start and end
        // of work take the picker's current values.
        run("tap fragment_pdf_radio_report", "tap fragment_pdf_other", "tap fragment_pdf_add", "tap fragment_pdf_add", "tap fragment_pdf_add",
                "tap fragment_pdf_chb_morning", "tap fragment_pdf_chb_evening", "tap fragment_pdf_date", "button positive",
                "tap fragment_pdf_start_of_work", "button positive", "tap fragment_pdf_end_of_work", "button positive");
        for (String t : texts) run("type fragment_pdf_" + t);
        // The view suffix is the part before the space, and the typed value depends only on the
        // index.
        for (int i = 0; i < numbers.length; i++) run("type fragment_pdf_" + numbers[i].split(" ")[0] + " " + i + ".5");
        for (String kind : new String[]{"signature", "signature_contractor"}) {
            // Both signatures are drawn and saved, so both files exist when the form is sent.
            run("tap fragment_pdf_" + kind + "_ibtn", "draw fragment_signature_drawable_view", "tap fragment_signature_save_button");
        }
        // the map's place search: a query without a match leaves no row to tap
        run("tap fragment_pdf_satellite_ibtn", "type fragment_whirly_map_search krak", "wait");
        // Typing a query with no match must leave the place row off the screen.
        assertFalse(run("type fragment_whirly_map_search krakx", "wait").contains("Kraków, Poland"));
        // Picking the found row moves the map there; the coordinates checked below come from this
        // place.
        run("type fragment_whirly_map_search krak", "wait", "tap Kraków, Poland", "wait");
        satellite("pdf");
        // A successful send returns to HomeFragment.
        assertTrue(run("tap fragment_pdf_save_button", "wait").contains("/ HomeFragment"));
        assertEquals("Protocol sent.", ShadowToast.getTextOfLatestToast());

        // The first protocol the server stored; this test sends only one.
        JsonObject sent = backend.Server.protocols().get(0), fields = sent.getAsJsonObject("fields");
        assertEquals("ALB", sent.get("type").getAsString());
        for (String t : texts) assertEquals(t.split(" ")[1], fields.get(t.split(" ")[1]).getAsString());
        for (int i = 0; i < numbers.length; i++) assertEquals(i + ".5", fields.get(numbers[i].split(" ")[1]).getAsString());
        // Joins six values into one string so a single assert shows them all.
        assertEquals("REPORT OTHER true true 50.0647 19.945", String.join(" ", str(fields, "type"), str(fields, "weather"),
                str(fields, "morning"), str(fields, "evening"), str(fields, "latitude"), str(fields, "longitude")));
        // Only the formats are checked, because the picker defaults depend on the clock:
        // dd.mm.yyyy for the date and hh:mm for the times.
        assertTrue(str(fields, "date").matches("\\d\\d\\.\\d\\d\\.\\d{4}") && str(fields, "startOfWork").matches("\\d\\d:\\d\\d"));
        assertTrue(str(fields, "endOfWork").matches("\\d\\d:\\d\\d") && !str(fields, "device").isEmpty());
        assertEquals(SQLite.select().from(Photo.class).querySingle().getUuid(), str(fields, "attachments[0]"));
        // 18 texts + 18 numbers + 11 others (type, weather, morning, evening, latitude, longitude,
        // date, startOfWork, endOfWork, device, attachments[0]) = 47, so no unexpected field is
        // sent.
        assertEquals(texts.length + numbers.length + 11, fields.size());
        JsonObject files = sent.getAsJsonObject("files");
        // The files object maps part names to file paths, and it holds exactly these three.
        assertEquals(new TreeSet<>(Arrays.asList("satelliteViewImage", "editorSignature1", "ownerSignature1")), files.keySet());
        for (String f : new String[]{"editorSignature1", "ownerSignature1"}) {
            // Reads each signature file the server stored and compares its first four bytes with
            // PNG.
            assertArrayEquals(PNG, Arrays.copyOf(Files.readAllBytes(new File(str(files, f)).toPath()), 4));
        }
        // A sent protocol is marked finished locally.
        assertTrue(SQLite.select().from(Protocol.class).querySingle().isFinished());
    }

    @Test
    public void nokiaFormSendsItsWorCheckPointsAndPhoto() throws Exception {
        openNokia();
        run("tap fragment_nokia_protocol_et_date", "button positive");
        satellite("nokia_protocol");
        // The form was opened at 52.2297 21.0122, so the WOR list must hold entries near there
        // (WOR-1005) and not those near the other test's place (WOR-2001).
        String list = run("tap fragment_nokia_protocol_et_wor");
        assertTrue(list.contains("WOR-1005") && !list.contains("WOR-2001"));
        // The filter is typed in lower case and must still match. Picking the entry fills region
        // and address from it.
        String form = run("type filter wor-100", "wait", "pick WOR-1003");
        assertTrue(form.contains("et_region AppCompatEditText \"mazowieckie\"") && form.contains("et_adres AppCompatEditText \"ul. Koszykowa 61, Warszawa\""));
        for (int i = 0; i < CHECKS.length; i++) {
            // Taps the answer button for the check point (suffix 0, 1 or nd) and types a remark
            // naming the point.
            run("tap fragment_nokia_protocol_" + CHECKS[i] + "_radio_group_" + new String[]{"0", "1", "nd"}[i % 3],
                    "type fragment_nokia_protocol_" + CHECKS[i] + "_remarks remark " + CHECKS[i]);
        }
        photoFromCamera("nokia_protocol");
        assertTrue(run("tap fragment_nokia_protocol_save_button", "wait").contains("/ HomeFragment"));
        assertEquals("Protocol sent.", ShadowToast.getTextOfLatestToast());

        JsonObject sent = backend.Server.protocols().get(0), fields = sent.getAsJsonObject("fields");
        // WOR, region, company and team come from the picked entry. The map was saved without
        // moving, so latitude and longitude equal the location open set.
        assertEquals("NOKIA WOR-1003 mazowieckie Netkop S.A. Ekipa 7 52.2297 21.0122", String.join(" ", sent.get("type").getAsString(),
                str(fields, "WOR"), str(fields, "region"), str(fields, "company"), str(fields, "team"), str(fields, "latitude"), str(fields, "longitude")));
        for (int i = 0; i < CHECKS.length; i++) {
            assertEquals(new String[]{"0", "1", "nd"}[i % 3], str(fields, "type_" + CHECKS[i] + "_result"));
            assertEquals("remark " + CHECKS[i], str(fields, "type_" + CHECKS[i] + "_remarks"));
        }
        assertEquals(SQLite.select().from(Photo.class).querySingle().getUuid(), str(fields, "attachments[0]"));
        // 28 fields come from the check points, two each, and ten others, seven of which are
        // checked above.
        assertEquals(38, fields.size());
        // The NOKIA form sends only the satellite image as a file.
        assertEquals("[satelliteViewImage]", sent.getAsJsonObject("files").keySet().toString());
    }

    @Test
    public void albValidationShakesEachMissingFieldAndAFailedSendKeepsTheForm() throws Exception {
        openAlb();
        // On an empty form every required view shakes. The expected list is in TreeSet order, not
        // screen order.
        run("tap fragment_pdf_save_button");
        assertEquals("[fragment_pdf_chb_evening, fragment_pdf_chb_morning, fragment_pdf_client, fragment_pdf_construction_site, fragment_pdf_date, "
                + "fragment_pdf_place, fragment_pdf_place_date, fragment_pdf_radio_group1, fragment_pdf_satellite_ibtn, fragment_pdf_work_description]", shaken());
        // Fills every required part except the evening box and the map.
        run("tap fragment_pdf_radio_diary", "type fragment_pdf_construction_site Site", "type fragment_pdf_place Krakow", "tap fragment_pdf_date",
                "button positive", "type fragment_pdf_work_description Poles", "tap fragment_pdf_chb_morning", "type fragment_pdf_place_date Krakow",
                "type fragment_pdf_client City", "tap fragment_pdf_save_button");
        // Only the two parts left out remain shaking.
        assertEquals("[fragment_pdf_chb_evening, fragment_pdf_satellite_ibtn]", shaken());
        run("tap fragment_pdf_chb_evening", "tap fragment_pdf_satellite_ibtn", "wait");
        satellite("pdf");
        // With the server stopped, the form passes validation and then the send fails.
        backend.Server.stop();
        String screen = run("tap fragment_pdf_save_button", "wait");
        // A failed send keeps the form with its typed text.
        assertTrue(screen.contains("/ PDFFragment") && screen.contains("\"Site\""));
        assertEquals("The protocol could not be sent.", ShadowToast.getTextOfLatestToast());
        // Nothing shook, so the failure came from sending and not from validation.
        assertEquals("[]", shaken());
    }

    @Test
    public void nokiaValidationShakesEachMissingAnswer() throws Exception {
        openNokia();
        List<String> all = new ArrayList<>(Arrays.asList("fragment_nokia_protocol_et_date", "fragment_nokia_protocol_et_wor", "fragment_nokia_protocol_satellite_ibtn"));
        // Each check point adds its answer group and its remarks, so 3 + 28 = 31 views are
        // expected to shake.
        for (String c : CHECKS) all.addAll(Arrays.asList("fragment_nokia_protocol_" + c + "_radio_group", "fragment_nokia_protocol_" + c + "_remarks"));
        run("tap fragment_nokia_protocol_save_button");
        assertEquals(new TreeSet<>(all).toString(), shaken());
        run("tap fragment_nokia_protocol_et_date", "button positive");
        for (String c : CHECKS) {
            // Leaves out exactly one answer (2_4) and one remark (3_2). WOR and the map are never
            // set.
            if (!c.equals("2_4")) run("tap fragment_nokia_protocol_" + c + "_radio_group_1");
            if (!c.equals("3_2")) run("type fragment_nokia_protocol_" + c + "_remarks ok");
        }
        run("tap fragment_nokia_protocol_save_button");
        assertEquals("[fragment_nokia_protocol_2_4_radio_group, fragment_nokia_protocol_3_2_remarks, fragment_nokia_protocol_et_wor, "
                + "fragment_nokia_protocol_satellite_ibtn]", shaken());
        // A form that fails validation sends nothing to the server.
        assertTrue(backend.Server.protocols().isEmpty());
    }

    @Test
    public void albDraftIsResumedOrClosed() throws Exception {
        openAlb();
        run("type fragment_pdf_construction_site First");
        // Leaving keeps the form as a draft, and opening the protocol again asks whether to
        // continue it.
        assertTrue(leaveAndReopen().contains("Continue it?"));
        // Refusing gives an empty form, and the first draft is closed.
        assertTrue(run("button negative").contains("construction_site AppCompatEditText \"\""));
        run("type fragment_pdf_construction_site Second");
        leaveAndReopen();
        // Accepting resumes the draft with its text.
        assertTrue(run("button positive").contains("\"Second\""));
        // Going back from the form asks before closing the protocol.
        assertTrue(run("back").contains("Leave and close this protocol?"));
        assertTrue(run("button positive").contains("\"Second\""));
        // The form's own back button asks again, and the negative answer reaches Home.
        run("tap fragment_pdf_back_button");
        assertTrue(run("button negative").contains("/ HomeFragment"));
        // With no open draft left, tapping the protocol button must not ask to continue.
        assertFalse(run("tap bar_button_protocol", "wait").contains("Continue it?"));
        List<Protocol> rows = SQLite.select().from(Protocol.class).queryList();
        // The first two protocols, closed above, count as finished. The third is the one just
        // opened and is unfinished.
        assertEquals("[true, true, false]", finished(rows));
        // The closed first draft keeps the text typed before it was closed.
        assertEquals("First", rows.get(0).getConstructionSite());
    }

    @Test
    public void nokiaDraftResumesWithTheWorListNearItsPlace() throws Exception {
        openNokia();
        // The WOR list needs a place on the map before it opens.
        assertTrue(run("tap fragment_nokia_protocol_et_wor").contains("Choose the location on the map first."));
        // Moves the device to 50.0614 19.9366. The first map tap asks for permission, and the
        // second opens the map once permission is granted.
        run("location 50.0614 19.9366", "tap fragment_nokia_protocol_satellite_ibtn", "grant", "tap fragment_nokia_protocol_satellite_ibtn", "wait");
        satellite("nokia_protocol");
        assertTrue(leaveAndReopen().contains("Continue it?"));
        run("button positive", "wait");
        String list = run("tap fragment_nokia_protocol_et_wor");
        // After resuming, the list is built around the draft's saved place, so entries near it
        // appear.
        assertTrue(list.contains("WOR-2001") && list.contains("WOR-2002"));
        // Resuming reuses the draft row instead of adding a second one.
        assertEquals(1, SQLite.select().from(NokiaProtocol.class).queryList().size());
    }

    @Test
    public void signatureIsSavedOnlyWhenDrawn() throws Exception {
        openAlb();
        // Signature files are written to the app's external Pictures folder, named by the
        // protocol's id.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        int id = SQLite.select().from(Protocol.class).querySingle().getId();
        run("tap fragment_pdf_signature_ibtn");
        // Saving with nothing drawn is refused.
        assertTrue(run("tap fragment_signature_save_button").contains("Please sign first."));
        // Reset clears the drawing, so saving is refused again and no file is written.
        assertTrue(run("draw fragment_signature_drawable_view", "tap fragment_signature_button_reset_drawable", "tap fragment_signature_save_button")
                .contains("Please sign first."));
        assertFalse(new File(dir, "signature_" + id + ".png").exists());
        // A drawn signature is saved and the form shows its image.
        assertTrue(run("draw fragment_signature_drawable_view", "tap fragment_signature_save_button").contains("fragment_pdf_signature_image"));
        assertArrayEquals(PNG, Arrays.copyOf(Files.readAllBytes(new File(dir, "signature_" + id + ".png").toPath()), 4));
        assertTrue(run("tap fragment_pdf_signature_contractor_ibtn", "draw fragment_signature_drawable_view").contains("Signature of the contractor"));
        // Going back after drawing discards the contractor's drawing.
        assertTrue(run("tap fragment_signature_back_button").contains("fragment_pdf_signature_contractor_ibtn"));
        Protocol row = SQLite.select().from(Protocol.class).querySingle();
        // Only the first signature is flagged and written; the contractor's flag is false and its
        // file is absent.
        assertTrue(row.hasSignature() && !row.hasConstructorSignature() && !new File(dir, "signatureContractor_" + id + ".png").exists());
    }

    private void openAlb() throws Exception {
        // Project 10002 leads to the ALB form.
        open("10002 jan.kowalski@example.com Lampa2024!");
    }

    private void openNokia() throws Exception {
        // Project 10001 leads to the NOKIA form.
        open("10001 anna.nowak@example.com Fibre2024!");
    }

    private void open(String account) throws Exception {
        String[] a = account.split(" ");
        app.launch();
        LoginFragmentTest.logIn(app, a[0], a[1], a[2], false);
        // The location is set before the form opens, so the form's place and the WOR list start
        // from it.
        run("location 52.2297 21.0122", "tap bar_button_protocol", "wait");
    }

    /** From the map (open) through the editor back to the form, whose satellite image then shows. */
    private void satellite(String form) throws Exception {
        // When the map is not already showing, the first tap raises the permission request, which
        // is granted before tapping again.
        if (!app.screen().contains("/ WhirlyMapFragment")) run("tap fragment_" + form + "_satellite_ibtn", "grant", "tap fragment_" + form + "_satellite_ibtn", "wait");
        // Map save leads to the photo editor, whose save returns to the form, which must then show
        // the satellite image.
        assertTrue(run("tap fragment_whirly_map_save_button", "wait", "tap fragment_edit_photo_doodle_save_button", "wait").contains("fragment_" + form + "_satellite_image"));
    }

    /** A photo taken for the protocol: camera, wizard, back to the form. */
    private void photoFromCamera(String form) throws Exception {
        run("tap fragment_" + form + "_photos_ibtn", "tap pdf_fragment_photos_camera_btn");
        // Permission is asked only once per test, so it is granted only when the screen shows the
        // request.
        if (app.screen().contains("permission request")) run("grant", "tap pdf_fragment_photos_camera_btn");
        // Takes the picture and answers the wizard steps: type cell 2, the middle build phase and
        // a description.
        run("wait", "tap fragment_camera_button_take_picture", "wait", "tap fragment_photo_wizard_ok_button", "tap type_list_cell_button 2",
                "tap build_phase_bar_middle_button", "type fragment_build_type_description For the protocol", "tap fragment_photo_wizard_ok_button", "wait");
    }

    /** Leaves the form as a draft (photos, the app's gallery, Home) and opens the protocol again. */
    private String leaveAndReopen() throws Exception {
        // Picks the view prefix from the form now on screen.
        String form = app.screen().contains("NokiaProtocolFragment") ? "nokia_protocol" : "pdf";
        // Goes to the app gallery and then Home, which leaves the form as a draft, and taps the
        // protocol button again, which makes the app ask about it.
        return run("tap fragment_" + form + "_photos_ibtn", "tap pdf_fragment_photos_app_gallery_btn", "wait", "tap bar_button_home", "wait",
                "tap bar_button_protocol", "wait");
    }

    private String run(String... steps) throws Exception {
        // Stays null when no step is given.
        String screen = null;
        for (String step : steps) screen = app.run(step);
        return screen;
    }

    /** The id names of the form's views set shaking since the last call, sorted. */
    private String shaken() {
        TreeSet<String> ids = new TreeSet<>();
        // Walks only fragments that currently have a view.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) if (f.getView() != null) shaken(f.getView(), ids);
        return ids.toString();
    }

    private static void shaken(View view, TreeSet<String> ids) {
        // Any recorded animation counts as a shake. Clearing it means the next call reports only
        // new shakes.
        if (!shadowOf(view).getAnimations().isEmpty()) {
            ids.add(view.getResources().getResourceEntryName(view.getId()));
            shadowOf(view).clearAnimations();
        }
        // Recurses into every child of a group, so views nested at any depth are found.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shaken(((ViewGroup) view).getChildAt(i), ids);
    }

    private static String finished(List<Protocol> rows) {
        List<Boolean> f = new ArrayList<>();
        for (Protocol p : rows) f.add(p.isFinished());
        return f.toString();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    @Test
    public void albDraftQuestionIsAskedAgainWhenTheDeviceTurns() throws Exception {
        openAlb();
        run("type fragment_pdf_construction_site First");
        leaveAndReopen();
        // Turning the device rebuilds the screen, and the continue question must be asked again.
        assertTrue(run("turn").contains("Continue it?"));
        assertTrue(run("button positive").contains("\"First\""));
    }

    @Test
    public void nokiaDraftQuestionIsAskedAgainWhenTheDeviceTurns() throws Exception {
        openNokia();
        run("type fragment_nokia_protocol_1_1_remarks First");
        leaveAndReopen();
        assertTrue(run("turn").contains("Continue it?"));
        // The resumed NOKIA form needs a wait before its text shows.
        assertTrue(run("button positive", "wait").contains("\"First\""));
    }

    @Test
    public void nokiaProtocolAnsweredAfterTheDeviceTurnedIsToldSent() throws Exception {
        openNokia();
        run("tap fragment_nokia_protocol_et_date", "button positive");
        satellite("nokia_protocol");
        run("tap fragment_nokia_protocol_et_wor", "pick WOR-1003");
        for (String c : CHECKS) run("tap fragment_nokia_protocol_" + c + "_radio_group_1", "type fragment_nokia_protocol_" + c + "_remarks ok");
        // While this thread holds the lock, the server cannot answer. The answer therefore reaches
        // the screen rebuilt by the turn, once the block ends and the wait below runs.
        synchronized (backend.Server.class) { // the server stores the protocol, and answers, only after the turn
            run("tap fragment_nokia_protocol_save_button", "turn");
        }
        run("wait");
        assertEquals("Protocol sent.", ShadowToast.getTextOfLatestToast());
        // The protocol was stored once, not resent by the rebuilt screen.
        assertEquals(1, backend.Server.protocols().size());
    }

    @Test
    public void nokiaPhotoAttachedTwiceIsRemovedByEitherButton() throws Exception {
        openNokia();
        photoFromCamera("nokia_protocol");
        // Attaching the camera photo again from the gallery gives the form a second entry for it.
        run("tap fragment_nokia_protocol_photos_ibtn", "tap pdf_fragment_photos_app_gallery_btn", "wait", "tap grid_layout_imageView_photo 1",
                "tap gallery_fragment_attach", "wait");
        // Two taps on the remove button clear both entries, and no remove button is left.
        assertFalse(run("tap @remove_button_custom", "tap @remove_button_custom").contains("@remove_button_custom"));
        // After both removals the stored path array is null.
        assertTrue(SQLite.select().from(NokiaProtocol.class).querySingle().getPhotosPathArray() == null);
    }

    @Test
    public void albNumbersTakeADecimalCommaAndNoPointAlone() throws Exception {
        openAlb();
        // Typing a decimal comma and a lone point, then leaving for the signature screen, must not
        // crash and stores the form.
        assertTrue(run("type fragment_pdf_KM_travelled 2,5", "type fragment_pdf_foreman_hours .", "tap fragment_pdf_signature_ibtn").contains("/ SignatureFragment"));
        Protocol row = SQLite.select().from(Protocol.class).querySingle();
        // The comma value is stored as 2.5, and the lone point stores nothing.
        assertEquals("2.5 null", row.getKMTravelled() + " " + row.getForemanHours());
    }

    @Test
    public void signatureScreenMadeWithoutArgumentsOpens() throws Exception {
        openAlb();
        ((ActivityInterface) app.top()).navigateTo(SignatureFragment.newInstance(), false);
        // A SignatureFragment built with no arguments must still open.
        assertTrue(run("wait").contains("/ SignatureFragment"));
    }

    @Test
    public void placeRowTappedWhileTheNextQueryRunsStillOpensItsPlace() throws Exception {
        openAlb();
        run("tap fragment_pdf_satellite_ibtn", "wait", "type fragment_whirly_map_search krak", "wait");
        // on a device the next query runs on a worker thread while the rows stay tappable; it finds nothing
        android.support.v7.widget.RecyclerView places = app.top().findViewById(com.app.fotogis.R.id.fragment_whirly_map_places);
        // Gets the place list's filter so its query can be run off the main thread.
        android.widget.Filter filter = ((android.widget.Filterable) places.getAdapter()).getFilter();
        // Runs performFiltering for "krakx" on a worker thread, the way a device runs it while the
        // rows from "krak" stay on screen.
        Thread worker = new Thread(() -> org.robolectric.util.ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(CharSequence.class, "krakx")));
        worker.start();
        worker.join();
        // The row from the earlier results is tapped after the empty query has run.
        run("tap Kraków, Poland", "wait");
        satellite("pdf");
        // The saved latitude is the place's, within 1e-4.
        assertEquals(50.0647, SQLite.select().from(Protocol.class).querySingle().getLatitude(), 1e-4);
    }
}
