// Stand-in for AndEngine's DurationEntityModifier (no renderer): runs for a fixed time, telling its listener at start and end.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class DurationEntityModifier implements IEntityModifier {
	private final float mDuration;
	private final IEntityModifierListener mModifierListener;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;

	public DurationEntityModifier(final float pDuration, final IEntityModifierListener pModifierListener) {
		this.mDuration = pDuration;
		this.mModifierListener = pModifierListener;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		// A finished modifier stays finished, because this stub has no reset, unlike AndEngine's
		// duration modifiers.
		if(this.mFinished) {
			return 0;
		}
		if(!this.mStarted) {
			this.mStarted = true;
			this.onManagedInitialize(pItem);
			if(this.mModifierListener != null) {
				this.mModifierListener.onModifierStarted(this, pItem);
			}
		}
		final float used = Math.max(0, Math.min(this.mDuration - this.mSecondsElapsed, pSecondsElapsed));
		this.mSecondsElapsed += used;
		this.onManagedUpdate(this.mDuration > 0 ? this.mSecondsElapsed / this.mDuration : 1, pItem);
		if(this.mSecondsElapsed >= this.mDuration) {
			this.mFinished = true;
			if(this.mModifierListener != null) {
				this.mModifierListener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	protected void onManagedInitialize(final IEntity pItem) {
	}

	/** pPercentageDone runs from 0 to 1. */
	protected void onManagedUpdate(final float pPercentageDone, final IEntity pItem) {
	}
}
