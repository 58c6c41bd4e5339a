/*
 * Event recording a change to the email environment setup. It holds the EmailConfig from before
 * and after the change, passes a fixed identifier string, returns a null target object ID, and
 * dispatches to onEmailEnvironmentSetupChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class EmailEnvironmentSetupChangedEvent extends SystemEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private final EmailConfig oldSettings;
	@Mandatory
	private final EmailConfig newSettings;

	public EmailEnvironmentSetupChangedEvent(AppContext context, Operator operator,
			HistoryVersionComment versionComment, EmailConfig oldSettings, EmailConfig newSettings) {
		super(context, operator, "00001_0000000148", versionComment);
		this.oldSettings = oldSettings;
		this.newSettings = newSettings;
	}

	/**
	 * The getter names differ from the field names: getNewEmailConfig returns newSettings and
	 * getOldEmailConfig returns oldSettings.
	 */
	public EmailConfig getNewEmailConfig() {
		return newSettings;
	}

	public EmailConfig getOldEmailConfig() {
		return oldSettings;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onEmailEnvironmentSetupChangedEvent(this);
	}
}
