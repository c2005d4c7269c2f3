/*
 * Holds one item drawn on a canvas-drawing View: an image, with an optional back face for flips,
 * or a text label. An Animator holds its position, size, rotation, alpha and queued animations.
 * Constructors and the SetSprite overloads decode bitmaps and give the Animator its starting
 * rectangle, and the Get/Set accessors read and write that Animator state. StartAnimation drives
 * the Animator from a TimeAnimator, handing it the owning View and each frame's elapsed
 * milliseconds, optionally after a start delay. The flip and scale helpers chain two animation
 * legs through a one-shot AnimatorListener, and SetImage shares decoded bitmaps between sprites
 * through ImageCache.
 */
package tools;

import android.animation.TimeAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.view.View;

public class CanvasSprite
{

    /**
     * Front-face bitmap; AnimationReverseFlip puts image back to this one.
     */
    private Bitmap src_image  = null;
    /**
     * Back-face bitmap, loaded only when a back resource id above -1 is given; AnimationFlip
     * switches image to it halfway through the flip.
     */
    private Bitmap back_image = null;
    public  String filename;
    // ロックフラグ
    public boolean is_locked = false;
    //回転するか
    public boolean is_rotate          = false;
    public boolean intractive         = false;
    public boolean is_pushed          = false;
    public boolean visible            = true;
    //管理用タグ
    public int             tag_index       = -1;
    // 静的レイアウト
    public StaticLayout    staticlayout    = null;
    /**
     * Label content for Text sprites; its length also sets the width of the starting rectangle in
     * the text constructors.
     */
    private String         text            = "";
    //アニメーションをスタートするまでの待ち時間
    private long           start_delay     = 0;
    //一時停止しているか
    private boolean        is_pause        = false;
    private int            textSize;
    private int            textColor;
    private CanvasSpriteType sprite_type;
    /**
     * Created by every constructor except the no-argument one and by each SetSprite overload, so
     * the accessors need one of those to have run first.
     */
    private Animator       animator;
    /**
     * Frame timer; null until StartAnimation runs and again after a pause cancels it, which is how
     * SetPause and the helpers tell whether one is running.
     */
    private TimeAnimator   mAnim;
    /**
     * Passed to animator.update on each frame, and used for resources and invalidate in SetImage.
     */
    private View           view;
    /**
     * Bitmap currently shown: src_image, back_image, or whatever SetImage or SetImageBitmap last
     * supplied.
     */
    Bitmap                 image;

    /**
     * リスナ
     */
    public interface AnimatorListener
    {
        void complete();
    }

    /**
     * Leaves view and animator unset, so SetSprite must be called before any method that touches
     * the animator.
     */
    public CanvasSprite()
    {
        sprite_type = CanvasSpriteType.Image;
    }

    /**
     * The rectangle starts at (x, y), cut to int, and takes the decoded bitmap's own size.
     */
    public CanvasSprite( View _view, int src_id, float x, float y )
    {
        SetSprite( _view, src_id, -1, (int) x, (int) y );
        sprite_type = CanvasSpriteType.Image;
    }

    /**
     * Decodes the resource sampled down toward base's size and uses base itself as the rectangle.
     */
    public CanvasSprite( View _view, int src_id, Rect base )
    {
        SetSprite( _view, src_id, -1, base );
        sprite_type = CanvasSpriteType.Image;
    }

    /**
     * Right and bottom are cast after the addition: x 10.6 with width 20.6 gives left 10 and right
     * 31, so the width is 21.
     */
    public CanvasSprite( View _view, Bitmap bmp, float x, float y, float width, float height )
    {
        SetSprite( _view, bmp, new Rect( (int) x, (int) y, (int) ( x + width ), (int) ( y + height ) ) );
        sprite_type = CanvasSpriteType.Image;
    }

    public CanvasSprite( View _view, int src_id, float x, float y, float width, float height )
    {
        SetSprite( _view, src_id, -1, new Rect( (int) x, (int) y, (int) ( x + width ), (int) ( y + height ) ) );
        sprite_type = CanvasSpriteType.Image;
    }

    /**
     * Front and back are both decoded at full size, and the rectangle follows the front image.
     */
    public CanvasSprite( View _view, int src_id_front, int src_id_back, float x, float y )
    {
        SetSprite( _view, src_id_front, src_id_back, (int) x, (int) y );
        sprite_type = CanvasSpriteType.Image;
    }

