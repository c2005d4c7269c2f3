// Stand-in for AndEngine's Background (no renderer): a scene's clear colour, kept but not drawn.
package org.andengine.entity.scene.background;

public class Background {
	private final float[] mColor;

	public Background(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Background(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mColor = new float[] {pRed, pGreen, pBlue, pAlpha};
	}

	/** Red, green, blue, alpha, each 0..1. */
	public float[] getColor() {
		return this.mColor.clone();
	}
}
