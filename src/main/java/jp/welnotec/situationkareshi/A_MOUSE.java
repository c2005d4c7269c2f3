package jp.welnotec.situationkareshi;

import android.content.Context;

/**
 * Whether this build is the store edition that hides the shop. The Google Play build is not.
 */
public class A_MOUSE {

    public static boolean is_mouse(Context context) {
        return !BuildConfig.FLAVOR.startsWith("GooglePlay");
    }
}
