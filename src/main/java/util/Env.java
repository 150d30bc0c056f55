/*
 * Holds app-wide settings in static fields and methods: server URLs built on a base URL, logging
 * helpers, device and version info, and stored preferences. initEnvironment must run first,
 * because the preference stores, the tablet check and the version lookups all read the context it
 * saves. Two stores are used: the app's preference wrapper, created lazily by getPref, and the
 * default SharedPreferences, created lazily by getSPref. The push key and user ID are also cached
 * in static fields after their first read or write.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import application.TelnoliaApplication;

import com.telnolia.net.luckyworld.databases.DalgonaSharedPreferences;

import java.util.List;

public class Env {
	
	public final static String APP_UPDATE_URL = "http://www.disk.example/apk/updateVer/app.apk";
	public final static String requestStatisticsURL = "http://www.disk.example/apk/admin/app_stats.php";

	public final static String pushCountURL = "http://m.disk.example/push_count.php";
	

    private final static String PREFIX = "WebHard";
    private static String siteName = "webhard";
    public static String baseUrl = "http://m.webhard.example";
    private static Context context = null;
	
    public static String[] stream_url_list;
    
    private static DalgonaSharedPreferences pref = null;
    private static SharedPreferences spref = null;

    // 메인페이지 URL
    public static String URL_HOME = "http://m.naver.com";
    public static String URL_FAVORITE = "http://m.naver.com";
    public static String URL_DOWN = "http://m.daum.com";
    public static String URL_CHARGE = "http://m.nate.com";
    public static String URL_RECOMMEND = "http://m.google.com";
    public static String URL_COUPON = "http://m.yahoo.com";

    /**
     * 최근 최신 버전 
     */
    public static String NEWEST_VERSION = "";
    
    /**
     * 최신 버전 다운로드 URL
     */
    public static String NEWEST_URL = "";


    //초기화해주는 함수.
    public static void initEnvironment(Context _context, String _baseUrl) {
        // This replaces the base URL that the request, version and stream URL getters build on.
        // Calls made before this one see the default.
        baseUrl = _baseUrl;
        context = _context;
    }
    
    private static String push_key = null;
    private static String current_time = "0000-00-00 00:00:00";
    
    public static String downName = "";
    public static String downSize = "";
    
    private static String userId = null;
    
    
    /**
     * getPREFIX and getSiteName both return the application's site key; neither reads the PREFIX
     * or siteName fields.
     */
    public static String getPREFIX(Context context) {
    	return TelnoliaApplication.getSiteKey(context);
    }
    
    public static String getSiteName(Context context) { 
    	return TelnoliaApplication.getSiteKey(context);
    }
    
    //랜딩 URL
    public static String getBaseRequestUrl() { 
    	return baseUrl + "/request.php";
    }
    
    //버전 비교 URL
    public static String getBaseAppversionUrl() { 
    	return baseUrl + "/appVer.php";
    }

    //스트리밍 URL을 얻기위해 서버에 요청하는주소.
    public static String getBaseGetStreamsUrl() {
        return baseUrl + "/request.php?site=stream";
    }

    public static void log(String tag, Object log) {
        Log.i(tag, log.toString());
    }

    public static void log(Object log) {
        Log.i("telnolia", log.toString());
    }

    /**
     * Each element is logged under the default tag through its toString.
     */
    public static void log(List<Object> log) {
        for (int i = 0; i < log.size(); i++) {
            log(log.get(i).toString());
        }
    }
    // 단말기의 UUID
    public static String getDeviceUUID(){
    	return "android_id";
    }
    // 단말기의 전화번호
    public static String getPhoneN(){
        return "00";
    }

    public static boolean isTablet() {
        Configuration config = context.getResources().getConfiguration();
        log(config.screenHeightDp + "x" + config.screenWidthDp);
        
        // A screen counts as a tablet when one side is at least 500dp and the other at least
        // 800dp, in either orientation. E.g. 600x960 is true and 480x854 is false.
        if (config.screenHeightDp >= 500 && config.screenWidthDp >= 800) {
        	return true;
		}else if(config.screenHeightDp >= 800 && config.screenWidthDp >= 500){
			return true;
		}else {
			return false;
		}
    }
    public static void setPushKey(String pushKey){
    	push_key = pushKey;
    	getPref().put("registered_key", pushKey);
    }
    public static String getPushKey(){
    	// Null means not yet loaded. After the first read, a missing key is cached as an empty
    	// string and the store is not read again.
    	if(push_key == null){
        	push_key = getPref().getValue("registered_key", "");
        }
        return push_key;
    }

    public static String getCurrentTime(){
		return current_time;
    }

    public static DalgonaSharedPreferences getPref(){
        if(pref == null){
        	pref = DalgonaSharedPreferences.getInstanceOf(context);
        }
        return pref;
    }
    
    public static SharedPreferences getSPref(){
        if(spref == null){
        	spref = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return spref;
    }
    
    public static String getUserId() {
    	// The default here is null, so while nothing is stored, every call re-reads the store
    	// until setUserId runs.
    	if(userId == null) {
    		userId = getPref().getValue("UserId", null);
    	}
    	
    	return userId;
    }
    
    public static void setUserId(String user) {
    	userId = user;
    	getPref().put("UserId", user);
    }
    
	public static void setInternalSDCard(String path)
	{
		getPref().put("DALGONA_PREF_SDCARD_IN_INDEX0", path);
	}
	
	public static String getInternalSDCard()
	{
		return getPref().getValue("DALGONA_PREF_SDCARD_IN_INDEX0", "");
	}
	
	public static void setExternalSDCardPath(String path)
	{
		getPref().put("DALGONA_PREF_SDCARD_EX_INDEX0", path);
	}
	
	public static String getExternalSDCardPath()
	{
		return getPref().getValue("DALGONA_PREF_SDCARD_EX_INDEX0", "");
	}
	
	/**
	 * Return App versionCode
	 */
	public static Integer getApplicattionVersionCode()
	{
		// Returns 0 if the package lookup fails.
		Integer serverVerCode = 0;
		try {
			serverVerCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
		return serverVerCode;
	}
	
	/**
	 * Return App versionName
	 * 
	 */
	public static String getApplicationVersionName()
	{
		// Falls back to 0.01 if the package lookup fails.
		String serverVerName = "0.01";
		
		try {
			serverVerName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return serverVerName;
	}
	
	// 최근 아이디 저장.
	public static void setLatestId(long id) 
	{
		getPref().put("latestId", id);
	}

	public static void putAutoLoginId(String id) 
	{
		getPref().put("auto-login-id", id);
	}
	
	public static void clearAutoLoginId()
	{
		getPref().put("auto-login-id", "");
	}
	
	public static String getAutoLoginId() 
	{
		return getPref().getValue("auto-login-id", "");
	}
	
	public long getLatestId() {
		return getPref().getValue("latestId", 0L);
	}
	
	// 단말기 OS정보
	public static String getOSInfo() {
		return Build.VERSION.RELEASE;
	}
	
	//푸쉬 설정
	public static Boolean getIsPushOn() {
		return getSPref().getBoolean("push", true);
	}
	
	//푸쉬 설정을 바꿈
	public static void setIsPushOn(boolean isOn) {
		SharedPreferences.Editor editor = getSPref().edit();
	    editor.putBoolean("push", isOn);
	    // commit writes synchronously, so the new value is stored before this method returns.
	    editor.commit();
	}

	/**
	 * 업데이트 나중에
	 */
	public static void saveCurrentTimeForUpdateLater() {
		getPref().put("currentTimeForLater", System.currentTimeMillis());
		
	}

	public static boolean isPossibleUpdateDialog() {
		long currentTimeForLater = getPref().getValue("currentTimeForLater", 0);
		// 1000*60*60*24 is 86,400,000 ms (24 hours) and fits in an int. With no saved time the
		// default 0 makes the difference huge, so the dialog is allowed.
		if(System.currentTimeMillis() - currentTimeForLater > 1000*60*60*24) {
			return true;
		} else {
			return false;
		}
	}
}