    /**
     * @param _view  カスバスを保持したView
     * @param txt    文字列
     * @param size   文字サイズ
     * @param color  文字色
     * @param x      x座標
     * @param y      y座標
     */
    CanvasSprite( View _view, String txt, int size, int color, float x, float y )
    {
        view = _view;
        text = txt;
        textSize = size;
        textColor = color;
        animator = new Animator();
        // The box starts half a text size below y, spans textSize per character and is one
        // textSize tall: x 10, y 20, size 30 and four characters give left 10, top 35, width 120,
        // height 30.
        Rect rct = new Rect( (int) x, (int) y + (int) ( textSize * 0.5f ),
                             (int) ( x + textSize * text.length() ),
                             (int) ( y + (int) ( textSize * 1.5f ) ) );
        animator.setRect( rct.left, rct.top, rct.width(), rct.height() );
        sprite_type = CanvasSpriteType.Text;
    }

    /**
     * 静的レイアウトに使うやつだよ。
     * @param _view  カスバスを保持したView
     * @param txt    文字列
     * @param size   文字サイズ
     * @param color  文字色
     * @param x      x座標
     * @param y      y座標
     * @param init_layout 静的レイアウト
     */
    CanvasSprite( View _view, String txt, int size, int color, float x, float y, StaticLayout init_layout )
    {
        view = _view;
        text = txt;
        textSize = size;
        textColor = color;
        animator = new Animator();
        Rect rct = new Rect( (int) x, (int) y + (int) ( textSize * 0.5f ),
                             (int) ( x + textSize * text.length() ),
                             (int) ( y + (int) ( textSize * 1.5f ) ) );
        animator.setRect( rct.left, rct.top, rct.width(), rct.height() );
        sprite_type = CanvasSpriteType.Text;
        // The box above still comes from textSize and text length, not from this layout.
        staticlayout = init_layout;
    }

    /**
     * アニメーションの一時停止と再開
     *
     * @param pause 一時停止するか
     */
    public void SetPause( boolean pause )
    {
        // Resuming restarts only if an earlier pause cancelled a running timer, and the restart
        // has no start delay.
        if( !pause )
        {
            if( is_pause )
            {
                StartAnimation();
                is_pause = false;
            }
        }
        else
        {
            // Pausing with no timer running leaves is_pause false, so a later resume does nothing.
            if( mAnim != null )
            {
                mAnim.cancel();
                mAnim = null;
                is_pause = true;
            }
        }
    }

    /**
     * アニメーションを開始する
     */
    public void StartAnimation()
    {
        StartAnimation( 0.f );
    }

    /**
     * アニメーション開始する
     * 開始前にわずかなディレイを設けることが出来る
     *
     * @param delay ディレイ時間[sec]
     */
    public void StartAnimation( float delay )
    {
        // Seconds to whole milliseconds: 0.25 becomes 250.
        final long delay_start = (long) ( delay * 1000.f );
        // The delay counter resets on every call, so calling again during a wait starts the wait
        // over.
        start_delay = 0;
        // One timer per sprite: the old one is cancelled before its replacement is built.
        if( mAnim != null ){ mAnim.cancel(); }
        if( animator != null && animator.is_anime )
        {
            // The animator gets one update with zero elapsed time before the new timer's first
            // frame.
            animator.update( view, 0 );
        }
        mAnim = new TimeAnimator();
        mAnim.setTimeListener( new TimeAnimator.TimeListener()
        {
            /**
             * フレーム更新ごとに現在の情報について
             * @param animation animation  TimeAnimator
             * @param totalTime totalTime  経過時間
             * @param deltaTime deltaTime  差分時間
             */
            @Override
            public void onTimeUpdate( TimeAnimator animation, long totalTime, long deltaTime )
            {
                if( animator != null && animator.is_anime )
                {
                    // Negative deltas count as zero, so elapsed time never runs backwards.
                    if( deltaTime < 0 ) deltaTime = 0;
                    // Frames are used up until the summed deltas reach the delay: with 250 ms and
                    // 16 ms frames, sixteen frames are skipped (256 ms) and the seventeenth
                    // updates the animator with its own 16 ms.
                    if( delay_start > 0 && start_delay < delay_start )
                    {
                        start_delay += deltaTime;
                        return;
                    }
                    animator.update( view, deltaTime );
                }
            }
        } );
        mAnim.start();
    }

