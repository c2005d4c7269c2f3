/*
 * Builds a dimmed full-screen overlay with a white panel. The panel holds an HTML message in a
 * TouchyWebView, an OK button and, for set_web_select only, a close button. The set_web methods
 * only build and return the view, so the caller must add it to a window. It stays there until a
 * button takes it off whatever parent it has. OK removes it and then calls the one listener held
 * in a static field, so the listener set last answers every overlay still open.
 */
package LanvaVan;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.welnotec.situationkareshi.R;

/**
 * An overlay that shows an HTML message in a web view with OK (and, in the select form, close).
 * OK removes the overlay and tells the listener; close only removes it.
 */
public class AlertView {

    /**
     * Read when OK is clicked, not when the overlay is built; null means OK only closes the
     * overlay.
     */
    private static AlertViewListener listener;

    public static void setListener(AlertViewListener alertViewListener) {
        listener = alertViewListener;
    }

    public static View set_web(Activity activity, String html) {
        // The default web view height, in dp.
        return set_web(activity, html, 140.0f);
    }

    public static View set_web(Activity activity, String html, float height) {
        return make(activity, html, height, false);
    }

    public static View set_web_select(Activity activity, String html) {
        return make(activity, html, 140.0f, true);
    }

    private static View make(Activity activity, String html, float height, boolean select) {
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        // Because the overlay is clickable, it takes the touches that would otherwise reach the
        // views under it.
        overlay.setClickable(true);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = dp(activity, 12);
        panel.setPadding(padding, padding, padding, padding);
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TouchyWebView web = new TouchyWebView(activity);
        web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // height is in dp, so 140 at a density of 2.0 gives a web view 280 px tall.
        panel.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, height)));

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The overlay is already detached when the listener runs.
                remove(overlay);
                if (listener != null) {
                    listener.alertview_click_ok();
                }
            }
        });
        panel.addView(ok);

        if (select) {
            Button close = new Button(activity);
            close.setText(R.string.close);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    remove(overlay);
                }
            });
            panel.addView(close);
        }
        return overlay;
    }

    private static void remove(View overlay) {
        // With no parent, as after a second click, there is nothing to remove.
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    private static int dp(Activity activity, float value) {
        // Converts dp to pixels and truncates: 12 dp at a density of 2.625 is 31.5, which gives
        // 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
