package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.company.CompaniesMergedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyCreatedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyDeletedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyMyWorkSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyMyWorkSetupCreatedEvent;

/**
 * All company callbacks default to empty bodies, so an implementer overrides only what it reacts
 * to.
 */
public interface EBDefaultCompanyEvents extends EBAllCompanyEvents{

    @Override
    default void onCompanyInfoChangedEvent(CompanyInfoChangedEvent companyInfoChangedEvent)  { }

    @Override
    default void onCompanyMyWorkSetupCreatedEvent(CompanyMyWorkSetupCreatedEvent companyMyWorkSetupCreated) { }

    @Override
    default void onCompanyMyWorkSetupChangedEvent(CompanyMyWorkSetupChangedEvent companyMyWorkSetupChangedEvent) { }

    /**
     * Merging has its own event type and callback. Overriding the created or deleted handlers does
     * not make this one do anything.
     */
    @Override
    default void onCompaniesMergedEvent(CompaniesMergedEvent companiesMerged) { }

    @Override
    default void onCompanyCreatedEvent(CompanyCreatedEvent event) { }

    @Override
    default void onCompanyDeletedEvent(CompanyDeletedEvent action) { }
}
