/*
 * Wraps the database from ScheduleDB with query, delete, update and insert helpers. They build SQL
 * from table and column names passed as strings and bind only the compared or stored values as
 * parameters. dbhelper(Context) must be called first because it sets mDB, which every other method
 * uses. No method here closes a returned cursor.
 */
package schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlHeplerSchedule {
	// 宣告SQLite資料庫使用
	private SQLiteDatabase mDB;
	private ScheduleDB dbhelper;
    /**
     * Used only by select and overwritten on each call.
     */
    private Cursor cursor = null;
	// 建立資料庫連接

	public void dbhelper(Context mainbooks) {
		// 取得資料庫使用物件
		dbhelper = new ScheduleDB(mainbooks);
		// This usually returns a writable database, which the delete, update and insert methods
		// depend on.
		mDB = dbhelper.getReadableDatabase();
	}

	// 查詢資料
	public Cursor select_item(String table_name,String where_name,String where_key) {
		// Wraps the key in % so that it matches anywhere in the column, for example "ab" matches
		// "xaby". The cursor is left before the first row.
		Cursor cursor = mDB.rawQuery("SELECT * FROM " + table_name + " WHERE " + where_name + " LIKE ?;", new String[]{"%" + where_key + "%"});
		return cursor;
	}

    // 查詢資料
    public Cursor select(String table_name,String where_name,String where_key) {
        // With a null column the whole table is returned and where_key is ignored. A null key
        // becomes the text "null" through String.valueOf.
        if (where_name == null) {
            cursor = mDB.rawQuery("SELECT * FROM " + table_name, null);
        } else {
            cursor = mDB.rawQuery("SELECT * FROM " + table_name + " WHERE " + where_name + "=?", new String[]{String.valueOf(where_key)});
        }
        // Only a non-empty cursor is moved to the first row, so the caller can read it directly.
        if(cursor.getCount() != 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // 查詢資料
    public Cursor select_order_desc(String table_name,String where_name,String where_key,String order) {
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + table_name + " WHERE " + where_name + "=? ORDER BY " + order +" DESC", new String[]{String.valueOf(where_key)});
        cursor.moveToFirst();
        return cursor;
    }

    // 查詢資料
    public Cursor select_order_asc(String table_name,String where_name) {
        Cursor cursor = mDB.rawQuery("SELECT * FROM " + table_name + " ORDER BY " + where_name, null);
        cursor.moveToFirst();
        return cursor;
    }

	// 刪除資料
	public void delete(String table_name,String where_name,String where_key) {
		mDB.execSQL("DELETE FROM " + table_name + " WHERE " + where_name + "=?", new Object[]{String.valueOf(where_key)});
	}

    // 刪除資料
    public void delete_table(String table_name) {
        mDB.execSQL("DELETE FROM " + table_name);
    }

    // 更新資料
    public void update(String table_name,String set_name,String set_data,String where_name,String where_key) {
        if (where_name == null) {
            // With a null column, every row in the table gets the new value.
            mDB.execSQL("UPDATE " + table_name + " SET " + set_name + "=?", new Object[]{String.valueOf(set_data)});
        } else {
            mDB.execSQL("UPDATE " + table_name + " SET " + set_name + "=? WHERE " + where_name + "=?", new Object[]{String.valueOf(set_data), String.valueOf(where_key)});
        }
    }

	// 新增資料
	public void insert(String table_name,String[] name,String[] data) {
		ContentValues values = new ContentValues();
		// The names and values are paired by index, so data must be at least as long as name, or
		// the loop throws an out-of-bounds exception.
		for (int i = 0; i < name.length; i++) {
			values.put(name[i], data[i]);
		}
		// Throws SQLException on failure instead of returning -1.
		mDB.insertOrThrow(table_name, null, values);
	}

    // 新增資料
    public void insert_pic(String table_name,String name,byte[] data) {
        ContentValues values = new ContentValues();
        values.put(name, data);
        mDB.insertOrThrow(table_name, null, values);
    }

    //計劃表新建
    public boolean insert_schedule(int state,long name) {
        mDB.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("name", name);
        mDB.endTransaction();
        mDB.insertOrThrow("Schedule", null, values);
        return true;
    }

    //我的收藏資料庫
    public boolean insert_add(String time,String name,String address,String phone,String remark,String foodclass,String pic) {

        mDB.beginTransaction();
        ContentValues values = new ContentValues();
        // The time string must parse as a long, or a NumberFormatException is thrown before
        // anything is inserted.
        values.put("_ID", Long.parseLong(time));
        values.put("name", name);
        values.put("address", address);
        values.put("phone", phone);
        values.put("remark", remark);
        values.put("foodclass", foodclass);
        values.put("pic", pic);
        mDB.endTransaction();
        // Any insert failure is thrown, so the true that follows is returned only after a
        // successful insert.
        mDB.insertOrThrow("Collect", null, values);
        return true;
    }

}
