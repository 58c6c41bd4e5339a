/*
 * Supplies a default compare that checks six aspects of a QA tool in order and calls one handler
 * per differing aspect; the report folder type and the report folder share a handler.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.qatools.QATool;

import java.util.Objects;

/**
 * Compares two QA tools; each handler is called only for a property that differs.
 */
public interface QAToolComparator extends ConfigurationComparator<QATool> {

	@Override
	default void compare(QATool obj1, QATool obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) handleNameDifference(obj1, obj2);
		if (!Objects.equals(obj1.getUrl(), obj2.getUrl())) handleUrlDifference(obj1, obj2);
		if (!Objects.equals(obj1.getProvider(), obj2.getProvider())) handleProviderDifference(obj1, obj2);
		if (!Objects.equals(obj1.getReportSuffix(), obj2.getReportSuffix())) handleReportSuffixDifference(obj1, obj2);
		// Type and folder are joined with ||, so handleReportFolderDifference runs once whether
		// the type, the folder or both differ; if the type differs, the folder is not even read.
		if (obj1.getReportFolderType() != obj2.getReportFolderType() || !Objects.equals(obj1.getReportFolder(), obj2.getReportFolder())) handleReportFolderDifference(obj1, obj2);
		if (!Objects.equals(obj1.getData(), obj2.getData())) handleDataAsJsonDifference(obj1, obj2);
	}

	void handleNameDifference(QATool obj1, QATool obj2);

	void handleUrlDifference(QATool obj1, QATool obj2);

	void handleProviderDifference(QATool obj1, QATool obj2);

	void handleReportSuffixDifference(QATool obj1, QATool obj2);

	void handleReportFolderDifference(QATool obj1, QATool obj2);

	void handleDataAsJsonDifference(QATool obj1, QATool obj2);
}
