/*
 * Maps WorkTimeProject objects to and from the `WorkTimeProject` table, keyed by the text id, with
 * name and projectCode as text and internalId as a nullable integer. The static Property constants
 * name the columns for queries and for lookup by name. The bind methods fill insert, update and
 * delete statements in the placeholder order of the SQL strings at the end of the class, and
 * loadFromCursor copies each column back by name. A null internalId is written as NULL and read
 * back as null.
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

public final class WorkTimeProject_Table extends ModelAdapter<WorkTimeProject> {
  public static final Property<String> id = new Property<>(WorkTimeProject.class, "id");

  public static final Property<String> name = new Property<>(WorkTimeProject.class, "name");

  public static final Property<String> projectCode = new Property<>(WorkTimeProject.class, "projectCode");

  /**
   * Typed as Long, not long, so the column can hold no value at all; the bind and load code below
   * keeps such a null instead of turning it into 0.
   */
  public static final Property<Long> internalId = new Property<>(WorkTimeProject.class, "internalId");

  /**
   * Same order as the insert column list and the bind order in bindToInsertStatement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,name,projectCode,internalId};

  public WorkTimeProject_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<WorkTimeProject> getModelClass() {
    return WorkTimeProject.class;
  }

  @Override
  public final WorkTimeProject newInstance() {
    return new WorkTimeProject();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets "internalId" and "`internalId`" match the same case; unknown names throw.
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
      case "`internalId`": {
        return internalId;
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
  public final void bindToInsertValues(ContentValues contentValues, WorkTimeProject model) {
    contentValues.put("`id`", model.id);
    contentValues.put("`name`", model.name);
    contentValues.put("`projectCode`", model.projectCode);
    // ContentValues accepts a null Long here and stores it as NULL in the column.
    contentValues.put("`internalId`", model.internalId);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, WorkTimeProject model,
      int start) {
    // With start 0 the four fields take placeholders 1 to 4, matching getCompiledStatementQuery;
    // start shifts all four together.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.projectCode);
    // bindNumberOrNull binds NULL when internalId is null rather than unboxing it, which would
    // throw.
    statement.bindNumberOrNull(4 + start, model.internalId);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, WorkTimeProject model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.projectCode);
    statement.bindNumberOrNull(4, model.internalId);
    // Placeholder 5 is the WHERE id and takes the same id as placeholder 1, so the key is
    // rewritten with its own value.
    statement.bindStringOrNull(5, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, WorkTimeProject model) {
    // Delete matches on id alone, the only key column.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, WorkTimeProject model) {
    model.id = cursor.getStringOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.projectCode = cursor.getStringOrDefault("projectCode");
    // Passing null as the default means a missing or NULL column leaves internalId null rather
    // than 0.
    model.internalId = cursor.getLongOrDefault("internalId", null);
  }

  @Override
  public final boolean exists(WorkTimeProject model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf().from(WorkTimeProject.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(WorkTimeProject model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id is used to match rows; projectCode and internalId are ignored when finding the row.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `WorkTimeProject`(`id`,`name`,`projectCode`,`internalId`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table unchanged, so a new column here does not reach a
    // database that already has the table.
    return "CREATE TABLE IF NOT EXISTS `WorkTimeProject`(`id` TEXT, `name` TEXT, `projectCode` TEXT, `internalId` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `WorkTimeProject` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`WorkTimeProject`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET writes the four columns in bind order, and the final placeholder is the WHERE id.
    return "UPDATE `WorkTimeProject` SET `id`=?,`name`=?,`projectCode`=?,`internalId`=? WHERE `id`=?";
  }
}
