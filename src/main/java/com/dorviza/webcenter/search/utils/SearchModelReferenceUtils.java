/*
 * Turns internal identifiers into the form written for entries of COMPARISON origin. Field ids
 * become public field ids, and ID-format identifiers become unique keys from the config API. For
 * any other origin the value is returned unchanged. A conversion that needs a lookup requires a
 * non-null SearchInformationProvider and throws IllegalArgumentException without one.
 */
package com.dorviza.webcenter.search.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Optional;

public class SearchModelReferenceUtils {

	private static final String NoSearchInformationProvider = "Comparison write called without providing info";

	private SearchModelReferenceUtils() {
		// to prevent construction
	}

	public static String writeFieldIdentifier(String fieldId, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
		if (fieldId == null) {
			return null;
		}
		if (origin == SearchDataEntryOriginEnum.COMPARISON) {
			if (info == null) {
				throw new IllegalArgumentException(NoSearchInformationProvider);
			}
			// The public id is looked up by NAME; when StringUtils.checkForValue rejects the
			// result, the original field id is returned instead.
			String publicFieldId = info.getFields().lookupPublicFieldIdByFieldId(fieldId, SearchPublicFieldIdReverseLookupTypeEnum.NAME);
			return StringUtils.checkForValue(publicFieldId) ? publicFieldId : fieldId;
		}
		return fieldId;
	}

	public static String writeIdentifier(String identifier, EntityType type, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
		// Identifiers that IdGenerator does not see as ID format are returned as given, even for
		// COMPARISON, and then need no provider.
		if (origin == SearchDataEntryOriginEnum.COMPARISON && IdGenerator.isIDFormat(identifier)) {
			if (info == null) {
				throw new IllegalArgumentException(NoSearchInformationProvider);
			}
			return info.getConfigApi().getUniqueKey(type, identifier);
		}
		return identifier;
	}

	public static String writeDropdownIdentifier(String identifier, String fieldId, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
		if (origin == SearchDataEntryOriginEnum.COMPARISON && IdGenerator.isIDFormat(identifier)) {
			if (info == null) {
				throw new IllegalArgumentException(NoSearchInformationProvider);
			}
			// The entity type comes from the field's dropdown database reference; if any link in
			// that chain is missing, the identifier is returned unchanged.
			Optional<EntityType> type = getDropdownType(fieldId, origin, info);
			if (type.isPresent()) {
				return info.getConfigApi().getUniqueKey(type.get(), identifier);
			}
		}
		return identifier;
	}

	/**
	 * Returns empty rather than throwing when the provider, the field, its dropdown config or its
	 * database reference is null.
	 */
	private static Optional<EntityType> getDropdownType(String fieldId, SearchDataEntryOriginEnum origin, SearchInformationProvider info) {
		if (info == null) {
			return Optional.empty();
		}
		SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
		if (field == null || field.getDropdownConfig() == null) {
			return Optional.empty();
		}
		SearchFieldDatabaseReference reference = field.getDropdownConfig().getDropdownValuesDatabaseReference();
		return reference == null ? Optional.empty() : reference.getEntityType();
	}
}
