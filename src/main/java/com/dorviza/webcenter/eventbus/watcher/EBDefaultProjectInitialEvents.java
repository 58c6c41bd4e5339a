/*
 * Supplies empty default bodies for the project creation and initial value handlers declared by
 * EBAllProjectInitialEvents. An implementing class overrides only the handlers it reacts to, and
 * each default ignores its event and returns. Overrides must use the exact inherited names,
 * because the names are not uniform.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesByImportEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreationEndedEvent;

/**
 * This interface is package-private, unlike the other default interfaces. It can only be
 * implemented or extended from within com.dorviza.webcenter.eventbus.watcher. It gives empty defaults
 * for every handler of EBAllProjectInitialEvents, including the document ones.
 */
interface EBDefaultProjectInitialEvents extends EBAllProjectInitialEvents {

    /**
     * Initial attribute, due date and status each come in a plain and an import variant with
     * separate handlers, so a listener that wants both origins must override both.
     */
    @Override
    default void onInitialProjectAttributeEvent( final InitialProjectAttributeEvent e ) {
        // noop
    }

    @Override
    default void onInitialProjectAttributeByImportEvent( final InitialProjectAttributeByImportEvent e ) {
        // noop
    }

    @Override
    default void onInitialProjectDueDate( final InitialProjectDueDateEvent e ) {
        // noop
    }

    @Override
    default void onInitialProjectDueDateByImport( final InitialProjectDueDateByImportEvent e ) {
        // noop
    }

    @Override
    default void onInitialProjectStatusEvent( final InitialProjectStatusEvent e ) {
        // noop
    }

    @Override
    default void onInitialProjectStatusByImportEvent( final InitialProjectStatusByImportEvent e ) {
        // noop
    }

    /**
     * Creation by workflow, plain creation and creation by import each have their own handler. All
     * three are separate from onProjectCreationEndedEvent below.
     */
    @Override
    default void onProjectCreatedByWFEvent( final ProjectCreatedByWFEvent e ) {
        // noop
    }

    @Override
    default void onProjectCreatedEvent( final ProjectCreatedEvent e ) {
        // noop
    }

    @Override
    default void onProjectCreatedByImportEvent( final ProjectCreatedByImportEvent e ) {
        // noop
    }

    @Override
    default void onProjectCreationEndedEvent( final ProjectCreationEndedEvent e ) {
        // noop
    }


    /**
     * The document attribute handlers follow the same plain and import pairing as the project
     * handlers.
     */
    @Override
    default void onInitialDocumentAttributesEvent( final InitialDocumentAttributesEvent e ) {
        // noop
    }

    @Override
    default void onInitialDocumentAttributesByImportEvent( final InitialDocumentAttributesByImportEvent e ) {
        // noop
    }

}
