/*
 * Turns a saved search, and the details of who acted on it, into one concrete event object, chosen
 * by combining the search's type string with its numeric scope type. Three factory methods, for
 * creation, change and deletion, share the same two-level dispatch: an outer switch on the type
 * string, then an inner switch where scope 0 picks a Global event class and scope 1 a Personal
 * one. An unlisted type or an unlisted scope yields an empty Optional, so callers must handle
 * absence rather than catch an exception. Visibility changes skip the dispatch and always produce
 * one event. No state is kept, so the methods can be called in any order.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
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
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Optional;

/**
 * Only static methods and no fields, so there is nothing to construct or share between calls, and
 * each result depends on the arguments alone. The created, changed and deleted methods list the
 * same nineteen type keys in the same order. A new saved-search type therefore needs a case in all
 * three methods; otherwise that type would produce an event for some operations and an empty
 * result for others.
 */
public class SavedSearchEventFactory {

    /**
     * Builds the creation event. The choice of class rests only on savedSearch.getType() and
     * savedSearch.getScopeType(); ctx, operator, versionComment and sourceSavedSearchName are
     * handed unchanged to the chosen constructor and never read here. For example, type
     * "user_search" with scope 1 yields a PersonalUsersSavedSearchCreatedEvent. The same type with
     * scope 7 matches no inner case and yields Optional.empty().
     */
    public static Optional<SavedSearchEvent> createSavedSearchCreatedEvent(final AppContext ctx,
                                                                           final Operator operator,
                                                                           final SavedSearch savedSearch,
                                                                           final HistoryVersionComment versionComment,
                                                                           final String sourceSavedSearchName) {
        // A String switch compares with equals, so a key must match exactly, including letter
        // case: "Project_search" matches nothing and ends in the empty result. Switching on a null
        // string throws a NullPointerException instead of returning empty, so the saved search
        // must carry a type, and savedSearch itself must not be null.
        switch (savedSearch.getType()) {
            // Project searches map to the Global or Personal projects created event, depending on
            // the scope read just below.
            case "project_search":
                // The scope is compared against int constants. This inner switch has no default,
                // so any scope other than 0 or 1 matches nothing, and control moves on to the
                // break that follows it.
                switch (savedSearch.getScopeType()) {
                    // Scope 0 selects the Global variant, and it does so in every branch of the
                    // three dispatching methods.
                    case 0:
                        return Optional.of(new GlobalProjectsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    // Scope 1 selects the Personal variant. In every branch these are the only two
                    // scope values recognised.
                    case 1:
                        return Optional.of(new PersonalProjectsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                // This break sends an unrecognised scope straight to the empty return. Without it,
                // control would fall through into the next case label's inner switch. Today that
                // switch also matches nothing, but it would run any default later added there and
                // build an event of the wrong kind.
                break;
            // The "wctask_search" key selects the tasks-and-approvals created events; the key text
            // and the class names differ, so a search can't be found by class name alone.
            case "wctask_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalTasksAndApprovalsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalTasksAndApprovalsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                // Same role as the other breaks: a scope outside 0 and 1 leaves here and reaches
                // the empty return.
                break;
            // The "every_doc_type_search" key builds the All documents created events. The named
            // keys above and below sit beside the numbered keys in one switch, and case order has
            // no effect on matching.
            case "every_doc_type_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalAllDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalAllDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The "graphic_doc_type_search" key selects the Graphic documents created events,
            // Global for scope 0 and Personal for scope 1.
            case "graphic_doc_type_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalGraphicDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalGraphicDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The "text_doc_type_search" key maps to the TextContent documents created event
            // classes.
            case "text_doc_type_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalTextContentDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalTextContentDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The "user_search" key maps to the Users created events. In the example above, type
            // "user_search" with scope 0 returns a GlobalUsersSavedSearchCreatedEvent.
            case "user_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalUsersSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalUsersSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                // Ends the named-key cases. The numbered keys below are matched as whole strings,
                // so the leading zeros and the underscore are part of each key.
                break;
                //Item type specific saved search types
            case "00001_0000000005":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalOtherDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalOtherDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000001" builds the ACADDesign documents created events.
            case "00001_0000000001":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADDesignDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACADDesignDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000002" builds the ACADMFG documents created events, chosen by
            // the same 0/1 scope rule.
            case "00001_0000000002":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADMFGDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACADMFGDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000003" builds the ACAD3D documents created events.
            case "00001_0000000003":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACAD3DDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACAD3DDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000020" maps to the ACADCanvas documents created events. It
            // appears among the single-digit keys, so numeric order can't be relied on to find a
            // case.
            case "00001_0000000020":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADCanvasDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACADCanvasDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000008" maps to the Cape documents created events.
            case "00001_0000000008":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalCapeDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalCapeDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000007" maps to the Image documents created events.
            case "00001_0000000007":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalImageDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalImageDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000014" maps to the PageList documents created events.
            case "00001_0000000014":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalPageListDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalPageListDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000016" maps to the Collada documents created events.
            case "00001_0000000016":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalColladaDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalColladaDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000018" maps to the Chili documents created events.
            case "00001_0000000018":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalChiliDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalChiliDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000021" maps to the Component documents created events.
            case "00001_0000000021":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalComponentDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalComponentDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000022" maps to the StructuredContent documents created events.
            case "00001_0000000022":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalStructuredContentDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalStructuredContentDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000023" maps to the InDesign documents created events, the last
            // key in this method.
            case "00001_0000000023":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalInDesignDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalInDesignDocumentsSavedSearchCreatedEvent(ctx, operator, savedSearch, versionComment, sourceSavedSearchName));
                }
                // The final break is not needed for fall-through, since no case follows it. It
                // does keep this block the same shape as the others, so a case added after it
                // can't inherit this one's path by accident.
                break;
        }
        // Reached in two ways: the type matched no case, or it matched but the scope was neither 0
        // nor 1. For example, type "unknown_search" with scope 0 and type "project_search" with
        // scope -1 both end here with no event built.
        return Optional.empty();
    }

    /**
     * Builds the change event from the before and after states of a search. Only newSavedSearch
     * decides the class; oldSavedSearch is passed on unread. If a "project_search" moves from
     * scope 1 to scope 0, the result is a GlobalProjectsSavedSearchChangedEvent, because the old
     * scope is never consulted. If the new type is unlisted, the result is empty even when the old
     * type was listed. The return type is Optional<SavedSearchChangedEvent>, so every class chosen
     * here must be a subtype of SavedSearchChangedEvent, unlike the created and deleted methods,
     * which return the broader SavedSearchEvent.
     */
    public static Optional<SavedSearchChangedEvent> createSavedSearchChangedEvent(final AppContext ctx,
                                                                                  final Operator operator,
                                                                                  final SavedSearch oldSavedSearch,
                                                                                  final SavedSearch newSavedSearch,
                                                                                  final HistoryVersionComment historyVersionComment,
                                                                                  final String sourceSavedSearchName) {
        // The switch runs on the new state, so newSavedSearch and its type must not be null, or a
        // NullPointerException is thrown before any case is tried. oldSavedSearch is not
        // dereferenced by this method.
        switch (newSavedSearch.getType()) {
            // Project searches: the new scope picks the Global or Personal projects changed event,
            // and both search objects go to the constructor with old before new.
            case "project_search":
                // The scope comes from newSavedSearch as well. A search whose new scope is outside
                // 0 and 1 gets no event, whatever its old scope was.
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalProjectsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalProjectsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                // As in the creation method, the break takes an unmatched scope to the empty
                // return instead of falling into the next type's inner switch.
                break;
            // The "wctask_search" key selects the tasks-and-approvals changed events.
            case "wctask_search":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalTasksAndApprovalsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalTasksAndApprovalsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The "every_doc_type_search" key selects the All documents changed events.
            case "every_doc_type_search":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalAllDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalAllDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The "graphic_doc_type_search" key selects the Graphic documents changed events.
            case "graphic_doc_type_search":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalGraphicDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalGraphicDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The "text_doc_type_search" key selects the TextContent documents changed events.
            case "text_doc_type_search":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalTextContentDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalTextContentDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The "user_search" key selects the Users changed events, Global for scope 0 and
            // Personal for scope 1 of the new state.
            case "user_search":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalUsersSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalUsersSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
                //Item type specific saved search types
            case "00001_0000000005":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalOtherDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalOtherDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000001" builds the ACADDesign documents changed events.
            case "00001_0000000001":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADDesignDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACADDesignDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000002" builds the ACADMFG documents changed events.
            case "00001_0000000002":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADMFGDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACADMFGDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000003" builds the ACAD3D documents changed events.
            case "00001_0000000003":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACAD3DDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACAD3DDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000020" builds the ACADCanvas documents changed events.
            case "00001_0000000020":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADCanvasDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalACADCanvasDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000008" builds the Cape documents changed events.
            case "00001_0000000008":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalCapeDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalCapeDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000007" builds the Image documents changed events.
            case "00001_0000000007":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalImageDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalImageDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000014" builds the PageList documents changed events.
            case "00001_0000000014":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalPageListDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalPageListDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000016" builds the Collada documents changed events.
            case "00001_0000000016":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalColladaDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalColladaDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000018" builds the Chili documents changed events.
            case "00001_0000000018":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalChiliDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalChiliDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000021" builds the Component documents changed events.
            case "00001_0000000021":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalComponentDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalComponentDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000022" builds the StructuredContent documents changed events.
            case "00001_0000000022":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalStructuredContentDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalStructuredContentDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
            // The key "00001_0000000023" builds the InDesign documents changed events.
            case "00001_0000000023":
                switch (newSavedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalInDesignDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                    case 1:
                        return Optional.of(new PersonalInDesignDocumentsSavedSearchChangedEvent(ctx, operator, oldSavedSearch, newSavedSearch, historyVersionComment, sourceSavedSearchName));
                }
                break;
        }
        // An unlisted new type, or a new scope other than 0 or 1, ends here with an empty result.
        // A change that moves a search to an unlisted type therefore produces no changed event at
        // all.
        return Optional.empty();
    }

    /**
     * Builds the deletion event. Unlike creation and change, no source name is taken, so each
     * constructor receives four arguments. The dispatch reads the type and scope from the
     * savedSearch passed in, so the caller must supply an object that still carries the values the
     * search had. For example, a "00001_0000000007" search with scope 0 yields a
     * GlobalImageDocumentsSavedSearchDeletedEvent.
     */
    public static Optional<SavedSearchEvent> createSavedSearchDeletedEvent(final AppContext ctx,
                                                                           final Operator operator,
                                                                           final SavedSearch savedSearch,
                                                                           final HistoryVersionComment historyVersionComment) {
        // The same null rule as the other methods applies: a null savedSearch or a null type
        // throws before any case is tried, rather than returning empty.
        switch (savedSearch.getType()) {
            // Project searches map to the projects deleted events, using the same 0 Global and 1
            // Personal rule.
            case "project_search":
                // There is no default here either, so an unknown scope reaches the break and the
                // method returns empty without building an event.
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalProjectsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalProjectsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                // Prevents fall-through into the "wctask_search" block when the scope matched
                // neither value.
                break;
            // The "wctask_search" key selects the tasks-and-approvals deleted events.
            case "wctask_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalTasksAndApprovalsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalTasksAndApprovalsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The "every_doc_type_search" key selects the All documents deleted events.
            case "every_doc_type_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalAllDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalAllDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The "graphic_doc_type_search" key selects the Graphic documents deleted events.
            case "graphic_doc_type_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalGraphicDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalGraphicDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The "text_doc_type_search" key selects the TextContent documents deleted events.
            case "text_doc_type_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalTextContentDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalTextContentDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The "user_search" key selects the Users deleted events.
            case "user_search":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalUsersSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalUsersSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
                //Item type specific saved search types
            case "00001_0000000005":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalOtherDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalOtherDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000001" builds the ACADDesign documents deleted events.
            case "00001_0000000001":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADDesignDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalACADDesignDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000002" builds the ACADMFG documents deleted events.
            case "00001_0000000002":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADMFGDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalACADMFGDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000003" builds the ACAD3D documents deleted events.
            case "00001_0000000003":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACAD3DDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalACAD3DDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000020" builds the ACADCanvas documents deleted events.
            case "00001_0000000020":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalACADCanvasDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalACADCanvasDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000008" builds the Cape documents deleted events.
            case "00001_0000000008":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalCapeDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalCapeDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000007" builds the Image documents deleted events, as in the
            // worked example above.
            case "00001_0000000007":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalImageDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalImageDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000014" builds the PageList documents deleted events.
            case "00001_0000000014":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalPageListDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalPageListDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000016" builds the Collada documents deleted events.
            case "00001_0000000016":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalColladaDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalColladaDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000018" builds the Chili documents deleted events.
            case "00001_0000000018":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalChiliDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalChiliDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000021" builds the Component documents deleted events.
            case "00001_0000000021":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalComponentDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalComponentDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000022" builds the StructuredContent documents deleted events.
            case "00001_0000000022":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalStructuredContentDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalStructuredContentDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
            // The key "00001_0000000023" builds the InDesign documents deleted events.
            case "00001_0000000023":
                switch (savedSearch.getScopeType()) {
                    case 0:
                        return Optional.of(new GlobalInDesignDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                    case 1:
                        return Optional.of(new PersonalInDesignDocumentsSavedSearchDeletedEvent(ctx, operator, savedSearch, historyVersionComment));
                }
                break;
        }
        // An unmatched type or scope ends here with Optional.empty(), the same outcome as in the
        // other two dispatching methods.
        return Optional.empty();
    }

    /**
     * Unlike the other three methods, this one never looks at the type or scope, so it returns an
     * event even for searches the dispatching methods reject. oldList, itemsAdded and itemsRemoved
     * are passed through as given, without checks, and setBySystem travels with them to the single
     * SavedSearchVisibilityChangedEvent class.
     */
    public static Optional<SavedSearchEvent> createSavedSearchVisibilityChangedEvent(final AppContext ctx,
                                                                                     final Operator operator,
                                                                                     final SavedSearch savedSearch,
                                                                                     final HistoryVersionComment versionComment,
                                                                                     final List<SavedSearchVisibility> oldList, final List<SavedSearchVisibility> itemsAdded, final List<SavedSearchVisibility> itemsRemoved, final boolean setBySystem) {
        // The constructor takes versionComment before savedSearch, which is the reverse of this
        // method's parameter order, so the two must not be swapped when the call is edited. A new
        // expression never yields null, so Optional.of here always produces a present value and
        // this method never returns empty.
        return Optional.of(new SavedSearchVisibilityChangedEvent(ctx, operator, versionComment, savedSearch, oldList, itemsAdded, itemsRemoved, setBySystem));
    }
}
