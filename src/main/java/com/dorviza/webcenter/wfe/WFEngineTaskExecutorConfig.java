/*
 * Fills a task-executor registry by constructing one instance of each workflow plugin class and
 * passing it to addTaskExecuter, in the order written. Most executors are added unconditionally;
 * three are added only when their profile-default feature flag reads true at the moment install
 * runs. The class keeps no state, so each call builds fresh executor instances and repeats the
 * full sequence against whatever registry it receives.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.wfe.plugins.WFEngineAddApprover;
import com.dorviza.webcenter.wfe.plugins.WFEngineAddToBOM;
import com.dorviza.webcenter.wfe.plugins.WFEngineApprovalStage;
import com.dorviza.webcenter.wfe.plugins.WFEngineApprovalTask;
import com.dorviza.webcenter.wfe.plugins.WFEngineAssignDocumentAttributeCategory;
import com.dorviza.webcenter.wfe.plugins.WFEngineCHILISync;
import com.dorviza.webcenter.wfe.plugins.WFEngineCHILIToPDFExport;
import com.dorviza.webcenter.wfe.plugins.WFEngineCheckAndRegister;
import com.dorviza.webcenter.wfe.plugins.WFEngineColorPreflight;
import com.dorviza.webcenter.wfe.plugins.WFEngineCompareDocuments;
import com.dorviza.webcenter.wfe.plugins.WFEngineContentExtraction;
import com.dorviza.webcenter.wfe.plugins.WFEngineContentSheetExportExcel;
import com.dorviza.webcenter.wfe.plugins.WFEngineContentSheetExportPDF;
import com.dorviza.webcenter.wfe.plugins.WFEngineCopyDocumentAttributes;
import com.dorviza.webcenter.wfe.plugins.WFEngineCopyMoveDocument;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateBarcode;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateColorCertJob;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateGraphicsPlaceholders;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreatePackshots;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateProofReport;
import com.dorviza.webcenter.wfe.plugins.WFEngineDeleteDocument;
import com.dorviza.webcenter.wfe.plugins.WFEngineDeleteOlderVersions;
import com.dorviza.webcenter.wfe.plugins.WFEngineDeleteViewFiles;
import com.dorviza.webcenter.wfe.plugins.WFEngineDownloadDitaContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineErrorhandler;
import com.dorviza.webcenter.wfe.plugins.WFEngineExportIndesignToPdf;
import com.dorviza.webcenter.wfe.plugins.WFEngineExtractInDesignElements;
import com.dorviza.webcenter.wfe.plugins.WFEngineFileTypeConversion;
import com.dorviza.webcenter.wfe.plugins.WFEngineForNamedConfigurationCompare;
import com.dorviza.webcenter.wfe.plugins.WFEngineGS1Export;
import com.dorviza.webcenter.wfe.plugins.WFEngineGenerateReport;
import com.dorviza.webcenter.wfe.plugins.WFEngineGetDependentColors;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicBarcode;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicGraphics;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicTable;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportStructuredContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineInDesignExport;
import com.dorviza.webcenter.wfe.plugins.WFEngineInviteProjectMembers;
import com.dorviza.webcenter.wfe.plugins.WFEngineMergeContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineNFTPreviewReport;
import com.dorviza.webcenter.wfe.plugins.WFEngineNewTaskExecuter;
import com.dorviza.webcenter.wfe.plugins.WFEngineNotificationTask;
import com.dorviza.webcenter.wfe.plugins.WFEnginePushDocumentToDAM;
import com.dorviza.webcenter.wfe.plugins.WFEngineReadDocumentColors;
import com.dorviza.webcenter.wfe.plugins.WFEngineRemoveProjectMembers;
import com.dorviza.webcenter.wfe.plugins.WFEngineReplaceProjectMembers;
import com.dorviza.webcenter.wfe.plugins.WFEngineRestoreFromCloud;
import com.dorviza.webcenter.wfe.plugins.WFEngineRetryHandler;
import com.dorviza.webcenter.wfe.plugins.WFEngineReuseContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineRouter;
import com.dorviza.webcenter.wfe.plugins.WFEngineRunQualityCheck;
import com.dorviza.webcenter.wfe.plugins.WFEngineSelectDocRefChild;
import com.dorviza.webcenter.wfe.plugins.WFEngineSelectDocRefParent;
import com.dorviza.webcenter.wfe.plugins.WFEngineSelectFile;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetDocumentAttribute;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetProjectAttribute;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetProjectStatus;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetSpecification;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetTableContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetTaskStatus;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetTextContentProperty;
import com.dorviza.webcenter.wfe.plugins.WFEngineStopApprovalTask;
import com.dorviza.webcenter.wfe.plugins.WFEngineStructuredContentConversion;
import com.dorviza.webcenter.wfe.plugins.WFEngineSubmitWorkflow;
import com.dorviza.webcenter.wfe.plugins.WFEngineSyncWithWorkflow;
import com.dorviza.webcenter.wfe.plugins.WFEngineTransformStructuredContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineVDPExpansion;
import com.dorviza.webcenter.wfe.plugins.WFEngineVDPPreflight;
import com.dorviza.webcenter.wfe.plugins.WFEngineWaitTask;
import com.dorviza.webcenter.wfe.plugins.WFEngineXLIFFExport;
import com.dorviza.webcenter.wfe.plugins.WFEngineXLIFFImport;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.WFEngineCreateProject;
import com.dorviza.webcenter.wfe.plugins.wfengineexecutejs.WFEngineExecuteJS;
import com.dorviza.webcenter.wfe.tasks.ITaskExecutorRegistry;

/**
 * Holds only a static entry point and no fields, so nothing about earlier registrations is
 * remembered between calls.
 */
