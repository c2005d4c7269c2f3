// Stand-in for AndEngine's ITextureRegion (no renderer): only the size of an image.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	public float getWidth();

	public float getHeight();
}
