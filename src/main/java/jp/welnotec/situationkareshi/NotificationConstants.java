/*
 * Values shared with the playback notification: action suffixes, the foreground notification id,
 * and the text and icon fields that NotificationService reads each time it rebuilds the
 * notification.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NotificationConstants {

    /**
     * Returns null when decoding fails, including when decodeResource throws, since every Error
     * and Exception is swallowed.
     */
    public static Bitmap getDefaultAlbumArt(Context context, int icon) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(),
                    icon, options);
        } catch (Error | Exception ee) {
        }
        return bm;
    }

    /**
     * Suffixes only; NotificationService builds the same strings by prefixing the package name.
     */
    public interface ACTION {
        public static String MAIN_ACTION = ".action.main";
        public static String PREV_ACTION = ".action.prev";
        public static String PLAY_ACTION = ".action.play";
        public static String STOP_ACTION = ".action.stop";
        public static String NEXT_ACTION = ".action.next";
        public static String STARTFOREGROUND_ACTION = ".action.startforeground";
        public static String STOPFOREGROUND_ACTION = ".action.stopforeground";

    }

    public interface NOTIFICATION_ID {
        /**
         * Passing the same id to each startForeground call replaces the notification instead of
         * adding another.
         */
        public static int FOREGROUND_SERVICE = 101;
    }

    public static String voice_title = "シチュエーションカレシ";
    public static String voice_name = "テスト";
    public static String voice_category = "てすと2";
    /**
     * Drawable id for the album-art image; 0 until assigned.
     */
    public static int voice_icon;

}
