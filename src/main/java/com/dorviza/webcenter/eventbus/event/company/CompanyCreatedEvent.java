/*
 * Announces a newly created company, carrying it in the base company event and routing watchers to
 * their creation handler.
 */
package com.dorviza.webcenter.eventbus.event.company;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.AppContext;

public class CompanyCreatedEvent extends CompanyEvent {

	private static final long serialVersionUID = 1L;
	
	public CompanyCreatedEvent(final AppContext context, final Operator operator, final Company company) {
		// Callers supply no version comment; each event builds a new default HistoryVersionComment
		// instead.
		super(context, operator, "00001_0000000112", new HistoryVersionComment(), company);
	}
	
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onCompanyCreatedEvent(this);
	}  
}
