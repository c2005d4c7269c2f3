// Stand-in for AndEngine's VertexBufferObjectManager (no renderer): passed around as in AndEngine, holds nothing.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
