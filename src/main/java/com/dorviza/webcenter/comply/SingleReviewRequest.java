/*
 * Serializable review value holding profile, module, an optional result and object location, a
 * comment and a status. Callers check it with validateBase, or with validateWithLocation when a
 * location is required.
 */
package com.dorviza.webcenter.comply;

import com.dorviza.util.StringUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;

/**
 * 
 * SingleReviewRequest Value Object 
 *
 */

public record SingleReviewRequest(String profileName, 
		String module, 
		ReviewLocation location, 
		String comment, 
		String status) implements Serializable {
	private static final long serialVersionUID = 1L;
	public static record ReviewLocation(Integer resultIndex, Integer objectIndex) implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * Builds a location with only a result index; objectIndex stays null, and
		 * validateWithLocation accepts that.
		 */
		public static ReviewLocation of(int resultIndex) {
			return new ReviewLocation(resultIndex, null);
		}
		public static ReviewLocation of(int resultIndex, Integer objectIndex) {
			return new ReviewLocation(resultIndex, objectIndex);
		}
	}
	/**
	 * Checks profileName before module, so when both are missing only the profileName error is
	 * thrown.
	 */
	public void validateBase() {
		if(!StringUtils.checkForValue(profileName)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "profileName required");
		}
		if(!StringUtils.checkForValue(module)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "module required");
		}
	}
	public void validateWithLocation() {
		validateBase();
		// Fails for a null location and for a null resultIndex; objectIndex is never checked.
		if(location == null || location.resultIndex() == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "resultIndex required");
		}
	}
}
