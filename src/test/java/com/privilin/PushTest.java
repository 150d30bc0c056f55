/*
 * Robolectric tests of push handling. Each message or registration is broadcast, and the
 * GCMIntentService that gets started is run by hand. The results are checked in the notification
 * manager, the started activities, the requests the site server received and the stored settings.
 * The last test checks that launching MainActivity registers with Google only when the Google
 * services package is installed and no registration id is kept.
 */
package com.privilin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gcm.GCMRegistrar;
import com.telnolia.net.luckyworld.databases.DalgonaSharedPreferences;

import lib.activities.MainActivity;
import lib.activities.PushAlertActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;
import support.AppTestCase;
import util.Env;

public class PushTest extends AppTestCase {
    /**
     * Left without its closing brace so each test can append fields such as take_info before
     * closing it.
     */
    private static final String MESSAGE = "{\"pushTitle\":\"Event\",\"pushContext\":\"New movies\","
            + "\"pushLink\":\"http://m.webhard.example/event.php?n=1\",\"pushIndex\":\"3\"";

    /** Sends a push intent as Google's service would: the manifest's receiver starts GCMIntentService. */
    private void push(Intent intent) {
        // Adds the app's package as the category before broadcasting; idle then lets the receiver
        // run so it can start the service.
        app.sendBroadcast(intent.addCategory(app.getPackageName()));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is created and given its start
        // command here.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    private void message(String msg) {
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg));
    }

    private Notification notification() {
        // Null until the service posts a notification with id 123.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    private SiteServer.Received posted(int index) {
        // Requests arrive on another thread, so this waits until the server holds more than index
        // of them.
        waitFor(() -> site.received.size() > index);
        return site.received.get(index);
    }

    @Test
    public void aRegistrationIdIsStoredAndSentWithTheDeviceFields() {
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        // The registration id is posted to the site as push_key along with the device id, and it
        // is kept both in the app settings and by GCMRegistrar.
        SiteServer.Received sent = posted(0);
        assertEquals("reg-1", sent.params.get("push_key"));
        assertEquals("android_id", sent.params.get("device_id"));
        assertEquals("reg-1", DalgonaSharedPreferences.getInstanceOf(app).getValue("registered_key", ""));
        assertEquals("reg-1", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void aMessageNotifiesOpensTheAlertAndSendsStatisticsWhenAsked() {
        // take_info True asks for statistics, and send_time comes back to the site as server_time.
        message(MESSAGE + ",\"take_info\":\"True\",\"send_time\":\"2026-12-17 10:00:00\"}");
        waitFor(() -> notification() != null);
        assertEquals("웹하드 의 메시지", shadowOf(notification()).getContentTitle());
        assertEquals("New movies", shadowOf(notification()).getContentText());
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(PushAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Event", alert.getStringExtra("pushTitle"));
        assertEquals("New movies", alert.getStringExtra("pushContext"));
        assertEquals("http://m.webhard.example/event.php?n=1", alert.getStringExtra("pushLink"));
        assertEquals("3", alert.getStringExtra("pushIndex"));
        assertEquals("2026-12-17 10:00:00", posted(0).params.get("server_time"));
    }

    @Test
    public void aPlainMessageSendsNoStatisticsAndOneThatIsNotJsonDoesNothing() throws Exception {
        // The unparsable message goes first, so the single notification and alert that follow can
        // only come from the plain one.
        message("not json");
        message(MESSAGE + "}");
        waitFor(() -> notification() != null);
        assertEquals("New movies", shadowOf(notification()).getContentText());
        // Gives a statistics post that should not happen time to arrive before the test checks
        // that none did.
        Thread.sleep(300);
        assertTrue(site.received.isEmpty());
        assertEquals("Event", shadowOf(app).getNextStartedActivity().getStringExtra("pushTitle"));
        // Only one alert was started, so the message that isn't JSON started none.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAlertsOkOpensItsLinkInTheMainScreen() {
        Intent intent = new Intent(app, PushAlertActivity.class)
                .putExtra("pushTitle", "Event").putExtra("pushContext", "New movies")
                .putExtra("pushLink", "http://m.webhard.example/event.php?n=1");
        PushAlertActivity alert = Robolectric.buildActivity(PushAlertActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Event", shadowOf(dialog).getTitle());
        assertEquals("New movies", shadowOf(dialog).getMessage());
        // OK finishes the alert and starts MainActivity with the link; that intent is then
        // launched and loads the link.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.isFinishing());
        Intent opened = shadowOf(alert).getNextStartedActivity();
        MainActivity main = launchMain(opened).get();
        assertEquals("http://m.webhard.example/event.php?n=1", lastUrl(main));
    }

    @Test
    public void theMainScreenRegistersWithGoogleServicesOrToastsWithoutThem() {
        // Without the com.google.android.gsf package, MainActivity only shows a toast.
        launchMain(new Intent(app, MainActivity.class));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Play Service is not installed."));

        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        launchMain(new Intent(app, MainActivity.class));
        // With the package installed, MainActivity sends it a REGISTER intent carrying the sender
        // id.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

        // With a kept id it registers no more and sends that key.
        app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "reg-9").commit();
        launchMain(new Intent(app, MainActivity.class));
        assertNull(shadowOf(app).getNextStartedService());
        // The key comes from the GCM library's own settings file, where regId was put just above.
        assertEquals("reg-9", Env.getPushKey());
    }
}
