/*
 * Declares one callback contract for the lifecycle of saved searches. For projects, tasks and
 * approvals, users and sixteen document categories, it has a created, a changed and a deleted
 * method, each in a global and a personal form. Three more methods cover visibility changes and
 * creation or change by import. All 117 methods are abstract, return void and take a single event
 * object, so an implementer writes a body for each and reacts only by side effect. A caller
 * holding an implementation picks the method whose name and parameter match its event; no method
 * calls another, and the interface sets no order between them.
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

/**
 * The interface has no default or static methods, so a class implementing it must define all 117
 * methods, even if most bodies are empty. Adding another abstract method here breaks the compile
 * of every existing implementer until each adds it; giving the new method a default body avoids
 * that. Every method is implicitly public and abstract. No checked exceptions are declared, so an
 * implementation cannot throw a checked exception from any of them. Each event kind has its own
 * method name rather than a shared overloaded one, so there is no single entry point that routes
 * an event by its runtime type.
 */
public interface EBAllSavedSearchEvents {
    /**
     * Project searches come first as six methods: global created, changed and deleted, then the
     * personal trio. The parameter is typed to the global creation event, so the compiler accepts
     * only that type or a subtype here. Code that should react the same way to both scopes has to
     * be called from both methods. The parameter name goe is the same in every method, so only the
     * declared type tells the events apart.
     */
    void onGlobalProjectsSavedSearchCreatedEvent(GlobalProjectsSavedSearchCreatedEvent goe);

    /**
     * The void return means an implementation cannot tell the caller whether it acted on the
     * change. A caller learns of a failure only through an unchecked exception, and the interface
     * does not say what the caller then does with it.
     */
    void onGlobalProjectsSavedSearchChangedEvent(GlobalProjectsSavedSearchChangedEvent goe);

    /**
     * Deletion has its own method, separate from creation and change, so an implementation that
     * keeps anything per search must clear it here. Nothing in the interface guarantees that a
     * created call for the same search came first.
     */
    void onGlobalProjectsSavedSearchDeletedEvent(GlobalProjectsSavedSearchDeletedEvent goe);

    /**
     * The personal project trio mirrors the global one but uses distinct event types from the
     * project.personal package. A listener that cares about every project search therefore needs
     * all six methods.
     */
    void onPersonalProjectsSavedSearchCreatedEvent(PersonalProjectsSavedSearchCreatedEvent goe);

    void onPersonalProjectsSavedSearchChangedEvent(PersonalProjectsSavedSearchChangedEvent goe);

    void onPersonalProjectsSavedSearchDeletedEvent(PersonalProjectsSavedSearchDeletedEvent goe);

    /**
     * Tasks and approvals follow the same six-method layout as projects, with event types from the
     * tasksandapprovals.global and tasksandapprovals.personal packages.
     */
    void onGlobalTasksAndApprovalsSavedSearchCreatedEvent(GlobalTasksAndApprovalsSavedSearchCreatedEvent goe);

    void onGlobalTasksAndApprovalsSavedSearchChangedEvent(GlobalTasksAndApprovalsSavedSearchChangedEvent goe);

    void onGlobalTasksAndApprovalsSavedSearchDeletedEvent(GlobalTasksAndApprovalsSavedSearchDeletedEvent goe);

    /**
     * The personal tasks-and-approvals methods are the scope counterpart of the three above and
     * take event types from a separate package, so neither trio can receive the other's events.
     */
    void onPersonalTasksAndApprovalsSavedSearchCreatedEvent(PersonalTasksAndApprovalsSavedSearchCreatedEvent goe);

    void onPersonalTasksAndApprovalsSavedSearchChangedEvent(PersonalTasksAndApprovalsSavedSearchChangedEvent goe);

    void onPersonalTasksAndApprovalsSavedSearchDeletedEvent(PersonalTasksAndApprovalsSavedSearchDeletedEvent goe);

    /**
     * Sixteen document categories follow, each with global created, changed and deleted, then the
     * personal trio. Their events come from the documents.global and documents.personal packages.
     * All is its own category with its own event types. No method here accepts events from several
     * categories at once, so a listener interested in every document search must fill in each
     * category's methods.
     */
    void onGlobalAllDocumentsSavedSearchCreatedEvent(GlobalAllDocumentsSavedSearchCreatedEvent goe);

    void onGlobalAllDocumentsSavedSearchChangedEvent(GlobalAllDocumentsSavedSearchChangedEvent goe);

    void onGlobalAllDocumentsSavedSearchDeletedEvent(GlobalAllDocumentsSavedSearchDeletedEvent goe);

