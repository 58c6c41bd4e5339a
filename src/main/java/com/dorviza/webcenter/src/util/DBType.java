/*
 * Enumerates the supported database types, each pairing a QueryDSL SQLTemplates supplier, a legacy
 * query factory supplier and a query hints object. The QueryDSL Configuration and the legacy
 * factory are each built on first request and cached for the life of the constant. Every context
 * of one type therefore shares them, as it shares the single hints object. A static block reads
 * QueryDSL's internal SQL Server 2012 keyword set by reflection, and the custom SQL Server
 * templates use that set to decide quoting.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.queryhint.IQueryHints;
import com.dorviza.webcenter.queryhint.OracleQueryHints;
import com.dorviza.webcenter.queryhint.SQLServerQueryHints;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.ASQLQueryFactory;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.OracleQuery;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.ReflectionUtil;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.SqlServerQuery;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.OracleTemplates;
import com.querydsl.sql.SQLServer2012Templates;
import com.querydsl.sql.SQLTemplates;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;

public enum DBType {

    SQLSERVER(DBType::sqlServer2012Templates, SqlServerQuery::new, new SQLServerQueryHints()),
    ORACLE(OracleTemplates::new, OracleQuery::new, new OracleQueryHints()),
    POSTGRESQL(com.querydsl.sql.PostgreSQLTemplates::new, com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.PostgreSQLQuery::new, new OracleQueryHints());

    private static final Set<String> qdslKeywords;

    static {
        // Enum constants are created before this block runs. That works because their constructors
        // only memoize suppliers, and the keyword set is read only when a template later checks an
        // identifier. Any failure here is rethrown, so DBType itself fails to initialize.
        try {
            Class<?> aClass = SQLTemplates.class.getClassLoader().loadClass("com.querydsl.sql.Keywords");
            Field sqlserver2012 = aClass.getDeclaredField("SQLSERVER2012");
            sqlserver2012.setAccessible(true);
            qdslKeywords = (Set<String>) sqlserver2012.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * SQL Server templates that quote identifiers which do not start with a letter or underscore,
     * which contain characters other than letters, digits or underscores, or which are reserved
     * keywords (unless preceded by a dot and unquoted reserved words are supported there).
     */
    @VisibleForTesting
    public static SQLServer2012Templates sqlServer2012Templates() {
        return new SQLServer2012Templates() {
            @Override
            protected boolean requiresQuotes(String identifier,boolean precededByDot) {
                // Examples: "2col" is quoted by the first-character check and "my-col" by the
                // character loop, while a plain name such as "name" is upper-cased and quoted only
                // if the keyword set contains it. An empty identifier makes charAt(0) throw.
                char firstChar = identifier.charAt(0);
                if (!Character.isLetter(firstChar) && firstChar != '_') {
                    return true;
                }
                for (char c : identifier.toCharArray()) {
                    if (!Character.isLetterOrDigit(c) && c != '_') {
                        return true;
                    }
                }
                // After a dot, reserved words stay unquoted when the templates allow unquoted
                // reserved words as identifiers; the character checks above still apply first.
                if (precededByDot && isSupportsUnquotedReservedWordsAsIdentifier()) {
                    return false;
                }
                return qdslKeywords.contains(identifier.toUpperCase());
            }
        };
    }

    private final Supplier<Configuration> modernConfiguration;
    private final Supplier<ASQLQueryFactory> legacyFactory;
    private final IQueryHints queryHints;

    DBType(Supplier<SQLTemplates> templatesSupplier, Supplier<ASQLQueryFactory> legacyFactorySupplier, IQueryHints queryHints) {
        // Suppliers.memoize defers construction to the first get and then returns the same object.
        // The templates pass through ReflectionUtil.replaceNewLinesWithSpaceInPrivateFields before
        // being wrapped in the Configuration.
        modernConfiguration = Suppliers.memoize(() -> new Configuration(ReflectionUtil.replaceNewLinesWithSpaceInPrivateFields(templatesSupplier)));
        legacyFactory = Suppliers.memoize(legacyFactorySupplier);
        this.queryHints = queryHints;
    }

    public Configuration modernConfig() {
        return modernConfiguration.get();
    }

    public ASQLQueryFactory<?> legacyFactory() {
        return legacyFactory.get();
    }

    public void loadQueryHints(AppContext ctx) throws SQLException {
        queryHints.loadSupportHints(ctx);
    }

    public IQueryHints getSupportedQueryHints() {
        // loadQueryHints must run first. Because the hints object belongs to the constant, one
        // load serves every context of that type.
        if (!queryHints.isLoaded()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Calling query hints before loading them. This should never happen");
        }
        return queryHints;
    }

    public static DBType byStringValue(String dbType) {
        // Case-insensitive name match: "oracle" gives ORACLE, while null or an unknown name such
        // as "mysql" falls back to SQLSERVER.
        return Arrays.stream(DBType.values())
                .filter(type -> type.name().equalsIgnoreCase(dbType))
                .findFirst()
                .orElse(SQLSERVER);
    }
}
