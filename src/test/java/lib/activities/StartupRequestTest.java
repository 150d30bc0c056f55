/*
 * Checks the requests the main screen makes at start-up against the local site server, and the
 * JSON task that carries them. At launch the device fields are posted and the home page is loaded
 * with the stored auto-login id. The favorite, download, newest-version and stream-host values in
 * Env are filled from the answers. The task tests run a JsonTaskUtil directly and record its
 * listener calls, showing which answers count as parsed and which as failed.
 */
package lib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.telnolia.net.luckyworld.databases.DalgonaSharedPreferences;

import kr.pe.lala.libs.andutils.JSONWrapper;
import kr.pe.lala.libs.andutils.JsonTaskUtil;
import kr.pe.lala.libs.andutils.NameValueUtils;
import site.SiteServer;
import support.AppTestCase;
import util.Env;

public class StartupRequestTest extends AppTestCase {
    /**
     * Returns the params of the earliest POST the server saw, skipping GETs, and fails the test if
     * there was none.
     */
    private Map<String, String> firstPost() {
        for (SiteServer.Received r : site.received) {
            if (r.method.equals("POST")) return r.params;
        }
        throw new AssertionError("nothing posted");
    }

    @Test
    public void startUpRequestsLoadHomeAndFillTheVersionAndStreamHosts() {
        // Values put into the app's preferences before launch are what start-up reads; the
        // auto-login id ends up in both the home URL and the posted fields.
        DalgonaSharedPreferences.getInstanceOf(app).put("auto-login-id", "u77");
        // The push key that an earlier run registered.
        DalgonaSharedPreferences.getInstanceOf(app).put("registered_key", "pk-kept");
        MainActivity main = launchMainAndWait();

        assertEquals(site.baseUrl() + "/index.php?mode=home&appUser=1&auto-login=u77", lastUrl(main));
        assertEquals(site.baseUrl() + "/index.php?mode=favorite", Env.URL_FAVORITE);
        assertEquals(site.baseUrl() + "/index.php?mode=download", Env.URL_DOWN);
        assertEquals("1.1", Env.NEWEST_VERSION);
        assertEquals(site.baseUrl() + "/apk/app.apk", Env.NEWEST_URL);
        assertArrayEquals(new String[] { site.streamUrl() }, Env.stream_url_list);

        Map<String, String> fields = firstPost();
        assertEquals("android_id", fields.get("device_id"));
        assertEquals("webhard", fields.get("site"));
        assertEquals("true", fields.get("pushC"));
        // appVer is the version code 1 and appVerName the name 1.0; for the last three fields only
        // their presence is checked.
        assertEquals("1", fields.get("appVer"));
        assertEquals("1.0", fields.get("appVerName"));
        assertEquals("u77", fields.get("auto-login"));
        assertEquals("pk-kept", fields.get("push_key"));
        assertTrue(fields.containsKey("push_key") && fields.containsKey("os_version") && fields.containsKey("phoneN"));
    }

    @Test
    public void aFailedContentPageIsLoadedInsteadOfHome() {
        // A failed content URL passed in the intent replaces home and gets the same appUser and
        // auto-login query, appended with & after n=5 and with an empty id, and no splash is
        // started for result.
        Intent intent = new Intent(app, MainActivity.class).putExtra("OpenFailContentUrl", "http://m.webhard.example/board.php?n=5");
        MainActivity main = launchMain(intent).get();
        waitFor(() -> lastUrl(main) != null);
        assertEquals("http://m.webhard.example/board.php?n=5&appUser=1&auto-login=", lastUrl(main));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** Records what a task told its listener. */
    private static class Heard implements JsonTaskUtil.OnJsonReceivedListener {
        /**
         * One line per listener call, in arrival order.
         */
        final List<String> calls = new ArrayList<>();

        public void onJsonTaskParsed(JsonTaskUtil task, int id, JSONWrapper obj) {
            calls.add("parsed " + id + " " + obj);
        }

        public void onJsonTaskParseFailed(JsonTaskUtil task, int id) {
            // The task's string form holds the answer text it got: the raw JSON when an object was
            // read as an array, empty when there was no answer.
            calls.add("failed " + id + " " + task);
        }
    }

    /**
     * Runs one task with id 7 and the single param site=stream, then waits until the listener has
     * been called; callers read only the first call.
     */
    private Heard run(JsonTaskUtil.ConnectionStyle style, String url, JsonTaskUtil.JSONParseStyle parse) {
        Heard heard = new Heard();
        JsonTaskUtil task = new JsonTaskUtil(style, url, NameValueUtils.create().put("site", "stream").getParam());
        task.setOnJsonReceivedListener(heard);
        task.setTaskIdentifier(7);
        task.execute(parse);
        waitFor(() -> !heard.calls.isEmpty());
        return heard;
    }

    @Test
    public void answersThatDoNotParseAndFailedConnectionsReachParseFailed() {
        String base = site.baseUrl();
        // GET carries the params in the query: the stream list answers, as an array.
        assertEquals("parsed 7 [\"" + site.streamUrl().replace("/", "\\/") + "\"]",
                run(JsonTaskUtil.ConnectionStyle.GET, base + "/request.php", JsonTaskUtil.JSONParseStyle.JSONArrayStyle).calls.get(0));
        // An object answer read as an array, a missing page, and no server at all.
        assertEquals("failed 7 {\"appVer\":\"1.1\",\"url\":\"" + base + "/apk/app.apk\"}",
                run(JsonTaskUtil.ConnectionStyle.GET, base + "/appVer.php", JsonTaskUtil.JSONParseStyle.JSONArrayStyle).calls.get(0));
        // A missing page and, after stop(), an unreachable server both end in parse-failed with
        // empty answer text.
        assertEquals("failed 7 ", run(JsonTaskUtil.ConnectionStyle.POST, base + "/none.php", JsonTaskUtil.JSONParseStyle.JSONObjectStyle).calls.get(0));
        site.stop();
        assertEquals("failed 7 ", run(JsonTaskUtil.ConnectionStyle.POST, base + "/request.php", JsonTaskUtil.JSONParseStyle.JSONObjectStyle).calls.get(0));
    }

    @Test
    public void aFailAnswerLoadsNothing() {
        MainActivity main = launchMainAndWait();
        webView(main).loadUrl("about:blank");
        // The site answers "fail" to a request without the device fields.
        JsonTaskUtil task = new JsonTaskUtil(JsonTaskUtil.ConnectionStyle.POST, Env.getBaseRequestUrl(), NameValueUtils.create().getParam());
        // main itself is the listener, with id 0 as at start-up; a fail answer must leave the
        // blank page in place.
        task.setOnJsonReceivedListener(main);
        task.setTaskIdentifier(0);
        int before = site.received.size();
        task.execute(JsonTaskUtil.JSONParseStyle.JSONObjectStyle);
        // Waits for the server to receive the request, then idles so that any load the answer
        // posted would already have run.
        waitFor(() -> site.received.size() > before);
        idle();
        assertEquals("about:blank", lastUrl(main));
    }
}