    /**
     * The personal All-documents trio is declared directly after its global counterpart, the
     * layout most categories keep.
     */
    void onPersonalAllDocumentsSavedSearchCreatedEvent(PersonalAllDocumentsSavedSearchCreatedEvent goe);

    void onPersonalAllDocumentsSavedSearchChangedEvent(PersonalAllDocumentsSavedSearchChangedEvent goe);

    void onPersonalAllDocumentsSavedSearchDeletedEvent(PersonalAllDocumentsSavedSearchDeletedEvent goe);

    /**
     * The Other category has the same six methods. Its event types are distinct from the All
     * category's, so a handler written only for All does not receive these through the type
     * system.
     */
    void onGlobalOtherDocumentsSavedSearchCreatedEvent(GlobalOtherDocumentsSavedSearchCreatedEvent goe);

    void onGlobalOtherDocumentsSavedSearchChangedEvent(GlobalOtherDocumentsSavedSearchChangedEvent goe);

    void onGlobalOtherDocumentsSavedSearchDeletedEvent(GlobalOtherDocumentsSavedSearchDeletedEvent goe);

    void onPersonalOtherDocumentsSavedSearchCreatedEvent(PersonalOtherDocumentsSavedSearchCreatedEvent goe);

    void onPersonalOtherDocumentsSavedSearchChangedEvent(PersonalOtherDocumentsSavedSearchChangedEvent goe);

    void onPersonalOtherDocumentsSavedSearchDeletedEvent(PersonalOtherDocumentsSavedSearchDeletedEvent goe);

    /**
     * ACADDesign begins a run of four categories with the ACAD prefix. Each prefixed category has
     * its own six methods and event types, and none shares a handler with another.
     */
    void onGlobalACADDesignDocumentsSavedSearchCreatedEvent(GlobalACADDesignDocumentsSavedSearchCreatedEvent goe);

    void onGlobalACADDesignDocumentsSavedSearchChangedEvent(GlobalACADDesignDocumentsSavedSearchChangedEvent goe);

    void onGlobalACADDesignDocumentsSavedSearchDeletedEvent(GlobalACADDesignDocumentsSavedSearchDeletedEvent goe);

    void onPersonalACADDesignDocumentsSavedSearchCreatedEvent(PersonalACADDesignDocumentsSavedSearchCreatedEvent goe);

    void onPersonalACADDesignDocumentsSavedSearchChangedEvent(PersonalACADDesignDocumentsSavedSearchChangedEvent goe);

    void onPersonalACADDesignDocumentsSavedSearchDeletedEvent(PersonalACADDesignDocumentsSavedSearchDeletedEvent goe);

    /**
     * ACADMFG keeps the global-then-personal trio layout; only the event types differ from the
     * ACADDesign methods above.
     */
    void onGlobalACADMFGDocumentsSavedSearchCreatedEvent(GlobalACADMFGDocumentsSavedSearchCreatedEvent goe);

    void onGlobalACADMFGDocumentsSavedSearchChangedEvent(GlobalACADMFGDocumentsSavedSearchChangedEvent goe);

    void onGlobalACADMFGDocumentsSavedSearchDeletedEvent(GlobalACADMFGDocumentsSavedSearchDeletedEvent goe);

    void onPersonalACADMFGDocumentsSavedSearchCreatedEvent(PersonalACADMFGDocumentsSavedSearchCreatedEvent goe);

    void onPersonalACADMFGDocumentsSavedSearchChangedEvent(PersonalACADMFGDocumentsSavedSearchChangedEvent goe);

    void onPersonalACADMFGDocumentsSavedSearchDeletedEvent(PersonalACADMFGDocumentsSavedSearchDeletedEvent goe);

    /**
     * ACAD3D keeps the same layout. Because only the type differs, copying a neighbouring method
     * when changing an implementation needs care to keep the matching event type.
     */
    void onGlobalACAD3DDocumentsSavedSearchCreatedEvent(GlobalACAD3DDocumentsSavedSearchCreatedEvent goe);

    void onGlobalACAD3DDocumentsSavedSearchChangedEvent(GlobalACAD3DDocumentsSavedSearchChangedEvent goe);

    void onGlobalACAD3DDocumentsSavedSearchDeletedEvent(GlobalACAD3DDocumentsSavedSearchDeletedEvent goe);

    void onPersonalACAD3DDocumentsSavedSearchCreatedEvent(PersonalACAD3DDocumentsSavedSearchCreatedEvent goe);

