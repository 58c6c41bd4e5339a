package com.dorviza.webcenter.downloadas;

import com.dorviza.cloud.core.lib.report.ReportDataProvider;
import com.dorviza.cloud.core.lib.report.model.api.ReportPart;
import com.dorviza.cloud.core.lib.report.model.api.VersionDTO;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filereader.ProofReportDocReaderBean;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.reports.proofreport.ProofReportDataModel;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.dorviza.webcenter.reports.proofreport.ProofReportService;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for runnable proof report actions. It holds the inputs for one report, and generateReport
 * produces that report into a temp file within a fixed wait.
 */
public abstract class ProofReportGenerationAction implements Runnable {

    private static final Logger logger = LogMgr.getLogger(ProofReportGenerationAction.class);

    private final ProofReportRequest proofReportRequest;
    private final String userIdentity;
    private final ProofReportDataModel proofReportMetadata;
    private final VersionDTO vDTO;
    private final ReportDataProvider provider;
    private final List<ReportPart> reportPartList;

    public ProofReportGenerationAction(ProofReportRequest proofReportRequest,
                                       String userIdentity,
                                       ProofReportDataModel proofReportMetadata,
                                       VersionDTO vDTO,
                                       ReportDataProvider provider,
                                       List<ReportPart> reportPartList) {
        this.proofReportRequest = proofReportRequest;
        this.proofReportMetadata = proofReportMetadata;
        this.userIdentity = userIdentity;
        this.vDTO = vDTO;
        this.provider = provider;
        this.reportPartList = reportPartList;
    }

    /**
     * As the report generation is time-limited to 240 seconds, we must launch the report generation
     * and consume the result within the given amount of time.
     * @param service to generate the reports
     * @param tempFile output file
     * @throws Exception in case of errors
     */
    protected void generateReport(ProofReportService service, TempFile tempFile) throws Exception {
        // The reader bean is opened on the PDF doc version before generation starts. It is closed
        // in finally after success or failure, and after a timeout once generation ends.
        ProofReportDocReaderBean proofReportDocReaderBean = LocalBeanFinder.find(ProofReportDocReaderBean.class);
        CompletableFuture<Void> generation = null;
        try {
            proofReportDocReaderBean.open(userIdentity, proofReportMetadata.getPdfDocVersionId());
            // The provider is already at hand, so it is passed as an already completed future. The
            // caller blocks for at most 240 seconds waiting for the result.
            generation = service.generateProofReportAsync(proofReportRequest, proofReportMetadata, vDTO,
                    CompletableFuture.completedFuture(provider), reportPartList, tempFile, proofReportDocReaderBean);
            generation.get(240, TimeUnit.SECONDS);
        }catch( InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption after it
            // is wrapped.
            Thread.currentThread().interrupt();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    "Unable to generate the Proof Report", e);
            
        } catch (ExecutionException | TimeoutException e) {
            // Both a failure inside generation and a timeout surface as the same
            // UNKNOWN_EXCEPTION, with the cause attached.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                "Unable to generate the Proof Report", e);
        } finally {
            if (generation != null && !generation.isDone()) {
                // After a timeout generation goes on and still reads from the reader bean, so the
                // bean is closed when generation ends.
                generation.whenComplete((result, error) -> closeReader(proofReportDocReaderBean));
            } else {
                closeReader(proofReportDocReaderBean);
            }
        }
    }

    private static void closeReader(ProofReportDocReaderBean proofReportDocReaderBean) {
        try {
            // A close failure is only logged, so it neither replaces an exception from the try
            // block nor fails a report that completed.
            proofReportDocReaderBean.close();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Failed to close the proof report doc reader bean");
        }
    }
}
