/*
 * Reports that a company's dashboard setup changed. It carries the company plus the dashboards
 * from before and after the change, and routes watchers to their setup-changed handler.
 */
package com.dorviza.webcenter.eventbus.event.company;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.AppContext;

public class CompanyMyWorkSetupChangedEvent extends CompanyEvent {
	 
	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final Dashboard oldDashboard;
	@Mandatory
	private final Dashboard newDashboard;
	
	/**
	 * Only the company goes to super; the dashboards stay in this class. So getTargetObjectID
	 * gives the company's ID, never a dashboard's.
	 */
	public CompanyMyWorkSetupChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, Company company, Dashboard oldDashboard, Dashboard newDashboard) {
		super(context, operator, "00001_0000000110", versionComment, company);
		
		this.oldDashboard = oldDashboard;
		this.newDashboard = newDashboard;
	}
	
	public Dashboard getOldDashboard() {
		return oldDashboard;
	}
	
	public Dashboard getNewDashboard() {
		return newDashboard;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onCompanyMyWorkSetupChangedEvent(this);
	}  

}
