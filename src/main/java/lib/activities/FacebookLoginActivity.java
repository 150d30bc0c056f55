/*
 * Handles Facebook login. onCreate ties a LoginManager callback to a CallbackManager,
 * facebookSignin starts the login asking only for public_profile, and onActivityResult passes the
 * login screen's result back so that callback runs. On success the access token is appended to the
 * facebookRedirect meta value and loaded in MainActivity's web view. A cancel only logs, and an
 * error also shows a toast.
 */
package lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import application.TelnoliaApplication;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLoginActivity extends FragmentActivity {

	private CallbackManager mFacebookCallbackManager;

	private void log(Object log) {
		final String TAG = "FacebookLoginActivity";
		Log.i(TAG, log.toString());
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFacebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String access_token = loginResult.getAccessToken().getToken();
				String redirect = TelnoliaApplication.getMetaString(FacebookLoginActivity.this, "facebookRedirect");
				// Tokens are kept out of the log
				log("https://" + redirect);
				MainActivity.ctx.loadWvUrl("https://" + redirect + access_token);
			}

			@Override
			public void onCancel() {
				log("onCancel");
			}

			@Override
			public void onError(FacebookException exception) {
				log("onError " + exception.getMessage());
				Toast.makeText(getApplicationContext(), "로그인 오류.", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void facebookSignin() {
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}

	public void facebookSignout() {
		LoginManager.getInstance().logOut();
		log("facebook Logout");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the registered callback is never called.
		mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
