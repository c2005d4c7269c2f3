// Stand-in for AndEngine's TiledTextureRegion (no renderer): tiles given one by one or cut from a sheet of columns x rows.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion implements ITiledTextureRegion {
	private final ITextureRegion[] mTextureRegions;

	public TiledTextureRegion(final ITextureRegion... pTextureRegions) {
		this.mTextureRegions = pTextureRegions;
	}

	/** A sheet of pWidth x pHeight cut into pTileColumns x pTileRows equal tiles, row by row. */
	public TiledTextureRegion(final float pWidth, final float pHeight, final int pTileColumns, final int pTileRows) {
		this.mTextureRegions = new ITextureRegion[pTileColumns * pTileRows];
		for(int i = 0; i < this.mTextureRegions.length; i++) {
			this.mTextureRegions[i] = new TextureRegion(pWidth / pTileColumns, pHeight / pTileRows);
		}
	}

	@Override
	public int getTileCount() {
		return this.mTextureRegions.length;
	}

	@Override
	public float getWidth() {
		return this.mTextureRegions[0].getWidth();
	}

	@Override
	public float getHeight() {
		return this.mTextureRegions[0].getHeight();
	}
}
