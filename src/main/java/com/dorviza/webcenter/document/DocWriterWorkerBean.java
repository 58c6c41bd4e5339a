/*
 * Adds an uploaded document archive to a project in one bean-managed transaction through a single
 * private routine that both public entry points share. The routine retries the insert when the
 * database reports a deadlock, publishes upload and initial-attribute events, and may copy the new
 * version to the folder's LAN destination. It maps failures onto WebCenterRemoteException tags. It
 * then registers a transaction listener that refreshes the search index for the project and the
 * new version.
 */
package com.dorviza.webcenter.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.exceptions.DeadlockException;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.ContentListTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DocWriterWorkerBean {
    /**
     * Passed to TransactionUtil and used to report search-index update failures from the
     * transaction listener.
     */
    private static final Logger logger = LogMgr.getLogger(DocWriterWorkerBean.class);

    @EJB
    private IndexModifierBean indexModifier;

    @EJB
    private ContentListTMBean contentListTMBean;

    @EJB
    private EventBusBean eventbus;


    /**
     * Entry point for back-end archives: it stores no description and, unlike storeDocument, does
     * no null check on the archive before delegating.
     */
    public DocVersionPair storeBackendDocArchive(AppContext ctx,
                                                 Operator operator,
                                                 BackendDocArchive backendDocArchive,
                                                 String projectID,
                                                 String folderID,
                                                 String docTypeID,
                                                 String transactionID,
                                                 AttrValuesContainer documentAttrValuesContainer) throws SQLException {
        return addDocToProject(ctx, operator, backendDocArchive, null, transactionID, projectID, folderID, docTypeID, documentAttrValuesContainer);
    }

    public DocVersionPair storeDocument(AppContext ctx,
                                        Operator operator,
                                        BackendDocArchive backendDocArchive,
                                        String docDescription,
                                        String projectID,
                                        String folderID,
                                        String docTypeID,
                                        String transactionID,
                                        AttrValuesContainer documentAttrValuesContainer) throws IOException, SQLException, InvalidDocumentArchiveException, XMLParserException, InvalidDocumentUploadParameterException{
        // Rejected before any transaction is opened, so a null archive never reaches the database
        // code.
        if (backendDocArchive == null) {
            throw new IllegalArgumentException("The file parameter is invalid. It cannot be null.");
        }

        return addDocToProject(ctx, operator, backendDocArchive, docDescription, transactionID, projectID, folderID, docTypeID, documentAttrValuesContainer);
    }

    /**
     * Runs everything inside TransactionUtil.withTransaction on the context's connection, so the
     * lambda's return value becomes the method's result and any exception thrown in it leaves the
     * transaction.
     */
    private DocVersionPair addDocToProject(AppContext ctx, Operator operator, BackendDocArchive uploadData, String description, String transactionID, String projectID, String folderID, String docTypeID, AttrValuesContainer documentAttrValuesContainer) throws SQLException {
        return TransactionUtil.withTransaction(logger, ctx.getConnection(), t -> {

            ProjectMgrDB projectMgrDB = new ProjectMgrDB();

            ProjectDB projectDB = new ProjectDB();

            DocVersionPair result = null;
            // Counts deadlock retries across passes of the do-while loop.
            int attempts = 0;
            boolean bResubmit = false;

            try {
                do {
                    try {
                        // Reset at the start of every pass, so a pass that ends without a deadlock
                        // ends the loop.
                        bResubmit = false;

					    // Performs the actual insert, passing the smart-inherit whitelist pattern
					    // taken from contentListTMBean.
					    result = projectMgrDB.addDocToProject(ctx, operator,
                                projectID, folderID, uploadData, docTypeID, transactionID,
                                false, description, documentAttrValuesContainer,
                                contentListTMBean.getSmartInheritWhitelistPattern());
                        // Bumps the project's modified date in the same transaction as the insert.
                        projectDB.updateModifiedDate(ctx, projectID);

                        //Create Event Datas
                        DocumentDB documentDB = new DocumentDB();
                        Document doc = new Document();
                        // Loads the stored document by the new document ID so the events carry its
                        // persisted state, such as its name.
                        documentDB.load(ctx, result.getDocID(), doc);

                        Project project = new Project();
                        projectDB.load(ctx, projectID, project);

                        //submit event to EventBus
                        eventbus.submitEvent(new DocumentUploadEvent(ctx, operator, projectID, folderID, doc, result.getVersionID(), false));
                        // The LAN copy is only considered when folderID passes
                        // IdGenerator.isIDFormat.
                        if(IdGenerator.isIDFormat(folderID)){
                            Folder folder = new Folder();
                            FolderDB folderDB = new FolderDB();
                            folderDB.load(ctx, folderID, folder);
                            // Copies only for a loaded, non-deleted folder whose LAN configuration
                            // holds a value; the version is loaded first because the copy needs
                            // the DocVersion object rather than its ID.
                            if (folder.isLoaded() && !folder.isDeleted() && StringUtils.checkForValue(folder.getLanConfig())) {
                                DocVersionDB docversionDB = new DocVersionDB();
                                DocVersion docVersion = new DocVersion();
                                docversionDB.load(ctx, result.getVersionID(), docVersion);

                                projectMgrDB.copyDocumentToDestinationUNC(ctx, folderID, projectID, docVersion, doc.getName());
                            }
                        }

                        //submit event to EventBus
                        if (documentAttrValuesContainer != null && BackEndAttributeUtil.isDifferentAttributeList(new ArrayList<>(), documentAttrValuesContainer.getAttrValues())) {
                            eventbus.submitEvent(new InitialDocumentAttributesEvent(ctx,
                                            operator,
                                            projectID,
                                            doc,
                                            result.getVersionID(),
                                            documentAttrValuesContainer.getAttrValues()
                                    )
                            );
                        }

                    } catch (DeadlockException dlx) {
                        // Rolls back the failed attempt before trying again. The post-increment
                        // compares the old count, so counts 0 to 9 give ten retries, eleven
                        // attempts in all, each retry 250 ms apart; the eleventh deadlock is
                        // rethrown to the outer handlers.
                        t.rollback();
                        bResubmit = (attempts++) < 10;

                        if (bResubmit)
                            Thread.sleep(250);
                        else
                            throw dlx;
                    } catch (Exception tdx) {
                        // Any other failure rolls back and is rethrown so the outer handlers can
                        // map it.
                        t.rollback();
                        throw tdx;
                    }
                }
                while (bResubmit);
            }
            catch (WebCenterRemoteException webCenterRemoteException) {
                throw webCenterRemoteException;
            } catch (NameConflictException | DocAlreadyExistsInProjectException nameConflictException) {
                throw new WebCenterRemoteException(DocumentErrorTags.DOCALREADYEXISTSEXCEPTION_TAG, nameConflictException);
            } catch (Exception exception) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, exception);
            }

            // Guards the listener and the return against a null result from the insert.
            if (result == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Result cannot be null");
            }

            // Copied into a final local so the listener lambda can capture it.
            final String resultVersionID = result.getVersionID();

            // The index work runs only when the listener's info reports real(), not inline with
            // the insert.
            t.addListener(info -> {

                if (info.real()) {
                    try {
                        TemplateDB templateDB = new TemplateDB();

                        // Project templates are left out of the search index.
                        if (!templateDB.isProjectTemplate(ctx, projectID)) {
                            indexModifier.updateProject(ctx, projectID, false, false);
                            indexModifier.addDocVersionByIDAndDocumentType(ctx, docTypeID, resultVersionID);
                        }

                    } catch (Exception ex) {
                        DocWriterWorkerBean.logger.log(Level.SEVERE,
                                "issue when sending index update", ex);
                    }
                }
            });

            return result;
        });
    }
}
