/*
 * Starts project tasks when a document is uploaded, gets a new version, or is linked. Each handler
 * passes the version ID, its document type ID, the project ID and the operator to
 * projectWcTaskMgr.startTaskOnDocumentUpload. The upload handler defers its work with
 * afterTransaction and loads the version through documentMgrTMBean to read its type. The other two
 * handlers run at once and take the type from the DocVersion the event carries. Each handler runs
 * inside EjbSetup.withContextNoReturn and turns failures into a WebCenterRemoteException with an
 * error tag.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless(name = "DocTypeStartTaskListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DocTypeStartTaskListener extends EventBusWatcherSpecificEvents {

    private static final Logger _logger = LogMgr.getLogger(DocTypeStartTaskListener.class);
    public static final String JNDI_NAME = "DocTypeStartTaskListener";
    /**
     * Only the upload handler uses this bean, to load the version by the ID on its event and read
     * the document type.
     */
    @EJB
    DocumentMgrTMBean documentMgrTMBean;

    @EJB
    ProjectWcTaskMgr projectWcTaskMgr;

    @Override
    public void onDocumentUploadEvent(final DocumentUploadEvent event) {
        // The work is handed to afterTransaction instead of running in the call, unlike the
        // version and link handlers below.
        event.afterTransaction(() ->
                EjbSetup.withContextNoReturn(ctx -> {
                    try {
                        // If the lookup returns null, the next line raises NullPointerException,
                        // which falls through to the generic catch and becomes UNKNOWN_EXCEPTION.
                        final DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(event.getDocVersionId());
                        // The upload and link handlers pass true as the last argument; the
                        // version-upload handler passes false.
                        projectWcTaskMgr.startTaskOnDocumentUpload(
                                ctx, event.getDocVersionId(), docVersion.getDocTypeID(), event.getProjectId(), event.getOperator(), true);

                        _logger.log(Level.INFO, "Document version ID=" + event.getDocVersionId());

                    } catch (IllegalArgumentException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
                    } catch (SQLException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                    } catch (WebCenterRemoteException e) {
                        // An already tagged error is rethrown unchanged so it is not wrapped
                        // twice. This catch must stay ahead of the Exception catch, which would
                        // otherwise take it.
                        throw e;
                    } catch (Exception e) {
                        // Any remaining exception, for example a NullPointerException, is wrapped
                        // with the UNKNOWN_EXCEPTION tag and keeps its cause.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                })
        );
    }

    @Override
    public void onDocumentVersionUploadEvent(final DocVersionUploadEvent event) {
        // Runs immediately rather than after the transaction, and reads the type from the event's
        // own DocVersion without a lookup.
        EjbSetup.withContextNoReturn(ctx -> {
            try {
                // The last argument is false here, the only handler that passes false.
                projectWcTaskMgr.startTaskOnDocumentUpload(
                        ctx, event.getDocVersionId(), event.getDocVersion().getDocTypeID(), event.getProjectId(), event.getOperator(), false);

                _logger.log(Level.INFO, "Document version ID=" + event.getDocVersionId());

            } catch (IllegalArgumentException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
            } catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        });
    }

    @Override
    public void onDocumentLinkEvent(final DocumentLinkEvent event) {
        // Matches the version handler, including the exception mapping, except that the last
        // argument is true, as in the upload handler.
        EjbSetup.withContextNoReturn(ctx -> {
            try {
                projectWcTaskMgr.startTaskOnDocumentUpload(
                        ctx, event.getDocVersionId(), event.getDocVersion().getDocTypeID(), event.getProjectId(), event.getOperator(), true);

                _logger.log(Level.INFO, "Document version ID=" + event.getDocVersionId());

            } catch (IllegalArgumentException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
            } catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        });
    }
}
