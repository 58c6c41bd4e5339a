package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.bom.ProjectBOMBean;
import com.dorviza.webcenter.chili.CHILIBean;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyItems;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions, so commits and rollbacks are driven explicitly through SubTransaction
 * rather than by the container.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

  protected EjbSetup _setupUtil = new EjbSetup();

  protected DocumentDB _documentDB = new DocumentDB();
  protected DocVersionDB _docVersionDB = new DocVersionDB();
  protected DocVersionMgrDB _docVersionMgrDB = new DocVersionMgrDB();

  protected ProjectDB _projectDB = new ProjectDB();
  protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
  protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

  protected DiscussionThreadMgrDB _discussionMrgDB = new DiscussionThreadMgrDB();

  protected Map<String, CustomProjectStatus> _projectStatusMap = null;

  private static final int MAXNR_DOCLIST = 200;

  private static final Logger _logger =
      LogMgr.getLogger(DocumentMgrTMBean.class);

  @EJB private IndexModifierBean indexModifier;
  @EJB private ProjectWcTaskMgr projectTaskMgr;
  @EJB private ProjectBOMBean projectBOM;
  @EJB private CHILIBean CHILIBean;
  @EJB private ApprovalCycleUtilsBean approvalCycleUtils;
  @EJB private DocReferenceTMBean docReferenceTM;
  @EJB private SecurityTMBean securityTMBean;
  @EJB private EventBusBean eventBus;
  @EJB EventBusBean eventBusBean;

  @PostConstruct
  public void ejbCreate() throws CreateException {
    try {
      _setupUtil.setupEnvironment();
    } catch (Exception ex) {
      System.out.println("While creating Bean " + ex.getMessage());
    }
  }

  /**
   * Replaces every characteristic of the document. Existing ones are deleted, the new list is
   * saved with the document, and a change event is emitted when the set differs. SQL errors and
   * all other errors are mapped to different tags.
   */
  @Override
  public Document saveDocumentWithCharacteristics(
      String userIdentity, Document document, Vector<DocumentCharacteristic> newDocChars)
      throws WebCenterRemoteException {
    try {
      try {
        String docID = document.getObjectID();

        // The old characteristics are loaded before they are deleted, so the diff and the event
        // can carry the previous set.
        Vector<Characteristic> oldCharList = loadCharacteristics(userIdentity, docID);
        if (!VectorUtils.isEmptyOrNull(oldCharList)) {
          deleteCharacteristics(userIdentity, docID, oldCharList);
        }
        document.setDocCharList(newDocChars);
        Document savedDocument = this.save(userIdentity, document);

        // save() releases connections in its finally block, so the context is set up again before
        // the further reads below.
        _setupUtil.setupWebCenterContext();
        AppContext ctx = _setupUtil.getWebCenterContext();

        // The set removes duplicate characteristic IDs before the lookup.
        Set<String> newCharIDs = new HashSet<>();
        for (DocumentCharacteristic docChar : newDocChars) {
          newCharIDs.add(docChar.getCharacteristicID());
        }

        CharacteristicDB charDB = new CharacteristicDB();
        List<Characteristic> newCharList = charDB.getCharacteristicsByIDs(ctx, newCharIDs);

        CharacteristicHistoryUtil charHistoryUtil = new CharacteristicHistoryUtil(ctx);
        Pair<List<Characteristic>, List<Characteristic>> addedAndRemovedChars =
            charHistoryUtil.getAddedAndRemovedCharacteristics(oldCharList, newCharList);

        // The event and the project lookup are skipped when no characteristic was added or
        // removed. Re-saving the same set therefore emits nothing.
        if (CollectionUtils.checkForValue(addedAndRemovedChars.getLeft())
            || CollectionUtils.checkForValue(addedAndRemovedChars.getRight())) {
          List<Project> projects = getProjectsWhereDocIsLinkedIn(ctx, savedDocument);
          //Set operator
          AccessControlObject aco =
              AccessControlMgr.getInstance().authenticate(userIdentity);
          // This fallback operator is used when authentication returns no access control object.
          Operator operator = new Operator("00001_0000000001");
          if (aco != null)
            operator = new Operator(aco);

          charHistoryUtil.resolveAndSetCharacteristicFullPath(oldCharList, false);
          charHistoryUtil.resolveAndSetCharacteristicFullPath(newCharList, false);

          DocVersion docVersion =
              _docVersionDB.loadVersionByDocIDAndCounter(
                  ctx, savedDocument.getObjectID(), savedDocument.getVersionIndex());
          eventBusBean.submitEvent(
              new DocumentCharacteristicsChangedEvent(
                  ctx,
                  operator,
                  savedDocument,
                  docVersion.getObjectID(),
                  projects,
                  oldCharList,
                  newCharList));
        }
        return savedDocument;
      } catch (SQLException e) {
        _logger.log(Level.SEVERE, "DocumentMgrTMBean.saveDocumentCharacteristics", e);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
      } catch (Exception e) {
        _logger.log(Level.SEVERE, "DocumentMgrTMBean.saveDocumentCharacteristics", e);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
      }
    } finally {
      // Runs whether saving succeeds or fails. Connections opened by the context setup above are
      // always released.
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public Document save(String userIdentity, Document object) throws WebCenterRemoteException {
    // validate input params
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    // ... Document
    if (null == object) {
      throw new InvalidRemoteParameterException("Invalid Document object parameter");
    }

    try {
      // setup EJB environment
      _setupUtil.setupWebCenterContext();

      if (object.isLoaded()) {
        // The document object is loaded when it is being updated
        _setupUtil.validateDocCombined(
            userIdentity, object.getObjectID(), (short) 3);
      } else {
        // Only when there is an existing document it is about a modify/update.
        // A new document is being filed in
        _setupUtil.validateDocCombined(userIdentity, object.getObjectID(), (short) 2);
      }

      //Set operator
      AccessControlObject aco =
              AccessControlMgr.getInstance().authenticate(userIdentity);
      Operator operator = new Operator("00001_0000000001");
      if (aco != null)
        operator = new Operator(aco);

      // save (insert, update)
      saveImpl(_setupUtil.getWebCenterContext(), object, operator);

    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      // Rethrown unchanged so that specific error tags are not collapsed into UNKNOWN_EXCEPTION.
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

    return object;
  }

  /**
   * Inserts a new document or updates a loaded one within a sub-transaction on the context
   * connection. Name checks run first. Index and reference updates are deferred until commit.
   */
  private Document saveImpl(AppContext ctx, Document object, Operator operator) {
    // validate input params
    if (null == object) {
      throw new InvalidRemoteParameterException("Invalid Document object parameter");
    }

    SubTransaction t = null;
    boolean doRollback = false;

    try {
      // retrieve the sub transaction on the connection
      t = SubTransaction.getSubTransaction(ctx.getConnection());

      // determine if this is a new document (will be an insert) or
      // an update
      boolean bUpdate = false;
      if (object.isLoaded()) {
        // The document object is loaded when it is being updated
        bUpdate = true;
      }

      // Determine if the document name has changed
      boolean docNameChanged = object.isDocNameModified();

      // The ID stays empty on updates. It is used only by the insert branch.
      String id = "";
      // The new document is not loaded yet
      if (!object.isLoaded()) {
        // a new document
        id = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
      }

      // Whether duplicate document names are allowed
      boolean isAllowDuplicateDocName = ctx.isAllowDuplicateDocName();
      // checks if a document name already exists in the system
      if (!isAllowDuplicateDocName) {
        // in case the document name is modified, then do a check if the
        // document name
        // already exist in the system

        if (object.isDocNameModified()) {
          // The system-wide uniqueness check applies only when duplicate names are disallowed and
          // the name was modified.
          ProjectDocMgrDB projdocMgr = new ProjectDocMgrDB();
          boolean isDocNameUnique = projdocMgr.isDocNameUnique(ctx, object.getName());
          if (!isDocNameUnique) {
            throw new NameConflictException(
                "A document with the name - " + object.getName() + " - already exists in the system.");
          }
        }
      }

      // In case if the document name is modified, then system checks if the
      // same name is already used in the respective projects (if the document is linked in to the
      // projects)
      if (object.isDocNameModified()) {
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        // checkDocumentName returns false when the name conflicts. This check runs even when
        // duplicate names are allowed system-wide.
        boolean bNonUniqueName =
            projectDocMgrDB.checkDocumentName(ctx, object.getObjectID(), object.getName());
        if (!bNonUniqueName) {
          String details =
              "A document with the name - "
                  + object.getName()
                  + " - already exists in one or more projects where the document is linked into.";
          throw new WebCenterRemoteException(DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG, details);
        }
      }

    if (object.isLoaded()) {
        // The stored document is loaded before update(), so the old name and description are still
        // available for comparison and for the event.
        Document origDocument = new Document();
        _documentDB.load(ctx, object.getObjectID(), origDocument);
        String docNameBefore = origDocument.getName();
        String docDescBefore = origDocument.getDescription();
        _documentDB.update(ctx, object);
        // When no operator is given, the same fallback operator as in save() is used.
        if(operator==null)
            operator = new Operator("00001_0000000001");
        // Descriptions are compared after trimming, so a change in surrounding whitespace alone
        // fires no event.
        if(!Objects.equals(origDocument.getName(), object.getName()) || !Objects.equals(origDocument.getDescription().trim(), object.getDescription().trim())){
            DocVersion docVersion = _docVersionMgrDB.loadVersionByDocIDAndCounter(ctx, origDocument.getObjectID(), origDocument.getVersionIndex());
            List<Project> projects = getProjectsWhereDocIsLinkedIn(ctx, object);
            // One event is sent per linked project. A document linked into no project produces no
            // event, even when its name or description changed.
            if(CollectionUtils.checkForValue(projects))
                for(Project project : projects)
                    eventBus.submitEvent(new DocumentInfoChangedEvent(ctx, operator, project.getObjectID(), origDocument, object, docVersion.getObjectID()));
        }
    } else {
        _documentDB.insert(ctx, id, object);
    }

      // bUpdate is reassigned above, so it cannot be captured by the anonymous listener directly.
      // Both flags are copied into finals for that reason.
      final boolean bUpdateFinal = bUpdate;
      final boolean docNameChangedFinal = docNameChanged;

      // These actions are registered as a commit listener so that they run only after the save has
      // committed, and only when the commit info reports real(). A rolled-back save therefore
      // never reaches the index. Failures inside the listener are logged and do not undo the save.
      t.addListener(
          new TransactionEventListener() {

            @Override
            public Type[] interest() {
              return new Type[] {Type.COMMIT};
            }

            @Override
            public void exception(CommitInfo info, Exception e) {
              _logger.log(Level.SEVERE, "subTransaction listener exception", e);
            }

            @Override
            public void commitEvent(CommitInfo info) {
              if (info.real()) {
                try {
                  if (bUpdateFinal) {
                    indexModifier.updateProjectDocs(ctx, object, 2);
                  }

                  // In case the document name changes, then that document name
                  // change should also be reflected in the referencing projects,
                  // documents and tasks.
                  if (docNameChangedFinal) {
                    updateReferencingObjects(ctx, object);
                  }

                } catch (Exception e) {
                  _logger.log(Level.SEVERE, "Exception in commit actions of saveLocal", e);
                }
              }
            }
          });
      // If commit throws, successfulUpdate() is not reached and the object keeps its pre-save
      // state.
      t.commit();
      // reset already-loaded status -- for a meaningful next update
      object.successfulUpdate();

    } catch (SQLException ex) {
      // Every failure path sets doRollback, so the finally block undoes the sub-transaction before
      // closing it.
      doRollback = true;
      _logger.log(Level.SEVERE, "SQLException in saveLocal", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (NameConflictException ex) {
      doRollback = true;
      _logger.log(Level.SEVERE, "NameConflictException in saveLocal", ex);
      throw new WebCenterRemoteException(DocumentErrorTags.NONUNIQUEDOCNAMEEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      doRollback = true;
      _logger.log(Level.SEVERE, "WebCenterRemoteException in saveLocal", ex);
      throw ex;
    } catch (Exception ex) {
      doRollback = true;
      _logger.log(Level.SEVERE, "Exception in saveLocal", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Rollback and close are guarded separately, so a rollback failure never skips close() and
      // never replaces the exception already being thrown.
      try {
        if (doRollback) {
          if (t != null) {
            t.rollback();
          }
        }
      } catch (Exception e) {
        _logger.log(Level.SEVERE, "Exception in rollback of saveLocal", e);
      }
      try {
        if (t != null) {
          t.close();
        }
      } catch (Exception e) {
        _logger.log(Level.SEVERE, "Exception in transaction close of saveLocal", e);
      }
    }
    return object;
  }

  /**
   * Reindexes the projects, documents and tasks that reference the document, for example after a
   * rename. Only non-blocking dependencies are touched, and nothing happens when the document has
   * no dependencies.
   */
  private void updateReferencingObjects(AppContext ctx, Document document) throws Exception {
    DocRefDependency docRefDependencies =
        DocRefDependency.getDependencies(ctx, document, false, false, true, false, false);
    // if there are any object references related to the given document
    if (docRefDependencies.hasDependencies()) {
      // for checking the project objects references information
      DocRefDependencyItems projectDependencies =
          docRefDependencies.getDependencyItems(1);
      if (projectDependencies.hasDependencies()) {
        // for accessing the project non blocking objects information
        Vector<DocRefDependencyItems.DocRefDependencyItem> projectDepItems =
            projectDependencies.getNonBlockingDependencies();
        for (DocRefDependencyItems.DocRefDependencyItem projectDepItem : projectDepItems) {
          String projectID = projectDepItem.getObjectID();
          indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
        }
      }
      // for checking the document objects references information
      DocRefDependencyItems docDependencies =
          docRefDependencies.getDependencyItems(0);
      if (docDependencies.hasDependencies()) {
        // for accessing the document non blocking objects information
        Vector<DocRefDependencyItems.DocRefDependencyItem> docDepItems =
            docDependencies.getNonBlockingDependencies();
        for (DocRefDependencyItems.DocRefDependencyItem docDepItem : docDepItems) {
          String docID = docDepItem.getObjectID();
          indexModifier.updateProjectDocsByDocumentId(_setupUtil.getWebCenterContext(), docID, 2);
        }
      }
      // for checking the task objects references information
      DocRefDependencyItems tasksDependencies =
          docRefDependencies.getDependencyItems(2);
      if (tasksDependencies.hasDependencies()) {
        // for accessing the task non blocking objects information
        Vector<DocRefDependencyItems.DocRefDependencyItem> taskDepItems =
            tasksDependencies.getNonBlockingDependencies();
        for (DocRefDependencyItems.DocRefDependencyItem taskDepItem : taskDepItems) {
          String taskID = taskDepItem.getObjectID();
          indexModifier.modifyTask(_setupUtil.getWebCenterContext(), taskID);
        }
      }
    }
  }

  /**
   * Loads versions without any access check. The ID must be exactly 16 characters. Returns null
   * rather than an empty vector when no version exists.
   */
  private Vector<DocVersion> loadVersionListImpl(AppContext appContext, String documentId) {
    // Validate the parameters
    if (null == documentId || 16 != documentId.length()) {
      throw new InvalidRemoteParameterException("Invalid Document ID parameter");
    }

    // Execute the loading from the database
    Vector<DocVersion> versionList = new Vector<>(5, 5);
    try {

      // load the data
      _documentDB.loadVersionsList(appContext, documentId, versionList);

    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }

    // Return the result
    if (versionList.size() > 0) {
      return versionList;
    } else {
      return null;
    }
  }

  /**
   * Checks read access before loading. Returns null when the document has no versions.
   */
  @Override
  public Vector<DocVersion> loadVersionList(String userIdentity, String documentId)
      throws WebCenterRemoteException {
    // validate input params
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    if (null == documentId || 16 != documentId.length()) {
      throw new InvalidRemoteParameterException("Invalid document id parameter");
    }

    // The vector starts with capacity 5 and grows by 5, so 12 versions need two regrowths.
    Vector<DocVersion> versionList = new Vector<>(5, 5);

    try {
      // setup EJB environment
      _setupUtil.setupWebCenterContext();

      // check if the user is allowed to load the document.
      _setupUtil.validateDocCombined(userIdentity, documentId, (short) 1);
    } catch (WebCenterRemoteException ex) {
      // Connections are released here because the finally block of the load below is never reached
      // on this path.
      _setupUtil.releaseConnections();
      throw ex;
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    try {
      // load the data
      _documentDB.loadVersionsList(_setupUtil.getWebCenterContext(), documentId, versionList);
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

    // Return the result
    if (versionList.size() > 0) {
      return versionList;
    } else {
      return null;
    }
  }

  /**
   * This variant performs no user access check. It sets up the context, delegates to
   * loadVersionListImpl and always releases connections.
   */
  public Vector<DocVersion> loadVersionListLocal(String documentId) throws WebCenterRemoteException {
    // Validate the parameters
    if (null == documentId || 16 != documentId.length()) {
      throw new InvalidRemoteParameterException("Invalid Document ID parameter");
    }

    // Do the actual loading
    try {

      // setup EJB environment
      _setupUtil.setupWebCenterContext();

      // perform the actual loading
      return loadVersionListImpl(_setupUtil.getWebCenterContext(), documentId);

    } catch (WebCenterRemoteException e) {
      _logger.log(Level.SEVERE, "Loading of version list for document ID " + documentId + " failed.", e);
      throw e;
    } catch (Exception e) {
      _logger.log(Level.SEVERE, "Loading of version list for document ID " + documentId + " failed.", e);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    } finally {
      // release resources - DO NOT LET CONNECTIONS HANGING AROUND!
      _setupUtil.releaseConnections();
    }
  }


  /**
   * Returns null when no row was loaded for the ID, so callers must handle null as well as
   * exceptions.
   */
  @Override
  public Document findById(String userIdentity, String objectId) throws WebCenterRemoteException {

    // validate input params
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    if (null == objectId || 16 != objectId.length()) {
      throw new InvalidRemoteParameterException("Invalid document object id parameter");
    }

    // get the Document

    Document object = new Document();

    try {
      // setup EJB environment
      _setupUtil.setupWebCenterContext();

      // check if the user is allowed to load the document.
      _setupUtil.validateDocCombined(userIdentity, objectId, (short) 1);
    } catch (WebCenterRemoteException ex) {
      // Connections are released here because the finally block of the load below is never reached
      // on this path.
      _setupUtil.releaseConnections();
      throw ex;
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    try {
      // load the data
      _documentDB.load(_setupUtil.getWebCenterContext(), objectId, object);
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

    // Return the result
    if (object.isLoaded()) {
      return object;
    } else {
      return null;
    }
  }

  /**
   * The ID format is checked with IdGenerator.isIDFormat instead of the 16-character length test,
   * and no user access check is made. Returns null when nothing was loaded.
   */
  public Document findByIdLocal(String objectId) throws WebCenterRemoteException {
    // validate input params
    if (!IdGenerator.isIDFormat(objectId)) {
      throw new InvalidRemoteParameterException("Invalid Doc Version id parameter");
    }

    // get the Document

    Document object = new Document();

    try {
      // setup EJB environment
      _setupUtil.setupWebCenterContext();
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    try {
      // load the data
      _documentDB.load(_setupUtil.getWebCenterContext(), objectId, object);
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

    // Return the result
    if (object.isLoaded()) {
      return object;
    } else {
      return null;
    }
  }

}
