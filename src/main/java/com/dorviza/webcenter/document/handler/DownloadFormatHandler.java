/*
 * Serves a document version in a requested download format, either from an existing perspective or
 * by starting a background conversion. handle first looks up a stored, non-deleted perspective
 * under the format's mapped name and passes the work to the perspective handler if one exists.
 * Otherwise it reports a conversion already started, or loads the format's preset and submits
 * either a proof report task or a download-as request. Every path that starts or finds a running
 * task returns the strategy CONVERSION_TASK with a message key.
 */
package com.dorviza.webcenter.document.handler;

import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadStrategy;
import com.dorviza.webcenter.downloadas.DownloadAsTMBean;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatUtil;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.downloadpresets.DownloadPresetsTMBean;
import com.dorviza.webcenter.exceptions.ProofReportErrorTags;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.dorviza.webcenter.src.perspectivestatus.PerspectiveStatus;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocTypeListDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.PerspectiveStatusMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.Optional;

@RequestScoped
public class DownloadFormatHandler extends AbstractFileHandler {

    @Inject
    protected AppContext ctx;
    @Inject
    private DownloadPerspectiveHandler perspectiveHandler;
    @Inject
    protected PerspectiveStatusMgrTMBean perspectiveStatusMgrTM;
    @Inject
    protected DownloadAsTMBean downloadAsTM;
    @Inject
    protected DownloadPresetsTMBean downloadPresetsTM;

    @Inject
    protected PerspectiveDB perspectiveDB;

    protected DownloadFormatHandler() {
    }

    /**
     * Overload with no proof report request, so even a proof report preset takes the plain
     * download-as branch.
     */
    public DownloadConfiguration handle(DownloadFormat downloadFormat, DocVersion docVersion, Document doc) {
        return handle(downloadFormat, docVersion, doc, null);
    }

    public DownloadConfiguration handle(DownloadFormat downloadFormat, DocVersion docVersion, Document doc, ProofReportRequest proofReportRequest) {
        final DownloadConfiguration config = new DownloadConfiguration(docVersion, doc);
        // if perspective already exists, download it.
        final Optional<Perspective> perspective = getPerspective(docVersion, downloadFormat.getName());
        if (perspective.isPresent()) {
            return perspectiveHandler.handle(perspective.get().getName(), docVersion, doc);
        }

        // if perspective conversion is already in progress, tell the user to wait
        final PerspectiveStatus perspectiveStatus = perspectiveStatusMgrTM.getStatus(loginContext.getLoginID(), docVersion.getObjectID(), downloadFormat.getName());
        // A null status means no conversion has been recorded for this version and format.
        if ((perspectiveStatus != null) && perspectiveStatus.isStarted()) {
            config.setTaskMessage("DOWNLOAD_IN_PROCESS");
            config.setDownloadStrategy(DownloadStrategy.CONVERSION_TASK);
            return config;
        }

        // A format with no preset id, or whose preset cannot be loaded, fails with an
        // illegal-state error before any task is submitted.
        final String presetId = downloadFormat.getPresetId().orElseThrow(
                () -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No preset defined for download format'" + downloadFormat.getName() + "'"));

        final DownloadPresetsData presetData = downloadPresetsTM.getPresetById(loginContext.getLoginID(), presetId);

        if (presetData == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unable to get download preset data for download format '" + downloadFormat.getName() + "'");
        }

        // The proof report path needs both a proof report preset name and a request. Task
        // readiness is checked before the feature flag, so a file that is not ready reports that
        // error even when the feature is off.
        if (DownloadFormatUtil.isProofReportFormat(presetData.getName()) && null != proofReportRequest) {
            if (!isDocTaskReady(docVersion)) {
                throw new WebCenterRemoteException(ProofReportErrorTags.PROOF_REPORT_ORIGINAL_FILE_NOT_READY);

            }

            if (!ProfileDefaultFeatureFlags.WC_ENABLE_PROOF_REPORT.value()) {
                throw new WebCenterRemoteException(ProofReportErrorTags.PROOF_REPORT_DISABLED);
            }
            // submit the task
            downloadAsTM.submitDownloadAsProofReport(loginContext.getLoginID(), loginContext.getLoginUserID(), docVersion.getObjectID(), presetData, ctx, proofReportRequest);
            config.setTaskMessage("PROOF_REPORT_GENERATION_STARTED");
        } else {
            // else create perspective in background
            downloadAsTM.submitDownloadAsRequest(loginContext.getLoginID(), loginContext.getLoginUserID(),
                    docVersion.getObjectID(), presetData
            );

            config.setTaskMessage("DOWNLOAD_STARTED");
        }
        config.setDownloadStrategy(DownloadStrategy.CONVERSION_TASK);
        return config;
    }

    /**
     * Maps the requested name through the doc type plugin, loads it into a fresh Perspective and
     * keeps it only when the loadedNotDeleted predicate passes, so a missing or deleted
     * perspective gives an empty Optional. Any exception, including one from the plugin lookup, is
     * rethrown with the version id in its message.
     */
    Optional<Perspective> getPerspective(DocVersion docVersion, String perspectiveName) {
        try {
            Perspective perspective = new Perspective();
            DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docVersion.getDocTypeID());
            //just to be sure is mapping is done
            String perspectiveNameLocal = plugin.mapPerspectiveName(ctx, perspectiveName, docVersion.getDocTypeID());
            //try to find using local name
            perspectiveDB.findByVersionIdAndName(ctx, docVersion.getObjectID(), perspectiveNameLocal, perspective, false);
            return Optional.of(perspective).filter(BaseObjectPredicates.loadedNotDeleted);
        } catch (Exception e) {
            throw WebCenterRemoteException.from("Exception for ID " + docVersion.getObjectID(), e);
        }

    }

    /**
     * Ready only when a task exists for the version and its status id equals one of the two listed
     * ids. No task counts as not ready, and a SQL error is rethrown as a remote exception naming
     * the version.
     */
    private boolean isDocTaskReady(final DocVersion docVersion) {
        DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
        try {
            DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());
            return ((docTask != null) &&
                    (docTask.getStatusID().equals("00001_0000000003") ||
                            docTask.getStatusID().equals("00001_0000000004"))
            );
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Error retrieving document status for docversion " + docVersion.getObjectID(), e);
        }
    }
}
