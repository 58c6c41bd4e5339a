/*
 * Streams a finished report file to the caller, either as it is or zipped together with the rest
 * of its directory. open accepts only an existing file that lies in a subdirectory below the
 * configured temp directory. It records that directory and then either keeps the file or builds a
 * zip of the directory. getInputStream serves the file when it is set and still exists, and
 * otherwise the zip. freeResources deletes both the zip and the whole report directory.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.util.FileUtils;
import com.dorviza.util.ZipFileUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.WCReportErrorTag;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@Stateful(name = "WcReportReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(WcReportReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WcReportReaderBean extends GenericReaderBean implements WcReportReader {

    // state
    private File reportOutputDir;
    private File reportFile;

    private ZipFileUtils zipMGR;

    @WCRUser
    public void open(final String userIdentity, final String fileName, final boolean zipIt) throws WebCenterRemoteException {
        if (fileName == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid directory name parameter");
        }

        // normalize folds ".." steps, so with a temp root of /tmp/wc the name
        // /tmp/wc/a/../../x/r.pdf becomes /tmp/x/r.pdf and fails the prefix test below.
        final File reportFile = new File(fileName).toPath().toAbsolutePath().normalize().toFile();
        if (reportFile == null || !reportFile.exists()) {
            throw new WebCenterRemoteException(WCReportErrorTag.WCREPORT_EXCEPTION_READ, "Report file doesn't exist");
        }
        final Path tempRoot = Paths.get(AppConfig.getInstance().getTempDir()).toAbsolutePath().normalize();
        final Path reportDir = reportFile.toPath().getParent();
        // A file directly in the temp root is refused, because freeResources deletes the whole
        // parent directory. /tmp/wc/r.pdf is rejected and /tmp/wc/job1/r.pdf is accepted.
        // startsWith compares whole path elements, so /tmp/wc2 does not count as inside /tmp/wc.
        if (reportDir == null || !reportDir.startsWith(tempRoot) || reportDir.equals(tempRoot)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid report file name");
        }

        EjbSetup.withContextNoReturn(ctx -> {
            reportOutputDir = reportFile.getParentFile();
            if (zipIt) {
                try (ZipFileUtils zipMGR = new ZipFileUtils(ctx)) {
                    zipMGR.zipWithoutSubDir(reportOutputDir);
                    this.zipMGR = zipMGR;
                }
            } else {
                // Only the plain mode sets the field; the local reportFile above shadows it.
                this.reportFile = reportFile;
            }
        });
    }

    @Override
    protected void freeResources() throws IOException {
        // The zip is deleted first, then the report directory with everything in it.
        if (zipMGR != null) {
            zipMGR.delete(true);
        }
        if (reportOutputDir != null) {
            FileUtils.deleteDirectory(reportOutputDir);
        }
    }

    @Override
    protected InputStream getInputStream() throws IOException, FileDoesNotExistException {
        // A plain file is preferred. The existence check lets a file removed since open fall
        // through to the zip or to the ILLEGALSTATE error.
        if (reportFile != null && reportFile.exists()) {
            return new FileInputStream(reportFile);
        } else if (zipMGR != null) {
            return zipMGR.getInputStream();
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "WcReportReaderBean::getInputStream could not get inputstream (unknown type)");
        }
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        super.close();
    }
}
