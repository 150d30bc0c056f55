/*
 * Defines the download table's name, columns and create statement. _ID comes from BaseColumns as
 * "_id", which matches the row filters in DBOpenHelper, and every other column is non-null text,
 * including the file size.
 */
package com.telnolia.net.luckyworld.databases;

import android.provider.BaseColumns;

public final class DataBases {
    public static final class CreateDB implements BaseColumns{
        public static final String FILE_NAME = "fileName";
        public static final String FILE_MAXSIZE = "fileMaxSize";
        public static final String FILE_DOWN_URL = "fileDownUrl";
        public static final String FILE_CONTENT_URL = "fileContentUrl";
        public static final String _TABLENAME = "DownloadFileInfos";
        public static final String _CREATE =
                "create table "+_TABLENAME+"("
                +_ID+" integer primary key autoincrement, "
                +FILE_NAME+" text not null , "
                +FILE_MAXSIZE+" text not null , "
                +FILE_DOWN_URL+" text not null , "
                +FILE_CONTENT_URL+" text not null );";
    }
}
