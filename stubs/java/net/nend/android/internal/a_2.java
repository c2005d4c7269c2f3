// Stand-in for nend's internal ad response: the fields of one banner ad, read by the request controller.
package net.nend.android.internal;

public class a_2 {
    public enum a {
        NONE, ADVIEW, WEBVIEW, DYNAMICRETARGETING
    }

    private final a type;
    private final String imageUrl;
    private final String clickUrl;
    private final String webUrl;
    private final String text;
    private final int width;
    private final int height;
    private final int reloadSeconds;
    private final String impressionUrl;
    private final String adId;
    private final boolean test;

    public a_2(a type, String imageUrl, String clickUrl, String webUrl, String text, int width,
            int height, int reloadSeconds, String impressionUrl, String adId, boolean test) {
        this.type = type;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
        this.webUrl = webUrl;
        this.text = text;
        this.width = width;
        this.height = height;
        this.reloadSeconds = reloadSeconds;
        this.impressionUrl = impressionUrl;
        this.adId = adId;
        this.test = test;
    }

    public a a() {
        return type;
    }

    public String b() {
        return imageUrl;
    }

    public String c() {
        return clickUrl;
    }

    public String d() {
        return webUrl;
    }

    public String e() {
        return text;
    }

    /** Width in dp. */
    public int f() {
        return width;
    }

    /** Height in dp. */
    public int g() {
        return height;
    }

    /** Reload interval in seconds. */
    public int h() {
        return reloadSeconds;
    }

    public String i() {
        return impressionUrl;
    }

    public String j() {
        return adId;
    }

    public boolean k() {
        return test;
    }
}
