/*
 * Holds a fixed, in-memory group of search fields. Each field is frozen when added, stored by id,
 * and its id appended to a FixedOrder, which drives iteration, filtered listing and natural-order
 * comparison. Side maps resolve a section plus a local name to a field id, and a lowercased,
 * separator-joined public id to a field id and back. A field must be added before makePublic can
 * expose it. clear() builds every lookup, so the constructor calls it before any other method can
 * run.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.FixedOrder;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class StaticSearchFieldGroup implements SearchFieldGroup {
	private static final long serialVersionUID = 7848913432753088216L;
	
	/**
	 * Joins public id parts into one map key, so that makePublic and lookupFieldIdByPublicFieldId
	 * build keys of the same form.
	 */
	private static final String LOOKUPSEPARATOR = "###";
	
	private String groupId;
	private Map<String,SearchField> fields;
	private Map<String,String> publicfieldidmap;
	/**
	 * Keeps only the first public id given for each field, in the casing it was passed, because
	 * makePublic never overwrites an existing entry.
	 */
	private Map<String,String> publicfieldidinversemap;
	private FixedOrder fieldOrderInGroup;
	/**
	 * Maps section to local name to field id; a later field with the same section and local name
	 * replaces the earlier entry.
	 */
	private Map<SearchFieldSectionEnum, Map<String, String>> fieldsByLocalNamesInSection;
	private String groupTranslationKey;
	private boolean visible;
	
	private boolean visibleInDashboardGallery;
	private int dashboardGalleryPriority;
	
	public StaticSearchFieldGroup(String groupId, String groupTranslationKey, boolean visible) {
		this.groupId = groupId;
		this.groupTranslationKey = groupTranslationKey;
		this.visible = visible;
		// Without this call every lookup map would be null.
		clear();
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public SearchField getFieldById(String fieldId) {
		return fields.get(fieldId);
	}
	
	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean isVisibleInDashboardGallery() {
		return visibleInDashboardGallery;
	}

	public void setVisibleInDashboardGallery(boolean isVisibleInDashboardGallery) {
		this.visibleInDashboardGallery = isVisibleInDashboardGallery;
	}

	@Override
	public int getDashboardGalleryPriority() {
		return dashboardGalleryPriority;
	}

	public void setDashboardGalleryPriority(int priority) {
		this.dashboardGalleryPriority = priority;
	}

	@Override
	public String getDashboardBlockLabel() {
		// The dashboard label and category methods return fixed empty values for static groups.
		return "";
	}

	@Override
	public String getFallbackDashboardCategory() {
		return "";
	}

	@Override
	public String getFallbackDashboardCategoryLabel() {
		return "";
	}

	@Override
	public boolean isFavoriteDashboardBlock() {
		return false;
	}
	
	@Override
	public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localFieldName) {
		if (fieldsByLocalNamesInSection.containsKey(section)) {
			if (fieldsByLocalNamesInSection.get(section).containsKey(localFieldName)) {
				String fieldId = fieldsByLocalNamesInSection.get(section).get(localFieldName);
				return getFieldById(fieldId);
			}
		}
		return null;
	}
	
	@Override
	public String lookupFieldIdByPublicFieldId(List<String> publicid) {
		// Lowercasing the joined key makes the lookup case-insensitive, e.g. ["Foo","Bar"] becomes
		// "foo###bar".
		String publicidstr = StringUtils.join(publicid, LOOKUPSEPARATOR).toLowerCase();
		return publicfieldidmap.get(publicidstr);
	}

	@Override
	public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType) {
		// Null means the field is not in this group, and an empty string means it exists but was
		// never made public; lookupType does not affect the result.
		SearchField field = getFieldById(fieldid);
		if (field != null) {
			if (publicfieldidinversemap.containsKey(fieldid)) {
				return publicfieldidinversemap.get(fieldid);
			}
			return "";
		}
		return null;
	}

	@Override
	public Pair<String, String> findFieldIdPrefixInString(String prefixedString) {
		// Keeps the longest matching id: for ids "price" and "price_net" and input
		// "price_net_eur", "price" gives suffix "net_eur" but "price_net" is longer and wins with
		// suffix "eur". Matching ignores case, while the suffix keeps the input's casing; on equal
		// lengths the first field in group order stays.
		Pair<String, String> longestPrefix = null;
		for (SearchField field : this) {
			if (prefixedString.toLowerCase().startsWith(field.getFieldId().toLowerCase())) {
				String suffix = prefixedString.substring(field.getFieldId().length());
				// Drops one leading underscore so the suffix excludes the separator after the id.
				if (suffix.startsWith("_")) suffix = suffix.substring(1);
				Pair<String, String> splitstring = new Pair<String, String>(field.getFieldId(), suffix);
				if (longestPrefix == null || splitstring.getLeft().length() > longestPrefix.getLeft().length()) {
					longestPrefix = splitstring;
				}
			}
		}
		return longestPrefix;
	}

	private void addFieldToLocalFieldNameLookup(SearchField field) {
		if (!fieldsByLocalNamesInSection.containsKey(field.getSection())) {
			fieldsByLocalNamesInSection.put(field.getSection(), new HashMap<String, String>());
		}
		fieldsByLocalNamesInSection.get(field.getSection()).put(field.getSectionSpecificFieldId(), field.getFieldId());
	}
	
	@Override
	public String remapInFieldId(@Nullable SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
		// DEFAULT IMPLEMENTATION CAN NOT REMAP. SUBCLASSES SHOULD OVERRIDE IF REMAPPABLE
		return null;
	}

	
	// Graceful clear() method for in inheriting classes.
	public void clear() {
		// Replaces the collections rather than emptying them, so iterators made before the call
		// keep reading the old ones.
		fields = new HashMap<String, SearchField>();
		publicfieldidmap = new HashMap<String, String>();
		publicfieldidinversemap = new HashMap<String, String>();
		fieldOrderInGroup = new FixedOrder();
		fieldsByLocalNamesInSection = new HashMap<>();
	}

	public void add(SearchField field) {
		field.freeze();
		fields.put(field.getFieldId(), field);
		fieldOrderInGroup.append(field.getFieldId());
		addFieldToLocalFieldNameLookup(field);
	}
	
	public void addAll(List<SearchField> searchFields) {
		searchFields.forEach(this::add);
	}
	
	public void makePublic(String publicid, String fieldid) {
		// Exposing a field id that is not in the group fails with IllegalArgumentException.
		if (!fields.containsKey(fieldid)) {
			throw new IllegalArgumentException("No such field. Cannot make it public.");
		}
		// The public id is lowercased and split before joining, so it gives the same key as the
		// parts list passed to lookupFieldIdByPublicFieldId. Reusing a public id for another field
		// points the forward lookup at the newer field.
		publicfieldidmap.put(PublicFieldIdEncoding.splitSinglePublicFieldIdOnly(publicid.toLowerCase()).parts.stream().collect(Collectors.joining(LOOKUPSEPARATOR)), fieldid);
		if (!publicfieldidinversemap.containsKey(fieldid)) publicfieldidinversemap.put(fieldid, publicid);
	}
	
	/** Makes the field searchable in the public search SDK under the public id. */
	public void makeAvailableInPublicSearchSDK(String publicid, String fieldid) {
		makePublic(publicid, fieldid);
	}

	@Override
	public Iterator<SearchField> iterator() {
		return new StaticSearchFieldGroupIterator();
	}
	
	
	/**
	 * Filters the fields once at construction, then sorts them by translated label only on the
	 * first next() call.
	 */
	public static class StaticFilteredFieldsInteractor implements SearchFieldGroup.FilteredFieldsInteractor {
		private List<SearchField> searchFields;
		private int pointer;
		private boolean sorted = false;
		private SearchFieldFilter filter;
		public StaticFilteredFieldsInteractor(SearchFieldFilter filter, List<SearchField> searchFields) {
			this.searchFields = searchFields.stream().filter(field -> filter.matches(field)).collect(Collectors.toList());
			this.pointer = 0;
			this.filter = filter;
		}
		private void init() {
			if (!sorted) {
				sorted = true;
				// Compares the filter's translated text of each field, ignoring case, so the order
				// follows the displayed labels rather than field ids.
				searchFields.sort((f1, f2) -> filter.translateField(f1).compareToIgnoreCase(filter.translateField(f2)));
			}
		}
		@Override
		public boolean hasNext() {
			return pointer < searchFields.size();
		}
		@Override
		public void skip(int count) {
			// Moves the pointer without sorting or bounds checks; moving past the end just makes
			// hasNext false.
			pointer += count;
		}
		@Override
		public SearchField next() {
			// Returns null after the end instead of throwing.
			if (hasNext()) {
				init();
				SearchField field = searchFields.get(pointer);
				pointer ++;
				return field;
			}
			return null;
		}
		
		/**
		 * The returned list stays in group order until next() has sorted it.
		 */
		public List<SearchField> getSearchFields() {
			return searchFields;
		}
	}
	
	@Override
	public FilteredFieldsInteractor getFieldsByFilter(SearchFieldFilter filter) {
		List<SearchField> searchFields = new ArrayList<SearchField>();
		// Collects fields in insertion order before filtering, so equal labels keep this order,
		// because List.sort is stable.
		for (String fieldId : fieldOrderInGroup) {
			searchFields.add(fields.get(fieldId));
		}
		return new StaticFilteredFieldsInteractor(filter, searchFields);
	}

	
	private class StaticSearchFieldGroupIterator implements Iterator<SearchField> {
		private Map<String, SearchField> fieldsCopy;
		private Iterator<String> idIterator;
		public StaticSearchFieldGroupIterator() {
			// Copies the map so lookups see the fields present at creation; ids still come from
			// the current FixedOrder's iterator.
			fieldsCopy = new HashMap<String, SearchField>(fields);
			idIterator = fieldOrderInGroup.iterator();
		}
		@Override
		public boolean hasNext() {
			return idIterator.hasNext();
		}
		@Override
		public SearchField next() {
			String id = idIterator.next();
			return fieldsCopy.get(id);
		}
		@Override
		public void remove() {
			throw new UnsupportedOperationException("Removing a SearchField is not supported this way.");			
		}	
	}


	@Override
	public String getGroupTranslationKey() {
		return groupTranslationKey;
	}

	@Override
	public int compareNaturalOrder(String  fieldId1, String fieldId2) {
		// Never returns 0, even for equal ids: if fieldId1 was added before fieldId2 the result is
		// -1, otherwise 1.
		return fieldOrderInGroup.getOrderOfId(fieldId1) < fieldOrderInGroup.getOrderOfId(fieldId2) ? -1 : 1;
	}
}
