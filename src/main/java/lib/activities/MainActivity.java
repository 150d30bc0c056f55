/*
 * Hosts the main web view screen and routes its events. On creation it prepares shared storage,
 * the download database and the system download manager, and registers for push messages. It then
 * either loads a pushed link or sends three JSON requests, whose parsed results fill Env with page
 * URLs, the newest version and stream addresses. Results from the splash, file-chooser and
 * file-list screens return through onActivityResult, keyed by the REQUEST_ constants. Download
 * links go from onDownloadUrlDetected through prepairDownload to the static startDownloadService,
 * which reads the static storage and downloadManager fields that onCreate sets.
 */
package lib.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import application.TelnoliaApplication;

import com.google.android.gcm.GCMRegistrar;
import com.telnolia.net.luckyworld.databases.DBOpenHelper;
import com.telnolia.net.luckyworld.filelist.FileListActivity;

import telnolia.application.lib.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.pe.lala.libs.andutils.JSONArrayWrapper;
import kr.pe.lala.libs.andutils.JSONObjectWrapper;
import kr.pe.lala.libs.andutils.JSONWrapper;
import kr.pe.lala.libs.andutils.JsonTaskUtil;
import kr.pe.lala.libs.andutils.NetworkUtils;
import kr.pe.lala.libs.andutils.StorageUtils;
import kr.pe.lala.libs.andutils.VersionStringUtils;
import kr.pe.lala.libs.telnolia.custom.DialogUtils;
import kr.pe.lala.libs.telnolia.custom.TelnoliaStorageUtils;
import kr.pe.lala.libs.telnolia.custom.RequestBuilder;

import lib.download.LwDownloadManager;
import lib.receivers.DownloadReceiver;
import lib.services.DownloadService;

import util.Env;

