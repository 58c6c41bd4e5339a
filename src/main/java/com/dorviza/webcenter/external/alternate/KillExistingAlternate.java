/*
 * Runs before the server starts to stop any instance that is still running, through the same JMX
 * shutdown call as AlternateProcWrap.exit(). Every outcome is only logged, so the start goes ahead
 * either way. It then waits a fixed time so the old instance can release its resources.
 */
package com.dorviza.webcenter.external.alternate;

import com.dorviza.webcenter.external.PreStartAction;

import java.rmi.ConnectException;
import java.rmi.UnmarshalException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.system.server.jmx.JMXKernelMBean;

public class KillExistingAlternate implements PreStartAction {
	/**
	 * Milliseconds to wait after the shutdown attempt, whether or not it succeeded.
	 */
	private static final long TIMETOWAIT = 5000;

	@Override
	public void execute(Logger logger) {
		logger.info("Will try to kill existing Alternate Jboss");
		try {
			final JMXKernelMBean<?, ?> alternate = AlternateProcWrap
					.getJBossServerMgr();
			alternate.shutdown();
		} catch (UnmarshalException e) {
			logger.info("Expected UnmarshalException arrived");
			// ok, this is expected behaviur of alternate connector
		} catch (ConnectException e) {
			logger.info("Expected ConnectException arrived");
			// ok, this is expected behaviur of alternate connector
		} catch (Exception e) {
			logger.info("recieved other exception: " + e);
		}
		try {
			// Runs after every outcome, including when nothing was running.
			Thread.sleep(TIMETOWAIT);
		} catch (InterruptedException e) {
			logger.log(Level.SEVERE, "Unexpected interruption", e);
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}

}
