/*
 * Modal overlay that reports a coin reward. init stacks a dimmed backdrop, the dialog art, a coin
 * icon, the stored coin total and a close button, then redraws and plays a button sound. setCoin
 * is called after init to add the amount just earned, and releasing a touch on the close button
 * detaches the view from its parent.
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

import java.util.Locale;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class MovieGetView  extends BaseView {
	//////////////////////
	//コンストラクタ
	//////////////////////
	public MovieGetView(Context context) {
    	super(context);
	}
	public MovieGetView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
	public MovieGetView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}
	/**
	 * Shows the saved "coins" value as read during init; nothing here updates it afterwards.
	 */
	CanvasSprite all_coin_text;
	CanvasSprite coin_text;


	
	/////////////////////////////////////
	//初期化処理等
	/////////////////////////////////////
	public void init( Activity activity_ ) {
		SetActivity( activity_ );
		
		//黒の背景を作ります
		CanvasSprite bk_sprite = Sprite( R.drawable.blackcolor, 0, 0, 640, 2000 );
		// Half-transparent black over the 640 by 2000 area, so the screen behind stays visible but
		// dimmed.
		bk_sprite.SetAlpha(0.5f);
		sprites.add(bk_sprite);
		
		
		CanvasSprite dialog_sprite = Sprite( R.drawable.get_dialog, 20, 100, 600, 771 );
		sprites.add(dialog_sprite);

		CanvasSprite medal_sprite = Sprite( R.drawable.get_coin, 214, 202 );
		sprites.add(medal_sprite);


		//閉じるボタンを作る
		CanvasSprite close_sprite = Sprite( R.drawable.get_close, 20 , 800 , 600, 71);
		close_sprite.intractive = true;
		// Tag 999 is what TouchedUp checks to close the dialog.
		close_sprite.tag_index = 999;
		close_sprite.SetType(CanvasSpriteType.Button);
		sprites.add(close_sprite);
		
		//持っているコインを表示するテキスト
		int coins = A_Data.loadIntDataGB(activity, "coins", 0 );
		TextPaint text1_paint = new TextPaint();
		// The total is centered inside a 256-wide layout, so totals of any length stay centered on
		// the same spot.
		StaticLayout text1_layout = new StaticLayout(String.format( activity.getString(R.string.mycoin), coins) , text1_paint, 256,Layout.Alignment.ALIGN_CENTER,1.0f, 0, true);
		all_coin_text = Text( String.format( activity.getString(R.string.mycoin), coins), 22, Color.BLACK, 193 , 622 , text1_layout );
		sprites.add(all_coin_text);
				
			
		invalidate();//再描画します
		play_se(R.raw.button84);//ボタン音を出します
		
	}
	

	public void setCoin( int pt ){
		TextPaint tpaint_good = new TextPaint();
		// %3d pads to three characters, so 7 becomes two spaces and a 7; each call adds another
		// sprite over earlier ones.
		StaticLayout san_layout = new StaticLayout( String.format(Locale.US,"%3d",pt), tpaint_good, 280, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
		coin_text = Text( String.format(Locale.US,"%3d",pt) , 92 , Color.BLACK, 280, 216 , san_layout );
		sprites.add(coin_text);
		invalidate();
	}
	
	
	 @Override
	 protected void TouchedUp(CanvasSprite sprite){
	    	// Removing the view from its parent hides the dialog and ends its touch handling.
	    	if( sprite.tag_index==999 ){
	    		ViewGroup mContent = (ViewGroup)this.getParent();
	    		mContent.removeView( this );
	
	    	}
	 }
	
}
