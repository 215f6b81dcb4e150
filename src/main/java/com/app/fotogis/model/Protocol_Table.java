/*
 * Maps Protocol objects to and from rows of the SQLite table `Protocol` through the DBFlow ORM,
 * extending its ModelAdapter. The static Property fields name each column for type-safe queries,
 * and the instance methods copy model fields into ContentValues or prepared statements and read
 * them back from a FlowCursor. All bind methods follow one fixed column order that has to match
 * the SQL strings returned at the bottom: the insert statement leaves out id, the compiled
 * statement puts id first, and the update statement puts id first and binds it again in its WHERE
 * clause. The id column is an SQLite AUTOINCREMENT key, and createSingleModelSaver and
 * updateAutoIncrement let a saved model receive the key SQLite assigned. The two nullable Boolean
 * columns, morning and evening, go through a BooleanConverter obtained once in the constructor,
 * while the other flags are written directly as 1 or 0.
 */
package com.app.fotogis.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Protocol_Table extends ModelAdapter<Protocol> {
  /**
   * Primary-key column; getPrimaryConditionClause builds id = model.id from this property, and
   * exists and the delete and update statements all locate a row by it.
   */
  public static final Property<Integer> id = new Property<>(Protocol.class, "id");

  public static final Property<String> type = new Property<>(Protocol.class, "type");

  public static final Property<String> constructionSite = new Property<>(Protocol.class, "constructionSite");

  public static final Property<String> place = new Property<>(Protocol.class, "place");

  /**
   * Numeric columns declared as Property<Double> map to REAL columns in getCreationQuery; every
   * one of them is written with bindDoubleOrNull and read with a null default, so an empty value
   * round-trips as SQL NULL instead of 0.0.
   */
  public static final Property<Double> KMTravelled = new Property<>(Protocol.class, "KMTravelled");

  public static final Property<String> date = new Property<>(Protocol.class, "date");

  public static final Property<String> workDescription = new Property<>(Protocol.class, "workDescription");

  public static final Property<String> onBehalf = new Property<>(Protocol.class, "onBehalf");

  public static final Property<String> temperature = new Property<>(Protocol.class, "temperature");

  public static final Property<String> weather = new Property<>(Protocol.class, "weather");

  public static final Property<String> weatherName = new Property<>(Protocol.class, "weatherName");

  public static final Property<String> startOfWork = new Property<>(Protocol.class, "startOfWork");

  public static final Property<String> endOfWork = new Property<>(Protocol.class, "endOfWork");

  /**
   * Each crew slot is a pair of columns, an hours value and a name; the three skilled-worker slots
   * and the "other" slot below repeat the pattern, and all of them have to be kept in step in
   * every bind method and SQL string when a slot is added.
   */
  public static final Property<Double> foremanHours = new Property<>(Protocol.class, "foremanHours");

  public static final Property<String> foremanName = new Property<>(Protocol.class, "foremanName");

  public static final Property<Double> skilledWorker1Hours = new Property<>(Protocol.class, "skilledWorker1Hours");

  public static final Property<String> skilledWorker1Name = new Property<>(Protocol.class, "skilledWorker1Name");

  public static final Property<Double> skilledWorker2Hours = new Property<>(Protocol.class, "skilledWorker2Hours");

  public static final Property<String> skilledWorker2Name = new Property<>(Protocol.class, "skilledWorker2Name");

  public static final Property<Double> skilledWorker3Hours = new Property<>(Protocol.class, "skilledWorker3Hours");

  public static final Property<String> skilledWorker3Name = new Property<>(Protocol.class, "skilledWorker3Name");

  public static final Property<Double> otherHours = new Property<>(Protocol.class, "otherHours");

  public static final Property<String> otherName = new Property<>(Protocol.class, "otherName");

  public static final Property<Double> excavator = new Property<>(Protocol.class, "excavator");

  public static final Property<Double> truck = new Property<>(Protocol.class, "truck");

  public static final Property<Double> vibratoryPlate = new Property<>(Protocol.class, "vibratoryPlate");

  public static final Property<Double> tamper = new Property<>(Protocol.class, "tamper");

  public static final Property<Double> lowLoader = new Property<>(Protocol.class, "lowLoader");

  public static final Property<Double> transporter = new Property<>(Protocol.class, "transporter");

  public static final Property<Double> cutter = new Property<>(Protocol.class, "cutter");

  public static final Property<Double> wheelLoader = new Property<>(Protocol.class, "wheelLoader");

  public static final Property<Double> cableTrailer = new Property<>(Protocol.class, "cableTrailer");

  /**
   * The three extra machine names come first and their three values after them, and every bind
   * method and SQL string below keeps this same order.
   */
  public static final Property<String> otherMachine1Name = new Property<>(Protocol.class, "otherMachine1Name");

  public static final Property<String> otherMachine2Name = new Property<>(Protocol.class, "otherMachine2Name");

  public static final Property<String> otherMachine3Name = new Property<>(Protocol.class, "otherMachine3Name");

  public static final Property<Double> otherMachine1Value = new Property<>(Protocol.class, "otherMachine1Value");

  public static final Property<Double> otherMachine2Value = new Property<>(Protocol.class, "otherMachine2Value");

  public static final Property<Double> otherMachine3Value = new Property<>(Protocol.class, "otherMachine3Value");

  public static final Property<String> services = new Property<>(Protocol.class, "services");

  /**
   * The column holds an Integer in the database and a Boolean in the model. The getter looks up
   * the converter lazily through FlowManager when a query needs it, so this static field does not
   * depend on an adapter instance existing when the class loads.
   */
  public static final TypeConvertedProperty<Integer, Boolean> morning = new TypeConvertedProperty<Integer, Boolean>(Protocol.class, "morning", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(
            Class<?> modelClass) {
          // The cast assumes FlowManager returns this adapter type for the model class; that
          // instance's converter field is the one set in the constructor, so queries and the bind
          // methods convert morning the same way.
          return ((Protocol_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterBooleanConverter;
        }
      });

  /**
   * Same lazy converter lookup as morning; both columns share the single converter instance held
   * by the adapter.
   */
  public static final TypeConvertedProperty<Integer, Boolean> evening = new TypeConvertedProperty<Integer, Boolean>(Protocol.class, "evening", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(
            Class<?> modelClass) {
          return ((Protocol_Table) FlowManager.getInstanceAdapter(modelClass)).global_typeConverterBooleanConverter;
        }
      });

  public static final Property<String> remarks = new Property<>(Protocol.class, "remarks");

  public static final Property<String> placeDate = new Property<>(Protocol.class, "placeDate");

  public static final Property<String> client = new Property<>(Protocol.class, "client");

  /**
   * Unlike morning and evening, this flag and the other flags below are plain properties. The bind
   * methods write them as 1 or 0 themselves, and loadFromCursor maps a missing or NULL column to
   * false, so these flags never hold null after a load.
   */
  public static final Property<Boolean> hasSignature = new Property<>(Protocol.class, "hasSignature");

  public static final Property<Boolean> hasConstructorSignature = new Property<>(Protocol.class, "hasConstructorSignature");

  public static final Property<Boolean> hasSatelliteImage = new Property<>(Protocol.class, "hasSatelliteImage");

  public static final Property<String> photosPath = new Property<>(Protocol.class, "photosPath");

  /**
   * Stored as an INTEGER column and bound with bindLong, with no null branch like the Double
   * columns have.
   */
  public static final Property<Long> creationDateTimestamp = new Property<>(Protocol.class, "creationDateTimestamp");

  public static final Property<Boolean> finished = new Property<>(Protocol.class, "finished");

  public static final Property<Double> latitude = new Property<>(Protocol.class, "latitude");

  public static final Property<Double> longitude = new Property<>(Protocol.class, "longitude");

  public static final Property<String> device = new Property<>(Protocol.class, "device");

  /**
   * Holds 53 properties, id plus the 52 data columns, in the same order as getCreationQuery and
   * getCompiledStatementQuery; getAllColumnProperties returns this same array for queries that
   * select every column.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,type,constructionSite,place,KMTravelled,date,workDescription,onBehalf,temperature,weather,weatherName,startOfWork,endOfWork,foremanHours,foremanName,skilledWorker1Hours,skilledWorker1Name,skilledWorker2Hours,skilledWorker2Name,skilledWorker3Hours,skilledWorker3Name,otherHours,otherName,excavator,truck,vibratoryPlate,tamper,lowLoader,transporter,cutter,wheelLoader,cableTrailer,otherMachine1Name,otherMachine2Name,otherMachine3Name,otherMachine1Value,otherMachine2Value,otherMachine3Value,services,morning,evening,remarks,placeDate,client,hasSignature,hasConstructorSignature,hasSatelliteImage,photosPath,creationDateTimestamp,finished,latitude,longitude,device};

  /**
   * Set once in the constructor and then used by every morning/evening conversion: both insert
   * paths, the update path, loadFromCursor, and the static property getters through FlowManager.
   */
  private final BooleanConverter global_typeConverterBooleanConverter;

  /**
   * The holder's converter for Boolean.class is cast to BooleanConverter, so this expects the
   * converter registered for Boolean to be that class; another converter type would make the cast
   * throw here, when the adapter is built.
   */
  public Protocol_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<Protocol> getModelClass() {
    return Protocol.class;
  }

  @Override
  public final String getTableName() {
    // The name is returned already wrapped in backticks, the same quoting every SQL string in this
    // class uses for the table.
    return "`Protocol`";
  }

  @Override
  public final Protocol newInstance() {
    return new Protocol();
  }

  /**
   * Boxes the int id as a Number so the library can read the key without knowing its column type.
   */
  @Override
  public final Number getAutoIncrementingId(Protocol model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Names the column that SQLite fills in on insert; it is left out of bindToInsertValues and
    // getInsertStatementQuery for that reason.
    return "id";
  }

  /**
   * Matches on the quoted form of the name, so "type" and "`type`" both return the type property
   * because quoteIfNeeded adds backticks only when they are missing. The match is case-sensitive,
   * so "Type" ends up in the default branch.
   */
  @Override
  public final Property getProperty(String columnName) {
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`type`": {
        return type;
      }
      case "`constructionSite`": {
        return constructionSite;
      }
      case "`place`": {
        return place;
      }
      case "`KMTravelled`": {
        return KMTravelled;
      }
      case "`date`": {
        return date;
      }
      case "`workDescription`": {
        return workDescription;
      }
      case "`onBehalf`": {
        return onBehalf;
      }
      case "`temperature`": {
        return temperature;
      }
      case "`weather`": {
        return weather;
      }
      case "`weatherName`": {
        return weatherName;
      }
      case "`startOfWork`": {
        return startOfWork;
      }
      case "`endOfWork`": {
        return endOfWork;
      }
      case "`foremanHours`": {
        return foremanHours;
      }
      case "`foremanName`": {
        return foremanName;
      }
      case "`skilledWorker1Hours`": {
        return skilledWorker1Hours;
      }
      case "`skilledWorker1Name`": {
        return skilledWorker1Name;
      }
      case "`skilledWorker2Hours`": {
        return skilledWorker2Hours;
      }
      case "`skilledWorker2Name`": {
        return skilledWorker2Name;
      }
      case "`skilledWorker3Hours`": {
        return skilledWorker3Hours;
      }
      case "`skilledWorker3Name`": {
        return skilledWorker3Name;
      }
      case "`otherHours`": {
        return otherHours;
      }
      case "`otherName`": {
        return otherName;
      }
      case "`excavator`": {
        return excavator;
      }
      case "`truck`": {
        return truck;
      }
      case "`vibratoryPlate`": {
        return vibratoryPlate;
      }
      case "`tamper`": {
        return tamper;
      }
      case "`lowLoader`": {
        return lowLoader;
      }
      case "`transporter`": {
        return transporter;
      }
      case "`cutter`": {
        return cutter;
      }
      case "`wheelLoader`": {
        return wheelLoader;
      }
      case "`cableTrailer`": {
        return cableTrailer;
      }
      case "`otherMachine1Name`": {
        return otherMachine1Name;
      }
      case "`otherMachine2Name`": {
        return otherMachine2Name;
      }
      case "`otherMachine3Name`": {
        return otherMachine3Name;
      }
      case "`otherMachine1Value`": {
        return otherMachine1Value;
      }
      case "`otherMachine2Value`": {
        return otherMachine2Value;
      }
      case "`otherMachine3Value`": {
        return otherMachine3Value;
      }
      case "`services`": {
        return services;
      }
      // morning and evening return TypeConvertedProperty instances; the return type is the raw
      // Property, so callers get the converting subclass without seeing it in the signature.
      case "`morning`": {
        return morning;
      }
      case "`evening`": {
        return evening;
      }
      case "`remarks`": {
        return remarks;
      }
      case "`placeDate`": {
        return placeDate;
      }
      case "`client`": {
        return client;
      }
      case "`hasSignature`": {
        return hasSignature;
      }
      case "`hasConstructorSignature`": {
        return hasConstructorSignature;
      }
      case "`hasSatelliteImage`": {
        return hasSatelliteImage;
      }
      case "`photosPath`": {
        return photosPath;
      }
      case "`creationDateTimestamp`": {
        return creationDateTimestamp;
      }
      case "`finished`": {
        return finished;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`device`": {
        return device;
      }
      default:
        // Any name not listed, including names from other tables, fails fast instead of returning
        // null, so a wrong column surfaces where it is looked up.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Called after an insert with the row id SQLite produced; intValue narrows it to the model's int
   * field, for example 42L becomes 42.
   */
  @Override
  public final void updateAutoIncrement(Protocol model, Number id) {
    model.id = id.intValue();
  }

  /**
   * The auto-increment saver runs the insert without the id and then hands the new key to
   * updateAutoIncrement, so a newly saved Protocol ends up with its database id.
   */
  @Override
  public final ModelSaver<Protocol> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Fills every column except id, so an insert built from these values lets SQLite pick the key.
   * Keys are backtick-quoted column names, matching the quoting in the SQL strings.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Protocol model) {
    values.put("`type`", model.type);
    values.put("`constructionSite`", model.constructionSite);
    values.put("`place`", model.place);
    values.put("`KMTravelled`", model.KMTravelled);
    values.put("`date`", model.date);
    values.put("`workDescription`", model.workDescription);
    values.put("`onBehalf`", model.onBehalf);
    values.put("`temperature`", model.temperature);
    values.put("`weather`", model.weather);
    values.put("`weatherName`", model.weatherName);
    values.put("`startOfWork`", model.startOfWork);
    values.put("`endOfWork`", model.endOfWork);
    values.put("`foremanHours`", model.foremanHours);
    values.put("`foremanName`", model.foremanName);
    values.put("`skilledWorker1Hours`", model.skilledWorker1Hours);
    values.put("`skilledWorker1Name`", model.skilledWorker1Name);
    values.put("`skilledWorker2Hours`", model.skilledWorker2Hours);
    values.put("`skilledWorker2Name`", model.skilledWorker2Name);
    values.put("`skilledWorker3Hours`", model.skilledWorker3Hours);
    values.put("`skilledWorker3Name`", model.skilledWorker3Name);
    values.put("`otherHours`", model.otherHours);
    values.put("`otherName`", model.otherName);
    values.put("`excavator`", model.excavator);
    values.put("`truck`", model.truck);
    values.put("`vibratoryPlate`", model.vibratoryPlate);
    values.put("`tamper`", model.tamper);
    values.put("`lowLoader`", model.lowLoader);
    values.put("`transporter`", model.transporter);
    values.put("`cutter`", model.cutter);
    values.put("`wheelLoader`", model.wheelLoader);
    values.put("`cableTrailer`", model.cableTrailer);
    values.put("`otherMachine1Name`", model.otherMachine1Name);
    values.put("`otherMachine2Name`", model.otherMachine2Name);
    values.put("`otherMachine3Name`", model.otherMachine3Name);
    values.put("`otherMachine1Value`", model.otherMachine1Value);
    values.put("`otherMachine2Value`", model.otherMachine2Value);
    values.put("`otherMachine3Value`", model.otherMachine3Value);
    values.put("`services`", model.services);
    // The null check runs before the converter, so an unset morning or evening is stored as SQL
    // NULL and is not converted at all.
    values.put("`morning`", model.morning != null ? global_typeConverterBooleanConverter.getDBValue(model.morning) : null);
    values.put("`evening`", model.evening != null ? global_typeConverterBooleanConverter.getDBValue(model.evening) : null);
    values.put("`remarks`", model.remarks);
    values.put("`placeDate`", model.placeDate);
    values.put("`client`", model.client);
    // Flags become the integers 1 or 0 because SQLite has no boolean type; loadFromCursor reads
    // them back with getBoolean.
    values.put("`hasSignature`", model.hasSignature ? 1 : 0);
    values.put("`hasConstructorSignature`", model.hasConstructorSignature ? 1 : 0);
    values.put("`hasSatelliteImage`", model.hasSatelliteImage ? 1 : 0);
    values.put("`photosPath`", model.photosPath);
    values.put("`creationDateTimestamp`", model.creationDateTimestamp);
    values.put("`finished`", model.finished ? 1 : 0);
    values.put("`latitude`", model.latitude);
    values.put("`longitude`", model.longitude);
    values.put("`device`", model.device);
  }

  /**
   * Puts id first and then reuses bindToInsertValues for the other 52 columns, so a change to the
   * column list only has to be made in one place for ContentValues.
   */
  @Override
  public final void bindToContentValues(ContentValues values, Protocol model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Parameters are numbered 1 + start through 52 + start. With start 0 they fill the 52
   * placeholders of getInsertStatementQuery; bindToStatement passes start 1, so type lands at
   * index 2 after id at index 1, matching getCompiledStatementQuery.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Protocol model, int start) {
    statement.bindStringOrNull( 1 + start, model.type);
    statement.bindStringOrNull( 2 + start, model.constructionSite);
    statement.bindStringOrNull( 3 + start, model.place);
    // bindDoubleOrNull binds NULL when the model value is null, so the Double columns need no
    // explicit null check here.
    statement.bindDoubleOrNull( 4 + start, model.KMTravelled);
    statement.bindStringOrNull( 5 + start, model.date);
    statement.bindStringOrNull( 6 + start, model.workDescription);
    statement.bindStringOrNull( 7 + start, model.onBehalf);
    statement.bindStringOrNull( 8 + start, model.temperature);
    statement.bindStringOrNull( 9 + start, model.weather);
    statement.bindStringOrNull( 10 + start, model.weatherName);
    statement.bindStringOrNull( 11 + start, model.startOfWork);
    statement.bindStringOrNull( 12 + start, model.endOfWork);
    statement.bindDoubleOrNull( 13 + start, model.foremanHours);
    statement.bindStringOrNull( 14 + start, model.foremanName);
    statement.bindDoubleOrNull( 15 + start, model.skilledWorker1Hours);
    statement.bindStringOrNull( 16 + start, model.skilledWorker1Name);
    statement.bindDoubleOrNull( 17 + start, model.skilledWorker2Hours);
    statement.bindStringOrNull( 18 + start, model.skilledWorker2Name);
    statement.bindDoubleOrNull( 19 + start, model.skilledWorker3Hours);
    statement.bindStringOrNull( 20 + start, model.skilledWorker3Name);
    statement.bindDoubleOrNull( 21 + start, model.otherHours);
    statement.bindStringOrNull( 22 + start, model.otherName);
    statement.bindDoubleOrNull( 23 + start, model.excavator);
    statement.bindDoubleOrNull( 24 + start, model.truck);
    statement.bindDoubleOrNull( 25 + start, model.vibratoryPlate);
    statement.bindDoubleOrNull( 26 + start, model.tamper);
    statement.bindDoubleOrNull( 27 + start, model.lowLoader);
    statement.bindDoubleOrNull( 28 + start, model.transporter);
    statement.bindDoubleOrNull( 29 + start, model.cutter);
    statement.bindDoubleOrNull( 30 + start, model.wheelLoader);
    statement.bindDoubleOrNull( 31 + start, model.cableTrailer);
    statement.bindStringOrNull( 32 + start, model.otherMachine1Name);
    statement.bindStringOrNull( 33 + start, model.otherMachine2Name);
    statement.bindStringOrNull( 34 + start, model.otherMachine3Name);
    statement.bindDoubleOrNull( 35 + start, model.otherMachine1Value);
    statement.bindDoubleOrNull( 36 + start, model.otherMachine2Value);
    statement.bindDoubleOrNull( 37 + start, model.otherMachine3Value);
    statement.bindStringOrNull( 38 + start, model.services);
    // The converter returns a Number, so bindNumberOrNull is used; a null morning skips the
    // converter and binds NULL.
    statement.bindNumberOrNull( 39 + start, model.morning != null ? global_typeConverterBooleanConverter.getDBValue(model.morning) : null);
    statement.bindNumberOrNull( 40 + start, model.evening != null ? global_typeConverterBooleanConverter.getDBValue(model.evening) : null);
    statement.bindStringOrNull( 41 + start, model.remarks);
    statement.bindStringOrNull( 42 + start, model.placeDate);
    statement.bindStringOrNull( 43 + start, model.client);
    // Flags are bound as 1L or 0L, the same encoding bindToInsertValues uses with ContentValues.
    statement.bindLong( 44 + start, model.hasSignature ? 1L : 0L);
    statement.bindLong( 45 + start, model.hasConstructorSignature ? 1L : 0L);
    statement.bindLong( 46 + start, model.hasSatelliteImage ? 1L : 0L);
    statement.bindStringOrNull( 47 + start, model.photosPath);
    // creationDateTimestamp goes through bindLong directly, with no null branch like the Double
    // columns have.
    statement.bindLong( 48 + start, model.creationDateTimestamp);
    statement.bindLong( 49 + start, model.finished ? 1L : 0L);
    statement.bindDoubleOrNull( 50 + start, model.latitude);
    statement.bindDoubleOrNull( 51 + start, model.longitude);
    statement.bindStringOrNull( 52 + start, model.device);
  }

  /**
   * Binds id at index 1 and shifts the rest by one through start = 1, filling all 53 placeholders
   * of getCompiledStatementQuery.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, Protocol model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Indices are written out rather than offset. Index 1 sets id, indices 2 to 53 set the 52 data
   * columns in the same order as the other bind methods, and index 54 fills the WHERE clause,
   * giving 54 parameters in all for getUpdateStatementQuery.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Protocol model) {
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.type);
    statement.bindStringOrNull(3, model.constructionSite);
    statement.bindStringOrNull(4, model.place);
    statement.bindDoubleOrNull(5, model.KMTravelled);
    statement.bindStringOrNull(6, model.date);
    statement.bindStringOrNull(7, model.workDescription);
    statement.bindStringOrNull(8, model.onBehalf);
    statement.bindStringOrNull(9, model.temperature);
    statement.bindStringOrNull(10, model.weather);
    statement.bindStringOrNull(11, model.weatherName);
    statement.bindStringOrNull(12, model.startOfWork);
    statement.bindStringOrNull(13, model.endOfWork);
    statement.bindDoubleOrNull(14, model.foremanHours);
    statement.bindStringOrNull(15, model.foremanName);
    statement.bindDoubleOrNull(16, model.skilledWorker1Hours);
    statement.bindStringOrNull(17, model.skilledWorker1Name);
    statement.bindDoubleOrNull(18, model.skilledWorker2Hours);
    statement.bindStringOrNull(19, model.skilledWorker2Name);
    statement.bindDoubleOrNull(20, model.skilledWorker3Hours);
    statement.bindStringOrNull(21, model.skilledWorker3Name);
    statement.bindDoubleOrNull(22, model.otherHours);
    statement.bindStringOrNull(23, model.otherName);
    statement.bindDoubleOrNull(24, model.excavator);
    statement.bindDoubleOrNull(25, model.truck);
    statement.bindDoubleOrNull(26, model.vibratoryPlate);
    statement.bindDoubleOrNull(27, model.tamper);
    statement.bindDoubleOrNull(28, model.lowLoader);
    statement.bindDoubleOrNull(29, model.transporter);
    statement.bindDoubleOrNull(30, model.cutter);
    statement.bindDoubleOrNull(31, model.wheelLoader);
    statement.bindDoubleOrNull(32, model.cableTrailer);
    statement.bindStringOrNull(33, model.otherMachine1Name);
    statement.bindStringOrNull(34, model.otherMachine2Name);
    statement.bindStringOrNull(35, model.otherMachine3Name);
    statement.bindDoubleOrNull(36, model.otherMachine1Value);
    statement.bindDoubleOrNull(37, model.otherMachine2Value);
    statement.bindDoubleOrNull(38, model.otherMachine3Value);
    statement.bindStringOrNull(39, model.services);
    // Same converter path as on insert, so an updated row stores morning and evening in the same
    // integer form as a newly inserted one.
    statement.bindNumberOrNull(40, model.morning != null ? global_typeConverterBooleanConverter.getDBValue(model.morning) : null);
    statement.bindNumberOrNull(41, model.evening != null ? global_typeConverterBooleanConverter.getDBValue(model.evening) : null);
    statement.bindStringOrNull(42, model.remarks);
    statement.bindStringOrNull(43, model.placeDate);
    statement.bindStringOrNull(44, model.client);
    statement.bindLong(45, model.hasSignature ? 1L : 0L);
    statement.bindLong(46, model.hasConstructorSignature ? 1L : 0L);
    statement.bindLong(47, model.hasSatelliteImage ? 1L : 0L);
    statement.bindStringOrNull(48, model.photosPath);
    statement.bindLong(49, model.creationDateTimestamp);
    statement.bindLong(50, model.finished ? 1L : 0L);
    statement.bindDoubleOrNull(51, model.latitude);
    statement.bindDoubleOrNull(52, model.longitude);
    statement.bindStringOrNull(53, model.device);
    // The WHERE key uses the same model.id as index 1, so an update rewrites the row in place and
    // never moves it to another key.
    statement.bindLong(54, model.id);
  }

  /**
   * Binds the single placeholder of getDeleteStatementQuery; only id identifies the row.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Protocol model) {
    statement.bindLong(1, model.id);
  }

  /**
   * Columns are looked up by name and not by position, so a cursor from a query that selected only
   * some columns still loads. A missing or NULL column gives the getter's default: null for
   * strings and for Doubles, where the default passed is null, and the getter's own default for id
   * and creationDateTimestamp.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Protocol model) {
    model.id = cursor.getIntOrDefault("id");
    model.type = cursor.getStringOrDefault("type");
    model.constructionSite = cursor.getStringOrDefault("constructionSite");
    model.place = cursor.getStringOrDefault("place");
    model.KMTravelled = cursor.getDoubleOrDefault("KMTravelled", null);
    model.date = cursor.getStringOrDefault("date");
    model.workDescription = cursor.getStringOrDefault("workDescription");
    model.onBehalf = cursor.getStringOrDefault("onBehalf");
    model.temperature = cursor.getStringOrDefault("temperature");
    model.weather = cursor.getStringOrDefault("weather");
    model.weatherName = cursor.getStringOrDefault("weatherName");
    model.startOfWork = cursor.getStringOrDefault("startOfWork");
    model.endOfWork = cursor.getStringOrDefault("endOfWork");
    model.foremanHours = cursor.getDoubleOrDefault("foremanHours", null);
    model.foremanName = cursor.getStringOrDefault("foremanName");
    model.skilledWorker1Hours = cursor.getDoubleOrDefault("skilledWorker1Hours", null);
    model.skilledWorker1Name = cursor.getStringOrDefault("skilledWorker1Name");
    model.skilledWorker2Hours = cursor.getDoubleOrDefault("skilledWorker2Hours", null);
    model.skilledWorker2Name = cursor.getStringOrDefault("skilledWorker2Name");
    model.skilledWorker3Hours = cursor.getDoubleOrDefault("skilledWorker3Hours", null);
    model.skilledWorker3Name = cursor.getStringOrDefault("skilledWorker3Name");
    model.otherHours = cursor.getDoubleOrDefault("otherHours", null);
    model.otherName = cursor.getStringOrDefault("otherName");
    model.excavator = cursor.getDoubleOrDefault("excavator", null);
    model.truck = cursor.getDoubleOrDefault("truck", null);
    model.vibratoryPlate = cursor.getDoubleOrDefault("vibratoryPlate", null);
    model.tamper = cursor.getDoubleOrDefault("tamper", null);
    model.lowLoader = cursor.getDoubleOrDefault("lowLoader", null);
    model.transporter = cursor.getDoubleOrDefault("transporter", null);
    model.cutter = cursor.getDoubleOrDefault("cutter", null);
    model.wheelLoader = cursor.getDoubleOrDefault("wheelLoader", null);
    model.cableTrailer = cursor.getDoubleOrDefault("cableTrailer", null);
    model.otherMachine1Name = cursor.getStringOrDefault("otherMachine1Name");
    model.otherMachine2Name = cursor.getStringOrDefault("otherMachine2Name");
    model.otherMachine3Name = cursor.getStringOrDefault("otherMachine3Name");
    model.otherMachine1Value = cursor.getDoubleOrDefault("otherMachine1Value", null);
    model.otherMachine2Value = cursor.getDoubleOrDefault("otherMachine2Value", null);
    model.otherMachine3Value = cursor.getDoubleOrDefault("otherMachine3Value", null);
    model.services = cursor.getStringOrDefault("services");
    // getColumnIndex returns -1 when the cursor lacks the column. Both that case and a NULL value
    // pass null to getModelValue, so the converter alone decides what an absent morning becomes.
    int index_morning = cursor.getColumnIndex("morning");
    if(index_morning != -1 && !cursor.isNull(index_morning)) {
      model.morning = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_morning));
    } else {
      model.morning = global_typeConverterBooleanConverter.getModelValue(null);
    }
    // Same handling as morning: a missing column or a NULL value is passed to the converter as
    // null.
    int index_evening = cursor.getColumnIndex("evening");
    if(index_evening != -1 && !cursor.isNull(index_evening)) {
      model.evening = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_evening));
    } else {
      model.evening = global_typeConverterBooleanConverter.getModelValue(null);
    }
    model.remarks = cursor.getStringOrDefault("remarks");
    model.placeDate = cursor.getStringOrDefault("placeDate");
    model.client = cursor.getStringOrDefault("client");
    // getBoolean reads the stored 1 or 0, and a missing or NULL column falls back to false, so
    // this flag is never null after a load.
    int index_hasSignature = cursor.getColumnIndex("hasSignature");
    if(index_hasSignature != -1 && !cursor.isNull(index_hasSignature)) {
      model.hasSignature = cursor.getBoolean(index_hasSignature);
    } else {
      model.hasSignature = false;
    }
    int index_hasConstructorSignature = cursor.getColumnIndex("hasConstructorSignature");
    if(index_hasConstructorSignature != -1 && !cursor.isNull(index_hasConstructorSignature)) {
      model.hasConstructorSignature = cursor.getBoolean(index_hasConstructorSignature);
    } else {
      model.hasConstructorSignature = false;
    }
    int index_hasSatelliteImage = cursor.getColumnIndex("hasSatelliteImage");
    if(index_hasSatelliteImage != -1 && !cursor.isNull(index_hasSatelliteImage)) {
      model.hasSatelliteImage = cursor.getBoolean(index_hasSatelliteImage);
    } else {
      model.hasSatelliteImage = false;
    }
    model.photosPath = cursor.getStringOrDefault("photosPath");
    model.creationDateTimestamp = cursor.getLongOrDefault("creationDateTimestamp");
    // finished follows the same rule as the other flags: a missing column or NULL becomes false.
    int index_finished = cursor.getColumnIndex("finished");
    if(index_finished != -1 && !cursor.isNull(index_finished)) {
      model.finished = cursor.getBoolean(index_finished);
    } else {
      model.finished = false;
    }
    model.latitude = cursor.getDoubleOrDefault("latitude", null);
    model.longitude = cursor.getDoubleOrDefault("longitude", null);
    model.device = cursor.getStringOrDefault("device");
  }

  /**
   * An id of 0 or below returns false without touching the database, because SQLite AUTOINCREMENT
   * keys start at 1. Otherwise a COUNT query filtered on the primary key decides, and hasData
   * reports whether any matching row exists.
   */
  @Override
  public final boolean exists(Protocol model, DatabaseWrapper wrapper) {
    return model.id > 0 && SQLite.selectCountOf()
    .from(Protocol.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * The clause has one condition, id = model.id; exists uses it, and it ties row identity to id
   * alone.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(Protocol model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * IF NOT EXISTS makes repeated calls harmless. Flags and the nullable Booleans are INTEGER,
   * Doubles are REAL, and creationDateTimestamp is INTEGER; the column order is the one every bind
   * method and ALL_COLUMN_PROPERTIES follow.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Protocol`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` TEXT, `constructionSite` TEXT, `place` TEXT, `KMTravelled` REAL, `date` TEXT, `workDescription` TEXT, `onBehalf` TEXT, `temperature` TEXT, `weather` TEXT, `weatherName` TEXT, `startOfWork` TEXT, `endOfWork` TEXT, `foremanHours` REAL, `foremanName` TEXT, `skilledWorker1Hours` REAL, `skilledWorker1Name` TEXT, `skilledWorker2Hours` REAL, `skilledWorker2Name` TEXT, `skilledWorker3Hours` REAL, `skilledWorker3Name` TEXT, `otherHours` REAL, `otherName` TEXT, `excavator` REAL, `truck` REAL, `vibratoryPlate` REAL, `tamper` REAL, `lowLoader` REAL, `transporter` REAL, `cutter` REAL, `wheelLoader` REAL, `cableTrailer` REAL, `otherMachine1Name` TEXT, `otherMachine2Name` TEXT, `otherMachine3Name` TEXT, `otherMachine1Value` REAL, `otherMachine2Value` REAL, `otherMachine3Value` REAL, `services` TEXT, `morning` INTEGER, `evening` INTEGER, `remarks` TEXT, `placeDate` TEXT, `client` TEXT, `hasSignature` INTEGER, `hasConstructorSignature` INTEGER, `hasSatelliteImage` INTEGER, `photosPath` TEXT, `creationDateTimestamp` INTEGER, `finished` INTEGER, `latitude` REAL, `longitude` REAL, `device` TEXT)";
  }

  /**
   * Lists id explicitly with 53 placeholders, which bindToStatement fills; it inserts the model's
   * own key instead of letting SQLite assign one.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Protocol`(`id`,`type`,`constructionSite`,`place`,`KMTravelled`,`date`,`workDescription`,`onBehalf`,`temperature`,`weather`,`weatherName`,`startOfWork`,`endOfWork`,`foremanHours`,`foremanName`,`skilledWorker1Hours`,`skilledWorker1Name`,`skilledWorker2Hours`,`skilledWorker2Name`,`skilledWorker3Hours`,`skilledWorker3Name`,`otherHours`,`otherName`,`excavator`,`truck`,`vibratoryPlate`,`tamper`,`lowLoader`,`transporter`,`cutter`,`wheelLoader`,`cableTrailer`,`otherMachine1Name`,`otherMachine2Name`,`otherMachine3Name`,`otherMachine1Value`,`otherMachine2Value`,`otherMachine3Value`,`services`,`morning`,`evening`,`remarks`,`placeDate`,`client`,`hasSignature`,`hasConstructorSignature`,`hasSatelliteImage`,`photosPath`,`creationDateTimestamp`,`finished`,`latitude`,`longitude`,`device`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * The single placeholder is filled by bindToDeleteStatement with model.id.
   */
  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Protocol` WHERE `id`=?";
  }

  /**
   * Leaves out id, leaving 52 placeholders, so SQLite assigns the key; bindToInsertStatement with
   * start 0 fills it.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Protocol`(`type`,`constructionSite`,`place`,`KMTravelled`,`date`,`workDescription`,`onBehalf`,`temperature`,`weather`,`weatherName`,`startOfWork`,`endOfWork`,`foremanHours`,`foremanName`,`skilledWorker1Hours`,`skilledWorker1Name`,`skilledWorker2Hours`,`skilledWorker2Name`,`skilledWorker3Hours`,`skilledWorker3Name`,`otherHours`,`otherName`,`excavator`,`truck`,`vibratoryPlate`,`tamper`,`lowLoader`,`transporter`,`cutter`,`wheelLoader`,`cableTrailer`,`otherMachine1Name`,`otherMachine2Name`,`otherMachine3Name`,`otherMachine1Value`,`otherMachine2Value`,`otherMachine3Value`,`services`,`morning`,`evening`,`remarks`,`placeDate`,`client`,`hasSignature`,`hasConstructorSignature`,`hasSatelliteImage`,`photosPath`,`creationDateTimestamp`,`finished`,`latitude`,`longitude`,`device`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * 54 placeholders: 53 in the SET list including id, plus the WHERE key, matching the indices
   * hard-coded in bindToUpdateStatement.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Protocol` SET `id`=?,`type`=?,`constructionSite`=?,`place`=?,`KMTravelled`=?,`date`=?,`workDescription`=?,`onBehalf`=?,`temperature`=?,`weather`=?,`weatherName`=?,`startOfWork`=?,`endOfWork`=?,`foremanHours`=?,`foremanName`=?,`skilledWorker1Hours`=?,`skilledWorker1Name`=?,`skilledWorker2Hours`=?,`skilledWorker2Name`=?,`skilledWorker3Hours`=?,`skilledWorker3Name`=?,`otherHours`=?,`otherName`=?,`excavator`=?,`truck`=?,`vibratoryPlate`=?,`tamper`=?,`lowLoader`=?,`transporter`=?,`cutter`=?,`wheelLoader`=?,`cableTrailer`=?,`otherMachine1Name`=?,`otherMachine2Name`=?,`otherMachine3Name`=?,`otherMachine1Value`=?,`otherMachine2Value`=?,`otherMachine3Value`=?,`services`=?,`morning`=?,`evening`=?,`remarks`=?,`placeDate`=?,`client`=?,`hasSignature`=?,`hasConstructorSignature`=?,`hasSatelliteImage`=?,`photosPath`=?,`creationDateTimestamp`=?,`finished`=?,`latitude`=?,`longitude`=?,`device`=? WHERE `id`=?";
  }
}
