/*
 * Exposes each project status as a search field whose id is a fixed prefix followed by the
 * status's 16-character id. extractStatusId is the shared parser: getFieldById,
 * findFieldIdPrefixInString and remapInFieldId all depend on it. getFieldById hands the parsed id
 * to the subclass's makeSearchField. Public ids of the form proj.status.<group>[name or id] are
 * translated in both directions through the api's status lookups. The group yields no fields from
 * iterator; it lists them only through getFieldsByFilter, which walks the statuses the api
 * currently holds.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractProjectStatusSearchFieldGroup extends AbstractSearchFieldGroup {

    private static final long serialVersionUID = 1L;
    protected final String prefix; // prefix of the field id, before the 16 id chars of the status
    protected final String localfieldprefix; // prefix of the local field names, before the 16 id chars of the status
    protected final String publicFieldGroup; // public field group name, as in proj.status.<group>[status_name]
    protected final SearchFieldSectionEnum section; // section in which the local field names are looked up
    protected final SearchFieldExcelSection excelSection;
    protected final String dataDescriptionSection;
    /**
     * Together with indexStartId this brackets the status id inside a field id: for a prefix of
     * length 4 the id occupies characters 4 up to, but not including, 20.
     */
    protected final int indexStartId; // the index to start the id in the field id
    protected final int indexEndId;
    /**
     * Decided once by the constructor, which also derives section and excelSection from it.
     */
    protected boolean extended;

    public AbstractProjectStatusSearchFieldGroup(final String groupId, final String prefix,
            final String publicFieldGroup, final boolean extended, final SearchConfigAPI api,
            final boolean visible) {
        super(groupId, api, visible);
        this.prefix = prefix;
        // Set equal to prefix, so local field names and field ids share the same leading text.
        this.localfieldprefix = prefix;
        this.publicFieldGroup = publicFieldGroup;
        this.extended = extended;
        this.section = extended ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL;
        this.dataDescriptionSection = "project";
        this.excelSection = extended ? SearchFieldExcelSection.EXTENDED_DURATIONS
                : SearchFieldExcelSection.BASIC_DURATIONS;
        this.indexStartId = prefix.length();
        this.indexEndId = prefix.length() + 16;
        // These four settings are inherited state; every status field group starts hidden from the
        // dashboard gallery with priority 9.
        this.visibleInDashboardGallery = false;
        this.dashboardGalleryPriority = 9;
        fallbackCategory = "PROJINFO";
        fallbackCategoryLabel = "FIELDGROUP_PROJINFO";
    }

    /**
     * Extracts the project status ID from a field ID. Returns null if the field ID is not valid.
     */
    protected String extractStatusId(final String fieldId) {
        // The prefix match ignores case and only a minimum length is checked, so trailing text
        // after the id is allowed. For example, with prefix "st_", "ST_" plus 16 id characters
        // plus "_x" still yields the 16 characters.
        if (null != fieldId && fieldId.toLowerCase().startsWith(prefix.toLowerCase())
                && fieldId.length() >= indexEndId) {
            final String id = fieldId.substring(indexStartId, indexEndId);
            if (IdGenerator.isIDFormat(id)) {
                return id;
            }
        }
        return null;
    }

    /** The field of the status; projectStatus is the status when the caller has it, else null. */
    protected abstract SearchField makeSearchField(final String statusId, final CustomProjectStatus projectStatus);

    @Override
    public SearchField getFieldById(final String fieldId) {
        final String id = extractStatusId(fieldId);
        if (id != null) {
            // No status object is passed, so makeSearchField must be able to build the field from
            // the id alone.
            return makeSearchField(id, null);
        }
        return null;
    }

    @Override
    public SearchField lookupFieldBySectionAndLocalFieldName(final SearchFieldSectionEnum section,
            final String localFieldName) {
        // The section must match exactly. Because localfieldprefix equals prefix, the rebuilt id
        // is the same string as localFieldName.
        if (section == this.section && localFieldName.startsWith(this.localfieldprefix)) {
            return getFieldById(this.prefix + localFieldName.substring(this.localfieldprefix.length()));
        }
        return null;
    }

    @Override
    public String lookupFieldIdByPublicFieldId(final List<String> publicid) {
        // Only a four-part id is accepted: "proj", "status", this group's name, then a status name
        // or id.
        if (publicid.size() == 4 && "proj".equals(publicid.get(0)) && "status".equals(publicid.get(1))
                && publicFieldGroup.equals(publicid.get(2))) {
            final String statusNameOrId = publicid.get(3);
            // A segment in id format is used directly without checking that such a status exists.
            // Any other segment is resolved as a status name and yields null when no status has
            // that name.
            if (IdGenerator.isIDFormat(statusNameOrId)) {
                return this.prefix + statusNameOrId;
            } else {
                final CustomProjectStatus statusByName = api.getProjectStatusByName(statusNameOrId);
                if (statusByName != null) {
                    return this.prefix + statusByName.getObjectID();
                }
            }
        }
        return null;
    }

    @Override
    public String lookupPublicFieldIdByFieldId(final String fieldid, final SearchPublicFieldIdReverseLookupTypeEnum lookupType) {
        final SearchField field = getFieldById(fieldid);
        if (field != null) {
            // The status is fetched again through the field's PROJECT_STATUS reference, so a
            // status the api no longer knows yields null.
            CustomProjectStatus status = api.getProjectStatus(field.getExternalReferenceId(SearchFieldDatabaseReference.PROJECT_STATUS));
            if (status == null) {
                return null;
            }

            // DOCS lists both the name and id forms joined by OR. DOCS and NAME escape the status
            // name. Any other lookup type returns null.
            if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS) {
                return "proj.status." + this.publicFieldGroup + "[" + PublicFieldIdEncoding.escapeStringBetweenBraces(status.getStatusName()) + "] OR proj.status."
                        + this.publicFieldGroup + "[" + status.getObjectID() + "]";
            } else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME) {
                return "proj.status." + this.publicFieldGroup + "[" + PublicFieldIdEncoding.escapeStringBetweenBraces(status.getStatusName()) + "]";
            } else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.ID) {
                return "proj.status." + this.publicFieldGroup + "[" + status.getObjectID() + "]";
            }
        }
        return null;
    }

    @Override
    public Pair<String, String> findFieldIdPrefixInString(final String prefixedString) {
        final String id = extractStatusId(prefixedString);
        if (id != null) {
            // Splits after the id and drops at most one underscore. For prefix "st_" and
            // "st_<id>_days", part1 is "st_<id>" and part2 is "days".
            String part1 = prefixedString.substring(0, indexEndId);
            String part2 = prefixedString.substring(indexEndId);
            if (part2.startsWith("_")) {
                part2 = part2.substring(1);
            }
            return new Pair<>(part1,
                    part2);
        }
        return null;
    }

    @Override
    public String remapInFieldId(final SearchFieldSectionEnum source, final String oldFieldId,
            final SearchDependenciesRemapData remapData, final RemapErrorHandler errorLogger) {
        // A null source means a full field id. It must end exactly at the id, so any suffix yields
        // null. The result uses this.prefix's case even when the input matched case-insensitively.
        if (source == null) {
            final String oldId = extractStatusId(oldFieldId);
            if (oldId != null && oldFieldId.length() == indexEndId) {
                return this.prefix + remapData.lookup(SearchFieldDatabaseReference.PROJECT_STATUS, oldId);
            }
        } else if (oldFieldId.startsWith(localfieldprefix) && oldFieldId.length() == localfieldprefix.length() + 16) {
            final String oldId = oldFieldId.substring(localfieldprefix.length(), localfieldprefix.length() + 16);
            if (IdGenerator.isIDFormat(oldId) && oldFieldId.length() == localfieldprefix.length() + 16) {
                return localfieldprefix + remapData.lookup(SearchFieldDatabaseReference.PROJECT_STATUS, oldId);
            }
        }
        return null;
    }

    /**
     * Returning 0 for every pair treats all fields of this group as equal in ordering.
     */
    @Override
    public int compareNaturalOrder(final String fieldId1, final String fieldId2) {
        // no particular order among these fields
        return 0;
    }

    @Override
    public Iterator<SearchField> iterator() {
        // Always empty, so code that iterates the group sees no fields. Callers must use
        // getFieldsByFilter instead.
        final Iterator<SearchField> iter = Collections.EMPTY_LIST.iterator();
        return iter;
    }

    @Override
    public FilteredFieldsInteractor getFieldsByFilter(SearchFieldFilter filter) {
        // One field is built per status id known to the api at call time. A null map results in an
        // empty list.
        Map<String, CustomProjectStatus> projectStatuses = api.getProjectStatuses();
        List<SearchField> searchFields = new ArrayList<>();
        if (projectStatuses != null) {
            for (String statusId : projectStatuses.keySet()) {
                SearchField field = getFieldById(prefix + statusId);
                if (filter.matches(field)) {
                    searchFields.add(field);
                }
            }
        }
        // The matching fields are wrapped together with the filter in the static group's
        // interactor type.
        return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, searchFields);
    }

    @Override
    public abstract String getGroupTranslationKey();
}
