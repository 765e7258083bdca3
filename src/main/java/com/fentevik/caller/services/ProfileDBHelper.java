package com.fentevik.caller.services;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the single callerProfile table, one row per phone number.
 */
public class ProfileDBHelper extends SQLiteOpenHelper {

  public ProfileDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public ProfileDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                         DatabaseErrorHandler errorHandler) {
    super(context, name, factory, version, errorHandler);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // phoneNumber is the primary key, so inserting a second profile with the same number fails
    // unless a conflict strategy is given. Up to three emergency contacts are stored as flat
    // numbered columns; adding a fourth needs a schema change. isSetup defaults to 1 and
    // fully_setup to 0 when not given on insert.
    String query = "CREATE TABLE callerProfile ("
        + "phoneNumber VARCHAR (30) PRIMARY KEY, "
        + "name VARCHAR (100) DEFAULT NULL, "
        + "surname VARCHAR (100) DEFAULT NULL, "
        + "email VARCHAR (100) DEFAULT NULL, "
        + "bloodType VARCHAR (10) DEFAULT NULL, "
        + "special VARCHAR (4096) DEFAULT NULL, "
        + "code VARCHAR (10) DEFAULT NULL, "
        + "organization VARCHAR (100) DEFAULT NULL, "
        + "org_id VARCHAR (100) DEFAULT NULL, "
        + "language VARCHAR (100) DEFAULT NULL, "
        + "profilePicture VARCHAR (100) DEFAULT NULL, "
        + "signLanguage INTEGER NOT NULL DEFAULT 0, "
        + "height VARCHAR (100) DEFAULT NULL, "
        + "weight VARCHAR (100) DEFAULT NULL, "

        + "ec_name_1 VARCHAR (100) DEFAULT NULL, "
        + "ec_relationship_1 VARCHAR (100) DEFAULT NULL, "
        + "ec_phoneNumber_1 VARCHAR (100) DEFAULT NULL, "
        + "ec_email_1 VARCHAR (100) DEFAULT NULL, "

        + "ec_name_2 VARCHAR (100) DEFAULT NULL, "
        + "ec_relationship_2 VARCHAR (100) DEFAULT NULL, "
        + "ec_phoneNumber_2 VARCHAR (100) DEFAULT NULL, "
        + "ec_email_2 VARCHAR (100) DEFAULT NULL, "

        + "ec_name_3 VARCHAR (100) DEFAULT NULL, "
        + "ec_relationship_3 VARCHAR (100) DEFAULT NULL, "
        + "ec_phoneNumber_3 VARCHAR (100) DEFAULT NULL, "
        + "ec_email_3 VARCHAR (100) DEFAULT NULL, "

        + "pin_code VARCHAR (10) DEFAULT NULL, "
        + "isSetup INTEGER NOT NULL DEFAULT 1,"
        + "fully_setup INTEGER NOT NULL DEFAULT 0 "
        + ");";
    db.execSQL(query);
  }

  /**
   * Empty, so raising the version leaves the existing table and data untouched and adds no new
   * columns.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
