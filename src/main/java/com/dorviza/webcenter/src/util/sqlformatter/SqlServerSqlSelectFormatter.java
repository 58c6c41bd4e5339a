package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.src.util.DBType;

import java.io.Serializable;

/**
 * SqlSelectFormatter for SQL Server - handles SQL Server specific string's created from component parameters. The created string's conforms SQL Server SQL syntax.
 * 
 */
public class SqlServerSqlSelectFormatter extends LegacySQLSelectFormatter implements Serializable {
    /**
     * Defines the error code for a deadlock on the Sql Server DB
     */
    public static final int DEADLOCK_DETECTED = 1205;

    public SqlServerSqlSelectFormatter() {
        super();

        // SQL Server
        dbType = DBType.SQLSERVER;
        buildSpecialCharList();
    }

    public SqlServerSqlSelectFormatter(String dbCharset) {
        super(dbCharset);

        // SQL Server
        dbType = DBType.SQLSERVER;
        buildSpecialCharList();
    }

    /**
     * Creates a new SelectFormatter out of the given one
     * 
     * @param sqlServerSqlSelectFormatter
     *            SelectFormatter
     */
    public SqlServerSqlSelectFormatter(SqlServerSqlSelectFormatter sqlServerSqlSelectFormatter) {
        super(sqlServerSqlSelectFormatter);
    }

    /**
     * Checks, if the given error code for an executed query indicates a deadlock of the DB Can be overwritten.
     * 
     * @param errorCode
     *            The error code of the DB
     * @return true, in case of a deadlock detected
     */
    @Override
    public boolean isDeadlocked(int errorCode) {
        return DEADLOCK_DETECTED == errorCode;
    }

    @Override
    public SqlStringCharsetConverter getSqlStringCharsetConverter() {
        return new SqlServerSqlStringCharsetConverter(_dbCharset);
    }

    private void buildSpecialCharList() {
        wildCharList.clear();
        wildCharList.addElement("_");
        wildCharList.addElement("%");
        wildCharList.addElement("@");
        wildCharList.addElement("[");
        wildCharList.addElement("]");
        wildCharList.addElement("^");
    }

    /**
     * Returns a SqlServerSimpleField object, that must be used for fields in the Select Statement
     * 
     * @return SqlServerSimpleField The SimpleField constructor for SQL Server
     */
    @Override
    protected SimpleField getSimpleField() {
        return new SqlServerSimpleField();
    }

    /**
     * Returns a SqlServerFormatterWhereField object, that must be used for the where clause of the Select Statement
     * 
     * @return SqlServerFormatterWhereField The where field for SQL Server
     */
    @Override
    protected FormatterWhereField getFormatterWhereField() {
        return new SqlServerFormatterWhereField(_dbCharset);
    }

    @Override
    public SqlSelectFormatter clone() {
        SqlServerSqlSelectFormatter newSqlServerSqlSelectFormatter = new SqlServerSqlSelectFormatter(this);
        return newSqlServerSqlSelectFormatter;
    }
}
