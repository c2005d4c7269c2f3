/*
 * Plays background music from the app's raw resources through one shared static player and
 * respects the stored "bgm_on_off" preference, which defaults to on. The named start saves the
 * track name under "BGM_DATA", creates the player if needed and loads the track. The no-name start
 * resumes the existing player, or rebuilds it from the saved name after stop_bgm has released it
 * and cleared the field.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class BGM_Controller {
    private static A_CustomPlayer player ;

    public static void start_bgm(final Context context){
        boolean is_bgm_on = A_Data.loadBooleanData(context.getApplicationContext(), "bgm_on_off", true);
        if(!is_bgm_on) return;
        if (player != null) {
            player.start();
        }else{
            // After stop_bgm the player is null, so the last saved track name is reloaded, always
            // with looping on.
            String b_name = A_Data.loadStringGData(context.getApplicationContext(), "BGM_DATA", null);
            if (b_name != null) {
                BGM_Controller.start_bgm(context, b_name, true);
            }
        }
    }

    public static void start_bgm(final Context context, String b_name, boolean is_looping){
        // The name is saved before the on/off check, so a later resume after music is switched
        // back on can still find this track.
        A_Data.saveStringGData(context.getApplicationContext(), "BGM_DATA", b_name);
        boolean is_bgm_on = A_Data.loadBooleanData(context.getApplicationContext(), "bgm_on_off", true);
        if(!is_bgm_on) return;

        if(player == null) player = new A_CustomPlayer();
        bgm_init(context, b_name, 0.2f, is_looping);

    }

    public static void stop_bgm(final Context context){
        if( player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }


    private static void bgm_init(Context context, String b_name, float vol, boolean is_looping) {

        try {
            Context app_context = context.getApplicationContext();

            // The track is looked up by resource name in the "raw" folder and addressed through an
            // android.resource URI built from the numeric id.
            int id = app_context.getResources().getIdentifier(b_name, "raw", app_context.getPackageName());
            Uri uri = Uri.parse("android.resource://" + app_context.getPackageName() + "/" + id);
            // Resetting returns the player to its idle state, so setDataSource is valid even when
            // a track is already loaded or playing.
            player.reset();
            player.setDataSource(app_context, uri);
            player.prepare();
            player.seekTo(0);
            player.setVolume(vol, vol);
            player.setLooping(is_looping);
            player.setListener(null);


            player.start();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch(IllegalArgumentException ie){
            ie.printStackTrace();
        }catch(IllegalStateException is){
            is.printStackTrace();
        }catch(IOException io){
            io.printStackTrace();
        }

    }
}
