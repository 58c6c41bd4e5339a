/*
 * Customization event recording that a theme was installed. The theme name is its only extra
 * field, and it dispatches to the watcher's onCustomizationThemeInstalledEvent.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class CustomizationThemeInstalledEvent extends CustomizationEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private final String themeName;

	public CustomizationThemeInstalledEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, String themeName) {
		// The identifier string and null target ID come from CustomizationEvent, so only the theme
		// name is set here.
		super(context, operator, versionComment);
		this.themeName = themeName;
	}

	public String getThemeName() {
		return themeName;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onCustomizationThemeInstalledEvent(this);
	}
}
