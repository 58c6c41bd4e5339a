/*
 * Abstract base for download-format events that fixes one identifier string for every subclass and
 * returns a null target object ID. Its constructor is protected, so only subclasses can build it.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DownloadFormatEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	protected DownloadFormatEvent(AppContext context, Operator operator, HistoryVersionComment versionComment) {
		super(context, operator, "00001_0000000257", versionComment);
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}
}
