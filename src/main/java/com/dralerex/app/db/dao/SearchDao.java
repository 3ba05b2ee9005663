/*
 * Keeps search terms in search_his, one row per term, and each method opens the database from the
 * helper and closes it before returning.
 */
package com.dralerex.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralerex.app.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchDao {

  SQLiteOpenHelper dbHelper;

  public SearchDao(Context context) {
    dbHelper = new DBHelper(context, 1);
  }

  /**
   * Returns null when there are no rows. Otherwise it walks backwards from the last row, taking
   * that row plus at most 15 earlier ones, so 16 terms at most.
   */
  public List<String> getSearchHistory() {
    List<String> result = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select distinct text from search_his", null);
    if (cursor != null && cursor.moveToLast()) {
      result = new ArrayList<>();
      String text = cursor.getString(cursor.getColumnIndex("text"));
      result.add(text);
      int count = 0;
      while (cursor.moveToPrevious()) {
        text = cursor.getString(cursor.getColumnIndex("text"));
        result.add(text);
        count++;
        if (count==15) {
          break;
        }
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    db.close();
    return result;
  }

  /**
   * Null or blank text, such as two spaces, returns -1 without touching the table. Deleting any
   * equal term first keeps one row per term, and the insert recreates it with a new id. The
   * returned id is insert's result, which is -1 on failure.
   */
  public long addHis(String text) {
    long id = -1;
    if (text == null || text.trim().length() < 1) {
      return id;
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete("search_his", "text=?", new String[] { text });
    ContentValues values = new ContentValues();
    values.put("text", text);
    id = db.insert("search_his", null, values);
    db.close();
    return id;
  }

  public void clearHis() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete("search_his", null, null);
    db.close();
  }
}
