package com.dorviza.webcenter.eventbus.event.contentmapping;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event is a class holding in whatever format customized for instance, the data/objects passed to various listeners/handlers of that event so that they need not to fetch that data again from the persistence mechanism ( MongoDB for example )
 * <p>
 * One event could for example result into several handlers/listeners doing dedicated stuff with the event data/object so we just send it over rather than making every listener to fetch it from the persistence mechanism
 *</p>  
 */
public class ContentMappingCreatedEvent extends ContentMappingEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Unlike the company created event, the caller supplies the version comment here. The mapping
	 * and user ID go straight to the base class.
	 */
	public ContentMappingCreatedEvent(final AppContext context, final Operator operator, final HistoryVersionComment versionComment, ContentMapping contentMapping, String userID) {
		super(context, operator, "00001_0000000263", versionComment, contentMapping, userID);
	}
	
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onContentMappingCreatedEvent(this);
	}  
}
