// Stand-in for nend's internal ad request builder: the ad URL for a spot (served by the stub server, not an ad service).
package net.nend.android.internal.c.a;

import android.content.Context;
import android.net.Uri;

public class a {
    public static final String AD_URL = "http://ad.example/nend/";

    private final Context context;
    private final int spotId;
    private final String apiKey;

    public a(Context context, int spotId, String apiKey) {
        this.context = context;
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    /** AD_URL + spot ?apikey=&ua=&app= */
    public String b(String userAgent) {
        return Uri.parse(AD_URL + spotId).buildUpon()
                .appendQueryParameter("apikey", apiKey)
                .appendQueryParameter("ua", userAgent)
                .appendQueryParameter("app", context.getPackageName())
                .build().toString();
    }
}
