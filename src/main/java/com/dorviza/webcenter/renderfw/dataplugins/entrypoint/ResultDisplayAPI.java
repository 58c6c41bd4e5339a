/*
 * Turns one page of search hits into display rows. It first works out which fields are needed from
 * the visible columns and the conditional formatting. It then groups the hit ids by object type,
 * gets one loader and formatter per type from the data plugin factory, and bulk-loads each type
 * once. The same steps run again for the "extended" ids that each hit's formatter reports.
 * Optionally it builds a legacy SDK XML dump, then checks view permission for each hit and fills
 * it into an RFDataRow. The public method drives the two private helpers, which write into maps it
 * passes in as output parameters.
 */
package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatterExtended;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search.results.SearchResultsData.SDKReturnType;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

public class ResultDisplayAPI {

    /**
     * Each call returns a new instance; the class has no fields, so any instance behaves the same
     * as any other.
     */
    public static ResultDisplayAPI create() {
        return new ResultDisplayAPI();
    }

    /**
     * Works by filling searchResultsReturnData in place (its row display map and, when
     * doFullXmlDump is set, its SDK blob) and returns nothing. The "process results table" timer
     * wraps all the work, and the inner timers are nested inside it.
     */
    public void collectResultDisplayInformation(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, SearchInformationProvider info, VisibleColumns columns, SearchConditionalFormattingConfiguration conditionalFormattingConfiguration, SearchResultsData searchResultsReturnData, boolean doFullXmlDump, SearchTimingInfo timings) throws IOException, SQLException {
        timings.startTimer("process results table");

        List<SearchField> displayedFields = new ArrayList<>();
        Map<SearchFieldSectionEnum, List<SearchField>> fieldsPerSection = new HashMap<>();
        Map<SearchFieldSectionEnum, Set<String>> fieldIdsPerSectionEditable = new HashMap<>();
        // Must run before any loading: its NORMAL and EXTENDED field lists go to the loaders, and
        // its editable id sets are passed to the loaders and used again for the is_editable pass
        // at the end.
        getFieldsToDisplay(info, columns, conditionalFormattingConfiguration, displayedFields, fieldsPerSection, fieldIdsPerSectionEditable);

        // If search results not empty
        if (searchResultsReturnData.getSearchResults().getTypedResultIds() != null && searchResultsReturnData.getSearchResults().getNumHits() > 0
                && searchResultsReturnData.getSearchResults().getTypedResultIds().size() > 0) {

            // The ordered (type, id) pairs of the page; this order is kept because
            // generateSearchResultsTableData walks the same vector to number rows.
            Vector<Pair<RFDataObjectTypeEnum, String>> results = searchResultsReturnData.getSearchResults().getResults();

            // Retrieve the relevant result loaders and formatters for result loading
            Map<RFDataObjectTypeEnum, Set<String>> resultsPerType = new HashMap<>();
            Map<RFDataObjectTypeEnum, DPResultLoader> loaders = new HashMap<>();
            Map<RFDataObjectTypeEnum, DPResultFormatter> formatters = new HashMap<>();
            Map<RFDataObjectTypeEnum, DPXmlDumpFormatter> xmlDumpFormatters = new HashMap<>();
            // The first pair of a type creates its id set plus one loader, formatter and XML dump
            // formatter from that type's plugin; later pairs of the type only add their id. For
            // example, hits (A,1),(B,7),(A,2) give A→{1,2} and B→{7} with two plugin lookups, and
            // a repeated id is stored once.
            for (Pair<RFDataObjectTypeEnum, String> resultIdPair : results) {
                if (!resultsPerType.containsKey(resultIdPair.getLeft())) {
                    resultsPerType.put(resultIdPair.getLeft(), new HashSet<>());
                    DataPlugin dataPlugin = DataPluginFactory.get(resultIdPair.getLeft());
                    loaders.put(resultIdPair.getLeft(), dataPlugin.makeResultLoader());
                    formatters.put(resultIdPair.getLeft(), dataPlugin.makeResultFormatter());
                    xmlDumpFormatters.put(resultIdPair.getLeft(), dataPlugin.makeXmlDumpFormatter());
                }
                resultsPerType.get(resultIdPair.getLeft()).add(resultIdPair.getRight());
            }

            // Load the relevant results per type
            Map<RFDataObjectTypeEnum, Object> loadedBulkData = new HashMap<>();
            for (Entry<RFDataObjectTypeEnum, Set<String>> entry : resultsPerType.entrySet()) {
                DPResultLoader loader = loaders.get(entry.getKey());
                // One bulk load per type, given the NORMAL section fields and editable ids; the
                // false argument is the flag that the extended load at the next stage passes as
                // true. The result is kept as an opaque Object and is only handed back to
                // formatters of the same type.
                loadedBulkData.put(entry.getKey(), loader.load(ctx, userSessionId, userID, searchuser, fieldsPerSection.get(SearchFieldSectionEnum.NORMAL), entry.getValue(), entry.getKey(), doFullXmlDump, false, timings,
                        fieldIdsPerSectionEditable.get(SearchFieldSectionEnum.NORMAL)));
            }

            // Retrieve the relevant result loaders and formatters for extended
            // result loading
            Map<RFDataObjectTypeEnum, Set<String>> extendedResultsPerType = new HashMap<>();
            Map<RFDataObjectTypeEnum, DPResultLoader> extendedLoaders = new HashMap<>();
            Map<RFDataObjectTypeEnum, DPResultFormatter> extendedFormatters = new HashMap<>();
            Map<RFDataObjectTypeEnum, DPXmlDumpFormatterExtended> extendedXmlDumpFormatters = new HashMap<>();
            // This pass depends on the normal bulk load above, because each hit's formatter finds
            // its extended ids in the data loaded for its type; a null list means the hit has
            // none.
            for (Pair<RFDataObjectTypeEnum, String> resultIdPair : results) {
                DPResultFormatter formatter = formatters.get(resultIdPair.getLeft());
                List<Pair<RFDataObjectTypeEnum, String>> extendedIds = formatter.getExtendedIds(resultIdPair.getRight(), loadedBulkData.get(resultIdPair.getLeft()), resultIdPair.getLeft());
                if (extendedIds != null) {
                    for (Pair<RFDataObjectTypeEnum, String> extendedResultIdPair : extendedIds) {
                        if (!extendedResultsPerType.containsKey(extendedResultIdPair.getLeft())) {
                            extendedResultsPerType.put(extendedResultIdPair.getLeft(), new HashSet<>());
                            DataPlugin dataPlugin = DataPluginFactory.get(extendedResultIdPair.getLeft());
                            extendedLoaders.put(extendedResultIdPair.getLeft(), dataPlugin.makeResultLoader());
                            extendedFormatters.put(extendedResultIdPair.getLeft(), dataPlugin.makeResultFormatter());
                            // Extended types get their XML formatter from
                            // makeXmlDumpExtendedFormatter, not makeXmlDumpFormatter, because the
                            // dump takes a DPXmlDumpFormatterExtended for the extended part.
                            extendedXmlDumpFormatters.put(extendedResultIdPair.getLeft(), dataPlugin.makeXmlDumpExtendedFormatter());
                        }
                        extendedResultsPerType.get(extendedResultIdPair.getLeft()).add(extendedResultIdPair.getRight());
                    }
                }
            }

            // Load the relevant extended results per type
            Map<RFDataObjectTypeEnum, Object> loadedExtendedBulkData = new HashMap<>();
            for (Entry<RFDataObjectTypeEnum, Set<String>> entry : extendedResultsPerType.entrySet()) {
                DPResultLoader loader = extendedLoaders.get(entry.getKey());
                // Same as the normal load, but with the EXTENDED section fields and editable ids
                // and the flag set to true.
                loadedExtendedBulkData.put(entry.getKey(), loader.load(ctx, userSessionId, userID, searchuser, fieldsPerSection.get(SearchFieldSectionEnum.EXTENDED), entry.getValue(), entry.getKey(), doFullXmlDump, true,
                                                                       timings, fieldIdsPerSectionEditable.get(SearchFieldSectionEnum.EXTENDED)));
            }

            // SDK search results
            if (doFullXmlDump) {
                // CR - To improve performance, for field loading we should dump that data as was requested in fieldsToDisplay!
                // This code below prepares data for Display for backwards compatibility, so it should be dumped for the displayedFields list.
                timings.startTimer("restructuring data - legacy format");
                // Only the first entry of the formatter map is used, so the dump covers the
                // results of a single type, and which type comes first depends on HashMap
                // iteration order when several are present.
                Entry<RFDataObjectTypeEnum, DPXmlDumpFormatter> xmlDumpFormatterData = xmlDumpFormatters.entrySet().iterator().next();
                RFDataObjectTypeEnum xmlDumpType = xmlDumpFormatterData.getKey();
                DPXmlDumpFormatter xmlDumpFormatter = xmlDumpFormatterData.getValue();
                // Likewise only one extended type is passed on; with no extended ids at all, the
                // extended formatter and data both go in as null.
                RFDataObjectTypeEnum extendedXmlDumpType = extendedResultsPerType.size() > 0 ? extendedResultsPerType.keySet().iterator().next() : null;
                Triplet<SDKReturnType, String, List<Pair<String, String>>> sdkResult = xmlDumpFormatter.formatSDKSearchResults(
                        searchResultsReturnData.getSearchResults().getResults(xmlDumpType),
                        loadedBulkData.get(xmlDumpType),
                        extendedXmlDumpType != null ? extendedXmlDumpFormatters.get(extendedXmlDumpType) : null,
                        extendedXmlDumpType != null ? loadedExtendedBulkData.get(extendedXmlDumpType) : null);
                // The returned triplet (return type, string, list of string pairs) is stored as is
                // on the results object for the SDK caller.
                searchResultsReturnData.setSdkSearchResultsXmlBlob(sdkResult);
                timings.stopTimer("restructuring data - legacy format");
            }

            // Build the structure we'll use for display
            timings.startTimer("restructuring data");
            // startDoc is passed minus one because the helper increments before each use, so with
            // startDoc 21 the first hit gets result_index 21.
            generateSearchResultsTableData(
                    searchuser,
                    searchResultsReturnData.getSearchResults().getStartDoc() - 1, info,
                    results,
                    formatters, loadedBulkData,
                    extendedFormatters, loadedExtendedBulkData,
                    conditionalFormattingConfiguration,
                    searchResultsReturnData.getRowDisplayInformationList());

            // For every displayed field that is editable in its section, each row's metadata for
            // that field gets is_editable "0" unless a formatter already set a value. The get on
            // the section cannot return null, because getFieldsToDisplay puts a set for every
            // section value.
            for (SearchField searchField : displayedFields) {
                if (searchField.getSection() != null && searchField.getSectionSpecificFieldId() != null){
                    if (fieldIdsPerSectionEditable.get(searchField.getSection()).contains(searchField.getSectionSpecificFieldId())) {
                        for (Entry<String, RFDataRow> entry : searchResultsReturnData.getRowDisplayInformationList().entrySet()) {
                            RFDataValue metaData = entry.getValue().getDataCell(searchField.getFieldId()).getMetaData();
                            // Editable result row editable, should always be fetched from 'getRowDisplayInformationList()'
                            if (metaData != null && metaData.getString("is_editable") == null) metaData.setValue("is_editable", "0");
                        }
                    }
                }
            }
            timings.stopTimer("restructuring data");
        }

        timings.stopTimer("process results table");
    }

