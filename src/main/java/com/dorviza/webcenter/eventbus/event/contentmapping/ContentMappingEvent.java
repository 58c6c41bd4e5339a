package com.dorviza.webcenter.eventbus.event.contentmapping;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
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
public abstract class ContentMappingEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private final ContentMapping contentMapping;
	
	@Mandatory
	private final String userID; 

	/**
	 * Protected, so only subclasses build it, each with its own fixed event ID. The mapping and
	 * user ID are stored as given, with no null check here.
	 */
	protected ContentMappingEvent(AppContext context, Operator operator, String eventID, HistoryVersionComment versionComment, ContentMapping contentMapping, String userID) {
		super(context, operator, eventID, versionComment);
		
		this.contentMapping = contentMapping;
		this.userID = userID;
	}
	

	public ContentMapping getContentMapping() {
		return contentMapping;
	}
	
	public String getUserID() {
		return userID;
	}
	
	@Override
	public String getTargetObjectID() {
		return contentMapping.getObjectID();
	}
}
