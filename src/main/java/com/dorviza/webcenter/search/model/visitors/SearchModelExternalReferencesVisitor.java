/*
 * Walks a saved search setup and either gathers the external items it refers to (attribute
 * categories, task types, dropdown items, roles, project statuses and templates, dashboards, saved
 * searches, lists and icons) or rewrites those references in place with remap data for another
 * system. The two public entry points only set the mode fields and call processModel. processModel
 * handles field ids and facet configuration first, then each criterion through visitor double
 * dispatch, then layout options, dashboard, conditional formatting and focus layout. Single
 * lookups go through extractOrRemapId, which reports a miss in the shared fields lastLookupMissing
 * and lastLookupName, and the caller reads them right after the call. In remap mode a visitor
 * returning REMOVE drops its criterion, and each lost value is reported to the error handler.
 */
package com.dorviza.webcenter.search.model.visitors;

import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardExternalDependencies;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDashboardConfiguration;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionVisitor;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.DateCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.EnumCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.FloatCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.conditionalformatting.IntegerCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.TextCondition;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.criteria.types.CapeFloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FirstOrAnySearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FolderORRootSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.InkSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.IntegerSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.OperatorSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.PersonalToggleSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RestrictedSetSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RevisionSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchImportExportErrorTags;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONException;

/**
 * Acts as two visitors. As the criterion visitor it takes the criterion's search field and answers
 * with a RETVAL; as the conditional formatting condition visitor it carries no data either way.
 * All state of a pass lives in instance fields, so calls on one instance must not overlap.
 */
public class SearchModelExternalReferencesVisitor implements SearchCriterionVisitor<SearchModelExternalReferencesVisitor.RETVAL, SearchField>, ConditionVisitor<Void, Void> {
	private SearchConfigAPI api;
	private SearchFields fields;
	private SearchInformationProvider info;
	private SearchSetupInformation searchSetupModel;
	private RemapErrorHandler errorHandler;
	private Set<CollectedReference> collectedExternalReferences; // may be null if remapData is set
	private SearchDependenciesRemapData remapData; // may be null if collectedExternalReferences is set
	/**
	 * When true, getNewId asks remapData for the item's name instead of its new id; it is set only
	 * while remapDependenciesInValuesToNames runs.
	 */
	private boolean remapToNames = false;
	/**
	 * Reset by every extractOrRemapId and getNewId call, so a caller must test it straight after
	 * its own lookup, before any later lookup overwrites it.
	 */
	private boolean lastLookupMissing = false;
	/**
	 * Not cleared on a successful lookup, so it only describes the last miss and is read only
	 * while lastLookupMissing is true. It can be null if remapData knows no name, which
	 * processAttributeCategoryIdOption replaces by ???.
	 */
	private String lastLookupName = "";
	/**
	 * Written back in place of an id that remapData cannot map. Most callers then clear the value,
	 * drop the entry or switch the criterion, while processAttributeCategoryIdOption stores it in
	 * the option and publishes an error.
	 */
	private final static String MISSING = "#MISSING#";

	/**
	 * One referenced item: its type, and its id when the reference is in id format, else its key
	 * (a name); the project context is the project a referenced document version is in, if known.
	 */
	public static final class CollectedReference {
		/**
		 * When built through of, exactly one of key and id is set, and the project context stays
		 * null.
		 */
		private final SearchFieldDatabaseReference type;
		private final String key;
		private final String id;
		private final String projectContext;

		public CollectedReference(SearchFieldDatabaseReference type, String key, String id, String projectContext) {
			this.type = type;
			this.key = key;
			this.id = id;
			this.projectContext = projectContext;
		}

		/**
		 * Sorts a value by its format. A value that IdGenerator accepts as an id becomes (type,
		 * null, value, null), while a plain name such as a list name becomes (type, name, null,
		 * null).
		 */
		static CollectedReference of(SearchFieldDatabaseReference type, String value) {
			return IdGenerator.isIDFormat(value) ? new CollectedReference(type, null, value, null) : new CollectedReference(type, value, null, null);
		}

		public SearchFieldDatabaseReference getType() {
			return type;
		}

		public String getKey() {
			return key;
		}

		public String getId() {
			return id;
		}

		public String getProjectContext() {
			return projectContext;
		}

		/**
		 * Compares type with == and the three strings null-safe, so the HashSet in
		 * collectDependencies keeps one entry per distinct reference even when the same item is
		 * met many times.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CollectedReference)) {
				return false;
			}
			CollectedReference other = (CollectedReference) obj;
			return type == other.type && Objects.equals(key, other.key) && Objects.equals(id, other.id)
					&& Objects.equals(projectContext, other.projectContext);
		}

		@Override
		public int hashCode() {
			// Hashes the same four values that equals compares, keeping the two consistent for
			// HashSet use.
			return Objects.hash(type, key, id, projectContext);
		}
	}

	/**
	 * Answer of a criterion visit. processModel acts on REMOVE only in remap mode, and the facet
	 * code turns REMOVE into an empty or skipped value instead of removing a criterion.
	 */
	protected enum RETVAL {
		PROCESSED, // continue with processing
		REMOVE // the processor said it wants to remove the entry on higher level
	}

