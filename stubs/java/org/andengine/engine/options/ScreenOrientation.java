// Stand-in for AndEngine's ScreenOrientation: the activity orientation the engine options ask for.
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
