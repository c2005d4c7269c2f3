/*
 * Per-sprite animation state: one animation at a time, chosen by AnimType, moves value linearly
 * from `from` toward `to`. Each update applies value to scale, rotation, position or alpha and
 * invalidates the view. animation() starts an animation, update() must then be called each frame
 * with the elapsed milliseconds, and getRect and getAlpha read the outcome. One-shot kinds end
 * exactly at `to`; with a listener set, they then wait out the setAfterDelay time before calling
 * listener.complete. SCALEUP_DOWN and BLINK swap from and to and run again, so they never finish.
 */
package tools;

import android.graphics.Rect;
import android.view.View;

public class Animator {
	float x, y, width, height;
	CanvasSprite.AnimatorListener listener = null;
	private float alpha = 1f;
	boolean is_anime = false;
	private AnimType anim_type = AnimType.BLANK;
	int rotate;
	private float from, to, value;
	private float duration = 0f;
	private float total_time = 0f;
	private float scaleX = 1;
	private float scaleY = 1;
	private boolean is_completion = false;
	private long delay_time = 0L;
	private long after_delay = 0L;

	/**
	 * スケールを使用した時の外接座標を返します
	 */
	Rect getRect(){
		// Grows the box equally on both sides. Example: width 100 at scaleX 1.5 gives add_x 25, so
		// the box spans x-25 to x+125; scales below 1 shrink it instead.
		float add_x = width * (scaleX - 1) * 0.5f;
		float add_y = height * (scaleY - 1) * 0.5f;

		return new Rect((int)(x - add_x), (int)(y - add_y), (int)(x + width + add_x), (int)(y + height + add_y));
	}

	void setRect(float x, float y, float width, float height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	float getAlpha(){
		return alpha;
	}
	void setAlpha(float alpha){
		this.alpha = alpha;
	}
	/**
	 * Duration is in seconds. This also resets any delay and drops a completion still waiting out
	 * its delay, so setAfterDelay must be called after this method.
	 */
	void animation(AnimType anim_type, float from, float to, float duration)
	{
		this.anim_type = anim_type;
		this.from = from;
		this.to = to;
		this.duration = duration;
		this.total_time = duration;
		this.value = from;
		is_anime = true;
		is_completion = false;
		after_delay = 0L;
		delay_time = 0L;
	}

	void clear()
	{
		anim_type = AnimType.BLANK;
		is_anime = false;
	}

	void update(View view, long elapsedMs)
	{
		if(is_completion){
			set_completion(elapsedMs);
			return;
		}
		if(!is_anime) return;
		switch(anim_type)
		{
		case SCALEUP_DOWN:
			// Each frame adds the share of the range for elapsedMs. Example: from 0 to 1 over 0.5
			// s, a 16 ms frame adds 0.032. Clamped to 0..1 here, as in ALPHA and BLINK.
			value += (to - from) * elapsedMs / (duration * 1000f);
			if(value > 1f) {
				value = 1f;
			}
			else if(value < 0f) {
				value = 0f;
			}
			scaleY = scaleX = value;

			total_time -= elapsedMs / 1000.0f;
			// At the end the direction flips and total_time is refilled, so this kind never
			// completes or calls the listener.
			if(total_time <= 0){
				total_time = 0;
				scaleY = scaleX = to;
				is_anime = false;
				float org = from;
				from = to;
				to = org;
				total_time = duration;
				is_anime = true;
			}
			break;
		case SCALE:
			value += (to - from) * elapsedMs / (duration * 1000f);
			scaleY = scaleX = value;

			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				// Zeroing duration marks the one-shot as ended. With a listener, is_completion
				// sends later update calls to set_completion; without one, is_anime stops them.
				duration = 0;
				total_time = 0;
				scaleY = scaleX = to;
				if(listener != null){
					is_completion = true;
				} else {
					is_anime = false;
				}
			}
			break;
		case SCALE_X:
			value += (to - from) * elapsedMs / (duration * 1000f);
			scaleX = value;

			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				duration = 0;
				total_time = 0;
				scaleX = to;
				if(listener != null){
					is_completion = true;
				} else {
					is_anime = false;
				}
			}
			break;
		case SCALE_Y:
			value += (to - from) * elapsedMs / (duration * 1000f);
			scaleY = value;

			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				duration = 0;
				total_time = 0;
				scaleY = to;
				if(listener != null){
					is_completion = true;
				} else {
					is_anime = false;
				}
			}
			break;
		case ROTATE:
			value += (to - from) * elapsedMs / (duration * 1000f);
			// value keeps the fraction, so truncating to int each frame does not build up error.
			rotate = (int)value;

			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				duration = 0;
				total_time = 0;
				rotate = (int)to;
				if(listener != null){
					is_completion = true;
				} else {
					is_anime = false;
				}
			}
			break;
		case ALPHA:
			value += (to - from) * elapsedMs / (duration * 1000f);
			if(value > 1f) {
				value = 1f;
			}
			else if(value < 0f) {
				value = 0f;
			}
			alpha = value;

			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				duration = 0;
				total_time = 0;
				alpha = to;
				if(listener != null){
					is_completion = true;
				} else {
					is_anime = false;
				}
			}
			break;
		case BLINK:
			value += (to - from) * elapsedMs / (duration * 1000f);
			if(value > 1f) {
				value = 1f;
			}
			else if(value < 0f) {
				value = 0f;
			}
			alpha = value;
			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				total_time = 0;
				alpha = to;
				is_anime = false;
				float org = from;
				from = to;
				to = org;
				total_time = duration;
				is_anime = true;
			}
			break;
		case TRANSLATE_X:
			value += (to - from) * elapsedMs / (duration * 1000f);
			x = (int)value;

			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				duration = 0;
				total_time = 0;
				x = (int)to;
				if(listener != null){
					is_completion = true;
				} else {
					is_anime = false;
				}
			}
			break;
		case TRANSLATE_Y:
			value += (to - from) * elapsedMs / (duration * 1000f);
			y = (int)value;

			total_time -= elapsedMs / 1000.0f;
			if(total_time <= 0){
				duration = 0;
				total_time = 0;
				y = (int)to;
				if(listener != null){
					is_completion = true;
				} else {
					is_anime = false;
				}
			}
			break;
		case BLANK:
			break;
		}

		// Reached only while animating; the after-delay wait returns earlier and does not
		// invalidate.
		view.invalidate();
	}

	/**
	 * ディレイ時間を設定します。
	 * この時間分アニメーションが終了したあとも処理を待機します。
	 */
	void setAfterDelay(long delay_ms){
		this.delay_time = delay_ms;
	}

	private void set_completion(long elapsedMs){
		// Adds up frame times until delay_time is reached. Example: delay 100 ms at 16 ms frames
		// waits 7 calls (after_delay 112) and completes on the 8th. With no delay it completes on
		// the first call.
		if(delay_time > 0 && after_delay < delay_time){
			after_delay += elapsedMs;
			return;
		}
		is_anime = false;
		is_completion = false;
		// is_completion is only set while a listener was present, so the listener is expected
		// here.
		listener.complete();
	}
}
