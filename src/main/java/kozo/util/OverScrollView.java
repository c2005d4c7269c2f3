/*
 * A ScrollView that passes each scroll change on to an optional listener. It also swaps the
 * vertical over-scroll limit given to overScrollBy for the layout attribute maxOverScrollY, which
 * defaults to 0.
 */
package kozo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OverScrollView extends ScrollView {

	/** スクロールyの最大値 */
	private int maxOverScrollY = 0;

	public OverScrollView(Context context) {
		super(context);
	}

	public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The attribute is looked up with a null namespace; the one-argument constructor leaves
		// the limit at 0, so vertical over-scroll is then capped at 0.
		maxOverScrollY = attrs.getAttributeIntValue(null, "maxOverScrollY", 0);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxOverScrollY = attrs.getAttributeIntValue(null, "maxOverScrollY", 0);
	}

	private ScrollViewListener scrollViewListener = null;

	public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass update runs first, so the listener sees the offsets after the view has
		// handled them.
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollViewListener != null){
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	// 縦方向のオーバースクロール量を設定値で置き換える
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, this.maxOverScrollY, isTouchEvent);
	}

	public static interface ScrollViewListener {
		void onScrollChanged(OverScrollView scrollView,
				int x, int y, int oldx, int oldy);
	}
}
