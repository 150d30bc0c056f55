/*
 * Checks what launching does. The launcher activity forwards to the main screen and finishes. The
 * main screen creates its video folder and download database, takes its bottom-bar icons from the
 * application meta-data, hides any button whose icon key is missing, and shows a network dialog
 * when there is no active network.
 */
package lib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import support.AppTestCase;
import telnolia.application.lib.R;

public class LaunchTest extends AppTestCase {
    /**
     * Returns the resource id that the button's drawable was created from, so that it can be
     * compared with the int stored under the matching meta-data key.
     */
    private int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherOpensTheMainScreenWithTheMetaDataIcons() {
        // setup() runs the activity up to resumed, after which the launcher has already queued the
        // main screen and marked itself finishing.
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        Intent next = shadowOf(browse).getNextStartedActivity();
        assertTrue(browse.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = launchMain(next).get();
        // During launch the main screen creates webhard/Videos under the app's external files dir
        // and the fileDownloadInfos database.
        assertTrue(new File(app.getExternalFilesDir(null), "webhard/Videos").isDirectory());
        assertTrue(app.getDatabasePath("fileDownloadInfos.db").exists());
        assertEquals(meta().getInt("icon_home"), icon(main, R.id.btn_home));
        assertEquals(meta().getInt("icon_downloaded"), icon(main, R.id.btn_downloaded));
        assertEquals(meta().getInt("icon_zzim"), icon(main, R.id.btn_heart));
        assertEquals(meta().getInt("icon_charge"), icon(main, R.id.btn_charge));
        assertEquals(meta().getInt("icon_setting"), icon(main, R.id.btn_setting));
        assertEquals(meta().getInt("icon_top"), icon(main, R.id.btn_top));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.slide).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(main).getSettings().getMixedContentMode());
        // Launch ends by starting the splash screen for a result.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void buttonsWithoutAnIconInTheMetaDataAreHidden() {
        // Each key is removed before launch, and each removed key leaves its button GONE, so it
        // takes no space, while keys that remain keep their buttons visible.
        meta().remove("icon_top");
        meta().remove("icon_charge");
        meta().remove("icon_zzim");
        MainActivity main = launchMain(new Intent(app, MainActivity.class)).get();
        assertEquals(View.GONE, main.findViewById(R.id.btn_top).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_charge).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_heart).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_home).getVisibility());
    }

    @Test
    public void withoutNetworkTheNetworkDialogShows() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the main screen show the network error title and
        // message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launchMain(new Intent(app, MainActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.networkET), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.networkEM), shadowOf(dialog).getMessage().toString());
    }
}
