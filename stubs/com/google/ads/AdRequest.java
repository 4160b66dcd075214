// 広告SDKの代わりのスタブ（stand-in）: 広告リクエスト。中身は無い。
package com.google.ads;

public class AdRequest {
}
