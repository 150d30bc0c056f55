/*
 * Builds one alert dialog with the app icon from the intent's pushTitle and pushContext extras. OK
 * starts MainActivity with the pushLink extra under the name link. OK, Cancel and dismissing the
 * dialog each finish the activity.
 */
package lib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import application.TelnoliaApplication;

import telnolia.application.lib.R;

/**
 * Shows a push message that GCMIntentService received. OK opens its link in MainActivity.
 */
public class PushAlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the OK listener can still read pushLink when it is pressed.
		final Intent intent = getIntent();
		new AlertDialog.Builder(this)
			.setIcon(TelnoliaApplication.getIconResId(this))
			.setTitle(intent.getStringExtra("pushTitle"))
			.setMessage(intent.getStringExtra("pushContext"))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent main = new Intent(PushAlertActivity.this, MainActivity.class);
					main.putExtra("link", intent.getStringExtra("pushLink"));
					startActivity(main);
					finish();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Back or a tap outside the dialog cancels it without pressing a button, so this
				// listener is what finishes the activity then.
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			})
			.show();
	}
}
