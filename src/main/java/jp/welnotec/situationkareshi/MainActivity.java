/*
 * Hosts the AndEngine title and main scenes, with a layer of views above them for captions. It
 * serves the scenes' requests to the platform: voices, BGM, voice file checks and downloads, the
 * mode picker, the find_me reward and moves to other screens. The "scene" extra picks the first
 * scene, and the "main_activity" local broadcast swaps scenes later; its "transration" command
 * also shows caption text. Methods that touch views post to the UI thread, while the end of the
 * talk voice and mode changes reach BinetsuMainScene on the update thread.
 */
package jp.welnotec.situationkareshi;

import LanvaVan.AlertView;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;

import tools.AutoScrollView;

/**
 * Host of BinetsuTitleScene and BinetsuMainScene. Opens on the title scene, or on the main scene
 * when the intent's "scene" extra is "main". The scenes switch through the "main_activity" broadcast.
 */
public class MainActivity extends MultiSceneActivity implements A_OnCompletionListener {

	/** The camera is the screen in pixels, so scene and touch coordinates are view pixels. */
	public static int camera_width;
	public static int camera_height;

	/** Completion tag of the main scene's talk voice. */
	static final int TAG_TALK = 2000;

	/**
	 * One player is reused for every voice; speak_voice resets it each time and onDestroy releases
	 * it.
	 */
	A_CustomPlayer voice_player;
	private VoiceFiles voice_files;

