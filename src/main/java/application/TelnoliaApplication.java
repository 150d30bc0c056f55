/*
 * Reads the app's settings from the meta-data entries of its own manifest and passes the base URL
 * to Env at startup. Each getter calls getMetaBundle again, so every lookup goes through the
 * PackageManager. String keys are read as strings, and icon and title keys are read as int
 * resource ids. iconv is a separate helper that re-encodes text between two named charsets.
 */
package application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import java.nio.charset.Charset;

import util.Env;

// 앱 최초 실행시 필요한것을 준비 하는 것.
public class TelnoliaApplication  extends MultiDexApplication {
	int icon;

	/**
	 * Casts the application context, so it works only when the running Application is this class.
	 */
	private static TelnoliaApplication getApp(Context ctx) {
		return (TelnoliaApplication) ctx.getApplicationContext();
	}

	public static int getIconResId(Context ctx) {
		return getApp(ctx).getApplicationInfo().icon;
	}

	public static void initEnv(Context ctx) {
		Env.initEnvironment(ctx , TelnoliaApplication.getBaseUrl(ctx));
	}

	/**
	 * GET_META_DATA is what makes ApplicationInfo.metaData get filled in. The method returns null
	 * if the package name cannot be found.
	 */
	public static Bundle getMetaBundle(Context ctx) {
		Bundle bundle = null;
		try {
			String pkgName = ctx.getPackageName();
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			bundle = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			bundle = null;
		}

		return bundle;
	}

	public static String getMetaString(Context ctx , String key) {
		return getMetaBundle(ctx).getString(key);
	}

	public static String getBaseUrl(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getString("base_url");
	}

	public static String getSiteKey(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getString("site_key");
	}

	public static int getHomeIconResId(Context ctx) {
		// Bundle.getInt returns 0 when the key is absent or not an int, so a missing icon entry
		// gives resource id 0.
		return TelnoliaApplication.getMetaBundle(ctx).getInt("icon_home");
	}

	public static int getDownloadIconResId(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getInt("icon_downloaded");
	}

	public static int getZzimIconResId(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getInt("icon_zzim");
	}

	public static int getRecommendResId(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getInt("icon_recommend");
	}

	public static int getSettingsIconResId(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getInt("icon_setting");
	}

	public static int getTopIconResId(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getInt("icon_top");
	}

	public static int getPushTitleResId(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getInt("push_title");
	}

	public static int getChargeIconResId(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getInt("icon_charge");
	}

	public static String getEncoding(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getString("encoding");
	}

	public static String getUserAgentString(Context ctx) {
		return TelnoliaApplication.getMetaBundle(ctx).getString("userAgent");
	}

	/**
	 * Encodes with fromCharset and decodes those bytes with the same charset, then does the same
	 * round trip with toCharset. Characters that toCharset cannot represent are replaced instead
	 * of raising an error. For example, "abc" from UTF-8 to ISO-8859-1 stays "abc". An unknown
	 * charset name, null text or any other exception gives an empty string.
	 */
	public static String iconv(String text, String fromCharset, String toCharset) {
		String ret = "";
		try {
			byte[] bytes = text.getBytes(Charset.forName(fromCharset));
			String utf8 = new String(bytes, fromCharset);
			byte[] utf8Bytes = utf8.getBytes(Charset.forName(toCharset));
			ret = new String(utf8Bytes, toCharset);
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}
}
