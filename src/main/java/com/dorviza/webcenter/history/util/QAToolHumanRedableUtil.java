package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.qatools.QATool;

/**
 * Display texts of QA tool settings for history output.
 */
public class QAToolHumanRedableUtil {

    /**
     * Where the tool's reports are saved: type 1 is the folder of the current document, type 2 the
     * named folder of the project; any other type, or type 2 without a name, saves no report.
     */
    public static String getReportFolderString(final QATool tool) {
        if (tool.getReportFolderType() == 1) {
            return "the folder of the document";
        }
        if (tool.getReportFolderType() == 2 && StringUtils.checkForValue(tool.getReportFolder())) {
            return "the project folder \"" + tool.getReportFolder() + "\"";
        }
        return "no folder";
    }
}
