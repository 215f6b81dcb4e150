/*
 * Maps WorkTime objects to and from the `WorkTime` SQLite table for the DBFlow library. The static
 * Property fields name each column for building queries. The bind methods fill the prepared
 * INSERT, UPDATE and DELETE statements whose SQL comes from the get...Query methods, so the
 * placeholder order in each bind method must match the column order in those strings.
 * loadFromCursor does the reverse, reading a row back into a model. Rows are keyed by the text id
 * column alone, which getPrimaryConditionClause, exists and the UPDATE and DELETE WHERE clauses
 * all rely on.
 */
package com.app.fotogis.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class WorkTime_Table extends ModelAdapter<WorkTime> {

  /**
   * Primary Key
   */
  public static final Property<String> id = new Property<>(WorkTime.class, "id");

  public static final Property<String> day = new Property<>(WorkTime.class, "day");

  public static final Property<String> startTime = new Property<>(WorkTime.class, "startTime");

  public static final Property<String> endTime = new Property<>(WorkTime.class, "endTime");

  public static final Property<String> projectId = new Property<>(WorkTime.class, "projectId");

  public static final Property<String> activities = new Property<>(WorkTime.class, "activities");

  public static final Property<String> userEmail = new Property<>(WorkTime.class, "userEmail");

  public static final Property<String> projectCode = new Property<>(WorkTime.class, "projectCode");

  public static final Property<String> brigade = new Property<>(WorkTime.class, "brigade");

  /**
   * Stored as an INTEGER 0 or 1, as hasConflict is; see bindToInsertValues and loadFromCursor for
   * the conversion in each direction.
   */
  public static final Property<Boolean> notSynchronized = new Property<>(WorkTime.class, "notSynchronized");

  public static final Property<Boolean> hasConflict = new Property<>(WorkTime.class, "hasConflict");

  /**
   * The order matches the column order in getCompiledStatementQuery and getCreationQuery, with id
   * first and hasConflict last.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, day, startTime, endTime, projectId, activities, userEmail, projectCode, brigade, notSynchronized, hasConflict};

  public WorkTime_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<WorkTime> getModelClass() {
    return WorkTime.class;
  }

  @Override
  public final WorkTime newInstance() {
    return new WorkTime();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both "day" and "`day`" reach the same case.
    // Any other name, including one with different letter case such as "Day", falls to the default
    // and throws.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`day`": {
        return day;
      }
      case "`startTime`": {
        return startTime;
      }
      case "`endTime`": {
        return endTime;
      }
      case "`projectId`": {
        return projectId;
      }
      case "`activities`": {
        return activities;
      }
      case "`userEmail`": {
        return userEmail;
      }
      case "`projectCode`": {
        return projectCode;
      }
      case "`brigade`": {
        return brigade;
      }
      case "`notSynchronized`": {
        return notSynchronized;
      }
      case "`hasConflict`": {
        return hasConflict;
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
  public final void bindToInsertValues(ContentValues values, WorkTime model) {
    // Keys are the backtick-quoted column names. The two booleans below are written as 1 or 0 to
    // fit their INTEGER columns.
    values.put("`id`", model.id);
    values.put("`day`", model.day);
    values.put("`startTime`", model.startTime);
    values.put("`endTime`", model.endTime);
    values.put("`projectId`", model.projectId);
    values.put("`activities`", model.activities);
    values.put("`userEmail`", model.userEmail);
    values.put("`projectCode`", model.projectCode);
    values.put("`brigade`", model.brigade);
    values.put("`notSynchronized`", (model.notSynchronized ? 1 : 0));
    values.put("`hasConflict`", (model.hasConflict ? 1 : 0));
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, WorkTime model, int start) {
    // start shifts every index so these values can follow other bound parameters. With start 0, id
    // goes to parameter 1 and hasConflict to 11, matching the eleven ? marks of
    // getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.day);
    statement.bindStringOrNull(3 + start, model.startTime);
    statement.bindStringOrNull(4 + start, model.endTime);
    statement.bindStringOrNull(5 + start, model.projectId);
    statement.bindStringOrNull(6 + start, model.activities);
    statement.bindStringOrNull(7 + start, model.userEmail);
    statement.bindStringOrNull(8 + start, model.projectCode);
    statement.bindStringOrNull(9 + start, model.brigade);
    statement.bindLong(10 + start, model.notSynchronized ? 1L : 0L);
    statement.bindLong(11 + start, model.hasConflict ? 1L : 0L);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, WorkTime model) {
    // Parameters 1 to 11 fill the SET list of getUpdateStatementQuery in column order.
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.day);
    statement.bindStringOrNull(3, model.startTime);
    statement.bindStringOrNull(4, model.endTime);
    statement.bindStringOrNull(5, model.projectId);
    statement.bindStringOrNull(6, model.activities);
    statement.bindStringOrNull(7, model.userEmail);
    statement.bindStringOrNull(8, model.projectCode);
    statement.bindStringOrNull(9, model.brigade);
    statement.bindLong(10, model.notSynchronized ? 1L : 0L);
    statement.bindLong(11, model.hasConflict ? 1L : 0L);
    // Parameter 12 is the WHERE `id`=? placeholder. Parameter 1 rewrites id with the same value,
    // so the row keeps its key.
    statement.bindStringOrNull(12, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, WorkTime model) {
    // Binds the single ? in getDeleteStatementQuery, so deletion matches on id only.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, WorkTime model) {
    // Each string column uses the cursor's default string when the column is absent or its value
    // is NULL.
    model.id = cursor.getStringOrDefault("id");
    model.day = cursor.getStringOrDefault("day");
    model.startTime = cursor.getStringOrDefault("startTime");
    model.endTime = cursor.getStringOrDefault("endTime");
    model.projectId = cursor.getStringOrDefault("projectId");
    model.activities = cursor.getStringOrDefault("activities");
    model.userEmail = cursor.getStringOrDefault("userEmail");
    model.projectCode = cursor.getStringOrDefault("projectCode");
    model.brigade = cursor.getStringOrDefault("brigade");
    int index_notSynchronized = cursor.getColumnIndex("notSynchronized");
    // A missing column (index -1) or a NULL cell leaves the flag false instead of failing, so rows
    // written without these columns still load.
    if (index_notSynchronized != -1 && !cursor.isNull(index_notSynchronized)) {
      model.notSynchronized = cursor.getBoolean(index_notSynchronized);
    } else {
      model.notSynchronized = false;
    }
    int index_hasConflict = cursor.getColumnIndex("hasConflict");
    if (index_hasConflict != -1 && !cursor.isNull(index_hasConflict)) {
      model.hasConflict = cursor.getBoolean(index_hasConflict);
    } else {
      model.hasConflict = false;
    }
  }

  @Override
  public final boolean exists(WorkTime model, DatabaseWrapper wrapper) {
    // Looks the row up by id alone, through getPrimaryConditionClause, so the model's other field
    // values do not affect the result.
    return SQLite.selectCountOf()
    .from(WorkTime.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(WorkTime model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id forms the key, matching PRIMARY KEY(`id`) in getCreationQuery.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `WorkTime`(`id`,`day`,`startTime`,`endTime`,`projectId`,`activities`,`userEmail`,`projectCode`,`brigade`,`notSynchronized`,`hasConflict`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated calls harmless once the table exists. The two flags are INTEGER
    // columns holding 0 or 1.
    return "CREATE TABLE IF NOT EXISTS `WorkTime`(`id` TEXT, `day` TEXT, `startTime` TEXT, `endTime` TEXT, `projectId` TEXT, `activities` TEXT, `userEmail` TEXT, `projectCode` TEXT, `brigade` TEXT, `notSynchronized` INTEGER, `hasConflict` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `WorkTime` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`WorkTime`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The eleven SET placeholders and the WHERE placeholder make up the twelve parameters that
    // bindToUpdateStatement fills.
    return "UPDATE `WorkTime` SET `id`=?,`day`=?,`startTime`=?,`endTime`=?,`projectId`=?,`activities`=?,`userEmail`=?,`projectCode`=?,`brigade`=?,`notSynchronized`=?,`hasConflict`=? WHERE `id`=?";
  }
}
