/*
 * Exposes a supplier that renders a query's SQL and bound parameters.
 */
package com.dorviza.webcenter.config;

import java.util.function.Supplier;

public interface ILoggingProvider {
    Supplier<String> loggCallback();
}
