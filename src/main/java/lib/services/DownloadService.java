/*
 * Keeps the process in the foreground while downloads run, and owns the receiver that finishes
 * them. Each start command posts the ongoing notification, publishes the service through the
 * static instance, and registers a new DownloadReceiver. That receiver is loaded with the file
 * name, URL, expected size and path from the start intent. The receiver later stops the service
 * through the instance once no download is counted, and onDestroy unregisters the receiver.
 */
package lib.services;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import application.TelnoliaApplication;

import com.telnolia.net.luckyworld.databases.DalgonaSharedPreferences;

import telnolia.application.lib.R;

import java.io.File;

import lib.activities.MainActivity;
import lib.receivers.DownloadReceiver;

public class DownloadService extends Service {

	private Context mContext;
	
	private DalgonaSharedPreferences mDSP;

	/**
	 * Set in onStartCommand; DownloadReceiver reads it to call stopSelf.
	 */
	public static Service instance;
	
	private IntentFilter intentFilter;

	final String DOWNLOAD_RECEIVER_ACTION = "com.lbs.luckyworld.DownloadReceiver";

	private DownloadReceiver mReceiver;
	
	// 다운로드매니저
	private DownloadManager downloadMgr;
	
	// 파일명
	private String fileName;

	// file
	private File file;

    // url
    private String url;
    
    private String prevContentUrl;

    private long fileDownSize;
    
    private String fileDownPath;
    
    public static void startDownload() {
        
    }

	@Override
	public void onCreate() {
		Log.d("TTTT", "DownloadService onCreate()");
		
		mContext = this;
		
		mDSP = DalgonaSharedPreferences.getInstanceOf(this);

		downloadMgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent goIntent = new Intent(getApplicationContext(), MainActivity.class);
		goIntent.putExtra("OpenFileListActivity", true);
		goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Request code 1 keeps this pending intent separate from the receiver's outcome
		// notifications, which use 0.
		PendingIntent pi = PendingIntent.getActivity(this, 1, goIntent, 0);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		
		builder.setSmallIcon(TelnoliaApplication.getIconResId(this));

		builder.setTicker("Downloading...");
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.downloading_description));
		builder.setContentIntent(pi);
		
		Notification notification = builder.build();
		
		// Foreground notification id 1; tapping it opens MainActivity on the file list.
		this.startForeground(1, notification);
		
		instance = this;
		// The filter accepts the custom receiver action as well as the download manager's click
		// and completion broadcasts.
		intentFilter = new IntentFilter(DOWNLOAD_RECEIVER_ACTION);
		intentFilter.addAction(android.app.DownloadManager.ACTION_NOTIFICATION_CLICKED);
		intentFilter.addAction(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		fileName = intent.getStringExtra("fileName");
		url = intent.getStringExtra("url");
		// A missing fileDownSize extra defaults to 0.
		fileDownSize = intent.getLongExtra("fileDownSize", 0);
		fileDownPath = intent.getStringExtra("fileDownPath");
		prevContentUrl = intent.getStringExtra("prevContentUrl");
		mReceiver = new DownloadReceiver();
		mReceiver.setInfo(fileName, url, fileDownSize, fileDownPath);
		registerReceiver(mReceiver, intentFilter);
		
		return super.onStartCommand(intent, START_FLAG_RETRY, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("TTTT", "DownloadService onDestroy()");
		super.onDestroy();
		// unregisterReceiver throws for a receiver that is not registered, e.g. when the service
		// is destroyed before any start command. That exception is ignored here.
		try{
		unregisterReceiver(mReceiver);
		}catch(RuntimeException e){
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
