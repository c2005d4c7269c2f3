/*
 * Holds the state of one ad spot: the request URL, the pending request, and the fields copied from
 * the last parsed response, which the getters a() to l() return. n() hands a task built from this
 * object to g.a() with a callback and keeps its Future in q, but only when no earlier request is
 * pending. The callback passes the result to the private a(response), which checks the size
 * against the screen, copies fields by response kind and tells the listener. The listener is held
 * through a WeakReference, so this object does not keep it alive.
 */
package net.nend.android.internal.b.a;

import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import net.nend.android.NendAdView;
import net.nend.android.internal.utilities.c;
import net.nend.android.internal.utilities.g;
import net.nend.android.internal.utilities.j;
import net.nend.android.internal.utilities.k;
import net.nend.android.internal.utilities.l;

public final class a_2 implements net.nend.android.internal.b.a.a.a, g.b {

    private final String b;
    private final net.nend.android.internal.c.a.a d;
    private String m;
    private String n;
    private final Context context;
    private boolean o;
    /**
     * Kind of the current content; stays NONE until a response of a known kind is copied in.
     */
    private net.nend.android.internal.a_2.a e = net.nend.android.internal.a_2.a.NONE;
    private String f = null;
    private String clickUrl = null;
    private String h = null;
    private String i = null;
    private Future<net.nend.android.internal.a_2> q;
    /**
     * Defaults until a response replaces them; width and height stay in the response's units,
     * before density scaling.
     */
    private int width = 320;
    private int height = 50;
    private int reloadSeconds = 60;
    private WeakReference<net.nend.android.internal.b.a.a.b> p = null;
    private DisplayMetrics r;

    public a_2(Context context, int spotId, String apiKey, DisplayMetrics metrics) {
        this.context = context;
        this.r = metrics;
        this.d = new net.nend.android.internal.c.a.a(context, spotId, apiKey);
        this.b = c.c(this.context);
    }

    @Override
    public net.nend.android.internal.a_2.a a() {
        return e;
    }

    @Override
    public String b() {
        return f;
    }

    @Override
    public String c() {
        return clickUrl;
    }

    @Override
    public String d() {
        return this.h;
    }

    @Override
    public String e() {
        return i;
    }

    @Override
    public int f() {
        return width;
    }

    @Override
    public int g() {
        return height;
    }

    @Override
    public int h() {
        return reloadSeconds;
    }

    @Override
    public String i() {
        return m;
    }

    @Override
    public String j() {
        return n;
    }

    @Override
    public boolean k() {
        return o;
    }

    @Override
    public String l() {
        return b;
    }

    @Override
    public boolean m() {
        // True when no request was started or the last one is done, which includes cancelled, so
        // n() never overlaps two requests.
        return (q == null) || q.isDone();
    }

