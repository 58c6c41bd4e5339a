/*
 * Reports differences between two project characteristics, one key per handler, with each value
 * supplied as a getter rather than as values already read. The handlers ignore their own
 * parameters and leave it to the inherited two-argument addDifference to use the getter.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.ProjectCharacteristicComparator;
import com.dorviza.webcenter.src.root.CharacteristicObject;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public class ProjectCharacteristicComparison extends ConfigComparison<ProjectCharacteristic>
		implements ProjectCharacteristicComparator {

	/**
	 * Public, unmodifiable list of the keys this type reports, in the same order as the handlers
	 * below.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
			"NAME", 
			"DESCRIPTION",
			"CHARACTERISTIC", 
			"PROJECT", 
			"CUSTOMER", 
			"SALES_PERSON"
	});

	public ProjectCharacteristicComparison(ProjectCharacteristic source, ProjectCharacteristic target) {
		super(source, target);
	}

	@Override
	public void handleNameDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2) {
		addDifference("NAME", ProjectCharacteristic::getName);
	}

	@Override
	public void handleDescriptionDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2) {
		addDifference("DESCRIPTION", ProjectCharacteristic::getDescription);
	}

	@Override
	public void handleCharacteristicDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2) {
		// The ID getter used here is the one declared on CharacteristicObject, while the other
		// handlers use ProjectCharacteristic getters.
		addDifference("CHARACTERISTIC", CharacteristicObject::getCharacteristicID);
	}

	@Override
	public void handleProjectDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2) {
		addDifference("PROJECT", ProjectCharacteristic::getProjectID);
	}

	@Override
	public void handleCustomerDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2) {
		addDifference("CUSTOMER", ProjectCharacteristic::getCustomerID);
	}

	@Override
	public void handleSalesPersonDifference(ProjectCharacteristic obj1, ProjectCharacteristic obj2) {
		addDifference("SALES_PERSON", ProjectCharacteristic::getSalespersonID);
	}
}
