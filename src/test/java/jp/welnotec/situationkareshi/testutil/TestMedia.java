package jp.welnotec.situationkareshi.testutil;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's media configuration: Robolectric's MediaPlayer knows every source as a one-second
 * clip, so the app's players prepare, play and complete.
 */
public class TestMedia {

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
