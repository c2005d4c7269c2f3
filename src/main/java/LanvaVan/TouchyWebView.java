/*
 * A WebView that, on each touch event it receives, asks its ancestors not to intercept the gesture
 * before normal WebView handling runs, so an enclosing scrolling view does not take over touches
 * meant for the page.
 */
package LanvaVan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchyWebView  extends WebView{
    public TouchyWebView(Context context) {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keep parent views from intercepting this touch
        requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(event);
    }
}
