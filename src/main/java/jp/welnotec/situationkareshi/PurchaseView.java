/*
 * Shop screen for the current situation code. onCreate sizes the header and movie views and sets
 * the background. onStart builds the list by querying the addon table into PurchaseItem rows for
 * PurchaseAdapter. Button presses come back through three listener fields, which read the row
 * position from the view tag and look the item up in listView. Coin, tweet, review and link
 * purchases are recorded as addon_purchase_ flags through A_Data; refresh then reloads flags and
 * prices into the existing items, redraws the list and checks whether the type 997 bundle pack has
 * become complete. Voice previews play through one shared player, from the situation's sample
 * folder or from raw resources.
 */
package jp.welnotec.situationkareshi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Util;

public class PurchaseView extends PurchaseBaseView implements A_OnCompletionListener {

	/**
	 * get_collection_data replaces this with a new adapter on each call; refresh uses it to redraw
	 * the list.
	 */
	private PurchaseAdapter adapter; // リストビューのアダプタ
	private ListView listView = null; // リストビュー
	/**
	 * Decides whether onPause stops BGM and voice. The return button and on_item_click set it
	 * true, and onResume clears it.
	 */
	private boolean is_finish = false; // 終了フラグ
	/**
	 * A single player is shared by all previews. Each speak_voice call resets it, so a new preview
	 * cuts off the one already playing.
	 */
	private A_CustomPlayer g_voice_player = new A_CustomPlayer(); // 音声再生用プレイヤー
	/**
	 * Null until onCreate finds the view; the lifecycle methods check for null before forwarding
	 * to it.
	 */
	MovieView movie = null;

	/**
	 * --------------------------------------------------------------
	 * 
	 * @brief onCreate
	 * 
	 *        画面が作られる際に呼び出されます
	 * 
	 * @param Bundle
	 *            savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 省電力モードの阻害

		// ヘッダー部分のサイズ変更
		ImageView iv = (ImageView) findViewById(R.id.header_image);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// The header keeps a fixed aspect ratio: its height is 0.209375 of the hardware width, so
		// 640 px gives 134 px.
		param.width = A_Util.getHardwareSize(this).x;
		param.height = (int) (param.width * 0.209375f);
		iv.setLayoutParams(param);

		init_situation(); // 画面を初期化

		// create_purchase receives a one-element list holding only the current situation code.
		ArrayList<String> codes = new ArrayList<String>();
		codes.add(A_Data.get_code(this));
		create_purchase(codes);

		//対応端末の情報を作る
		movie = (MovieView) findViewById(R.id.movie_view);
		RelativeLayout.LayoutParams mparam = (RelativeLayout.LayoutParams) movie.getLayoutParams();
		mparam.width = Util.getDisplaySize(this).x;
		// The movie view height is the display width divided by 6.4, so 640 px wide gives 100 px.
		mparam.height = (int) (Util.getDisplaySize(this).x / 6.4f);
		movie.setLayoutParams(mparam);

		movie.init(this);
		movie.SetMenu(false);

	}

	/**
	 * ----------------------------------------------------------------------------
	 * 
	 * @brief init_situation
	 * 
	 *        状況ごとの画面を初期化します
	 * 
	 * @return void なし
	 */
	private void init_situation() {
		String sc = A_Data.get_code(this);
		String resource_name = "";

		// 背景画像
		View background = findViewById(R.id.background);
		// The background drawable is named from the situation code plus _haikei5. getIdentifier
		// returns 0 when no such drawable exists.
		resource_name = sc + "_haikei5";
		background.setBackgroundResource(getResources().getIdentifier(resource_name, "drawable", getPackageName())); // 背景画像をセット

	}

	/**
	 * -------------------------------------------------------------------------------------
	 * 
	 * @brief onStart
	 * 
	 *        画面が表示される際に呼び出されます
	 * 
	 * 
	 * 
	 * 
	 * @return 適切なし
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The list is rebuilt on every start, so purchase flags saved while the screen was hidden
		// show up when it returns.
		makelistView(); // リストビューを作る
		if (movie != null) {
			movie.onStart();
		}
	}

	/**
	 * -------------------------------------------------------------------------------------
	 * 
	 * @brief onStop
	 * 
	 *        画面が隠れる際に呼び出されます
	 * 
	 * 
	 * 
	 * 
	 * @return 適切なし
	 */
	@Override
	protected void onStop() {
		if (movie != null) {
			movie.onStop();
		}
		super.onStop();
	}

