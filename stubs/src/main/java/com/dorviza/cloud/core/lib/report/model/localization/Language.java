package com.dorviza.cloud.core.lib.report.model.localization;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. The language the report is written in, by its code. */
public class Language {
    public final String code;

    private Language(String code) {
        this.code = code;
    }

    public static Language getInstance(String code) {
        return new Language(code);
    }
}
