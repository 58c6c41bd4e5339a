/*
 * Event for a registration option replaced by another. The new option goes to
 * RegistrationOptionEvent as its registration option, along with the version comment and a fixed
 * event id, and the old option is kept here. Watchers receive the event through
 * onRegistrationOptionChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class RegistrationOptionChangedEvent extends RegistrationOptionEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final RegistrationOption oldRegistrationOption;

    public RegistrationOptionChangedEvent(AppContext context, Operator operator,
                                          HistoryVersionComment versionComment,
                                          RegistrationOption oldRegistrationOption, RegistrationOption newRegistrationOption) {
        // The new option becomes the parent's registration option, which getNewRegistrationOption
        // reads back from the parent.
        super(context, operator, "00001_0000000258",
                versionComment, newRegistrationOption);
        this.oldRegistrationOption = oldRegistrationOption;
    }

    /**
     * @return the new registration option
     */
    public RegistrationOption getNewRegistrationOption() {
        // Delegates to the parent's getter, because the new option is stored only in the parent.
        return getRegistrationOption();
    }

    /**
     * @return the oldRegistrationOption
     */
    public RegistrationOption getOldRegistrationOption() {
        return oldRegistrationOption;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onRegistrationOptionChangedEvent(this);
    }

}
