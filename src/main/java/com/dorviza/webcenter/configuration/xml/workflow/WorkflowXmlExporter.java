/*
 * Adapts a task type's workflow xml for export. It reads the bytes and lets the workflow
 * dependency handler rewrite them against names found in the entity graph through GraphItemLoader.
 * Unresolved entries are logged, and the adapted bytes are handed back through the setter.
 */
package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineDependencyHandler;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.google.inject.Inject;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class WorkflowXmlExporter {

    private static final Logger _logger = LogMgr.getLogger(WorkflowXmlExporter.class);
    /**
     * Set by injection or by the second constructor.
     */
    @Inject protected AppContext ctx;

    public WorkflowXmlExporter() {

    }

    public WorkflowXmlExporter(AppContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Absent or empty data leaves everything untouched. A nonzero result code only logs the task
     * type key and each value not found; the adapted bytes are still stored.
     */
    public void exportData(
            EntityReference ref,
            @NotNull Supplier<byte[]> getter,
            Consumer<byte[]> setter,
            EntityGraph graph,
            String taskTypeID
    ) {
        byte[] data = getter.get();
        if (data == null || data.length == 0) {
            return; //there's nothing we can do
        }
        try {
            WF_TIteratorLogger logger = WFEngineDependencyHandler.enrichExportWorkflowXML(ctx, data, taskTypeID, new GraphItemLoader(graph), false);
            if (logger.getResultCode() != 0) {
                _logger.log(Level.SEVERE, () -> String.format("Export Task Type %s", ref.getKey()));

                List<String> missingRecords = logger.getNonFoundValues();
                if (!missingRecords.isEmpty()) {
                    for (String missingRecord : missingRecords) {
                        _logger.log(Level.SEVERE, () -> String.format("Item: not found %s", missingRecord));
                    }
                }
            }

            setter.accept(logger.getAdaptedDocumentBytes());
        } catch (Exception e) {
            // Failures are logged and swallowed. The setter is then not called, so the data keeps
            // its earlier value.
            _logger.log(Level.SEVERE, "Failed to enrich workflow xml", e);
        }
    }

}
