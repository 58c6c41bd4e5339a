package com.dorviza.webcenter.src.reports;

import com.dorviza.webcenter.log.LogMgr;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies the licence of the spreadsheet and PDF report libraries from the licence file beside the
 * server (the same file the document compare task hands to its compare program). Each library's
 * licence is applied once; a missing or refused licence is logged and reported as not licensed.
 */
public final class AsposeLicenseLoader {

    private static final Logger _logger = LogMgr.getLogger(AsposeLicenseLoader.class);
    private static final String LICENSE_FILE_PATH = "assets/aspose/Aspose.Total.Java.lic";
    private static final AsposeLicenseLoader INSTANCE = new AsposeLicenseLoader();

    private Boolean cellsLicensed;
    private Boolean pdfLicensed;

    private AsposeLicenseLoader() {
    }

    public static AsposeLicenseLoader getInstance() {
        return INSTANCE;
    }

    public synchronized boolean checkCellsLicense() {
        if (cellsLicensed == null) {
            cellsLicensed = apply(stream -> new com.aspose.cells.License().setLicense(stream));
        }
        return cellsLicensed;
    }

    public synchronized boolean checkPdfLicense() {
        if (pdfLicensed == null) {
            pdfLicensed = apply(stream -> new com.aspose.pdf.License().setLicense(stream));
        }
        return pdfLicensed;
    }

    private interface LicenseSetter {
        void set(InputStream licenseStream) throws Exception;
    }

    private static boolean apply(LicenseSetter setter) {
        try (InputStream stream = new FileInputStream(LICENSE_FILE_PATH)) {
            setter.set(stream);
            return true;
        } catch (Exception e) {
            _logger.log(Level.WARNING, "Report library licence not applied from " + LICENSE_FILE_PATH, e);
            return false;
        }
    }
}
