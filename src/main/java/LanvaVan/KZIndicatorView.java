/*
 * Draws a page indicator into a bitmap and shows it as the view's image. init_inidicatior stores
 * the count, size and colours and draws once the view has a measured size; onSizeChanged repeats
 * that with the stored settings after layout; draw_indicator redraws for a new selected page.
 * Below limit pages it draws one dot per page; at limit or more it draws a bar with a single
 * marker.
 */
package LanvaVan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KZIndicatorView  extends ImageView{

    private int num = 3;
    private float radius = 10.0f;
    private int hide_color = 0xFF000000;
    private int disp_color = 0xFFFFFFFF;
    private float width = 0.0f;
    private float height = 0.0f;
    private int select_no = 0;

    /**
     * Page count at which the dots switch to a bar; every constructor sets 20.
     */
    private final int limit;

    public KZIndicatorView(Context context) {
        super(context);
        limit = 20;
    }

    public KZIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        limit = 20;
    }

    public KZIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        limit = 20;
    }

    @Override
    protected  void  onSizeChanged (int w, int h, int oldw, int oldh){
        if (w < 1 || h < 1) {
            return;
        }
        init_inidicatior(num, radius, hide_color, disp_color, select_no);
        return;
    }

    public void init_inidicatior(int num, float radius, int hide_color, int disp_color, int select_no) {

        this.num = num;
        this.hide_color = hide_color;
        this.disp_color = disp_color;
        this.radius = radius;
        this.select_no = select_no;

        float _w = getMeasuredWidth();
        float _h = getMeasuredHeight();
        // Draws only when the measured size differs from the last drawn one; with an unchanged
        // size the new settings are stored, but nothing is redrawn until draw_indicator is called.
        if ( (_w < 1) || (_h < 1) || ((_h == height) && (_w == width))){
            return;
        }
        width = _w;
        height = _h;

        draw_indicator(select_no);

        return;
    }

    public void draw_indicator(int select_no) {

        this.select_no = select_no;
        // Before the first layout there is no size to draw into; onSizeChanged draws this page.
        if (width < 1 || height < 1) {
            return;
        }

        // radius acts as the dot diameter: centres sit half of it plus one pixel in from each
        // edge. Example: width 100, radius 10, num 3 gives x1 6, x2 94, dist 44, and centres at 6,
        // 50 and 94.
        float x1 = radius * 0.5f + 1.0f;
        float y = height * 0.5f;
        float x2 = width - (radius * 0.5f) - 1.0f;

        float dist = (num > 1) ? (x2-x1) / (num - 1) : 0f;

        Bitmap bitmap = Bitmap.createBitmap((int)width,(int)height,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();

        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Individual dots for small counts, otherwise a bar with a single marker
        if (limit > num) {
            for (int i = 0; i < num; i++) {
                if (select_no == i) {
                    paint.setColor(disp_color);
                } else {
                    paint.setColor(hide_color);
                }
                canvas.drawCircle(x1 + i * dist, y, radius * 0.5f, paint);
            }
        }else{
            // With stroke width radius and a round cap, drawPoint paints a dot the same size as in
            // dot mode, at the selected page's position on the bar.
            paint.setStrokeWidth(radius);
            paint.setColor(hide_color);
            canvas.drawLine(x1, y, x2, y, paint);
            paint.setColor(disp_color);
            canvas.drawPoint(x1 + select_no * dist, y, paint);
        }

        setImageBitmap(bitmap);

        return;
    }
}
