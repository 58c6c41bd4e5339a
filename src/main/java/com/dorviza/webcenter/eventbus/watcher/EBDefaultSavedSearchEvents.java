/*
 * Gives every handler of EBAllSavedSearchEvents an empty default, so a listener implements this
 * interface and overrides only the saved search events it reacts to. Handlers come in groups of
 * created, changed and deleted, one group per scope (global or personal) for projects, for tasks
 * and approvals, for each of sixteen document kinds, and for users, plus one visibility handler
 * and two import handlers. The defaults keep no state and never read their argument, so an event
 * that reaches a handler left as is has no effect for that listener. If EBAllSavedSearchEvents
 * gains a handler with no default here, each concrete implementor that lacks it stops compiling.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchCreatedByImportEvent;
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

/** Default implementation of EBAllSavedSearchEvents. All methods are empty; inheritors override the ones they need. */
public interface EBDefaultSavedSearchEvents extends EBAllSavedSearchEvents {

    @Override
    default void onGlobalProjectsSavedSearchCreatedEvent(GlobalProjectsSavedSearchCreatedEvent goe) {
    }

    /**
     * Changed has its own event type and handler, apart from created, so a listener that tracks
     * edits as well as creations overrides both methods.
     */
    @Override
    default void onGlobalProjectsSavedSearchChangedEvent(GlobalProjectsSavedSearchChangedEvent goe) {
    }

    /**
     * An override replaces this body entirely; calling EBDefaultSavedSearchEvents.super on it does
     * nothing, so there is no base behavior to keep.
     */
    @Override
    default void onGlobalProjectsSavedSearchDeletedEvent(GlobalProjectsSavedSearchDeletedEvent goe) {
    }

