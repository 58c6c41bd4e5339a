package com.barco.bg.core.server.gen.db;

/**
 * One condition of a where clause: column, operator (" = ", " like ", " in ") and value. The
 * value is a parameter of the statement; for " in " it is a String[] with one parameter per
 * element. A negated filter is a fixed exclusion: its value is written into the clause as a
 * literal, so it takes no parameter.
 */
public class DB_TFilter {
    final String iColumn;
    final String iOperator;
    final Object iValue;
    boolean iNegation = false;

    public DB_TFilter(String column, String operator, String value) {
        iColumn = column;
        iOperator = operator;
        iValue = value;
    }

    public DB_TFilter(String column, String operator, String[] values) {
        iColumn = column;
        iOperator = operator;
        iValue = values;
    }

    public void SetNegation(boolean negation) {
        iNegation = negation;
    }

    String AsClause() {
        StringBuilder b = new StringBuilder();
        if (iNegation) {
            b.append("not ");
        }
        b.append('(').append(iColumn).append(iOperator);
        if (iValue instanceof String[]) {
            b.append('(');
            for (int i = 0; i < ((String[]) iValue).length; i++) {
                b.append(i == 0 ? "?" : ",?");
            }
            b.append(')');
        }
        else if (iNegation) {
            b.append('\'').append(String.valueOf(iValue).replace("'", "''")).append('\'');
        }
        else {
            b.append('?');
        }
        return b.append(')').toString();
    }
}
