/*
 * Starts the app as from the launcher: BrowseActivity's next started intent launches MainActivity,
 * which is waited on until a page has loaded and the site server has received at least three
 * requests. The splash that MainActivity starts for a result gets both permissions, runs two
 * seconds of looper time and hands its result code back. The loaded URL, version label and visible
 * bottom-bar buttons are then printed, and the window is drawn to target/main-screen.png.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import lib.activities.BrowseActivity;
import lib.activities.MainActivity;
import lib.activities.SplashActivity;
import support.AppTestCase;
import telnolia.application.lib.R;

/**
 * The start, not a test (README: mvn -B test -Dtest=AppStart): the app as a user starts it, from
 * the launcher, against the site stand-in on loopback; prints what the main screen shows and
 * saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {
    @Test
    public void start() throws Exception {
        System.out.println("site stand-in: " + site.baseUrl());
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        Intent mainIntent = shadowOf(browse).getNextStartedActivity();
        MainActivity main = launchMain(mainIntent).get();
        waitFor(() -> lastUrl(main) != null && site.received.size() >= 3);

        // The user grants both permissions that the splash asks for.
        Intent splashIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Granted before SplashActivity is built so its permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Runs what the splash has posted to fall due within 2000 ms, before its result code is
        // read.
        passMillis(2000);
        shadowOf(main).receiveResult(splashIntent, shadowOf(splash).getResultCode(), null);
        idle();

        System.out.println();
        System.out.println("web view: " + lastUrl(main));
        System.out.println("version label: " + ((TextView) main.findViewById(R.id.version)).getText());
        StringBuilder buttons = new StringBuilder();
        // ids and names are parallel arrays matched by index; adding a button needs an entry in
        // both.
        int[] ids = { R.id.btn_home, R.id.btn_downloaded, R.id.btn_heart, R.id.btn_charge, R.id.btn_setting, R.id.btn_top };
        String[] names = { "home", "downloaded", "heart", "charge", "setting", "top" };
        for (int i = 0; i < ids.length; i++) {
            // Only VISIBLE counts; INVISIBLE and GONE buttons are left out.
            if (main.findViewById(ids[i]).getVisibility() == View.VISIBLE) buttons.append(names[i]).append(' ');
        }
        System.out.println("bottom bar: " + buttons.toString().trim());

        View screen = main.getWindow().getDecorView();
        // Sized from the decor view's laid-out size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream fails if target does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
