/*
 * Builds a PDF proof report for one document version into a temporary file and then lets a remote
 * client stream that file through the inherited read methods. open checks the feature flag and the
 * request, then loads the version, metadata, footer details and data provider through
 * ProofReportService. It assembles an ordered list of report parts from the request options and
 * runs generation synchronously through DownloadAsTMBean, writing into tempFile. It returns a
 * ProofReportFile describing the result. getInputStream serves tempFile to the base reader and
 * close deletes it, so open must come before any read, and close ends the bean.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.cloud.core.lib.report.ReportDataProvider;
import com.dorviza.cloud.core.lib.report.model.api.ReportPart;
import com.dorviza.cloud.core.lib.report.model.api.VersionDTO;
import com.dorviza.wcrsdk.v1.requests.GenerateProofReportRequest;
import com.dorviza.webcenter.downloadas.DownloadAsTMBean;
import com.dorviza.webcenter.downloadas.ProofReportGenerationAction;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.reports.proofreport.ProofReportDataModel;
import com.dorviza.webcenter.reports.proofreport.ProofReportFile;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.dorviza.webcenter.reports.proofreport.ProofReportSDKService;
import com.dorviza.webcenter.reports.proofreport.ProofReportService;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

/**
 * <p>Reads a proof report file into a remote client memory (Transfer model). </p>
 * <p>Call methods of this class in the following order:
 * <ul>
 *     <li>open</li>
 *     <li>read</li>
 *     <li>read until end-of-stream or till you decide to stop</li>
 *     <li>close</li>
 * </ul>
 * </p>
 */
@Stateful(name = "ProofReportReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@Remote(ProofReportReader.class)
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProofReportReaderBean extends GenericReaderBean implements ProofReportReader {

    @Inject
    private ProofReportService proofReportService;
    @Inject
    private ProofReportSDKService proofReportSDKService;
    @Inject
    private DownloadAsTMBean downloadAsTM;
    @Inject
    private AppContext ctx;

    /**
     * Holds the generated PDF between open and close; it is null before open and is set back to
     * null after close deletes the file.
     */
    private TempFile tempFile;
    /**
     * Used only as the name of the temporary file; the file name the client sees is derived from
     * the document name in configureProofReport.
     */
    public static final String TEMP_FILENAME = "Proof Report.pdf";
    private static final String FILE_EXTENSION = ".pdf";
    private static final String PROOF_REPORT_FILE_TYPE = "application/pdf";

    /**
     * {@inheritDoc}
     */
    @Override
    @WCRUser
    public ProofReportFile open(final String userIdentity, final ProofReportRequest proofReportRequest) {
        // Checked before validation or any loading, so a disabled feature fails without touching
        // the document.
        if (!ProfileDefaultFeatureFlags.WC_ENABLE_PROOF_REPORT.value()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, "The proof report generation feature is disabled.");
        }

        proofReportService.validateProofReportRequest(proofReportRequest);

        final DocVersionView docVersionView = proofReportService.loadDocVersionView(userIdentity, proofReportRequest.getDocVersionId());
        // The same proofReportMetadata object is passed to every later service call here, so it is
        // initialized before the version details, footer details and data provider are produced
        // from it.
        final ProofReportDataModel proofReportMetadata = proofReportService.initializeProofReportMetadata(userIdentity, docVersionView.getDoc().getObjectID(), proofReportRequest, true);
        final VersionDTO vDTO = proofReportService.updateDocumentVersionDetails(userIdentity, proofReportRequest, docVersionView, proofReportMetadata);
        proofReportService.initializeFooterDetails(userIdentity, docVersionView.getDoc().getObjectID(), proofReportMetadata);
        final ReportDataProvider provider = proofReportService.getReportDataProvider(userIdentity, proofReportMetadata);

        // The main page is always appended first, then the annotation, approval and quality-check
        // pages only when the request asks for them, in that fixed order; the quality-check page
        // also needs the Comply AI flag. For example, annotation details off and approval details
        // on gives [main page, approval table].
        final List<ReportPart> reportPartList = new ArrayList<>();
        proofReportService.appendMainPage(reportPartList);
        if (proofReportRequest.isAnnotationDetails()) {
            proofReportService.appendAnnotationPage(reportPartList, proofReportRequest.isZoomins(), proofReportRequest.getAnnotationStatusFilter(), proofReportRequest.getAnnotationUserFilter(),
                    proofReportRequest.getAnnotationOrientation());
        }
        if (proofReportRequest.isApprovalDetails()) {
            proofReportService.appendApprovalTable(reportPartList);
        }
        if (ProfileDefaultFeatureFlags.WC_ENABLE_COMPLY_AI.value() && proofReportRequest.isQualityCheckDetails()) {
            proofReportService.appendQualityCheckPage(reportPartList);
        }

        // Created before the action is built because the action's run method reads the tempFile
        // field and generates the report into it.
        tempFile = ctx.fileAPI().createTempDocVersionFile(TEMP_FILENAME);
        final ProofReportGenerationAction action = new ProofReportGenerationAction(proofReportRequest, userIdentity, proofReportMetadata, vDTO, provider, reportPartList) {
            @Override
            public void run() {
                WebCenterRemoteException.wrapNoReturn(() -> generateReport(proofReportService, tempFile));
            }
        };
        // Runs synchronously, so the report is fully written before configureProofReport reads the
        // file size.
        this.downloadAsTM.generateProofReportSynchronous(action);

        return configureProofReport(proofReportMetadata);
    }

    /**
     * {@inheritDoc}
     */
    @WCRUser
    public ProofReportFile open(final String userIdentity, final GenerateProofReportRequest sdkProofReportRequest) {
        // The SDK request is converted and passed to the other overload, so the feature flag and
        // validation checks apply to both entry points.
        final ProofReportRequest proofReportRequest = proofReportSDKService.convertToProofReportRequest(sdkProofReportRequest);
        return open(userIdentity, proofReportRequest);
    }

    private ProofReportFile configureProofReport(final ProofReportDataModel proofReportMetadata) {
        final ProofReportFile proofReport = new ProofReportFile();
        // Swaps the document's extension for .pdf; for example "Label.ai" becomes "Label.pdf", and
        // "Label" with no extension also becomes "Label.pdf".
        proofReport.setFileName(FilenameUtils.removeExtension(proofReportMetadata.getDocName()) + FILE_EXTENSION);
        proofReport.setFileType(PROOF_REPORT_FILE_TYPE);
        proofReport.setFileSize(tempFile.size());
        return proofReport;
    }

    @Override
    protected InputStream getInputStream() throws IOException, FileDoesNotExistException {
        // tempFile is null when open has not run or close has already run, so reading in either
        // state fails with an illegal-state error.
        if (this.tempFile != null) {
            return tempFile.openInputStream();
        } else {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "ProofReportReaderBean unable to get the input stream");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Remove
    public void close() {
        // The base reader is closed first, then the temp file is deleted and the field cleared, so
        // a repeated close skips the delete.
        super.close();
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }
}
