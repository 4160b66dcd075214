/*
 * Runs the full start-up once and provides helpers shared with BookTest and ReaderTest. Order
 * matters: prepare before any activity, serve before the splash so Global.gZipURL points at the
 * local server, waitDownload after the splash is set up, and stopping the server only after that.
 */
package jp.cyleren.kakogawafactory.ebook02;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/* アプリの起動: ランチャーからスプラッシュ、本データのダウンロード、メイン画面へ進み、
 * タイトルを表示して画面を target/main.png に保存する（mvn test -Dtest=Launch） */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		Context context = prepare();
		HttpServer server = serve(200, zip("1.txt", "1ページ目".getBytes()));
		// The launcher intent makes the splash start as it would from the home screen.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		waitDownload();
		server.stop(0);

		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		System.out.println(main.getTitle());
		View decor = main.getWindow().getDecorView();
		// The decor view has its laid-out size here, and NATIVE graphics mode draws real pixels
		// into the bitmap.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/main.png");
	}

	// 音は端末の代わりにアプリのキャッシュへ書き出し、Robolectric の MediaPlayer にどの音も受け付けさせる
	static Context prepare() {
		Context context = RuntimeEnvironment.getApplication();
		// Every data source gets an empty MediaInfo, so no sound path has to be registered in
		// advance.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		Global.gExSoundPath = context.getCacheDir() + "/0.ogg";
		Global.gExBgmPath = context.getCacheDir() + "/bgm.ogg";
		return context;
	}

	// 127.0.0.1 で本データを配り、Global.gZipURL をそこへ向ける（status が負なら 200 で送り始め、途中で切る）
	static HttpServer serve(int status, byte[] body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes HttpServer use chunked encoding, so throwing after the flush
			// ends the stream without its last chunk and the client sees a broken body; a positive
			// status sends a fixed length.
			ex.sendResponseHeaders(Math.abs(status), status < 0 ? 0 : body.length);
			ex.getResponseBody().write(body);
			if (status < 0) {
				ex.getResponseBody().flush();
				throw new IOException("切断");
			}
			ex.close();
		});
		server.start();
		Global.gZipURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + Global.gZipPackage + ".zip";
		return server;
	}

	// DownloadTask の終わりを待ち、onPostExecute を走らせる
	static void waitDownload() throws Exception {
		FutureTask<Void> after = new FutureTask<>(() -> null);
		// SERIAL_EXECUTOR runs tasks one by one in order, so this empty task completes only after
		// the download queued ahead of it; get throws TimeoutException after 30 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 名前と中身の組から zip を作る
	static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			// Arguments alternate name and bytes, e.g. zip("2.txt", b) gives one entry; no
			// arguments give an empty archive, and an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String)entries[i]));
				out.write((byte[])entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}
}
