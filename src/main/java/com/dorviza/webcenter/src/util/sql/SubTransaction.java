package com.dorviza.webcenter.src.util.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A transaction that may run inside another one on the same {@link Connection}. The first one
 * opened on a connection that is not in a transaction owns the real JDBC transaction: its commit
 * and rollback are real. One opened inside a running transaction only ends its own level: its
 * commit leaves the work to the outer commit, and its rollback makes the whole transaction roll
 * back when it ends. Callers roll back on failure and close in a finally block; closing one that
 * was neither committed nor rolled back commits it. An owner committed again (once per item of a
 * batch, then once for the batch) tells the listeners added after its real end.
 */
public class SubTransaction implements AutoCloseable {

	private final Connection connection;
	private final boolean owner;
	private final List<TransactionEventListener> listeners = new ArrayList<TransactionEventListener>();
	private boolean finished = false;

	private SubTransaction(Connection connection) throws SQLException {
		this.connection = connection;
		this.owner = connection.beginSubTransaction();
	}

	public static SubTransaction getSubTransaction(Connection connection) throws SQLException {
		return new SubTransaction(connection);
	}

	/**
	 * The listener hears this transaction's own end, and the real commit or rollback of the
	 * transaction it belongs to.
	 */
	public void addListener(TransactionEventListener listener) throws SQLException {
		listeners.add(listener);
		if (!(owner && finished))
			connection.addTransactionListener(listener);
	}

	public void commit() throws SQLException {
		end(TransactionEventListener.Type.COMMIT);
	}

	public void rollback() throws SQLException {
		end(TransactionEventListener.Type.ROLLBACK);
	}

	private void end(TransactionEventListener.Type type) throws SQLException {
		if (finished) {
			// an owner ended once per item of a batch and then once more: the listeners added
			// since its real end hear this end as the real one
			if (owner) {
				List<TransactionEventListener> added = new ArrayList<TransactionEventListener>(listeners);
				listeners.clear();
				Connection.fire(added, type, 0, true);
			}
			return;
		}
		finished = true;
		int level = connection.endSubTransaction();
		if (owner) {
			listeners.clear();
			if (type == TransactionEventListener.Type.COMMIT)
				connection.commit();
			else
				connection.rollback();
		} else {
			if (type == TransactionEventListener.Type.ROLLBACK)
				connection.setRollbackOnly();
			Connection.fire(listeners, type, level + 1, false);
		}
	}

	@Override
	public void close() throws SQLException {
		if (!finished)
			commit();
	}
}
