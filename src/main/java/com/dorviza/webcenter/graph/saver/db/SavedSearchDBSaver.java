/*
 * Persists imported saved searches through SavedSearchDB and, after each write, saves their
 * visibility entries through the nested visibility saver. The owner is set here, overwriting
 * whatever the imported object carries: inserts and placeholders belong to the importing operator,
 * and updates keep the existing owner. A name conflict on update is reported to the importer's
 * listener as an error and rethrown as a WebCenterRemoteException with the name-conflict tag.
 * onCreate and onUpdate submit their events unconditionally.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchCreatedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.saver.ISavedSearchSaver;
import com.dorviza.webcenter.graph.saver.db.nested.SavedSearchVisibilityDBSaver;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Optional;

public class SavedSearchDBSaver extends AbstractDBSaver<SavedSearch> implements ISavedSearchSaver {

    @Inject
    private SavedSearchDB db;

    @Inject
    SavedSearchVisibilityDBSaver visibilitySaver;

    @Override
    public SavedSearch insertPlaceholder(EntityReference ref, Optional<SavedSearch> sourceData) throws Exception {
        SavedSearch search = createEmpty(ref, sourceData);
        // The owner is set before the insert, so the stored placeholder row already carries the
        // importing operator's ID.
        search.setUserID(operator.getOperatorId());
        db.insert(ctx, ctx.getIdGenerator().getNextSavedSearchID(ctx.getSiteID()), search);
        db.markAsDeleted(ctx, search.getObjectID());
        return search;
    }

    @Override
    public SavedSearch update(SavedSearch newData, ImportData<SavedSearch> existing) throws Exception {
        // Keep the owner of an existing saved search; a placeholder is owned by the importing operator.
        newData.setUserID(existing.isPlaceHolder() ? operator.getOperatorId() : existing.getData().getUserID());
        try {
            db.update(ctx, newData);
        } catch (NameConflictException e) {
            String message = String.format("Incompatible change: Global Saved Search \"%s\" is a Personal Saved Search on the target system.", newData.getName());
            importer.getImportListener().ifPresent(l ->
                    l.onEvent(ImportEvent.ERROR, EntityTypes.savedSearch.reference(newData), message));
            throw new WebCenterRemoteException(GeneralErrorTags.NAME_CONFLICT_EXCEPTION_TAG, message);
        }
        // Visibilities are saved only after the search row is updated, and the existing search's
        // list is passed as the previous entries.
        visibilitySaver.saveSavedSearchVisibilities(newData, newData.getSavedSearchVisibility(), existing.getData().getSavedSearchVisibility());
        return newData;
    }

    @Override
    public SavedSearch insert(SavedSearch data) throws Exception {
        data.setUserID(operator.getOperatorId());
        String objectId = ctx.getIdGenerator().getNextSavedSearchID(ctx.getSiteID());
        db.insert(ctx, objectId, data);
        // A new search has no previous visibilities, so an empty list is passed.
        visibilitySaver.saveSavedSearchVisibilities(data, data.getSavedSearchVisibility(), Collections.emptyList());
        return data;
    }

    @Override
    public void onUpdate(SavedSearch data, SavedSearch existingData) {
        eventBus.submitEvent(new SavedSearchChangedByImportEvent(ctx, operator, existingData, data, comment));
    }

    @Override
    public void onCreate(SavedSearch data) {
        eventBus.submitEvent(new SavedSearchCreatedByImportEvent(ctx, operator, data, comment));
    }
}
