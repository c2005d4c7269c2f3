// Stand-in for AndEngine's ITiledTextureRegion (no renderer): an image made of tiles; its size is one tile's.
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {
	public int getTileCount();
}
