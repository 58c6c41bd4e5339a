/*
 * Checks eight properties of two report output setups in a fixed order and calls the matching
 * abstract handler for each that differs. The checks are independent, so one call can fire several
 * handlers, and what a difference means is left to the implementation.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.WcReportOutputSetup;

import java.util.Objects;

/**
 * Compares two default outputs of a report; each handler is called only for a property that differs.
 */
public interface WcReportOutputSetupComparator extends ConfigurationComparator<WcReportOutputSetup> {

	@Override
	default void compare(WcReportOutputSetup obj1, WcReportOutputSetup obj2) {
		if (!Objects.equals(obj1.getLanguage(), obj2.getLanguage())) handleLanguageDifference(obj1, obj2);
		// Type and format are compared with !=, not equals, so they match only when they are the
		// same primitive value or the same reference, such as one enum constant.
		if (obj1.getType() != obj2.getType()) handleTypeDifference(obj1, obj2);
		// For the ID and name fields, two nulls count as equal, while a null against a value
		// counts as a difference.
		if (!Objects.equals(obj1.getProjectID(), obj2.getProjectID())) handleProjectIDDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFolderID(), obj2.getFolderID())) handleFolderIDDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFolderName(), obj2.getFolderName())) handleFolderNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getFileName(), obj2.getFileName())) handleFileNameDifference(obj1, obj2);
		if (obj1.getFormat() != obj2.getFormat()) handleFormatDifference(obj1, obj2);
		if (!Objects.equals(obj1.getMakeViewable(), obj2.getMakeViewable())) handleMakeViewableDifference(obj1, obj2);
	}

	void handleLanguageDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleTypeDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleProjectIDDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleFolderIDDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleFolderNameDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleFileNameDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleFormatDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleMakeViewableDifference(WcReportOutputSetup obj1, WcReportOutputSetup obj2);
}
