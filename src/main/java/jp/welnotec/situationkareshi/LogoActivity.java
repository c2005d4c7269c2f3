/*
 * Splash screen that chains alpha animations on the front TextView through one shared listener,
 * then opens HomeController. onCreate sets up a fullscreen, always-on window and starts the first
 * fade. Every later step is started from onAnimationEnd, which reads g_animation_no to pick what
 * comes next: a random voice clip with a one-second hold, then a two-second fade in, then the
 * switch to the home screen.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.IOException;
import java.util.Random;

public class LogoActivity extends Activity implements Animation.AnimationListener{
	/**
	 * Step counter for onAnimationEnd: 0 after the first fade, 1 after the hold, and any higher
	 * value ends the sequence.
	 */
	int g_animation_no=0;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys adjust the music stream, which the MediaPlayer in
		// speak_voice plays on by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must run before setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		setContentView(R.layout.logo);

		A_DB.setDatabase(this);


       	System.gc();
       	
	       
	    TextView txt= (TextView)findViewById(R.id.front);
    	// One-second fade from opaque to invisible; its end runs step 0 of onAnimationEnd.
    	AlphaAnimation anim = new AlphaAnimation(1, 0);
    	anim.setDuration(1000);
    	// Fill-after keeps the final alpha, so the text stays hidden instead of snapping back to
    	// opaque.
    	anim.setFillAfter(true);
    	anim.setAnimationListener(this);
    	txt.startAnimation(anim);

	}
	
	@Override
	public void onStart(){
		super.onStart();
	}

	/**
	 * Alpha stays at 0 for tm milliseconds, so this works only as a timer whose end re-enters
	 * onAnimationEnd.
	 */
	private void wait_animation(int tm){
		TextView txt= (TextView)findViewById(R.id.front);
    	AlphaAnimation anim = new AlphaAnimation(0, 0);
    	anim.setDuration(tm);
    	anim.setFillAfter(true);
    	anim.setAnimationListener(this);
    	txt.startAnimation(anim);
		
	}
	
	/**
	 * Its end reaches the last branch of onAnimationEnd, which leaves the activity.
	 */
	private void title_activity(){
		
		TextView txt= (TextView)findViewById(R.id.front);
    	AlphaAnimation anim = new AlphaAnimation(0, 1);
    	anim.setDuration(2000);
    	anim.setFillAfter(true);
    	anim.setAnimationListener(this);
    	txt.startAnimation(anim);
		
	}
	
	private void disappear_activity(){
		
		TextView txt= (TextView)findViewById(R.id.front);
    	AlphaAnimation anim = new AlphaAnimation(1, 0);
    	anim.setDuration(2000);
    	anim.setFillAfter(true);
    	anim.setAnimationListener(this);
    	txt.startAnimation(anim);
		
	}


	/**
	 * Every animation started in this class registers this activity as listener, so this method is
	 * the only place the sequence advances.
	 */
	@Override
	public void onAnimationEnd( Animation animation ) {
		if( g_animation_no==0 ){
			Random rand= new Random();
			// nextInt(30) yields 0 to 29: cases 0 to 28 pick one clip each and 29 falls to the
			// default, so each of the 30 clips has an equal chance.
			switch( rand.nextInt(30) ){
			case 0:speak_voice( "a_splashvoice" );break;
			case 1:speak_voice( "b_splashvoice" );break;
			case 2:speak_voice( "c_splashvoice" );break;
			case 3:speak_voice( "d_splashvoice" );break;
			case 4:speak_voice( "e_splashvoice" );break;
			case 5:speak_voice( "f_splashvoice" );break;
			case 6:speak_voice( "g_splashvoice" );break;
			case 7:speak_voice( "h_splashvoice" );break;
			case 8:speak_voice( "i_splashvoice" );break;
			case 9:speak_voice( "j_splashvoice" );break;
			case 10:speak_voice( "p_splashvoice" );break;
			case 11:speak_voice( "q_splashvoice" );break;
			case 12:speak_voice( "r_splashvoice" );break;
			case 13:speak_voice( "n_splashvoice" );break;
			case 14:speak_voice( "o_splashvoice_0" );break;
			case 15:speak_voice( "o_splashvoice_1" );break;
			case 16:speak_voice( "s_splashvoice" );break;
			case 17:speak_voice( "t_splashvoice" );break;
			case 18:speak_voice( "u_splashvoice" );break;
			case 19:speak_voice( "w_splashvoice" );break;
			case 20:speak_voice( "x_splashvoice" );break;
			case 21:speak_voice( "ad_splashvoice" );break;
			case 22:speak_voice( "ae_splashvoice" );break;
			case 23:speak_voice( "af_splashvoice" );break;
			case 24:speak_voice( "ag_splashvoice" );break;
			case 25:speak_voice( "ah_splashvoice" );break;
			case 26:speak_voice( "ai_splashvoice" );break;
			case 27:speak_voice( "aj_splashvoice" );break;
			case 28:speak_voice( "ak_splashvoice" );break;
			default: speak_voice( "al_splashvoice" );break;
			}
			// The hold starts right after playback is launched, so the clip plays alongside the
			// hold and the fade in.
			wait_animation( 1000 );
			g_animation_no++;
		}else if( g_animation_no==1 ){
			title_activity();
			g_animation_no++;
		}
		else{
			Intent intent = new Intent( LogoActivity.this, HomeController.class);
			intent.putExtra("activity","logoactivity");
			startActivity(intent);
			// Must follow startActivity to replace the default transition with the fade pair.
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			finish();
		}
	}

	
	/**
	 * Resolves a raw resource by name and plays it once through a new MediaPlayer; errors are
	 * printed and swallowed, so a clip that fails to play never stops the splash sequence.
	 */
	private void speak_voice( String filename ){
		
		
		int resid = getResources().getIdentifier(filename, "raw", getPackageName());
		Uri voice_uri = Uri.parse("android.resource://" + getPackageName() + "/" + resid);
		
		try {
			MediaPlayer voice = new MediaPlayer();
			voice.setDataSource( this.getApplicationContext(), voice_uri );
			voice.prepare();
			voice.seekTo(0);
			voice.setVolume(1f, 1f);
	        voice.setLooping(false);
			voice.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}


	
    @Override
    public void finish ()
    {
        super.finish();
    }
    
    
	 public void on_click_logo(View v){
	 }
	 
	
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}


	@Override
	public void onAnimationStart(Animation animation) {
	}
}
