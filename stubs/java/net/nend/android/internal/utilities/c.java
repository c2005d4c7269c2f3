// Stand-in for nend's internal device info: the user agent sent with ad requests.
package net.nend.android.internal.utilities;

import android.content.Context;
import android.os.Build;

public class c {
    public static String c(Context context) {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }
}
