/*
 * Draws one line of text and slides it left from start_x until its full width has left the view,
 * then jumps back and repeats. init measures the text, converts positions to pixels with the
 * display density, and starts a TimeAnimator. The timer callback moves position_x by each frame's
 * delta and invalidates; onDraw only paints the text at that position. Detaching from the window
 * cancels the timer.
 */
package tools;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 指定したテキストがスクロールするビューです。
 * 流れやすさを調節できます。
 */
public class AutoScrollView extends View {
	String value = "";		//現在の文字
	DisplayMetrics metrics;	//画面情報を保持
	float position_x = 0.0f;//スクロールするテキストの位置情報
	float from = 0.0f;		//スクロール開始時の位置情報
	float to = 0.0f;		//スクロール終了時の位置情報
	/**
	 * Starts at 0, so the first counted tick resets to from and loads duration; after that it
	 * counts down in milliseconds.
	 */
	long total_time = 0;	//現在の時間情報
	long duration = 0;		//スクロール終了までの時間
	int fontsize = 10;
	Paint mPaint = new Paint();
    TimeAnimator mTimer = null;

	public AutoScrollView(Context context) {
		super(context);
	}

	public AutoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初期化
	 * @param value スクロールするテキストを入力します
	 * @param second スクロール終了までの時間(秒)
	 * @param fontsize テキストサイズ
	 * @param color テキストの色
	 * @param start_x 	スクロールの開始位置
	 */
	public void init(String value, float second, int fontsize, int color, int start_x){
		metrics = getResources().getDisplayMetrics();
		this.fontsize = fontsize;

		Paint paint = new Paint();
		paint.setTextSize(this.fontsize);
		// Measured at the unscaled fontsize and scaled by density below, so `to` is the negative
		// on-screen width of the text.
		int text_width = (int)paint.measureText(value);


		duration = (long)(second * 1000f);
		this.value = value;
		from = start_x * metrics.density;
		to = -text_width * metrics.density;
		position_x =  start_x * metrics.density;

		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setTextSize(fontsize * metrics.density);
		mPaint.setColor(color);

		StartTimer();
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        canvas.drawColor(Color.TRANSPARENT);
        // The baseline sits (fontsize - 1) density-scaled pixels from the top. onDraw reads
        // metrics, which only init sets, so init must run before the view is drawn.
        canvas.drawText(value, position_x, (fontsize-1)* metrics.density, mPaint);

        canvas.restore();
		
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the callbacks that would otherwise keep invalidating a detached view.
		StopTimer();
		super.onDetachedFromWindow();
	}
	protected void StartTimer(){
        // Cancelling the old timer stops repeated init calls from running two timers on one
        // position.
        if(mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new TimeAnimator();
        mTimer.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, final long totalTime, final long deltaTime) {
            	// Ticks with zero delta are skipped, so nothing redraws without time passing.
            	if(deltaTime > 0){
                	total_time -= deltaTime;
                    if(total_time <= 0){
                    	total_time = duration;
                    	position_x = from;
                    } else {
                    	// Example: from 300, to -200 over 5000 ms, each 16 ms tick moves 1.6 px
                    	// left. With duration 0 every tick takes the reset branch, so this
                    	// division is never reached.
                    	position_x += (to - from) * deltaTime / duration;
                    }
            		invalidate();
            	}


            }
        });

        mTimer.start();
	}

	protected void StopTimer()
	{
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
}
