/*
 * Records a log level change for one named logger, with an optional expiry time. This class
 * overrides compare(old, new) itself rather than implementing a comparator interface. It always
 * passes isImport as false and hands the base a new HistoryStringBuilder built with
 * HistoryUtil.DATEFORMAT. getName labels the entry with the logger name.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.logging.LogLevel;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

public class WildFlyLogLevelHistoryComparison extends HistoryComparison<LogLevel> {

    private final String loggerName;
    private final Instant expiresAt;

    public WildFlyLogLevelHistoryComparison(String loggerName, LogLevel oldValue, LogLevel newValue) {
        // Passing a null expiry means no expiry line is written.
        this(loggerName, oldValue, newValue, null);
    }

    public WildFlyLogLevelHistoryComparison(String loggerName, LogLevel oldValue, LogLevel newValue, Instant expiresAt) {
        // The builder uses the same pattern as the expiry line. h is the 1–12 hour, so half past
        // noon shows as 12:30 PM.
        super(oldValue, newValue, false,
                new HistoryStringBuilder(HistoryUtil.DATEFORMAT));
        this.loggerName = loggerName;
        this.expiresAt = expiresAt;
    }

    @Override
    public void compare(LogLevel oldValue, LogLevel newValue) {
        // Objects.equals treats two null levels as equal, so equal levels add no level line.
        if (!Objects.equals(oldValue, newValue)) {
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The log level",
                () -> oldValue.getLabel(), () -> newValue.getLabel()));
        }

        // The expiry line does not depend on the level check, so a pair with equal levels and a
        // set expiry still yields one line. The time is formatted with the same
        // HistoryUtil.DATEFORMAT pattern as the builder.
        if (expiresAt != null) {
            hsb.addNewLineWithDash().append("Expires at: ")
                    .append(TimestampUtility.getFormattedDateTimeWithTimeZone(Date.from(expiresAt),
                            HistoryUtil.DATEFORMAT));
        }
    }

    @Override
    protected Optional<String> getName() {
        return Optional.ofNullable(loggerName);
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
