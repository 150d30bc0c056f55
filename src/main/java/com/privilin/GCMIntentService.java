/*
 * Handles GCM push events. On registration it stores the registration id and sends a request. On
 * each message, the JSON text in the "msg" extra goes to two independent handlers: one posts a
 * notification and opens PushAlertActivity with the push fields, and the other may send an
 * analytics request. Env is initialised in onCreate from the manifest base URL, and both
 * preference objects are created lazily on the first callback that needs them.
 */
package com.privilin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import application.TelnoliaApplication;

import com.google.android.gcm.GCMBaseIntentService;
import com.telnolia.net.luckyworld.databases.DalgonaSharedPreferences;

import java.util.Iterator;
import java.util.Locale;

import kr.pe.lala.libs.andutils.JSONObjectWrapper;
import kr.pe.lala.libs.andutils.JsonTaskUtil;
import kr.pe.lala.libs.telnolia.custom.RequestBuilder;

import lib.activities.MainActivity;
import lib.activities.PushAlertActivity;

import util.Env;

public class GCMIntentService extends GCMBaseIntentService {
	private SharedPreferences sharedPref;
	private DalgonaSharedPreferences mDsp;

	/**
	 * Static, and overwritten with the context of each incoming message, so it holds the most
	 * recent one.
	 */
	public static Context mContext;
	@Override
	public void onCreate() {
		super.onCreate();

		TelnoliaApplication.initEnv(this);
	}

	/**
	 * Every call uses notification id 123, so a new push replaces the previous notification
	 * instead of adding another. Tapping it brings MainActivity to the front and reuses an
	 * existing instance, and FLAG_AUTO_CANCEL removes the notification on tap.
	 */
	private static void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getResources().getString(R.string.app_name) + " 의 메시지";
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(icon).setWhen(when).setTicker(message).setContentTitle(title).setContentText(message).setContentIntent(intent);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(123, notification);
	}

	@Override
	protected void onError(Context context, String error_id) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		mContext = context;
		if(mDsp==null) mDsp = DalgonaSharedPreferences.getInstanceOf(getApplicationContext());
		if(sharedPref==null) sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		Bundle b = intent.getExtras();
		Log.d("TTTT", "GCMIntentService onMessage "+b.get("title"));
		// Only the "msg" key triggers handling, and the same text goes to both handlers; all other
		// extras are only logged.
		for (Iterator<String> iterator = b.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			String value = b.get(key).toString();
			Log.d("GCMIntentService", "onMessage. "+key+" : "+value);
			if(key.equals("msg")){
				handleReceiveMessage(context , value);
				handleReceiveStatisticsMessage(context , value);
			}
		}
	}

	public void handleReceiveStatisticsMessage(Context context , String msg) {
		Env.log("GCM:"+msg);
		JSONObjectWrapper json = new JSONObjectWrapper (msg);
		String take_info = json.getString("take_info");
		String send_time = json.getString("send_time");
		boolean bStatisticsMode = false;
		if(!json.isParseError()) {
			// Statistics are sent only when the JSON parsed and take_info reads "true" in any
			// letter case. send_time is passed into the analytic request, and the reply is not
			// parsed.
			bStatisticsMode = take_info.toLowerCase(Locale.getDefault()).equals("true");
			if(bStatisticsMode) {
				JsonTaskUtil task = RequestBuilder.create().makeAnalyticRequest(context, send_time).createBasicTaskUtil();
				task.execute(JsonTaskUtil.JSONParseStyle.ParseNoNeed);
			}
		}
	}

	public void handleReceiveMessage(Context context , String msg) {
		Log.i("GCMmsg" , msg);
		JSONObjectWrapper json = new JSONObjectWrapper (msg);
		String pushTitle = json.getString("pushTitle");
		String pushContext = json.getString("pushContext");
		String pushLink = json.getString("pushLink");
		String pushIndex = json.getString("pushIndex");
		// Nothing is shown when the message is not valid JSON. Otherwise the notification text and
		// the alert both use pushContext.
		if(!json.isParseError()) {
			generateNotification(context, pushContext);
			received(pushTitle , pushContext , pushLink , pushIndex, context);
		}
	}

	public void received(String pushTitle , String pushContext , String pushLink , String pushIndex , Context context) {
		Intent intent = new Intent(context, PushAlertActivity.class);
		// NEW_TASK is required because the activity is started from a service context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("pushTitle", pushTitle);
		intent.putExtra("pushContext", pushContext);
		intent.putExtra("pushLink", pushLink);
		intent.putExtra("pushIndex", pushIndex);

		startActivity(intent);
	}


	@Override
	protected void onRegistered(Context context, String reg_id) {
		if(mDsp==null) mDsp = DalgonaSharedPreferences.getInstanceOf(getApplicationContext());
		if(sharedPref==null) sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The registration id is kept in Env for this process and under "registered_key" in the
		// persistent preferences. A basic request is then sent, and its reply is not parsed.
		Env.setPushKey(reg_id);
		mDsp.put("registered_key", reg_id);
		Log.e("TTTT","GCMIntentService onRegistered reg_id:"+reg_id);
		JsonTaskUtil task = RequestBuilder.create().makeBasicRequest(context).createBasicTaskUtil();
		task.execute(JsonTaskUtil.JSONParseStyle.ParseNoNeed);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	//test bundle
	public void receivedBundle(Bundle b , Context context) {
		// Opens PushAlertActivity with the whole bundle rendered as text in pushContext and the
		// other three extras set to "xxx".
		Intent intent = new Intent(context, PushAlertActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("pushTitle", "xxx");
		intent.putExtra("pushContext", bundle2string(b));
		intent.putExtra("pushLink", "xxx");
		intent.putExtra("pushIndex", "xxx");

		startActivity(intent);
	}

	//test bundle
	public static String bundle2string(Bundle bundle) {
		// Builds a readable dump of the bundle. For example, key a mapped to 1 becomes "Bundle{ a
		// => 1; }Bundle", and an empty bundle gives "Bundle{ }Bundle".
		String string = "Bundle{";
		for (String key : bundle.keySet()) {
			string += " " + key + " => " + bundle.get(key) + ";";
		}
		return string += " }Bundle";
	}
}
