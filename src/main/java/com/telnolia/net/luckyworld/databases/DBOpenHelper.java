/*
 * Wraps one SQLite database file that records downloaded files, one row per file with its name,
 * expected size, download URL and content URL. open() must be called first, because it builds the
 * inner SQLiteOpenHelper and sets mDB, which every other method uses; close() closes that handle.
 * Rows are found by _id, by file name or by download URL, and lookups return raw Cursors for the
 * caller to close.
 */
package com.telnolia.net.luckyworld.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite를 이용하기 때문에, SQL문이 필요하다.
 * 또한 액티비티에서 데이터베이스를 열고 닫으려면, Open 과 Close메서드를
 * 사용해야하고, 아이템을 추가하고 지우고 수정할 수 있도록 하는 메서드들은
 * DatabaseHelper에서 사용할 메서드까지 이곳에서 다 구성해야 한다.
 */
public class DBOpenHelper {
	private static final String DATABASE_NAME = "fileDownloadInfos.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, which
     * discards every stored row.
     */
    private static final int DATABASE_VERSION = 4;
    private SQLiteDatabase mDB;
    private Context mCtx = null;
    private DatabaseHelper mDBHelper;
    public DBOpenHelper(Context context){
        this.mCtx = context;
    }
    public DBOpenHelper open() throws SQLException {
        
        // Each call creates a new helper. On first use, the database file and table are created
        // here through onCreate.
        mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION); 
        mDB = mDBHelper.getWritableDatabase();
        return this; 
    }
    
    public void close(){
        mDB.close();
    }

    // Insert DB
    public long insertColumn(String fileName, long fileMaxSize, String fileDownUrl, String fileContentUrl ){
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.FILE_NAME, fileName);
        values.put(DataBases.CreateDB.FILE_MAXSIZE, fileMaxSize);
        values.put(DataBases.CreateDB.FILE_DOWN_URL, fileDownUrl);
        values.put(DataBases.CreateDB.FILE_CONTENT_URL, fileContentUrl);
        return mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
    }

    // Update DB
    public boolean updateColumn(long rowId, String fileName, String fileMaxSize, String fileDownUrl, String fileContentUrl ){
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.FILE_NAME, fileName);
        values.put(DataBases.CreateDB.FILE_MAXSIZE, fileMaxSize);
        values.put(DataBases.CreateDB.FILE_DOWN_URL, fileDownUrl);
        values.put(DataBases.CreateDB.FILE_CONTENT_URL, fileContentUrl);
        // True only if at least one row with that _id was changed.
        return mDB.update(DataBases.CreateDB._TABLENAME, values, "_id=" + rowId, null) > 0;
    }

    // Delete DB
    public boolean deleteColumn(long rowId){
        return mDB.delete(DataBases.CreateDB._TABLENAME, "_id=" + rowId, null) >0;
    }
    
    // Delete DB
    public boolean deleteColumn(String fileName){
        // Removes every row with that file name and returns true if any row was deleted.
        return mDB.delete(DataBases.CreateDB._TABLENAME, "fileName=?", new String[]{fileName}) >0;
    }
 
    // select 전체
    public Cursor getAllColumns(){
        return mDB.query(DataBases.CreateDB._TABLENAME, null, null, null, null, null, null);
    }
    
    // idx 검색
    public Cursor getColumn(long rowId){
        Cursor c = mDB.query(DataBases.CreateDB._TABLENAME, null, "_id=" + rowId, null, null, null, null);
        // The cursor is moved to the first row only when a match exists. An empty cursor is still
        // returned, not null.
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
        }
        
        return c;
    }
    
    // fileName 검색
    public Cursor getMatchFileName(String name){
        // Unlike the getColumn variants, this cursor is left before its first row. String.valueOf
        // turns a null name into the text "null".
        return mDB.rawQuery("select * from "+DataBases.CreateDB._TABLENAME+" where "+DataBases.CreateDB.FILE_NAME+"=?",new String[]{String.valueOf(name)});
    }
    
    // Url 검색
    public Cursor getColumn(String url){
        Cursor c = mDB.query(DataBases.CreateDB._TABLENAME, null, "fileDownUrl=?" , new String[]{String.valueOf(url)}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
        }
        
        return c;
    }
    
    private class DatabaseHelper extends SQLiteOpenHelper{
        // 생성자
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            Log.d("TTTT","DatabseHelper name:"+name);
        }
     // 최초 DB를 만들때 한번만 호출
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DataBases.CreateDB._CREATE);
        }
        // Version 이 변경이 되었을때 호출
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("TTTT","DatabaseHelper:onUpgrade oldVersion:"+oldVersion+",newVersion:"+newVersion);
            db.execSQL("DROP TABLE IF EXISTS "+DataBases.CreateDB._TABLENAME);
            onCreate(db);
        }
    }

}
