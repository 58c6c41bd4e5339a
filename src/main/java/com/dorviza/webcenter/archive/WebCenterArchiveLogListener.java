/*
 * Logs each graph import event at info level through the class logger; the archive project import
 * attaches this class to its importer as the listener.
 */
package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.importer.ImportListener;
import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

public class WebCenterArchiveLogListener implements ImportListener {
    private static final Logger logger = LogMgr.getLogger(WebCenterArchiveLogListener.class);

    @Override
    public void onEvent(ImportEvent event, EntityReference source, EntityReference target, String message) {
        // The logged line holds the event, the source's type and key, and the message text; the
        // target is not included.
        logger.info("%s: %s '%s', %s".formatted(event, source.getType(), source.getKey(), message));
    }
}
