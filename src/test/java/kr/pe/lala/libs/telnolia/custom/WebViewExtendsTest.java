/*
 * Drives the app's custom web view inside a launched main screen and checks its page client, its
 * chrome client and its JavaScript bridge. Each test starts from launch(), which captures the
 * view, its web view client and a list that collects the intents the view hands out. The tests
 * then call the client callbacks directly, as the web engine would, and read the outcome from
 * dialogs, started activities, the last loaded URL and the values kept in Env. Several checks
 * depend on call order, since the outcome of a callback depends on what was loaded before it.
 */
package kr.pe.lala.libs.telnolia.custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import lib.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import support.AppTestCase;
import telnolia.application.lib.R;
import util.Env;

public class WebViewExtendsTest extends AppTestCase {
    private MainActivity main;
    private WebViewExtends web;
    private WebViewClient client;
    /**
     * Collects, in order, every intent the view passes to its intent-from-web listener; tests read
     * the first entry for its data and type, and the size to show that later ones were dropped.
     */
    private final List<Intent> fromWeb = new ArrayList<>();

    @Before
    public void launch() {
        main = launchMainAndWait();
        web = (WebViewExtends) webView(main);
        client = shadowOf(web).getWebViewClient();
        web.setOnIntentFromWebListener(fromWeb::add);
        // Pops the start-for-result that the launch itself queued, so that later reads of the next
        // started activity for result see only what a test triggers.
        shadowOf(main).getNextStartedActivityForResult();
    }

    private WebViewExtends.JsInterface js() {
        return bridge(main);
    }

