/*
 * Maps function names used in code to their SQL names. Constants built with one argument use their
 * own constant name as the SQL name.
 */
package com.dorviza.wcr.db.definition.enums;

import java.util.Optional;

public enum InternalFunction {

    COALESCE("coalesce"),
    COUNT("count"),
    GET_DATE("getDate", "getDate"),
    ISNULL("coalesce"),
    UPPER("upper"),
    MAX("max"),
    MIN("min");

    private final String codeFunction;
    private final String sqlFunction;

    InternalFunction(String codeFunction) {
        this.codeFunction = codeFunction;
        this.sqlFunction = this.name();
    }

    InternalFunction(String codeFunction, String sqlFunction) {
        this.codeFunction = codeFunction;
        this.sqlFunction = sqlFunction;
    }

    public String getCodeFunction() {
        return this.codeFunction;
    }

    public String getSqlFunction() {
        return this.sqlFunction;
    }

    /**
     * Does an exact, case-sensitive match on the SQL name and returns the first constant that
     * matches. "COALESCE" gives COALESCE, "coalesce" gives empty, and "ISNULL" gives ISNULL.
     */
    public static Optional<InternalFunction> fromSQL(String fn) {
        for (InternalFunction f : values()) {
            if (f.getSqlFunction().equals(fn)) {
                return Optional.of(f);
            }
        }
        return Optional.empty();
    }
}
