/*
 * Drives MainActivity under Robolectric through dispatched touches, menu actions and activity
 * results, then checks the title "面白い話 page/149", the top-left pixel of img1, view visibility and
 * the MediaPlayers created. Launch.prepare runs before each test, and a create listener records
 * every player, so a test can count which players are started and looping.
 */
package jp.cyleren.kakogawafactory.ebook02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/* 読書画面（MainActivity）の仕事: ページ送り、ページの記憶、テキスト、音楽、設定、ジャンプ、Web */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	// 本のサンプル画像の色（assets の 1.png、2.png、bg.png）
	static final int PAGE1 = 0xFFFDD835, PAGE2 = 0xFFF4511E, BG = 0xFF9E9E9E;

	/**
	 * Default preferences the activity reads and writes; tests preset keys such as
	 * chkPageDirection and read back currnetPage, spelled as stored.
	 */
	SharedPreferences sp;
	/**
	 * Every MediaPlayer created during the test, in creation order, so the last one is the newest.
	 */
	List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		sp = PreferenceManager.getDefaultSharedPreferences(Launch.prepare());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);	// 端末と同じ状態の決まり
		});
	}

	@Test
	public void showsFirstPage() {
		MainActivity a = start();
		shows(a, 1, PAGE1);
		// Page 1 shows the web link and hides the text view.
		assertEquals(View.VISIBLE, a.findViewById(R.id.web).getVisibility());
		assertEquals(View.GONE, a.txtv.getVisibility());
	}

	@Test
	public void remembersPage() {
		// The controller is kept so the first instance can be paused, stopped and destroyed before
		// a new one checks that page 2 was kept.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		tap(c.get(), c.get().findViewById(R.id.LeftBtn));
		c.pause().stop().destroy();
		shows(start(), 2, PAGE2);
	}

	@Test
	public void turnsPages() {
		MainActivity a = start();
		// With the default direction, LeftBtn moves forward and RightBtn back.
		tap(a, a.findViewById(R.id.LeftBtn));
		shows(a, 2, PAGE2);
		assertEquals("2ページ目の文です。", a.txtv.getText().toString().trim());
		assertEquals(View.GONE, a.findViewById(R.id.web).getVisibility());
		tap(a, a.findViewById(R.id.RightBtn));
		shows(a, 1, PAGE1);
		touch(a, 100, 200, 200, 200);		// 右へスワイプ: 進む
		shows(a, 2, PAGE2);
		touch(a, 200, 200, 100, 200);		// 左へスワイプ: 戻る
		shows(a, 1, PAGE1);
		touch(a, 10, 390, 10, 390);		// 下部の左端: 進む
		shows(a, 2, PAGE2);
		touch(a, 310, 390, 310, 390);		// 下部の右端: 戻る
		shows(a, 1, PAGE1);
	}

	@Test
	public void tapTogglesText() {
		MainActivity a = start();
		tap(a, a.findViewById(R.id.LeftBtn));
		assertEquals(View.VISIBLE, a.txtv.getVisibility());
		// A still touch at mid-screen toggles the text; each call flips it.
		touch(a, 160, 200, 160, 200);
		assertEquals(View.GONE, a.txtv.getVisibility());
		touch(a, 160, 200, 160, 200);
		assertEquals(View.VISIBLE, a.txtv.getVisibility());
	}

	@Test
	public void playsMusic() {
		MainActivity a = start();
		assertEquals(1, playing(true));
		MediaPlayer bgm = players.stream().filter(MediaPlayer::isLooping).findFirst().get();
		assertEquals(DataSource.toDataSource(Global.gExBgmPath), shadowOf(bgm).getDataSource());	// 書き出した BGM
		tap(a, a.findViewById(R.id.LeftBtn));		// 2.ogg がある
		assertEquals(1, playing(false));
		tap(a, a.findViewById(R.id.LeftBtn));		// 3.ogg は無い
		// With no 3.ogg, the newest player is never started and stays IDLE.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(players.get(players.size() - 1)).getState());
	}

	@Test
	public void appliesSettings() {
		MainActivity a = start();
		ShadowActivity.IntentForResult r = menu(a, 1);
		assertEquals(MyPreferenceActivity.class.getName(), r.intent.getComponent().getClassName());
		MyPreferenceActivity p = Robolectric.buildActivity(MyPreferenceActivity.class, r.intent).setup().get();
		// The settings screen has six preferences; three of them are switched off before
		// returning.
		assertEquals(6, p.getPreferenceScreen().getPreferenceCount());
		for (String key : new String[] { "chkShowButton", "chkPageDirection", "chkBgm" }) {
			((CheckBoxPreference)p.findPreference(key)).setChecked(false);
		}
		// Even a cancelled result is expected to make the activity reread the settings: buttons
		// hide, gAdd becomes -1 and no player is left started.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.LeftBtn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.RightBtn).getVisibility());
		// -1 matches the off direction seen in pageRules, where LeftBtn goes from page 3 to 2.
		assertEquals(-1, Global.gAdd);
		assertEquals(0, playing(true) + playing(false));
	}

	@Test
	public void opensWebPage() {
		MainActivity a = start();
		tap(a, a.findViewById(R.id.web));
		// Tapping the web view starts WebActivity, whose WebView is the first child of the content
		// view.
		WebActivity w = Robolectric.buildActivity(WebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		WebView web = (WebView)((ViewGroup)w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://site.example/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void jumpsToChapter() {
		MainActivity a = start();
		ShadowActivity.IntentForResult r = menu(a, 0);
		PageList list = Robolectric.buildActivity(PageList.class, r.intent).setup().get();
		ListView lv = (ListView)list.findViewById(R.id.ListView01);
		assertEquals("会話", lv.getItemAtPosition(3));
		// Row 3 is "会話", whose entry points to page 14; PageList only sets Global.gCurPage, and
		// the result call makes MainActivity show and save it.
		lv.performItemClick(null, 3, 3);
		assertTrue(list.isFinishing());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("面白い話 14/149", a.getTitle());
		assertEquals(14, sp.getInt("currnetPage", 0));
	}

	// 最初と最後で折り返し、逆方向の設定、背景画像なしの設定
	@Test
	public void pageRules() {
		MainActivity a = start();
		tap(a, a.findViewById(R.id.RightBtn));
		// RightBtn on page 1 wraps to the last page, 149, with a toast, and LeftBtn there wraps
		// back to 1.
		shows(a, 149, BG);
		assertEquals("LAST PAGE", ShadowToast.getTextOfLatestToast());
		tap(a, a.findViewById(R.id.LeftBtn));
		shows(a, 1, PAGE1);
		assertEquals("FIRST PAGE", ShadowToast.getTextOfLatestToast());

		// With the direction off and no background images, starting from page 3, LeftBtn goes back
		// to 2 and both pages show the background colour.
		sp.edit().putBoolean("chkPageDirection", false).putBoolean("chkBgImage", false).putInt("currnetPage", 3).commit();
		MainActivity b = start();
		shows(b, 3, BG);
		tap(b, b.findViewById(R.id.LeftBtn));
		shows(b, 2, BG);
	}

	MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void shows(MainActivity a, int page, int color) {
		assertEquals("面白い話 " + page + "/149", a.getTitle());
		assertEquals(color, ((BitmapDrawable)a.img1.getDrawable()).getBitmap().getPixel(0, 0));
	}

	long playing(boolean looping) {
		// Counts players in STARTED whose looping flag matches, e.g. 1 for the BGM alone.
		return players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED && p.isLooping() == looping).count();
	}

	// メニュー項目を選び、始まった画面を返す
	ShadowActivity.IntentForResult menu(MainActivity a, int id) {
		// The menu is opened and idled before the item is performed, and the item id is expected
		// to be the request code.
		a.openOptionsMenu();
		idle();
		shadowOf(a).getOptionsMenu().performIdentifierAction(id, 0);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(id, r.requestCode);
		return r;
	}

	// 指がビューの真ん中に触れて離れる
	void tap(Activity a, View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		touch(a, xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2, xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2);
	}

	// 画面を (x1, y1) で押し、(x2, y2) で離す
	void touch(Activity a, float x1, float y1, float x2, float y2) {
		// Down and up share one down time and are 100 ms apart; idling afterwards runs whatever
		// the touch posted.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/**
	 * Runs every task queued on the main looper so posted UI work finishes before asserting.
	 */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
