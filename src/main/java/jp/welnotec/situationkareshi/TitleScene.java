/*
 * Draws the title menu as a list of CanvasSprite objects and routes taps on them by tag_index.
 * init builds every sprite, placing the button row relative to the usable content height, and adds
 * two hidden overlays, a profile panel and a sound-check panel, each with its own buttons.
 * TouchedUp hides the main buttons with enable_ui while an overlay is shown, fades overlays in or
 * out, and hands navigation to the hosting TitleActivity through Notify command strings. The BGM
 * button toggles a saved "bgm_on_off" flag and reapplies it, starting or stopping music.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import tools.AnimType;
import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class TitleScene extends BaseView {

    /**
     * Kept as fields because TouchedUp and enable_ui change their visibility and interactivity
     * after init; the background and logo stay local since nothing changes them.
     */
    CanvasSprite bgm_button = null;
    CanvasSprite myprofile = null;
    CanvasSprite profile_back = null;
    CanvasSprite profile_button = null;
    CanvasSprite start_button = null;
    CanvasSprite shop_button = null;
    CanvasSprite album_button = null;
    CanvasSprite back_button = null;

    CanvasSprite sound = null;
    CanvasSprite sound_skip = null;
    CanvasSprite sound_check = null;

    public TitleScene(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TitleScene(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleScene(Context context) {
        super(context);
    }

    /**
     * Must run before any touch or BGM toggle, since it fills every sprite field and calls
     * on_off_bgm; the activity must be a TitleActivity because TouchedUp casts it.
     */
    public void init(Activity activity){
        SetActivity(activity);

        // 背景
        CanvasSprite bg = Sprite(R.drawable.a_top_5, 0,0, 640, 1136);
        sprites.add(bg);

        // Worked example: if getEnableContentHeight returns 1136, button_y is 1036, the logo sits
        // at y 636, and after the shift below the button row sits at y 926.
        int button_y = getEnableContentHeight() - 100;

        // ロゴ
        CanvasSprite logo = Sprite(R.drawable.a_title_logo, 20, button_y - 400, 600, 270);
        sprites.add(logo);

        // All later positions derive from this row: with button_y 926, the profile panel sits at y
        // 276 and its close button at 781, the sound panel at 306 and its skip and OK buttons at
        // 781.
        button_y = button_y - 110;
        // スタート
        start_button = Sprite(R.drawable.title_start, 10, button_y, 275, 85);
        // tag_index is the value TouchedUp switches on; 0 to 5 are main-menu buttons that
        // enable_ui toggles, 6 to 8 belong to the overlays.
        start_button.intractive = true;
        start_button.tag_index = 0;
        start_button.SetType(CanvasSpriteType.Button);
        sprites.add(start_button);

        // プロフィール
        profile_button = Sprite(R.drawable.title_profile, 306, button_y, 99, 85);
        profile_button.intractive = true;
        profile_button.tag_index = 1;
        profile_button.SetType(CanvasSpriteType.Button);
        sprites.add(profile_button);

        // ショップ
        shop_button = Sprite(R.drawable.title_shop, 414, button_y, 99, 85);
        shop_button.intractive = true;
        shop_button.tag_index = 2;
        shop_button.SetType(CanvasSpriteType.Button);
        sprites.add(shop_button);

        // アルバム
        album_button = Sprite(R.drawable.title_album, 522, button_y, 99, 85);
        album_button.intractive = true;
        album_button.tag_index = 3;
        album_button.SetType(CanvasSpriteType.Button);
        sprites.add(album_button);

        //BGM
        bgm_button = Sprite(R.drawable.bgm_on, 540, 20, 72, 72);
        bgm_button.intractive = true;
        bgm_button.tag_index = 4;
        bgm_button.SetType(CanvasSpriteType.Button);
        sprites.add(bgm_button);

        //戻る
        back_button = Sprite(R.drawable.a_header_back, 20, 20, 72, 72);
        back_button.intractive = true;
        back_button.tag_index = 5;
        back_button.SetType(CanvasSpriteType.Button);
        sprites.add(back_button);

        //マイプロフィール
        myprofile = Sprite(R.drawable.a_my_profile, 80, button_y - 600 - 50,  500, 600);
        sprites.add(myprofile);
        myprofile.visible = false;

        profile_back = Sprite(R.drawable.a_profile_back, 237, button_y - 55 - 50 - 40, 166, 55);
        // Overlay buttons start non-interactive as well as hidden, so they take no taps until
        // their panel's fade-in completes and a listener sets intractive.
        profile_back.intractive = false;
        profile_back.tag_index = 6;
        profile_back.SetType(CanvasSpriteType.Button);
        sprites.add(profile_back);
        profile_back.visible = false;

        //サウンドチェック
        sound = Sprite(R.drawable.a_sound_check, 80, button_y - 570 - 50, 500, 570);
        sound.visible = false;
        sprites.add(sound);

        //スキップ
        sound_skip = Sprite(R.drawable.a_skip_button, 130, button_y - 55 - 40 - 50, 166, 55);
        sound_skip.intractive = false;
        sound_skip.tag_index = 7;
        sound_skip.SetType(CanvasSpriteType.Button);
        sound_skip.visible = false;
        sprites.add(sound_skip);

        //OK
        sound_check = Sprite(R.drawable.a_yes_button, 354, button_y - 55 - 40 - 50, 166, 55);
        sound_check.intractive = false;
        sound_check.tag_index = 8;
        sound_check.SetType(CanvasSpriteType.Button);
        sound_check.visible = false;
        sprites.add(sound_check);

        // BGM状態をボタンに反映
        on_off_bgm();

        invalidate();
    }

    @Override
    protected void TouchedUp(CanvasSprite targetSprite) {
        switch (targetSprite.tag_index){
            case 0:     // スタート
                // The main buttons stay hidden for as long as the sound panel is up; skip (7)
                // sends "go_main" and OK (8) only plays a sample, so neither restores them.
                enable_ui(false);

                sound.SetAnimation(AnimType.ALPHA,0.0f,1.0f,0.5f);
                sound_skip.SetAnimation(AnimType.ALPHA,0.0f,1.0f,0.5f);
                sound_check.SetAnimation(AnimType.ALPHA,0.0f,1.0f,0.5f);

                // Only the panel carries the listener; its two buttons fade over the same 0.5
                // duration, and both are enabled when the panel's fade completes.
                sound.SetListener(new CanvasSprite.AnimatorListener(){
                    @Override
                    public void complete() {
                        sound_check.intractive = true;
                        sound_skip.intractive = true;
                    }
                });
                sound.visible = true;
                sound_check.visible = true;
                sound_skip.visible = true;
                sound.StartAnimation();
                sound_skip.StartAnimation();
                sound_check.StartAnimation();
                break;
            case 6://プロフィールを閉じる
                // Disabled at once so a second tap during the 0.5 fade-out cannot start it again;
                // the main buttons return only when the fade completes.
                profile_back.intractive = false;
                myprofile.SetAnimation(AnimType.ALPHA,1.0f,0.0f,0.5f);
                profile_back.SetAnimation(AnimType.ALPHA,1.0f,0.0f,0.5f);
                myprofile.SetListener(new CanvasSprite.AnimatorListener(){
                    @Override
                    public void complete() {
                        enable_ui(true);
                    }
                });
                myprofile.StartAnimation();
                profile_back.StartAnimation();
                break;

            case 1:     // マイプロフィール
                enable_ui(false);

                myprofile.SetAnimation(AnimType.ALPHA,0.0f,1.0f,0.5f);
                profile_back.SetAnimation(AnimType.ALPHA,0.0f,1.0f,0.5f);
                myprofile.SetListener(new CanvasSprite.AnimatorListener(){
                    @Override
                    public void complete() {
                        profile_back.intractive = true;
                    }
                });
                myprofile.visible = true;
                profile_back.visible = true;
                myprofile.StartAnimation();
                profile_back.StartAnimation();
                break;

            // Plays a sample clip named from A_Data.get_code plus "_voice_check1" and stays on the
            // panel, so it can be tapped repeatedly before skip.
            case 8:     // OK: サンプルボイス
                ((MyApplication) activity.getApplication()).speak_voice(A_Data.get_code(activity) + "_voice_check1", false, 0, 0, true);
                break;
            case 7:     // スキップ
                enable_ui(false);
                Notify("go_main", false);
                break;
            case 2:     // ショップ
                // When check_file returns true the activity shows a download prompt titled with
                // A_Data.get_title and the menu stays as it is; otherwise the buttons are hidden
                // and "go_shop" is sent.
                if (((TitleActivity) activity).check_file()) {
                    ((TitleActivity) activity).download_alert(A_Data.get_title(activity));
                } else {
                    enable_ui(false);
                    Notify("go_shop", false);
                }
                break;

            case 3:     // アルバム
                // Same check as the shop button, sending "go_album" when no prompt is needed.
                if (((TitleActivity) activity).check_file()) {
                    ((TitleActivity) activity).download_alert(A_Data.get_title(activity));
                } else {
                    enable_ui(false);
                    Notify("go_album", false);
                }
                break;
            case 5:     // 戻る
                enable_ui(false);
                Notify("go_back", false);
                break;
            case 4:
                click_bgm_on_off();
                break;
        }
    }

    //----------------------------------
    // ＢＧＭ On/Off
    //----------------------------------
    private void click_bgm_on_off() {
        // The flag defaults to true, so music is on until the user first turns it off; the negated
        // value is saved before on_off_bgm reads it back.
        boolean bgm_on = A_Data.loadBooleanData(activity, "bgm_on_off", true);
        A_Data.saveBooleanData(activity, "bgm_on_off", !bgm_on);

        on_off_bgm();
    }

    private void on_off_bgm() {
        // Called from init as well as from the toggle, so the button image and the music follow
        // the saved flag when the scene is built and after each tap.
        boolean bgm_on = A_Data.loadBooleanData(activity, "bgm_on_off", true);
        if(bgm_on) {
            bgm_button.SetImage(R.drawable.bgm_on);

            BGM_Controller.start_bgm(activity);
        } else {
            bgm_button.SetImage(R.drawable.bgm_off);

            BGM_Controller.stop_bgm(activity);
        }

        invalidate();
    }

    /**
     * Only the six main-menu buttons change here; overlay sprites keep their own visible and
     * intractive values.
     */
    private void enable_ui(boolean enable) {
        album_button.visible = enable;
        album_button.intractive = enable;

        start_button.visible = enable;
        start_button.intractive = enable;

        shop_button.visible = enable;
        shop_button.intractive = enable;

        profile_button.visible = enable;
        profile_button.intractive = enable;

        bgm_button.visible = enable;
        bgm_button.intractive = enable;

        back_button.visible = enable;
        back_button.intractive = enable;
        invalidate();
    }
}
