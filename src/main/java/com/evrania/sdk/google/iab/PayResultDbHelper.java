package com.evrania.sdk.google.iab;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;

/**
 * CREATE A TABLE IN A SQLITE DATABASE TO SAVE THE PURCHASES
 */
public class PayResultDbHelper extends SQLiteOpenHelper {

    // database and other settings
    private static final String R2_IAB_RESULT_DB = "r2_iabs_result_db";
    /**
     * Raising this version triggers onUpgrade on existing installs.
     */
    private static final int    R2_IAB_RESULT_DB_VERSION = 2;
    private static final String R2_IAB_RESULT_TABLE_NAME = "r2_iabs_results";
    // table column names
    public static final String IAB_ORDER_ID = "order_id";
    public static final String IAB_PRODUCT_ID = "product_id";
    public static final String IAB_USER_ID = "user_id";
    public static final String IAB_ORIGINAL_JSON = "original_json";
    public static final String IAB_SIGNATURE = "pruchase_signature";
    public static final String IAB_GAME_ID = "game_id";
    public static final String IAB_CNO = "cno_id";
    public static final String IAB_ADREF = "adref";
    public static final String IAB_MISSED = "missed";

    // context
    private Context ctx;

    public PayResultDbHelper(Context context) {
        super(context, R2_IAB_RESULT_DB, null, R2_IAB_RESULT_DB_VERSION);
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // log it
        GoogleIabLogger.d("db onCreate() called");
        // create the table
        final String sql_text = "create table if not exists " +
                R2_IAB_RESULT_TABLE_NAME + "(" + IAB_ORDER_ID + " varchar(512)," +
                IAB_PRODUCT_ID + " varchar(512)," + IAB_USER_ID + " varchar(512)," +
                IAB_ORIGINAL_JSON + " varchar(1024)," + IAB_SIGNATURE + " varchar(1024)," +
                IAB_GAME_ID + " varchar(512)," + IAB_CNO + " varchar(512)," +
                IAB_ADREF + " varchar(512)," + IAB_MISSED + " varchar(512)" +  ");";

        // The table has no primary key. Rows are found by cno or order id, and duplicate rows can
        // exist.
        db.execSQL(sql_text);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // log it
        GoogleIabLogger.d("db onUpgrade() called");
        // just add two new columns in the R2_IAB_RESULT_DB_VERSION 2
        String sql_text = "alter table " + R2_IAB_RESULT_TABLE_NAME + " add column " + IAB_ADREF + " varchar(512)";
        // This is written only for the step from version 1 to 2. It ignores oldVersion, and adding
        // a column that already exists makes execSQL throw.
        db.execSQL(sql_text);
        sql_text = "alter table " + R2_IAB_RESULT_TABLE_NAME + " add column " + IAB_MISSED + " varchar(512)";
        db.execSQL(sql_text);
    }

    /**
     * IS THE RESULT EXISTING IN THE DATABASE BY THE CNO <br>
     * THIS OPERATION SHOULD FINISHED IN THE SAME THREAD (which calls this)
     * @param cno cno
     * @return whether a record is existing in the db by cno
     */
    public boolean exists(String cno) {
        // This matches by cno only, so a row saved with just an order id is not found.
        SQLiteDatabase db = getReadableDatabase();
        if(db == null) {
            return false;
        }

        // define the query command
        Cursor cursor =  db.query(R2_IAB_RESULT_TABLE_NAME,
                null,
                IAB_CNO + "=?",
                new String[]{ cno },
                null, null, null);

        if(cursor != null && cursor.moveToNext()) {
            cursor.close();
            // log it
            GoogleIabLogger.i("cno = " + cno + ", the pay is already in the db");
            return true;
        }
        if(cursor != null) {
            cursor.close();
        }
        GoogleIabLogger.i("cno = " + cno + ", the pay is not in the db");
        return false;
    }

