/*
 * Three-page tutorial shown over a dimmed backdrop and advanced by one button tagged 999. count
 * tracks the page shown; each tap swaps the dialog image until the last page, where the button
 * becomes a close button and the next tap removes the view.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class MovieTutorialView extends BaseView {
	//////////////////////
	//コンストラクタ
	//////////////////////
	public MovieTutorialView(Context context) {
    	super(context);
	}
	public MovieTutorialView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
	public MovieTutorialView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}


	/**
	 * Index of the page shown, 0 to 2.
	 */
	int count=0;
	CanvasSprite coin_text;
	CanvasSprite button_sprite;
	CanvasSprite dialog_sprite;
	/////////////////////////////////////
	//初期化処理等
	/////////////////////////////////////
	public void init( Activity activity_ ) {
		SetActivity( activity_ );
		
		// Reset so a view that is initialised again starts on the first page.
		count=0;
		//黒の背景
		CanvasSprite bk_sprite = Sprite( R.drawable.blackcolor, 0, 0, 640, 2000 );
		bk_sprite.SetAlpha(0.5f);
		sprites.add(bk_sprite);
		
		dialog_sprite = Sprite( R.drawable.tutorial0, 20, 200 );
		sprites.add(dialog_sprite);

		
		button_sprite = Sprite( R.drawable.tutorial_next , 20, 778);
		button_sprite.intractive = true;
		button_sprite.tag_index = 999;
		button_sprite.SetType(CanvasSpriteType.Button);
		sprites.add(button_sprite);
		
		invalidate();
		
	}
	
	 @Override
	 protected void TouchedUp(CanvasSprite sprite){
	    	if( sprite.tag_index==999 ){
	    		// Trace: the first tap sets count to 1 and shows tutorial1, the second sets 2 and
	    		// shows tutorial2 with the close art, and the third finds count at 2 and removes
	    		// the view.
	    		if( count>=2 ){
		    		ViewGroup mContent = (ViewGroup)this.getParent();
		    		mContent.removeView( this );
	    		}else{
	    			count++;
	    			if( count==1 ){
	    				dialog_sprite.SetImage(R.drawable.tutorial1);
	    			}else
	    			if( count==2 ){
	    				dialog_sprite.SetImage(R.drawable.tutorial2);
	    				button_sprite.SetImage(R.drawable.get_close);
	    			}
	    		}
	    	}
	 }
	
	
}
