package com.dorviza.webcenter.history.system;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.history.util.AuditableObjectWriterUtil;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Constructs the string that represents one history log record
 *
 * @param <T> the auditable type
 */
@FunctionalInterface
public interface SystemHistoryRecordConstructor<T> {
    /**
     * The writer util supplies the label and date format for the returned builder.
     */
    HistoryStringBuilder getHistoryMessage(AppContext ctx, AuditableObjectWriterUtil writerUtil);
}
