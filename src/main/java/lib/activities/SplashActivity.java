/*
 * Shows a blank splash, checks the accounts and storage permissions, and requests only the ones
 * not yet granted. Both paths meet in finishWithPermissions, which schedules the finish for
 * SPLASH_MILLIS after onCreate. The splash therefore stays at least that long, however quickly the
 * permissions are settled.
 */
package lib.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import telnolia.application.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet granted, then, once they are answered and the splash has shown
 * for SPLASH_MILLIS, finishes with 10 × (accounts granted) + (storage granted), which MainActivity
 * reads for REQUEST_SPLASH. The start-up answers, the newest version among them, come in meanwhile.
 */
public class SplashActivity extends FragmentActivity {

	private static final int REQUEST_PERMISSIONS = 1;

	private static final long SPLASH_MILLIS = 2000;

	private long shownAt;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses uptimeMillis because Handler.postAtTime counts on the same clock.
		shownAt = SystemClock.uptimeMillis();
		setContentView(R.layout.blank);
		List<String> missing = new ArrayList<String>();
		for (String permission : new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE }) {
			if (!isGranted(permission)) missing.add(permission);
		}
		if (missing.isEmpty()) {
			finishWithPermissions();
		} else {
			ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code and grantResults are not read; the permissions are checked afresh when
		// the finish runs.
		finishWithPermissions();
	}

	private boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void finishWithPermissions() {
		// If the splash started at 5000 ms, the finish runs at 7000. If the answer comes at 8000,
		// that time has already passed and the finish runs at once.
		new Handler().postAtTime(new Runnable() {
			@Override
			public void run() {
				// Both granted gives 11, accounts only gives 10, storage only gives 1, and neither
				// gives 0.
				setResult((isGranted(Manifest.permission.GET_ACCOUNTS) ? 10 : 0)
						+ (isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? 1 : 0));
				finish();
			}
		}, shownAt + SPLASH_MILLIS);
	}
}
