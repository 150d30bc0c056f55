package kr.pe.lala.libs.andutils;

import android.webkit.CookieManager;

public class CookieUtils {
    /**
     * The value of the cookie named key among the web view's cookies for url, or null.
     */
    public static String findFromCookiesWithKey(String url, String key) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair[0].equals(key)) return pair.length > 1 ? pair[1] : "";
        }
        return null;
    }
}
