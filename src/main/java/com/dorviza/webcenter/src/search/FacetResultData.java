package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The counts a search engine found for one requested facet: the top values with their counts in
 * the engine's order, the counts of the values asked for by id, and whether there are more top
 * values than were asked for.
 */
public class FacetResultData implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<Pair<String, Number>> topFacetCounts = new ArrayList<Pair<String, Number>>();
	public Map<String, Number> specificFacetCounts = new LinkedHashMap<String, Number>();
	public boolean hasMoreTopResults = false;
}
