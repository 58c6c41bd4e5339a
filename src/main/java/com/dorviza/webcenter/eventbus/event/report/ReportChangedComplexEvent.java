/*
 * Extends the plain report change event with the report's output setup and visibility groups, both
 * before and after the change. It reuses ReportChangedEvent's constructor, so it carries that
 * class's event ID. It overrides dispatch, so a watcher receives it through
 * onReportChangedComplexEvent instead of onReportChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.report;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * Represents the event that signals that a {@link WcReport} has been changed.
 */
public class ReportChangedComplexEvent extends ReportChangedEvent {
	
	private static final long serialVersionUID = 1L;

	@Optional
	private final WcReportOutputSetup oldOutputSetup;
	@Optional
	private final WcReportOutputSetup newOutputSetup;
	@Mandatory
	private final List<String> oldVisibilityGroupsList;
	@Mandatory
	private final List<String> newVisibilityGroupsList;


	/**
	 * Argument order is new before old for each pair: report then oldReport, newOutputSetup then
	 * oldOutputSetup, new list then old list. Swapping two arguments of the same type would still
	 * compile and silently reverse the pair.
	 */
	public ReportChangedComplexEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			WcReport report, WcReport oldReport, WcReportOutputSetup newOutputSetup, WcReportOutputSetup oldOutputSetup,
			List<String> newVisibilityGroupsList, List<String> oldVisibilityGroupsList) {
		super(context, operator, versionComment, report, oldReport);

		this.oldOutputSetup = oldOutputSetup;
		this.newOutputSetup = newOutputSetup;
		this.oldVisibilityGroupsList = oldVisibilityGroupsList;
		this.newVisibilityGroupsList = newVisibilityGroupsList;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onReportChangedComplexEvent(this);
	}

	/**
	 * Wraps the field with ofNullable, so a null setup reaches callers as an empty Optional rather
	 * than null; the visibility lists have no such wrapping.
	 */
	public java.util.Optional<WcReportOutputSetup> getOldOutputSetup() {
		return java.util.Optional.ofNullable(oldOutputSetup);
	}

	public java.util.Optional<WcReportOutputSetup> getNewOutputSetup() {
		return java.util.Optional.ofNullable(newOutputSetup);
	}

	public List<String> getOldVisibilityGroupsList() {
		return oldVisibilityGroupsList;
	}

	public List<String> getNewVisibilityGroupsList() {
		return newVisibilityGroupsList;
	}

}
