/*
 * googleSignIn takes the first Google account on the device and asks AccountManager for an
 * email-scoped token. Its callback then either shows the error toast or keeps the token and opens
 * the redirect page with the token appended. googleSignOut invalidates the kept token, so
 * AccountManager hands out a new one next time.
 */
package lib.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import application.TelnoliaApplication;

/**
 * Google login with the device's Google account (AccountManager): its auth token goes to the
 * googleRedirect page.
 */
public class GoogleLoginActivity extends KaKaoLoginActivity {

	private static final String ACCOUNT_TYPE = "com.google";
	private static final String AUTH_TOKEN_TYPE = "oauth2:email";

	private String googleToken;

	private void log(Object log) {
		final String TAG = "GoogleLoginActivity";
		Log.i(TAG, log.toString());
	}

	public void googleSignIn() {
		AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0) {
			log("no google account");
			Toast.makeText(getApplicationContext(), "로그인 오류.", Toast.LENGTH_LONG).show();
			return;
		}
		// Passing the activity lets AccountManager show its own consent screen when it needs to;
		// the null handler makes the callback run on the main thread.
		accountManager.getAuthToken(accounts[0], AUTH_TOKEN_TYPE, null, this, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				String token = null;
				try {
					token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
				} catch (Exception e) {
					// Cancellation, authenticator and I/O failures all end here and leave token
					// null, and the check below turns that into the toast.
					log("onFailure " + e);
				}
				if (token == null) {
					Toast.makeText(getApplicationContext(), "로그인 오류.", Toast.LENGTH_LONG).show();
					return;
				}
				googleToken = token;
				String redirect = TelnoliaApplication.getMetaString(GoogleLoginActivity.this, "googleRedirect");
				// Tokens are kept out of the log
				log("https://" + redirect);
				MainActivity.ctx.loadWvUrl("https://" + redirect + googleToken);
			}
		}, null);
	}

	public void googleSignOut() {
		if (googleToken != null) {
			AccountManager.get(this).invalidateAuthToken(ACCOUNT_TYPE, googleToken);
			googleToken = null;
			log("google Logout");
		}
	}
}
