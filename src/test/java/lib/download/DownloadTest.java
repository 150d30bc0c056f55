/*
 * Drives the download path from a page's bridge call through DownloadService, its DownloadManager
 * request, the database row and the lock file, to the completion broadcast and its notification.
 * Before each test, MainActivity is launched against the site server and waits for its first page
 * load, and ample storage space is registered. download() fires the bridge, and the test then
 * reads either a dialog or the started service intent; runService() starts that service,
 * lockedId() recovers the request id it wrote, and complete() ends that request. Other cases cover
 * the dialogs shown before a start, the choice of storage root, a launch without network and
 * downloads triggered by stream-host resource loads.
 */
package lib.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.telnolia.net.luckyworld.databases.DBOpenHelper;
import com.telnolia.net.luckyworld.filelist.FileListActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Collections;

import kr.pe.lala.libs.andutils.StorageInfo;
import kr.pe.lala.libs.telnolia.custom.TelnoliaStorageUtils;
import kr.pe.lala.libs.telnolia.custom.WebViewExtends;
import lib.activities.MainActivity;
import lib.receivers.DownloadReceiver;
import lib.services.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import support.AppTestCase;
import telnolia.application.lib.R;

public class DownloadTest extends AppTestCase {
    /**
     * Passed to the bridge as the download address; the database row is later looked up by this
     * same string.
     */
    private static final String URL = "http://down.webhard.example/get.php?id=9";
    /** A content page of the site. */
    private String page;

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private File videos;

    @Before
    public void launch() {
        // Sent along as prevContentUrl; the failure notification's tap brings the web view back to
        // it.
        page = site.baseUrl() + "/disk/board.php?board=1&n=9";
        controller = launchMain(new Intent(app, MainActivity.class));
        main = controller.get();
        // Start-up requests answer on other threads, so the looper is idled until the web view has
        // loaded a page.
        waitFor(() -> lastUrl(main) != null);
        // Downloads named "movie" are expected at videos/movie.mp4.
        videos = new File(app.getExternalFilesDir(null), "webhard/Videos");
        // Equal total, free and available block counts make every space check here pass; the space
        // case lowers them.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
    }

    /** The page calls app.download. */
    private void download(String name, long size) throws InterruptedException {
        WebViewExtends.JsInterface js = bridge(main);
        // The size goes in as a string, as a page passes it; the call runs on its own thread and
        // is joined, so idle() then runs whatever it posted to the main looper.
        onBridgeThread(() -> js.download(URL, name, String.valueOf(size), page));
        idle();
    }

    private ServiceController<DownloadService> runService() {
        // Consumes the intent, so a later call sees the next start; the class check fails fast if
        // something else was started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create();
        // After this the lock file beside the target holds the request id, which the tests read
        // straight away.
        service.startCommand(0, 1);
        return service;
    }

    /** The DownloadManager id that the lock file holds. */
    private static long lockedId(File file) throws Exception {
        // The lock is the target path plus ".lock"; readLong takes its first eight bytes as a
        // big-endian long and throws EOFException if fewer exist.
        try (DataInputStream lock = new DataInputStream(new FileInputStream(file.getPath() + ".lock"))) {
            return lock.readLong();
        }
    }

    private void complete(long id) {
        // Broadcast as DownloadManager sends it when a request ends; idle() lets the receiver
        // handle it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private Notification notification() {
        // The receiver's finished or failed notification is looked up under id 123.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    @Test
    public void aPageDownloadStartsTheServiceTheRequestTheRowAndTheLockAndEachEndRemovesItsOwnLock() throws Exception {
        download("movie", 2048);
        Intent started = shadowOf(app).peekNextStartedService();
        // The service extra carries a doubled separator; java.io.File collapses it, so paths are
        // compared through File.
        File file = new File(videos + "//movie.mp4");
        assertEquals("movie", started.getStringExtra("fileName"));
        assertEquals(URL, started.getStringExtra("url"));
        assertEquals(2048, started.getLongExtra("fileDownSize", 0));
        assertEquals(file.getPath(), new File(started.getStringExtra("fileDownPath")).getPath());
        assertEquals(page, started.getStringExtra("prevContentUrl"));

        ServiceController<DownloadService> service = runService();
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        long id = lockedId(file);
        // Looking the request up by the id from the lock ties the lock file to that exact request.
        DownloadManager.Request request = shadowOf(MainActivity.downloadManager).getRequest(id);
        assertEquals("movie", shadowOf(request).getTitle());
        // The request's destination keeps the doubled separator, so it is removed before comparing
        // Uris.
        assertEquals(Uri.fromFile(file), Uri.parse(shadowOf(request).getDestination().toString().replace("//movie", "/movie")));

        DBOpenHelper db = new DBOpenHelper(app).open();
        Cursor row = db.getColumn(URL);
        assertEquals(1, row.getCount());
        // The size is stored as text, "2048", not as a number.
        assertEquals("2048", row.getString(row.getColumnIndex("fileMaxSize")));
        assertEquals(page, row.getString(row.getColumnIndex("fileContentUrl")));

        // Nothing arrived: lock removed, "failed" notified, and its tap reopens the content page.
        complete(id);
        assertFalse(new File(file.getPath() + ".lock").exists());
        Notification failed = notification();
        assertEquals("movie " + app.getString(R.string.downloadReceiver_download_fail_guide), shadowOf(failed).getContentTitle());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Destroyed so that the next runService builds a new instance.
        service.destroy();
        // The notification's saved intent is handed to MainActivity as a new intent, which loads
        // the content page with two query parameters appended.
        controller.newIntent(shadowOf(failed.contentIntent).getSavedIntent());
        assertEquals(page + "&appUser=1&auto-login=", lastUrl(main));

        // A second download arrives whole: its own lock removed, "complete" notified, service stopped.
        download("second", 1024);
        service = runService();
        File second = new File(videos, "second.mp4");
        // Setting the length to exactly the announced 1024 bytes makes the receiver count this
        // download complete.
        new RandomAccessFile(second, "rw").setLength(1024);
        complete(lockedId(second));
        assertFalse(new File(second.getPath() + ".lock").exists());
        assertEquals(app.getString(R.string.downloadReceiver_download_complete_guide), shadowOf(notification()).getContentTitle());
        // The shared counter is back to 0 after both requests ended.
        assertEquals(0, DownloadReceiver.downloading);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aTapOnTheDownloadNotificationOpensTheFileList() throws Exception {
        download("movie", 2048);
        runService();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("OpenFileListActivity", false));
        // Handing the click's intent to MainActivity makes it start FileListActivity for a result.
        controller.newIntent(opened);
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FileListActivity.class.getName(), list.getComponent().getClassName());
    }

