/*
 * Builds one search field per project role on demand: each field id is a fixed prefix followed by
 * the role's 16-character id, and the role is loaded through the api to supply the field's label
 * and properties. Nothing is enumerated up front, so fields come only from id lookups or from a
 * name filter over roles. makeSearchField configures every field the same way: user-style
 * rendering, filtering, inline editing, Excel and SDK output, and a ROLE dependency on the role
 * id. The lookup methods convert between full field ids, section-local names and public ids of the
 * form proj.roles[...]. The extended flag chooses the section and Excel section, and through the
 * section it decides whether facets and batch actions are offered.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds no per-role state; every field is rebuilt from the role id each time it is requested.
 */
public class RolesSearchFieldGroup extends AbstractSearchFieldGroup {

    private static final long serialVersionUID = 1L;
    /**
     * The prefix for full field ids; localfieldprefix is the matching prefix for section-local
     * names, and both are set to the same value.
     */
    private final String prefix;
    private final String localfieldprefix;
    /**
     * With the prefix "db_role" of length 7, indexStartId is 7 and indexEndId is 23, so a bare
     * field id is exactly 23 characters long.
     */
    private final int indexStartId, indexEndId;
    private final SearchFieldSectionEnum section;
    private final SearchFieldExcelSection excelSection;
    private final String dataDescriptionSection;

    public RolesSearchFieldGroup(boolean extended, SearchConfigAPI api, boolean visible) {
        super("ROLES", api, visible);
        this.prefix = "db_role";
        this.localfieldprefix = "db_role";
        // The section also controls facets, batch actions and facet filtering further down.
        this.section = extended ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL;
        this.dataDescriptionSection = extended ? "project" : "project";
        this.excelSection = extended ? SearchFieldExcelSection.EXTENDED_ROLES : SearchFieldExcelSection.BASIC_ROLES;
        // the role id is the 16 characters following the prefix
        indexStartId = prefix.length();
        indexEndId = prefix.length() + 16;

        this.visibleInDashboardGallery = false;
        this.dashboardGalleryPriority = 9;
        this.fallbackCategory = "PROJINFO";
        this.fallbackCategoryLabel = "FIELDGROUP_PROJINFO";
        this.dashboardBlockLabel = "ROLE";
        this.isFavorite = true;
    }

    /**
     * Returns the 16-character id only when the input starts with the prefix (ignoring case), has
     * at least indexEndId characters and the id passes IdGenerator.isIDFormat; otherwise, or for
     * null input, returns null. Characters after the id are allowed and ignored, so "db_role" + id
     * + "_sort" yields the same id.
     */
    private String extractRoleId(String inp) {
        if (null != inp && inp.toLowerCase().startsWith(prefix.toLowerCase()) && inp.length() >= indexEndId) {
            String id = inp.substring(indexStartId, indexEndId);
            if (IdGenerator.isIDFormat(id)) {
                return id;
            }
        }
        return null;
    }

    /**
     * Callers that already hold the Group pass it in to skip a second fetch; returns null when the
     * role cannot be found, so ids of deleted or unknown roles resolve to no field.
     */
    private SearchField makeSearchField(String roleId, Group role) {
        // ensure the role data, for use as label
        if (role == null) {
            role = this.api.getRole(roleId);
        }

        if (role == null) {
            return null;
        }

        // The id is rebuilt from the prefix and the 16-character role id only, so any suffix on
        // the requested id is dropped.
        SearchField field = new SearchField(prefix + roleId);
        field.setSectionSpecificFieldId(localfieldprefix + roleId);
        field.setSection(this.section);
        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());
        // Facets are configured only for the NORMAL section, which agrees with getFieldsByFilter
        // returning no facet fields for the extended section.
        if (this.section == SearchFieldSectionEnum.NORMAL) {
            field.setFacetInfo("facet_" + field.getFieldId(),
                    field.getIndexSearchingKey() + "_id",
                    SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP,
                    true);
        }

