/*
 * Dimmed overlay showing an image, two right-aligned numbers and a close button, drawn from
 * BaseView's sprite list. init fills the list, after which setCoin can change the first number.
 * Touching the close button removes the view from its parent. Coordinates share the space of the
 * mask, which spans 0,0 to 640,1136.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

// ========================================================
// NoCoinView
// ========================================================
public class NoCoinView extends BaseView {
    /**
     * Kept as a field so setCoin can change it; null until init runs.
     */
    CanvasSprite coin_text;
	 
	// コンストラクタ
	public NoCoinView(Context context){
		super(context);
	}
	public NoCoinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NoCoinView(Context context, AttributeSet attrs ,int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds the overlay: a dim mask, a message, a close button and two right-aligned numbers. The
	 * first is cost; the second is the stored coin count. Must run before setCoin, since it
	 * creates coin_text.
	 */
	public void init(Activity activity, int cost){

        this.SetActivity(activity);
        CanvasSprite no_mask = Sprite(R.drawable.blackcolor, 0, 0, 640, 1136);
        // Half-transparent, so the screen underneath stays visible.
        no_mask.SetAlpha(0.5f);
        this.sprites.add(no_mask);
        CanvasSprite title = Sprite(R.drawable.shop_not_coin, 20, 314);
        this.sprites.add(title);
        CanvasSprite submit = Sprite(R.drawable.get_close, 20, 642);
        // The interactive flag and tag 999 are what Touched checks to close the overlay.
        submit.intractive = true;
        submit.tag_index = 999;
        submit.SetType(CanvasSpriteType.Button);
        this.sprites.add(submit);

        TextPaint mTextPaint = new TextPaint();
        // A 50-pixel-wide layout with ALIGN_OPPOSITE right-aligns the number, so 5 and 500 end at
        // the same edge.
        StaticLayout mTextLayout = new StaticLayout(""+cost, mTextPaint, 50,
                Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
        coin_text = Text(""+cost, 22, Color.BLACK, 360, 480, mTextLayout);
        this.sprites.add(coin_text);

        // Read once with a default of 0; later changes to coins do not show, because only
        // coin_text can be updated.
        int coin = A_Data.loadIntDataGB(this.activity, "coins", 0);
        TextPaint mTextPaint2 = new TextPaint();
        StaticLayout mTextLayout2 = new StaticLayout(""+coin, mTextPaint2, 50,
                Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
        CanvasSprite coin_text2 = Text(""+coin, 22, Color.BLACK, 360, 512, mTextLayout2);
        this.sprites.add(coin_text2);

        this.invalidate();

    }

    /**
     * Updates only the first number (the cost line), not the stored-coin line.
     */
    public void setCoin(int coin){

        coin_text.SetText(""+coin);
        this.invalidate();

    }

    /**
     * Removing itself assumes the view is still attached to a ViewGroup parent.
     */
    @Override
    protected void Touched(CanvasSprite sp) {
        // タッチイベント感知後に動作する処理

        if(sp.tag_index == 999){

            ((ViewGroup)this.getParent()).removeView(this);
        }

    }
	 


	 
}
