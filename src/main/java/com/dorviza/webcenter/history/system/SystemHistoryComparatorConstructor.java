package com.dorviza.webcenter.history.system;

import com.dorviza.webcenter.history.compare.HistoryComparison;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Provides a comparator of a generic type that may use an application
 * context for loading additional data
 *
 * @param <T> the compared type
 */
@FunctionalInterface
public interface SystemHistoryComparatorConstructor<T> {
    /**
     * Called with the context so the comparison can load extra data while it is built.
     */
    HistoryComparison<T> construct(AppContext ctx);
}
