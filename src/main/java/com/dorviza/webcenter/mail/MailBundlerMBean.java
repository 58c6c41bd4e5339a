/*
 * Standard JMX MBean interface naming the operations MailBundler exposes for management.
 */
package com.dorviza.webcenter.mail;

import java.util.concurrent.CountDownLatch;

public interface MailBundlerMBean {
	public void setSchedulerInterval(long interval);
	public void printInterval();
	public void setTestLatch(CountDownLatch latch);
	public void start();
	public void stop();
}
