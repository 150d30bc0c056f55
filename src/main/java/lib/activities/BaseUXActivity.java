/*
 * Abstract base screen that builds a browser-style UI around one WebViewExtends, with a bottom row
 * of icon buttons and a slide-in settings panel. onCreate looks up the views right after
 * super.onCreate, so a layout holding these ids must already be set by then. It then configures
 * web settings and cookies, and registers this activity as the web view's file-chooser, download,
 * streaming, intent and touch listener. Button handlers load fixed Env URLs and fold the panel
 * away. slideOpen is the flag that the show, close, toggle and back-key paths read and update.
 * Subclasses supply sendApplicationInformation and getStorage, which the push toggle and download
 * dialog call.
 */
package lib.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.TelnoliaApplication;

import com.telnolia.net.luckyworld.filelist.FileListActivity;

import telnolia.application.lib.R;

import kr.pe.lala.libs.andutils.JsonTaskUtil;
import kr.pe.lala.libs.telnolia.custom.TelnoliaStorageUtils;
import kr.pe.lala.libs.telnolia.custom.WebViewExtends;

import util.CustomDialog;
import util.Env;

@SuppressLint({ "SetJavaScriptEnabled", "ClickableViewAccessibility" })
public abstract class BaseUXActivity extends GoogleLoginActivity implements
		View.OnClickListener, DialogInterface.OnClickListener,
		JsonTaskUtil.OnJsonReceivedListener,
		WebViewExtends.OnOpenFileChooserListener,
		WebViewExtends.OnDownloadUrlDetected,
		WebViewExtends.OnStreammingUrlDetected,
		WebViewExtends.OnIntentFromWebListener,
		android.view.View.OnTouchListener {

	// Loaded once in onCreate and reused for every hide and show of the settings panel.
	private Animation animGone;
	private Animation animShow;

	private RelativeLayout slide;
	private TextView tvVersion;
	private CheckBox cbPushState;
	// True only while the settings panel is visible; every path that animates the panel checks and
	// flips it, so a repeated show or close is a no-op.
	private Boolean slideOpen = false;

	private WebViewExtends wvMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.animShow = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		this.animGone = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

		tvVersion = findViewById(R.id.version);
		slide = findViewById(R.id.slide);
		cbPushState = findViewById(R.id.push);
		wvMain = findViewById(R.id.webView1);

		tvVersion.setText(Env.getApplicationVersionName());

		tvVersion.setOnClickListener(this);

		wvMain.requestFocus(View.FOCUS_DOWN);
		wvMain.parent = findViewById(R.id.container);

		WebSettings webSettings = wvMain.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSaveFormData(true);
		webSettings.setAllowFileAccess(true);

		wvMain.getSettings().setDisplayZoomControls(false);
		wvMain.getSettings().setSupportMultipleWindows(true);

		wvMain.setOnOpenFileChooserListener(this);
		wvMain.setOnIntentFromWebListener(this);
		wvMain.setOnDownloadUrlDetectedListener(this);
		wvMain.setOnStreammingUrlDetectedListener(this);
		wvMain.setOnTouchListener(this);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// These two settings exist only from API 21. Mixed content is blocked, so an https page
		// will not load http subresources, and third-party cookies are accepted for this web view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wvMain.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			cookieManager.setAcceptThirdPartyCookies(wvMain, true);
		}

		ImageView btnHome = findViewById(R.id.btn_home);
		ImageView btnDown = findViewById(R.id.btn_downloaded);
		ImageView btnMine = findViewById(R.id.btn_heart);
		ImageView btnCharge = findViewById(R.id.btn_charge);
		ImageView btnSettings = findViewById(R.id.btn_setting);
		ImageView btnTop = findViewById(R.id.btn_top);

		// An icon id of 0 means no resource. The top, charge and favorites buttons are hidden in
		// that case, while home, download and settings always get an icon.
		int homeIconResId = TelnoliaApplication.getHomeIconResId(this);
		int downIconResId = TelnoliaApplication.getDownloadIconResId(this);
		int topIconResId = TelnoliaApplication.getTopIconResId(this);
		int chargeIconResId = TelnoliaApplication.getChargeIconResId(this);
		int mineIconResId = TelnoliaApplication.getZzimIconResId(this);

		btnHome.setImageResource(homeIconResId);
		btnDown.setImageResource(downIconResId);
		btnSettings
				.setImageResource(TelnoliaApplication.getSettingsIconResId(this));

		if (topIconResId == 0) {
			btnTop.setVisibility(View.GONE);
		} else {
			btnTop.setImageResource(topIconResId);
		}

		if (chargeIconResId == 0) {
			btnCharge.setVisibility(View.GONE);
		} else {
			btnCharge.setImageResource(chargeIconResId);
		}
		
		if (mineIconResId == 0) {
			btnMine.setVisibility(View.GONE);
		} else {
			btnMine.setImageResource(mineIconResId);
		}
	}

	// Returns quietly when no web view was found; otherwise it loads the base URL and closes the
	// panel if it is open.
	public void home(View v) {
		if (this.wvMain == null)
			return;
		wvMain.loadUrl(Env.baseUrl);
		closeSettingSlide();
	}

	public void mine(View v) {
		if (this.wvMain == null)
			return;
		wvMain.loadUrl(Env.URL_FAVORITE);
		closeSettingSlide();
	}

	public void charge(View v) {
		if (this.wvMain == null)
			return;
		wvMain.loadUrl(Env.URL_CHARGE);
		closeSettingSlide();
	}

	// Toggles the panel. The two helpers both guard on slideOpen, so this choice only picks the
	// direction.
	public void setting(View v) {
		if (!slideOpen) {
			showSettingSlide();
		} else {
			closeSettingSlide();
		}
	}

	public void finish(View v) {
		this.finish();
	}

	public void top(View v) {
		if (this.wvMain == null)
			return;
		wvMain.scrollTo(0, 0);
	}

	public void refresh(View v) {
		if (this.wvMain == null)
			return;
		this.wvMain.reload();
	}

	// Copies the checkbox state into the Env push flag, then calls sendApplicationInformation so
	// the subclass can report the changed flag.
	public void pushP(View v) {
		Log.e("################", "Push Checked" + cbPushState.isChecked()
				+ "  " + Env.getIsPushOn());
		if (cbPushState.isChecked()) {
			Env.setIsPushOn(true);
		} else {
			Env.setIsPushOn(false);
		}
		sendApplicationInformation();
	}

	// Order matters: an open panel is closed first, then web history is walked back, and only when
	// neither applies does the default handling run, which finishes the activity.
	@Override
	public void onBackPressed() {
		if (slideOpen) {
			slide.startAnimation(animGone);
			slide.setVisibility(View.INVISIBLE);
			slideOpen = false;
		} else if (this.wvMain.canGoBack()) {
			wvMain.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public void closeSettingSlide() {
		if (slideOpen) {
			slide.startAnimation(animGone);
			slide.setVisibility(View.INVISIBLE);
			slideOpen = false;
		}
	}

	// The checkbox is refreshed from Env on each opening, so it shows the stored push flag even if
	// that changed while the panel was hidden.
	public void showSettingSlide() {
		if (!slideOpen) {
			slide.startAnimation(animShow);
			slide.setVisibility(View.VISIBLE);
			cbPushState.setChecked(Env.getIsPushOn());
			slideOpen = true;
		}
	}

	public void setTvVersion(CharSequence charSequence) {
		tvVersion.setText(charSequence);
	}

	public void loadWvUrl(String url) {
		if (wvMain != null) {
			wvMain.loadUrl(url);
		}
	}

	// Appends with '&', so url must already carry a query string. For example, "…/p?a=1" becomes
	// "…/p?a=1&appUser=1&auto-login=" followed by the Env auto-login id.
	public void loadWvUrlWithAppUserFlag(String url) {
		if (wvMain != null) {
			wvMain.loadUrl(url + "&appUser=1&auto-login="
					+ Env.getAutoLoginId());
		}
	}

	protected abstract void sendApplicationInformation();

	protected abstract TelnoliaStorageUtils getStorage();

	// These accessors forward to the pending file-chooser callbacks held by the web view, one for
	// a single Uri and one for an array of Uris.
	public ValueCallback<Uri> getUploadMessage() {
		return wvMain.getUploadMessage();
	}

	public ValueCallback<Uri[]> getUploadMessage5_1() {
		return wvMain.getUploadMessage5_1();
	}

	public void setUploadMessage(ValueCallback<Uri> msg) {
		wvMain.setUploadMessage(msg);
	}

	public void setUploadMessage5_1(ValueCallback<Uri[]> msg) {
		wvMain.setUploadMessage5_1(msg);
	}

	// The first listener opens FileListActivity with the internal and external storage paths from
	// getStorage, and the result returns under MainActivity.REQUEST_FILE_LIST. The second listener
	// loads the download URL in the web view. The panel is closed right after the dialog is shown.
	public void down(View v) {
		AlertDialog diaBox = CustomDialog.DownBox(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent downFileListIntent = new Intent(
								BaseUXActivity.this, FileListActivity.class);
						downFileListIntent.putExtra("LuckyworldFolderPath_In",
								BaseUXActivity.this.getStorage()
										.getInternalStoragePath());
						downFileListIntent.putExtra("LuckyworldFolderPath_Ex",
								BaseUXActivity.this.getStorage()
										.getExternalStoragePath());
						startActivityForResult(downFileListIntent, MainActivity.REQUEST_FILE_LIST);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						loadWvUrl(Env.URL_DOWN);
					}
				});
		diaBox.show();
		closeSettingSlide();
	}
}