	/**
	 * Takes the config API and the field catalogue from info once. No mode is set yet, so one of
	 * the public entry points must run before anything is collected or remapped.
	 */
	public SearchModelExternalReferencesVisitor(SearchInformationProvider info, SearchSetupInformation searchSetupModel, RemapErrorHandler errorHandler) {
		super();
		this.info = info;
		this.api = info.getConfigApi();
		this.fields = info.getFields();
		this.searchSetupModel = searchSetupModel;
		this.errorHandler = errorHandler;
	}

	/**
	 * Starts a fresh set on each call and clears remapData, so getNewId returns every id unchanged
	 * and the values written back into the model are the ones already there. The returned set is
	 * the one filled during this pass.
	 */
	public Set<CollectedReference> collectDependencies() {
		this.collectedExternalReferences = new HashSet<CollectedReference>();
		this.remapData = null;
		processModel();
		return this.collectedExternalReferences;
	}

	/**
	 * Clearing the set turns addDependency into a no-op. A non-null remapData makes isRemapping
	 * true, which switches every step to rewriting the model in place and lets REMOVE answers
	 * delete criteria.
	 */
	public void remapDependenciesInValues(SearchDependenciesRemapData remapData) {
		this.collectedExternalReferences = null;
		this.remapData = remapData;
		processModel();
	}

	/**
	 * Like remapDependenciesInValues, but each id is replaced by the name remapData gives for it.
	 */
	public void remapDependenciesInValuesToNames(SearchDependenciesRemapData remapData) {
		// The finally block restores id mode even if processing throws, so a later call on the
		// same instance remaps to ids again.
		this.remapToNames = true;
		try {
			remapDependenciesInValues(remapData);
		} finally {
			this.remapToNames = false;
		}
	}

	/**
	 * Records nothing in remap mode, where the set is null.
	 */
	private void addDependency(SearchFieldDatabaseReference type, String id) {
		if (this.collectedExternalReferences != null) {
			this.collectedExternalReferences.add(CollectedReference.of(type, id));
		}
	}

	/**
	 * In collect mode, without remapData, the id comes back as it is. Otherwise the id or name
	 * lookup result is used; a null result marks a miss, fetches the item's name for messages and
	 * returns MISSING. For example, an id unknown to remapData yields "#MISSING#" with
	 * lastLookupMissing true, while a hit leaves the flag false because it was reset first.
	 */
	private String getNewId(SearchFieldDatabaseReference type, String id) {
		lastLookupMissing = false;
		if (this.remapData == null) {
			return id;
		}
		String newId = remapToNames ? remapData.lookupName(type, id) : remapData.lookup(type, id);
		if (newId != null) {
			return newId;
		} else {
			lastLookupMissing = true;
			lastLookupName = remapData.lookupName(type, id);
			return MISSING;
		}
	}

	/**
	 * Values not in id format, such as direct dropdown value strings, are neither recorded nor
	 * remapped and leave the flag false, so callers treat them as found.
	 */
	private String extractOrRemapId(SearchFieldDatabaseReference type, String id) {
		lastLookupMissing = false;
		if (IdGenerator.isIDFormat(id)) {
			addDependency(type, id);
			return getNewId(type, id);
		} else {
			// the id is not in id format but a direct dropdown value string
			return id;
		}
	}

	/**
	 * In collect mode a known field adds all its import/export references and the id is returned
	 * unchanged; unknown fields are skipped. In remap mode fields.remapInFieldId gets the remap
	 * data and the error handler, and its result replaces the id.
	 */
	private String extractOrRemapGlobalFieldId(String fieldID) {
		if (!isRemapping()) {
			SearchField field = this.fields.findFieldInformationByFieldId(fieldID);
			// field null is not an error in this case: the field may not be
			// configured for the current search, such cases are ignored
			if (field != null) {
				addFieldExternalReference(field);
			}
			return fieldID;
		} else {
			return fields.remapInFieldId(null, fieldID, this.remapData, this.errorHandler);
		}
	}

	/**
	 * Only the actual field id part of the facet id is remapped; the other parts are joined back
	 * as they were split.
	 */
	private String extractOrRemapFacetId(String facetID) {
		FacetIdData facetIdData = this.info.getFields().splitFacetIdString(facetID);
		facetIdData.setActualFieldId(extractOrRemapGlobalFieldId(facetIdData.getActualFieldId()));
		return this.info.getFields().joinFacetIdString(facetIdData);
	}

	public boolean isRemapping() {
		return this.remapData != null;
	}

	/**
	 * Field ids and facet configuration go first, before the criteria. The explicit iterator lets
	 * i.remove delete a criterion during the walk without breaking iteration. A criterion whose
	 * field is not configured is skipped, except a characteristics criterion, which is visited
	 * with a null field. In collect mode a REMOVE answer is ignored and the list keeps its length.
	 */
	private void processModel() {
		processFieldIDs();
		Iterator<SearchCriterion> i = this.searchSetupModel.getCriteriaList().getList().iterator();
		while (i.hasNext()) {
			SearchCriterion c = i.next();
			SearchField field = this.fields.findFieldInformationByFieldId(c.getFieldId());
			if (field == null && !(c instanceof CharacteristicsSearchCriterion)) {
				continue;
			}
			RETVAL action = c.visit(this, field);
			if (isRemapping() && action == RETVAL.REMOVE) {
				i.remove();
			}
		}
		// The remaining steps do not depend on the criteria and run in both modes.
		processDisplayPreferences();
		processDashboardConfiguration();
		processConditionalFormatting();
		processFocusLayoutConfiguration();
	}

