/*
 * Starts asynchronous text scraping for a document version when one of three document events
 * arrives. Each public handler tags its event with an EventSource value and passes it to one
 * shared method. That method waits until the current transaction has finished, checks the version
 * id format and loads the DocVersion inside an application context. It then decides from the
 * source and the document kind whether to call TextScraper. Page list and graphic documents are
 * scraped on the view file event, and all other documents on upload.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.ViewFileAvailableEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ndl.TextScraper;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * With bean-managed transactions the container starts no transaction around these handlers; the
 * scraping work runs later in its own context.
 */
@Stateless(name = TextScraperListener.JNDI_NAME)
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class TextScraperListener extends EventBusWatcherSpecificEvents {
    private static final Logger logger = LogMgr.getLogger(TextScraperListener.class);

    public static final String JNDI_NAME = "TextScraperListener";


    /**
     * Records which handler fired, since the three events share one code path and the switch below
     * must tell the upload events from the view file event.
     */
    public enum EventSource {
        onDocumentUploadEvent, onDocumentVersionUploadEvent, ViewFileAvailableEvent
    }

    @SuppressWarnings("unused")
    @EJB
    private IndexModifierBean _indexModifier;



    @Override
    public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
        callTextScraperForEvent(event, EventSource.onDocumentVersionUploadEvent);
    }

    @Override
    public void onDocumentUploadEvent(DocumentUploadEvent event) {
        callTextScraperForEvent(event, EventSource.onDocumentUploadEvent);
    }

    @Override
    public void onViewFileAvailable(ViewFileAvailableEvent event) {
        callTextScraperForEvent(event, EventSource.ViewFileAvailableEvent);
    }

    private void callTextScraperForEvent(EBEvent event, EventSource src) {
        // Only the deferred callback is registered here, so the handler itself returns at once;
        // the event and src are captured for later use.
        event.afterTransaction(() -> {
                    // call the TextScraper after the current transaction has finished
                    if (IdGenerator.isIDFormat(event.getDocVersionId())) { // check for correct docVersion ID

                        EjbSetup.withContextNoReturn((ctx) -> {
                            try {
                                DocVersionDB docVersionDB = new DocVersionDB();
                                DocVersion docVersion = new DocVersion();
                                // load fills the freshly made DocVersion in place; isLoaded shows
                                // whether the id matched a version, and when it did not, the event
                                // is dropped without a log line.
                                docVersionDB.load(ctx, event.getDocVersionId(), docVersion);
                                if (docVersion != null  && docVersion.isLoaded()) {
                                    // Example: a graphic document upload reaches the first case
                                    // and is skipped, then its ViewFileAvailableEvent passes the
                                    // second check and is scraped; a plain document is scraped on
                                    // upload and skipped on the view file event.
                                    switch (src) {
                                        case onDocumentUploadEvent:
                                        case onDocumentVersionUploadEvent:
                                            if (!docVersion.isPageListDocument() && !docVersion.isGraphicDocument()) {
                                                TextScraper.asyncTextScraper(docVersion, true);
                                            }
                                            break;  // page list and graphic docs are handled once their view file is available
                                        case ViewFileAvailableEvent:
                                            if (docVersion.isPageListDocument() || docVersion.isGraphicDocument()) { // only page list and graphic documents
                                                TextScraper.asyncTextScraper(docVersion, true);
                                            }
                                            break;
                                    }

                                }
                            } catch (Exception e) {
                                // Load or scraping failures are only logged, not rethrown, so the
                                // deferred callback finishes normally.
                                logger.log(Level.SEVERE, "TextScraperListener::"+src+" for docVersionID:" + event.getDocVersionId() + ", loading of the docVersion Failed, Text scrapper not triggered ", e);
                            }
                        });
                    }
                }
        );
    }
}
