/*
 * Holds the book's fixed settings and the mutable state that the activities, downloader and player
 * share through static fields. The zip paths stay empty until MainActivity.onCreate fills them
 * from the app's files directory, so any reader must run after that.
 */
package jp.cyleren.kakogawafactory.ebook02;

public class Global {

	// BOOK設定　基本設定以外は書き換えのみ可能
	// 総ページ数を基本設定に書き換え
	static int gAllPages= 149;

	// Package名 BOOK用
	public static String gZipPackage = "Book02";
	public static String gPackageName = "jp.cyleren.sumaso.book02";
	public static String gBookTitle = "面白い話";
	public static int gZipSize = 7094;

	public static final int SCALE_OFF = 0;
	public static final int SCALE_ON = 1;

/**
 * Built once at class load from gZipPackage, so changing gZipPackage later leaves this unchanged.
 */
public static String gZipURL = "http://ebook.example/pack/"+ gZipPackage + ".zip";

	// 基本設定の半分
	public static String gZipFullPath = "";
	public static String gZipPath = "";

	// ↓の部分がその本でのSDカード上のPath、基本設定と書き換えはすべきではない
	public static String gExSoundPath = "/mnt/sdcard/"+gPackageName+"/" + "0.ogg";
	public static String gExBgmPath = "/mnt/sdcard/"+gPackageName+"/" + "bgm.ogg";


	public static MyBgm gBgm;
	public static int gAnimeMode = SCALE_OFF;
	public static int gCurPage = 1;
	/**
	 * Step applied per page turn, 1 or -1, chosen by MainActivity.setPageDirection.
	 */
	public static int gAdd = 1;
	public static int gCounter = 0;
	public static Boolean gLoadCheck = false;
	public static Boolean gLoadingStatus = true;
	
	// ページジャンプ用の配列
	public static String[][] gPageName = {
			{"トップ","1"},
			{"遭難","2"},
			{"科学力","9"},
			{"会話","14"},
			{"結婚前後","20"},
			{"偉大なBBA","24"},
			{"最高の生活","28"},
			{"課題","33"},
			{"商魂","40"},
			{"神様も大変なんです","47"},
			{"気高き心","55"},
			{"汚職","60"},
			{"ビールに蛆が・・・","67"},
			{"電球の取替え","75"},
			{"費用","83"},
			{"行列をみて","91"},
			{"怒る理由","98"},
			{"言葉の裏","107"},
			{"罪なきものは","113"},
			{"募集広告","121"},
			{"迷惑な願い","127"},
			{"注文","133"},
			{"一行ネタシリーズ","136"}
		};
}
