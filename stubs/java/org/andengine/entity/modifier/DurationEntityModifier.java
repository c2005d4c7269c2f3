// Stand-in for AndEngine's DurationEntityModifier (no renderer): runs for a fixed time, telling its listeners at start and end.
package org.andengine.entity.modifier;

import java.util.ArrayList;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public abstract class DurationEntityModifier implements IEntityModifier {
	private final float mDuration;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;
	private final ArrayList<IModifier.IModifierListener<IEntity>> mListeners = new ArrayList<>();

	public DurationEntityModifier(final float pDuration) {
		this(pDuration, null);
	}

	public DurationEntityModifier(final float pDuration, final IEntityModifierListener pListener) {
		this.mDuration = pDuration;
		if(pListener != null) {
			this.mListeners.add(pListener);
		}
	}

	@Override
	public float getDuration() {
		return this.mDuration;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void addModifierListener(final IModifier.IModifierListener<IEntity> pListener) {
		this.mListeners.add(pListener);
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if(this.mFinished) {
			return 0;
		}
		if(!this.mStarted) {
			this.mStarted = true;
			this.onManagedInitialize(pItem);
			for(final IModifier.IModifierListener<IEntity> listener : new ArrayList<>(this.mListeners)) {
				listener.onModifierStarted(this, pItem);
			}
		}
		final float used = Math.max(0, Math.min(this.mDuration - this.mSecondsElapsed, pSecondsElapsed));
		this.mSecondsElapsed += used;
		this.onManagedUpdate(this.mDuration > 0 ? this.mSecondsElapsed / this.mDuration : 1, pItem);
		if(this.mSecondsElapsed >= this.mDuration) {
			this.mFinished = true;
			for(final IModifier.IModifierListener<IEntity> listener : new ArrayList<>(this.mListeners)) {
				listener.onModifierFinished(this, pItem);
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
