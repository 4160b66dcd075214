// 広告SDKの代わりのスタブ（stand-in）: バナーの大きさの名前だけを持つ。
package com.google.ads;

public class AdSize {

	/**
	 * Unlike the SDK's 320x50 banner, this BANNER carries no size.
	 */
	public static final AdSize BANNER = new AdSize();
}
