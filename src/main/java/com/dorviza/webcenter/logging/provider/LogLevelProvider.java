package com.dorviza.webcenter.logging.provider;

import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.logging.entry.LoggerEntry;

import java.util.List;

/**
 * Abstraction layer to set the loglevel of a given package to a given log level.
 *
 */
public interface LogLevelProvider extends AutoCloseable {

    /**
     * Performs any cleanup actions needed before the object is destroyed.
     */
    @Override
    default void close() {
        // Do nothing by default
    }

    /**
     * Set a new log level to a package. Package names can contain multiple packages separated by dots.
     * Order of packages starts from the highest package to the lowest. For example, com.example.package would be
     * listed as "com.example.package". A class should be specified like this "com.example.package.Main"
     * @param level is the new loglevel
     * @param className is the package or class name where the resource needs to be edited. Package names should be separated by dots
     */
    void setLevel(String className, LogLevel level);

    /**
     * Retrieves a list of LoggerEntry objects, which represent the current state of the LogLevelProvider.
     * @return a list of LoggerEntry objects
     */
    List<LoggerEntry> getLoggerEntries();


    /**
     * Remove loggers from the provider and the file.
     * @param loggers is a list of loggers that should be removed
     */
    void removeLoggers(List<String> loggers);

}
