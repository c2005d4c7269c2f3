// Stand-in for nend's internal reload interval helper: passes the interval on as given.
package net.nend.android.internal.utilities;

public class l {
    /** The reload interval in seconds. */
    public static int a(int seconds) {
        return seconds;
    }
}