	@Override
	public EngineOptions onCreateEngineOptions() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Set before any scene is built, from the pixel size at that moment.
		camera_width = metrics.widthPixels;
		camera_height = metrics.heightPixels;
		// Fixed to portrait; the fill policy stretches the engine view over the whole screen.
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				new Camera(0, 0, camera_width, camera_height));
	}

	@Override
	protected Scene onCreateScene() {
		// Any other value, or none, opens the title scene.
		if ("main".equals(getIntent().getStringExtra("scene"))) {
			return new BinetsuMainScene(this);
		}
		return new BinetsuTitleScene(this);
	}

	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		// Added after the engine sets its own view, so this layer lies above it.
		addContentView(getLayoutInflater().inflate(R.layout.main_overlay, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The volume keys adjust the music stream even when nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		voice_player = new A_CustomPlayer();
		voice_files = new VoiceFiles(this);
		// Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("main_activity"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BGM starts on every resume and stops in onPause.
		BGM_Controller.start_bgm(this);
	}

	@Override
	protected void onPause() {
		// Pending voice downloads are cancelled on each pause.
		voice_files.cancel_download();
		BGM_Controller.stop_bgm(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		voice_player.release();
		super.onDestroy();
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			if ("main_scene".equals(command)) {
				// Each switch builds a new scene; the old one is not kept.
				getEngine().setScene(new BinetsuMainScene(MainActivity.this));
			} else if ("title_scene".equals(command)) {
				getEngine().setScene(new BinetsuTitleScene(MainActivity.this));
			} else if ("transration".equals(command)) {
				show_caption(intent.getStringExtra("text"));
			}
		}
	};

	//-------------------------
	// voice
	//-------------------------

	/**
	 * Plays the voice from the character's downloaded folder, else from raw. False when neither
	 * has it. With is_edit, its end comes to onCustomCompletion with tag, sleep_time ms later.
	 */
	public boolean speak_voice(String file_name, String folder, boolean is_edit, int sleep_time, int tag,
			boolean is_start) {
		// For example, character a1, folder talk and name v01 give
		// files/situation_a1/talk/v01.mp3.
		File file = new File(getFilesDir(), "situation_" + A_Data.get_code(this) + "/" + folder + "/" + file_name + ".mp3");
		try {
			// reset returns the shared player to idle, whatever it was doing, so a new source can
			// be set.
			voice_player.reset();
			// An empty folder always uses the raw resource, and a missing file falls back to it
			// too.
			if (!folder.equals("") && file.exists()) {
				try (FileInputStream fis = new FileInputStream(file)) {
					voice_player.setDataSource(fis.getFD());
					voice_player.prepare();
				}
			} else {
				int id = getResources().getIdentifier(file_name, "raw", getPackageName());
				// With no raw resource of that name there is nothing to play, and the player stays
				// reset.
				if (id == 0) {
					return false;
				}
				voice_player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + id));
				voice_player.prepare();
			}
			voice_player.setTag(tag);
			voice_player.setDelayTime(sleep_time);
			// Without is_edit no listener is set, so the end of this voice never reaches
			// onCustomCompletion.
			voice_player.setListener(is_edit ? this : null);
			// With is_start false the voice is only prepared, and starting it is left to the
			// caller.
			if (is_start) {
				voice_player.start();
			}
			return true;
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			// Unreadable files, unsupported data and a player in the wrong state all end as false.
			e.printStackTrace();
			return false;
		}
	}

	/** The sound check's voice: the character's first voice-check file. */
	public void speak_sample_voice() {
		// Looks in the character's "sample" folder first, then in raw. No listener is set, so its
		// end clears nothing.
		speak_voice(A_Data.get_code(this) + "_voice_check1", "sample", false, 0, 0, true);
	}

	public void stop_voice() {
		// The listener is dropped before stopping, so this voice's end is not reported afterwards.
		voice_player.setListener(null);
		try {
			voice_player.stop();
		} catch (IllegalStateException e) {
			// nothing was playing
		}
		hide_caption();
	}

	@Override
	public void onCustomCompletion(int tag) {
		// Every reported voice end clears the caption, whatever its tag.
		hide_caption();
		if (tag == TAG_TALK) {
			// The call is posted to the update thread, where the engine's scene lives. The type
			// check covers a switch to the title scene in the meantime.
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					Scene scene = getEngine().getScene();
					if (scene instanceof BinetsuMainScene) {
						((BinetsuMainScene) scene).stop_voice();
					}
				}
			});
		}
	}

	private void show_caption(String text) {
		ViewGroup box = findViewById(R.id.main_caption);
		// One caption at a time: the previous one is removed first.
		box.removeAllViews();
		AutoScrollView caption = new AutoScrollView(this);
		box.addView(caption, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Width is passed in dp: 1080 px at density 3 gives 360.
		caption.init(text, 8, 16, Color.WHITE, (int) (metrics.widthPixels / metrics.density));
		box.setVisibility(View.VISIBLE);
	}

	/** Removing the AutoScrollView stops its timer. The scenes reach this from the update thread. */
	private void hide_caption() {
		// Posted to the UI thread, because callers include the update thread and the player's
		// completion.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup box = findViewById(R.id.main_caption);
				box.removeAllViews();
				box.setVisibility(View.GONE);
			}
		});
	}

	//-------------------------
	// BGM
	//-------------------------
	public void bgm_start(String name, boolean is_looping) {
		BGM_Controller.start_bgm(this, name, is_looping);
	}

	public void bgm_stop() {
		BGM_Controller.stop_bgm(this);
	}

	//-------------------------
	// voice files: the same check and download as TitleActivity's
	//-------------------------
	public boolean check_file() {
		return voice_files.check_file();
	}

	public void download_alert(String title) {
		voice_files.download_alert(title);
	}

	//-------------------------
	// find_me campaign
	//-------------------------

	/**
	 * When the running campaign is "find_me" for this character: marks its present addon as
	 * bought (in the present character's data) and shows its message; the campaign then ends.
	 */
	public void check_findme() {
		String code = A_Data.get_code(this);
		// Runs only while the campaign is find_me and its target is the character now in use.
		if (!A_Data.loadStringGData(this, "mission_mode", "").equals("find_me")
				|| !A_Data.loadStringGData(this, "mission_target_chara", "").equals(code)) {
			return;
		}
		// The present may belong to another character, so that character's data takes the flag and
		// the current one is restored after.
		A_Data.init_data(this, A_Data.loadStringGData(this, "mission_present_addon_chara", ""));
		A_Data.saveBooleanData(this, "addon_purchase_" + A_Data.loadStringGData(this, "mission_present_addon", ""), true);
		A_Data.init_data(this, code);

		String height = A_Data.loadStringGData(this, "mission_alert_height", "");
		// With no listener, OK only closes the message.
		AlertView.setListener(null);
		// An empty saved height uses the default of 140 dp.
		addContentView(AlertView.set_web(this, A_Data.loadStringGData(this, "mission_message", ""),
				height.equals("") ? 140.0f : Integer.parseInt(height)),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Clearing every campaign key means the reward is given once.
		for (String key : new String[]{"mission_mode", "mission_alert", "mission_present_addon", "mission_message",
				"mission_present_addon_chara", "mission_target_chara", "mission_alert_height"}) {
			A_Data.saveStringGData(this, key, "");
		}
	}

	//-------------------------
	// mode picker
	//-------------------------

	/** Lists the character's modes the user has (free or bought); a choice becomes selected_mode. */
	public void show_picker() {
		// The query and dialog run on the UI thread, where the dialog must be built.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PickerItem> items = new ArrayList<>();
				// Runs parallel to items: row i of the list picks modes.get(i).
				final ArrayList<Integer> modes = new ArrayList<>();
				A_DB.check_db(MainActivity.this);
				SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
				Cursor c = db.query("addon",
						new String[]{"total_index", getString(R.string.tb_short_title), "addon_index", "addon_code", "purchase_type"},
						"addon_type = ? and total_index is not null", new String[]{A_Data.get_code(MainActivity.this)},
						null, null, "total_index");
				// The query leaves out rows with no total_index and returns the rest in
				// total_index order.
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String addon_code = c.getString(3);
					int purchase_type = c.getInt(4);
					// A mode is listed when addon_index is 0, the addon code is empty,
					// purchase_type is -1 or 998, or it has been bought; other paid modes are
					// hidden.
					if (c.getInt(2) == 0 || addon_code == null || addon_code.equals("")
							|| purchase_type == -1 || purchase_type == 998
							|| A_Data.loadBooleanData(MainActivity.this, "addon_purchase_" + addon_code, false)) {
						PickerItem item = new PickerItem();
						item.picker_value = c.getString(1);
						items.add(item);
						modes.add(c.getInt(0));
					}
				}
				c.close();
				db.close();

				ListView list = new ListView(MainActivity.this);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setAdapter(new PickerItemAdapter(MainActivity.this, R.layout.picker_item, items));
				// indexOf gives -1 when the saved mode is not listed, and then no row is checked;
				// with modes [0, 3, 5] and a saved 3, row 1 is checked.
				int checked = modes.indexOf(A_Data.loadIntData(MainActivity.this, "selected_mode", 0));
				if (checked >= 0) {
					list.setItemChecked(checked, true);
				}
				final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.main_mode_select)
						.setView(list)
						.setNegativeButton(R.string.close, null)
						.show();
				// Set after show, because the handler needs the dialog in order to dismiss it.
				list.setOnItemClickListener((parent, view, position, id) -> {
					dialog.dismiss();
					select_mode(modes.get(position));
				});
			}
		});
	}

	private void select_mode(int mode) {
		// Saved first, so the choice is kept even when the main scene is not showing.
		A_Data.saveIntData(this, "selected_mode", mode);
		Scene scene = getEngine().getScene();
		if (scene instanceof BinetsuMainScene) {
			((BinetsuMainScene) scene).change_fever(mode);
		}
	}

	//-------------------------
	// other screens
	//-------------------------
	public void s_purchase_activity() {
		startActivity(new Intent(this, PurchaseView.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void s_album_activity() {
		startActivity(new Intent(this, CollectionView.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/** 0: back to the home screen, as TitleActivity's back does. */
	public void s_select_scene(int scene) {
		// Other values do nothing.
		if (scene == 0) {
			// Voice and BGM stop before leaving, since this activity finishes after starting home.
			stop_voice();
			BGM_Controller.stop_bgm(this);
			startActivity(new Intent(this, HomeController.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}
	}

	/** The scene is fading out: the views above it go. */
	public void s_disappear_frontend() {
		hide_caption();
	}

	/** Looks the character's voice actor up on Twitter. */
	public void goto_twitter_actor() {
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select actor from addon_category where addon_type = ?;", new String[]{A_Data.get_code(this)});
		// Null when the character has no addon_category row.
		String actor = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		// The actor name is URL-encoded and appended to the search prefix from resources.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.main_twitter_search) + Uri.encode(actor))));
	}
}
