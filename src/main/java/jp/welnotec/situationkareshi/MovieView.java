/*
 * Header bar with a menu button, a coin counter and a reward video button guarded by a cooldown.
 * video_reward_setup is the central switch: it cancels the pending timer, then enables the button
 * when the cooldown has passed and an ad is ready, polls every three seconds while no ad is ready,
 * or ticks a countdown each second through set_video_time. Pressing the button saves the start
 * time and plays the ad; the SDK listener saves a flag when playback finishes, and onResume turns
 * that flag into coins through get_medal, which opens MovieGetView. Nothing in this class calls
 * onResume or onPause, so whoever hosts the view has to.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Locale;
import java.util.Random;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieType;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunSdk;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class MovieView extends BaseView {
	//////////////////////
	//コンストラクタ
	//////////////////////
	public MovieView(Context context) {
    	super(context);
	}
	public MovieView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
	public MovieView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}
	
	CanvasSprite coin_text;
	CanvasSprite time_text;
	CanvasSprite home_movie_sprite;
	CanvasSprite home_movie_time;
	CanvasSprite menu_sprite;
	/**
	 * The one pending timer, either the three-second ad poll or the one-second countdown; both
	 * fields are nulled whenever it is cancelled.
	 */
	Handler handler=null;
	Runnable runnable=null;

	/**
	 * True only while the cooldown has passed and an ad is prepared; Touched ignores the video
	 * button otherwise.
	 */
	boolean is_movie_play=false;

	
	
	/////////////////////////////////////
	//初期化処理等
	/////////////////////////////////////
	public void init( Activity activity_ ) {
		SetActivity( activity_ );
		
		// This button and home_movie_time share one rectangle, and video_reward_setup shows only
		// one of them at a time.
		home_movie_sprite = Sprite( R.drawable.home_movie , 220 , 7, 400, 85 );
		home_movie_sprite.intractive = true;
		home_movie_sprite.SetType( CanvasSpriteType.Button );
		home_movie_sprite.visible=false;
		home_movie_sprite.tag_index=998;
		sprites.add(home_movie_sprite);

		//動画が出来ない時間に表示する
		home_movie_time = Sprite( R.drawable.home_movie_time , 220 , 7, 400, 85 );
		home_movie_time.visible = false;
		sprites.add(home_movie_time);

		menu_sprite = Sprite( R.drawable.home_menu , 16 , 25 , 50, 50);
		menu_sprite.intractive = true;
		menu_sprite.tag_index=999;
		menu_sprite.SetType( CanvasSpriteType.Button );
		sprites.add(menu_sprite);

		CanvasSprite coin_sprite = Sprite( R.drawable.home_coin , 85, 33, 76,34 );
		sprites.add(coin_sprite);

		int coins = A_Data.loadIntDataGB(activity, "coins", 0);
		// %04d zero-pads, so 42 coins shows as 0042.
		coin_text = Text(""+String.format(Locale.US,"%04d",coins), 24, Color.BLACK, 168, 45 , null );
		sprites.add(coin_text);

		time_text = Text( "99:99", 20, Color.BLACK, 517, 47 , null );
		sprites.add(time_text);
				

		AdfurikunSdk.addAppId(ADFURIKUN_APPID,AdfurikunMovieType.AdType.REWARD);
		AdfurikunSdk.load(ADFURIKUN_APPID);
		
		// Registered before the first setup, so a later onPrepareSuccess can re-run
		// video_reward_setup and enable the button.
		AdfurikunSdk.setAdfurikunMovieListener(mListener);	        
		//Video
		video_reward_setup();
		invalidate();
		
	}
	
	

	public void setCoin( String pt ){
		coin_text.SetText(pt);
		invalidate();
	}


	@Override
	protected void Touched(CanvasSprite sprite) {
		if( sprite.tag_index == 999 ){//メニューボタンが押された
			Notify("menu_open", false);
		}else if( sprite.tag_index == 998 ){//ビデオボタンが押された

			if (!is_movie_play) return;			
			//動画リワード広告を表示する
			if (AdfurikunSdk.isPrepared(ADFURIKUN_APPID)){
				// Saved before play and only when an ad is prepared, so the cooldown counts from
				// the start of playback.
				A_Data.saveStringGData(activity, "video_time",""+System.currentTimeMillis());
				AdfurikunSdk.play(ADFURIKUN_APPID);
			}
		}
	}

	private static final String ADFURIKUN_APPID = "YOUR_ADFURIKUN_APP_ID";
	/**
	 * Rebuilds button, timer text and polling from the saved start time; it can be called
	 * repeatedly because it first cancels any pending timer.
	 */
	private void video_reward_setup(){
		
		if(handler!=null){
			handler.removeCallbacks(runnable);
	        runnable=null;
	        handler=null;
		}
		
		//動画視聴時間を読み出してみる
		String str = A_Data.loadStringGData(activity, "video_time", "0");
		// The default "0" means no ad was ever played, so the elapsed time is huge and the
		// cooldown counts as passed; with the default 15 minutes the cooldown is 900000 ms.
		long video_time = Long.parseLong(str);

		//設定時間が経った場合は動画が見られる
		if( System.currentTimeMillis() - video_time > A_Data.loadIntDataGB(activity, "minute", 15)*60*1000 ){
			
			time_text.visible = false;
			if (AdfurikunSdk.isPrepared(ADFURIKUN_APPID)){

				home_movie_sprite.visible = true;
				home_movie_sprite.intractive = true;

				
				home_movie_time.visible = false;
				home_movie_sprite.SetAlpha(1.0f);
				
				is_movie_play = true;
			}else{

				// No ad is ready: the button is shown dimmed at 0.2 alpha and ignores touches
				// until a poll finds an ad.
				home_movie_sprite.visible = true;
				home_movie_sprite.intractive = false;
				
				home_movie_time.visible = false;
				home_movie_sprite.SetAlpha(0.2f);
				
				Log.v("Comment", "AD NOTING");
				is_movie_play=false;

				handler = new Handler();

		        runnable = new Runnable() {

		            public void run() {
		            	video_reward_setup();
		            	// video_reward_setup above replaced or cleared the current timer, so this
		            	// outdated runnable fails the runnable==this test and stops re-posting.
		            	if(handler!=null && runnable==this)handler.postDelayed(this, 3000);
		            }

		        };
		        handler.postDelayed(runnable, 3000);
				
				
			}
			
		}else{

			is_movie_play=false;
			home_movie_sprite.visible = false;
			home_movie_time.visible = true;
			time_text.visible=true;
			// Fills in the remaining time at once instead of after the first one-second delay.
			set_video_time( video_time );
      		
			handler = new Handler();

	        runnable = new Runnable() {

	            public void run() {
	            	set_video_time( video_time );
	            	if(handler!=null && runnable==this)handler.postDelayed(this, 1000);
	            }

	        };
	        handler.postDelayed(runnable, 1000);
			
		}
		
		invalidate();
	}
	
	
	
	
	
    /**
     * 動画リワード広告リスナーです。
     */

    private AdfurikunMovieListener mListener = new AdfurikunMovieListener() {
        @Override
        public void onPrepareSuccess(String appID) {
            // 動画リワード広告の準備完了通知です。
             
            addLog("動画リワード広告の準備が完了しました。");
    		// Enables the button as soon as an ad becomes ready.
    		video_reward_setup();
        }

        @Override
        public void onPrepareFailure(String appID, AdfurikunMovieError error) {
            // 動画リワード広告の準備エラー通知です。
            addLog("動画リワード広告の再生が中断しました。(" + appID + ")");
        }

        @Override
        public void onStartPlaying(MovieData movieData) {
            // 動画リワード広告の再生開始通知です。
            addLog("動画リワード広告の再生を開始しました。("
                    + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
        }

        // The saved flag stays set until onResume reads and clears it.
        @Override
        public void onFinishedPlaying(MovieData movieData) {
            // 動画リワード広告の再生完了通知です。
            addLog("動画リワード広告の再生が完了しました。("
                    + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
            
            //報酬は次のonResumeで付与する
            A_Data.saveBooleanData( activity, "AdFinishedPlaying", true);

        }

        @Override
        public void onFailedPlaying(MovieData movieData) {
            // 動画リワード広告の再生中断通知です。
            addLog("動画リワード広告の再生が中断しました。("
                    + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
        }
       
        @Override
        public void onAdClose(MovieData movieData) {
            // 動画リワード広告を閉じた時の通知です。
            addLog("動画リワード広告を閉じました。("
                    + movieData.getAdnetworkKey() + ":" + movieData.getAdnetworkName() + ")");
        }
    };
    private void addLog(String text) {
    	Log.v("Comment", text);
    }

        
	
    int pt=0;
    /**
     * Picks a tier and an amount, adds it to the saved total, restarts the cooldown display and
     * opens the result dialog.
     */
    private void get_medal(){
    	
    	// With defaults, rand 81 to 99 (19 in 100) is the high tier, 61 to 80 (20 in 100) the
    	// middle one, and 0 to 60 the low one.
    	int high=A_Data.loadIntDataGB(activity, "highper", 80);
    	int middle= A_Data.loadIntDataGB(activity, "middleper", 60);

    	// nextInt(n - 1) + 2 gives 2 to n, so the default amounts are 2 to 10, 2 to 6 and 2 to 3.
    	int high_num = A_Data.loadIntDataGB(activity, "high", 10)-1;
    	int middle_num = A_Data.loadIntDataGB(activity, "middle", 6)-1;
    	int low_num = A_Data.loadIntDataGB(activity, "low", 3)-1;

    	
		Random random;
		random= new Random();
		int rand=0;
		
		 for(int i = 0; i < 20; i++) {
		     rand = random.nextInt(100);
		 }
		 
		 

		 
		if( rand > high ){
			random= new Random();
			pt= random.nextInt(high_num) + 2;
		}else if( rand > middle ){
			random= new Random();
			pt= random.nextInt(middle_num) + 2;
		}else{
			random= new Random();
			pt= random.nextInt(low_num) + 2;
		}

		//コイン数を増やす
		int coins = A_Data.loadIntDataGB(activity, "coins", 0 );
		coins+=pt;
		// The cap keeps the total within the four digits of %04d.
		if( coins>9999 )coins=9999;//カンストは9999
		A_Data.saveIntDataGB(activity, "coins", coins );
		coin_text.SetText(String.format(Locale.US,"%04d",coins));
		
		//動画再生可能時間の処理をする
		video_reward_setup();
		
		//コインの結果をダイアログで表示させる
		MovieGetView movie_get_view = new MovieGetView(activity);
		movie_get_view.init(activity);
		movie_get_view.setCoin(pt);

	    activity.addContentView( movie_get_view , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    
	    // Requests the next ad at once, so one can be prepared while the cooldown runs.
	    AdfurikunSdk.load(ADFURIKUN_APPID);

    }



	/**
	 * Shows the remaining cooldown as MM:SS; once it runs out, it stops the countdown and hands
	 * back to video_reward_setup.
	 */
	private void set_video_time( long movie_time_ ){
		
		//時間の経過を見ます
		long now = System.currentTimeMillis();
		// Example: with 15 minutes and 125000 ms left, sec is 125 and minu is 2, so the text reads
		// 02:05.
		long rt_ms = (movie_time_ + A_Data.loadIntDataGB(activity, "minute", 15 )*60*1000 - now );

		long sec = rt_ms/1000;
		
		long minu = sec/60;
		
		if( rt_ms<0 ){

			// Clearing the fields makes the countdown runnable fail its runnable==this test, so it
			// stops re-posting.
			if(handler!=null)handler.removeCallbacks(runnable);
	        runnable=null;
	        handler=null;
			
    		video_reward_setup();
			return;
		}
	
		
		String str = String.format(Locale.US,"%02d:%02d",(int)minu,(int)(sec-(minu*60)) );
		time_text.SetText( str );
		invalidate();
		
	}
	
	
	
	public void SetMenu( boolean flag_ ){
		if(flag_){
			menu_sprite.visible=true;
		}else{
			menu_sprite.visible=false;
		}
		invalidate();
	}
	
	
    /**
     * Releases the SDK listener and cancels the timer, so no callback reaches this view after it
     * leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        AdfurikunSdk.releaseAdfurikunMovieListener();
        
		if(handler!=null){
			handler.removeCallbacks(runnable);
	        runnable=null;
	        handler=null;
		}
       
        
        super.onDetachedFromWindow();
    }     

    
    
    public void onStop() {   
    }

    
    public void onStart() {
    }    

    
    public void onResume() {
        AdfurikunSdk.startLoading();
    	if( A_Data.loadBooleanData( activity, "AdFinishedPlaying", false)){
    		
    		// The flag is cleared before get_medal, so each finished ad pays out once even if
    		// onResume runs again.
    		A_Data.saveBooleanData( activity, "AdFinishedPlaying", false);

    		//ここにコインを生成する
    		get_medal();
	    }

        
    }
   
    public void onPause() {
        AdfurikunSdk.stopLoading();
    }
	
	
	
}
