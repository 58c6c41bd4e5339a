/*
 * Wraps a JDBC statement so that each query, update, execute, batch add and batch run is timed and
 * logged, together with a stack frame chosen from the caller's stack. Query, update and execute
 * first set a query timeout when Connection.useTimeout allows it. They then retry a call whose
 * error code a formatter reports as a deadlock, pausing before each retry. Inside a transaction
 * whose formatter forbids resubmission, such a deadlock becomes a DeadlockException at once, and
 * it also does so once the retries run out.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.exceptions.DeadlockException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.vm.StackTools;
import com.dorviza.webcenter.src.util.sql.Connection;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Statement is a wrapper class for sql.Statement. It logs the duration of each call and resubmits statements that
 * failed because of a deadlock.
 */
public class Statement implements AutoCloseable {

	/**
	 * The retry test is attempts++ < DEADLOCK_ATTEMPTS, with attempts starting at 0. The statement
	 * is therefore resubmitted after the first ten deadlocks, so it runs at most 11 times, and the
	 * eleventh deadlock throws.
	 */
	public static final short DEADLOCK_ATTEMPTS = 10;
	/**
	 * Milliseconds passed to Thread.sleep before each resubmission, so ten retries add 2500 ms to
	 * the logged duration.
	 */
	public static final long DEADLOCK_RESUBMISSION_WAIT = 250;

	private static final Logger log = LogMgr.getLogger(Statement.class);

	protected java.sql.Statement _statement = null;
	/**
	 * Classifies executeQuery errors only; when null, every SQLException from a query is rethrown
	 * unchanged and never retried.
	 */
	protected SqlSelectFormatter _selFormatter = null;
	/**
	 * Classifies errors for executeUpdate, execute and executeBatch; when null, their
	 * SQLExceptions pass through unchanged.
	 */
	protected SqlUpdateFormatter _updFormatter = null;
	/**
	 * Only when true does the formatter's deadlockStatementResubmitAllowed decide whether a
	 * deadlock may be retried; outside a transaction, deadlocks are always retried until the
	 * budget runs out.
	 */
	protected boolean _inTransaction = false;

	public Statement(java.sql.Statement statement, SqlSelectFormatter selFormatter, SqlUpdateFormatter updFormatter,
			boolean inTransaction) {
		_statement = statement;
		_selFormatter = selFormatter;
		_updFormatter = updFormatter;
		_inTransaction = inTransaction;
	}

	/**
	 * @see java.sql.Statement#executeQuery(java.lang.String)
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		ResultSet rs = null;
		boolean resubmit = false;
		int attempts = 0;

		long start_millis = System.currentTimeMillis();

		// Set once before the loop, so every resubmission runs under the same timeout.
		if (Connection.useTimeout(sql))
			_statement.setQueryTimeout(Connection.QUERY_TIMEOUT);

		try {
			do {
				try {
					resubmit = false;
					rs = _statement.executeQuery(sql);
				} catch (SQLException e) {
					if (null != rs)
						rs.close();
					rs = null;

					// The checks run in order: a non-deadlock error is rethrown as is, then the
					// transaction rule applies, then the retry budget is checked.
					if ((null == _selFormatter) || !_selFormatter.isDeadlocked(e.getErrorCode())) {
						throw e;
					} else if (_inTransaction && !_selFormatter.deadlockStatementResubmitAllowed()) {
						throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
					} else if (attempts++ < DEADLOCK_ATTEMPTS) {
						resubmit = true;
						try {
							Thread.currentThread().sleep(DEADLOCK_RESUBMISSION_WAIT);
						} catch (InterruptedException e2) {
							// Restores the interrupt flag before converting to DeadlockException,
							// so code further up can still detect the interruption.
							Thread.currentThread().interrupt();
							throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
						}
					} else {
						throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
					}
				}
			} while (resubmit);
			return rs;
		} finally {
			// Runs on success and on failure alike, so the logged time covers every attempt and
			// every pause.
			long end_millis = System.currentTimeMillis();

			long duration = (end_millis - start_millis);

			// A fresh Throwable captures the current call stack, from which log picks the frame it
			// reports.
			log(sql, duration, new Throwable());

		}

	}

	private static void log(String sql, long duration, Throwable t) {

		// Hands the captured stack and this class to StackTools, which chooses the frame recorded
		// alongside the SQL text and duration.
		Connection.log(log, sql, duration, StackTools.findFirstStackTraceElement(t, Statement.class));

	}

	/**
	 * @see java.sql.Statement#executeUpdate(java.lang.String)
	 */
	public int executeUpdate(String sql) throws SQLException {
		int retVal = 0;
		boolean resubmit = false;
		int attempts = 0;

		long start_millis = System.currentTimeMillis();

		if (Connection.useTimeout("") == true)
			_statement.setQueryTimeout(Connection.QUERY_TIMEOUT);

		try {
			do {

				try {
					resubmit = false;
					retVal = _statement.executeUpdate(sql);
				} catch (SQLException e) {
					if ((null == _updFormatter) || !_updFormatter.isDeadlocked(e.getErrorCode())) {
						throw e;
					} else if (_inTransaction && !_updFormatter.deadlockStatementResubmitAllowed()) {
						throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
					} else if (attempts++ < DEADLOCK_ATTEMPTS) {
						resubmit = true;
						try {
							Thread.currentThread().sleep(DEADLOCK_RESUBMISSION_WAIT);
						} catch (InterruptedException e2) {
							Thread.currentThread().interrupt();
							throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
						}
					} else {
						throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
					}
				}
			} while (resubmit);
			return retVal;
		} finally {
			long end_millis = System.currentTimeMillis();

			long duration = (end_millis - start_millis);

			log(sql, duration, new Throwable());

		}
	}

