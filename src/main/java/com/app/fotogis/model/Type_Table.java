/*
 * Maps Type objects to and from rows of the `Type` SQLite table for DBFlow. The static Property
 * constants let queries refer to the eight columns with typed values. The bind methods push the
 * fields into ContentValues or numbered statement parameters, and loadFromCursor pulls them back.
 * The column order id, icon, creationDateTimestamp, en, de, pl, project_id, loadedImages is
 * repeated in every bind method and in the INSERT, UPDATE and CREATE strings, so a column change
 * has to touch all of them together. Only id identifies a row.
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

public final class Type_Table extends ModelAdapter<Type> {

  public static final Property<String> id = new Property<String>(Type.class, "id");

  public static final Property<String> icon = new Property<String>(Type.class, "icon");

  public static final Property<Long> creationDateTimestamp = new Property<Long>(Type.class, "creationDateTimestamp");

  public static final Property<String> en = new Property<String>(Type.class, "en");

  public static final Property<String> de = new Property<String>(Type.class, "de");

  public static final Property<String> pl = new Property<String>(Type.class, "pl");

  public static final Property<String> project_id = new Property<String>(Type.class, "project_id");

  public static final Property<Integer> loadedImages = new Property<Integer>(Type.class, "loadedImages");

  /**
   * Holds the eight columns in table order; getAllColumnProperties returns this same array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,icon,creationDateTimestamp,en,de,pl,project_id,loadedImages};

  public Type_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Type> getModelClass() {
    return Type.class;
  }

  @Override
  public final Type newInstance() {
    return new Type();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first means callers may pass a column name with or without backticks; any name not
    // listed throws IllegalArgumentException.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`icon`": {
        return icon;
      }
      case "`creationDateTimestamp`": {
        return creationDateTimestamp;
      }
      case "`en`": {
        return en;
      }
      case "`de`": {
        return de;
      }
      case "`pl`": {
        return pl;
      }
      case "`project_id`": {
        return project_id;
      }
      case "`loadedImages`": {
        return loadedImages;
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
  public final void bindToInsertValues(ContentValues values, Type model) {
    values.put("`id`", model.id);
    values.put("`icon`", model.icon);
    // ContentValues.put autoboxes the two numeric fields into its Long and Integer overloads, so
    // they are stored as numbers rather than text.
    values.put("`creationDateTimestamp`", model.creationDateTimestamp);
    values.put("`en`", model.en);
    values.put("`de`", model.de);
    values.put("`pl`", model.pl);
    values.put("`project_id`", model.project_id);
    values.put("`loadedImages`", model.loadedImages);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Type model, int start) {
    // Placeholders are shifted by start; with start 0 these fill ? 1 to 8 of the INSERT string in
    // column order.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.icon);
    // The numeric fields are primitives, so they use bindLong and can never be NULL; the int
    // loadedImages widens to long.
    statement.bindLong(3 + start, model.creationDateTimestamp);
    statement.bindStringOrNull(4 + start, model.en);
    statement.bindStringOrNull(5 + start, model.de);
    statement.bindStringOrNull(6 + start, model.pl);
    statement.bindStringOrNull(7 + start, model.project_id);
    statement.bindLong(8 + start, model.loadedImages);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Type model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.icon);
    statement.bindLong(3, model.creationDateTimestamp);
    statement.bindStringOrNull(4, model.en);
    statement.bindStringOrNull(5, model.de);
    statement.bindStringOrNull(6, model.pl);
    statement.bindStringOrNull(7, model.project_id);
    statement.bindLong(8, model.loadedImages);
    // Parameter 9 fills WHERE `id`=?, so the update targets the row whose id equals the model's
    // current id, which parameter 1 also writes back.
    statement.bindStringOrNull(9, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Type model) {
    // Binds the single placeholder of the DELETE string.
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Type model) {
    model.id = cursor.getStringOrDefault("id");
    model.icon = cursor.getStringOrDefault("icon");
    // The numeric getters give 0 for an absent or NULL column, so a row lacking these values loads
    // with 0 instead of failing.
    model.creationDateTimestamp = cursor.getLongOrDefault("creationDateTimestamp");
    model.en = cursor.getStringOrDefault("en");
    model.de = cursor.getStringOrDefault("de");
    model.pl = cursor.getStringOrDefault("pl");
    model.project_id = cursor.getStringOrDefault("project_id");
    model.loadedImages = cursor.getIntOrDefault("loadedImages");
  }

  @Override
  public final boolean exists(Type model, DatabaseWrapper wrapper) {
    // Runs a COUNT over rows matching the model's id and returns true when at least one exists.
    return SQLite.selectCountOf()
    .from(Type.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Type model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // Column types follow the Java fields: Strings become TEXT, and long and int become INTEGER.
    return "CREATE TABLE IF NOT EXISTS `Type`(`id` TEXT, `icon` TEXT, `creationDateTimestamp` INTEGER, `en` TEXT, `de` TEXT, `pl` TEXT, `project_id` TEXT, `loadedImages` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Eight placeholders, one per column, filled in this order by bindToInsertStatement.
    return "INSERT INTO `Type`(`id`,`icon`,`creationDateTimestamp`,`en`,`de`,`pl`,`project_id`,`loadedImages`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Nine placeholders: eight SET values followed by the id in the WHERE clause.
    return "UPDATE `Type` SET `id`=?,`icon`=?,`creationDateTimestamp`=?,`en`=?,`de`=?,`pl`=?,`project_id`=?,`loadedImages`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Type` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Type`";
  }
}
