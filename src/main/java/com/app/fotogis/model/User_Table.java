/*
 * Maps User objects to and from the SQLite `User` table through DBFlow's ModelAdapter hooks, with
 * email plus projectCode as the composite primary key. The static Property constants name each
 * column for query building and for lookup by name. The bind methods fill the insert, update and
 * delete statements in the placeholder order of the SQL strings at the end of the class, and
 * loadFromCursor reads a row back. The save, insert, update and delete overrides first write the
 * user row and then apply the same operation to the Photo list from getPhotos; delete also clears
 * the photos field.
 */
package com.app.fotogis.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class User_Table extends ModelAdapter<User> {
  public static final Property<String> email = new Property<>(User.class, "email");

  public static final Property<String> projectCode = new Property<>(User.class, "projectCode");

  public static final Property<String> password = new Property<>(User.class, "password");

  public static final Property<Boolean> rememberMe = new Property<>(User.class, "rememberMe");

  public static final Property<Boolean> hasProjects = new Property<>(User.class, "hasProjects");

  public static final Property<Boolean> workTimeModuleAvailable = new Property<>(User.class, "workTimeModuleAvailable");

  public static final Property<String> projectName = new Property<>(User.class, "projectName");

  public static final Property<String> brigade = new Property<>(User.class, "brigade");

  /**
   * Same order as the column list in getCompiledStatementQuery and the bind order in
   * bindToInsertStatement, so a new column must be added in the same position in all three.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{email,projectCode,password,rememberMe,hasProjects,workTimeModuleAvailable,projectName,brigade};

  public User_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<User> getModelClass() {
    return User.class;
  }

  @Override
  public final User newInstance() {
    return new User();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "email" and "`email`" both reach the same
    // case; any other name, including another table's column, reaches the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`email`": {
        return email;
      }
      case "`projectCode`": {
        return projectCode;
      }
      case "`password`": {
        return password;
      }
      case "`rememberMe`": {
        return rememberMe;
      }
      case "`hasProjects`": {
        return hasProjects;
      }
      case "`workTimeModuleAvailable`": {
        return workTimeModuleAvailable;
      }
      case "`projectName`": {
        return projectName;
      }
      case "`brigade`": {
        return brigade;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, User model) {
    contentValues.put("`email`", model.email);
    contentValues.put("`projectCode`", model.projectCode);
    contentValues.put("`password`", model.password);
    // The three flags are stored as 1 or 0 because the table declares them INTEGER; loadFromCursor
    // turns them back into booleans with getBoolean.
    contentValues.put("`rememberMe`", model.rememberMe ? 1 : 0);
    contentValues.put("`hasProjects`", model.hasProjects ? 1 : 0);
    contentValues.put("`workTimeModuleAvailable`", model.workTimeModuleAvailable ? 1 : 0);
    contentValues.put("`projectName`", model.projectName);
    contentValues.put("`brigade`", model.brigade);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, User model, int start) {
    // start shifts every index so these values can follow parameters bound earlier; with start 0,
    // email takes placeholder 1 and brigade takes 8, matching the column order of the insert
    // query.
    statement.bindStringOrNull(1 + start, model.email);
    statement.bindStringOrNull(2 + start, model.projectCode);
    statement.bindStringOrNull(3 + start, model.password);
    statement.bindLong(4 + start, model.rememberMe ? 1 : 0);
    statement.bindLong(5 + start, model.hasProjects ? 1 : 0);
    statement.bindLong(6 + start, model.workTimeModuleAvailable ? 1 : 0);
    statement.bindStringOrNull(7 + start, model.projectName);
    statement.bindStringOrNull(8 + start, model.brigade);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, User model) {
    statement.bindStringOrNull(1, model.email);
    statement.bindStringOrNull(2, model.projectCode);
    statement.bindStringOrNull(3, model.password);
    statement.bindLong(4, model.rememberMe ? 1 : 0);
    statement.bindLong(5, model.hasProjects ? 1 : 0);
    statement.bindLong(6, model.workTimeModuleAvailable ? 1 : 0);
    statement.bindStringOrNull(7, model.projectName);
    statement.bindStringOrNull(8, model.brigade);
    // Placeholders 9 and 10 are the WHERE email and projectCode of getUpdateStatementQuery. They
    // take the model's current key values, which are also written at 1 and 2, so an update
    // rewrites the key columns with the values they already hold.
    statement.bindStringOrNull(9, model.email);
    statement.bindStringOrNull(10, model.projectCode);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, User model) {
    statement.bindStringOrNull(1, model.email);
    statement.bindStringOrNull(2, model.projectCode);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, User model) {
    model.email = cursor.getStringOrDefault("email");
    model.projectCode = cursor.getStringOrDefault("projectCode");
    model.password = cursor.getStringOrDefault("password");
    // getColumnIndex gives -1 when the cursor lacks the column, for example when a query selects
    // only some columns. Checking for -1 and isNull keeps getBoolean off a missing or null value,
    // and the flag falls back to false.
    int index_rememberMe = cursor.getColumnIndex("rememberMe");
    if (index_rememberMe != -1 && !cursor.isNull(index_rememberMe)) {
      model.rememberMe = cursor.getBoolean(index_rememberMe);
    } else {
      model.rememberMe = false;
    }
    int index_hasProjects = cursor.getColumnIndex("hasProjects");
    if (index_hasProjects != -1 && !cursor.isNull(index_hasProjects)) {
      model.hasProjects = cursor.getBoolean(index_hasProjects);
    } else {
      model.hasProjects = false;
    }
    int index_workTimeModuleAvailable = cursor.getColumnIndex("workTimeModuleAvailable");
    if (index_workTimeModuleAvailable != -1 && !cursor.isNull(index_workTimeModuleAvailable)) {
      model.workTimeModuleAvailable = cursor.getBoolean(index_workTimeModuleAvailable);
    } else {
      model.workTimeModuleAvailable = false;
    }
    model.projectName = cursor.getStringOrDefault("projectName");
    model.brigade = cursor.getStringOrDefault("brigade");
    // getPhotos is called only after email and projectCode are filled in from the row; its return
    // value is not used here.
    model.getPhotos();
  }

  @Override
  public final boolean exists(User model, DatabaseWrapper wrapper) {
    // Counts rows that match both key columns; hasData is true when that count finds a match.
    return SQLite.selectCountOf().from(User.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(User model) {
    // Both key columns are joined with AND, so the same email under another projectCode is a
    // separate row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(email.eq(model.email));
    clause.and(projectCode.eq(model.projectCode));
    return clause;
  }

  @Override
  public final boolean delete(User model) {
    // The user row is deleted first. Photos are then deleted whenever getPhotos is non-null, even
    // if the user delete reported failure, and only the user delete's result is returned.
    boolean successful = super.delete(model);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).deleteAll(model.getPhotos());
    }
    model.photos = null;
    return successful;
  }

  @Override
  public final boolean delete(User model, DatabaseWrapper wrapper) {
    // Same steps as delete(User), but every statement runs on the given wrapper, so a transaction
    // held by the caller covers both the user row and its photos.
    boolean successful = super.delete(model, wrapper);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).deleteAll(model.getPhotos(), wrapper);
    }
    model.photos = null;
    return successful;
  }

  @Override
  public final boolean save(User model) {
    // saveAll runs on the photos after the user row is saved. Its outcome does not affect the
    // returned flag, which reflects only the user row.
    boolean successful = super.save(model);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).saveAll(model.getPhotos());
    }
    return successful;
  }

  @Override
  public final long insert(User model) {
    // The returned id comes from the user insert alone; nothing about the photo inserts is
    // returned.
    long id = super.insert(model);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).insertAll(model.getPhotos());
    }
    return id;
  }

  @Override
  public final boolean update(User model) {
    boolean successful = super.update(model);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).updateAll(model.getPhotos());
    }
    return successful;
  }

  @Override
  public final boolean save(User model, DatabaseWrapper databaseWrapper) {
    // The wrapper overloads below follow the same order as the overloads without one: user row
    // first, then the photo list on the same wrapper.
    boolean successful = super.save(model, databaseWrapper);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).saveAll(model.getPhotos(), databaseWrapper);
    }
    return successful;
  }

  @Override
  public final long insert(User model, DatabaseWrapper databaseWrapper) {
    long id = super.insert(model, databaseWrapper);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).insertAll(model.getPhotos(), databaseWrapper);
    }
    return id;
  }

  @Override
  public final boolean update(User model, DatabaseWrapper databaseWrapper) {
    boolean successful = super.update(model, databaseWrapper);
    if (model.getPhotos() != null) {
      FlowManager.getModelAdapter(Photo.class).updateAll(model.getPhotos(), databaseWrapper);
    }
    return successful;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `User`(`email`,`projectCode`,`password`,`rememberMe`,`hasProjects`,`workTimeModuleAvailable`,`projectName`,`brigade`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table as it is, so columns added here do not reach a
    // database that already has the table.
    return "CREATE TABLE IF NOT EXISTS `User`(`email` TEXT, `projectCode` TEXT, `password` TEXT, `rememberMe` INTEGER, `hasProjects` INTEGER, `workTimeModuleAvailable` INTEGER, `projectName` TEXT, `brigade` TEXT, PRIMARY KEY(`email`, `projectCode`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `User` WHERE `email`=? AND `projectCode`=?";
  }

  @Override
  public final String getTableName() {
    return "`User`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET lists all eight columns in the bind order of bindToUpdateStatement, and the WHERE key
    // takes placeholders 9 and 10.
    return "UPDATE `User` SET `email`=?,`projectCode`=?,`password`=?,`rememberMe`=?,`hasProjects`=?,`workTimeModuleAvailable`=?,`projectName`=?,`brigade`=? WHERE `email`=? AND `projectCode`=?";
  }
}
