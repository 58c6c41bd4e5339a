package com.dorviza.webcenter.search.model.criteria;

import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Representation of a list of search criteria */
public class SearchCriteriaList implements Serializable
{
	private static final long serialVersionUID = -4872660610566732010L;

	/**
	 * Insertion order is kept, and several criteria may share a field id.
	 */
	private List<SearchCriterion> criteria = new ArrayList<SearchCriterion>();

	public void addCriterion(SearchCriterion criterion)
	{
		criteria.add(criterion);
	}

	/**
	 * Return the first matching criterion or null if no criterion was found with the given id
	 */
	public SearchCriterion lookupById(String fieldid)
	{
		for (SearchCriterion criterion : criteria)
		{
			// A null fieldid throws NullPointerException as soon as the list is non-empty.
			// Criteria with a null field id never match.
			if (fieldid.equals(criterion.getFieldId()))
				return criterion;
		}
		return null;
	}

	/** Remove all entries with the given id */
	public void removeById(String fieldid)
	{
		// Removal goes through the iterator because removing through the list inside a for-each
		// would throw ConcurrentModificationException.
		for (Iterator<SearchCriterion> iter = criteria.iterator(); iter.hasNext(); )
		{
			SearchCriterion nextCriterion = iter.next();
			if (fieldid.equals(nextCriterion.getFieldId()))
				iter.remove();
		}
	}

	/** Returns the underlying list of criteria */
	public List<SearchCriterion> getList()
	{
		// This is the live list, so changes made by the caller change this object.
		return criteria;
	}

	public <R, D> void visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		for (SearchCriterion criterion : criteria)
		{
			criterion.visit(visitor, data);
		}
	}

}
