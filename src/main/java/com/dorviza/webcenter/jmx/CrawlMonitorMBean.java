/*
 * Management interface whose getters the MBean server exposes as read-only crawler monitor
 * attributes.
 */
package com.dorviza.webcenter.jmx;

public interface CrawlMonitorMBean{
	
	public Boolean getSearchEnabled();
	public Boolean getRebuildEnabled();
	public Boolean getSearchActive();
	public Long getSearchLastActivity();
	public Long getSearchTasksWaiting();
}
