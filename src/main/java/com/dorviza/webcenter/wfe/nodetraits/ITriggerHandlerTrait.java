package com.dorviza.webcenter.wfe.nodetraits;

import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateProofReport;
import com.dorviza.webcenter.wfe.plugins.WFEngineStructuredContentAbstractTask;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Optional;

/**
 * Interfaces for nodetraits that handle incremental triggers.
 * A matching trigger must be registered via
 * the {@link INodeTrait#addTrigger(String, WF_TTaskExecution)} method.
 */
public interface ITriggerHandlerTrait {
    /**
     * Functional interface for trigger logic.
     *
     * @param aTaskExecution The object the trigger logic works on.
     * @param anInputID      The inputID saved at registration time.
     * @param anUnspecified  The input data of the trigger.
     * @return Optional that can be filled with a new output for the execution.
     */
    @FunctionalInterface
    interface TriggerLogic<M, H> {
        /**
         * M is the type the logic works on and H the trigger payload type; base is the workflow
         * task execution behind the trigger.
         */
        Optional<WFExecutionOutput> handleTrigger(M aTaskExecution, WF_TTaskExecution base, String anInputID, H anUnspecified) throws Exception;
    }

    /**
     * DocTask Trigger
     */
    interface IDocTaskTriggerHandlerTrait extends ITriggerHandlerTrait {
        /**
         * Each sub-interface repeats this shape of base, inputID and payload, differing only in
         * the payload type. An empty Optional means no new output.
         */
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, DocTask aDocTaskTrigger) throws Exception;
    }

    /**
     * DocVersion approval info
     */
    interface IDocVersionApprovalInfoTriggerHandlerTrait extends ITriggerHandlerTrait {
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, DocVersionApprovalInfo anApprovalInfo) throws Exception;
    }

    /**
     * The payload here is a plain string response.
     */
    interface IStringTriggerHandlerTrait extends ITriggerHandlerTrait {
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, String aResponse) throws Exception;
    }

    interface IProjectWcTaskTriggerHandlerTrait extends ITriggerHandlerTrait {
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, ProjectWcTask aProjectWcTask) throws Exception;
    }

    /**
     * Interfaces concerning the structured content module
     */
    interface IIndesignUpdateResultHandlerTrait extends ITriggerHandlerTrait {
        /**
         * Update results and errors are separate interfaces. A trait implementing both gets two
         * handleTrigger overloads that differ only in the third parameter, so a call passing a
         * literal null payload is ambiguous and will not compile.
         */
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, StructuredContentTMBean.InDesignUpdateResult anInDesignUpdateResult) throws Exception;
    }

    interface IIndesignErrorHandlerTrait extends ITriggerHandlerTrait {
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, WFEngineStructuredContentAbstractTask.InDesignError anInDesignErrorResult) throws Exception;
    }

    /**
     * Create Proof Report TriggerHandler interfaces
     */
    interface ICreateProofReportResultHandlerTrait extends ITriggerHandlerTrait {
        /**
         * Proof report success and error follow the same split as the InDesign handlers, with one
         * overload per payload type.
         */
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, WFEngineCreateProofReport.ProofReportSuccess aProofReportSuccess) throws Exception;
    }

    interface ICreateProofReportErrorHandlerTrait extends ITriggerHandlerTrait {
        Optional<WFExecutionOutput> handleTrigger(WF_TTaskExecution base, String anInputID, WFEngineCreateProofReport.ProofReportError aProofReportError) throws Exception;
    }
}
