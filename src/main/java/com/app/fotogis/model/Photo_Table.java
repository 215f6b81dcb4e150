/*
 * Maps the Photo model onto a SQLite table named Photo through DBFlow's ModelAdapter, with forty
 * columns and imageFilePath as the single primary key. The static Property fields name each column
 * for type-checked queries and are gathered in ALL_COLUMN_PROPERTIES, while getProperty turns a
 * column name back into one of them. Writes go through three parallel binders (ContentValues,
 * insert statement, update statement) whose positional order must match the column lists in the
 * SQL strings at the end of the class. loadFromCursor reads rows back by column name. Updates,
 * deletes and exists checks all locate a row by the model's current imageFilePath.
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

/**
 * Declares no instance fields of its own; every method works only on the Photo, cursor or
 * statement it is handed, so one adapter can serve any number of models.
 */
public final class Photo_Table extends ModelAdapter<Photo> {
  /**
   * Photo PATH
   */
  public static final Property<String> imageFilePath = new Property<>(Photo.class, "imageFilePath");

  /**
   * THUMBNAIL Path
   */
  public static final Property<String> imageThumbnailPath = new Property<>(Photo.class, "imageThumbnailPath");

  public static final Property<String> userEmail = new Property<>(Photo.class, "userEmail");

  public static final Property<String> projectCode = new Property<>(Photo.class, "projectCode");

  public static final Property<Double> accuracy = new Property<>(Photo.class, "accuracy");

  public static final Property<String> additionalDescription = new Property<>(Photo.class, "additionalDescription");

  public static final Property<String> address = new Property<>(Photo.class, "address");

  public static final Property<String> editedAddress = new Property<>(Photo.class, "editedAddress");

  public static final Property<Integer> distanceToAddress = new Property<>(Photo.class, "distanceToAddress");

  public static final Property<String> creationDate = new Property<>(Photo.class, "creationDate");

  /**
   * Stored as INTEGER beside the TEXT creationDate; the adapter writes and reads both
   * independently and never derives one from the other.
   */
  public static final Property<Long> creationDateTimestamp = new Property<>(Photo.class, "creationDateTimestamp");

  /**
   * Imported Photo
   */
  public static final Property<Boolean> imported = new Property<>(Photo.class, "imported");

  public static final Property<Boolean> isSynchronized = new Property<>(Photo.class, "isSynchronized");

  public static final Property<String> status = new Property<>(Photo.class, "status");

  public static final Property<String> type = new Property<>(Photo.class, "type");

  public static final Property<String> typeId = new Property<>(Photo.class, "typeId");

  public static final Property<Double> latitude = new Property<>(Photo.class, "latitude");

  public static final Property<Double> longitude = new Property<>(Photo.class, "longitude");

  /**
   * Unlike latitude, longitude and altitude, this column is bound with bindDoubleOrNull and read
   * with an explicit null default, so a missing heading survives a save and load as NULL instead
   * of turning into a number.
   */
  public static final Property<Double> direction = new Property<>(Photo.class, "direction");

  public static final Property<Double> altitude = new Property<>(Photo.class, "altitude");

  /**
   * Date in photo
   */
  public static final Property<Boolean> isDateInprinted = new Property<>(Photo.class, "isDateInprinted");

  public static final Property<String> billingId = new Property<>(Photo.class, "billingId");

  public static final Property<String> token = new Property<>(Photo.class, "token");

  public static final Property<String> platform = new Property<>(Photo.class, "platform");

  public static final Property<String> mobileVersion = new Property<>(Photo.class, "mobileVersion");

  public static final Property<String> systemVersion = new Property<>(Photo.class, "systemVersion");

  public static final Property<String> measurementId = new Property<>(Photo.class, "measurementId");

  public static final Property<String> lineId = new Property<>(Photo.class, "lineId");

  public static final Property<String> tags = new Property<>(Photo.class, "tags");

  /**
   * Stored as INTEGER and read back unchanged with getIntOrDefault; no range of values is checked
   * anywhere in this adapter, and the same holds for creationState.
   */
  public static final Property<Integer> uploadState = new Property<>(Photo.class, "uploadState");

  public static final Property<Integer> creationState = new Property<>(Photo.class, "creationState");

  public static final Property<Boolean> isSeries = new Property<>(Photo.class, "isSeries");

