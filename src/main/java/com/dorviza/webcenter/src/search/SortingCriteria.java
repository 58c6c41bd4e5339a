package com.dorviza.webcenter.src.search;

import java.io.Serializable;

/**
 * One sort key of an index search: the index field, the direction, the type of its values, and
 * its number; the engines sort the keys by number, so the lowest number is the primary key.
 */
public class SortingCriteria implements Serializable, Comparable<SortingCriteria> {

	private static final long serialVersionUID = 1L;

	/** The kind of values the sort field holds in the index. */
	public enum SortingType { STRING, LONG, DOUBLE }

	private String sortingField;
	private boolean sortingAsc;
	private int sortingNumber;
	private SortingType sortingType;

	public String getSortingField() {
		return sortingField;
	}

	public void setSortingField(String sortingField) {
		this.sortingField = sortingField;
	}

	public boolean getSortingAsc() {
		return sortingAsc;
	}

	public void setSortingAsc(boolean sortingAsc) {
		this.sortingAsc = sortingAsc;
	}

	public void setSortingNumber(int sortingNumber) {
		this.sortingNumber = sortingNumber;
	}

	public SortingType getSortFieldType() {
		return sortingType;
	}

	public void setSortingType(SortingType sortingType) {
		this.sortingType = sortingType;
	}

	@Override
	public int compareTo(SortingCriteria other) {
		return Integer.compare(sortingNumber, other.sortingNumber);
	}
}
