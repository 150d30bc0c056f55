/*
 * Holds one listed file's path, extension-less name, modification time and size, formats its age
 * and size as display text, and tracks its download progress. checkDownloadStatus compares the
 * on-disk size with an expected total to set a status and percent. autoRefreshProcess runs that
 * check against maxFileSize and, when the file is incomplete, starts polling the system
 * DownloadManager. Each poll copies the matching download's percent and status, fires OnNotify
 * once past 50 percent, and schedules the next poll a second later through hDownProgress.
 */
package com.telnolia.net.luckyworld.filelist;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Comparator;

import util.Env;

public class FileInfo {
	private String mFilePath;
	private String mFileName;
	private long mMakeDate;
	private long mFileSize;
	private String mFileLuckyworldURL;
	private DownloadManager downloadMgr;
	private int mDownloadStatus = DownloadManager.STATUS_FAILED;
	private float mDownloadPercent = -1;
	private int idx;
	/**
	 * Inclusive first and last list indexes; when set, polling only goes on while idx lies inside,
	 * e.g. {3, 7} keeps idx 5 polling and stops idx 9. Null means poll regardless.
	 */
	private int[] visibleRangeIdx;
	public long maxFileSize;
	
	/**
	 * Set by killHandler; hDownProgress checks it before each poll, so a pending message ends the
	 * chain instead of querying again.
	 */
	private boolean realTimeFileCheckIsDead = false;
	/**
	 * Cleared after the first half-way notification so OnNotify fires at most once; it stays true
	 * while no listener is set.
	 */
	private boolean firstNotify = true;
	
