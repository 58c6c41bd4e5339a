package com.dorviza.webcenter.migration.compare.data;

import java.util.List;

/**
 * The differences of one object that exists on both sides of a list, under the object's name.
 */
public class ObjectDifference extends DifferencesObject {
	private final DifferenceObjectType type = DifferenceObjectType.Single;
	private final String name;
	private List<DifferencesObject> differences;

	public ObjectDifference(String name) {
		this.name = name;
	}

	public DifferenceObjectType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public List<DifferencesObject> getDifferences() {
		return differences;
	}

	public void setDifferences(List<DifferencesObject> differences) {
		this.differences = differences;
	}
}
