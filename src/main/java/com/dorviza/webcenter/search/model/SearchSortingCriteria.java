package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SearchSortingCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchSortingCriterion> sortingCriteria = new ArrayList<SearchSortingCriterion>();

	/**
	 * Returns the live list, so callers' additions and removals change this object.
	 */
	public List<SearchSortingCriterion> getList()
	{
		return sortingCriteria;
	}

	/**
	 * Sorts the entries by their number.
	 */
	public void sortList()
	{
		sortingCriteria.sort(Comparator.comparingInt(SearchSortingCriterion::getNumber));
	}

	/**
	 * Adds an ascending sorting on the field, numbered after the entries already present.
	 */
	public void addByFieldId(String fieldid)
	{
		int nextNumber = 1;
		for (SearchSortingCriterion criterion : sortingCriteria) {
			if (criterion.getNumber() >= nextNumber) {
				nextNumber = criterion.getNumber() + 1;
			}
		}
		sortingCriteria.add(new SearchSortingCriterion(fieldid, "asc", nextNumber));
	}
}
