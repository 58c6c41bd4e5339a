/*
 * Reacts to a document version upload once the transaction has finished, and only when the event
 * allows list updates and the version belongs to a list document. In that case it purges older
 * versions, republishes any purge result as a DocVersionPurgeVersionsEvent through the event bus,
 * and queues a reparse of the list data on ListParserSingletonBean. The reparse runs later with
 * the context and running flag that the queue supplies.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionPurgeVersionsEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.list.ListParserSingletonBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

@Stateless(name = "DocumentUploadListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentUploadListener extends EventBusWatcherSpecificEvents {

    /**
     * Helper DB objects are created once per bean instance and shared by every call on that
     * instance.
     */
    WcListMgrDB wcListMgrDB = new WcListMgrDB();
    DocumentDB documentDB = new DocumentDB();

    @EJB
    private EventBusBean eventBusBean;

    @EJB
    private ListParserSingletonBean listParserBean;

    @EJB
    private ContextPoviderBean ctxBean;

    public static final String JNDI_NAME="DocumentUploadListener";

    @Override
    public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
        event.afterTransaction(() -> EjbSetup.withContextNoReturn(ctx -> {
            // When canUpdateList is false, or the version is not a list document, the handler does
            // nothing.
            if( event.canUpdateList()) {
                if (wcListMgrDB.isListDocument(ctx, event.getDocVersion())) {
                    // The purge result is optional; when present, its left and right parts become
                    // the last two arguments of the published purge event.
                    wcListMgrDB.purgeDocumentVersions(ctx, event.getDocVersion()).ifPresent(retValue->{
                        DocVersionPurgeVersionsEvent docVersionPurgeEvent = new DocVersionPurgeVersionsEvent(ctx,
                                event.getOperator(), event.getProjectId(), event.getDocVersion(), retValue.getLeft(),
                                retValue.getRight());
                        eventBusBean.submitEvent(docVersionPurgeEvent);
                    });

                    // The version is captured in a local so the queued action can still reach it
                    // when the queue runs it later.
                    DocVersion dv = event.getDocVersion();

                    listParserBean.addActionToQueue(new ListParserSingletonBean.ListParserAction() {
                        @Override
                        public void performAction(AppContext ctx, AtomicBoolean isRunning) throws SQLException, Exception {
                            wcListMgrDB.updateListData(ctx, dv, isRunning);
                        }

                        @Override
                        public Optional<String> getDocumentID() {
                            return Optional.of(dv.getDocumentID());
                        }
                    });
                }
            }
        }));
    }

}
