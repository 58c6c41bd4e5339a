/*
 * Carries the password settings before and after a change to watchers on the event bus, together
 * with whether the change came from an import. The shorter constructor forwards to the longer one
 * with isImport false, so all field assignment happens in one place.
 * invokeMatchingEventWatcherMethod dispatches to onPasswordSettingsChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.util.AppContext;

@SuppressWarnings("unused")
public class PasswordSettingsChangedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final PasswordSettings oldPasswordSettings;
	@Mandatory
	private final PasswordSettings newPasswordSettings;
	/**
	 * Assigned only in the six-argument constructor; callers of the five-argument one get false
	 * through delegation.
	 */
	private boolean isImport;
	
	public PasswordSettingsChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, PasswordSettings oldPasswordSettings, PasswordSettings newPasswordSettings){
		this(context, operator, versionComment, oldPasswordSettings, newPasswordSettings, false);	
	}
	
	/**
	 * Stores both settings objects as passed; neither is compared, copied or checked for null
	 * here.
	 */
	public PasswordSettingsChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, PasswordSettings oldPasswordSettings, PasswordSettings newPasswordSettings, boolean isImport) {
		super(context, operator, "00001_0000000095", versionComment);
		this.oldPasswordSettings = oldPasswordSettings;
		this.newPasswordSettings = newPasswordSettings;
		this.isImport = isImport;
	}
	
	@Override
	public String getTargetObjectID() {
		return null;
	}
	
	public PasswordSettings getOldPasswordSettings(){
		return this.oldPasswordSettings;
	}
	
	public PasswordSettings getNewPasswordSettings(){
		return this.newPasswordSettings;
	}
	
	public boolean isImport(){
		return isImport;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		// The watcher receives this event and reads both settings objects through the getters.
		watcher.onPasswordSettingsChangedEvent(this);
	}
}
