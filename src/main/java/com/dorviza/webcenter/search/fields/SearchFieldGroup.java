package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A group of search fields. A group either holds its fields (StaticSearchFieldGroup) or makes
 * them on demand from the entities they stand for (attributes, roles, statuses...), so it is
 * asked for a field by id rather than listing all of them.
 */
public interface SearchFieldGroup extends Iterable<SearchField>, Serializable {

	/**
	 * Walks the fields of a group that match a filter, for paging through them.
	 */
	public interface FilteredFieldsInteractor {
		boolean hasNext();

		void skip(int count);

		/** The next field, or null when there is none. */
		SearchField next();
	}

	String getGroupId();

	String getGroupTranslationKey();

	boolean isVisible();

	boolean isVisibleInDashboardGallery();

	int getDashboardGalleryPriority();

	String getDashboardBlockLabel();

	String getFallbackDashboardCategory();

	String getFallbackDashboardCategoryLabel();

	boolean isFavoriteDashboardBlock();

	/** The field with this id, or null when the group has none. */
	SearchField getFieldById(String fieldId);

	SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localFieldName);

	/** The field id of a public field id split in its parts, or null. */
	String lookupFieldIdByPublicFieldId(List<String> publicid);

	String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType);

	/**
	 * Splits a string that starts with one of this group's field ids into the field id and the
	 * rest, or returns null when it starts with none.
	 */
	Pair<String, String> findFieldIdPrefixInString(String prefixedString);

	/**
	 * The field id that a field id of another system has here, or null when this group cannot
	 * remap it.
	 */
	String remapInFieldId(@Nullable SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger);

	FilteredFieldsInteractor getFieldsByFilter(SearchFieldFilter filter);

	int compareNaturalOrder(String fieldId1, String fieldId2);
}
