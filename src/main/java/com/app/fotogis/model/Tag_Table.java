/*
 * Maps Tag objects to and from rows of the `Tag` SQLite table for the DBFlow library. The static
 * Property constants name the columns for typed queries. The bind methods copy a Tag's four string
 * fields into statement parameters or ContentValues, and loadFromCursor copies them back. Every
 * write path lists the columns in the same order (id, name, color, project_id), so the bind
 * methods must stay in step with the SQL strings returned further down. Rows are identified only
 * by id, which exists, the update WHERE clause and delete all use.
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

public final class Tag_Table extends ModelAdapter<Tag> {

  public static final Property<String> id = new Property<String>(Tag.class, "id");

  public static final Property<String> name = new Property<String>(Tag.class, "name");

  public static final Property<String> color = new Property<String>(Tag.class, "color");

  public static final Property<String> project_id = new Property<String>(Tag.class, "project_id");

  /**
   * Lists the four columns in table order; getAllColumnProperties hands out this same shared
   * array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,name,color,project_id};

  public Tag_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Tag> getModelClass() {
    return Tag.class;
  }

  @Override
  public final Tag newInstance() {
    return new Tag();
  }

  @Override
  public final Property getProperty(String columnName) {
    // The name is quoted before matching, so both name and `name` reach the backtick cases; an
    // unknown column throws instead of returning null.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`color`": {
        return color;
      }
      case "`project_id`": {
        return project_id;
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
  public final void bindToInsertValues(ContentValues values, Tag model) {
    values.put("`id`", model.id);
    values.put("`name`", model.name);
    values.put("`color`", model.color);
    values.put("`project_id`", model.project_id);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Tag model, int start) {
    // Parameters are offset by start, so with start 0 the four values fill placeholders 1 to 4 of
    // the INSERT string; a null field binds SQL NULL.
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.color);
    statement.bindStringOrNull(4 + start, model.project_id);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Tag model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.color);
    statement.bindStringOrNull(4, model.project_id);
    // Parameter 5 is the WHERE `id`=? of the UPDATE string. It and parameter 1 both take the
    // current model.id, so the row updated is the one whose id already equals the model's.
    statement.bindStringOrNull(5, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Tag model) {
    statement.bindStringOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Tag model) {
    // A column that is absent or NULL yields null here rather than an exception.
    model.id = cursor.getStringOrDefault("id");
    model.name = cursor.getStringOrDefault("name");
    model.color = cursor.getStringOrDefault("color");
    model.project_id = cursor.getStringOrDefault("project_id");
  }

  @Override
  public final boolean exists(Tag model, DatabaseWrapper wrapper) {
    // Counts the rows whose id matches the model and reports whether that count is above zero.
    return SQLite.selectCountOf()
    .from(Tag.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Tag model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run again without failing when the table is already there; id is the
    // sole key column, matching getPrimaryConditionClause.
    return "CREATE TABLE IF NOT EXISTS `Tag`(`id` TEXT, `name` TEXT, `color` TEXT, `project_id` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Tag`(`id`,`name`,`color`,`project_id`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Tag` SET `id`=?,`name`=?,`color`=?,`project_id`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Tag` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`Tag`";
  }
}
