/*
 * Keeps a local SQLite table of records, each holding a product id, a token and an amount, written
 * from and read back into R2AdjustData. Every public method opens the database itself and closes
 * it before returning, so calls never share an open handle. insertNewAdjustData calls the lookup
 * and delete methods first, and each of them opens and closes its own handle. Guard paths report
 * failure through return values (-1, 0, false, null or an empty list) rather than exceptions.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrania.sdk.google.iab.entity.R2AdjustData;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;

public class AdjustDataDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * database file.
     */
    public static final int R2_ADJUST_DATA_DB_VERSION = 10;
    public static final String R2_ADJUST_DATA_DB = "r2_adjust_track_db";
    public static final String R2_ADJUST_DATA_TABLE_NAME = "r2_adjust_table";

    public static final String GOOGLE_IAB_PRODUCT_ID = "google_product_id";
    public static final String ADJUST_TRACK_TOKEN = "token";
    public static final String ADJUST_TRACK_AMOUNT = "amount";

    public AdjustDataDbHelper(Context context) {
        super(context, R2_ADJUST_DATA_DB, null, R2_ADJUST_DATA_DB_VERSION);//版本号由1开始
    }

    @Override
    public void onCreate(SQLiteDatabase db) {//SQLite每个表中都包含一个long类型的rowid(主键,自增长), 不需要手动添加
        db.execSQL("create table if not exists "+ R2_ADJUST_DATA_TABLE_NAME+"("
                + GOOGLE_IAB_PRODUCT_ID + " varchar(512),"
                + ADJUST_TRACK_TOKEN +" varchar(512),"
                + ADJUST_TRACK_AMOUNT + " double"+ ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the create statement uses "if not exists", an upgrade leaves an existing table
        // and its rows untouched and only creates the table when it is absent.
        onCreate(db);
    }

    // -1 indicates failure
    public long insertNewAdjustData(final R2AdjustData r2AdjustData) {
        if (r2AdjustData == null) {
            return -1;
        }
        if (r2AdjustData.isEmpty()) {
            return -1;
        }
        //check the existence
        R2AdjustData storedData = getAdjustDataByProductId(r2AdjustData.getProductId());
        if(storedData != null && r2AdjustData.isEqualsTo(storedData)){
            GoogleIabLogger.i(storedData.toString() + " is already in the db,delete it firstly anyway");
            deleteAdjustData(storedData);
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return -1;
        }

        long rowId = db.insert(R2_ADJUST_DATA_TABLE_NAME, null, r2AdjustData.toContenValues());// -1表示失败, 其它为自增长rowid
        if(db != null){
            try{
                db.close();
            }catch (Exception e){}
        }
        // A successful insert gives a positive rowid, and -1 is the failure value passed back to
        // the caller.
        if (rowId > 0) {
            GoogleIabLogger.i(r2AdjustData.toString() + " is inserted to db successfully");
        } else {
            GoogleIabLogger.e("failed to insert " + r2AdjustData.toString());
        }
        return rowId;
    }

    public ArrayList<R2AdjustData> getAllAdjustData() {
        ArrayList<R2AdjustData> r2AdjustDatas = new ArrayList<>();

        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return r2AdjustDatas;
        }

        Cursor cursor = db.query(R2_ADJUST_DATA_TABLE_NAME, null, null, null, null, null, null);// 同时查找多条信息

        if (cursor != null && cursor.moveToFirst()) {
            do {
                R2AdjustData rowData = R2AdjustData.buildR2AdjustDataFromCursor(cursor);
                // Rows that the entity cannot build, or builds empty, are skipped, so the list may
                // be shorter than the table.
                if (rowData != null && !rowData.isEmpty()) {
                    r2AdjustDatas.add(rowData);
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
        return r2AdjustDatas;
    }

    public R2AdjustData getAdjustDataByProductId(final String product_id) {
        if (product_id == null || "".equals(product_id)) {
            return null;
        }
        R2AdjustData r2AdjustData = null;

        SQLiteDatabase db = getReadableDatabase();
        if (db == null){
            return r2AdjustData;
        }

        // The lookup is limited to one row, so when several rows share the product id only the
        // first match is returned.
        Cursor cursor = db.query(true, R2_ADJUST_DATA_TABLE_NAME, null, GOOGLE_IAB_PRODUCT_ID + "=?",
                new String[]{product_id}, null, null, null, "1");

        if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
            r2AdjustData = R2AdjustData.buildR2AdjustDataFromCursor(cursor);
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

        return r2AdjustData;
    }

    public long deleteAdjustData(final R2AdjustData r2AdjustData) {
        if (r2AdjustData == null) {
            return 0L;
        }
        String productId = r2AdjustData.getProductId();
        if (productId == null || "".equals(productId)) {
            return 0L;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return 0L;
        }

        // Removes every row with this product id, not only a row that matches the argument's other
        // fields.
        long deletedRows = db.delete(R2_ADJUST_DATA_TABLE_NAME, AdjustDataDbHelper.GOOGLE_IAB_PRODUCT_ID+"=?", new String[]{productId});// 修改的条件参数,返回收到影响的行数
        if (deletedRows > 0) {
            GoogleIabLogger.i(r2AdjustData.toString() + " is deleted from db successfully");
        } else {
            GoogleIabLogger.e("failed to delete " + r2AdjustData.toString());
        }
        if(db != null){
            try{
                db.close();
            }catch (Exception e){}
        }
        return deletedRows;
    }

    public boolean deleteAllAdjustData() {
        SQLiteDatabase db = getWritableDatabase();
        long deleted_number = 0L;
        if (db != null){
            deleted_number = db.delete(R2_ADJUST_DATA_TABLE_NAME, null, null);
        }

        if(db != null){
            try{
                db.close();
            }catch (Exception e){}
        }

        // An empty table gives false even though nothing failed.
        return (deleted_number > 0);
    }

    public void closeDB(){
        // Opens, or creates, the database only to close it.
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }
}
