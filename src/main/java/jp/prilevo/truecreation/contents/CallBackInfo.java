/*
 * Mutable holder: AppBehavior fills timer and arguments from attributes, ScrollView sets scroll,
 * and EventManager matches events against timer and scroll.
 */
package jp.prilevo.truecreation.contents;

/**
 * ビヘイビア・イベントの実行情報
 */
public class CallBackInfo {

	/** ビヘイビアの引数 */
	public static class Arguments {
		/** タイマー間隔(秒) */
		public String interval;
		/** ローディングダイアログの処理名 */
		public String loadingDialogId;
	}

	public Arguments arguments = new Arguments();
	/** タイマー名 */
	public String timer;
	/** バーコードリーダー */
	public String bar_reader;
	/** スクロールビューのid */
	public String scroll;
}
