// Stand-in for AndEngine's IEntity (no renderer): a node of the scene tree, positioned (top-left, y down) relative to its parent.
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
	public static final int TAG_INVALID = Integer.MIN_VALUE;

	public void setVisible(final boolean pVisible);

	public int getTag();

	public void setTag(final int pTag);

	public boolean hasParent();

	public IEntity getParent();

	public void setParent(final IEntity pEntity);

	public float getX();

	public float getY();

	public void setX(final float pX);

	public void setY(final float pY);

	public void setPosition(final float pX, final float pY);

	public float getWidth();

	public float getHeight();

	public void setWidth(final float pWidth);

	public void setHeight(final float pHeight);

	public float getAlpha();

	public void setAlpha(final float pAlpha);

	public float[] convertLocalToSceneCoordinates(final float pX, final float pY);

	public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

	public IEntity getChildByTag(final int pTag);

	public void attachChild(final IEntity pEntity);

	public boolean detachChild(final IEntity pEntity);

	public boolean detachSelf();

	public void registerEntityModifier(final IEntityModifier pEntityModifier);

	public void onUpdate(final float pSecondsElapsed);
}