    void onPersonalACAD3DDocumentsSavedSearchChangedEvent(PersonalACAD3DDocumentsSavedSearchChangedEvent goe);

    void onPersonalACAD3DDocumentsSavedSearchDeletedEvent(PersonalACAD3DDocumentsSavedSearchDeletedEvent goe);

    /**
     * ACADCanvas is the last of the ACAD-prefixed categories, again with three global and three
     * personal methods.
     */
    void onGlobalACADCanvasDocumentsSavedSearchCreatedEvent(GlobalACADCanvasDocumentsSavedSearchCreatedEvent goe);

    void onGlobalACADCanvasDocumentsSavedSearchChangedEvent(GlobalACADCanvasDocumentsSavedSearchChangedEvent goe);

    void onGlobalACADCanvasDocumentsSavedSearchDeletedEvent(GlobalACADCanvasDocumentsSavedSearchDeletedEvent goe);

    void onPersonalACADCanvasDocumentsSavedSearchCreatedEvent(PersonalACADCanvasDocumentsSavedSearchCreatedEvent goe);

    void onPersonalACADCanvasDocumentsSavedSearchChangedEvent(PersonalACADCanvasDocumentsSavedSearchChangedEvent goe);

    void onPersonalACADCanvasDocumentsSavedSearchDeletedEvent(PersonalACADCanvasDocumentsSavedSearchDeletedEvent goe);

    /**
     * Cape has the usual six methods. Its global and personal events are separate parameter types,
     * so one method cannot handle both scopes.
     */
    void onGlobalCapeDocumentsSavedSearchCreatedEvent(GlobalCapeDocumentsSavedSearchCreatedEvent goe);

    void onGlobalCapeDocumentsSavedSearchChangedEvent(GlobalCapeDocumentsSavedSearchChangedEvent goe);

    void onGlobalCapeDocumentsSavedSearchDeletedEvent(GlobalCapeDocumentsSavedSearchDeletedEvent goe);

    void onPersonalCapeDocumentsSavedSearchCreatedEvent(PersonalCapeDocumentsSavedSearchCreatedEvent goe);

    void onPersonalCapeDocumentsSavedSearchChangedEvent(PersonalCapeDocumentsSavedSearchChangedEvent goe);

    void onPersonalCapeDocumentsSavedSearchDeletedEvent(PersonalCapeDocumentsSavedSearchDeletedEvent goe);

    /**
     * Graphic keeps the same six-method layout, with event types from the documents packages.
     */
    void onGlobalGraphicDocumentsSavedSearchCreatedEvent(GlobalGraphicDocumentsSavedSearchCreatedEvent goe);

    void onGlobalGraphicDocumentsSavedSearchChangedEvent(GlobalGraphicDocumentsSavedSearchChangedEvent goe);

    void onGlobalGraphicDocumentsSavedSearchDeletedEvent(GlobalGraphicDocumentsSavedSearchDeletedEvent goe);

    void onPersonalGraphicDocumentsSavedSearchCreatedEvent(PersonalGraphicDocumentsSavedSearchCreatedEvent goe);

    void onPersonalGraphicDocumentsSavedSearchChangedEvent(PersonalGraphicDocumentsSavedSearchChangedEvent goe);

    void onPersonalGraphicDocumentsSavedSearchDeletedEvent(PersonalGraphicDocumentsSavedSearchDeletedEvent goe);

    /**
     * Image keeps the same global-then-personal order of created, changed and deleted.
     */
    void onGlobalImageDocumentsSavedSearchCreatedEvent(GlobalImageDocumentsSavedSearchCreatedEvent goe);

    void onGlobalImageDocumentsSavedSearchChangedEvent(GlobalImageDocumentsSavedSearchChangedEvent goe);

    void onGlobalImageDocumentsSavedSearchDeletedEvent(GlobalImageDocumentsSavedSearchDeletedEvent goe);

    void onPersonalImageDocumentsSavedSearchCreatedEvent(PersonalImageDocumentsSavedSearchCreatedEvent goe);

    void onPersonalImageDocumentsSavedSearchChangedEvent(PersonalImageDocumentsSavedSearchChangedEvent goe);

    void onPersonalImageDocumentsSavedSearchDeletedEvent(PersonalImageDocumentsSavedSearchDeletedEvent goe);

    /**
     * PageList follows the standard layout of six methods.
     */
    void onGlobalPageListDocumentsSavedSearchCreatedEvent(GlobalPageListDocumentsSavedSearchCreatedEvent goe);

    void onGlobalPageListDocumentsSavedSearchChangedEvent(GlobalPageListDocumentsSavedSearchChangedEvent goe);