	/**
	 * @see java.sql.Statement#execute(java.lang.String)
	 */
	public boolean execute(String sql) throws SQLException {
		boolean retVal = false;
		boolean resubmit = false;
		int attempts = 0;

		long start_millis = System.currentTimeMillis();

		if (Connection.useTimeout(sql) == true)
			_statement.setQueryTimeout(Connection.QUERY_TIMEOUT);

		try {
			do {
				try {
					resubmit = false;
					retVal = _statement.execute(sql);
				} catch (SQLException e) {
					// Deadlocks here are classified by the update formatter even though the
					// statement may be a query.
					if ((null == _updFormatter) || !_updFormatter.isDeadlocked(e.getErrorCode())) {
						throw e;
					} else if (_inTransaction && !_updFormatter.deadlockStatementResubmitAllowed()) {
						throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
					} else if (attempts++ < DEADLOCK_ATTEMPTS) {
						resubmit = true;
						try {
							Thread.currentThread().sleep(DEADLOCK_RESUBMISSION_WAIT);
						} catch (InterruptedException e2) {
							Thread.currentThread().interrupt();
							throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
						}
					} else {
						throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
					}
				}
			} while (resubmit);
			return retVal;
		} finally {
			long end_millis = System.currentTimeMillis();

			long duration = (end_millis - start_millis);

			log(sql, duration, new Throwable());

		}
	}

	/**
	 * @see java.sql.Statement#addBatch(java.lang.String)
	 */
	public void addBatch(String query) throws SQLException {
		long start_millis = System.currentTimeMillis();

		_statement.addBatch(query);
		long duration = (System.currentTimeMillis() - start_millis);
		// The wrapper's toString is put into the message; the same text appears in the
		// executeBatch log, so added entries can be matched to the batch run.
		log((query + " was added to batch " + this.toString()), duration, new Throwable());
	}

	/**
	 * @see java.sql.Statement#executeBatch()
	 */
	public int[] executeBatch() throws SQLException {
		long start_millis = System.currentTimeMillis();

		try {
			return _statement.executeBatch();
		} catch (SQLException e) {
			// A batch is never resubmitted: a deadlock becomes a DeadlockException immediately,
			// and any other error is rethrown unchanged.
			if (null != _updFormatter && _updFormatter.isDeadlocked(e.getErrorCode()))
				throw new DeadlockException(e.getMessage(), e.getSQLState(), e.getErrorCode());
			else
				throw e;
		} finally {
			long duration = (System.currentTimeMillis() - start_millis);
			log(("Batch " + this.toString() + " was executed"), duration, new Throwable());
		}
	}

	/**
	 * @see java.sql.Statement#close()
	 */
	@Override
	public void close() throws SQLException {
		// Closing a JDBC statement also closes any ResultSet it currently has open, including one
		// returned by executeQuery.
		_statement.close();
	}
}
