package com.barco.bg.core.server.gen.db;

/**
 * A JDBC type as the DBMS codes it.
 */
public class DB_TDataType {
    private final int iLocalCode;

    public DB_TDataType(int localCode) {
        iLocalCode = localCode;
    }

    /** The type code to hand to the driver, e.g. for setNull. */
    public int getLocalCode() {
        return iLocalCode;
    }
}
