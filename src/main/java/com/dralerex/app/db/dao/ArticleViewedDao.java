/*
 * Records viewed article ids in article_his and reports which ids of a given list are already
 * recorded. The query and insert methods open the database from the static DBHelper and close it
 * before returning.
 */
package com.dralerex.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralerex.app.db.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ArticleViewedDao {
  private static DBHelper dbHelper;

  public ArticleViewedDao(Context context) {
    dbHelper = new DBHelper(context, 1);
  }

  /**
   * Looks the id up first and returns early when a row exists, so a repeat id never reaches insert
   * or the unique constraint.
   */
  public void addArticleViewedHis(String id) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    Cursor cursor = database.rawQuery("select * from article_his where articleId=?", new String[]{id});
    if (cursor != null && cursor.moveToNext()) {
      cursor.close();
      database.close();
      return;
    }
    if (cursor != null) {
      cursor.close();
    }
    ContentValues values = new ContentValues();
    values.put("articleId", id);
    database.insert("article_his", null, values);
    database.close();
  }

  public boolean isViewed(long id) {
    return false;
  }

  /**
   * Adds to viewedSet each id from idList that already has a row, and a null or empty idList
   * returns before any query. Example: [a, null, b] yields in (?,null,?) with bind args [a, b].
   */
  public void viewedArticles(Set<String> viewedSet, List<String> idList) {
    if (idList == null || idList.size() == 0) {
      return;
    }
    // bind the non-null ids to the placeholders built by argsArrayToString
    List<String> bindArgs = new ArrayList<>();
    for (String id : idList) {
      if (id != null) {
        bindArgs.add(id);
      }
    }
    SQLiteDatabase database = dbHelper.getReadableDatabase();
    Cursor cursor = database.rawQuery("select articleId from article_his where articleId in "+argsArrayToString(idList), bindArgs.toArray(new String[0]));
    if (cursor != null) {
      while (cursor.moveToNext()) {
        viewedSet.add(cursor.getString(0));
      }
      cursor.close();
    }
    database.close();
  }

  private String argsArrayToString(List<String> idList) {
    StringBuilder argsBuiler = new StringBuilder();
    argsBuiler.append("(");
    int argsCount = idList.size();
    for (int i = 0; i < argsCount; ++i) {
      // A null id becomes a literal null, so the number of ? marks equals the number of non-null
      // bind args.
      argsBuiler.append(idList.get(i) == null ? "null" : "?");
      if (i < argsCount - 1) {
        argsBuiler.append(",");
      }
    }
    argsBuiler.append(")");
    return argsBuiler.toString();
  }


}
