/*
 * Runs workflow engine task executions by handing each one to the executer registered for the
 * token's PCE type. Execute serializes on one lock per instance and sets up request context and a
 * URID. It then runs the work in an application context under a subtransaction that commits on
 * success and rolls back on any exception. With activated triggers, it loads token data, feeds
 * each trigger to the executer's handlers and updates the stored data. Without triggers, it runs
 * the executer directly, or sends an async copy to a per-node-type master actor on a shared daemon
 * pool and blocks until submission completes. Any failure becomes error token data on the
 * "@AnyError@" output.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.util.StringUtils;
import com.dorviza.util.actors.Actor;
import com.dorviza.util.actors.ActorFactory;
import com.dorviza.util.actors.ActorGenerator;
import com.dorviza.util.actors.ActorRef;
import com.dorviza.util.actors.ID;
import com.dorviza.wcr.urid.RequestContext;
import com.dorviza.wcr.tunnel.tcp.impl.TunnelMgrFactory;
import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.webcenter.wfe.submitter.WFEngineTokenDataHandler;
import com.dorviza.wf.eng.WF_ITaskExecuter;
import com.dorviza.wf.eng.WF_ITokenDataHandler;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.eng.WF_TWFToken;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.util.concurrent.SettableFuture;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineDefaultTaskExecuter implements WF_ITaskExecuter {

	private static final Logger sLogger = LogMgr.getLogger(WFEngineDefaultTaskExecuter.class);
	/**
	 * One static handler is shared by every instance, by every executer it is handed to, and by
	 * the static handleExecutionException.
	 */
	private final static WFEngineTokenDataHandler iTokenDataHandler=new WFEngineTokenDataHandler();
	
	/**
	 * Subclasses UridUtil only to reach its fixate and unfixate from this class.
	 */
	private static class LocalUtil extends UridUtil {
		protected static void fixate(URID urid) {
			UridUtil.fixate(urid);
		}
		
		protected static void unfixate() {
			UridUtil.unfixate();			
		}
	}
	
	/**
	 * The pool size comes from the system property, and defaults to twice the processor count; 4
	 * processors give 8 threads.
	 */
	private final static int EXEC_COUNT = Integer.getInteger("esko.webcenter.wfe.exec.count", Runtime.getRuntime().availableProcessors() * 2);

	/**
	 * Daemon threads do not keep the JVM alive, and their names are numbered from 0 by the shared
	 * counter.
	 */
	private final static ScheduledExecutorService WFTaskExecutorService = Executors.newScheduledThreadPool(EXEC_COUNT, new ThreadFactory() {
		
		private final ThreadGroup tg = new ThreadGroup(TunnelMgrFactory.class.getName()+"-ThreadGroup");
		private final AtomicLong counter = new AtomicLong(0L);

		public Thread newThread(Runnable r) {
				Thread t = new Thread(tg, r, "WFEngineDefaultTaskExecuter-EXEC-" + counter.getAndIncrement());
				t.setDaemon(true);
				return t;
		}
		
	});
	
	/**
	 * Keyed by getType(). Execute looks executers up by the token's PCE type, so the two must
	 * match, and a second executer of the same type replaces the first.
	 */
	private final Hashtable<String,WFEngineAbstractTaskExecuter> iTaskExecuters=new Hashtable<String,WFEngineAbstractTaskExecuter>();
	
	public void addTaskExecuter(WFEngineAbstractTaskExecuter aTaskExe)
	{
		iTaskExecuters.put(aTaskExe.getType(),aTaskExe);
	}

	public WFEngineDefaultTaskExecuter() {
	}

	/**
	 * Fires only the first trigger by name, but passes the whole list under "triggers". A null or
	 * empty list fires nothing.
	 */
	public void HandleCancelRequest(WF_TWFToken token,ArrayList triggers)
	{
		if (triggers!=null)
		{
			WFEngineBean bean = LocalBeanFinder.find(WFEngineBean.class);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("action", "cancelNode");
			data.put("triggers", triggers);
			if(!triggers.isEmpty())
			{
				try {
					bean.FireTrigger((String)triggers.get(0), data);
				} catch (Exception e) {
					sLogger.log(Level.SEVERE,e.getMessage(),e);
				}
			}
		}
	}

	public WFEngineAbstractTaskExecuter getTaskExecuter(String aType)
	{
		return iTaskExecuters.get(aType);
	}
	
	/**
	 * Execute holds this lock for its whole run, including while it waits for async submission, so
	 * executions on one instance never overlap.
	 */
	private  final Object syncObject = new Object();
	
	/**
	 * Holds at most one master actor per node type, created lazily inside Execute under
	 * syncObject, so the check-then-put below is not raced.
	 */
	private final Map<String, ActorRef> nodeTypeMasterActors = new ConcurrentHashMap<String, ActorRef>();
	
	/**
	 * Signals all masters first and then waits on each in turn, so they wind down together instead
	 * of one after another. An interrupt is logged and the wait moves on to the next master.
	 */
	public void waitUntilAsyncExecutionsDone() {
		for(ActorRef master : nodeTypeMasterActors.values()) {
			sLogger.log(Level.INFO, "Sending finishing signal to master " + master);
			master.finish();
		}
		
		for(ActorRef master : nodeTypeMasterActors.values()) {
			try {
			sLogger.log(Level.INFO, "Will wait on master " + master);
			master.await();;
			} catch (InterruptedException e) {
				sLogger.log(Level.SEVERE, "Interrupted Exception while waiting on master " + master + " to finish");
			}
		}
	}

	public WF_ITokenDataHandler getTokenDataHandler()
	{
		return iTokenDataHandler;
	}
	
	public void Execute(final WF_TTaskExecution wftte)
	{
		synchronized(syncObject)
		{
			final  long start = System.currentTimeMillis();
			try {
				// Both the context and the fixated URID are undone in the outer finally, even when
				// execution fails.
				RequestContext.initContext();
				LocalUtil.fixate(new URID(null, "wfe:" + wftte.getWFToken().getPCEType()));
				final ContextPoviderBean contextProviderBean = LocalBeanFinder.find(ContextPoviderBean.class);
				try {
					contextProviderBean.execInContext(new ContextPoviderBean.InContextExec<Object>() {
						public Object exec(final AppContext ctx) throws Exception {
							sLogger.log(Level.INFO,"Execute on " + wftte.getWFToken().getPCEID() + " of WFID " + wftte.getWFToken().getWFID() + " started.");
							final SubTransaction tr = SubTransaction.getSubTransaction(ctx.getConnection());
							try {
								final WFEngineAbstractTaskExecuter taskExe=iTaskExecuters.get(wftte.getWFToken().getPCEType());

								// Context and token data handler are set before any other call on
								// the executer, since every later step may use them.
								taskExe.setWebCenterContext(ctx);
								taskExe.setTokenDataHandler(iTokenDataHandler);

								if (taskExe.isEnabled())
								{
									// A null trigger array takes the direct execution path further
									// down; otherwise each trigger is dispatched in order.
									String[] triggers=wftte.getActTriggers();
									if (triggers!=null)
									{
										// Executers that update token data prefer the persisted
										// copy and read fresh data only when none is stored.
										if (taskExe.isUpdatingTokenData())
										{
											WFEngineTokenData persistedTokenData=iTokenDataHandler.readPersistedTokenData(wftte.getWFToken().getID());
											if (persistedTokenData!=null)
											{
												taskExe.checkForDeletedFiles(wftte, persistedTokenData);
												taskExe.setTokenData(persistedTokenData);
											}
											else
											{
												taskExe.setTokenData(readTokenData(taskExe, wftte));
											}
										}
										else
										{
											taskExe.setTokenData(readTokenData(taskExe, wftte));
										}
										// Triggers and getActTriggerDatas() are parallel arrays
										// indexed together. A boot trigger or a cancel trigger
										// ends the loop. An async error removes the dependent
										// trigger and throws, which rolls back and produces the
										// "@AnyError@" output.
										for (int i=0; i<triggers.length; i++)
										{
											String trigger=triggers[i];
											Object triggerdata=wftte.getActTriggerDatas()[i];
											if (wftte.isBootTrigger(triggerdata))
											{
												taskExe.handleBootTrigger(wftte);
												break;
											}
											else
											{
												if (isAsyncError(triggerdata))
												{
													wftte.removeDepTrigger(trigger);
													throw new WFEngineNodeExecutionException("wferror.asyncError");
												}
												if (isForceOutputTrigger(triggerdata))
												{
													String output=getForceOutputOutput((Map)triggerdata);
													taskExe.handleForceOutput(wftte,trigger,output);
												}
												else if (isCancelTrigger(triggerdata))
												{
													Collection triggersToCancel=getTriggersToCancel((Map)triggerdata);
													taskExe.handleCancel(wftte,triggersToCancel);
													break;
												}
												else
												{
													taskExe.handleTrigger(wftte,trigger,triggerdata);
												}
											}
										}
										// The trigger path stores data with updateTokendata,
										// whereas the direct path below uses persistTokendata.
										if (taskExe.isUpdatingTokenData())
										{
											iTokenDataHandler.updateTokendata(wftte.getWFToken(),taskExe.getTokenData());
										}
									}
									else {

										taskExe.setTokenData(readTokenData(taskExe, wftte));

										WFEngineBean wfEngineBean = LocalBeanFinder.find(WFEngineBean.class);

										boolean async = false;
										WFEngineAbstractTaskExecuter asyncInstance = taskExe.getNewAsyncInstance();

										// Runs asynchronously only when the bean allows it and the
										// executer supplies an async instance; otherwise Execute
										// runs synchronously on this thread.
										if (wfEngineBean.isShouldRunAsynchronous() && asyncInstance != null) {

											async = true;
												
											asyncInstance.setTokenDataHandler(iTokenDataHandler);

											asyncInstance.setTokenData(taskExe.getTokenData());

											final String nodeType = taskExe.getType();
											ActorRef master = nodeTypeMasterActors.get(nodeType);
											if(master==null) {
												master = ActorFactory.newActor(WFTaskExecutorService, new ActorGenerator() {
													public Actor generate(final ID id) {
														return new NodeTypeMasterActor(nodeType);
													}
												});
												nodeTypeMasterActors.put(nodeType, master);
											}
											final SettableFuture<Void> submitFuture = SettableFuture.create();
											master.send(new MasterExecution(asyncInstance, wftte, submitFuture), submitFuture);
											// Blocks until the future sent with the message is
											// completed, while still holding syncObject.
											submitFuture.get();
										}
										else {
											taskExe.Execute(wftte);
										}

										if (taskExe.isUpdatingTokenData())
										{
											iTokenDataHandler.persistTokendata(wftte.getWFToken(),taskExe.getTokenData());
										}
										// Only a synchronous transparent executer passes its token
										// data straight to "wfoutput.ok" and consumes the token.
										if (taskExe.isTransparent() && !async)
										{
											// if the executer runs asynchronously the token data
											// can't be accessed here
											WFEngineTokenData outdata=new WFEngineTokenData(taskExe.getTokenData().getData());
											wftte.addOutData("wfoutput.ok", outdata);
											wftte.getWFToken().setConsumed();
										}
									}
								}
								else
								{
									// Token data is read even for a disabled node before the
									// exception is thrown.
									taskExe.setTokenData(readTokenData(taskExe, wftte));
									throw new WFEngineNodeExecutionException("wferror.nodedisabled");
								}
								// Reached only when every step above succeeded. Any exception
								// rolls back (a rollback failure is only logged) and is rethrown,
								// and close is attempted in every case.
								tr.commit();
							}
							catch (Exception ex)
							{   
								try {
									tr.rollback();
								} catch (Exception e) {
									sLogger.log(Level.WARNING, "Error during transaction rollback of node execution. Will ignore this exception", e);									
								}
								throw ex;
							}
							finally {
								try {
									tr.close();
								} catch (Exception e) {
									sLogger.log(Level.WARNING, "Error during closing transaction of node execution. Will ignore this exception", e);									
								}

							}
							return null;
						}

					});
				} catch (Throwable ex) {
					WFEngineTokenData outData = handleExecutionException(wftte, ex);
					wftte.addOutData("@AnyError@",outData);
					wftte.getWFToken().setConsumed();
				}
				finally {
					sLogger.log(Level.INFO,"Execute on " + wftte.getWFToken().getPCEID() + " of WFID " + wftte.getWFToken().getWFID() + " done: duration[ms]: " + (System.currentTimeMillis() - start));
				}
			}
			finally {
				LocalUtil.unfixate();
				RequestContext.destroyContext();
			}

		}
	}

	/**
	 * Copies the token data, takes the task ID from a second read, and clears the status. For a
	 * WebCenterRemoteException that is not a node execution exception and whose tag is known, it
	 * uses the rendered tag text when that text differs from the language tag. A period is added
	 * if needed, and the original message is appended; for example, "Disk full" with message "x"
	 * gives "Disk full. x". An empty message becomes ex.toString() plus "- See log file for
	 * details".
	 */
	public static WFEngineTokenData handleExecutionException(
			final WF_TTaskExecution wftte, Throwable ex) {
		try
		{
			sLogger.log(Level.WARNING,"SEVERE ERROR IN THE EXECUTE METHOD (WFID: "+wftte.getWFToken().getWFID()+", PCEID: "+wftte.getWFToken().getPCEID()+")",ex);
			final WFEngineTokenData data=new WFEngineTokenData(iTokenDataHandler.ReadTokenData(wftte.getWFToken()));
			final WFEngineTokenData iData = iTokenDataHandler.ReadTokenData(wftte.getWFToken());
			data.setTaskID(iData.getTaskID());
			data.setStatus("");
			String message = ex.getMessage();
			if (ex instanceof WebCenterRemoteException && !(ex instanceof WFEngineNodeExecutionException)) {
				final WebCenterRemoteException wre = (WebCenterRemoteException)ex;
				if (wre.getTag() != GeneralErrorTags.UNKNOWN_EXCEPTION) {
					final String renderedTag = wre.getTag().render(null);
					if (!renderedTag.equalsIgnoreCase(wre.getTag().getLanguageTag())) {
						if (!renderedTag.endsWith(".")) {
							message = renderedTag + ".";
						}
						else {
							message = renderedTag;
						}
						if (StringUtils.checkForValue(ex.getMessage())) {
							message += " " + ex.getMessage();
						}
					}
				}
			}
			if (!StringUtils.checkForValue(message)) {
				message = ex.toString()+"- See log file for details";
			}
			data.addError(99, message);
			return data;
		}
		catch (final Throwable exAgain) {
			sLogger.log(Level.SEVERE, "Error during error handling of execute method", exAgain);
			throw exAgain;
		}
	}
	
	/**
	 * Sets the task ID to the workflow ID and lets the executer check for deleted files before the
	 * data is used.
	 */
	private WFEngineTokenData readTokenData(WFEngineAbstractTaskExecuter aTaskExecuter,WF_TTaskExecution aWftte) throws SQLException
	{
		WFEngineTokenData data=iTokenDataHandler.ReadTokenData(aWftte.getWFToken());
		data.setTaskID(aWftte.getWFToken().getWFID());
		aTaskExecuter.checkForDeletedFiles(aWftte, data);
		return data;
	}
	
	private String getForceOutputOutput(Map<String,Object> data)
	{
		return (String)data.get("output");
	}
	
	/**
	 * This check, isAsyncError and isCancelTrigger all compare the "action" entry of a Map trigger
	 * data; non-Map data always gives false.
	 */
	private boolean isForceOutputTrigger(Object triggerdata)
	{
		if (triggerdata instanceof Map)
		{
			Map<String,Object> data=(Map)triggerdata;
			if (data.get("action").equals("forceoutput"))
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	private boolean isAsyncError(Object triggerdata)
	{
		if (triggerdata instanceof Map)
		{
			Map<String,Object> data=(Map)triggerdata;
			if (data.get("action").equals("asyncError"))
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	private boolean isCancelTrigger(Object triggerdata)
	{
		if (triggerdata instanceof Map)
		{
			Map<String,Object> data=(Map)triggerdata;
			if (data.get("action").equals("cancelNode"))
			{
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	private Collection<String> getTriggersToCancel(Map<String,Object> data)
	{
		return (Collection<String>)data.get("triggers");
	}

}
