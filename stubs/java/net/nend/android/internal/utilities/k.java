// Stand-in for nend's internal log messages.
package net.nend.android.internal.utilities;

public enum k {
    ERR_HTTP_REQUEST
}
