package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportOutputSetup;

/**
 * Display texts of report and report output setup codes for history output. Unknown codes are
 * returned as their number.
 */
public class WcReportHumanReadableUtil {

    /** The definition format of a report (WcReport.FormatCode). */
    public static String getReportFormatLabel(final short format) {
        switch (format) {
            case WcReport.FormatCode.Other:
                return "Other";
            case WcReport.FormatCode.JRXML:
                return "JRXML";
            case WcReport.FormatCode.ZIP_JRXML:
                return "Zipped JRXML";
            case WcReport.FormatCode.SQL:
                return "SQL";
            default:
                return String.valueOf(format);
        }
    }

    /** The scope a report runs in (WcReport.ReportType). */
    public static String getReportTypeLabel(final short type) {
        switch (type) {
            case WcReport.ReportType.General:
                return "General";
            case WcReport.ReportType.Project:
                return "Project";
            case WcReport.ReportType.Document:
                return "Document";
            default:
                return String.valueOf(type);
        }
    }

    /** Where the output goes (WcReportOutputSetup.OutputType): the browser or a project folder. */
    public static String getReportOutputTypeLabel(final short type) {
        switch (type) {
            case WcReportOutputSetup.OutputType.Browser:
                return "Browser";
            case WcReportOutputSetup.OutputType.WebCenter:
                return "Project folder";
            default:
                return String.valueOf(type);
        }
    }

    /** The output file format, with the codes the report run maps to its export formats. */
    public static String getOutputFormatLabel(final short format) {
        switch (format) {
            case 1:
                return "PDF";
            case 2:
                return "XML";
            case 3:
                return "XLS";
            case WcReportOutputSetup.MultiFileFormat.HTML:
                return "HTML";
            case 5:
                return "CSV";
            case 6:
                return "Text";
            case 7:
                return "RTF";
            case WcReportOutputSetup.MultiFileFormat.XHTML:
                return "XHTML";
            case 9:
                return "XLSX";
            default:
                return String.valueOf(format);
        }
    }

    public static String getMakeViewableLabel(final boolean makeViewable) {
        return makeViewable ? "made viewable" : "not made viewable";
    }
}
