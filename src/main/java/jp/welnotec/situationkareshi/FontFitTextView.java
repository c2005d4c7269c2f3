/*
 * A TextView that runs resize after each layout pass, shrinking the text size one pixel at a time
 * until the single-line measured text fits the view width, with a floor of 10 pixels.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
 
    // Attributes
    private static final float MIN_TEXT_SIZE = 10;
 
    public FontFitTextView(Context context) {
        super(context);
    }
 
    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resize();
    }
 
    // Shrinks the text size until the text fits the view width
    public void resize() {
        final Paint paint = new Paint();
 
        final int targetWidth = this.getWidth();
        float textSize = this.getTextSize();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(getText().toString());
        // With a width of 200 px and text 240 px wide at size 30, the size drops to 29, 28 and so
        // on until the text fits or the size reaches 10; it never grows back for shorter text.
        while(targetWidth < textWidth) {
            if(textSize <= MIN_TEXT_SIZE) {
                textSize = MIN_TEXT_SIZE;
                break;
            }
            textSize--;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(getText().toString());
        }
        // The unit is COMPLEX_UNIT_PX because the size is in pixels; the one-argument setTextSize
        // would read it as sp.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
