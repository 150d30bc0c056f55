/*
 * Covers the splash screen's permission handling and the update offer that follows it. The splash
 * asks for the account and storage permissions it lacks, waits, and finishes with a result code.
 * The main screen turns the codes used here (1, 10 and 11) into a toast, an exit or an update
 * check against the version the site reports. The version label, the update dialog and its 24-hour
 * postponement are read back from views, dialogs and Env's stored preference.
 */
package lib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import kr.pe.lala.libs.andutils.VersionStringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.AppTestCase;
import telnolia.application.lib.R;
import util.Env;

public class SplashAndUpdateTest extends AppTestCase {
    private static final String ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Builds a splash with no intent and runs it to resumed; its permission request is made during
     * setup.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void whenItMustAskTheSplashReturnsTenTimesAccountsPlusStorageOnceAnswered() {
        // With accounts granted and storage denied, only storage is asked for. The splash is still
        // open after two seconds and finishes with 10 right after the denial arrives.
        shadowOf(app).grantPermissions(ACCOUNTS);
        shadowOf(app).denyPermissions(STORAGE);
        SplashActivity asking = splash();
        assertArrayEquals(new String[] { STORAGE }, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        passMillis(2000);
        assertFalse(asking.isFinishing());
        asking.onRequestPermissionsResult(1, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        idle();
        assertTrue(asking.isFinishing());
        assertEquals(10, shadowOf(asking).getResultCode());

        // The reverse case: accounts denied and storage granted; after the denial and two more
        // seconds, the result is 1.
        shadowOf(app).denyPermissions(ACCOUNTS);
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity noAccounts = splash();
        noAccounts.onRequestPermissionsResult(1, new String[] { ACCOUNTS }, new int[] { PackageManager.PERMISSION_DENIED });
        passMillis(2000);
        assertEquals(1, shadowOf(noAccounts).getResultCode());
    }

    /**
     * Answers the splash start that the main screen still has queued; peek leaves that entry in
     * place, so the update test can answer it three times.
     */
    private void splashResult(MainActivity main, int code) {
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, code, null);
        idle();
    }

    @Test
    public void withoutAccountsItToastsAndWithoutStorageItFinishes() {
        MainActivity main = launchMainAndWait();
        // Code 1 shows a toast and keeps the screen; code 10 shows a toast and finishes it.
        splashResult(main, 1);
        assertEquals("계정정보 읽기 권한이 없어 구글 로그인은 사용할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        splashResult(main, 10);
        assertEquals("컨텐츠 다운로드를 위해 쓰기 권한이 있어야 합니다. 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSplashOutlastsTheVersionAnswerSoANewerVersionIsMarkedAndOfferedUnlessPostponedWithin24Hours() {
        shadowOf(app).grantPermissions(ACCOUNTS, STORAGE);
        MainActivity main = launchMain(new Intent(app, MainActivity.class)).get();
        // The splash is built from the exact intent the main screen queued, so its result code can
        // be handed back.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
        // Once the version answer is in, the splash still stays open: it is open after 1900 ms and
        // finishing after 100 ms more.
        waitFor(() -> !Env.NEWEST_VERSION.isEmpty());
        passMillis(1900);
        assertFalse(splash.isFinishing());
        passMillis(100);
        assertTrue(splash.isFinishing());
        splashResult(main, shadowOf(splash).getResultCode());
        // The site's 1.1 is newer than the installed 1.0, so the label marks it and a dialog
        // offers the update, with "later" as its negative button.
        assertEquals("New 1.1 출시! / v1.0", ((TextView) main.findViewById(R.id.version)).getText().toString());
        AlertDialog offer = latestDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.update_later), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // "Later" stores the time; isPossibleUpdateDialog then turns false, and a further code 11
        // shows no new dialog.
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());
        assertFalse(Env.isPossibleUpdateDialog());
        splashResult(main, 11);
        assertSame(offer, latestDialog());

        // A day later it is offered again, and OK loads the newest version.
        Env.getPref().put("currentTimeForLater", System.currentTimeMillis() - 25 * 3600 * 1000L);
        splashResult(main, 11);
        AlertDialog again = latestDialog();
        assertNotSame(offer, again);
        press(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(site.baseUrl() + "/apk/app.apk", lastUrl(main));
    }

    @Test
    public void tappingTheVersionLabelOffersTheUpdateOnlyWhenNewer() {
        MainActivity main = launchMainAndWait();
        // An equal version shows no dialog; a newer one shows a dialog with a neutral "no" button,
        // and OK loads the newest URL.
        Env.NEWEST_VERSION = "1.0";
        main.findViewById(R.id.version).performClick();
        assertNull(latestDialog());

        Env.NEWEST_VERSION = "1.1";
        main.findViewById(R.id.version).performClick();
        AlertDialog offer = latestDialog();
        assertEquals(app.getString(R.string.update_no), offer.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(site.baseUrl() + "/apk/app.apk", lastUrl(main));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // compare returns 1 when the first version is older and -1 when it is newer, comparing
        // each dot-separated part as a number, so 1.9 is older than 1.10 and 1.0 older than 10.0;
        // with -SNAPSHOT, 1.2 still comes before 1.3.
        assertEquals(1, VersionStringUtils.compare("1.9", "1.10"));
        assertEquals(-1, VersionStringUtils.compare("1.10", "1.9"));
        assertEquals(1, VersionStringUtils.compare("1.0", "10.0"));
        assertEquals(1, VersionStringUtils.compare("1.2-SNAPSHOT", "1.3-SNAPSHOT"));
    }
}
