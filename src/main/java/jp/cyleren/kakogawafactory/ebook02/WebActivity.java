/*
 * Shows one remote page full screen in a WebView built in code rather than from a layout.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

public class WebActivity extends Activity {

	Display disp;
	ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// WebView構築
		requestWindowFeature(Window.FEATURE_NO_TITLE);			// タイトルを非表示
		// FEATURE_NO_TITLE is requested before setContentView, as Android requires.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		WebView webview = new WebView(this);
		setContentView(webview);
		webview.loadUrl("http://site.example/index.html");
	}

	/**
	 * Opens MainActivity when run, without finishing this activity; nothing in this class
	 * schedules it.
	 */
	class splashHandler implements Runnable {
		public void run() {
			Intent i = new Intent(getApplication(), MainActivity.class);
			startActivity(i);
		}
	}

}
