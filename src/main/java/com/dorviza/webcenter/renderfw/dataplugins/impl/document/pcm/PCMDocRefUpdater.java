/*
 * Redirects stored PCM references after document versions are replaced, using a map that pairs
 * each old version ID with the ID of its new version. update() keeps the deltas on the
 * "db_pcm_references" field whose object is one of those old IDs, decodes each into type, object
 * ID, attribute ID and delta ID, and groups them by type. It then loads every new version through
 * one FetchHandler and hands each group, together with the old-ID-to-new-version map, to an
 * updater for that type. Deltas that cannot be decoded, and groups of an unsupported type, are
 * reported to the SaveFeedback and skipped.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document.pcm;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * After doc version updates there are old references in the database.
 * This class checks against previous updates and updates the references to the new ids.
 *
 */
public class PCMDocRefUpdater {

    private static final Logger log = LogMgr.getLogger(PCMDocRefUpdater.class);
    private final DPDeltaSaver.DeltasCollection deltas;
    /**
     * Keys are the replaced version IDs and values the IDs of their successors; the keys also
     * decide which deltas count as relevant.
     */
    private final Map<String, String> updatedPCMDocVersionIds;
    private final AppContext ctx;
    private final AccessControlObject aco;
    private final SaveFeedback feedback;
    private final SearchTimingInfo timings;
    private final DocVersionDB docVersionDB = new DocVersionDB();

    public PCMDocRefUpdater(DPDeltaSaver.DeltasCollection deltas, Map<String, String> updatedPCMDocVersions,
            AppContext ctx, String userIdentity, SaveFeedback saveFeedback, SearchTimingInfo timings) {
        this.deltas = deltas;
        this.updatedPCMDocVersionIds = updatedPCMDocVersions;
        this.ctx = ctx;
        // The user identity is authenticated once, when the object is built, and the resulting
        // access control object is passed to every per-type updater for its permission checks.
        this.aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        this.feedback = saveFeedback;
        this.timings = timings;
    }

    public void update() throws Exception {
        // First, extract the contextUid, type, and id for each delta
        Set<String> oldIds = this.updatedPCMDocVersionIds.keySet();
        // A delta on any other field, or on an object that is not a replaced version, is ignored.
        List<DPDeltaSaver.Delta> relevantPCMReferencesDeltas = this.deltas.filter(d -> "db_pcm_references".equals(d.field.getFieldId()) && oldIds.contains(d.objectId)).toList();
        Map<RFDataObjectTypeEnum, List<ExtractedPCMUpdateDeltaData>> groupedByType = relevantPCMReferencesDeltas.stream().map(delta -> {
            var contextUid = delta.data.getString("contextUid");
            var attributeId = TypedIdEncoding.extractId(delta.data.getString("attributeUid"));
            // resolve splits the typed context UID into a type (left) and an object ID (right); a
            // null result means the UID could not be decoded.
            var resolve = TypedIdEncoding.resolve(contextUid);
            if (resolve == null) {
                log.log(Level.SEVERE, "Invalid contextUid used in delta for PCM DocRef Update: %s. This delta was skipped.".formatted(contextUid));
                feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
                // Returning null drops the delta after its ID was recorded as an issue; the
                // nonNull filter below removes it before grouping.
                return null;
            }
            if (attributeId == null) {
                log.log(Level.SEVERE, "Missing attributeID in delta for PCM DocRef Update. This delta was skipped.");
                feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, delta.deltaId);
                return null;
            }
            return new ExtractedPCMUpdateDeltaData(resolve.getLeft(), resolve.getRight(), attributeId, delta.deltaId);
        }).filter(Objects::nonNull).collect(Collectors.groupingBy(ExtractedPCMUpdateDeltaData::type));

        // When no delta survives, the new versions are never loaded and no updater runs.
        if (groupedByType.isEmpty()) {
            return;
        }

        // Load the new versions of the updated items.
        var oldIdToNewVersion = new HashMap<String, DocVersion>();
        var fh = new FetchHandler();
        // Each load is queued on the shared FetchHandler and carried out by fh.loadAll(), so
        // oldIdToNewVersion must not be read before that call; a failed load is only logged and
        // leaves no entry for its old ID.
        this.updatedPCMDocVersionIds.forEach((oldID, newID) ->
                this.docVersionDB.load(fh, this.ctx, newID).errorsHandle(error ->
                                log.log(Level.SEVERE, "Unexpected error when loading " + newID, error))
                        .consume(value -> oldIdToNewVersion.put(oldID, value)));
        fh.loadAll();
        // Next, for each type, create an updater that
        // processes everything specific to the type.
        for (var e : groupedByType.entrySet()) {
            var type = e.getKey();
            var specificDeltas = e.getValue();

            // Each type group gets its own updater instance; the groups are processed one after
            // another in the map's iteration order.
            switch (type) {
                case DOCVERSIONS -> new PCMDocRefUpdaterForDocVersion(specificDeltas, oldIdToNewVersion, ctx, aco, feedback, timings).update();
                case TASKS -> new PCMDocRefUpdaterForTask(specificDeltas, oldIdToNewVersion, ctx, aco, feedback, timings).update();
                case PROJECTS -> new PCMDocRefUpdaterForProject(specificDeltas, oldIdToNewVersion, ctx, aco, feedback, timings).update();
                // Any type other than DOCVERSIONS, TASKS or PROJECTS is reported as a single issue
                // listing every delta ID of that group.
                default -> {
                    log.log(Level.SEVERE, "Unsupported type %s found. These deltas were skipped.".formatted(type));
                    feedback.addIssue(GeneralErrorTags.INVALIDPARAMETER_TAG, specificDeltas.stream().map(d -> d.deltaID).toList());
                }
            }
        }
    }

    /**
     * Intermediate type to hold some data extracted from the DPDeltaSaver.Delta
     */
    record ExtractedPCMUpdateDeltaData(RFDataObjectTypeEnum type,
                                       String objectID,
                                       String attributeID,
                                       String deltaID) {}
}
