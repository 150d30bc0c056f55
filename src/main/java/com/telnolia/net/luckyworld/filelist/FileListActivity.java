/*
 * Shows the files found in two download folders as a pull-to-refresh list, newest first, and lets
 * the user play, delete or cancel them. Folder paths come from the launching intent's extras,
 * falling back to stored preferences; refreshFileList rebuilds mListItems from both folders,
 * pairing each file with its database row for expected size and content URL. hRefresh redraws the
 * adapter every two seconds, while a pull waits two seconds in GetDataTask and then rebuilds. A
 * tap on a file with a ".lock" sibling offers cancelling its download; otherwise play, delete and,
 * when a URL is known, returning that URL to the caller.
 */
package com.telnolia.net.luckyworld.filelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import application.TelnoliaApplication;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.telnolia.net.luckyworld.databases.DBOpenHelper;
import com.telnolia.net.luckyworld.databases.DalgonaSharedPreferences;

import telnolia.application.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedList;

import lib.activities.MainActivity;

import util.Env;

public class FileListActivity extends Activity {
	private boolean DEBUG = true;
	private PullToRefreshListView mPullRefreshListView;
	private PullToRefreshListViewAdapter mAdapter;
	private LinkedList<FileInfo> mListItems = new LinkedList<FileInfo>();
	private ListView actualListView;
	private String luckyworldFolderPath_In;
	private String luckyworldFolderPath_Ex;
	private ImageButton ibFileList_back;
	private ImageButton ibFileList_sdcard;
	@Override
    protected void onDestroy() {
		// Raising the flag first makes hRefresh stop rescheduling and a GetDataTask that finishes
		// later skip its rebuild; each item's download polling is stopped before the database
		// closes.
		exitHandler = true;
		hRefresh.removeMessages(0);
    	
    	if (mListItems != null && mListItems.size() > 0) {
    		for (FileInfo fInfo : mListItems) {
    			fInfo.killHandler();
    		}
    	}
    	if (mDBOpenHelper != null) {
    		mDBOpenHelper.close();
    	}
        super.onDestroy();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);
		// Any exception during setup is caught below and shown as a stack-trace dialog titled Err,
		// and the activity stays open.
		try {
			mDBOpenHelper = new DBOpenHelper(this);
	    	
    	mDBOpenHelper.open();
    	mDsp = DalgonaSharedPreferences.getInstanceOf(this);
    	ibFileList_back = findViewById(R.id.ibFileList_back);
    	ibFileList_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	ibFileList_sdcard = findViewById(R.id.ibFileList_sdcard);
    	ibFileList_sdcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
    	mPullRefreshListView = findViewById(R.id.pull_refresh_list);
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
    		@Override
    		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    			// Update the LastUpdatedLabel
    			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    			
    			// Do work to refresh the list here.
    			new GetDataTask().execute();
    		}
    	});
    	Intent intent = getIntent();
    	luckyworldFolderPath_In = intent.getStringExtra("LuckyworldFolderPath_In");
    	luckyworldFolderPath_Ex = intent.getStringExtra("LuckyworldFolderPath_Ex");
    	// Intent extras win; the stored preference values are used only when an extra is absent,
    	// and either path may still end up null, which addFileList skips.
    	if (luckyworldFolderPath_In == null) {
    		luckyworldFolderPath_In = mDsp.getValue("DALGONA_PREF_SDCARD_IN_INDEX0", null);
    	}
    	if (luckyworldFolderPath_Ex == null) {
    		luckyworldFolderPath_Ex = mDsp.getValue("DALGONA_PREF_SDCARD_EX_INDEX0", null);
    	}
    	// mListItems is filled before it is handed to the adapter.
    	boolean retRefreshFileList = refreshFileList(luckyworldFolderPath_In, luckyworldFolderPath_Ex);
    	Log.d("TTTT", "FileListActivity:onCreate luckyworldFolderPath In:"+luckyworldFolderPath_In +",Ex:"+luckyworldFolderPath_Ex+",refresh:"+retRefreshFileList);
    	
    	mAdapter = new PullToRefreshListViewAdapter(this,
    												luckyworldFolderPath_In,
    												mListItems);
    	mAdapter.init();
    	SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(this);
    	soundListener.addSoundEvent(PullToRefreshBase.State.PULL_TO_REFRESH, R.raw.pull_event);
    	soundListener.addSoundEvent(PullToRefreshBase.State.RESET, R.raw.reset_sound);
    	soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
    	mPullRefreshListView.setOnPullEventListener(soundListener);

    	// You can also just use setListAdapter(mAdapter) or
    	// mPullRefreshListView.setAdapter(mAdapter)
    	actualListView = mPullRefreshListView.getRefreshableView();
    	actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    			if (DEBUG) Log.d("TTTT", "ListView:onItemClick:position "+position);
 
    			// List positions are one ahead of mListItems indexes, so position 1 maps to item
    			// 0.
    			FileInfo fileInfo = mListItems.get(position-1);
    			if (fileInfo != null) {
    				// A "<path>.lock" file next to the media file marks a download in progress;
    				// SelectCancelBox reads the download id from it.
    				File fLock = new File(fileInfo.getPath()+".lock");
    				if (fLock.exists() ) {
    					AlertDialog cancelDialog = SelectCancelBox(fileInfo, position);
    					cancelDialog.show();
    				} else {
        				Env.log(fileInfo.getPath());
    					AlertDialog dialog = SelectActionBox(fileInfo, position);
    					dialog.show();
    				}
			    }
    		}
    	});
    	actualListView.setAdapter(mAdapter);
    	
    	
    	// Started last, so the two-second redraw loop only runs once mAdapter exists; an exception
    	// earlier in setup leaves it unstarted.
    	hRefresh.sendEmptyMessageDelayed(0, 2000);
		} catch (Exception e) {
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		PrintStream printStream = new PrintStream(out);
    		e.printStackTrace(printStream);  // You could use new PrintWriter(out) instead
    		String stackTraceString = out.toString();
    		AlertDialog.Builder ab = new AlertDialog.Builder(FileListActivity.this)
    			.setTitle("Err").setMessage(stackTraceString);
    		ab.setPositiveButton("OK", null);
    		ab.show();
		}
		
	}
    private DBOpenHelper mDBOpenHelper;
    private DalgonaSharedPreferences mDsp;
	private boolean refreshFileList(String luckyworldFolderPath_In, String luckyworldFolderPath_Ex) {
		if (mListItems == null) {
			mListItems = new LinkedList<FileInfo>();
		}
		// Always rebuilds from scratch from both folders, and always returns true. The items it
		// drops stop polling.
		for (FileInfo fInfo : mListItems) {
			fInfo.killHandler();
		}
		mListItems.clear();
		// The In folder is added before the Ex folder; sorting then reorders the merged list by
		// date.
		addFileList(luckyworldFolderPath_In);
		addFileList(luckyworldFolderPath_Ex);
		return true;
	}
	private boolean exitHandler = false;
	/**
	 * Lists one readable folder, skipping ".lock" names and subdirectories, and appends a FileInfo
	 * per file. Child paths are built by plain concatenation, so the folder path must end with a
	 * separator, e.g. "/sdcard/x/" + "a.mp4". A null or unreadable folder adds nothing.
	 */
	private void addFileList(String appendFilePath) {
		if (appendFilePath != null) {
			File root = new File( appendFilePath );
			Env.log("+++++++++++++++++++++++++++++++" +appendFilePath);
			if ( root.canRead() ){
				String[] files = root.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(".lock")) return false;
						return true;
					}
				});
				if (files != null) {
					for ( String file : files ) {
						File readFile = new File(appendFilePath+file);
						if (readFile.isFile()) {
							String name = readFile.getName();
							// A name without a dot has no extension.
							int extIndex = name.lastIndexOf(".");
							if (extIndex < 0) extIndex = name.length();
							// Only the last extension goes: "clip.v2.mp4" becomes "clip.v2".
							name = name.substring(0, extIndex);
							
							long lastModified = readFile.lastModified();
							long length = readFile.length();
							FileInfo fInfo = new FileInfo(appendFilePath+file, name, lastModified, length);
							Log.d("TTTT", "FileListActivity:refreshFileList name:"+name+",size:"+length);
							//DB에서 fileName 검색하여 맞는 row를 돌려줌.
							//file size == current file size -> status == 100%(STATUS_SUCCESSFUL)
							int status = 0;
							// The extension-less name is the lookup key into the database; when no
							// row matches, the item keeps maxFileSize 0 and no content URL.
							Cursor c = mDBOpenHelper.getMatchFileName(name);
							if (c.moveToFirst()) {
								int idxFileMaxSize = c.getColumnIndex("fileMaxSize");
								String strFileMaxSize = c.getString(idxFileMaxSize);
								// A null or empty size leaves maxFileSize at 0; a non-numeric
								// value makes Long.parseLong throw a NumberFormatException out of
								// addFileList.
								if (strFileMaxSize != null && strFileMaxSize.length() > 0) {
									fInfo.maxFileSize = Long.parseLong(strFileMaxSize);
									status = fInfo.checkDownloadStatus(Long.parseLong(strFileMaxSize));
								}

								int idxFileContentUrl = c.getColumnIndex("fileContentUrl");
								String strFileContentUrl = c.getString(idxFileContentUrl);
								if (strFileContentUrl != null && strFileContentUrl.length() > 0) {
									fInfo.setContentUrl(strFileContentUrl);
								}
								Log.d("TTTT", "FileListActivity:refreshFileList FileDB Info name:"+name+",size:"+length+",dbSize:"+strFileMaxSize +",status:"+status);
								
							}
							c.close();
							mListItems.add(fInfo);
						}
					}
					// Sorted after each folder, so the second call orders the merged list newest
					// first across both folders.
					sortAllData();
					printAllData();
				}
			}

		}
	}

	private void sortAllData() {
		// Newest files first
		Collections.sort(mListItems, new FileInfo.DateComparator());
	}
	/**
	 * Logs every database row for debugging; it only reads.
	 */
	private void printAllData() {
		Cursor c = mDBOpenHelper.getAllColumns();
		
		Log.d("TTTT", "DB count:" + c.getCount());
		if (c.moveToFirst()) {
			int idxFileName = c.getColumnIndex("fileName");
			int idxFileMaxSize = c.getColumnIndex("fileMaxSize");
			int idxFileContentUrl = c.getColumnIndex("fileContentUrl");
			do {
				String strFileName = c.getString(idxFileName);
				String strFileMaxSize = c.getString(idxFileMaxSize);
				String strFileContentUrl = c.getString(idxFileContentUrl);
				Log.d("TTTT", "file name:"+strFileName+", maxSize:"+strFileMaxSize+",url:"+strFileContentUrl);
			} while (c.moveToNext());
		}
		c.close();
	}

	/**
	 * The two-second wait runs off the UI thread, then onPostExecute rebuilds and redraws on the
	 * UI thread; the result is always null and unused.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			// The screen closed meanwhile: its database is closed.
			if (exitHandler) return;
			refreshFileList(luckyworldFolderPath_In, luckyworldFolderPath_Ex);
			mAdapter.init();
			mAdapter.notifyDataSetChanged();
			
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * Redraws every two seconds so progress polled into each FileInfo shows up; the redraw runs
	 * before the exit check, and removeMessages keeps a single pending tick.
	 */
	private Handler hRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mAdapter.notifyDataSetChanged();
        	if (exitHandler) return;
        	hRefresh.removeMessages(0);
        	hRefresh.sendEmptyMessageDelayed(0, 2000);
        }
	};
	/**
	 * pos is the raw list position, one above the mListItems index, and is passed to removeItem as
	 * is.
	 */
	private AlertDialog SelectCancelBox(FileInfo fileInfo, int pos) {
		AlertDialog.Builder ab = new AlertDialog.Builder(FileListActivity.this);
		ab.setTitle("취소");
		ab.setMessage("파일 다운로드가 진행중입니다.");
		ab.setIcon(TelnoliaApplication.getIconResId(FileListActivity.this));
		ab.setPositiveButton("다운로드 취소", 
    			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
    				File f = new File(fileInfo.getPath()+".lock");
    				// The lock file starts with the download id as an 8-byte big-endian long, as
    				// DataInputStream.readLong reads it; the stream is closed even if the read
    				// fails.
    				DataInputStream dis = new DataInputStream(new FileInputStream(f));
    				long readId;
    				try {
    					readId = dis.readLong();
    				} finally {
    					dis.close();
    				}
    				// Cancels the download first, then deletes the lock, the partial file and the
    				// list row, and finally clears notification 1. A failure skips the later steps
    				// and is told with a toast.
    				MainActivity.downloadManager.remove(readId);
					f.delete();
					File filePath = new File(fileInfo.getPath());
					filePath.delete();
    				mAdapter.removeItem(pos);
    				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    				nm.cancel(1);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FileListActivity.this, "다운로드를 취소하지 못했습니다.", Toast.LENGTH_LONG).show();
				}
			}
		});
		ab.setNegativeButton("확인", null);
		return ab.create();
	}
	/**
	 * index, like pos in SelectCancelBox, is the raw list position. The neutral button deletes
	 * after a second confirmation; the negative button exists only when a content URL came from
	 * the database.
	 */
	private AlertDialog SelectActionBox(final FileInfo fileInfo,
										final int index) {
		
		AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(this);
		myDialogBuilder
			   .setTitle(R.string.filelist_clickItem)
			   .setMessage(getString(R.string.filelist_filepath) + "\n" + fileInfo.getPath())
			   .setIcon(TelnoliaApplication.getIconResId(FileListActivity.this))
			   .setPositiveButton(getString(R.string.filelist_action_play),
	                new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	String videoPath = fileInfo.getPath();
	                	if (DEBUG) Log.d("TTTT", "ListView:onItemClick:videoPath "+videoPath);
	    				Intent i = new Intent(Intent.ACTION_VIEW);
	    				Uri uri = Uri.parse(videoPath);
	    				i.setDataAndType(uri, "video/*");
	    				startActivity(i);
	                }
			    }
			   );
		myDialogBuilder
				.setNeutralButton(getString(R.string.filelist_action_delete),
	                new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	AlertDialog.Builder confirm = new AlertDialog.Builder(FileListActivity.this);
						confirm.setTitle(R.string.filelist_clickItem);
						confirm.setMessage("정말 삭제하시겠습니까?");
						confirm.setIcon(TelnoliaApplication.getIconResId(FileListActivity.this));
						confirm.setPositiveButton("삭제",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										try {
											Env.log("File delete:"+fileInfo.getIdx()
													+" path:"+fileInfo.getPath());
											// Order: database row, list row, then the file itself.
											// A failure skips the later steps and is told with a toast.
											mDBOpenHelper.deleteColumn(fileInfo.getName());
											File file = new File(fileInfo.getPath());
											mAdapter.removeItem(index);
											file.delete();
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(FileListActivity.this, "파일을 삭제하지 못했습니다.", Toast.LENGTH_LONG).show();
										}
									}
						});
						confirm.setNegativeButton("취소", null);
						confirm.show();	                	
	                }
			    }
			   );
		// Hands the URL back to the activity that started this one for a result, under the extra
		// GoContentUrl, and closes the list.
		if (fileInfo.getContentUrl() != null) {
			myDialogBuilder
			   .setNegativeButton(getString(R.string.filelist_action_goUrl),
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("TTTT", "FileListActivity:SelectActionBox:NegativeButton:onClick ContentUrl:"+fileInfo.getContentUrl());
                    Intent intent = new Intent();
                    intent.putExtra("GoContentUrl", fileInfo.getContentUrl());
					setResult(RESULT_OK, intent);
                    finish();
                }
			   });
		}
		
		return myDialogBuilder.create();
	}
	

}
