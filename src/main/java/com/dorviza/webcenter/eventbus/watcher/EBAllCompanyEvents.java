/*
 * Declares six void callbacks for company events, one per event type, covering info and work-setup
 * changes, merges, creation and deletion. Every concrete implementor must define all six, as none
 * has a default body.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.company.CompaniesMergedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyCreatedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyDeletedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyMyWorkSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.company.CompanyMyWorkSetupCreatedEvent;

public interface EBAllCompanyEvents {

    void onCompanyInfoChangedEvent(CompanyInfoChangedEvent event);

    void onCompanyMyWorkSetupCreatedEvent(CompanyMyWorkSetupCreatedEvent event);

    void onCompanyMyWorkSetupChangedEvent(CompanyMyWorkSetupChangedEvent event);

    /**
     * Merges have a dedicated callback whose single parameter is a CompaniesMergedEvent.
     */
    void onCompaniesMergedEvent(CompaniesMergedEvent event);

    void onCompanyCreatedEvent(CompanyCreatedEvent event);

    void onCompanyDeletedEvent(CompanyDeletedEvent event);

}
