/*
 * Runs the title screen: taps on items are routed by their numeric view tag to an external link,
 * another installed app, or one of the add-on categories loaded from the addon_category table.
 * Before a category starts, check_file lists the sample voice files that are missing; if any are,
 * they are downloaded behind a progress overlay, otherwise the add-on data is initialised and a
 * white fade leads to MainActivity. Each resume fetches ad settings and a campaign JSON in
 * background tasks; the campaign can overlay web alert views and leaves mission state in stored
 * preferences, which alertview_click_ok and present_dialog_adv later consume. animation_tag
 * decides what onAnimationEnd does when a fade finishes.
 */
package jp.welnotec.situationkareshi;

import LanvaVan.AlertView;
import LanvaVan.AlertViewListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleCallView extends Activity implements Animation.AnimationListener,AlertViewListener
{
	private A_DialogAlert g_dialog;
	/**
	 * Holds whichever dialog is open: first the remove menu, then it is replaced by the picker;
	 * dismiss_dialog and the picker's buttons close the current one.
	 */
	private Dialog g_remove_dialog;
	/**
	 * Parallel to g_addon_type: both are filled in category_index order, so index i in each list
	 * refers to the same table row and a view tag below 997 indexes both.
	 */
	private ArrayList<String> g_category=new ArrayList<>();
	private ArrayList<String> g_addon_type=new ArrayList<>();
	/**
	 * Row chosen in the picker; reset to 0 each time the picker opens so it matches the row
	 * checked at start.
	 */
	private int g_remove_target=0;
	/**
	 * Parallel to path_list and rebuilt by each check_file call: entry i is the relative zip path
	 * of a missing sample, and path_list entry i is its sample directory.
	 */
	private ArrayList<String> url_list=new ArrayList<>();
	private ArrayList<String> path_list=new ArrayList<>();
	/**
	 * Full width of the progress graph, read from the layout before it is set to 0; used as the
	 * 100% width in downlaod_finish.
	 */
	private int progress_width=0;
	/**
	 * Read by onAnimationEnd: 0 opens MainActivity, 2 only hides the progress panel, 1 hides it
	 * and starts the white fade.
	 */
	private int animation_tag=0;
	OkHttpClient client = new OkHttpClient();
	/**
	 * Tap counter for on_click_debug; lives only as long as this activity instance.
	 */
	private int debug_count=0;
	private boolean debug_mode=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_call_view);
		// Restored before onResume runs, so the first campaign fetch already uses the saved mode.
		debug_mode=A_Data.loadBooleanDataGB(this,"debug_mode",false);
		// Filled once per instance; onCreate runs before onResume, so the lists are ready before
		// any tap.
		get_addon_cateogory();
	}

	/**
	 * Appends every addon_category row to the two parallel lists; on an empty table moveToFirst
	 * fails, isAfterLast is true and both lists stay empty.
	 */
	private void get_addon_cateogory(){
		// Must run before mDbHelper is used.
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// Same table and ordering as show_picker, so positions agree between the two screens.
		Cursor c = db.rawQuery("select * from addon_category order by category_index;",null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			g_category.add(c.getString(c.getColumnIndex(getString(R.string.tb_cateogry))));
			g_addon_type.add(c.getString(c.getColumnIndex("addon_type")));
			c.moveToNext();
		}
		c.close();
		db.close();
	}



	public void on_click_item(View v)
	{
		int tag=Integer.parseInt(v.getTag().toString());
		// These three tags are checked first because they are below 997 and would otherwise be
		// read as list indexes.
		if(tag==804) {
			goto_app("https://store.line.me/stickershop/product/1215090/");
			return;
		}
		else if(tag==805) {
			goto_app("https://mall.line.me/sb/f75b8164/6287501");
			return;
		}
		else if(tag==700) {
			goto_app("https://t87xw.app.goo.gl/3xzT");
			return;
		}
		// Tag is a list index, e.g. tag 3 picks the fourth category row; a tag at or beyond the
		// list size throws IndexOutOfBoundsException.
		if(tag<997){
			// check_file returns true only when sample files are missing, and it fills url_list
			// and path_list for download_start.
			if(!check_file(g_addon_type.get(tag))){
				A_Data.init_data(this, g_addon_type.get(tag));
				A_Data.init_title(this, g_category.get(tag));
				A_Data.saveBooleanData(this, "timer_finish", false);
				// Sets animation_tag to 0, so the end of the fade opens MainActivity.
				start_animation();
			}
			else{
				download_start();
			}
		}
		else if(tag==999){
			// If check_and_write_addon_flg returns false the store page is opened; otherwise the
			// other package's activity is launched by explicit class name and this screen closes.
			if(!A_Util.check_and_write_addon_flg(this, "com.japan.asgard.lovetun")){
				goto_app("https://play.google.com/store/apps/details?id=com.japan.asgard.lovetun");
			}
			else{
				Intent app_intent=new Intent(Intent.ACTION_MAIN);
				app_intent.setAction(Intent.CATEGORY_LAUNCHER);
				app_intent.setClassName("com.japan.asgard.lovetun","com.japan.asgard.lovetun.LogoActivity");
				startActivity(app_intent);
				finish();
			}
		}
		else if(tag==998){
			if(!A_Util.check_and_write_addon_flg(this, "jp.welnotec.kaihoukareshi")){
				goto_app("https://play.google.com/store/apps/details?id=jp.welnotec.kaihoukareshi");
			}
			else{
				Intent app_intent=new Intent(Intent.ACTION_MAIN);
				app_intent.setAction(Intent.CATEGORY_LAUNCHER);
				app_intent.setClassName("jp.welnotec.kaihoukareshi","jp.welnotec.kaihoukareshi.MainActivity");
				startActivity(app_intent);
				finish();
			}
		}
		else if(tag==997){
			if(!A_Util.check_and_write_addon_flg(this, "jp.welnotec.situationalarm")){
				goto_app("https://play.google.com/store/apps/details?id=jp.welnotec.situationalarm");
			}
			else{
				Intent app_intent=new Intent(Intent.ACTION_MAIN);
				app_intent.setAction(Intent.CATEGORY_LAUNCHER);
				app_intent.setClassName("jp.welnotec.situationalarm","jp.welnotec.situationalarm.ControllerActivity");
				startActivity(app_intent);
				finish();
			}
		}

	}

	/**
	 * ACTION_VIEW on the parsed URI; startActivity throws ActivityNotFoundException when no app
	 * can handle it.
	 */
	private void goto_app(String url){
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Maps each add-on type to the two numbers passed to get_checkvoice, then returns true when at
	 * least one listed sample .mp3 is missing. Types y to ac return false at once without touching
	 * url_list and path_list; an unlisted type leaves the list empty, so both lists are cleared
	 * and false is returned.
	 */
	private boolean check_file(String addon_type){
		ArrayList<String> list=new ArrayList<>();
		if(addon_type.equals("a")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 2);
		}
		else if(addon_type.equals("b")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 4);
		}
		else if(addon_type.equals("c")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 2);
		}
		else if(addon_type.equals("d")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 3);
		}
		else if(addon_type.equals("e")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 3);
		}
		else if(addon_type.equals("f")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 4);
		}
		else if(addon_type.equals("g")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 3);
		}
		else if(addon_type.equals("h")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 5);
		}
		else if(addon_type.equals("i")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 7);
		}
		else if(addon_type.equals("j")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 7);
		}
		else if(addon_type.equals("k")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 10);
		}
		else if(addon_type.equals("l")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 11);
		}
		else if(addon_type.equals("m")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 9);
		}
		else if(addon_type.equals("n")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 0, 7);
		}
		else if(addon_type.equals("o")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 0, 8);
		}
		else if(addon_type.equals("p")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 0, 5);
		}
		else if(addon_type.equals("q")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 0, 5);
		}
		else if(addon_type.equals("r")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 0, 5);
		}
		else if(addon_type.equals("s")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 0, 8);
		}
		else if(addon_type.equals("t")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 8);
		}
		else if(addon_type.equals("u")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 4);
		}
		else if(addon_type.equals("w")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 5);
		}
		else if(addon_type.equals("x")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 5);
		}
		else if(addon_type.equals("y")){
			return false;
		}
		else if(addon_type.equals("z")){
			return false;
		}
		else if(addon_type.equals("aa")){
			return false;
		}
		else if(addon_type.equals("ab")){
			return false;
		}
		else if(addon_type.equals("ac")){
			return false;
		}
		else if(addon_type.equals("ad")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 6);
		}
		else if(addon_type.equals("ae")){
			list=A_CHECKVOICE.get_checkvoice(this, addon_type, 1, 3);
		}
		// Cleared here so a download only covers the current add-on's missing files.
		url_list.clear();
		path_list.clear();
		for(String file_name:list){
			// Example: type "b" and name "v01" check filesDir/situation_b/sample/v01.mp3; if it is
			// absent, "data/situation_b/voicecheck/v01.zip" and the sample directory are queued.
			String path=getFilesDir().getPath()+"/situation_"+addon_type+"/sample/";
			String file=path+file_name+".mp3";
			boolean exists=A_File.returnFile(file);
			if(!exists){
				url_list.add("data/situation_"+addon_type+"/voicecheck/"+file_name+".zip");
				path_list.add(path);
			}
		}
		if(url_list.size()>0){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Zeroes the graph, shows "0/N", darkens the overlay and makes it clickable so taps below are
	 * blocked, then starts the download.
	 */
	@SuppressWarnings("deprecation")
	private void download_start(){
		ImageView graph=(ImageView)findViewById(R.id.graph);
		LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)graph.getLayoutParams();
		progress_width=param.width;
		param.width=0;
		graph.setLayoutParams(param);
		TextView progress_text=(TextView)findViewById(R.id.progress_text);
		progress_text.setText("0"+"/"+url_list.size());
		TextView front=(TextView)findViewById(R.id.front);
		front.setBackgroundColor(Color.argb(192,0,0,0));
		front.setClickable(true);
		AlphaAnimation a=new AlphaAnimation(0,1);
		a.setDuration(500);
		a.setFillAfter(true);
		a.setAnimationListener(null);
		front.startAnimation(a);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		try{
			// The callback is found by reflection under this exact spelling with one int
			// parameter; renaming it or changing its signature raises NoSuchMethodException, which
			// is only printed, so no download starts.
			Method method=TitleCallView.class.getMethod("downlaod_finish", new Class[]{int.class});
			// The instance is not kept; progress and completion come back only through
			// downlaod_finish.
			new A_DownloadAssist(this,method,url_list,path_list,getFilesDir()+"/temp.zip",true,"d2b3AY95");
		} catch (NoSuchMethodException e ){
			e.printStackTrace();
		}
	}

	// Called by name from A_DownloadAssist: a value >= 0 is the finished file index,
	// -100 means all files are done, -300 a connection error.
	public void downlaod_finish(final int no){
		if(no>-1){
			// Posted with runOnUiThread so the view changes run on the UI thread whichever thread
			// the callback uses.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ImageView graph=(ImageView)findViewById(R.id.graph);
					LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)graph.getLayoutParams();
					// Integer division: width 300 and 4 files give 75 per file, so no=1 gives 150;
					// width 310 gives 77 per file and tops out at 308.
					param.width=(no+1)*(progress_width/url_list.size());
					graph.setLayoutParams(param);
					TextView progress_text=(TextView)findViewById(R.id.progress_text);
					progress_text.setText((no+1)+"/"+url_list.size());
				}
			});

		}
		else{
			// Negative values other than -300 and -100 do nothing.
			if(no==-300){
				A_Util.tiny_alert(this,
						getString(R.string.dl_connection_error_title),
						getString(R.string.dl_connection_error));
				// Fades the overlay away and stays on this screen; a later tap runs check_file
				// again.
				start_delay_animation();
			}
			else if(no==-100){
				TextView progress_text=(TextView)findViewById(R.id.progress_text);
				progress_text.setText(url_list.size()+"/"+url_list.size());
				// Tag 2 only hides the progress panel, so the user taps the item again; the
				// samples are then present and the normal start runs.
				start_delay_animation();
			}
		}
	}

	/**
	 * Clickable is cleared at once so the overlay stops blocking taps; the fade from 0.5 to 0
	 * waits 2 seconds and then lasts 1 second.
	 */
	private void start_delay_animation(){
		animation_tag=2;
		final TextView front=(TextView)findViewById(R.id.front);
		AlphaAnimation a=new AlphaAnimation(0.5f,0);
		front.setClickable(false);
		a.setStartOffset(2000);
		a.setDuration(1000);
		a.setFillAfter(true);
		a.setAnimationListener(this);
		front.startAnimation(a);
	}

	/**
	 * The white overlay fades in over 2 seconds and stays clickable so no second tap starts during
	 * the fade.
	 */
	private void start_animation(){
		animation_tag=0;
		final TextView front=(TextView)findViewById(R.id.front);
		front.setClickable(true);
		front.setBackgroundColor(Color.WHITE);
		AlphaAnimation a=new AlphaAnimation(0,1);
		a.setDuration(2000);
		a.setFillAfter(true);
		a.setAnimationListener(this);
		front.startAnimation(a);
	}

	/**
	 * Only fades started with this as listener arrive here, that is start_animation and
	 * start_delay_animation; those in onStart and download_start pass null.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation_tag==2){
			findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		}
		else if(animation_tag==1){
			findViewById(R.id.progress).setVisibility(View.INVISIBLE);
			start_animation();
		}
		else{
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Fades the white overlay from opaque to clear every time the screen becomes visible; with
		// no listener it does not reach onAnimationEnd.
		final TextView front=(TextView)findViewById(R.id.front);
		front.setBackgroundColor(Color.WHITE);
		AlphaAnimation a=new AlphaAnimation(1,0);
		a.setDuration(2000);
		a.setFillAfter(true);
		a.setAnimationListener(null);
		front.startAnimation(a);
		MyUncaughtExceptionHandler.showBugReportDialogIfExist(this);
	}

	/**
	 * Not cancelable, so it closes only through g_remove_dialog.dismiss(), as in dismiss_dialog or
	 * show_picker.
	 */
	public void remove_voice(@SuppressWarnings("unused") View v){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.remove_view, null);
		g_remove_dialog = new Dialog(this);
		g_remove_dialog.setContentView(layout);
		g_remove_dialog.setCancelable(false);
		g_remove_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		g_remove_dialog.show();
	}

	public void show_picker(@SuppressWarnings("unused") View v){
		// Closes the first dialog before the field is replaced by the picker dialog.
		g_remove_dialog.dismiss();
		A_Data.loadIntData(this,"selected_mode",0);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout;
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		Cursor c = db.query("addon_category",new String[]{getString(R.string.tb_cateogry),"addon_type"},null,null,null,null,"category_index");
		c.moveToFirst();
		// Arrays are sized from the row count; columns 0 and 1 follow the projection order of the
		// query above.
		final String[] contents=new String[c.getCount()];
		final String[] contents_type=new String[c.getCount()];
		int index=0;
		while (!c.isAfterLast()) {
			contents[index]=c.getString(0);
			contents_type[index]=c.getString(1);
			c.moveToNext();
			index++;
		}
		c.close();
		db.close();

		g_remove_target=0;
		layout=inflater.inflate(R.layout.remove_picker_view, null);
		g_remove_dialog = new Dialog(this);
		g_remove_dialog.setContentView(layout);
		g_remove_dialog.setCancelable(false);
		g_remove_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ListView list=(ListView)layout.findViewById(R.id.remove_list);
		ArrayAdapter<String> adapter=new ArrayAdapter<>(this,android.R.layout.simple_list_item_single_choice,contents);
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(g_remove_target, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				g_remove_target=position;
			}
		});

		ImageButton confirm=(ImageButton)layout.findViewById(R.id.remove_button);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				g_remove_dialog.dismiss();
				// The type picks the directory to delete; the display name is used only in the
				// completion message.
				remove_start(contents_type[g_remove_target],contents[g_remove_target]);
			}
		});
		ImageButton cancel=(ImageButton)layout.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				g_remove_dialog.dismiss();
			}
		});
		g_remove_dialog.show();
	}

	/**
	 * Resets the add-on's selected_mode to 0 and deletes its situation_<type> folder; the sample
	 * folder lies inside it, so the next start of this add-on finds files missing and downloads
	 * them again.
	 */
	private void remove_start(String addon_type,String addon_name){
		A_Data.saveCodeIntData(this,addon_type,"selected_mode",0);
		String target_dir=getFilesDir().getPath()+"/situation_"+addon_type;
		A_File.deleteFile(new File(target_dir));
		A_Util.tiny_alert(this,addon_name,getString(R.string.remove_complete));
	}

	public void dismiss_dialog(@SuppressWarnings("unused") View v){
		g_remove_dialog.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume: a pending reward message from an earlier adv mission is shown
		// first, then both fetches run again.
		present_dialog_adv();
		get_campain();
		get_http();
	}

	public void exit_app(@SuppressWarnings("unused") View v){
		// BGM is stopped before the process ends; finish() is reached on API levels below the
		// checked one.
		BGM_Controller.stop_bgm(this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		finish();
	}

	/**
	 * On a missing key, bad JSON or a null body nothing is saved, so the previously stored values
	 * stay.
	 */
	private void get_http(){
		MyAsyncTask task=new MyAsyncTask(){
			@Override
			protected String doInBackground(Void... params) {
				String response=null;
				try {
					response = run ("http://ad-config.example/judgment_data/situkare_android_ad.html");
					JSONObject json = new JSONObject(response);
					int imobile=json.getInt("imobile");
					int nend=json.getInt("nend");
					int zucks=json.getInt("zucks");
					int mouse_imobile=json.getInt("mouse_imobile");
					int mouse_zucks=json.getInt("mouse_zucks");
					int mouse_nend=json.getInt("mouse_nend");
					// Values are passed to set_data by parameter, in an order different from the
					// one they are read in.
					set_data(zucks,imobile,nend,mouse_zucks,mouse_imobile,mouse_nend);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(NullPointerException e){
					e.printStackTrace();
				}
				return null;
			}
		};
		task.execute();
	}

	private void set_data(int zucks,int imobile,int nend,int mouse_zucks,int mouse_imobile,int mouse_nend){
		A_Data.saveIntDataGB(this,"situkare_android_zucks",zucks);
		A_Data.saveIntDataGB(this,"situkare_android_imobile",imobile);
		A_Data.saveIntDataGB(this,"situkare_android_nend",nend);
		A_Data.saveIntDataGB(this,"situkare_mouse_android_zucks",mouse_zucks);
		A_Data.saveIntDataGB(this,"situkare_mouse_android_imobile",mouse_imobile);
		A_Data.saveIntDataGB(this,"situkare_mouse_android_nend",mouse_nend);
		Log.v("Comment", "zucks:"+zucks);
		Log.v("Comment", "imobile:"+imobile);
		Log.v("Comment", "nend:"+nend);
	}

	/**
	 * Blocking OkHttp call, so it must run off the main thread; both callers use doInBackground. A
	 * non-2xx response still returns its body.
	 */
	public String run(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	public void on_click_backup(@SuppressWarnings("unused") View v){
		startActivity(new Intent(this,KZBackupActivity.class));
		finish();
	}

	private void get_campain(){
		MyAsyncTask task= new MyAsyncTask() {

			@Override
			protected String doInBackground(Void... params) {
				String json=null;
				// On IOException json stays null; new JSONObject(null) in onPostExecute then
				// throws NullPointerException, which is caught.
				try {
					String url="https://support.example/jp.welnotec.situationkareshi/campain/"+getString(R.string.campain_url);
					if(debug_mode){
						// Debug mode swaps the ".json" suffix for "_testmode.json".
						url=url.replace(".json","_testmode.json");
					}
					json =run(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json_data = new JSONObject(result);
					// tmp_version is always saved; when it equals alert_version, no new alert is
					// shown and the stored mission is acted on at once through alertview_click_ok.
					if(json_data.has("version")){
						String saved_version=A_Data.loadStringGData(TitleCallView.this,"alert_version","");
						String version=json_data.getString("version");
						A_Data.saveStringGData(TitleCallView.this,"tmp_version",version);
						if(version.equals(saved_version)){
							alertview_click_ok();
							return;
						}
					}
					if(json_data.has("mode")){
						String mode=json_data.getString("mode");
						if(mode.equals("alert")){
							String message=json_data.getString("alert_message");
							View view=AlertView.set_web(TitleCallView.this,message);
							addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
						}
						else if(mode.equals("remove_mission")){
							// Clears the mission state and records this version as acknowledged.
							remove_campain();
							String version=A_Data.loadStringGData(TitleCallView.this,"tmp_version",null);
							if(version!=null){
								A_Data.saveStringGData(TitleCallView.this,"alert_version",version);
							}
						}
						else if(mode.equals("complete") || mode.equals("find_me") || mode.equals("adv")){
							action_group(json_data,true);
						}
						else if(mode.equals("quiz")){
							// "0" makes the next-time check in alertview_click_ok pass at once.
							A_Data.saveStringGData(TitleCallView.this,"quiz_next_time","0");
							action_group(json_data,true);
							A_Data.saveStringGData(TitleCallView.this,"result",result);
							String message=json_data.getString("mission_invite_message");
							A_Data.saveStringGData(TitleCallView.this, "mission_invite_message", message);
						}
					}
				}
				catch(JSONException | NullPointerException e){
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	/**
	 * Shows the mission alert and stores its fields; with listener_mode true this activity
	 * receives alertview_click_ok. A missing key throws JSONException and skips the rest, although
	 * mission_mode may already be saved.
	 */
	private void action_group(JSONObject json,boolean listener_mode){
		try {
			String mode=json.getString("mode");
			String target_chara=json.getString("mission_target_chara");
			if(target_chara==null){
				remove_campain();
				return;
			}
			A_Data.saveStringGData(this,"mission_mode",mode);
			String alert=json.getString("mission_alert");
			String present_addon=json.getString("mission_present_addon");
			String message=json.getString("mission_message");
			String present_addon_chara=json.getString("mission_present_addon_chara");
			if(json.has("mission_alert_height")){
				String alert_height=json.getString("mission_alert_height");
				A_Data.saveStringGData(this,"mission_alert_height",alert_height);
			}
			// Adv missions also store the link and use the selectable view; other modes use the
			// plain web view.
			if(mode.equals("adv")){
				String url_link=json.getString("mission_url_link");
				A_Data.saveStringGData(this,"mission_url_link",url_link);
				View adv_view=AlertView.set_web_select(this,alert);
				addContentView(adv_view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				if(listener_mode){
					AlertView.setListener(this);
				}
				else{
					AlertView.setListener(null);
				}
			}
			else{
				View view=AlertView.set_web(this,alert);
				addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				if(listener_mode){
					AlertView.setListener(this);
				}
				else{
					AlertView.setListener(null);
				}
			}
			A_Data.saveStringGData(this,"mission_present_addon",present_addon);
			A_Data.saveStringGData(this,"mission_message",message);
			A_Data.saveStringGData(this,"mission_present_addon_chara",present_addon_chara);
			A_Data.saveStringGData(this,"mission_target_chara",target_chara);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void on_click_debug(@SuppressWarnings("unused") View v){
		// Every 30th tap toggles the mode: taps 1 to 29 give 1 to 29, tap 30 gives 0.
		debug_count++;
		debug_count=debug_count%30;
		if(debug_count==0){
			debug_mode=!debug_mode;
			A_Data.saveBooleanDataGB(this,"debug_mode",debug_mode);
			if(debug_mode){
				A_Util.tiny_alert(this,"お知らせ","デバッグモードになりました。");
			}
			else{
				A_Util.tiny_alert(this,"お知らせ","製品モードになりました。");
			}
		}
	}

	@Override
	public void alertview_click_ok() {
		// remove_campain stores "" rather than null, so after clearing, only the version is saved
		// and neither branch matches.
		String mission_mode=A_Data.loadStringGData(this,"mission_mode",null);
		if(mission_mode==null){
			return;
		}
		String version=A_Data.loadStringGData(this,"tmp_version",null);
		if(version!=null){
			A_Data.saveStringGData(this,"alert_version",version);
		}
		// Adv: marks the completion type, initialises the gifted character's data, sets the
		// purchase flag for the gifted add-on and opens the link; the next resume shows the reward
		// message.
		if(mission_mode.equals("adv")){
			String url=A_Data.loadStringGData(this,"mission_url_link",null);
			if(url!=null){
				A_Data.saveStringGData(this,"mission_complete_type","adv");
				String present_addon=A_Data.loadStringGData(this,"mission_present_addon","");
				String present_chara=A_Data.loadStringGData(this,"mission_present_addon_chara","");
				A_Data.init_data(this,present_chara);
				A_Data.saveBooleanData(this,"addon_purchase_"+present_addon,true);
				goto_app(url);
			}
		}
		else if(mission_mode.equals("quiz")){
			// Times are in milliseconds; a stored "0" always passes, and a non-numeric value
			// throws NumberFormatException.
			double time = System.currentTimeMillis();
			double next_time=Double.parseDouble(A_Data.loadStringGData(this,"quiz_next_time","0"));
			if(next_time-time<0){
				Map<String,String> packet=new HashMap<>();
				packet.put("type","0.5");
				packet.put("message_text_align","center_vertical");
				String message=A_Data.loadStringGData(this,"mission_invite_message","");
				final A_DialogAlert alert = new A_DialogAlert(this);
				alert.dialog_message(this, getString(R.string.attention),message,
						getString(R.string.yes),getString(R.string.close),
						new View.OnClickListener(){
							public void onClick(@SuppressWarnings("unused") View v){
								alert.dismiss();
								Intent intent=new Intent(TitleCallView.this,QuizActivity.class);
								startActivity(intent);
								finish();
							}
						},null,packet);
			}
		}
	}

	/**
	 * Runs only when an adv mission was completed; a stored height is parsed as an int, otherwise
	 * 140 is used. remove_campain then clears the state so the message shows once.
	 */
	private void present_dialog_adv(){
		String mode = A_Data.loadStringGData(this,"mission_complete_type","");
		if(!mode.equals("adv")){
			return;
		}
		String message=A_Data.loadStringGData(this, "mission_message", "");
		String adv_height=A_Data.loadStringGData(this, "mission_alert_height", "");
		if(!adv_height.equals("")){
			View view=AlertView.set_web(TitleCallView.this,message,Integer.parseInt(adv_height));
			addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else{
			View view=AlertView.set_web(TitleCallView.this,message,140.0f);
			addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		remove_campain();
	}

	/**
	 * Values are set to "" rather than removed; alert_version and tmp_version are kept, so an
	 * acknowledged version stays recorded.
	 */
	private void remove_campain(){
		A_Data.saveStringGData(this,"mission_mode","");
		A_Data.saveStringGData(this,"mission_alert","");
		A_Data.saveStringGData(this, "mission_present_addon","");
		A_Data.saveStringGData(this, "mission_message", "");
		A_Data.saveStringGData(this, "mission_present_addon_chara", "");
		A_Data.saveStringGData(this, "mission_target_chara", "");
		A_Data.saveStringGData(this,"mission_alert_height","");
		A_Data.saveStringGData(this, "mission_url_link","");
		A_Data.saveStringGData(this, "mission_complete_type","");
	}
}
