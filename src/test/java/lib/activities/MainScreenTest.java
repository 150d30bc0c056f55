/*
 * Exercises the main screen's own controls: the bottom-bar buttons, the settings slide, the back
 * and menu keys, the push check box and the download button's choice dialog. Tests click views or
 * call key handlers directly, then check the slide's visibility, the last loaded URL, the web
 * view's recorded calls, what the local site server received and whether the activity is
 * finishing.
 */
package lib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.telnolia.net.luckyworld.filelist.FileListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import site.SiteServer;
import support.AppTestCase;
import telnolia.application.lib.R;
import util.Env;

public class MainScreenTest extends AppTestCase {
    /**
     * Idles after the click, so any work the click posted, such as a page load, is done before the
     * assert; the refresh click skips this because only the reload count is read.
     */
    private void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void bottomBarButtonsLoadTheirPagesAndCloseTheSlide() {
        MainActivity main = launchMainAndWait();
        WebView web = webView(main);
        View slide = main.findViewById(R.id.slide);
        // The settings button toggles the slide: the first click shows it, and any page button
        // hides it again.
        click(main, R.id.btn_setting);
        assertEquals(View.VISIBLE, slide.getVisibility());
        click(main, R.id.btn_home);
        assertEquals(site.baseUrl(), lastUrl(main));
        assertEquals(View.INVISIBLE, slide.getVisibility());
        click(main, R.id.btn_heart);
        assertEquals(Env.URL_FAVORITE, lastUrl(main));
        click(main, R.id.btn_charge);
        assertEquals(Env.URL_CHARGE, lastUrl(main));
        // btn_top brings a scrolled page back to y = 0.
        web.scrollTo(0, 500);
        click(main, R.id.btn_top);
        assertEquals(0, web.getScrollY());
        main.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        ((ViewGroup) slide).getChildAt(3).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheSlideThenStepsBackInTheWebHistory() {
        MainActivity main = launchMainAndWait();
        View slide = main.findViewById(R.id.slide);
        // Two clicks open and then close the slide; a third opens it again for the back checks.
        click(main, R.id.btn_setting);
        click(main, R.id.btn_setting);
        assertEquals(View.INVISIBLE, slide.getVisibility());
        click(main, R.id.btn_setting);
        shadowOf(webView(main)).setCanGoBack(true);
        // The first back only closes the open slide and leaves history alone; the next goes back
        // while the page can, and back finishes the screen only once it cannot.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, slide.getVisibility());
        assertEquals(0, shadowOf(webView(main)).getGoBackInvocations());
        main.onBackPressed();
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(webView(main)).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePushCheckBoxStoresTheChoiceAndResendsTheDeviceFields() {
        MainActivity main = launchMainAndWait();
        click(main, R.id.btn_setting);
        CheckBox push = main.findViewById(R.id.push);
        // Push starts on, so one click turns it off.
        assertTrue(push.isChecked());
        int before = site.received.size();
        // Unchecking stores false and posts the device fields again with pushC false; the post
        // happens off the main thread, so the test waits on the server's list.
        push.performClick();
        assertFalse(Env.getIsPushOn());
        waitFor(() -> site.received.size() > before);
        SiteServer.Received sent = site.received.get(before);
        assertEquals("POST", sent.method);
        assertEquals("false", sent.params.get("pushC"));
        assertEquals("android_id", sent.params.get("device_id"));
    }

    @Test
    public void theMenuKeyOffersTheExitDialog() {
        MainActivity main = launchMainAndWait();
        click(main, R.id.btn_setting);
        // The menu key closes the slide and shows an exit dialog: negative keeps the screen,
        // positive finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.slide).getVisibility());
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDownloadButtonOpensTheFileListOrTheSitesDownloadPage() {
        MainActivity main = launchMainAndWait();
        // Takes the splash start off the queue, so the next start for result read is the file
        // list.
        shadowOf(main).getNextStartedActivityForResult();
        click(main, R.id.btn_downloaded);
        // Positive opens the file list for REQUEST_FILE_LIST with the internal videos path, ending
        // in a slash, and an external path extra that is present but null.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FileListActivity.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_FILE_LIST, list.requestCode);
        assertEquals(app.getExternalFilesDir(null) + "/webhard/Videos/", list.intent.getStringExtra("LuckyworldFolderPath_In"));
        assertTrue(list.intent.hasExtra("LuckyworldFolderPath_Ex"));
        assertNull(list.intent.getStringExtra("LuckyworldFolderPath_Ex"));

        click(main, R.id.btn_downloaded);
        // Negative loads the site's download page instead.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(site.baseUrl() + "/index.php?mode=download", lastUrl(main));
    }
}
