package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.nend.android.NendAdView;

import tools.Util;

/**
 * The app's helpers: tools.Util's, plus the short alert, the companion-app check and the banner.
 */
public class A_Util extends Util {

    private static final int NEND_SPOT_ID = 0;
    private static final String NEND_API_KEY = "YOUR_NEND_API_KEY";
    private static final String AD_TAG = "ad_banner";

    public static void tiny_alert(Context context, String title, String message) {
        tiny_alert(context, title, message, "OK");
    }

    /**
     * True when the companion app is installed; its flag is then kept under its package name.
     */
    public static boolean check_and_write_addon_flg(Context context, String package_name) {
        try {
            context.getPackageManager().getPackageInfo(package_name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        A_Data.saveBooleanData(context, package_name, true);
        return true;
    }

    /**
     * Adds the banner at the bottom of the activity's content, once.
     */
    public static void set_ad(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.findViewWithTag(AD_TAG) != null) {
            return;
        }
        NendAdView banner = new NendAdView(activity, NEND_SPOT_ID, NEND_API_KEY);
        banner.setTag(AD_TAG);
        activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public static void remove_ad(Activity activity) {
        View banner = activity.findViewById(android.R.id.content).findViewWithTag(AD_TAG);
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
