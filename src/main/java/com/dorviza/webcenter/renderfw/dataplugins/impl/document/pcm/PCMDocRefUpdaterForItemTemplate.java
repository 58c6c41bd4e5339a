/*
 * Rewrites document references held in item attributes so that any reference to a replaced PCM
 * document version points at its new version, then saves each changed item and publishes change
 * events. update() runs in fixed phases. First it normalises and filters the deltas. Then it loads
 * each item, checks permission and loads the attribute, rewriting matching references in place
 * while keeping a copy of the old value. Next it enriches the collected changes, and finally saves
 * each item in its own transaction and submits its events. Each loading phase registers its work
 * on one FetchHandler and returns what its callbacks collected only after calling loadAll.
 * Failures are logged and recorded in SaveFeedback against the affected delta IDs instead of
 * stopping the run, and subclasses supply the item-type specific loading, permission, saving and
 * event parts.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document.pcm;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 * T is the item type, V its attribute value type, and D the save data produced by enrichDataToSave
 * and later handed to constructChangedEvents.
 */
abstract class PCMDocRefUpdaterForItemTemplate<T extends BaseObject, V extends BaseAttrValue, D extends PCMDocRefUpdaterForItemTemplate.DataToSave<T, V>> {

    private static final Logger log = LogMgr.getLogger(PCMDocRefUpdaterForItemTemplate.class);

    /**
     * Each delta carries an object ID, an attribute ID and a delta ID; the delta ID is what
     * failures are reported against in the feedback.
     */
    private final List<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> relevantDeltas;

    /**
     * Keyed by the doc version ID a reference currently holds; the mapped DocVersion supplies the
     * replacement object ID and version counter.
     */
    protected final Map<String, DocVersion> updatedPCMVersions;
    private final SaveFeedback feedback;
    private final SearchTimingInfo timings;
    /**
     * Used only in timer names and log messages.
     */
    private final String referencedFromObjectType;
    /**
     * Types a bare numeric item ID before the feedback is asked for its webcenter ID.
     */
    private final RFDataObjectTypeEnum rfType;

    protected final AppContext ctx;

    /**
     * Status lookup used by isProjectActive.
     */
    private final ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
    protected final EventBusBean eventBusBean;

    PCMDocRefUpdaterForItemTemplate(final List<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> relevantDeltas,
            final Map<String, DocVersion> updatedPCMVersions, final SaveFeedback saveFeedback,
            final SearchTimingInfo timings, final String humanReadableReferencedFromObjectType,
            final RFDataObjectTypeEnum rfType, final AppContext ctx) {
        this.relevantDeltas = relevantDeltas;
        this.updatedPCMVersions = updatedPCMVersions;
        this.feedback = saveFeedback;
        this.timings = timings;
        this.referencedFromObjectType = humanReadableReferencedFromObjectType;
        this.rfType = rfType;

        this.ctx = ctx;
        this.eventBusBean = LocalBeanFinder.find(EventBusBean.class);
    }

    /**
     * Logs at SEVERE, with the stack trace when an exception is given, and adds one feedback issue
     * covering all given delta IDs; it never throws, so the caller continues with the remaining
     * items.
     */
    private void handleError(final ErrorTag feedbackErrorTag, final String logMessage, final List<String> deltaIds,
            final @Nullable Exception ex) {
        if (ex == null) {
            log.log(Level.SEVERE, logMessage);
        } else {
            log.log(Level.SEVERE, logMessage, ex);
        }

        this.feedback.addIssue(feedbackErrorTag, deltaIds);
    }

    private void handleError(final ErrorTag feedbackErrorTag, final String logMessage, final String deltaId,
            final @Nullable Exception ex) {
        this.handleError(feedbackErrorTag, logMessage, Collections.singletonList(deltaId), ex);
    }

    void update() {
        // The timer name must match the one passed to stopTimer at the end of this method.
        this.timings.startTimer("PCMAbstractDocRefUpdater::update-" + this.referencedFromObjectType);

        // filter out items that we are not allowed to handle (folders etc.)
        // and convert old, legacy id's to webcenter id's
        List<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> validatedDeltas = this.relevantDeltas.stream()
                .map(this::transformDeltaInfo).flatMap(Optional::stream).toList();

        // this contains for each Project/Product/Task the old and new value data to be updated/saved
        var toUpdate = calculateItemsNeedingUpdate(validatedDeltas);

        // load additional data needed for the actual updates
        var enriched = enrichDataForUpdate(toUpdate);

        // 3. actually for those items, replace the old values with the new values
        enriched.forEach(toSave -> {
            // Captured outside the transaction so the catch block can name the item and report all
            // of its delta IDs.
            T item = toSave.item();
            List<String> deltas = toSave.getDeltaIds();
            try {
                // One transaction per item: an exception from the save or from any event
                // submission leaves the callback and is caught below, and the remaining items are
                // still processed.
                TransactionUtil.with(log, this.ctx.getConnection()).exec(t -> {
                    // save new values
                    this.saveAttributeValues(toSave.item(), toSave.getNewValues());

                    // submit edit events on EventBus
                    Collection<EBEvent> events = this.constructChangedEvents(toSave);

                    for (EBEvent event : events) {
                        this.eventBusBean.submitEvent(event);
                    }
                    // The callback's return value is not used here.
                    return 0;
                });
            } catch (Exception e) {
                handleError(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "Error during saving of updated PCM docrefs for " + item.getObjectID(), deltas, e);
            }
        });

        this.timings.stopTimer("PCMAbstractDocRefUpdater::update-" + this.referencedFromObjectType);
    }

