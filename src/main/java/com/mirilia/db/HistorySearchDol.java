/*
 * Stores and reads per-user search history rows in a SQLite database that the constructor opens
 * writable. Every method takes the table name, so one helper can serve several history tables.
 * Reads return at most 13 of the newest entries, and closeDatabase should be the last call because
 * it nulls the handle.
 */
package com.mirilia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class HistorySearchDol {
	private SQLiteDatabase db;
	private HistorySearchHelper dbHelper;
	private Cursor cursor;

	public HistorySearchDol(Context context) {
		dbHelper = new HistorySearchHelper(context, "historysearch.db", null, 1);
		db = dbHelper.getWritableDatabase();
	}

	public ArrayList<String> readHistorySearchDatas(String userid, String table) {
		ArrayList<String> list = new ArrayList<String>();
		// Orders rows newest first by descending id, and the limit "13" caps the returned list at
		// thirteen entries.
		cursor = db.query(table, null, "userid=?",
				new String[] { userid }, null, null,
				"id desc", "13");
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex("searchcontent")));
		}
		cursor.close();
		cursor = null;
		return list;
	}

	public void deleteHistoryDatas(String userid, String table) {
		db.delete(table, "userid=?", new String[] { userid });
	}

	public long inserHistorySearch(String userid, String searchContent,String table) {
		ContentValues values = new ContentValues();
		values.put("userid", userid);
		values.put("searchcontent", searchContent);
		return db.insert(table, null, values);
	}
	
	public void closeDatabase(){
		if(cursor!=null && !cursor.isClosed()){
			cursor.close();
			cursor=null;
		}
		if(db!=null && db.isOpen()){
			db.close();
			db=null;
		}
	}
}
