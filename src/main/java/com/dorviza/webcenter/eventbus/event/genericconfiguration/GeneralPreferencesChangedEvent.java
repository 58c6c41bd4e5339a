/*
 * Carries the old and new ProfileDefault of a general preferences change through the event bus as
 * a SystemEvent. A sender builds it with the context, operator and version comment.
 * performExtraDependencyChecks rejects the change when the old profile demands a version comment
 * and none was given. invokeMatchingEventWatcherMethod then hands the event to the watcher's
 * onGeneralPreferencesChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Objects;

@SuppressWarnings("unused")
public class GeneralPreferencesChangedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;
	@Mandatory
	private final ProfileDefault oldDefault;
	@Mandatory
	private final ProfileDefault newDefault;
	/**
	 * Not final, because the six-argument constructor assigns it after delegating; the
	 * five-argument constructor leaves it false.
	 */
	private boolean isImport;
	
	public GeneralPreferencesChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ProfileDefault oldDefault, ProfileDefault newDefault) {
		// The fixed identifier string is passed unchanged to SystemEvent together with the
		// context, operator and version comment.
		super(context, operator, "00001_0000000098", versionComment);
		this.oldDefault = oldDefault;
		this.newDefault = newDefault;
	}
	
	public GeneralPreferencesChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, ProfileDefault oldDefault, ProfileDefault newDefault, boolean isImport) {
		// Delegates first so both defaults are stored, then sets the import flag.
		this(context, operator, versionComment, oldDefault, newDefault);
		this.isImport = isImport;
	}
	
	@Override
	public String getTargetObjectID() {
		return null;
	}
	
	public ProfileDefault getOldDefault(){
		return this.oldDefault;
	}
	
	public ProfileDefault getNewDefault(){
		return this.newDefault;
	}
	
	public boolean isImport(){
		return isImport;
	}

	/**
	 * Returns true or throws; it never returns false. Example: an old default whose setting is "1"
	 * and an empty comment throws FATAL_DEPENDENCY_ERROR. A setting of "0" or null passes, because
	 * Objects.equals compares the values without calling a method on the setting.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		
		// If the current profile (old defaults) requires a version comment
		// and none was given, then theres a problem.
		if(Objects.equals("1", oldDefault.getConfigurationVersionComment())
			&& !(versionComment.getComment().isPresent()))
			throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The versioncomment cannot have an empty value in the current configuration");
		
		return true;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGeneralPreferencesChangedEvent(this);
	}
}
