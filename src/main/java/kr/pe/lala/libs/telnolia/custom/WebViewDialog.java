/*
 * Shows a web page in a full-screen dialog over a dimmed background, using a WebViewExtends from
 * the popup_webview layout. The close button cancels the dialog. The back key first steps back
 * through the page history and cancels only when no history is left.
 */
package kr.pe.lala.libs.telnolia.custom;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import telnolia.application.lib.R;

public class WebViewDialog extends Dialog implements View.OnClickListener {

    public WebViewExtends wv;

    public WebViewDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lpWindow.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Dims whatever lies behind the dialog, with dimAmount 0.8 darkening it to 80 percent.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // 레이아웃 설정
        setContentView (R.layout.popup_webview);
        // The layout must contain wvExtends and close views, or calls on the null results here and
        // in loadUrl throw.
        wv = findViewById(R.id.wvExtends);

        findViewById(R.id.close).setOnClickListener(this);

        setTitle("DDDD");
    }

    public void loadUrl(String url) {
        Log.i("WebViewDialog", "url" + url);
        wv.loadUrl(url);
    }

    @Override
    public void show() {
        super.show();
        // The size is applied again after super.show(), copying the current window attributes so
        // only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // After this, touches outside the dialog no longer dismiss it, so closing goes through the
        // close button or the back key handler below.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean res;

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(wv.canGoBack()) wv.goBack();
                else cancel();
                // Back is always consumed here, so it never reaches the default dialog key
                // handling.
                res = true;
                break;
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }

        return res;
    }
}
