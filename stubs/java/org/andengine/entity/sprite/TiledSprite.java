// Stand-in for AndEngine's TiledSprite (no renderer): a sprite showing one tile of a tiled region.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TiledSprite extends Sprite {
	private final ITiledTextureRegion mTiledTextureRegion;

	public TiledSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		this.mTiledTextureRegion = pTiledTextureRegion;
	}

	/** Nothing is drawn, so only the tile's existence is checked. */
	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		if(pCurrentTileIndex < 0 || pCurrentTileIndex >= this.mTiledTextureRegion.getTileCount()) {
			throw new IndexOutOfBoundsException();
		}
	}
}
