/*
 * Decides at startup whether the book archive must be downloaded. It reads the default shared
 * preferences, sets up a full-screen window, and stores the archive paths in Global's shared
 * static fields. If the chkUpdate preference is set, it deletes the archive first. It then starts
 * a DownloadTask, or opens MainActivity and finishes.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// preference の読み込み
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getBaseContext() );
		
		// 全画面表示するかどうかの設定
		if ( sp.getBoolean("chkFullScreen", true ) ) {
			// requestWindowFeature must run before setContentView, or Android throws; only the
			// title bar depends on chkFullScreen.
			requestWindowFeature(Window.FEATURE_NO_TITLE);			// タイトルを非表示
		}
		Window window = getWindow();
		// The full-screen flag is added whatever the preference says.
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);
		
		Global.gZipFullPath = getApplication().getFilesDir().getAbsolutePath() + "/" + Global.gZipPackage + ".zip";
		Log.d("ZIP", Global.gZipFullPath);
	    Global.gZipPath =  getApplication().getFilesDir().getAbsolutePath() + "/" ;
		
		// When chkUpdate is on (its default is off), the archive is removed so that the check
		// below fetches a fresh copy.
		Boolean bln = sp.getBoolean("chkUpdate", false);
		if ( bln ) {
			File fl = new File(Global.gZipFullPath);
			if ( fl.exists() ) {
				fl.delete();
			}
		}
		
		// 本データが無ければダウンロード（終わると DownloadTask がメイン画面へ進む）
		if ( !new File(Global.gZipFullPath).exists() ) {
			// The task receives this activity, which stays open, and the return skips the
			// MainActivity start below.
			new DownloadTask(this).execute(Global.gZipURL);
			return;
		}

		// メイン画面
		Intent i = new Intent(getApplication(), MainActivity.class);
		startActivity(i);
		// Finishing removes the splash from the back stack, so Back from MainActivity does not
		// come back here.
		finish();
	}
}
