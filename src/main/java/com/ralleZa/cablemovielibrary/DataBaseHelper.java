package com.ralleZa.cablemovielibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The downloaded programme database (tables sheet and pg), read from the app's external files
 * directory, where dbupdateastask unzips it.
 */
public class DataBaseHelper {
	public boolean dbExists;
	private File dbFile;
	private SQLiteDatabase db;

	public DataBaseHelper(Context context, String dbName) {
		dbFile = new File(context.getExternalFilesDir(null), dbName);
		checkDataBase();
	}

	public boolean checkDataBase() {
		// dbExists is refreshed on every check, so it reflects the file as it is now.
		dbExists = dbFile.exists();
		return dbExists;
	}

	public void openDataBase() {
		// The database is opened read-only, and only when the file exists. Otherwise db stays
		// null, and query needs a prior successful open.
		if (checkDataBase())
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public void close() {
		// close can be called repeatedly.
		if (db != null) db.close();
		db = null;
	}

	public Cursor query(String sql) {
		return db.rawQuery(sql, null);
	}
}
