/*
 * Defines the DBFlow database named "DB" at schema version 59, registering one model adapter per
 * table and six migrations for Photo, User, WorkTime, WorkTimeProject, Protocol and ProjectCode.
 * It turns off foreign keys, backups and consistency checks, and ties the definition to the DB
 * class.
 */
package com.raizlabs.android.dbflow.config;

import com.app.fotogis.model.HelpMeCode_Table;
import com.app.fotogis.model.Keyword_Table;
import com.app.fotogis.model.NokiaProtocol_Table;
import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.model.ProjectCode;
import com.app.fotogis.model.ProjectCode_Table;
import com.app.fotogis.model.Protocol;
import com.app.fotogis.model.Protocol_Table;
import com.app.fotogis.model.Tag_Table;
import com.app.fotogis.model.Type_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.model.User_Table;
import com.app.fotogis.model.WorkTime;
import com.app.fotogis.model.WorkTimeActivity_Table;
import com.app.fotogis.model.WorkTimeProject;
import com.app.fotogis.model.WorkTimeProject_Table;
import com.app.fotogis.model.WorkTime_Table;
import com.app.fotogis.model.response.SupportedClientVersion_Table;
import com.app.fotogis.modules.database.DB;

/**
 * This is generated code. Please do not modify
 */
public final class DBDB_Database extends DatabaseDefinition {
  /**
   * Each adapter is built with this definition and registered through the shared holder, so the
   * library can find it from the model class.
   */
  public DBDB_Database(DatabaseHolder holder) {
    addModelAdapter(new HelpMeCode_Table(this), holder);
    addModelAdapter(new Keyword_Table(this), holder);
    addModelAdapter(new NokiaProtocol_Table(this), holder);
    addModelAdapter(new Photo_Table(this), holder);
    addModelAdapter(new ProjectCode_Table(this), holder);
    // These two adapters also take the holder, unlike the others here.
    addModelAdapter(new Protocol_Table(holder, this), holder);
    addModelAdapter(new SupportedClientVersion_Table(holder, this), holder);
    addModelAdapter(new Tag_Table(this), holder);
    addModelAdapter(new Type_Table(this), holder);
    addModelAdapter(new User_Table(this), holder);
    addModelAdapter(new WorkTimeActivity_Table(this), holder);
    addModelAdapter(new WorkTimeProject_Table(this), holder);
    addModelAdapter(new WorkTime_Table(this), holder);

    // All six migrations use key 59, the same number getDatabaseVersion returns, so they apply
    // when an older on-device database is upgraded to 59.
    addMigration(59, new DB.Migration1(Photo.class));
    addMigration(59, new DB.Migration2(User.class));
    addMigration(59, new DB.Migration3(WorkTime.class));
    addMigration(59, new DB.Migration4(WorkTimeProject.class));
    addMigration(59, new DB.Migration5(Protocol.class));
    addMigration(59, new DB.Migration6(ProjectCode.class));
  }

  @Override
  public final boolean isForeignKeysSupported() {
    // With this false, foreign key constraints are not turned on when the database opens.
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return DB.class;
  }

  @Override
  public final int getDatabaseVersion() {
    // Raising this number needs migrations keyed to the new value; those keyed 59 do not cover a
    // later step.
    return 59;
  }

  @Override
  public final String getDatabaseName() {
    // Both the database file and the library's lookups use this name.
    return "DB";
  }
}
