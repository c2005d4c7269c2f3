/*
 * Extends MediaPlayer so that the end of playback is reported to a custom listener with this
 * player's tag, optionally after a delay, and so that isPlaying stays true until that report has
 * fired. start registers this object as its own completion listener only when a custom listener is
 * already set. onCompletion waits delay_time milliseconds on a Handler, or not at all, and then
 * CustomCompletion passes player_tag and clears the playing flag. reset returns every custom field
 * to its default.
 */
package jp.welnotec.situationkareshi;

import android.media.MediaPlayer;
import android.os.Handler;

public class A_CustomPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {
	private int delay_time = 0;
	private A_OnCompletionListener listener = null;
	private int player_tag = -1;
	private boolean g_now_playing = false;
	private boolean g_already_play = false;

	@Override
	public void start() {
		// The listener must be set before start; a listener set afterwards never gets the
		// completion callback registered for this run.
		g_already_play = true;
		if(this.listener!=null) {
			setOnCompletionListener(this);
			g_now_playing = true;
		} else {
			setOnCompletionListener(null);
			g_now_playing = false;
		}
		super.start();
	}

	@Override
	public void reset(){
		super.reset();
		player_tag = -1;
		delay_time = 0;
		listener = null;
		g_now_playing = false;
		g_already_play = false;
	}

	public void setDelayTime(int time) {
		this.delay_time = time;
	}

	public void setTag(int player_tag) {
		this.player_tag = player_tag;
	}

	public void setListener(A_OnCompletionListener listener) {
		this.listener = listener;
	}

	public void removeListener() {
		this.listener = null;
	}

	public void self_remove(){
		stop();
		release();
	}

	@Override
	public boolean isPlaying(){
		// While a delayed completion is still pending, the flag keeps this true even though the
		// underlying player has already finished.
		if(g_now_playing == true){
			return g_now_playing;
		} else {
			return super.isPlaying();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(this.delay_time > 0) {
			final Handler handler = new Handler();

			 Runnable runnable = new Runnable() {
			        public void run() {
			            handler.removeCallbacks(this);
			            CustomCompletion();
			        }
			 };
			handler.postDelayed(runnable, this.delay_time);
		} else {
			CustomCompletion();
		}
	}

	public void CustomCompletion() {
		if(listener!=null) {
			listener.onCustomCompletion(player_tag);
		}
		g_now_playing = false;
	}

	public boolean getAlreadyPlay(){
		return g_already_play;
	}

}
