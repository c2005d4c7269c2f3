// Stand-in for AndEngine's SequenceEntityModifier (no renderer): runs its modifiers one after another.
package org.andengine.entity.modifier;

import java.util.ArrayList;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrentIndex;
	private boolean mStarted;
	private boolean mFinished;
	private final ArrayList<IModifier.IModifierListener<IEntity>> mListeners = new ArrayList<>();

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		this(null, pEntityModifiers);
	}

	public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pEntityModifiers) {
		this.mModifiers = pEntityModifiers;
		if(pListener != null) {
			this.mListeners.add(pListener);
		}
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for(final IEntityModifier modifier : this.mModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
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
			for(final IModifier.IModifierListener<IEntity> listener : new ArrayList<>(this.mListeners)) {
				listener.onModifierStarted(this, pItem);
			}
		}
		float remaining = pSecondsElapsed;
		while(this.mCurrentIndex < this.mModifiers.length) {
			final IEntityModifier current = this.mModifiers[this.mCurrentIndex];
			remaining -= current.onUpdate(remaining, pItem);
			if(!current.isFinished()) {
				break;
			}
			this.mCurrentIndex++;
		}
		if(this.mCurrentIndex >= this.mModifiers.length) {
			this.mFinished = true;
			for(final IModifier.IModifierListener<IEntity> listener : new ArrayList<>(this.mListeners)) {
				listener.onModifierFinished(this, pItem);
			}
		}
		return pSecondsElapsed - remaining;
	}
}
