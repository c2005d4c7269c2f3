// Stand-in for AndEngine's TextureManager (no renderer): passed to the texture atlases as in AndEngine; nothing is uploaded, so it holds nothing.
package org.andengine.opengl.texture;

public class TextureManager {
}
