package com.dorviza.webcenter.src.util.sql;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application's view of one JDBC connection. setAutoCommit(false) opens a transaction, which
 * commit() or rollback() ends; autocommit is on again after that. {@link SubTransaction}s nest
 * inside it: while one is open, commit() and rollback() on the connection only end the inner work
 * (a rollback marks the whole transaction for rollback). Actions registered with afterTransaction
 * and onTransactionRollback run when the real transaction commits or rolls back. Statements log
 * their duration and retry on deadlock ({@link Statement}); prepared statements are kept per SQL
 * text and reused, their close only resets them ({@link StmntInvHandler}).
 */
public class Connection {

	private static final Logger log = LogMgr.getLogger(Connection.class);

	/**
	 * Query timeout in seconds that statements get.
	 */
	public static final int QUERY_TIMEOUT = 600;

	private final java.sql.Connection _con;
	private SqlSelectFormatter _selFormatter;
	private SqlUpdateFormatter _updFormatter;
	private final Map<String, PreparedStatement> _prepared = new HashMap<String, PreparedStatement>();

	private boolean _inTransaction = false;
	private int _subLevel = 0;
	private boolean _rollbackOnly = false;
	private final List<TransactionEventListener> _listeners = new ArrayList<TransactionEventListener>();

	public Connection(java.sql.Connection con, SqlSelectFormatter selFormatter, SqlUpdateFormatter updFormatter)
			throws SQLException {
		_con = con;
		_selFormatter = selFormatter;
		_updFormatter = updFormatter;
		_inTransaction = !con.getAutoCommit();
	}

	/**
	 * Every statement gets the query timeout.
	 */
	public static boolean useTimeout(String sql) {
		return QUERY_TIMEOUT > 0;
	}

