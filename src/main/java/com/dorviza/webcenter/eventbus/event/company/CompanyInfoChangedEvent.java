/*
 * Carries both versions of a changed company, so watchers can compare them in their info-changed
 * handler. The new version sits in the base company event and the old one in its own field.
 */
package com.dorviza.webcenter.eventbus.event.company;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.AppContext;

public class CompanyInfoChangedEvent extends CompanyEvent {
	 
	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final Company oldcompany;
	
	public CompanyInfoChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, Company oldcompany, Company newcompany) {
		// The old company comes before the new one in the arguments, but only the new one reaches
		// super. So getCompany, getNewCompany and the target object ID all refer to the new
		// version.
		super(context, operator, "00001_0000000109", versionComment, newcompany);
		
		this.oldcompany = oldcompany;
	}
	
	public Company getOldCompany() {
		return oldcompany;
	}
	
	public Company getNewCompany() {
		return getCompany();
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onCompanyInfoChangedEvent(this);
	}  
}
