/*
 * Declares the DBFlow database named "DB" at schema version 59, along with six schema migrations.
 * Each migration targets one model table and adds columns to it through AlterTableMigration. The
 * addColumn calls in onPreMigrate queue the new columns, and DBFlow applies them as ALTER TABLE
 * statements when it upgrades a database across that migration's version number. All six
 * migrations use priority 0, so the version number alone orders them.
 */
package com.app.fotogis.modules.database;

import com.app.fotogis.model.Photo;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.model.User;
import com.app.fotogis.model.WorkTime;
import com.app.fotogis.model.WorkTimeProject;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Migration;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

/**
 * Database
 */

@Database(name = DB.NAME, version = DB.VERSION, generatedClassSeparator = "_")
public class DB {
    /**
     * Used as the database name in the annotation. With the "_" separator, DBFlow gives generated
     * classes names such as Photo_Table, which NotificationJob queries.
     */
    public static final String NAME = "DB";
    /**
     * Raising this number makes DBFlow upgrade existing installs. A migration keyed to version N
     * runs only when the stored version is below N, so versions 1 to 6 matter only for very old
     * databases.
     */
    public static final int VERSION = 59;

    /**
     * Adds sixteen columns to the Photo table. Flags such as imported and isDateVerified are
     * stored as INTEGER because SQLite has no boolean type.
     */
    @Migration(version = 1, database = DB.class, priority = 0)
    public static class Migration1 extends AlterTableMigration<Photo> {
        public Migration1(Class<Photo> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "platform");
            addColumn(SQLiteType.TEXT, "mobileVersion");
            addColumn(SQLiteType.TEXT, "systemVersion");
            addColumn(SQLiteType.INTEGER, "imported");
            addColumn(SQLiteType.INTEGER, "isDateVerified");
            addColumn(SQLiteType.TEXT, "shootType");
            addColumn(SQLiteType.INTEGER, "maxResolution");
            addColumn(SQLiteType.INTEGER, "savedOnSDCard");
            addColumn(SQLiteType.TEXT, "uuid");
            addColumn(SQLiteType.TEXT, "sourcePhotoUUID");
            addColumn(SQLiteType.INTEGER, "manualLocation");
            addColumn(SQLiteType.INTEGER, "isDuplicated");
            addColumn(SQLiteType.TEXT, "typeId");
            addColumn(SQLiteType.TEXT, "measurementId");
            addColumn(SQLiteType.TEXT, "tags");
            addColumn(SQLiteType.TEXT, "lineId");
        }
    }

    /**
     * Adds four columns to the User table. The flags hasProjects and workTimeModuleAvailable are
     * stored as INTEGER 0/1.
     */
    @Migration(version = 2, database = DB.class, priority = 0)
    public static class Migration2 extends AlterTableMigration<User> {
        public Migration2(Class<User> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.INTEGER, "hasProjects");
            addColumn(SQLiteType.TEXT, "projectName");
            addColumn(SQLiteType.INTEGER, "workTimeModuleAvailable");
            addColumn(SQLiteType.TEXT, "brigade");
        }
    }

    /**
     * Adds four columns to the WorkTime table. The notSynchronized and hasConflict flags are
     * stored as INTEGER.
     */
    @Migration(version = 3, database = DB.class, priority = 0)
    public static class Migration3 extends AlterTableMigration<WorkTime> {
        public Migration3(Class<WorkTime> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "projectCode");
            addColumn(SQLiteType.INTEGER, "notSynchronized");
            addColumn(SQLiteType.TEXT, "brigade");
            addColumn(SQLiteType.INTEGER, "hasConflict");
        }
    }

    @Migration(version = 4, database = DB.class, priority = 0)
    public static class Migration4 extends AlterTableMigration<WorkTimeProject> {
        public Migration4(Class<WorkTimeProject> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "projectCode");
            // internalId is declared REAL, so SQLite stores it as a floating-point number, not an
            // integer.
            addColumn(SQLiteType.REAL, "internalId");
        }
    }

    /**
     * Adds the device name and REAL coordinates to the Protocol table.
     */
    @Migration(version = 5, database = DB.class, priority = 0)
    public static class Migration5 extends AlterTableMigration<Protocol> {
        public Migration5(Class<Protocol> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "device");
            addColumn(SQLiteType.REAL, "latitude");
            addColumn(SQLiteType.REAL, "longitude");
        }
    }

    /**
     * Adds a single TEXT column, protocolTypes, to the ProjectCode table.
     */
    @Migration(version = 6, database = DB.class, priority = 0)
    public static class Migration6 extends AlterTableMigration<ProjectCode> {
        public Migration6(Class<ProjectCode> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "protocolTypes");
        }
    }
}
