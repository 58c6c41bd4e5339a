/*
 * Declares six callbacks for named-configuration events, three for direct create, change and
 * delete and three for import outcomes; each takes one event type, returns nothing and has no
 * default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationChangedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationCreatedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.namedconfiguration.NamedConfigurationUnchangedByImportEvent;

public interface EBAllNamedConfigurationEvents {
    void onNamedConfigurationChangedEvent(NamedConfigurationChangedEvent event);

    void onNamedConfigurationCreatedEvent(NamedConfigurationCreatedEvent event);

    void onNamedConfigurationDeletedEvent(NamedConfigurationDeletedEvent event);

    void onNamedConfigurationCreatedByImportEvent(NamedConfigurationCreatedByImportEvent event);

    void onNamedConfigurationChangedByImportEvent(NamedConfigurationChangedByImportEvent event);

    /**
     * A distinct type covers an import that left a configuration unchanged; an implementer still
     * has to provide this method, even as an empty body when nothing needs doing.
     */
    void onNamedConfigurationUnchangedByImportEvent(NamedConfigurationUnchangedByImportEvent event);
}
