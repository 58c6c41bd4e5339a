/*
 * A stateless EJB that runs a fixed set of health checks, each returning a Result that holds a
 * ResultValue (OK, BAD, FAILED or SKIPPED), a localized message from Strings and an optional
 * detail text, often a stack trace. The checks cover database connectivity, an earlier database
 * outage, the ServerTools log, disk storage, how recent the last successful DocTask is, the CadX
 * interface, the mail queue, license usage and the workflow engine state, plus a byte echo. The
 * database checks borrow a context through _setupUtil and always release it in a finally block.
 * ejbCreate has to succeed first, because it prepares the environment and builds the
 * SessionMonitor that the license check reads.
 */
package com.dorviza.webcenter.tstools;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.jmx.SessionMonitor;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.license.NamedUserLicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.MailNotificationSingleton;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.vm.StackTools;
import com.dorviza.webcenter.src.cadx.CadXServerTMBean;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.util.VersionUtils;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.dorviza.webcenter.wfe.WFEngineState;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container starts no transaction around these calls, so each
 * check opens and releases its own connections.
 */
@Stateless(mappedName = "webcenter/ejb/TSToolTM")
@LocalBean
@Remote(TSToolTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TSToolTMBean implements TSToolTM {

	private static final Logger log = LogMgr.getLogger(TSToolTMBean.class);

	/**
	 * These paths are relative to the server process's working directory, so they resolve three
	 * levels above wherever the server was started.
	 */
	private static final File servertoolsRoot = new File("../../../ServerTools");
	private static final File servertoolsBat = new File(servertoolsRoot, "update_db.bat");
	private static final File servertoolsLog = new File(servertoolsRoot, "servertools.log");

	// maximum time in minutes allowed to have expired
	private static final int VIEW_FILE_MAX_MINUTES = 20;

	/**
	 * This setup holds per-instance connection state. setupWebCenterContext acquires a context,
	 * getWebCenterContext uses it, and releaseConnections must follow on every path.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	@EJB
	private MailNotificationSingleton mns;

	@EJB
	private AccessControlMgrTMBean acoMgrBean;

	@EJB
	private WFEngineBean wfEngineBean;

	private SessionMonitor sessionMonitor;

	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			// The stack is logged here because the CreateException thrown next carries only the
			// message text.
			log.log(Level.SEVERE, "While creating Bean ", ex);
			throw new CreateException(ex.getMessage());
		}
		// This line is reached only after the environment setup succeeded.
		sessionMonitor = new SessionMonitor(acoMgrBean);
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_100()
	 */
	public Result execWCR121_TST_100() {
		// do nothing, just a quick call to check if EJB is still there
		return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_100_success), null);
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_200()
	 */
	public Result execWCR121_TST_200() {
		// The outer try/finally releases connections on every return, including the early failure
		// returns below.
		try {
			// check if there are connections in the pool
			try {
				// If this fails, the check reports that no pooled connection could be had, with
				// the stack as detail, and never runs the query.
				_setupUtil.setupWebCenterContext();
			} catch (Exception e) {
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_200_fail1), StackTools.throwableStackToString(e));
			}

			// do a stupid Database query to test if Database connection is OK
			// and pool is healthy
			String query = JBossDBConnectionWorkaround.getCheckValidConnectionSql();
			// The query's rows are discarded; only whether it executes without an SQLException
			// decides the outcome.
			try {

				Statement stmt = _setupUtil.getWebCenterContext().getConnection().createStatement();
				ResultSet res = stmt.executeQuery(query);
				res.close();
				stmt.close();
			} catch (SQLException e) {
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_200_fail2), StackTools.throwableStackToString(e));
			}

			// The detail is an empty string here, while some other checks pass null.
			return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_200_success), "");
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR141_TST_220()
	 */
	@Override
	public com.dorviza.webcenter.tstools.Result execWCR141_TST_220() {
		// A non-null value from dbWasDown marks a past outage, and that value is passed into the
		// detail message.
		if (EjbSetup.dbWasDown() != null)
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR141_TST_220_fail1), Strings.get(Strings.Key.WCR141_TST_220_fail2, EjbSetup.dbWasDown()));
		else
			return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR141_TST_220_success), "");
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_210()
	 */
	@Override
	public Result execWCR121_TST_210() {

		// The checks run in order and the first one that trips wins: missing root gives SKIPPED,
		// missing script gives FAILED, missing log gives BAD, a log not newer than the script
		// gives BAD, and WARNING/SEVERE lines give BAD.
		if (!servertoolsRoot.exists()) {
			// not installed; reason should be there be checked.
			// so this one can be skipped:
			return new Result(ResultValue.SKIPPED, Strings.get(Strings.Key.WCR121_TST_210_fail1), "");
		}

		if (!servertoolsBat.exists()) {
			// getCanonicalPath can throw IOException. The fallback message substitutes another
			// string for "." and reports the stack instead of the path.
			try {
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_210_fail2, "."),
						" missing file: " + servertoolsBat.getCanonicalPath());
			} catch (IOException e) {
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_210_fail2, Strings.get(Strings.Key.WCR121_TST_210_fail3)),
						StackTools.throwableStackToString(e));
			}
		}

		if (!servertoolsLog.exists()) {
			try {
				return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_210_fail4, "."),
						" missing file: " + servertoolsLog.getCanonicalPath());
			} catch (IOException e) {
				return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_210_fail4, Strings.get(Strings.Key.WCR121_TST_210_fail5)),
						StackTools.throwableStackToString(e));
			}
		}

		// If the log's timestamp is at or before the script's, the log was not written after the
		// script last changed. For example, script 1000 ms and log 1000 ms gives BAD.
		if (servertoolsLog.lastModified() <= servertoolsBat.lastModified()) {
			try {
				return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_210_fail6, "."),
						" file: " + servertoolsLog.getCanonicalPath());
			} catch (IOException e) {
				return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_210_fail6, Strings.get(Strings.Key.WCR121_TST_210_fail7)),
						StackTools.throwableStackToString(e));
			}
		}

		try {
			// A 512 KB buffer is used, and the reader decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(servertoolsLog), 512 * 1024)));
			try {
				String line = null;
				// The match is case-sensitive, and the check stops at the first matching line.
				// Returning from inside the try still runs the finally that closes the reader.
				while ((line = reader.readLine()) != null) {
					if (line.contains("WARNING") || line.contains("SEVERE")) {
						try {
							return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_210_fail8, "."),
									" file: " + servertoolsLog.getCanonicalPath());
						} catch (IOException e) {
							return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_210_fail8, Strings.get(Strings.Key.WCR121_TST_210_fail9)),
									StackTools.throwableStackToString(e));
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// Any exception while opening, reading or closing the log is reported as BAD, not
			// FAILED.
			return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_210_fail10), StackTools.throwableStackToString(e));
		}

		// Passed
		return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_210_success), "");
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_310()
	 */
	@Override
	public Result execWCR121_TST_310() {
		// This tests the drive of the current working directory. Unlike the filestore check, it
		// passes no third argument to testStorage.
		return Utilities.testStorage(new File("."), Strings.get(Strings.Key.ALL_install_drive));
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_320()
	 */
	@Override
	public Result execWCR121_TST_320() {
		// The 50L threshold is interpreted by Utilities.testStorage.
		return Utilities.testStorage(new File(AppConfig.getInstance().getDocumentDir()), Strings.get(Strings.Key.ALL_filestore_drive), 50L);
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_400()
	 */
	@Override
	public Result execWCR121_TST_400() {
		// This follows the same acquire/release pattern as execWCR121_TST_200 and reuses its fail1
		// message when no context is available.
		try {
			try {
				_setupUtil.setupWebCenterContext();
			} catch (Exception e) {
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_200_fail1), StackTools.throwableStackToString(e));
			}

			try {
				DocTaskMgrDB dtm = new DocTaskMgrDB();
				DocTask task = dtm.findLastSuccessfull(_setupUtil.getWebCenterContext());
				// No successful task at all is FAILED, while a task that is too old is only BAD.
				if (task == null) {
					return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_400_fail1), null);
				} else {
					Calendar calendar = Calendar.getInstance();
					// The cutoff is now minus 20 minutes. At 12:30 the cutoff is 12:10, so a task
					// finished at 12:05 gives BAD and one finished at 12:15 passes.
					calendar.add(Calendar.MINUTE, -VIEW_FILE_MAX_MINUTES);
					if (task.getFinishedDate().before(calendar.getTime())) {
						return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_400_fail2, VIEW_FILE_MAX_MINUTES), null);
					}
				}
			} catch (SQLException e) {
				// Only SQLException is caught here; other exceptions propagate to the caller after
				// the finally runs.
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_400_fail3), StackTools.throwableStackToString(e));
			}

			return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_400_succes, VIEW_FILE_MAX_MINUTES), null);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_500()
	 */
	@Override
	public com.dorviza.webcenter.tstools.Result execWCR121_TST_500() {
		try {
			// Any exception from the static lookup becomes FAILED with the stack as detail.
			if (CadXServerTMBean.getCadXInterface() != null)
				return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_500_success), null);
			else
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_500_fail1), null);
		} catch (Exception e) {
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_500_fail2), StackTools.throwableStackToString(e));
		}
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_600()
	 */
	@Override
	public com.dorviza.webcenter.tstools.Result execWCR121_TST_600() {
		try {
			// When mail is disabled, the check returns SKIPPED before any counters are read.
			if (!mns.getCurrentSetting().isEnabled()) {
				return new Result(ResultValue.SKIPPED, Strings.get(Strings.Key.WCR121_TST_600_disabled), null);
			}

			// The left value is the queued count and the right value is the added count.
			Pair<Long, Long> state = mns.getMessageQueuedAndAdded();
			long queued = state.getLeft();
			long added = state.getRight();
			// Negative counters are treated as unreadable state and give FAILED.
			if (queued < 0 || added < 0) {
				return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_600_failed), null);
			}

			// With nothing added there is nothing to judge, so the result is SKIPPED.
			if (added == 0) {
				return new Result(ResultValue.SKIPPED, Strings.get(Strings.Key.WCR121_TST_600_zero), null);
			}

			// Any message still queued gives BAD. For example, queued 3 and added 10 reports 3,
			// while queued 0 and added 10 is OK and reports 10.
			if (queued > 0) {
				return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_600_bad, queued), null);
			} else {
				return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_600_success, added), null);
			}
		} catch (Exception e) {
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_600_failed), StackTools.throwableStackToString(e));
		}
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR121_TST_700()
	 */
	@Override
	public com.dorviza.webcenter.tstools.Result execWCR121_TST_700() {

		String version = VersionUtils.webcenterVersionString;
		LicenseMgr licMgr = sessionMonitor.getLicenseMgr();
		// A missing manager or an unlicensed state gives FAILED, reporting 0 licenses.
		if (licMgr == null || !licMgr.isLicensed()) {
			// No license?

			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_700_fail1, 0, version), "");
		}

		// List license modules.
		Vector<String> licenseModules = licMgr.getLicenses();
		// Each module goes on its own indented line. A null or empty list leaves both strings
		// empty, so OK results then carry an empty detail.
		String modulesOverview = "";
		if (!VectorUtils.isEmptyOrNull(licenseModules)) {
			for (String module : licenseModules) {
				modulesOverview += "\n    - " + module;
			}
		}
		String licenseModulesString = "";
		if (modulesOverview.length() > 0) {
			licenseModulesString = Strings.get(Strings.Key.WCR121_TST_700_lICMODOVERVIEW, modulesOverview);

		}

		// The named-user branch compares counts per license category. Every other manager type
		// uses SessionMonitor's concurrent counts.
		if (licMgr instanceof NamedUserLicenseMgr) {
			int nrRegularLicenses = ((NamedUserLicenseMgr) licMgr).getNrRegularLicenses();
			int nrAdminPMLicenses = ((NamedUserLicenseMgr) licMgr).getNrAdminPMLicenses();
			int nrSDKSessionLicenses = ((NamedUserLicenseMgr) licMgr).getNrSDKLicenses();
			int nrRegularUsers = ((NamedUserLicenseMgr) licMgr).getNrRegularUsers();
			int nrAdminPMUsers = ((NamedUserLicenseMgr) licMgr).getNrAdminPMUsers();
			int SDKSessions = ((NamedUserLicenseMgr) licMgr).getNrSDKSessions();
			int nrWFOverTunnel = licMgr.getNrWorkflowConOverTunnel();

			// Prepare 2 strings: number of licenses & connections,
			// And another for license errors.
			String nrLicensesString = Strings.get(Strings.Key.WCR121_TST_700_counted_lics, nrRegularLicenses, nrAdminPMLicenses, nrSDKSessionLicenses,
					version);

			String nrUserssString = Strings.get(Strings.Key.WCR121_TST_700_users, nrRegularUsers, nrAdminPMUsers, SDKSessions);
			// The tunnel count is appended only when positive; otherwise the sentence just ends
			// with a period.
			if (nrWFOverTunnel > 0) {
				// only show number of WorkflowEngine connections over tunnel if greater then zero
				nrUserssString += Strings.get(Strings.Key.WCR121_TST_700_wf_connections, nrWFOverTunnel);
			} else {
				nrUserssString += ".";
			}

			String errorString = "";
			boolean licenseViolation = false;

			// Only the first violation found is reported, checked in the order regular, admin/PM,
			// then SDK.
			if (nrRegularLicenses < nrRegularUsers) {
				errorString = Strings.get(Strings.Key.WCR121_TST_700_counted_lic_error, nrRegularUsers, nrRegularLicenses);
				licenseViolation = true;
			} else if (nrAdminPMLicenses < nrAdminPMUsers) {
				errorString = Strings.get(Strings.Key.WCR121_TST_700_counted_lic_error, nrAdminPMUsers, nrAdminPMLicenses);
				licenseViolation = true;
			} else if (nrSDKSessionLicenses < SDKSessions + nrWFOverTunnel) {
				errorString = Strings.get(Strings.Key.WCR121_TST_700_counted_lic_error, SDKSessions + nrWFOverTunnel, nrSDKSessionLicenses);
				licenseViolation = true;
			}

			if (licenseViolation) {
				// The detail carries both the license counts and the user counts, so the shortfall
				// can be read against them.
				return new Result(ResultValue.FAILED, errorString, nrLicensesString + "\n" + nrUserssString);
			}

			int nrPCM = licMgr.getNrPCMLicenses();

			// Concurrent [1] + named user
			if ((nrPCM > 0) && (nrPCM != nrRegularLicenses + nrAdminPMLicenses)) {
				String PCMLicenseError = Strings.get(Strings.Key.WCR121_TST_700_counted_PCM_violation);
				String detailsErrors = Strings.get(Strings.Key.WCR121_TST_700_number_PCM, nrPCM, version);

				return new Result(ResultValue.BAD, PCMLicenseError, nrLicensesString + "\n" + nrUserssString + "\n" + PCMLicenseError + "\n" + detailsErrors);
			}

			// The OK message holds only the license counts, and the detail holds the module list;
			// user counts are not returned.
			return new Result(ResultValue.OK, nrLicensesString, licenseModulesString);

		} else {
			// Power concurrent
			int power = sessionMonitor.getNrPowerLicenses();
			// With power licenses present, the reported total is power plus the basic license
			// count, and the result is always OK.
			if (power > 0)
				return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_700_succes1, power + sessionMonitor.getNrLicenses(), version),
						licenseModulesString);
			else {
				// Concurrent
				int basic = sessionMonitor.getNrLicenses();
				int basicNT = sessionMonitor.getNrLicensesNottruncated();
				if (basic > 0) {
					// A non-truncated count above the used count gives BAD. For example, basic 10
					// and basicNT 12 reports both.
					if (basicNT > basic)
						return new Result(ResultValue.BAD, Strings.get(Strings.Key.WCR121_TST_700_bad1, basic, basicNT, version), "");
					else
						return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR121_TST_700_succes2, basic, version), licenseModulesString);
				} else
					return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR121_TST_700_fail1, basic, version), "");
			}
		}
	}

	/**
	 * @see com.dorviza.webcenter.tstools.TSToolTM#execWCR14_TST_800()
	 */
	@Override
	public com.dorviza.webcenter.tstools.Result execWCR14_TST_800() {
		// Only STARTED is OK. STARTING, STOPPED and any other value, including null, give FAILED
		// with distinct messages.
		WFEngineState state = wfEngineBean.getWorkflowEngineState();
		if (state == WFEngineState.STARTED) {
			return new Result(ResultValue.OK, Strings.get(Strings.Key.WCR14_TST_800_succes));
		} else if (state == WFEngineState.STARTING) {
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR14_TST_800_failed1));
		} else if (state == WFEngineState.STOPPED) {
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR14_TST_800_failed2));
		} else {
			return new Result(ResultValue.FAILED, Strings.get(Strings.Key.WCR14_TST_800_failed3));
		}
	}

	// echoes the received bytes back to the caller
	@Override
	public byte[] execWCR141_TST_120(byte[] data) {
		// The same array reference is returned unchanged.
		return data;
	}

}
