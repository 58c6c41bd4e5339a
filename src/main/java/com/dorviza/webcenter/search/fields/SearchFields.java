package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The fields a search offers, in groups. A field is asked from the groups in the order they were
 * added, and the first group that knows it answers.
 * <p>
 * A facet id is the field id, then "_" and the sub facet suffix, then "_" and the variation, as
 * in "duedate_weeks_past". An instanced field id is the field id, "~" and the instance number.
 */
public class SearchFields implements Serializable, Iterable<SearchField> {

	private static final long serialVersionUID = 1L;

	static final String FACETID_SEPARATOR = "_";
	private static final char INSTANCE_SEPARATOR = '~';

	private final List<SearchFieldGroup> groups = new ArrayList<SearchFieldGroup>();

	public void addGroup(SearchFieldGroup group) {
		groups.add(group);
	}

	/** All fields of all groups, group by group in the order the groups were added. */
	@Override
	public Iterator<SearchField> iterator() {
		List<SearchField> all = new ArrayList<SearchField>();
		for (SearchFieldGroup group : groups) {
			for (SearchField field : group) {
				all.add(field);
			}
		}
		return all.iterator();
	}

	public List<SearchFieldGroup> getGroupsInOrder() {
		return Collections.unmodifiableList(groups);
	}

	/** The group with this id, or null. */
	public SearchFieldGroup getFieldGroup(String groupId) {
		for (SearchFieldGroup group : groups) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	/** The place of the group, counted from 0, or -1 for an unknown group. */
	public int getOrderOfGroup(String groupId) {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getGroupId().equals(groupId)) {
				return i;
			}
		}
		return -1;
	}

	/** The first group that knows the field, or null. */
	public SearchFieldGroup findGroupByFieldId(String fieldId) {
		for (SearchFieldGroup group : groups) {
			if (group.getFieldById(fieldId) != null) {
				return group;
			}
		}
		return null;
	}

	/**
	 * The field with this id, or null. An instanced id that no group knows gives an instance of
	 * its field.
	 */
	public SearchField findFieldInformationByFieldId(String fieldId) {
		if (fieldId == null) {
			return null;
		}
		SearchFieldGroup group = findGroupByFieldId(fieldId);
		if (group != null) {
			return group.getFieldById(fieldId);
		}
		Pair<String, Integer> instanceSplit = splitFieldInstanceIdString(fieldId);
		if (instanceSplit.getRight() != null) {
			SearchField baseField = findFieldInformationByFieldId(instanceSplit.getLeft());
			if (baseField != null) {
				return baseField.deriveInstanceSearchField(instanceSplit.getRight());
			}
		}
		return null;
	}

	public SearchField findFieldBySectionAndLocalName(SearchFieldSectionEnum section, String localFieldName) {
		for (SearchFieldGroup group : groups) {
			SearchField field = group.lookupFieldBySectionAndLocalFieldName(section, localFieldName);
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	/**
	 * The id that a field id of another system has here. A field that no group remaps, such as
	 * a fixed field, keeps its id.
	 */
	public String remapInFieldId(@Nullable SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
		for (SearchFieldGroup group : groups) {
			String newFieldId = group.remapInFieldId(section, oldFieldId, remapData, errorLogger);
			if (newFieldId != null) {
				return newFieldId;
			}
		}
		return oldFieldId;
	}

	/** The field id of a public field id, or null when no group has it. */
	public String lookupFieldIdByPublicFieldId(PublicFieldIdEncoding.ParsedPublicSearchId publicFieldId) {
		for (SearchFieldGroup group : groups) {
			String fieldId = group.lookupFieldIdByPublicFieldId(publicFieldId.parts);
			if (fieldId != null) {
				return fieldId;
			}
		}
		return null;
	}

	public String lookupFieldIdByPublicFieldId(String publicFieldId) {
		return lookupFieldIdByPublicFieldId(PublicFieldIdEncoding.splitSinglePublicFieldIdOnly(publicFieldId));
	}

	/** The public id of the field; "" for a field without one, null for an unknown field. */
	public String lookupPublicFieldIdByFieldId(String fieldId, SearchPublicFieldIdReverseLookupTypeEnum lookupType) {
		for (SearchFieldGroup group : groups) {
			String publicFieldId = group.lookupPublicFieldIdByFieldId(fieldId, lookupType);
			if (publicFieldId != null) {
				return publicFieldId;
			}
		}
		return null;
	}

	/**
	 * Fields of the same group keep the group's own order; fields of different groups follow the
	 * order of their groups.
	 */
	public int compareNaturalOrder(String fieldId1, String fieldId2) {
		SearchFieldGroup group1 = findGroupByFieldId(fieldId1);
		SearchFieldGroup group2 = findGroupByFieldId(fieldId2);
		if (group1 != null && group1 == group2) {
			return group1.compareNaturalOrder(fieldId1, fieldId2);
		}
		return Integer.compare(group1 == null ? groups.size() : groups.indexOf(group1),
				group2 == null ? groups.size() : groups.indexOf(group2));
	}

	public String joinFacetIdString(FacetIdData facetIdData) {
		String facetId = facetIdData.getSubFacetId();
		if (facetIdData.getOptVariation() != null) {
			facetId += FACETID_SEPARATOR + facetIdData.getOptVariation();
		}
		return facetId;
	}

	/**
	 * Splits a facet id on the longest field id it starts with; what follows is the sub facet
	 * suffix and then the variation. An id that starts with no field id is taken as a field id.
	 */
	public FacetIdData splitFacetIdString(String facetId) {
		Pair<String, String> longestPrefix = null;
		for (SearchFieldGroup group : groups) {
			Pair<String, String> prefix = group.findFieldIdPrefixInString(facetId);
			if (prefix != null && (longestPrefix == null || prefix.getLeft().length() > longestPrefix.getLeft().length())) {
				longestPrefix = prefix;
			}
		}
		if (longestPrefix == null || longestPrefix.getRight().isEmpty()) {
			return new FacetIdData(longestPrefix == null ? facetId : longestPrefix.getLeft());
		}
		String rest = longestPrefix.getRight();
		int separator = rest.indexOf(FACETID_SEPARATOR);
		if (separator < 0) {
			return new FacetIdData(longestPrefix.getLeft(), rest, null);
		}
		return new FacetIdData(longestPrefix.getLeft(), rest.substring(0, separator), rest.substring(separator + 1));
	}

	/**
	 * Splits "field~2" into ("field", 2). An id without an instance number gives (id, null).
	 */
	public Pair<String, Integer> splitFieldInstanceIdString(String fieldId) {
		int separator = fieldId.lastIndexOf(INSTANCE_SEPARATOR);
		if (separator > 0) {
			try {
				return new Pair<String, Integer>(fieldId.substring(0, separator), Integer.parseInt(fieldId.substring(separator + 1)));
			} catch (NumberFormatException e) {
				// not an instance number: the "~" is part of the id
			}
		}
		return new Pair<String, Integer>(fieldId, null);
	}
}
