/*
 * Draws a list of CanvasSprite objects on a canvas that is scaled from a 640-unit-wide design
 * space to the display width, and passes touches on those sprites to subclasses. Sprites are drawn
 * in list order, so later entries appear on top, and the touch checks walk the list in reverse so
 * the topmost matching sprite wins. A TimeAnimator calls the Update hook each frame, and a local
 * broadcast receiver on "baseview" pauses and resumes both the sprites and that timer. Outgoing
 * commands go to "game_activity" as local broadcasts, optionally after a white fade. SetActivity
 * must be called before sound, notifications, URL opening or detaching, since they all use
 * activity.
 */
package tools;

import android.animation.TimeAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;

public class BaseView extends View {
    // 基本サイズ
    private int base_width = 640;                    // (Base)幅
    private int base_height = 1136;                    // (Base)高さ

    /**
     * Display height in pixels; create overwrites the default with the real value.
     */
    protected int app_height = 1136;

    // 描画用
    Paint mPaint = new Paint();

    // スクロール量
    float g_vx = 0;

    // 押したときのカラーフィルター
    ColorFilter pushed_filter = new PorterDuffColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

    // スプライト
    protected ArrayList<CanvasSprite> sprites = new ArrayList<CanvasSprite>();

    // アクティビティ
    protected Activity activity;

    // キャンバスの拡大率
    protected float mPer = 1.0f;

