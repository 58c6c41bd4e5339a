package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.configuration.comparison.XmlComparator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Objects;

/**
 * Compares the workflow XML of two task types or tasks. Unless identifiers are compared, two texts
 * that are both object IDs count as equal, since IDs differ between systems.
 */
public class WorkflowXmlComparator extends XmlComparator {

	public WorkflowXmlComparator(boolean compareIdentifiers) {
		if (!compareIdentifiers) {
			equalText = (a, b) -> Objects.equals(a, b) || (IdGenerator.isIDFormat(a) && IdGenerator.isIDFormat(b));
		}
	}

	public boolean isEqual(WcTaskType obj1, WcTaskType obj2) {
		return isEqual(obj1 == null ? null : obj1.getWorkflowXML(), obj2 == null ? null : obj2.getWorkflowXML());
	}
}
