/*
 * Carries a change to the notifications setup: the WcEvent lists before and after, optional old
 * and new ProfileDefault values, and an import flag. Both constructors end in the eight-argument
 * one. It stores everything and then sorts both lists with WcEvent.sortEventList, so watchers
 * reached through onNotificationsSetupChangedEvent see the lists in that order.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

@SuppressWarnings("unused")
public class NotificationsSetupChangedEvent extends SystemEvent{

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final List<WcEvent> oldNotificationsSetup;
	@Optional
	private final ProfileDefault oldProfileDefault;
	@Mandatory
	private final List<WcEvent> newNotificationsSetup;
	@Optional
	private final ProfileDefault newProfileDefault;
	private boolean isImport;
	
	public NotificationsSetupChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
										  List<WcEvent> oldNotificationsSetup, List<WcEvent> newNotificationsSetup, ProfileDefault oldProfileDefault, ProfileDefault newProfileDefault) {
		// Delegates with isImport set to false.
		this(context, operator, versionComment, oldNotificationsSetup, newNotificationsSetup, oldProfileDefault, newProfileDefault, false);
	}
	
	public NotificationsSetupChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			List<WcEvent> oldNotificationsSetup, List<WcEvent> newNotificationsSetup, ProfileDefault oldProfileDefault, ProfileDefault newProfileDefault, boolean isImport) {
		super(context, operator, "00001_0000000099", versionComment);
		this.oldNotificationsSetup = oldNotificationsSetup;
		this.newNotificationsSetup = newNotificationsSetup;
		this.oldProfileDefault = oldProfileDefault;
		this.newProfileDefault = newProfileDefault;
		this.isImport = isImport;
		// Sorting runs after assignment, on the stored references, so the list objects the caller
		// supplied are the ones passed to sortEventList and the same objects the getters return.
		WcEvent.sortEventList(this.oldNotificationsSetup);
		WcEvent.sortEventList(this.newNotificationsSetup);
	}
	
	@Override
	public String getTargetObjectID() {
		return null;
	}
	
	public List<WcEvent> getOldNotificationsSetup() {
		return this.oldNotificationsSetup;
	}
	
	public List<WcEvent> getNewNotificationsSetup() {
		return this.newNotificationsSetup;
	}
	
	/**
	 * The getter names say DefaultProfile while the fields say ProfileDefault; both refer to the
	 * same values.
	 */
	public ProfileDefault getOldDefaultProfile() {
		return this.oldProfileDefault;
	}
	
	public ProfileDefault getNewDefaultProfile() {
		return this.newProfileDefault;
	}
	
	public boolean isImport(){
		return isImport;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onNotificationsSetupChangedEvent(this);
	}
}
