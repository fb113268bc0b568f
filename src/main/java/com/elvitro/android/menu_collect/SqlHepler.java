/*
 * Wraps SQLite access to the database opened through MyDBHelper. dbhelper(Context) opens the
 * handle in mDB and must be called before any other method, since every query and write uses it.
 * Table and column names are pasted into the SQL text, while values are passed as bound ?
 * arguments. insert_add and update_add write one Collect row keyed by a numeric _ID.
 */
package com.elvitro.android.menu_collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SqlHepler {

	private MyDBHelper dbhelper;
	private SQLiteDatabase mDB;
	/**
	 * Holds only the result of the latest select call.
	 */
	private Cursor cursor = null;
	private Context context;

	public void dbhelper(Context mainbooks) {
		this.dbhelper = new MyDBHelper(mainbooks);
		mDB = dbhelper.getReadableDatabase();
	}

	public Cursor select_item(String table_name, String where_key) {
		// Wraps the key for substring matching, e.g. "noodle" becomes "%noodle%". The same pattern
		// is bound to all four columns, so foodclass and pic are not searched.
		String pattern = "%" + where_key + "%";
		Cursor cursor = mDB
				.rawQuery("SELECT * FROM " + table_name + " WHERE name "
						+ "LIKE ? OR address " + "LIKE ? OR remark "
						+ "LIKE ? OR phone " + "LIKE ? ;",
						new String[] { pattern, pattern, pattern, pattern });
		
		return cursor;

	}

	public Cursor select(String table_name, String where_name, String where_key) {
		if (where_name == null) {
			// A null where_name returns every row, and where_key is ignored.
			cursor = mDB.rawQuery("SELECT * FROM " + table_name, null);
		} else {
			// A null where_key is bound as the text "null", as String.valueOf gives for a null
			// reference.
			cursor = mDB.rawQuery("SELECT * FROM " + table_name + " WHERE "
					+ where_name + "=?", new String[] { String.valueOf(where_key) });
		}

		// The cursor is moved only when a row exists, so callers tell an empty result by
		// getCount().
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
		}
		return cursor;

	}

	public Cursor select_order_desc(String table_name, String where_name,
			String where_key, String order) {
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + table_name + " WHERE "
				+ where_name + "=?" + " ORDER BY " + order
				+ " DESC", new String[] { String.valueOf(where_key) });
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor select_order_asc(String table_name, String where_name) {
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + table_name
				+ " ORDER BY " + where_name, null);
		cursor.moveToFirst();
		return cursor;
	}

	public void delete(String table_name, String where_name, String where_key) {
		mDB.execSQL("DELETE FROM " + table_name + " WHERE " + where_name + "=?",
				new Object[] { String.valueOf(where_key) });
	}

	public void delete_table(String table_name) {
		// Empties the table but keeps the table and its schema.
		mDB.execSQL("DELETE FROM " + table_name);
	}

	public void update(String table_name, String set_name, String set_data,
			String where_name, String where_key) {
		if (where_name == null) {
			// Without where_name, every row gets set_data.
			mDB.execSQL("UPDATE " + table_name + " SET " + set_name + "=?",
					new Object[] { String.valueOf(set_data) });
		} else {
			mDB.execSQL("UPDATE " + table_name + " SET " + set_name + "=? WHERE "
					+ where_name + "=?",
					new Object[] { String.valueOf(set_data), String.valueOf(where_key) });

		}
	}

	/**
	 * name and data are parallel arrays matched by index. insertOrThrow raises an SQLException
	 * instead of returning -1 when the row can't be inserted.
	 */
	public void insert(String table_name, String[] name, String[] data) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < name.length; i++) {
			values.put(name[i], data[i]);
		}
		mDB.insertOrThrow(table_name, null, values);
	}
	
	public void insert_pic(String table_name, String name, byte[] data) {
		ContentValues values = new ContentValues();
		
		values.put(name, data);
		mDB.insertOrThrow(table_name, null, values);
	}

	public boolean insert_add(String time, String name, String address,
			String phone, String remark, String foodclass,String pic) {
		mDB.beginTransaction();

		ContentValues values = new ContentValues();
		// time must be a decimal long string such as "123456"; anything else throws
		// NumberFormatException before the insert.
		values.put("_ID",Long.parseLong(time));
		values.put("name", name);
		values.put("address", address);
		values.put("phone", phone);
		values.put("remark", remark);
		values.put("foodclass", foodclass);
		values.put("pic", pic);
		mDB.endTransaction();
		mDB.insertOrThrow("Collect", null, values);
		return true;
	}

	public boolean update_add(String time, String name, String address,
			String phone, String remark, String foodclass,String pic) {
		Log.e("","update:"+time);
		Log.e("","update:"+name);
		// Each column gets its own UPDATE on the row whose _ID equals time. Each statement takes
		// effect on its own, so an exception partway leaves the earlier columns already changed.
		update("Collect", "name", name, "_ID", time);
		update("Collect", "address", address, "_ID", time);
		update("Collect", "phone", phone, "_ID", time);
		update("Collect", "remark", remark, "_ID", time);
		update("Collect", "foodclass", foodclass, "_ID", time);
		update("Collect", "pic", pic, "_ID", time);
		return true;
	}
}
