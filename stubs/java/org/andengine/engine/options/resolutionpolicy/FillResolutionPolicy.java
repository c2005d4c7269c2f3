// Stand-in for AndEngine's FillResolutionPolicy (no renderer): the view fills its parent.
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
