/*
 * Hosts the app's web site in a WebView and connects its pages to native features. Each
 * constructor installs a chrome client for file pickers and popup windows, a view client that
 * watches page and resource loads, and a JavaScript bridge exposed to pages as "app". Bridge calls
 * pass only when the current page's host matches Env.baseUrl, then go to listeners set by the
 * owning screen or to MainActivity.ctx for sign-in. The view client records every started URL in
 * pageUrl and in the shared static prevContentUrlTmp, which the bridge and download detection read
 * later. The download and streaming listeners are called without a null check, so they must be set
 * before a page can trigger them.
 */
package kr.pe.lala.libs.telnolia.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import application.TelnoliaApplication;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

import kr.pe.lala.libs.andutils.CookieUtils;
import kr.pe.lala.libs.andutils.JsonTaskUtil;

import lib.activities.MainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import util.Env;

/**
 *
 * 1. openInNewWindow (new windows are opened in a WebViewDialog)
 * 2. enable to open any other store of files for upload.
 *
 */
public class WebViewExtends extends WebView{
	/**
	 * Static, so it is shared by every instance and holds the application context of whichever
	 * view was constructed last; the bridge's download methods use it to look up the source
	 * encoding.
	 */
	static Context context;
    Activity activity;
    public ViewGroup parent;

	/**
	 * Shared by all instances: the URL of the most recent page start in any view, starting at
	 * Env.baseUrl; it is passed to the download listener as the page the download came from.
	 */
	public static String prevContentUrlTmp = Env.baseUrl;

	/** The page this view shows, as its load started; the bridge answers only the site's own pages. */
	volatile String pageUrl;
	
