package com.dorviza.procrun;

import com.dorviza.webcenter.external.PreStartAction;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.UnmarshalException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pre-start step that asks a CadX server still running on this machine to exit, so that the new
 * one can take its RMI port, then waits before the start continues.
 */
public class KillExistingCadX implements PreStartAction {
	private static final long TIMETOWAIT = 5000;

	@Override
	public void execute(Logger logger) {
		logger.info("Will try to kill existing CadX server");
		try {
			CadxProcWrap.getCadX().killCadX();
		} catch (UnmarshalException e) {
			// the server exits before it answers
			logger.info("Existing CadX server stopped");
		} catch (ConnectException | NotBoundException e) {
			logger.info("No CadX server running");
			return;
		} catch (Exception e) {
			logger.info("recieved other exception: " + e);
		}
		try {
			Thread.sleep(TIMETOWAIT);
		} catch (InterruptedException e) {
			logger.log(Level.SEVERE, "Unexpected interruption", e);
			Thread.currentThread().interrupt();
		}
	}
}