public class MainActivity extends BaseUXActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the returning screen
	 * apart by these values.
	 */
	public static final int REQUEST_FILE_CHOOSER = 1;
	public static final int REQUEST_FILE_LIST = 2;
	public static final int REQUEST_SPLASH = 3;
	public static final int REQUEST_FILE_CHOOSER_LOLIPOP = 11;
	public final static boolean debug_mode = true;

	/**
	 * Identifiers attached to each JsonTaskUtil in initRequest so onJsonTaskParsed knows how to
	 * read the response: an object for init and version, an array for streams.
	 */
	private static final int JSON_TASK_ID_INIT = 0;
	private static final int JSON_TASK_ID_STREAM = 1;
	private static final int JSON_TASK_ID_APPVERSION = 2;

	/**
	 * Dialog bases. The button constant is added to them in onClick(DialogInterface, int): with
	 * BUTTON_POSITIVE being -1, an update confirm yields 1999 and an exit confirm 2999. The bases
	 * are 1000 apart, so the small negative button offsets never collide.
	 */
	private static final int DIALOG_ID_UPDATE = 2000;
	private static final int DIALOG_ID_EXIT = 3000;

	
	/**
	 * Static so the static startDownloadService can compare paths against it; onCreate replaces
	 * it, and getStorage creates one lazily if it is still null.
	 */
	private static TelnoliaStorageUtils storage;

	private DBOpenHelper mDBOpenHelper;

	/**
	 * Set in onCreate to the latest created instance.
	 */
	public static MainActivity ctx = null;
	/**
	 * Static because startDownloadService is static and enqueues through it; it is null until
	 * onCreate has run.
	 */
	public static DownloadManager downloadManager;
	private DownloadManager.Request request;



	private LwDownloadManager lDownManager = new LwDownloadManager(this, this);

	String pushLink = "";
	String serverVersionName = "New";

	// Push notification
	public void registerGcm() {
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);

			// An empty registration id means the device has not registered yet, so registration is
			// started; otherwise the stored id is handed to Env.
			String pushKey = GCMRegistrar.getRegistrationId(this);
			Env.log("regId:" + pushKey);

			if ("".equals(pushKey)) {
				Env.log("start register");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				Env.log("registered_regId:" + pushKey);
				Env.setPushKey(pushKey);
			}
		} catch (UnsupportedOperationException uoe) {
			Toast.makeText(getApplicationContext(), "Google Play Service is not installed.\nYou can use the Push Alarm services over the installation.", Toast.LENGTH_LONG).show();
		}
	}

	//******************************************************************************************************************************************
	// Splash 액티비티를 부른다.
	//******************************************************************************************************************************************
	public void startSplashActivity() {
		Intent i = new Intent(this, SplashActivity.class);
		this.startActivityForResult(i, REQUEST_SPLASH);
	}

	//******************************************************************************************************************************************

	/* (non-Javadoc)
	 * @see lib.activities.BaseUXActivity#getStorage()
	 */
	@Override
	protected TelnoliaStorageUtils getStorage() {
		// Lazily created so callers that run before onCreate still get an instance; the same
		// static object is shared by every instance of this activity.
		if (storage == null) storage = new TelnoliaStorageUtils(this);
		return storage;
	}

	@Override
	protected void onDestroy() {
		// The helper is opened in onCreate and closed here so the database connection does not
		// outlive the activity.
		if (mDBOpenHelper != null) {
			mDBOpenHelper.close();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onJsonTaskParsed(JsonTaskUtil task, int taskIdentifier, JSONWrapper obj) {
		Env.log(obj.toString());
		switch (taskIdentifier) {
		case JSON_TASK_ID_APPVERSION:
			{
				JSONObjectWrapper json = obj.getObject();
				Env.NEWEST_VERSION = json.getString("appVer");
				Env.NEWEST_URL = json.getString("url");
				
				Env.log("newest:" + Env.NEWEST_VERSION);
				Env.log("current:" + Env.getApplicationVersionName());
			}
			break;
		case JSON_TASK_ID_STREAM:
			{
				JSONArrayWrapper json = obj.getArray();
				// The array is sized to the response, so an empty JSON array leaves an empty list
				// rather than null.
				Env.stream_url_list = new String[json.getSize()];
				for (int i=0; i<Env.stream_url_list.length; i++) {
					Env.stream_url_list[i] = json.getString(i);
				}
			}
			break;
		case JSON_TASK_ID_INIT:
			{
				JSONObjectWrapper json = obj.getObject();
				String response = json.getString("response");
				// Any response other than "fail" is taken as success. Only then are the page URLs
				// stored and a page is loaded: the failed-content URL from the launching intent if
				// present, otherwise the home URL. On "fail" the web view loads nothing here.
				if (!"fail".equals(response)) {
					Env.URL_HOME = json.getString("url_home");
					Env.URL_FAVORITE = json.getString("url_favorite");
					Env.URL_DOWN = json.getString("url_down");
					Env.URL_CHARGE = json.getString("url_charge");
					Env.URL_RECOMMEND = json.getString("recommend");
					Env.URL_COUPON = json.getString("coupon");
					
					String failContentUrl = getIntent().getStringExtra("OpenFailContentUrl");	// 컨텐츠 실패한뒤 로딩할때.
					if (failContentUrl != null) {
						loadWvUrlWithAppUserFlag(failContentUrl);
					} else {
						loadWvUrlWithAppUserFlag(Env.URL_HOME);
					}
				}
			}
			break;
		}
	}
	@Override
	public void onJsonTaskParseFailed(JsonTaskUtil task, int taskIdentifier) {
		Env.log("Json parse failed");
		Env.log("json task result begin");
		Env.log(task.toString());
		Env.log("json task result ended");
	}

	@Override
	public void onOpenFileChooser(ValueCallback<Uri> uploadMsg, Intent intent) {
		// The callback is not stored here; onActivityResult later reads it through
		// getUploadMessage, so the base class is expected to have saved it before this is called.
		startActivityForResult(intent, REQUEST_FILE_CHOOSER);
	}

	@Override
	public void onOpenFileChooser5_1(ValueCallback<Uri[]> uploadMsg, Intent intent) {
		startActivityForResult(intent, REQUEST_FILE_CHOOSER_LOLIPOP);
	}
	@Override
	public void onIntentFromWeb(Intent intent) {
		// DO NOTHING..
	}

	@Override
	public void onDownloadUrlDetected(final String fileName, final long fileSize, final String url, final String prevContentUrl) {
		Env.log("MainActivity.onDownloadUrlDetected :" + fileSize);
		// Refreshed first so the storage count and paths reflect media mounted or removed since
		// the last check.
		storage.refreshStorageStatus();
		if (lDownManager.isDownloading()) {
			lDownManager.showDialogAlreadyDownloading();
		} else if (storage.getStorageList().size() == 2) {
			lDownManager.showDialogDownWhere(storage.getInternalStoragePath(), storage.getExternalStoragePath(), new DialogInterface.OnClickListener() {
				@Override
				@SuppressLint("SdCardPath")
				public void onClick(DialogInterface dialog, int whichButton) {
					prepairDownload(url, storage.getExternalStoragePath(), fileName, fileSize, prevContentUrl);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					prepairDownload(url, storage.getInternalStoragePath(), fileName, fileSize, prevContentUrl);
				}
			});
		} else if (storage.getStorageList().size() == 1) {
			prepairDownload(url, storage.getInternalStoragePath(), fileName, fileSize, prevContentUrl);
		}
	}
	

	@Override
	public void onStreammingUrlDetected(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		startActivity(intent);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.version) {
			// The update dialog appears only when the compare result is positive; without it,
			// tapping the version label does nothing.
			if (VersionStringUtils.compare(Env.getApplicationVersionName(), Env.NEWEST_VERSION) > 0) {
				showUpdateDialog(false);
			}
		}
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Each DialogUtils carries a base identifier; adding the pressed button constant gives one
		// switch value per dialog and button pair. Every case ends by dismissing the dialog.
		int identifier = ((DialogUtils)dialog).getIdentifier() + which;
		switch (identifier) {
		case DIALOG_ID_UPDATE+DialogInterface.BUTTON_POSITIVE:
			loadWvUrl(Env.NEWEST_URL);
			break;
		case DIALOG_ID_UPDATE+DialogInterface.BUTTON_NEGATIVE:
			Env.saveCurrentTimeForUpdateLater();
			break;

		case DIALOG_ID_EXIT+DialogInterface.BUTTON_POSITIVE:
			finish();
			break;
		}
		dialog.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.webView1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				// 웹뷰를 터치했을 때, 포커스를 다시 가져옴.
				v.requestFocus();
				break;
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);

		if (request == REQUEST_SPLASH) {
			// The splash result packs two flags into one number. Below 10 means account access was
			// refused; a last digit of 0 means write access was refused and the app closes. For
			// example, 11 passes both checks, 1 only warns about login, and 10 exits.
			if (result < 10) {
				Toast.makeText(this, "계정정보 읽기 권한이 없어 구글 로그인은 사용할 수 없습니다.", Toast.LENGTH_LONG).show();
			}
			if ((result % 10) == 0) {
				Toast.makeText(this, "컨텐츠 다운로드를 위해 쓰기 권한이 있어야 합니다. 종료합니다.", Toast.LENGTH_LONG).show();
				finish();
			} else if (VersionStringUtils.compare(Env.getApplicationVersionName(), Env.NEWEST_VERSION) > 0) {
				setTvVersion(Html.fromHtml("<font color=\"#33B5E5\">New " + Env.NEWEST_VERSION + " 출시!</font> / v"
						+ Env.getApplicationVersionName()));
				if (Env.isPossibleUpdateDialog()) {
					showUpdateDialog(true);
				}
			}
		}
		if (request == REQUEST_FILE_CHOOSER) {
			if (getUploadMessage() != null) {
				// A cancelled picker or a missing intent yields null, which still has to be
				// delivered to the web view. The callback is then cleared so it is not reused for
				// the next chooser.
				Uri result4Lower = (data == null || result != RESULT_OK) ? null : data.getData();
				getUploadMessage().onReceiveValue(result4Lower);
				setUploadMessage(null);
			}
		}
		if (request == REQUEST_FILE_CHOOSER_LOLIPOP && getUploadMessage5_1() != null) {
			// parseResult turns the result code and intent into the URI array the newer chooser
			// callback expects, or null when the pick was not successful.
			getUploadMessage5_1().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result, data));
			setUploadMessage5_1(null);

		}
		if (request == REQUEST_FILE_LIST) {
			if (result == RESULT_OK) {
				// Only a successful return from the file list is read. Since the added parameter
				// begins with "&", the returned URL must already contain a query string.
				String goContentUrl = data.getStringExtra("GoContentUrl");
				// 파일열기를 Fail 경우 Fail 화면으로 이동하여 FileList에서 다시 컨텐츠를
				// 시도할 경우
				if(goContentUrl != null)
				{
					goContentUrl = goContentUrl + "&appUser=1";
					loadWvUrl(goContentUrl);
				}
				
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		if (intent != null) {
			boolean openFileListActivity = intent.getBooleanExtra("OpenFileListActivity", false);
			String openFailContentUrl = intent.getStringExtra("OpenFailContentUrl");

			if(openFileListActivity)
			{
				Intent iFileList = new Intent(this,FileListActivity.class);
				iFileList.putExtra("LuckyworldFolderPath_In", this.getStorage().getInternalStoragePath());
				iFileList.putExtra("LuckyworldFolderPath_Ex", this.getStorage().getExternalStoragePath());
				startActivityForResult(iFileList, REQUEST_FILE_LIST);
			}
			else if (openFailContentUrl != null) {
				loadWvUrlWithAppUserFlag(openFailContentUrl);
			}
		}
		super.onNewIntent(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Env is initialised before anything else in this method reads from it.
		TelnoliaApplication.initEnv(this);

		storage = new TelnoliaStorageUtils(this);
		storage.refreshStorageStatus();


		mDBOpenHelper = new DBOpenHelper(this);
		mDBOpenHelper.open();

		// The cookie sync manager must exist before the web view code uses it for cookies. The
		// title feature is removed before setContentView because window features cannot be
		// requested after content is set.
		CookieSyncManager.createInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		lDownManager = new LwDownloadManager(this, this);

		super.onCreate(savedInstanceState);
		ctx = this;
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		if (!NetworkUtils.isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.networkET)).setMessage(getString(R.string.networkEM))
					.setPositiveButton(getString(R.string.check), null).show();
		} else {
			registerGcm();
		}
		
		// A "link" extra, such as one from a push message, is loaded directly and skips
		// initRequest. In that case the Env URLs and the newest version are not refreshed on this
		// launch.
		Intent intent = getIntent(); 
		if(intent != null){ 
			Log.e("passedIntent", ""+intent);
			if(intent.getStringExtra("link") != null){
		    processIntent(intent); 
			}
		    else{          
		        initRequest();
		    }
		}

		// The file list opens immediately when requested. The splash runs only when neither the
		// file list nor a failed-content URL is given; a failed-content URL is instead loaded once
		// the init response arrives.
		if (intent != null) {
			boolean openFileListActivity = intent.getBooleanExtra("OpenFileListActivity", false);
			String openFailContentUrl = intent.getStringExtra("OpenFailContentUrl");

			if(openFileListActivity)
			{
				Log.d("TTTT", "onCreate AutoActivity FileListActivity Go");
				Intent iFileList = new Intent(this,FileListActivity.class);
				iFileList.putExtra("LuckyworldFolderPath_In", this.getStorage().getInternalStoragePath());
				iFileList.putExtra("LuckyworldFolderPath_Ex", this.getStorage().getExternalStoragePath());
				startActivityForResult(iFileList, REQUEST_FILE_LIST);
			}
			else if (openFailContentUrl == null) {
				startSplashActivity();
			}
		}
	}

	
	private void processIntent(Intent intent) {
		pushLink = intent.getStringExtra("link");
		Log.e("MainActivity", "link = "+pushLink);
		
		loadWvUrl(pushLink);
		
	}
	
	
