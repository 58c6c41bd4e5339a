/*
 * Signals a foreign-key violation as an SQLException that also carries a separate extended
 * message, set from its single constructor's argument.
 */
package com.dorviza.webcenter.exceptions;

import java.sql.SQLException;

public class SQLForeignKeyException extends SQLException {

    private String _extendedMsg = "the object is in use by other objects";

    public SQLForeignKeyException(String extendedMsg) {
        this._extendedMsg = extendedMsg;
    }

    public String getExtendedMsg() {
        return _extendedMsg;
    }
}