    /**
     * Builds the list of relevant fields to display, based on visible columns and conditional formatting, the field list needed to load the field data, and a list of relevant editable field per section
     *
     * @param info - search fields details
     * @param columns - in results visible columns
     * @param conditionalFormattingConfiguration - in results conditional formatting
     * @param outAllFields - in results output list of relevant fields
     * @param outFieldsPerSection - in results output list of relevant dynamic fields per search section
     * @param outFieldsPerSectionEditable - in results output list of relevant ids of editable fields per search section
     */
    private void getFieldsToDisplay(SearchInformationProvider info, VisibleColumns columns, SearchConditionalFormattingConfiguration conditionalFormattingConfiguration, List<SearchField> outAllFields, Map<SearchFieldSectionEnum, List<SearchField>> outFieldsPerSection,
            Map<SearchFieldSectionEnum, Set<String>> outFieldsPerSectionEditable) {
        // Collect list of relevant section specific fields
        Set<String> uniqueFieldIds = new HashSet<>();
        // Every section gets an empty list and set up front, so later get(section) calls here, in
        // the loaders' arguments and in the editable check return an empty collection rather than
        // null, even for sections with no fields.
        for (SearchFieldSectionEnum section : SearchFieldSectionEnum.values()) outFieldsPerSection.put(section, new ArrayList<>());
        for (SearchFieldSectionEnum section : SearchFieldSectionEnum.values()) outFieldsPerSectionEditable.put(section, new HashSet<>());
        Collection<String> fieldIds = new ArrayList<>();
        // Conditional formatting ids are collected first, then the visible columns. Duplicates are
        // filtered below through uniqueFieldIds, so outAllFields keeps each field at its first
        // appearance.
        if (conditionalFormattingConfiguration != null) fieldIds.addAll(SearchModelUtilsShared.collectAllFieldIdsInConditionalFormatting(conditionalFormattingConfiguration));
        fieldIds.addAll(columns.getColumnsVisibleFieldIds());
        for (String fieldId : fieldIds) {
            // Ids with no known field are skipped silently.
            SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
            if (field != null) {
                Pair<String, Integer> instanceIdSplit = info.getFields().splitFieldInstanceIdString(field.getFieldId());
                // For a SINGLE_INFORMATION_MULTI_CONFIGURATION field whose id splits into a
                // non-null instance number, the field is replaced by the one found under the id's
                // left part. This folds all instances into one entry before the uniqueness check.
                if (instanceIdSplit.getRight() != null && field.getInstancingType() == SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION) field = info.getFields().findFieldInformationByFieldId(instanceIdSplit.getLeft());
                if (!uniqueFieldIds.contains(field.getFieldId())) {
                    outAllFields.add(field);
                    outFieldsPerSection.get(field.getSection()).add(field);
                    uniqueFieldIds.add(field.getFieldId());
                }
            }
        }
        // Collect for each section the relevant editable field ids
        Set<String> editableFieldIds = columns.getEditableFieldIds();
        // Editable ids are resolved the same way, including the instance folding, but are stored
        // by section-specific id in a set, so instances that fold to one field add a single entry.
        for (String fieldId : editableFieldIds) {
            SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
            if (field != null) {
                Pair<String, Integer> instanceIdSplit = info.getFields().splitFieldInstanceIdString(field.getFieldId());
                if (instanceIdSplit.getRight() != null && field.getInstancingType() == SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION) field = info.getFields().findFieldInformationByFieldId(instanceIdSplit.getLeft());
                outFieldsPerSectionEditable.get(field.getSection()).add(field.getSectionSpecificFieldId());
            }
        }
    }