	/**
	 * Only dropdown values without a smartname can hold references. The field is non-null here
	 * because callers skip criteria without a field, except characteristics ones. An ElementType
	 * field always records its value as an element type reference, whether id or name. Then, when
	 * the dropdown's database reference is used for import/export, ID mode remaps the stored id
	 * and NAME mode checks the name; every other path ends as PROCESSED.
	 */
	@Override
	public RETVAL visitTextSearchCriterion(TextSearchCriterion listOriented, SearchField field) {
		if (listOriented.isDropDownValue()) {
			if (!listOriented.getValue().hasSmartname()) {
				SmartnameableString snstr = listOriented.getValue();
				String value = snstr.getValue(false);
				if (field.getFieldId().equals("ElementType")) {
					String elementType = listOriented.getValue().getValue(false);
					addDependency(SearchFieldDatabaseReference.PCM_ELEM_TYPE, elementType);
				}
				SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
				if (item != null && item.isUsedForImportExport()) {
					if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.ID) {
						// Values with the fixed 00001_ prefix are left untouched in both modes and
						// never recorded.
						if (!value.startsWith("00001_")) {
							snstr.setValue(extractOrRemapId(item, value), false);
							if (lastLookupMissing) {
								// A plain dropdown gets a warning and loses the whole criterion. A
								// free query dropdown keeps the criterion: its value becomes the
								// text SearchTextQueryLogic.applyLiteral builds from the missing
								// item's name, and the dropdown flag is cleared, so the criterion
								// continues as a free text search.
								if (!"freequerydropdown".equals(field.getParameterFieldType()))
								{
									errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), lastLookupName));
									return RETVAL.REMOVE;
								}
								// for free query dropdowns, set the value as free text query publishing a different warning
								listOriented.getValue().setValue(SearchTextQueryLogic.applyLiteral(lastLookupName, false), false);
								listOriented.setDropDown(false);
								errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_SWITCH.parameterize(item.getReadableName(), lastLookupName));
							}
						}
					} else if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.NAME) {
						// A value matching a static entry's name is not a database item, so the
						// criterion is accepted as it is.
						for (SearchFieldDropdownEntry staticEntry : field.getDropdownConfig().getAllDropdownStaticEntries()) {
							String name = staticEntry.getData().getValue("name");
							if (value.equals(name)) {
								// it is a static entry - no remapping required
								return RETVAL.PROCESSED;
							}
						}
						// Collect mode resolves the name to an id through the config API and
						// records it only if found. Remap mode keeps the name and only checks that
						// it exists; a missing name removes the criterion with a warning.
						if (!isRemapping()) {
							String idOfItem = item.resolveNameToId(api, value);
							if (idOfItem != null) {
								addDependency(item, idOfItem);
							}
						} else {
							if (!remapData.checkExistsByName(item, value)) {
								errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), value));
								// we cannot replace the value here but have to completely remove the criterion
								return RETVAL.REMOVE;
							}
						}
					}
				}
			}
		}
		return RETVAL.PROCESSED;
	}

	/**
	 * Works like the text visitor but on the list of picks, which is edited in place. After pick i
	 * is removed the index is decremented, so the next pick, now at i, is not skipped: picks [a,
	 * b, c] with b missing become [a', c'], and c is still visited. The criterion is removed only
	 * when query.isEmpty reports nothing left once the picks have been processed.
	 */
	@Override
	public RETVAL visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion query, SearchField field) {
		List<String> picks = query.getPicks();
		loopPicks:
		for (int i = 0 ; i < picks.size() ; i++) {
			String pick = picks.get(i);
			// Recorded for every pick, including ones removed later in this pass.
			if (field.getFieldId().equals("ElementType")) {
				addDependency(SearchFieldDatabaseReference.PCM_ELEM_TYPE, pick);
			}
			SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
			if (item != null && item.isUsedForImportExport()) {
				if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.ID) {
					if (!pick.startsWith("00001_")) {
						picks.set(i, extractOrRemapId(item, pick));
						if (lastLookupMissing) {
							// Clearing the picks ends the loop, because the size check then fails,
							// so no later pick is processed after the switch to text.
							if ("freequerydropdown".equals(field.getParameterFieldType())) {
								// switch to text type - this can be done here since the query value above has been
								// cleared by removing all picks, resulting in the query value calculated as full query text
								query.getQuery().setValue(SearchTextQueryLogic.applyLiteral(lastLookupName, false), false);
								picks.clear();
								errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_SWITCH.parameterize(item.getReadableName(), lastLookupName));
							} else {
								// just remove the pick - not all picks and it should only be one pick anyway
								errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), lastLookupName));
								picks.remove(i);
								i--;
							}
						}
					}
				} else if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.NAME) {
					// A static name stops the whole pick loop through the label, so picks after it
					// are neither recorded nor checked.
					for (SearchFieldDropdownEntry staticEntry : field.getDropdownConfig().getAllDropdownStaticEntries()) {
						String name = staticEntry.getData().getValue("name");
						if (pick.equals(name)) {
							// it is a static entry - no remapping required, stop processing the picks
							break loopPicks;
						}
					}
					if (!isRemapping()) {
						String idOfItem = item.resolveNameToId(api, pick);
						if (idOfItem != null) {
							addDependency(item, idOfItem);
						}
					} else {
						// remap the ID
						if (!remapData.checkExistsByName(item, pick)) {
							errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), pick));
							picks.remove(i);
							i--;
						}
					}
				}
			}
		}
		if (query.isEmpty()) {
			// if there are even no query strings, completely remove the criterion
			return RETVAL.REMOVE;
		}
		return RETVAL.PROCESSED;
	}

	// no external references to be collected/remapped in this type here
	@Override
	public RETVAL visitIntegerSearchCriterion(IntegerSearchCriterion number, SearchField field) {
		return RETVAL.PROCESSED;
	}

	// no external references to be collected/remapped in this type here
	@Override
	public RETVAL visitFloatSearchCriterion(FloatSearchCriterion number, SearchField field) {
		return RETVAL.PROCESSED;
	}

	// no external references to be collected/remapped in this type here
	@Override
	public RETVAL visitCapeFloatSearchCriterion(CapeFloatSearchCriterion number, SearchField field) {
		return RETVAL.PROCESSED;
	}

	// no external references to be collected/remapped in this type here
	@Override
	public RETVAL visitOperatorSearchCriterion(OperatorSearchCriterion operator, SearchField field) {
		return RETVAL.PROCESSED;
	}

	/**
	 * Keeps the criterion in both modes; nothing in it is recorded or rewritten.
	 */
	@Override
	public RETVAL visitTextContentSearchCriterion(TextContentSearchCriterion textContent, SearchField field) {
		return RETVAL.PROCESSED;
	}

	/**
	 * Characteristics criteria arrive even without a configured field, so data may be null. Remap
	 * mode always removes them with a warning; collect mode keeps them and records nothing.
	 */
	@Override
	public RETVAL visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion characteristics, SearchField data) {
		if (isRemapping()) {
			errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_CHARACTERISTICS_NOT_SUPPORTED);
			return RETVAL.REMOVE;
		}
		return RETVAL.PROCESSED;
	}

	// no external references to be collected/remapped in this type here
	@Override
	public RETVAL visitDateSearchCriterion(DateSearchCriterion date, SearchField data) {
		return RETVAL.PROCESSED;
	}

	/**
	 * In remap mode a criterion in SELECT or SELECT_MULTI mode is removed with a warning. The
	 * warning names the attribute found through the field's ATTRIBUTE reference, and the document.
	 * Other modes, and collect mode, keep the criterion unchanged.
	 */
	@Override
	public RETVAL visitDocRefSearchCriterion(DocRefSearchCriterion docRefCriterion, SearchField data) {
		if (isRemapping()) {
			if (docRefCriterion.getDocRefMode().in(DocRefSearchCriterion.Mode.SELECT, DocRefSearchCriterion.Mode.SELECT_MULTI)) {
				String attributeName = "";
				Attribute attr = api.getAttribute(data.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
				attributeName = attr.getName();

				errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_DOCUMENT_REFERENCE_LOSE_VALUE.parameterize(attributeName, docRefCriterion.getDocName()));
				return RETVAL.REMOVE;
			}
		}
		return RETVAL.PROCESSED;
	}

	/**
	 * Kept in both modes with nothing recorded; the same holds for the revision, user, folder,
	 * restricted set, first-or-any, personal toggle and multi-mode visitors below.
	 */
	@Override
	public RETVAL visitInkSearchCriterion(InkSearchCriterion inkCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitRevisionSearchCriterion(RevisionSearchCriterion inkCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion fieldSearchCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitUserORMeSearchCriterion(UserORMeSearchCriterion singleUserSearchCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitFolderORRootSearchCriterion(FolderORRootSearchCriterion fieldSearchCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion fieldSearchCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion fieldSearchCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion personalToggleCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	@Override
	public RETVAL visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion simpleMultiModeTextSearchCriterion, SearchField data) {
		return RETVAL.PROCESSED;
	}

	/**
	 * An option holding no value is left alone. Otherwise the id is recorded and written back
	 * remapped. A miss publishes an error with the item's name, or ??? when no name is known, and
	 * the option then holds MISSING. In collect mode the same id is written back.
	 */
	private void processAttributeCategoryIdOption(SearchLayoutOptions layoutOptions, SearchLayoutOptions.Setting option, SearchFieldDatabaseReference type, ErrorTag errorTagIfMissing) {
		String attrcatid = layoutOptions.getStringOption(option);
		if (StringUtils.checkForValue(attrcatid)) {
			attrcatid = extractOrRemapId(type, attrcatid);
			layoutOptions.setStringOption(option, attrcatid);
			if (lastLookupMissing) {
				errorHandler.publishError(errorTagIfMissing.parameterize(lastLookupName == null ? "???" : lastLookupName));
			}
		}
	}

	/**
	 * Builds a new list instead of editing the stored one, then stores it. Collect mode copies
	 * every entry, even ones not in id format. Remap mode drops each missing id with an error: [A,
	 * B, C] with B missing gives [A', C'] and one error. A null sequence leaves the option
	 * untouched.
	 */
	private void processSetupOrderIds(SearchLayoutOptions layoutOptions, SearchLayoutOptions.Setting option, SearchFieldDatabaseReference type) {
		List<String> sequence = layoutOptions.getSequenceOption(option);
		if (sequence != null) {
			// process all IDs in the sequence - remove those that were missing
			List<String> newsequence = new ArrayList<>();
			for (String id : sequence) {
				String newid = extractOrRemapId(type, id);
				if (!isRemapping()) {
					newsequence.add(newid);
				} else {
					if (!lastLookupMissing) {
						newsequence.add(newid);
					} else {
						// the id was missing, it will remain out of the sequence
						errorHandler.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING.parameterize(lastLookupName));
					}
				}
			}
			layoutOptions.setSequenceOption(option, newsequence);
		}
	}

	/**
	 * The main category option refers to task types for task and approval searches and to
	 * attribute categories otherwise; the extended option always refers to attribute categories.
	 */
	private void processDisplayPreferences() {
		SearchLayoutOptions layoutOptions = searchSetupModel.getLayoutOptions();
		if (info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS) {
			processAttributeCategoryIdOption(layoutOptions, SearchLayoutOptions.Setting.OPTION_CATEGORY_ID_ATTRS, SearchFieldDatabaseReference.TASK_TYPE, SearchImportExportErrorTags.SAVEDSEARCHIMPORT_TASK_TYPE_MISSING);
		} else {
			processAttributeCategoryIdOption(layoutOptions, SearchLayoutOptions.Setting.OPTION_CATEGORY_ID_ATTRS, SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY, SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING);
		}
		processAttributeCategoryIdOption(layoutOptions, SearchLayoutOptions.Setting.OPTION_CATEGORY_ID_ATTRS_EXT, SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY, SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING);
		ValueData listInfo = layoutOptions.getComplexOption(SearchLayoutOptions.Setting.OPTION_CASCADING_ATTRIBUTE_TREES);
		// Cascading tree elements of type list are recorded by name only and are not remapped, so
		// in remap mode this block changes nothing.
		if (listInfo != null) {
			List<ValueData> treeElems = listInfo.getSubList("treeElem");
			if (treeElems != null) {
				for (ValueData treeElem : treeElems) {
					String name = treeElem.getValue("name");
					String type = treeElem.getValue("type");
					if ("list".equals(type)) {
						addDependency(SearchFieldDatabaseReference.LIST, name);
					}
				}
			}
		}
		// The template id is remapped like any other id. The flag test right after refers to this
		// lookup, because extractOrRemapId reset the flag first.
		layoutOptions.setStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_TEMPLATEID, extractOrRemapId(SearchFieldDatabaseReference.PROJECT_TEMPLATE,
				layoutOptions.getStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_TEMPLATEID)));
		// A missing template clears the stored id. If project creation was shown with a template,
		// it switches to creation without a template and warns; otherwise the other settings are
		// left as they are.
		if (lastLookupMissing) {
			layoutOptions.setStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_TEMPLATEID, "");
			if (layoutOptions.getBooleanOption(SearchLayoutOptions.Setting.SHOW_PROJECTCREATION) &&
					layoutOptions.getBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_TEMPLATE)) {
				// if we get here, "show project creation" was enabled and "use template" was selected
				layoutOptions.setBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_TEMPLATE, false);
				layoutOptions.setBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_NOTEMPLATE, true);
				errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_PROJECTCREATIONLINK_TEMPLATE_NOT_SUPPORTED.parameterize(lastLookupName));
			}
		}
		// Each ordered id list is filtered and remapped with its own reference type.
		processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_ATTRIBUTES, SearchFieldDatabaseReference.ATTRIBUTE);
		processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_EXT_ATTRIBUTES, SearchFieldDatabaseReference.ATTRIBUTE);
		processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_ROLES, SearchFieldDatabaseReference.ROLE);
		processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_STARTDATE_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);
		processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_COMPLETEDDATE_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);
		processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_DURATION_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);
		// The drilldown saved search is referenced by name and only recorded; the option is never
		// rewritten.
		String drilldownSavedSearchName = layoutOptions.getStringOption(SearchLayoutOptions.Setting.OPTION_DRILLDOWN_SAVEDSEARCH_NAME);
		if (StringUtils.checkForValue(drilldownSavedSearchName)) {
			addDependency(SearchFieldDatabaseReference.SAVED_SEARCH, drilldownSavedSearchName);
		}
	}

	/**
	 * Only collects: the dashboard JSON is parsed for the saved searches and dashboards it uses,
	 * and nothing is written back, so in remap mode the loops add nothing. A JSON error is logged
	 * as a warning, and the remaining steps of processModel still run.
	 */
	private void processDashboardConfiguration() {
		SearchDashboardConfiguration config = this.searchSetupModel.getDashboardConfiguration();
		if (config.hasDashboard()) {
			DashboardConfiguration dashboard = config.getDashboard();
			try {
				DashboardExternalDependencies dependencies = DashboardConfiguration.getExternalDependenciesMap(dashboard.getJSONConfiguration());
				for (String savedSearchName : dependencies.getSavedSearches().values()) {
					addDependency(SearchFieldDatabaseReference.SAVED_SEARCH, savedSearchName);
				}
				// Approval, task and plain dashboards all count as the same DETAILSDASHBOARD
				// reference type.
				for (String dashboardId : dependencies.getApprovalDashboards().values()) {
					addDependency(SearchFieldDatabaseReference.DETAILSDASHBOARD, dashboardId);
				}
				for (String dashboardId : dependencies.getTaskDashboards().values()) {
					addDependency(SearchFieldDatabaseReference.DETAILSDASHBOARD, dashboardId);
				}
				for (String dashboardId : dependencies.getDashboards().values()) {
					addDependency(SearchFieldDatabaseReference.DETAILSDASHBOARD, dashboardId);
				}
			} catch (JSONException e) {
				LogMgr.getLogger(SearchModelExternalReferencesVisitor.class).log(Level.WARNING, "Error while reading Dashboard Configuration in Saved Search Import/Export", e);
			}
		}
	}

	/**
	 * Cell rules are processed before row rules; both go through the same code.
	 */
	private void processConditionalFormatting() {
		SearchConditionalFormattingConfiguration configuration = this.searchSetupModel.getConditionalFormattingConfiguration();
		processConditionalFormattingRules(configuration.getCellRules());
		processConditionalFormattingRules(configuration.getRowRules());
	}

	/**
	 * Each rule's condition is dispatched to the condition visit methods below. The style is
	 * looked up by the formatting's style name, and an image style records its icon as a
	 * reference, in collect mode only. For cell formatting the field id list is replaced by a new
	 * list of remapped ids in the same order.
	 */
	private void processConditionalFormattingRules(SearchConditionalFormattingRules searchConditionalFormattingRules) {
		List<SearchConditionalFormattingRule> rules = searchConditionalFormattingRules.getRules();
		for (SearchConditionalFormattingRule rule : rules) {
			Condition condition = rule.getCondition();
			if (condition != null) {
				condition.visit(this, null);
			}
			Formatting formatting = rule.getFormatting();
			if (formatting != null) {
				String styleName = formatting.getStyle();
				Map<String, CustomStyle> availableStyles = searchConditionalFormattingRules.getStyles();
				CustomStyle style = availableStyles.get(styleName);
				if (style != null) {
					ValueData data = style.getData();
					String iconType = data.getValue("icontype");
					if (iconType.equals("image")) {
						String icon = data.getValue("icon");
						addDependency(SearchFieldDatabaseReference.ICON, icon);
					}
				}
				if (formatting instanceof CellFormatting) {
					CellFormatting cellFormatting = (CellFormatting) formatting;
					List<String> newFieldIds = new ArrayList<>();

					for (String fieldId : cellFormatting.getFieldIds()) {
						String mappedFieldId = extractOrRemapGlobalFieldId(fieldId);
						newFieldIds.add(mappedFieldId);
					}
					cellFormatting.setFieldIds(newFieldIds);
				}
			}
		}
	}

	/**
	 * collects the external references of the used fields when not remapping;
	 * triggers the processing of FacetConfig mapping.
	 */
	private void processFieldIDs() {
		if (!isRemapping()) {
			// Only collect mode gathers the references of every field the setup uses; in remap
			// mode the field ids are handled where they occur.
			List<SearchField> fields =  SearchModelUtilsShared.collectUsedSearchFields(this.info, searchSetupModel);
			for (SearchField field : fields) {
				addFieldExternalReference(field);
			}
		}
		// Facet configuration is handled in both modes, and before the criteria because
		// processModel calls this step first.
		processFacetConfiguration();
	}

	/**
	 * Process the FocusLayout configuration accordingly
	 */
	private void processFocusLayoutConfiguration() {
		SearchInstancedFieldConfiguration ifc = this.searchSetupModel.getInstancedFieldConfiguration();
		// Only the instance stored under the key dashboard is read, and only a
		// BasicSearchInstanceConfig is handled.
		SearchInstanceConfig instance = ifc.getFieldInstanceConfiguration("dashboard");

		if (instance != null && instance instanceof BasicSearchInstanceConfig) {
			BasicSearchInstanceConfig focusLayoutSettingsObject = (BasicSearchInstanceConfig) instance;
			ValueData focusLayoutSettings = focusLayoutSettingsObject.getValue();

			// check if the Focus Layout is enabled in the first place
			if ("1".equals(focusLayoutSettings.getValue("enabled"))) {
				String dashboardId = focusLayoutSettings.getValue("dashboard");
				if (StringUtils.checkForValue(dashboardId)) {
					focusLayoutSettings.setValue("dashboard", extractOrRemapId(SearchFieldDatabaseReference.DETAILSDASHBOARD, dashboardId));

					// the referenced dashboard is missing
					if (lastLookupMissing) {
						focusLayoutSettings.setValue("dashboard", null);
					}
				}
			} else {
				// not enabled - so cancel the settings to null
				focusLayoutSettings.setValue("dashboard", null);
			}
		}
	}

	/**
	 * Each facet instance config gets its facet ids remapped in place. The field of the first
	 * facet id then decides how predefined values are read, and each value goes through
	 * visitFacetValue. A removed value becomes an empty string, so the list keeps its length and
	 * order. An instance with no facet ids leaves its predefined values untouched.
	 */
	private void processFacetConfiguration() {
		SearchInstancedFieldConfiguration ifc = this.searchSetupModel.getInstancedFieldConfiguration();
		for (String instanceId : ifc.getInstancedFieldIDs()) {
			SearchInstanceConfig instance = ifc.getFieldInstanceConfiguration(instanceId);
			if (instance != null && instance instanceof FacetSearchInstanceConfig) {
				FacetSearchInstanceConfig facetconfig = (FacetSearchInstanceConfig)instance;
				List<String> facetsIds = facetconfig.getFacetsIds();

				for (int i = 0; i < facetsIds.size(); i++) {
					String facetID = facetsIds.get(i);
					// checking for field ID and remap the same if needed
					facetsIds.set(i, extractOrRemapFacetId(facetID));
				}

				if (facetsIds.size() > 0) {

					String facetId = facetsIds.get(0);
					String facetedFieldID = fields.splitFacetIdString(facetId).getActualFieldId();

					SearchField field = fields.findFieldInformationByFieldId(facetedFieldID);

					List<FacetSearchInstanceConfig.PredefinedValue> predefinedFacetValues = facetconfig.getPredefinedFacetValues();

					for (int i = 0; i < predefinedFacetValues.size(); i++) {
						FacetSearchInstanceConfig.PredefinedValue predefinedValue = predefinedFacetValues.get(i);
						Pair<RETVAL, String> facetValue = visitFacetValue(field, predefinedValue.getValue());
						if (facetValue.getLeft() == RETVAL.REMOVE) {
							predefinedValue.setValue("");
						} else {
							predefinedValue.setValue(facetValue.getRight());
						}
					}
				}
			}
		}
	}

	/**
	 * Called only in collect mode, where collectedExternalReferences is set. Only reference types
	 * used for import/export are kept, and each id goes through CollectedReference.of, so a name
	 * lands in key.
	 */
	private void addFieldExternalReference(SearchField field) {
		for (Map.Entry<SearchFieldDatabaseReference, List<String>> entry : field.getExternalReferences().entrySet()) {
			for (String id : entry.getValue()) {
				if (entry.getKey().isUsedForImportExport()) {
					this.collectedExternalReferences.add(CollectedReference.of(entry.getKey(), id));
				}
			}
		}
	}

	/**
	 * Only reference types in id format need work; a value of any other type, or of a field with
	 * no reference, comes back unchanged with PROCESSED. For an import/export type, values with
	 * the fixed prefix pass as they are and the others are remapped; a miss warns and returns
	 * REMOVE with a null value. An id-format type not used for import/export always yields REMOVE,
	 * in both modes.
	 */
	private Pair<RETVAL, String> visitFacetValue(SearchField field, String value) {
		SearchFieldFacetConfig.FacetValueFormat facetValueType = field.getFacetInfo().getFacetValueType();
		SearchFieldDatabaseReference databaseReference = facetValueType.databaseReference;

		if (databaseReference != null && databaseReference.isInIdFormat()) {
			if (databaseReference.isUsedForImportExport()) {
				if (!value.startsWith("00001_")) {
					value = extractOrRemapId(databaseReference, value);
					if (lastLookupMissing) {
						errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(databaseReference.getReadableName(), lastLookupName));
						return new Pair<SearchModelExternalReferencesVisitor.RETVAL, String>(RETVAL.REMOVE, null);
					}
				}
			} else {
				// should not have got here!!!
				return new Pair<SearchModelExternalReferencesVisitor.RETVAL, String>(RETVAL.REMOVE, null);
			}
		}

		return new Pair<SearchModelExternalReferencesVisitor.RETVAL, String>(RETVAL.PROCESSED, value);

	}

	/**
	 * Rebuilds the selection map, keyed by the remapped facet ids. A facet whose actual field is
	 * not configured is dropped. Each entry's value is read under the old id, remapped, and stored
	 * under the new id as its own one-field entry, while blank and removed values are dropped. The
	 * operator is kept, and the criterion always stays, even with no entries left.
	 */
	@Override
	public RETVAL visitFacetSearchCriterion(FacetSelectionCriterion facet, SearchField data) {

		Map<String, FacetSelectionCriterion.FacetSelection> processedSelectionMap = new HashMap<>(3);

		Set<String> facetedFieldIDs = facet.getFacetedFieldIDs();

		for (String sourceFieldID : facetedFieldIDs) {

			String facetedFieldID = extractOrRemapFacetId(sourceFieldID);

			// check if its excluded or included field and process
			FacetIdData splitFacetId = this.fields.splitFacetIdString(facetedFieldID);

			SearchField facetedField = fields.findFieldInformationByFieldId(splitFacetId.getActualFieldId());

			if (facetedField != null) {

				// The selection is looked up under the source id, because the criterion's own map
				// still uses the ids from before remapping.
				FacetSelectionCriterion.FacetSelection processedFacetFilter = facet.getSelectionForFacet(sourceFieldID);

				List<FacetSelectionCriterion.FacetSelectionEntry> facetFilterList = processedFacetFilter.getSelection();

				List<FacetSelectionCriterion.FacetSelectionEntry> facetFilterListUpdated = new ArrayList<>(facetFilterList.size());

				for (FacetSelectionCriterion.FacetSelectionEntry fsEntry : facetFilterList) {

					Map<String, String> processedFSEntryMap = new HashMap<>(1);
					String facetedFieldFilterVal = fsEntry.getEntryValueByFieldID(sourceFieldID);

					if (StringUtils.checkForValue(facetedFieldFilterVal)) {
						Pair<RETVAL, String> convertedFacetValue = visitFacetValue(facetedField, facetedFieldFilterVal);

						if (convertedFacetValue.getLeft()  == RETVAL.REMOVE) {
							continue;
						}

						facetedFieldFilterVal = convertedFacetValue.getRight();
						processedFSEntryMap.put(facetedFieldID, facetedFieldFilterVal);
						facetFilterListUpdated.add(new FacetSelectionCriterion.FacetSelectionEntry(processedFSEntryMap, false));

					}

				}

				List<String> newFieldIDsList = new ArrayList<>(1);
				newFieldIDsList.add(facetedFieldID);
				processedFacetFilter = new FacetSelectionCriterion.FacetSelection(newFieldIDsList, processedFacetFilter.getOperator(), facetFilterListUpdated);

				processedSelectionMap.put(facetedFieldID, processedFacetFilter);
			}
		}

		facet.setSelection(processedSelectionMap);

		return RETVAL.PROCESSED;
	}

	/**
	 * A static condition holds a literal and is left alone. Otherwise the value is a field id,
	 * which is recorded or remapped. A blank result keeps the old id rather than storing an empty
	 * value.
	 */
	@Override
	public Void visitTextCondition(TextCondition condition, Void data) {
		if (!condition.isStatic()) {
			String fieldId = condition.getValue();
			if (StringUtils.checkForValue(fieldId)) {
				String newFieldId = extractOrRemapGlobalFieldId(fieldId);
				if (StringUtils.checkForValue(newFieldId)) {
					condition.setValue(newFieldId);
				}
			}
		}
		return null;
	}

	/**
	 * Same steps as visitTextCondition, applied to date conditions.
	 */
	@Override
	public Void visitDateCondition(DateCondition condition, Void data) {
		if (!condition.isStatic()) {
			String fieldId = condition.getValue();
			if (StringUtils.checkForValue(fieldId)) {
				String newFieldId = extractOrRemapGlobalFieldId(fieldId);
				if (StringUtils.checkForValue(newFieldId)) {
					condition.setValue(newFieldId);
				}
			}
		}
		return null;
	}

	/**
	 * Same steps as visitTextCondition, applied to integer conditions.
	 */
	@Override
	public Void visitIntegerCondition(IntegerCondition condition, Void data) {
		if (!condition.isStatic()) {
			String fieldId = condition.getValue();
			if (StringUtils.checkForValue(fieldId)) {
				String newFieldId = extractOrRemapGlobalFieldId(fieldId);
				if (StringUtils.checkForValue(newFieldId)) {
					condition.setValue(newFieldId);
				}
			}
		}
		return null;
	}

	/**
	 * Same steps as visitTextCondition, applied to float conditions.
	 */
	@Override
	public Void visitFloatCondition(FloatCondition condition, Void data) {
		if (!condition.isStatic()) {
			String fieldId = condition.getValue();
			if (StringUtils.checkForValue(fieldId)) {
				String newFieldId = extractOrRemapGlobalFieldId(fieldId);
				if (StringUtils.checkForValue(newFieldId)) {
					condition.setValue(newFieldId);
				}
			}
		}
		return null;
	}

	/**
	 * The value is a dropdown entry of the condition's own field. If the field is known and its
	 * dropdown reference is used for import/export, a value without the fixed prefix is recorded
	 * and remapped, and a missing one warns and is set to an empty string. Null values and unknown
	 * fields are left alone.
	 */
	@Override
	public Void visitEnumCondition(EnumCondition condition, Void data) {
		if (condition != null) {
			String enumValue = condition.getValue();
			if (enumValue != null) {
				SearchField field = this.fields.findFieldInformationByFieldId(condition.getFieldId());
				if (field != null) {
					SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
					if (item != null && item.isUsedForImportExport()) {
						if (!enumValue.startsWith("00001_")) {
						    condition.setValue(extractOrRemapId(item, enumValue));
						    if (lastLookupMissing) {
						        errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), lastLookupName));
						        condition.setValue("");
						    }
						}
					}
				}
			}
		}
		return null;
	}
	

	/** The criteria in the leaves of the tree are processed as criteria of their own fields. */
	@Override
	public RETVAL visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion, SearchField field) {
		// Leaves follow the same rule as processModel: a leaf is visited only if its field is
		// configured or it is a characteristics criterion. The RETVAL of each leaf is not used, so
		// no leaf is taken out of the tree, though leaf values are still rewritten in place.
		visitQueryTreeLeaves(criterion.getQuery(), leaf -> {
			SearchField leafField = fields.findFieldInformationByFieldId(leaf.getFieldId());
			if (leafField != null || leaf instanceof CharacteristicsSearchCriterion) {
				leaf.visit(this, leafField);
			}
		});
		return RETVAL.PROCESSED;
	}

	/** The approval statuses are fixed ids, the same on every system. */
	@Override
	public RETVAL visitApprovalSearchCriterion(ApprovalSearchCriterion criterion, SearchField field) {
		// Nothing is recorded or remapped, and the criterion is kept in both modes.
		return RETVAL.PROCESSED;
	}

	/**
	 * Returns PROCESSED, so a criterion of unknown type is kept unchanged in both modes.
	 */
	@Override
	public RETVAL visitUnknownSearchCriterion(UnknownSearchCriterion criterion, SearchField field) {
		return RETVAL.PROCESSED;
	}

	/** Visits the criteria in the leaves of a query tree. */
	private void visitQueryTreeLeaves(AdvancedQueryTreeSearchCriterion.QueryTreeNode node, final java.util.function.Consumer<SearchCriterion> onLeaf) {
		// A null tree or subtree visits nothing.
		if (node == null) {
			return;
		}
		// Logic nodes recurse into each child in order, depth first, and leaf nodes without a
		// criterion are skipped.
		node.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<Void, Void>() {
			@Override
			public Void onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode logicNode, Void data) {
				for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child : logicNode.getChildren()) {
					visitQueryTreeLeaves(child, onLeaf);
				}
				return null;
			}

			@Override
			public Void onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode leafNode, Void data) {
				if (leafNode.getCriterion() != null) {
					onLeaf.accept(leafNode.getCriterion());
				}
				return null;
			}
		}, null);
	}
}
