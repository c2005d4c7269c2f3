// Stand-in for nend's internal banner request listener (called back on the main looper).
package net.nend.android.internal.b.a.a;

import net.nend.android.NendAdView;

public interface b {
    void onReceiveAd();

    void onFailedToReceiveAd(NendAdView.NendError error);
}
