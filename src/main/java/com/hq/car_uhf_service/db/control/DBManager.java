/*
 * SQLite helper singleton that holds the car_no table. The Context overload creates the instance
 * once from the application context. The package-private overload returns that same instance, or
 * null before the first call.
 */
package com.hq.car_uhf_service.db.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：记录已上传的车牌，供 10 分钟内去重
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "car_uhf.db";
    private static final int DB_VERSION = 1;

    private static DBManager instance;

    private DBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context.getApplicationContext());
            // Opening the database here runs onCreate on first use, so the table exists before any
            // CarControl call.
            instance.getWritableDatabase();
        }
        return instance;
    }

    static synchronized DBManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CarControl.TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " car_no TEXT, type TEXT, add_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