	public FileInfo(String path, String name, long date, long size) {
		this.mFilePath = path;
		this.mFileName = name;
		this.mMakeDate = date;
		this.mFileSize = size;
		this.mDownloadStatus = DownloadManager.STATUS_FAILED;
		this.mDownloadPercent = 100;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getIdx() {
		return this.idx;
	}
	public void setVisibleRangeIdx(int[] i) {
		this.visibleRangeIdx = i;
	}

	public String getPath() {
		return this.mFilePath;
	}

	public String getName() {
		return this.mFileName;
	}

	public long getDate() {
		return this.mMakeDate;
	}

	public long getSize() {
		return this.mFileSize;
	}

	public void setContentUrl(String url) {
		this.mFileLuckyworldURL = url;
	}

	public String getContentUrl() {
		return this.mFileLuckyworldURL;
	}
	public int getDownloadStatus() {
		return this.mDownloadStatus;
	}
	public float getDownloadPercent() {
		return this.mDownloadPercent;
	}
	/**
	 * Picks the largest unit with a non-zero whole count, using 365-day years and 31-day months,
	 * and appends the Korean "ago" suffix. Example: a diff of 90,000,000 ms is 1 day (86,400,000),
	 * so "1일 전". A future modification time gives a negative diff and falls through to the seconds
	 * branch.
	 */
	public String getTextDate() {
		long currTimeMillis = System.currentTimeMillis();
		long diff = currTimeMillis - this.mMakeDate;
		long OneYearMS     = 86400000L * 365;
		long OneMonthMS    = 86400000L * 31;
		long OneDayMS      = 86400000L;
		long OneHourMS     = 3600000L;
		long OneMinuteMS   = 60000L;
		String s = null;

		if ((int)(diff / OneYearMS) > 0) {
			s = (int) (diff / OneYearMS) + "년 전";
		} else if ((int)(diff / OneMonthMS) > 0) {
			s = (int) (diff / OneMonthMS) + "개월 전";
		} else if ((int)(diff / OneDayMS) > 0) {
			s = (int) (diff / OneDayMS) + "일 전";
		} else if ((int)(diff / OneHourMS) > 0) {
			s = (int) (diff / OneHourMS) + "시간 전";
		} else if ((int)(diff / OneMinuteMS) > 0) {
			s = (int) (diff / OneMinuteMS) + "분 전";
		}  else {
			s = (int) (diff / 1000) + "초 전";
		}
		return s;
	}
	/**
	 * Divides in 1024 steps and prints one decimal, e.g. 1,572,864 bytes is 1.5MB. Sizes under
	 * 1024 bytes are still shown in KB, so 512 bytes prints 0.5KB.
	 */
	public String getTextSize() {
		double fileSize = mFileSize;
		String s = null;

		if (fileSize >= 1024 * 1024 * 1024) {
			fileSize = fileSize / (1024 * 1024 * 1024);   //byte -> G
			s = String.format("%.1fGB", fileSize);     //형식에 맞춰서 출력하기 위해
		} else if (fileSize >= 1024 * 1024) {
			fileSize = fileSize / (1024 * 1024);          //byte -> M
			s = String.format("%.1fMB", fileSize);      //형식에 맞춰서 출력하기 위해
		} else if (fileSize >= 1024) {
			fileSize = fileSize / (1024);                 //byte -> K
			s = String.format("%.1fKB", fileSize);      //형식에 맞춰서 출력하기 위해
		} else {
			s = String.format("%.1fKB", (fileSize/1024));      //형식에 맞춰서 출력하기 위해
		}
		return s;
	}
	/**
	 * A file whose size equals the expected size counts as complete at 100 percent; otherwise it
	 * is marked failed with percent = current / expected * 100, e.g. 300 of 1200 bytes gives 25.0.
	 */
	public int checkDownloadStatus(long dbFileSize) {
		if (this.mFileSize == dbFileSize) {
			this.mDownloadStatus = DownloadManager.STATUS_SUCCESSFUL;
			this.mDownloadPercent = 100;
		} else {
			this.mDownloadStatus = DownloadManager.STATUS_FAILED;
			//100:dbFileSize = x:mFileSize
			this.mDownloadPercent = ((float)mFileSize/(float)dbFileSize)*100;
		}
		return this.mDownloadStatus;
	}
	public void killHandler() {
		this.realTimeFileCheckIsDead = true;
	}
	/**
	 * Newer modification times sort first, so the most recent file ends up at index 0.
	 */
	public static class DateComparator 
	implements Comparator<FileInfo> {
		@Override
		public int compare(FileInfo f1, FileInfo f2) {
			if (f1.getDate() < f2.getDate()) {
				return 1;
			} else if (f1.getDate() > f2.getDate()) {
				return -1;
			}
			return 0;
		}
	}
	private OnNotify mOnNotify;
	public static interface OnNotify {
		void halfPercent();
	}
	private void callNotify() {
		if (mOnNotify != null) {
			mOnNotify.halfPercent();
			firstNotify = false;
		}
	}
	/**
	 * A file the size check already finds complete never queries DownloadManager; only an
	 * incomplete one starts polling.
	 */
	public void autoRefreshProcess(Context c, OnNotify onNotify) {
		Env.log("currFileSize:" + mFileSize);
		Env.log("maxFileSize:" + this.maxFileSize);
		this.checkDownloadStatus(this.maxFileSize);
		Log.d("TTTT", "FileInfo:autoRefreshProcess name:" + mFileName + ",status:" + this.mDownloadStatus + ",percent:" + this.mDownloadPercent);
		this.mOnNotify = onNotify;
		if (this.mDownloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
			downloadMgr = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
			recursiveResearchDownloadManagerDatabase();
		}
	}
	/**
	 * Not recursive despite the name: each call scans once and schedules the next call by message.
	 * The chain stops when no row title equals the name, when that download reports success, or
	 * when idx leaves visibleRangeIdx. Only the first matching row is used.
	 */
	private void recursiveResearchDownloadManagerDatabase() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_SUCCESSFUL|DownloadManager.STATUS_FAILED);
		Cursor c = downloadMgr.query(query);
		if (c.moveToFirst()) {
			do {
				String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
				if (title.equals(getName())) {
					long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					long bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					double nProgress = ((double)bytes_downloaded / (double)bytes_total) * 100;
					int dlStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					// Until the total size is known the percent stays as it was.
					if (bytes_total > 0) mDownloadPercent = (float)nProgress;
					mDownloadStatus = dlStatus;
					Log.d("TTTT", "hdownprogress status:"+dlStatus + "("+ reason +"),title:" + title +",down:" + bytes_downloaded + ",total:"+bytes_total +"("+(float)nProgress+")");
					
					if (this.mDownloadPercent > 50 && firstNotify) {
						callNotify();
					}
					if (dlStatus == DownloadManager.STATUS_SUCCESSFUL) {
						break;
					}
					if (this.visibleRangeIdx == null
							|| (idx >= visibleRangeIdx[0] && visibleRangeIdx[1] >= idx)) {
						// Removing pending messages first keeps at most one scheduled poll per
						// item.
						hDownProgress.removeMessages(0);
						hDownProgress.sendEmptyMessageDelayed(0, 1000);
					}
					break;
				}
			} while (c.moveToNext());
		}
		c.close();
	}
	private Handler hDownProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (realTimeFileCheckIsDead) return;
        	recursiveResearchDownloadManagerDatabase();
        }
	};

}
