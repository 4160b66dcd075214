/*
 * Downloads one file over HTTP into the zip path held in Global, showing a horizontal progress
 * dialog on the given activity while it runs. onPreExecute builds the dialog, and doInBackground
 * fetches the first parameter as a URI. It streams a 200 response to disk and reports each chunk's
 * byte count through publishProgress, which onProgressUpdate adds to the dialog. onPostExecute
 * clears the chkUpdate preference when a file came back, then starts MainActivity and finishes the
 * host activity whatever the outcome.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class DownloadTask extends AsyncTask<String, Integer, File> {

	private Activity mActivity;
	private ProgressDialog mProgressDialog;	


	// コンストラクタ
	DownloadTask(Activity activity){
		mActivity = activity;
	}

	// タスク開始前処理
	protected void onPreExecute() {
		// プログレスダイアログのセットアップ
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("LOAD BOOKDATA");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A placeholder maximum; doInBackground replaces it with the response's content length
		// once the headers arrive.
		mProgressDialog.setMax(1);
		mProgressDialog.show();
	}


	// タスク実行処理 このメソッドは別スレッドで実行される
	protected File doInBackground(String... params) {

		// Only the first parameter is used; if it is not a valid URI, URISyntaxException leaves
		// the result null.
		String str = params[0];
		Log.d("STR",params[0]);

		//ファイルを取得する
	    File file = null;
	    try{
	        URI uri = new URI(str); 

	        HttpClient client = new DefaultHttpClient();
	        HttpGet get = new HttpGet(uri);
	        //15秒接続タイムアウト
	        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);

	        HttpResponse response = client.execute(get);   
	        int status = response.getStatusLine().getStatusCode();

	        mProgressDialog.setMax((int) response.getEntity().getContentLength());
	        // Any status other than 200 skips writing, so file stays null and the task reports
	        // failure.
	        if(status == 200) {
	        	file = new File(Global.gZipFullPath);

		        Log.d("STR",Global.gZipFullPath);


	            // ファイルを出力
	            InputStream is = response.getEntity().getContent();
	            BufferedInputStream inputStream = new BufferedInputStream(is, 1024 * 10);
		        // Opened with append false, so an earlier download at the same path is
		        // overwritten, not extended.
		        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, false), 1024 * 10);
		        byte[] buf = new byte[1024 * 10];
		        int size = 0;
		        try {
				while(-1 != (size = inputStream.read(buf))) {
					outputStream.write(buf, 0, size);
					// Reports the size of this chunk, not a running total; onProgressUpdate does
					// the summing.
					publishProgress(size);
				}
		        outputStream.flush();
		        } finally {
	         	outputStream.close();
		        inputStream.close();
		        }
	         }
	    }catch(URISyntaxException e){
	    	e.printStackTrace();
	    }catch(ClientProtocolException e){
	    	e.printStackTrace();
	    }catch(IOException e){
	    	e.printStackTrace();
	    	//途中までのファイルは残さない
	    	if(file != null) { file.delete(); file = null; }
	    }
		
		return file;

	}

	//主にdoInBackground内で、publishProgressが呼ばれた時のコールバック
	protected void onProgressUpdate(Integer... progress) {
		// Adds the chunk size to the current value, e.g. reads of 10240 and 3000 bytes take
		// progress from 0 to 13240.
		mProgressDialog.setProgress(mProgressDialog.getProgress() + progress[0]);
	}

	protected void onPostExecute(File result) {
		// UIスレッドで実行される

		//ダウンロードできたらアップデートフラグを降ろす
		if(result != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
			SharedPreferences.Editor ed = sp.edit();
			ed.putBoolean("chkUpdate", false);
			ed.commit();
		}

		//MAINに戻る
        Intent i = new Intent(mActivity.getApplicationContext(), MainActivity.class);
        mActivity.startActivity(i);
        mActivity.finish();


		mProgressDialog.dismiss();

	}


}
