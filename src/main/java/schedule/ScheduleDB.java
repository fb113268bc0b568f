/*
 * Opens or creates the Schedule.db SQLite file at version 1, and creates its Collect and Schedule
 * tables when the file is first made.
 */
package schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ScheduleDB extends SQLiteOpenHelper {
    // 資料庫名稱
    private final static String _DB_DATABASE_NAME = "Schedule.db";//计划表
    // 資料庫版本
    private final static int _DB_VERSION = 1;//初始版本
    private Context c = null;

    public ScheduleDB(Context context) {
        super(context, _DB_DATABASE_NAME, null, _DB_VERSION);
        Log.e("", "建立DB");
        c = context;
    }

    // 資料表建立時
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("", "建立Table");
        // 建立Table
        db.execSQL("CREATE TABLE Collect ( _ID INTEGER, name TEXT,address TEXT,phone TEXT,remark TEXT,foodclass TEXT,pic TEXT)");
        // Schedule assigns its own _ID, but Collect's _ID has no key constraint, so callers must
        // supply it and duplicates are allowed.
        db.execSQL("CREATE TABLE Schedule ( _ID INTEGER PRIMARY KEY AUTOINCREMENT, state INTEGER ,name INTEGER)");

    }

    // 資料庫更新時
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising the version leaves existing tables unchanged.
        Log.i("更新", "更新");
    }
}
