package com.dorviza.webcenter.external;

import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.log.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PreDestroy;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;

/**
 * external process is a process / thread managed by the core app platform
 *
 */
@Singleton
@Lock(LockType.WRITE)
public class ExternalProcessBean {

	private static Logger log = LogMgr.getLogger(ExternalProcessBean.class);
	
	/**
	 * The WRITE lock makes calls to this bean run one at a time, so this map is never touched
	 * concurrently through them.
	 */
	private Map<ExternalApp, ProcessManager> managerMap = new HashMap<ExternalApp, ProcessManager>();
	
	public void start(ExternalApp app)
	{
		// An app gets at most one manager, and disabled apps never get one.
		if (!managerMap.containsKey(app) && !app.disabled())
		{
			ProcessManager pm = app.newManager();
			managerMap.put(app, pm);
			AsyncHelper.getHelper().startRunnable(pm);
		}		
	}
	
	/**
	 * Runs the action while the app's process is down: a running process is stopped first and
	 * started again afterwards; an app that is not running stays so.
	 */
	public void executeDuringDowntime(ExternalApp app, Runnable action)
	{
		ProcessManager pm = managerMap.remove(app);
		if (pm != null)
		{
			pm.shutdown();
		}
		try
		{
			action.run();
		}
		finally
		{
			if (pm != null)
			{
				start(app);
			}
		}
	}

	@PreDestroy
	private void shutdown()
	{
		// Iterates over a copy, and one failing shutdown is logged without stopping the others.
		for (Map.Entry<ExternalApp, ProcessManager> entry : new ArrayList<Map.Entry<ExternalApp, ProcessManager>>(managerMap.entrySet()))
		{
			try 
			{
				entry.getValue().shutdown();
			} 
			catch (Exception e) 
			{
				log.log(Level.SEVERE, "error when stopping external process " + entry.getKey(), e);
			}
		}
	}
	

}
