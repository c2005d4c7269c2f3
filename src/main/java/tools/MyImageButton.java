/*
 * An image button that darkens its image while touched. Each constructor registers the button as
 * its own touch listener. Down, move and button-press events apply a half-transparent black
 * SRC_ATOP filter to the drawn image, and any other action clears it. Unlike MyButton, the
 * background is left alone. onTouch returns false, so normal click handling still runs.
 */
package tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class MyImageButton extends AppCompatImageButton implements View.OnTouchListener
{
    ColorFilter pushed_filter = new PorterDuffColorFilter( Color.argb( 128, 0, 0, 0 ), PorterDuff.Mode.SRC_ATOP );

    public MyImageButton( Context context )
    {
        super( context );
        click();
    }

    public MyImageButton( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        click();
    }

    public MyImageButton( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        click();
    }

    private void click()
    {
        setOnTouchListener( this );
    }

    @Override
    public boolean onTouch( View v, MotionEvent event )
    {
        switch( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_BUTTON_PRESS:
            {
                // setColorFilter on an image view tints the image content, not the background
                // drawable.
                setColorFilter( pushed_filter );
                invalidate();
                break;
            }
            default:
            {
                setColorFilter( null );
                invalidate();
            }
        }
        return false;
    }
}
//class MyImageButton
// EOF