    @Test
    public void dialogsStandBeforeTheDownloadWhenItCannotSimplyStart() throws Exception {
        // A file of that name exists: overwrite asks first, then downloads.
        videos.mkdirs();
        File old = new File(videos, "movie.mp4");
        old.createNewFile();
        download("movie", 2048);
        assertEquals(app.getString(R.string.already), shadowOf(latestDialog()).getTitle());
        // peek does not consume, so null here proves the dialog came before any start.
        assertNull(shadowOf(app).peekNextStartedService());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming deletes the old file before the new download starts.
        assertFalse(old.exists());
        // Consumed here so the later null checks see only later starts.
        assertNotNull(shadowOf(app).getNextStartedService());

        // Not enough space: 10 MB wanted, 4 KB free.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100, 1, 1);
        download("big", 10 * 1024 * 1024 + 4096);
        assertEquals(app.getString(R.string.cannot_download_memory, 10.0, "MB"), shadowOf(latestDialog()).getTitle());
        assertNull(shadowOf(app).peekNextStartedService());

        // A DownloadService is running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, DownloadService.class);
        // The activity manager now reports a running DownloadService, which the app treats as a
        // download in progress.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // One byte fits in the remaining block, so space is not the reason for this dialog.
        download("other", 1);
        assertEquals(app.getString(R.string.already_downloading), shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void withTwoStorageRootsTheUserChoosesWhere() throws Exception {
        final File sd = new File(app.getFilesDir(), "sdcard");
        new File(sd, "webhard/Videos").mkdirs();
        ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
        // The app's static storage helper is replaced by one that adds the sd directory after each
        // normal refresh, giving two roots.
        setStatic(MainActivity.class, "storage", new TelnoliaStorageUtils(main) {
            @Override
            public void refreshStorageStatus() {
                super.refreshStorageStatus();
                storageList.add(new StorageInfo(sd.getPath(), false, false, 1));
            }
        });
        download("movie", 2048);
        assertEquals(app.getString(R.string.downwhere), shadowOf(latestDialog()).getTitle());
        assertNull(shadowOf(app).peekNextStartedService());
        // The positive button picks the added root.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Compared as a raw string, so the doubled separator is expected here.
        assertEquals(sd + "/webhard/Videos//movie.mp4", shadowOf(app).getNextStartedService().getStringExtra("fileDownPath"));
    }

    @Test
    public void aDownloadAfterAStartWithoutNetworkStarts() throws Exception {
        // Cleared, and with no active network, so the relaunched activity starts without a
        // DownloadManager.
        setStatic(MainActivity.class, "downloadManager", null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main = launchMain(new Intent(app, MainActivity.class)).get();
        waitFor(() -> lastUrl(main) != null);
        download("movie", 2048);
        // Finding the request by the lock's id shows MainActivity.downloadManager was set by the
        // time of the download.
        assertEquals("movie", shadowOf(shadowOf(MainActivity.downloadManager).getRequest(lockedId(new File(videos, "movie.mp4")))).getTitle());
    }

    @Test
    public void aStreamHostResourceWithNameAndSizeStartsTheDownload() {
        // The stream-host list comes from a start-up request on another thread.
        waitFor(() -> util.Env.stream_url_list != null);
        WebView web = webView(main);
        // The name is percent-encoded UTF-8 and is expected decoded in the extra.
        shadowOf(web).getWebViewClient().onLoadResource(web, site.streamUrl() + "get.php?key=ab&name=%EC%98%81%ED%99%94&size=2048");
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("영화", started.getStringExtra("fileName"));
        assertEquals(2048, started.getLongExtra("fileDownSize", 0));

        // Further parameters after the size are not read.
        shadowOf(web).getWebViewClient().onLoadResource(web, site.streamUrl() + "get.php?key=cd&name=b&size=4096&from=app");
        idle();
        assertEquals(4096, shadowOf(app).getNextStartedService().getLongExtra("fileDownSize", 0));
    }
}
