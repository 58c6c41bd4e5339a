/*
 * Turns differences between two custom project statuses into history entries, one dash-prefixed
 * line each. Name, status type and language key are written with their old and new values, the
 * type in its readable form. Colour and icon changes are only noted as having changed. getName
 * reports the new status name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.CustomProjectStatusComparator;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

import java.util.Optional;

public class CustomProjectStatusHistoryComparison extends HistoryComparison<CustomProjectStatus> implements CustomProjectStatusComparator {

	public CustomProjectStatusHistoryComparison(CustomProjectStatus oldValue, CustomProjectStatus newValue, boolean isImport) {
		super(oldValue, newValue, isImport);
	}

	/**
	 * Writes a fixed restore message; neither deleted value is included.
	 */
	public void handleDeletedDifference(CustomProjectStatus oldProjectStatus, CustomProjectStatus newProjectStatus) {
		hsb.addNewLineWithDash().append("Previously deleted Status was restored");
	}

	public void handleStatusNameDifference(CustomProjectStatus oldProjectStatus, CustomProjectStatus newProjectStatus) {
		hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldProjectStatus::getStatusName, newProjectStatus::getStatusName));
	}

	public void handleProjectStatusTypeDifference(CustomProjectStatus oldProjectStatus, CustomProjectStatus newProjectStatus) {
		hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Status Type", oldProjectStatus::getProjectStatusTypeReadable, newProjectStatus::getProjectStatusTypeReadable));
	}

	public void handleTranslationTagDifference(CustomProjectStatus oldProjectStatus, CustomProjectStatus newProjectStatus) {
		hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Language Key", oldProjectStatus::getTranslationTag, newProjectStatus::getTranslationTag));
	}

	/**
	 * No colour values are written, only the fact that the colour changed.
	 */
	public void handleColorRGBDifference(CustomProjectStatus oldProjectStatus, CustomProjectStatus newProjectStatus) {
		hsb.addNewLineWithDash().append("The Color was changed");
	}

	/**
	 * Likewise, neither icon URL is recorded.
	 */
	public void handleIconURLDifference(CustomProjectStatus oldProjectStatus, CustomProjectStatus newProjectStatus) {
		hsb.addNewLineWithDash().append("The Icon was changed");
	}

	@Override
	protected Optional<String> getName() {
		// Empty when the new status has no name.
		return Optional.ofNullable(newValue.getStatusName());
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}
