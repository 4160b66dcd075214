/*
 * Exercises start-up and BookUtil against a book zip in the app's files directory, named from
 * Global.gZipPackage. Each test first calls Launch.prepare, then either writes the zip itself or
 * lets SplashActivity download it from a local server started by Launch.serve. Launch.waitDownload
 * must run after the splash is set up and before the server stops. Every splash case ends by
 * checking that the splash started MainActivity and is finishing.
 */
package jp.cyleren.kakogawafactory.ebook02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/* スプラッシュから本データのダウンロード、メイン画面へ。BookUtil の zip 読み出し */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTest {

	Context context;
	File zip;

	@Before
	public void setUp() {
		context = Launch.prepare();
		zip = new File(context.getFilesDir(), Global.gZipPackage + ".zip");
	}

	@Test
	public void startsMainScreen() throws Exception {
		// Only a zip is written and chkUpdate is left unset, so the splash is expected to go
		// straight to MainActivity.
		Files.write(zip.toPath(), Launch.zip());
		goesOnToMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	@Test
	public void downloadsBook() throws Exception {
		// Placeholder bytes that the download must replace byte for byte.
		Files.write(zip.toPath(), "old".getBytes());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// chkUpdate true asks for a download, and a successful one is expected to clear it.
		sp.edit().putBoolean("chkUpdate", true).commit();
		byte[] book = Launch.zip("2.txt", "new".getBytes());
		HttpServer server = Launch.serve(200, book);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Launch.waitDownload();
		server.stop(0);
		assertArrayEquals(book, Files.readAllBytes(zip.toPath()));
		assertFalse(sp.getBoolean("chkUpdate", true));
		goesOnToMain(splash);
	}

	// 404 や途中で切れたダウンロードは本データを残さず、更新フラグも降ろさない
	@Test
	public void failedDownloadGoesOn() throws Exception {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean("chkUpdate", true).commit();
		byte[] book = Launch.zip("2.txt", "本文".getBytes());
		// 404 is a plain error; -200 makes Launch.serve send 200 and then cut the body short.
		for (int status : new int[] { 404, -200 }) {
			HttpServer server = Launch.serve(status, book);
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Launch.waitDownload();
			server.stop(0);
			assertFalse(zip.exists());
			assertTrue(sp.getBoolean("chkUpdate", false));
			goesOnToMain(splash);
		}
		HttpServer server = Launch.serve(-200, book);
		// Calling BookUtil.getZipFile directly on a cut connection must throw IOException and
		// still leave no file behind.
		assertThrows(IOException.class, () -> BookUtil.getZipFile(Global.gZipURL));
		server.stop(0);
		assertFalse(zip.exists());
	}

	@Test
	public void readsBookZip() throws Exception {
		Cipher des = Cipher.getInstance("DES");
		// 3.txt is stored DES-encrypted with this key, and getCryptText is expected to give back
		// the plain text.
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("REPLACE_".getBytes(), "DES"));
		byte[] sound = asset("2.ogg");
		Files.write(zip.toPath(), Launch.zip("2.txt", "本文".getBytes(), "3.txt", des.doFinal("暗号".getBytes()),
				"1.png", asset("1.png"), "bg.png", asset("bg.png"), "2.ogg", sound));
		String path = zip.getPath();
		assertEquals("本文", BookUtil.getText(context, path, "2.txt"));
		assertEquals("暗号", BookUtil.getCryptText(context, path, "3.txt"));
		assertEquals(ReaderTest.PAGE1, BookUtil.getBitmap(context, path, "1.png", 1).getPixel(0, 0));
		// 9.png is not in the zip: getBitmap falls back to the background image's colour, while
		// getCryptBitmap returns null.
		assertEquals(ReaderTest.BG, BookUtil.getBitmap(context, path, "9.png", 1).getPixel(0, 0));
		assertNull(BookUtil.getCryptBitmap(context, path, "9.png"));
		File out = new File(context.getCacheDir(), "2.ogg");
		BookUtil.getBGM(path, "2.ogg", out.getPath());
		assertArrayEquals(sound, Files.readAllBytes(out.toPath()));
	}

	void goesOnToMain(Activity splash) {
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/**
	 * Reads the unmodified sample file from the app assets, for comparison with what BookUtil
	 * extracts.
	 */
	byte[] asset(String name) throws Exception {
		try (InputStream in = context.getAssets().open(name)) {
			return in.readAllBytes();
		}
	}
}