    /**
     * スプライトを解放する
     */
    public void Detach()
    {
        // The bitmaps are only dropped here, not recycled.
        if( mAnim != null ) mAnim.cancel();
        if( image != null ) image = null;
        if( src_image != null ) src_image = null;
        if( back_image != null )  back_image = null;
    }

    /**
     * スプライトを設定する
     *
     * @param _view   CanvasSpriteを保持しているView
     * @param src_id  前面画像
     * @param back_id 裏面画像
     * @param rect    描画範囲
     */
    public void SetSprite( View _view, int src_id, int back_id, Rect rect )
    {
        view = _view;
        // image and src_image start as the same decoded bitmap, so a flip can swap image and later
        // restore it.
        image = src_image = decodeSampledBitmapFromResource( view.getResources(), src_id, rect.width(), rect.height() );

        // The constructors pass -1 for no back face; any id of 0 or above is decoded.
        if( back_id > -1 )
        {
            back_image = decodeSampledBitmapFromResource( view.getResources(), back_id, rect.width(), rect.height() );
        }
        //animationをセットアップする
        animator = new Animator();

        // The new Animator has replaced any earlier one, so earlier animations and listener are
        // gone; a timer already running now drives the new one.
        animator.setRect( rect.left, rect.top, rect.width(), rect.height() );
    }

    /**
     * 画像を設定する
     */
    public void SetSprite( View _view, Bitmap image, Rect rect )
    {
        view = _view;
        // The caller's bitmap becomes both the front face and the shown image.
        src_image = this.image = image;

        animator = new Animator();

        animator.setRect( rect.left, rect.top, rect.width(), rect.height() );
    }

    /**
     * Unlike the Rect overload, no sampling is done and the rectangle is sized from the front
     * bitmap.
     */
    public void SetSprite( View _view, int src_id, int back_id, int x, int y )
    {
        view = _view;
        image = src_image = BitmapFactory.decodeResource( view.getResources(), src_id );
        if( back_id > -1 )
        {
            back_image = BitmapFactory.decodeResource( view.getResources(), back_id );
        }
        animator = new Animator();

        animator.setRect( x, y, image.getWidth(), image.getHeight() );
    }

