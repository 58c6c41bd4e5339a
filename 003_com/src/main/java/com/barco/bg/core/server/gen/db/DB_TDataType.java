package com.barco.bg.core.server.gen.db;

/**
 * A JDBC type as the DBMS names and codes it.
 */
public class DB_TDataType {
    private final int iJdbcCode;
    private final int iLocalCode;
    private final String iName;

    public DB_TDataType(int jdbcCode, int localCode, String name) {
        iJdbcCode = jdbcCode;
        iLocalCode = localCode;
        iName = name;
    }

    public int getJdbcCode() {
        return iJdbcCode;
    }

    /** The type code to hand to the driver, e.g. for setNull. */
    public int getLocalCode() {
        return iLocalCode;
    }

    public String getName() {
        return iName;
    }
}
