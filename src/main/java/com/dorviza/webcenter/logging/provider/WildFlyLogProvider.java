/*
 * Reads and changes logger levels in the application server's logging subsystem through the
 * WildFly management API. One ModelControllerClient carries every request: the constructor opens
 * it over remote+http to the management host and port, and close releases it. Each request is a
 * ModelNode made by buildOperation, which addresses either the root-logger resource or a named
 * logger under subsystem=logging. execute turns an unsuccessful outcome into a caller-supplied
 * default, while executeOrThrow turns it into an exception that carries the server's
 * failure-description. setLevel first probes whether a logger exists, and getLoggerEntries merges
 * the predefined loggers with the loggers the subsystem lists.
 */
package com.dorviza.webcenter.logging.provider;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.logging.FrameworkType;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.logging.LoggerConfig;
import com.dorviza.webcenter.logging.PredefinedLogger;
import com.dorviza.webcenter.logging.entry.CustomLoggerEntry;
import com.dorviza.webcenter.logging.entry.LoggerEntry;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.Dependent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jboss.as.controller.client.ModelControllerClient;
import org.jboss.dmr.ModelNode;

@Dependent
public class WildFlyLogProvider implements LogLevelProvider {

    private static final Logger LOG = LogMgr.getLogger(WildFlyLogProvider.class);

    private static final String ADDRESS = "address";
    private static final String FAILURE_DESCRIPTION = "failure-description";
    private static final String LEVEL = "level";
    private static final String PROTOCOL = "remote+http";
    /**
     * Both values are read once, when the class loads, from system properties, with fallbacks used
     * when a property is absent; setting the properties after that has no effect on this class.
     */
    private static final String MANAGEMENT_HOST = System.getProperty("jboss.bind.address.management", "127.0.0.1");
    private static final int MANAGEMENT_PORT = Integer.getInteger("jboss.management.http.port", 1090);
    private static final String LOGGING = "logging";
    private static final String SUBSYSTEM = "subsystem";

    /**
     * Logger names dropped by readConfiguredLevels, so they never show up as custom entries and
     * cost no level lookup.
     */
    private static final Set<String> DEFAULT_LOGGERS = Set.of(
            "com.arjuna",
            "com.networknt.schema",
            "io.jaegertracing.Configuration",
            "org.jboss.as.config",
            "sun.rmi"
    );

    private final ModelControllerClient client;

    /**
     * Opens a WildFly management client connection against the configured management interface.
     */
    public WildFlyLogProvider() {
        try {
            client = ModelControllerClient.Factory.create(PROTOCOL, MANAGEMENT_HOST, MANAGEMENT_PORT);
        } catch (IOException e) {
            // An IOException here makes construction fail, so no instance exists without a client.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to open WildFly management connection", e);
        }
    }

