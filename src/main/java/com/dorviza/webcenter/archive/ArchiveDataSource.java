/*
 * Holds one optional Hikari pool for the archive database and hands out connections and
 * DatabaseContexts on it. init replaces any earlier pool: it clears state, stores the settings,
 * deduces the DB type from the URL prefix, loads that driver, then builds the pool; a null Config
 * leaves the instance unavailable. asContext takes a pooled connection, selects the configured
 * database on it and attaches formatters for the type. cleanup closes the pool and resets all
 * fields, so isAvailable is false until the next init.
 */
package com.dorviza.webcenter.archive;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.DatabaseContext;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.QueryDSLSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.QueryDSLSqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.annotation.Nullable;
import jakarta.enterprise.inject.Vetoed;

import java.sql.Connection;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * Vetoed keeps CDI from discovering this class as a bean, so instances are created and initialized
 * explicitly.
 */
@Vetoed
public class ArchiveDataSource {
    private static final Logger log = LogMgr.getLogger(ArchiveDataSource.class);

    /**
     * Connection and pool settings; databaseName may be null, as from does not check it.
     */
    public record Config(String url, String user, String password, String databaseName, int minPool, int maxPool) {

        public static Optional<Config> from(@Nullable String url, @Nullable String user,
                                            @Nullable String password, String databaseName, int minPool, int maxPool) {
            // URL, user and password must all hold a value, otherwise the result is empty and init
            // builds no pool.
            if (StringUtils.checkForValue(url) && StringUtils.checkForValue(user) && StringUtils.checkForValue(password)) {
                return Optional.of(new Config(url, user, password, databaseName, minPool, maxPool));
            } else {
                return Optional.empty();
            }
        }
    }

    @Nullable
    private HikariDataSource dataSource = null;
    @Nullable
    private Config config = null;
    @Nullable
    private DBType dbType = null;

    public void init(@Nullable Config config) throws Exception {
        // Closing any previous pool first means a re-init never leaves two pools open.
        cleanup();
        this.config = config;
        this.dbType = config == null ? null : deduceType(config.url);

        // The pool is built only after the driver for the deduced type has loaded; an unknown URL
        // prefix already threw in deduceType.
        initDriver();
        initDataSource();
    }

    /**
     * The stored settings hold the JDBC URL, the password and the pool sizes; the user and the
     * database name are read from the URL's properties (";user=...;databaseName=..."). Settings
     * without a URL, user or password leave the instance unavailable.
     */
    public void init(ArchiveDatabaseConfig settings) throws Exception {
        String url = settings.getJdbc();
        init(Config.from(url, urlProperty(url, "user"), settings.getPassword(), urlProperty(url, "databaseName"),
                settings.getMinPoolSize(), settings.getMaxPoolSize()).orElse(null));
    }

    @Nullable
    private static String urlProperty(@Nullable String url, String key) {
        if (url != null) {
            for (String part : url.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    public Optional<DBType> getDbType() {
        return Optional.ofNullable(dbType);
    }

    public Optional<String> getDatabaseName() {
        return Optional.ofNullable(config).map(Config::databaseName);
    }

    /**
     * @return a new connection
     * @throws WebCenterRemoteException when no ArchiveDatasource is initialized or connecting fails
     */
    public Connection getConnection() {
        if (dataSource == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No Archive Database initialized");
        }

        try {
            return dataSource.getConnection();
        } catch (Exception e) {
            throw WebCenterRemoteException.from("Connection to Archive Database failed", e);
        }
    }

    /**
     * A new context on a pooled archive connection, set to the archive database as
     * ArchiveContext.execute sets it up; the caller releases its connections.
     */
    public DatabaseContext asContext() {
        DatabaseContext dbCtx = new DatabaseContext();
        Connection conn = null;
        try {
            conn = getConnection();
            // The catalog selects the archive database on this connection; with no databaseName,
            // orElseThrow fails here and the connection is closed below.
            conn.setCatalog(getDatabaseName().orElseThrow());
            dbCtx.setConnection(conn);
        } catch (Exception e) {
            // On any failure the borrowed connection is closed so it returns to the pool, and a
            // close error is kept as suppressed rather than hiding the first one.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception closeEx) {
                    e.addSuppressed(closeEx);
                }
            }
            throw WebCenterRemoteException.from(e);
        }
        // Type and formatters are set only once the connection is in place, all from the same
        // deduced type.
        dbCtx.setDbtype(dbType);
        dbCtx.setSqlSelectFormatter(new QueryDSLSqlSelectFormatter(dbType));
        dbCtx.setSqlUpdateFormatter(new QueryDSLSqlUpdateFormatter(dbType));
        return dbCtx;
    }

    private void initDataSource() {
        log.info("Creating new ArchiveDataSource");

        // No config means no pool, so isAvailable stays false and getConnection throws.
        if (config == null) {
            log.warning("No ArchiveDataSource configuration found");
            return;
        }

        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(config.url);
        dataSource.setUsername(config.user);
        dataSource.setPassword(config.password);
        dataSource.setMinimumIdle(config.minPool);
        dataSource.setMaximumPoolSize(config.maxPool);
        this.dataSource = dataSource;
        log.info("New ArchiveDataSource created");
    }

    private void initDriver() throws ClassNotFoundException {
        if (dbType == null) {
            return;
        }

        // Loading the driver class lets it register with DriverManager before the pool opens
        // connections.
        switch (dbType) {
            case ORACLE:
                Class.forName("oracle.jdbc.OracleDriver");
                break;
            case POSTGRESQL:
                Class.forName("org.postgresql.Driver");
                break;
            case SQLSERVER:
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                break;
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Unknown DBType " + dbType);
        }
    }

    private DBType deduceType(String url) {
        if (url.startsWith("jdbc:oracle")) {
            return DBType.ORACLE;
        } else if (url.startsWith("jdbc:postgresql")) {
            return DBType.POSTGRESQL;
        } else if (url.startsWith("jdbc:sqlserver")) {
            return DBType.SQLSERVER;
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Unknown DBType");
        }
    }

    /**
     * Can run more than once: the pool is closed only if present, and config and type are cleared
     * either way.
     */
    public void cleanup() {
        if (dataSource != null) {
            log.info("Shutting down ArchiveDataSource");
            dataSource.close();
            dataSource = null;
        }
        config = null;
        dbType = null;
    }

    /**
     * @return true if this instance is initialized and has a valid database handle
     */
    public boolean isAvailable() {
        return dataSource != null;
    }
}
