// Stand-in for AndEngine's DelayModifier (no renderer): changes nothing, only waits its duration.
package org.andengine.entity.modifier;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
	}
}
