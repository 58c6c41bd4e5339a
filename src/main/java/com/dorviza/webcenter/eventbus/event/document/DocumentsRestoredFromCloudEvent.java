/*
 * Reports that a batch of document version views was restored from cloud storage for one parent
 * project, together with a flag saying whether the data was removed from the cloud. Watchers get
 * it via onDocumentsRestoredFromCloudEvent. getCtxDocVersionToProjectsMap ties every restored
 * version to that one project, because the event holds no other project IDs.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DocumentsRestoredFromCloudEvent extends MultiProjectContextEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private String parentProjectID;

    @Mandatory
    private boolean removedFromCloud;

    @Mandatory
    private Collection<DocVersionView> docVersionViews;


    /**
     * The projectID parameter is stored as parentProjectID, and the views collection is kept by
     * reference.
     */
    public DocumentsRestoredFromCloudEvent(AppContext appCtx, Operator operator, String projectID, Collection<DocVersionView> docVerViews, boolean removedFromCloud) {
        super(appCtx, operator, "00001_0000000029");
        parentProjectID = projectID;
        docVersionViews = docVerViews;
        this.removedFromCloud = removedFromCloud;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDocumentsRestoredFromCloudEvent(this);
    }

    public boolean didRemoveFromCloud() {
        return removedFromCloud;
    }

    public Collection<DocVersionView> getDocumentVersionViews() {
        return docVersionViews;
    }

    public String getProjectID() {
        return parentProjectID;
    }

    @Override
    public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
        Map<String, Set<String>> map = new HashMap<>();
        // Each version object ID gets its own new one-element set holding parentProjectID. For
        // example, views of V1 and V2 in project P give {V1: {P}, V2: {P}}. Two views of the same
        // version end up as one entry, and every view must return a non-null DocVersion.
        docVersionViews.forEach(dvView -> map.put(dvView.getDocVersion().getObjectID(), new HashSet<>(Arrays.asList(parentProjectID))));
        return map;
    }
}
