/*
 * Maps ProjectCode objects to the `ProjectCode` SQLite table for the DBFlow library. The static
 * Property fields name its six columns. The overrides bind model fields to insert, update and
 * delete statements, read them back from a cursor, and supply the table's SQL. projectId is an
 * auto-increment primary key, so the plain insert leaves it out and the new row id is written back
 * into the model through updateAutoIncrement. Parameters are bound by position, so each bind
 * method must follow the column order of its matching query string.
 */
package com.app.fotogis.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is generated code. Please do not modify
 */
public final class ProjectCode_Table extends ModelAdapter<ProjectCode> {
  /**
   * Primary Key
   */
  public static final Property<Integer> projectId = new Property<>(ProjectCode.class, "projectId");

  /**
   * number may hold null: it is bound with bindNumberOrNull and read back with a null default.
   */
  public static final Property<Integer> number = new Property<>(ProjectCode.class, "number");

  public static final Property<String> weburl = new Property<>(ProjectCode.class, "weburl");

  public static final Property<String> apiurl = new Property<>(ProjectCode.class, "apiurl");

  public static final Property<String> name = new Property<>(ProjectCode.class, "name");

  public static final Property<String> protocolTypes = new Property<>(ProjectCode.class, "protocolTypes");

  /**
   * Same order as the columns in the creation query and the compiled insert query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{projectId,number,weburl,apiurl,name,protocolTypes};

  public ProjectCode_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ProjectCode> getModelClass() {
    return ProjectCode.class;
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks, so both "name" and "`name`" reach the same case; any other
    // name throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`projectId`": {
        return projectId;
      }
      case "`number`": {
        return number;
      }
      case "`weburl`": {
        return weburl;
      }
      case "`apiurl`": {
        return apiurl;
      }
      case "`name`": {
        return name;
      }
      case "`protocolTypes`": {
        return protocolTypes;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(ProjectCode model, Number id) {
    // intValue() keeps only the low 32 bits of the id it is given.
    model.projectId = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(ProjectCode model) {
    return model.projectId;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "projectId";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getTableName() {
    return "`ProjectCode`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ProjectCode model) {
    // projectId is left out, so SQLite assigns it on insert.
    values.put("`number`", model.number);
    values.put("`weburl`", model.weburl);
    values.put("`apiurl`", model.apiurl);
    values.put("`name`", model.name);
    values.put("`protocolTypes`", model.protocolTypes);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ProjectCode model) {
    // Puts projectId first for callers that already know the id, then reuses the insert columns.
    values.put("`projectId`", model.projectId);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ProjectCode model, int start) {
    // Positions are shifted by start. With start 0 they fill the five placeholders of the insert
    // query; with start 1 they fill positions 2 to 6 of the compiled query, after projectId.
    statement.bindNumberOrNull(1 + start, model.number);
    statement.bindStringOrNull(2 + start, model.weburl);
    statement.bindStringOrNull(3 + start, model.apiurl);
    statement.bindStringOrNull(4 + start, model.name);
    statement.bindStringOrNull(5 + start, model.protocolTypes);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ProjectCode model) {
    // projectId takes position 1, which is why bindToInsertStatement is called with an offset of
    // 1.
    statement.bindLong(1, model.projectId);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ProjectCode model) {
    // Seven parameters: the six SET values, then projectId again at position 7 for the WHERE
    // clause.
    statement.bindLong(1, model.projectId);
    statement.bindNumberOrNull(2, model.number);
    statement.bindStringOrNull(3, model.weburl);
    statement.bindStringOrNull(4, model.apiurl);
    statement.bindStringOrNull(5, model.name);
    statement.bindStringOrNull(6, model.protocolTypes);
    statement.bindLong(7, model.projectId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ProjectCode model) {
    // Fills the single placeholder of the delete query.
    statement.bindLong(1, model.projectId);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ProjectCode model) {
    // Columns are read by name, so the order of cursor columns does not matter. number falls back
    // to null, and the other columns fall back to the library's defaults.
    model.projectId = cursor.getIntOrDefault("projectId");
    model.number = cursor.getIntOrDefault("number", null);
    model.weburl = cursor.getStringOrDefault("weburl");
    model.apiurl = cursor.getStringOrDefault("apiurl");
    model.name = cursor.getStringOrDefault("name");
    model.protocolTypes = cursor.getStringOrDefault("protocolTypes");
  }

  @Override
  public final boolean exists(ProjectCode model, DatabaseWrapper wrapper) {
    // A projectId of 0 or less is treated as not yet saved, so the count query is skipped and
    // false is returned.
    return model.projectId > 0 && SQLite.selectCountOf()
    .from(ProjectCode.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ProjectCode model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(projectId.eq(model.projectId));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT makes SQLite never reuse the id of a deleted row.
    return "CREATE TABLE IF NOT EXISTS `ProjectCode`(`projectId` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, `weburl` TEXT, `apiurl` TEXT, `name` TEXT, `protocolTypes` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ProjectCode`(`number`,`weburl`,`apiurl`,`name`,`protocolTypes`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Unlike the insert query, this one includes projectId, matching bindToStatement's six
    // positions.
    return "INSERT INTO `ProjectCode`(`projectId`,`number`,`weburl`,`apiurl`,`name`,`protocolTypes`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Six SET placeholders plus the WHERE placeholder, matching bindToUpdateStatement.
    return "UPDATE `ProjectCode` SET `projectId`=?,`number`=?,`weburl`=?,`apiurl`=?,`name`=?,`protocolTypes`=? WHERE `projectId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ProjectCode` WHERE `projectId`=?";
  }

  @Override
  public final ModelSaver<ProjectCode> createSingleModelSaver() {
    // Pairs with updateAutoIncrement and getAutoIncrementingColumnName, so a saved model gets back
    // the id that SQLite assigned.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final ProjectCode newInstance() {
    return new ProjectCode();
  }
}