    void onGlobalPageListDocumentsSavedSearchDeletedEvent(GlobalPageListDocumentsSavedSearchDeletedEvent goe);

    void onPersonalPageListDocumentsSavedSearchCreatedEvent(PersonalPageListDocumentsSavedSearchCreatedEvent goe);

    void onPersonalPageListDocumentsSavedSearchChangedEvent(PersonalPageListDocumentsSavedSearchChangedEvent goe);

    void onPersonalPageListDocumentsSavedSearchDeletedEvent(PersonalPageListDocumentsSavedSearchDeletedEvent goe);

    /**
     * Collada has six methods in the usual order.
     */
    void onGlobalColladaDocumentsSavedSearchCreatedEvent(GlobalColladaDocumentsSavedSearchCreatedEvent goe);

    void onGlobalColladaDocumentsSavedSearchChangedEvent(GlobalColladaDocumentsSavedSearchChangedEvent goe);

    void onGlobalColladaDocumentsSavedSearchDeletedEvent(GlobalColladaDocumentsSavedSearchDeletedEvent goe);

    void onPersonalColladaDocumentsSavedSearchCreatedEvent(PersonalColladaDocumentsSavedSearchCreatedEvent goe);

    void onPersonalColladaDocumentsSavedSearchChangedEvent(PersonalColladaDocumentsSavedSearchChangedEvent goe);

    void onPersonalColladaDocumentsSavedSearchDeletedEvent(PersonalColladaDocumentsSavedSearchDeletedEvent goe);

    /**
     * Chili follows the same pattern; an implementer that ignores this category still needs empty
     * bodies for all six methods to compile.
     */
    void onGlobalChiliDocumentsSavedSearchCreatedEvent(GlobalChiliDocumentsSavedSearchCreatedEvent goe);

    void onGlobalChiliDocumentsSavedSearchChangedEvent(GlobalChiliDocumentsSavedSearchChangedEvent goe);

    void onGlobalChiliDocumentsSavedSearchDeletedEvent(GlobalChiliDocumentsSavedSearchDeletedEvent goe);

    void onPersonalChiliDocumentsSavedSearchCreatedEvent(PersonalChiliDocumentsSavedSearchCreatedEvent goe);

    void onPersonalChiliDocumentsSavedSearchChangedEvent(PersonalChiliDocumentsSavedSearchChangedEvent goe);

    void onPersonalChiliDocumentsSavedSearchDeletedEvent(PersonalChiliDocumentsSavedSearchDeletedEvent goe);

    /**
     * TextContent keeps the standard global trio followed by the personal trio.
     */
    void onGlobalTextContentDocumentsSavedSearchCreatedEvent(GlobalTextContentDocumentsSavedSearchCreatedEvent goe);

    void onGlobalTextContentDocumentsSavedSearchChangedEvent(GlobalTextContentDocumentsSavedSearchChangedEvent goe);

    void onGlobalTextContentDocumentsSavedSearchDeletedEvent(GlobalTextContentDocumentsSavedSearchDeletedEvent goe);

    void onPersonalTextContentDocumentsSavedSearchCreatedEvent(PersonalTextContentDocumentsSavedSearchCreatedEvent goe);

    void onPersonalTextContentDocumentsSavedSearchChangedEvent(PersonalTextContentDocumentsSavedSearchChangedEvent goe);

    void onPersonalTextContentDocumentsSavedSearchDeletedEvent(PersonalTextContentDocumentsSavedSearchDeletedEvent goe);

    /**
     * Component breaks the usual grouping. The global trio and the personal created and changed
     * methods are here, but personal deletion is declared further down, after the InDesign
     * methods.
     */
    void onGlobalComponentDocumentsSavedSearchCreatedEvent(GlobalComponentDocumentsSavedSearchCreatedEvent goe);

    void onGlobalComponentDocumentsSavedSearchChangedEvent(GlobalComponentDocumentsSavedSearchChangedEvent goe);

    void onGlobalComponentDocumentsSavedSearchDeletedEvent(GlobalComponentDocumentsSavedSearchDeletedEvent goe);

    void onPersonalComponentDocumentsSavedSearchCreatedEvent(PersonalComponentDocumentsSavedSearchCreatedEvent goe);

    /**
     * This is the last component method in this group. A completeness check of the component set
     * must also look at the personal deletion method near the end of the interface.
     */
    void onPersonalComponentDocumentsSavedSearchChangedEvent(PersonalComponentDocumentsSavedSearchChangedEvent goe);

