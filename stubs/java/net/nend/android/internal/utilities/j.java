// Stand-in for nend's internal logger.
package net.nend.android.internal.utilities;

import android.util.Log;

public class j {
    public static void a(k message, Exception e) {
        Log.w("nend", message.name(), e);
    }
}
