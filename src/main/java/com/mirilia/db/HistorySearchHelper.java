/*
 * Creates the search-history table on first open of the database; HistorySearchDol does the reads
 * and writes.
 */
package com.mirilia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the search history table that HistorySearchDol reads and writes.
 */
public class HistorySearchHelper extends SQLiteOpenHelper {

	public HistorySearchHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One row per search, tagged with the user id; the autoincrement id gives the insertion
		// order.
		db.execSQL("create table historysearch (id integer primary key autoincrement, "
				+ "userid text, searchcontent text)");
	}

	/**
	 * A higher version number leaves the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
