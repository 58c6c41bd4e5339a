/*
 * Gathers content-mapping data for a document version. Resolved values come from
 * ContentMappingTMBean. When PCM is licensed, each resolved content sheet also adds its
 * (docVersionId, DynElemRefAttribute) pairs taken from the sheet's text content. Without the
 * license, callers get the resolved values with content sheets removed and an empty pair list.
 * Sheets whose doc version is not found, or whose project ID fails the check, are logged and
 * skipped.
 */
package com.dorviza.webcenter.src.root.textcontent.service;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.contentmapping.ContentMappingTMBean;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedContentSheet;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.util.TextContentDocRefPropFilter;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContentMappingBuilder {

    /**
     * Result holder with public final fields. The constructor keeps the given lists as they are,
     * without copying them.
     */
    public static final class ContentMappingData {
        public final List<IResolvedType<?>> resolvedValues;
        public final List<Pair<String, List<Pair<String, DynElemRefAttribute>>>> contentSheetListDocVersionIdsRefPairList; // List<Pair<ContentSheetDocVersionId, List<Pair<DocVersionId, DynElemRefAttribute>>>>
        ContentMappingData(
                final List<IResolvedType<?>> resolvedValues,
                final List<Pair<String, List<Pair<String, DynElemRefAttribute>>>> contentSheetListDocVersionIdsRefPairList) {

            this.resolvedValues = resolvedValues;
            this.contentSheetListDocVersionIdsRefPairList = contentSheetListDocVersionIdsRefPairList;
        }

        /**
         * Returns new mutable lists on each call, so results never share one empty instance.
         */
        public static ContentMappingData empty() {
            return new ContentMappingData(new ArrayList<>(), new ArrayList<>());
        }
    }

    private static final Logger _logger = LogMgr.getLogger(ContentMappingBuilder.class);

    @Inject
    protected ContentMappingTMBean contentMappingTMBean;

    @Inject
    protected DocumentMgrTMBean documentMgrTMBean;

    @Inject
    protected ContentMgrTMBean contentMgrTMBean;

    @Inject
    protected TextContentMgrTMBean textContentMgrTMBean;

        /**
         * Returns empty data when mapping is not allowed or nothing resolves. Otherwise it returns
         * the license-dependent resolved values and the pair list for each content sheet, in
         * resolution order.
         */
        public ContentMappingData fetchContentMappingData(
                final String userIdentity,
                final String docVerID,
                final String projectID,
                final TextContentDocRefPropFilter contentFilter,
                final boolean pcmLicensed,
                final boolean isContentMappingAllowed) {

            // Checked before any lookup, so a disallowed request makes no backend calls.
            if (!isContentMappingAllowed) {
                return ContentMappingData.empty();
            }

            final List<IResolvedType<?>> resolvedValues = contentMappingTMBean.resolve(docVerID, projectID);

            if (resolvedValues == null || resolvedValues.isEmpty()) {
                return ContentMappingData.empty();
            }

            // Without the license, content sheets are dropped: [A, sheet, B] becomes [A, B].
            // Stream.toList makes that list unmodifiable, while the licensed branch returns the
            // list from resolve as it is.
            final List<IResolvedType<?>> effectiveResolvedValues = pcmLicensed
                    ? resolvedValues
                    : resolvedValues.stream()
                .filter(rv -> !(rv instanceof ResolvedContentSheet))
                .toList();

            final List<Pair<String, List<Pair<String, DynElemRefAttribute>>>> contentSheetListDocVersionIdsRefPairList = new ArrayList<>();

            if (pcmLicensed) {
                // Iterates the unfiltered list; in this branch it is the same list as
                // effectiveResolvedValues.
                for (final IResolvedType<?> resolvedValue : resolvedValues) {
                    if (resolvedValue instanceof ResolvedContentSheet resolvedContentSheet) {
                        final String contentSheetDocVersionId = resolvedContentSheet.getDocVersionId();
                        final DocVersion contentSheetDocVersion = documentMgrTMBean.findDocVersionById(userIdentity, contentSheetDocVersionId);

                        if (contentSheetDocVersion == null) {
                                _logger.log(Level.WARNING,
                                    () -> "The Content Sheet Document with DocVersionId ["
                                        + contentSheetDocVersionId
                                        + "] is not valid. Hence skipping it.");
                            continue;
                        }

                        final String contentSheetProjectId =
                                contentMgrTMBean.getProjectIDByDocVersionIdLocal(contentSheetDocVersion);
                        // A project ID failing StringUtils.checkForValue skips the sheet, because
                        // the pair lookup needs a project.
                        if (!StringUtils.checkForValue(contentSheetProjectId)) {
                                _logger.log(Level.WARNING,
                                    () -> "The Content Sheet Document with DocVersionId ["
                                        + contentSheetDocVersionId
                                        + "] does not belong to any project. Hence skipping it.");
                            continue;
                        }

                        final List<Pair<String, DynElemRefAttribute>> contentSheetDocVersionIdsRefPairList =
                                getDocVersionIdsRefPairList(userIdentity, contentSheetDocVersionId, contentSheetProjectId, contentFilter);

                        // Sheets with no pairs are left out, so the outer list can be shorter than
                        // the number of sheets.
                        if (!contentSheetDocVersionIdsRefPairList.isEmpty()) {
                            contentSheetListDocVersionIdsRefPairList.add(new Pair<>(contentSheetDocVersionId, contentSheetDocVersionIdsRefPairList));
                        }
                    }
                }
            }

            return new ContentMappingData(
                    effectiveResolvedValues,
                    contentSheetListDocVersionIdsRefPairList
            );
        }

    /**
     * Treats a null result from TextContentMgrTMBean as an immutable empty list, so callers only
     * need an isEmpty check.
     */
    private List<Pair<String, DynElemRefAttribute>> getDocVersionIdsRefPairList(final String userId,
                                                                                           final String docVersionId,
                                                                                           final String projectId,
                                                                                           final TextContentDocRefPropFilter filter) {
        final List<Pair<String, DynElemRefAttribute>> docVersionIdsRefPairLst = this.textContentMgrTMBean.getDocVersionIdsRefPairList(userId, docVersionId, projectId, filter);
        return docVersionIdsRefPairLst == null ? List.of() : docVersionIdsRefPairLst;
    }
}
