/*
 * Draws bitmaps from the gfx asset folder in a fixed 640 by 1136 coordinate space, scaled to the
 * view's measured width. The scale is recomputed on each window focus change. onDraw applies the
 * scale to the canvas before drawing a full-size background. Each bitmap is loaded once per name
 * and then served from a map kept for the life of the view.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GameView extends View {
    private Paint mPaint = new Paint();
    private final float base_width = 640 ;
    private final float base_height = 1136 ;
    /**
     * Stays 1 until the first focus change, so an earlier draw uses unscaled coordinates.
     */
    private float base_scale = 1;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void set_scale(){
        float real_width = getMeasuredWidth();

        // A view 1080 px wide gives 1080 / 640 = 1.6875, so the 1136 base height becomes about
        // 1917 px; both axes use this one factor.
        base_scale = real_width / base_width;
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        set_scale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);

        // Scaling first lets every sprite position below be given in 640-wide base units.
        canvas.scale(base_scale,base_scale);

        //背景
        put_sprite( canvas ,"a_situation_5_0.jpg",0,0,640,1136,0);
    }

    private void put_sprite( Canvas canvas , String gfx_name,int x, int y ){
        // An end point of -1, -1 means the bitmap is drawn at its own size.
        put_sprite(canvas,gfx_name,x,y,-1,-1,0);
    }

    HashMap<String, Bitmap> caches = new HashMap<String, Bitmap>();
    private void put_sprite( Canvas canvas , String gfx_name,int x , int y , int x2 , int y2,int mode ){

        Bitmap bmp = null;

        // The cache is keyed by file name and entries are never removed, so each asset is decoded
        // at most once per view, even when the result was null.
        if( caches.containsKey( gfx_name ) ){
            bmp = caches.get( gfx_name );
        }else{
            bmp = get_bitmap_asset( gfx_name );
            caches.put( gfx_name , bmp );
        }

        // Without an end point the bitmap is drawn at its own size
        if( x2 == -1 && y2 == -1 ){
            canvas.drawBitmap( bmp, x, y, mPaint );
        }else{
            // The whole bitmap is stretched into the box from (x, y) to (x2, y2); the background
            // fills 0, 0 to 640, 1136.
            Rect rsrc = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
            Rect rdst = new Rect(x,y,x2,y2);
            canvas.drawBitmap(bmp, rsrc, rdst,mPaint);
        }
    }

    private Bitmap get_bitmap_file(String gfx_name){
        // Reads from the app's internal files directory and returns null if the file is missing.
        File file = new File(getContext().getFilesDir() + "/" + gfx_name );
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeStream(fis);
        return bmp;
    }

    private Bitmap get_bitmap_asset(String gfx_name){
        InputStream is = null;
        try {
            is = getContext().getResources().getAssets().open("gfx/" + gfx_name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bmp = BitmapFactory.decodeStream(is);
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
