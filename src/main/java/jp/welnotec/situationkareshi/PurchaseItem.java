package jp.welnotec.situationkareshi;

import android.view.View;

/**
 * ショップ用ボイスパックの構造
 */

public class PurchaseItem {

	public String title; // タイトル
	public String description; // 内容
	public String addon_code; // アドオンコード
	/**
	 * Stays 0 when coin_price has no entry; 0 hides the coin button.
	 */
	public int coin = 0; // コインでの値段

	public String icon; // アイコン画像ファイル名
	public String sub_icon; // サブアイコン画像ファイル名
	public String voice_name; // 音声名
	public String price; // 値段
	public boolean enabled; // 購入済みフラグ
	public String folder; // フォルダ
	public int index; // 並び順
	public String app; // アプリURL

	/**
	 * Picks the buttons shown and the action taken: 0, 1/4, 2, 3, 100/110, 996.
	 */
	public int type; // 購入区分
	public View.OnClickListener listener; // 購入ボタンのリスナ
	public View.OnClickListener preview_listener; // 試聴ボタンのリスナ
	public View.OnClickListener coin_listener; // コインでの購入ボタンのリスナ

}