public class WFEngineTaskExecutorConfig {

    /**
     * The registry receives exactly what this method passes it: an executor left out here, or one
     * whose flag is false during the call, is not added at all rather than added in a disabled
     * state. A null register fails with a NullPointerException on the first addTaskExecuter call.
     */
    public static void install(ITaskExecutorRegistry register) {

        // Each executor is created inline and handed straight to the registry, which then holds
        // the only reference this method produces. The trailing numbers count the first
        // twenty-nine calls in order and stop there, so they are not a total of what is
        // registered.
        register.addTaskExecuter(new WFEngineNewTaskExecuter()); // 1
        register.addTaskExecuter(new WFEngineForNamedConfigurationCompare()); // 2
        register.addTaskExecuter(new WFEngineRouter()); // 3
        register.addTaskExecuter(new WFEngineSetProjectStatus()); // 4
        register.addTaskExecuter(new WFEngineSetTaskStatus()); // 5
        register.addTaskExecuter(new WFEngineSetSpecification()); // 6
        register.addTaskExecuter(new WFEngineSetProjectAttribute()); // 7
        register.addTaskExecuter(new WFEngineSetDocumentAttribute()); // 8
        register.addTaskExecuter(new WFEngineSelectFile()); // 9
        register.addTaskExecuter(new WFEngineCopyMoveDocument()); // 10
        register.addTaskExecuter(new WFEngineApprovalTask()); // 11
        register.addTaskExecuter(new WFEngineApprovalStage()); // 12
        register.addTaskExecuter(new WFEngineAddApprover()); // 13
        register.addTaskExecuter(new WFEngineStopApprovalTask()); // 14
        register.addTaskExecuter(new WFEngineNotificationTask()); // 15
        register.addTaskExecuter(new WFEngineSubmitWorkflow()); // 16
        register.addTaskExecuter(new WFEngineSyncWithWorkflow()); // 17
        register.addTaskExecuter(new WFEngineCreateProject()); // 18
        register.addTaskExecuter(new WFEngineWaitTask()); // 19
        register.addTaskExecuter(new WFEngineAddToBOM()); // 20
        register.addTaskExecuter(new WFEngineErrorhandler()); // 21
        register.addTaskExecuter(new WFEngineRetryHandler()); // 22
        register.addTaskExecuter(new WFEngineSelectDocRefParent()); // 23
        register.addTaskExecuter(new WFEngineSelectDocRefChild()); // 24
        register.addTaskExecuter(new WFEngineAssignDocumentAttributeCategory()); // 25
        // WFEngineExecuteJS and WFEngineCreateProject come from their own subpackages but are
        // registered exactly like the others.
        register.addTaskExecuter(new WFEngineExecuteJS()); // 26
        register.addTaskExecuter(new WFEnginePushDocumentToDAM()); // 27
        register.addTaskExecuter(new WFEngineRestoreFromCloud()); // 28
        register.addTaskExecuter(new WFEngineCopyDocumentAttributes()); // 29
        // Calls from here on carry no sequence number but follow the same pattern of one new
        // instance per call.
        register.addTaskExecuter(new WFEngineCHILISync());
        register.addTaskExecuter(new WFEngineCHILIToPDFExport());
        register.addTaskExecuter(new WFEngineGenerateReport());
        register.addTaskExecuter(new WFEngineCreateGraphicsPlaceholders());
        register.addTaskExecuter(new WFEngineCheckAndRegister());
        register.addTaskExecuter(new WFEngineReadDocumentColors());
        register.addTaskExecuter(new WFEngineCreateColorCertJob());
        register.addTaskExecuter(new WFEngineGetDependentColors());
        register.addTaskExecuter(new WFEngineDeleteViewFiles());

        // Blank lines between calls only group them visually; the calls are still made one after
        // another in source order.
        register.addTaskExecuter(new WFEngineColorPreflight());
        register.addTaskExecuter(new WFEngineDeleteOlderVersions());
        register.addTaskExecuter(new WFEngineDeleteDocument());

        register.addTaskExecuter(new WFEngineInviteProjectMembers());
        register.addTaskExecuter(new WFEngineReplaceProjectMembers());
        register.addTaskExecuter(new WFEngineRemoveProjectMembers());

        register.addTaskExecuter(new WFEngineImportStructuredContent());
        register.addTaskExecuter(new WFEngineCreatePackshots());
        register.addTaskExecuter(new WFEngineTransformStructuredContent());
        register.addTaskExecuter(new WFEngineDownloadDitaContent());

        register.addTaskExecuter(new WFEngineCompareDocuments());

        register.addTaskExecuter(new WFEngineFileTypeConversion());

        register.addTaskExecuter(new WFEngineStructuredContentConversion());

        // The flag is read once, when install runs; switching it later does not add or remove the
        // proof-report executor unless install is called again. With the flag false, this method
        // adds no WFEngineCreateProofReport.
        if (ProfileDefaultFeatureFlags.WC_ENABLE_PROOF_REPORT.value()){
            register.addTaskExecuter(new WFEngineCreateProofReport());
        }

        // Same one-time check under a separate flag: WFEngineRunQualityCheck is added only if
        // WC_ENABLE_COMPLY_AI is true during this call, independent of the proof-report flag
        // above.
        if (ProfileDefaultFeatureFlags.WC_ENABLE_COMPLY_AI.value()) {
            register.addTaskExecuter(new WFEngineRunQualityCheck());
        }

        // Registration resumes unconditionally after the flagged blocks, so these executors are
        // added whatever the flags hold.
        register.addTaskExecuter(new WFEngineXLIFFExport());

        register.addTaskExecuter(new WFEngineXLIFFImport());

        register.addTaskExecuter(new WFEngineMergeContent());

        register.addTaskExecuter(new WFEngineReuseContent());

        register.addTaskExecuter(new WFEngineImportDynamicContent());

        register.addTaskExecuter(new WFEngineGS1Export());

        register.addTaskExecuter(new WFEngineSetTextContentProperty());

        register.addTaskExecuter(new WFEngineSetTableContent());

        register.addTaskExecuter(new WFEngineImportDynamicTable());

        register.addTaskExecuter(new WFEngineImportDynamicGraphics());

        register.addTaskExecuter(new WFEngineImportDynamicBarcode());

        register.addTaskExecuter(new WFEngineNFTPreviewReport());

        register.addTaskExecuter(new WFEngineInDesignExport());

        register.addTaskExecuter(new WFEngineExportIndesignToPdf());

        register.addTaskExecuter(new WFEngineExtractInDesignElements());

        register.addTaskExecuter(new WFEngineContentSheetExportExcel());

        register.addTaskExecuter(new WFEngineContentSheetExportPDF());

        register.addTaskExecuter(new WFEngineCreateBarcode());

        // WFEngineContentExtraction follows the same rule: WC_ENABLE_CONTENT_EXTRACTION is read
        // once here, and the executor is added only when it is true.
        if (ProfileDefaultFeatureFlags.WC_ENABLE_CONTENT_EXTRACTION.value()) {
            register.addTaskExecuter(new WFEngineContentExtraction());
        }

        // The remaining calls run unconditionally after the last flag check.
        register.addTaskExecuter(new WFEngineVDPPreflight());

        register.addTaskExecuter(new WFEngineVDPExpansion());

        register.addTaskExecuter(new WFEngineInDesignExport());

    }

}
