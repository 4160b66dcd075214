// 広告SDKの代わりのスタブ（stand-in）: 広告を取得も表示もしない空のビュー。
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * loadAd does nothing here, whereas the SDK's AdView requests and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
