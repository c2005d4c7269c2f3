/*
 * Scene that shows a character face over a base image scaled to the screen, a strip of mode tiles
 * along the top, and bottom buttons for the mode picker, back and voice, plus a link button for
 * some codes. The code read from A_Data chooses every asset name, the tile count and the
 * voice_collection_<code> table. The stored "selected_mode" chooses the tile, the face and the
 * voice rows. Pressing the voice button picks a row at random, plays it through the activity,
 * swaps the face layers and disables the buttons until stop_voice re-enables them. Sprite swaps
 * and button rebuilds are queued on the update thread.
 */
package jp.welnotec.situationkareshi;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class BinetsuMainScene extends KeyListenScene implements ButtonSprite.OnClickListener {
	private MainActivity g_activity;

	private Sprite base, front_end;
	/**
	 * Scale from the 640x1136 design layout to the camera, set in set_base and used to size every
	 * sprite afterwards.
	 */
	float base_per = 1f;
	private Sprite face_sprite;
	private Sprite over_face;

	private AnimatedSprite fever;
	/**
	 * Read from A_Data in init, then used as the prefix of each asset name and as the suffix of
	 * the database table name.
	 */
	private String g_code = "a";
	/**
	 * True only for codes y, z, aa, ab and ac; it adds the link button (tag 2003) and opens the
	 * picker when the scene starts.
	 */
	private boolean is_admobe = false;
	/**
	 * Row position picked by the previous speak_voice call, kept so the next pick can avoid
	 * repeating it.
	 */
	private int before_point = 0;
	/**
	 * Counts speak_voice calls modulo 20.
	 */
	private int random_count = 0;

	public BinetsuMainScene(MultiSceneActivity sceneActivity) {
		super(sceneActivity);

		// Must be set before init, which reads stored data and calls the activity through this
		// field.
		g_activity= (MainActivity) sceneActivity;

		this.init();
		// bgmスタート
		boolean bgm_flag = A_Data.loadBooleanData(g_activity,"bgm_on_off",true);
		if( bgm_flag ) g_activity.bgm_start("slight_fever_bgm",true);
	}

	@Override
	public void prepareSoundAndMusic() {

	}

	@Override
	public void init() {
		random_count = 0;
		g_code = A_Data.get_code(g_activity);
		if(g_code.equals("y")||
				g_code.equals("z")||
				g_code.equals("aa")||
				g_code.equals("ab")||
				g_code.equals("ac")
				){
			is_admobe = true;
		}

		set_base();
		init_button_sprite();

		// The white cover is attached last, so it sits above everything; it fades from opaque to
		// clear over one second to reveal the scene.
		frontend_appear();

		if( is_admobe ) g_activity.show_picker();


	}


	private void set_base() {
		base = getBaseActivity().getResourceUtil().getSprite("trans.png");
		attachChild(base);

		// The larger ratio is used so the base covers the whole camera. For example, a 720x1280
		// camera gives 1.125 and about 1.127, so the base becomes about 721x1280 and its extra
		// width runs off the right edge.
		float wid_per = MainActivity.camera_width / 640f;
		float hei_per = MainActivity.camera_height / 1136f;
		base_per = (wid_per > hei_per )?wid_per : hei_per;
		base.setWidth(base_per * 640f);
		base.setHeight(base_per * 1136f);
		base.setX(0);
		// Centres the base vertically; the offset is zero whenever the height ratio wins.
		base.setY((MainActivity.camera_height - base.getHeight()) * 0.5f );

		int selected = A_Data.loadIntData(g_activity,"selected_mode",0);
		String fever_name = g_code + "_voicepack.png";
		String service = getBaseActivity().getString(R.string.tb_serifu);
		// An English build, detected through the tb_serifu string, uses the "_e_" variant of the
		// strip sheet.
		if(service.equals("english")){
			fever_name = g_code  + "_e_voicepack.png";
		}

		// Tile count passed with the strip sheet for each code; codes not listed keep 1.
		int max_area = 1;
		if( g_code.equals("a" )||
				g_code.equals("b" )){
			max_area = 5;
		}else if( g_code.equals("c" )){
			max_area = 11;
		}else if( g_code.equals("d" )){
			max_area = 10;
		}else if( g_code.equals("e" )){
			max_area = 9;
		}else if( g_code.equals("f" )){
			max_area = 6;
		}else if( g_code.equals("g" )){
			max_area = 7;
		}else if( g_code.equals("h" )){
			max_area = 6;
		}else if( g_code.equals("i" )){
			max_area = 7;
		}else if( g_code.equals("j" )){
			max_area = 8;
		}else if( g_code.equals("k" )||
				g_code.equals("l" )||
				g_code.equals("m" )){
			max_area = 4;
		}else if( g_code.equals("n" )){
			max_area = 9;
		}else if( g_code.equals("o" )){
			max_area = 8;
		}else if( g_code.equals("p" )||
				g_code.equals("q" )||
				g_code.equals("r" )){
			max_area = 4;
		}else if( g_code.equals("s" )||
				g_code.equals("t" )||
				g_code.equals("u" )||
				g_code.equals("w" )||
				g_code.equals("x" )){
			max_area = 8;
		}else if( g_code.equals("y" )){
			max_area = 3;
		}else if( g_code.equals("z" )||
				g_code.equals("aa" )||
				g_code.equals("ab" )){
			max_area = 2;
		}else if( g_code.equals("ac" )){
			max_area = 3;

		}else if( g_code.equals("ad" )){
			max_area = 8;
		}else if( g_code.equals("ae" )){
			max_area = 14;
		}else if( g_code.equals("af" )){
			max_area = 6;
		}else if( g_code.equals("ag" )){
			max_area = 12;
		}else if( g_code.equals("ah" )){
			max_area = 6;
		}else if( g_code.equals("ai" )){
			max_area = 5;
		}else if( g_code.equals("aj" )||
				g_code.equals("ak" ) ){
			max_area = 8;
		}else if( g_code.equals("al" )){
			max_area = 12;
		}else if( g_code.equals("am" )){
			max_area = 7;
		}


		fever = getBaseActivity().getResourceUtil().getAnimatedSprite(fever_name,1,max_area);
		// A stored mode outside this code's tiles falls back to 0 and is saved. For example, a
		// saved 7 with code y, which has 3 tiles, becomes 0.
		if(max_area <= selected){
			selected = 0;
			A_Data.saveIntData(g_activity,"selected_mode",0);
		}
		attachChild(fever);
		fever.setWidth(base_per * 640f);
		fever.setHeight(base_per * 35f);
		fever.setX(0);
		fever.setY(base_per * 4f);

		// Shows the face and the strip tile for the current mode.
		change_fever(selected);


	}

	private void init_button_sprite() {
		int selected = A_Data.loadIntData(g_activity, "selected_mode", 0);
		String center_name = g_code + "_situation_center.png";
		String center_name_on = g_code + "_situation_center_on.png";
		String talk_name = g_code + "_situation_talk.png";
		String talk_name_on = g_code + "_situation_talk_on.png";

		// Code o uses other images: modes 4 and up get the alternate centre image, and modes 1 and
		// 5 get the touch image. set_center_button and set_talk_button apply the same rule.
		if(g_code.equals("o")) {
			if( selected >= 4){
				center_name = g_code + "_situation_center_1.png";
				center_name_on = g_code + "_situation_center_1_on.png";
			};

			if(selected == 1 || selected == 5 ){
				talk_name = g_code + "_situation_touch.png";
				talk_name_on = g_code + "_situation_touch_on.png";
			}
		}

		// max_per is the smaller of 1 and camera_width / base width, so it only shrinks buttons
		// when the base overflows the width. The 720x1280 example gives about 0.9985.
		float max_per = 1f;
		float wide_per = MainActivity.camera_width / base.getWidth();
		max_per = ( wide_per > max_per )?max_per:wide_per;

		ButtonSprite button = getBaseActivity().getResourceUtil().getButtonSprite(center_name,center_name_on);
		attachChild(button);
		// Tags 2000 to 2003 identify the centre, back, talk and link buttons; onClick and the
		// enable and disable methods find the buttons by these tags.
		button.setTag(2000);
		button.setWidth(button.getWidth() * base_per * max_per);
		button.setHeight(button.getHeight() * base_per * max_per);
		button.setX((MainActivity.camera_width - button.getWidth() * max_per) / 2);
		button.setY(MainActivity.camera_height - button.getHeight() * max_per - 0f);
		button.setOnClickListener(this);
		registerTouchArea(button);

		button = getBaseActivity().getResourceUtil().getButtonSprite(g_code + "_situation_back.png",g_code + "_situation_back_on.png");
		attachChild(button);
		button.setTag(2001);
		button.setWidth(button.getWidth() * base_per * max_per);
		button.setHeight(button.getHeight() * base_per * max_per);
		button.setX(0);
		button.setY(MainActivity.camera_height - button.getHeight() * max_per - 0f);
		button.setOnClickListener(this);
		registerTouchArea(button);

		button = getBaseActivity().getResourceUtil().getButtonSprite(talk_name,talk_name_on);
		attachChild(button);
		button.setTag(2002);
		button.setWidth(button.getWidth() * base_per * max_per);
		button.setHeight(button.getHeight() * base_per * max_per);
		// Places the talk button flush with the right edge.
		button.setX(MainActivity.camera_width - button.getWidth());
		button.setY(MainActivity.camera_height - button.getHeight() * max_per - 0f);
		button.setOnClickListener(this);
		registerTouchArea(button);

		if(is_admobe ){
			String name;

			// Code y uses the cd_check images; the other codes in the list use lovers_cd_check.
			name = "lovers_cd_check";
			if ( g_code.equals("y")){
				name = "cd_check";
			}
			button = getBaseActivity().getResourceUtil().getButtonSprite(name+ ".png",
														name + "_on.png");
			attachChild(button);
			button.setTag(2003);
			button.setWidth(button.getWidth() * base_per);
			button.setHeight(button.getHeight()* base_per );

			// Centres the link button horizontally over the talk button and raises it 2.5
			// talk-button heights above the bottom edge.
			float x = MainActivity.camera_width  - getChildByTag(2002).getWidth()
					+ (getChildByTag(2002).getWidth() - button.getWidth()) * 0.5f;
			float y = MainActivity.camera_height - getChildByTag(2002).getHeight() * 2.5f
					- 0f;
			button.setX( x);
			button.setY( y);
			button.setOnClickListener(this);
			registerTouchArea(button);
		}
	}


	/**
	 * Loads the base face of the given mode and shows it on both face layers, then moves the strip
	 * to that tile.
	 */
	public void change_fever(final int index) {

		int normal_face = get_normal_face(index);
		set_face(normal_face,normal_face);

		fever.setCurrentTileIndex(index);

		// type "o" swaps the center and talk button images depending on the mode
		if(g_code.equals("o")) {
			final ButtonSprite center_button = (ButtonSprite) getChildByTag(2000);
			final ButtonSprite talk_button = (ButtonSprite) getChildByTag(2002);
			// Each old button is unhooked and detached before its replacement is attached with the
			// same tag, so getChildByTag then finds only the new button.
			g_activity.runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					if(center_button != null){
						center_button.setOnClickListener(null);
						unregisterTouchArea(center_button);
						center_button.detachSelf();
						set_center_button(index);
					}

					if(talk_button != null){
						talk_button.setOnClickListener(null);
						unregisterTouchArea(talk_button);
						talk_button.detachSelf();
						set_talk_button(index);
					}

				}
			});
		}
	}

	/**
	 * Rebuilds the centre button for code o. It is sized by base_per alone and placed at the
	 * bottom centre; modes 4 and up get the alternate image.
	 */
	private void set_center_button(int index) {

		String sheet_name_1 = g_code + "_situation_center.png";
		String sheet_name_2 = g_code + "_situation_center_on.png";
		if(index >= 4){
			sheet_name_1 = g_code + "_situation_center_1.png";
			sheet_name_2 = g_code + "_situation_center_1_on.png";
		};
		ButtonSprite button = getBaseActivity().getResourceUtil().getButtonSprite(sheet_name_1, sheet_name_2);
		attachChild(button);
		button.setTag(2000);
		button.setWidth(button.getWidth() * base_per);
		button.setHeight(button.getHeight() * base_per);
		button.setX((MainActivity.camera_width - button.getWidth()) / 2);
		button.setY(MainActivity.camera_height - button.getHeight());
		button.setOnClickListener(this);
		registerTouchArea(button);
	}


	/**
	 * Rebuilds the talk button for code o at the bottom right; modes 1 and 5 get the touch image.
	 */
	private void set_talk_button(int index) {

		String sheet_name_1 = g_code + "_situation_talk.png";
		String sheet_name_2 =  g_code + "_situation_talk_on.png";

		if(index == 1 || index == 5 ){
			sheet_name_1 = g_code + "_situation_touch.png";
			sheet_name_2 =  g_code + "_situation_touch_on.png";
		}

		ButtonSprite button = getBaseActivity().getResourceUtil().getButtonSprite(sheet_name_1, sheet_name_2);
		attachChild(button);
		button.setTag(2002);
		button.setWidth(button.getWidth() * base_per);
		button.setHeight(button.getHeight() * base_per);
		button.setX(MainActivity.camera_width - button.getWidth());
		button.setY(MainActivity.camera_height - button.getHeight());
		button.setOnClickListener(this);
		registerTouchArea(button);
	}


	/**
	 * Returns base_face, the third column, from the first row whose total_index matches, with rows
	 * ordered by category_index and then addon_index. The ORDER BY is appended to the selection
	 * string. It returns 0 when no row matches.
	 */
	private int get_normal_face(int index) {
		A_DB.check_db(g_activity);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		Cursor cs = db.query("voice_collection_" + g_code, new String[]{"voice","face","base_face"},
				"total_index = " + index + "  order by category_index , addon_index ",
				null, null, null, null);

		int face_num = 0;
		cs.moveToFirst();
		if( ! cs.isAfterLast()){
			face_num = cs.getInt(2);
		}
		cs.close();
		db.close();

		return face_num;
	}


	private void frontend_appear() {
		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MainActivity.camera_width);
		front_end.setHeight(MainActivity.camera_height);
		attachChild(front_end);
		front_end.registerEntityModifier(new AlphaModifier(1f,1f,0f));
	}

	@Override
	public void onClick(ButtonSprite button, float pX, float pY) {
		// Routes each press by the button's tag; any other tag does nothing.
		switch(button.getTag()){
			case 2000:
				g_activity.show_picker();
				break;
			case 2001:
				this.go_back();
				break;
			case 2002:
				this.speak_voice();
				break;
			case 2003:
				this.open_url();
				break;
		}

	}

	/**
	 * Stops any voice and disables the buttons, then fades the white cover from clear to opaque
	 * over one second. Only when that fade finishes does it broadcast "title_scene" to
	 * "main_activity".
	 */
	private void go_back() {

		g_activity.stop_voice();
		this.disable_button();

		g_activity.s_disappear_frontend();

		front_end.registerEntityModifier(new AlphaModifier(1.0f,0.0f,1.0f,new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {

				Intent intent = new Intent("main_activity");
				intent.putExtra("command", "title_scene");
				LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}
		}));
	}

	/**
	 * Fetches the rows of the selected mode whose addon_type equals the current code. The last
	 * column fetched is the one named by the tb_serifu string, which holds the caption text.
	 */
	private void speak_voice() {
		String addon_type = A_Data.get_code(g_activity);
		this.disable_button();

		A_DB.check_db(g_activity);
		int selected = A_Data.loadIntData(g_activity, "selected_mode", 0);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor cs = db.query("voice_collection_" + g_code, new String[]{"voice","face","base_face","folder",
																							g_activity.getString(R.string.tb_serifu)},
				"total_index = " + selected + " and addon_type = ?" ,
				new String[]{addon_type}, null, null, null);
		cs.moveToFirst();
		if( ! cs.isAfterLast()){
			int count = cs.getCount();
			Random r = new Random();
			// Example: count 6, previous pick 2, and the draw gives 2. offset is then 1..3, so the
			// index becomes 3, 4 or 5. A forced 0 on every 20th call is still shifted if the
			// previous pick was 0.
			int index = r.nextInt(count);
			// every 20th pick plays the first voice; otherwise avoid repeating the previous one
			random_count = (random_count + 1) % 20;
			if(random_count == 0) index = 0;
			if(index == before_point && count > 1) {
				// The offset runs from 1 to floor(count/2), which never moves the index back onto
				// the previous pick. For example, with count 2, nextInt(1) gives 0, so the offset
				// is 1 and the pick flips to the other row.
				int offset= r.nextInt((int)(count * 0.5f)) + 1;
				index  = (index + offset) % count;
			}
			before_point = index;
			cs.moveToPosition(index);

			String file_name = cs.getString(0);
			String folder = cs.getString(3);


			int fore_face = cs.getInt(1);
			int back_face = cs.getInt(2);
			String serifu = cs.getString(cs.getColumnIndex(g_activity.getString(R.string.tb_serifu)));

			// When the activity reports that playback did not start, the buttons are re-enabled
			// straight away in the else branch.
			if(g_activity.speak_voice(file_name, folder, true,100,MainActivity.TAG_TALK,
					true)){
				// The caption text is broadcast only when the closed_caption string is "true".
				if(g_activity.getString(R.string.closed_caption).equals("true")){
					Intent intent = new Intent("main_activity");
					intent.putExtra("command", "transration");
					intent.putExtra("text", serifu);
					LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
				}
				// Stores true under the voice file name in A_Data.
				A_Data.saveBooleanData(g_activity, file_name, true);
				// Puts the row's base face underneath and its expression face on top.
				set_face(back_face,fore_face);

				// The foreground face fades in over 0.5 s; stop_voice fades it back out. Queued
				// after set_face, so it reaches the new sprite.
				g_activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						over_face .registerEntityModifier(new AlphaModifier(0.5f,0f,1f));
					}
				});

			}else{
				this.enable_button();
			}

		}else{
			this.enable_button();
		}

		cs.close();
		db.close();


	}

	/**
	 * On the update thread, replaces both face layers on the base. face_sprite (tag 1000) is
	 * attached first and over_face (tag 999) second, so over_face is drawn on top. Both load the
	 * .jpg named by the code and the face number.
	 */
	private void set_face(final int back_face, final int fore_face) {
		g_activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {

				if(face_sprite != null){
					base.detachChild(face_sprite);
				}

				face_sprite = getBaseActivity().getResourceUtil().getSprite(g_code + "_situation_5_"
						+ back_face + ".jpg");
				face_sprite.setTag(1000);
				base.attachChild(face_sprite);
				face_sprite.setWidth(base.getWidth());
				face_sprite.setHeight(base.getHeight());
				face_sprite.setX(0);
				face_sprite.setY(0);

				if(over_face != null){
					base.detachChild(over_face);
				}

				Log.v("Comment", g_code + "_situation_5_" + fore_face + ".png");
				over_face = getBaseActivity().getResourceUtil().getSprite(g_code + "_situation_5_" + fore_face + ".jpg");
				over_face.setTag(999);
				base.attachChild(over_face);
				over_face.setWidth(base.getWidth());
				over_face.setHeight(base.getHeight());
				over_face.setX(0);
				over_face.setY(0);

			}
		});

	}

	/**
	 * Re-enables the buttons and fades the expression layer out over 0.5 s if it is showing, which
	 * reveals the base face underneath.
	 */
	public void stop_voice() {
		this.enable_button();

		if(over_face.getAlpha() > 0){
			over_face.registerEntityModifier(new AlphaModifier(0.5f,1f,0f));
		}
	}


	/**
	 * Buttons are only removed from touch handling and dimmed to half alpha; they stay attached.
	 * The back button is left untouched.
	 */
	private void disable_button() {
		final ButtonSprite center_button = (ButtonSprite) getChildByTag(2000);
		final ButtonSprite talk_button = (ButtonSprite) getChildByTag(2002);

		unregisterTouchArea(center_button);
		unregisterTouchArea(talk_button);

		if(is_admobe ){
			final ButtonSprite button = (ButtonSprite) getChildByTag(2003);
			unregisterTouchArea(button);
			if(button != null)button.setAlpha(0.5f);
		}


		center_button.setAlpha( 0.5f);
		talk_button.setAlpha( 0.5f);
	}


	/**
	 * Restores touch handling and full alpha to the buttons that disable_button dimmed.
	 */
	private void enable_button() {
		final ButtonSprite center_button = (ButtonSprite) getChildByTag(2000);
		final ButtonSprite back_button = (ButtonSprite) getChildByTag(2001);
		final ButtonSprite talk_button = (ButtonSprite) getChildByTag(2002);

		registerTouchArea(center_button);
		// disable_button leaves 2001 registered, so it is dropped first to keep one touch area.
		unregisterTouchArea(back_button);
		registerTouchArea(back_button);
		registerTouchArea(talk_button);

		if(is_admobe ){
			final ButtonSprite button = (ButtonSprite) getChildByTag(2003);
			registerTouchArea(button);
			if(button != null)button.setAlpha(1f);
		}
		center_button.setAlpha( 1f);
		talk_button.setAlpha( 1f);

	}


	/**
	 * Opens in a viewer app the URL stored in the string resource "ad_url_<code>_<mode>" for the
	 * current mode, then stops the background music.
	 */
	private void open_url() {

		int index = A_Data.loadIntData(g_activity, "selected_mode", 0);

		int url_id = g_activity.getResources().getIdentifier(
				"ad_url_" + g_code + "_" + index, "string", g_activity.getPackageName());
		Uri uri = Uri.parse(g_activity.getString(url_id));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		g_activity.startActivity(i);
		BGM_Controller.stop_bgm(g_activity);
	}

	/**
	 * Returning false leaves every key event unconsumed by this scene.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;

	}

}
