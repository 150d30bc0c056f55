/*
 * Supports the download screen with four kinds of work: checking whether the download service is
 * already running, checking for or removing a title's .mp4 file under a download folder, reading
 * the free bytes on a storage path, and showing the matching prompts. The running-service check
 * uses the held context, and every prompt is built through CustomDialog on the held activity. Free
 * space from getMemorySize goes to the storage-choice dialog as raw byte counts.
 */
package lib.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.StatFs;

import java.io.File;

import lib.services.DownloadService;

import util.CustomDialog;
import util.Env;

public class LwDownloadManager {

	/**
	 * Dialogs are attached to this activity; the separate context is used only for the
	 * system-service lookup in isDownloading.
	 */
	private Activity mActivity = null;
	private Context mCtx = null;
	
	public LwDownloadManager(Activity act, Context ctx)
	{
		mActivity = act;
		mCtx = ctx;
	}
	
	// 다운로드 진행중 확인.
    public boolean isDownloading()
	{
    	boolean isDownloading = false;

		ActivityManager manager = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service the system will report. A service whose
	    // fully qualified class name equals DownloadService's counts as a download in progress.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (DownloadService.class.getName().equals(service.service.getClassName())) {
	        	isDownloading = true;
	            break;
	        }
	    }	    
	    return isDownloading;
	}
    
    // 파일이 이미 존재하는가?
    public boolean existFile(Context context, String fileDownPath, String titleID)
    {
    	boolean exist = false;
	    // The name is the title ID plus .mp4 under the given folder; e.g. folder d and ID 42 give
	    // d/42.mp4.
	    File exFile = new File(fileDownPath + "/" + titleID + ".mp4");		    
	    String filename = exFile.getAbsolutePath();
	    
	    exist = exFile.exists();
	    
        Env.log("filename:"+filename+" exists:"+exist);        
        
        return exist;
    }
    // 파일 강제 삭제 (파일 다운로드중 다운로드 취소시 파일 삭제)
    public boolean deleteFile(Context context, String fileDownPath, String titleID)
    {
    	boolean success = false;
	    
	    File exFile = new File(fileDownPath + "/" + titleID + ".mp4");
	    		
	    Env.log("File path" + exFile.getAbsolutePath());        

        // Returns false when nothing exists at the path or it can't be deleted.
        if((exFile != null) && (exFile.exists())) 
        {
            success = exFile.delete();
            Env.log("FILE DELETE SUCCESS:" + success);
        }

        return success;
    }
    
    public long getMemorySize(String path)
	{
	    long blockSize;
	    long availableBlocks;
	    long availableSize = 0;
	    // Free bytes are block size times available blocks; e.g. 4096 × 1,000,000 gives
	    // 4,096,000,000. Both operands are longs, so the product is computed in long. Any
	    // exception, such as StatFs rejecting the path, leaves the result at 0.
	    try {
	        File rootPath = new File(path);
	        StatFs statFs = new StatFs(rootPath.getPath());
	        blockSize = statFs.getBlockSize();
	        availableBlocks = statFs.getAvailableBlocks();
	        availableSize = blockSize * availableBlocks;
	    }
	    catch (Exception ex) {
	    }
	    return availableSize;	
	}

    public void showDialogAlreadyDownloading()
    {
		AlertDialog diaBox = CustomDialog.cannot_alreadyDownloadingBox(mActivity);
	    diaBox.show();
    }


    public void showDialogDownWhere(String storage1, String storage2, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
    	Env.log("storage1:" + storage1);
    	Env.log("storage2:" + storage2);
    	// Sizes go in as bytes; DownWhereBox turns them into MB or GB labels.
    	AlertDialog diaBox = CustomDialog.DownWhereBox(mActivity, getMemorySize(storage1), getMemorySize(storage2), positiveListener, negativeListener);
	    diaBox.show();
    }

    public void showDialogExistFile(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
    	AlertDialog existDialog = CustomDialog.AlreadyFileBox(mActivity, positiveListener, negativeListener);
    	existDialog.show();
    }

    public void showDialogMemoryOverflow(double remainMemorySize)
    {
    	AlertDialog overflowDialog = CustomDialog.cannotDownMemoryBox(mActivity, remainMemorySize);
    	overflowDialog.show();
    }

}
