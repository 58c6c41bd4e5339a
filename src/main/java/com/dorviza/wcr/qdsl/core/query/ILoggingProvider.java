/*
 * Supplies log text lazily; the text is built only when the supplier is called.
 */
package com.dorviza.wcr.qdsl.core.query;

import java.util.function.Supplier;

public interface ILoggingProvider {

  Supplier<String> logCallback();
}
