/*
 * Adds a Kakao SDK login flow on top of the parent login activity. onCreate installs
 * KakaoSDKAdapter only when no adapter exists yet, and registers a SessionCallback on the shared
 * session, which onDestroy removes again. kakaoSignin opens the session. Once it opens, the
 * callback requests the user profile, then access-token info. On success, a URL carrying the
 * access and refresh tokens is built and loaded into MainActivity.ctx's web view. Failures end
 * only in toasts or log lines.
 */
package lib.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import application.TelnoliaApplication;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthService;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.security.MessageDigest;

public class KaKaoLoginActivity extends NaverLoginActivity {

	private SessionCallback mKakaoCallback;
	private boolean kakaoSign = false;

	private void log(Object log) {
		final String TAG = "KakaoLoginActivity";
		Log.i(TAG, log.toString());
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate; Base64.DEFAULT adds a trailing line
	 * break. Any failure, such as a missing package or algorithm, is caught and only logged.
	 */
	private void printHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				log("hash:" + keyHash);
			}
		} catch (Exception e) {
			Log.e("name not found", e.toString());
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter check keeps a second instance of this activity from calling init again; the
		// hash is printed only on that first setup.
		if (KakaoSDK.getAdapter() == null) {
			log("Kakao Login Activity");
			KakaoSDK.init(new KakaoSDKAdapter());
			printHash();
		}
		mKakaoCallback = new SessionCallback();
		Session.getCurrentSession().addCallback(mKakaoCallback);
	}

	@Override
	protected void onDestroy() {
		Session.getCurrentSession().removeCallback(mKakaoCallback);
		super.onDestroy();
	}

	/**
	 * Both calls always run; the result of checkAndImplicitOpen is ignored. The explicit open uses
	 * a different auth type from the KAKAO_LOGIN_ALL set in the adapter.
	 */
	public void kakaoSignin() {
		Session.getCurrentSession().checkAndImplicitOpen();
		Session.getCurrentSession().open(AuthType.KAKAO_TALK_EXCLUDE_NATIVE_LOGIN, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		log("onActivityResult");
		// super runs first so the parent login activities see every result; only request code 0 is
		// then offered to the Kakao session.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			if (Session.getCurrentSession().handleActivityResult(requestCode,
					resultCode, data)) {
				return;
			}
		}
	}

	public void kakaoSignout() {
		UserManagement.requestLogout(new LogoutResponseCallback() {
			@Override
			public void onCompleteLogout() {
				log("kakao Logout");
			}
		});
	}

	/**
	 * On profile success the id and nickname are read, but only requestAccessTokenInfo carries the
	 * flow forward; onNotSignedUp just logs.
	 */
	protected void kakaoRequestMe() {
		UserManagement.requestMe(new MeResponseCallback() {

			@Override
			public void onFailure(ErrorResult errorResult) {
				log("onFailure");

				// Error code -777 gets its own long toast; every other failure shows a generic
				// one.
				if (errorResult.getErrorCode() == -777) {
					Toast.makeText(getApplicationContext(), "카카오톡 서버의 네트워크가 불안정합니다.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "로그인 오류.",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				log("onSessionClosed");
				Toast.makeText(getApplicationContext(), "로그인 오류",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onNotSignedUp() {
				log("onNotSignedUp");
			}

			@Override
			public void onSuccess(UserProfile userProfile) {


				log("request Me Success");
				String userID = String.valueOf(userProfile.getId());
				String userNickName = String.valueOf(userProfile.getNickname());
				requestAccessTokenInfo();
			}
		});
	}


	/**
	 * Bridges session events into this activity: an opened session starts kakaoRequestMe, and a
	 * failed open only logs the exception message when one exists.
	 */
	private class SessionCallback implements ISessionCallback {

		@Override
		public void onSessionOpened() {
			log("onSessionOpened()");
			kakaoRequestMe();
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			log("onSessionOpenFailed");
			if (exception != null) {
				Log.d("TAG", String.valueOf(exception.getMessage()));
			}
		}
	}

	/**
	 * Non-static inner class, so it holds the activity that created it. The session config asks
	 * for all login types, no webview timer, non-secure mode, individual approval and saved form
	 * data. The application config hands the SDK this activity's application context.
	 */
	public class KakaoSDKAdapter extends KakaoAdapter {
		@Override
		public ISessionConfig getSessionConfig() {
			return new ISessionConfig() {

				@Override
				public AuthType[] getAuthTypes() {
					return new AuthType[] { AuthType.KAKAO_LOGIN_ALL };
				}

				@Override
				public boolean isUsingWebviewTimer() {
					return false;
				}

				@Override
				public boolean isSecureMode() {
					return false;
				}

				@Override
				public ApprovalType getApprovalType() {
					return ApprovalType.INDIVIDUAL;
				}

				@Override
				public boolean isSaveFormData() {
					return true;
				}

			};
		}

		@Override
		public IApplicationConfig getApplicationConfig() {
			return new IApplicationConfig() {

				@Override
				public Context getApplicationContext() {
					return KaKaoLoginActivity.this.getApplicationContext();
				}
			};
		}

	}

	/**
	 * Session-closed and not-signed-up results are ignored, so the login silently stops there.
	 */
	private void requestAccessTokenInfo() {
		AuthService.requestAccessTokenInfo(new ApiResponseCallback<AccessTokenInfoResponse>() {
			@Override
			public void onSessionClosed(final ErrorResult errorResult) {

			}

			@Override
			public void onNotSignedUp() {

			}

			@Override
			public void onSuccess(AccessTokenInfoResponse accessTokenInfoResponse) {
				long userId = accessTokenInfoResponse.getUserId();

				long expiredTimeInMillis = accessTokenInfoResponse.getExpiresInMillis();

				String tokenString = "{" +
						"\"userId\"" + ":" + "\""+userId  +", " +
						"\"expires\"" + ":" + expiredTimeInMillis + "}";

				String access_token = Session.getCurrentSession().getTokenInfo().getAccessToken();
				String refresh_token = Session.getCurrentSession().getTokenInfo().getRefreshToken();
				String redirect = TelnoliaApplication.getMetaString(KaKaoLoginActivity.this, "kakaoRedirect");
				String url = "https://"+redirect+access_token+"&refresh_token="+refresh_token;
				// Tokens are kept out of the log
				log("https://" + redirect);
				// MainActivity.ctx is a static reference that must point to a live MainActivity
				// when this callback arrives.
				MainActivity.ctx.loadWvUrl(url);
			}
		});
	}
}
