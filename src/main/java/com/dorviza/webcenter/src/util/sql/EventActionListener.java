package com.dorviza.webcenter.src.util.sql;

/**
 * An action that waits for the connection's transaction to commit; see
 * {@link Connection#afterTransaction(EventActionListener)}.
 */
@FunctionalInterface
public interface EventActionListener {

	void executeAction();
}