    @NotNull
    private Collection<D> enrichDataForUpdate(Collection<DataToSave<T, V>> items) {
        var result = new ArrayList<D>();
        FetchHandler fh = new FetchHandler();
        items.forEach(item -> {
            this.enrichDataToSave(fh, item).errorsHandle(
                    e -> this.handleError(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                            "Failed to load data for updating PCM doc refs for " + this.referencedFromObjectType,
                            item.getDeltaIds(), e)).consume(result::add);
        });
        // Results are added by the consume callbacks, and the list is returned only after loadAll.
        fh.loadAll();
        return result;
    }

    /**
     * Three loads are chained per delta: item, then permission, then attribute value, with each
     * step starting only from the previous step's result.
     */
    @NotNull
    private Collection<DataToSave<T, V>> calculateItemsNeedingUpdate(
            List<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> validatedDeltas) {
        FetchHandler fh = new FetchHandler();

        // Keyed by the item itself, so deltas whose items compare equal under T's equals and
        // hashCode share one DataToSave and lead to one save and one set of events.
        HashMap<T, DataToSave<T, V>> toUpdate = new HashMap<>();
        for (PCMDocRefUpdater.ExtractedPCMUpdateDeltaData deltaInfo : validatedDeltas) {
            String itemId = deltaInfo.objectID();

            PCMDocRefUpdater.ExtractedPCMUpdateDeltaData finalDelta = deltaInfo;
            // Shared by the three chained loads of this delta, so a failure in any of them is
            // reported against this delta's ID only.
            FetchErrorHandler genericErrorHandler = e -> this.handleError(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                    "Failed to load data for updating PCM doc refs for " + this.referencedFromObjectType,
                    finalDelta.deltaID(), e);

            // 2. check and where needed replace old doc refs to PCM documents with new doc
            // refs
            this.fetchItem(fh, finalDelta.objectID()).errorsHandle(genericErrorHandler).consume(item -> {
                // A missing or unloaded item ends processing for this delta only.
                if (item == null || !item.isLoaded()) {
                    this.handleError(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                            "Failed to load %s %s".formatted(this.referencedFromObjectType, itemId), finalDelta.deltaID(),
                            null);
                    return;
                }

                // doc-refs to PCM might be added multiple times to a project/product/task -> we
                // might need
                // to update multiple attributes on one product
                this.checkPermission(fh, item).errorsHandle(genericErrorHandler).consume(isPermitted -> {
                    if (!isPermitted) {
                        this.handleError(GeneralErrorTags.PERMISSION_DENIED,
                                "User is not permitted to change attributes of  " + itemId, finalDelta.deltaID(), null);
                        return;
                    }

                    this.getAttributeValue(fh, item, deltaInfo.attributeID()).errorsHandle(genericErrorHandler)
                            .consume(attributeOpt -> {
                                // A value that exists but is not of doc-ref type is reported the
                                // same way as a missing one.
                                Optional<V> docRefAttributeOpt = attributeOpt.filter(BaseAttrValue::isDocRefValueType);
                                if (docRefAttributeOpt.isEmpty()) {
                                    this.handleError(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                                            "Failed to find attribute %s for %s %s".formatted(deltaInfo.attributeID(),
                                                    this.referencedFromObjectType, itemId),
                                            finalDelta.deltaID(), null);
                                    return;
                                }

                                V attrValue = docRefAttributeOpt.get();
                                Attribute attr = attrValue.getAttribute();
                                // Attributes with any other doc reference mode are skipped without
                                // a feedback issue.
                                if (attr.getDocReferenceMode() == 1) {
                                    // Need to make a copy of attrValue, since we update it in-place afterwards,
                                    // so we loose old values otherwise
                                    V oldValue = this.copyAttrValue(attrValue);

                                    // The raw Vector's elements are cast to
                                    // DocumentReferenceAttributeView and changed in place inside
                                    // attrValue.
                                    Vector docRefs = attrValue.getDocReferences();
                                    for (Object docReference : docRefs) {
                                        DocumentReferenceAttributeView docRef = (DocumentReferenceAttributeView) docReference;

                                        // A reference is rewritten only if its current version ID
                                        // is a key in updatedPCMVersions; all other references
                                        // stay as they are.
                                        if (this.updatedPCMVersions.containsKey(docRef.getDocVersionID())) {
                                            // version in doc-ref needs to be changed.
                                            DocVersion newVersion = this.updatedPCMVersions.get(docRef.getDocVersionID());

                                            // actually change
                                            docRef.setDocVersionID(newVersion.getObjectID());
                                            // Name, document ID and doc type are kept and only the
                                            // version counter changes. For example, a reference to
                                            // version A that maps to version B with counter 3 ends
                                            // up with B's object ID and counter 3.
                                            docRef.setBasicDocProperties(docRef.getDocumentName(),
                                                    docRef.getDocumentId(), newVersion.getVersionCounter(),
                                                    docRef.getDocTypeId());
                                        }
                                    }

                                    // Only values reporting a modification are queued; otherwise
                                    // this delta produces neither a save nor a feedback issue.
                                    if (attrValue.isModified()) {
                                        var dataToSave = toUpdate.computeIfAbsent(item,
                                                (unused) -> new DataToSave<>(item));
                                        // Old and new values are appended together, so the same
                                        // index in both lists refers to the same attribute.
                                        dataToSave.addChange(oldValue, attrValue);
                                        dataToSave.addDelta(deltaInfo.deltaID());
                                    }
                                }
                            });
                });
            });
        }
        fh.loadAll();
        return toUpdate.values();
    }

