// Stand-in for AndEngine's SimpleBaseGameActivity (no renderer): engine options in onCreate; resources and scene once, right after the first onResume; the engine runs while resumed.
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class SimpleBaseGameActivity extends Activity {
	private Engine mEngine;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mResumed;
	private boolean mGameCreated;

	private final Runnable mCreateAndResumeGame = new Runnable() {
		@Override
		public void run() {
			if(!SimpleBaseGameActivity.this.mResumed || SimpleBaseGameActivity.this.isFinishing()) {
				return;
			}
			if(!SimpleBaseGameActivity.this.mGameCreated) {
				SimpleBaseGameActivity.this.mGameCreated = true;
				// Resources and the scene are made on the main thread here, whereas AndEngine
				// makes them on its GL thread once the surface is created.
				SimpleBaseGameActivity.this.onCreateResources();
				SimpleBaseGameActivity.this.mEngine.setScene(SimpleBaseGameActivity.this.onCreateScene());
			}
			SimpleBaseGameActivity.this.mEngine.start();
		}
	};

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = new Engine(this.onCreateEngineOptions());
		this.applyEngineOptions();
		this.onSetContentView();
	}

	private void applyEngineOptions() {
		final EngineOptions engineOptions = this.mEngine.getEngineOptions();
		if(engineOptions.isFullscreen()) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Only PORTRAIT_FIXED is applied here, whereas AndEngine also sets the landscape and
		// sensor orientations, so any other value leaves the requested orientation unchanged.
		switch(engineOptions.getScreenOrientation()) {
			case PORTRAIT_FIXED:
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
		}
	}

	/** Override to add views above the game view. */
	protected void onSetContentView() {
		final RenderSurfaceView renderSurfaceView = new RenderSurfaceView(this);
		renderSurfaceView.setRenderer(this.mEngine);
		this.setContentView(renderSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mResumed = true;
		this.mHandler.post(this.mCreateAndResumeGame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mResumed = false;
		this.mHandler.removeCallbacks(this.mCreateAndResumeGame);
		if(this.mGameCreated) {
			this.mEngine.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mHandler.removeCallbacks(this.mCreateAndResumeGame);
		this.mEngine.stop();
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mEngine.getVertexBufferObjectManager();
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}
}
