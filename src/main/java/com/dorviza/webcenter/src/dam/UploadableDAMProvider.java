/*
 * Defines the upload contract for DAM providers, in which doUpload performs one upload and returns
 * an optional result. The default methods let a provider opt in to extra behaviour: they produce
 * no event-bus upload event and no connection created, changed or deleted event, since each
 * returns an empty Optional. By default the documents to upload are the given source version ids,
 * and the JSON data is ignored. An implementation overrides only the defaults it needs.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Optional;

import org.json.JSONObject;

public interface UploadableDAMProvider extends DAMProvider {
    Optional<DAMDocumentUploadResult> doUpload(AppContext ctx, DAMDocumentUpload upd) throws Exception;


    default Optional<EBEvent> getEventBusUploadEvent(final AppContext ctx,
                                                     final Operator operator,
                                                     final String projectID,
                                                     final List<DAMDocumentUploadImpl> uploadedDocs) {
        return Optional.empty();
    }

    /**
     * Returns the very list it was given, not a copy, so a caller that changes the result also
     * changes its input.
     */
    default List<String> getDocumentsToUpload(final AppContext ctx, final List<String>sourceDocVersionIDs, final JSONObject data) {
        return sourceDocVersionIDs;
    }

    default Optional<AssetManagementConnectionCreatedEvent>  constructCreationEvent(final AppContext ctx, final Operator operator, final DAMConnection conn) {
        return Optional.empty();
    }

    default Optional<AssetManagementConnectionChangedEvent>  constructChangedEvent(final AppContext ctx, final Operator operator, final HistoryVersionComment comment, final DAMConnection oldConn, final DAMConnection newConn) {
        return Optional.empty();
    }

    default Optional<AssetManagementConnectionDeletedEvent>  constructDeletedEvent(final AppContext ctx, final Operator operator, final HistoryVersionComment comment, final DAMConnection conn) {
        return Optional.empty();
    }
}