    /**
     * Walks the hits in page order and makes at most one row per hit. A hit is dropped when the
     * permission check fails or its formatter rejects it. Rows are keyed by type.toTypedId(id), so
     * a repeated hit replaces the earlier row.
     */
    private void generateSearchResultsTableData(SearchUser searchuser, int startResultIndex, SearchInformationProvider info, Vector<Pair<RFDataObjectTypeEnum, String>> ids, Map<RFDataObjectTypeEnum, DPResultFormatter> formatters,
                                                Map<RFDataObjectTypeEnum, Object> data, Map<RFDataObjectTypeEnum, DPResultFormatter> extendedFormatters, Map<RFDataObjectTypeEnum, Object> extendedData,
                                                SearchConditionalFormattingConfiguration conditionalFormattingConfiguration, Map<String, RFDataRow> outputDataMap) {
        int resultIndex = startResultIndex;
        for (Pair<RFDataObjectTypeEnum, String> idPair : ids) {
            // Incremented before the skip checks, so result_index is the hit's position in the
            // page, and dropped hits leave gaps in the numbering.
            resultIndex++;
            String id = idPair.getRight();
            RFDataObjectTypeEnum type = idPair.getLeft();
            Object typeData = data.get(type);
            DPResultFormatter formatter = formatters.get(type);
            List<Pair<RFDataObjectTypeEnum, String>> extendedIds = formatter.getExtendedIds(id, typeData, type);

            // Check the permissions for view based on extended and current type
            boolean hasPermissions = false;
            // hasPermissions becomes the OR of the extended items' view checks. It is then passed
            // to the main formatter, whose answer at the next step is final, so the main type
            // decides how a grant from an extended item counts.
            if (extendedIds != null) {
                for (Pair<RFDataObjectTypeEnum, String> extendedIdPair : extendedIds) {
                    String extendedId = extendedIdPair.getRight();
                    RFDataObjectTypeEnum extendedType = extendedIdPair.getLeft();
                    Object extendedTypeData = extendedData.get(extendedType);
                    DPResultFormatter extendedFormatter = extendedFormatters.get(extendedType);
                    hasPermissions |= extendedFormatter.hasViewPermission(extendedId, extendedTypeData, extendedType, type, false);
                }
            }
            hasPermissions = formatter.hasViewPermission(id, typeData, type, type, hasPermissions);
            if (!hasPermissions) {
                continue;
            }

            RFDataRow row = new RFDataRow();
            // Set before any cells so the index is present whatever the formatters add.
            row.putMetaData("result_index", "" + resultIndex);

            // The main type fills its cells at index 0; a false result drops the whole row, and no
            // extended cells are added.
            boolean validItem = formatter.fillRowCells(id, row, typeData, type, type, 0);
            if (!validItem) {
                continue;
            }
            if (extendedIds != null) {
                // indexInRow advances only for extended items that pass permission and fill
                // successfully, so accepted items get consecutive indexes. For example, with X, Y
                // and Z where Y lacks permission, X gets 0 and Z gets 1.
                int indexInRow = 0;
                for (Pair<RFDataObjectTypeEnum, String> extendedIdPair : extendedIds) {
                    String extendedId = extendedIdPair.getRight();
                    RFDataObjectTypeEnum extendedType = extendedIdPair.getLeft();
                    Object extendedTypeData = extendedData.get(extendedType);
                    DPResultFormatter extendedFormatter = extendedFormatters.get(extendedType);
                    // The permission check is repeated per item here, because the OR above only
                    // says whether some item passed, and each item without permission must still
                    // be left out of the row.
                    if (!extendedFormatter.hasViewPermission(extendedId, extendedTypeData, extendedType, type, false)) {
                        continue;
                    }

                    boolean validExtended = extendedFormatter.fillRowCells(extendedId, row, extendedTypeData, extendedType, type, indexInRow);
                    if (validExtended) {
                        indexInRow++;
                    }
                }
            }
            // Conditional formatting runs after all cells are filled, so its rules can read both
            // main and extended values, and it evaluates with the user's timezone.
            if (conditionalFormattingConfiguration != null) SearchModelUtilsShared.addConditionalFormattingData(info, conditionalFormattingConfiguration, row, searchuser.getTimezone());

            // The typed id is the same key used by the is_editable pass in
            // collectResultDisplayInformation.
            outputDataMap.put(type.toTypedId(id), row);
        }
    }
}
