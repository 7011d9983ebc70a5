/*
 * Stores plain string values in a single-column SQLite table: callers insert, list, delete one
 * value or clear them all. Each method opens the database and closes it before returning. The
 * table has no uniqueness rule, so inserting the same value twice keeps two rows, and deleting
 * that value removes both.
 */
package com.evrania.sdk.google.iab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;

public class CnoDbHelper extends SQLiteOpenHelper {
    /**
     * Stays at 1 while onUpgrade is empty, so raising it would run no schema change.
     */
    private static final int CNO_DB_VERSION = 1;
    private static final String R2_CNO_DB_NAME = "pay_cno_db";
    private static final String R2_CNO_TABLE_NAME = "pay_cno_table";

    private static final String CNO_COLUMN_NAME = "cno";

    public CnoDbHelper(Context context) {
        super(context, R2_CNO_DB_NAME, null, CNO_DB_VERSION);//版本号从1开始
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GoogleIabLogger.d("cno db onCreate() called");
        db.execSQL("create table if not exists " + R2_CNO_TABLE_NAME + "(" + CNO_COLUMN_NAME + " varchar(512)" + ");");//标准的sql语句
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ArrayList<String> getAllCnos() {
        ArrayList<String> cnos = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return cnos;
        }
        Cursor cursor = db.query(R2_CNO_TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int index_cno = cursor.getColumnIndex(CNO_COLUMN_NAME);
                // A missing column index is skipped rather than read; a SQL NULL in the column is
                // added to the list as null.
                if(index_cno >= 0) {
                    String cno = cursor.getString(index_cno);
                    cnos.add(cno);
                }
            } while (cursor.moveToNext());
        }
        if(cursor != null){
            try{
                cursor.close();
            }catch (Exception e){}
        }
        if(db != null){
            try{
                db.close();
            }catch (Exception e){}
        }

        return cnos;
    }

    //-1 indicates failure
    public long insertCno(final String cno) {
        // Null or empty values are refused with -1 before the database is opened.
        if (TextUtils.isEmpty(cno)) {
            return -1;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return -1;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(CNO_COLUMN_NAME, cno);

        long rowNum = db.insert(R2_CNO_TABLE_NAME, null, contentValues);// -1表示失败, 其它为自增长rowid
        // Only a positive rowid is logged; the value is returned unchanged, including -1 on
        // failure.
        if(rowNum > 0) {
            GoogleIabLogger.i("a new cno is inserted to db successfully");
        }

        if(db != null){
            try{
                db.close();
            }catch (Exception e){}
        }

        return rowNum;
    }

    //0 indicates failure
    public long deleteCno(final String cno) {
        if (TextUtils.isEmpty(cno)) {
            return 0L;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return 0L;
        }

        // Matches by exact text, so every row holding this value is removed and the count of all
        // of them is returned.
        long rowNum = db.delete(R2_CNO_TABLE_NAME, CNO_COLUMN_NAME + "=?", new String[]{cno});// 修改的条件参数,返回收到影响的行数
        if (rowNum > 0) {
            GoogleIabLogger.i("cno is deleted from db successfully");
        }

        if(db != null){
            try{
                db.close();
            }catch (Exception e){}
        }
        return rowNum;
    }

    public long deleteAllcons() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return 0L;
        }

        // A null where clause deletes every row; the returned count is the number removed, and 0
        // when the table was already empty.
        long rowNum = db.delete(R2_CNO_TABLE_NAME, null, null);
        if (rowNum > 0) {
            GoogleIabLogger.i("all cnos are deleted from db successfully");
        }

        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return rowNum;
    }

    public void closeDB(){
        // Opens, or creates, the database only to close it.
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }
}