    /**
     * Two-pass decode: the first pass reads only the encoded size into options, and the second
     * decodes with the power-of-two factor from calculateInSampleSize, so the full-size bitmap is
     * never allocated.
     */
    private Bitmap decodeSampledBitmapFromResource( Resources res, int resId,
                                                    int reqWidth, int reqHeight )
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource( res, resId, options );
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize( options, reqWidth, reqHeight );
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource( res, resId, options );
    }

    /**
     * 幅と高さのリサイズ率を出す
     */
    private int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps a factor of 1.
        if( height > reqHeight || width > reqWidth )
        {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while( ( halfHeight / inSampleSize ) > reqHeight
                    && ( halfWidth / inSampleSize ) > reqWidth )
            {
                // A 2000x1000 image asked for at 300x200 has halves of 1000x500; factors 1 and 2
                // pass, 4 fails on height (125 is not above 200), so 4 is returned and the decode
                // is 500x250.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Scales X from from to to, then the one-shot listener shows the back face and plays to back
     * to from; a timer is started first if none exists.
     */
    public void AnimationFlip( final float from, final float to, final float time )
    {
        if( mAnim == null ) StartAnimation();
        animator.listener = new AnimatorListener()
        {
            @Override public void complete()
            {
                image = back_image;
                // The listener is cleared before the return leg is queued, so this handler is not
                // left attached to that leg.
                animator.listener = null;
                animator.animation( AnimType.SCALE_X, to, from, time );
            }
        };
        animator.animation( AnimType.SCALE_X, from, to, time );
    }

    /**
     * Mirror of AnimationFlip that shows the front face again at the midpoint.
     */
    public void AnimationReverseFlip( final float from, final float to, final float time )
    {
        if( mAnim == null ) StartAnimation();
        animator.listener = new AnimatorListener()
        {
            @Override public void complete()
            {
                image = src_image;
                animator.listener = null;
                animator.animation( AnimType.SCALE_X, to, from, time );
            }
        };
        animator.animation( AnimType.SCALE_X, from, to, time );
    }

    /**
     * Grows to 1.5x and back to 1x, each leg 0.2 seconds, chained through a one-shot listener that
     * replaces any listener already set.
     */
    public void AnimationScaleup()
    {
        if( mAnim == null ) StartAnimation();
        animator.listener = new AnimatorListener()
        {
            @Override public void complete()
            {
                animator.listener = null;
                animator.animation( AnimType.SCALE, 1.5f, 1.f, 0.2f );
            }
        };
        animator.animation( AnimType.SCALE, 1.f, 1.5f, 0.2f );
    }

    /**
     * Replacing the listener during a flip or scale helper stops that helper's second leg from
     * being queued.
     */
    public void SetListener( AnimatorListener listener )
    {
        animator.listener = listener;
    }

    public void SetListener( AnimatorListener listener, float delay )
    {
        animator.listener = listener;
        // Seconds become whole milliseconds before reaching the animator: 1.5 becomes 1500.
        animator.setAfterDelay( (long) ( delay * 1000.f ) );
    }

    /**
     *
     * @param type     アニメーションタイプ
     * @param from     FROM
     * @param to       TO
     * @param duration 秒[sec]
     */
    public void SetAnimation( AnimType type, float from, float to, float duration )
    {
        // Unlike the SetAnimTo/From and flip helpers, this does not start the frame timer.
        animator.animation( type, from, to, duration );
    }

    public Rect GetRect()
    {
        return animator.getRect();
    }

    public float GetX()
    { return animator.x; }

    public float GetY()
    {
        return animator.y;
    }

    public float GetWidth()
    {
        return animator.width;
    }

    public float GetHeight()
    {
        return animator.height;
    }

    public float GetRotate()
    {
        return animator.rotate;
    }

    public float GetAlpha()
    { return animator.getAlpha(); }

    public void SetAlpha( float alpha )
    { animator.setAlpha( alpha ); }

    public void ClearAnime()
    {
        animator.clear();
    }

    public void SetWidth( float width )
    {
        animator.width = width;
    }

    /**
     * Only the string changes; the rectangle set up in the text constructors keeps its size.
     */
    public void SetText( String txt )
    {
        this.text = txt;
    }

    public int GetTextSize()
    {
        return textSize;
    }

    public int GetTextColor()
    {
        return textColor;
    }

    public String GetText()
    {
        return text;
    }

    public void SetType( CanvasSpriteType type )
    {
        sprite_type = type;
    }

    /**
     * Checks the shared ImageCache by resource id first. On a miss it decodes at the sprite's
     * current size and caches that bitmap, so later sprites of other sizes reuse the first decode.
     * src_image keeps the old front face.
     */
    public void SetImage( int src_id )
    {
        Bitmap bmp = ImageCache.GetCache( src_id );
        if( bmp != null )
        {
            image = bmp;
        }
        else
        {

            image = decodeSampledBitmapFromResource( view.getResources(), src_id,
                    (int) animator.width, (int) animator.height );
            ImageCache.SetCache( src_id, image );
        }

        // The view is redrawn at once because the shown bitmap changed.
        view.invalidate();
    }

    /**
     * Unlike SetImage, there is no cache lookup and no invalidate.
     */
    public void SetImageBitmap( Bitmap bmp )
    {
        image = bmp;
    }

    public CanvasSpriteType GetType()
    {
        return sprite_type;
    }

    public void SetAnimToX( float x, float time )
    {
        SetAnimToX( x, time, 0.f );
    }

    public void SetAnimToX( float x, float time, float start_delay )
    {
        // Relative move: GetX() 100 with x -40 animates from 100 to 60, then the timer restarts
        // with the given delay in seconds.
        animator.animation( AnimType.TRANSLATE_X, GetX(), GetX() + x, time );
        StartAnimation( start_delay );
    }

    public void SetAnimFromX( float x, float time )
    {
        SetAnimFromX( x, time, 0.f );
    }

    public void SetAnimFromX( float x, float time, float start_delay )
    {
        // Starts offset by x and slides back to the current position: GetX() 100 with x 300 runs
        // from 400 to 100.
        animator.animation( AnimType.TRANSLATE_X, GetX() + x, GetX(), time );
        StartAnimation( start_delay );
    }

    /**
     * 描画範囲を設定する
     * @param rect 描画範囲
     */
    public void SetRect( Rect rect )
    {
        animator.setRect( rect.left, rect.top, rect.width(), rect.height() );
    }

    public void SetRect( float x, float y, float width, float height )
    {
        // Truncation happens after the addition: (1.5, 0, 2.6, 1) gives left 1 and right 4, so the
        // width is 3.
        SetRect( new Rect( (int) x, (int) y, (int) ( x + width ), (int) ( y + height ) ) );
    }
}
//class CanvasSprite
// EOF