    /**
     * StructuredContent starts with the usual global trio.
     */
    void onGlobalStructuredContentDocumentsSavedSearchCreatedEvent(GlobalStructuredContentDocumentsSavedSearchCreatedEvent goe);

    void onGlobalStructuredContentDocumentsSavedSearchChangedEvent(GlobalStructuredContentDocumentsSavedSearchChangedEvent goe);

    void onGlobalStructuredContentDocumentsSavedSearchDeletedEvent(GlobalStructuredContentDocumentsSavedSearchDeletedEvent goe);

    /**
     * The personal StructuredContent methods list deletion before creation and change. Declaration
     * order in an interface means nothing to the compiler or to callers, so this has no effect on
     * behavior.
     */
    void onPersonalStructuredContentDocumentsSavedSearchDeletedEvent(PersonalStructuredContentDocumentsSavedSearchDeletedEvent goe);

    void onPersonalStructuredContentDocumentsSavedSearchCreatedEvent(PersonalStructuredContentDocumentsSavedSearchCreatedEvent goe);

    void onPersonalStructuredContentDocumentsSavedSearchChangedEvent(PersonalStructuredContentDocumentsSavedSearchChangedEvent goe);

    /**
     * InDesign keeps the global trio and, like StructuredContent, declares personal deletion
     * before personal creation and change.
     */
    void onGlobalInDesignDocumentsSavedSearchCreatedEvent(GlobalInDesignDocumentsSavedSearchCreatedEvent goe);

    void onGlobalInDesignDocumentsSavedSearchChangedEvent(GlobalInDesignDocumentsSavedSearchChangedEvent goe);

    void onGlobalInDesignDocumentsSavedSearchDeletedEvent(GlobalInDesignDocumentsSavedSearchDeletedEvent goe);

    /**
     * This is the personal InDesign deletion method. It still takes its own event type, distinct
     * from the global InDesign deletion above.
     */
    void onPersonalInDesignDocumentsSavedSearchDeletedEvent(PersonalInDesignDocumentsSavedSearchDeletedEvent goe);

    void onPersonalInDesignDocumentsSavedSearchCreatedEvent(PersonalInDesignDocumentsSavedSearchCreatedEvent goe);

    void onPersonalInDesignDocumentsSavedSearchChangedEvent(PersonalInDesignDocumentsSavedSearchChangedEvent goe);

    /**
     * This is personal deletion for the Component category, whose other five methods appear
     * earlier. Its position makes no difference to implementers or callers.
     */
    void onPersonalComponentDocumentsSavedSearchDeletedEvent(PersonalComponentDocumentsSavedSearchDeletedEvent goe);

    /**
     * Visibility change has a single method with no global or personal split and no category
     * split. Its parameter type comes from the general savedsearch package, so the signature alone
     * does not say which scope or category changed; an implementation must read that from the
     * event object if it needs it.
     */
    void onSavedSearchVisibilityChangedEvent(SavedSearchVisibilityChangedEvent goe);

    /**
     * Creation by import has its own method, separate from every per-category created method. The
     * parameter comes from the general savedsearch package, not from the documents packages. The
     * interface does not say whether an ordinary created method is also invoked for the same
     * search, so an implementation that reacts in both places must handle either case.
     */
    void onDocumentsSavedSearchCreatedByImportEvent(SavedSearchCreatedByImportEvent goe);

    /**
     * Change by import pairs with the method above and has the same package and scope shape. No
     * deletion-by-import method is declared.
     */
    void onDocumentsSavedSearchChangedByImportEvent(SavedSearchChangedByImportEvent goe);

    /**
     * User searches are declared after the import methods but keep the usual six-method layout,
     * with events from the users.global and users.personal packages.
     */
    void onGlobalUsersSavedSearchCreatedEvent(GlobalUsersSavedSearchCreatedEvent goe);

    void onGlobalUsersSavedSearchChangedEvent(GlobalUsersSavedSearchChangedEvent goe);

    void onGlobalUsersSavedSearchDeletedEvent(GlobalUsersSavedSearchDeletedEvent goe);

    /**
     * The personal users trio closes the interface. Like every other method here, each takes
     * exactly one event and returns nothing, so an implementation must work only through side
     * effects.
     */
    void onPersonalUsersSavedSearchCreatedEvent(PersonalUsersSavedSearchCreatedEvent goe);

    void onPersonalUsersSavedSearchChangedEvent(PersonalUsersSavedSearchChangedEvent goe);

    void onPersonalUsersSavedSearchDeletedEvent(PersonalUsersSavedSearchDeletedEvent goe);
}
