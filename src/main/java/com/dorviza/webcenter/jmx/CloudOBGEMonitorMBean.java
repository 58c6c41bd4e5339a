/*
 * Standard JMX MBean interface for CloudOBGEMonitor: the class name plus "MBean" naming lets JMX
 * derive attributes such as Enabled or WaitingTasks from the getters, and with no setters each
 * attribute is read-only.
 */
package com.dorviza.webcenter.jmx;

/**
 * JMX bean interface for Cloud OBGE component.
 * 
 */
public interface CloudOBGEMonitorMBean {

    Boolean getEnabled();
    Boolean getAvailable();

    Integer getWaitingTasks();
    Integer getWaitingRegenTasks();
    Integer getWaitingRetryTasks();
    Integer getWaitingLowPriorityTasks();

    Integer getSubmittedTasks();
    Integer getOrphanedTasks();

    Integer getActiveTasks();
    Integer getQueuedTasks();

    Integer getSubmitCapacity();
    Integer getProcessingCapacity();

    String getCloudProcessStats();
    String getWcrProcessStats();

    String getCloudRate();
    String getWcrRate();
    
    String getWcrRateMax();

    String getCloudActiveTasks();
    String getWcrActiveTasks();

}
