// Stand-in for AndEngine's IResolutionPolicy (no renderer): taken by the options, not kept; the view always fills its parent.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