    /**
     * LOAD ALL SAVED PAYMENT RESULTS IN SDK INFO DATABASE<br>
     * THIS OPERATION SHOULD FINISHED IN THE SAME THREAD (which calls this)
     * @return a list of payment results
     */
    public ArrayList<R2PayResult> getAllPayResults() {
        // new a array list
        ArrayList<R2PayResult> list = new ArrayList<R2PayResult>();
        // get readable and writable db
        SQLiteDatabase db = getWritableDatabase();
        // If no database is available, an empty list is returned, which ends the orders handler
        // loop.
        if(db == null) {
            return list;
        }
        // query all
        Cursor cursor = db.query(R2_IAB_RESULT_TABLE_NAME,
                null, null, null, null, null, null);
        // move to first
        if(cursor != null && cursor.moveToFirst()) {
            // read until after last
            while(!cursor.isAfterLast()) {
                // parse pay result
                R2PayResult result = R2PayResult.buildPayResultFromCursor(ctx, cursor);
                // Rows that cannot be parsed are left out of the list but stay in the table.
                if(result != null) {
                    list.add(result);
                }
                // move to the next
                cursor.moveToNext();
            }
        }
        // close cursor
        if(cursor != null) {
            try {
                cursor.close();
            }catch(Exception e){ e.printStackTrace(); }
        }// end if
        // close db
        try {
            // Each method opens and closes the database itself, so none keeps a connection between
            // calls.
            db.close();
        }catch(Exception e){ e.printStackTrace(); }
        return list;
    }

    /**
     * INSERT NEW PAYMENT INFO TO TABLE IF THE CNO OR THE ORDER ID IS NOT EMPTY
     * @param payResult R2IABResult
     * @return -1 or id of the added line
     */
    public long insertNewPayResult(final R2PayResult payResult) {
        if(payResult == null) {
            return -1;
        }
        // cno
        final String cno = payResult.getCno();
        final String orderId = payResult.getIabOrderId();

        // at least one of cno and order id should be non empty
        if(TextUtils.isEmpty(cno) && TextUtils.isEmpty(orderId)) {
            return -1;
        }
        // database can not work?
        SQLiteDatabase db = getWritableDatabase();
        if(db == null) {
            return -1;
        }
        // insert new pay result
        long ret = db.insert(R2_IAB_RESULT_TABLE_NAME, null, payResult.toContenValues());
        // insert() returns -1 on failure and the new row id otherwise.
        if(ret > 0) {
            GoogleIabLogger.i("a new pay result is inserted to db successfully");
        }
        // close db
        try {
            db.close();
        }catch(Exception e) { e.printStackTrace(); }
        return ret;
    }

    /**
     * DELETE A PAYMENT ITEM FROM THE DATABASE BY THE CNO OR BY THE ORDER ID OF THE PAYMENT ITEM
     * @param payResult result
     */
    public long deletePayResult(final R2PayResult payResult) {

        // payment result is empty?
        if(payResult == null) {
            return 0;
        }

        String cno = payResult.getCno();
        String orderId = payResult.getIabOrderId();

        long ret = 0;
        SQLiteDatabase db = getWritableDatabase();
        if(db == null) {
            return 0;
        }

        // using the cno first
        try {
            // When cno is set, it alone decides the delete, and every row sharing that cno is
            // removed.
            if(!TextUtils.isEmpty(cno)) {
                // delete by the cno information
                ret = db.delete(R2_IAB_RESULT_TABLE_NAME, IAB_CNO + "=?",
                        new String[] { cno });
                if(ret > 0) {
                    GoogleIabLogger.i("a pay result is deleted from db successfully");
                }
            }else {
                // With neither cno nor order id, the whole table is cleared and 0 is returned.
                if(!TextUtils.isEmpty(orderId)) {
                    ret = db.delete(R2_IAB_RESULT_TABLE_NAME, IAB_ORDER_ID + "=?",
                            new String[]{orderId});
                    if(ret > 0) {
                        GoogleIabLogger.i("a pay result is deleted from db successfully");
                    }
                }else {
                    // delete all data
                    deleteAllPayResults();
                }
            }
        }catch(Exception e){ e.printStackTrace(); }
        // close db
        try {
            db.close();
        }catch(Exception e){ e.printStackTrace(); }
        return ret;
    }

    /**
     * DELETE ALL DATA FROM THE DATABASE
     * @return is ok
     */
    public boolean deleteAllPayResults() {
        SQLiteDatabase db = getWritableDatabase();
        if(db == null) {
            return false;
        }

        // delete all data
        int del_row_count = db.delete(R2_IAB_RESULT_TABLE_NAME, null, null);
        if(db != null) {
            try { db.close(); }catch(Exception e){ e.printStackTrace(); }
        }

        // The result is true only when rows were removed, so an already empty table gives false.
        return (del_row_count > 0);
    }

    /**
     * CLOSE THE DATABASE
     */
    public void closeDB() {
        SQLiteDatabase db = getWritableDatabase();
        if(db != null) {
            db.close();
        }
    }
}
