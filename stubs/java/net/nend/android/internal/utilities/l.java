// Stand-in for nend's internal reload interval check.
package net.nend.android.internal.utilities;

public class l {
    /** The reload interval in seconds, no shorter than 30. */
    public static int a(int seconds) {
        return Math.max(30, seconds);
    }
}