  public static final Property<Boolean> isDateVerified = new Property<>(Photo.class, "isDateVerified");

  public static final Property<String> shootType = new Property<>(Photo.class, "shootType");

  public static final Property<Boolean> maxResolution = new Property<>(Photo.class, "maxResolution");

  public static final Property<Boolean> savedOnSDCard = new Property<>(Photo.class, "savedOnSDCard");

  /**
   * Plain TEXT with no uniqueness constraint in getCreationQuery; only imageFilePath identifies a
   * row, so two rows may carry the same uuid.
   */
  public static final Property<String> uuid = new Property<>(Photo.class, "uuid");

  public static final Property<String> sourcePhotoUUID = new Property<>(Photo.class, "sourcePhotoUUID");

  public static final Property<Boolean> manualLocation = new Property<>(Photo.class, "manualLocation");

  public static final Property<Boolean> isDuplicated = new Property<>(Photo.class, "isDuplicated");

  /**
   * Column order here matches the insert SQL and bindToInsertStatement, with imageFilePath first
   * and isDuplicated fortieth; a new column has to take the same slot in all three places or
   * values land in the wrong columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{imageFilePath,imageThumbnailPath,userEmail,projectCode,accuracy,additionalDescription,address,editedAddress,distanceToAddress,creationDate,creationDateTimestamp,imported,isSynchronized,status,type,typeId,latitude,longitude,direction,altitude,isDateInprinted,billingId,token,platform,mobileVersion,systemVersion,measurementId,lineId,tags,uploadState,creationState,isSeries,isDateVerified,shootType,maxResolution,savedOnSDCard,uuid,sourcePhotoUUID,manualLocation,isDuplicated};

  /**
   * Hands the database definition to ModelAdapter, which ties this table to that database.
   */
  public Photo_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Photo> getModelClass() {
    return Photo.class;
  }

