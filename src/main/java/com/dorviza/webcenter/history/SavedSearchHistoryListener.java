/*
 * Turns saved-search events from the event bus into readable history entries. The class inherits
 * one callback per saved-search event from EventBusWatcherAllSavedSearchEvents. The created,
 * changed and deleted callbacks for each scope and search kind all funnel into three shared
 * generators; import and visibility events have their own bodies. Creation and deletion text comes
 * from the util object that executewithinTransaction hands to a lambda. Edits are described by a
 * SavedSearchHistoryComparison given to compareWithinTransaction. Visibility changes look up
 * group, company and location names so that the entry shows names instead of IDs.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACAD3DDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACAD3DDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACAD3DDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADCanvasDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADCanvasDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADCanvasDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADDesignDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADDesignDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADDesignDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADMFGDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADMFGDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalACADMFGDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalAllDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalAllDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalAllDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalCapeDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalCapeDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalCapeDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalChiliDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalChiliDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalChiliDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalColladaDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalColladaDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalColladaDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalComponentDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalComponentDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalComponentDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalGraphicDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalGraphicDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalGraphicDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalImageDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalImageDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalImageDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalInDesignDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalInDesignDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalInDesignDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalOtherDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalOtherDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalOtherDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalPageListDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalPageListDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalPageListDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalStructuredContentDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalStructuredContentDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalStructuredContentDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalTextContentDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalTextContentDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.global.GlobalTextContentDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACAD3DDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACAD3DDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACAD3DDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADCanvasDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADCanvasDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADCanvasDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADDesignDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADDesignDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADDesignDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADMFGDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADMFGDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalACADMFGDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalAllDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalAllDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalAllDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalCapeDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalCapeDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalCapeDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalChiliDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalChiliDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalChiliDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalColladaDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalColladaDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalColladaDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalComponentDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalComponentDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalComponentDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalGraphicDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalGraphicDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalGraphicDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalImageDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalImageDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalImageDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalInDesignDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalInDesignDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalInDesignDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalOtherDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalOtherDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalOtherDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalPageListDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalPageListDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalPageListDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalStructuredContentDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalStructuredContentDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalStructuredContentDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalTextContentDocumentsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalTextContentDocumentsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal.PersonalTextContentDocumentsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.project.global.GlobalProjectsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.project.global.GlobalProjectsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.project.global.GlobalProjectsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.project.personal.PersonalProjectsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.project.personal.PersonalProjectsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.project.personal.PersonalProjectsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.global.GlobalTasksAndApprovalsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.global.GlobalTasksAndApprovalsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.global.GlobalTasksAndApprovalsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.personal.PersonalTasksAndApprovalsSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.personal.PersonalTasksAndApprovalsSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.tasksandapprovals.personal.PersonalTasksAndApprovalsSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.users.global.GlobalUsersSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.users.global.GlobalUsersSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.users.global.GlobalUsersSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.users.personal.PersonalUsersSavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.users.personal.PersonalUsersSavedSearchCreatedEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.users.personal.PersonalUsersSavedSearchDeletedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllSavedSearchEvents;
import com.dorviza.webcenter.history.compare.SavedSearchHistoryComparison;
import com.dorviza.webcenter.history.util.SavedSearchHistoryWriterUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless local-view EJB with bean-managed transactions, so the container does not wrap its
 * business methods in a container-managed transaction. It keeps no instance fields, only the
 * static logger, which suits a stateless bean whose instances the container may pool and reuse
 * between calls.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class SavedSearchHistoryListener extends EventBusWatcherAllSavedSearchEvents implements GenericHistoryListener<SavedSearchEvent, SavedSearch> {


    /**
     * Public label used to name the kind of saved search in history text. Inside this class only
     * the visibility message calls it, as its headline prefix, so rewording it changes those
     * entries too.
     */
    @Override
    public String getHistoryTypeLabel(SavedSearchEvent event) {
        // Only the saved search carried by the event is read; a null saved search or a null type
        // fails here before any text is built.
        SavedSearch savedSearch = event.getSavedSearch();
        String type = getSearchTypeString(savedSearch.getType());
        // The scope wording comes from SavedSearchHistoryWriterUtil, driven by the saved search's
        // scope type rather than by which callback received the event.
        String scope = SavedSearchHistoryWriterUtil.getSavedSearchScope(savedSearch.getScopeType());
        // The parts are joined with single spaces, e.g. a scope text S and the type project_search
        // give S Projects Saved Search.
        return scope + " " + type + " Saved Search";
    }

    /**
     * Shared by the three name lookups below, which write a SEVERE line here when a database load
     * throws SQLException.
     */
    private static final Logger log = LogMgr.getLogger(SavedSearchHistoryListener.class);

    /**
     * Resolves a location ID to its display name for visibility messages. A fresh LocationDB and
     * Location are made on each call and nothing is cached, so each company-at-location item costs
     * one load. When nothing is loaded the ID itself is returned. On SQLException the ID is logged
     * at SEVERE and again returned, so the history entry is still written, with the raw ID in
     * place of the name.
     */
    private String getLocationName(AppContext ctx, String locationID) {
        LocationDB locationDB = new LocationDB();
        Location location = new Location();
        try {
            locationDB.load(ctx, locationID, location);
            // An unloaded Location means the ID matched no row, so the ID is shown as-is instead
            // of a name.
            if (!location.isLoaded()) {
                return locationID;
            }
            return location.getName();
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Error while loading location with ID " + locationID);
            return locationID;
        }
    }

    /**
     * Company counterpart of getLocationName, with the same per-call load and no caching. It
     * returns the company name if loaded and the ID otherwise, and on SQLException it logs at
     * SEVERE and also returns the ID. The visibility message calls it for every added or removed
     * company item, with or without a location.
     */
    private String getCompanyName(AppContext ctx, String companyID) {
        CompanyDB companyDB = new CompanyDB();
        Company company = new Company();
        try {
            companyDB.load(ctx, companyID, company);
            if (!company.isLoaded()) {
                return companyID;
            }
            return company.getName();
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Error while loading company with ID " + companyID);
            return companyID;
        }
    }

    /**
     * Group counterpart of the lookups above. It returns the group name when the load finds the
     * group and falls back to the group ID when it does not or when SQLException is thrown, so a
     * missing group leaves its ID in the message instead of stopping it.
     */
    private String getGroupName(AppContext ctx, String groupID) {
        GroupDB groupDB = new GroupDB();
        Group group = new Group();
        try {
            groupDB.load(ctx, groupID, group);
            if (!group.isLoaded()) {
                return groupID;
            }
            return group.getName();
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Error while loading group with ID " + groupID);
            return groupID;
        }
    }


    /**
     * Builds the deletion entry from the saved search name alone; no old state or source name is
     * consulted. The lambda ignores ctx and asks util for the generic deleted text. Because the
     * name is read inside the lambda, it is taken when executewithinTransaction invokes that
     * lambda, not when this method starts.
     */
    private void generateSavedSearchDeletedMessage(SavedSearchEvent event) {
        executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getSavedSearch().getName()));
    }


    /**
     * Describes an edit by handing the old and new saved searches and the source saved search name
     * to a SavedSearchHistoryComparison. The comparison is built inside the lambda given to
     * compareWithinTransaction. The final argument is false here and true in the import callback,
     * and that flag is the only difference between the two calls.
     */
    private void generateSavedSearchChangedMessage(SavedSearchChangedEvent event) {
        // Both versions are read from the event before the lambda is built; the lambda itself only
        // uses these locals and the event.
        SavedSearch oldSavedSearch = event.getOldSavedSearch();
        SavedSearch newSavedSearch = event.getSavedSearch();
        // ctx is unused, and the comparison object exists only once compareWithinTransaction calls
        // the lambda.
        compareWithinTransaction(event, ctx -> new SavedSearchHistoryComparison(event.getSourceSavedSearchName(), oldSavedSearch, newSavedSearch, false));
    }

    /**
     * Builds the creation entry. util supplies the generic created text for the name, and the
     * consumer passed with it appends the based-on line through appendSSCreatedDetails when the
     * event names a source saved search.
     */
    private void generateSavedSearchCreatedMessage(SavedSearchEvent event) {
        SavedSearch savedSearch = event.getSavedSearch();
        // The saved search is read before the lambda, while the source name is read from the event
        // inside the consumer.
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(savedSearch.getName(), hsb -> appendSSCreatedDetails(hsb, event.getSourceSavedSearchName())));
    }

    /**
     * Shared by the normal and import creation paths. It adds one line, opened with
     * addNewLineWithDash, only when the Optional holds a source name. For example, a source named
     * Weekly gives The new Saved Search was based on Saved Search 'Weekly'. An empty Optional
     * appends nothing, so the entry stays the generic created text.
     */
    private void appendSSCreatedDetails(HistoryStringBuilder hsb, Optional<String> sourceSSNameOpt) {
        if (sourceSSNameOpt.isPresent()) {
            hsb.addNewLineWithDash().append("The new Saved Search was based on Saved Search '").append(sourceSSNameOpt.get()).append("'");
        }
    }

    /**
     * Maps a raw saved-search type to the label that getHistoryTypeLabel places between scope and
     * Saved Search. Named search types and document-type codes each get the fixed label listed. A
     * value that matches no case is returned unchanged, so an unknown type still yields a label,
     * just a raw one. A null type throws NullPointerException, because a String switch
     * dereferences its selector. A new searchable kind needs its own case here, or its raw value
     * will appear in history.
     */
    private String getSearchTypeString(String searchType) {
        switch (searchType) {
            case "project_search":
                return "Projects";
            case "wctask_search":
                return "Tasks and Approvals";
            case "every_doc_type_search":
                return "All Documents";
            case "graphic_doc_type_search":
                return "Graphic File Documents";
            case "text_doc_type_search":
                return "Text Content Documents";
            case "user_search":
                return "Users";
            // Document-type codes are compared as exact strings and nothing is parsed out of them,
            // so a code must match character for character to get its label.
            case "00001_0000000005":
                return "Other Documents";
            case "00001_0000000001":
                return "ArtiosCAD Design Documents";
            case "00001_0000000002":
                return "ArtiosCAD Manufacturing Documents";
            case "00001_0000000003":
                return "ArtiosCAD 3D Documents";
            case "00001_0000000020":
                return "ArtiosCAD Canvas Documents";
            case "00001_0000000008":
                return "Cape Documents";
            case "00001_0000000007":
                return "Image Documents";
            case "00001_0000000014":
                return "Page List Documents";
            case "00001_0000000016":
                return "Collada Documents";
            case "00001_0000000018":
                return "CHILI Package Documents";
            case "00001_0000000021":
                return "Component Documents";
            case "00001_0000000022":
                return "Structured Content Documents";
            case "00001_0000000023":
                return "InDesign Documents";
            // Unknown types fall through unchanged, e.g. custom_search yields a label ending in
            // custom_search Saved Search.
            default:
                return searchType;
        }
    }

    // Global Projects Saved Search

    @Override
    public void onGlobalProjectsSavedSearchCreatedEvent(GlobalProjectsSavedSearchCreatedEvent event) {
        // Global project creations take the shared creation path: the generic created text, plus
        // the based-on line when the event carries a source name.
        generateSavedSearchCreatedMessage(event);
    }

    /**
     * Changed callbacks here and below pass an event that is a SavedSearchChangedEvent, which is
     * what lets the shared generator read the old saved search as well as the new one.
     */
    @Override
    public void onGlobalProjectsSavedSearchChangedEvent(GlobalProjectsSavedSearchChangedEvent event) {
        generateSavedSearchChangedMessage(event);
    }

    /**
     * Deletion reuses the name-only path, so nothing about the deleted search's settings reaches
     * history.
     */
    @Override
    public void onGlobalProjectsSavedSearchDeletedEvent(GlobalProjectsSavedSearchDeletedEvent event) {
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Projects Saved Search

    @Override
    public void onPersonalProjectsSavedSearchCreatedEvent(PersonalProjectsSavedSearchCreatedEvent event) {
        // No code in this class branches on scope: personal and global project events produce
        // their text through the same calls.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalProjectsSavedSearchChangedEvent(PersonalProjectsSavedSearchChangedEvent event) {
        // The source name travels with the old and new versions, and SavedSearchHistoryComparison
        // decides how it is used.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalProjectsSavedSearchDeletedEvent(PersonalProjectsSavedSearchDeletedEvent event) {
        // Personal project deletions write the same generic deleted text as global ones, keyed
        // only by the name.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Tasks And Approvals Saved Search

    @Override
    public void onGlobalTasksAndApprovalsSavedSearchCreatedEvent(GlobalTasksAndApprovalsSavedSearchCreatedEvent event) {
        // The switch maps wctask_search to Tasks and Approvals. The creation text built in this
        // class does not call getHistoryTypeLabel, so that label is not added here.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalTasksAndApprovalsSavedSearchChangedEvent(GlobalTasksAndApprovalsSavedSearchChangedEvent event) {
        // Task and approval edits are compared with the import flag false, like all other
        // non-import edits.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalTasksAndApprovalsSavedSearchDeletedEvent(GlobalTasksAndApprovalsSavedSearchDeletedEvent event) {
        // The deleted message is built from event.getSavedSearch().getName(), so the event must
        // still carry the saved search after deletion.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Tasks And Approvals Saved Search

    @Override
    public void onPersonalTasksAndApprovalsSavedSearchCreatedEvent(PersonalTasksAndApprovalsSavedSearchCreatedEvent event) {
        // Personal task and approval creations add nothing beyond the shared creation path.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalTasksAndApprovalsSavedSearchChangedEvent(PersonalTasksAndApprovalsSavedSearchChangedEvent event) {
        // The comparison is handed both the previous and current saved search objects exactly as
        // the event supplies them.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalTasksAndApprovalsSavedSearchDeletedEvent(PersonalTasksAndApprovalsSavedSearchDeletedEvent event) {
        // Same name-only deletion path as the global task and approval callback.
        generateSavedSearchDeletedMessage(event);
    }

    // Global All Documents Saved Search

    @Override
    public void onGlobalAllDocumentsSavedSearchCreatedEvent(GlobalAllDocumentsSavedSearchCreatedEvent event) {
        // The switch maps every_doc_type_search to All Documents. These callbacks add nothing
        // document-specific to the shared path.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalAllDocumentsSavedSearchChangedEvent(GlobalAllDocumentsSavedSearchChangedEvent event) {
        // Global all-document edits follow the ordinary comparison path; imports of document
        // searches use the separate callbacks further down.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalAllDocumentsSavedSearchDeletedEvent(GlobalAllDocumentsSavedSearchDeletedEvent event) {
        // Deletion of a global all-documents search records only its name.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal All Documents Saved Search

    @Override
    public void onPersonalAllDocumentsSavedSearchCreatedEvent(PersonalAllDocumentsSavedSearchCreatedEvent event) {
        // A personal all-documents creation without a source name produces just the generic
        // created text.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalAllDocumentsSavedSearchChangedEvent(PersonalAllDocumentsSavedSearchChangedEvent event) {
        // Even if old and new are identical, the pair is still handed to the comparison, which
        // decides what to write.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalAllDocumentsSavedSearchDeletedEvent(PersonalAllDocumentsSavedSearchDeletedEvent event) {
        // The generic deleted text carries no scope wording from this class.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Other Documents Saved Search

    @Override
    public void onGlobalOtherDocumentsSavedSearchCreatedEvent(GlobalOtherDocumentsSavedSearchCreatedEvent event) {
        // Other-document searches share the generic creation text; the switch keeps a dedicated
        // Other Documents label for their code.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalOtherDocumentsSavedSearchChangedEvent(GlobalOtherDocumentsSavedSearchChangedEvent event) {
        // The edit is described by SavedSearchHistoryComparison, not by any code in this class.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalOtherDocumentsSavedSearchDeletedEvent(GlobalOtherDocumentsSavedSearchDeletedEvent event) {
        // Global other-document deletions go through the same name-only helper.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Other Documents Saved Search

    @Override
    public void onPersonalOtherDocumentsSavedSearchCreatedEvent(PersonalOtherDocumentsSavedSearchCreatedEvent event) {
        // Personal other-document creations add the based-on line only when a source name is
        // present.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalOtherDocumentsSavedSearchChangedEvent(PersonalOtherDocumentsSavedSearchChangedEvent event) {
        // The comparison's last argument is false for this callback, as for every non-import
        // change.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalOtherDocumentsSavedSearchDeletedEvent(PersonalOtherDocumentsSavedSearchDeletedEvent event) {
        // Deleted callbacks take the base SavedSearchEvent path and never read an old version.
        generateSavedSearchDeletedMessage(event);
    }

    // Global ACAD Design Documents Saved Search

    @Override
    public void onGlobalACADDesignDocumentsSavedSearchCreatedEvent(GlobalACADDesignDocumentsSavedSearchCreatedEvent event) {
        // Global ArtiosCAD-style document searches are recorded through the same shared creation
        // call as every other kind shown here.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalACADDesignDocumentsSavedSearchChangedEvent(GlobalACADDesignDocumentsSavedSearchChangedEvent event) {
        // Global design-document edits use the shared comparison with the import flag false.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalACADDesignDocumentsSavedSearchDeletedEvent(GlobalACADDesignDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion entry for this kind as well.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal ACAD Design Documents Saved Search

    @Override
    public void onPersonalACADDesignDocumentsSavedSearchCreatedEvent(PersonalACADDesignDocumentsSavedSearchCreatedEvent event) {
        // The event is passed as a plain SavedSearchEvent; the subtype only decides which callback
        // runs.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalACADDesignDocumentsSavedSearchChangedEvent(PersonalACADDesignDocumentsSavedSearchChangedEvent event) {
        // Personal design-document edits are compared exactly like global ones.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalACADDesignDocumentsSavedSearchDeletedEvent(PersonalACADDesignDocumentsSavedSearchDeletedEvent event) {
        // No name lookups happen on deletion; the saved search name is used as given.
        generateSavedSearchDeletedMessage(event);
    }

    // Global ACAD MFG Documents Saved Search

    @Override
    public void onGlobalACADMFGDocumentsSavedSearchCreatedEvent(GlobalACADMFGDocumentsSavedSearchCreatedEvent event) {
        // Global manufacturing-document creations take the shared path without extra detail.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalACADMFGDocumentsSavedSearchChangedEvent(GlobalACADMFGDocumentsSavedSearchChangedEvent event) {
        // Only the comparison object reads the old and new versions here; this class reads nothing
        // from them itself.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalACADMFGDocumentsSavedSearchDeletedEvent(GlobalACADMFGDocumentsSavedSearchDeletedEvent event) {
        // Deletion text depends solely on the saved search name.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal ACAD MFG Documents Saved Search

    @Override
    public void onPersonalACADMFGDocumentsSavedSearchCreatedEvent(PersonalACADMFGDocumentsSavedSearchCreatedEvent event) {
        // Personal manufacturing-document creations are formatted identically to global ones in
        // this class.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalACADMFGDocumentsSavedSearchChangedEvent(PersonalACADMFGDocumentsSavedSearchChangedEvent event) {
        // The change is described by the comparison built lazily inside compareWithinTransaction.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalACADMFGDocumentsSavedSearchDeletedEvent(PersonalACADMFGDocumentsSavedSearchDeletedEvent event) {
        // Same deletion helper, so renaming its wording affects all kinds at once.
        generateSavedSearchDeletedMessage(event);
    }

    // Global ACAD 3D Documents Saved Search

    @Override
    public void onGlobalACAD3DDocumentsSavedSearchCreatedEvent(GlobalACAD3DDocumentsSavedSearchCreatedEvent event) {
        // Global 3D-document creations are recorded with the generic created text and an optional
        // source line.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalACAD3DDocumentsSavedSearchChangedEvent(GlobalACAD3DDocumentsSavedSearchChangedEvent event) {
        // The comparison receives the same three inputs as every other non-import change: source
        // name, old saved search and new saved search.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalACAD3DDocumentsSavedSearchDeletedEvent(GlobalACAD3DDocumentsSavedSearchDeletedEvent event) {
        // Deleted 3D-document searches are logged by name only.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal ACAD 3D Documents Saved Search

    @Override
    public void onPersonalACAD3DDocumentsSavedSearchCreatedEvent(PersonalACAD3DDocumentsSavedSearchCreatedEvent event) {
        // No per-kind detail is added for personal 3D-document creations.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalACAD3DDocumentsSavedSearchChangedEvent(PersonalACAD3DDocumentsSavedSearchChangedEvent event) {
        // Personal 3D-document edits share the non-import comparison path.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalACAD3DDocumentsSavedSearchDeletedEvent(PersonalACAD3DDocumentsSavedSearchDeletedEvent event) {
        // The shared deletion helper reads the name when its lambda runs.
        generateSavedSearchDeletedMessage(event);
    }

    // Global ACAD Canvas Documents Saved Search

    @Override
    public void onGlobalACADCanvasDocumentsSavedSearchCreatedEvent(GlobalACADCanvasDocumentsSavedSearchCreatedEvent event) {
        // Global canvas-document creations rely on the event to carry the source saved search name
        // used for the based-on line.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalACADCanvasDocumentsSavedSearchChangedEvent(GlobalACADCanvasDocumentsSavedSearchChangedEvent event) {
        // Canvas-document edits reuse the shared comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalACADCanvasDocumentsSavedSearchDeletedEvent(GlobalACADCanvasDocumentsSavedSearchDeletedEvent event) {
        // Deletion entry for global canvas-document searches, name only.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal ACAD Canvas Documents Saved Search

    @Override
    public void onPersonalACADCanvasDocumentsSavedSearchCreatedEvent(PersonalACADCanvasDocumentsSavedSearchCreatedEvent event) {
        // Personal canvas-document creations follow the same creation path.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalACADCanvasDocumentsSavedSearchChangedEvent(PersonalACADCanvasDocumentsSavedSearchChangedEvent event) {
        // The import flag stays false because this is not an import event.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalACADCanvasDocumentsSavedSearchDeletedEvent(PersonalACADCanvasDocumentsSavedSearchDeletedEvent event) {
        // Personal canvas-document deletions use the name-only helper.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Cape Documents Saved Search

    @Override
    public void onGlobalCapeDocumentsSavedSearchCreatedEvent(GlobalCapeDocumentsSavedSearchCreatedEvent event) {
        // Cape-document searches share the generic creation text; getSearchTypeString lists a Cape
        // Documents label for their code.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalCapeDocumentsSavedSearchChangedEvent(GlobalCapeDocumentsSavedSearchChangedEvent event) {
        // Global Cape-document edits are compared like every other kind.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalCapeDocumentsSavedSearchDeletedEvent(GlobalCapeDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion for global Cape-document searches.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Cape Documents Saved Search

    @Override
    public void onPersonalCapeDocumentsSavedSearchCreatedEvent(PersonalCapeDocumentsSavedSearchCreatedEvent event) {
        // Personal Cape-document creations add nothing beyond the shared path.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalCapeDocumentsSavedSearchChangedEvent(PersonalCapeDocumentsSavedSearchChangedEvent event) {
        // Personal Cape-document edits pass through the shared comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalCapeDocumentsSavedSearchDeletedEvent(PersonalCapeDocumentsSavedSearchDeletedEvent event) {
        // Same deletion text as every other deleted callback.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Graphic Documents Saved Search

    @Override
    public void onGlobalGraphicDocumentsSavedSearchCreatedEvent(GlobalGraphicDocumentsSavedSearchCreatedEvent event) {
        // The switch maps graphic_doc_type_search to Graphic File Documents. Creation text here is
        // generic.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalGraphicDocumentsSavedSearchChangedEvent(GlobalGraphicDocumentsSavedSearchChangedEvent event) {
        // Global graphic-document edits use the non-import comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalGraphicDocumentsSavedSearchDeletedEvent(GlobalGraphicDocumentsSavedSearchDeletedEvent event) {
        // Deletion records only the saved search name.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Graphic Documents Saved Search

    @Override
    public void onPersonalGraphicDocumentsSavedSearchCreatedEvent(PersonalGraphicDocumentsSavedSearchCreatedEvent event) {
        // Personal graphic-document creations include the based-on line only when a source is
        // named.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalGraphicDocumentsSavedSearchChangedEvent(PersonalGraphicDocumentsSavedSearchChangedEvent event) {
        // The old saved search comes from the changed event and is required by the comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalGraphicDocumentsSavedSearchDeletedEvent(PersonalGraphicDocumentsSavedSearchDeletedEvent event) {
        // Personal graphic-document deletions go through the shared helper.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Image Documents Saved Search

    @Override
    public void onGlobalImageDocumentsSavedSearchCreatedEvent(GlobalImageDocumentsSavedSearchCreatedEvent event) {
        // Image-document creations use the shared creation call unchanged.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalImageDocumentsSavedSearchChangedEvent(GlobalImageDocumentsSavedSearchChangedEvent event) {
        // Global image-document edits are compared with the import flag false.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalImageDocumentsSavedSearchDeletedEvent(GlobalImageDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion entry.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Image Documents Saved Search

    @Override
    public void onPersonalImageDocumentsSavedSearchCreatedEvent(PersonalImageDocumentsSavedSearchCreatedEvent event) {
        // Personal image-document creations behave like global ones here.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalImageDocumentsSavedSearchChangedEvent(PersonalImageDocumentsSavedSearchChangedEvent event) {
        // Shared comparison path for personal image-document edits.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalImageDocumentsSavedSearchDeletedEvent(PersonalImageDocumentsSavedSearchDeletedEvent event) {
        // The shared deletion helper handles personal image-document searches too.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Page List Documents Saved Search

    @Override
    public void onGlobalPageListDocumentsSavedSearchCreatedEvent(GlobalPageListDocumentsSavedSearchCreatedEvent event) {
        // Page-list-document creations take the shared creation path.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalPageListDocumentsSavedSearchChangedEvent(GlobalPageListDocumentsSavedSearchChangedEvent event) {
        // Global page-list edits use the shared non-import comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalPageListDocumentsSavedSearchDeletedEvent(GlobalPageListDocumentsSavedSearchDeletedEvent event) {
        // Deletion uses the name only.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Page List Documents Saved Search

    @Override
    public void onPersonalPageListDocumentsSavedSearchCreatedEvent(PersonalPageListDocumentsSavedSearchCreatedEvent event) {
        // Personal page-list creations get the optional based-on line from appendSSCreatedDetails.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalPageListDocumentsSavedSearchChangedEvent(PersonalPageListDocumentsSavedSearchChangedEvent event) {
        // Personal page-list edits are compared like the global ones.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalPageListDocumentsSavedSearchDeletedEvent(PersonalPageListDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion for personal page-list searches.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Collada Documents Saved Search

    @Override
    public void onGlobalColladaDocumentsSavedSearchCreatedEvent(GlobalColladaDocumentsSavedSearchCreatedEvent event) {
        // Collada-document creations are recorded with the generic created text.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalColladaDocumentsSavedSearchChangedEvent(GlobalColladaDocumentsSavedSearchChangedEvent event) {
        // Global Collada edits go to the shared comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalColladaDocumentsSavedSearchDeletedEvent(GlobalColladaDocumentsSavedSearchDeletedEvent event) {
        // Same deletion helper as the other kinds.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Collada Documents Saved Search

    @Override
    public void onPersonalColladaDocumentsSavedSearchCreatedEvent(PersonalColladaDocumentsSavedSearchCreatedEvent event) {
        // Personal Collada creations add nothing kind-specific.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalColladaDocumentsSavedSearchChangedEvent(PersonalColladaDocumentsSavedSearchChangedEvent event) {
        // Personal Collada edits use the non-import comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalColladaDocumentsSavedSearchDeletedEvent(PersonalColladaDocumentsSavedSearchDeletedEvent event) {
        // The deleted entry for personal Collada searches is name only.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Chili Documents Saved Search

    @Override
    public void onGlobalChiliDocumentsSavedSearchCreatedEvent(GlobalChiliDocumentsSavedSearchCreatedEvent event) {
        // CHILI-package-document creations take the shared path; the switch gives their code the
        // label CHILI Package Documents.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalChiliDocumentsSavedSearchChangedEvent(GlobalChiliDocumentsSavedSearchChangedEvent event) {
        // Global CHILI-package edits are compared with the flag false.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalChiliDocumentsSavedSearchDeletedEvent(GlobalChiliDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Chili Documents Saved Search

    @Override
    public void onPersonalChiliDocumentsSavedSearchCreatedEvent(PersonalChiliDocumentsSavedSearchCreatedEvent event) {
        // Personal CHILI-package creations are handled the same way as global ones.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalChiliDocumentsSavedSearchChangedEvent(PersonalChiliDocumentsSavedSearchChangedEvent event) {
        // Shared comparison for personal CHILI-package edits.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalChiliDocumentsSavedSearchDeletedEvent(PersonalChiliDocumentsSavedSearchDeletedEvent event) {
        // The shared deletion helper covers personal CHILI-package searches.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Text Documents Saved Search

    @Override
    public void onGlobalTextContentDocumentsSavedSearchCreatedEvent(GlobalTextContentDocumentsSavedSearchCreatedEvent event) {
        // The switch maps text_doc_type_search to Text Content Documents. Creation text here stays
        // generic.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalTextContentDocumentsSavedSearchChangedEvent(GlobalTextContentDocumentsSavedSearchChangedEvent event) {
        // Global text-content edits use the shared comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalTextContentDocumentsSavedSearchDeletedEvent(GlobalTextContentDocumentsSavedSearchDeletedEvent event) {
        // Deletion records only the name.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Text Documents Saved Search

    @Override
    public void onPersonalTextContentDocumentsSavedSearchCreatedEvent(PersonalTextContentDocumentsSavedSearchCreatedEvent event) {
        // Personal text-content creations take the shared path.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalTextContentDocumentsSavedSearchChangedEvent(PersonalTextContentDocumentsSavedSearchChangedEvent event) {
        // Personal text-content edits are compared like the rest.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalTextContentDocumentsSavedSearchDeletedEvent(PersonalTextContentDocumentsSavedSearchDeletedEvent event) {
        // Same name-only deletion.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Component Documents Saved Search

    @Override
    public void onGlobalComponentDocumentsSavedSearchCreatedEvent(GlobalComponentDocumentsSavedSearchCreatedEvent event) {
        // Component-document creations use the generic created text plus an optional source line.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalComponentDocumentsSavedSearchChangedEvent(GlobalComponentDocumentsSavedSearchChangedEvent event) {
        // Global component-document edits go to the shared comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalComponentDocumentsSavedSearchDeletedEvent(GlobalComponentDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion for global component-document searches.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Component Documents Saved Search

    @Override
    public void onPersonalComponentDocumentsSavedSearchCreatedEvent(PersonalComponentDocumentsSavedSearchCreatedEvent event) {
        // Personal component-document creations add nothing kind-specific.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalComponentDocumentsSavedSearchChangedEvent(PersonalComponentDocumentsSavedSearchChangedEvent event) {
        // Non-import comparison for personal component-document edits.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalComponentDocumentsSavedSearchDeletedEvent(PersonalComponentDocumentsSavedSearchDeletedEvent event) {
        // Shared deletion helper.
        generateSavedSearchDeletedMessage(event);
    }

    // Global Structured Content Documents Saved Search

    @Override
    public void onGlobalStructuredContentDocumentsSavedSearchCreatedEvent(GlobalStructuredContentDocumentsSavedSearchCreatedEvent event) {
        // Structured-content creations follow the shared creation path.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalStructuredContentDocumentsSavedSearchChangedEvent(GlobalStructuredContentDocumentsSavedSearchChangedEvent event) {
        // Global structured-content edits are compared with the import flag false.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalStructuredContentDocumentsSavedSearchDeletedEvent(GlobalStructuredContentDocumentsSavedSearchDeletedEvent event) {
        // Deletion uses the saved search name only.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Structured Content Documents Saved Search

    @Override
    public void onPersonalStructuredContentDocumentsSavedSearchCreatedEvent(PersonalStructuredContentDocumentsSavedSearchCreatedEvent event) {
        // Personal structured-content creations behave like global ones.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalStructuredContentDocumentsSavedSearchChangedEvent(PersonalStructuredContentDocumentsSavedSearchChangedEvent event) {
        // Shared comparison for personal structured-content edits.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalStructuredContentDocumentsSavedSearchDeletedEvent(PersonalStructuredContentDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion entry.
        generateSavedSearchDeletedMessage(event);
    }

    // Global InDesign Documents Saved Search

    @Override
    public void onGlobalInDesignDocumentsSavedSearchCreatedEvent(GlobalInDesignDocumentsSavedSearchCreatedEvent event) {
        // InDesign-document creations use the generic created text.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onGlobalInDesignDocumentsSavedSearchChangedEvent(GlobalInDesignDocumentsSavedSearchChangedEvent event) {
        // Global InDesign edits go through the shared comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onGlobalInDesignDocumentsSavedSearchDeletedEvent(GlobalInDesignDocumentsSavedSearchDeletedEvent event) {
        // Name-only deletion for global InDesign searches.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal InDesign Documents Saved Search

    @Override
    public void onPersonalInDesignDocumentsSavedSearchCreatedEvent(PersonalInDesignDocumentsSavedSearchCreatedEvent event) {
        // Personal InDesign creations take the same path as global ones.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalInDesignDocumentsSavedSearchChangedEvent(PersonalInDesignDocumentsSavedSearchChangedEvent event) {
        // Personal InDesign edits use the non-import comparison.
        generateSavedSearchChangedMessage(event);
    }

    @Override
    public void onPersonalInDesignDocumentsSavedSearchDeletedEvent(PersonalInDesignDocumentsSavedSearchDeletedEvent event) {
        // Shared deletion helper for personal InDesign searches.
        generateSavedSearchDeletedMessage(event);
    }

    /**
     * Writes one custom entry for a visibility edit, built inside the consumer given to
     * util.getCustomMessage. The headline is the type label and the quoted name, followed by one
     * of four endings chosen from the sizes of the old, added and removed lists. After it comes
     * one line per added item and then one per removed item, each resolved to group, company or
     * location names through the lookups that use ctx.
     */
    @Override
    public void onSavedSearchVisibilityChangedEvent(SavedSearchVisibilityChangedEvent event) {
        // Captured once outside the lambda; its name goes in double quotes right after the label.
        SavedSearch savedSearch = event.getSavedSearch();
        executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
            List<SavedSearchVisibility> oldItems = event.getOldList();
            List<SavedSearchVisibility> addedItems = event.getItemsAdded();
            List<SavedSearchVisibility> removedItems = event.getItemsRemoved();
            // Any NullPointerException from the lists would surface here or below, since the three
            // lists are used without null checks.
            hsb.append(getHistoryTypeLabel(event)).append(" \"").append(savedSearch.getName()).append("\"");

            // When nothing was added or removed the save changed nothing. For example, old 3,
            // added 0, removed 0 falls to the final else, which writes visibility was saved
            // without making changes.
            if (addedItems.size() + removedItems.size() > 0) {
                // An empty old list that gains items is reported as a move to a restricted list.
                // For example, old 0, added 2 gives visibility was changed to selected Groups and
                // Companies. When the event reports a system change, the wording becomes was
                // automatically changed by the system.
                if (oldItems.size() == 0 && addedItems.size() > 0) {
                    hsb.append(" visibility ");
                    if (event.isChangedBySystem()) {
                        hsb.append("was automatically changed by the system");
                    } else {
                        hsb.append("was changed");
                    }
                    hsb.append(" to selected Groups and Companies");
                } else if (oldItems.size() - removedItems.size() + addedItems.size() == 0) {
                    hsb.append(" visibility was changed to all");
                } else {
                    // Any other mix ends without naming a target, e.g. old 2, added 1, removed 0,
                    // which leaves 3 items, writes only visibility was changed.
                    hsb.append(" visibility ");
                    if (event.isChangedBySystem()) {
                        hsb.append("was automatically changed by the system");
                    } else {
                        hsb.append("was changed");
                    }
                }
                // Each added item is classified in order. An ID-format group ID gives a group
                // line. Failing that, an ID-format location ID gives a company-at-location line.
                // Otherwise the company is reported for all locations. The continue statements
                // make sure one item produces exactly one line.
                for (SavedSearchVisibility addedItem : addedItems) {
                    String groupID = addedItem.getGroupID();
                    // The group test comes first, so an item with a valid group ID is reported
                    // only as a group, whatever its company fields hold.
                    if (IdGenerator.isIDFormat(groupID)) {
                        String groupName = getGroupName(ctx, groupID);
                        hsb.addNewLineWithDash().append("Group \"").append(groupName).append("\" was added to the visibility list");
                        continue;
                    }
                    String companyID = addedItem.getCompanyID();
                    String locationID = addedItem.getLocationID();
                    // The location is tested only after the group test fails. The company and
                    // location names are each looked up, with each falling back to its ID, giving
                    // lines like Company "C (L)" was added to the visibility list.
                    if (IdGenerator.isIDFormat(locationID)) {
                        String companyName = getCompanyName(ctx, companyID);
                        String locationName = getLocationName(ctx, locationID);
                        hsb.addNewLineWithDash().append("Company \"").append(companyName).append(" (" + locationName + ")\" was added to the visibility list");
                        continue;
                    }
                    // An item with neither an ID-format group ID nor an ID-format location ID is
                    // read as the whole company and labelled All Locations.
                    String companyName = getCompanyName(ctx, companyID);
                    hsb.addNewLineWithDash().append("Company \"").append(companyName).append(" (All Locations)\" was added to the visibility list");
                }

                // Removals use the same three-way classification and lookups as additions, with
                // removed-from wording. They are always listed after every addition.
                for (SavedSearchVisibility removedItem : removedItems) {
                    String groupID = removedItem.getGroupID();
                    if (IdGenerator.isIDFormat(groupID)) {
                        String groupName = getGroupName(ctx, groupID);
                        hsb.addNewLineWithDash().append("Group \"").append(groupName).append("\" was removed from the visibility list");
                        continue;
                    }
                    String companyID = removedItem.getCompanyID();
                    String locationID = removedItem.getLocationID();
                    // As with additions, a removed item needs a group or location ID that passes
                    // isIDFormat to be shown as a group or as a single location.
                    if (IdGenerator.isIDFormat(locationID)) {
                        String companyName = getCompanyName(ctx, companyID);
                        String locationName = getLocationName(ctx, locationID);
                        hsb.addNewLineWithDash().append("Company \"").append(companyName).append(" (" + locationName + ")\" was removed from the visibility list");
                        continue;
                    }
                    String companyName = getCompanyName(ctx, companyID);
                    hsb.addNewLineWithDash().append("Company \"").append(companyName).append(" (All Locations)\" was removed from the visibility list");
                }
            } else {
                // Reached only when both the added and removed lists are empty, whatever the size
                // of the old list.
                hsb.append(" visibility was saved without making changes");
            }
        }));
    }

    /**
     * Mirrors generateSavedSearchCreatedMessage but asks util for the created-by-import text; the
     * same appendSSCreatedDetails call adds the based-on line when a source name is present.
     * Despite its name, the callback accepts any SavedSearchCreatedByImportEvent.
     */
    @Override
    public void onDocumentsSavedSearchCreatedByImportEvent(SavedSearchCreatedByImportEvent event) {
        // The saved search name is read inside the lambda here, not captured beforehand as in the
        // normal creation path.
        executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedByImportString(event.getSavedSearch().getName(), hsb -> appendSSCreatedDetails(hsb, event.getSourceSavedSearchName())));
    }

    /**
     * Import changes build the same SavedSearchHistoryComparison as ordinary edits, with the final
     * argument true instead of false. The source name and both saved search versions are read from
     * the event inside the lambda, which ignores ctx.
     */
    @Override
    public void onDocumentsSavedSearchChangedByImportEvent(SavedSearchChangedByImportEvent savedSearchChangedByImportEvent) {
        compareWithinTransaction(savedSearchChangedByImportEvent, ctx -> new SavedSearchHistoryComparison(savedSearchChangedByImportEvent.getSourceSavedSearchName(), savedSearchChangedByImportEvent.getOldSavedSearch(), savedSearchChangedByImportEvent.getSavedSearch(), true));
    }


    // Global Users Saved Search

    @Override
    public void onGlobalUsersSavedSearchCreatedEvent(GlobalUsersSavedSearchCreatedEvent event) {
        // Global user-search creations take the shared creation path; the switch maps user_search
        // to Users.
        generateSavedSearchCreatedMessage(event);
    }

    /**
     * The longer parameter name here makes no difference; the event still goes to the shared
     * changed generator.
     */
    @Override
    public void onGlobalUsersSavedSearchChangedEvent(GlobalUsersSavedSearchChangedEvent globalUsersSavedSearchChangedEvent) {
        generateSavedSearchChangedMessage(globalUsersSavedSearchChangedEvent);
    }

    @Override
    public void onGlobalUsersSavedSearchDeletedEvent(GlobalUsersSavedSearchDeletedEvent event) {
        // Name-only deletion for global user searches.
        generateSavedSearchDeletedMessage(event);
    }

    // Personal Users Saved Search

    @Override
    public void onPersonalUsersSavedSearchCreatedEvent(PersonalUsersSavedSearchCreatedEvent event) {
        // Personal user-search creations add the based-on line only when a source name is present.
        generateSavedSearchCreatedMessage(event);
    }

    @Override
    public void onPersonalUsersSavedSearchChangedEvent(PersonalUsersSavedSearchChangedEvent personalUsersSavedSearchChangedEvent) {
        // Personal user-search edits use the non-import comparison, like the global ones.
        generateSavedSearchChangedMessage(personalUsersSavedSearchChangedEvent);
    }

    @Override
    public void onPersonalUsersSavedSearchDeletedEvent(PersonalUsersSavedSearchDeletedEvent event) {
        // Shared deletion helper for personal user searches, keyed only by the saved search name.
        generateSavedSearchDeletedMessage(event);
    }

}
