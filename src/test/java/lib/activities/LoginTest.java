/*
 * Checks the bridge's four social logins against the main screen. Each test puts a logged-in
 * account into the provider library and calls the bridge's login, then expects the screen to load
 * that provider's redirect URL from meta-data with the token appended. The matching logout must
 * clear the library's session or token and then load the page it was given. The loads are posted,
 * so idle() runs them before each URL check.
 */
package lib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;

import kr.pe.lala.libs.telnolia.custom.WebViewExtends;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.AppTestCase;

public class LoginTest extends AppTestCase {
    private MainActivity main;
    private WebViewExtends.JsInterface js;

    @Before
    public void launch() {
        main = launchMainAndWait();
        js = bridge(main);
    }

    private String redirect(String provider) {
        return "https://" + meta().getString(provider + "Redirect");
    }

    /**
     * Idles first, because the logout's page load is posted rather than done at once.
     */
    private void loggedOutTo(String url) {
        idle();
        assertEquals(url, lastUrl(main));
    }

    @Test
    public void kakaoLoginLoadsItsRedirectWithTheTokensAndLogsOut() {
        Session.putAccount(1234L, "nick", "kakao-access", "kakao-refresh");
        js.kakaoLogin();
        idle();
        // Kakao's URL carries two tokens: the access token right after the prefix, then
        // &refresh_token= and the refresh token.
        assertEquals(redirect("kakao") + "kakao-access&refresh_token=kakao-refresh", lastUrl(main));
        js.kakaoLogout("http://m.webhard.example/logout.php");
        assertFalse(Session.getCurrentSession().isOpened());
        loggedOutTo("http://m.webhard.example/logout.php");
    }

    @Test
    public void googleLoginUsesTheDevicesAccountTokenAndLogsOut() {
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account("user@gmail.com", "com.google");
        shadowOf(accounts).addAccount(account);
        // The token is stored under the oauth2:email scope; after logout, peekAuthToken returns
        // null for that scope.
        accounts.setAuthToken(account, "oauth2:email", "google-token");
        js.googleLogin();
        idle();
        assertEquals(redirect("google") + "google-token", lastUrl(main));
        js.googleLogout("http://m.webhard.example/logout.php");
        assertNull(accounts.peekAuthToken(account, "oauth2:email"));
        loggedOutTo("http://m.webhard.example/logout.php");
    }

    @Test
    public void naverLoginLoadsItsRedirectWithTheTokenAndLogsOut() {
        OAuthLogin.putAccount("naver-token");
        js.naverLogin();
        idle();
        assertEquals(redirect("naver") + "naver-token", lastUrl(main));
        js.naverLogout("http://m.webhard.example/logout.php");
        assertNull(OAuthLogin.getInstance().getAccessToken(app));
        loggedOutTo("http://m.webhard.example/logout.php");
    }

    @Test
    public void facebookLoginLoadsItsRedirectWithTheTokenAndLogsOut() {
        LoginManager.putAccount("facebook-token");
        js.facebookLogin();
        idle();
        assertEquals(redirect("facebook") + "facebook-token", lastUrl(main));
        js.facebookLogout("http://m.webhard.example/logout.php");
        assertNull(AccessToken.getCurrentAccessToken());
        loggedOutTo("http://m.webhard.example/logout.php");
    }

    @Test
    public void withoutAnAccountNoLoginLoadsAnything() {
        String home = lastUrl(main);
        int toasts = ShadowToast.shownToastCount();
        // Kakao's failure is only logged; the other three toast.
        js.kakaoLogin();
        js.naverLogin();
        // Naver's toast text is read right after its call, before the later failures show theirs.
        assertEquals("로그인 오류.", ShadowToast.getTextOfLatestToast());
        js.facebookLogin();
        js.googleLogin();
        idle();
        // Three toasts, not four, because Kakao's failure shows none; no URL is loaded by any of
        // the four.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals(home, lastUrl(main));

        // A Google account without a token fails the same way.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        js.googleLogin();
        idle();
        assertEquals(toasts + 4, ShadowToast.shownToastCount());
        assertEquals(home, lastUrl(main));
    }
}
