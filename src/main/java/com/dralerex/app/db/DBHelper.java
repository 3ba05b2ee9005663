/*
 * Creates the local SQLite database with two tables: search_his holds search terms and article_his
 * holds viewed article ids.
 */
package com.dralerex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

  public static final String DATEBASE_NAME = "kunstrate.db";
  public DBHelper(Context context, int version) {
    super(context, DATEBASE_NAME, null, version);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table search_his(id Integer primary key autoincrement,text varchar)");
    // articleId is unique and not null, so each article id can appear in at most one row.
    db.execSQL("create table article_his(articleId varchar not null unique)");
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
