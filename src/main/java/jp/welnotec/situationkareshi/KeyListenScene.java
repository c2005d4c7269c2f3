package jp.welnotec.situationkareshi;

import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;

/**
 * Base of the AndEngine scenes: keeps the host activity and receives the key events it forwards.
 * Subclasses call init() themselves once their own fields are set.
 */
public abstract class KeyListenScene extends Scene {
	private final MultiSceneActivity baseActivity;

	public KeyListenScene(MultiSceneActivity baseActivity) {
		this.baseActivity = baseActivity;
		prepareSoundAndMusic();
	}

	public MultiSceneActivity getBaseActivity() {
		return baseActivity;
	}

	public abstract void init();

	public abstract void prepareSoundAndMusic();

	/** True when the scene consumed the event. */
	public abstract boolean dispatchKeyEvent(KeyEvent event);
}
