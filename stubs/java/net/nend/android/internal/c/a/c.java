// Stand-in for nend's internal ad response parser: reads the stand-in's JSON ad response.
package net.nend.android.internal.c.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import net.nend.android.internal.a_2;

/**
 * {"type":"ADVIEW"|"WEBVIEW"|"DYNAMICRETARGETING", "image_url", "click_url", "web_url", "text",
 * "width":320, "height":50, "reload":60, "impression_url", "ad_id", "test":false}; an unknown
 * type reads as NONE.
 */
public class c {
    public c(Context context) {
    }

    /** Returns the a_2 read from body. */
    public Object a(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        a_2.a type;
        try {
            type = a_2.a.valueOf(json.optString("type"));
        } catch (IllegalArgumentException e) {
            type = a_2.a.NONE;
        }
        return new a_2(type, json.optString("image_url", null), json.optString("click_url", null),
                json.optString("web_url", null), json.optString("text", null),
                json.optInt("width", 320), json.optInt("height", 50), json.optInt("reload", 60),
                json.optString("impression_url", null), json.optString("ad_id", null),
                json.optBoolean("test", false));
    }
}
