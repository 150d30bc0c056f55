/*
 * Finishes one download that the system download manager reports, using the name, URL, expected
 * size and path that setInfo supplies. On completion it checks the result against the database
 * record and looks up the real local file from the broadcast's download ID. It then posts an
 * outcome notification and lowers a static counter that is shared with DownloadService through
 * that service's static instance.
 */
package lib.receivers;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import application.TelnoliaApplication;

import com.telnolia.net.luckyworld.databases.DBOpenHelper;
import com.telnolia.net.luckyworld.databases.DownloadManagerDatabase;

import telnolia.application.lib.R;

import java.io.File;

import lib.activities.MainActivity;
import lib.services.DownloadService;

import util.Env;

/**
 * Handles DownloadManager broadcasts. On completion it removes the download's .lock file, posts a
 * complete or failed notification and stops DownloadService once the counter reaches zero. On a
 * notification click it opens the file list in MainActivity.
 */
public class DownloadReceiver extends BroadcastReceiver {

    public final static String TAG = "DownloadReceiver";

    /**
     * This static counter is shared by every receiver instance. Each completion lowers it by one,
     * whether the download succeeded or failed, and the service is stopped when it reaches 0.
     */
    public static int downloading = 0;

    private DBOpenHelper mDBOpenHelper;

    int num = 0;
    private String mFileName = null;
    private String mUrl = null;
    private long mFileDownSize = 0l;
    private String mFileDownPath = null;

    /**
     * Call this before the receiver is registered, because onReceive reads these fields.
     * DownloadService passes in the values from its start intent.
     */
    public void setInfo(String fileName, String url, long fileDownSize,
            String fileDownPath)
    {
        mFileName = fileName;
        mUrl = url;
        mFileDownSize = fileDownSize;
        mFileDownPath = fileDownPath;
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Env.log("++++++++++++++++++Download manager action received (" + action
                + ")");
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        {
            Env.log("Download complete : " + mUrl);
            // Opened for each completion and closed once its row is checked.
            if (mDBOpenHelper == null)
            {
                mDBOpenHelper = new DBOpenHelper(context);
                mDBOpenHelper.open();
            }

            // The check runs with the path from setInfo, before that path is replaced by the
            // queried file path. The result is read at the RET_FILESIZE_SUCCESS and
            // RET_FILE_CONTENT_URL indexes.
            String ret[] = DownloadManagerDatabase.checkDownComplete(context,
                    mDBOpenHelper, mUrl, mFileDownSize, mFileDownPath);
            mDBOpenHelper.close();
            mDBOpenHelper = null;

            // filePath를 받아온다.
            DownloadManager.Query q = new DownloadManager.Query();
            // The broadcast's EXTRA_DOWNLOAD_ID selects the finished row, and the query goes
            // through MainActivity's static downloadManager. If there is no row or no local URI,
            // mFileDownPath keeps the value from setInfo.
            q.setFilterById(intent.getExtras().getLong(
                    DownloadManager.EXTRA_DOWNLOAD_ID));
            Cursor c = MainActivity.downloadManager.query(q);
            if (c.moveToFirst())
            {
                String downloadFileLocalUri = c.getString(c
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (downloadFileLocalUri != null)
                {
                    File mFile = new File(Uri.parse(downloadFileLocalUri)
                            .getPath());
                    mFileDownPath = mFile.getAbsolutePath();
                }
            }
            c.close();

            // 다운로드가 끝났으므로 .lock 파일을 삭제 해준다.
            String lockFile = mFileDownPath + ".lock";
            Env.log("lockFile :" + lockFile);
            new File(lockFile).delete();
            Log.d("TTTT", "onReceive ret[] [RET_FILESIZE_SUCCESS]:" + ret[DownloadManagerDatabase.RET_FILESIZE_SUCCESS]
                    + ",[RET_FILE_CONTENT_URL]:" + ret[DownloadManagerDatabase.RET_FILE_CONTENT_URL]);
            // Only the exact string TRUE counts as success. Null or any other value takes the
            // failure path, which passes on the content URL.
            if ("TRUE".equals(ret[DownloadManagerDatabase.RET_FILESIZE_SUCCESS]))
            {
                success(context, mFileName + "\n");
            }
            else
            {
                fail(context, ret[DownloadManagerDatabase.RET_FILE_CONTENT_URL], mFileName);
            }
            downloading--;
            Log.i("DDDDDDDDDDDDDDDD", "Notification cancel " + downloading);
            if (downloading == 0 && DownloadService.instance != null)
            {
                DownloadService.instance.stopSelf();
            }
        }
        else if (action
                .equals(DownloadManager.ACTION_NOTIFICATION_CLICKED))
        {
            Env.log("telnolia download receiver", "NOTIFICATION CLICKED");

            // 목표액티비티 실행.
            Intent myIntent = new Intent(context, MainActivity.class);

            myIntent.putExtra("OpenFileListActivity", true);
            // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP with
            // SINGLE_TOP brings an existing MainActivity forward instead of stacking a new one.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);

            // The counter is not changed here. The service is stopped only when no download is
            // counted.
            if (downloading == 0 && DownloadService.instance != null)
            {
                DownloadService.instance.stopSelf();
            }
        }
    }

    private void success(Context context, String name)
    {
        int icon = TelnoliaApplication.getIconResId(context);
        CharSequence tickerText = context
                .getString(R.string.downloadReceiver_download_complete);

        long when = System.currentTimeMillis();

        // 실행할 액티비티
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("OpenFileListActivity", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Both outcome notifications use request code 0 with FLAG_UPDATE_CURRENT, so the newest
        // notification's extras overwrite the earlier pending intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setWhen(when);
        builder.setTicker(tickerText);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(context
                .getString(R.string.downloadReceiver_download_complete_guide));
        builder.setContentText(context.getString(R.string.app_name) + " "
                + context.getString(R.string.downloadReceiver_download_complete));
        Notification notification = builder.build();
        // AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The success and failure notifications share id 123, so a newer one replaces whichever is
        // already shown.
        notificationManager.notify(123, notification);
    }

    /**
     * This differs from success in two ways: MainActivity opens with the failed content URL
     * instead of the file-list flag, and the title appears in the heading.
     */
    private void fail(Context context, String contentUrl, String title)
    {
        int icon = TelnoliaApplication.getIconResId(context);
        CharSequence tickerText = context
                .getString(R.string.downloadReceiver_download_fail);

        long when = System.currentTimeMillis();

        // 실행할 액티비티
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("OpenFailContentUrl", contentUrl);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(when);
        builder.setTicker(tickerText);
        builder.setSmallIcon(icon);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title + " "
                + context.getString(R.string.downloadReceiver_download_fail_guide));
        builder.setContentText(context.getString(R.string.app_name) + " "
                + context.getString(R.string.downloadReceiver_download_fail));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(123, notification);
    }
}
