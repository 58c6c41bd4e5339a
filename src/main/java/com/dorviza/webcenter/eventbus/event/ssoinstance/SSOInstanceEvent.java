/*
 * Abstract base for SSO instance events. It stores the affected configuration record, forwards
 * context, operator, log id and comment to SystemEvent, and exposes the record's object ID as the
 * event target.
 */
package com.dorviza.webcenter.eventbus.event.ssoinstance;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class SSOInstanceEvent extends SystemEvent
{

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final SSOInstanceConfigRecord instance;
	
	public SSOInstanceEvent(AppContext context, Operator operator, String logId, HistoryVersionComment event, SSOInstanceConfigRecord instance)
	{
		super(context, operator, logId, event);
		this.instance = instance;
	}
	
	public SSOInstanceConfigRecord getInstance()
	{
		return instance;
	}
	
	
	@Override
	public String getTargetObjectID()
	{
		// Dereferences the record, so a null instance throws a NullPointerException when the
		// target ID is requested.
		return instance.getObjectID();
	}

}
