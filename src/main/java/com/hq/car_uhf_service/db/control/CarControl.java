/*
 * Stores plate upload records in the car_no table and looks them up, through the shared DBManager
 * instance. Both methods call DBManager.getInstance() without a Context, which returns null until
 * DBManager.getInstance(Context) has run once; before that they throw NullPointerException.
 */
package com.hq.car_uhf_service.db.control;

import android.content.ContentValues;
import android.database.Cursor;

import com.hq.car_uhf_service.bean.CarNoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 车牌上传记录的读写
 */
public class CarControl {

    /**
     * Package-private so that DBManager.onCreate creates the table under the same name.
     */
    static final String TABLE = "car_no";

    private static final CarControl instance = new CarControl();

    public static CarControl getInstance() {
        return instance;
    }

    public void insertData(CarNoBean bean) {
        ContentValues values = new ContentValues();
        values.put("car_no", bean.getCarNo());
        values.put("type", bean.getType());
        values.put("add_date", bean.getAddDate());
        // The row id returned by insert, -1 on failure, is ignored, so a failed insert passes
        // silently.
        DBManager.getInstance().getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 某车牌、某进出口标识在 date 之后的记录（date 与 add_date 同为 DateUtils.getDateTime 的格式）
     */
    public List<CarNoBean> getDataByCarNoAfterDate(String carNo, String type, String date) {
        List<CarNoBean> list = new ArrayList<>();
        // add_date > ? compares strings. This works as time order only because both sides use the
        // fixed-width 24-hour DateUtils.getDateTime format. The match is strict, so a record at
        // exactly date is excluded. Rows come back oldest first, and the list is empty when
        // nothing matches.
        try (Cursor cursor = DBManager.getInstance().getReadableDatabase().query(TABLE, null,
                "car_no = ? AND type = ? AND add_date > ?", new String[]{carNo, type, date},
                null, null, "add_date")) {
            while (cursor.moveToNext()) {
                CarNoBean bean = new CarNoBean();
                bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                bean.setCarNo(cursor.getString(cursor.getColumnIndexOrThrow("car_no")));
                bean.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                bean.setAddDate(cursor.getString(cursor.getColumnIndexOrThrow("add_date")));
                list.add(bean);
            }
        }
        return list;
    }
}
