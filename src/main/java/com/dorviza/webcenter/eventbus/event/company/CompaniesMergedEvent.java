/*
 * Describes a company merge for event watchers. The base company event holds the surviving target
 * company, and this class adds the list of source companies. Dispatch then calls the watcher's
 * merge handler with the event itself.
 */
package com.dorviza.webcenter.eventbus.event.company;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class CompaniesMergedEvent extends CompanyEvent {
	 
	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final List<Company> sourcecompanies;
	
	/**
	 * The target company goes to super as the base company, so getTargetObjectID reports the
	 * merged result's ID and never a source company's. The source list is kept as the caller's own
	 * list, not a copy.
	 */
	public CompaniesMergedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, Company targetCompanyAfterMerge, List<Company> sourcecompanies) {
		super(context, operator, "00001_0000000111", versionComment, targetCompanyAfterMerge);
		
		this.sourcecompanies = sourcecompanies;
	}
	
	public Company getTargetCompany() {
		return getCompany();
	}
	
	public List<Company> getSourceCompanies() {
		return sourcecompanies;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onCompaniesMergedEvent(this);
	}  
}
