package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * The database holder that FlowManager loads by this name: the type converters the adapters ask
 * for, registered first, then the DB database with its tables and migrations.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    typeConverters.put(Boolean.class, new BooleanConverter());
    typeConverters.put(Date.class, new DateConverter());
    new DBDB_Database(this);
  }
}
