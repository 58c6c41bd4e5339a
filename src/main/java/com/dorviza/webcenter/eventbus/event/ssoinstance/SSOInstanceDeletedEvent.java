/*
 * Event for a removed SSO instance, holding the deleted record and the caller's history comment
 * and dispatching to the watcher's deleted-instance callback.
 */
package com.dorviza.webcenter.eventbus.event.ssoinstance;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class SSOInstanceDeletedEvent extends SSOInstanceEvent
{

	private static final long serialVersionUID = 1L;
	
	public SSOInstanceDeletedEvent(AppContext context, Operator operator, HistoryVersionComment event, SSOInstanceConfigRecord instance)
	{
		// The deleted record stays available through getInstance, and its object ID becomes the
		// event target.
		super(context, operator, "00001_0000000171", event, instance);
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher)
	{
		watcher.onSSOInstanceDeletedEvent(this);
	}

}
