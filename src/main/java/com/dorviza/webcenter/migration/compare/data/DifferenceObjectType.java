package com.dorviza.webcenter.migration.compare.data;

/**
 * The shape of a difference: one object's fields, a list of objects, or a single field.
 */
public enum DifferenceObjectType {
	Single,
	List,
	Field
}
