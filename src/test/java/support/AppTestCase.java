package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.pe.lala.libs.telnolia.custom.WebViewExtends;
import lib.activities.MainActivity;
import site.SiteServer;
import telnolia.application.lib.R;

/**
 * Runs the app under Robolectric with the site stand-in on loopback as its base_url; the app's
 * static state starts anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected SiteServer site;

    @Before
    public void startSite() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        site = new SiteServer("1.1");
        meta().putString("base_url", site.baseUrl());
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** The manifest meta-data as the app reads it. */
    protected Bundle meta() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    protected ActivityController<MainActivity> launchMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Launches MainActivity and waits until the start-up requests have answered. */
    protected MainActivity launchMainAndWait() {
        MainActivity main = launchMain(new Intent(app, MainActivity.class)).get();
        waitFor(() -> lastUrl(main) != null && !util.Env.NEWEST_VERSION.isEmpty() && util.Env.stream_url_list != null);
        return main;
    }

    protected static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView1);
    }

    protected static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page last loaded in the main screen starts, as a site page does before it calls the bridge; its bridge. */
    protected static WebViewExtends.JsInterface bridge(Activity activity) {
        WebView web = webView(activity);
        shadowOf(web).getWebViewClient().onPageStarted(web, lastUrl(activity), null);
        return (WebViewExtends.JsInterface) shadowOf(web).getJavascriptInterface("app");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, and what falls due within it. */
    protected static void passMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs a page's bridge call as the web view does, on its own bridge thread. */
    protected static void onBridgeThread(Runnable call) throws InterruptedException {
        Thread bridgeThread = new Thread(call);
        bridgeThread.start();
        bridgeThread.join();
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses one of the dialog's buttons and lets its handler run. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Idles the main looper until the condition holds, for what runs on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void resetStatics() throws Exception {
        setStatic(util.Env.class, "pref", null);
        setStatic(util.Env.class, "spref", null);
        setStatic(util.Env.class, "userId", null);
        setStatic(util.Env.class, "push_key", null);
        setStatic(util.Env.class, "stream_url_list", null);
        setStatic(util.Env.class, "NEWEST_VERSION", "");
        setStatic(util.Env.class, "NEWEST_URL", "");
        setStatic(com.telnolia.net.luckyworld.databases.DalgonaSharedPreferences.class, "instance", null);
        setStatic(MainActivity.class, "ctx", null);
        setStatic(MainActivity.class, "storage", null);
        setStatic(lib.receivers.DownloadReceiver.class, "downloading", 0);
        setStatic(lib.services.DownloadService.class, "instance", null);
        setStatic(com.kakao.auth.Session.class, "account", null);
        com.kakao.auth.Session.getCurrentSession().close();
        setStatic(com.nhn.android.naverlogin.OAuthLogin.class, "accountToken", null);
        setStatic(com.facebook.login.LoginManager.class, "account", null);
        com.facebook.AccessToken.setCurrentAccessToken(null);
    }
}
