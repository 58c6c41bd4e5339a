package com.dorviza.cloud.core.lib.report.model.api;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Date format, language and time zone of the report. */
public class LocalizationInfoDTO {
    public final String dateFormat;
    public final String language;
    public final String timeZone;

    public LocalizationInfoDTO(String dateFormat, String language, String timeZone) {
        this.dateFormat = dateFormat;
        this.language = language;
        this.timeZone = timeZone;
    }
}
