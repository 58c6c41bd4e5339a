/*
 * Stores and serves the one footer logo used by proof reports. storeFooterLogo runs
 * validateLogoInput before saving the bytes through the AppContext file API under a fixed base
 * name. getFooterLogo reads back whatever file that API finds for the same base name. The logo is
 * therefore always looked up by that name, never by the UUID that storeFooterLogo returns.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.proofreport.ReportDataProviderImpl;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IconsUtils;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

@Stateless(name = "ProofReportLogoBean")
@LocalBean
@Remote(ProofReportLogoTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProofReportLogoTMBean implements ProofReportLogoTM {
    @Inject
    private AppContext ctx;

    private static final Logger logger = Logger.getLogger(ProofReportLogoTMBean.class.getName());
    private static final String FOOTER_LOGO_FILENAME = "footer-logo";
    /**
     * The limit is 1 MiB, or 1,048,576 bytes, so an upload of 1,048,577 bytes is rejected in
     * validateLogoInput.
     */
    private static final long MAX_FILE_SIZE = 1 * 1024 * 1024; // 1MB limit
    private final Logger log = LogMgr.getLogger(ReportDataProviderImpl.class);

    @Override
    public String storeFooterLogo(byte[] logoData, String originalFilename) throws Exception {
        validateLogoInput(logoData, originalFilename);
        // Only the extension of the uploaded name is kept, so "brand.png" is saved as
        // "footer-logo.png". A name with no dot gives an empty extension and the name
        // "footer-logo.".
        String extension = FilenameUtils.getExtension(originalFilename);
        String filename = FOOTER_LOGO_FILENAME + "." + extension;
        ctx.fileAPI().saveLogoFile(logoData, filename);


        // A new random UUID is made on each call; it is not passed to saveLogoFile and is only
        // logged and returned.
        String logoUUID = UUID.randomUUID().toString();
        logger.log(Level.FINE, "Footer logo stored successfully with UUID: {0} ({1} bytes)",
                new Object[]{logoUUID, logoData.length});
        return logoUUID;
    }


    @Override
    public LogoContent getFooterLogo() throws IOException {
        try {

            Optional<File> fileOpt = ctx.fileAPI().getReportLogo(FOOTER_LOGO_FILENAME);
            // A missing logo is not an error here: the caller gets null and must handle it.
            if(fileOpt.isEmpty()){
                log.log(Level.WARNING, "Logo file not found for proof report. Returning null.");
                return null;
            }
            File logoFile = fileOpt.get();

            byte[] logoBytes = Files.readAllBytes(logoFile.toPath());
            return new LogoContent(logoFile.getName(), logoBytes);

        } catch (IOException e) {
            // Read failures are logged at SEVERE and then rethrown unchanged to the caller.
            ProofReportLogoTMBean.logger.log(Level.SEVERE, "Failed to retrieve footer logo: " + FOOTER_LOGO_FILENAME);
            throw e;
        }
    }


    /**
     * Every rejection is an IllegalArgumentException. IOException can come only from the temp-file
     * I/O, which runs last because the content check needs the bytes on disk.
     */
    private void validateLogoInput(byte[] logoData, String originalFilename) throws IOException {
        if (logoData == null || logoData.length == 0) {
            throw new IllegalArgumentException("Logo data cannot be null or empty");
        }

        if (originalFilename == null || originalFilename.trim().isEmpty()) {
            throw new IllegalArgumentException("Original filename cannot be null or empty");
        }

        // Any path separator or ".." is refused, so names such as "../x.png" or "a/b.png" never
        // reach the extension step.
        if (originalFilename.contains("/") || originalFilename.contains("\\") ||
                originalFilename.contains("..") ||
                originalFilename.equals(".") || originalFilename.equals("")) {
            throw new IllegalArgumentException("Invalid filename: path traversal or empty name not allowed.");
        }

        if (logoData.length > MAX_FILE_SIZE) {
            throw new IllegalArgumentException("Logo file too large: " + logoData.length + " bytes");
        }

        // The temp file keeps the upload's extension, so IconsUtils judges the name and the bytes
        // together. The finally block removes the file whether the check passes or throws.
        Path tempFile = Files.createTempFile("logo-", "." + FilenameUtils.getExtension(originalFilename));
        Files.write(tempFile, logoData);
        try {
            if (!IconsUtils.isAllowedImageFile(tempFile, IconsUtils.ImageExtensionType.PROOFREPORTLOGO)) {
                throw new IllegalArgumentException("Invalid logo file type or format: " + originalFilename);
            }
        } finally {
            Files.deleteIfExists(tempFile);
        }
    }
}
