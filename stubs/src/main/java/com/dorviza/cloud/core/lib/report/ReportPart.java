/*
 * The section classes keep their constructors package-private, so code outside this package builds
 * them only through the apply methods of the MODULE$ singletons. RawPDFPart$ carries no data, and
 * its MODULE$ is itself the section. Because ReportManager.getReport renders nothing here, none of
 * these flags changes any output.
 */
package com.dorviza.cloud.core.lib.report;

import com.dorviza.cloud.core.lib.report.model.OrientationType;
import com.dorviza.cloud.core.lib.report.model.annotation.AnnotationFilterInfo;

/**
 * Stand-in for the outside report-rendering library (not served by any registry): the report
 * sections as plain data holders, each made through the MODULE$.apply(...) factory its callers in
 * reports.proofreport use.
 */
public final class ReportPart {
    private ReportPart() {
    }

    /** The annotation pages. */
    public static final class AnnotationReportPart implements com.dorviza.cloud.core.lib.report.model.api.ReportPart {
        public final AnnotationFilterInfo filter;
        public final boolean zoomIns;
        public final OrientationType orientation;

        AnnotationReportPart(AnnotationFilterInfo filter, boolean zoomIns, OrientationType orientation) {
            this.filter = filter;
            this.zoomIns = zoomIns;
            this.orientation = orientation;
        }
    }

    public static final class AnnotationReportPart$ {
        public static final AnnotationReportPart$ MODULE$ = new AnnotationReportPart$();

        public AnnotationReportPart apply(AnnotationFilterInfo filter, boolean zoomIns, OrientationType orientation) {
            return new AnnotationReportPart(filter, zoomIns, orientation);
        }
    }

    /** The original PDF appended as it is. */
    public static final class RawPDFPart$ implements com.dorviza.cloud.core.lib.report.model.api.ReportPart {
        public static final RawPDFPart$ MODULE$ = new RawPDFPart$();
    }

    /** The main (cover) page. */
    public static final class MainPagePart implements com.dorviza.cloud.core.lib.report.model.api.ReportPart {
        public final boolean flag;

        MainPagePart(boolean flag) {
            this.flag = flag;
        }
    }

    public static final class MainPagePart$ {
        public static final MainPagePart$ MODULE$ = new MainPagePart$();

        public MainPagePart apply(boolean flag) {
            return new MainPagePart(flag);
        }
    }

    /** The quality-check page, with or without the details. */
    public static final class QualityCheckReportPart implements com.dorviza.cloud.core.lib.report.model.api.ReportPart {
        public final boolean details;

        QualityCheckReportPart(boolean details) {
            this.details = details;
        }
    }

    public static final class QualityCheckReportPart$ {
        public static final QualityCheckReportPart$ MODULE$ = new QualityCheckReportPart$();

        public QualityCheckReportPart apply(boolean details) {
            return new QualityCheckReportPart(details);
        }
    }

    /** The approval table. */
    public static final class ApprovalTablePart implements com.dorviza.cloud.core.lib.report.model.api.ReportPart {
        public final boolean flag;

        ApprovalTablePart(boolean flag) {
            this.flag = flag;
        }
    }

    public static final class ApprovalTablePart$ {
        public static final ApprovalTablePart$ MODULE$ = new ApprovalTablePart$();

        public ApprovalTablePart apply(boolean flag) {
            return new ApprovalTablePart(flag);
        }
    }
}
