package com.baidu.android.pay.util;

import android.database.sqlite.SQLiteDatabase;

public final class SQLUtil {

    private SQLUtil() {
    }

    /** "a=? AND b=?"：值由调用方以参数传入 */
    public static String getSelectionAnd(String[] columns) {
        StringBuilder sb = new StringBuilder();
        // ["a","b"] gives "a=? AND b=?"; an empty array gives "".
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(columns[i]).append("=?");
        }
        return sb.toString();
    }

    public static void createTable(SQLiteDatabase db, String table, String columns) {
        // IF NOT EXISTS leaves an existing table as it is, even if the columns differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }
}
