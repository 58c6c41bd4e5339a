package com.dorviza.webcenter.eventbus.event.contentmapping;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event is a class holding in whatever format customized for instance, the data/objects passed to various listeners/handlers of that event so that they need not to fetch that data again from the persistence mechanism ( MongoDB for example )
 * <p>
 * One event could for example result into several handlers/listeners doing dedicated stuff with the event data/object so we just send it over rather than making every listener to fetch it from the persistence mechanism
 *</p>  
 */
public class ContentMappingChangedEvent extends ContentMappingEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final ContentMapping oldContentMapping;

	/**
	 * The arguments run old then new. The new mapping goes to the base class, so
	 * getContentMapping, getNewContentMapping and getTargetObjectID all refer to it. The user ID
	 * is passed on unchanged.
	 */
	public ContentMappingChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ContentMapping oldContentMapping, ContentMapping newContentMapping, String userID) {
		super(context, operator, "00001_0000000264", versionComment, newContentMapping, userID);
		
		this.oldContentMapping = oldContentMapping;
	}
	
	
	/**
	 * Returns the same object as getContentMapping; this name only pairs it with
	 * getOldContentMapping.
	 */
	public ContentMapping getNewContentMapping() {
		return getContentMapping();
	}
	
	public ContentMapping getOldContentMapping() {
		return oldContentMapping;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(final EventBusWatcherAllEvents wm) {
		wm.onContentMappingChangedEvent(this);
	}
}
