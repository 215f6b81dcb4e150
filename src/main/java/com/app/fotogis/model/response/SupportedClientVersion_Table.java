/*
 * Maps SupportedClientVersion objects to and from the SupportedClientVersion SQLite table for
 * DBFlow. The static properties name each column for query building. The bind methods write a
 * model's fields into ContentValues or prepared statements in the column order of the SQL strings
 * at the end, and loadFromCursor reads them back. The action enum is stored as its name text, and
 * the update date is stored as a long through a DateConverter taken from the database holder at
 * construction. Platform and action together form the row key.
 */
package com.app.fotogis.model.response;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * This is generated code. Please do not modify. Modify the {@link com.raizlabs.android.dbflow.annotation.Table} class instead.
 */
public final class SupportedClientVersion_Table extends ModelAdapter<SupportedClientVersion> {
  /**
   * Primary Key Platform
   */
  public static final Property<String> platform = new Property<String>(SupportedClientVersion.class, "platform");

  /**
   * Primary Key Action
   */
  public static final WrapperProperty<String, SupportedClientVersion.NotificationAction> action = new WrapperProperty<String, SupportedClientVersion.NotificationAction>(SupportedClientVersion.class, "action");

  /**
   * Nullable integer column, read back as null rather than 0 when empty.
   */
  public static final Property<Integer> minVersion = new Property<Integer>(SupportedClientVersion.class, "minVersion");

  public static final Property<Integer> recommendedVersion = new Property<Integer>(SupportedClientVersion.class, "recommendedVersion");

  /**
   * The converter is fetched through a callback that looks up the registered adapter for the model
   * class. The cast in it assumes that adapter is this class.
   */
  public static final TypeConvertedProperty<Long, Date> updateDate = new TypeConvertedProperty<>(SupportedClientVersion.class, "updateDate", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((SupportedClientVersion_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
      }
    });

  /**
   * Same order as the columns in the insert and create SQL below.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{platform,action,minVersion,recommendedVersion,updateDate};

  private final DateConverter global_typeConverterDateConverter;

  public SupportedClientVersion_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast requires the holder's converter for Date to be a DateConverter; any other converter
    // type throws ClassCastException when the adapter is built.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

  @Override
  public final Class<SupportedClientVersion> getModelClass() {
    return SupportedClientVersion.class;
  }

  @Override
  public final String getTableName() {
    return "`SupportedClientVersion`";
  }

  @Override
  public final SupportedClientVersion newInstance() {
    return new SupportedClientVersion();
  }

  @Override
  public final Property getProperty(String name) {
    // The name is brought to backtick-quoted form before matching, so both platform and `platform`
    // find the same property. An unknown name throws instead of returning null.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`platform`": {
        return platform;
      }
      case "`action`": {
        return action;
      }
      case "`minVersion`": {
        return minVersion;
      }
      case "`recommendedVersion`": {
        return recommendedVersion;
      }
      case "`updateDate`": {
        return updateDate;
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
  public final void bindToInsertValues(ContentValues values, SupportedClientVersion model) {
    values.put("`platform`", model.getPlatform());
    // The enum is written as its constant name; a null action is stored as NULL.
    values.put("`action`", model.getAction() != null ? model.getAction().name() : null);
    values.put("`minVersion`", model.getMinVersion());
    values.put("`recommendedVersion`", model.getRecommendedVersion());
    // The Date is turned into a long by the shared converter; a null date stays NULL.
    values.put("`updateDate`", model.getUpdateDate() != null ? global_typeConverterDateConverter.getDBValue(model.getUpdateDate()) : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SupportedClientVersion model, int start) {
    // Every index is shifted by start, so the five values can follow parameters bound earlier; the
    // order matches getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getPlatform());
    statement.bindStringOrNull(2 + start, model.getAction() != null ? model.getAction().name() : null);
    statement.bindNumberOrNull(3 + start, model.getMinVersion());
    statement.bindNumberOrNull(4 + start, model.getRecommendedVersion());
    statement.bindNumberOrNull(5 + start, model.getUpdateDate() != null ? global_typeConverterDateConverter.getDBValue(model.getUpdateDate()) : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SupportedClientVersion model) {
    statement.bindStringOrNull(1, model.getPlatform());
    statement.bindStringOrNull(2, model.getAction() != null ? model.getAction().name() : null);
    statement.bindNumberOrNull(3, model.getMinVersion());
    statement.bindNumberOrNull(4, model.getRecommendedVersion());
    statement.bindNumberOrNull(5, model.getUpdateDate() != null ? global_typeConverterDateConverter.getDBValue(model.getUpdateDate()) : null);
    // Parameters 6 and 7 fill the WHERE clause of getUpdateStatementQuery with the same key
    // values, so the SET part rewrites the key to what the model already holds.
    statement.bindStringOrNull(6, model.getPlatform());
    statement.bindStringOrNull(7, model.getAction() != null ? model.getAction().name() : null);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SupportedClientVersion model) {
    // Binds the two key columns in the order of getDeleteStatementQuery's WHERE clause.
    statement.bindStringOrNull(1, model.getPlatform());
    statement.bindStringOrNull(2, model.getAction() != null ? model.getAction().name() : null);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SupportedClientVersion model) {
    model.setPlatform(cursor.getStringOrDefault("platform"));
    int index_action = cursor.getColumnIndex("action");
    // getColumnIndex returns -1 when the cursor lacks the column, for example with a partial
    // projection, and that case is handled like a NULL value.
    if(index_action != -1 && !cursor.isNull(index_action)) {
      try {
      model.setAction(SupportedClientVersion.NotificationAction.valueOf(cursor.getString(index_action)));
      } catch(IllegalArgumentException ile) {
        model.setAction(null);
      }
    } else {
      model.setAction(null);
    }
    // Missing or NULL integer columns become null.
    model.setMinVersion(cursor.getIntOrDefault("minVersion", null));
    model.setRecommendedVersion(cursor.getIntOrDefault("recommendedVersion", null));
    int index_updateDate = cursor.getColumnIndex("updateDate");
    if(index_updateDate != -1 && !cursor.isNull(index_updateDate)) {
      model.setUpdateDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_updateDate)));
    } else {
      // Null goes through the converter as well, so the converter's null handling decides the
      // stored date.
      model.setUpdateDate(global_typeConverterDateConverter.getModelValue(null));
    }
  }

  @Override
  public final boolean exists(SupportedClientVersion model, DatabaseWrapper wrapper) {
    // Counts rows that match the model's platform and action, and reports whether any row matched.
    return SQLite.selectCountOf()
    .from(SupportedClientVersion.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SupportedClientVersion model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(platform.eq(model.getPlatform()));
    // invertProperty compares against the stored text column, so the enum is passed as its name
    // string.
    clause.and(action.invertProperty().eq(model.getAction() != null ? model.getAction().name() : null));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SupportedClientVersion`(`platform`,`action`,`minVersion`,`recommendedVersion`,`updateDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // No column is NOT NULL, and the primary key spans platform and action together.
    return "CREATE TABLE IF NOT EXISTS `SupportedClientVersion`(`platform` TEXT, `action` TEXT, `minVersion` INTEGER, `recommendedVersion` INTEGER, `updateDate` INTEGER, PRIMARY KEY(`platform`, `action`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SupportedClientVersion` WHERE `platform`=? AND `action`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SupportedClientVersion` SET `platform`=?,`action`=?,`minVersion`=?,`recommendedVersion`=?,`updateDate`=? WHERE `platform`=? AND `action`=?";
  }
}