    // レシーバの登録
    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            // "backkey_touch" has no break, so it runs BackKeyTouch and then the pause handling;
            // with no "paused" extra the flag defaults to false, which resumes instead of pausing.
            switch (command) {
                case "backkey_touch":
                    BackKeyTouch();
                    // 一時停止処理へ続く
                case "background":
                    // 一時停止
                    boolean is_paused = intent.getBooleanExtra("paused", false);
                    // Each sprite is told first, then SetPause stops or restarts this view's own
                    // timer.
                    for (CanvasSprite sprite : sprites) {
                        sprite.SetPause(is_paused);
                    }
                    SetPause(is_paused);

                    break;
            }
        }
    };

    /**
     * One player is shared by every sound effect, so starting a new one cuts off the current one.
     */
    MediaPlayer player = null;

    // Constructors
    public BaseView(Context context) {
        super(context);
        create(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create(context);
    }

    /**
     * コンストラクタを呼んだあと
     * 初期化すべき内容
     * @param context
     */
    private void create(Context context) {
        // The receiver stays registered until onDetachedFromWindow unregisters it. mPer maps
        // design units to pixels, e.g. a 1080-pixel-wide display gives 1080 / 640 = 1.6875.
        LocalBroadcastManager.getInstance(context).registerReceiver(mCommandRecivier,
                new IntentFilter("baseview"));

        // 拡大率
        mPer = Util.getDisplaySize(context).x / 640f;

        // アクティビティの高さ
        app_height = Util.getDisplaySize(context).y;
    }

    /**
     * 描画
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outer save is paired with the restore at the end of onDraw, so the scale does not
        // leak to any drawing done after this method.
        canvas.save();
        // フィルター
        mPaint.setAntiAlias(true);
        // ビットマップフィルター
        mPaint.setFilterBitmap(true);

        // 背景色
        canvas.drawColor(Color.TRANSPARENT);

        // 拡大率
        canvas.scale(mPer, mPer);

        // 位置基準
        canvas.translate(0, 0);

        for (CanvasSprite sprite : sprites) {
            // Visibility only affects drawing; the touch checks below do not look at it.
            if (!sprite.visible)
                continue;

            // 領域
            Rect rect = sprite.GetRect();
            // 透過
            mPaint.setAlpha((int) (255f * sprite.GetAlpha()));

            // タッチ対象の場合のフィルター
            if (sprite.intractive && sprite.is_pushed) {
                // SRC_ATOP puts the half-opaque black only where the bitmap has pixels, so a
                // pressed image darkens but keeps its shape.
                mPaint.setColorFilter(pushed_filter);
            } else {
                mPaint.setColorFilter(null);
            }

            // 回転有無
            if (sprite.is_rotate) {
                // Rotation turns about the sprite's centre and is undone by the matching restore.
                // A rotated sprite is drawn only as its image, even when it is a text sprite.
                canvas.save();
                canvas.rotate(sprite.GetRotate(), sprite.GetX() + sprite.GetWidth() / 2f, sprite.GetY() + sprite.GetHeight() / 2f);

                // 描画
                if (sprite.image != null) {
                    canvas.drawBitmap(sprite.image, null, rect, mPaint);
                }
                canvas.restore();
            }
            else {
                if (sprite.GetType() == CanvasSpriteType.Text) {
                    if (sprite.staticlayout == null) {
                        // 1行テキスト
                        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        mPaint.setTextSize(sprite.GetTextSize());
                        mPaint.setColor(sprite.GetTextColor());
                        // setColor replaced the alpha set above; the colour's alpha is scaled by the sprite's.
                        mPaint.setAlpha((int) (Color.alpha(sprite.GetTextColor()) * sprite.GetAlpha()));

                        String text = sprite.GetText();

                        // drawText treats the sprite's y as the text baseline, not the top of the
                        // rectangle.
                        canvas.drawText(text, sprite.GetX(), sprite.GetY(), mPaint);
                    }
                    else {
                        // StaticLayoutで描画
                        canvas.save();
                        // The layout draws from its own origin, so moving the canvas to the sprite
                        // position places it; the restore below undoes the move.
                        canvas.translate(sprite.GetX(), sprite.GetY());

                        // The layout's own TextPaint is changed on every frame, so the colour, alpha
                        // and size follow the sprite's current values.
                        TextPaint paint = sprite.staticlayout.getPaint();
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);
                        paint.setAntiAlias(true);
                        paint.setTextSize(sprite.GetTextSize());
                        paint.setColor(sprite.GetTextColor());
                        paint.setAlpha((int) (Color.alpha(sprite.GetTextColor()) * sprite.GetAlpha()));

                        sprite.staticlayout.draw(canvas);
                        canvas.restore();
                    }
                }
                else {
                    //　描画
                    if (sprite.image != null)
                        canvas.drawBitmap(sprite.image, null, rect, mPaint);
                }
            }

        }

        // Undoes the scale set at the start of the frame.
        canvas.restore();
    }

    /**
     * ビューデタッチ
     * ビットマップ解放
     */
    @Override
    protected void onDetachedFromWindow() {
        // resolve memory leak.
        this.releaseBitmap();
        // タイマー停止
        if (mTimer != null) mTimer.cancel();
        // Releases the sound-effect player with the view.
        if (player != null) {
            // Release frees the native player, and nulling the field makes the next play_se build
            // a new one.
            player.release();
            player = null;
        }
        // Unregister since the view is detached.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mCommandRecivier);
        // The receiver is removed here, after sprites, timer and player are released and before
        // the superclass detach.
        super.onDetachedFromWindow();
    }

    /**
     * ビットマップ解放
     */
    private void releaseBitmap() {
        for (CanvasSprite sprite : sprites) {
            // Each sprite releases its own resources through Detach.
            sprite.Detach();
        }
    }

    /**
     * 現在のスクロール位置(x, y)
     * @return
     */
    private Point getCurrentPoint() {
        // per is the view width in design units. For a 1080-pixel view with mPer 1.6875, per is
        // 640, the centring term (−640 + 640) × 0.5 is 0, and x is just the scroll g_vx / mPer.
        float per = getWidth() / mPer;
        // 基本幅を中央に寄せたときの左端 + スクロール量
        int x = (int)((g_vx / mPer) + (-base_width + per) * .5f);

        // There is no vertical scroll, so y is always 0.
        return new Point(x, 0);
    }

    /**
     * se再生
     * @param id
     */
    protected void play_se(int id) {
        // Plays with no completion listener.
        play_se(id, null);
    }

    /**
     * se止める
     */
    protected void stop_se() {
        // Stop, then release; a later play_se starts with a fresh player.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    protected void play_se(int id, MediaPlayer.OnCompletionListener completionListener) {
        // seを鳴らす
        try {
            // An existing player is reset so that setDataSource may be called on it again.
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.reset();
            }

            // Builds an android.resource URI from the package name and the raw resource id.
            Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + id);
            player.setDataSource(activity, uri);

            // prepare is synchronous and blocks the calling thread until the media is ready.
            player.prepare();

            player.setOnCompletionListener(completionListener);
            player.start();

        } catch (IOException e) {
            // On an IOException the error is only logged and no sound plays.
            e.printStackTrace();
        }
    }

    /**
     * 通知
     * @param message
     */
    protected void Notify(String message, boolean disappear) {
        // SEを止めて
        stop_se();

        // The message becomes the "command" extra that the activity side reads.
        Intent intent = new Intent("game_activity");
        intent.putExtra("command", message);

        if (disappear) {
            // The broadcast is held back until the white fade-in finishes.
            DisappearFrontend(intent);
        }
        else {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Sends the fixed "RemoveAd" command at once, with no fade.
     */
    protected void RemoveAd() {
        Intent intent = new Intent("game_activity");
        intent.putExtra("command", "RemoveAd");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * 画面遷移
     */
    protected void AppearFrontend() {
        // A tiny white bitmap, stretched to base_width × base_height when drawn, covers the whole
        // design area.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Create a canvas, that will draw on to our bitmap.
        Canvas canvas = new Canvas(bitmap);
        // Fill the bitmap with white.
        canvas.drawColor(Color.WHITE);

        CanvasSprite sprite = new CanvasSprite(this, bitmap, 0, 0, base_width, base_height);
        // Fades the white cover from opaque to clear, and the listener then removes the sprite
        // from the list.
        sprite.SetAnimation(AnimType.ALPHA, 1f, 0f, .5f);
        sprite.SetListener(new CanvasSprite.AnimatorListener() {
            @Override
            public void complete() {
                // 自分を消す
                sprites.remove(sprite);
            }
        });
        // Added last, so it is drawn above every sprite already in the list.
        sprites.add(sprite);

        sprite.StartAnimation();
    }

    /**
     * 遷移して消える
     */
    protected void DisappearFrontend(final Intent intent) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Create a canvas, that will draw on to our bitmap.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        CanvasSprite sprite = new CanvasSprite(this, bitmap, 0, 0, base_width, base_height);
        // Fades from clear to opaque white; the sprite is not removed, so the screen stays white
        // afterwards.
        sprite.SetAnimation(AnimType.ALPHA, 0f, 1f, .5f);
        // With a null intent there is only the fade and no broadcast.
        if (intent != null){
            sprite.SetListener(new CanvasSprite.AnimatorListener() {
                @Override
                public void complete() {
                    // 移動させる
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            });
        }
        sprites.add(sprite);

        // The invalidate below makes sure a frame is drawn even when the timer is stopped.
        sprite.StartAnimation();

        // キャンバスを描き直す
        invalidate();
    }

    /**
     * アクティビティーセット
     * @param activity
     */
    protected void SetActivity(Activity activity) {
        // Needed by every method that uses activity, including onDetachedFromWindow.
        this.activity = activity;
    }

    protected int getEnableContentHeight() {
        // Visible height in design units. For example, a 1080 × 1920 display gives 1920 × 640 /
        // 1080 = 1137.
        return (int)(app_height * 640f / Util.getDisplaySize(activity).x);
    }

    /**
     * 真ん中寄せをするセンターを返す
     * センター = (基本幅 - 自分の幅) * .5
     * @param w 幅
     * @return 左マージン
     */
    protected int getCenterLeftMargin(float w) {
        // For example, w = 400 gives (640 − 400) × 0.5 = 120.
        return (int)((base_width - w) * 0.5f);
    }

    /**
     * パーセント幅開始(attention)
     * @param top 上端
     * @param from 基準幅に対する幅
     * @param to 幅
     * @param _base_width 基準幅
     */
    protected void BeginPerRect(float top, float from, float to, float _base_width) {
        // % 算出
        float percent = from / _base_width;
        // A ratio below 0 or above 1 falls back to 1, i.e. no scaling.
        if (percent < 0 || percent > 1.0f) {
            percent = 1.0f;
        }
        // 幅を算出して
        float w = to * percent;
        // centeringして
        int left = getCenterLeftMargin(w);


        // Example: BeginPerRect(100, 320, 640, 640) gives percent 0.5 and w 320, so left is (640 −
        // 320) × 0.5 = 160, top is 100 and the scale is 0.5.
        _base_left = left;
        _base_top = top;
        _base_per = percent;
    }

    /**
     * The offset and scale set by BeginPerRect and reset by EndPerRect. Every sprite made through
     * Sprite or Text in between is mapped into this box, so EndPerRect must be called to stop the
     * mapping.
     */
    private float _base_left = 0.0f;
    private float _base_top = 0.0f;
    private float _base_per = 1.0f;

    /**
     * 終了
     */
    protected void EndPerRect() {
        _base_left = 0;
        _base_top = 0;
        _base_per = 1.0f;
    }

    /**
     * 矩形
     * @param left
     * @param top
     * @param w
     * @param h
     * @return
     */
    protected Rect PerRect(float left, float top, float w, float h) {
        // Each term is cut to an int on its own. With left 160, top 100 and scale 0.5, PerRect(40,
        // 20, 200, 100) gives (180, 110, 280, 160).
        return new Rect(
                (int)_base_left + (int)(left * _base_per),
                (int)_base_top + (int)(top * _base_per),
                (int)(w * _base_per) + (int)_base_left + (int)(left * _base_per),
                (int)(h * _base_per) + (int)_base_top + (int) (top * _base_per));
    }

    protected void SetPerRect(CanvasSprite sprite) {
        // 矩形変換(パーセント)
        Rect rect = sprite.GetRect();
        // The sprite's current rectangle, in design units, is replaced by its mapped one.
        sprite.SetRect(PerRect(rect.left, rect.top, rect.width(), rect.height()));
    }

    /**
     * スプライトを作成したりとか
     * @param id
     * @param x
     * @param y
     * @return
     */
    protected CanvasSprite Sprite(final int id, float x, float y) {
        // The new sprite is mapped through the current BeginPerRect box before it is returned.
        CanvasSprite sprite = new CanvasSprite(this, id, x, y);

        // 矩形変換
        SetPerRect(sprite);

        return sprite;
    }

    protected CanvasSprite Sprite(final int id, float x, float y, float width, float height) {
        CanvasSprite sprite = new CanvasSprite(this, id, x, y, width, height);

        // 矩形変換
        SetPerRect(sprite);

        return sprite;
    }

    /**
     * @param id
     * @param point
     * @return
     */
    protected CanvasSprite Sprite(int id, Rect point) {
        CanvasSprite sprite = new CanvasSprite(this, id, point.left, point.top, point.width(), point.height());

        // 矩形変換
        SetPerRect(sprite);

        return sprite;
    }

    protected CanvasSprite Text(String text, int x, int y, float width, float height) {
        // The x passed to the sprite is multiplied by _base_per here, and SetPerRect then maps the
        // rectangle again.
        CanvasSprite sprite = new CanvasSprite(this, text, (int)(x * _base_per), y, width, height);

        // 矩形変換
        SetPerRect(sprite);

        return sprite;
    }

    protected CanvasSprite Text(String text, int x, int y, float width, float height, StaticLayout staticLayout) {
        CanvasSprite sprite = new CanvasSprite(this, text, (int)(x * _base_per), y, width, height, staticLayout);
        // 矩形変換
        SetPerRect(sprite);
        return sprite;
    }

    /**
     * レクト指定で自由にビットマップを
     * @param bitmap
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    protected CanvasSprite Sprite(Bitmap bitmap, float x, float y, float width, float height) {
        // The bitmap is scaled into the given rectangle when drawn, after the box mapping below.
        CanvasSprite sprite = new CanvasSprite(this, bitmap, x, y, width, height);
        // 矩形変換
        SetPerRect(sprite);
        return sprite;
    }

    /**
     * タイマー
     */
    TimeAnimator mTimer = null;
    protected void StartTimer() {
        // Cancelling any earlier animator keeps a single timer calling Update.
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new TimeAnimator();
        mTimer.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // TimeAnimator's first callback reports a delta of 0, so Update only ever gets
                // positive frame times in milliseconds.
                if (deltaTime > 0) {
                    Update(deltaTime);
                }
            }
        });
        mTimer.start();
    }

    protected void StopTimer() {
        if (mTimer != null) {
            // Nulling the field is what tells SetPause and onDetachedFromWindow that no timer is
            // running.
            mTimer.cancel();
            mTimer = null;
        }
    }

    // ロックするか
    private boolean is_locked = false;

    /**
     * Per-frame hook for subclasses, called from the timer with the milliseconds since the last
     * frame.
     */
    protected void Update(long deltaTime) {

    }

    protected void TouchLocked(boolean state) {
        // The lock only blocks ACTION_DOWN and BackKeyTouch; up and move events are still handled.
        is_locked = state;
    }

    /**
     * Touch Event
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so secondary-pointer events fall to the default
        // branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (is_locked)
                    return true;
                check_touched(event);
                break;
            case MotionEvent.ACTION_UP:
                check_touched_up(event);
                break;
            default:
                check_touched_other(event);
                break;
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Touch Event Check
     * @param event
     */
    private void check_touched(final MotionEvent event) {
        // Walks from the topmost sprite down.
        for (final CanvasSprite sprite : Reversed.reversed(sprites)) {
            if (sprite.is_locked)
                continue;

            if (!sprite.intractive)
                continue;

            // 矩形
            final Rect rect  = sprite.GetRect();

            // Converts pixel coordinates to design units, then removes the scroll offset.
            int point_x = (int)(event.getX() / mPer) - getCurrentPoint().x;
            int point_y = (int)(event.getY() / mPer) - getCurrentPoint().y;

            // The first hit ends the search, so sprites under it get nothing. Touched runs for any
            // interactive sprite, but only Button sprites take the pressed look.
            if (rect.contains( point_x, point_y)) {
                Touched(sprite);
                // ボタンは押下状態にする
                if (sprite.GetType() == CanvasSpriteType.Button) {
                    sprite.is_pushed = true;
                    invalidate();
                }
                break;
            }
        }
    }

    private void check_touched_other(final MotionEvent event) {
        // On moves and other events, sprites are un-pressed from the top down until the one under
        // the finger is reached; sprites below that one keep their state. This loop does not skip
        // non-interactive or locked sprites.
        for (final CanvasSprite sprite : Reversed.reversed(sprites)) {
            // 矩形
            final Rect rect  = sprite.GetRect();

            int point_x = (int)(event.getX() / mPer) - getCurrentPoint().x;
            int point_y = (int)(event.getY() / mPer) - getCurrentPoint().y;

            if (rect.contains( point_x, point_y)) {
                break;
            }
            sprite.is_pushed = false;
            invalidate();

        }
    }


    private void check_touched_up(final MotionEvent event) {
        for (final CanvasSprite sprite : Reversed.reversed(sprites)) {
            if (!sprite.intractive)
                continue;

            // 矩形
            final Rect rect  = sprite.GetRect();

            int point_x = (int)(event.getX() / mPer) - getCurrentPoint().x;
            int point_y = (int)(event.getY() / mPer) - getCurrentPoint().y;

            if (rect.contains( point_x, point_y)) {
                // TouchedUp fires only when the finger lifts over the sprite that was pressed on
                // the down event; in this class only Button sprites are marked pressed.
                if (sprite.is_pushed) {
                    TouchedUp(sprite);
                    sprite.is_pushed = false;
                    invalidate();
                }
                break;
            }
        }
    }

    /**
     * Called on the down event with the topmost interactive, unlocked sprite under the finger.
     */
    protected void Touched(CanvasSprite sprite) {
        // サブクラスで実装
    }

    /**
     * Called on release over a sprite still marked pressed.
     */
    protected void TouchedUp(CanvasSprite sprite) {
        // サブクラスで実装
    }

    // タイマーを止めたかどうかRestore用
    private boolean is_pause = false;

    /**
     * is_pause records that this method stopped a running timer, so a resume only restarts a timer
     * that was paused here.
     */
    protected void SetPause(boolean pause) {
        if (!pause) {
            if (is_pause) {
                // 再起動
                StartTimer();
                is_pause = false;
            }
        } else {
            // With no running timer, pausing does nothing, and a later resume will not start one.
            if (mTimer != null) {
                is_pause = true;
                StopTimer();
            }
        }
    }

    protected CanvasSprite GetSprite(int id) {
        for (CanvasSprite sprite : sprites){
            // Returns the first sprite whose tag_index matches, or null if none does.
            if (sprite.tag_index == id)
                return sprite;
        }

        return null;
    }

    protected void UrlOpen(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Launches an ACTION_VIEW intent; if no activity can handle the URI, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(intent);
    }

    /**
     * Once set by BackKeyTouch, later back presses return early; nothing in this class clears it.
     */
    protected boolean NotPressKey = false;

    protected void BackKeyTouch() {
        if (NotPressKey)
            return;

        // A locked view ignores the back key and leaves the flag unchanged.
        if (is_locked)
            return;

        NotPressKey = true;
    }
}
