package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.ProfileDefault;

import java.util.Objects;

/**
 * Compares the approval stamp (PDF download approval information) settings of two profile
 * defaults; each handler is called only for a setting that differs. The profile defaults hold no
 * approval-information attribute lists, so compare never calls the two list handlers and they do
 * nothing unless an implementation writes them.
 */
public interface ApprovalStampSettingsComparator extends ConfigurationComparator<ProfileDefault> {

	@Override
	default void compare(ProfileDefault obj1, ProfileDefault obj2) {
		if (!Objects.equals(obj1.getAddApprovalInformation(), obj2.getAddApprovalInformation())) handleAddApprovalInfoDifference(obj1, obj2);
		if (!Objects.equals(obj1.getApprovalInformationOrientation(), obj2.getApprovalInformationOrientation())) handleApprovalInfoOrientationDifference(obj1, obj2);
		if (!Objects.equals(obj1.getPrependApprovalInformation(), obj2.getPrependApprovalInformation())) handlePrependApprovalInfoDifference(obj1, obj2);
		if (!Objects.equals(obj1.getApprovalInformationLocation(), obj2.getApprovalInformationLocation())) handleApprovalInfoLocationDifference(obj1, obj2);
	}

	void handleAddApprovalInfoDifference(ProfileDefault obj1, ProfileDefault obj2);

	void handleApprovalInfoOrientationDifference(ProfileDefault obj1, ProfileDefault obj2);

	void handlePrependApprovalInfoDifference(ProfileDefault obj1, ProfileDefault obj2);

	void handleApprovalInfoLocationDifference(ProfileDefault obj1, ProfileDefault obj2);

	default void handleApprovalInfoProjectAttributesDifference(ProfileDefault obj1, ProfileDefault obj2) {
	}

	default void handleApprovalInfoDocumentAttributesDifference(ProfileDefault obj1, ProfileDefault obj2) {
	}
}
