/*
 * Adds Naver login on top of the Facebook one. onCreate must run before naverSignin because it
 * fetches the shared OAuthLogin module. A successful login reads the access token from that module
 * and opens the naverRedirect page with the token appended in MainActivity's web view. A failure
 * logs and shows a toast, and naverSignout logs the module out.
 */
package lib.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import application.TelnoliaApplication;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

public class NaverLoginActivity extends FacebookLoginActivity {

	private OAuthLogin mOAuthLoginModule;

	private void log(Object log) {
		final String TAG = "NaverLoginActivity";
		Log.i(TAG, log.toString());
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The super call keeps the Facebook callback registration.
		super.onCreate(savedInstanceState);
		mOAuthLoginModule = OAuthLogin.getInstance();
	}

	public void naverSignin() {
		mOAuthLoginModule.startOauthLoginActivity(this, new OAuthLoginHandler() {
			@Override
			public void run(boolean success) {
				if (!success) {
					log("onFailure");
					Toast.makeText(getApplicationContext(), "로그인 오류.", Toast.LENGTH_LONG).show();
					return;
				}
				String access_token = mOAuthLoginModule.getAccessToken(NaverLoginActivity.this);
				String redirect = TelnoliaApplication.getMetaString(NaverLoginActivity.this, "naverRedirect");
				// Tokens are kept out of the log
				log("https://" + redirect);
				MainActivity.ctx.loadWvUrl("https://" + redirect + access_token);
			}
		});
	}

	public void naverSignout() {
		mOAuthLoginModule.logout(this);
		log("naver Logout");
	}
}
