/*
 * Holds the error tags for reports: an invalid file, read or write errors, a name conflict, a
 * missing licence, invalid parameters, and failures to read, create, upload or validate a report.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class WCReportErrorTag extends ErrorTag {

    private static final long serialVersionUID = 1L;

    /**
     * Private, so no instance exists and the final class only holds its nine static constants.
     */
    private WCReportErrorTag() {
    }

    public static final ErrorTag WCREPORT_EXCEPTION_FILE = makeErrorTag("WCREPORT_EXCEPTION_FILE",
            "The report file is not valid.");

    public static final ErrorTag WCREPORT_EXCEPTION_IO = makeErrorTag("WCREPORT_EXCEPTION_IO",
            "An error occurred while reading or writing the report.");

    public static final ErrorTag WCREPORT_EXCEPTION_NAMECONFLICT = makeErrorTag("WCREPORT_EXCEPTION_NAMECONFLICT",
            "A report with that name already exists.");

    public static final ErrorTag WCREPORT_EXCEPTION_NO_LIC = makeErrorTag("WCREPORT_EXCEPTION_NO_LIC",
            "You do not have a license for reports.");

    public static final ErrorTag WCREPORT_EXCEPTION_PARAMS = makeErrorTag("WCREPORT_EXCEPTION_PARAMS",
            "The report parameters are not valid.");

    public static final ErrorTag WCREPORT_EXCEPTION_READ = makeErrorTag("WCREPORT_EXCEPTION_READ",
            "The report could not be read.");

    /**
     * Its text says the report could not be created, while WCREPORT_EXCEPTION_READ is the tag for
     * a report that could not be read.
     */
    public static final ErrorTag WCREPORT_EXCEPTION_TAG = makeErrorTag("WCREPORT_EXCEPTION_TAG",
            "The report could not be created.");

    public static final ErrorTag WCREPORT_EXCEPTION_UPLOAD = makeErrorTag("WCREPORT_EXCEPTION_UPLOAD",
            "The report could not be uploaded.");

    public static final ErrorTag WCREPORT_EXCEPTION_VALIDATE = makeErrorTag("WCREPORT_EXCEPTION_VALIDATE",
            "The report could not be validated.");
}
