// Stand-in for AndEngine's BitmapTextureAtlas (no renderer): a texture of a fixed size that the regions made on it must fit; nothing is uploaded.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;

public class BitmapTextureAtlas {
	final int mWidth;
	final int mHeight;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/** Nothing is drawn, so there is nothing to upload. */
	public void load() {
	}
}