        field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.USERORMEORGROUP(
                SearchQueryInterpretationModeEnum.DEFAULT));
        field.setJSPluginForRenderCellUI("user");
        field.addJSPluginForEditingPreview("user");

        // excel/roundtrip
        field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.USER);
        field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.USER);
        field.setLegacyExcelColumnDisplayOrder(this.excelSection, 0);

        field.setFieldTag(SearchFieldGroupTag.ROLE);

        field.setJSPluginForFilterUI("Filter_userormeorgroup.js");
        field.enableConditionalFormatting(ConditionType.TEXT_USER, "value");
        field.setCustomProperty("show_icon", "1");
        // The role's name and object id are copied onto the field, so a renamed role shows its new
        // name only when the field is built again.
        field.setCustomProperty("roleName", role.getName());
        field.setCustomProperty("roleID", role.getObjectID());
        field.setCustomProperty("show_roleheader", "0");

        // documentation builder:
        field.getDataDescription().describe(this.dataDescriptionSection, field.getSectionSpecificFieldId(),
                DisplayExampleUtils::buildUserExample);

        // The label is the role's name as a static string.
        field.setLabel(LabelEntry.makeStaticStringLabelEntry(role.getName()));

        field.setExcelWillContainValuesWithNewlines(true);

        // custom config
        field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
        field.setUserConfigurableAsCanDisplay(true);

        // The batch action name is set in both sections, but batch actions are switched on only
        // for NORMAL.
        field.setSupportsBatchActions(this.section == SearchFieldSectionEnum.NORMAL);
        field.setBatchAction("actionbulk_setrole");

        field.setUserConfigurableAsCanFilter(true);
        field.setUserConfigurableAsCanCustomizeLabel(true);
        field.setUserConfigurableAsCanSort(false);
        field.setUserConfigurableAsCanEdit(true);
        field.setJSEditorPluginForInlineEditingUI("role");
        field.setJSHandlerPluginForInlineEditingUI("defaultmultivalue");

        field.setUserConfigurableAsCanMakeRequired(true);

        // lookupPublicFieldIdByFieldId reads this reference back to fetch the role again.
        field.addExternalDependencyId(SearchFieldDatabaseReference.ROLE, roleId);

        // regular configuration
        field.setJavaClassForRepresentingCustomConfiguration(
                SearchInstanceConfigDataTypeEnum.USER, SearchInstanceConfigDataTypeEnum.NAMED_USER_SCRIPT_CONFIG,
                SearchInstanceConfigDataTypeEnum.ROLE);

        field.addJSPluginForAdditionalFieldSpecificConfigurationUI(
                "role_multivalue");

        field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
        field.addJSPluginForAdditionalFieldSpecificConfigurationUI("roleheader");

        field.addJSPluginForAdditionalFieldSpecificConfigurationUI("column_visibility_script", "edittable_only");
        field.addJSPluginForAdditionalFieldSpecificConfigurationUI("cell_visibility_script", "edittable_only");
        field.setCustomProperty("userrenderoption",
                "avatar_and_name");
        field.setCustomProperty("avatarsize",
                "default");
        field.setCustomProperty("role_allow_multi_value",
                "default");

        /// inherit settings
        field.copyPasteToDifferentContextFieldId("alldoc", prefix + roleId);
        field.copyPasteToDifferentContextFieldId("wctask", prefix + roleId);
        field.copyPasteToDifferentContextFieldId("proj", prefix + roleId);

        // Freezing comes last, after every setting has been applied.
        field.freeze();
        return field;
    }

    @Override
    public SearchField getFieldById(String idOrPrefix) {
        String roleId = extractRoleId(idOrPrefix);
        if (roleId != null) {
            return this.makeSearchField(roleId, null);
        }
        return null;
    }

    @Override
    public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localname) {
        // The section must equal this group's section and the local name must start with the
        // prefix (case-sensitive); the full id is then rebuilt and resolved through getFieldById,
        // which checks the id format and that the role exists.
        if (section == this.section && localname.startsWith(this.localfieldprefix))
            return this.getFieldById(this.prefix
                    + localname.substring(this.localfieldprefix.length()));
        return null;
    }

    @Override
    public String lookupFieldIdByPublicFieldId(List<String> publicid) {
        // Accepts only three parts, "proj", "roles" and a role reference; for example
        // ["proj","roles","Owner"] becomes "db_role" plus the id of the role named Owner.
        if (publicid.size() == 3
                && "proj".equals(publicid.get(0))
                && "roles".equals(publicid.get(1))) {
            String rolePublicID = publicid.get(2);
            // A value in id format is accepted without checking that such a role exists; any other
            // value is looked up as a role name.
            if (IdGenerator.isIDFormat(rolePublicID)) {
                return this.prefix + rolePublicID;
            }

            // try to match name
            Group role = api.getRoleByName(rolePublicID);
            if (role != null) {
                return this.prefix + role.getObjectID();
            }

            return null; // for role name, we require a perfect match
        }
        return null;
    }

    @Override
    public String lookupPublicFieldIdByFieldId(String inp, SearchPublicFieldIdReverseLookupTypeEnum type) {
        // Resolves the field first, so ids that are malformed or name no existing role give null
        // for every type.
        SearchField field = this.getFieldById(inp);
        if (field != null) {
            Group role = api.getRole(field.getExternalReferenceId(SearchFieldDatabaseReference.ROLE));
            if (type == SearchPublicFieldIdReverseLookupTypeEnum.DOCS)
            {
                // DOCS offers both the name and the id form. The DOCS and NAME forms escape the name;
                // the other types return null.
                return "proj.roles[" + PublicFieldIdEncoding.escapeStringBetweenBraces(role.getName())
                        + "] OR proj.roles[" + role.getObjectID() + "]";
            } 
            else if (type == SearchPublicFieldIdReverseLookupTypeEnum.NAME) 
            {
                // For a role named Owner this gives "proj.roles[Owner]", with the name escaped by
                // PublicFieldIdEncoding.
                return "proj.roles[" + PublicFieldIdEncoding.escapeStringBetweenBraces(role.getName()) + "]";
            } 
            else if (type == SearchPublicFieldIdReverseLookupTypeEnum.ID)
            {
                return "proj.roles[" + role.getObjectID() + "]";
            }
        }
        // Also reached for any type other than DOCS, NAME or ID.
        return null;
    }

    @Override
    public Pair<String, String> findFieldIdPrefixInString(String inp) {
        String roleId = this.extractRoleId(inp);
        if (roleId != null) {
            // The prefix keeps the input's own casing; for "db_role" + id + "_sort" the pair is
            // ("db_role" + id, "sort"), and an input of exactly 23 characters gives an empty
            // suffix.
            String idPrefix = inp.substring(0, indexEndId);
            String postFix = inp.substring(indexEndId);
            if (postFix.startsWith("_")) {
                // skip one leading underscore separating the id from the suffix
                postFix = postFix.substring(1);
            }
            return new Pair<String, String>(idPrefix, postFix);
        }

        return null;
    }

    @Override
    public String remapInFieldId(SearchFieldSectionEnum inputSection, String id,
            SearchDependenciesRemapData mapData, RemapErrorHandler errorHandler) {
        // A null section means a full field id, which must have no suffix; any other section means
        // a local name, whose prefix is matched case-sensitively. In both cases the role id is
        // swapped for the one mapData.lookup returns under ROLE.
        if (inputSection == null) {
            String roleId = this.extractRoleId(id);
            // The exact length check rejects ids with a suffix that extractRoleId would otherwise
            // accept.
            if (roleId != null && id.length() == indexEndId) {
                return prefix
                        + mapData
                                .lookup(SearchFieldDatabaseReference.ROLE, roleId);
            }
        }
        else if (id.startsWith(this.localfieldprefix) && id.length() == this.localfieldprefix.length() + 16) {
            String roleId = id.substring(this.localfieldprefix.length(), this.localfieldprefix.length()
                    + 16);
            if (IdGenerator.isIDFormat(roleId) && id.length() == this.localfieldprefix.length() + 16) {
                return localfieldprefix
                        + mapData
                                .lookup(SearchFieldDatabaseReference.ROLE, roleId);
            }
        }

        return null;
    }

    @Override
    public Iterator<SearchField> iterator() {

        // Roles are not listed here; callers reach role fields through getFieldById or
        // getFieldsByFilter.
        Iterator<SearchField> iter = Collections.<SearchField> emptyList().iterator();
        return iter;
    }

    @Override
    public SearchFieldGroup.FilteredFieldsInteractor getFieldsByFilter(SearchFieldFilter filter) {

        // no actions at all, and facets only in the 'NORMAL' (=not-extended) section
        if (filter.getFilterType() == SearchFieldFilter.Type.ACTIONS) {
            return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter,
                    Collections.<SearchField> emptyList());
        } else if (this.section != SearchFieldSectionEnum.NORMAL
                && filter.getFilterType() == SearchFieldFilter.Type.FACETS) {
            return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter,
                    Collections.<SearchField> emptyList());
        }

        // Each matching role is passed along with its id, so makeSearchField skips a second fetch.
        List<SearchField> l = api.getRolesByNameFilter(filter.getFilter()).stream()
                .map(e -> this.makeSearchField(e.getObjectID(), e))
                .collect(Collectors.toList());

        return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, l);
    }

    @Override
    public String getGroupTranslationKey() {
        return "FIELDGROUP_ROLES";
    }

    @Override
    public int compareNaturalOrder(String fieldId1, String fieldId2) {
        // Every pair of ids compares equal.
        return 0;
    }

}
