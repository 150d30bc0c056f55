/*
 * Decides from the download table and the file on disk whether a download has already finished.
 */
package com.telnolia.net.luckyworld.databases;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;

public class DownloadManagerDatabase {
	
	
	public final static int RET_FILESIZE_SUCCESS = 0;
	public final static int RET_FILE_CONTENT_URL = 1;
	
	/**
	 * Returns {status, contentUrl}. status is "TRUE" only when a row with this URL stores exactly
	 * mFileDownSize and the file at mFileDownPath exists with that many bytes. contentUrl is that
	 * row's content URL, or null if no row's size matched. For example, a stored size of 1048576
	 * with a 524288-byte file gives {"FALSE", url} and logs 50.0 percent.
	 */
	public static String[] checkDownComplete(Context cxt , DBOpenHelper mDBOpenHelper, String mUrl , long mFileDownSize , String mFileDownPath ) {
    	String[] ret = { "FALSE" , null };
    	Cursor c = mDBOpenHelper.getColumn(mUrl);
        if (c.moveToFirst()) {
            int idxFileSize = c.getColumnIndex(DataBases.CreateDB.FILE_MAXSIZE);
	        do{
	        	// already exist URL. 이미 동일 URL DB에 있음
	        	String dbFileSize = c.getString(idxFileSize);
		    	// A stored size that is not a decimal number makes parseLong throw out of this
		    	// method.
		    	Long lFileSize = Long.parseLong(dbFileSize);

		    	Log.d("TTTT" , "checkDownComplete 이미 가지고 있는 정보 mFileDownSize:"+mFileDownSize+",db조회정보 : "+ lFileSize);
	        	if( lFileSize == mFileDownSize ) {
	            	int idxContentUrl = c.getColumnIndex(DataBases.CreateDB.FILE_CONTENT_URL);
	                ret[RET_FILE_CONTENT_URL] = c.getString(idxContentUrl);
	            	// DB에 이미 URL과 사이즈가 같은 파일이 존재하고 해당 파일이 실제 다운폴더에 존재.(다운폴더에서 삭제시 제외)
	            	//  Really Exist.. 진짜 파일이 있음. DB에 있어도 파일이 없을경우에는 파일없는걸로 간주
	            	File downFull_SFolderPath = new File(mFileDownPath);
	            	if(downFull_SFolderPath.exists()) {
            			if(lFileSize == downFull_SFolderPath.length()) {
		        	    	// success
		                   	ret[RET_FILESIZE_SUCCESS] = "TRUE";
            			} else {
		            	   	ret[RET_FILESIZE_SUCCESS] = "FALSE";
	   	            }
		            	Log.d("TTTT" , "checkDownComplete percent : "+((double)downFull_SFolderPath.length()/(double)lFileSize)*100);
	            	}
	            	Log.d("TTTT" , "checkDownComplete downFull_SFolderPath : "+ mFileDownPath +",exist:"+downFull_SFolderPath.exists());
	            	// Only the first row whose stored size matches is considered.
	            	break;
	        	}
	        } while (c.moveToNext());    
        }
        c.close();
        
        return ret;
	}
	
}
