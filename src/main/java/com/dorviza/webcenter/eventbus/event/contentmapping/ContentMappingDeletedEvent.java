package com.dorviza.webcenter.eventbus.event.contentmapping;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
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
public class ContentMappingDeletedEvent extends ContentMappingEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The mapping passed in travels with the event, so listeners can still read its ID through
	 * getTargetObjectID without fetching it again.
	 */
	public ContentMappingDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ContentMapping contentMapping, String userID) {
		super(context, operator, "00001_0000000265", versionComment, contentMapping, userID);
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onContentMappingDeletedEvent(this);
	}
}
