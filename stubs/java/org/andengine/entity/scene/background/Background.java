// Stand-in for AndEngine's Background (no renderer): a scene's clear colour; nothing is drawn, so it is not kept.
package org.andengine.entity.scene.background;

public class Background {
	public Background(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
	}
}
