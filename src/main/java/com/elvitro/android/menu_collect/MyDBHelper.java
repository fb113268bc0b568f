/*
 * Opens or creates the app's SQLite database file at schema version 1. On first creation it builds
 * the Collect table, whose columns are all TEXT except the INTEGER _ID, which has no key or
 * uniqueness constraint.
 */
package com.elvitro.android.menu_collect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDBHelper extends SQLiteOpenHelper {

	// 資料庫名稱
	private static final String _DB_DATABASE_NAME = "MyDatabases.db";
	// 資料庫版本
	private static final int _DB_VERSION = 1;

	private Context c = null;

	public MyDBHelper(Context context){
		super(context, _DB_DATABASE_NAME, null, _DB_VERSION);
		Log.e("","建立DB");
		c = context;
	}

	public void onCreate(SQLiteDatabase db) {
		Log.e("","建立Table");
		// 建立 Table
		db.execSQL("CREATE TABLE Collect" + " ( _ID " + "INTEGER," + " name "
				+ "TEXT,address TEXT,phone TEXT,remark TEXT,foodclass TEXT,pic TEXT)");  
	}

	/**
	 * Upgrades only log, so the schema stays as first created even if _DB_VERSION is raised.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		Log.i("更新", "更新");
	}
}
