/*
 * Maps WorkTimeActivity objects to and from the `WorkTimeActivity` table, which has three text
 * columns and id alone as the primary key. The static Property constants name the columns for
 * queries and for lookup by name. The bind methods fill insert, update and delete statements in
 * the placeholder order of the SQL strings at the end of the class, and loadFromCursor copies each
 * column back by name. projectCode is an ordinary column, so two activities with the same id but
 * different project codes are one row.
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

public final class WorkTimeActivity_Table extends ModelAdapter<WorkTimeActivity> {
  public static final Property<String> id = new Property<>(WorkTimeActivity.class, "id");

  public static final Property<String> name = new Property<>(WorkTimeActivity.class, "name");

  public static final Property<String> projectCode = new Property<>(WorkTimeActivity.class, "projectCode");

  /**
   * Same order as the insert column list and the bind order in bindToInsertStatement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,name,projectCode};

  public WorkTimeActivity_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<WorkTimeActivity> getModelClass() {
    return WorkTimeActivity.class;
  }

  @Override
  public final WorkTimeActivity newInstance() {
    return new WorkTimeActivity();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "id" and "`id`" match; an unknown name reaches the default and
    // throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`projectCode`": {
        return projectCode;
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
  public final void bindToInsertValues(ContentValues contentValues, WorkTimeActivity model) {
    contentValues.put("`id`", model.id);
    contentValues.put("`name`", model.name);
    contentValues.put("`projectCode`", model.projectCode);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, WorkTimeActivity model,
      int start) {
    // With start 0, id, name and projectCode take placeholders 1 to 3, matching the column list of
    // getCompiledStatementQuery; a larger start moves all three together.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.projectCode);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, WorkTimeActivity model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.projectCode);
    // Placeholder 4 is the WHERE id of getUpdateStatementQuery. It takes the same id as
    // placeholder 1, so an update rewrites the row with its own key.
    statement.bindStringOrNull(4, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, WorkTimeActivity model) {
    // Only id is bound because the delete query matches on the primary key alone.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, WorkTimeActivity model) {
    // Columns are read by name, so the order of columns in the cursor does not matter.
    model.id = cursor.getStringOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.projectCode = cursor.getStringOrDefault("projectCode");
  }

  @Override
  public final boolean exists(WorkTimeActivity model, DatabaseWrapper wrapper) {
    // True when a count query on the id key finds a match.
    return SQLite.selectCountOf().from(WorkTimeActivity.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(WorkTimeActivity model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id takes part in the key; projectCode is not part of it.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `WorkTimeActivity`(`id`,`name`,`projectCode`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table unchanged, so a new column here does not reach a
    // database that already has the table.
    return "CREATE TABLE IF NOT EXISTS `WorkTimeActivity`(`id` TEXT, `name` TEXT, `projectCode` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `WorkTimeActivity` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`WorkTimeActivity`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET writes all three columns in bind order, and the final placeholder is the WHERE id.
    return "UPDATE `WorkTimeActivity` SET `id`=?,`name`=?,`projectCode`=? WHERE `id`=?";
  }
}
