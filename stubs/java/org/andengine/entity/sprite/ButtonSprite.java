// Stand-in for AndEngine's ButtonSprite (no renderer): tile 0 normal, 1 pressed; clicks on ACTION_UP inside after a press.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
	private boolean mPressed;
	private OnClickListener mOnClickListener;

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, new TiledTextureRegion(pNormalTextureRegion, pPressedTextureRegion), pVertexBufferObjectManager);
	}

	public void setOnClickListener(final OnClickListener pOnClickListener) {
		this.mOnClickListener = pOnClickListener;
	}

	/** Nothing disables a button here, so every button is enabled. */
	public boolean isEnabled() {
		return true;
	}

	private void setPressed(final boolean pPressed) {
		this.mPressed = pPressed;
		this.setCurrentTileIndex(pPressed ? 1 : 0);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// AndEngine first checks isEnabled, a flag there set by setEnabled, and a disabled button
		// takes its disabled state and never clicks; this stub has no setEnabled or such branch.
		if(pSceneTouchEvent.isActionDown()) {
			this.setPressed(true);
		} else if(pSceneTouchEvent.isActionCancel() || !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			this.setPressed(false);
		} else if(pSceneTouchEvent.isActionUp() && this.mPressed) {
			this.setPressed(false);
			if(this.mOnClickListener != null) {
				this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	public static interface OnClickListener {
		public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}
}
