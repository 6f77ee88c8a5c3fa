/*
 * Wraps setting.db through SQLiteOpenHelper; its fav table holds the programmes that carry a
 * reminder. openDataBase must be called first, because execute and query both run on the handle it
 * stores.
 */
package com.ralleZa.cablemovielibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's own settings database: table fav holds the programmes with a reminder. */
public class SettingHelper extends SQLiteOpenHelper {
	private SQLiteDatabase db;

	public SettingHelper(Context context) {
		super(context, "setting.db", null, 1);
	}

	/**
	 * Runs only when setting.db does not exist yet; with the version fixed at 1 and onUpgrade
	 * empty, a changed column list never reaches an already installed copy.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table fav(epg_no text, ch_name text, ch_id text, mdate text, stime text, etime text,"
				+ " lstime text, letime text, duration text, epg_name text, epg_type2 text, nextday text,"
				+ " epg_ppl text, epg_story text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void openDataBase() {
		db = getWritableDatabase();
	}

	public void execute(String sql) {
		db.execSQL(sql);
	}

	public Cursor query(String sql) {
		return db.rawQuery(sql, null);
	}
}
