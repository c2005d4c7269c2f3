package jp.welnotec.situationkareshi;

import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * AndEngine host of KeyListenScenes: loads their images through ResourceUtil and hands key events
 * to the current scene first.
 */
public abstract class MultiSceneActivity extends SimpleBaseGameActivity {
	private ResourceUtil resourceUtil;

	@Override
	protected void onCreateResources() {
		resourceUtil = new ResourceUtil(this);
	}

	public ResourceUtil getResourceUtil() {
		return resourceUtil;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Scene scene = getEngine().getScene();
		if (scene instanceof KeyListenScene && ((KeyListenScene) scene).dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
