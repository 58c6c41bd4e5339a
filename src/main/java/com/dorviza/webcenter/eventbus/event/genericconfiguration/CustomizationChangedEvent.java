/*
 * Event describing one customization replaced by another, carrying the old and new Customization
 * together with the unpacked relative paths and instance name read from a
 * CustomizationHistoryVersionComment. The constructor unwraps that comment: its plain version
 * comment goes to CustomizationEvent and the other two values become fields. Watchers receive it
 * through onCustomizationChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.CustomizationHistoryVersionComment;
import com.dorviza.webcenter.customization.Customization;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class CustomizationChangedEvent extends CustomizationEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final Customization oldCustomization;
	@Mandatory
	private final Customization newCustomization;
	@Mandatory
	private final List<String> relativeUnpackedPathStrings;
	@Mandatory
	private final String instanceName;

	public CustomizationChangedEvent(AppContext context, Operator operator, CustomizationHistoryVersionComment customizationVersionComment,
			Customization oldCustomization, Customization newCustomization) {
		// Only the inner version comment reaches the superclass; customizationVersionComment must
		// be non-null or this line throws NullPointerException.
		super(context, operator, customizationVersionComment.getVersionComment());
		this.oldCustomization = oldCustomization;
		this.newCustomization = newCustomization;
		this.relativeUnpackedPathStrings = customizationVersionComment.getRelativeUnpackedPathStrings();
		this.instanceName = customizationVersionComment.getInstanceName();
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	public Customization getOldCustomization() {
		return oldCustomization;
	}

	public Customization getNewCustomization() {
		return newCustomization;
	}

	public List<String> getRelativeUnpackedPathStrings() {
		return relativeUnpackedPathStrings;
	}

	public String getInstanceName() {
		return instanceName;
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onCustomizationChangedEvent(this);
	}
}
