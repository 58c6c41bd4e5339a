/*
 * Gives callers a way to start the task manager's document-upload handling without a compile-time
 * link to ProjectWcTaskMgr. When the class is first initialized, the static block loads that class
 * by name, calls its static no-argument method doNotUseThisMethod and keeps the returned object as
 * the WCTaskMgrAPI proxy. startTaskOnDocumentUpload then passes its arguments straight to that
 * proxy, while a shared counter adds a warning to the log every tenth call. If the lookup fails,
 * initialization fails and the class cannot be used.
 */
package com.dorviza.webcenter.hacks;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CopyTask;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Workaround that gives access to the task manager implementation without a compile time dependency.
 * 
 * The implementation is looked up reflectively from com.dorviza.webcenter.src.root.ProjectWcTaskMgr.
 * 
 */
@Deprecated
public class WCTaskMgrHack {
	
	public static final Logger log = LogMgr.getLogger(WCTaskMgrHack.class);

	/**
	 * Set exactly once by the static block below; every forwarded call goes through this instance.
	 */
	private static final WCTaskMgrAPI proxy;
	
	static {
		// Runs once per class load, not once per call; per-call warnings come from log().
		WCTaskMgrHack.log.warning("making use of deprecated class");
		try {
			ClassLoader loader =  WCTaskMgrHack.class.getClassLoader();
			// Loading by name through this class's own loader keeps the dependency out of the
			// compile step, so both classes must be visible to that loader at runtime.
			Class cl = loader.loadClass("com.dorviza.webcenter.src.root.ProjectWcTaskMgr");
			// getMethod finds only a public method with no parameters, and invoke(null) works only
			// if that method is static.
			Method m = cl.getMethod("doNotUseThisMethod");
			// If the returned object does not implement WCTaskMgrAPI, the cast throws
			// ClassCastException, which the catch below handles like a lookup failure.
			proxy = (WCTaskMgrAPI)(m.invoke(null));
		} catch (final Exception e) {
			final String m = "Failed to aquire access to ProjectWcTaskMgr";
			WCTaskMgrHack.log.log(Level.SEVERE, m, e);
			throw new RuntimeException(m);
		}
	}

	/**
	 * Counts forwarded calls across all threads and callers for the whole life of the class.
	 */
	private static long counter = 0L;
	
	private static void log() {
		// The post-increment tests the old value, so the warning fires on calls 1, 11, 21 and so
		// on, because the counter is 0, 10 and 20 at those calls.
		if ((counter++ % 10) == 0) {
			WCTaskMgrHack.log.warning("Note for WebCenter RND, workarround class used 10 times.");
		}
	}

	/**
	 * Counts the call, then forwards all six arguments unchanged; any exception from the
	 * implementation reaches the caller unchanged.
	 */
	@Deprecated
	public static void startTaskOnDocumentUpload(
			AppContext ctx,
			String docVersionID,
			String docTypeID,
			String projectID,
			Operator operator,
			boolean newDocument
	) throws SQLException, Exception {
		WCTaskMgrHack.log();
		proxy.startTaskOnDocumentUpload(ctx,docVersionID,docTypeID,projectID,operator,newDocument);
	}

	/**
	 * The contract that the object returned by doNotUseThisMethod must satisfy, because the static
	 * block casts it to this type.
	 */
	public interface WCTaskMgrAPI {
		void startTaskOnDocumentUpload(
				AppContext ctx,
				String docVersionID,
				String docTypeID,
				String projectID,
				Operator operator,
				boolean newDocument
		) throws SQLException, Exception;

		ProjectWcTask createTaskOfType(AppContext ctx, ProjectWcTask task, String taskTypeID, String projectID, Operator operator) throws IllegalArgumentException, SQLException, Exception;
		boolean doSaveProjectWcTask(AppContext ctx, ProjectWcTask task, String projectID, ProjectWcTask origTask, Operator operator, String userIdentity) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean doSaveProjectWcTask(AppContext ctx, ProjectWcTask task, String projectID, Operator operator) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean doSaveProjectWcTask(AppContext ctx, ProjectWcTask task, String projectID, ProjectWcTask origTask, Operator operator) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		/**
		 * These overloads differ only in optional trailing arguments and an optional Project; the
		 * defaults the shorter forms use are decided by the implementation.
		 */
		boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task, String finalStatusID) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task, String finalStatusID, boolean fullNotification) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task, String finalStatusID, boolean fullNotification, byte[] relaunchReport, String token) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task, String finalStatusID, boolean fullNotification, byte[] relaunchReport, String token, boolean statusByWFE) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task, Project project, String finalStatusID) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task, Project project, String finalStatusID, boolean fullNotification) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task, Project project, String finalStatusID, boolean fullNotification, byte[] relaunchReport, String token, boolean statusByWFE) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		/**
		 * The start overloads add an optional start status and a notification flag, in the same
		 * way as the status-advance family above.
		 */
		boolean doStartProjectWcTask(AppContext ctx, Operator operator, ProjectWcTask task) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean doStartProjectWcTask(AppContext ctx, Operator operator, ProjectWcTask task, String startStatusID) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		boolean doStartProjectWcTask(AppContext ctx, Operator operator, ProjectWcTask task, String startStatusID, boolean fullNotification) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		Set<String> linkDocumentsToWcTask(AppContext ctx, Operator operator, ProjectWcTask task, Vector<String> versionIDList) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception;
		void docApprovalFinishedOnTaskDoc(AppContext ctx, ProjectWcTaskDocVersionView taskDocView) throws ProjectWcTaskException, SQLException, Exception;
		void doDeleteProjectWcTasks(AppContext ctx, String projId) throws IllegalArgumentException, SQLException, Exception;
		void doDeleteProjectWcTask(AppContext ctx, Operator operator, String taskID) throws IllegalArgumentException, SQLException, Exception;
		ProjectWcTask copyTask(AppContext ctx, Operator operator, CopyTask copyDef) throws SQLException, Exception;
		ProjectWcTask copyTask(AppContext ctx, Operator operator, CopyTask copyDef, short overwriteStartTaskOption) throws SQLException, Exception;
		String relaunchWorkflow(AppContext ctx, Operator operator, String taskID, String token, String type) throws Exception;
		void abortWorkflow(AppContext ctx, String wfId, boolean deep) throws SQLException;
	}
}