    /**
     * Closes the WildFly management client connection.
     */
    @Override
    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Failed to close WildFly management connection", e);
        }
    }

    /**
     * Adds or updates a logger with the desired level.
     * Creates or updates the appropriate logger configuration using the JBoss management API.
     *
     * @param loggerName name of the logger
     * @param level      log level which logger should use
     */
    @Override
    public void setLevel(String loggerName, LogLevel level) {
        // Only the exact string ROOT counts as the root logger; it is never added and always goes
        // straight to write-attribute.
        boolean updateExisting = "ROOT".equals(loggerName);
        if (!updateExisting) {
            ModelNode readOp = buildOperation("read-resource", loggerName);
            // Any successful read-resource outcome means the logger exists. An unsuccessful
            // outcome returns false, so the logger is added, while an IOException propagates.
            updateExisting = execute(readOp, result -> true, false);
        }

        ModelNode op = buildOperation(updateExisting ? "write-attribute" : "add", loggerName);
        if (updateExisting) {
            // write-attribute takes the attribute as a name/value pair, whereas add takes the
            // level directly as a parameter.
            op.get("name").set(LEVEL);
            // The enum constant name is sent as the level string; for example, DEBUG becomes
            // "DEBUG".
            op.get("value").set(level.name());
        } else {
            op.get(LEVEL).set(level.name());
        }
        executeOrThrow(op, updateExisting
                ? "Failed to change log level for [" + loggerName + "]"
                : "Failed to create logger [" + loggerName + "]");

        LOG.log(Level.FINE, updateExisting ? "Log level for [{0}] changed to: {1}" : "Created logger [{0}] with level: {1}",
                new Object[]{loggerName, level});
    }

    /**
     * Reads the configured level for the provided logger name.
     *
     * @param loggerName name of the logger
     * @return configured log level, or INFO if it cannot be read
     */
    private LogLevel getLevel(String loggerName) {
        ModelNode op = buildOperation("read-attribute", loggerName);
        op.get("name").set(LEVEL);
        // An unsuccessful read, such as one for a logger that is not configured, yields INFO
        // rather than an error.
        return execute(op, r -> LogLevel.fromString(r.get("result").asString()), LogLevel.INFO);
    }

    /**
     * Returns configured loggers and predefined loggers list.
     * Combines predefined loggers with loggers configured in this logging subsystem,
     * excluding defaults.
     *
     * @return list of logger entry DTOs
     */
    @Override
    public List<LoggerEntry> getLoggerEntries() {
        Map<String, LogLevel> configuredLevels = readConfiguredLevels();
        List<LoggerEntry> entries = new ArrayList<>();

        for (PredefinedLogger p : PredefinedLogger.values()) {
            // Aliases are checked in loggerNames order, and the first one with a configured level
            // wins; if none is configured, primaryName is queried on its own, which falls back to
            // INFO.
            LogLevel level = p.loggerNames().stream()
                    .filter(configuredLevels::containsKey)
                    .map(configuredLevels::get)
                    .findFirst()
                    .orElseGet(() -> getLevel(p.primaryName()));

            entries.add(p.toEntry(new LoggerConfig(level)));
        }

        // Custom entries are the configured names that are not predefined, sorted by name, and
        // they come after the predefined entries, which keep enum order.
        configuredLevels.entrySet().stream()
                .filter(e -> !PredefinedLogger.isPredefined(e.getKey()))
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> entries.add(new CustomLoggerEntry(e.getKey(),
                        new LoggerConfig(e.getValue()), FrameworkType.WILDFLY)));

        // The caller receives an unmodifiable list.
        return List.copyOf(entries);
    }

    /**
     * Removes loggers by names.
     * Rejects an empty request and any request containing the root logger, then removes
     * the loggers in a single composite management operation.
     *
     * @param loggerNames names of loggers to remove
     */
    @Override
    public void removeLoggers(List<String> loggerNames) {
        if (loggerNames.isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "At least one logger is required");
        }

        // The match ignores case, so "root" and "Root" are rejected too.
        if (loggerNames.stream().anyMatch(name -> "ROOT".equalsIgnoreCase(name))) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot remove the root logger");
        }

        // A composite request with an empty address runs all remove steps in one request; if any
        // step fails, the overall outcome is not success and executeOrThrow throws.
        ModelNode op = new ModelNode();
        op.get("operation").set("composite");
        op.get(ADDRESS).setEmptyList();
        ModelNode steps = op.get("steps");

        for (String loggerName : loggerNames) {
            steps.add(buildOperation("remove", loggerName));
        }

        executeOrThrow(op, "Failed to remove loggers [" + String.join(", ", loggerNames) + "]");
        // Logging happens only after the whole composite request has succeeded.
        loggerNames.forEach(name -> LOG.log(Level.FINE, "Removed logger [{0}]", name));
    }

    /**
     * Only the exact name ROOT maps to root-logger=ROOT; every other name, lowercase "root"
     * included, maps to logger=<name>.
     */
    private ModelNode buildOperation(String operation, String loggerName) {
        ModelNode op = new ModelNode();
        op.get("operation").set(operation);
        if ("ROOT".equals(loggerName)) {
            op.get(ADDRESS).add(SUBSYSTEM, LOGGING).add("root-logger", "ROOT");
        } else {
            op.get(ADDRESS).add(SUBSYSTEM, LOGGING).add("logger", loggerName);
        }
        return op;
    }

    /**
     * Reads the currently configured logger children from the management model.
     *
     * @return configured non-default loggers with their resolved levels
     */
    private Map<String, LogLevel> readConfiguredLevels() {
        ModelNode op = new ModelNode();
        op.get("operation").set("read-children-names");
        op.get(ADDRESS).add(SUBSYSTEM, LOGGING);
        op.get("child-type").set("logger");

        // Each listed name triggers its own read-attribute through getLevel, so n loggers cost n+1
        // requests; a failed listing gives an empty map.
        return execute(op, result -> result.get("result").asList().stream()
                .map(ModelNode::asString)
                .filter(name -> !DEFAULT_LOGGERS.contains(name))
                .collect(Collectors.toMap(Function.identity(), this::getLevel)), Map.of());
    }

    /**
     * resultParser runs only on a successful outcome, and the default is returned otherwise; a
     * transport IOException is always rethrown, with the port in the message.
     */
    private <T> T execute(ModelNode op, Function<ModelNode, T> resultParser, T defaultValue) {
        try {
            ModelNode result = client.execute(op);
            if (!isSuccess(result)) {
                return defaultValue;
            }
            return resultParser.apply(result);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to connect to WildFly management interface on port " + MANAGEMENT_PORT, e);
        }
    }

    private void executeOrThrow(ModelNode op, String errorPrefix) {
        try {
            ModelNode result = client.execute(op);
            if (!isSuccess(result)) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, errorPrefix + ": " + result.get(FAILURE_DESCRIPTION).asString());
            }
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to connect to WildFly management interface on port " + MANAGEMENT_PORT, e);
        }
    }

    /**
     * Success is judged only by the outcome field equalling "success".
     */
    private boolean isSuccess(ModelNode result) {
        return "success".equals(result.get("outcome").asString());
    }
}
