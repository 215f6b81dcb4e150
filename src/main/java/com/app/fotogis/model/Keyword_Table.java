/*
 * Maps Keyword objects to the SQLite table Keyword for DBFlow, using the string id held in the
 * model as primary key instead of a generated number. Static Property fields name columns for
 * queries, and the bind methods fill the SQL strings this adapter returns, with positions
 * following the column order id, type, phase, value, project_id. Because the key comes from the
 * model, inserts bind all five columns, and exists always runs a count query on id.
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

public final class Keyword_Table extends ModelAdapter<Keyword> {
  public static final Property<String> id = new Property<String>(Keyword.class, "id");

  public static final Property<String> type = new Property<String>(Keyword.class, "type");

  public static final Property<String> phase = new Property<String>(Keyword.class, "phase");

  public static final Property<String> value = new Property<String>(Keyword.class, "value");

  public static final Property<String> project_id = new Property<String>(Keyword.class, "project_id");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] { id,type,phase,value,project_id};

  @Override
  public final Class<Keyword> getModelClass() {
    return Keyword.class;
  }

  
  @Override
  public final Property getProperty(String columnName) {
    // A bare name is quoted first so it matches the backtick labels; unknown names throw
    // IllegalArgumentException.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`type`": {
        return type;
      }
      case "`phase`": {
        return phase;
      }
      case "`value`": {
        return value;
      }
      case "`project_id`": {
        return project_id;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final String getTableName() {
    return "`Keyword`";
  }

  @Override
  public final boolean exists(Keyword model, DatabaseWrapper wrapper) {
    // With no numeric key to test, existence is decided only by counting rows whose id equals the
    // model's id.
    return SQLite.selectCountOf()
    .from(Keyword.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Keyword model) {
    OperatorGroup clause = OperatorGroup.clause();
      clause.and(id.eq(model.id));
    return clause;
  }
  @Override
  public final void bindToInsertValues(ContentValues values, Keyword model) {
    // Unlike an auto-increment table, id is included here, since the database has nothing to
    // generate it from.
    values.put("`id`", model.id);
    values.put("`type`", model.type);
    values.put("`phase`", model.phase);
    values.put("`value`", model.value);
    values.put("`project_id`", model.project_id);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Keyword model, int start) {
    // With start 0 these fill the five placeholders of getCompiledStatementQuery in the same
    // column order.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.type);
    statement.bindStringOrNull(3 + start, model.phase);
    statement.bindStringOrNull(4 + start, model.value);
    statement.bindStringOrNull(5 + start, model.project_id);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Keyword model) {
    // Positions 1 to 5 are the SET values and position 6 is the WHERE id; both take model.id, so
    // an update keeps the row under its current id.
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.type);
    statement.bindStringOrNull(3, model.phase);
    statement.bindStringOrNull(4, model.value);
    statement.bindStringOrNull(5, model.project_id);
    statement.bindStringOrNull(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Keyword model) {
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final String getCreationQuery() {
    // id is a TEXT primary key declared in a separate PRIMARY KEY clause; no column is
    // auto-incremented.
    return "CREATE TABLE IF NOT EXISTS `Keyword`(`id` TEXT, `type` TEXT, `phase` TEXT, `value` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Keyword`(`id`,`type`,`phase`,`value`,`project_id`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Keyword` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Keyword` SET `id`=?,`type`=?,`phase`=?,`value`=?,`project_id`=? WHERE `id`=?";
  }

  @Override
  public final Keyword newInstance() {
    return new Keyword();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Keyword model) {
    // Fields are filled by column name, so the cursor may return its columns in any order.
    model.id = cursor.getStringOrDefault("id");
    model.type = cursor.getStringOrDefault("type");
    model.phase = cursor.getStringOrDefault("phase");
    model.value = cursor.getStringOrDefault("value");
    model.project_id = cursor.getStringOrDefault("project_id");
  }

  /**
   * Same constructor shape as HelpMeCode_Table, passing the database definition up to
   * ModelAdapter.
   */
  public Keyword_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }
}
