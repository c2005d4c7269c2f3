// Stand-in for AndEngine's IModifier (no renderer): a timed change of an item, advanced by the engine's update loop.
package org.andengine.util.modifier;

public interface IModifier<T> {
	public boolean isFinished();

	/** Advances by up to pSecondsElapsed and returns the seconds actually used. */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public static interface IModifierListener<T> {
		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}
}