	// コインで購入をクリック
	private void on_click_coin(View view) {
		// The position comes from the tag PurchaseAdapter set on the button and indexes listView's
		// current items.
		final int pos = Integer.parseInt(view.getTag().toString());
		final PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(pos);
		final int coin = item.coin;

		// コインの残りを算出
		final int all_pt = A_Data.loadIntDataGB(this, "coins", 0);
		// An equal balance is enough: 50 coins buys a 50-coin item and leaves 0. Only a higher
		// price opens the full-screen NoCoinView overlay on top of the current content.
		if (coin > all_pt) {
			// コインもptも足りない場合のアラート
			NoCoinView cv = new NoCoinView(this);
			cv.init(this, coin);
			this.addContentView(cv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		} else {
			AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.shop_coin_info)
					.setMessage(String.format(getString(R.string.shop_coin_message), coin))
					.setPositiveButton(getString(R.string.shop_exchange), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// コイン消費を行う
							int remain = all_pt - coin;
							if (remain < 0)
								remain = 0;
							A_Data.saveIntDataGB(PurchaseView.this, "coins", remain);
							// アドオン購入済にする
							A_Data.saveBooleanData(PurchaseView.this, "addon_purchase_" + item.addon_code, true);
							// refresh switches the row to its bought state. coin_purchased then
							// shows the new stored balance and the confirmation.
							refresh();
							coin_purchased(item.addon_code); // 購入処理を行う
						}
					}).setNegativeButton(getString(R.string.shop_close), null).create();
			// ダイアログ再表示
			A_Util.set_dialog_center(this, dlg);
			dlg.show();
		}
	}

	// コインでの購入を行う
	private void coin_purchased(String code) {
		// Reads the balance after the deduction has been saved, so the movie view shows the
		// remaining coins.
		int all_pt = A_Data.loadIntDataGB(this, "coins", 0);
		movie.setCoin("" + all_pt);

		// アラートを表示
		AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.info_head)
				.setMessage(R.string.coin_purchased).setNegativeButton(getString(R.string.shop_close), null).create();
		// ダイアログ再表示
		A_Util.set_dialog_center(this, dlg);
		dlg.show();

		// purchased receives both the addon code and the current situation code.
		purchased(code, A_Data.get_code(this));

	}

	// コレクションデーをタベースから取得
	private void get_collection_data() {
		String scode = A_Data.get_code(this); // 状況コード

		// コイン一覧を取得
		JSONObject object_coin_data = null;
		// coin_price maps addon codes to coin costs as JSON. An empty or invalid string makes the
		// JSONObject constructor throw, which leaves object_coin_data null and every item at coin
		// 0.
		String jsonstr_coin_data = A_Data.loadStringGData(this, "coin_price", "");

		try {
			object_coin_data = new JSONObject(jsonstr_coin_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase(); // データベースを取得

		// Selects the current situation's rows with enabled = 0, shop_visible = 0 and a non-null
		// addon_code. The addon_index order of the query becomes the order of the list.
		Cursor cursor = db.rawQuery(
				"select * from addon where enabled = 0 and shop_visible = 0 and addon_code is not null and addon_type = '"
						+ scode + "' order by addon_index;", null);
		// On an empty result the cursor already counts as after the last row, so the loop is
		// skipped and the list stays empty.
		cursor.moveToFirst();

		// 一覧を作成
		List<PurchaseItem> datas = new ArrayList<PurchaseItem>();
		while (!cursor.isAfterLast()) {
			PurchaseItem it = new PurchaseItem();
			it.title = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_title))); // タイトルを追加
			it.description = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_description))); // 説明を追加
			it.voice_name = cursor.getString(cursor.getColumnIndex("voice_name")); // 音声ファイル名
			it.icon = cursor.getString(cursor.getColumnIndex("icon")); // アイコン
			Log.v("Comment", "icon:" + it.icon);

			Log.v("Comment", "coint:" + it.coin + "  type:" + it.type + "title:" + it.title);

			it.addon_code = cursor.getString(cursor.getColumnIndex("addon_code")); // アドオンコード
			it.type = cursor.getInt(cursor.getColumnIndex("purchase_type")); // 購入区分の取得
			// リスナーをセット
			it.listener = buy_click_listener;
			it.preview_listener = preview_click_listener;
			it.coin_listener = coin_click_listener;
			if (object_coin_data != null) {
				// Only addon codes present in coin_price get a coin cost. Every other code keeps
				// 0, which keeps the coin button hidden for types 0 and 996.
				if (object_coin_data.has(it.addon_code)) {
					try {
						it.coin = object_coin_data.getInt(it.addon_code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			it.index = cursor.getInt(cursor.getColumnIndex("addon_index"));
			// In situation o, an addon_index of 4 or above, except 8, gets o_shop_sub_icon_1 and
			// every other index gets o_shop_sub_icon. For example, 3 and 8 get the latter and 5
			// the former. Other situations leave sub_icon null, so the adapter uses the
			// situation's default.
			if (scode.equals("o")) {

				if (it.index >= 4 && it.index != 8)
					it.sub_icon = "o_shop_sub_icon_1";
				else {
					it.sub_icon = "o_shop_sub_icon";
				}
			} else {
				it.sub_icon = null;
			}
			// Price and purchased flag come from saved data keyed by the addon code, not from the
			// database.
			it.price = A_Data.loadStringData(this, "addon_price_" + it.addon_code);
			it.enabled = A_Data.loadBooleanData(this, "addon_purchase_" + it.addon_code, false); // 購入済みフラグをセット
			Log.v("Comment", "addon_purchase_" + it.addon_code + "  " + it.enabled);
			it.app = cursor.getString(cursor.getColumnIndex(getString(R.string.tb_app_url))); // アプリを追加

			datas.add(it); // 一覧に追加
			cursor.moveToNext();
		}
		// The cursor and database can close here because every needed value has already been
		// copied into the items.
		cursor.close(); // カーソルを閉じる
		db.close();

		// A fresh adapter replaces the previous one on every call, including the call from
		// check_complete_addon.
		adapter = new PurchaseAdapter(this, 0, datas); // アダプタ作成
		listView.setAdapter(adapter); // リストビューに一覧をセット

	}

	/**
	 * ---------------------------------------------------------
	 * 
	 * @brief makelistView
	 * 
	 *        項目のリストを作ります
	 * 
	 * @param なし
	 * @return void なし
	 */
	private void makelistView() {
		// The list must be looked up before get_collection_data runs, since that method sets the
		// adapter on listView.
		listView = (ListView) findViewById(R.id.purchase_view);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		// Lets the buttons inside the rows take focus and receive their own clicks.
		listView.setItemsCanFocus(true);
		listView.setSelected(true);
		get_collection_data();
	}

	/**
	 * -------------------------------------------------------------------------------------
	 * 
	 * @brief onPause
	 * 
	 *        画面を放棄する際に呼び出されます BGM再生の一時停止を行います
	 * 
	 * @param なし
	 * @return void なし
	 */
	@Override
	public void onPause() {
		if (movie != null) {
			movie.onPause();
		}
		// The flag flips on every pause. A pause with it false stops BGM and voice and sets it
		// true; a pause with it true skips the stop and clears it. onResume clears it again.
		if (!is_finish) {
			BGM_Controller.stop_bgm(this);
			g_voice_player.stop();
		}
		is_finish = !is_finish;
		super.onPause();

	}

	/**
	 * * -------------------------------------------------------------------------------------
	 * 
	 * @brief onResume
	 * 
	 *        画面が再開される際に呼び出されます BGMの再生を行います
	 * 
	 * @param なし
	 * @return void なし
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag here means the next pause stops BGM and voice again.
		is_finish = false;
		BGM_Controller.start_bgm(this);
		if (movie != null) {
			movie.onResume();
		}
	}

	/**
	 * * -------------------------------------------------------------------------------------
	 * 
	 * @brief on_click_menu_return
	 * 
	 *        メニューへ戻るボタンを押す
	 * @return 適切なし
	 */
	public void on_click_menu_return(View view) {
		// Setting the flag before finish makes the following onPause skip stopping BGM; the voice
		// is stopped here directly.
		is_finish = true;
		g_voice_player.stop();
		this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/* --------------------- 音声関連の処理 ---------------------- */

	/**
	 * ---------------------------------------------------------
	 * 
	 * @brief speak_voice
	 * 
	 *        音ファイルを再生します
	 * 
	 * @param String
	 *            音声ファイル名
	 * @param boolean リスナを登録するかのフラグ
	 * @param int 再生終了後に呼び出されるリスナを呼び出すまでの遅延時間(ミリ秒)
	 * @param int 管理用のtag情報
	 * @param boolean 再生開始フラグ(trueの場合は再生)
	 * @return void なし
	 */

	public void speak_voice(String file_name, boolean set_lister, int wait_msec, int file_tag, boolean play) {
		try {

			// sampleフォルダ検索
			String path = this.getFilesDir().getPath();
			String code = A_Data.get_code(this);
			// Looks first for <files dir>/situation_<code>/sample/<name>.mp3. For example, code a
			// and name v1 give .../situation_a/sample/v1.mp3.
			path = path + "/situation_" + code + "/sample/";
			if (A_File.returnFile(path + file_name + ".mp3")) {
				// sampleフォルダにファイルが存在した
				FileInputStream fi = new FileInputStream(path + file_name + ".mp3");
				// reset clears the previous clip from the shared player before the new source is
				// set.
				g_voice_player.reset();
				g_voice_player.setDataSource(fi.getFD());
				g_voice_player.prepare();
				fi.close();
			} else {
				// rawリソースから読み込む
				int resource_id = this.getResources().getIdentifier(file_name, "raw", getPackageName());
				final Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + resource_id);
				g_voice_player.reset();
				g_voice_player.setDataSource(this, uri);
				g_voice_player.prepare();
			}
			// Playback always starts from the beginning and never loops. The tag and delay are
			// stored for the completion listener.
			g_voice_player.seekTo(0);
			g_voice_player.setVolume(1, 1);
			g_voice_player.setLooping(false);
			g_voice_player.setTag(file_tag);
			g_voice_player.setDelayTime(wait_msec);
			// With set_lister true, onCustomCompletion is called when playback ends; previews pass
			// false.
			if (set_lister) {
				// 再生終了をリスニング
				g_voice_player.setListener(this);
			} else {
				g_voice_player.setListener(null); // 再生終了をリスニングしない
			}
			if (play) {
				// プレイを開始
				g_voice_player.start();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * -------------------------------------------------------- * @brief onCustomCompletion
	 * 
	 *        カスタムプレイヤーで終了時に呼び出されるリスナ
	 * @param int 再生終了時的ID
	 * @return void なし
	 */
	@Override
	public void onCustomCompletion(int tag) {

	}

	/**
	 * -------------------------------------------------------- * @brief refresh
	 * 
	 *        画面を更新します
	 * @return void なし
	 */
	@Override
	public void refresh() {
		// Updates the existing item objects in place from saved data instead of querying again, so
		// bought items stay in the list until it is rebuilt.
		for (int i = 0; i < listView.getCount(); i++) {
			PurchaseItem it = (PurchaseItem) listView.getItemAtPosition(i);
			it.enabled = A_Data.loadBooleanData(this, "addon_purchase_" + it.addon_code, false);
			it.price = A_Data.loadStringData(this, "addon_price_" + it.addon_code);

		}
		// notifyDataSetChanged makes the adapter redraw its rows with the new flags and prices.
		adapter.notifyDataSetChanged();
		// Every refresh also checks whether the bundle pack has just become complete.
		check_997();

	}

	// 購入ボタンのリスナ
	View.OnClickListener buy_click_listener = new View.OnClickListener() {
		public void onClick(View view) {
			PurchaseView.this.on_item_click(view);
		}
	};

	// コインでの購入ボタンのリスナ
	View.OnClickListener coin_click_listener = new View.OnClickListener() {
		public void onClick(View view) {
			PurchaseView.this.on_click_coin(view);
		}
	};

	// 試聴ボタンのリスナ
	View.OnClickListener preview_click_listener = new View.OnClickListener() {
		public void onClick(View view) {
			PurchaseView.this.on_preview_click(view);
		}
	};

	/**
	 * * -------------------------------------------------------------------------------------
	 * 
	 * @brief on_preview_click
	 * 
	 *        試聴ボタンをクリックした際に呼び出されます
	 * 
	 * 
	 * @return 適切なし
	 */
	public void on_preview_click(View view) {
		int pos = Integer.parseInt(view.getTag().toString());
		PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(pos);
		// Previews play with no completion listener, no delay and tag 0.
		speak_voice(item.voice_name, false, 0, 0, true);
	}

	/**
	 * * -------------------------------------------------------------------------------------
	 * 
	 * @brief on_item_click
	 * 
	 *        購入ボタンをクリックした際に呼び出されます
	 * 
	 * 
	 * @return 適切なし
	 */
	public void on_item_click(View view) {
		// 購入処理を行う
		this.is_finish = true; // 終了フラグをOn

		// The position tag was set by PurchaseAdapter on the buy button.
		int pos = Integer.parseInt(view.getTag().toString());
		PurchaseItem item = (PurchaseItem) listView.getItemAtPosition(pos);

		// Dispatch by purchase type: 0 goes to the in-app purchase and 1 and 4 to the tweet
		// dialog. 2 goes to the review dialog, 3 to the link dialog, and 100 and 110 open the app
		// URL. Any other type does nothing here.
		if (item.type == 0) {
			// 購入処理を行う
			on_app_purchase(item.addon_code);
		} else if (item.type == 1 || item.type == 4) {
			// ツイッターで購入を行う
			tweet_alert(item.addon_code);
		} else if (item.type == 2) {
			// レビュー
			review_alert(item.addon_code);
		} else if (item.type == 3) {
			// チェック
			check_alert(item.addon_code, item.app);

		} else if (item.type == 100 || item.type == 110) {
			// 他アプリへの連携を行う
			app_colabo(item.index, item.app);
		}
	}

	// ------------------------------------- -----------------------
	// Twitter連携
	// ---------------------------------------------------------

	private void tweet_alert(final String code) {
		String sc = A_Data.get_code(this);
		int title_id;
		int desc_id;
		// Situation j uses fixed strings, with the description chosen by code: j5 or its
		// voicepack5 id, j6 or its voicepack6 id, otherwise a shared one. Other situations build
		// string names from the situation code.
		if (sc.equals("j")) {
			title_id = R.string.twitter_mini_drama_title_j;
			if (code.equals("j5") || code.equals("situationkareshi.j.voicepack5"))
				desc_id = R.string.twitter_mini_drama_description_j_0;
			else if (code.equals("j6") || code.equals("situationkareshi.j.voicepack6"))
				desc_id = R.string.twitter_mini_drama_description_j_1;
			else
				desc_id = R.string.twitter_mini_drama_description_a;
		} else {
			title_id = getResources().getIdentifier("twitter_mini_drama_title_" + sc, "string", getPackageName()); // タイトルを取得
			desc_id = getResources().getIdentifier("twitter_mini_drama_description_" + sc, "string", getPackageName()); // 内容を取得
		}
		AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(title_id).setMessage(desc_id)
				.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the send button continues; cancel just closes the dialog.
						goto_tweet(code);
					}
				}).setNegativeButton(getString(R.string.cancel), null).create();

		// ダイアログ再表示
		A_Util.set_dialog_center(this, dlg);
		dlg.show();
	}

	// ツイッターを開く
	public void goto_tweet(String code) {
		String sc = A_Data.get_code(this);
		int message_id;
		if (sc.equals("j")) {
			// In situation j, only the exact code j5 selects message j_0, and every other code
			// selects j_1.
			if (code.equals("j5"))
				message_id = R.string.twitter_mini_drama_message_j_0;
			else {
				message_id = R.string.twitter_mini_drama_message_j_1;
			}
		} else {
			String message_key;
			message_key = "twitter_mini_drama_message_" + sc;
			message_id = getResources().getIdentifier(message_key, "string", getPackageName()); // メッセージを取得
			// In situation o, codes o8 and o9 replace the name-based message with their own
			// strings.
			if (sc.equals("o")) {
				if (code.equals("o8")) {
					message_id = R.string.twitter_mini_drama_message_o_0;
				} else if (code.equals("o9")) {
					message_id = R.string.twitter_mini_drama_message_o_1;
				}
			}
		}
		// The message is followed by one space and the google_japan_url string.
		String message = getString(message_id) + " " + getString(R.string.google_japan_url);
		// The flag is saved before the share screen starts, so it holds whatever the user then
		// does there.
		A_Data.saveBooleanData(this, "addon_purchase_" + code, true); // ツイッターモードの場合は、繋がった時点で購入とする
		Intent intent = new Intent(Intent.ACTION_SEND); // アクションはSEND
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setType("text/plain"); // タイプを設定

		// Activityの呼び出し
		this.startActivity(intent);
		// refresh redraws the row as bought and runs the bundle check.
		refresh();
	}

	/**
	 * =========================================================================================
	 * 
	 * @brief app_colabo
	 * 
	 *        他アプリへ連携します。
	 * 
	 * @param int 状況ごとのアプリ順序ID
	 * @return 適切なし
	 */
	public void app_colabo(int app_id, String app_url) {
		// 他アプリを実行する
		goto_app(app_url); // アプリのURLへ飛ぶ
	}

	private void goto_app(String url) {

		// The url comes from the addon's app column. The result for request 999 reaches only the
		// pass-through onActivityResult.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivityForResult(intent, 999);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	// ---------------------- 各種アラート出力
	// -----------------------------------

	private void review_alert(final String addon_code) {
		String sc = A_Data.get_code(this);
		int message_id;
		// The message is looked up by the name review_ plus the situation code.
		message_id = getResources().getIdentifier("review_" + sc, "string", getPackageName());
		Log.v("Comment", "review_" + sc);

		AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.please_review_title)
				.setMessage(message_id).setPositiveButton(getString(R.string.review_send), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goto_review(addon_code);

					}
				}).setNegativeButton(getString(R.string.cancel), null).create();

		// ダイアログ再表示
		A_Util.set_dialog_center(this, dlg);
		dlg.show();
	}

	// レビューを開く
	public void goto_review(String code) {
		A_Data.saveBooleanData(this, "addon_purchase_" + code, true); // レビューを開いた時点で購入とする
		Intent myIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.example.voiceapp"));
		startActivity(myIntent);
		// Same order as the tweet path: flag saved, store page opened, then the list refreshed.
		refresh();
	}

	private void check_alert(final String addon_code, final String url) {
		String sc = A_Data.get_code(this);
		int message_id;
		// The link dialog reuses the situation's review_ message under its own title and button.
		message_id = getResources().getIdentifier("review_" + sc, "string", getPackageName());
		Log.v("Comment", "review_" + sc);

		AlertDialog dlg = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.check_title)
				.setMessage(message_id).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goto_check(addon_code, url);

					}
				}).setNegativeButton(getString(R.string.cancel), null).create();

		// ダイアログ再表示
		A_Util.set_dialog_center(this, dlg);
		dlg.show();
	}

	// URLを開く
	public void goto_check(String code, String url) {
		A_Data.saveBooleanData(this, "addon_purchase_" + code, true); // URLを開いた時点で購入とする

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		// refresh shows the item as bought after the link opens.
		refresh();
	}

	@Override
	public void onDestroy() {
		// シーン進行のために強制的にガベージコレクタを呼び出す
		System.gc();
		super.onDestroy();
	}

	// バンドルパックのコードを取得する
	private void check_997() {

		// Finds the situation's addon with purchase_type 997, the bundle pack.
		String scode = A_Data.get_code(this);
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		String sql = "select addon_code from addon where purchase_type = 997"
				+ " and addon_type = '" + scode + "'";
		Cursor c = db.rawQuery(sql, null);

		c.moveToFirst();
		// Stays null when the query returns no row, which ends the check below.
		String addon_code = null;

		while (!c.isAfterLast()) {
			addon_code = c.getString(c.getColumnIndex("addon_code"));
			// Only the first matching row is read.
			break;
		}

		c.close();
		db.close();

		// addon_codeが無い場合は処理を抜ける
		if (addon_code == null) {
			return;
		} else {
			// A pack that is already flagged purchased needs no further check.
			boolean complete = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			if (complete) {
				return;
			}
		}
		// ここから完了扱いのチェックを行う
		check_complete_addon(addon_code);
	}

	// バンドルパックが完了扱いかどうかのチェックを行う
	private void check_complete_addon(String pack_code) {
		String scode = A_Data.get_code(this);

		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// Covers the situation's visible type 0 addons only.
		String sql = "select addon_code from addon where shop_visible = 0 and purchase_type = " + 0
				+ " and addon_type = '" + scode + "'";
		Cursor c = db.rawQuery(sql, null);

		c.moveToFirst();
		int purchased = 0;
		int sum = 0;

		while (!c.isAfterLast()) {
			String code = c.getString(c.getColumnIndex("addon_code"));
			if (A_Data.loadBooleanData(this, "addon_purchase_" + code, false)) {
				purchased++;
			}
			// The pack completes only when every one of at least one addon is bought. For example,
			// 3 of 3 completes, while 2 of 3 or 0 of 0 does not.
			sum++;
			c.moveToNext();
		}

		c.close();
		db.close();

		// 全て購入済みの場合
		if (purchased > 0 && purchased == sum) {
			// 完了扱いにする
			A_Data.saveBooleanData(this, "addon_purchase_" + pack_code, true);
			// コンプリートメッセージ
			A_Util.tiny_alert(this, getString(R.string.complete_title),
					getString(R.string.purchase_complete_message));
			// After the pack is flagged and the message shown, the list is rebuilt from the
			// database.
			get_collection_data();
		}
	}

}