    /**
     * All three constructors do the same setup; enabling multiple windows together with automatic
     * window opening makes page calls to window.open reach ExtendsChromeClient.onCreateWindow.
     */
    public WebViewExtends(Context context) {
        super(context);
        WebViewExtends.context = context.getApplicationContext();
        setWebChromeClient(new ExtendsChromeClient());
        setWebViewClient(new ExtendsWebViewClient(this));
		addJavascriptInterface(new JsInterface(this), "app");
		setUserAgentString(TelnoliaApplication.getUserAgentString(context));
		getSettings().setSupportMultipleWindows(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

	public WebViewExtends(Context context, AttributeSet attr) {
        super(context, attr);
        WebViewExtends.context = context.getApplicationContext();
        setWebChromeClient(new ExtendsChromeClient());
        setWebViewClient(new ExtendsWebViewClient(this));
		addJavascriptInterface(new JsInterface(this), "app");
		setUserAgentString(TelnoliaApplication.getUserAgentString(context));
		getSettings().setSupportMultipleWindows(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    public WebViewExtends(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);
        WebViewExtends.context = context.getApplicationContext();
        setWebChromeClient(new ExtendsChromeClient());
        setWebViewClient(new ExtendsWebViewClient(this));
		addJavascriptInterface(new JsInterface(this), "app");
		setUserAgentString(TelnoliaApplication.getUserAgentString(context));
		getSettings().setSupportMultipleWindows(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

	/**
	 * Appends to the current agent with a space between, so each call adds the suffix again; a
	 * null suffix leaves the agent unchanged.
	 */
	public void setUserAgentString(final String userAgent){
		if(userAgent != null)
			getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + userAgent);
	}

    public void setActivity(Activity activity){
        this.activity = activity;
    }
	
	public ValueCallback<Uri> getUploadMessage(){
		return uploadMessage;
	}
	public void setUploadMessage(ValueCallback<Uri> value){
		this.uploadMessage = value;
	}
	/**
	 * Callback from the older file chooser path, kept so code outside the chooser can answer it
	 * through getUploadMessage once a file is picked.
	 */
	protected ValueCallback<Uri> uploadMessage;
	
	public ValueCallback<Uri[]> getUploadMessage5_1(){
		return uploadMessage5_1;
	}
	public void setUploadMessage5_1(ValueCallback<Uri[]> value){
		this.uploadMessage5_1 = value;
	}	
	/**
	 * Callback from onShowFileChooser, which takes an array of picked URIs.
	 */
	protected ValueCallback<Uri[]> uploadMessage5_1;	
		
	/**
	 * The listener gets the page's callback and a prepared ACTION_PICK intent on the image store;
	 * it is expected to start the picker and answer the callback.
	 */
	public interface OnOpenFileChooserListener{
		void onOpenFileChooser(final ValueCallback<Uri> uploadMsg, final Intent photo);
		void onOpenFileChooser5_1(final ValueCallback<Uri[]> uploadMsg5_1, final Intent photo);
	}
	protected OnOpenFileChooserListener onOpenFileChooser;
	public void setOnOpenFileChooserListener(OnOpenFileChooserListener listener){
		this.onOpenFileChooser = listener;
	}
	
	public interface OnIntentFromWebListener{
		void onIntentFromWeb(Intent intent);
	}
	protected OnIntentFromWebListener onIntentFromWeb;
	public void setOnIntentFromWebListener(OnIntentFromWebListener listener){
		this.onIntentFromWeb = listener; 
	}
	
	public interface OnDownloadUrlDetected{
		void onDownloadUrlDetected(String filename, long fileSize, String url, String prevContentUrl);
	}
	protected OnDownloadUrlDetected onDownloadUrlDetected;
	public void setOnDownloadUrlDetectedListener(OnDownloadUrlDetected listener){
		this.onDownloadUrlDetected = listener;
	}
	
	public interface OnStreammingUrlDetected{
		void onStreammingUrlDetected(final String url);
	}
	protected OnStreammingUrlDetected onStreammingUrlDetected;
	public void setOnStreammingUrlDetectedListener(OnStreammingUrlDetected listener){
		this.onStreammingUrlDetected = listener;
	}


	/**
	 * Holds the view it was registered on so that each exposed method can check that view's
	 * current page and post work to it.
	 */
	public static class JsInterface {


		protected WebViewExtends wv;
		public JsInterface(WebViewExtends wv){
			this.wv = wv;
		}

		private boolean fromSite(){
			return Uri.parse(Env.baseUrl).getHost().equals(Uri.parse(String.valueOf(wv.pageUrl)).getHost());
		}

		@JavascriptInterface
		public boolean isWeb(){
			return false;
		}

		@JavascriptInterface
		public void loginFinished(final String id){
			if (!fromSite()) return;
			// Bridge calls arrive on the web view's own thread: the view and the screen are used on the UI thread.
			wv.post(new Runnable() {
				@Override
				public void run() {
					// Builds a javascript: URL that calls the page's registPush with the push key
					// and the saved user id, each wrapped in single quotes.
					wv.loadUrl("javascript:registPush('"+ Env.getPushKey() + "', '" + Env.getUserId() + "');");
				}
			});
		}

		@JavascriptInterface
		public void download(final String url, final String filename, final String fileSize, final String prevContentUrl){
			if (!fromSite()) return;
			// The name is converted from the app's configured encoding to UTF-8 on the bridge
			// thread, before posting.
			final String filenameUTF8 = TelnoliaApplication.iconv(filename, TelnoliaApplication.getEncoding(context), "UTF-8");
			Env.log("download() ... fileSize:" + fileSize);
			wv.post(new Runnable() {
				@Override
				public void run() {
					// The size text is parsed on the UI thread, so a non-numeric size throws
					// NumberFormatException there rather than in the bridge call.
					wv.onDownloadUrlDetected.onDownloadUrlDetected(filenameUTF8, Long.parseLong(fileSize), url, prevContentUrl);
				}
			});
		}

		@JavascriptInterface
		public void download(final String url, final String filename, final String fileSize){
			if (!fromSite()) return;
			final String filenameUTF8 = TelnoliaApplication.iconv(filename, TelnoliaApplication.getEncoding(context), "UTF-8");
			Env.log("download() ... fileSize:" + fileSize);
			wv.post(new Runnable() {
				@Override
				public void run() {
					wv.onDownloadUrlDetected.onDownloadUrlDetected(filenameUTF8, Long.parseLong(fileSize), url, WebViewExtends.prevContentUrlTmp);
				}
			});
		}

		@JavascriptInterface
		public void openExternal(final String url){
			if (!fromSite()) return;
			// Started directly from the bridge thread without posting; if no app handles the URL,
			// startActivity throws ActivityNotFoundException.
			final Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			wv.getContext().startActivity(intent);
		}

		@JavascriptInterface
		public void streamming(final String url){
			if (!fromSite()) return;
			// Unlike download, this calls the listener on the bridge thread rather than posting to
			// the view.
			wv.onStreammingUrlDetected.onStreammingUrlDetected(url);
		}

		@JavascriptInterface
		public void registLogin(final String id){
			if (!fromSite()) return;
			// Saves the id for automatic login; no UI work, so nothing is posted.
			Env.putAutoLoginId(id);
		}


		/**
		 * Each sign-in method runs the provider's sign-in on MainActivity.ctx's UI thread;
		 * MainActivity.ctx must already be set.
		 */
		@JavascriptInterface
		public void googleLogin() {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.googleSignIn();
				}
			});
		}

		@JavascriptInterface
		public void googleLogout(final String targetUrl) {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.googleSignOut();
					MainActivity.ctx.loadWvUrl(targetUrl);
				}
			});
		}

		@JavascriptInterface
		public void kakaoLogin() {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.kakaoSignin();
				}
			});
		}

		@JavascriptInterface
		public void kakaoLogout(final String targetUrl) {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.kakaoSignout();
					MainActivity.ctx.loadWvUrl(targetUrl);
				}
			});
		}

		@JavascriptInterface
		public void naverLogin() {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.naverSignin();
				}
			});
		}

		@JavascriptInterface
		public void naverLogout(final String targetUrl) {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.naverSignout();
					MainActivity.ctx.loadWvUrl(targetUrl);
				}
			});
		}

		@JavascriptInterface
		public void facebookLogin() {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.facebookSignin();
				}
			});
		}

		@JavascriptInterface
		public void facebookLogout(final String targetUrl) {
			if (!fromSite()) return;
			MainActivity.ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainActivity.ctx.facebookSignout();
					MainActivity.ctx.loadWvUrl(targetUrl);
				}
			});
		}

	}

	/**
	 * Inner class, so it writes the enclosing view's callback fields and reads its chooser
	 * listener.
	 */
	public class ExtendsChromeClient extends WebChromeClient {

		public void openFileChooser(final ValueCallback<Uri> uploadMsg) {
			uploadMessage = uploadMsg;
			// The picker always targets the image store, whatever acceptType or capture asks for.
			Intent photo = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if(onOpenFileChooser != null){
				onOpenFileChooser.onOpenFileChooser(uploadMsg, photo);
			}
		}
		
		public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {
			uploadMessage = uploadMsg;
			Intent photo = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if(onOpenFileChooser != null){
				onOpenFileChooser.onOpenFileChooser(uploadMsg, photo);
			}
		}
		
		public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
			WebViewExtends.this.uploadMessage = uploadMsg;
			final Intent photo = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if(WebViewExtends.this.onOpenFileChooser != null){
				onOpenFileChooser.onOpenFileChooser(uploadMsg, photo);
			}
		}
		
		@Override
	    public boolean onShowFileChooser(WebView webview, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {	    
			uploadMessage5_1 = filePathCallback;
			Intent photo = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if(onOpenFileChooser != null){
				onOpenFileChooser.onOpenFileChooser5_1(filePathCallback, photo);
			}
	        // Returning true tells WebView the app has taken filePathCallback and will answer it
	        // itself.
	        return true;
	    }
	 
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// The new window opens in a WebViewDialog: its WebView is handed back through the
			// transport in resultMsg, and sending the message lets WebView load the popup's
			// content there.
			WebViewDialog dialog = new WebViewDialog(getContext());
			dialog.show();
			WebView newWebView = dialog.wv;
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			Log.i("WebViewExtends", "url" + newWebView.getUrl());
			return true;
		}
	}
	
	
	
	public class ExtendsWebViewClient extends WebViewClient{
        WebView webView;
		KProgressHUD hud;
		/**
		 * Set when the board page loads as a resource; the next video URL is opened only while it
		 * is set, and that clears it.
		 */
		private boolean prevOnLoadResourceUrl_boardphp = false;

        public ExtendsWebViewClient(WebView webView){
            this.webView = webView;
        }

		/**
		 * Reads the autoUserId cookie for the URL; when present and different from the saved id it
		 * saves the new id and sends one basic request. Example: saved "u1", cookie "u2" gives one
		 * request and saves "u2"; later loads with "u2" send nothing.
		 */
		private void userIdChangedHandling(final String url){
			final String savedUserId = Env.getUserId();
			final String userId = CookieUtils.findFromCookiesWithKey(url, "autoUserId");
			if(userId != null && (savedUserId == null || !savedUserId.equals(userId))){
				Log.d("TTTT", "SendInfo newInfo:userId:" + userId);
				Env.setUserId(userId);
				final JsonTaskUtil task = RequestBuilder.create().makeBasicRequest(getContext()).createBasicTaskUtil();
				task.execute(JsonTaskUtil.JSONParseStyle.ParseNoNeed);
			}
		}

		/**
		 * Substring match against each configured stream pattern; a null list means no URL counts
		 * as a stream.
		 */
		private boolean isContainsStream(final String url){
			if(Env.stream_url_list != null){
				for(int i=0; i<Env.stream_url_list.length; ++i) {
					if (url.contains(Env.stream_url_list[i])) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Plain suffix match, so "mp4" matches ".../a.mp4" and also a URL ending in "mp4" without
		 * a dot.
		 */
		private boolean urlExtensionChecker(final String url, final String... extensions){
			for(int i=0; i<extensions.length; ++i){
				if(url.endsWith(extensions[i])){
					return true;
				}
			}
			return false;
		}


		@Override
		@SuppressLint("SdCardPath")
        public void onLoadResource(WebView view, String url) {


			// Runs for every resource the page loads, not only for page navigations.
			userIdChangedHandling(url);
			// At the first history entry the item at index -1 is null, the call throws and is
			// caught, and previousUrl stays "", so the comparisons below still work.
			WebBackForwardList list = view.copyBackForwardList();
			String previousUrl = "";
			try {
				previousUrl = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
			}catch(Exception e){
				// no previous history item
			}
			// A stream URL equal to the previous history entry is skipped, so a page reached back
			// from it does not start the download again.
			if (isContainsStream(url) && (previousUrl.compareTo(url) != 0)) {
				Env.log("isContainStream");
				List<NameValuePair> params = Collections.emptyList();
				// Only the first three query parameters are kept, by position, not by name.
				// Example: "?id=7&name=a.zip&size=1024" gives filename "a.zip" and size 1024.
				final String[] valueN = new String[3];
				final String[] valueS = new String[3];
				short valueC = 0;
				try {
					params = URLEncodedUtils.parse(new URI(url), "UTF-8");
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				for (NameValuePair param : params) {
					if (valueC == valueN.length) break;
					System.out
							.println(param.getName() + "&" + param.getValue());

					valueN[valueC] = param.getName();
					valueS[valueC] = param.getValue();
					++valueC;
				}
				// Without a name and a size it is no download.
				if (valueS[2] == null) return;
				String downloadFilename = "";
				try {
					downloadFilename = URLDecoder.decode(valueS[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Env.log("downloadFilename : " + downloadFilename);

				// A non-numeric third parameter throws NumberFormatException out of
				// onLoadResource.
				final long downloadFileSize = Long.parseLong(valueS[2]);
				if (onDownloadUrlDetected != null)
					onDownloadUrlDetected.onDownloadUrlDetected(downloadFilename, downloadFileSize, url, prevContentUrlTmp);
			} else if (isContainsStream(url) || url.contains("http://serviceapi.nmv.naver.com") || urlExtensionChecker(url, "mp4", "avi", "mkv")) {
				if((previousUrl.compareTo(url) != 0)) {
					Env.log("serviceapi");
					if (prevOnLoadResourceUrl_boardphp) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/*");
						if (onIntentFromWeb != null)
							onIntentFromWeb.onIntentFromWeb(intent);
						Env.log("start mp4 video streamming");
						prevOnLoadResourceUrl_boardphp = false;
					}
				}
			}
			// Checked after the branches above, so loading the board page only arms the flag for
			// the next video URL.
			if (url.equals(Env.baseUrl + "/disk/board.php")) {
				prevOnLoadResourceUrl_boardphp = true;
			}
		}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
			// The progress overlay is created only when none is showing, so several starts before
			// a finish share one overlay.
			if(hud == null) {
				hud = KProgressHUD.create(getContext())
						.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
						.setCancellable(false)
						.setAnimationSpeed(1)
						.show(true);
			}
            prevContentUrlTmp = url;
            // Updated at every start, so the bridge's site check follows navigation, redirects
            // included.
            pageUrl = url;
			Env.log("PageStarted - Url:" + url);
            super.onPageStarted(view, url, favicon);
        }

		@Override
		public void onPageFinished(WebView view, String url) {
			if(hud != null) {
				hud.dismiss();
			}
			hud = null;
			// Calls the page's replace function after every finish, naming the bridge method the
			// page should use.
			view.loadUrl("javascript:replace('streamming', 'app.streamming')");
			view.loadUrl("javascript:replace('download', 'app.streamming')");
			super.onPageFinished(view, url);
		}

        @SuppressLint("SdCardPath")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true on every path except an intent URL without "#Intent;", so WebView never
			// loads a URL on its own; ordinary URLs are loaded again through view.loadUrl.
			if(url.contains("kakaotalk") || url.contains("kakaolink:") || url.contains("market://details?id=")) {
				Env.log("url:" + url);
				// intent: URLs open the embedded custom URL, falling back to the store page of the package
				if(url.startsWith("intent:")){
					int customUrlStartIndex = "intent:".length();
					int customUrlEndIndex = url.indexOf("#Intent;");
					Env.log("start:" + customUrlStartIndex + " end:" + customUrlEndIndex);
					if(customUrlEndIndex < 0){
						return false;
					}else{
						final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
						Env.log("customUrl:" + customUrl);
						try {
							getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
						}catch(ActivityNotFoundException e){
							final int packageStartIndex = customUrlEndIndex + "#Intent;".length();
							int packageEndIndex = url.indexOf(";end;");
							if(packageEndIndex < 0){
								packageEndIndex = url.length();
							}
							final String packageName = url.substring(packageStartIndex, packageEndIndex);
							getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						}
					}
				}
			} else if(url.contains("daumapps://")){
				// ignored
			} else if (url.contains("http://googleads") || url.contains("http://adclick")) {
				// The two listed ad-click prefixes leave the view as ACTION_VIEW intents through
				// the intent listener, and are dropped when no listener is set.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				if(onIntentFromWeb != null)
					onIntentFromWeb.onIntentFromWeb(intent);
			} else {
				view.loadUrl(url);
				Env.log("it's not a video : " + url);
			}
			return true;
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            Env.log("on received error : " + failingUrl);
            // On any load error the view steps back one history entry.
            view.goBack();
        }

    }

}
