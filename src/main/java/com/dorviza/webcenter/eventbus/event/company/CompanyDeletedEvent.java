/*
 * Announces a company deletion, carrying the company as it was before removal so watchers can
 * still read its last state.
 */
package com.dorviza.webcenter.eventbus.event.company;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.AppContext;

public class CompanyDeletedEvent extends CompanyEvent {
	 
	private static final long serialVersionUID = 1L;
	
	public CompanyDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, Company companybeforedeletion) {
		// Because the pre-deletion company is the base company, getTargetObjectID returns the
		// deleted company's ID.
		super(context, operator, "00001_0000000113", versionComment, companybeforedeletion);
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onCompanyDeletedEvent(this);
	}  
}
