/*
 * Abstract base for customization events: every subclass passes the same fixed identifier string
 * to SystemEvent and reports a null target object ID unless it overrides getTargetObjectID.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class CustomizationEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	public CustomizationEvent(AppContext context, Operator operator, HistoryVersionComment versionComment) {
		super(context, operator, "00001_0000000118", versionComment);
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

}
