/*
 * Called by HomeItemAdapter row buttons with the tapped view.
 */
package jp.welnotec.situationkareshi;

import android.view.View;

import java.util.EventListener;

public interface HomeFragmentClickListener extends EventListener {
    /*** クリック時に呼ばれる処理. */
    void on_click_chara(View view);
}
