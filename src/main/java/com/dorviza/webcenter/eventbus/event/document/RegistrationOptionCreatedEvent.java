/*
 * Event for a newly created registration option. Callers give only the option; the constructor
 * adds a fixed event id and an empty version comment. The class answers true from the
 * extra-dependency-check hook and dispatches to onRegistrationOptionCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class RegistrationOptionCreatedEvent extends RegistrationOptionEvent {

    private static final long serialVersionUID = 1L;

    public RegistrationOptionCreatedEvent(AppContext context, Operator operator,
                                          RegistrationOption registrationOption) {
        // Callers supply no version comment, so a new HistoryVersionComment is built for each
        // event.
        super(context, operator, "00001_0000000259",
                new HistoryVersionComment(), registrationOption);
    }

    @Override
    protected boolean performExtraDependencyChecks() {
        return true;
    }

    @Override
    public RegistrationOption getRegistrationOption() {
        return super.getRegistrationOption();
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onRegistrationOptionCreatedEvent(this);
    }

}
