/*
 * Shared base for PushThroughconfig events: it stores the config the event is about and reports
 * that config's object ID as the event target. Subclasses pass their own fixed event ID string and
 * a version comment to SystemEvent through this constructor.
 */
package com.dorviza.webcenter.eventbus.event.pushthroughconfig;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Abstract base class for all events involving a {@link PushThroughconfig}.
 */
public abstract class PushThroughConfigEvent extends SystemEvent {
	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final PushThroughconfig config;

	public PushThroughConfigEvent(AppContext context, Operator operator, String eventID,
			HistoryVersionComment versionComment, PushThroughconfig config) {
		super(context, operator, eventID, versionComment);
		this.config = config;	}

	public PushThroughconfig getConfig() {
		return config;
	}

	/**
	 * Dereferences config, so a null config throws NullPointerException here rather than at
	 * construction.
	 */
	@Override
	public String getTargetObjectID() {
		return config.getObjectID();
	}

}