    @Override
    public boolean n() {
        if (m()) {
            g.f task = new g.f<net.nend.android.internal.a_2>(this);
            // Only the result is passed on; a null result is reported to the listener as
            // FAILED_AD_REQUEST.
            q = g.a().a(task, new g.a<net.nend.android.internal.a_2>() {
                @Override
                public void a(net.nend.android.internal.a_2 result, Exception exception) {
                    a_2.this.a(result);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void o() {
        if (q != null) {
            // cancel(true) allows interrupting a running task; afterwards m() is true again, so
            // n() can start a new request.
            q.cancel(true);
        }
    }

    public net.nend.android.internal.b.a.a.b p() {
        net.nend.android.internal.b.a.a.b listener = null;
        if (p != null) {
            listener = p.get();
        }
        return listener;
    }

    @Override
    public void a(net.nend.android.internal.b.a.a.b listener) {
        // p() returns null once the listener is collected, and every notification below checks for
        // that.
        p = new WeakReference<net.nend.android.internal.b.a.a.b>(listener);
    }

    @Override
    public void q() {
        p = null;
    }

    @Override
    public String getRequestUrl() {
        return d.b(b);
    }

    @Override
    public Object makeResponse(byte[] data) {
        return a(data);
    }

    public net.nend.android.internal.a_2 a(byte[] data) {
        // Null bytes and any parse exception both give null.
        if (data == null) {
            return null;
        }

        net.nend.android.internal.a_2 response = null;
        try {
            String body = new String(data, "UTF-8");
            net.nend.android.internal.c.a.c parser = new net.nend.android.internal.c.a.c(context);
            response = (net.nend.android.internal.a_2) parser.a(body);
        } catch (Exception e) {
            assert (false);
            // The exception is logged through j.a with ERR_HTTP_REQUEST and swallowed, so the
            // caller receives null instead.
            j.a(k.ERR_HTTP_REQUEST, e);
        }

        return response;
    }

    private void a(net.nend.android.internal.a_2 response) {
        net.nend.android.internal.b.a.a.b listener = p();
        boolean isValidSize = true;

        if (response != null) {
            // Response sizes are scaled by density into pixels. Example: 320x50 at density 2 is
            // 640x100, which is rejected on a screen 600 pixels wide.
            final float magnification = r.density;
            float adWidth = response.f() * magnification;
            float adHeight = response.g() * magnification;
            if (adWidth / 2 > r.widthPixels
                    || adHeight / 2 > r.heightPixels
                    || adWidth > r.widthPixels
                    || adHeight > r.heightPixels) {
                // A size failure does not stop processing: the fields are still copied below, but
                // onReceiveAd is skipped, so the listener gets only the size error.
                isValidSize = false;
                if (listener != null) {
                    listener.onFailedToReceiveAd(NendAdView.NendError.AD_SIZE_TOO_LARGE);
                }
            }

            // Any other kind, NONE included, reports INVALID_RESPONSE_TYPE and returns before
            // onReceiveAd; the size error may already have been sent as well.
            switch (response.a()) {
                case ADVIEW:
                    b(response);
                    break;
                case WEBVIEW:
                    c(response);
                    break;
                case DYNAMICRETARGETING:
                    d(response);
                    break;
                default:
                    assert (false);
                    if (listener != null) {
                        listener.onFailedToReceiveAd(NendAdView.NendError.INVALID_RESPONSE_TYPE);
                    }
                    return;
            }

            if (listener != null && isValidSize) {
                listener.onReceiveAd();
            }
        } else if (listener != null) {
            listener.onFailedToReceiveAd(NendAdView.NendError.FAILED_AD_REQUEST);
        }
    }

    /**
     * Image-type response: copies the image, click and size fields, and takes reloadSeconds from
     * response.h() passed through l.a. It clears h, which only the web kinds fill.
     */
    private void b(net.nend.android.internal.a_2 response) {
        assert (response != null);
        this.e = net.nend.android.internal.a_2.a.ADVIEW;
        this.reloadSeconds = l.a(response.h());
        this.f = response.b();
        this.clickUrl = response.c();
        this.i = response.e();
        this.height = response.g();
        this.width = response.f();
        this.m = response.i();
        this.n = response.j();
        this.o = response.k();
        this.h = null;
    }

    private void c(net.nend.android.internal.a_2 response) {
        assert (response != null);
        // For web content, the image and click fields are cleared. Unlike d(), reloadSeconds keeps
        // its previous value.
        this.e = net.nend.android.internal.a_2.a.WEBVIEW;
        this.h = response.d();
        this.f = null;
        this.clickUrl = null;
        this.i = null;
        this.m = null;
        this.n = null;
        this.o = response.k();
        this.height = response.g();
        this.width = response.f();
    }

    /**
     * Same as c(), but it also takes reloadSeconds from the response through l.a.
     */
    private void d(net.nend.android.internal.a_2 response) {
        assert (response != null);
        this.e = net.nend.android.internal.a_2.a.DYNAMICRETARGETING;
        this.h = response.d();
        this.f = null;
        this.clickUrl = null;
        this.i = null;
        this.m = null;
        this.n = null;
        this.o = response.k();
        this.height = response.g();
        this.width = response.f();
        this.reloadSeconds = l.a(response.h());
    }

}
