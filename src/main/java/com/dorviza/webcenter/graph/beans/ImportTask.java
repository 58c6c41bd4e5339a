/*
 * Base class for background import tasks. It turns importer progress into ImportMessage entries on
 * a queue shared with a poller, and reads a shared running flag through which the poller can stop
 * an import. runImport registers the task as the importer's listener, so onEvent forwards each
 * importer event to the queue. It then imports either each named configuration or the whole graph,
 * ending with IMPORT_COMPLETE or with ERROR followed by IMPORT_INTERRUPTED.
 */
package com.dorviza.webcenter.graph.beans;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.importer.ImportListener;
import com.dorviza.webcenter.graph.importer.ImportMessage;
import com.dorviza.webcenter.log.LogMgr;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public abstract class ImportTask implements ImportListener {

    private static final Logger logger = LogMgr.getLogger(ImportTask.class);
    private final BlockingQueue<ImportMessage> messages;
    private final AtomicBoolean running;

    /**
     * This form creates a private running flag set to true, which nothing outside the task can
     * clear.
     */
    public ImportTask(BlockingQueue<ImportMessage> queue) {
        this(queue, new AtomicBoolean(true));
    }

    public ImportTask(BlockingQueue<ImportMessage> queue, AtomicBoolean running) {
        messages = queue;
        this.running = running;
    }

    /**
     * put waits for space, but with an unbounded queue such as ImportTaskData's
     * LinkedBlockingQueue it returns at once; on interruption the message is dropped and the
     * interrupt flag is restored.
     */
    protected void submitMessage(ImportMessage message) {
        try {
            messages.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polled by importAll; once the flag is cleared, every call queues another IMPORT_INTERRUPTED
     * before returning true.
     */
    private boolean shouldStop() {
        if (running.get()) {
            return false;
        }
        submitMessage(ImportMessage.builder(ImportEvent.IMPORT_INTERRUPTED).build());
        return true;
    }

    protected void runImport(DependencyImporter importer) {
        // Set before importing so that onEvent receives every event from the importer.
        importer.setImportListener(this);
        try {
            List<EntityReference> namedConfigurationNodes = importer.getSourceGraph()
                    .nodes(EntityType.NAMED_CONFIGURATION)
                    .collect(Collectors.toList());
            // With named configurations, hanging document reference nodes are removed and each
            // configuration is imported in turn; this path never calls shouldStop, so clearing the
            // running flag does not stop it.
            if (!namedConfigurationNodes.isEmpty()) {
                importer.removeHangingDocRefNodes();
                for (EntityReference nc : namedConfigurationNodes) {
                    importer.importReference(nc);
                }
            } else {
                submitMessage(ImportMessage.builder(ImportEvent.INFO)
                        .message("No Named configurations detected in graph, no boundaries be applied")
                        .build());
                importer.importAll(this::shouldStop);
            }
            submitMessage(ImportMessage.builder(ImportEvent.IMPORT_COMPLETE).build());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to complete import", e);
            submitMessage(ImportMessage.builder(ImportEvent.ERROR)
                    .message(e.getMessage() == null ? "An unexpected error occurred. (" + e.toString() + ")" :
                            e.getMessage())
                    .build());
            submitMessage(ImportMessage.builder(ImportEvent.IMPORT_INTERRUPTED).build());
        }
    }

    @Override
    public void onEvent(ImportEvent event, EntityReference source, EntityReference target, String message) {
        ImportMessage msg = ImportMessage.builder(event)
                .message(message)
                .source(source)
                .target(target)
                .build();
        submitMessage(msg);
    }

    /**
     * Restores the interrupt flag so callers can still see the interruption.
     */
    protected void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

}
