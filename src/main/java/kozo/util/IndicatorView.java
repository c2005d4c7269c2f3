/*
 * Draws a row of indicator dots into a bitmap the size of the view and shows it as the image, with
 * the selected dot in disp_color and the rest in hide_color. onSizeChanged replays
 * init_inidicatior with the stored settings. That method caches the measured size and calls
 * draw_indicator, which can then be called alone to move the selection. From limit positions
 * upward, one line with a single round point replaces the dots.
 */
package kozo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IndicatorView extends ImageView {
	private int num = 3;
	/**
	 * Used as the dot diameter: circles are drawn with radius * 0.5, and the line mode uses it as
	 * the stroke width.
	 */
	private float radius = 10.0f;
	private int hide_color = Color.BLACK;
	private int disp_color = Color.WHITE;
	private float width = 0;
	private float height = 0;
	private int select_no = 0;
	private final int limit = 20;

	public IndicatorView(Context context) {
		super(context);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w < 1 || h < 1)
			return;
		init_inidicatior(num, radius, hide_color, disp_color, select_no);
	}

	public void init_inidicatior(int num, float radius, int hide_color, int disp_color, int select_no) {
    	this.num = num;
    	this.hide_color = hide_color;
    	this.disp_color = disp_color;
    	this.radius = radius;
    	this.select_no = select_no;

		final float w = getMeasuredWidth();
		final float h = getMeasuredHeight();
		if (w < 1 || h < 1)
			return;

		// With an unchanged size the new settings are stored but not drawn; call draw_indicator to
		// repaint them.
		if (w == this.width && h == this.height)
			return;

		this.width = w;
		this.height = h;

		draw_indicator(select_no);
	}

	public void draw_indicator(int select_no) {
		this.select_no = select_no;
		// Before the first layout there is no size to draw into; onSizeChanged draws this dot.
		if (width < 1 || height < 1)
			return;
		final int radius_pad = 1;
		final float start_x = radius * 0.5f + radius_pad;
		final float y = height * 0.5f;
		final float end_x = width - radius * 0.5f - radius_pad;
		// Example: width 100, radius 10, num 3 gives start_x 6, end_x 94 and spacing 44, so
		// centers at 6, 50 and 94. With one dot the spacing is 0, avoiding a division by zero.
		final float add_value = (num > 1) ? (end_x - start_x) / (num - 1) : 0f;

		Bitmap buff = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(buff);
		canvas.drawColor(Color.TRANSPARENT);

		Paint paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);

		if(limit > num){
			for (int no = 0; no < num; no++) {
				if (select_no == no)
					paint.setColor(disp_color);
				else
					paint.setColor(hide_color);
				canvas.drawCircle(start_x + add_value * no, y, radius * 0.5f, paint);
			}
		}else{
			// ラインのみ
			paint.setStrokeWidth(radius);
			paint.setColor(hide_color);
			canvas.drawLine(start_x, y, end_x, y, paint);
			paint.setColor(disp_color);
			// With the ROUND cap and stroke width radius, this point shows as a dot as large as
			// the circles.
			canvas.drawPoint(start_x + add_value * select_no, y, paint);
		}

		this.setImageBitmap(buff);
	}
}