    /**
     * The personal project handlers take the event types from the project.personal package, with
     * names and types that differ from the global ones, so each scope is overridden on its own.
     */
    @Override
    default void onPersonalProjectsSavedSearchCreatedEvent(PersonalProjectsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalProjectsSavedSearchChangedEvent(PersonalProjectsSavedSearchChangedEvent goe) {
    }

    /**
     * Left as is, a personal project search deletion does nothing for this listener, even when the
     * argument is null, because the body never reads it.
     */
    @Override
    default void onPersonalProjectsSavedSearchDeletedEvent(PersonalProjectsSavedSearchDeletedEvent goe) {
    }

    /**
     * Tasks and approvals searches follow the same pattern as projects: global and personal
     * scopes, each with created, changed and deleted, with event types from the tasksandapprovals
     * packages.
     */
    @Override
    default void onGlobalTasksAndApprovalsSavedSearchCreatedEvent(GlobalTasksAndApprovalsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalTasksAndApprovalsSavedSearchChangedEvent(GlobalTasksAndApprovalsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalTasksAndApprovalsSavedSearchDeletedEvent(GlobalTasksAndApprovalsSavedSearchDeletedEvent goe) {
    }

    /**
     * Personal tasks and approvals handlers; overriding only the global ones above leaves these
     * events without effect for the listener.
     */
    @Override
    default void onPersonalTasksAndApprovalsSavedSearchCreatedEvent(PersonalTasksAndApprovalsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalTasksAndApprovalsSavedSearchChangedEvent(PersonalTasksAndApprovalsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalTasksAndApprovalsSavedSearchDeletedEvent(PersonalTasksAndApprovalsSavedSearchDeletedEvent goe) {
    }

    /**
     * Document searches start here, with one group of six handlers per document kind; All is its
     * own kind, with its own event types, and nothing in this interface links it to the per-kind
     * handlers that follow.
     */
    @Override
    default void onGlobalAllDocumentsSavedSearchCreatedEvent(GlobalAllDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalAllDocumentsSavedSearchChangedEvent(GlobalAllDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalAllDocumentsSavedSearchDeletedEvent(GlobalAllDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalAllDocumentsSavedSearchCreatedEvent(PersonalAllDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalAllDocumentsSavedSearchChangedEvent(PersonalAllDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalAllDocumentsSavedSearchDeletedEvent(PersonalAllDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Other document searches form a separate group, so overriding the All handlers above does not
     * make a listener react to these events.
     */
    @Override
    default void onGlobalOtherDocumentsSavedSearchCreatedEvent(GlobalOtherDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalOtherDocumentsSavedSearchChangedEvent(GlobalOtherDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalOtherDocumentsSavedSearchDeletedEvent(GlobalOtherDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalOtherDocumentsSavedSearchCreatedEvent(PersonalOtherDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalOtherDocumentsSavedSearchChangedEvent(PersonalOtherDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalOtherDocumentsSavedSearchDeletedEvent(PersonalOtherDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Four ACAD kinds follow (Design, MFG, 3D and Canvas), each with its own six handlers;
     * overriding one ACAD kind covers none of the others.
     */
    @Override
    default void onGlobalACADDesignDocumentsSavedSearchCreatedEvent(GlobalACADDesignDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalACADDesignDocumentsSavedSearchChangedEvent(GlobalACADDesignDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalACADDesignDocumentsSavedSearchDeletedEvent(GlobalACADDesignDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalACADDesignDocumentsSavedSearchCreatedEvent(PersonalACADDesignDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalACADDesignDocumentsSavedSearchChangedEvent(PersonalACADDesignDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalACADDesignDocumentsSavedSearchDeletedEvent(PersonalACADDesignDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * ACAD MFG document searches, global then personal, as in the groups above.
     */
    @Override
    default void onGlobalACADMFGDocumentsSavedSearchCreatedEvent(GlobalACADMFGDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalACADMFGDocumentsSavedSearchChangedEvent(GlobalACADMFGDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalACADMFGDocumentsSavedSearchDeletedEvent(GlobalACADMFGDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalACADMFGDocumentsSavedSearchCreatedEvent(PersonalACADMFGDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalACADMFGDocumentsSavedSearchChangedEvent(PersonalACADMFGDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalACADMFGDocumentsSavedSearchDeletedEvent(PersonalACADMFGDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * ACAD 3D document searches; their event types come from the same documents.global and
     * documents.personal packages as every other kind.
     */
    @Override
    default void onGlobalACAD3DDocumentsSavedSearchCreatedEvent(GlobalACAD3DDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalACAD3DDocumentsSavedSearchChangedEvent(GlobalACAD3DDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalACAD3DDocumentsSavedSearchDeletedEvent(GlobalACAD3DDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalACAD3DDocumentsSavedSearchCreatedEvent(PersonalACAD3DDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalACAD3DDocumentsSavedSearchChangedEvent(PersonalACAD3DDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalACAD3DDocumentsSavedSearchDeletedEvent(PersonalACAD3DDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * ACAD Canvas document searches, the last of the four ACAD groups.
     */
    @Override
    default void onGlobalACADCanvasDocumentsSavedSearchCreatedEvent(GlobalACADCanvasDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalACADCanvasDocumentsSavedSearchChangedEvent(GlobalACADCanvasDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalACADCanvasDocumentsSavedSearchDeletedEvent(GlobalACADCanvasDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalACADCanvasDocumentsSavedSearchCreatedEvent(PersonalACADCanvasDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalACADCanvasDocumentsSavedSearchChangedEvent(PersonalACADCanvasDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalACADCanvasDocumentsSavedSearchDeletedEvent(PersonalACADCanvasDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Cape document searches; the same created, changed and deleted split applies, so reacting to
     * all three means three overrides per scope.
     */
    @Override
    default void onGlobalCapeDocumentsSavedSearchCreatedEvent(GlobalCapeDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalCapeDocumentsSavedSearchChangedEvent(GlobalCapeDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalCapeDocumentsSavedSearchDeletedEvent(GlobalCapeDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalCapeDocumentsSavedSearchCreatedEvent(PersonalCapeDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalCapeDocumentsSavedSearchChangedEvent(PersonalCapeDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalCapeDocumentsSavedSearchDeletedEvent(PersonalCapeDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Graphic document searches, global then personal.
     */
    @Override
    default void onGlobalGraphicDocumentsSavedSearchCreatedEvent(GlobalGraphicDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalGraphicDocumentsSavedSearchChangedEvent(GlobalGraphicDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalGraphicDocumentsSavedSearchDeletedEvent(GlobalGraphicDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalGraphicDocumentsSavedSearchCreatedEvent(PersonalGraphicDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalGraphicDocumentsSavedSearchChangedEvent(PersonalGraphicDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalGraphicDocumentsSavedSearchDeletedEvent(PersonalGraphicDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Image document searches; a listener for both Graphic and Image searches overrides both
     * groups, since their handlers and event types differ.
     */
    @Override
    default void onGlobalImageDocumentsSavedSearchCreatedEvent(GlobalImageDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalImageDocumentsSavedSearchChangedEvent(GlobalImageDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalImageDocumentsSavedSearchDeletedEvent(GlobalImageDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalImageDocumentsSavedSearchCreatedEvent(PersonalImageDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalImageDocumentsSavedSearchChangedEvent(PersonalImageDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalImageDocumentsSavedSearchDeletedEvent(PersonalImageDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Page list document searches, global then personal.
     */
    @Override
    default void onGlobalPageListDocumentsSavedSearchCreatedEvent(GlobalPageListDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalPageListDocumentsSavedSearchChangedEvent(GlobalPageListDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalPageListDocumentsSavedSearchDeletedEvent(GlobalPageListDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalPageListDocumentsSavedSearchCreatedEvent(PersonalPageListDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalPageListDocumentsSavedSearchChangedEvent(PersonalPageListDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalPageListDocumentsSavedSearchDeletedEvent(PersonalPageListDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Collada document searches, global then personal.
     */
    @Override
    default void onGlobalColladaDocumentsSavedSearchCreatedEvent(GlobalColladaDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalColladaDocumentsSavedSearchChangedEvent(GlobalColladaDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalColladaDocumentsSavedSearchDeletedEvent(GlobalColladaDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalColladaDocumentsSavedSearchCreatedEvent(PersonalColladaDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalColladaDocumentsSavedSearchChangedEvent(PersonalColladaDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalColladaDocumentsSavedSearchDeletedEvent(PersonalColladaDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Chili document searches, global then personal.
     */
    @Override
    default void onGlobalChiliDocumentsSavedSearchCreatedEvent(GlobalChiliDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalChiliDocumentsSavedSearchChangedEvent(GlobalChiliDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalChiliDocumentsSavedSearchDeletedEvent(GlobalChiliDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalChiliDocumentsSavedSearchCreatedEvent(PersonalChiliDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalChiliDocumentsSavedSearchChangedEvent(PersonalChiliDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalChiliDocumentsSavedSearchDeletedEvent(PersonalChiliDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Text content document searches; this group is separate from Structured content further down.
     */
    @Override
    default void onGlobalTextContentDocumentsSavedSearchCreatedEvent(GlobalTextContentDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalTextContentDocumentsSavedSearchChangedEvent(GlobalTextContentDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalTextContentDocumentsSavedSearchDeletedEvent(GlobalTextContentDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalTextContentDocumentsSavedSearchCreatedEvent(PersonalTextContentDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalTextContentDocumentsSavedSearchChangedEvent(PersonalTextContentDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalTextContentDocumentsSavedSearchDeletedEvent(PersonalTextContentDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * The Component group is split: its personal deleted handler is declared after the InDesign
     * group, so when checking that a kind has all six handlers, search by name rather than by
     * position.
     */
    @Override
    default void onGlobalComponentDocumentsSavedSearchCreatedEvent(GlobalComponentDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalComponentDocumentsSavedSearchChangedEvent(GlobalComponentDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalComponentDocumentsSavedSearchDeletedEvent(GlobalComponentDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * Only created and changed for personal component searches sit here; their deleted counterpart
     * comes after the InDesign handlers.
     */
    @Override
    default void onPersonalComponentDocumentsSavedSearchCreatedEvent(PersonalComponentDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalComponentDocumentsSavedSearchChangedEvent(PersonalComponentDocumentsSavedSearchChangedEvent goe) {
    }

    /**
     * Structured content document searches; the order in which interface methods are declared has
     * no effect on which handler an event reaches.
     */
    @Override
    default void onGlobalStructuredContentDocumentsSavedSearchCreatedEvent(GlobalStructuredContentDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalStructuredContentDocumentsSavedSearchChangedEvent(GlobalStructuredContentDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalStructuredContentDocumentsSavedSearchDeletedEvent(GlobalStructuredContentDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * In this group the personal deleted handler comes before created and changed, unlike the
     * global handlers just above.
     */
    @Override
    default void onPersonalStructuredContentDocumentsSavedSearchDeletedEvent(PersonalStructuredContentDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalStructuredContentDocumentsSavedSearchCreatedEvent(PersonalStructuredContentDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalStructuredContentDocumentsSavedSearchChangedEvent(PersonalStructuredContentDocumentsSavedSearchChangedEvent goe) {
    }

    /**
     * InDesign document searches, the last document kind, global then personal.
     */
    @Override
    default void onGlobalInDesignDocumentsSavedSearchCreatedEvent(GlobalInDesignDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalInDesignDocumentsSavedSearchChangedEvent(GlobalInDesignDocumentsSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalInDesignDocumentsSavedSearchDeletedEvent(GlobalInDesignDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * As with Structured content, the personal deleted handler here precedes created and changed.
     */
    @Override
    default void onPersonalInDesignDocumentsSavedSearchDeletedEvent(PersonalInDesignDocumentsSavedSearchDeletedEvent goe) {
    }

    @Override
    default void onPersonalInDesignDocumentsSavedSearchCreatedEvent(PersonalInDesignDocumentsSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalInDesignDocumentsSavedSearchChangedEvent(PersonalInDesignDocumentsSavedSearchChangedEvent goe) {
    }

    /**
     * This personal component deleted handler completes the Component group declared further up;
     * it is kept apart from the rest of that group.
     */
    @Override
    default void onPersonalComponentDocumentsSavedSearchDeletedEvent(PersonalComponentDocumentsSavedSearchDeletedEvent goe) {
    }

    /**
     * One handler for visibility changes, with its event type in the top savedsearch package,
     * rather than one per kind and scope as above, so one override receives these events whatever
     * the search kind in the event.
     */
    @Override
    default void onSavedSearchVisibilityChangedEvent(SavedSearchVisibilityChangedEvent goe) {
    }

    /**
     * The import handlers carry Documents in their names but take SavedSearchCreatedByImportEvent
     * and SavedSearchChangedByImportEvent from the top savedsearch package, with no global or
     * personal split.
     */
    @Override
    default void onDocumentsSavedSearchCreatedByImportEvent(SavedSearchCreatedByImportEvent goe) {
    }

    /**
     * There is no deleted-by-import handler in this interface, so imports reach a listener only as
     * created or changed.
     */
    @Override
    default void onDocumentsSavedSearchChangedByImportEvent(SavedSearchChangedByImportEvent goe) {
    }

    /**
     * User searches follow the same global and personal pattern, with event types from the users
     * packages.
     */
    @Override
    default void onGlobalUsersSavedSearchCreatedEvent(GlobalUsersSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onGlobalUsersSavedSearchChangedEvent(GlobalUsersSavedSearchChangedEvent goe) {
    }

    @Override
    default void onGlobalUsersSavedSearchDeletedEvent(GlobalUsersSavedSearchDeletedEvent goe) {
    }

    /**
     * Personal user searches, the last group; like every handler here, leaving it as is ignores
     * the event.
     */
    @Override
    default void onPersonalUsersSavedSearchCreatedEvent(PersonalUsersSavedSearchCreatedEvent goe) {
    }

    @Override
    default void onPersonalUsersSavedSearchChangedEvent(PersonalUsersSavedSearchChangedEvent goe) {
    }

    @Override
    default void onPersonalUsersSavedSearchDeletedEvent(PersonalUsersSavedSearchDeletedEvent goe) {
    }
}
