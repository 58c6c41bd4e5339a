package com.dorviza.webcenter.eventbus.event.company;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event is a class holding in whatever format customized for instance, the
 * data/objects passed to various listeners/handlers of that event so that they
 * need not to fetch that data again from the persistence mechanism ( MongoDB
 * for example )
 * <p>
 * One event could for example result into several handlers/listeners doing
 * dedicated stuff with the event data/object so we just send it over rather than
 * making every listener to fetch it from the persistence mechanism
 *</p>
 */
public abstract class CompanyEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final Company company;

	/**
	 * Subclasses pass their own fixed event ID string and the company the event concerns. The
	 * company is stored as given, with no null check here.
	 */
	public CompanyEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, Company company) {
		super(context, operator, eventID, versionComment);
		
		this.company = company;
	}
	
	public Company getCompany() {
		return company;
	}
	
	@Override
	public String getTargetObjectID() {
		return company.getObjectID();
	}
}
