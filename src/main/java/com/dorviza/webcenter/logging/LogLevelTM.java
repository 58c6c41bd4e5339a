package com.dorviza.webcenter.logging;

import com.dorviza.webcenter.logging.entry.LoggerEntry;

import java.time.Instant;
import java.util.List;

/**
 * The two setLogLevel overloads differ in their failure rules: only the untimed one documents
 * rejecting an unknown logger or an unchanged level. The timed one reverts to the original level
 * at expiryTimeStamp. removeLoggers returns the names it could not remove, so an empty result
 * means all were removed.
 */
public interface LogLevelTM {

    String JNDI_NAME = "LogLevelTM";
    /**
     * Logger name to pass when targeting the root logger.
     */
    String ROOT_LOGGER = "ROOT";

    /**
     * Sets or updates the log level for a specified logger to a given log level.
     *
     * @param logger   The name of the logger to set the log level for.
     * @param level    The new log level to set for the logger.
     * @param username The username of the user who is setting the log level.
     * @throws IllegalArgumentException if any of the arguments are null or if the logger name is not found or if the current log level is the same.
     */
    void setLogLevel(String logger, LogLevel level, String username);

    /**
     * Updates the log level for a specified logger to a given log level.
     *
     * @param loggerName       The name of the logger for which the log level needs to be set.
     * @param newLevel         The new log level to set for the logger.
     * @param username         The username of the user who is updating the log level.
     * @param expiryTimeStamp  The timestamp at which the log level should expire and revert back to the original.
     * @throws IllegalArgumentException if any of the input parameters are null.
     */
    void setLogLevel(String loggerName, LogLevel newLevel, String username, Instant expiryTimeStamp);

    /**
     * Removes the specified loggers from the database and the log provider.
     *
     * @param logger   the list of loggers to be removed
     * @param username the name of the user removing the loggers
     * @return a list of loggers that could not be removed
     */
    List<String> removeLoggers(List<String> logger, String username);

    /**
     * Retrieves a list of all LoggerEntry objects stored in the LogLevelProvider.
     *
     * @return a list of LoggerEntry objects representing all loggers stored in the LogLevelProvider.
     */
    List<LoggerEntry> getLoggerEntries();
}
