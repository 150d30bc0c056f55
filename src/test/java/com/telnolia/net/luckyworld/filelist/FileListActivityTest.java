/*
 * Robolectric tests of the downloaded-files screen. Each test starts from two folders that stand
 * for the internal and external download paths, plus a database of download rows. It opens
 * FileListActivity on those paths and drives its pull-to-refresh list through row taps and dialog
 * buttons. The tests check the rows' text and progress bars, playing, deleting and cancelling a
 * locked download. They also check the link back to a file's page, which MainActivity loads, and
 * refreshing and closing while a refresh is still running.
 */
package com.telnolia.net.luckyworld.filelist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnolia.net.luckyworld.databases.DBOpenHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import lib.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import support.AppTestCase;
import telnolia.application.lib.R;

public class FileListActivityTest extends AppTestCase {
    /**
     * One day in milliseconds, used for file ages.
     */
    private static final long DAY = 86400000L;
    private File in;
    private File ex;
    private DBOpenHelper db;
    private ActivityController<FileListActivity> controller;

    /**
     * setLength gives the file its size without writing data, and setLastModified back-dates it by
     * age, so tests can set the list order and the age labels.
     */
    private File file(File folder, String name, long size, long age) throws Exception {
        File f = new File(folder, name);
        new RandomAccessFile(f, "rw").setLength(size);
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    @Before
    public void files() throws Exception {
        in = new File(app.getFilesDir(), "in/webhard/Videos");
        ex = new File(app.getFilesDir(), "ex/webhard/Videos");
        // Both folders sit under the app's files directory.
        in.mkdirs();
        ex.mkdirs();
        db = new DBOpenHelper(app).open();
        // Row ids differ from list positions: half is row 1 and shown first, done row 2 and second.
        file(in, "half.mp4", 512, 60000);
        // An 8-byte lock file next to half.mp4 marks it as still downloading;
        // aLockedFileOffersToCancelItsDownload writes a real download id into it.
        file(in, "half.mp4.lock", 8, 60000);
        // The row's size of 1024 against the 512 bytes on disk is what puts half at 50%.
        db.insertColumn("half", 1024, "http://down/half", "http://m.webhard.example/board.php?n=2");
        file(in, "done.mp4", 1536 * 1024, 2 * DAY);
        // done's row size matches its file, so it counts as finished.
        db.insertColumn("done", 1536 * 1024, "http://down/done", "http://m.webhard.example/board.php?n=1");
        // old has no row at first; goingBackToTheContentPageLoadsItInTheMainScreen adds one to
        // give it a page link.
        file(ex, "old.mp4", 2048, 40 * DAY);
    }

    private FileListActivity open() {
        // The folder paths are passed with a trailing slash under the two extra names.
        Intent intent = new Intent(app, FileListActivity.class)
                .putExtra("LuckyworldFolderPath_In", in + "/")
                .putExtra("LuckyworldFolderPath_Ex", ex + "/");
        // The controller is kept so a test can destroy the activity later.
        controller = Robolectric.buildActivity(FileListActivity.class, intent).setup();
        return controller.get();
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row; row 1 is the first file, after the pull header. */
    private static AlertDialog tap(Activity activity, int row) {
        // Position and id are both the row number, and no row view is passed.
        list(activity).performItemClick(null, row, row);
        return latestDialog();
    }

    @Test
    public void bothFoldersAreListedNewestFirstWithSizeAgeAndProgress() {
        FileListActivity activity = open();
        FileListAdapterRows rows = new FileListAdapterRows(activity);
        // Three files: two in the internal folder and one in the external one, with the lock file
        // not counted.
        assertEquals(3, rows.count());
        View half = rows.view(0);
        View done = rows.view(1);
        View old = rows.view(2);
        assertEquals("half", text(half, R.id.tvfileListView_FileInfoName));
        assertEquals("done", text(done, R.id.tvfileListView_FileInfoName));
        assertEquals("old", text(old, R.id.tvfileListView_FileInfoName));
        // 1536 × 1024 bytes is 1536 KB, shown as 1.5 MB; 512 bytes is half a KB.
        assertEquals("1.5MB", text(done, R.id.tvfileListView_FileInfoSize));
        assertEquals("0.5KB", text(half, R.id.tvfileListView_FileInfoSize));
        // The ages set above are 2 days, 60 seconds and 40 days.
        assertEquals("2일 전", text(done, R.id.tvfileListView_FileInfoDate));
        assertEquals("1분 전", text(half, R.id.tvfileListView_FileInfoDate));
        assertEquals("1개월 전", text(old, R.id.tvfileListView_FileInfoDate));
        // A finished file shows a full green bar, one half down a red bar half across.
        LinearLayout doneBar = done.findViewById(R.id.llfileListView_FileInfoDownPercent);
        LinearLayout halfBar = half.findViewById(R.id.llfileListView_FileInfoDownPercent);
        assertEquals(Color.GREEN, ((ColorDrawable) doneBar.getBackground()).getColor());
        // Bar weight is the percent downloaded: 1572864 of 1572864 bytes gives 100, and 512 of
        // 1024 gives 50.
        assertEquals(100f, ((LinearLayout.LayoutParams) doneBar.getLayoutParams()).weight, 0.01);
        assertEquals(Color.RED, ((ColorDrawable) halfBar.getBackground()).getColor());
        assertEquals(50f, ((LinearLayout.LayoutParams) halfBar.getLayoutParams()).weight, 0.01);
    }

    /** The rows the list shows, as its adapter makes them. */
    private static class FileListAdapterRows {
        private final ListView list;

        FileListAdapterRows(Activity activity) {
            list = list(activity);
        }

        int count() {
            // Header and footer rows, such as the pull header, aren't files, so they are left out.
            return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        }

        View view(int i) {
            // Index 0 here is the first file, the one tap reaches with position 1.
            return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        }

        FileInfo item(int i) {
            return (FileInfo) list.getAdapter().getItem(i + list.getHeaderViewsCount());
        }
    }

    @Test
    public void aFileCanBePlayedDeletedOrTakeTheUserBackToItsPage() {
        FileListActivity activity = open();
        // Row 2 is done, and OK plays it.
        press(tap(activity, 2), DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(in + "/done.mp4"), play.getData());
        assertEquals("video/*", play.getType());

        // The neutral button asks for confirmation; confirming deletes the file and its database
        // row, and the list drops to two rows.
        press(tap(activity, 2), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(in, "done.mp4").exists());
        assertEquals(0, db.getMatchFileName("done").getCount());
        assertEquals(1, db.getMatchFileName("half").getCount());
        assertEquals(2, new FileListAdapterRows(activity).count());

        // Row 1 is half, still locked, so its dialog is the cancel one, and that dialog's negative
        // button leaves the screen open.
        press(tap(activity, 1), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        AlertDialog half = tap(activity, 1);
        assertEquals("취소", shadowOf(half).getTitle());
        half.dismiss();
    }

    @Test
    public void goingBackToTheContentPageLoadsItInTheMainScreen() throws Exception {
        // Giving old a database row gives it a page link for the negative button.
        db.insertColumn("old", 2048, "http://down/old", "http://m.webhard.example/board.php?n=3");
        FileListActivity activity = open();
        // Row 3 is old; its negative button finishes with RESULT_OK and an intent that carries its
        // page.
        press(tap(activity, 3), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        MainActivity main = launchMainAndWait();
        // MainActivity loads the page from that result, with &appUser=1 added after its query.
        shadowOf(main).callOnActivityResult(MainActivity.REQUEST_FILE_LIST, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("http://m.webhard.example/board.php?n=3&appUser=1", lastUrl(main));
    }

    @Test
    public void aLockedFileOffersToCancelItsDownload() throws Exception {
        // The screen reaches downloads through MainActivity's static manager, so the test sets it
        // first.
        MainActivity.downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = MainActivity.downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://down/half")).setTitle("half"));
        try (DataOutputStream lock = new DataOutputStream(new FileOutputStream(new File(in, "half.mp4.lock")))) {
            // The lock holds the download id as 8 bytes, so cancelling can find the download.
            lock.writeLong(id);
        }
        FileListActivity activity = open();
        press(tap(activity, 1), DialogInterface.BUTTON_POSITIVE);
        // Cancelling removes the download request, both files and the row.
        assertEquals(0, shadowOf(MainActivity.downloadManager).getRequestCount());
        assertFalse(new File(in, "half.mp4.lock").exists());
        assertFalse(new File(in, "half.mp4").exists());
        assertEquals(2, new FileListAdapterRows(activity).count());
    }

    /** Pulls the list down, as its refresh listener hears it. */
    private static void pull(Activity activity) throws Exception {
        PullToRefreshListView pull = activity.findViewById(R.id.pull_refresh_list);
        // mOnRefreshListener is private in PullToRefreshBase, hence the reflection.
        java.lang.reflect.Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
    }

    @Test
    public void pullingRefreshesTheListAndBackCloses() throws Exception {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request halfDownload = new DownloadManager.Request(Uri.parse("http://down/half")).setTitle("half");
        downloads.enqueue(halfDownload);
        // A running download titled half, so half's item reports STATUS_RUNNING.
        shadowOf(halfDownload).setStatus(DownloadManager.STATUS_RUNNING);
        FileListActivity activity = open();
        FileListAdapterRows rows = new FileListAdapterRows(activity);
        // The row view is made once before the item is read.
        rows.view(0);
        FileInfo dropped = rows.item(0);
        assertEquals(DownloadManager.STATUS_RUNNING, dropped.getDownloadStatus());

        // A name without an extension is listed whole.
        file(ex, "new", 100, 0);
        // The refresh runs in the background, so the test waits for the fourth row; new, with age
        // 0, comes first.
        pull(activity);
        waitFor(() -> rows.count() == 4);
        assertEquals("new", text(rows.view(0), R.id.tvfileListView_FileInfoName));
        // The rows the refresh replaced stop following their downloads.
        shadowOf(halfDownload).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A second passes after the download is marked finished, and the dropped item still reads
        // RUNNING.
        passMillis(1000);
        assertEquals(DownloadManager.STATUS_RUNNING, dropped.getDownloadStatus());

        // Pulled, then left before the refresh ends.
        pull(activity);
        activity.findViewById(R.id.ibFileList_back).performClick();
        assertTrue(activity.isFinishing());
        // Destroying the activity, then sleeping and idling, lets the interrupted refresh end
        // after the screen is gone; the test fails if that throws.
        controller.destroy();
        Thread.sleep(2500);
        idle();
    }
}
