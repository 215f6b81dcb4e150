/*
 * Checks the DBFlow database DB opened through SQLCipherHelper with a fixed key, hosted by a plain
 * Application so that nothing opens it before the test does. Every test that reads or writes rows
 * calls init first, because init registers DB and opens it at once. The tests save, query, update,
 * count and delete rows of the photo, user, project code, work time and client version models, and
 * run the upload state reset statement on rows in each state. A last test writes a file at schema
 * version 58 with older tables, so that opening it runs the migrations before the checks use the
 * columns they add.
 */
package com.app.fotogis.modules.database;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.ProjectCode_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.model.WorkTime;
import com.app.fotogis.model.WorkTime_Table;
import com.app.fotogis.model.response.SupportedClientVersion;
import com.raizlabs.android.dbflow.config.DatabaseConfig;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The database as App sets it up: DB through SQLCipherHelper, with the checked-in adapters. A plain
 * Application hosts it, so App's own start does not open the database first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void init() {
        // openDatabasesOnInit makes the helper, and any migration, run inside init rather than on
        // the first query.
        FlowManager.init(new FlowConfig.Builder(context)
                .addDatabaseConfig(new DatabaseConfig.Builder(DB.class)
                        .openHelper((definition, listener) -> new SQLCipherHelper(definition, listener, "key", context)).build())
                .openDatabasesOnInit(true)
                .build());
    }

    /**
     * Builds an unsaved photo whose thumbnail path is the file path plus ".t". The creation state
     * is always 2, which the count query below filters on.
     */
    private static Photo photo(String path, String email, String projectCode, long timestamp, boolean synced) {
        return new Photo().setImageFilePath(path).setImageThumbnailPath(path + ".t").setUserEmail(email)
                .setProjectCode(projectCode).setCreationDateTimestamp(timestamp).setSynchronized(synced).setCreationState(2);
    }

    /**
     * Keeps the query's order, so the asserts also check how rows are sorted.
     */
    private static List<String> paths(List<Photo> photos) {
        List<String> paths = new ArrayList<>();
        for (Photo photo : photos) {
            paths.add(photo.getImageFilePath());
        }
        return paths;
    }

    @Test
    public void rowsAreSavedReadUpdatedCountedAndDeleted() {
        init();
        // The apostrophe in the address has to survive every query that filters on it.
        String email = "o'neil@site";
        photo("/p/1", email, "7", 300, false).save();
        photo("/p/2", email, "7", 100, true).save();
        photo("/p/3", email, "8", 200, false).setDirection(12.5).insert();
        User user = new User().setEmail(email).setProjectCode("7");
        // Only project 7 rows appear, newest timestamp first (300, then 100). /p/3 is in project
        // 8, and only the unsynchronized /p/1 counts as not synced.
        assertEquals(Arrays.asList("/p/1", "/p/2"), paths(user.getPhotos()));
        assertEquals(Arrays.asList("/p/1"), paths(user.getNotSyncedPhotos()));

        Photo moved = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq("/p/3")).querySingle();
        assertEquals(12.5, moved.getDirection(), 0);
        // Moving /p/3 to project 7 with timestamp 200 places it between 300 and 100, and a null
        // direction must be stored as null.
        moved.setProjectCode("7").setDirection(null).save();
        assertEquals(Arrays.asList("/p/1", "/p/3", "/p/2"), paths(user.getPhotos()));
        assertNull(user.getPhotos().get(1).getDirection());
        // Rows with this address in project 7 that are unsynchronized and in creation state 2 are
        // /p/1 and /p/3, which gives 2.
        assertEquals(2, SQLite.select(Method.count()).from(Photo.class)
                .where(Photo_Table.userEmail.eq(email)).and(Photo_Table.projectCode.eq("7"))
                .and(OperatorGroup.clause().and(Photo_Table.isSynchronized.eq(false)).and(Photo_Table.creationState.eq(2)))
                .count());

        ProjectCode first = new ProjectCode().setNumber(7).setName("A");
        first.insert();
        ProjectCode second = new ProjectCode().setNumber(8).setName("B");
        second.insert();
        // Saving a row that already exists updates it, so the count stays at 2.
        second.setName("C").save();
        assertEquals(2, SQLite.selectCountOf().from(ProjectCode.class).count());
        assertEquals("C", SQLite.select().from(ProjectCode.class).where(ProjectCode_Table.number.notEq(7)).querySingle().getName());

        new WorkTime().setId("a").setDay("01.02.2020").setStartTime("08:00").setProjectCode("7").insert();
        new WorkTime().setId("b").setDay("01.02.2020").setStartTime("12:00").setProjectCode("7").setNotSynchronized(true).insert();
        // Both rows share a day, and sorting descending on the start time text puts "12:00" before
        // "08:00", so b comes first.
        List<WorkTime> times = SQLite.select().from(WorkTime.class).where(WorkTime_Table.projectCode.eq("7"))
                .orderBy(WorkTime_Table.day, false).orderBy(WorkTime_Table.startTime, false).queryList();
        assertEquals("b", times.get(0).getId());
        assertTrue(times.get(0).isNotSynchronized());
        // Deletes synchronized rows or the row with id "x". Only a matches, so b is left.
        SQLite.delete().from(WorkTime.class).where(WorkTime_Table.notSynchronized.eq(false)).or(WorkTime_Table.id.eq("x")).execute();
        assertEquals(1, SQLite.selectCountOf().from(WorkTime.class).count());

        SupportedClientVersion version = new SupportedClientVersion();
        version.setPlatform("ANDROID");
        version.setAction(SupportedClientVersion.NotificationAction.APP_USAGE);
        version.setMinVersion(500);
        version.setUpdateDate(new Date(1000));
        version.save();
        version.setMinVersion(527);
        // The second save updates the same row: one row remains, holding 527, with the date and
        // the enum read back unchanged.
        version.save();
        SupportedClientVersion stored = SQLite.select().from(SupportedClientVersion.class).querySingle();
        assertEquals(Integer.valueOf(527), stored.getMinVersion());
        assertEquals(new Date(1000), stored.getUpdateDate());
        assertEquals(SupportedClientVersion.NotificationAction.APP_USAGE, stored.getAction());
        assertEquals(1, SQLite.selectCountOf().from(SupportedClientVersion.class).count());

        // Deletes the loaded /p/3 model, after which querying its path returns null.
        moved.delete();
        assertNull(SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq("/p/3")).querySingle());
    }

    @Test
    public void startTurnsUploadsInFlightIntoNotSent() {
        init();
        for (int state = 0; state <= 5; state++) {
            // Each photo's timestamp equals its upload state, from 0 to 5.
            photo("/s/" + state, "u", "7", state, false).setUploadState(state).insert();
        }
        // The statement App.onCreate runs after initDatabase.
        SQLite.update(Photo.class).set(Photo_Table.uploadState.eq(Integer.valueOf(2))).where(Photo_Table.uploadState.eq(Integer.valueOf(1))).or(Photo_Table.uploadState.eq(Integer.valueOf(3))).or(Photo_Table.uploadState.eq(Integer.valueOf(5))).execute();
        // The reset turns states 1, 3 and 5 into 2 and leaves 0, 2 and 4 as they were.
        int[] expected = {0, 2, 2, 2, 4, 2};
        for (int state = 0; state <= 5; state++) {
            assertEquals(expected[state], SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq("/s/" + state)).querySingle().getUploadState());
        }
    }

    @Test
    public void olderDatabaseIsUpgradedThroughTheMigrations() {
        // Writes the file with plain SQLiteDatabase at the path DB will open, before init runs.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DB.db"), null);
        // Photo and User without the columns their migrations add; WorkTimeProject already current.
        old.execSQL("CREATE TABLE Photo(imageFilePath PRIMARY KEY, imageThumbnailPath, userEmail, projectCode, accuracy, additionalDescription,"
                + " address, editedAddress, distanceToAddress, creationDate, creationDateTimestamp, isSynchronized, status, type, latitude,"
                + " longitude, direction, altitude, isDateInprinted, billingId, token, uploadState, creationState, isSeries)");
        // One old row, to show that rows survive the upgrade.
        old.execSQL("INSERT INTO Photo(imageFilePath, userEmail, creationState) VALUES ('/old', 'u', 2)");
        old.execSQL("CREATE TABLE `User`(`email` TEXT, `projectCode` TEXT, `password` TEXT, `rememberMe` INTEGER, PRIMARY KEY(`email`, `projectCode`))");
        old.execSQL("CREATE TABLE `WorkTimeProject`(`id` TEXT, `name` TEXT, `projectCode` TEXT, `internalId` INTEGER, PRIMARY KEY(`id`))");
        // Version 58 makes the open treat the file as older and run the migrations from there.
        old.setVersion(58);
        old.close();

        init();
        Photo photo = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq("/old")).querySingle();
        // uuid and tags are absent from the old Photo table, so this update and the lookup by uuid
        // work only after the migrations.
        photo.setUuid("uuid-1").setTags("[]").update();
        assertEquals("/old", SQLite.select().from(Photo.class).where(Photo_Table.uuid.eq("uuid-1")).querySingle().getImageFilePath());
        User user = new User().setEmail("u").setProjectCode("7");
        // The old User table has no column for this flag.
        user.setWorkTimeModuleAvailable(true);
        user.save();
        assertTrue(SQLite.select().from(User.class).querySingle().isWorkTimeModuleAvailable());
        // The old file has no WorkTime table, so this insert needs init to have created it with
        // hasConflict.
        new WorkTime().setId("w").setProjectCode("7").setHasConflict(true).insert();
        assertTrue(SQLite.select().from(WorkTime.class).querySingle().hasConflict());
    }
}
