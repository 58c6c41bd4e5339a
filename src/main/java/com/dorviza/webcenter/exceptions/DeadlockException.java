package com.dorviza.webcenter.exceptions;

import java.sql.SQLException;

/**
 * An SQLException the database raised because the statement was chosen as a deadlock victim;
 * callers may retry the transaction.
 */
public class DeadlockException extends SQLException {

    private static final long serialVersionUID = 1L;

    public DeadlockException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