	/**
	 * Logs a statement with its duration in milliseconds and the code that ran it.
	 */
	public static void log(Logger logger, String sql, long duration, StackTraceElement caller) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, duration + " ms: " + sql + (caller == null ? "" : " at " + caller));
	}

	public void setSqlSelectFormatter(SqlSelectFormatter selFormatter) {
		_selFormatter = selFormatter;
	}

	public void setSqlUpdateFormatter(SqlUpdateFormatter updFormatter) {
		_updFormatter = updFormatter;
	}

	public void setCatalog(String catalog) throws SQLException {
		_con.setCatalog(catalog);
	}

	public Statement createStatement() throws SQLException {
		return new Statement(_con.createStatement(), _selFormatter, _updFormatter, _inTransaction);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		PreparedStatement ps = _prepared.get(sql);
		if (ps == null) {
			StmntInvHandler handler = new StmntInvHandler(sql, _con.prepareStatement(sql));
			ps = (PreparedStatement) Proxy.newProxyInstance(Connection.class.getClassLoader(),
					new Class<?>[] { PreparedStatement.class }, handler);
			_prepared.put(sql, ps);
		}
		return ps;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return _con.prepareCall(sql);
	}

	public boolean getAutoCommit() {
		return !_inTransaction;
	}

	/**
	 * false opens a transaction unless one is open; true is only accepted outside one.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (!autoCommit && !_inTransaction) {
			_con.setAutoCommit(false);
			_inTransaction = true;
			_rollbackOnly = false;
		} else if (autoCommit && _inTransaction) {
			throw new SQLException("A transaction is open: commit or roll it back");
		}
	}

	/**
	 * Commits the transaction; inside a sub-transaction this is left to the outer one. When a
	 * sub-transaction was rolled back, the transaction is rolled back and SQLException thrown.
	 */
	public void commit() throws SQLException {
		if (!_inTransaction || _subLevel > 0)
			return;
		if (_rollbackOnly) {
			endTransaction(TransactionEventListener.Type.ROLLBACK);
			throw new SQLException("The transaction was rolled back, since a part of it was rolled back");
		}
		endTransaction(TransactionEventListener.Type.COMMIT);
	}

	/**
	 * Rolls the transaction back; inside a sub-transaction it is marked to roll back at its end.
	 */
	public void rollback() throws SQLException {
		if (!_inTransaction)
			return;
		if (_subLevel > 0) {
			_rollbackOnly = true;
			return;
		}
		endTransaction(TransactionEventListener.Type.ROLLBACK);
	}

	private void endTransaction(TransactionEventListener.Type type) throws SQLException {
		List<TransactionEventListener> listeners = new ArrayList<TransactionEventListener>(_listeners);
		_listeners.clear();
		_rollbackOnly = false;
		_inTransaction = false;
		try {
			if (type == TransactionEventListener.Type.COMMIT)
				_con.commit();
			else
				_con.rollback();
		} catch (SQLException e) {
			type = TransactionEventListener.Type.ROLLBACK;
			try {
				_con.rollback();
			} catch (SQLException e2) {
				log.log(Level.SEVERE, "rollback after failed commit", e2);
			}
			_con.setAutoCommit(true);
			fire(listeners, type, 0, true);
			throw e;
		}
		_con.setAutoCommit(true);
		fire(listeners, type, 0, true);
	}

	/**
	 * Runs the action when the transaction commits, or now when none is open. A rollback drops
	 * it.
	 */
	public void afterTransaction(final EventActionListener action) throws SQLException {
		if (!_inTransaction) {
			action.executeAction();
			return;
		}
		_listeners.add(new TransactionEventListener() {
			@Override
			public void commitEvent(CommitInfo info) {
				action.executeAction();
			}
		});
	}

	/**
	 * Runs the action when the open transaction rolls back; without one there is nothing to undo.
	 */
	public void onTransactionRollback(final Runnable action) throws SQLException {
		if (!_inTransaction)
			return;
		_listeners.add(new TransactionEventListener() {
			@Override
			public Type[] interest() {
				return new Type[] { Type.ROLLBACK };
			}

			@Override
			public void commitEvent(CommitInfo info) {
				action.run();
			}
		});
	}

	/**
	 * Opens a level; true when it opened the real transaction as well.
	 */
	boolean beginSubTransaction() throws SQLException {
		boolean owner = !_inTransaction;
		if (owner)
			setAutoCommit(false);
		_subLevel++;
		return owner;
	}

	/**
	 * Closes a level and returns how many stay open.
	 */
	int endSubTransaction() {
		if (_subLevel > 0)
			_subLevel--;
		return _subLevel;
	}

	void setRollbackOnly() {
		if (_inTransaction)
			_rollbackOnly = true;
	}

	void addTransactionListener(TransactionEventListener listener) {
		_listeners.add(listener);
	}

	static void fire(List<TransactionEventListener> listeners, final TransactionEventListener.Type type,
			final int level, final boolean real) {
		TransactionEventListener.CommitInfo info = new TransactionEventListener.CommitInfo() {
			public TransactionEventListener.Type type() {
				return type;
			}

			public int level() {
				return level;
			}

			public boolean real() {
				return real;
			}
		};
		for (TransactionEventListener listener : listeners) {
			if (!Arrays.asList(listener.interest()).contains(type))
				continue;
			try {
				listener.commitEvent(info);
			} catch (Exception e) {
				log.log(Level.SEVERE, "transaction listener failed", e);
				listener.exception(info, e);
			}
		}
	}

	public boolean isClosed() throws SQLException {
		return _con.isClosed();
	}

	/**
	 * An open transaction is rolled back first.
	 */
	public void close() throws SQLException {
		try {
			if (_inTransaction && !_con.isClosed()) {
				_subLevel = 0;
				endTransaction(TransactionEventListener.Type.ROLLBACK);
			}
		} finally {
			for (PreparedStatement ps : _prepared.values()) {
				try {
					((StmntInvHandler) Proxy.getInvocationHandler(ps)).wrapped.close();
				} catch (SQLException e) {
					log.log(Level.WARNING, "closing statement", e);
				}
			}
			_prepared.clear();
			_con.close();
		}
	}
}