    @Test
    public void aSpinnerShowsWhileAPageLoads() {
        // A page start shows a dialog whose only content is a progress bar and keeps the URL in
        // the static prevContentUrlTmp; the page finish dismisses that same dialog and then loads
        // a script URL, which becomes the last URL.
        client.onPageStarted(web, "http://m.webhard.example/board.php?n=1", null);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        assertTrue(((ViewGroup) hud.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertEquals("http://m.webhard.example/board.php?n=1", WebViewExtends.prevContentUrlTmp);
        client.onPageFinished(web, "http://m.webhard.example/board.php?n=1");
        assertFalse(hud.isShowing());
        assertEquals("javascript:replace('download', 'app.streamming')", lastUrl(main));
    }

    @Test
    public void aVideoAfterTheBoardPageGoesToTheIntentListener() {
        client.onLoadResource(web, "http://cdn.example/a.mp4");
        assertTrue(fromWeb.isEmpty());
        client.onLoadResource(web, Env.baseUrl + "/disk/board.php");
        client.onLoadResource(web, "http://cdn.example/a.mp4");
        assertEquals(Uri.parse("http://cdn.example/a.mp4"), fromWeb.get(0).getData());
        assertEquals("video/*", fromWeb.get(0).getType());
        client.onLoadResource(web, "http://cdn.example/b.mp4");
        assertEquals(1, fromWeb.size());
    }

    private void resolvable(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = uri.substring(0, uri.indexOf(':'));
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /**
     * Pops the next activity started through the application context and returns its data; this
     * throws NullPointerException if nothing was started.
     */
    private Uri opened() {
        return shadowOf(app).getNextStartedActivity().getData();
    }

    @Test
    public void linksOpenTheirAppOrStoreGoToTheListenerOrLoadHere() {
        // An intent: URL whose fragment names a package. While only the store URI resolves, the
        // store page for that package opens; once the inner scheme URI resolves too, that URI is
        // opened instead.
        String link = "intent:kakaolink://send?msg=1#Intent;com.kakao.talk;end;";
        shadowOf(app).checkActivities(true);
        resolvable("market://details?id=com.kakao.talk");
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(Uri.parse("market://details?id=com.kakao.talk"), opened());
        resolvable("kakaolink://send?msg=1");
        client.shouldOverrideUrlLoading(web, link);
        assertEquals(Uri.parse("kakaolink://send?msg=1"), opened());

        // An ad click goes to the listener instead of loading, while an ordinary page URL loads in
        // this view.
        client.shouldOverrideUrlLoading(web, "http://googleads.g.example/click?x=1");
        assertEquals(Uri.parse("http://googleads.g.example/click?x=1"), fromWeb.get(0).getData());
        client.shouldOverrideUrlLoading(web, "http://m.webhard.example/board.php?n=2");
        assertEquals("http://m.webhard.example/board.php?n=2", lastUrl(main));
    }

    @Test
    public void openExternalAndStreammingOpenAViewer() {
        // With activity checks off, the viewer intents start even though no handler is registered.
        shadowOf(app).checkActivities(false);
        js().openExternal("http://m.webhard.example/notice");
        assertEquals(Uri.parse("http://m.webhard.example/notice"), opened());
        js().streamming("http://stream.example/v.mp4");
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("http://stream.example/v.mp4"), viewer.getData());
        assertEquals("video/*", viewer.getType());
    }

    @Test
    public void windowOpenShowsThePopupWebViewWithCloseAndBack() {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://x"));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // The transport travels as the message's obj; a true return, plus the popup's web view set
        // into that transport, shows the new window was made.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        WebViewDialog popup = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertSame(popup.wv, transport.getWebView());

        // When the popup's page has history, back steps it back once and leaves the dialog open;
        // only the close button dismisses it.
        shadowOf(popup.wv).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        popup.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(popup.wv).getGoBackInvocations());
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aFileInputOpensTheImagePickerAndGetsThePick() {
        WebViewExtends.ExtendsChromeClient chrome = (WebViewExtends.ExtendsChromeClient) shadowOf(web).getWebChromeClient();
        Uri image = Uri.parse("content://media/external/images/media/5");
        final List<Uri[]> given = new ArrayList<>();
        // Starts ACTION_PICK for REQUEST_FILE_CHOOSER_LOLIPOP. An OK result hands the callback a
        // one-element array holding the picked URI, and a cancel hands it null, so each chooser
        // adds one entry to given.
        chrome.onShowFileChooser(web, given::add, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MainActivity.REQUEST_FILE_CHOOSER_LOLIPOP, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[] { image }, given.get(0));

        chrome.onShowFileChooser(web, given::add, null);
        picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(given.get(1));

        // A pick that arrives when no page waits for one, as after the screen was made anew.
        chrome.onShowFileChooser(web, given::add, null);
        picker = shadowOf(main).getNextStartedActivityForResult();
        // Clearing the stored callback means this third pick finds no one waiting; given stays at
        // two entries, and the delivery must not throw.
        main.setUploadMessage5_1(null);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(2, given.size());

        // Android 4.1-4.4's file input has its own request and hand-back.
        final Uri[] picked = new Uri[1];
        // This older path's callback takes a single URI rather than an array.
        chrome.openFileChooser(value -> picked[0] = value, "image/*", "");
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_FILE_CHOOSER, picker.requestCode);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0]);
    }

    @Test
    public void theSiteLoginBridgeKeepsTheIdAndRegistersPush() throws Exception {
        // registLogin stores the id as the auto-login id that Env keeps.
        js().registLogin("u9");
        assertEquals("u9", Env.getAutoLoginId());

        // A new autoUserId cookie re-sends the device fields once.
        CookieManager.getInstance().setCookie(Env.baseUrl, "PHPSESSID=abc");
        CookieManager.getInstance().setCookie(Env.baseUrl, "autoUserId=u9");
        int before = site.received.size();
        // The two resource loads made here, a login_ok page followed by the index page, lead to
        // one request that carries the cookie's id as auto-login, and they also set the user id.
        // The request reaches the site server off the main thread, which is why the test waits.
        client.onLoadResource(web, Env.baseUrl + "/member/login_ok.php");
        client.onLoadResource(web, Env.baseUrl + "/index.php");
        waitFor(() -> site.received.size() > before);
        assertEquals("u9", Env.getUserId());
        assertEquals("u9", site.received.get(before).params.get("auto-login"));

        Env.setPushKey("pk1");
        WebViewExtends.JsInterface js = js();
        // Called on the bridge thread, as page script would call it; the work it posts runs on
        // idle(). It loads the registPush script with the stored push key and the id, and it sends
        // no further request, so the count is only one above before.
        onBridgeThread(() -> js.loginFinished("u9"));
        idle();
        assertEquals("javascript:registPush('pk1', 'u9');", lastUrl(main));
        assertEquals(before + 1, site.received.size());
    }

    @Test
    public void aPageFromAnotherHostGetsNothingFromTheBridge() {
        // With checks off, any start would be recorded, so an empty queue afterwards shows that
        // openExternal started nothing.
        shadowOf(app).checkActivities(false);
        shadowOf(app).clearNextStartedActivities();
        String shown = lastUrl(main);
        // After a page start from another host, none of the bridge calls made here leaves a trace:
        // no auto-login id is stored, no activity is started and no new URL is loaded.
        client.onPageStarted(web, "http://other.example/page.html", null);
        WebViewExtends.JsInterface js = (WebViewExtends.JsInterface) shadowOf(web).getJavascriptInterface("app");
        js.registLogin("intruder");
        js.openExternal("http://other.example/app.apk");
        js.loginFinished("intruder");
        js.kakaoLogout("http://other.example/");
        idle();
        assertEquals("", Env.getAutoLoginId());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(shown, lastUrl(main));
    }
}
