package com.dorviza.webcenter.javascript;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIFactory;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.wfe.ThroughputTracker;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 ** This is a Singleton Bean which must take care of all basic actions to be done on JsAction
 * objects.
 */
@Singleton(mappedName = "webcenter/ejb/JavaScriptTM")
@LocalBean
@Remote(JavaScriptTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
@Lock(LockType.READ)
public class JavaScriptTMBean implements JavaScriptTM {


	/** The Constant JS_MAX_SCRIPT_LENGTH_DEFAULT. */
	private static final int JS_MAX_SCRIPT_LENGTH_DEFAULT = 100000;

	/** The Constant JS_MAX_INSTRUCTION_COUNT_DEFAULT. */
	private static final long JS_MAX_INSTRUCTION_COUNT_DEFAULT = 1000000L;

	/** The Constant JS_MAX_STACK_DEPTH_DEFAULT. */
	private static final int JS_MAX_STACK_DEPTH_DEFAULT = 10000;
	
	/** The Constant RE_MAX_IN_INTERVAL_DEFAULT. */
	private static final int RE_MAX_IN_INTERVAL_DEFAULT = 500;

	/** Use a 30 minutes window to check. */
	private static final long javaScriptStartInterval = 1000 * 60 * 30;

	/** The JavaScript start trackers per project. */
	private Map<String, ThroughputTracker> javaScriptThroughPutMap = new HashMap<>();

	/** The profile bean. */
	@EJB
	private ProfileDefaultTMBean profileBean;
	
	/** The worker bean. */
	@EJB
	JavaScriptTMWorkerBean workerBean = null;

	/** The max script lenght. */
	private int maxScriptLenght;
	
	/** The max instruction count. */
	private long maxInstructionCount;
	
	/** The max stack depth. */
	private int maxStackDepth;
	
	/** The max tasks in interval. */
	private int maxTasksInInterval;

	/** The max java script in interval. */
	private int maxJavaScriptInInterval;


	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#init()
	 */
	@PostConstruct
	public void init() {
		// Limits are read once when the singleton is built. Later profile changes do not reach
		// these getters until the bean is created again.
		maxScriptLenght = profileBean.loadOptionalLocal("WC_JS_MAX_SCRIPT_LENGTH",
				JS_MAX_SCRIPT_LENGTH_DEFAULT);
		maxInstructionCount = profileBean.loadOptionalLocal("WC_JS_MAX_INSTRUCTION_COUNT",
				JS_MAX_INSTRUCTION_COUNT_DEFAULT);
		maxStackDepth = profileBean.loadOptionalLocal("WC_JS_MAX_STACK_DEPTH", JS_MAX_STACK_DEPTH_DEFAULT);
		// The task and JavaScript interval limits share the default of 500 but are configured
		// under separate keys.
		maxTasksInInterval = profileBean.loadOptionalLocal("WC_RE_MAX_TASKS_IN_INTERVAL",
				RE_MAX_IN_INTERVAL_DEFAULT);
		maxJavaScriptInInterval = profileBean.loadOptionalLocal("WC_RE_MAX_JS_IN_INTERVAL",
        RE_MAX_IN_INTERVAL_DEFAULT);

	}


	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#getJavaScriptAPIJson(java.lang.String, com.dorviza.webcenter.javascript.APIContext)
	 */
	@WCRUser
	public String getJavaScriptAPIJson(String userIdentity, APIContext apiContext) throws WebCenterRemoteException {
		return WebCenterJSAPIFactory.getAPIMethods(apiContext);
	}

   /**
    * Gets the all js actions.
    *
    * @param userIdentity the user identity
    * @return the all js actions
    */
   @WCRAdmin
	public String getAllScriptsOverviewXml(String userIdentity) {
		return workerBean.getAllScriptsOverviewXml();
	}

   /**
 * Gets the js action.
 *
 * @param userIdentity the user identity
 * @param actionId the action id
 * @return the js action
 */
@WCRAdmin
	public String getScriptXml(String userIdentity, String actionId) {
		return workerBean.getScriptXml(actionId);
	}

   /**
    * Save js action.
    *
    * @param userIdentity the user identity
    * @param actionId the action id
    * @param actionName the action name
    * @param actionDescription the action description
    * @param actionSource the action source
    */
   @WCRAdmin
	public void saveScript(String userIdentity, String actionId, String actionName, String actionDescription,
			String actionSource) {
		workerBean.saveScript(actionId, actionName, actionDescription, actionSource);
	}

   /**
    * Delete js action.
    *
    * @param userIdentity the user identity
    * @param actionId the action id
    */
   @WCRAdmin
   public void deleteJsAction(String userIdentity, String actionId) {
    workerBean.deleteJsAction(actionId);
  }



   @WCRAdmin
   public String getScriptsXml(String userIdentity, Collection<String> scriptIDS) throws WebCenterRemoteException {
     return workerBean.getScriptXml(scriptIDS);
   }

   /* (non-Javadoc)
 * @see com.dorviza.webcenter.javascript.JavaScriptTM#getMaximumScriptLength()
 */
   public int getMaximumScriptLength() {
		return maxScriptLenght;
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#getMaximumInstructionCount()
	 */
	public long getMaximumInstructionCount() {
		return maxInstructionCount;
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#getMaximumStackDepth()
	 */
	public int getMaximumStackDepth() {
		return maxStackDepth;
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#getMaximumTasksDuringInterval()
	 */
	public int getMaximumTasksDuringInterval() {
		return maxTasksInInterval;
	}
	
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#getMaximumJSActionsDuringInterval()
	 */
	public int getMaximumJSActionsDuringInterval() {
	    return maxJavaScriptInInterval;
	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#submitStartJavaScript(java.lang.String)
	 */
	@Lock(LockType.WRITE)
	public void submitStartJavaScript(String projectID) {
		// Runs under the WRITE lock, so this HashMap is never changed while the READ-locked
		// readStartJavaScript looks into it.
		if (!javaScriptThroughPutMap.containsKey(projectID)) {
			// A tracker is created on the first start for a project, using the 30 minute window.
			javaScriptThroughPutMap.put(projectID, new ThroughputTracker(javaScriptStartInterval));
		}
		javaScriptThroughPutMap.get(projectID).submit();

		Iterator<Map.Entry<String, ThroughputTracker>> i = javaScriptThroughPutMap.entrySet().iterator();
		// Trackers that read 0 are dropped, so idle projects do not stay in the map.
		while (i.hasNext()) {
			Map.Entry<String, ThroughputTracker> entry = i.next();
			if (entry.getValue().read() == 0) {
				i.remove();
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.javascript.JavaScriptTM#readStartJavaScript(java.lang.String)
	 */
	public double readStartJavaScript(String projectID) {
		// Unknown projects, including pruned ones, read as 0.
		if (!javaScriptThroughPutMap.containsKey(projectID)) {
			return 0;
		}

		// javaScriptStartInterval is 1000 * 60 * 30 = 1,800,000 ms, so the reading is scaled by
		// 1800. A reading of 0.5 gives 900.
		return javaScriptThroughPutMap.get(projectID).read() * javaScriptStartInterval / 1000.0;
	}
}