  @Override
  public final Photo newInstance() {
    // Creates an empty Photo through its no-argument constructor; loadFromCursor then fills every
    // field from a row.
    return new Photo();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "uuid" and "`uuid`" both reach the "`uuid`"
    // case below; the switch is case-sensitive, so "UUID" falls through to the exception.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`imageFilePath`": {
        return imageFilePath;
      }
      case "`imageThumbnailPath`": {
        return imageThumbnailPath;
      }
      case "`userEmail`": {
        return userEmail;
      }
      case "`projectCode`": {
        return projectCode;
      }
      case "`accuracy`": {
        return accuracy;
      }
      case "`additionalDescription`": {
        return additionalDescription;
      }
      case "`address`": {
        return address;
      }
      case "`editedAddress`": {
        return editedAddress;
      }
      case "`distanceToAddress`": {
        return distanceToAddress;
      }
      case "`creationDate`": {
        return creationDate;
      }
      case "`creationDateTimestamp`": {
        return creationDateTimestamp;
      }
      case "`imported`": {
        return imported;
      }
      case "`isSynchronized`": {
        return isSynchronized;
      }
      case "`status`": {
        return status;
      }
      case "`type`": {
        return type;
      }
      case "`typeId`": {
        return typeId;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`direction`": {
        return direction;
      }
      case "`altitude`": {
        return altitude;
      }
      case "`isDateInprinted`": {
        return isDateInprinted;
      }
      case "`billingId`": {
        return billingId;
      }
      case "`token`": {
        return token;
      }
      case "`platform`": {
        return platform;
      }
      case "`mobileVersion`": {
        return mobileVersion;
      }
      case "`systemVersion`": {
        return systemVersion;
      }
      case "`measurementId`": {
        return measurementId;
      }
      case "`lineId`": {
        return lineId;
      }
      case "`tags`": {
        return tags;
      }
      case "`uploadState`": {
        return uploadState;
      }
      case "`creationState`": {
        return creationState;
      }
      case "`isSeries`": {
        return isSeries;
      }
      case "`isDateVerified`": {
        return isDateVerified;
      }
      case "`shootType`": {
        return shootType;
      }
      case "`maxResolution`": {
        return maxResolution;
      }
      case "`savedOnSDCard`": {
        return savedOnSDCard;
      }
      case "`uuid`": {
        return uuid;
      }
      case "`sourcePhotoUUID`": {
        return sourcePhotoUUID;
      }
      case "`manualLocation`": {
        return manualLocation;
      }
      case "`isDuplicated`": {
        return isDuplicated;
      }
      // Any name that is not one of the forty columns, such as a column of another table, ends
      // here with IllegalArgumentException instead of returning null.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Returns the shared static array itself, so a caller that writes into it changes the column
    // list seen by every later caller.
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Photo model) {
    // A null path is put as null and becomes SQL NULL in that column; every string field below
    // behaves the same way.
    values.put("`imageFilePath`", model.imageFilePath != null ? model.imageFilePath : null);
    values.put("`imageThumbnailPath`", model.imageThumbnailPath != null ? model.imageThumbnailPath : null);
    values.put("`userEmail`", model.userEmail != null ? model.userEmail : null);
    values.put("`projectCode`", model.projectCode != null ? model.projectCode : null);
    // Numeric fields are put as their Java values and stored under the REAL or INTEGER types
    // declared in getCreationQuery.
    values.put("`accuracy`", model.accuracy);
    values.put("`additionalDescription`", model.additionalDescription != null ? model.additionalDescription : null);
    values.put("`address`", model.address != null ? model.address : null);
    values.put("`editedAddress`", model.editedAddress != null ? model.editedAddress : null);
    values.put("`distanceToAddress`", model.distanceToAddress);
    values.put("`creationDate`", model.creationDate != null ? model.creationDate : null);
    values.put("`creationDateTimestamp`", model.creationDateTimestamp);
    // Booleans are written as 1 or 0 because the table declares them INTEGER; loadFromCursor turns
    // them back into booleans with getBoolean.
    values.put("`imported`", model.imported ? 1 : 0);
    values.put("`isSynchronized`", model.isSynchronized ? 1 : 0);
    values.put("`status`", model.status != null ? model.status : null);
    values.put("`type`", model.type != null ? model.type : null);
    values.put("`typeId`", model.typeId != null ? model.typeId : null);
    values.put("`latitude`", model.latitude);
    values.put("`longitude`", model.longitude);
    // direction is put as is, so when it holds null the column receives NULL, matching the
    // nullable binding in the two statement binders below.
    values.put("`direction`", model.direction);
    values.put("`altitude`", model.altitude);
    values.put("`isDateInprinted`", model.isDateInprinted ? 1 : 0);
    values.put("`billingId`", model.billingId != null ? model.billingId : null);
    values.put("`token`", model.token != null ? model.token : null);
    values.put("`platform`", model.platform != null ? model.platform : null);
    values.put("`mobileVersion`", model.mobileVersion != null ? model.mobileVersion : null);
    values.put("`systemVersion`", model.systemVersion != null ? model.systemVersion : null);
    values.put("`measurementId`", model.measurementId != null ? model.measurementId : null);
    values.put("`lineId`", model.lineId != null ? model.lineId : null);
    values.put("`tags`", model.tags != null ? model.tags : null);
    values.put("`uploadState`", model.uploadState);
    values.put("`creationState`", model.creationState);
    values.put("`isSeries`", model.isSeries ? 1 : 0);
    values.put("`isDateVerified`", model.isDateVerified ? 1 : 0);
    values.put("`shootType`", model.shootType != null ? model.shootType : null);
    values.put("`maxResolution`", model.maxResolution ? 1 : 0);
    values.put("`savedOnSDCard`", model.savedOnSDCard ? 1 : 0);
    values.put("`uuid`", model.uuid != null ? model.uuid : null);
    values.put("`sourcePhotoUUID`", model.sourcePhotoUUID != null ? model.sourcePhotoUUID : null);
    values.put("`manualLocation`", model.manualLocation ? 1 : 0);
    values.put("`isDuplicated`", model.isDuplicated ? 1 : 0);
  }

  /**
   * Binds the forty insert parameters in the column order of getCompiledStatementQuery; start is
   * added to every index so the values can follow earlier placeholders, e.g. with start 0
   * imageFilePath goes to parameter 1 and isDuplicated to 40, with start 2 they go to 3 and 42.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Photo model,
      int start) {
    statement.bindStringOrNull(1 + start, model.imageFilePath != null ? model.imageFilePath : null);
    statement.bindStringOrNull(2 + start, model.imageThumbnailPath != null ? model.imageThumbnailPath : null);
    statement.bindStringOrNull(3 + start, model.userEmail != null ? model.userEmail : null);
    statement.bindStringOrNull(4 + start, model.projectCode != null ? model.projectCode : null);
    // bindDouble and bindLong take primitive values, so unlike direction these numeric columns are
    // never bound as NULL.
    statement.bindDouble(5 + start, model.accuracy);
    statement.bindStringOrNull(6 + start, model.additionalDescription != null ? model.additionalDescription : null);
    statement.bindStringOrNull(7 + start, model.address != null ? model.address : null);
    statement.bindStringOrNull(8 + start, model.editedAddress != null ? model.editedAddress : null);
    statement.bindLong(9 + start, model.distanceToAddress);
    statement.bindStringOrNull(10 + start, model.creationDate != null ? model.creationDate : null);
    statement.bindLong(11 + start, model.creationDateTimestamp);
    // 1L or 0L because SQLite has no boolean type and the column is declared INTEGER.
    statement.bindLong(12 + start, model.imported ? 1L : 0L);
    statement.bindLong(13 + start, model.isSynchronized ? 1L : 0L);
    statement.bindStringOrNull(14 + start, model.status != null ? model.status : null);
    statement.bindStringOrNull(15 + start, model.type != null ? model.type : null);
    statement.bindStringOrNull(16 + start, model.typeId != null ? model.typeId : null);
    statement.bindDouble(17 + start, model.latitude);
    statement.bindDouble(18 + start, model.longitude);
    // The only nullable numeric binding: a null direction is bound as SQL NULL where bindDouble
    // would need a primitive.
    statement.bindDoubleOrNull(19 + start, model.direction);
    statement.bindDouble(20 + start, model.altitude);
    statement.bindLong(21 + start, model.isDateInprinted ? 1L : 0L);
    statement.bindStringOrNull(22 + start, model.billingId != null ? model.billingId : null);
    statement.bindStringOrNull(23 + start, model.token != null ? model.token : null);
    statement.bindStringOrNull(24 + start, model.platform != null ? model.platform : null);
    statement.bindStringOrNull(25 + start, model.mobileVersion != null ? model.mobileVersion : null);
    statement.bindStringOrNull(26 + start, model.systemVersion != null ? model.systemVersion : null);
    statement.bindStringOrNull(27 + start, model.measurementId != null ? model.measurementId : null);
    statement.bindStringOrNull(28 + start, model.lineId != null ? model.lineId : null);
    statement.bindStringOrNull(29 + start, model.tags != null ? model.tags : null);
    // uploadState and creationState are bound as plain integers with no range check.
    statement.bindLong(30 + start, model.uploadState);
    statement.bindLong(31 + start, model.creationState);
    statement.bindLong(32 + start, model.isSeries ? 1L : 0L);
    statement.bindLong(33 + start, model.isDateVerified ? 1L : 0L);
    statement.bindStringOrNull(34 + start, model.shootType != null ? model.shootType : null);
    statement.bindLong(35 + start, model.maxResolution ? 1L : 0L);
    statement.bindLong(36 + start, model.savedOnSDCard ? 1L : 0L);
    statement.bindStringOrNull(37 + start, model.uuid != null ? model.uuid : null);
    statement.bindStringOrNull(38 + start, model.sourcePhotoUUID != null ? model.sourcePhotoUUID : null);
    statement.bindLong(39 + start, model.manualLocation ? 1L : 0L);
    // Parameter 40 is the last placeholder of the insert query; a bind out of step with the column
    // list would put values into the wrong columns.
    statement.bindLong(40 + start, model.isDuplicated ? 1L : 0L);
  }

  /**
   * Binds the same forty values at fixed positions 1 to 40 for the SET list of
   * getUpdateStatementQuery, then the primary key again at 41 for its WHERE clause; there is no
   * start offset here.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Photo model) {
    statement.bindStringOrNull(1, model.imageFilePath != null ? model.imageFilePath : null);
    statement.bindStringOrNull(2, model.imageThumbnailPath != null ? model.imageThumbnailPath : null);
    statement.bindStringOrNull(3, model.userEmail != null ? model.userEmail : null);
    statement.bindStringOrNull(4, model.projectCode != null ? model.projectCode : null);
    statement.bindDouble(5, model.accuracy);
    statement.bindStringOrNull(6, model.additionalDescription != null ? model.additionalDescription : null);
    statement.bindStringOrNull(7, model.address != null ? model.address : null);
    statement.bindStringOrNull(8, model.editedAddress != null ? model.editedAddress : null);
    statement.bindLong(9, model.distanceToAddress);
    statement.bindStringOrNull(10, model.creationDate != null ? model.creationDate : null);
    statement.bindLong(11, model.creationDateTimestamp);
    statement.bindLong(12, model.imported ? 1L : 0L);
    statement.bindLong(13, model.isSynchronized ? 1L : 0L);
    statement.bindStringOrNull(14, model.status != null ? model.status : null);
    statement.bindStringOrNull(15, model.type != null ? model.type : null);
    statement.bindStringOrNull(16, model.typeId != null ? model.typeId : null);
    statement.bindDouble(17, model.latitude);
    statement.bindDouble(18, model.longitude);
    statement.bindDoubleOrNull(19, model.direction);
    statement.bindDouble(20, model.altitude);
    statement.bindLong(21, model.isDateInprinted ? 1L : 0L);
    statement.bindStringOrNull(22, model.billingId != null ? model.billingId : null);
    statement.bindStringOrNull(23, model.token != null ? model.token : null);
    statement.bindStringOrNull(24, model.platform != null ? model.platform : null);
    statement.bindStringOrNull(25, model.mobileVersion != null ? model.mobileVersion : null);
    statement.bindStringOrNull(26, model.systemVersion != null ? model.systemVersion : null);
    statement.bindStringOrNull(27, model.measurementId != null ? model.measurementId : null);
    statement.bindStringOrNull(28, model.lineId != null ? model.lineId : null);
    statement.bindStringOrNull(29, model.tags != null ? model.tags : null);
    statement.bindLong(30, model.uploadState);
    statement.bindLong(31, model.creationState);
    statement.bindLong(32, model.isSeries ? 1L : 0L);
    statement.bindLong(33, model.isDateVerified ? 1L : 0L);
    statement.bindStringOrNull(34, model.shootType != null ? model.shootType : null);
    statement.bindLong(35, model.maxResolution ? 1L : 0L);
    statement.bindLong(36, model.savedOnSDCard ? 1L : 0L);
    statement.bindStringOrNull(37, model.uuid != null ? model.uuid : null);
    statement.bindStringOrNull(38, model.sourcePhotoUUID != null ? model.sourcePhotoUUID : null);
    statement.bindLong(39, model.manualLocation ? 1L : 0L);
    statement.bindLong(40, model.isDuplicated ? 1L : 0L);
    // The WHERE key comes from the model as it is now, so if imageFilePath was changed on a loaded
    // Photo, the update targets the row with the new path and a row stored under the old path is
    // not touched.
    statement.bindStringOrNull(41, model.imageFilePath != null ? model.imageFilePath : null);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Photo model) {
    // Deletes by primary key alone, so only imageFilePath matters on the model passed in.
    statement.bindStringOrNull(1, model.imageFilePath != null ? model.imageFilePath : null);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Photo model) {
    // Each value is looked up by column name rather than position, so the cursor may hold columns
    // in any order or only some of them; a missing or NULL column gets the cursor's default for
    // that type.
    model.imageFilePath = cursor.getStringOrDefault("imageFilePath");
    model.imageThumbnailPath = cursor.getStringOrDefault("imageThumbnailPath");
    model.userEmail = cursor.getStringOrDefault("userEmail");
    model.projectCode = cursor.getStringOrDefault("projectCode");
    model.accuracy = cursor.getDoubleOrDefault("accuracy");
    model.additionalDescription = cursor.getStringOrDefault("additionalDescription");
    model.address = cursor.getStringOrDefault("address");
    model.editedAddress = cursor.getStringOrDefault("editedAddress");
    model.distanceToAddress = cursor.getIntOrDefault("distanceToAddress");
    model.creationDate = cursor.getStringOrDefault("creationDate");
    model.creationDateTimestamp = cursor.getLongOrDefault("creationDateTimestamp");
    // Booleans are read by hand: getColumnIndex returns -1 when the cursor lacks the column, and
    // both that case and a NULL value fall back to false.
    int index_imported = cursor.getColumnIndex("imported");
    if(index_imported != -1 && !cursor.isNull(index_imported)) {
      model.imported = cursor.getBoolean(index_imported);
    } else {
      model.imported = false;
    }
    int index_isSynchronized = cursor.getColumnIndex("isSynchronized");
    if(index_isSynchronized != -1 && !cursor.isNull(index_isSynchronized)) {
      model.isSynchronized = cursor.getBoolean(index_isSynchronized);
    } else {
      model.isSynchronized = false;
    }
    model.status = cursor.getStringOrDefault("status");
    model.type = cursor.getStringOrDefault("type");
    model.typeId = cursor.getStringOrDefault("typeId");
    model.latitude = cursor.getDoubleOrDefault("latitude");
    model.longitude = cursor.getDoubleOrDefault("longitude");
    // Passing null as the default keeps a missing or NULL heading as null, mirroring
    // bindDoubleOrNull on the write side, while the other doubles fall back to the cursor's
    // numeric default.
    model.direction = cursor.getDoubleOrDefault("direction", null);
    model.altitude = cursor.getDoubleOrDefault("altitude");
    int index_isDateInprinted = cursor.getColumnIndex("isDateInprinted");
    if(index_isDateInprinted != -1 && !cursor.isNull(index_isDateInprinted)) {
      model.isDateInprinted = cursor.getBoolean(index_isDateInprinted);
    } else {
      model.isDateInprinted = false;
    }
    model.billingId = cursor.getStringOrDefault("billingId");
    model.token = cursor.getStringOrDefault("token");
    model.platform = cursor.getStringOrDefault("platform");
    model.mobileVersion = cursor.getStringOrDefault("mobileVersion");
    model.systemVersion = cursor.getStringOrDefault("systemVersion");
    model.measurementId = cursor.getStringOrDefault("measurementId");
    model.lineId = cursor.getStringOrDefault("lineId");
    model.tags = cursor.getStringOrDefault("tags");
    model.uploadState = cursor.getIntOrDefault("uploadState");
    model.creationState = cursor.getIntOrDefault("creationState");
    int index_isSeries = cursor.getColumnIndex("isSeries");
    if(index_isSeries != -1 && !cursor.isNull(index_isSeries)) {
      model.isSeries = cursor.getBoolean(index_isSeries);
    } else {
      model.isSeries = false;
    }
    int index_isDateVerified = cursor.getColumnIndex("isDateVerified");
    if(index_isDateVerified != -1 && !cursor.isNull(index_isDateVerified)) {
      model.isDateVerified = cursor.getBoolean(index_isDateVerified);
    } else {
      model.isDateVerified = false;
    }
    model.shootType = cursor.getStringOrDefault("shootType");
    int index_maxResolution = cursor.getColumnIndex("maxResolution");
    if(index_maxResolution != -1 && !cursor.isNull(index_maxResolution)) {
      model.maxResolution = cursor.getBoolean(index_maxResolution);
    } else {
      model.maxResolution = false;
    }
    int index_savedOnSDCard = cursor.getColumnIndex("savedOnSDCard");
    if(index_savedOnSDCard != -1 && !cursor.isNull(index_savedOnSDCard)) {
      model.savedOnSDCard = cursor.getBoolean(index_savedOnSDCard);
    } else {
      model.savedOnSDCard = false;
    }
    model.uuid = cursor.getStringOrDefault("uuid");
    model.sourcePhotoUUID = cursor.getStringOrDefault("sourcePhotoUUID");
    int index_manualLocation = cursor.getColumnIndex("manualLocation");
    if(index_manualLocation != -1 && !cursor.isNull(index_manualLocation)) {
      model.manualLocation = cursor.getBoolean(index_manualLocation);
    } else {
      model.manualLocation = false;
    }
    int index_isDuplicated = cursor.getColumnIndex("isDuplicated");
    if(index_isDuplicated != -1 && !cursor.isNull(index_isDuplicated)) {
      model.isDuplicated = cursor.getBoolean(index_isDuplicated);
    } else {
      model.isDuplicated = false;
    }
  }

  @Override
  public final boolean exists(Photo model, DatabaseWrapper wrapper) {
    // Counts rows whose imageFilePath equals the model's and reports true when that count is above
    // zero; with the primary key the count is at most one.
    return SQLite.selectCountOf()
    .from(Photo.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Photo model) {
    // A fresh group holding only the key condition; exists builds its WHERE from it, so the
    // primary key is the one value that identifies a Photo row.
    OperatorGroup clause = OperatorGroup.clause();
    // eq compares against the model's current path, so the clause follows any change made to
    // imageFilePath before the call.
    clause.and(imageFilePath.eq(model.imageFilePath));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Plain INSERT with forty placeholders that bindToInsertStatement fills in this exact column
    // order; with no conflict clause, inserting an imageFilePath that already exists violates the
    // primary key.
    return "INSERT INTO `Photo`(`imageFilePath`,`imageThumbnailPath`,`userEmail`,`projectCode`,`accuracy`,`additionalDescription`,`address`,`editedAddress`,`distanceToAddress`,`creationDate`,`creationDateTimestamp`,`imported`,`isSynchronized`,`status`,`type`,`typeId`,`latitude`,`longitude`,`direction`,`altitude`,`isDateInprinted`,`billingId`,`token`,`platform`,`mobileVersion`,`systemVersion`,`measurementId`,`lineId`,`tags`,`uploadState`,`creationState`,`isSeries`,`isDateVerified`,`shootType`,`maxResolution`,`savedOnSDCard`,`uuid`,`sourcePhotoUUID`,`manualLocation`,`isDuplicated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes the statement do nothing when the table is already there, so a column
    // added to this string does not reach an existing table through this statement alone. Booleans
    // and whole numbers are INTEGER, doubles REAL, strings TEXT, and imageFilePath is the PRIMARY
    // KEY; as a TEXT key rather than INTEGER PRIMARY KEY, SQLite accepts NULL in it.
    return "CREATE TABLE IF NOT EXISTS `Photo`(`imageFilePath` TEXT, `imageThumbnailPath` TEXT, `userEmail` TEXT, `projectCode` TEXT, `accuracy` REAL, `additionalDescription` TEXT, `address` TEXT, `editedAddress` TEXT, `distanceToAddress` INTEGER, `creationDate` TEXT, `creationDateTimestamp` INTEGER, `imported` INTEGER, `isSynchronized` INTEGER, `status` TEXT, `type` TEXT, `typeId` TEXT, `latitude` REAL, `longitude` REAL, `direction` REAL, `altitude` REAL, `isDateInprinted` INTEGER, `billingId` TEXT, `token` TEXT, `platform` TEXT, `mobileVersion` TEXT, `systemVersion` TEXT, `measurementId` TEXT, `lineId` TEXT, `tags` TEXT, `uploadState` INTEGER, `creationState` INTEGER, `isSeries` INTEGER, `isDateVerified` INTEGER, `shootType` TEXT, `maxResolution` INTEGER, `savedOnSDCard` INTEGER, `uuid` TEXT, `sourcePhotoUUID` TEXT, `manualLocation` INTEGER, `isDuplicated` INTEGER, PRIMARY KEY(`imageFilePath`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // One placeholder, filled by bindToDeleteStatement with the model's imageFilePath.
    return "DELETE FROM `Photo` WHERE `imageFilePath`=?";
  }

  @Override
  public final String getTableName() {
    // Backticks quote the name the same way the SQL strings in this class quote it.
    return "`Photo`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Forty SET placeholders followed by the key in WHERE, forty-one in all, matching
    // bindToUpdateStatement; because imageFilePath is also in the SET list, the key column is
    // rewritten with the same value it is matched on.
    return "UPDATE `Photo` SET `imageFilePath`=?,`imageThumbnailPath`=?,`userEmail`=?,`projectCode`=?,`accuracy`=?,`additionalDescription`=?,`address`=?,`editedAddress`=?,`distanceToAddress`=?,`creationDate`=?,`creationDateTimestamp`=?,`imported`=?,`isSynchronized`=?,`status`=?,`type`=?,`typeId`=?,`latitude`=?,`longitude`=?,`direction`=?,`altitude`=?,`isDateInprinted`=?,`billingId`=?,`token`=?,`platform`=?,`mobileVersion`=?,`systemVersion`=?,`measurementId`=?,`lineId`=?,`tags`=?,`uploadState`=?,`creationState`=?,`isSeries`=?,`isDateVerified`=?,`shootType`=?,`maxResolution`=?,`savedOnSDCard`=?,`uuid`=?,`sourcePhotoUUID`=?,`manualLocation`=?,`isDuplicated`=? WHERE `imageFilePath`=?";
  }
}
