package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Containing the content permissions for the current users on a specific element level.
 * There are 3 flags to have state:<br>
 * -edit permitting group<br>
 * -review permitting group<br>
 * -if reviewal still is needed<br>
 *
 */
public class EffectiveElementUserPermissions implements Serializable, Cloneable {

	/**
	 * Keep this fixed so instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 5266318490546040295L;

	/** 
	 * -If the current user can edit this text element (in a reviewal phase). */
	private boolean hasEditPermission;
	
	/** If the current user can review this text element (in a reviewal phase). */
	private boolean hasReviewPermission;
	
	/** 
	 *If reviewal phase is still needed from the current user who has proper review permissions. */
	private boolean isReviewalStillNeeded;

	/**
	 * 
	 * @param hasEditPermission If the current user can edit this text element (in a reviewal phase).
	 * @param hasReviewPermission If the current user can review this text element. (in a reviewal phase)
	 * @param isReviewalStillNeeded The value if the reviewal is still needed for the current user with proper review permissions.
	 */
	public EffectiveElementUserPermissions(boolean hasEditPermission, boolean hasReviewPermission, boolean isReviewalStillNeeded) {
		// Argument order is edit, review, reviewal-needed, the same as the field order. All three
		// are booleans, so swapped arguments still compile.
		super();
		this.hasEditPermission = hasEditPermission;
		this.hasReviewPermission = hasReviewPermission;
		this.isReviewalStillNeeded = isReviewalStillNeeded;
	}
	
	public boolean hasEditPermission() {
		return hasEditPermission;
	}
	public void setEditPermission(boolean hasEditPermission) {
		this.hasEditPermission = hasEditPermission;
	}
	public boolean hasReviewPermission() {
		return hasReviewPermission;
	}
	public void setReviewPermission(boolean hasReviewPermission) {
		this.hasReviewPermission = hasReviewPermission;
	}
	public boolean isReviewalStillNeeded() {
		return isReviewalStillNeeded;
	}
	public void setReviewalStillNeeded(boolean isReviewalStillNeeded) {
		this.isReviewalStillNeeded = isReviewalStillNeeded;
	}
	@Override
	public EffectiveElementUserPermissions clone() {
		return new EffectiveElementUserPermissions(this.hasEditPermission, this.hasReviewPermission, this.isReviewalStillNeeded);
	}
}
