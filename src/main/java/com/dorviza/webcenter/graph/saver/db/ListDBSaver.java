/*
 * Saves imported lists, choosing the work by list type. Document-based lists get a data table
 * created and filled through ListManagerTMBean. Scriptable view lists are rebuilt by
 * ScriptableViewListHandler. Custom lists have their table validated. List rows are written
 * through ListMigrationDB, except that insert skips that write for document-based lists.
 * Placeholders are inserted and then immediately marked deleted. createLogFile stores a document,
 * its version, a perspective, a search index entry and a project-doc link, in that order. onUpdate
 * publishes a version-upload event only for document-based lists.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.configuration.migration.db.DocumentVersionMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ListMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ProjectMgrMigrationDB;
import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.list.ListChangedEvent;
import com.dorviza.webcenter.eventbus.event.list.ListCreatedEvent;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.DBCredentialInfo;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.saver.IListSaver;
import com.dorviza.webcenter.list.scriptableview.ScriptableViewListCreationResult;
import com.dorviza.webcenter.list.scriptableview.ScriptableViewListHandler;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class ListDBSaver extends AbstractDBSaver<WcList> implements IListSaver {

    private static final Logger _logger = LogMgr.getLogger(ListDBSaver.class);

    @Inject
    ListMigrationDB listDB;

    @Inject
    private DocumentVersionMigrationDB docVersionDB;

    @Inject
    private DocumentDBSaver documentSaver;

    @Inject
    private ProjectMgrMigrationDB projectMgrDB;

    @Inject
    private Provider<IndexModifierBean> indexModifier;

    @Inject
    private Provider<ListManagerTMBean> listManagerBean;

    @Inject
    private ProjectDocDB projectDocDB;

    @Inject
    private WcListMgrDB listMgrDB;

    @Inject
    private Provider<ScriptableViewListHandler> viewListHandler;

    @Override
    public WcList update(WcList data, ImportData<WcList> existing) throws Exception {
        // The stored table name replaces whatever name the import carries, so an updated list
        // keeps pointing at the data table that already exists in the target; update never creates
        // a table.
        data.setWcrDatabaseTable(existing.getData().getWcrDatabaseTable());
        // The type here is derived with calculateListType, whereas insert switches on the stored
        // getListType value.
        switch (WcList.calculateListType(data)){
            case DOCUMENT_BASED_LIST:
                break;
            case SCRIPTABLE_VIEW_LIST:
                // There is no new ID on update, and isExisting is true, so
                // prepareScriptableViewList keeps the table name copied above. The handler may
                // return a different object, hence the reassignment.
                data = prepareScriptableViewList(data, null, true);
                break;
            case CUSTOM_LIST:
                // The flag is false here and true in insert.
                listManagerBean.get().validateListTable(data, listMgrDB, ctx, false);
                break;
            default: throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unsupported list type: " + data.getListType());
        }
        listDB.update(ctx, data);
        // When the stored row was only a placeholder, this update gives the list its first real
        // content, so it is announced as a creation rather than a change.
        if (existing.isPlaceHolder()) {
            eventBus.submitEvent(new ListCreatedEvent(ctx, operator, comment, data, true));
        } else {
            eventBus.submitEvent(new ListChangedEvent(ctx, operator, comment, existing.getData(), data, true));
        }
        return data;
    }

    @Override
    public WcList insert(WcList data) throws Exception {
        // The ID is drawn before the switch because the document-based branch uses it to create
        // the table and the scriptable view branch uses it to name the table.
        final String nextID = ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID());
        data.setCreatorID(operator.getUserID());
        switch (data.getListType()){
            case DOCUMENT_BASED_LIST: 
                insertDocumentBasedList(data, nextID);
            break;
            case SCRIPTABLE_VIEW_LIST: 
                data = prepareScriptableViewList(data, nextID, false);
            break;
            case CUSTOM_LIST:
                listManagerBean.get().validateListTable(data, listMgrDB, ctx, true);
                break;
            default: throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unsupported list type: " + data.getListType());
        }
        // Document-based lists are not inserted through listDB; for them, the only writes in this
        // method go through insertDocumentBasedList.
        if(!Objects.equals(data.getListType(), ListType.DOCUMENT_BASED_LIST)){
            listDB.insert(ctx, nextID, data);
        }
        // The creation event is published for every supported type, including document-based
        // lists.
        eventBus.submitEvent(new ListCreatedEvent(ctx, operator, comment, data, true));
        return data;
    }

    @Override
    public WcList insertPlaceholder(EntityReference ref, Optional<WcList> sourceData) throws Exception {
        // This uses the createEmpty overload that takes the new ID, unlike the other savers, which
        // pass the source data.
        final String id = ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID());
        WcList result = createEmpty(ref, id);
        listDB.insert(ctx, id, result);
        // The row and its ID exist from here on, but they are flagged deleted.
        listDB.markAsDeleted(ctx, result.getObjectID());
        return result;
    }

    /**
     * The document must be inserted first, because the version needs its object ID, last version
     * index and last revision. The version's object ID is cleared before its own insert and set to
     * the generated ID afterwards, because the later steps read it. Any exception from these steps
     * is rethrown as a WebCenterRemoteException tagged with the version's original file name.
     */
    public void createLogFile(Document document, DocVersion logDocVersion, String folderID, Project listManager, RemoteFile file) {
        try {
            document.setDescription("Log file for list support");
            documentSaver.insert(document);

            logDocVersion.setAuthorID(operator.getUserID());
            logDocVersion.setDelegateId(operator.getDelegateID());
            // A new log version starts with approval cycle -1 and no approval status.
            logDocVersion.setApprovalCycle((short) -1);
            logDocVersion.setApprovalStatus(null);
            logDocVersion.setObjectID(null);
            // The version number follows the document's last one; for example, a last version
            // index of 2 gives a counter of 3.
            logDocVersion.setVersionCounter((short) (document.getLastVersionIndex() + 1));
            logDocVersion.setRevision(document.getLastRevision());
            logDocVersion.setDocumentID(document.getObjectID());
            logDocVersion.setFileSize(file.size());
            String docVersionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
            docVersionDB.insert(ctx, docVersionID, logDocVersion);
            logDocVersion.setObjectID(docVersionID);

            Map<String, RemoteFile> perspectives = new HashMap<>();
            // The file is registered as a single perspective under the key "datadoc". The same map
            // feeds both the document update and the perspective rows.
            perspectives.put("datadoc", file);
            documentSaver.updateDocumentAfterVersion(document, logDocVersion, perspectives);
            projectMgrDB.createAndInsertPerspectives(perspectives, document, logDocVersion, null);
            // A failure to update the search index is only logged inside updateSearchIndex, so it
            // does not abort the log file creation.
            updateSearchIndex(logDocVersion);
            createProjectDoc(document.getObjectID(), logDocVersion.getObjectID(), folderID, listManager.getObjectID());
        } catch (Exception e) {
            throw new WebCenterRemoteException(DocumentErrorTags.DOC_CREATION_DOC_CREATION_FAILED.parameterize(logDocVersion.getOrigFileName()),
                String.format("Unable to create the document for reason: %s", e.getMessage()));
        }
    }

    /**
     * Links the document and version into the given folder of the project passed as listManager,
     * using a new project-doc ID.
     */
    private void createProjectDoc(String documentId, String docVersionID, String folderID, String projectID) throws Exception {
        final ProjectDoc projectDoc = new ProjectDoc();
        projectDoc.setDocumentID(documentId);
        projectDoc.setVersionID(docVersionID);
        projectDoc.setFolderID(folderID);
        projectDoc.setProjectID(projectID);
        projectDocDB.insert(ctx, ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID()), projectDoc);
    }

    /**
     * Failures are logged at severe level and swallowed, so callers never see an indexing error.
     */
    private void updateSearchIndex(DocVersion logDocVersion) {
        try {
            indexModifier.get().addDocVersionByIDAndDocumentType(ctx, logDocVersion.getDocTypeID(), logDocVersion.getObjectID());
        } catch (Exception e) {
            _logger.severe(e.getMessage());
        }
    }

    /**
     * The table is created first and then filled. The running flag passed to the fill starts as
     * true, and nothing in this class clears it.
     */
    private void insertDocumentBasedList(WcList list, String nextID) {
        createListDataTable(list, nextID);
        updateListData(list, new AtomicBoolean(true));
    }

    /**
     * Credentials come from the importer options: a built-in-user flag, a user name and a
     * password. Both kinds of failure are reported to the import listener, if one is present, and
     * then rethrown. A SQLException is wrapped under the unknown-SQL tag. A
     * WebCenterRemoteException keeps its tag, but its message is rewritten to name the list.
     */
    private void createListDataTable(WcList list, String nextID) {
        final DBCredentialInfo credInfo = importer.getOptions()
            .getCredInfo();
        try {
            final ListManagerTMBean listManagerTMBean = listManagerBean.get();
            listManagerTMBean.createListLocal(ctx, list, false, credInfo.isUseBuiltInUser(),
                credInfo.getUserName(), credInfo.getPassword(), nextID);
        } catch (SQLException ex) {
            importer.getImportListener()
                .ifPresent(l -> l.onEvent(ImportEvent.ERROR, EntityTypes.list.reference(list), ex.getMessage()));
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (WebCenterRemoteException e) {
            final String errorMessage = String.format("Unable to insert the List '%s' reason: %s", list.getName(),
                e.getMessage());
            importer.getImportListener()
                .ifPresent(l -> l.onEvent(ImportEvent.ERROR, EntityTypes.list.reference(list), errorMessage));
            throw new WebCenterRemoteException(e.getTag(), errorMessage, e);
        }
    }

    /**
     * Any failure while filling the table becomes a LIST_WRITER_STOPPED error that names the
     * list's table.
     */
    private void updateListData(WcList list, AtomicBoolean isRunning) {
        try {
            listManagerBean.get().updateListDataLocal(ctx, list, isRunning, true);
        } catch (Exception e) {
            throw new WebCenterRemoteException(ListErrorTags.LIST_WRITER_STOPPED,
                String.format("Unable to update the table '%s' reason: %s",
                    list.getWcrDatabaseTable(), e.getMessage()), e);
        }
    }

    /**
     * New lists get the table name "Q_" plus the new ID, so ID "17" gives "Q_17"; existing lists
     * keep their table. The handler's result replaces the input list, and an empty result throws.
     * Callers must therefore use the returned object.
     */
    private WcList prepareScriptableViewList(WcList data, String nextID, boolean isExisting){
        if(!isExisting){
            data.setWcrDatabaseTable("Q_" + nextID);
        }
        final ScriptableViewListCreationResult result = viewListHandler.get().prepareScriptableViewDefinition(data);
        data = result.getList()
                .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                        "Failed to transform the list"));
        return data;
    }

    @Override
    public void onUpdate(WcList data, WcList existingData){
        // Only document-based lists publish anything here. The last document version is resolved
        // through its mapped import target, and an unmapped version throws instead of publishing
        // an event with no version.
        if(WcList.calculateListType(data) == ListType.DOCUMENT_BASED_LIST){
            final DocVersion lastDocVersion = importer
                .tryGetTargetObject(EntityTypes.documentVersion, data.getLastDocVersion())
                .map(ImportData::getData)
                .orElseThrow(
                    () -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find the mapped target last document version"));
            eventBus.submitEvent(new DocVersionUploadEvent(ctx, operator, data.getObjectID(), lastDocVersion, null));
        }
    }
}
