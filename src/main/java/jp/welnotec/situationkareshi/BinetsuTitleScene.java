/*
 * Builds the title screen: a scaled background, a bottom menu with profile, shop, album and start
 * buttons, a back button, a BGM toggle, a logo, and two hidden panels (profile and sound check)
 * that fade in when needed. The constructor reads the code from A_Data and sets is_admobe, then
 * init attaches everything; set_base must run first because later sizes and positions are
 * multiplied by base_per. onClick dispatches on button tags, and each panel takes over touch
 * handling from the menu through button_set_touch_area. Leaving goes through start_scene, which
 * fades the white front_end in and then changes scene or broadcasts to the activity.
 */
package jp.welnotec.situationkareshi;

import android.content.Intent;
import android.opengl.GLES20;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class BinetsuTitleScene extends KeyListenScene implements ButtonSprite.OnClickListener, IOnSceneTouchListener {

	
	private Sprite base,menu,front_end,profile,logo,sound_check,footer;	
	Sprite pagecurl;
	/**
	 * True only for codes y, z, aa, ab and ac. It hides the profile and shop buttons, makes start
	 * skip the sound check, and places the background higher.
	 */
	private boolean is_admobe=false;	
	
	/**
	 * Only indices 0 to 2 are filled, by init_button_sprite.
	 */
	private ButtonSprite button[]=new ButtonSprite[6];
	/**
	 * Scale from the 640x1136 design layout to the camera, set by set_base.
	 */
	float base_per=1.0f;
	
	
	private MainActivity g_activity;
	
	private String g_code="a";

	/**
	 * Set once the scene starts leaving, so onClick ignores taps while the fade-out runs.
	 */
	private boolean not_click=false;
	
	public BinetsuTitleScene(MultiSceneActivity activity) {
		super(activity);

		g_activity=(MainActivity) activity;
		g_code=A_Data.get_code(g_activity);
		
		if(g_code.equals("y") || g_code.equals("z")|| g_code.equals("aa")|| g_code.equals("ab")|| g_code.equals("ac")){
			is_admobe=true;
		}
		init();
	}

	@Override
	public void init(){
		this.setBackground(new Background(0,0,0,1));
		setBackgroundEnabled(true);

		set_base();
		init_button_sprite();
		
		make_profile();		
		
		make_sound_check();
		
		frontend_appear();
		
	
		on_off_bgm();
		
		this.setOnSceneTouchListener(this);
	}


	private void set_base(){
		this.attachChild(base=getBaseActivity().getResourceUtil().getSprite(g_code+"_top_5.jpg"));		
		
		float hper=1,wper=1;
		// Takes the larger ratio so the image covers the whole screen and the other axis is
		// cropped. Example: a 720x1440 camera gives wper 1.125 and hper 1.268, so base_per is
		// 1.268 and the image is 811 wide, with the right side cut off because X is 0.
		wper=MainActivity.camera_width/640f;		
		hper=MainActivity.camera_height/1136f;
		if(wper > hper){
			//横に引き伸ばす		
			base_per=wper;
		}else{
			//縦に引き伸ばす
			base_per=hper;
		}
		base.setWidth(base_per*640);
		base.setHeight(base_per*1136);
		base.setX(0);
		if(g_code.equals("y") || g_code.equals("z")|| g_code.equals("aa")|| g_code.equals("ab")|| g_code.equals("ac")){

			// base_per is at least hper, so the base is never shorter than the camera and this
			// offset is zero or negative. With 0.25, a quarter of the overflow is cropped from the
			// top and three quarters from the bottom; the 0.5 branch centres it.
			base.setY((MainActivity.camera_height- base.getHeight())*0.25f);
		}else{

			base.setY((MainActivity.camera_height- base.getHeight())*0.5f);
		}
	}
	
	private void init_button_sprite(){
		// Transparent full-screen parent for the menu buttons, so hiding it hides them all. Touch
		// areas are registered on the scene, though, and must be removed separately.
		menu=getBaseActivity().getResourceUtil().getSprite("trans.png"); 
		menu.setWidth(MainActivity.camera_width);
		menu.setHeight(MainActivity.camera_height);
		this.attachChild(menu);		
		
		
		/***********
		 * profile / shop / album buttons
		 **************/
		String names[]=new String[]{g_activity. getString(R.string.title_profile),
				g_activity. getString(R.string.title_shop),
				g_activity. getString(R.string.title_album),
		};

		float ap=1;
		// The base is never narrower than the camera, so ap is camera_width / base width, and
		// base_per*ap equals camera_width/640. Example: at 720x1440, ap is 0.887 and base_per*ap
		// is 1.125, so the menu is scaled by width, not height.
		if(MainActivity.camera_width / base.getWidth() > 1){		
			ap=1;
		}else{
			ap=MainActivity.camera_width / base.getWidth();
		}
		
		for(int i=0;i<3;i++){
			
			this.button[i]=getBaseActivity().getResourceUtil().getButtonSprite(names[i]+".png", names[i]+"_on.png");
			menu.attachChild(this.button[i]);
			// Tags 1000..1002 (profile, shop, album) are what onClick and button_set_touch_area
			// look buttons up by. Keep the index order matching names[].
			this.button[i].setTag(i+1000);
			
			this.button[i].setWidth(base_per*99*ap);
			this.button[i].setHeight(base_per*85*ap);
			// Design x positions are 306, 414 and 522, each button 99 wide with a 9-unit gap.
			this.button[i].setX(base_per*306*ap+i*108*base_per*ap);
			// Bottom-aligned, 85 design units high, with a 20-unit margin that uses base_per
			// without ap.
			this.button[i].setY(MainActivity.camera_height-base_per*85*ap-0- base_per*20);
		}
			
		
		// Three layouts: the is_admobe codes show only album, in the profile slot; mouse shows
		// profile plus album in the shop slot; every other case shows all three.
		if(is_admobe){
			button[2].setPosition(button[0].getX(),button[0].getY());
			button[2].setOnClickListener(this);
			registerTouchArea(button[2]);
			
			button[0].setVisible(false);
			button[1].setVisible(false);
		}else if(A_MOUSE.is_mouse(g_activity)){

			button[2].setPosition(button[1].getX(), button[1].getY());
			button[1].setVisible(false);	
			// Taken off the menu too, so button_set_touch_area finds no shop button to register
			// over the album button that now sits in its place.
			menu.detachChild(button[1]);
			button[0].setOnClickListener(this);
			registerTouchArea(button[0]);
			button[2].setOnClickListener(this);
			registerTouchArea(button[2]);
		}else{
			button[0].setOnClickListener(this);
			registerTouchArea(button[0]);
			button[1].setOnClickListener(this);
			registerTouchArea(button[1]);
			button[2].setOnClickListener(this);
			registerTouchArea(button[2]);
		}
		
		/*****
		 * start button
		 */
		String title="title_start";
		
		// Only the Japanese build uses a code-specific start image.
		if(g_activity.getString(R.string.language).equals("ja") ){
			title=g_code+"_"+title;
		}
		
		ButtonSprite start=getBaseActivity().getResourceUtil().getButtonSprite(title+".png", title+"_on.png");
		 menu.attachChild(start);
		start.setTag(2000);
		start.setWidth(start.getWidth()*base_per*ap);
		start.setHeight(start.getHeight()*base_per*ap);
		start.setX(base_per*20*ap);
		// Aligned with button[0] even when that button is hidden, so start stays on the menu row.
		start.setY(button[0].getY());
		start.setOnClickListener(this);
		registerTouchArea(start);

		
	
		ButtonSprite back_button=getBaseActivity().getResourceUtil().getButtonSprite("a_header_back.png", "a_header_back_on.png");
		this.attachChild(back_button);
		back_button.setTag(3000);
		back_button.setWidth(back_button.getWidth()*base_per);
		back_button.setHeight(back_button.getHeight()*base_per);
		back_button.setX(base_per*30);
		back_button.setY(base_per*45);
		back_button.setOnClickListener(this);
		this.registerTouchArea(back_button);
		

		/*****
		 * BGM button
		 */
		AnimatedSprite bgm=getBaseActivity().getResourceUtil().getAnimatedSprite("a_bgm_on_off.png",2,1);
		this.attachChild(bgm);
		bgm.setTag(4000);
		bgm.setWidth(bgm.getWidth()*base_per);
		bgm.setHeight(bgm.getHeight()*base_per);
		bgm.setX(MainActivity.camera_width-bgm.getWidth()-base_per*30);
		bgm.setY(base_per*45);
		// No click listener is set. Taps are toggled in onSceneTouchEvent, and tile 0 means on and
		// tile 1 means off.
		this.registerTouchArea(bgm);
		

		/**
		 * Logo
		 */


		this.attachChild(logo=getBaseActivity().getResourceUtil().getSprite(g_code+g_activity.getString(R.string.title_logo)));
		// Premultiplied-alpha blending, so the logo's transparent edges don't darken.
		logo.setBlendFunction(GLES20.GL_ONE,  GLES20.GL_ONE_MINUS_SRC_ALPHA);
			logo.setWidth(base_per*600); 
		
			logo.setHeight(base_per*270);

		logo.setX(base_per*20);
		logo.setY(base_per*506);
	
		
	}
	
	
	private void frontend_appear(){
		// Full-screen white overlay. It is attached last in init so it covers everything. It fades
		// out on entry and fades back in when leaving.
		front_end=getBaseActivity().getResourceUtil().getSprite("white.png"); 
		front_end.setWidth(MainActivity.camera_width);
		front_end.setHeight(MainActivity.camera_height);
		this.attachChild(front_end);
		
		// Fades white to clear over 1 second, waits 1 more second, then the delay's listener plays
		// the opening voice, about 2 seconds after entry.
		SequenceEntityModifier mod=new SequenceEntityModifier(new AlphaModifier(1.0f,1.0f,0),
				new DelayModifier(1.0f,new  IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				opening_voice();
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
		}));
		front_end.registerEntityModifier(mod);
	}
	
	private void make_profile(){
		 // Panel starts fully transparent with transparent children that are not registered for
		 // touch; appear_profile fades them in and registers them.
		 profile=getBaseActivity().getResourceUtil().getSprite(g_code+"_my_profile.png");
		this.attachChild(profile);
				
		 profile.setWidth((profile.getWidth()*base_per));
		profile.setHeight((profile.getHeight()*base_per));
		profile.setX((MainActivity.camera_width- (profile.getWidth()))*0.5f);
		profile.setY(MainActivity.camera_height-profile.getHeight()- base_per*116);
		profile.setAlpha(0);
		
		ButtonSprite back=getBaseActivity().getResourceUtil().getButtonSprite(g_code+"_profile_back.png", g_code+"_profile_back_on.png");
		profile.attachChild(back);
		back.setTag(5000);
		back.setWidth(back.getWidth()*base_per);
		back.setHeight(back.getHeight()*base_per);
		back.setX((profile.getWidth()-back.getWidth())*0.5f);
		// Mouse builds and code n place the back button 20 design units lower than the others.
		if(A_MOUSE.is_mouse(g_activity) || g_code.equals("n") ){
			back.setY(profile.getHeight()-back.getHeight()- base_per*40);
		}else{
			back.setY(profile.getHeight()-back.getHeight()- base_per*60);
		}
		back.setOnClickListener(this);
		back.setAlpha(0);

		/****
		 * twitterボタン
		 */
		ButtonSprite twitter=getBaseActivity().getResourceUtil().getButtonSprite("follow.png", "follow_on.png");
		profile.attachChild(twitter);
		twitter.setTag(4100);
		twitter.setWidth(twitter.getWidth()*base_per);
		twitter.setHeight(twitter.getHeight()*base_per);
		twitter.setX(profile.getWidth()-twitter.getWidth()- base_per*40);
		twitter.setY( base_per*220);
		
		// The follow button is made visible only on mouse builds.
		if(A_MOUSE.is_mouse(g_activity)){
			twitter.setOnClickListener(this);
			twitter.setVisible(true);
			twitter.setAlpha(0);

		}else{
			twitter.setVisible(false);
		}

		
	}
	
	private void make_sound_check(){
		// The panel is fixed at 500x570 design units and sits 116 units above the bottom, like the
		// profile panel.
		sound_check=getBaseActivity().getResourceUtil().getSprite(g_activity.getString(R.string.soundcheck));
		this.attachChild(sound_check);
				
		sound_check.setWidth((500*base_per));
		sound_check.setHeight((570*base_per));
		sound_check.setX((MainActivity.camera_width- (sound_check.getWidth()))*0.5f);
		sound_check.setY(MainActivity.camera_height-sound_check.getHeight()- base_per*116);
		sound_check.setAlpha(0);
		
		ButtonSprite yes=getBaseActivity().getResourceUtil().getButtonSprite(g_code+"_yes_button.png", g_code+"_yes_button_on.png");
		sound_check.attachChild(yes);
		yes.setTag(6000);
	
		yes.setWidth(yes.getWidth()*base_per);
		yes.setHeight(yes.getHeight()*base_per);

		yes.setX(base_per*60);
		yes.setY(sound_check.getHeight()-yes.getHeight()- base_per*70);
		yes.setOnClickListener(this);
		yes.setAlpha(0);
		
		/// skip button
		ButtonSprite no=getBaseActivity().getResourceUtil().getButtonSprite(g_code+"_skip_button.png", g_code+"_skip_button_on.png");
		sound_check.attachChild(no);
		no.setTag(6001);
	
		no.setWidth(no.getWidth()*base_per);
		no.setHeight(no.getHeight()*base_per);
		
		no.setX(sound_check.getWidth()-no.getWidth()-base_per*60);
		no.setY(sound_check.getHeight()-no.getHeight()- base_per*70);
		no.setOnClickListener(this);
		no.setAlpha(0);

	}
	
	private void opening_voice(){
		// Code o picks one of two voices: the loop draws ten times and keeps only the last value,
		// 0 or 1.
		if(g_code.equals("o")){
			Random rand = new Random(); 
			int index=0;
			for(int i=0;i<10;i++){
				index = rand.nextInt(2); 
			}
			g_activity.speak_voice(g_code+"_situation_voice_"+index, "", true, 0, 100, true);
		}else{
			g_activity.speak_voice(g_code+"_situation_voice", "", true, 0, 100, true);
		}
		
		
		// The modifier listener that calls this runs on the engine's update thread, so the
		// activity call is posted to the Android UI thread.
		g_activity.runOnUiThread (new Runnable()
	  		 {
	  		 @Override public void run()	
	  		 {
	  			 g_activity.check_findme();
	  		 }
	  		 });
	}
	
	@Override
	public void onClick(ButtonSprite button, float pX, float pY) {
		
		// After go_back or start_binetsu_main, every tag is ignored.
		if(not_click)return;
		switch(button.getTag()){
		case 1000://profile
			appear_profile();
			break;
			
		case 1001://shop
			
			// If check_file is true, a download alert is shown and navigation stops. Start, shop
			// and album share this gate.
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));
				return;
			}
			g_activity.s_purchase_activity();
			break;
			
			
		case 1002://my_album
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));	
				return;
			}
			g_activity.s_album_activity();
			break;
			
		case 2000://start
			
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));
				return;
			}
			
			// is_admobe codes skip the sound-check panel and go straight to the main scene.
			if(is_admobe){
				start_binetsu_main();
			}else{
				appear_sound_check();			
			}
			
			break;
		case 3000://back
			go_back();
			break;
		case 4000://bgm
		
			click_bgm_on_off();
			
			break;
			
		case 4100://twitter
			
			twitter_button();
			
			break;
			
		case 5000://profile back
			disappear_profile();
			break;
		case 6000://sound check yes
			
			start_setsumei();
			break;
		case 6001://sound check skip
			start_binetsu_main();
			break;
		
		}
		
	}
	

	
	
	private void go_back(){
		not_click=true;
		
		this.setOnSceneTouchListener(null);
		
		start_scene(0);
		
	}
	private void click_bgm_on_off(){
		// The flag defaults to true, so a first tap turns BGM off.
		boolean onoff=A_Data.loadBooleanData(g_activity, "bgm_on_off", true);
		A_Data.saveBooleanData(g_activity, "bgm_on_off", !onoff);
		on_off_bgm();
	}
	

	
	/**
	 * Also called from init, so the saved setting is applied on entry. It finds the toggle by tag
	 * 4000, which needs the sprite to be a direct child of the scene.
	 */
	private void on_off_bgm(){
		boolean onoff=A_Data.loadBooleanData(g_activity, "bgm_on_off", true);
		AnimatedSprite bgm=(AnimatedSprite) this.getChildByTag(4000);
		if(onoff){
			bgm.setCurrentTileIndex(0);
			g_activity.bgm_start("bgm", true);
		}else{
			bgm.setCurrentTileIndex(1);
			g_activity.bgm_stop();
		}
	}
	
	
	
	private void twitter_button(){

		g_activity.goto_twitter_actor();
		
	}
	
	private void appear_profile(){
		menu.setVisible(false);
		// Menu touch areas are removed so taps behind the panel don't reach the hidden buttons.
		button_set_touch_area(false);
		profile.registerEntityModifier(new AlphaModifier(1,0,1));
		
		ButtonSprite back=(ButtonSprite) profile.getChildByTag(5000);
		back.registerEntityModifier(new AlphaModifier(1,0,1));
		this.registerTouchArea(back);
		
		ButtonSprite twitter=(ButtonSprite) profile.getChildByTag(4100);
		twitter.registerEntityModifier(new AlphaModifier(1,0,1));
		this.registerTouchArea(twitter);
		
	}
	private void disappear_profile(){
	
			menu.setVisible(true);
			// The reverse of appear_profile: restores menu touch, fades the panel out and
			// unregisters its two buttons.
			button_set_touch_area(true);
			
			profile.registerEntityModifier(new AlphaModifier(1,1,0));
			ButtonSprite back=(ButtonSprite) profile.getChildByTag(5000);
			back.registerEntityModifier(new AlphaModifier(1,1,0));
			this.unregisterTouchArea(back);
			
			ButtonSprite twitter=(ButtonSprite) profile.getChildByTag(4100);
			twitter.registerEntityModifier(new AlphaModifier(1,1,0));
			this.unregisterTouchArea(twitter);
		
	}
	
	/**
	 * There is no matching hide method. The panel is left only through yes (6000) or skip (6001).
	 */
	private void appear_sound_check(){
		menu.setVisible(false);
		button_set_touch_area(false);
		sound_check.registerEntityModifier(new AlphaModifier(1,0,1));
		
		ButtonSprite yes=(ButtonSprite) sound_check.getChildByTag(6000);
		yes.registerEntityModifier(new AlphaModifier(1,0,1));
		this.registerTouchArea(yes);
		
		ButtonSprite no=(ButtonSprite) sound_check.getChildByTag(6001);
		no.registerEntityModifier(new AlphaModifier(1,0,1));
		this.registerTouchArea(no);				
	}
	
	private void start_setsumei(){
		ButtonSprite yes=(ButtonSprite) sound_check.getChildByTag(6000);
		// Dimmed and unregistered so the sample voice can be started only once, while skip stays
		// active.
		yes.setAlpha(0.5f);
		this.unregisterTouchArea(yes);
		
		g_activity.speak_sample_voice();
	}
	
	public void start_binetsu_main(){
		not_click=true;
		g_activity.stop_voice();
		start_scene(1);
	}

	/**
	 * Fades front_end from clear to white over 1 second, then tag 0 selects scene 0 and tag 1
	 * broadcasts command main_scene on action main_activity. Other tags do nothing.
	 */
	private void start_scene(final int tag){

		g_activity.s_disappear_frontend();
		front_end.registerEntityModifier(new AlphaModifier(1.0f,0,1.0f,new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				switch(tag){
				case 0://back
					g_activity.s_select_scene(0);
					break;
				case 1://main scene
					Intent intent =new Intent("main_activity");
					intent.putExtra("command", "main_scene");		
					LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
					break;
				}
			}
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
		}));

	}
	
	
	private void button_set_touch_area(boolean enable){
		for(int i=0;i<3;i++){
			// Buttons are found by tag under menu. A shop button detached on mouse builds returns
			// null and is skipped.
			ButtonSprite button=(ButtonSprite) this.menu.getChildByTag(i+1000);					
			if(button== null || button.isEnabled() == false) continue;
			if(enable){
				this.registerTouchArea(button);
			}else{
				this.unregisterTouchArea(button);
			}
			
		}
		
		// Start is always attached to menu in init_button_sprite, so no null check is needed here.
		ButtonSprite start=(ButtonSprite) this.menu.getChildByTag(2000);
		if(start.isEnabled()){
			if(enable){
				this.registerTouchArea(start);
			}else{
				this.unregisterTouchArea(start);
			}
		}
	}


	@Override
	public void prepareSoundAndMusic() {
		
	}


	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

					AnimatedSprite bgm=(AnimatedSprite) this.getChildByTag(4000);
					// Tests raw screen coordinates from the MotionEvent against the toggle and
					// flips BGM on ACTION_UP only. Returning false lets the event go on to the
					// registered touch areas.
					if(bgm.contains(pSceneTouchEvent.getMotionEvent().getX(), pSceneTouchEvent.getMotionEvent().getY())){
						switch(pSceneTouchEvent.getAction()){				
								
							case TouchEvent.ACTION_UP:
								click_bgm_on_off();
								break;				
						}
					}


		
		return false;
	}

	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are never consumed here.
		return false;
	}

}