    /**
     * A bare number such as "123" is typed with rfType and mapped to a webcenter ID by the
     * feedback. If the result, after the subclass hook, is still not in ID format, the delta is
     * dropped without a feedback issue.
     */
    private Optional<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> transformDeltaInfo(
            PCMDocRefUpdater.ExtractedPCMUpdateDeltaData deltaInfo) {
        String itemId = deltaInfo.objectID();

        // if id is still only the number part, we need to convert it to the webcenter-path-id
        if (!IdGenerator.isIDFormat(itemId)) {
            itemId = feedback.getNewWebcenterId(TypedIdEncoding.toTypedId(rfType, itemId));
        }

        // The subclass hook runs after the legacy conversion, so it always receives the converted
        // ID.
        itemId = convertTargetItemIdSpecific(itemId);

        // now, it should be a valid webcenter id
        if (!IdGenerator.isIDFormat(itemId)) {
            return Optional.empty();
        }

        return Optional.of(
                new PCMDocRefUpdater.ExtractedPCMUpdateDeltaData(deltaInfo.type(), itemId, deltaInfo.attributeID(),
                        deltaInfo.deltaID()));
    }

    /**
     * Defaults to leaving the ID unchanged.
     */
    protected String convertTargetItemIdSpecific(String original) {
        return original;
    }

    /**
     * Resolves to false when no status is found for the project's status ID; load errors are
     * passed on to the returned result.
     */
    protected FetchResult<Boolean> isProjectActive(FetchHandler fh, Project project) {
        FetchResult<Boolean> returnValue = new FetchResult<>();
        projectStatusesDB.load(fh, ctx, project.getStatusID()).errorsBubbleTo(returnValue).consume(loaded -> {
            CustomProjectStatus status = (CustomProjectStatus) loaded;
            returnValue.resolve(status != null && status.isIsActive());
        });
        return returnValue;
    }

    /**
     * Must return a copy independent of the original, because the original is rewritten in place
     * afterwards and the copy is all that remains of the old value.
     */
    abstract protected V copyAttrValue(final V original);

    abstract protected FetchResult<Boolean> checkPermission(FetchHandler fh, T item);

    abstract protected FetchResult<T> fetchItem(FetchHandler fh, String id);

    /**
     * An empty Optional is reported as a missing attribute for that delta.
     */
    abstract protected FetchResult<Optional<V>> getAttributeValue(FetchHandler fh, T item, String attributeID)
            throws Exception;

    /**
     * Runs inside the item's transaction before any events are submitted.
     */
    abstract protected void saveAttributeValues(T item, List<V> newValues) throws Exception;

    abstract protected Collection<EBEvent> constructChangedEvents(D data);

    /**
     * Whatever result this returns is all the save and event steps get for the item; an error
     * drops the item from saving.
     */
    abstract protected FetchResult<D> enrichDataToSave(FetchHandler fh, DataToSave<T, V> data);

    /**
     * Holds one item with its old and new attribute values in matching order, plus the IDs of the
     * deltas that produced them.
     */
    protected static class DataToSave<T, V> {
        private final T item;

        private final List<V> newValues;
        private final List<V> oldValues;

        private final List<String> deltaIds;

        protected DataToSave(T item) {
            this.item = item;
            this.newValues = new ArrayList<>();
            this.oldValues = new ArrayList<>();
            this.deltaIds = new ArrayList<>();
        }

        /**
         * Shares the source's lists rather than copying them, so a subclass can wrap the data as D
         * without losing the collected changes.
         */
        protected DataToSave(DataToSave<T, V> data) {
            this.item = data.item;
            this.newValues = data.newValues;
            this.oldValues = data.oldValues;
            this.deltaIds = data.deltaIds;
        }

        public T item() {
            return item;
        }

        public List<V> getNewValues() {
            return newValues;
        }

        public List<V> getOldValues() {
            return oldValues;
        }

        public List<String> getDeltaIds() {
            return deltaIds;
        }

        /**
         * Callers must add old and new together to keep both lists index-aligned.
         */
        private void addChange(final V oldValue, final V newValue) {
            this.oldValues.add(oldValue);
            this.newValues.add(newValue);
        }

        private void addDelta(final String deltaID) {
            deltaIds.add(deltaID);
        }
    }
}
