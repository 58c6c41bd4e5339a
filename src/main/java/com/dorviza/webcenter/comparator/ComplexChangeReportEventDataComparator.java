package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.ComplexChangeReportEventData;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;

import java.util.Objects;

/**
 * Compares two saved states of a report: the report itself, its default output when both states
 * have one, and the groups and roles that may run it.
 */
public interface ComplexChangeReportEventDataComparator extends ConfigurationComparator<ComplexChangeReportEventData> {

	@Override
	default void compare(ComplexChangeReportEventData obj1, ComplexChangeReportEventData obj2) {
		compareReport(obj1.getReport(), obj2.getReport());
		if (obj1.getOutputSetup().isPresent() && obj2.getOutputSetup().isPresent()) {
			compareOutputSetup(obj1.getOutputSetup().get(), obj2.getOutputSetup().get());
		}
		if (!Objects.equals(obj1.getVisibilityGroupsList(), obj2.getVisibilityGroupsList())) {
			handleVisibilityGroupsListDifference(obj1, obj2);
		}
	}

	void compareReport(WcReport obj1, WcReport obj2);

	void compareOutputSetup(WcReportOutputSetup obj1, WcReportOutputSetup obj2);

	void handleVisibilityGroupsListDifference(ComplexChangeReportEventData obj1, ComplexChangeReportEventData obj2);
}
