// Stand-in for AndEngine's IResolutionPolicy (no renderer): kept in the options; the view always fills its parent.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
