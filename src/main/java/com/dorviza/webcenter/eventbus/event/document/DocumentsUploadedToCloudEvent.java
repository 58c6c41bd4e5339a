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

/**
 * Reports that document version views of one parent project were uploaded to cloud storage. Two
 * flags go with it: whether data was removed from the filestore and whether only old versions were
 * uploaded. The constructor stores both flags and the views without checks, watchers get the event
 * via onDocumentsUploadedToCloudEvent, and getCtxDocVersionToProjectsMap assigns every version to
 * the parent project.
 */
public class DocumentsUploadedToCloudEvent extends MultiProjectContextEvent {
    private static final long serialVersionUID = 1L;

    @Mandatory
    private String parentProjectID;

    @Mandatory
    private Collection<DocVersionView> docVersionViews;

    @Mandatory
    private boolean removeFromFilestore;

    @Mandatory
    private boolean onlyOldVersions;

    /**
     * projectID is stored as parentProjectID, and the views collection is kept by reference, so
     * later changes to it by the caller show through getDocumentVersionViews.
     */
    public DocumentsUploadedToCloudEvent(AppContext appCtx, Operator operator, String projectID, Collection<DocVersionView> documentViewss, boolean removeFromFilestore, boolean onlyOldVersions) {
        super(appCtx, operator, "00001_0000000029");
        parentProjectID = projectID;
        docVersionViews = documentViewss;
        this.removeFromFilestore = removeFromFilestore;
        this.onlyOldVersions = onlyOldVersions;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDocumentsUploadedToCloudEvent(this);
    }

    public Collection<DocVersionView> getDocumentVersionViews() {
        return docVersionViews;
    }

    /**
     * Returns the onlyOldVersions flag as given to the constructor.
     */
    public boolean onlyUploadedOldVersions() {
        return onlyOldVersions;
    }

    public boolean didRemoveDataFromFilestore() {
        return removeFromFilestore;
    }

    public String getProjectID() {
        return parentProjectID;
    }

    @Override
    public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
        Map<String, Set<String>> map = new HashMap<>();
        // Same mapping as in the restore event: one new single-element set per version ID, with
        // parentProjectID as its only member. Repeated version IDs overwrite each other with an
        // equal set, so the map's size is the number of distinct versions.
        docVersionViews.forEach(dvView -> map.put(dvView.getDocVersion().getObjectID(), new HashSet<>(Arrays.asList(parentProjectID))));
        return map;
    }
}