/*
 * @summary : 애플리케이션 정보 전송 및 홈 URL 요청 및 서버 버전업정보 요청. 
 */
	public void initRequest() {
		// The three requests run independently and report back through onJsonTaskParsed under
		// their task identifiers.
		JsonTaskUtil task = RequestBuilder.create().makeBasicRequest(this).createBasicTaskUtil();
		task.setOnJsonReceivedListener(this);
		task.setTaskIdentifier(JSON_TASK_ID_INIT);
		task.execute(JsonTaskUtil.JSONParseStyle.JSONObjectStyle);

		JsonTaskUtil taskVersion = RequestBuilder.create().makeVersionUpdateRequest().createBasicVersionRequestTaskUtil();
		taskVersion.setOnJsonReceivedListener(this);
		taskVersion.setTaskIdentifier(JSON_TASK_ID_APPVERSION);
		taskVersion.execute(JsonTaskUtil.JSONParseStyle.JSONObjectStyle);

		JsonTaskUtil taskStream = RequestBuilder.create().makeStreamStringListReceiveRequest().createBasicStreamTaskUtil();
		taskStream.setOnJsonReceivedListener(this);
		taskStream.setTaskIdentifier(JSON_TASK_ID_STREAM);
		taskStream.execute(JsonTaskUtil.JSONParseStyle.JSONArrayStyle);
	}
	@Override
	public void sendApplicationInformation() {
		JsonTaskUtil task = RequestBuilder.create().makeBasicRequest(this).createBasicTaskUtil();
		task.execute(JsonTaskUtil.JSONParseStyle.ParseNoNeed);
	}

	/**
	 * Wraps alert in runOnUiThread so it can be called from a background thread, since dialogs
	 * must be built on the UI thread.
	 */
	void complain(final String message) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert("Error: " + message);
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is OK, which closes the activity.
	 */
	void alert(final String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setCancelable(false);
		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		bld.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The menu key is reused to open the exit dialog. The event is still passed to super
			// afterwards, so base class handling also runs.
			if(keyCode == KeyEvent.KEYCODE_MENU){
				closeSettingSlide();
				showExitDialog();
				
			}
			return super.onKeyDown(keyCode, event);
	}
	private void showExitDialog() {
		DialogUtils dialog = new DialogUtils(this);
		dialog.setBasicAttributes(android.R.drawable.ic_menu_info_details,
                R.string.alert, 
                R.string.Qexit, 
                R.string.no,
                R.string.yes,
                null,
                MainActivity.this);
		dialog.setIdentifier(DIALOG_ID_EXIT);
		// These buttons replace the ones set through setBasicAttributes, so the yes button calls
		// finish directly rather than going through onClick(DialogInterface, int).
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "예", new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int which) {
	        	finish();
	        }
	    }); 
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "아니오", new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
	    }); 
		dialog.show();
	}
	private void showUpdateDialog(boolean isAutoUpdate) {
		DialogUtils dialog = new DialogUtils(MainActivity.this);
		// In the automatic case the negative button means "later", which onClick records through
		// Env.saveCurrentTimeForUpdateLater. In the manual case a different string fills the other
		// button slot, and no switch case handles that button.
		if (isAutoUpdate) {
			dialog.setBasicAttributes(TelnoliaApplication.getIconResId(this),
                   R.string.update_title, 
                   R.string.update_ok,
                   R.string.update_later,
                   null,
                   MainActivity.this);
		} else {
			dialog.setBasicAttributes(TelnoliaApplication.getIconResId(this),
	                   R.string.update_title, 
	                   R.string.update_ok,
	                   null,
	                   R.string.update_no,
	                   MainActivity.this);
		}
		dialog.setIdentifier(DIALOG_ID_UPDATE);
		dialog.show();
	}
	/**
	 * Checks run in order: the folder must be writable, an existing file with this name must be
	 * deleted with the user's consent, and free space must cover fileSize. The download starts
	 * only after all three pass.
	 */
	private void prepairDownload(final String url, final String storage, final String fileName, final long fileSize, final String prevContentUrl) {
		Env.log("filename:" + fileName);
		File pathFile = new File(storage);
		if (!pathFile.canWrite()) {
			Toast.makeText(getApplicationContext(), getString(R.string.external_memory_cannot_write), Toast.LENGTH_LONG).show();
		} else if (lDownManager.existFile(this, storage, fileName)) {
			lDownManager.showDialogExistFile(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean ret = lDownManager.deleteFile(MainActivity.this, storage, fileName);
					// The download restarts only if the old file was really deleted; on failure
					// the dialog closes with nothing started.
					if (ret) startDownloadService(MainActivity.this, url, storage, fileName, fileSize, prevContentUrl);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			long availableInternalStorageSize = StorageUtils.getAvailableInternalMemorySize(new File(storage));
			if (availableInternalStorageSize < fileSize) {
				// Shortfall in MB. For example, a 300 MB file with 100 MB free gives 209715200 /
				// 1048576 = 200.0.
				double overflowMemorySize = (fileSize - availableInternalStorageSize) / (float) (1024 * 1024);
				lDownManager.showDialogMemoryOverflow(overflowMemorySize);
			} else {
				startDownloadService(this, url, storage, fileName, fileSize, prevContentUrl);
			}
		}

	}

	public static void startDownloadService(Context context, String url, String storage, String fileName, long fileSize,String prevContentUrl) { // 다운로드
		// Free space is shown in MB, or in GB once it reaches 1024 MB. For example, 2147483648
		// free bytes give 2048 MB and are shown as 2.0 GB.
		long storageMemorySize = StorageUtils.getAvailableInternalMemorySize(new File(storage));
		double storageMemoryMBSize = storageMemorySize / (float) (1024 * 1024);
		boolean storageMemorySizeOverGB = false;
		if(storageMemoryMBSize >= 1024) {
			storageMemorySizeOverGB = true;
			storageMemoryMBSize /= 1024.0;
		}
		Toast.makeText(context, context.getString(R.string.remain_memory, storageMemoryMBSize, (storageMemorySizeOverGB ? "GB" : "MB")), Toast.LENGTH_LONG).show();
		
		// 킷캣 이상의 버전에서 외부저장소에 저장될때 안내 메시지 표시
		if (storage.equals(MainActivity.storage.getExternalStoragePath()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Toast.makeText(context, context.getString(R.string.download_warning_kitkat_external_memory_save), Toast.LENGTH_LONG).show();
		}
		
		// The stored file always gets an .mp4 extension, whatever the source name; the service,
		// the download request and the lock file all use this same path.
		String downFull_SFolderPath = storage + "/" + fileName + ".mp4";

		Intent downloadIntent = new Intent(context, DownloadService.class);
		downloadIntent.putExtra("fileName", fileName);
		downloadIntent.putExtra("url", url);
		downloadIntent.putExtra("fileDownSize", fileSize);
		downloadIntent.putExtra("fileDownPath", downFull_SFolderPath);
		downloadIntent.putExtra("prevContentUrl", prevContentUrl);
		// Two things start here: DownloadService receives the file details, and the system
		// DownloadManager fetches the bytes to the same destination.
		context.startService(downloadIntent);

		Uri urlToDownload = Uri.parse(url);
		Env.log("Download URL : " + url);
		double requestDescriptionSize = fileSize  / (float) (1024 * 1024);
		boolean requestDescriptionSizeIsGB = false;
		if(requestDescriptionSize >= 1024.0) {
			requestDescriptionSizeIsGB = true;
			requestDescriptionSize /= 1024.0;
		}
		
		DownloadManager.Request request = new DownloadManager.Request(urlToDownload);
		request.setTitle(fileName);
		request.setDescription(String.format("%s %.1f%s", context.getString(R.string.downloadmanager_description_filesize), requestDescriptionSize, (requestDescriptionSizeIsGB ? "GB" : "MB")));
		request.setDestinationUri(Uri.parse("file://" + downFull_SFolderPath));

		// The request id from enqueue is saved in Env and written to the lock file, so the
		// download can later be matched to this file.
		long latestId = downloadManager.enqueue(request);
		Env.setLatestId(latestId);
		Env.log("Input File Info. name:" + fileName);
		Env.log("Input File Info. reqId:" + latestId);
		Env.log("Input File Info. url:" + url);
		Env.log("Input File Info. downFull_SFolderPath:" + downFull_SFolderPath);
		Env.log("Input File Info. contentUrl:" + prevContentUrl);
		Env.log("Input File Info. size:" + String.format("%.1f", requestDescriptionSize) + (requestDescriptionSizeIsGB ? "GB" : "MB"));

		// This shared counter is raised once per enqueued download.
		DownloadReceiver.downloading++;
		
		// Records the file name, size, URL and source page in a short-lived helper, separate from
		// the activity's own instance, because this method is static.
		DBOpenHelper mDBOpenHelper = new DBOpenHelper(context);
		mDBOpenHelper.open();
		mDBOpenHelper.insertColumn(fileName, fileSize, url, prevContentUrl);
		mDBOpenHelper.close();
		
		// A lock file next to the target holds the 8-byte big-endian request id written by
		// DataOutputStream. If writing fails, the error is only printed and the download still
		// runs.
		File lockFile = new File(downFull_SFolderPath + ".lock");
		
		try {
			lockFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(lockFile);
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeLong(latestId);
			dos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	private static final String SCHEME = "package";

	/**
	 * 프레임워크 2.1 버전부터 패키지 정보가 등록된 InstalledAppDetails 의 파라메터값이 변경되었기 때문에 버전에 따라
	 * 분기한다.
	 */
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * API 9 and later open the standard app-details settings screen with a package: URI. Older
	 * systems launch the settings class directly, passing the package under "pkg" on API 8 and
	 * under the longer key below that.
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 이상
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else { // 2.2 이하
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

}
