/*
 * Maps HelpMeCode objects to the SQLite table HelpMeCode for DBFlow, keyed by the auto-incremented
 * integer helpMeCodeId. The static Property fields let queries name columns, and the bind methods
 * fill the SQL strings this adapter returns, with placeholder positions matching each string. New
 * rows are inserted without the key so SQLite assigns it, and updateAutoIncrement writes the
 * generated number back into the model. Later update, delete and exists calls rely on that stored
 * number.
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

public final class HelpMeCode_Table extends ModelAdapter<HelpMeCode> {


  /**
   * Primary Key
   */
  public static final Property<Integer> helpMeCodeId = new Property<Integer>(HelpMeCode.class, "helpMeCodeId");

  public static final Property<String> id = new Property<String>(HelpMeCode.class, "id");

  public static final Property<String> reason = new Property<String>(HelpMeCode.class, "reason");

  public static final Property<String> email = new Property<String>(HelpMeCode.class, "email");

  public static final Property<String> project_id = new Property<String>(HelpMeCode.class, "project_id");

  /**
   * Column order here matches the creation statement and the compiled insert statement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{helpMeCodeId,id,reason,email,project_id};

  public HelpMeCode_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<HelpMeCode> getModelClass() {
    return HelpMeCode.class;
  }

  
  @Override
  public final Property getProperty(String columnName) {
    // The name is quoted first so a bare column name matches the backtick-quoted labels; any other
    // name, including a column of another table, throws.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`helpMeCodeId`": {
        return helpMeCodeId;
      }
      case "`id`": {
        return id;
      }
      case "`reason`": {
        return reason;
      }
      case "`email`": {
        return email;
      }
      case "`project_id`": {
        return project_id;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "helpMeCodeId";
  }

  @Override
  public final Number getAutoIncrementingId(HelpMeCode model) {
    return model.helpMeCodeId;
  }

  @Override
  public final String getTableName() {
    return "`HelpMeCode`";
  }

  @Override
  public final void updateAutoIncrement(HelpMeCode model, Number id) {
    model.helpMeCodeId = id.intValue();
  }

  @Override
  public final boolean exists(HelpMeCode model, DatabaseWrapper wrapper) {
    // A key of zero or below, which is the value of an int field before any insert assigns one,
    // returns false without querying; otherwise the result comes from counting rows whose
    // helpMeCodeId equals the model's.
    return model.helpMeCodeId > 0 && SQLite.selectCountOf()
    .from(HelpMeCode.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(HelpMeCode model) {
    OperatorGroup clause = OperatorGroup.clause();
      clause.and(helpMeCodeId.eq(model.helpMeCodeId));
    return clause;
  }
  @Override
  public final void bindToInsertValues(ContentValues values, HelpMeCode model) {
    // The key is left out so an insert lets SQLite pick it; bindToContentValues puts it in first
    // when the full row is needed.
    values.put("`id`", model.id);
    values.put("`reason`", model.reason);
    values.put("`email`", model.email);
    values.put("`project_id`", model.project_id);
  }

  @Override
  public final void bindToContentValues(ContentValues values, HelpMeCode model) {
    values.put("`helpMeCodeId`", model.helpMeCodeId);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, HelpMeCode model, int start) {
    // With start 0 these fill the four placeholders of getInsertStatementQuery; bindToStatement
    // passes 1, so the same values land at positions 2 to 5 of the compiled statement, after the
    // key.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.reason);
    statement.bindStringOrNull(3 + start, model.email);
    statement.bindStringOrNull(4 + start, model.project_id);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, HelpMeCode model) {
    // Position 1 is the key column of getCompiledStatementQuery, which lists all five columns.
    statement.bindLong(1, model.helpMeCodeId);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, HelpMeCode model) {
    // Positions 1 to 5 are the SET values and position 6 is the WHERE key; both key slots get the
    // same number, so an update never moves a row to another key.
    statement.bindLong(1, model.helpMeCodeId);
    statement.bindStringOrNull(2, model.id);
    statement.bindStringOrNull(3, model.reason);
    statement.bindStringOrNull(4, model.email);
    statement.bindStringOrNull(5, model.project_id);
    statement.bindLong(6, model.helpMeCodeId);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, HelpMeCode model) {
    statement.bindLong(1, model.helpMeCodeId);
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT makes SQLite hand out keys larger than any used before, so the key of a
    // deleted row is not reused.
    return "CREATE TABLE IF NOT EXISTS `HelpMeCode`(`helpMeCodeId` INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "`id` TEXT, `reason` TEXT, `email` TEXT, `project_id` TEXT)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `HelpMeCode`(`helpMeCodeId`,`id`,`reason`,`email`,`project_id`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Has no key column, matching bindToInsertStatement called with start 0.
    return "INSERT INTO `HelpMeCode`(`id`,`reason`,`email`,`project_id`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `HelpMeCode` WHERE `helpMeCodeId`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `HelpMeCode` SET `helpMeCodeId`=?,`id`=?,`reason`=?,`email`=?,`project_id`=? WHERE `helpMeCodeId`=?";
  }

  @Override
  public final ModelSaver<HelpMeCode> createSingleModelSaver() {
    // The single-model saver is the auto-increment variant, matching the keyless insert query.
    return new AutoIncrementModelSaver<HelpMeCode>();
  }

  @Override
  public final HelpMeCode newInstance() {
    return new HelpMeCode();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, HelpMeCode model) {
    // Columns are read by name, so the order of columns in the cursor does not matter.
    model.helpMeCodeId = cursor.getIntOrDefault("helpMeCodeId");
    model.id = cursor.getStringOrDefault("id");
    model.reason = cursor.getStringOrDefault("reason");
    model.email = cursor.getStringOrDefault("email");
    model.project_id = cursor.getStringOrDefault("project_id");
  }
}
