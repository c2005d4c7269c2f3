// Stand-in for nend's NendAdView banner: asks the ad URL through a_2 when attached and shows the answer.
package net.nend.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.nend.android.internal.b.a.a_2;
import net.nend.android.internal.utilities.g;

/**
 * An image ad shows its image, a web ad its page, each at the ad's size in dp.
 */
public class NendAdView extends FrameLayout implements net.nend.android.internal.b.a.a.b {

    public enum NendError {
        AD_SIZE_TOO_LARGE, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST
    }

    private final a_2 controller;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        controller = new a_2(context, spotId, apiKey, context.getResources().getDisplayMetrics());
        controller.a(this);
    }

    @Override
    public void onReceiveAd() {
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams((int) (controller.f() * density),
                (int) (controller.g() * density));
        removeAllViews();
        if (controller.a() != net.nend.android.internal.a_2.a.ADVIEW) {
            WebView web = new WebView(getContext());
            addView(web, params);
            web.loadUrl(controller.d());
            return;
        }
        final ImageView image = new ImageView(getContext());
        addView(image, params);
        final String imageUrl = controller.b();
        g.a().a(new g.f<Bitmap>(new g.b() {
            public String getRequestUrl() {
                return imageUrl;
            }

            public Object makeResponse(byte[] data) {
                return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }), new g.a<Bitmap>() {
            public void a(Bitmap bitmap, Exception exception) {
                image.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onFailedToReceiveAd(NendError error) {
        // Here a failure is only logged; the real NendAdView also reports it to the listener set
        // on the view, which this class has no way to set.
        Log.w("nend", "onFailedToReceiveAd: " + error);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.n();
    }

    @Override
    protected void onDetachedFromWindow() {
        controller.o();
        super.onDetachedFromWindow();
    }
}
