/*
 * Reports that a dashboard setup was created for a company, carrying the company and the new
 * dashboard to the watchers' setup-created handler.
 */
package com.dorviza.webcenter.eventbus.event.company;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.AppContext;

public class CompanyMyWorkSetupCreatedEvent extends CompanyEvent {
	 
	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final Dashboard dashboard;
	
	public CompanyMyWorkSetupCreatedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, Company company, Dashboard dashboard) {
		// The dashboard stays outside super, so the target object ID is the company's, and the
		// dashboard is read only through getDashboard.
		super(context, operator, "00001_0000000110", versionComment, company);
		
		this.dashboard = dashboard;
	}
	
	public Dashboard getDashboard() {
		return dashboard;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onCompanyMyWorkSetupCreatedEvent(this);
	}  

}
