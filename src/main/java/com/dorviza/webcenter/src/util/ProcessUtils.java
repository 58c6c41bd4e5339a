/*
 * Waits for an external process to end and returns its exit code. One overload drains stdout and
 * stderr into the logger and waits with no limit. The other waits up to a timeout in milliseconds,
 * kills the process if that runs out, and turns an interrupt into a WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessUtils
{

	private static final Logger log = LogMgr.getLogger(ProcessUtils.class);

	// for small proces that will always exit when done
	public static int waitForExitState(Process process)
	{
		// Both streams are read on background threads before waiting, so a chatty child cannot
		// stall on a full pipe while waitFor blocks.
		redirectToLogger(process.getInputStream(), Level.INFO);
		redirectToLogger(process.getErrorStream(), Level.SEVERE);
		boolean finished = false;
		int exitState = 0;
		while (!finished)
		{
			try
			{
				exitState = process.waitFor();
				finished = true;
			}
			catch (InterruptedException e)
			{
				// The interrupt is only logged and the loop waits again, so this returns only
				// after the process has really exited.
				log.log(Level.SEVERE, "ProcessUtils::waitForExit", e);
				// try again
			}
		}
		return exitState;
	}

	// for processes that might time out
	public static int waitForExitState(Process process, long timeout)
	{
		try
		{
			if(!process.waitFor(timeout, TimeUnit.MILLISECONDS))
			{
				log.log(Level.WARNING,"ProcessUtils::waitForExitState: Process: " + process + " was forcibly terminated.");
				// Waiting after destroyForcibly lets exitValue below return instead of throwing
				// IllegalThreadStateException.
				process.destroyForcibly().waitFor();
			}

			return process.exitValue();
		}
		catch (InterruptedException e)
		{
			log.log(Level.SEVERE, "ProcessUtils::waitForExitState", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	private  static CompletableFuture<Boolean> redirectToLogger(InputStream inputStream, Level level)
	{

		// Runs on the common pool; the future yields true at end of stream or false on
		// IOException, and callers ignore it.
		return CompletableFuture.supplyAsync(() ->
		{
			try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
				String line = null;

				while ((line = bufferedReader.readLine()) != null)
				{
					log.log(level, line);
				}
				return true;

			}
			catch (IOException e)
			{
				return false;

			}
		});
	}
}
