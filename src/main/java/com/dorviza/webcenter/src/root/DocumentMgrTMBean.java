package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.bom.ProjectBOMBean;
import com.dorviza.webcenter.chili.CHILIBean;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.exceptions.CheckoutException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.exceptions.UrlCheckoutException;
import javax.naming.NamingException;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.exceptions.DocRefException;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.exceptions.ListDocumentsCannotBeDeleted;
import com.dorviza.webcenter.exceptions.NoDocOperationsInactiveProjException;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import java.util.Iterator;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.ProjectUtils;
import java.io.File;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import appx.util.GUID;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.doctypes.GraphicFileAssets;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import java.util.Collection;
import java.util.Hashtable;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import java.util.ArrayList;
import com.dorviza.webcenter.doctypes.CapePlugin;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import com.dorviza.webcenter.doctypes.ARD_ROMD;
import com.dorviza.webcenter.doctypes.ARD_ROMDHandler;
import com.dorviza.webcenter.doctypes.MFG_ROMD;
import com.dorviza.webcenter.doctypes.MFG_ROMDHandler;
import com.dorviza.webcenter.src.root.view.ProjectDocView;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import java.io.IOException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.xml.DocVersionViewXml;
import java.util.Enumeration;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.utils.DownloadedDocumentData;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;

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
      throw new EJBException(ex);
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

  /**
   * Saves the document with its characteristic list as it stands on the document: modified entries
   * are written, those flagged deleted as deleted. A change event is emitted when the set of
   * characteristics differs from the stored one.
   */
  public Document saveDocumentWithCharacteristics(AppContext ctx, Document document, Operator operator)
      throws Exception {
    Vector<Characteristic> oldCharList = new Vector<>();
    new DocumentCharacteristicMgrDB().loadCharacteristicsByDocumentId(ctx, document.getObjectID(), oldCharList);
    saveLocal(ctx, document, operator);

    Set<String> newCharIDs = new HashSet<>();
    for (DocumentCharacteristic docChar : document.getDocCharList()) {
      if (!docChar.isDeleted()) {
        newCharIDs.add(docChar.getCharacteristicID());
      }
    }
    List<Characteristic> newCharList = new CharacteristicDB().getCharacteristicsByIDs(ctx, newCharIDs);
    CharacteristicHistoryUtil charHistoryUtil = new CharacteristicHistoryUtil(ctx);
    Pair<List<Characteristic>, List<Characteristic>> addedAndRemovedChars =
        charHistoryUtil.getAddedAndRemovedCharacteristics(oldCharList, newCharList);
    if (CollectionUtils.checkForValue(addedAndRemovedChars.getLeft())
        || CollectionUtils.checkForValue(addedAndRemovedChars.getRight())) {
      charHistoryUtil.resolveAndSetCharacteristicFullPath(oldCharList, false);
      charHistoryUtil.resolveAndSetCharacteristicFullPath(newCharList, false);
      DocVersion docVersion =
          _docVersionDB.loadVersionByDocIDAndCounter(ctx, document.getObjectID(), document.getVersionIndex());
      eventBusBean.submitEvent(new DocumentCharacteristicsChangedEvent(ctx, operator, document,
          docVersion.getObjectID(), getProjectsWhereDocIsLinkedIn(ctx, document), oldCharList, newCharList));
    }
    return document;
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
      saveLocal(_setupUtil.getWebCenterContext(), object, operator);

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
  public Document saveLocal(AppContext ctx, Document object, Operator operator) {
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

	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.src.root.DocumentMgrTM#checkout(java.lang.String, java.lang.String)
	 */
	public void checkout(String userIdentity, String documentId) throws com.valvonex.wc.ejb.WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == documentId || 16 != documentId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocCombined(userIdentity, documentId, (short) 5);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		checkOutInContext(documentId, () -> _setupUtil.getAccessControlObject(userIdentity).getUserId());
	}

	/**
	 * Checks the document out to the user userId, for callers inside the server: no session and
	 * no permission check.
	 */
	public void checkoutLocal(String documentId, String userId) throws WebCenterRemoteException
	{
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}
		checkOutInContext(documentId, () -> userId);
	}

	/**
	 * Checks the document out to the user that userId gives, in one transaction on the context
	 * already set up, then releases the connections.
	 */
	private void checkOutInContext(String documentId, Callable<String> userId) throws WebCenterRemoteException
	{
		boolean rollback = false;
		try
		{
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			DocumentDB docDB = new DocumentDB();
			docDB.checkOut(_setupUtil.getWebCenterContext(), documentId, userId.call());
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException e)
		{
			rollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (UrlCheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.URLCHECKOUTEXCEPTION_TAG, e);
		}
		catch (CheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.CHECKOUTFAILEDEXCEPTION_TAG, e);
		}
		catch (ObjectDoesNotExistException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", sqle.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally
		{
			if(rollback)
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ee)
				{
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", ee.getMessage());
				}
			_setupUtil.releaseConnections();
		}
	}

	public boolean existDocNameInProject(String userIdentity, String projectId, String docName) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == projectId || 16 != projectId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document project id parameter");
		}
		
		if(null == docName || 0 == docName.length())
		{
			throw new InvalidRemoteParameterException("Invalid document name parameter");
		}
		
		ProjectDoc object = new ProjectDoc();
		boolean existDoc = false;

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try
		{
			ProjectDocDB projDocDB = new ProjectDocDB();
			projDocDB.loadByProjectIdAndName(_setupUtil.getWebCenterContext(), projectId, docName, object);

			if(object.isLoaded())
			{
				existDoc = true;
			}
		}
		catch (IllegalArgumentException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally
		{
			_setupUtil.releaseConnections();
		}

		return existDoc;
	}
	
	public ProjectDoc getProjectDocument(String userIdentity, String projectId, String docName) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == projectId || 16 != projectId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document project id parameter");
		}
		
		if(null == docName || 0 == docName.length())
		{
			throw new InvalidRemoteParameterException("Invalid document name parameter");
		}
		
		ProjectDoc object = new ProjectDoc();

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try
		{
			ProjectDocDB projDocDB = new ProjectDocDB();
			projDocDB.loadByProjectIdAndName(_setupUtil.getWebCenterContext(), projectId, docName, object);

			if(!object.isLoaded())
				return null;
		}
		catch (IllegalArgumentException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally
		{
			_setupUtil.releaseConnections();
		}

		return object;
	}
	
	public ProjectDoc getProjectDocumentByDocId(String identity, String projectId, String documentId) throws WebCenterRemoteException {
		if (! StringUtils.checkForValue(identity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if (! StringUtils.checkForValue(projectId)) {
			throw new InvalidRemoteParameterException("Invalid document project id parameter");
		}
		
		if (! StringUtils.checkForValue(documentId) ) {
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		ProjectDoc object = new ProjectDoc();

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(identity, projectId, (short) 1);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try	{
			ProjectDocMgrDB projDocMgrDB = new ProjectDocMgrDB();
			projDocMgrDB.loadByProjectIdAndDocId(_setupUtil.getWebCenterContext(), projectId, documentId, object);
		}
		catch (IllegalArgumentException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}finally
		{
			_setupUtil.releaseConnections();
		}

		if (object != null && StringUtils.checkForValue(object.getProjectID()) && StringUtils.checkForValue(object.getVersionID())) 
			return object;

		return null;

	}

	public String getDocIDForName(String projectID,String docName) throws WebCenterRemoteException
	{
		ProjectDocMgrDB docDB = new ProjectDocMgrDB();
		ProjectDoc projdoc = new ProjectDoc();
		String docId = null;

		if(!StringUtils.checkForValue(docName))
		{
			throw new InvalidRemoteParameterException("Invalid docName parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
			boolean docNameExists = docDB.findProjectIdAndDocName(_setupUtil.getWebCenterContext(), projectID, docName, projdoc, true);

			if(docNameExists){

				if(null != projdoc && null != projdoc.getDocumentID())
					docId = projdoc.getDocumentID();

			}

		}
		catch (Exception e)
		{
			_logger.log(Level.WARNING, "Error creating EJB/finding docname", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		return docId;
	}

	

	@Override
	public void addPerspective(String key, String perspectiveName, String versionId, String filename) throws WebCenterRemoteException {
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 3);

			AppContext appCtx = setup.getWebCenterContext();
			
			ProjectMgrDB pmdb = new ProjectMgrDB();
			pmdb.addPerspective(appCtx, perspectiveName, versionId, filename, true);
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}			
	}


	@Override
	public Perspective getPerspective(String perspectiveName, String versionId, String key) throws WebCenterRemoteException {
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 1);
			
			AppContext appCtx = setup.getWebCenterContext();

			PerspectiveDB perspectiveDB = new PerspectiveDB();
			Perspective perspective = new Perspective();
			perspectiveDB.findByVersionIdAndName(appCtx, versionId, perspectiveName, perspective);
			return perspective;
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}			
	}
	
	
	@Override
	public String updatePerspective(String key, String perspectiveName, String versionId, String filename) throws WebCenterRemoteException {
		String oldFilename = null;
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 3);
						
			AppContext appCtx = setup.getWebCenterContext();

			PerspectiveDB perspectiveDB = new PerspectiveDB();
			Perspective perspective = new Perspective();
			if (!perspectiveDB.findByVersionIdAndName(appCtx, versionId, perspectiveName, perspective, false)) {
				perspective.setVersionID(versionId);
				perspective.setName(perspectiveName);
			} else {
				oldFilename = perspective.getFileName();
			}

			perspective.setFileName(filename);
			perspective.setModified(true);
			if (perspective.isLoaded()) {
				if (perspective.isDeleted()) {
					perspective.setDeleted(false);
				}
				perspectiveDB.update(appCtx, perspective);
			} else {
				String id = appCtx.getIdGenerator().getNextPerspectiveID(appCtx.getSiteID());
				perspectiveDB.insert(appCtx, id, perspective);
				
			} 
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}	
		return oldFilename;
	}
	
	@Override
	public String deletePerspective(String key, String perspectiveName, String versionId) throws WebCenterRemoteException {
		String oldFilename = null;
		EjbSetup setup = new EjbSetup();
		try
		{
			setup.setupEnvironment();
		} 
		catch (NamingException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
		}

		try
		{
			setup.setupWebCenterContext();			
			setup.validateDocVersionCombined(key, versionId, (short) 3);
						
			AppContext appCtx = setup.getWebCenterContext();

			PerspectiveDB perspectiveDB = new PerspectiveDB();
			Perspective perspective = new Perspective();
			if (perspectiveDB.findByVersionIdAndName(appCtx, versionId, perspectiveName, perspective)) {
				String id = perspective.getObjectID();
				perspectiveDB.destroy(appCtx, id);
				perspectiveDB.markAsDeletedForce(appCtx, id);
				
				// see if we need to modify the viewType
				Perspective tmpPerspective = new Perspective();
				if (
						("3DVIEWCOLLADA".equals(perspectiveName) && 
							! perspectiveDB.findByVersionIdAndName(appCtx, versionId, "3DVIEWCOLLADA_ZIPPED_JSON_2", tmpPerspective))
						||
						("3DVIEWCOLLADA_ZIPPED_JSON_2".equals(perspectiveName) && 
							! perspectiveDB.findByVersionIdAndName(appCtx, versionId, "3DVIEWCOLLADA", tmpPerspective))
					) {
					DocVersionMgrDB docVerMgr = new DocVersionMgrDB();
					docVerMgr.saveDocVersionView3D(appCtx, versionId, 0, false);
				}
			}
		}
		catch(Throwable t) {
			throw new WebCenterRemoteException(DocumentErrorTags.ADD_PERSPECTIVE_EXCEPTION, t);
		}
		finally				
		{
			setup.releaseConnections();
		}	
		return oldFilename;
	}

	public void reassignVersionAuthor(String userIdentity, String documentId, String authorID) throws com.valvonex.wc.ejb.WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		
		if(null == documentId || 16 != documentId.length())
		{
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		if(null == authorID || 16 != authorID.length())
		{
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		}
		
		boolean rollback = false;

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocCombined(userIdentity, documentId, (short) 5);
			_setupUtil.validateUser(userIdentity, (short) 24, (short) 5);
			_setupUtil.validateDocCombinedByUser(authorID, documentId, (short) 1);
			_setupUtil.validateDocCombinedByUser(authorID, documentId, (short) 5);
			
		} catch(WebCenterRemoteException e) { 
			_setupUtil.releaseConnections();
			throw(e); // already found to be a remote exception
		} 
		catch (Exception e)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try
		{
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			DocumentDB docDB = new DocumentDB();
			docDB.changeVersionAuthor(_setupUtil.getWebCenterContext(), documentId, authorID);
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException e)
		{
			rollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
		}
		catch (UrlCheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.URLCHECKOUTEXCEPTION_TAG, e);
		}
		catch (CheckoutException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.CHECKOUTFAILEDEXCEPTION_TAG, e);
		}
		catch (ObjectDoesNotExistException e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(DocumentErrorTags.DOCCHECKEDOUTDOESNOTEXISTEXCEPTION_TAG, e);
		}
		catch (SQLException sqle)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", sqle.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqle);
		} catch (Exception e)
		{
			rollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", e.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally
		{
			if(rollback)
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ee)
				{
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "checkout", ee.getMessage());
				}
			_setupUtil.releaseConnections();
		}
	}



    /**
     * Clears the checkout of a document. Only the user who checked it out, compared
     * case-insensitively, or an admin may do this.
     */
    public void undoCheckout(String userIdentity, String documentId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        // Document IDs must be exactly 16 characters.
        if ((null == documentId) || (16 != documentId.length()))
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        try {
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);

            Document doc = new Document();
            _documentDB.load(_setupUtil.getWebCenterContext(), documentId, doc);
            if (!doc.isLoaded()) {
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, "The undo checkout cannot be performed, the document doesn't exist.");
            }
            String checkedOutOwnerID = doc.getCheckedOwnerID();
            // A null or empty owner means the document is not checked out, and that is reported
            // before any rights check.
            if (checkedOutOwnerID == null || checkedOutOwnerID.length() == 0) {
                throw new WebCenterRemoteException(DocumentErrorTags.UNDOCHECKOUTFAILEDEXCEPTION_TAG, "Document specified is not checked out.");
            }
            else {
                _setupUtil.validateDocCombined(userIdentity, documentId, (short) 5);
                if (!aco.getUserId().equalsIgnoreCase(checkedOutOwnerID) && !aco.isAdmin()) {
                    throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to undo a checkout of a document you have not checked out.");
                }
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        boolean doRollback = false;
        try {
            // Auto-commit is turned off so the undo is a single transaction that can be rolled
            // back.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _documentDB.undoCheckout(_setupUtil.getWebCenterContext(), documentId);
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "undocheckout", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "undocheckout", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // Rollback only after a failure. A failing rollback is logged so that it does not hide
            // the original exception.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "undocheckout", ex.getMessage());
                }
            }
            // Connections are always released, whether the undo committed or failed.
            _setupUtil.releaseConnections();
        }
    }



    /**
     * Same as the three-argument save with uploadDocumentAction false.
     */
    public DocVersion save(String userIdentity, DocVersion object) throws WebCenterRemoteException {
        boolean uploadDocumentAction = false;
        return save(userIdentity, object, uploadDocumentAction);
    }

    public DocVersion save(String userIdentity, DocVersion object, boolean uploadDocumentAction) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == object)
            throw new InvalidRemoteParameterException("Invalid Doc Version object parameter");
        try {
            _setupUtil.setupWebCenterContext();
            // Existing versions are checked at level 3. New versions and upload actions are
            // checked at level 2.
            if (object.isLoaded() && !uploadDocumentAction)  {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getObjectID(), (short) 3);
            }
            else {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getObjectID(), (short) 2);
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (WebCenterRemoteException ex) {
            // For an existing doc version, retry the check with a different rights level
            if (object.isLoaded()) {
                try {
                    _setupUtil.validateDocVersionCombined(userIdentity, object.getObjectID(), (short) 5);
                } catch (WebCenterRemoteException x) {
                    _setupUtil.releaseConnections();
                    throw x;
                } catch (Exception x) {
                    _setupUtil.releaseConnections();
                    throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
                }

            } else {
                _setupUtil.releaseConnections();
                throw ex;
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try
        {
            // Fallback operator, used when the identity does not authenticate to an access control
            // object.
            Operator operator = new Operator("00001_0000000001");
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if(aco != null)
                operator = new Operator(aco);

            return saveLocal(_setupUtil.getWebCenterContext(), object, uploadDocumentAction,operator);
        }
        finally{
            // Connections are released whether saveLocal returns or throws.
            _setupUtil.releaseConnections();
        }
    }



    /**
     * Saves a doc version inside a sub-transaction on the caller's connection. Rights are not
     * checked here, and the caller owns the connection.
     */
    public DocVersion saveLocal(final AppContext ctx, DocVersion object, boolean uploadDocumentAction, Operator operator) throws WebCenterRemoteException {
        boolean doRollback = false;
        boolean bUpdate = object.isLoaded();
        boolean bRemoveIndex = false;
        final DocVersion currentDocVersion = new DocVersion();
        SubTransaction subTransaction = null;
        try {
            subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
            _docVersionDB.load(ctx, object.getObjectID(), currentDocVersion);

            // A changed doc type means the index entry filed under the old type must be dealt with
            // after commit.
            if (!currentDocVersion.getDocTypeID().equalsIgnoreCase(object.getDocTypeID())){
                bRemoveIndex = true;
            }

            if (object.isLoaded()) {
                bUpdate = true;
                Vector<DocVerAttrValue> originalAtts = new Vector<>();
                _docVersionDB.loadAttributeValues(ctx, object.getDocumentID(), object.getObjectID(), originalAtts);
                // For an approved version, attribute changes may be refused; this check must come
                // before any write.
                if (!EJBSecurityUtils.canChangeDocAtttributesOnApprovedDocVersion(ctx, object, originalAtts, null)) {
                    throw new WebCenterRemoteException("CANNOTCHANGEDOCATTRSONAPPROVEDDOC_TAG", "Cannot save Document Version (with ID: " + object.getObjectID() + ")");
                }

                // Only a changed base object needs a full row update; otherwise only the sub-items
                // are saved.
                boolean baseObjectChanged = !currentDocVersion.compareTo(object);
                if (baseObjectChanged) {
                    _docVersionDB.update(ctx, object);
                } else {
                    _docVersionDB.saveSubitems(ctx, object);
                }

                // Upload actions never raise attribute-change events. Otherwise one event goes to
                // each project the document is linked in, and only when the attribute category is
                // an ID and the attribute list differs from the stored one.
                if(!uploadDocumentAction){
                    Document document = new Document();
                    DocumentDB documentDB = new DocumentDB();
                    String docID = object.getDocumentID();
                    documentDB.load(ctx, docID, document);
                    if(IdGenerator.isIDFormat(object.getAttributeCategoryID())) {
                        if (BackEndAttributeUtil.isDifferentAttributeList(originalAtts, object.getAttributeList())){
                            for(Project project : getProjectsWhereDocIsLinkedIn(ctx,document))
                                eventBus.submitEvent(new DocumentAttributesChangedEvent(ctx, operator, project.getObjectID(), document, object.getObjectID(), originalAtts, object.getAttributeList()));
                        }
                    }
                }
            } else {
                // A new version gets its ID from the site's ID generator before it is inserted.
                String id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
                _docVersionDB.insert(ctx, id, object);
            }


            // Final copies let the anonymous listener capture these flags.
            final boolean bUpdateFinal = bUpdate;
            final boolean bRemoveIndexFinal = bRemoveIndex;
            // The listener fires after subTransaction.commit(), so the search index never refers
            // to rows that were rolled back.
            subTransaction.addListener( new TransactionEventListener() {
                @Override
                public Type[] interest() {
                    return new Type[]{ Type.COMMIT };
                }
                @Override
                public void commitEvent(CommitInfo info) {
                    // Index work runs only when CommitInfo reports a real commit, so the index
                    // follows data that is actually stored.
                    if( info.real() ) {
                        if ( bUpdateFinal ) {
                            try {
                                // The doc type changed, so the entry filed under the previous doc
                                // type is updated first, then the project docs.
                                if( bRemoveIndexFinal ) {
                                    String prevDocTypeID = currentDocVersion.getDocTypeID();
                                    indexModifier.updateDocVersionByIDAndDocumentType(_setupUtil.getWebCenterContext(), prevDocTypeID, object.getObjectID(), 4);
                                }
                                indexModifier.updateProjectDocs(_setupUtil.getWebCenterContext(), object, 2);
                            }
                            catch ( Exception e ) {
                                _logger.log(Level.SEVERE,"Failed to update index",e);
                            }
                        }
                    }
                }
                @Override
                public void exception(CommitInfo info, Exception e) {
                    _logger.log(Level.SEVERE,"subTransaction listener exception",e);
                }
            });
            subTransaction.commit();

            // Marked as saved only after the commit has succeeded.
            object.successfulUpdate();
        } catch (WebCenterRemoteException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw ex;
        } catch (DocRefException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(AttributeErrorTags.DOC_REF_UPDATE_VERSION_ERROR, ex.getAttributeId());
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            try {
                // Rollback happens only on failure, but the sub-transaction is always closed.
                // Errors here are logged, so they do not replace the exception already being
                // thrown.
                if ( doRollback ) {
                    subTransaction.rollback();
                }
                subTransaction.close();
            } catch (Exception ex) {
                _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            }

        }
        return object;
    }




    /**
     * Loads a doc version only if it sits in the document template library of the given project.
     * Returns null if the version does not load.
     */
    public DocVersion findDocVersionByIdInDocTemplate(String userIdentity, String docVersionId, String projectID) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (!IdGenerator.isIDFormat(docVersionId))
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        if (!IdGenerator.isIDFormat(projectID))
            throw new InvalidRemoteParameterException("Invalid Project ID object id parameter");

        DocVersion object = new DocVersion();
        try {
            _setupUtil.setupWebCenterContext();

            // The doc version must belong to the project's document template library
            ProjectDB projectDB = new ProjectDB();
            Project project = new Project();
            projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
            String templateLibraryID = project.getDocTemplateLibraryID();
            // A project without a valid library ID is rejected as a security error, not as a
            // missing record.
            if (!IdGenerator.isIDFormat(templateLibraryID)) {
                throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "The given project (" + projectID + ") does not have a document library assigned");
            }
            ProjectDocDB projectDocDB = new ProjectDocDB();
            ProjectDoc projectDoc = new ProjectDoc();
            // The version must be linked to the template library project itself, not just to any
            // project.
            if (!projectDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), templateLibraryID, docVersionId, projectDoc)) {
                throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, "The given document does not sit in the document library. Docversion ID : " + docVersionId + ", template project id: " + templateLibraryID);
            }

            Project docTemplateLibrary = new Project();
            projectDB.load(_setupUtil.getWebCenterContext(), templateLibraryID, docTemplateLibrary);
            // For a template library the caller needs rights on the project. Otherwise the caller
            // needs rights on the doc version.
            if (docTemplateLibrary.isTemplate()) {
                _setupUtil.validateProject(userIdentity, projectID, (short) 1);
            }
            else {
                _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 6);
            }
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }



    /**
     * Returns the doc version after a level-1 rights check, or null if it does not exist.
     */
    public DocVersion findDocVersionById(String userIdentity, String objectId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        // This method requires an ID of exactly 16 characters, while the other lookups use
        // IdGenerator.isIDFormat.
        if ((null == objectId) || (16 != objectId.length()))
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

        DocVersion object = new DocVersion();
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, objectId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _docVersionDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }



    /**
     * A URL the version's file can be fetched from directly, or null when its store offers none.
     */
    public java.net.URL getDirectDownloadableURL(String userIdentity, DownloadConfiguration config) throws WebCenterRemoteException {
        return EjbSetup.withContext((ctx, setupUtil) -> {
            setupUtil.validateDocVersionCombined(userIdentity, config.getVersion().getObjectID(), Permission.DOWNLOAD);
            return ctx.fileAPI().getDocVersionFile(config.getVersion()).getDirectDownloadableURL(null).orElse(null);
        });
    }

    /**
     * Lookup without any rights check. Returns null if the version is not found.
     */
    public DocVersion findDocVersionByIdLocal(String objectId) throws WebCenterRemoteException {

        if (!IdGenerator.isIDFormat(objectId))
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

        DocVersion object = new DocVersion();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _docVersionDB.load(_setupUtil.getWebCenterContext(), objectId, object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }



    /**
     * Returns the latest version of a document after a level-1 rights check on the document.
     * Returns null if the document has no version.
     */
    public DocVersion loadLatestVersion(String userIdentity, String docId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (!IdGenerator.isIDFormat(docId))
            throw new InvalidRemoteParameterException("Invalid Doc object id parameter");
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
            return loadLatestVersionImpl(_setupUtil.getWebCenterContext(), docId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }



    /**
     * Same lookup as loadLatestVersion, but without any rights check.
     */
    public DocVersion loadLatestVersionLocal(String docId) throws WebCenterRemoteException {
        if (!IdGenerator.isIDFormat(docId))
            throw new InvalidRemoteParameterException("Invalid Doc object id parameter");
        try {
            _setupUtil.setupWebCenterContext();
            return loadLatestVersionImpl(_setupUtil.getWebCenterContext(), docId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }



    /**
     * As loadLatestVersionLocal(docId), on the caller's context.
     */
    public DocVersion loadLatestVersionLocal(AppContext ctx, String docId) throws WebCenterRemoteException {
        if (!IdGenerator.isIDFormat(docId))
            throw new InvalidRemoteParameterException("Invalid Doc object id parameter");
        try {
            return loadLatestVersionImpl(ctx, docId);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
    }

    /**
     * The latest version of the document that version docVersionId belongs to, after a level-1
     * rights check on that version; null when none loads.
     */
    public DocVersion getLatestForDocVersionId(String userIdentity, String docVersionId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length()))
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (!IdGenerator.isIDFormat(docVersionId))
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
            return getLatestForDocVersionIdLocal(_setupUtil.getWebCenterContext(), docVersionId);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * The latest version of the document that version docVersionId belongs to, on the caller's
     * context; null when none loads.
     */
    public DocVersion getLatestForDocVersionIdLocal(AppContext ctx, String docVersionId) throws SQLException {
        return new DocVersionMgrDB().loadLatestVersionByVersionID(ctx, docVersionId);
    }

    /**
     * The caller sets up and releases the context. Returns null when no latest version loads.
     */
    private DocVersion loadLatestVersionImpl(AppContext webCenterContext, String docId) throws SQLException {

        DocVersion object = new DocVersion();
        _documentDB.loadLatestVersion(webCenterContext, docId, object);
        if (object.isLoaded()) {
            return object;
        }
        return null;
    }

	// Returns the latest version of a document only if that document sits in the project's
	// document template library. Returns null when no version could be loaded.
	public com.dorviza.webcenter.src.root.DocVersion loadLatestVersionOfDocTemplate(String userIdentity, String docId,
			String projectId) throws WebCenterRemoteException {
		if (null != userIdentity && 0 != userIdentity.length()) {
			if (!IdGenerator.isIDFormat(docId))
				throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
			if (!IdGenerator.isIDFormat(projectId))
				throw new InvalidRemoteParameterException("Invalid Project ID object id parameter");
			DocVersion object = new DocVersion();
			try {
				_setupUtil.setupWebCenterContext();
				com.dorviza.webcenter.src.root.ProjectDB projectDB = new com.dorviza.webcenter.src.root.ProjectDB();
				Project project = new Project();
				projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);
				String templateLibraryID = project.getDocTemplateLibraryID();
				// A project with no valid template library ID is rejected as a security error
				// rather than an invalid parameter.
				if (!IdGenerator.isIDFormat(templateLibraryID)) {
					throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG,
							"The given project (" + projectId + ") does not have a document library assigned");
				}

				com.dorviza.webcenter.src.root.ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
				java.util.Vector<ProjectDoc> list = new java.util.Vector<ProjectDoc>();
				projectDocMgrDB.loadByDocumentId(_setupUtil.getWebCenterContext(), docId, list);
				boolean docInProject = false;

				if (list != null) {
					for (Iterator i = list.iterator(); i.hasNext();) {

						com.dorviza.webcenter.src.root.ProjectDoc projDoc = (com.dorviza.webcenter.src.root.ProjectDoc) i
								.next();
						String projectID = projDoc.getProjectID();
						// A project-doc row for any other project does not count. The document
						// must be linked to the template library itself.
						if (templateLibraryID.equals(projectID)) {
							docInProject = true;
							break;
						}
					}
				}
				if (!docInProject) {
					throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG,
							"The given document does not sit in the document library. Docversion ID : " + docId
									+ ", template project id: " + templateLibraryID);
				}
				Project docTemplateLibrary = new Project();
				projectDB.load(_setupUtil.getWebCenterContext(), templateLibraryID, docTemplateLibrary);
				// The permission check depends on the library: a template library is checked on
				// the calling project, any other library on the document itself.
				if (docTemplateLibrary.isTemplate()) {
					_setupUtil.validateProject(userIdentity, projectId, (short) 1);
				} else {
					_setupUtil.validateDocCombined(userIdentity, docId, (short) 6);
				}
			} catch (WebCenterRemoteException ex) { // throw Server Errors which
													// have been thrown during
													// project validation
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			try {
				_documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docId, object);
			} catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			} finally {
				_setupUtil.releaseConnections();
			}
			// An unloaded version yields null, not an exception, so callers must handle null.
			if (object.isLoaded()) {
				return object;
			}
			return null;
		}
		throw new InvalidRemoteParameterException("Invalid user Identity parameter");
	}

	// Marks one document version as deleted and notifies the workflow engine only after a real
	// commit.
	public void markDocVersionAsDeleted(String userIdentity, String deletedDocVersionId, String newHighestDocVersionId)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		// Only the length of deletedDocVersionId is checked, and newHighestDocVersionId is not
		// checked here at all.
		if (null == deletedDocVersionId || 16 != deletedDocVersionId.length())
			throw new InvalidRemoteParameterException("Invalid Document version id parameter");
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, deletedDocVersionId, (short) 4);

			final AppContext ctx = _setupUtil.getWebCenterContext();

			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
				@Override
				public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						DocVersion docVersion = new DocVersion();
						_docVersionDB.load(ctx, deletedDocVersionId, docVersion);
						markDocVersionAsDeleted(ctx, userIdentity, docVersion, newHighestDocVersionId, t);
						t.commit();
					} catch (SQLException e) {
						throw e;
					} catch (WebCenterRemoteException e) {
						throw e;
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
					}
					return null;
				}
			});

		} catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,
					"IllegalArgumentException in markDocVersionAsDeleted for deleted document version id "
							+ deletedDocVersionId);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "SQLException in markDocVersionAsDeleted for deleted document version id "
					+ deletedDocVersionId);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "WebCenterRemoteException in markDocVersionAsDeleted for deleted document version id "
					+ deletedDocVersionId);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Exception in markDocVersionAsDeleted for deleted document version id "
					+ deletedDocVersionId);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// Local form for workflow nodes, in the caller's context: the version is marked deleted in its
	// own transaction, an ongoing approval stage is stopped as the workflow user (the operator the
	// nodes pass) and the engine is told after the commit.
	public void markDocVersionAsDeleted(AppContext ctx, Operator operator, DocVersion docVersion, String newHighestDocVersionId)
			throws Exception {
		TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
			@Override
			public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
				try {
					markDocVersionAsDeleted(ctx, com.dorviza.webcenter.src.accesscontrol.AccessControlMgr.getWorkflowUserAco()
							.getEncryptedValue(), docVersion, newHighestDocVersionId, t);
				} catch (SQLException | RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
				t.commit();
				return null;
			}
		});
	}

	private void markDocVersionAsDeleted(AppContext ctx, String userIdentity, DocVersion docVersion, String newHighestDocVersionId,
			SubTransaction t) throws Exception {
		// The ongoing stage is read before the version is marked deleted, so it
		// still reflects the live approval state.
		DocVersionApprovalInfo docVersionApprovalInfo = DocVersionApprovalInfoMgr
				.getOngoingStage(ctx, docVersion);

		if (docVersion.getApprovalCycle() == 1) {
			approvalCycleUtils.stopStageAndNotify(ctx, userIdentity, docVersion, docVersionApprovalInfo);
		}

		_docVersionDB.markAsDeleted(ctx, docVersion.getObjectID(), newHighestDocVersionId);
		// Notification runs only on a real commit, so a rolled-back deletion never
		// reaches the workflow engine. With no ongoing stage the engine is told by
		// document and version ID.
		t.addListener(new com.dorviza.webcenter.src.util.sql.TransactionEventListener() {
			public void commitEvent(com.dorviza.webcenter.src.util.sql.TransactionEventListener.CommitInfo info) {
				if (info.real()) {
					if (docVersionApprovalInfo == null) {
						approvalCycleUtils.notifyWFEngineOnDeletedDocument(ctx,
								docVersion.getDocumentID(), docVersion.getObjectID());
					} else {
						approvalCycleUtils.notifyWFEngineOnDeletedDocument(ctx,
								docVersionApprovalInfo);
					}
				}
			}

			public void exception(com.dorviza.webcenter.src.util.sql.TransactionEventListener.CommitInfo info,
					Exception e) {
			}

			public com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[] interest() {
				return new com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[] {
						com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type.COMMIT };
			}
		});
	}

	/**
	 * Deletes a document from a project without deleting its dependencies.
	 */
	public void removeDocFromProject(String userIdentity, String projectId, String docId)
			throws WebCenterRemoteException {
		// Any dependency on the document makes this overload fail rather than delete the
		// dependencies.
		boolean deleteDependencies = false;
		removeDocFromProject(userIdentity, projectId, docId, deleteDependencies);
	}

	/**
	 * Deletes a document from a project. Unless deleteDependencies is set, this
	 * operation is only allowed if the document is not referenced.
	 * 
	 */
	public void removeDocFromProject(String userIdentity, String projectId, String docId,
			final boolean deleteDependencies) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		if (!IdGenerator.isIDFormat(projectId)) {
			throw new InvalidRemoteParameterException("Invalid project id parameter");
		}
		if (!IdGenerator.isIDFormat(docId)) {
			throw new InvalidRemoteParameterException("Invalid doc id parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			final AppContext ctx = _setupUtil.getWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			final ProjectDoc lProjectDoc = new ProjectDoc();
			ProjectDocDB lProjectDocDB = new ProjectDocDB();
			lProjectDocDB.load(ctx, projectId, docId, lProjectDoc);

			String folderId = lProjectDoc.getFolderID();
			// A document inside a folder needs both folder checks. A document at project level is
			// checked on the project instead.
			if (IdGenerator.isIDFormat(folderId)) {
				_setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 1);
			}

			if (IdGenerator.isIDFormat(folderId)) {
				_setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 4);
			} else {
				_setupUtil.validateProject(userIdentity, projectId, (short) 4);
			}

			// This default operator is used when authentication returns null.
			Operator operator = new Operator("00001_0000000001");
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco != null) {
				operator = new Operator(aco);
			}
			removeDocFromProjectLocal(ctx, operator, lProjectDoc, deleteDependencies, userIdentity);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE,
					"SQLException in removeDocFromProject for projectId " + projectId + " and docId " + docId, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (IllegalArgumentException ex) {
			_logger.log(Level.SEVERE,
					"IllegalArgumentException in removeDocFromProject for projectId " + projectId + " and docId "
							+ docId,
					ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE,
					"WebCenterRemoteException in removeDocFromProject for projectId " + projectId + " and docId "
							+ docId,
					ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,
					"Exception in removeDocFromProject for projectId " + projectId + " and docId " + docId, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Local form of removeDocFromProject, for server-side callers that hold a context and operator
	 * and have no session to validate: the same rules, removal and events for the loaded project
	 * document. userIdentity is the caller's session, or null for system work, whose project BOM
	 * entries are then removed as the operator.
	 */
	public void removeDocFromProjectLocal(final AppContext ctx, final Operator operator, final ProjectDoc lProjectDoc,
			final boolean deleteDependencies, final String userIdentity) throws WebCenterRemoteException {
		final String projectId = lProjectDoc.getProjectID();
		final String docId = lProjectDoc.getDocumentID();
		final String folderId = lProjectDoc.getFolderID();
		try {
			final HashSet<String> docVersionsAttsChanged = new HashSet<String>();
			final HashSet<String> projectsAttsChanged = new HashSet<String>();
			final HashSet<String> tasksAttsChanged = new HashSet<String>();
			// Index information is captured from the project-doc row before the transaction. After
			// commit it is the only source for removing the index entries, because the row no
			// longer exists then.
			final Map<String, Vector<String>> docIndexingInformation = indexModifier.getUpdateInfoForProjectDoc(ctx,
					lProjectDoc);
			ProjectDB projDB = new ProjectDB();
			Project project = new Project();
			if (StringUtils.checkForValue(projectId) && projDB.load(ctx, projectId, project)
					&& !EJBSecurityUtils.canPerformApprovalActionsInactiveProject(ctx, project, null)) {
				throw new NoDocOperationsInactiveProjException("Cannot delete Document from Project (project ID: "
						+ projectId + ") as it is currently inactive.");
			}
			// Every list returned is checked, and the document IDs are compared
			// case-insensitively. A document that is a list's source or log file blocks the whole
			// removal.
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			Vector<WcList> lists = wcListMgrDB.loadLists(ctx, null);
			if (lists != null) {
				for (Iterator<WcList> i = lists.iterator(); i.hasNext();) {
					WcList wcList = i.next();
					if (docId.equalsIgnoreCase(wcList.getSourceDocumentId())) {
						throw new ListDocumentsCannotBeDeleted("Cannot delete Document from Project (project ID: "
								+ projectId + ") as the document supports the list " + wcList.getName());
					}
					if (docId.equalsIgnoreCase(wcList.getLogFileDocumentId())) {
						throw new ListDocumentsCannotBeDeleted("Cannot delete Document from Project (project ID: "
								+ projectId + ") as the document is the log file for the list " + wcList.getName());
					}
				}
			}

			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
				@Override
				public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						Vector<ProjectWcTaskDocVersionView> list = new Vector<ProjectWcTaskDocVersionView>();
						ProjectWcTaskMgrDB taskMgrDb = new ProjectWcTaskMgrDB();
						taskMgrDb.loadTaskDocuments(ctx, projectId, null, list, null);

						DocumentDB documentDB = new DocumentDB();
						Document document = new Document();
						documentDB.load(ctx, docId, document);

						final boolean noChangeAttrInactiveProject = EJBSecurityUtils.getSystemSettings(ctx,
								"WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
						final boolean noChangeAttrApprDoc = EJBSecurityUtils.getSystemSettings(ctx,
								"WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
						// The system settings are passed negated, so an enabled "no change"
						// setting turns the matching permission off.
						DocRefDependency docRefDependencies = new DocRefDependency(document, !noChangeAttrApprDoc,
								!noChangeAttrInactiveProject);
						// Without deleteDependencies the removal aborts on any dependency, and the
						// error names the document and project. With it, dependencies are deleted
						// first, and the IDs of objects whose attributes changed are collected
						// into the three sets.
						if (!deleteDependencies) {
							// check if dependencies exists
							docRefDependencies.checkDependencies(ctx, false, true);
							if (docRefDependencies.hasDependencies()) {
								ProjectDB projDB = new ProjectDB();
								Project project = new Project();
								projDB.load(ctx, projectId, project);
								throw new WebCenterRemoteException(
										DocumentErrorTags.DOCREF_DELERROR_HAS_DEP_DETAILS.parameterize(new Object[] {
												document.getName(), project.getName() }));
							}
						} else {
							docRefDependencies.checkDependencies(ctx, true, false);
							// delete the dependencies of this document
							docReferenceTM.deleteDependencies(userIdentity, ctx, operator, docRefDependencies,
									docVersionsAttsChanged, projectsAttsChanged, tasksAttsChanged);
						}

						if (userIdentity == null) {
							projectBOM.removeDocFromProjectBOMLocal(operator, projectId, docId, null);
						} else {
							projectBOM.removeDocFromProjectBOM(userIdentity, projectId, docId);
						}

						DocVersion docVersion = new DocVersion();
						documentDB.loadLatestVersion(ctx, docId, docVersion);
						// The ongoing stage is read from the latest version before removal,
						// matching the behaviour of markDocVersionAsDeleted.
						DocVersionApprovalInfo docVersionApprovalInfo = DocVersionApprovalInfoMgr
								.getOngoingStage(ctx, docVersion);

						if (docVersion.getApprovalCycle() == 1) {
							approvalCycleUtils.stopStageAndNotify(ctx, userIdentity, docVersion, docVersionApprovalInfo);
						}

						// Discussion threads are loaded before the document leaves the project, so
						// their IDs can still be attached to the removal event.
						List<com.dorviza.webcenter.discussions.DiscussionThread> docThreads = new DiscussionThreadMgrDB()
								.loadDiscussionThreadsForContext(ctx, docId,
										com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType.DOCUMENT);

						ProjectMgrDB pmDB = new ProjectMgrDB();
						pmDB.removeDocFromProject(ctx, projectId, docId);
						Project project = new Project();
						_projectDB.load(ctx, projectId, project);

						DocumentRemovedEvent docDeletedEvent = new DocumentRemovedEvent(ctx, operator, projectId,
								document, docVersion.getObjectID(), folderId);
						docDeletedEvent.setThreadIDs(DiscussionUtils.getThreadIDsFromThreadList(docThreads));
						// The event is submitted inside the transaction, before commit.
						eventBus.submitEvent(docDeletedEvent);

						// update modification date of the affected project
						_projectDB.updateModifiedDate(ctx, projectId);
						// Objects touched by dependency deletion are re-indexed before commit, and
						// the sets are empty when deleteDependencies is false.
						for (String projectID : projectsAttsChanged) {
							indexModifier.updateProject(ctx, projectID, false, false);
						}
						for (String taskID : tasksAttsChanged) {
							indexModifier.modifyTask(ctx, taskID);
						}
						for (String docVersionID : docVersionsAttsChanged) {
							indexModifier.updateDocVersionByID(ctx, docVersionID, 2);
						}
						// After a real commit the workflow engine is notified first, then the
						// index is cleaned. The task list loaded at the start of the transaction
						// still holds the removed document, so modifyTaskByDeleteDocId can find
						// the affected tasks.
						t.addListener(new com.dorviza.webcenter.src.util.sql.TransactionEventListener() {
							public void commitEvent(
									com.dorviza.webcenter.src.util.sql.TransactionEventListener.CommitInfo info) {
								if (info.real()) {
									if (docVersionApprovalInfo == null) {
										approvalCycleUtils.notifyWFEngineOnDeletedDocument(ctx,
												lProjectDoc.getDocumentID(), lProjectDoc.getVersionID());
									} else {
										approvalCycleUtils.notifyWFEngineOnDeletedDocument(ctx,
												docVersionApprovalInfo);
									}
									try {
										indexModifier.deleteProjectDocs(ctx, docIndexingInformation);
										indexModifier.updateProject(ctx, projectId, false, false);
										indexModifier.modifyTaskByDeleteDocId(ctx, list, docId);
									} catch (Exception e) {
										_logger.log(Level.SEVERE,
												"Failed to do post commit actions in removeDocFromProject for projectId"
														+ " " + projectId + " and docId " + docId,
												e);
									}
								}
							}

							public void exception(
									com.dorviza.webcenter.src.util.sql.TransactionEventListener.CommitInfo info,
									Exception e) {
							}

							public com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[] interest() {
								return new com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type[] {
										com.dorviza.webcenter.src.util.sql.TransactionEventListener.Type.COMMIT };
							}
						});
						t.commit();
					} catch (SQLException e) {
						throw e;
					} catch (WebCenterRemoteException e) {
						throw e;
					} catch (RuntimeException e) {
						throw e;
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
					}
					return null;
				}
			});
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE,
					"SQLException in removeDocFromProject for projectId " + projectId + " and docId " + docId, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (NoDocOperationsInactiveProjException ex) {
			_logger.log(Level.SEVERE,
					"NoDocOperationsInactiveProjException in removeDocFromProject for projectId " + projectId
							+ " and docId " + docId,
					ex);
			throw new WebCenterRemoteException(
					DocumentErrorTags.ERR_DEL_DOC_FROM_INACTIVE_PROJECT_DOC_OPERATIONS_BLOCKING, ex);
		} catch (ListDocumentsCannotBeDeleted ex) {
			_logger.log(Level.SEVERE,
					"ListDocumentsCannotBeDeleted in removeDocFromProject for projectId " + projectId + " and docId "
							+ docId,
					ex);
			throw new WebCenterRemoteException(DocumentErrorTags.LIST_ERR_DELETION_LIST_DOC, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
	}

	/**
	 * Copies the given document version into the destination project, using
	 * the default copy options.
	 */
	private DocVersionPair copyDoc(final String userID, Document doc, DocVersion docVersion, String projectId,
			final String folderId, final AttrValuesContainer attributes)
			throws SQLException, Exception {
		// Delegates with fixed defaults for every optional copy argument.
		return copyDoc(userID, doc, docVersion, projectId, folderId, attributes, false, null, null, null, false, false, null);
	}


	/**
	 * Copies the document into the given project or folder
	 */
	private DocVersionPair copyDoc(String userID, Document doc, DocVersion docVersion, String projectId,
			String folderId, AttrValuesContainer attributes, boolean uploadnewversion, String newversiondoc,
			String newversionpreviousdocversionid, String comment, boolean copyViewerAnnotations, boolean newrevision,
			Operator operator)
					throws SQLException, Exception {
		DocVersionPair dvp = null;
		
		String origDocId = doc.getObjectID();
		String origVersionId = docVersion.getObjectID();
		String origDocTypeId = docVersion.getDocTypeID();
		String origCategoryId = docVersion.getAttributeCategoryID();
		PerspectiveMgrDB perspectiveMgrDB = new PerspectiveMgrDB();

		AppContext ctx = _setupUtil.getWebCenterContext();
		if(docVersion.isPageListDocument())
			throw new WebCenterRemoteException(DocumentErrorTags.PAGE_LIST_CANNOT_COPY, "Pagelist document: " + doc.getName()); 

		if(attributes == null)
			attributes = new AttrValuesContainer();

		if ((attributes.getProperty("upload_doc_type") == null) ||
				(!attributes.getProperty("upload_doc_type").equalsIgnoreCase("doc_source_new"))) {
			attributes.putProperty("copyAttributesDocID", origDocId);
		}
		
		boolean isFileBlob = ctx.isFileBlob();
		boolean runStandard = false;
		boolean isCreatedFromDocTemplate = false;
		if(operator == null) {
			operator = Operator.getOperatorFromUserAndDelegateId(docVersion.getAuthorID(), docVersion.getDelegateID());
		}
		//if the source is url, we just need to create it
		//if not url, then package each file (data, thumbnail and romd disk files) up into an archive
		if (!doc.isUrl()) {
			File docFile = ctx.getDocVersionFile(docVersion);
			if(!docFile.exists() && isFileBlob) {
				DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
				DocVersionStorage storageObject = dvStoreDB.findByVersionIDPerspectiveTypeID(ctx, 
						docVersion.getObjectID(), "00001_0000000002", false);
				dvStoreDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", storageObject.getObjectID(), docFile.getAbsolutePath());
			}
			
			DocArchive archive = new DocArchive();
			if (docVersion.getDocTypeID().equalsIgnoreCase("00001_0000000001") &&
					TaskManagementLicense.hasTaskManagementLicense()) {
				if ((attributes != null) && attributes.containsProperty("upload_doc_type") &&
						(attributes.getProperty("upload_doc_type").equalsIgnoreCase(
								"doc_source_new")))
					isCreatedFromDocTemplate = true;
				int docLibType = 2; // default when none is set in the attributes
				if (attributes != null) {
					docLibType = attributes.getPropertyInt("document_template_library_type", docLibType);
				}
				if (docLibType == 0) {
					runStandard = true;
				}

				else if (docLibType == 1) {
					// check to see what kind of standard we are dealing with.
					Attribute isStandardAttr = new Attribute();
					if (new AttributeDB().loadByName(ctx, "ISSTANDARD", isStandardAttr, false)) {
						if ((attributes != null) && (attributes.containsAttrValue(isStandardAttr.getObjectID())))
							runStandard = attributes.getAttrStringValue(isStandardAttr.getObjectID()).equalsIgnoreCase("yes");
						else {
							boolean lookupAttCaseSensitive=false;
							String attValue = DocVerAttrMgrDB.getDocVersionAttValue(ctx, docVersion, "ISSTANDARD", lookupAttCaseSensitive);
							if (attValue != null) {
								if (attValue.equalsIgnoreCase("yes"))
									runStandard = true;
							}
						}
					}
				}
				
				if(runStandard) {
					if(isCreatedFromDocTemplate) {
						attributes.putProperty("userid", userID);
						String newDocName = doc.getName();
						if(!newDocName.toLowerCase().endsWith(".ard")) newDocName = newDocName + ".ard";
						doc.setName(newDocName);
						ARDPlugin ardPlugin = new ARDPlugin();
						String outputFile = ardPlugin.runStandard(ctx, docVersion, doc, attributes);
						archive.setDataDoc(outputFile, doc.getName());
						archive.setOriginalDiskName(doc.getName());
						
						ArchiveGenerator ag = new ArchiveGenerator();
						ag.setArchiveDir(ctx.getTempDir());
						String archiveFile = ag.generate(archive);
						
						try{
							_logger.logp(Level.INFO, "DocumentMgrTMBean", "copyDoc", "Document to be put in the project is "+outputFile);
							_logger.logp(Level.INFO, "DocumentMgrTMBean", "copyDoc", "Archive file  "+archiveFile);
							ProjectMgrDB pmdb = new ProjectMgrDB();
							dvp = pmdb.addDocToProject(ctx, projectId, folderId, archiveFile, 
									docVersion.getDocTypeID(), operator, origCategoryId, attributes, true, null);
						}finally {
							if (archiveFile != null) {
								File temp = new File(archiveFile);
								if (temp.exists())
									temp.delete();
							}
							File temp = new File(outputFile);
							if (temp.exists())
								temp.delete();
						}
					}
				}
			}
			if(dvp == null) {
				archive.setDataDoc(docFile.getAbsolutePath(), doc.getName());
				archive.setOriginalDiskName(docVersion.getOrigFileName());
				
				if (0 != doc.getEncodedThumbnailUrl().length()) {
					File thumbFile = ctx.getDocumentThumbnailFile(doc);
					if(!thumbFile.exists() && isFileBlob) {
						DocumentStorageDB dStoreDB = new DocumentStorageDB();
						DocumentStorage thumbObject = dStoreDB.findByDocIDPerspectiveTypeID(ctx, 
								doc.getObjectID(), "00001_0000000001", false);
						dStoreDB.loadBlobIntoFile(ctx, "Document_Storage", "File_Blob", thumbObject.getObjectID(), thumbFile.getAbsolutePath());
					}
					archive.setThumbnailDoc(thumbFile.getAbsolutePath());
				}
				
				if (0 != docVersion.getROMD().length()) {
					File romdFile = ctx.getDocVersionROMDFile(docVersion);
					if(!romdFile.exists() && isFileBlob) {
						DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
						DocVersionStorage romdObject = dvStoreDB.findByVersionIDPerspectiveTypeID(ctx, 
								docVersion.getObjectID(), "00001_0000000008", false);
						dvStoreDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", romdObject.getObjectID(), romdFile.getAbsolutePath());
					}
					archive.setRomdDoc(romdFile.getAbsolutePath());
				}
				
				// add the version's perspectives into the archive
				perspectiveMgrDB.addPerspectivesIntoArchive(ctx, origDocTypeId, origVersionId, archive);

				// Archive the doc
				ArchiveGenerator ag = new ArchiveGenerator();
				ag.setArchiveDir(ctx.getTempDir());
				String archiveFile = ag.generate(archive);

				// Add the new doc to the project
				try {
					// check if we need to upload a new version or a brand new doc
					ProjectMgrDB pmdb = new ProjectMgrDB();
					if (uploadnewversion) {
						String versionid = pmdb.checkinDoc(ctx, operator, newversiondoc, archiveFile, comment,
								true, newrevision, true, null);
						pmdb.updateProjectDocToVersion(ctx, projectId, newversiondoc, newversionpreviousdocversionid,
								versionid);
						dvp = new DocVersionPair();
						dvp.setDocID(newversiondoc);
						dvp.setVersionID(versionid);
					} else
						dvp = pmdb.addDocToProject(ctx, projectId, folderId, archiveFile, docVersion.getDocTypeID(),
								operator, null, attributes, true, null);
				} finally {
					// no matter what, delete the archive
					if (archiveFile != null) {
						File temp = new File(archiveFile);
						if (temp.exists())
							temp.delete();
					}
				}
			}
		} else {
			// otherwise, simply clone the document.
			ProjectMgrDB pmdb = new ProjectMgrDB();
			dvp = pmdb.addURLToProject(ctx, projectId, folderId, doc.getName(), docVersion.getAuthorID(), doc.getDescription());
		}

		if (null != dvp)
		{
			//update description in the new document
			DocumentDB docDB = new DocumentDB();
			Document doc2 = new Document();
			docDB.load(ctx, dvp.getDocID(), doc2);
			if (doc2.isLoaded()) {
				doc2.setDescription(doc.getDescription());
				docDB.update(ctx, doc2);
			}

			String newDocId = dvp.getDocID();
			String newVersionId = dvp.getVersionID();

			// copy some attributes over
			DocVerAttrMgrDB.copyDocAttributesNoOverwrite(ctx, origDocId, origVersionId, newDocId, newVersionId,attributes);

			// also copy some doc properties over
			copyDocCharacteristics(ctx, origDocId, newDocId);

			// copy over viewer data files if applicable
			if(!runStandard || !isCreatedFromDocTemplate) {
				boolean viewableDocType = DocTypeIdUtils.isViewableDocType(docVersion.getDocTypeID(),doc.getName());
				TemplateDB.copyViewDataFiles(ctx, origVersionId, newVersionId, viewableDocType, copyViewerAnnotations);
			}

			// move the document to destination automatically in folder
			if (folderId != null
					&& folderId.length() != 0
					&& !doc.isUrl())
				pushDocumentToDestination(ctx, projectId, folderId, newVersionId);

			// force setting the thumbnail file to the project
			Document newDoc = new Document();
			DocVersion newDocVer = new DocVersion();
			docDB.load(ctx, newDocId, newDoc);
			docDB.loadLatestVersion(ctx, newDocId, newDocVer);

			String thumbFileName = newDoc.getEncodedThumbnailUrl();
			ProjectUtils.checkForUpdatingProjectThumbnail(ctx, newVersionId, thumbFileName);

			//copy document dam link
			DocumentDAMLinkDB documentDAMLinkDB = new DocumentDAMLinkDB();
			DocumentDAMLink dAMLink = documentDAMLinkDB.findLatestDAMLinkByDocVerId(ctx, docVersion.getObjectID());
			if (dAMLink != null)
			{
				dAMLink.setDocVerId(newDocVer.getObjectID());
				String id = ctx.getIdGenerator().getNextDocumentDAMLinkIndex(ctx.getSiteID());
				documentDAMLinkDB.insert(ctx, id, dAMLink);
			}
		}
		return dvp;
	}




	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			boolean copyViewerAnnotations,
			boolean isRetainTextContentState
			)
					throws WebCenterRemoteException {
		AttrValuesContainer attributes = new AttrValuesContainer();
		if (newDocName == null)
			attributes.putProperty("editfield", "");
		else
			attributes.putProperty("editfield", newDocName);

		if (isRetainTextContentState) {
			attributes.putProperty("textcontent", "true");
		}

		return copyDocToProject(userIdentity, projectId, folderId, docId, versionId, newDocName, newDocDescription, attributes, copyViewerAnnotations);
	}

	 
	/**
	 * As copyDocToProject with the given attributes; with isRetainTextContentState the text
	 * content state is kept, as in the form without attributes.
	 */
	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations,
			boolean isRetainTextContentState) throws WebCenterRemoteException {
		if (isRetainTextContentState) {
			attributes.putProperty("textcontent", "true");
		}
		return copyDocToProject(userIdentity, projectId, folderId, docId, versionId, newDocName, newDocDescription, attributes, copyViewerAnnotations);
	}

	/**
	 * As copyDocToProject with the given attributes, keeping the text content state when asked,
	 * and adding the copy as a new version or revision of a document of that name as
	 * copyDocToProjectSDK does.
	 */
	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations,
			boolean isRetainTextContentState,
			boolean newversionifexists,
			boolean newrevisionifexists) throws WebCenterRemoteException {
		if (isRetainTextContentState) {
			attributes.putProperty("textcontent", "true");
		}
		return copyDocToProjectSDK(userIdentity, projectId, folderId, docId, versionId, newDocName, newDocDescription,
				attributes, copyViewerAnnotations, newversionifexists, newrevisionifexists);
	}

	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes) throws WebCenterRemoteException {
		return copyDocToProject(userIdentity, projectId, folderId, docId, versionId, newDocName, newDocDescription, attributes, false);
	}
	
	
	
	 
	public DocVersionPair copyDocToProject(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations) {
		validatePreCopyDoc(userIdentity, projectId, folderId, docId, versionId);
		String operatorId = "00001_0000000001"; //assume that it was administrator that created it
		Operator operator = new Operator(operatorId);
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) operator = new Operator(aco);

		//regardless of the operator, we assume the operator can copy the doc
		return copyDocToProject(_setupUtil.getWebCenterContext(), operator, projectId, folderId, docId, versionId, newDocName, newDocDescription, attributes, copyViewerAnnotations);
	}

	 
	public DocVersionPair copyDocToProjectSDK(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations,
			boolean raiseDocVersion,
			boolean raiseDocRevision) {
		validatePreCopyDoc(userIdentity, projectId, folderId, docId, versionId);
		String operatorId = "00001_0000000001"; //assume that it was administrator that created it
		Operator operator = new Operator(operatorId);
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) operator = new Operator(aco);

		//regardless of the operator, we assume the operator can copy the doc
		return copyDocToProject(_setupUtil.getWebCenterContext(), operator, projectId, folderId, docId, versionId, newDocName,
				newDocDescription, attributes, copyViewerAnnotations, raiseDocVersion, raiseDocRevision, null);
	}
	
	
	private void validatePreCopyDoc(
			String userIdentity, 
			String projectId, 
			String folderId, 
			String docId, 
			String versionId) throws WebCenterRemoteException {
		//make sure the user identity parameter is valid
		if ((null == userIdentity)
				|| (0 == userIdentity.length()))
		{
			throw new InvalidRemoteParameterException(
					"Invalid user Identity parameter");
		}

		//make sure the that project id parameter is valid
		if (!IdGenerator.isIDFormat(projectId))
			throw new InvalidRemoteParameterException("Invalid project id parameter");

		//make sure that document id is valid
		if (!IdGenerator.isIDFormat(docId))
			throw new InvalidRemoteParameterException("Invalid document id");

		if (!IdGenerator.isIDFormat(versionId))
			throw new InvalidRemoteParameterException("Invalid document version id");

		try {
			_setupUtil.setupWebCenterContext(); // we need that!
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		//check access on document
		try {
			_setupUtil.validateDocCombined(userIdentity, docId, (short) 6);
		}
		catch (WebCenterRemoteException ex) {
			boolean doPass = false;
			try {
				Project destProject = new Project();
				ProjectDB projDB = new  ProjectDB();
				if (projDB.load(_setupUtil.getWebCenterContext(), projectId, destProject)) {
					String docTemplateLibraryProjID = destProject.getDocTemplateLibraryID();
					if (StringUtils.checkForValue(docTemplateLibraryProjID)) {
						// pass if the doc version belongs to the project's document template library
						ProjectDocDB projDocDB = new ProjectDocDB();
						ProjectDoc projDoc = new ProjectDoc();
						if (projDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), docTemplateLibraryProjID, versionId, projDoc)) {
							doPass = true;
						}
					}
				}
			}
			catch (Exception ex2) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex2);
			}

			if (!doPass) {
				_setupUtil.releaseConnections();
				throw ex;
			}

		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			if (IdGenerator.isIDFormat(folderId)) {
				_setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 2);
			} else {
				_setupUtil.validateProject(userIdentity, projectId, (short) 2);
			}
		}
		catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
	}

	 

	/**
	 * As copyDocToProjectAsAdmin, done by the workflow operator in its own context; with
	 * copyReferencedDocuments a structured content copy also copies the local documents it
	 * references. No attributes means an empty set.
	 */
	public DocVersionPair copyDocToProjectAsWorkflow(String projectId, String folderId, String docId, String versionId,
			String newDocName, String newDocDescription, AttrValuesContainer attributes, boolean newversionifexists,
			boolean newrevisionifexists, boolean copyAnnotations, boolean copyReferencedDocuments, String comment) {
		return EjbSetup.withContext(ctx -> copyDocToProject(ctx, Operator.getWorkflowOperator(), projectId, folderId, docId,
				versionId, newDocName, newDocDescription, attributes != null ? attributes : new AttrValuesContainer(),
				copyAnnotations, newversionifexists, newrevisionifexists, copyReferencedDocuments, comment, null));
	}

	public DocVersionPair copyDocToProjectAsAdmin(
			String projectId,
			String folderId,
			String docId,
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean newversionifexists,			
			boolean newrevisionifexists,
			boolean copyAnnotations,
			String comment) throws WebCenterRemoteException {

		try {
			_setupUtil.setupWebCenterContext(); // we need that!
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		//regardless of the operator, we assume the operator can copy the doc
		return copyDocToProject(
				_setupUtil.getWebCenterContext(),
				new Operator("00001_0000000001"), 
				projectId,
				folderId,
				docId,
				versionId,
				newDocName,
				newDocDescription,
				attributes,
				copyAnnotations,
				newversionifexists,
				newrevisionifexists,
				comment
				);
	}

	




	private DocVersionPair copyDocToProject(
			AppContext ctx,
			Operator operator,
			String projectId,
			String folderId,
			String docId,
			String versionId,
			String newDocName,
			String newDocDescription,
			AttrValuesContainer attributes,
			boolean copyViewerAnnotations) throws WebCenterRemoteException {

		return copyDocToProject(
				ctx, 
				operator, 
				projectId, 
				folderId, 
				docId, 
				versionId, 
				newDocName, 
				newDocDescription, 
				attributes, 
				copyViewerAnnotations, 
				false, 
				false, 
				null
				);
	}

	/**
	 * The copy of the 13-argument form; with copyReferencedDocuments the copy is a structured
	 * content document: StructuredContentTMBean.postCopyActions sets its language and ids and
	 * copies the local documents it references, reusing the copies in copiedDocument (source
	 * version id to copied version id), which this copy joins.
	 */
	public DocVersionPair copyDocToProject(AppContext ctx, Operator operator, String projectId, String folderId,
			String docId, String versionId, String newDocName, String newDocDescription, AttrValuesContainer attributes,
			boolean copyViewerAnnotations, boolean newversionifexists, boolean newrevisionifexists,
			boolean copyReferencedDocuments, String comment, HashMap<String, String> copiedDocument) {
		return copyDocToProject(ctx, operator, projectId, folderId, docId, versionId, newDocName, newDocDescription,
				attributes, copyViewerAnnotations, newversionifexists, newrevisionifexists, copyReferencedDocuments, comment,
				copiedDocument, null);
	}

	/**
	 * As the 15-argument form; the upload events of the copy are made by eventFactory when it is
	 * not null.
	 */
	public DocVersionPair copyDocToProject(AppContext ctx, Operator operator, String projectId, String folderId,
			String docId, String versionId, String newDocName, String newDocDescription, AttrValuesContainer attributes,
			boolean copyViewerAnnotations, boolean newversionifexists, boolean newrevisionifexists,
			boolean copyReferencedDocuments, String comment, HashMap<String, String> copiedDocument,
			EventFactory eventFactory) {
		DocVersionPair dvp = copyDocToProject(ctx, operator, projectId, folderId, docId, versionId, newDocName,
				newDocDescription, attributes, copyViewerAnnotations, newversionifexists, newrevisionifexists, comment,
				eventFactory);
		if (copiedDocument != null) {
			copiedDocument.put(versionId, dvp.getVersionID());
		}
		if (copyReferencedDocuments) {
			try {
				LocalBeanFinder.find(StructuredContentTMBean.class).postCopyActions(ctx, operator, versionId, projectId, folderId,
						DocVersionMgrDB.getDocVersionByID(ctx, dvp.getVersionID()), newDocDescription, attributes,
						copiedDocument != null ? copiedDocument : new HashMap<String, String>(), true, newversionifexists);
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		}
		return dvp;
	}

    private DocVersionPair copyDocToProject( AppContext ctx, Operator operator,
                                String projectId, String folderId, String docId, String versionId,
                                String newDocName, String newDocDescription, 
                                AttrValuesContainer attributes, 
                                boolean copyViewerAnnotations,
                                boolean newversionifexists,boolean newrevisionifexists,
                                String comment)
                                throws WebCenterRemoteException
    {
        return copyDocToProject(ctx, operator, projectId, folderId, docId, versionId, newDocName, newDocDescription,
                attributes, copyViewerAnnotations, newversionifexists, newrevisionifexists, comment, null);
    }

    //DocVersionID, DocID; a null eventFactory raises the upload events as they are made here
    private DocVersionPair copyDocToProject( AppContext ctx, Operator operator,
                                String projectId, String folderId, String docId, String versionId,
                                String newDocName, String newDocDescription, 
                                AttrValuesContainer attributes, 
                                boolean copyViewerAnnotations,
                                boolean newversionifexists,boolean newrevisionifexists,
                                String comment, EventFactory eventFactory)
                                throws WebCenterRemoteException
    {
        // Ids must be exactly 16 characters. These checks run before autocommit is turned off, so
        // a rejected call leaves nothing to roll back. folderId is not checked here.
        if (null == projectId || 16 != projectId.length()) {
            throw new InvalidRemoteParameterException("Invalid project id parameter");
        }
        if (null == docId || 16 != docId.length()) {
            throw new InvalidRemoteParameterException("Invalid document id");
        }
        if (null == versionId || 16 != versionId.length()) {
                throw new InvalidRemoteParameterException("Invalid document version id");
        }

        DocVersionPair dvp = null;
        // Declared outside the try because the index updates after the commit still need the
        // replaced version id.
        String docversiontorenew = null;

        String callerID = operator.getUserID();
        dvp = new DocVersionPair();
        Document doc = new Document();
        DocVersion dv = new DocVersion();

        // Filled by the doc-reference update inside the transaction and read only after the
        // commit. As sets, each entity is reindexed once even if it is reported more than once.
        final HashSet<String> changedDocVersionIDs = new HashSet<String>();
        final HashSet<String> changedProjectIDs = new HashSet<String>();
        final HashSet<String> changedTaskIDs = new HashSet<String>();

        boolean doRollback = false;

        try {
            // Commit and rollback below act on ctx's connection, while the finally block releases
            // _setupUtil's connections.
            ctx.getConnection().setAutoCommit(false);

            DocumentDB docDB = new DocumentDB();
            ProjectDocDB pddb = new ProjectDocDB();
            ProjectDoc pd = new ProjectDoc();
            DocVersionDB dvdb = new DocVersionDB();

            // check if source DocVersion belongs to the project where we're about
            // to copy that
            final ProjectDocMgrDB pdMgrDB = new ProjectDocMgrDB();
            final Vector<ProjectDoc> srcProjects = new Vector<ProjectDoc>();
            pdMgrDB.loadByDocVersionId(ctx, versionId, srcProjects);

            // The inactive-project check applies only when the source version is already in the
            // target project. That is a copy within one project; copies from other projects skip
            // it.
            for (final ProjectDoc srcProject : srcProjects) {
                if (srcProject.getProjectID().equals(projectId)) {
                    // NOTE: at least one ProjectDoc belongs to the project
                    // where we're going to copy to

                    final ProjectDB projDB = new ProjectDB();
                    final Project p = new Project();

                    if (projDB.load(ctx, projectId, p)) {
                        if (!securityTMBean.allowDocumentOperationsOnInactiveProjectsLocal(p)) {
                            throw new WebCenterRemoteException(DocumentErrorTags.ERR_DEL_COPY_DOC_WITHIN_INACTIVE_PROJECT_DOC_OPERATIONS_BLOCKING,
                                "Document Version ID: "+versionId);
                        }
                    } else {
                        // A source version that lists this project but whose project row will not
                        // load is treated as an error, not ignored.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load project " + projectId);
                    }
                }
            }

            if (!docDB.load(ctx, docId, doc)) {
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
                        "Document to be copied doesn't exist.");
            }

            String docName;


            // An empty newDocName keeps the source document's name, just like null.
            if ((newDocName != null) && (newDocName.length() != 0)) {
                docName = newDocName;
            }
            else
            {
                docName = doc.getName();
            }

            // editfield is added as an empty value only when the caller has not supplied one, so
            // an explicit caller value is never overwritten.
            if ((newDocName == null || newDocName.equals(doc.getName())) &&
				(!attributes.containsProperty("editfield"))) {
				attributes.putProperty("editfield", "");
            }

            // pd is loaded only if a document with the final name already exists in the target
            // project. Its state decides between a name conflict and a new version.
            pddb.loadByProjectIdAndName(ctx, projectId, docName, pd);
            dvdb.load(ctx, versionId, dv);

            if (!dv.isLoaded()) {
                throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG,
                        "Document version to be copied doesn't exist.");
            }

            final boolean isAllowDuplicateDocName = ctx.isAllowDuplicateDocName();
            boolean newversion=false;

            final DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
            final boolean usesAutonaming = docTypeAutonamingDB.isProjectUsingAutonamingForDocType(ctx, projectId, dv.getDocTypeID());
            // Autonaming doc types skip both name checks, because the name given here is not the
            // one that ends up stored. A live same-named document either aborts the copy or, with
            // newversionifexists, turns the copy into a new version of that document.
            if (pd.isLoaded() && ! pd.isDeleted() && !usesAutonaming) {
                if (newversionifexists==false) {
                    final StringBuffer msg = new StringBuffer();
                    msg.append("A document with that name ")
                            .append(docName).append(" already exists in the project.");
                    throw new NameConflictException(msg.toString());
                }
                newversion=true;
            }

            // The system-wide uniqueness check runs only when duplicates are disallowed,
            // autonaming is off and no new version is being added. Any single match across the
            // system rejects the copy.
            if ( !isAllowDuplicateDocName && !usesAutonaming) {
                if ( !newversion) {
                    Vector<String> list = new Vector<String>();
                    final DocumentMgrDB documentMgrDB = new DocumentMgrDB();
                    documentMgrDB.getDocumentIdsListByName(ctx, docName, list);
                    if (list != null && list.size()>0)  {
                        throw new NameConflictException("A document with the name - "+ docName+ " - already exists in the system.");
                    }
                }
            }

            doc.setName(docName);

            if (newDocDescription != null && newDocDescription.length() > 0) {
                    doc.setDescription(newDocDescription);
            }

            // Stays null for a plain copy. When a new version is added, it holds the latest
            // version of the existing document, which is handed to copyDoc and reindexed after the
            // commit.
            docversiontorenew=null;
            if (newversion) {
                DocVersion latestVersion = new DocVersion();
                if (docDB.loadLatestVersion(ctx, pd.getDocumentID(), latestVersion)) {
                    docversiontorenew = latestVersion.getObjectID();
                }
            }

            dvp = copyDoc(  callerID, doc, dv, projectId, folderId, attributes, newversion,
                            pd.getDocumentID(),docversiontorenew,comment, copyViewerAnnotations,
                            newrevisionifexists, operator);
            // A null result skips events and task start, but the project's modified date is still
            // updated and committed.
            if (dvp != null) {
                if (newversion == false) {
                    Document document = new Document();
                    docDB.load(ctx, dvp.getDocID(), document);

                    DocumentUploadEvent docUplEvent = eventFactory != null
                            ? eventFactory.createDocumentUploadEvent(ctx, operator, projectId, folderId, document, dvp, null, null)
                            : new DocumentUploadEvent(ctx, operator, projectId, folderId,
                            document, dvp.getVersionID(), false);
                    // Events are submitted before the commit at 223, inside the open transaction.
                    eventBusBean.submitEvent(docUplEvent);
                } else {
                    // start a doc version upload event too
                    final DocVersionDB docVersionDB = new DocVersionDB();
                    final DocVersion newDocVersion = new DocVersion();
                    docVersionDB.load(ctx, dvp.getVersionID(), newDocVersion);
                    eventBusBean.submitEvent(eventFactory != null
                            ? eventFactory.createDocVersionUploadEvent(ctx, operator, projectId, folderId, newDocVersion, null)
                            : new DocVersionUploadEvent(ctx, operator, projectId, folderId, newDocVersion));

                    // update any doc reference document that has a property referencing
                    // the old docversion of the document
                    DocumentReferenceAttributeDB.updateDocRefAttributes(
                            _setupUtil.getWebCenterContext(), docversiontorenew,
                            dvp.getVersionID(), changedDocVersionIDs, changedProjectIDs, changedTaskIDs);
                    // The last argument is always false here, since this branch runs only when
                    // newversion is true.
                    projectTaskMgr.startTaskOnDocumentUpload(_setupUtil.getWebCenterContext(), dvp.getVersionID(), dv.getDocTypeID(), projectId, operator, (newversion ? false : true ));
                }

            }
            _projectDB.updateModifiedDate(ctx, projectId);

            ctx.getConnection().commit();
        }
        catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (DocAlreadyExistsInProjectException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(DocumentErrorTags.DOCALREADYEXISTSEXCEPTION_TAG, ex);
        }
        catch(SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (NameConflictException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG, ex);
        }
        catch (WebCenterRemoteException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw ex;
        }

        catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally {
            // Rollback is attempted only after one of the catches above. A rollback failure is
            // logged so that it does not hide the original exception.
            if (doRollback) {
                try {
                    ctx.getConnection().rollback();
                }
                catch (Exception ex) {
                    _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
                }
            }
            try {
                _setupUtil.releaseConnections();
            } catch (Exception ex) {
                _logger.logp(Level.SEVERE,"DocumentMgrTMBean","copyDocToProject",ex.getMessage());
            }
        }



        // The copy is already committed here. Index failures are only logged so the caller still
        // gets the new ids, and the index may lag the database.
        try {
            _setupUtil.setupWebCenterContext();
            if (dvp != null) {
                if (docversiontorenew != null) {
                    // The replaced version is reindexed with a different action code than the new
                    // version below.
                    indexModifier.updateDocVersionByIDAndDocumentType(
                            ctx, dv.getDocTypeID(),  docversiontorenew,
                            4);
                }
                indexModifier.updateDocVersionByIDAndDocumentType(
                        ctx, dv.getDocTypeID(), dvp.getVersionID(),
                        1);

                for (final String docVersionID : changedDocVersionIDs) {
                    indexModifier.updateDocVersionByID(_setupUtil.getWebCenterContext(), docVersionID, 2);
                }
                for (final String projectID : changedProjectIDs) {
                    indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectID, false, false);
                }
                for (final String taskID : changedTaskIDs) {
                    indexModifier.modifyTask(_setupUtil.getWebCenterContext(), taskID);
                }

            }
            indexModifier.updateProject(ctx, projectId, false, false);
        } catch(Exception e) {
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "copyDocToProject", e.getMessage());
            // the thing that we really care about is that we return those associated entities
            // so, in case of exceptions happened in this block, we log errors only
        } finally {
            _setupUtil.releaseConnections();
        }
        return dvp;
    }



    /**
     * Links the new document to the same characteristics as the original, one new row per
     * characteristic. Each row gets a fresh site-scoped id. An empty list inserts nothing. It does
     * no transaction handling, so it runs inside the caller's transaction, and the first failure
     * propagates.
     */
    private void copyDocCharacteristics(AppContext ctx, String origDocId, String newDocId) throws SQLException, Exception {
        Vector<Characteristic> lList = new Vector<Characteristic>();
        DocumentCharacteristicDB lcharDB = new DocumentCharacteristicDB();
        DocumentCharacteristicMgrDB lcharMgrDB = new DocumentCharacteristicMgrDB();
        lcharMgrDB.loadCharacteristicsByDocumentId(ctx, origDocId, lList);

        DocumentCharacteristic docChar  = null;
        Characteristic object = null;

        for(int i = 0; i < lList.size(); i++ ) {
            object = lList.get(i);
            docChar = new DocumentCharacteristic();

            docChar.setCharacteristicID( object.getObjectID());
            docChar.setDocumentID( newDocId);
            docChar.setObjectID( "");
            docChar.setDeleted( false);
            docChar.setModified( true);

            String Id =ctx.getIdGenerator().getNextDocCharIndex(ctx.getSiteID());
            lcharDB.insert( ctx, Id, docChar );
        }
    }

    //Returned DocID, DocVersionID
    public DocVersionPair linkDocToProject(String userIdentity,
            String projectId, String folderId, String docId, String versionId)
        throws WebCenterRemoteException {
        // Checked in order: user, project, document, version. The first bad value is the one
        // reported.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new InvalidRemoteParameterException(
                    "Invalid user Identity parameter");
        }
        else {
            if (null == projectId || 16 != projectId.length()) {
                throw new InvalidRemoteParameterException(
                        "Invalid project id parameter");
            }
            else {
                if (null == docId || 16 != docId.length()) {
                    throw new InvalidRemoteParameterException(
                            "Invalid document id");
                }
                else {
                    if (null == versionId || 16 != versionId.length()) {
                        throw new InvalidRemoteParameterException(
                                "Invalid document version id");
                    }
                }
            }
        }

        Operator operator;

        // Each validation step below releases connections before rethrowing. Non-remote failures
        // are reported as connection failures.
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            final AccessControlMgr acm = AccessControlMgr.getInstance();
            final AccessControlObject aco = acm.authenticate(userIdentity);
            // An identity that does not authenticate is refused before any document check.
            if (aco == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
            operator = new Operator(aco);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 6);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // A folderId in id format is checked at folder level. Anything else falls back to the
            // project-level check.
            if (IdGenerator.isIDFormat(folderId)) {
                _setupUtil.validateFolder(userIdentity, projectId, folderId, (short) 2);
            }
            else {
                _setupUtil.validateProject(userIdentity, projectId, (short) 2);
            }
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // Connections are released before the local call, which opens its own context.
        _setupUtil.releaseConnections();

        return linkDocToProjectLocal (projectId, folderId, docId, versionId, operator, null);
    }

    /**
     * Links an existing version into a project without copying it. When docName is given, the
     * document is renamed first within the same transaction.
     */
    public DocVersionPair linkDocToProjectLocal(String projectId,
            String folderId, String docId, String versionId, Operator operator, String docName)
        throws WebCenterRemoteException {

        DocVersionPair dvp = null;
        boolean bUpdate = false;

        boolean doRollback = false;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            final DocVersion docVersion = new DocVersion();
            final DocVersionDB docVersionDB = new DocVersionDB();

            docVersionDB.load(_setupUtil.getWebCenterContext(),versionId,docVersion);
            // link not allowed when approval needed and not finalized
            if(!docVersion.isApprovalFinalized() && docVersion.isApprovalNeeded()) {
                throw new WebCenterRemoteException(DocumentErrorTags.ERROR_CANNOT_LINK__APPROVAL_ONGOING,"Document Version ID: "+versionId);
            }
            if(docVersion.isPageListDocument()) {
                throw new WebCenterRemoteException(DocumentErrorTags.ERROR_CANNOT_COPYLINK_PAGELIST,"Document Version ID: "+versionId);
            }

            if ("00001_0000000019".equals(docVersion.getDocTypeID())) {
                throw new WebCenterRemoteException(DocumentErrorTags.TEXTCONTENT_DOCUMENT_CANNOT_BE_lINKED, 
                    "Document Version ID: "+versionId);
            }

            final DocumentDB docDB = new DocumentDB();
            Document doc = new Document();
            docDB.load(_setupUtil.getWebCenterContext(), docId, doc);

            // Renaming applies only to an existing, non-deleted document. saveLocal runs only when
            // the name actually changed.
            if (docName != null && doc.isLoaded() && !doc.isDeleted()) {
                // set the document name the caller provided (it might be different from
                // the current name of the document)
                doc.setName(docName);

                if (doc.isDocNameModified()) {
                    // execute final save only when it needed
                    doc = saveLocal(_setupUtil.getWebCenterContext(), doc, operator);
                }
            }

            final ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
            Vector<ProjectDoc> list = new Vector<ProjectDoc>();
            // Loaded before linking, so bUpdate reflects whether this version was in any project
            // before this call.
            lProjDocMgrDB.loadByDocVersionId(_setupUtil.getWebCenterContext(), versionId, list); // fetch docs using this docVersion
            bUpdate = (list.size() == 0 ? false : true);
            ProjectMgrDB pmDB = new ProjectMgrDB();
            dvp = pmDB.linkDocToProject(_setupUtil.getWebCenterContext(), projectId, folderId, docId, versionId);

            projectTaskMgr.startTaskOnDocumentUpload(_setupUtil.getWebCenterContext(), versionId, docVersion.getDocTypeID(), projectId, operator, true);

            //Update last modified date in in Project Table
            _projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(), projectId);

            // The push to a destination happens only for a non-empty folderId.
            if ((folderId != null) && (folderId.length() != 0)) {
                pushDocumentToDestination(_setupUtil.getWebCenterContext(), projectId, folderId, versionId);
            }

            final DocVersion docVer = new DocVersion();
            // The thumbnail check uses the document's latest version, which may differ from
            // versionId.
            docDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docId, docVer);
            final String thumbFileName = doc.getEncodedThumbnailUrl();
            ProjectUtils.checkForUpdatingProjectThumbnail(_setupUtil.getWebCenterContext(), docVer, thumbFileName);

            // Here the event is submitted only after the commit succeeds.
            _setupUtil.getWebCenterContext().getConnection().commit();

            DocumentUploadEvent docUplEvent = new DocumentUploadEvent(_setupUtil.getWebCenterContext(), operator,
                    projectId, folderId, doc, docVer.getObjectID(), true);
            eventBusBean.submitEvent(docUplEvent);
        }
        catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (ObjectDoesNotExistException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(DocumentErrorTags.INVALIDDOCUMENT_TAG, ex);
        }
        catch (NameConflictException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG, ex);
        }
        catch (WebCenterRemoteException ex) {
            doRollback = true;
            _logger.log(Level.SEVERE, "linkDocToProject failed", ex);
            throw ex;
        }
        catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch (Exception ex2) {
                    _logger.logp(Level.SEVERE,"DocumentMgrTMBean","linkDocToProject",ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        try {
            _setupUtil.setupWebCenterContext();

            // Example: a version already in two projects gives a list of size 2, so bUpdate is
            // true and action 2 is used. A version in no project gives action 1.
            int indexAction = (bUpdate ? 2 : 1);
            indexModifier.updateDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext(), docId, dvp.getVersionID(), indexAction);
            indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectId, false, false);
        } catch(Exception e) {
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "linkDocToProject", e.getMessage());
            // the thing that we really care about is that we return those associated entities
            // so, in case of exceptions happened in this block, we log errors only
        } finally {
            _setupUtil.releaseConnections();
        }
        return dvp;
    }

    /**
     * Moves a document from a Source Project to a Destination Project. The document is not available in the source
     * project any more.
     *
     * Server-side implementation.
     *
     * @param userIdentity The user id performing the operation
     * @param fromProjectId The id of the project holding the original document
     * @param toProjectId The id of the project to receive the document
     * @param toFolderId The id of the folder in the destination project OR the destination project's id
     * @param docId The id of the document that should be moved
     * @return <code>DocVersionPair</code> object holding the docId and docVersionID of the moved document
     */
    public DocVersionPair moveDocFromProjectToProject(String userIdentity,
        String fromProjectId, String toProjectId, String toFolderId, String docId)
    {
        return moveDocFromProjectToProject(userIdentity, fromProjectId, toProjectId, toFolderId, docId, null );
    }

	/**
	 * Moves a document to another project or folder, optionally renaming it, after checking the
	 * caller's rights on the source and target. Every failed check releases connections before it
	 * throws.
	 */
	public DocVersionPair moveDocFromProjectToProject(String userIdentity, String fromProjectId, String toProjectId, String toFolderId, String docId, String newName)
			throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }

        // Project and document ids must be exactly 16 characters. toFolderId and newName are not
        // checked here, and empty values are allowed.
        if ((null == fromProjectId) || (16 != fromProjectId.length())) {
            throw new InvalidRemoteParameterException("Invalid from project id parameter");
        }

        if ((null == toProjectId) || (16 != toProjectId.length())) {
            throw new InvalidRemoteParameterException("Invalid to project id parameter");
        }

		if ((null == docId) || (16 != docId.length())) {
			throw new InvalidRemoteParameterException("Invalid document id");
		}

		ProjectDoc fromPD = null;
		ProjectDocDB pddb = new ProjectDocDB();
		try {
			//load the source project document and check access to both projects and the source folder
			_setupUtil.setupWebCenterContext();
			fromPD = new ProjectDoc();
			pddb.load(_setupUtil.getWebCenterContext(), fromProjectId, docId, fromPD);
			_setupUtil.validateProject(userIdentity, fromProjectId, (short) 1);
			_setupUtil.validateProject(userIdentity, toProjectId, (short) 1);
			// The source folder is checked only when the document sits in a folder; a document at
			// project root is covered by the project check above.
			if (fromPD != null && fromPD.getFolderID().length() > 0)
				_setupUtil.validateFolder(userIdentity, fromProjectId, fromPD.getFolderID(), (short) 1);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		//Before moving file from one project to another, check the document rights and,
		//if it belongs to packages of the source project, the project rights on those packages.
		try {
			_setupUtil.validateDocCombined(userIdentity, docId, (short) 6);

			//Validate only for projects that are different
			if (!fromProjectId.equalsIgnoreCase(toProjectId)) {
				List<ProjectDocBOM> projectDocBOMList = projectBOM.getProjectDocBOMByProjectAndDocument(userIdentity, fromProjectId, docId);

				// The extra project right is needed only when the document belongs to at least one
				// package of the source project. Same-project moves skip this check.
				if (!projectDocBOMList.isEmpty()) {
					_setupUtil.validateProject(userIdentity, fromProjectId, (short) 10);
				}
			}
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		//check from project and from folder, permission to remove the file
		try {
			if (fromPD != null && fromPD.getFolderID() != null && fromPD.getFolderID().length() > 0) {
				_setupUtil.validateFolder(userIdentity, fromProjectId, fromPD.getFolderID(), (short) 4);
			} else {
				_setupUtil.validateProject(userIdentity, fromProjectId, (short) 4);
			}
		} catch (WebCenterRemoteException e) {
			// Any permission failure is replaced by a fixed message, and the detail of the
			// underlying exception is not passed on.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to delete files from this folder.");
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		//check to project and to folder, permission to add the file
		try {
			if (toFolderId != null && toFolderId.length() > 0)
				_setupUtil.validateFolder(userIdentity, toProjectId, toFolderId, (short) 2);
			else
				_setupUtil.validateProject(userIdentity, toProjectId, (short) 2);
		} catch (WebCenterRemoteException e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to add files into this folder.");
		} catch (Exception e) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		// This default operator is kept when authenticate returns null.
		Operator operator = new Operator("00001_0000000001");
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco != null) {
			operator = new Operator(aco);
		}

		return moveDocFromProjectToProject(_setupUtil.getWebCenterContext(), operator, fromPD, toProjectId, toFolderId, newName);
    }

    /**
     * Local form of moveDocFromProjectToProject, for server-side callers that hold a context and
     * operator: moves the loaded project document without a session's permission checks.
     */
    public DocVersionPair moveDocFromProjectToProjectLocal(AppContext ctx, Operator operator, ProjectDoc fromProjectDoc, String toProjectId, String toFolderId, String newname)
            throws WebCenterRemoteException {
        return moveDocFromProjectToProject(ctx, operator, fromProjectDoc, toProjectId, toFolderId, newname);
    }

    /**
     * Does the move. All database changes share one transaction, and the moved event is submitted
     * only after commit. Search index updates run afterwards in a separate context, and their
     * failures are only logged. The source record must already be loaded.
     */
    private DocVersionPair moveDocFromProjectToProject(AppContext ctx, Operator operator, ProjectDoc fromProjectDoc, String toProjectId, String toFolderId, String newname)
            throws WebCenterRemoteException {

        if (null == fromProjectDoc) {
            throw new InvalidRemoteParameterException("Invalid from project Document parameter");
        }

        if ((null == toProjectId) || (16 != toProjectId.length())) {
            throw new InvalidRemoteParameterException("Invalid to project id parameter");
        }

        if (!fromProjectDoc.isLoaded()) {
            throw new InvalidRemoteParameterException("Invalid from project Document parameter." + " Project document is not be loaded.");
        }

        String fromProjectID = fromProjectDoc.getProjectID();
        String fromFolderID = fromProjectDoc.getFolderID();
        String docId = fromProjectDoc.getDocumentID();

        if (operator == null)
            operator = new Operator("00001_0000000001");

        ProjectDocDB pddb = new ProjectDocDB();
        ProjectDoc toPD = new ProjectDoc();
        Document doc = new Document();
        Document oldDoc = new Document();

        boolean doRollback = false;
        boolean docNameChanged = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
        }

        try {
            // With auto-commit off, every update below takes effect together at commit or is
            // undone together by the rollback in finally.
            ctx.getConnection().setAutoCommit(false);

            DocumentDB docDB = new DocumentDB();
            docDB.load(ctx, docId, doc);
            if (!doc.isLoaded()) {
                throw new ObjectDoesNotExistException("The document being loaded does not exist.");
            }
            // The snapshot is taken before any rename, so the event carries the old name alongside
            // the new one.
            oldDoc = doc.clone();

            // Check if the doc is under an Ongoing Approval Cycle
            if (approvalCycleUtils.isApprovalCycleOngoingLocal(fromProjectDoc.getVersionID())) {
                throw new WebCenterRemoteException(DocumentErrorTags.ERROR_CANNOT_MOVE__APPROVAL_ONGOING, "Document: " + doc.getName());
            }

            //check checkedOwner
            if (doc.getCheckedOwnerID() != null && doc.getCheckedOwnerID().length() > 0) {
                throw new WebCenterRemoteException(DocumentErrorTags.ERROR_CANNOT_MOVE_CHECKEDOUT, "Document: " + doc.getName());
            }

            // A null or empty name keeps the current name.
            if (newname == null || newname.length() == 0)
                newname = doc.getName();

            // This comparison ignores case, while the rename below compares exactly. A case-only
            // rename therefore updates the name but does not update referencing objects.
            if (!newname.equalsIgnoreCase(doc.getName()))
                docNameChanged = true;

            // These checks apply only when the project changes. A project may hold a given version
            // only once.
            if (!fromProjectID.equals(toProjectId)) {
                 if(!securityTMBean.canDeleteDocumentWithApprovalActionsLocal(docId)) {
                	 throw new WebCenterRemoteException(DocumentErrorTags.ERR_CANNOT_MOVE_APP_ACTION_BLOCKING, "Document: " + doc.getName());
                 }
                
                //check if the destination project does not have same document version.
                ProjectDoc projectDoc = new ProjectDoc();
                pddb.loadByProjectIdAndVersionId(ctx, toProjectId, fromProjectDoc.getVersionID(), projectDoc);

                if (projectDoc.isLoaded()) {
                    throw new WebCenterRemoteException(DocumentErrorTags.ERR_CANNOT_MOVE_DOC_ALREADY_IN_PROJECT, "Document: " + doc.getName());
                }
            }

            // Check if the to project already has a document with the same name
            pddb.findProjectIdAndDocName(ctx, toProjectId, newname, toPD, false);
            // The destination already has a record with this name. A deleted record is revived and
            // repointed to this document and version, and the source record is then marked
            // deleted. A live record is either this same document in the same project or a
            // conflict.
            if (toPD.isLoaded()) {
                if (toPD.isDeleted()) {
                    String restoredRecordID = toPD.getObjectID();
                    pddb.unmarkAsDeleted(ctx, restoredRecordID, toPD);
                    // The revived record is updated only when its folder differs. Its version and
                    // document ids are rewritten only in that case.
                    if (!toPD.getFolderID().equalsIgnoreCase(toFolderId)) {
                        toPD.setFolderID(toFolderId);
                        if (!fromProjectDoc.getVersionID().equalsIgnoreCase(toPD.getVersionID())) {
                            toPD.setVersionID(fromProjectDoc.getVersionID());
                        }
                        if (!fromProjectDoc.getDocumentID().equalsIgnoreCase(toPD.getDocumentID())) {
                            toPD.setDocumentID(fromProjectDoc.getDocumentID());
                        }
                        pddb.update(ctx, toPD);
                    }
                    //Now delete the record from where the file was moved 
                    pddb.markAsDeleted(ctx, fromProjectID, fromProjectDoc.getFolderID(), docId);
                } else if (((!fromProjectID.equalsIgnoreCase(toPD.getProjectID())) || (!fromProjectDoc.getDocumentID().equalsIgnoreCase(toPD.getDocumentID())))) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("A document with name - ").append(newname).append(" - already exists in project.");
                    throw new com.dorviza.webcenter.exceptions.NameConflictException(msg.toString());
                } else
                // Same document within the same project: only the folder changes
                {
                    // Same document in the same project: only the folder changes.
                    toPD.setFolderID(toFolderId);
                    pddb.update(ctx, toPD);
                }
            } else {
                // No record in the target has this name, so the source record itself is moved to
                // the target project and folder.
                fromProjectDoc.setProjectID(toProjectId);
                fromProjectDoc.setFolderID(toFolderId);
                pddb.update(ctx, fromProjectDoc);
            }

            if (!doc.getName().equals(newname)) {
                doc.setName(newname);
                docDB.update(ctx, doc);
            }

            //Move the complex approval rules bound to the version or to the document
            ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
            // Rules can be bound to the version or to the document, so both lookups run and each
            // match is moved.
            ComplexApprovalRule cAppRule = complexApprovalRuleDB.findByProjectFolderDocumentID(ctx, null, null, null, fromProjectDoc.getVersionID());
            if (cAppRule != null) {
                cAppRule.setProjectID(toProjectId);
                cAppRule.setFolderID(toFolderId);
                complexApprovalRuleDB.update(ctx, cAppRule);
            }
            cAppRule = complexApprovalRuleDB.findByProjectFolderDocumentID(ctx, null, null, docId, null);
            if (cAppRule != null) {
                cAppRule.setProjectID(toProjectId);
                cAppRule.setFolderID(toFolderId);
                complexApprovalRuleDB.update(ctx, cAppRule);
            }
            SubmittedApprovalDB.updateProjectIDByDocVersionID(ctx, toProjectId, fromProjectDoc.getVersionID());
            
            
        	//When the project changes, remove the document from the source project's packages.
            if (!fromProjectID.equalsIgnoreCase(toProjectId))
            	projectBOM.removeDocFromProjectBOMLocal(operator, fromProjectID, docId, toProjectId);
            
            //update Project modified date
            _projectDB.updateModifiedDate(ctx, fromProjectID);
            // toProjectId is already checked as 16 characters. The target's date is touched only
            // when it differs from the source, so a same-project move updates the date once.
            if (toProjectId != null && toProjectId.length() > 0 && !fromProjectID.equalsIgnoreCase(toProjectId)) {
                _projectDB.updateModifiedDate(ctx, toProjectId);
            }

            ProjectDB projectDB = new ProjectDB();
            Project fromProject = new Project();
            Project toProject = new Project();
            projectDB.load(ctx, fromProjectID, fromProject);
            projectDB.load(ctx, toProjectId, toProject);
            //build the doc moved event, submitted after commit
            DocumentMovedEvent docMovedEvent = new DocumentMovedEvent(ctx, operator, fromProject, oldDoc, toProject, doc, fromProjectDoc.getVersionID());

            FolderDB folderDB = new FolderDB();
            // Folder ids that are not in id format, such as empty ones for project root, leave the
            // event without a folder.
            if (IdGenerator.isIDFormat(toFolderId)) {
                Folder folder = new Folder();
                folderDB.load(ctx, toFolderId, folder);
                docMovedEvent.setToFolder(folder);
            }

            if (IdGenerator.isIDFormat(fromFolderID)) {
                Folder folder = new Folder();
                folderDB.load(ctx, fromFolderID, folder);
                docMovedEvent.setFromFolder(folder);
            }

            // Push handling runs only when the target is a folder.
            if (IdGenerator.isIDFormat(toFolderId)) {
                String docVersionID = fromProjectDoc.getVersionID();

                //push mechanism code if required when the document is moved into project/folder
                pushDocumentToDestination(ctx, toProjectId, toFolderId, docVersionID);
            }

			DocVersion newDocVer = new DocVersion();
			docDB.loadLatestVersion(_setupUtil.getWebCenterContext(), docId, newDocVer);
			String thumbFileName = doc.getEncodedThumbnailUrl();
            ProjectUtils.checkForUpdatingProjectThumbnail(_setupUtil.getWebCenterContext(), newDocVer, thumbFileName);
						
            // Commit comes before the event is submitted, so listeners see the committed move.
            ctx.getConnection().commit();
            
			eventBus.submitEvent(docMovedEvent);
        } catch (IllegalArgumentException e) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        } catch (com.dorviza.webcenter.exceptions.NameConflictException e) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "moveDocFromProjectToProject", e.getMessage());
            throw new WebCenterRemoteException(DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG, e);
        } catch (SQLException e) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "moveDocFromProjectToProject", e.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            doRollback = true;
            _logger.log(Level.SEVERE, "moveDocFromProjectToProject failed", e);
            throw e;
        } catch (Exception e) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "moveDocFromProjectToProject", e.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            // Rollback runs only after a failure. A rollback error is only logged, so the original
            // exception still reaches the caller.
            if (doRollback) {
                try {
                    ctx.getConnection().rollback();
                } catch (Exception e2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "moveDocFromProjectToProject", e2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        // Index updates run after commit in a fresh context. Any failure here is logged and the
        // move stays in place.
        try {
            _setupUtil.setupWebCenterContext();

            indexModifier.updateDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext(), docId, fromProjectDoc.getVersionID(), 2);
            indexModifier.updateProject(_setupUtil.getWebCenterContext(), fromProjectID, false, false);
            if (toProjectId != null && toProjectId.length() > 0 && !toProjectId.equalsIgnoreCase(fromProjectID))
                indexModifier.updateProject(_setupUtil.getWebCenterContext(), toProjectId, false, false);

            if (docNameChanged) {
                updateReferencingObjects(_setupUtil.getWebCenterContext(), doc);
            }
        } catch (Exception e) {
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "moveDocFromProjectToProject", e.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        // The move keeps the document's version, so the returned pair holds the same ids as the
        // source.
        DocVersionPair dvp = new DocVersionPair();
        dvp.setDocID(docId);
        dvp.setVersionID(fromProjectDoc.getVersionID());
        return dvp;
    }
	
	
	/**
	 * Administrative move: no user or permission checks, and the default operator is always used.
	 */
	public DocVersionPair moveDocFromProjectToProjectAsAdmin(String fromProjectId, String toProjectId, String toFolderId,
			String docId, String newdocname) throws WebCenterRemoteException {
        if ((null == fromProjectId) || (16 != fromProjectId.length())) {
            throw new InvalidRemoteParameterException("Invalid from project id parameter");
        }

        if ((null == toProjectId) || (16 != toProjectId.length())) {
            throw new InvalidRemoteParameterException("Invalid to project id parameter");
        }

		if ((null == docId) || (16 != docId.length())) {
			throw new InvalidRemoteParameterException("Invalid document id");
		}

		ProjectDoc fromPD = null;

		// Connections are released in finally, whether the load succeeds or fails.
		try {
			_setupUtil.setupWebCenterContext();
			fromPD = new ProjectDoc();
			ProjectDocDB pddb = new ProjectDocDB();
			pddb.load(_setupUtil.getWebCenterContext(), fromProjectId, docId, fromPD);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		} finally {
			_setupUtil.releaseConnections();
		}

		return moveDocFromProjectToProject(_setupUtil.getWebCenterContext(), new Operator("00001_0000000001"),
				fromPD, toProjectId, toFolderId, newdocname);
	}

  /**
   * Returns the projects using a doc version that the user may access, keeping the order in which
   * the loader returned them. An empty vector means no project qualified.
   */
  public Vector<Project> getDocVersionProjectList(final String userIdentity, final String docVersionId,
                                                  boolean applyNoTemplatesFlag)
      throws WebCenterRemoteException {
    // A null or empty user identity is rejected.
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    // Ids must be exactly 16 characters. Null, 15- or 17-character ids are rejected before any
    // connection is opened.
    if ((null == docVersionId) || (16 != docVersionId.length())) {
      throw new InvalidRemoteParameterException("Invalid doc version id parameter");
    }
    // Starts with capacity 5 and grows in steps of 5.
    Vector<Project> list = new Vector<>(5, 5);
    // Final so the anonymous consumers below can add to it.
    final Vector<Project> finalList = new Vector<>();
    try {
      _setupUtil.setupWebCenterContext();
      _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short)1);
    } catch (WebCenterRemoteException re) {
      // The finally block below is not reached when setup fails, so connections are released here
      // before rethrowing.
      _setupUtil.releaseConnections();
      throw re;
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      // Any other setup failure is reported as a connection failure.
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    try {
      ProjectMgrDB pdm = new ProjectMgrDB();

      FetchHandler fh = new FetchHandler();
      // Errors from every queued check are routed into this result through errorsBubbleTo.
      final FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      pdm.loadProjectsUsingDocVersion(_setupUtil.getWebCenterContext(), docVersionId, list, applyNoTemplatesFlag);
      if ((list != null) && (list.size() > 0)) {
        for (int i = 0; i < list.size(); i++) {
          Project project = list.elementAt(i);
          ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
          Vector<ProjectDoc> folderList = new Vector<>();
          projDocDB.loadFoldersByDocVersion(_setupUtil.getWebCenterContext(), docVersionId, project.getObjectID(), folderList);
          // A project with no folder entry for this doc version is checked at project level
          // instead of per folder.
          if ((folderList != null) && (folderList.size() > 0)) {
            // access checks run in bulk; accepted projects are added in loop order
            for (int j = 0; j < folderList.size(); j++) {
              String folderId = folderList.elementAt(j).getFolderID();
              // One slot is taken per check, before any result exists, and each consumer calls
              // markUsed whether or not it accepts. Every slot taken here is therefore resolved
              // once the check's result arrives.
              final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
              _setupUtil.isValidFolder(fh, userIdentity, project.getObjectID(), folderId, (short)1)
                  .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
              {
                @Override
                public void withResult(Boolean isValidFolder) throws Exception {
                  if (isValidFolder) {
                    inOrder.add(finalList, project, fetchResult);
                  }
                  inOrder.markUsed();
                }
              });
            }

          }
          else
          {
            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
            _setupUtil.isValidProject(fh, userIdentity, project.getObjectID(), (short)1)
                .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
            {
              @Override
              public void withResult(Boolean isValidProject) throws Exception {
                if (isValidProject) {
                  inOrder.add(finalList, project, fetchResult);
                }
                inOrder.markUsed();
              }
            });
          }
        }
      }
      // The checks queued on fh are collected here. finalList only gets entries from the consumers
      // above, so returning before this call would give an incomplete list.
      fh.loadAllAndGet(fetchResult);
    } catch (IllegalArgumentException iea) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iea);
    } catch (SQLException sqe) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqe);
    } catch (WebCenterRemoteException re) {
      // Remote exceptions are rethrown unchanged. This catch must stay ahead of the Exception
      // catch, or they would be wrapped again as UNKNOWN_EXCEPTION.
      throw re;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Connections are released on every exit once setup has succeeded, including on errors.
      _setupUtil.releaseConnections();
    }
    return finalList;
  }

  /**
   * Same lookup as above, but using the caller's setupUtil. It never calls setupWebCenterContext
   * or releaseConnections, so the caller must set up the context first and release connections
   * afterwards.
   */
  public Vector<Project> getDocVersionProjectList(EjbSetup setupUtil, String userIdentity, String docVersionId, boolean applyNoTemplatesFlag) throws WebCenterRemoteException
  {
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    if ((null == docVersionId) || (16 != docVersionId.length())) {
      throw new InvalidRemoteParameterException("Invalid doc version id parameter");
    }
    Vector<Project> list = new Vector<>(5, 5);
    final Vector<Project> finalList = new Vector<>();
    try
    {
      // Only validates. The context is expected to be set up already by the caller.
      setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short)1);
    } catch (WebCenterRemoteException re) {
      throw re;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    try
    {
      ProjectMgrDB pdm = new ProjectMgrDB();
      FetchHandler fh = new FetchHandler();
      final FetchResult<Void> fetchResult = FetchResult.nop();
      final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      pdm.loadProjectsUsingDocVersion(setupUtil.getWebCenterContext(), docVersionId, list, applyNoTemplatesFlag);
      if ((list != null) && (list.size() > 0)) {
        for (int i = 0; i < list.size(); i++) {
          Project project = list.elementAt(i);
          ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
          Vector<ProjectDoc> folderList = new Vector<>();
          projDocDB.loadFoldersByDocVersion(setupUtil.getWebCenterContext(), docVersionId, project.getObjectID(), folderList);
          if ((folderList != null) && (folderList.size() > 0)) {
            for (int j = 0; j < folderList.size(); j++) {
              String folderId = folderList.elementAt(j).getFolderID();
              final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
              setupUtil.isValidFolder(fh, userIdentity, project.getObjectID(), folderId, (short)1)
                  .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
              {
                @Override
                public void withResult(Boolean isValidFolder) throws Exception {
                  if (isValidFolder) {
                    inOrder.add(finalList, project, fetchResult);
                  }
                  inOrder.markUsed();
                }
              });
            }

          }
          else
          {
            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
            setupUtil.isValidProject(fh, userIdentity, project.getObjectID(), (short)1)
                .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
            {
              @Override
              public void withResult(Boolean isValidProject) throws Exception {
                if (isValidProject) {
                  inOrder.add(finalList, project, fetchResult);
                }
                inOrder.markUsed();
              }
            });
          }
        }
      }
      fh.loadAllAndGet(fetchResult);
    } catch (IllegalArgumentException iea) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iea);
    } catch (SQLException sqe) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqe);
    } catch (WebCenterRemoteException re) {
      throw re;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    return finalList;
  }

  /**
   * Returns the task document views for a doc version, filtered by filterList, that the user may
   * access. Access is checked against the project of each view, per folder where the doc version
   * sits in folders.
   */
  public Vector<ProjectWcTaskDocVersionView> getDocVersionProjectWcTaskList(final String userIdentity, String docVersionId, Vector<Criteria> filterList)
      throws WebCenterRemoteException {
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    if ((null == docVersionId) || (16 != docVersionId.length())) {
      throw new InvalidRemoteParameterException("Invalid doc version id parameter");
    }
    Vector<ProjectWcTaskDocVersionView> list = new Vector<>(5, 5);
    final Vector<ProjectWcTaskDocVersionView> finalList = new Vector<>();
    try
    {
      _setupUtil.setupWebCenterContext();
      _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short)1);
    } catch (WebCenterRemoteException re) {
      _setupUtil.releaseConnections();
      throw re;
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    try
    {
      ProjectWcTaskMgrDB pdm = new ProjectWcTaskMgrDB();
      FetchHandler fh = new FetchHandler();
      final FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      pdm.loadTaskDocumentsByVersionID(_setupUtil.getWebCenterContext(), docVersionId, list, filterList);
      if ((list != null) && (list.size() > 0)) {
        for (int i = 0; i < list.size(); i++) {
          final ProjectWcTaskDocVersionView taskView = list.get(i);
          // The access check uses the project that the task's doc version belongs to, not a
          // project passed in by the caller.
          String projectID = taskView.getTaskDocVersion().getProjectID();
          ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
          Vector<ProjectDoc> folderList = new Vector<>();
          projDocDB.loadFoldersByDocVersion(_setupUtil.getWebCenterContext(), docVersionId, projectID, folderList);
          if ((folderList != null) && (folderList.size() > 0)) {
            for (int j = 0; j < folderList.size(); j++) {
              String folderId = folderList.elementAt(j).getFolderID();
              final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
              _setupUtil.isValidFolder(fh, userIdentity, projectID, folderId, (short)1)
                  .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
              {
                @Override
                public void withResult(Boolean isValidFolder) throws Exception {
                  if (isValidFolder) {
                    // The task view itself is added, so one view can be added once per accessible
                    // folder.
                    inOrder.add(finalList, taskView, fetchResult);
                  }
                  inOrder.markUsed();
                }
              });
            }

          }
          else
          {
            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
            _setupUtil.isValidProject(fh, userIdentity, projectID, (short)1)
                .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
            {
              @Override
              public void withResult(Boolean isValidProject) throws Exception {
                if (isValidProject) {
                  inOrder.add(finalList, taskView, fetchResult);
                }
                inOrder.markUsed();
              }
            });
          }
        }
      }
      fh.loadAllAndGet(fetchResult);
    } catch (IllegalArgumentException iea) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iea);
    } catch (SQLException sqe) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, sqe);
    } catch (WebCenterRemoteException re) {
      throw re;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return finalList;
  }

  /**
   * True when the document is used in more than one project. The user must pass the document
   * access check first.
   */
  public boolean isLinkedDocument(String userIdentity, String documentId)
  {
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    if ((null == documentId) || (16 != documentId.length())) {
      throw new InvalidRemoteParameterException("Invalid document id parameter");
    }
    boolean linked = false;
    try {
      _setupUtil.setupWebCenterContext();
      // Any failure here, including a remote exception, is wrapped with CONNECTIONFAILURE_TAG.
      _setupUtil.validateDocCombined(userIdentity, documentId, (short)1);
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    try {
      ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
      Vector<ProjectDoc> projectDocList = new Vector<>();
      projectDocMgrDB.loadByDocumentId(_setupUtil.getWebCenterContext(), documentId, projectDocList);
      // a document is linked when it appears in more than one project
      linked = (projectDocList != null) && (projectDocList.size() > 1);
    } catch (IllegalArgumentException iea) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iea);
    } catch (SQLException sqe) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqe);
    } catch (WebCenterRemoteException wre) {
      throw wre;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return linked;
  }

  /**
   * Same as the three-argument form with templates excluded.
   */
  public Vector<Project> getDocumentProjectList(String userIdentity, String documentId)
      throws WebCenterRemoteException
  {
    return getDocumentProjectList(userIdentity, documentId, false);
  }

  /**
   * Returns the projects using a document that the user may access. includeTemplates is passed
   * straight to the project loader.
   */
  public Vector<Project> getDocumentProjectList(String userIdentity, String documentId, boolean includeTemplates)
      throws WebCenterRemoteException
  {
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    if ((null == documentId) || (16 != documentId.length())) {
      throw new InvalidRemoteParameterException("Invalid document id parameter");
    }
    Vector<Project> list = new Vector<>(5, 5);
    final Vector<Project> finalList = new Vector<>();
    try
    {
      _setupUtil.setupWebCenterContext();
      _setupUtil.validateDocCombined(userIdentity, documentId, (short)1);
    } catch (WebCenterRemoteException re) {
      _setupUtil.releaseConnections();
      throw re;
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    try
    {
      ProjectMgrDB pdm = new ProjectMgrDB();
      FetchHandler fh = new FetchHandler();
      final FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      pdm.loadProjectsUsingDocument(_setupUtil.getWebCenterContext(), documentId, list, null, includeTemplates);
      if ((list != null) && (list.size() > 0)) {
        for (int i = 0; i < list.size(); i++) {
          Project project = list.elementAt(i);
          ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
          Vector<ProjectDoc> folderList = new Vector<>();
          // Folders are looked up by document id here, unlike the doc-version lookups above.
          projDocDB.loadFoldersByDocument(_setupUtil.getWebCenterContext(), documentId, project.getObjectID(), folderList);
          if ((folderList != null) && (folderList.size() > 0)) {
            for (int j = 0; j < folderList.size(); j++) {
              String folderId = folderList.elementAt(j).getFolderID();
              final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
              _setupUtil.isValidFolder(fh, userIdentity, project.getObjectID(), folderId, (short)1)
                  .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
              {
                @Override
                public void withResult(Boolean isValidFolder) throws Exception {
                  if (isValidFolder) {
                    inOrder.add(finalList, project, fetchResult);
                  }
                  inOrder.markUsed();
                }
              });
            }

          }
          else
          {
            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
            _setupUtil.isValidProject(fh, userIdentity, project.getObjectID(), (short)1)
                .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>()
            {
              @Override
              public void withResult(Boolean isValidProject) throws Exception {
                if (isValidProject) {
                  inOrder.add(finalList, project, fetchResult);
                }
                inOrder.markUsed();
              }
            });
          }
        }
      }
      fh.loadAllAndGet(fetchResult);
    } catch (IllegalArgumentException iea) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iea);
    } catch (SQLException sqe) {
      // SQL failures use UNKNOWNSQLEXCEPTION_TAG here, whereas the doc-version lookups report them
      // as UNKNOWN_EXCEPTION.
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqe);
    } catch (WebCenterRemoteException re) {
      throw re;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return finalList;
  }

  /**
   * Returns the project-document entries linking one document to one project. Both the project and
   * the document must pass their access checks.
   */
  public Vector<ProjectDoc> getProjDocumentListByDocIDProjectID(String userIdentity, String projectId, String documentId)
      throws WebCenterRemoteException
  {
    if ((null == userIdentity) || (0 == userIdentity.length())) {
      throw new InvalidRemoteParameterException("Invalid user Identity parameter");
    }
    if ((null == documentId) || (16 != documentId.length())) {
      throw new InvalidRemoteParameterException("Invalid document id parameter");
    }
    Vector<ProjectDoc> list = new Vector<>();
    try
    {
      _setupUtil.setupWebCenterContext();
      // The project is validated before the document. Whichever check fails first is the error the
      // caller sees.
      _setupUtil.validateProject(userIdentity, projectId, (short)1);
      _setupUtil.validateDocCombined(userIdentity, documentId, (short)1);
    } catch (WebCenterRemoteException re) {
      _setupUtil.releaseConnections();
      throw re;
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    try {
      ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
      // The loader takes a list of document ids, so the single id is wrapped in a one-element
      // vector.
      Vector<String> docIDList = new Vector<>();
      docIDList.addElement(documentId);
      projDocDB.loadProjDocGivenProjIdDocId(_setupUtil.getWebCenterContext(), projectId, docIDList, list);
    } catch (IllegalArgumentException iea) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iea);
    } catch (SQLException sqe) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqe);
    } catch (WebCenterRemoteException re) {
      throw re;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return list;
  }

	/**
	 * Returns the projects that use the document and pass both the level-1 and the level-5 check.
	 * The check is made on every folder holding the document, or on the project when it has no
	 * such folder. Callers get an empty vector when nothing matches.
	 */
	public Vector< Project > getDocumentCheckoutProjectList ( String userIdentity, String documentId )
			throws WebCenterRemoteException
	{
		if ( null == userIdentity || 0 == userIdentity.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}

		// Document ids must be exactly 16 characters; null or any other length is rejected before
		// any connection is opened.
		if ( null == documentId || 16 != documentId.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid document id parameter" );
		}
		Vector< Project > list = new Vector< Project > ( 5, 5 );
		final Vector< Project > finalList = new Vector< Project > ();

		try
		{
			_setupUtil.setupWebCenterContext ();
			_setupUtil.validateDocCombined ( userIdentity, documentId, ( short ) 1 );
		}
		catch ( WebCenterRemoteException ex )
		{
			// The second try block's finally has not been entered yet, so connections must be
			// released here before rethrowing.
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			ProjectMgrDB pdm = new ProjectMgrDB ();
			final FetchHandler fh = new FetchHandler ();
			// Every permission check below reports its errors to this shared result, which
			// loadAllAndGet receives at the end.
			final FetchResult<Void> fetchResult = FetchResult.nop ();
			final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder ();
			pdm.loadProjectsUsingDocument ( _setupUtil.getWebCenterContext (), documentId, list, null );
			if ( list != null && list.size () > 0 )
			{
				for ( int i = 0; i < list.size (); i++ )
				{
					final Project project = list.elementAt ( i );
					ProjectDocMgrDB projDocDB = new ProjectDocMgrDB ();
					Vector< ProjectDoc > folderList = new Vector< ProjectDoc > ();
					projDocDB.loadFoldersByDocument ( _setupUtil.getWebCenterContext (), documentId, project.getObjectID (), folderList );
					// When the document is in no folder of this project, project-level checks are
					// used instead of folder-level ones.
					if ( folderList != null && folderList.size () > 0 )
					{
						for ( int j = 0; j < folderList.size (); j++ )
						{
							String folderId = folderList.elementAt ( j ).getFolderID ();
							// Both checks are only queued on fh here; neither consumer runs until
							// loadAllAndGet.
							final FetchResult< Boolean > validFolderView = _setupUtil.isValidFolder ( fh, userIdentity, project.getObjectID (),
									folderId, ( short ) 1 ).errorsBubbleTo ( fetchResult );
							final FetchResult< Boolean > validFolderCheckout = _setupUtil.isValidFolder ( fh, userIdentity, project.getObjectID (), folderId,
									( short ) 5 ).errorsBubbleTo ( fetchResult );
							// The slot is taken in loop order, before the checks resolve. A
							// project whose document sits in several folders passes through here
							// once per folder, each time with its own slot.
							final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
							validFolderView.consume ( new FetchConsumer< Boolean > ()
							{
								@Override
								public void withResult ( final Boolean validFolderView ) throws Exception
								{
									validFolderCheckout.consume ( new FetchConsumer< Boolean > ()
									{
										@Override
										public void withResult ( Boolean validFolderCheckout ) throws Exception
										{
											// The project is kept only if both levels pass; one
											// failing check is enough to drop it.
											if ( validFolderView && validFolderCheckout )
											{
												inOrder.add ( finalList, project, fetchResult );
											}

											// Runs whether or not the project was added, so every
											// slot taken with next() is closed.
											inOrder.markUsed ();
										}
									} );
								}
							} );
						}
					}
					else
					{
						final FetchResult< Boolean > validProjectView = _setupUtil.isValidProject ( fh, userIdentity, project.getObjectID (),
								( short ) 1 ).errorsBubbleTo ( fetchResult );
						final FetchResult< Boolean > validProjectCheckout = _setupUtil.isValidProject ( fh, userIdentity, project.getObjectID (),
								( short ) 5 ).errorsBubbleTo ( fetchResult );
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
						validProjectView.consume ( new FetchConsumer< Boolean > ()
						{
							@Override
							public void withResult ( final Boolean validProjectView ) throws Exception
							{
								validProjectCheckout.consume ( new FetchConsumer< Boolean > ()
								{
									@Override
									public void withResult ( Boolean validProjectCheckout ) throws Exception
									{
										if ( validProjectView && validProjectCheckout )
										{
											inOrder.add ( finalList, project, fetchResult );
										}

										inOrder.markUsed ();
									}
								} );
							}
						} );
					}
				}
			}
			// All queued checks resolve here, and the nested consumers fill finalList. Anything
			// read from finalList before this line is incomplete.
			fh.loadAllAndGet ( fetchResult );
		}
		catch ( IllegalArgumentException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( WebCenterRemoteException ex )
		{
			throw ex;
		}
		catch ( Exception ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
		return finalList;
	}

	/**
	 * Only an administrator may list another user's checkouts in a project. userID and projectID
	 * are checked for a value only, not for length.
	 */
	public Vector< DocVersionCheckoutView > getUserDocVersionCheckoutsListInProject ( String userIdentity, String userID, String projectID ) throws
			WebCenterRemoteException
	{
		if ( !StringUtils.checkForValue ( userIdentity ) )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}

		if ( !StringUtils.checkForValue ( userID ) )
		{
			throw new InvalidRemoteParameterException ( "Invalid User ID parameter" );
		}

		if ( !StringUtils.checkForValue ( projectID ) )
		{
			throw new InvalidRemoteParameterException ( "Invalid Project ID parameter" );
		}

		Vector< DocVersionCheckoutView > list = new Vector< DocVersionCheckoutView > ( 5, 5 );

		try
		{
			_setupUtil.setupWebCenterContext ();
			EjbSetup.validateAdministrator ( userIdentity );

		}
		catch ( WebCenterRemoteException ex )
		{
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			DocumentMgrDB docMgrDB = new DocumentMgrDB ();
			docMgrDB.getUserCheckoutsDocListInProject ( _setupUtil.getWebCenterContext (), userID, projectID, list );
		}
		catch ( IllegalArgumentException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( WebCenterRemoteException ex )
		{
			throw ex;
		}
		catch ( Exception ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
		return list;
	}

	/**
	 * Same flow as getDocumentCheckoutProjectList, but over templates and with the level-1 check
	 * only.
	 */
	public Vector< Project > getDocumentTemplateList ( String userIdentity, String documentId ) throws WebCenterRemoteException
	{
		if ( null == userIdentity || 0 == userIdentity.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}
		if ( null == documentId || 16 != documentId.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid document id parameter" );
		}
		Vector< Project > list = new Vector< Project > ( 5, 5 );
		final Vector< Project > finalList = new Vector< Project > ();

		try
		{
			_setupUtil.setupWebCenterContext ();
			_setupUtil.validateDocCombined ( userIdentity, documentId, ( short ) 1 );
		}
		catch ( WebCenterRemoteException ex )
		{
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			ProjectMgrDB pdm = new ProjectMgrDB ();
			final FetchHandler fh = new FetchHandler ();
			final FetchResult<Void> fetchResult = FetchResult.nop ();
			final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder ();
			pdm.loadTemplatesUsingDocument ( _setupUtil.getWebCenterContext (), documentId, list, null );

			if ( list != null && list.size () > 0 )
			{
				for ( int i = 0; i < list.size (); i++ )
				{
					final Project project = list.elementAt ( i );
					ProjectDocMgrDB projDocDB = new ProjectDocMgrDB ();
					Vector< ProjectDoc > folderList = new Vector< ProjectDoc > ();
					projDocDB.loadFoldersByDocument ( _setupUtil.getWebCenterContext (), documentId, project.getObjectID (), folderList );

					if ( folderList != null && folderList.size () > 0 )
					{
						for ( int j = 0; j < folderList.size (); j++ )
						{
							String folderId = folderList.elementAt ( j ).getFolderID ();
							final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
							_setupUtil.isValidFolder ( fh, userIdentity, project.getObjectID (), folderId, ( short ) 1 ).errorsBubbleTo (
									fetchResult ).consume ( new FetchConsumer< Boolean > ()
							{
								@Override
								public void withResult ( Boolean isValidFolder ) throws Exception
								{
									if ( isValidFolder )
									{
										inOrder.add ( finalList, project, fetchResult );
									}

									inOrder.markUsed ();
								}
							} );
						}
					}
					else
					{
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next ();
						_setupUtil.isValidProject ( fh, userIdentity, project.getObjectID (), ( short ) 1 ).errorsBubbleTo ( fetchResult ).consume (
								new FetchConsumer< Boolean > ()
								{
									@Override
									public void withResult ( Boolean isValidProject ) throws Exception
									{
										if ( isValidProject )
										{
											inOrder.add ( finalList, project, fetchResult );
										}

										inOrder.markUsed ();
									}
								} );
					}
				}
			}
			fh.loadAllAndGet ( fetchResult );
		}
		catch ( IllegalArgumentException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( WebCenterRemoteException ex )
		{
			throw ex;
		}
		catch ( Exception ex )
		{
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
		return finalList;
	}

	/**
	 * Always pushes the document through to the folder destination.
	 */
	public void updateProjectDocToVersion ( String userIdentity, String projectId, String documentID, String versionID ) throws WebCenterRemoteException
	{
		updateProjectDocToVersion ( userIdentity, projectId, documentID, versionID, true );
	}

	/**
	 * Points the project's copy of the document at versionID inside one manual transaction. Search
	 * index updates run afterwards in a separate connection, and their failures are only logged.
	 */
	public void updateProjectDocToVersion ( String userIdentity, String projectId, String documentID, String versionID, boolean pushThrough )
			throws WebCenterRemoteException
	{
		if ( null == userIdentity || 0 == userIdentity.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid user Identity parameter" );
		}
		if ( null == projectId || 16 != projectId.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid project id parameter" );
		}

		if ( null == documentID || 16 != documentID.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid document id parameter" );
		}
		if ( null == versionID || 16 != versionID.length () )
		{
			throw new InvalidRemoteParameterException ( "Invalid version id parameter" );
		}

		ProjectDoc lProjectDoc = new ProjectDoc ();
		ProjectDocDB lProjectDocDB = new ProjectDocDB ();
		String folderId = "";
		DocVersionDB docVersionDB = new DocVersionDB ();
		DocVersion docVersionInProject = new DocVersion();
		boolean deleteVersionAction = false;

		try
		{
			_setupUtil.setupWebCenterContext ();

			lProjectDocDB.load ( _setupUtil.getWebCenterContext (), projectId, documentID, lProjectDoc );
			DocVersion newDocVersion = new DocVersion();
			docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, newDocVersion );


			folderId = lProjectDoc.getFolderID ();
			String docVersionID = lProjectDoc.getVersionID();
			docVersionDB.load ( _setupUtil.getWebCenterContext (), docVersionID, docVersionInProject );
			// Moving to an older version of the same document counts as a delete. Example: project
			// holds counter 3, versionID has counter 2, so deleteVersionAction is true and level 4
			// is required instead of 5.
			if(docVersionInProject.getVersionCounter() > newDocVersion.getVersionCounter() && docVersionInProject.getDocumentID().equalsIgnoreCase(newDocVersion.getDocumentID())){
				deleteVersionAction = true;
			}
			// Level 1 on the project is always required, on top of the folder- or project-level
			// check below.
			_setupUtil.validateProject ( userIdentity, projectId, ( short ) 1 );

			// Folder-level rights apply only when the stored folder id has the generated id
			// format; otherwise the project's rights are used.
			if ( IdGenerator.isIDFormat ( folderId ) )
			{
				if ( deleteVersionAction ) {
					_setupUtil.validateFolder ( userIdentity, projectId, folderId, ( short ) 4 );
				} else {
					_setupUtil.validateFolder ( userIdentity, projectId, folderId, ( short ) 5 );
				}

			}
			else
			{
				if ( deleteVersionAction ) {
					_setupUtil.validateProject ( userIdentity, projectId, ( short ) 4 );
				} else {
					_setupUtil.validateProject ( userIdentity, projectId, ( short ) 5 );
				}
			}

		}
		catch ( WebCenterRemoteException ex )
		{
			_setupUtil.releaseConnections ();
			throw ex;
		}
		catch ( Exception ex )
		{
			_setupUtil.releaseConnections ();
			throw new WebCenterRemoteException ( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}
		String lFromVersion = null;
		// index actions: 1 = add, 2 = update, 4 = delete
		int lFromVersionIndexAction = 4;
		int lToVersionIndexAction = 1;
		boolean doRollback = false;

		try
		{
			ProjectDocMgrDB lProjMgrDB = new ProjectDocMgrDB ();
			// From here until commit every write shares one transaction. Any exception sets
			// doRollback, and the finally undoes the writes.
			_setupUtil.getWebCenterContext ().getConnection ().setAutoCommit ( false );

			//Get the previous version id
			Vector< String > docIdList = new Vector< String > ();
			Vector< ProjectDoc > projDocResults = new Vector< ProjectDoc > ();
			docIdList.addElement ( documentID );
			lProjMgrDB.loadProjDocGivenProjIdDocId ( _setupUtil.getWebCenterContext (), projectId, docIdList, projDocResults );
			// If no project doc matches, get(0) throws, and the generic catch rolls back.
			lFromVersion = projDocResults.get ( 0 ).getVersionID ();

			Vector< ProjectDoc > lProjDocList = new Vector< ProjectDoc > ();
			lProjMgrDB.loadByDocVersionId ( _setupUtil.getWebCenterContext (), versionID, lProjDocList );
			// The target version is indexed as an update (2) if some project already references
			// it; otherwise it is an add (1).
			if ( lProjDocList.size () > 0 )
			{
				lToVersionIndexAction = 2;
			}
			ProjectMgrDB pmDB = new ProjectMgrDB ();
			pmDB.updateProjectDocToVersion ( _setupUtil.getWebCenterContext (), projectId, documentID, lFromVersion, versionID );


			if ( deleteVersionAction ) {
				// A JPEG already in the target version's viewer data is copied as the document
				// thumbnail under a fresh GUID name, so an existing file is not overwritten.
				String viewLocation = new File(_setupUtil.getWebCenterContext().getViewerDataLocation(versionID), versionID).getAbsolutePath();
				String jpgFileUnc = GraphicFileAssets.FindFileWithExtension(null, viewLocation, "jpg", true);
				if ( StringUtils.checkForValue(jpgFileUnc) ) {
					File thumbnailDir = new File ( _setupUtil.getWebCenterContext ().getDocumentThumbnailsDir ( documentID ) );
					if ( !thumbnailDir.exists () )
					{
						thumbnailDir.mkdirs ();
					}
					String guid = GUID.getGUID ( new Object () );
					String thumbFileName = FileUtils.safeExtensionConCat ( guid, "jpg");

					File docfile = new File ( thumbnailDir, thumbFileName );
					FileUtils.copyFile ( jpgFileUnc, docfile.getAbsolutePath () );
					DocumentDB documentDB = new DocumentDB ();

					documentDB.setThumbnailUrl ( _setupUtil.getWebCenterContext (), documentID, thumbFileName );
				} else {
					try {
						// A failed thumbnail rebuild is only logged and does not roll back the
						// version change.
						pmDB.recreateThumbnail(_setupUtil.getWebCenterContext(), projectId, documentID, versionID);
					} catch (Exception e) {
						_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion - deleteVersionAction", e.getMessage());
					}
				}
			}


			if ( folderId != null && pushThrough )
			{
				DocVersion docVersion = new DocVersion ();
				docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, docVersion );
				DocumentDB documentDB = new DocumentDB ();
				Document document = new Document ();
				documentDB.load ( _setupUtil.getWebCenterContext (), documentID, document );
				docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, docVersion );

				pmDB.copyDocumentToDestinationUNC ( _setupUtil.getWebCenterContext (), folderId, projectId, docVersion, document.getName () );
			}

			Project project = new Project ();
			_projectDB.load ( _setupUtil.getWebCenterContext (), projectId, project );

			// Fallback operator used when the caller's identity does not authenticate.
			Operator operator = new Operator ( "00001_0000000001" );
			AccessControlObject aco = AccessControlMgr.getInstance ().authenticate ( userIdentity );
			if ( aco != null )
			{
				operator = new Operator ( aco );
			}

			if ( deleteVersionAction ) {
				// The event carries the version the project held before the change, not versionID.
				eventBus.submitEvent ( new DocVersionRemovedEvent ( _setupUtil.getWebCenterContext (), operator, projectId, docVersionInProject ));
			} else {
				DocVersion newDocVersion = new DocVersion();
				docVersionDB.load ( _setupUtil.getWebCenterContext (), versionID, newDocVersion );
				eventBusBean.submitEvent ( new DocVersionUploadEvent ( _setupUtil.getWebCenterContext (), operator, projectId, folderId, newDocVersion ));
			}
			// Tasks start only when moving forward. The doc type comes from the version the
			// project held before.
			if (!deleteVersionAction) {
				projectTaskMgr.startTaskOnDocumentUpload ( _setupUtil.getWebCenterContext (), versionID, docVersionInProject.getDocTypeID(), projectId, operator, false );
			}

			_setupUtil.getWebCenterContext ().getConnection ().commit ();
			// updateModifiedDate runs after the commit with auto-commit back on, so it is not part
			// of the rolled-back unit.
			_setupUtil.getWebCenterContext ().getConnection ().setAutoCommit ( true );
			_projectDB.updateModifiedDate ( _setupUtil.getWebCenterContext (), projectId );

			// This is checked after the commit so the count reflects the new links. Example: if no
			// project still uses lFromVersion, the action stays 4 and the old version is removed
			// from the index.
			lProjDocList.removeAllElements ();
			lProjMgrDB.loadByDocVersionId ( _setupUtil.getWebCenterContext (), lFromVersion, lProjDocList );
			if ( lProjDocList.size () > 0 )
			{
				lFromVersionIndexAction = 2;
			}
		}
		catch ( IllegalArgumentException ex )
		{
			doRollback = true;
			throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch ( SQLException ex )
		{
			doRollback = true;
			_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex.getMessage () );
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch ( Exception ex )
		{
			doRollback = true;
			_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex.getMessage () );
			throw new WebCenterRemoteException ( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			// Rollback errors are only logged, so the original exception still reaches the caller.
			if ( doRollback )
			{
				try
				{
					_setupUtil.getWebCenterContext ().getConnection ().rollback ();
				}
				catch ( Exception ex2 )
				{
					_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex2.getMessage () );
				}
			}
			_setupUtil.releaseConnections ();
		}

		try
		{
			// Connections were released above, so a new context is needed for the index work.
			_setupUtil.setupWebCenterContext ();
			// 4 deletes the old version from the index; any other value updates it with that
			// action.
			if ( lFromVersionIndexAction == 4 ) {
				indexModifier.deleteDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext (), documentID, lFromVersion);
			} else{
				indexModifier.updateDocVersionByIDAndDocumentId ( _setupUtil.getWebCenterContext (), documentID, lFromVersion, lFromVersionIndexAction );
			}
			indexModifier.updateDocVersionByIDAndDocumentId ( _setupUtil.getWebCenterContext (), documentID, versionID, lToVersionIndexAction );

			indexModifier.updateProject ( _setupUtil.getWebCenterContext (), projectId, false, false );
			indexModifier.updateProject ( _setupUtil.getWebCenterContext (), projectId, false, false );
		}
		catch ( Exception e )
		{
			_logger.logp ( Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", e.getMessage () );
		}
		finally
		{
			_setupUtil.releaseConnections ();
		}
	}

	/**
	 * Sets the document thumbnail URL string
	 * 
	 * @param userIdentity
	 *            The unique user identifier.
	 * @param documentId
	 *            The unique document identifier.
	 * @param urlString
	 *            The thumbnail URL in String format.
	 * @exception InvalidRemoteParameterException
	 * @exception WebCenterRemoteException
	 */
	public void setDocumentThumbnail(String userIdentity, String documentId, String urlString)
			throws WebCenterRemoteException {
		// Ids must be exactly 16 characters long. The user identity only needs to be non-empty.
		if ((null == userIdentity) || (0 == userIdentity.length()))
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		if ((null == documentId) || (16 != documentId.length()))
			throw new InvalidRemoteParameterException("Invalid document id parameter");

		boolean doRollback = false;

		try {
			this._setupUtil.setupWebCenterContext();

			this._setupUtil.validateDocCombined(userIdentity, documentId, (short) 3);

		} catch (WebCenterRemoteException e) {
			this._setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			this._setupUtil.releaseConnections();

			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try {
			// Without this, the update would be committed on its own and the rollback below would
			// have nothing to undo.
			this._setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			this._documentDB.setThumbnailUrl(this._setupUtil.getWebCenterContext(), documentId, urlString);

			this._setupUtil.getWebCenterContext().getConnection().commit();

		} catch (IllegalArgumentException ex) {
			// Illegal arguments are rolled back but not logged, unlike SQL and other failures.
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "setDocumentThumbnail", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "setDocumentThumbnail", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			if (doRollback) {
				// A failed rollback is only logged, so the exception already being thrown is not
				// masked.
				try {
					this._setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception re) {
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "setDocumentThumbnail", re.getMessage());
				}
			}

			// Runs on every path, after any rollback.
			this._setupUtil.releaseConnections();
		}
	}

	/**
	 * Clears the document thumbnail URL
	 * 
	 * @param userIdentity
	 *            The unique user identifier.
	 * @param documentId
	 *            The unique document identifier.
	 * @exception InvalidRemoteParameterException
	 * @exception WebCenterRemoteException
	 */
	public void clearDocumentThumbnail(String userIdentity, String documentId) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length()))
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		if ((null == documentId) || (16 != documentId.length()))
			throw new InvalidRemoteParameterException("Invalid document id parameter");

		boolean doRollback = false;

		try {
			this._setupUtil.setupWebCenterContext();

			this._setupUtil.validateDocCombined(userIdentity, documentId, (short) 3);

		} catch (WebCenterRemoteException e) {
			this._setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			this._setupUtil.releaseConnections();

			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try {
			this._setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			// Clearing reuses the same update path as setDocumentThumbnail, with the transaction
			// handling unchanged.
			this._documentDB.setThumbnailUrl(this._setupUtil.getWebCenterContext(), documentId, "");

			this._setupUtil.getWebCenterContext().getConnection().commit();

		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "clearDocumentThumbnail", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "clearDocumentThumbnail", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			if (doRollback) {
				try {
					this._setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception re) {
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "clearDocumentThumbnail", re.getMessage());
				}
			}

			this._setupUtil.releaseConnections();
		}
	}

	/**
	 * Updates the latest version to which the set of documents should point.
	 * This call performs the update as a single transaction. If for some reason
	 * the update fails, the entire operation is rolled back even if a few
	 * documents were updated successfully.
	 * 
	 * @param userIdentity
	 *            The unique user identifier.
	 * @param projectId
	 *            The project ID to be checked for update the latest version.
	 * @param documentIDList
	 *            The document IDs for which the versions are to be updated.
	 * @return a vector of UpdateResult indicating the update result.
	 */
	public Vector<UpdateResult> updateProjectDocsToLatest(String userIdentity, String projectId,
			Vector<String> documentIDList) throws WebCenterRemoteException {

		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		// Unlike setDocumentThumbnail, the document id list itself is not checked here.
		if (null == projectId || 16 != projectId.length()) {
			throw new InvalidRemoteParameterException("Invalid project id parameter");
		}

		try {
			this._setupUtil.setupWebCenterContext();

			this._setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException e) {
			this._setupUtil.releaseConnections();
			throw e;
		} catch (Exception e) {
			this._setupUtil.releaseConnections();

			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		// Initial capacity 5, growing by 5. This is replaced by the result from ProjectMgrDB when
		// any document passes validation.
		Vector<UpdateResult> results = new Vector<UpdateResult>(5, 5);
		Vector<String> lFromVersions = null;
		int[] lFromVersionsIndexAction = null;

		Vector<DocVersion> lLatestVersions = null;
		int[] lLatestVersionsIndexAction = null;

		final Vector<ProjectDoc> finalProjDocList = new Vector<ProjectDoc>();
		final Vector<String> finalProjDocIDList = new Vector<String>();

		boolean doRollback = false;
		try {
			ProjectDocMgrDB lProjDocMgrDB = new ProjectDocMgrDB();
			this._setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			/* convert to batch mode */

			FetchHandler fh = new FetchHandler();
			// Shared sink for errors from every per-document fetch; it carries no value of its
			// own.
			final FetchResult<Void> fetchResult = FetchResult.nop();
			final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

			/* load the project docs */
			Vector<ProjectDoc> lProjDocResults = new Vector<ProjectDoc>();
			lProjDocMgrDB.loadProjDocGivenProjIdDocId(this._setupUtil.getWebCenterContext(), projectId, documentIDList,
					lProjDocResults);

			// An empty result leaves nothing queued, so the batch load below has no work.
			if (lProjDocResults != null && lProjDocResults.size() > 0) {
				/* check if all the folders are valid folders */
				for (int i = 0; i < lProjDocResults.size(); i++) {
					final ProjectDoc projDoc = lProjDocResults.elementAt(i);
					String folderId = projDoc.getFolderID();

					if (folderId != null && folderId.length() > 0) // folder
					{
						// Reserve this document's slot before queueing the fetch, so the deferred
						// additions below happen in loop order and not in the order the fetches
						// finish. The two final lists must stay index-aligned with the version
						// vectors and action arrays filled later.
						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();

						FetchResult<Boolean> isValidFolder = this._setupUtil.isValidFolder(fh, userIdentity, projectId,
								folderId, (short) 5);
						isValidFolder.errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>() {

							@Override
							public void withResult(Boolean isValidFolder) throws Exception {
								/* if folder not valid, drop project document */
								if (isValidFolder) {
									inOrder.use(new FetchSideEffectOrder.Action() {
										@Override
										public void execute() {
											finalProjDocList.addElement(projDoc);
											finalProjDocIDList.addElement(projDoc.getDocumentID());
										}
									}, fetchResult);
								}

								// Mark the slot used even when the folder is invalid and nothing
								// was added; otherwise later documents' queued additions could not
								// run.
								inOrder.markUsed();
							}
						});
					} else // non-folder
					{
						/* no folder: if the project is not valid, drop project document */

						final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();

						FetchResult<Boolean> isValidProject = this._setupUtil.isValidProject(fh, userIdentity,
								projectId, (short) 5);
						isValidProject.errorsBubbleTo(fetchResult).consume(new FetchConsumer<Boolean>() {

							@Override
							public void withResult(Boolean isValidProject) throws Exception {
								if (isValidProject) {
									inOrder.use(new FetchSideEffectOrder.Action() {
										@Override
										public void execute() {
											finalProjDocList.addElement(projDoc);
											finalProjDocIDList.addElement(projDoc.getDocumentID());
										}
									}, fetchResult);
								}
								// Mark the slot used whether or not the project is valid, so later
								// slots are not blocked.
								inOrder.markUsed();
							}
						});
					}
				}
			}

			// Runs every queued folder and project check in one batch and then the consumers
			// above. Errors from any check were routed to fetchResult and surface here. After this
			// call the final lists hold only the documents that passed, in their original order.
			fh.loadAllAndGet(fetchResult);

			/* validation completed. Proceed with updating the versions */
			if (finalProjDocList.size() > 0) {
				lFromVersions = new Vector<String>();
				lFromVersions.setSize(finalProjDocList.size());
				lFromVersionsIndexAction = new int[finalProjDocList.size()];

				lLatestVersions = new Vector<DocVersion>();
				lLatestVersions.setSize(finalProjDocList.size());
				lLatestVersionsIndexAction = new int[finalProjDocList.size()];

				Vector<ProjectDoc> lProjDocList = new Vector<ProjectDoc>();
				/* Now, iterating through the validated doc lists and proceeding
				 * with the addition to the project
				 */

				Vector<String> finalDocIDList = new Vector<String>();
				for (int i = 0; i < finalProjDocList.size(); i++) {
					// Each document's old version is recorded at the same index as its latest
					// version, so the index phase can pair them.
					ProjectDoc element = finalProjDocList.elementAt(i);
					finalDocIDList.addElement(element.getDocumentID());

					lFromVersions.setElementAt(element.getVersionID(), i);
					// Code 4 means the old version is removed from the index outright, unless the
					// check after the commit finds it still used by a project document and
					// switches it to 2.
					lFromVersionsIndexAction[i] = 4;

					// Starts at 1 and switches to 2 below when the latest version is already
					// referenced by some project document.
					lLatestVersionsIndexAction[i] = 1;
					DocumentDB docDB = new DocumentDB();

					DocVersion version = new DocVersion();
					docDB.loadLatestVersion(this._setupUtil.getWebCenterContext(), element.getDocumentID(), version);
					// to update the search index
					lLatestVersions.setElementAt(version, i);

					lProjDocMgrDB.loadByDocVersionId(this._setupUtil.getWebCenterContext(), version.getObjectID(),
							lProjDocList);

					if (lProjDocList.size() > 0) {
						lLatestVersionsIndexAction[i] = 2;
						// The list is reused across iterations, so it must be emptied or the next
						// size check would see stale rows.
						lProjDocList.removeAllElements();
					}
				}

				ProjectMgrDB pmDB = new ProjectMgrDB();
				results = pmDB.updateProjectDocsToLatest(this._setupUtil.getWebCenterContext(), projectId,
						finalDocIDList);

				// The version update is committed before any tasks start, so the tasks see the new
				// versions. A failure after this point still triggers a rollback, but that
				// rollback cannot undo this commit.
				this._setupUtil.getWebCenterContext().getConnection().commit();

				for (UpdateResult updateResult : results) {
					String newVersionID = updateResult.getToVersionId();
					for (DocVersion docVersion : lLatestVersions) {
						// Ids are compared case-insensitively. A latest version with no matching
						// result starts no task.
						if (docVersion.getObjectID().equalsIgnoreCase(newVersionID)) {
							projectTaskMgr.startTaskOnDocumentUpload(this._setupUtil.getWebCenterContext(), newVersionID,
									docVersion.getDocTypeID(), projectId, new Operator(docVersion.getAuthorID()),
									false);
						}
					}
				}
			}

			/*
			 * Find out if the projects had a version of the document outside of
			 * the project, too. If that is the case, we would need to update
			 * the index file.
			 */

			Vector<ProjectDoc> lProjDocList = new Vector<ProjectDoc>();
			// lFromVersions is null when no document passed validation. In that case this block
			// and the index phase are skipped, and an empty result vector is returned.
			if (lFromVersions != null && lFromVersions.size() > 0) {
				for (int i = 0; i < lFromVersions.size(); i++) {
					lProjDocMgrDB.loadByDocVersionId(this._setupUtil.getWebCenterContext(), lFromVersions.get(i),
							lProjDocList);
					if (lProjDocList.size() > 0) {
						lFromVersionsIndexAction[i] = 2;
						lProjDocList.removeAllElements();
					}
				}
				this._projectDB.updateModifiedDate(this._setupUtil.getWebCenterContext(), projectId);
			}

		}

		catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;

			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex.getMessage());

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}

		catch (Exception ex) {
			doRollback = true;

			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", ex.getMessage());

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		finally {
			if (doRollback) {
				try {
					this._setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception re) {
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", re.getMessage());
				}
			}

			this._setupUtil.releaseConnections();
		}

		/*
		 * Now that the transaction has been committed, let's take care of the
		 * index modifications.
		 */

		try {
			this._setupUtil.setupWebCenterContext();
			if ((lFromVersions != null) && (lFromVersions.size() > 0)) {
				for (int i = 0; i < lFromVersions.size(); i++) {
					/*
					 * Unconditional removal from index.
					 */
					if (lFromVersionsIndexAction[i] == 4)
						indexModifier.deleteDocVersionByIDAndDocumentId(this._setupUtil.getWebCenterContext(),
								finalProjDocIDList.get(i), lFromVersions.get(i));

					/*
					 * Conditional (non-removal) operation on index.
					 */
					else {
						indexModifier.updateDocVersionByIDAndDocumentId(this._setupUtil.getWebCenterContext(),
								finalProjDocIDList.get(i), lFromVersions.get(i), 2);
					}

					indexModifier.updateDocVersionByIDAndDocumentId(this._setupUtil.getWebCenterContext(),
							finalProjDocIDList.get(i), lLatestVersions.get(i).getObjectID(),
							lLatestVersionsIndexAction[i]);
				}

				// Reached only when at least one document was processed.
				indexModifier.updateProject(this._setupUtil.getWebCenterContext(), projectId, false, false);
			}
		} catch (Exception e) {
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateProjectDocToVersion", e.getMessage());
		} finally {
			this._setupUtil.releaseConnections();
		}

		return results;
	}

	/**
	 * To be called after a document check-in. This will execute the following
	 * actions:
	 * <ul>
	 * <li>if the project document is assigned to a folder, then copy the new
	 * document version to the designated folder.</li>
	 * <li>start the tasks triggered by the document upload.</li>
	 * </ul>
	 * 
	 * @param userIdentity
	 *            The unique user identifier.
	 * @param projectId
	 *            The project id within which the check-in takes place.
	 * @param documentID
	 *            The document id.
	 * @param newVersionID
	 *            The id of the newly checked-in version.
	 * @throws WebCenterRemoteException
	 */
	public void postProcessCheckinActions(String userIdentity, String projectId, String documentID, String newVersionID)
			throws WebCenterRemoteException {

		if ((null == userIdentity) || (0 == userIdentity.length()))
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		// Ids here are checked with IdGenerator's format rule, not by length alone.
		if (!IdGenerator.isIDFormat(projectId))
			throw new InvalidRemoteParameterException("Invalid project id parameter");
		if (!IdGenerator.isIDFormat(documentID))
			throw new InvalidRemoteParameterException("Invalid document id parameter");
		if (!IdGenerator.isIDFormat(newVersionID))
			throw new InvalidRemoteParameterException("Invalid version id parameter");

		ProjectDoc lProjectDoc = new ProjectDoc();
		ProjectDocDB lProjectDocDB = new ProjectDocDB();
		DocVersionDB docVersionDB = new DocVersionDB();

		// No explicit transaction is used here, and setup failures are handled by the same catch
		// blocks as the main work.
		try {
			this._setupUtil.setupWebCenterContext();

			// Tasks started below run as the authenticated caller, not as the version's author.
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			Operator operator = new Operator(aco);

			lProjectDocDB.load(this._setupUtil.getWebCenterContext(), projectId, documentID, lProjectDoc);
			DocVersion newDocVersion = new DocVersion();
			docVersionDB.load(this._setupUtil.getWebCenterContext(), newVersionID, newDocVersion);

			String folderId = lProjectDoc.getFolderID();
			// Only a null folder id skips the copy.
			if (folderId != null) {
				// Upload the document to the designated folder of the project.

				DocumentDB documentDB = new DocumentDB();
				Document document = new Document();

				documentDB.load(this._setupUtil.getWebCenterContext(), documentID, document);

				ProjectMgrDB pmDB = new ProjectMgrDB();
				pmDB.copyDocumentToDestinationUNC(this._setupUtil.getWebCenterContext(), folderId, projectId,
						newDocVersion, document.getName());
			}

			// Execute post check-in tasks

			projectTaskMgr.startTaskOnDocumentUpload(this._setupUtil.getWebCenterContext(), newVersionID,
					newDocVersion.getDocTypeID(), projectId, operator, false);

		}

		catch (WebCenterRemoteException e) {
			// Remote exceptions pass through unchanged. Anything else, including failures after
			// setup, is reported as a connection failure.
			throw e;
		}

		catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} finally {

			// A release failure is logged rather than thrown, so it cannot replace an exception
			// already propagating.
			try {
				this._setupUtil.releaseConnections();
			} catch (Exception e) {
				_logger.log(Level.SEVERE, "error when closing connectoins", e);
			}

		}
	}

	/**
	 * Returns a list of available <code>PerspectiveName</code> objects that are
	 * supported by the doc type plugin.
	 * 
	 * @param userIdentity
	 *            The unique user identifier.
	 * @param docTypeId
	 *            the doc type ID.
	 * @return A list of supported <code>PerspectiveName</code> objects.
	 */
	public Vector<PerspectiveName> getDocTypePerspectiveList(String userIdentity, String docTypeId)
			throws WebCenterRemoteException {
		// Unlike the other methods, the user identity check is delegated to UserIdUtils.
		UserIdUtils.userIdCheck(userIdentity);
		if (null == docTypeId || 16 != docTypeId.length())
			throw new InvalidRemoteParameterException("Invalid doc type id parameter");

		Vector<PerspectiveName> list = new Vector<PerspectiveName>(5, 5);

		try {
			this._setupUtil.setupWebCenterContext();
		} catch (SQLException e) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		try {

			DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeId);
			// An unknown doc type yields an empty list rather than an error.
			if (null != plugin)
				plugin.getPerspectiveList(list);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}

		return list;
	}

	/**
	 * Returns the list of 'MyCheckout' objects identifiers.
	 * 
	 * @param userIdentity
	 *            The unique user identifier.
	 * @param userId
	 *            the user ID whose checkouts are to be searched for.
	 * @return list of checkout identifiers.
	 * @exception InvalidRemoteParameterException
	 * @exception WebCenterRemoteException
	 */
	public Vector<String> getMyCheckoutsIdList(String userIdentity, String userId) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length()))
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		if ((null == userId) || (16 != userId.length()))
			throw new InvalidRemoteParameterException("Invalid user id parameter");

		Vector<String> list = new Vector<String>(5, 5);

		try {
			this._setupUtil.setupWebCenterContext();

			// Validation failures release connections here, because the later try's finally does
			// not cover this block.
			this._setupUtil.validateUserDetails(userIdentity, userId);

		} catch (WebCenterRemoteException e) {
			this._setupUtil.releaseConnections();
			throw e;
		} catch (SQLException e) {
			this._setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
		}

		DocumentMgrDB dmDB = new DocumentMgrDB();

		try {
			String id = userId;
			if ((null == id) || (16 != id.length())) {
				AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
				id = aco.getUserId();
			}

			// Checkout ids are appended to list in place.
			dmDB.getMyCheckoutsIdList(this._setupUtil.getWebCenterContext(), id, list);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			this._setupUtil.releaseConnections();
		}

		return list;
	}

    public Vector<DocVersionCheckoutView> getMyCheckoutsDocList(String userIdentity, String userId)
    throws WebCenterRemoteException
    {
        // Identity must be non-empty; ids are accepted only at exactly 16 characters, so a 15 or
        // 17 character id is rejected before any connection is opened.
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == userId || 16 != userId.length())
            throw new InvalidRemoteParameterException("Invalid user id parameter");

        // Initialize the object.
        Vector<DocVersionCheckoutView> list = new Vector<DocVersionCheckoutView>(5,5);

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateUserDetails(userIdentity, userId);
        }
        catch (WebCenterRemoteException e) {
            // The finally below only covers the loading step, so setup and validation failures
            // release connections here.
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (SQLException e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }

        DocumentMgrDB dmDB = new DocumentMgrDB();

        // Load the checked out documents of the user.
        try {
            String id = userId;
            if (null == id || 16 != id.length())
            {
                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                id = aco.getUserId();
            }
            dmDB.getMyCheckoutsDocList(_setupUtil.getWebCenterContext(), id, list);
        }
        catch (IllegalArgumentException e) {
            // IllegalArgumentException gets its own tag; it must stay before the general Exception
            // catch to be reached.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            // Connections are released whether loading succeeds or fails.
            _setupUtil.releaseConnections();
        }
        return list;
    }


   public Vector<DocVersionCheckoutView> getCheckoutsDocList( String userIdentity, Vector<Criteria> filterList)
   throws WebCenterRemoteException
   {
       if (null == userIdentity || 0 == userIdentity.length())
           throw new InvalidRemoteParameterException("Invalid user Identity parameter");

       // Initialize the object.
       Vector<DocVersionCheckoutView> list = new Vector<DocVersionCheckoutView>(5,5);

       // Initialize the Webcenter context.
       try {
           // Set Context
           _setupUtil.setupWebCenterContext();
           // Validate user
           _setupUtil.validateUser(userIdentity, (short) 5, (short) 1);
       }
       catch (WebCenterRemoteException e) {
           _setupUtil.releaseConnections();
           throw e;
       }
       catch (SQLException e) {
           _setupUtil.releaseConnections();
           throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
       }


       DocumentMgrDB dmDB = new DocumentMgrDB();

       // Load the checked out documents matching the filter.
       try {
    	      // filterList is passed through unchecked; any handling of null or empty filters is
    	      // left to the call.
    	      dmDB.getCheckoutsDocList(_setupUtil.getWebCenterContext(), list, filterList);
       }
       catch (IllegalArgumentException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
       }
       catch (Exception e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
       }
       finally {
           _setupUtil.releaseConnections();
       }
       return list;
   }


    @Override
    public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String docId, String versionId)
            throws WebCenterRemoteException {
        return loadAttributeViewByCategory(userIdentity, docId, versionId, null);
    }

    public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String
    docId, String versionId, Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");

               // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);

        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            // Every failure other than WebCenterRemoteException during setup or validation is
            // reported as a connection failure.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }

        // Connections from validation are not released here on success; the call below reuses that
        // context and releases them in its finally.
        return loadAttributeViewByCategoryImpl(docId, versionId, filterList);
    }
    
    /**
     * loadAttributeByAttributeIDs for local callers: no identity or access check.
     */
    public Vector<AttributeValueView> loadAttributeByAttributeIDsLocal(String versionId, Collection<String> attrIDs) throws WebCenterRemoteException
    {
        if (!IdGenerator.isIDFormat(versionId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid doc version ID parameter");
        try
        {
            _setupUtil.setupWebCenterContext();
            Hashtable<String, BaseAttrValue> attributeValues = new DocVerAttrValueDB().findDocVersionAttributeByAttIDs(_setupUtil.getWebCenterContext(), versionId, attrIDs);
            return BackEndAttributeUtil.convertValuesToList(attributeValues, attrIDs);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Failed to load the attributes of doc version " + versionId + ": " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Failed to load the attributes of doc version " + versionId + ": " + e.getMessage(), e);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * {@inheritDoc}
     */   
    public Vector<AttributeValueView> loadAttributeByAttributeIDs(String userIdentity,String versionId, Collection<String> attrIDs ) throws WebCenterRemoteException
    {

    	
    	if (null == userIdentity || 0 == userIdentity.length())
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");

        // The version id is checked with IdGenerator.isIDFormat here, not with the 16 character
        // length test used by the other methods.
        if (!IdGenerator.isIDFormat(versionId))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid doc version ID parameter");

   	 try
   	 {
   		_setupUtil.setupWebCenterContext();
   		// Validate user, user needs read access on the doc
   		_setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);

   		DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();   		
   		Hashtable<String, BaseAttrValue> attributeValues = docVerAttrValueDB.findDocVersionAttributeByAttIDs(_setupUtil.getWebCenterContext(),versionId,attrIDs);
   		return BackEndAttributeUtil.convertValuesToList(attributeValues, attrIDs);
   		} catch (WebCenterRemoteException e)
        {
        	      // Validation failures are logged as SEVERE too, then rethrown unchanged.
        	      _logger.log(Level.SEVERE, "Failed to load the attributes of doc version " + versionId + ": " + e.getMessage(),e);
        	      throw e;  
        }
          catch (Exception e) {  
        	  _logger.log(Level.SEVERE, "Failed to load the attributes of doc version " + versionId + ": " + e.getMessage(),e);
        	  // Any other exception, including ones from the conversion, is reported as a
        	  // connection failure.
        	  throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
          }
          finally {
              // Runs on every path, including the return above.
              _setupUtil.releaseConnections();
          }

	
    }

    /**
     * Checks only the ids; no user validation or context setup happens before the shared
     * implementation runs.
     */
    public Vector<AttributeValueView> loadAttributeViewByCategoryLocal(String docId, String versionId, Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        return loadAttributeViewByCategoryImpl( docId, versionId,  filterList);        
    }

    /**
     * The attribute views of a document version, by category, read with the caller's context.
     */
    public Vector<AttributeValueView> loadAttributeViewByCategoryLocal(AppContext ctx, String docId, String versionId) throws Exception
    {
        Vector<AttributeValueView> list = new Vector<AttributeValueView>();
        _docVersionDB.loadAttributeViewByCategory(ctx, docId, versionId, list, null);
        return list;
    }

    /**
     * Relies on the WebCenter context already set up by the caller. Connections are always
     * released on the way out, whether it returns or throws.
     */
    private Vector<AttributeValueView> loadAttributeViewByCategoryImpl(String docId, String versionId,
            Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {    	
        Vector<AttributeValueView> list = new Vector<AttributeValueView>();

        try {
            // Fills list in place; an empty vector is returned when nothing is loaded.
            _docVersionDB.loadAttributeViewByCategory(_setupUtil.getWebCenterContext(),docId,versionId,list, filterList);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            // SQL failures keep their own tag, separate from the generic unknown exception below.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;       
    
    }    


    public Vector loadDocumentTemplateAttributeViewByCategory(String userIdentity, String projectId,
                                                                   String docId, String versionId, Vector<Criteria> filterList) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == projectId || 16 != projectId.length())
            throw new InvalidRemoteParameterException("Invalid project id parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");

        Vector list = new Vector();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            // Get "document template" project id
            Project project = new Project();
            _projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);

            String docTemplateProjectId = project.getDocTemplateLibraryID();
            // The library reference must be exactly 16 characters; a null or shorter id means the
            // project has none.
            if (null == docTemplateProjectId || 16 != docTemplateProjectId.length())
            {
                // Either catch below releases the connections before this leaves the method.
                throw new InvalidRemoteParameterException("Project does not have a document template library reference");
            }

            ProjectDocDB projectDocDB = new ProjectDocDB();
            // Only the boolean result matters; the loaded ProjectDoc is discarded. The version
            // must belong to the library, but docId itself is not matched against it.
            if (!projectDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), docTemplateProjectId, versionId, new ProjectDoc()))
            	throw new InvalidRemoteParameterException("Referred document version not found in the document template library");
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
        	_setupUtil.releaseConnections();
        	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }

        try
        {
            _docVersionDB.loadAttributeViewByCategory(_setupUtil.getWebCenterContext(), docId, versionId, list, filterList);
        }
        catch (IllegalArgumentException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    public Vector<DocVerAttrValue> loadAttributeByCategory(String userIdentity, String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);

        }
        catch (WebCenterRemoteException e) {
            throw e;
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        // The finally above has already released the validation connections; the call below sets
        // up its own context and releases it again.
        return loadAttributeByCategoryImpl(docId, versionId);
    }

    /**
     * Local variant: no user validation, only the id checks; the implementation sets up its own
     * context.
     */
    public Vector<DocVerAttrValue> loadAttributeByCategoryLocal(String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        return loadAttributeByCategoryImpl(docId, versionId);
    }
    
    private Vector<DocVerAttrValue> loadAttributeByCategoryImpl(String docId, String versionId) throws WebCenterRemoteException
    {
        Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        try {
            // The returned vector replaces the empty one created above.
            list = _docVersionDB.loadAttributeByCategory(_setupUtil.getWebCenterContext(), docId, versionId);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */

    public Vector<DocVerAttrValue> loadAttributeValues(String userIdentity, String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();
        list.removeAllElements();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        try {
            // Fills list in place; the caller gets an empty vector when the version has no values.
            _docVersionDB.loadAttributeValues(_setupUtil.getWebCenterContext(), docId, versionId, list);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    /**
     * {@inheritDoc}
     */

    public Vector<DocVerAttrValue> loadAttributeValuesLocal(String docId, String versionId) throws
            WebCenterRemoteException
    {
        if (null == docId || 16 != docId.length())
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        if (null == versionId || 16 != versionId.length())
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();
        list.removeAllElements();

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
        }
        catch (WebCenterRemoteException e) {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        try {
            _docVersionDB.loadAttributeValues(_setupUtil.getWebCenterContext(), docId, versionId, list);
        }
        catch (IllegalArgumentException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        catch (java.sql.SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

   /**
    * {@inheritDoc}
    */
   public Vector<DocVerAttrValue> loadDocumentTemplateAttributeValues(String userIdentity, String projectId,
                                                              String docId, String versionId) throws
           WebCenterRemoteException
   {
       if (null == userIdentity || 0 == userIdentity.length())
           throw new InvalidRemoteParameterException("Invalid user Identity parameter");
       if (null == projectId || 16 != projectId.length())
           throw new InvalidRemoteParameterException("Invalid project id parameter");
       if (null == docId || 16 != docId.length())
           throw new InvalidRemoteParameterException("Invalid document id parameter");
       if (null == versionId || 16 != versionId.length())
           throw new InvalidRemoteParameterException("Invalid version id parameter");
       Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();

       // Initialize the Webcenter context.
       try {
           // Set Context
           _setupUtil.setupWebCenterContext();
           // Validate user
           _setupUtil.validateProject(userIdentity, projectId, (short) 1);
           // Get "document template" project id
           Project project = new Project();
           _projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);

           String docTemplateProjectId = project.getDocTemplateLibraryID();
           // Same rule as the template view method, but the format is checked with
           // IdGenerator.isIDFormat instead of a length test.
           if (!IdGenerator.isIDFormat(docTemplateProjectId))
           {
              throw new InvalidRemoteParameterException("Project does not have a document template library reference");
           }

           ProjectDocDB projectDocDB = new ProjectDocDB();
           // Only the returned boolean is used; the ProjectDoc filled here is thrown away.
           if (!projectDocDB.loadByProjectIdAndVersionId(_setupUtil.getWebCenterContext(), docTemplateProjectId, versionId, new ProjectDoc()))
           	throw new InvalidRemoteParameterException("Referred document version not found in the document template library");

       }
       catch (WebCenterRemoteException e) {
           _setupUtil.releaseConnections();
           throw e;
       }
       catch (Exception e) {
           _setupUtil.releaseConnections();
           throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
       }

       try {
           _docVersionDB.loadAttributeValues(_setupUtil.getWebCenterContext(), docId, versionId, list);
       }
       catch (IllegalArgumentException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
       }
       catch (java.sql.SQLException e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
       }
       catch (Exception e) {
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
       }
       finally {
           _setupUtil.releaseConnections();
       }
       return list;
   }

    /**
     * {@inheritDoc}
     */
    public void changeDocCategory( String userIdentity, String versionID, String newCategoryID )
        throws WebCenterRemoteException
    {
        // Both upload flags false means access right 3 is required, with no fallback to right 5.
        this.changeDocCategory(userIdentity, versionID, newCategoryID, false, false);
    }
    
    /**
     * {@inheritDoc}
     */
    public void changeDocCategory( String userIdentity, String versionID, String newCategoryID, 
    		boolean uploadNewDocumentAction, boolean uploadNewVersionAction )
        throws WebCenterRemoteException
    {
        if (null == userIdentity || 0 == userIdentity.length())
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        if( null == versionID || 16 != versionID.length() )
            throw new InvalidRemoteParameterException("Invalid version id parameter");

        //Get the operator's details
        Operator operator = new Operator("00001_0000000001"); //By default
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

        if( null != aco )
            operator = new Operator(aco);

        // Initialize the Webcenter context.
        try {
            // Set Context
            _setupUtil.setupWebCenterContext();
            // Validate user
            if(uploadNewDocumentAction) {
            	_setupUtil.validateDocVersionCombined(userIdentity, versionID, (short) 2);
            } else {
            	_setupUtil.validateDocVersionCombined(userIdentity, versionID, (short) 3);
            }
        }
        catch (WebCenterRemoteException e) {
            // This inner try is needed because an exception thrown from a catch block is not
            // caught by its sibling catch blocks. The rethrow of e below and any failure of the
            // second check would otherwise leave without releasing connections.
            try{
            	// For the upload of a new version, validate again with another access right;
            	// otherwise rethrow the validation failure
            	if(uploadNewVersionAction) {
            		_setupUtil.validateDocVersionCombined(userIdentity, versionID, (short) 5);
            	} else {
            		throw e;
            	}
            } catch(WebCenterRemoteException we) {
            	_setupUtil.releaseConnections();
                throw we;
            } catch (Exception ex) {
               _setupUtil.releaseConnections();
               throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
            }
        }
        catch (Exception e) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
        }// End test users valid right
        
        // On success the connections set up above are still held when this is called; only the
        // failure paths above release them.
        changeDocCategoryImpl(operator, versionID, newCategoryID, uploadNewDocumentAction, uploadNewVersionAction);
    }

    /**
     * {@inheritDoc}
     */
    public void changeDocCategoryLocal(Operator operator, String versionID, String newCategoryID,
    		boolean uploadNewDocumentAction, boolean uploadNewVersionAction)
        throws WebCenterRemoteException
    {
    	// No parameter check, context setup or access check is done here; the caller supplies the
    	// operator and must have validated the request.
    	changeDocCategoryImpl(operator, versionID, newCategoryID, uploadNewDocumentAction, uploadNewVersionAction);
    }

	private void changeDocCategoryImpl(Operator operator, String versionID, String newCategoryID, boolean uploadNewDocumentAction, boolean uploadNewVersionAction) {
		boolean doRollback = true;
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			ctx.getConnection().setAutoCommit(false);
			_docVersionMgrDB.changeDocVersionCategory(ctx, versionID, newCategoryID);
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();
			docVersionDB.load(ctx, versionID, docVersion);
			DocumentDB documentdb = new DocumentDB();
			Document doc = new Document();
			documentdb.load(ctx, docVersion.getDocumentID(), doc);
			Category category = new Category();
			if (IdGenerator.isIDFormat(newCategoryID)) {
				CategoryDB categoryDB = new CategoryDB();
				categoryDB.load(ctx, newCategoryID, category); //get the category details for the event
			}
			//just to sync the content if the document is actually used in some project(s)
			if (!uploadNewDocumentAction && !uploadNewVersionAction) { //avoid unnecessary checking
				List<Project> projects = getProjectsWhereDocIsLinkedIn(_setupUtil.getWebCenterContext(), doc);
				if (CollectionUtils.checkForValue(projects)) {
					for (Project project : projects) {
						eventBus.submitEvent(new DocumentAttributeCategoryChangedEvent(_setupUtil.getWebCenterContext(), operator, project.getObjectID(), doc, versionID, category));
					}
				}
			}
			ctx.getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SecurityException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "changeDocCategory", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "changeDocCategory", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "changeDocCategory", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "changeDocCategory", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}

		// update the lucene index with a new transaction
		try {
			_setupUtil.setupWebCenterContext();
			indexModifier.updateProjectDocsByDocVersionId(_setupUtil.getWebCenterContext(), versionID, 2);
		} catch (Exception e) {
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "changeDocCategory", e.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * returns the list of Documents for the requested ids.
	 */
	@Override
	public Vector<Document> loadDocumentList(String userIdentity, Vector<String> docIdList)
			throws WebCenterRemoteException {
		return loadDocumentList(userIdentity, docIdList, false);
	}

	/**
	 * returns the list of Documents for the requested ids.
	 * If checkVisibility is set, only the documents the user may view are returned.
	 */
	@Override
	public Vector<Document> loadDocumentList(String userIdentity, Vector<String> docIdList, boolean checkVisibility)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (null == docIdList) {
			throw new InvalidRemoteParameterException("Invalid document id list parameter");
		}
		Vector<Document> list = new Vector<Document>(docIdList.size());
		Vector<Document> finalList = new Vector<>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) { // means there's a connection problem
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			DocumentMgrDB dmDB = new DocumentMgrDB();
			dmDB.loadListByIds(_setupUtil.getWebCenterContext(), docIdList, list);
			if (checkVisibility) {
				AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
				if (aco == null) {
					return finalList;
				}
				FetchHandler fh = new FetchHandler();
				FetchResult<Void> fetchResult = FetchResult.nop();
				FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
				Vector<Document> finalListf = finalList;
				for (Document doc : list) {
					FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
					_setupUtil.validateDocCombined(fh, userIdentity, doc.getObjectID(), (short) 1)
							.errorsSkip(inOrder).consume(new FetchConsumer<Void>() {
								@Override
								public void withResult(Void item) throws Exception {
									inOrder.add(finalListf, doc, fetchResult);
								}
							});
				}
				fh.loadAllAndGet(fetchResult);
			} else {
				finalList = list;
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return finalList;
	}

	/**
	 * returns the document version attribute values for the requested attribute
	 * and attribute value. attrValue is the value of the
	 * attribute that the DocVersion possesses. Ex. attrID = color
	 * (gets the attrID) and attrValue = Red (gets the value of the attribute).
	 */
	@Override
	public Vector<DocVerAttrValue> loadDocVersionListWithAttrValue(String userIdentity, String attrID, String attrValue,
			boolean checkAllVersions) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (!IdGenerator.isIDFormat(attrID)) {
			throw new InvalidRemoteParameterException("'attrID' parameter cannot be null or empty.");
		}
		Vector<DocVerAttrValue> list = new Vector<>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) { // means there's a connection problem
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
			list = docVerAttrValueDB.loadDocsWithAttValue(_setupUtil.getWebCenterContext(), attrID, attrValue,
					checkAllVersions);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}

	@Override
	public int countDocVersionsWithAttrValue(String userIdentity, String attrID, String attrValue, String excludeID)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (!IdGenerator.isIDFormat(attrID)) {
			throw new InvalidRemoteParameterException("'attrID' parameter cannot be null or empty.");
		}
		int count = 0;
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) { // means there's a connection problem
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
			count = docVerAttrValueDB.countDocsWithAttValue(_setupUtil.getWebCenterContext(), attrID, attrValue,
					excludeID);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return count;
	}

	/**
	 * returns, for each value in attValue, a pair of that value and the list of
	 * Projects that contain DocumentVersions having this value for the attribute
	 * identified by attrID. Ex. attrID = type and a value of pdf gives the
	 * projects holding document versions of type "pdf".
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Vector loadProjectListWithDocVersionWithAttrValue(String userIdentity, String attrID, Vector attValue)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		Vector result = new Vector();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) { // means there's a connection problem
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			if (attValue != null) {
				for (int i = 0; i < attValue.size(); i++) {
					Vector keyValue = new Vector();
					DocVerAttrValueDB _docVerAttrValueDB = new DocVerAttrValueDB();

					String value = (String) attValue.elementAt(i);
					Vector list = new Vector();
					list.removeAllElements();
					list = _docVerAttrValueDB.loadDocsWithAttValue(_setupUtil.getWebCenterContext(), attrID, value,
							true);

					if (list != null) {
						Vector<Project> projectList = new Vector<Project>();

						AppContext ctx = _setupUtil.getWebCenterContext();

						// Load custom project statuses only if necessary
						if (_projectStatusMap == null || _projectStatusMap.isEmpty()) {
							_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
						}

						for (int j = 0; j < list.size(); j++) {
							String docVersionID = ((DocVerAttrValue) list.elementAt(j)).getDocumentVersionID();

							try {
								Vector projects = getDocVersionProjectList(_setupUtil, userIdentity, docVersionID,
										true);

								if (projects != null && projects.size() > 0) {
									for (int k = 0; k < projects.size(); k++) {
										Project project = (Project) projects.elementAt(k);

										if (!"00001_0000000003".equals(project.getStatusID())) {
											projectList.add(project);
										}
									}
								}
							} catch (Exception e) {
								// versions whose projects cannot be loaded are skipped
							}
						}
						keyValue.add(0, value);
						keyValue.add(1, projectList);
					} else {
						keyValue.add(0, value);
						keyValue.add(1, null);
					}
					result.add(keyValue);
				}
			}
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Vector loadDocVersionList(String userIdentity, Vector versionIdList) throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		if (null == versionIdList) {
			throw new InvalidRemoteParameterException("Invalid document version id list parameter");
		}
		Vector list = new Vector();
		list.removeAllElements();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) { // means there's a connection problem
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			_docVersionMgrDB.loadListByIds(_setupUtil.getWebCenterContext(), versionIdList, list);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return list;
	}

	/*
	 * Recreate the Lucene index entry of a document version
	 */
	@Override
	public boolean recreateLucene(String userIdentity, String docversionId) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new InvalidRemoteParameterException("Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, docversionId, (short) 3);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) // means there's a connection problem
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		boolean retval;
		boolean doRollback = false;
		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			ProjectMgrDB pmDB = new ProjectMgrDB();
			retval = pmDB.updateLucene(_setupUtil.getWebCenterContext(), docversionId);
			_setupUtil.getWebCenterContext().getConnection().commit();

			if (retval) {
				docversionId = docversionId.trim();
				DocVersion latestVersion = new DocVersion();
				DocVersionDB docverDB = new DocVersionDB();
				if (!docverDB.load(_setupUtil.getWebCenterContext(), docversionId, latestVersion)) {
					String errMsg = "document being loaded does not exist";
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "recreateLucene", errMsg);
					throw new ObjectDoesNotExistException(errMsg);
				}

				indexModifier.updateDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext(), latestVersion.getDocumentID(),
						latestVersion.getObjectID(), 2);
			}
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "recreateLucene", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "recreateLucene", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "recreateLucene", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
		return true;
	}

	/*
	 * Recreate the thumbnails manually but remote
	 */
	@Override
	public void recreateThumbnail(String userIdentity, String projectId, String docId, String docVersionId)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new InvalidRemoteParameterException("Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 3);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) // means there's a connection problem
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		recreateThumbnailLocal(projectId, docId, docVersionId);
	}

	/*
	 * Recreate the thumbnails manually but locally
	 */
	@Override
	public void recreateThumbnailLocal(String projectId, String docId, String docVersionId)
			throws WebCenterRemoteException {

		boolean doRollback = false;
		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			ProjectMgrDB pmDB = new ProjectMgrDB();
			pmDB.recreateThumbnail(_setupUtil.getWebCenterContext(), projectId, docId, docVersionId);
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "recreateThumbnail", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "recreateThumbnail", ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "recreateThumbnail", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * validates whether an user is allowed to access the Document requested. the
	 * permission fields are described in<br>
	 * <code>SecurityProfiler.RIGHT_....</code>
	 * 
	 * @return true if permission was granted, false otherwise
	 */
	@Override
	public boolean validateDocument(String userIdentity, String docId, short permission)
			throws WebCenterRemoteException {
		boolean res = false;
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocCombined(userIdentity, docId, permission);
			res = true;
		} catch (WebCenterRemoteException ex) {
			res = false;
		} catch (Exception ex) {
			res = false;
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}

	/**
	 * validates whether an user is allowed to access the DocumentVersion requested.
	 * the permission fields are described in<br>
	 * <code>SecurityProfiler.RIGHT_....</code>
	 * 
	 * @return true if permission was granted, false otherwise
	 */
	@Override
	public boolean validateDocumentVersion(String userIdentity, String docVersionId, short permission)
			throws WebCenterRemoteException {
		boolean res = false;
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, permission);
			res = true;
		} catch (WebCenterRemoteException ex) {
			res = false;
		} catch (Exception ex) {
			res = false;
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}

	@Override
	public boolean validateDocumentView(String userId, String docVersionId) throws WebCenterRemoteException {
		boolean res = false;
		try {
			_setupUtil.setupWebCenterContext();
			DocVersion object = new DocVersion();
			_docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionId, object);
			_setupUtil.validateDocView(userId, object.getDocumentID());
			res = true;
		} catch (WebCenterRemoteException ex) {
			res = false;
		} catch (Exception ex) {
			res = false;
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}
   	
	/**
	 * Deletes view files of older versions of a document and keeps the newest nr_versions_to_keep.
	 * A non-empty identity and a successful validateDocCombined are required before anything is
	 * loaded.
	 */
	public boolean cleanUpPreviousViews(String userIdentity, String documentID, int nr_versions_to_keep) throws WebCenterRemoteException
	{
	 	if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
	 	
	 	// Uses its own EjbSetup rather than _setupUtil and, unlike the other methods, calls
	 	// setupEnvironment before setting up the context.
	 	EjbSetup setupUtil = new EjbSetup();
	 	try
	 	{	
	 		setupUtil.setupEnvironment();
	 		setupUtil.setupWebCenterContext();
	 		
	 		setupUtil.validateDocCombined(userIdentity, documentID, (short) 1);
	 		DocVersion docVersion = loadLatestVersion(userIdentity, documentID);
			
	 		short current_version = docVersion.getVersionCounter();
	 		
	 		// Nothing to delete when there are no more versions than are kept, e.g. current
	 		// version 3 with 3 to keep.
	 		if(current_version<=nr_versions_to_keep)
	 		{
	 			return true;
	 		}
	 		
	 		Vector docVersionList = loadVersionList(userIdentity, documentID);
	 		
	 		// An empty version list after the latest version was found reports false, unlike the
	 		// early return above.
	 		if(docVersionList==null||docVersionList.size()==0)
	 		{
	 			return false;
	 		}
	 		
	 		for(int i=0; i<docVersionList.size(); i++)
	 		{
	 			DocVersion tempDocVersion = (DocVersion)docVersionList.elementAt(i);
	 			short version_counter = tempDocVersion.getVersionCounter();
	 			
	 			if(docVersion.getPDFForProofing()==1)
	 				continue;
	 			
	 			// Keeps the newest nr_versions_to_keep versions. With current version 10 and 3 to
	 			// keep, views of versions 1 to 7 are deleted and 8 to 10 stay. With 0 to keep,
	 			// every version up to the current one matches.
	 			if(version_counter<=current_version-nr_versions_to_keep)
	 			{
	 				DocVersionViewMgr.deleteViewFiles(setupUtil.getWebCenterContext(), tempDocVersion.getObjectID());
	 			}
	 			
	 		}
	 	} 
	 	catch(WebCenterRemoteException ex)
	 	{
	 		setupUtil.releaseConnections();
	 		throw ex;
	 	}
	 	catch(Exception ex)
	 	{
	 		setupUtil.releaseConnections();
    		throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex); 
	 	}
	 	finally
	 	{
	 		setupUtil.releaseConnections();
	 	}
	 	
	 	return true;
	}

	/**
	 * Identity and document access are checked first. This try releases connections itself on
	 * failure because the finally of the second try is never reached from here.
	 */
	public Permission loadEffectiveDocUserPermission(String userIdentity, String docID) throws WebCenterRemoteException
	{		
	  	if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
	  	
        try
        { 
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docID, (short) 1); 
        } 
        catch(WebCenterRemoteException ex)
        {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch(Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
		 	
		 	// From here on, the finally releases connections on every path.
		 	Permission perm = null;
		 	
	        try
	        { 
            AccessControlObject aco  = AccessControlMgr.getInstance().authenticate(userIdentity);
	    	if (null==aco)
	    	{
	    		_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "loadEffectiveDocUserPermission", "INVALID_IDENTITY_TAG");
	    		throw new InvalidIdentityRemoteException("Identity tag not valid");
	    	}
			perm = _setupUtil.getDocPermission(aco, docID);
		 	} 
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		 	}
		 	catch (Exception ex) 
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}	
		 	finally
		 	{
		 		_setupUtil.releaseConnections();		 		
		 	}
		 	 	
	
		 
		return perm;
	}

	/**
	 * Same two-stage pattern as loadEffectiveDocUserPermission, but access is validated against a
	 * document version ID.
	 */
	public Permission loadEffectiveDocVersionUserPermission(String userIdentity, String docVersionID) throws WebCenterRemoteException
	{	
		if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
		 	
            try
            { 
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1); 
            } 
            catch(WebCenterRemoteException ex)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch(Exception ex)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
            }
		 		
		 	Permission perm = null;
		 	
		 	try
	        { 
				AccessControlObject aco  = AccessControlMgr.getInstance().authenticate(userIdentity);
		    	if (null==aco)
		    	{
		    		 _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "loadEffectiveDocVersionUserPermission", "INVALID_IDENTITY_TAG");
		    		throw new InvalidIdentityRemoteException("Identity tag not valid");
		    	}
				perm = _setupUtil.getDocVersionPermission(aco, docVersionID);
	    	 	
		    }
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		 	}
		 	catch (Exception ex) 
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}	
		 	finally
			{
		 		_setupUtil.releaseConnections(); 
			}
		 	 	
		return perm;
	}

	/**
	 * Returns the map built by _setupUtil.getDocPermissionsInProjects after the same identity and
	 * access checks as the single-permission loaders.
	 */
	public HashMap<String, Permission> getDocPermissionsInProjects(String userIdentity, String docID) throws WebCenterRemoteException
	{
		if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
	  	
	  	
        try
        { 
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docID, (short) 1); 
        } 
        catch(WebCenterRemoteException ex)
        {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch(Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
		 	
		 	HashMap<String, Permission> permsMap = null;
		 	
	        try
	        { 
            AccessControlObject aco  = AccessControlMgr.getInstance().authenticate(userIdentity);
	    	if (null==aco)
	    	{
	    		_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "loadDocUserProjectPermissionsMap", "INVALID_IDENTITY_TAG");
	    		throw new InvalidIdentityRemoteException("Identity tag not valid");
	    	}
			permsMap = _setupUtil.getDocPermissionsInProjects(aco, docID);
		 	} 
	        catch(WebCenterRemoteException ex)
	        {
	        	throw ex;
	        }
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		 	}
		 	catch (Exception ex) 
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}	
		 	finally
		 	{
		 		_setupUtil.releaseConnections();		 		
		 	}
		 	 	
	
		 
		return permsMap;
	}
		
	/**
	 * Cleanable entry point. age and running are handed to the database cleanups. Only an
	 * SQLException from the context setup is caught here, as a connection failure.
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException 
	{
        try 
        {
            _setupUtil.setupWebCenterContext();
        } 
        catch (SQLException ex) 
        {
           	_setupUtil.releaseConnections();
           	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
		// Every catch sets doRollback, so the finally rolls back only on failure. Connections are
		// released on every path.
		SubTransaction tr = null;
		boolean doRollback = false;
		try 
		{
			tr = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());

			DocumentMgrDB dmDB = new DocumentMgrDB();
			// The version IDs are collected before DocumentMgrDB.cleanup runs, so the lookup sees
			// the documents as they were before that cleanup. The string argument is passed as it
			// stands.
			HashMap<String, Vector<String>> chiliDocsForRemovalMap = dmDB.getDocVersionIDsOfDocumentsThatCleanupRemoves(_setupUtil.getWebCenterContext(), age, 
																															"00001_0000000018");
			DocumentMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			tr.commit();
			
			// The to-do cleanup is skipped once running reads false.
			if (running.get())
			{
				UserToDoMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			}
			tr.commit();
			
			// CHILI assets are removed only after both commits. A failure here sets doRollback
			// after the database cleanup has already been committed.
			if (chiliDocsForRemovalMap != null) 
			{
				Iterator<String> documentIDsIterator = chiliDocsForRemovalMap.keySet().iterator();
				while (documentIDsIterator.hasNext()) 
				{
					String curDocumentID = documentIDsIterator.next();
					CHILIBean.removeChiliDocumentAssetsAndFonts(_setupUtil.getWebCenterContext(), curDocumentID);
					Vector<String> curDocumentListOfVersionIDs = chiliDocsForRemovalMap.get(curDocumentID);
					if (!VectorUtils.isEmptyOrNull(curDocumentListOfVersionIDs)) 
					{
						CHILIBean.removeChiliDocumentVersions(_setupUtil.getWebCenterContext(), curDocumentListOfVersionIDs);
					}
				}
			}
		} catch (WebCenterRemoteException ex) 
		{
			doRollback = true;
			throw ex;
		} catch (IllegalArgumentException ex) 
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) 
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) 
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally 
		{
			if (tr != null && doRollback) 
			{
				try 
				{
					tr.rollback();
				} catch (Exception ex2) 
				{
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "cleanup", ex2.getMessage());

				}
			}
			_setupUtil.releaseConnections();
		}

	}
	
	
 	/**
 	 * Same as the four-argument form with revision linking off.
 	 */
 	public DocVersionView loadDocVersionViewById(String userIdentity, String versionID, boolean filterOnPerm) throws WebCenterRemoteException
	{
 		return loadDocVersionViewById(userIdentity, versionID, filterOnPerm, false);
	}
 	
    public DocVersionView loadDocVersionViewById(String userIdentity, String versionID, boolean filterOnPerm, boolean linkDocVersionAccordingToRevision)  throws WebCenterRemoteException
    {
	 	Vector<String> versionIDs = new Vector<String>();
	 	versionIDs.add(versionID); 

	 	Vector<DocVersionView> result = loadDocVersionViewListByIds(userIdentity, versionIDs, false, filterOnPerm, linkDocVersionAccordingToRevision); 
	 	
	 	// Returns null when the version is missing or filtered out by permission.
	 	if(result.size()==1)
	 	{
	 		return result.get(0);
	 	}
	 	else
	 		return null;
    }   

	public Vector<DocVersionView> loadDocVersionViewListByIds(String userIdentity, Vector<String> versionIDs, boolean orderByName, boolean filterOnPerm, boolean linkDocVersionAccordingToRevision) throws WebCenterRemoteException
	{
	  	if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid user Identity parameter");
	 	}
	  	
	  	// The identity check lives here. The Local variant checks only that versionIDs is
	  	// non-empty, although permission filtering there still uses userIdentity.
	  	return loadDocVersionViewListByIdsLocal(userIdentity, versionIDs, orderByName, filterOnPerm, linkDocVersionAccordingToRevision);
	}
	    
 
	/**
	 * Loads views for the given version IDs, optionally filtered by the user's permissions and
	 * linked by revision. Returns them in request order unless orderByName is set. An empty or
	 * null ID list is rejected before any connection is set up.
	 */
	public Vector<DocVersionView> loadDocVersionViewListByIdsLocal(String userIdentity, Vector<String> versionIDs, boolean orderByName, boolean filterOnPerm, boolean linkDocVersionAccordingToRevision) throws WebCenterRemoteException
	{
		return loadDocVersionViewListByIdsLocal(userIdentity, versionIDs, orderByName, filterOnPerm,
				linkDocVersionAccordingToRevision, linkDocVersionAccordingToRevision, false, null);
	}

	/**
	 * As the five-argument form through ProjectDocMgrDB.loadProjectDocVersionsAccordingToRevisions
	 * with its applyRevisionLogic, addAllVersionsForEmpty and
	 * fillWithVersionsWithDirectlyLinkedProjects, so a version linked into no project (an older
	 * version a reference points at) is loaded too.
	 */
	public Vector<DocVersionView> loadDocVersionViewListByIdsLocal(String userIdentity, Vector<String> versionIDs, boolean orderByName, boolean filterOnPerm, boolean applyRevisionLogic,
			boolean addAllVersionsForEmpty, Set<String> fillWithVersionsWithDirectlyLinkedProjects) throws WebCenterRemoteException
	{
		return loadDocVersionViewListByIdsLocal(userIdentity, versionIDs, orderByName, filterOnPerm, true,
				applyRevisionLogic, addAllVersionsForEmpty, fillWithVersionsWithDirectlyLinkedProjects);
	}

	private Vector<DocVersionView> loadDocVersionViewListByIdsLocal(String userIdentity, Vector<String> versionIDs, boolean orderByName, boolean filterOnPerm, boolean linkDocVersionAccordingToRevision,
			boolean applyRevisionLogic, boolean addAllVersionsForEmpty, Set<String> fillWithVersionsWithDirectlyLinkedProjects) throws WebCenterRemoteException
	{
	 	if(null==versionIDs||versionIDs.size()==0)
	 	{
	 		throw new InvalidRemoteParameterException("Invalid document id parameter");
	 	}
	 	
	 	try 
		 {
		 	_setupUtil.setupWebCenterContext();
		 } 
	 	catch (WebCenterRemoteException ex) 
		 {
		 	_setupUtil.releaseConnections();
		 	throw ex;
		 } 
	 	catch(Exception ex)
		 {
		 	_setupUtil.releaseConnections();
		 	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		 }
	 	
	 	Vector<DocVersionView> versionList = new Vector<DocVersionView>();
	 	Vector<DocVersionView> finalList = null;

	 	try
	 	{
            ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
            // Revision linking switches to a different loader. The same flag is passed on to the
            // permission filter.
            if(linkDocVersionAccordingToRevision){
            	projectDocMgrDB.loadProjectDocVersionsAccordingToRevisions(_setupUtil.getWebCenterContext(), versionIDs, versionList,
            			applyRevisionLogic, addAllVersionsForEmpty, fillWithVersionsWithDirectlyLinkedProjects);
            }
            else{
            	projectDocMgrDB.loadProjectDocVersionViewListByIds(_setupUtil.getWebCenterContext(), versionIDs, versionList);
            }
	        if (filterOnPerm)
	        {
	        	finalList = filterDocVersionView(userIdentity, versionList, linkDocVersionAccordingToRevision);
	        }
	        else
	        {
	        	finalList = versionList;
	        }
	        
	        // restore the order of the requested ids
	        if(finalList != null && finalList.size() > 1 && !orderByName){
	          	// Views are keyed by object ID and rebuilt in the order of versionIDs. Requested
	          	// IDs with no loaded view, including ones dropped by permission filtering, are
	          	// left out, and an ID requested twice yields its view twice. For one element or
	          	// with orderByName set, the loader's order is kept.
	          	Hashtable<String, DocVersionView> lookup = new  Hashtable<String, DocVersionView>();  
	        	for(int i = 0; i < finalList.size(); i++){
	        		DocVersionView doc = finalList.elementAt(i);
	        		lookup.put(doc.getDocVersion().getObjectID(), doc);
	        	}
	        	finalList = new Vector<DocVersionView>();
	        	for(int i = 0; i < versionIDs.size(); i++){
	        		Object o = lookup.get(versionIDs.get(i)); 
	        		if(o != null)
	        			finalList.add((DocVersionView)o);
	        		
	        	}
	        		
	        }
	 	}
	 	catch(IllegalArgumentException ex)
	 	{
	 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	 	}
	 	catch(SQLException ex)
	 	{
	 		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
	 	}
	 	catch (Exception ex) 
		 {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		 }	
	 	finally
	 	{
	 		_setupUtil.releaseConnections();
	 	}
	 	
	 	return finalList;
	}
	    
	   /**
	    * Returns null when the version is missing or filtered out by permission. A single ID is
	    * never reordered.
	    */
	   public DocVersionView loadProjectLastDocVersionViewById(String userIdentity, String versionID,  boolean filterOnPerm)  throws WebCenterRemoteException
	    {
		 	Vector<String> versionIDs = new Vector<String>();
		 	versionIDs.add(versionID); 
	
		 	Vector<DocVersionView> result = loadProjectLastDocVersionViewListByIds(userIdentity, versionIDs, false, filterOnPerm); 
		 	
		 	if(result.size()==1)
		 	{
		 		return result.get(0);
		 	}
		 	else
		 		return null;
	    }   

	    /**
	     * Passes orderByName as true, so no reordering to request order is done.
	     */
	    @SuppressWarnings("unchecked")
		public Vector<DocVersionView> loadProjectLastDocVersionViewListByIds(String userIdentity, Vector<String> versionIDs, boolean filterOnPerm) throws WebCenterRemoteException
		{
			return loadProjectLastDocVersionViewListByIds(userIdentity, versionIDs, true, filterOnPerm);
		}
	    
	    
	    /**
	     * Like loadDocVersionViewListByIds without revision linking, but it checks both the
	     * identity and the ID list itself.
	     */
	    @SuppressWarnings("unchecked")
		public Vector<DocVersionView> loadProjectLastDocVersionViewListByIds(String userIdentity, Vector versionIDs, boolean orderByName, boolean filterOnPerm) throws WebCenterRemoteException
		{
		  	if(null==userIdentity||0==userIdentity.length())
		 	{
		 		throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		 	}
		 	
		 	if(null==versionIDs||versionIDs.size()==0)
		 	{
		 		throw new InvalidRemoteParameterException("Invalid document id parameter");
		 	}
		 	
		 	Vector<DocVersionView> versionList = new Vector<DocVersionView>();
		 	Vector<DocVersionView> finalList = null;
		 	try
		 	{
		 		_setupUtil.setupWebCenterContext();
		 	}
		 	catch(Exception ex)
		 	{
		 		_setupUtil.releaseConnections();
		 		throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		 	}
		 	
		 	try
		 	{
                ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
                projectDocMgrDB.loadProjectDocVersionViewListByIds(_setupUtil.getWebCenterContext(), versionIDs, versionList);
		        if (filterOnPerm)
		        {
		        	finalList = filterDocVersionView(userIdentity, versionList, false);
		        }
		        else
		        {
		        	finalList = versionList;
		        }
		        
		        // restore the order of the requested ids
		        if(finalList != null && finalList.size() > 1 && !orderByName){
		        	// Same reordering as in loadDocVersionViewListByIdsLocal: the order of
		        	// versionIDs wins, and unmatched IDs are dropped.
		        	Hashtable  lookup = new  Hashtable();  
	        		for(int i = 0; i < finalList.size(); i++){
	        			DocVersionView doc = finalList.elementAt(i);
	        			lookup.put(doc.getDocVersion().getObjectID(), doc);
	        		}
	        		finalList = new Vector();
	        		
	        		for(int i = 0; i < versionIDs.size(); i++){
	        			Object o = lookup.get((String)versionIDs.get(i)); 
	        			if(o != null)
	        				finalList.add((DocVersionView)o);
	        			
	        		}
		        }
		        
		 	}
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		 	}
		 	catch (Exception ex) 
			{
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}	
		 	finally
		 	{
		 		_setupUtil.releaseConnections();
		 	}
		 	
		 	return finalList;
		}

	// Returns the versions the user may see, each with its permission set. A null or empty list
	// gives an empty Vector.
	private Vector<DocVersionView> filterDocVersionView(String userIdentity,
			Vector<DocVersionView> versionList,
			final boolean includeDocumentsWithoutLinkedProjects)
			throws SQLException, Exception {
		final FetchHandler fh = new FetchHandler();

		final FetchResult<Void> fetchResult = FetchResult.nop();
		final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

		final Vector<DocVersionView> finalList = new Vector<DocVersionView>();
		if (versionList != null && versionList.size() > 0) {
			final AccessControlObject aco = AccessControlMgr.getInstance()
					.authenticate(userIdentity);

			for (int i = 0; i < versionList.size(); i++) {
				final DocVersionView docVerView = versionList.get(i);
				final Vector<Project> projectList = docVerView.getProjectList();
				// Cleared first so no earlier permission survives. Each successful project check
				// below overwrites it, so the view ends with the permission from whichever check
				// resolved last.
				docVerView.setPerm(null);

				List<FetchResult<Void>> permissionFetchingProjectsDone = new ArrayList<>();
				for (int ind = projectList.size() - 1; ind >= 0; ind--) {
					final Project project = projectList.get(ind);

					final Folder folder;
					if (project.getFolderList() != null
							&& project.getFolderList().size() > 0)
						folder = project.getFolderList().elementAt(0);
					else
						folder = null;

					// Each per-project result resolves on both success and error, so the fh.all
					// below always completes. Errors thrown inside the consumers bubble to
					// fetchResult.
					final FetchResult<Void> permissionCheckFetchDone = new FetchResult<Void>()
							.errorsBubbleTo(fetchResult);
					permissionFetchingProjectsDone.add(permissionCheckFetchDone);

					// The folder-level check is used only when the project's first folder has an
					// ID-format object ID. Otherwise the check falls back to the whole project.
					if (folder != null
							&& IdGenerator.isIDFormat(folder.getObjectID())) {
						_setupUtil
								.validateFolder(fh, userIdentity,
										project.getObjectID(),
										folder.getObjectID(),
										(short) 1)
								.consume(new FetchConsumer<Void>() {
									@Override
									public void withResult(Void item)
											throws Exception {
										docVerView.setPerm(project.getObjectID(), _setupUtil
												.getFolderPermission(aco,
														project.getObjectID(),
														folder.getObjectID()));

										permissionCheckFetchDone
												.resolve((Void) null);
									}
								}).errorsHandle(new FetchErrorHandler() {
									@Override
									public void handleError(Exception e) {
										// A project that fails validation is removed from the
										// view's own project list, so the returned views list only
										// the projects the user passed.
										projectList.remove(project);
										permissionCheckFetchDone
												.resolve((Void) null);
									}
								});
					} else {
						_setupUtil
								.validateProject(fh, userIdentity,
										project.getObjectID(),
										(short) 1)
								.consume(new FetchConsumer<Void>() {
									@Override
									public void withResult(Void item)
											throws Exception {
										docVerView.setPerm(project.getObjectID(), _setupUtil
												.getProjectPermission(aco,
														project.getObjectID()));
										permissionCheckFetchDone
												.resolve((Void) null);
									}
								}).errorsHandle(new FetchErrorHandler() {
									@Override
									public void handleError(Exception e) {
										projectList.remove(project);
										permissionCheckFetchDone
												.resolve((Void) null);
									}
								});
					}

				}

				// The slot is taken before any check resolves, so finalList keeps the order of
				// versionList however the checks complete. Every branch below either adds to the
				// slot, skips it on error or marks it used, so a dropped document still releases
				// its slot.
				final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();

				fh.all(permissionFetchingProjectsDone)
						.errorsBubbleTo(fetchResult)
						.consume(new FetchConsumer<List<Void>>() {
							@Override
							public void withResult(List<Void> item)
									throws Exception {
								// A document is kept if any linked project passed. A document with
								// no passing project is kept only when
								// includeDocumentsWithoutLinkedProjects is set and its version
								// passes its own check.
								if (projectList.size() > 0) {
									inOrder.add(finalList, docVerView,
											fetchResult);
								} else if (includeDocumentsWithoutLinkedProjects) {
									_setupUtil
											.validateDocVersionCombined(
													fh,
													userIdentity,
													docVerView
															.getDocVersion()
															.getObjectID(),
													(short) 1)
											.errorsSkip(inOrder)
											.consume(
													new FetchConsumer<Void>() {
														@Override
														public void withResult(
																Void item)
																throws Exception {

															docVerView
																	.setPerm(_setupUtil
																			.getDocVersionPermission(
																					aco,
																					docVerView
																							.getDocVersion()
																							.getObjectID()));

															inOrder.add(
																	finalList,
																	docVerView,
																	fetchResult);
														}
													});
								} else {
									inOrder.markUsed();
								}
							}
						});
			}
		}

		// Drives every queued check to completion against fetchResult before finalList is
		// returned.
		fh.loadAllAndGet(fetchResult);

		return finalList;
	}

	/**
	 * 
	 * @param userIdentity
	 *            ID of the user requesting the doc
	 * @param projectId
	 *            ID of the Project
	 * @param docVersionId
	 *            ID of the document version
	 */
	@Override
	public ProjectDoc getDocumentByProjectVersion(String userIdentity,
			String projectId, String docVersionId)
			throws WebCenterRemoteException {
		// Defaults to loading from the view.
		return getDocumentByProjectVersion(userIdentity, projectId,
				docVersionId, true);
	}

	/**
	 * 
	 * @param userIdentity
	 *            ID of the user requesting the doc
	 * @param projectId
	 *            ID of the Project
	 * @param docVersionId
	 *            ID of the document version
	 * @param loadFromView
	 *            load from the view rather than the table
	 */
	@Override
	public ProjectDoc getDocumentByProjectVersion(String userIdentity,
			String projectId, String docVersionId, boolean loadFromView)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException(
					"Invalid user Identity parameter");

		// The project ID must be exactly 16 characters. The version ID only has to be non-empty.
		if (null == projectId || 16 != projectId.length())
			throw new InvalidRemoteParameterException(
					"Invalid document project id parameter");

		if (null == docVersionId || docVersionId.length() == 0)
			throw new InvalidRemoteParameterException(
					"Invalid document name parameter");

		ProjectDoc object = new ProjectDoc();

		// setup the WebCenterContext
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId,
					(short) 1);
		} catch (WebCenterRemoteException ex) {
			// Connections are released before rethrowing because the finally block further down is
			// not reached from here.
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			ProjectDocDB projDocDB = new ProjectDocDB();
			projDocDB.loadByProjectIdAndVersionId(_setupUtil
					.getWebCenterContext(), projectId, docVersionId, object,
					loadFromView);
			// A missing project-document link returns null, not an exception. The finally block
			// still releases the connections.
			if (object.isLoaded() == false) {
				return null;
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}

	// Returns true only if every listed member can view the document. An empty or null member list
	// is rejected rather than answered.
	public boolean isDocViewPermByMemberList(String userIdentity,
			String projectID, String docVersionID, Vector<String> memberIDList)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException(
					"Invalid User Identity parameter");

		if (memberIDList == null || memberIDList.size() == 0)
			throw new InvalidRemoteParameterException("Empty list of members");

		// setup the WebCenterContext
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID,
					(short) 1);
		} catch (WebCenterRemoteException ex) {
			// When the project check fails, a project template is still accepted if the user
			// passes the project-manager check. For any other project the original validation
			// error is rethrown.
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(
						_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				} else {
					_setupUtil.validateProjectMgr(userIdentity);
				}
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		boolean res = false;
		try {
			DocVersion object = new DocVersion();
			_docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID,
					object);

			for (int i = 0; i < memberIDList.size(); i++) {
				try {
					// Checks every member; res stays true only if all of
					// them have View access, the first failure returns false
					_setupUtil.validateDocView(memberIDList.elementAt(i),
							object.getDocumentID());
					res = true;
				} catch (WebCenterRemoteException ex) {
					res = false;
					break;
				} catch (Exception ex) {
					res = false;
					break;
				}
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}

	/**
	 * Checks if document with given document version id is viewable by provided
	 * users' groups
	 * 
	 * @param userIdentity
	 *            identity of the requesting user
	 * @param projectID
	 *            project id
	 * @param docVersionID
	 *            document version id
	 * @param groupMemberIDList
	 *            list of groups to check document's viewability
	 * @return <code>true</code> if document with given id is viewable by every
	 *         group from the list; <code>false</code> otherwise
	 * @throws WebCenterRemoteException
	 */
	@Override
	public boolean isDocViewPermByGroupMemberList(String userIdentity,
			String projectID, String docVersionID,
			Vector<String> groupMemberIDList) throws WebCenterRemoteException {
		// Returns true only if every listed group can view the document. An empty or null group
		// list is rejected.
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new InvalidRemoteParameterException(
					"Invalid User Identity parameter");
		}

		if (VectorUtils.isEmptyOrNull(groupMemberIDList)) {
			throw new InvalidRemoteParameterException(
					"Empty list of group members");
		}

		// setup the WebCenterContext
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID,
					(short) 1);
		} catch (WebCenterRemoteException ex) {
			// Same template fallback as isDocViewPermByMemberList: template projects need
			// project-manager rights, other projects rethrow the original error.
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(
						_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				} else {
					_setupUtil.validateProjectMgr(userIdentity);
				}
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(
						GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		boolean res = false;
		try {
			DocVersion object = new DocVersion();
			_docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID,
					object);

			for (String curGroupID : groupMemberIDList) {
				try {
					// Checks every group; res stays true only if all of
					// them have View access, the first failure returns false
					_setupUtil.validateDocViewForGroup(curGroupID,
							object.getDocumentID());
					res = true;
				} catch (WebCenterRemoteException ex) {
					res = false;
					break;
				} catch (Exception ex) {
					res = false;
					break;
				}
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}

	@Override
	public DocVersionPair copyAndRenameDocToSameProject(String userIdentity,
			String projectId, String folderId, String docId,
			String versionId, String renameDocAs)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException(
					"Invalid user Identity parameter");

		// Project, document and version IDs must each be exactly 16 characters.
		if (null == projectId || 16 != projectId.length())
			throw new InvalidRemoteParameterException(
					"Invalid project id parameter");

		if (null == docId || 16 != docId.length())
			throw new InvalidRemoteParameterException("Invalid document id");

		if (null == versionId || 16 != versionId.length())
			throw new InvalidRemoteParameterException(
					"Invalid document version id");

		DocVersionPair docVersionPair = new DocVersionPair();

		// setup the WebCenterContext

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId,
					(short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try {
			_setupUtil.validateDocCombined(userIdentity, docId,
					(short) 6);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		// Write access at level 2 is checked on the destination folder when folderId has ID
		// format. Otherwise it is checked on the project.
		try {
			if (IdGenerator.isIDFormat(folderId))
				_setupUtil.validateFolder(userIdentity, projectId, folderId,
						(short) 2);
			else
				_setupUtil.validateProject(userIdentity, projectId,
						(short) 2);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		Document doc = new Document();
		DocVersion curDocVersion = new DocVersion();
		boolean doRollback = false;

		// Autocommit is off so the copy, the folder push and the modified-date update commit
		// together. Any catch below sets doRollback and undoes all of them.
		try {
			_setupUtil.getWebCenterContext().getConnection()
					.setAutoCommit(false);

			DocumentDB docDB = new DocumentDB();
			ProjectDocDB pdDB = new ProjectDocDB();
			ProjectDoc curProjDoc = new ProjectDoc();
			ProjectDoc findProjDocByNewName = new ProjectDoc();
			DocVersionDB dvDB = new DocVersionDB();

			docDB.load(_setupUtil.getWebCenterContext(), docId, doc);

			if (doc.isLoaded() == false) {
				throw new WebCenterRemoteException(
						DocumentErrorTags.INVALIDDOCUMENT_TAG,
						"document doesn't exist");
			}

			pdDB.loadByProjectIdAndName(_setupUtil.getWebCenterContext(),
					projectId, doc.getName(), curProjDoc);

			pdDB.loadByProjectIdAndName(_setupUtil.getWebCenterContext(),
					projectId, renameDocAs, findProjDocByNewName);
			// A deleted document with the new name does not block the rename. Only a live one
			// does.
			if (findProjDocByNewName.isLoaded()
					&& !findProjDocByNewName.isDeleted()) {
				throw new WebCenterRemoteException(
						DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG,
						"document with new name already exists in the project");
			}

			dvDB.load(_setupUtil.getWebCenterContext(), versionId,
					curDocVersion);
			if (curDocVersion.isLoaded() == false) {
				throw new WebCenterRemoteException(
						DocumentErrorTags.INVALIDDOCUMENT_TAG,
						"document version doesn't exist");
			}

			// Used as the operator only when authenticate returns null for this identity.
			Operator operator = new Operator("00001_0000000001");
			AccessControlObject aco = AccessControlMgr.getInstance()
					.authenticate(userIdentity);
			if (aco != null) {
				operator = new Operator(aco);
			}

            // The system-wide name check applies only when duplicate document names are
            // disallowed. The in-project check above applies always.
            boolean isAllowDuplicateDocName = _setupUtil.getWebCenterContext().isAllowDuplicateDocName();
            if (!isAllowDuplicateDocName) {
                ProjectDocMgrDB projdocMgr = new ProjectDocMgrDB();
                boolean isDocNameUnique = projdocMgr.isDocNameUnique(_setupUtil.getWebCenterContext(), renameDocAs);
                if (!isDocNameUnique) {
                    throw new NameConflictException("A document with the name - " + renameDocAs + " - already exists in the system.");
                }
            }

			// The copy happens only if the source document is linked to this project under its
			// current name and not deleted. Otherwise docVersionPair stays the empty pair created
			// above, and the upload event still fires.
			if (curProjDoc.isLoaded() && !curProjDoc.isDeleted()) {
				// The name is changed on the loaded object before copyDoc, so the copy and the
				// upload event both carry the new name.
				doc.setName(renameDocAs);
				docVersionPair = copyDoc(operator.getUserID(), doc,
						curDocVersion, projectId, folderId, null);

				// The copy is pushed to a folder only when a non-empty folderId is given.
				if (folderId != null && folderId.length() != 0) {
					pushDocumentToDestination(_setupUtil.getWebCenterContext(),
							projectId, folderId, docVersionPair.getVersionID());
				}
			}

			String docVersionID = docVersionPair != null ? docVersionPair
					.getVersionID() : null;
			eventBusBean.submitEvent(new DocumentUploadEvent(_setupUtil
					.getWebCenterContext(), operator, projectId, folderId, doc,
					docVersionID, false));

			_projectDB.updateModifiedDate(_setupUtil.getWebCenterContext(),
					projectId);

			// Commit
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (DocAlreadyExistsInProjectException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(
					DocumentErrorTags.DOCALREADYEXISTSEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
					"copyDocToProject", ex.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (NameConflictException ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
					"copyDocToProject", ex.getMessage());
			throw new WebCenterRemoteException(
					DocumentErrorTags.NAMECONFLICTEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			doRollback = true;
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
					"copyDocToProject", ex.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// A failed rollback is only logged, so the exception raised in the catch still
			// propagates. Connections are released on every path.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
							"copyDocToProject", ex2.getMessage());
				}
			}
			// OnDemand Cleanup
			try {
				_setupUtil.releaseConnections();
			} catch (Exception ex2) {
				_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
						"copyDocToProject", ex2.getMessage());
			}
		}

		// Update the search index
		try {
			_setupUtil.setupWebCenterContext();
			indexModifier.updateDocVersionByIDAndDocumentType(_setupUtil
					.getWebCenterContext(), curDocVersion.getDocTypeID(),
					docVersionPair.getVersionID(), 1);
			indexModifier.updateProject(_setupUtil.getWebCenterContext(),
					projectId, false, false);
		} catch (Exception e) {
			_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
					"copyDocToProject", e.getMessage());
		} finally {
			// OnDemand Cleanup
			_setupUtil.releaseConnections();
		}

		return docVersionPair;
	}


  /**
   * Method loadDocVersionViewList.
   * 
   * @param userIdentity
   * @param filterList
   * @return Vector<DocVersionView>
   * @throws WebCenterRemoteException
   * 
   */
  public Vector<DocVersionView> loadDocVersionViewList(String userIdentity, Vector<Criteria> filterList, int pageNumber, int pageSize) throws WebCenterRemoteException {
    if (null == userIdentity || 0 == userIdentity.length()) {
      throw new com.valvonex.wc.ejb.InvalidRemoteParameterException("Invalid user Identity parameter");
    }

    try {
      _setupUtil.setupWebCenterContext();
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    Vector<DocVersionView> objectList = new Vector<DocVersionView>();
    Vector<DocVersionView> finalList = new Vector<DocVersionView>();
    try {
      _docVersionMgrDB.loadDocVersionViewList(_setupUtil.getWebCenterContext(), filterList, pageNumber, pageSize, objectList);
      for (int i = 0; i < objectList.size(); i++) {
        DocVersionView docVerView = objectList.get(i);
        try {
          // do access control validation here (1 = view permission)
          _setupUtil.validateDocCombined(userIdentity, docVerView.getDoc().getObjectID(), (short) 1);

          // Only display projects/folders that the user has access to
          Vector<Project> projectList = docVerView.getProjectList();
          if (projectList.size() > 1) {
            // Each project can have multiple folders, assume that if the user
            // has access to the first folder of the project he has access to
            // all the other folders.
            for (int ind = 0; ind < projectList.size(); ind++) {
              Project project = projectList.get(ind);
              Folder folder = null;
              if (project.getFolderList() != null && project.getFolderList().size() > 0)
                folder = project.getFolderList().elementAt(0);
              try {
                if (folder != null && IdGenerator.isIDFormat(folder.getObjectID()))
                  _setupUtil.validateFolder(userIdentity, project.getObjectID(), folder.getObjectID(), (short) 1);
                else
                  _setupUtil.validateProject(userIdentity, project.getObjectID(), (short) 1);
              } catch (WebCenterRemoteException x) {
                // No permission to view, so remove the folder/project from the
                // list
                projectList.remove(ind);
                ind--;
              }
            }
            // Add to the final list if at least one project remains
            if (projectList.size() > 0)
              finalList.addElement(docVerView);
          } else
            finalList.addElement(docVerView);
        } catch (WebCenterRemoteException x) {
          // No permission to view, so skip this document
        }

      }
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return finalList;
  }

  /**
   * Method findLostDocumentsInFileStore.
   * 
   * @param userIdentity
   * @return Vector<DocVersionView>
   * @throws WebCenterRemoteException
   * 
   */
  public Vector<DocVersionView> findLostDocumentsInFileStore(String userIdentity, int check, Vector<Criteria> filterList) throws WebCenterRemoteException {
    if (null == userIdentity || 0 == userIdentity.length()) {
      throw new com.valvonex.wc.ejb.InvalidRemoteParameterException("Invalid user Identity parameter");
    }

    try {
      _setupUtil.setupWebCenterContext();
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    EjbSetup.validateAdministrator(userIdentity);

    Vector<DocVersionView> finalList = new Vector<DocVersionView>();
    try {
      File fileStoreDir;
      if (check == 2) {
        fileStoreDir = new File(_setupUtil.getWebCenterContext().getDocumentPerspectivesDir(null));
      } else if (check == 1) {
        fileStoreDir = new File(_setupUtil.getWebCenterContext().getDocumentThumbnailsDir(null));
      } else {
        fileStoreDir = new File(_setupUtil.getWebCenterContext().getDocumentDir(null));
      }
      if (!fileStoreDir.exists()) {
        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, "Cannot find file store folder " + fileStoreDir.getAbsolutePath());
      }

      Vector<DocVersionView> objectList = new Vector<DocVersionView>();
      PerspectiveMgrDB perspectiveMgrDB = new PerspectiveMgrDB();
      Vector<Perspective> perspectives = new Vector<Perspective>();
      int pageNumber = 1; // The page Number.
      do {
        _docVersionMgrDB.loadDocVersionViewList(_setupUtil.getWebCenterContext(), filterList, pageNumber++, MAXNR_DOCLIST, objectList);

        for (int i = 0; i < objectList.size(); i++) {
          DocVersionView docVerView = objectList.get(i);
          // Don't report on URLs that they have no files
          if (!docVerView.getDoc().isUrl()) {
            boolean isViewPermission = false;
            try {
              // do access control validation here (1 = view permission)
              _setupUtil.validateDocCombined(userIdentity, docVerView.getDoc().getObjectID(), (short) 1);

              // Only display projects/folders that the user has access to
              Vector<Project> projectList = docVerView.getProjectList();
              if (projectList.size() > 1) {
                // Each project can have multiple folders, assume that if the user
                // has access to the first folder of the project he has access to
                // all the other folders.
                for (int ind = 0; ind < projectList.size(); ind++) {
                  Project project = projectList.get(ind);
                  Folder folder = null;
                  if (project.getFolderList() != null && project.getFolderList().size() > 0)
                    folder = project.getFolderList().elementAt(0);
                  try {
                    if (folder != null && IdGenerator.isIDFormat(folder.getObjectID()))
                      _setupUtil.validateFolder(userIdentity, project.getObjectID(), folder.getObjectID(), (short) 1);
                    else
                      _setupUtil.validateProject(userIdentity, project.getObjectID(), (short) 1);
                  } catch (WebCenterRemoteException x) {
                    // No permission to view, so remove the folder/project from the
                    // list
                    projectList.remove(ind);
                    ind--;
                  }
                }
                // Visible if at least one project remains
                if (projectList.size() > 0)
                  isViewPermission = true;
              } else
                isViewPermission = true;
              // Add to the final list the document if file or thumbnail is missing.
              if (isViewPermission) {
                if (check == 1) {
                  if (StringUtils.checkForValue(docVerView.getDoc().getEncodedThumbnailUrl())) {
                    File tmpFile = _setupUtil.getWebCenterContext().getDocumentThumbnailFile(docVerView.getDoc());
                    if (!tmpFile.exists()) {
                      docVerView.getDocVersion().setEncodedName(tmpFile.getName());
                      finalList.add(docVerView);
                    }
                  }
                } else if (check == 2) {
                  perspectiveMgrDB.getDocPerspectivesByDocVersionID(_setupUtil.getWebCenterContext(), docVerView.getDocVersion().getObjectID(), false, perspectives);
                  for (Perspective perspective : perspectives) {
                    File tmpFile = _setupUtil.getWebCenterContext().getPerspectiveFile(perspective);
                    // Add to the final list for each missing perspective file
                    if (!tmpFile.exists()) {
                      docVerView.getDocVersion().setEncodedName(tmpFile.getName());
                      finalList.add(docVerView);
                    }
                  }

                } else {
                  File tmpFile = _setupUtil.getWebCenterContext().getDocVersionFile(docVerView.getDocVersion());
                  // Add to the final list if the document file is missing.
                  if (!tmpFile.exists()) {
                    finalList.add(docVerView);
                  }
                }
              }
            } catch (WebCenterRemoteException x) {
              // No permission to view, so skip this document
            }
          }
        }
      } while (objectList.size() > 0); // stop while no more results
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return finalList;
  }

  /**
   * Method updateDocVersionRecords.
   * 
   * @param userIdentity
   * @param filterList
   * @return number of updated records
   * @throws WebCenterRemoteException
   * 
   */
  public int updateDocVersionRecords(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
    if (null == userIdentity || 0 == userIdentity.length()) {
      throw new com.valvonex.wc.ejb.InvalidRemoteParameterException("Invalid user Identity parameter");
    }

    Vector<DocVersionView> objectList = new Vector<DocVersionView>();
    int nr_records_updated = 0;

    try {
      _setupUtil.setupWebCenterContext();
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    try {

      File fileStoreDir;
      fileStoreDir = new File(_setupUtil.getWebCenterContext().getDocumentDir(null));
      if (!fileStoreDir.exists()) {
        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, "Cannot find file store");
      }
      int pageNumber = 1; // The page Number.
      do {
        _docVersionMgrDB.loadDocVersionViewList(_setupUtil.getWebCenterContext(), filterList, pageNumber++, MAXNR_DOCLIST, objectList);

        for (int i = 0; i < objectList.size(); i++) {
          DocVersionView docVerView = objectList.get(i);
          try {
            // do access control validation here (3 = write permission)
            _setupUtil.validateDocCombined(userIdentity, docVerView.getDoc().getObjectID(), (short) 3);

            double filesize = 0;
            if (docVerView.getDocVersion().getFileSize() <= 0) {
              filesize = _setupUtil.getWebCenterContext().getDocVersionFile(docVerView.getDocVersion()).length();

              DocVersion docVersion = new DocVersion();
              _docVersionDB.load(_setupUtil.getWebCenterContext(), docVerView.getDocVersion().getObjectID(), docVersion);
              if (docVersion.isLoaded()) {

                if ("00001_0000000008".equals(docVersion.getDocTypeID())) {
                  filesize = CapePlugin.getCapeFileSize(_setupUtil.getWebCenterContext(), _setupUtil.getWebCenterContext().fileAPI().getDocVersionFile(docVersion));
                }
                docVersion.setFileSize(filesize);
                _docVersionDB.update(_setupUtil.getWebCenterContext(), docVersion);
                ++nr_records_updated;
              }
            }
          } catch (WebCenterRemoteException x) {
            // No permission to write, so skip this document
          }
        }
      } while (objectList.size() > 0); // stop while no more results
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return nr_records_updated;
  }


  /**
   * Method getDuplicateDocNames.
   * 
   * @param userIdentity
   * @return Vector
   * @throws WebCenterRemoteException
   * 
   */
  public Vector<DocVersionView> getDuplicateDocNames(String userIdentity) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);    
    Vector<DocVersionView> list = new Vector<DocVersionView>(5, 5);
    try {
      _setupUtil.setupWebCenterContext();
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    try {
      ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
      projDocDB.getDuplicateDocNames(_setupUtil.getWebCenterContext(), list);
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    if (list != null && list.size() > 0)
      return list;
    return null;
  }

  /**
   * @see com.dorviza.webcenter.src.root.DocumentMgrTM#isAllowDuplicateDocName(java.lang.String)
   */
  public boolean isAllowDuplicateDocName(String userIdentity) throws WebCenterRemoteException {    
    UserIdUtils.userIdCheck(userIdentity);
    boolean res = false;
    try {
      _setupUtil.setupWebCenterContext();
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    try {
      res = _setupUtil.isAllowDuplicateDocName(userIdentity);
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return res;
  }

  /**
   * @see com.dorviza.webcenter.src.root.DocumentMgrTM#isDocNameUnique(java.lang.String, java.lang.String)
   */
  public boolean isDocNameUnique(String userIdentity, String docName) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    boolean res = false;
    try {
      _setupUtil.setupWebCenterContext();
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    try {
      ProjectDocMgrDB mgrDB = new ProjectDocMgrDB();
      res = mgrDB.isDocNameUnique(_setupUtil.getWebCenterContext(), docName);
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return res;
  }

  /**
   * @see com.dorviza.webcenter.src.root.DocumentMgrTM#pushDocumentToDestination(String, String, String, String)
   */
  public DocVersion pushDocumentToDestination(String userIdentity, String ProjectID, String FolderID, String DocVersionID) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    if (null == FolderID || 0 == FolderID.length()) {
      throw new InvalidRemoteParameterException("Push through only possible if a folder is defined");
    }

    DocVersion docversion = null;
    try {
      _setupUtil.setupWebCenterContext();
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    try {
      docversion = pushDocumentToDestination(_setupUtil.getWebCenterContext(), ProjectID, FolderID, DocVersionID);
    } catch (Exception ex) {
      _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return docversion;
  }

  /**
   * Copies the document version to the folder's LAN destination, if the folder has one.
   */
  private DocVersion pushDocumentToDestination(AppContext appContext, String ProjectID, String FolderID, String DocVersionID) throws WebCenterRemoteException {
    if (null == FolderID || 0 == FolderID.length()) {
      throw new InvalidRemoteParameterException("Push through only possible if a folder is defined");
    }

    DocVersion docVersion = null;
    try {
      FolderDB folderDB = new FolderDB();
      Folder folder = new Folder();
      folderDB.load(appContext, FolderID, folder);
      if (folder.getLanConfig() != null && folder.getLanConfig().length() > 0) {
        docVersion = new DocVersion();
        DocVersionDB docversionDB = new DocVersionDB();
        docversionDB.load(appContext, DocVersionID, docVersion);
        if (docVersion.isLoaded()) {
          DocumentDB docDB = new DocumentDB();
          Document document = new Document();
          docDB.load(appContext, docVersion.getDocumentID(), document);

          ProjectMgrDB projMgrDB = new ProjectMgrDB();
          projMgrDB.copyDocumentToDestinationUNC(appContext, FolderID, ProjectID, docVersion, document.getName());

        }
      }
      return docVersion;
    } catch (SQLException ex) {
      _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
  }

  /**
   * @see com.dorviza.webcenter.src.root.DocumentMgrTM#addCharacteristics(String, String, Vector)
   */
  public void addCharacteristics(String userIdentity, 
                                 String docID, 
                                 Vector<Characteristic> characteristicList) throws WebCenterRemoteException {

    if (null == userIdentity || 0 == userIdentity.length()) {
      throw new InvalidRemoteParameterException("Invalid User Identity parameter");
    }

    if (docID == null || 0 == docID.length()) {
      throw new InvalidRemoteParameterException("Invalid docID parameter");
    }

    if (characteristicList == null || 0 == characteristicList.size()) {
      throw new InvalidRemoteParameterException("Invalid list parameter");
    }

    /** 
     * Checks to see if the user has the proper access (3 = write, else 5)
     */
    try {
      _setupUtil.setupWebCenterContext();
      _setupUtil.validateDocCombined(userIdentity, docID, (short) 3);
    } catch (WebCenterRemoteException ex) {
      try {
        _setupUtil.validateDocCombined(userIdentity, docID, (short) 5);
      } catch (WebCenterRemoteException x) {
        _setupUtil.releaseConnections();
        throw x;
      } catch (Exception x) {
        _setupUtil.releaseConnections();
        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
      }
    } catch (Exception ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    /**
     * Take the vector of characteristics and add them in the database
     */
    boolean doRollback = false;
    try {
      AppContext ctx = _setupUtil.getWebCenterContext();
      DocumentCharacteristicDB charDB = new DocumentCharacteristicDB();
      Vector<String> idList = new Vector<String>();
      for (int i = 0; i < characteristicList.size(); ++i)
        idList.addElement(ctx.getIdGenerator().getNextDocCharIndex(ctx.getSiteID()));

      ctx.getConnection().setAutoCommit(false);

      for (int i = 0; i < characteristicList.size(); ++i) {
        Characteristic curChar = characteristicList.get(i);
        DocumentCharacteristic docChar = new DocumentCharacteristic();
        docChar.setCharacteristicID(curChar.getObjectID());
        docChar.setDocumentID(docID);
        charDB.insert(ctx, idList.get(i), docChar);
      }

      ctx.getConnection().commit();

    } catch (IllegalArgumentException ex) {
      doRollback = true;
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      doRollback = true;
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      doRollback = true;
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      if (doRollback) {
        try {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        } catch (Exception ex2) {
          _logger.logp(Level.SEVERE, "ProjectMgrTMBean", "addProjectCharacteristics", ex2.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }
  }

    public void deleteCharacteristics(String userIdentity, String docID, Vector<Characteristic> characteristicList) throws WebCenterRemoteException {

        // Parameters are checked before any context is set up, so invalid input never opens a
        // connection.
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if ((docID == null) || (0 == docID.length())) {
            throw new InvalidRemoteParameterException("Invalid docID parameter");
        }
        // An empty list is rejected as well as null, so a call that passes these checks always has
        // at least one characteristic to mark.
        if ((characteristicList == null) || (0 == characteristicList.size())) {
            throw new InvalidRemoteParameterException("Invalid list parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // A WebCenterRemoteException from either call here leads to a second check at level 5.
            // Any other exception skips that retry and is reported as a connection failure.
            _setupUtil.validateDocCombined(userIdentity, docID, (short) 3);
        } catch (WebCenterRemoteException ex) {
            // fall back to the second permission level
            try {
                _setupUtil.validateDocCombined(userIdentity, docID, (short) 5);
            } catch (WebCenterRemoteException x) {
                _setupUtil.releaseConnections();
                throw x;
            } catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x);
            }
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        // This flag is set in every catch, so the finally rolls back before releasing. After a
        // successful commit it stays false.
        boolean doRollback = false;
        try {
            AppContext ctx = _setupUtil.getWebCenterContext();
            DocumentCharacteristicDB charDB = new DocumentCharacteristicDB();
            // Auto-commit is turned off so every mark in the loop commits together. A failure on
            // any item rolls back the ones already marked.
            ctx.getConnection().setAutoCommit(false);
            // Loop through the characteristic collection and mark each one of them as deleted for the document
            for (int i=0; i<characteristicList.size(); i++) {
                Characteristic curChar = characteristicList.get(i);
                charDB.markAsDeleted(ctx, docID, curChar.getObjectID());
            }
            ctx.getConnection().commit();
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                // A failed rollback is only logged, so the exception thrown from the catch still
                // reaches the caller.
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "ProjectMgrTMBean", "addProjectCharacteristics", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
    }

    public Vector<Characteristic> loadCharacteristics(String userIdentity, String docId) throws WebCenterRemoteException {

        Vector<Characteristic> list = null;

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        // Document ids must be exactly 16 characters. Any other length, including empty, is
        // rejected before a connection is opened.
        if ((null == docId) || (16 != docId.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        DocumentCharacteristicMgrDB charMgrDB = new DocumentCharacteristicMgrDB();
        // The loader fills this list in place rather than returning one.
        list = new Vector<Characteristic>();
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            // The finally releases the connection whether the load succeeds or fails. Callers only
            // ever see a WebCenterRemoteException.
            charMgrDB.loadCharacteristicsByDocumentId(_setupUtil.getWebCenterContext(), docId, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public Vector<DocumentCharacteristic> loadDocCharacteristics(String userIdentity,
            String docId) throws WebCenterRemoteException {

        Vector<DocumentCharacteristic> list = null;

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if ((null == docId) || (16 != docId.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        DocumentCharacteristicMgrDB charMgrDB = new DocumentCharacteristicMgrDB();
        list = new Vector<DocumentCharacteristic>();
        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            charMgrDB.loadDocCharacteristicsByDocumentId(_setupUtil.getWebCenterContext(), docId, list);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public DocSubVersionStorage findDocSubVersionByVersionId(String userIdentity, String docVersionId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        // Version ids follow the same rule and must be exactly 16 characters.
        if ((null == docVersionId) || (16 != docVersionId.length())) {
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        }

        DocSubVersionStorageDB docSubVersionDB = new DocSubVersionStorageDB();
        DocSubVersionStorage object = null;

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {

            // The owner id comes from the authenticated identity, so the lookup is keyed on the
            // caller's own user id.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            object = docSubVersionDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(_setupUtil.getWebCenterContext(), docVersionId, "00001_0000000002", ownerId, false);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        // An object that is returned but not loaded counts as not found. In both cases the caller
        // gets null.
        if ((object == null) || (!object.isLoaded())) {
            return null;
        }

        return object;
    }

    public Vector<DocSubVersionAttrValue> loadDocSubVersionAttributes(String userIdentity,
            String docVersionId) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if ((null == docVersionId) || (16 != docVersionId.length())) {
            throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");
        }

        DocSubVersionAttrValueDB docSubVersionDB = new DocSubVersionAttrValueDB();
        Vector<DocSubVersionAttrValue> list = new Vector<DocSubVersionAttrValue>();

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            // The rows of the DB call replace the empty list.
            list = new Vector<DocSubVersionAttrValue>(docSubVersionDB.loadDocSubVersionAttributes(_setupUtil.getWebCenterContext(),ownerId, docVersionId));
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public Vector<DocSubVersionCharacteristic> loadDocSubVersionCharacteristics(String userIdentity,
            String versionId) throws WebCenterRemoteException {
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if ((null == versionId) || (16 != versionId.length())) {
            throw new InvalidRemoteParameterException("Invalid version id parameter");
        }

        DocSubVersionCharacteristicMgrDB charMgrDB = new DocSubVersionCharacteristicMgrDB();
        Vector<DocSubVersionCharacteristic> list = new Vector<DocSubVersionCharacteristic>();

        try {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocVersionCombined(userIdentity, versionId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            list = charMgrDB.loadDocSubVersionCharacteristics(_setupUtil.getWebCenterContext(), ownerId, versionId);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return list;
    }

    public DocSubVersionStorage save(String userIdentity,
            DocSubVersionStorage object) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (null == object) {
            throw new InvalidRemoteParameterException("Invalid Doc Version object parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            // isLoaded picks both the permission level and the write path. A loaded object is
            // checked at level 3 and updated; a new one is checked at level 2 and inserted.
            if (object.isLoaded()) {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 3);
            } else {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 2);
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from setup or the check keeps its own tag rather than
            // becoming a connection failure.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            // A new object gets no fallback. Only an update may retry the check at level 5.
            if (!object.isLoaded()) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            try {
                _setupUtil.validateDocVersionCombined(userIdentity, object.getDocVersionID(), (short) 5);
            } catch (WebCenterRemoteException x) {
                _setupUtil.releaseConnections();
                throw x;
            } catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, x.getMessage());
            }
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        boolean doRollback = false;
        try {
            DocSubVersionStorageDB _docSubVersionDB = new DocSubVersionStorageDB();
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            if (object.isLoaded()) {
                _docSubVersionDB.update(_setupUtil.getWebCenterContext(), object);
            } else {
	        // A new store index is taken from the site's id generator and used as the key for the
	        // insert.
	        String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDocSubVersionStoreIndex(_setupUtil.getWebCenterContext().getSiteID());
                _docSubVersionDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            // commit changes
            _setupUtil.getWebCenterContext().getConnection().commit();
            // This runs only after the commit succeeds. On any failure it is never reached.
            object.successfulUpdate();
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "save", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        // This returns the same instance that was passed in.
        return object;
    }

    public boolean isBlobSupported(String userIdentity) throws WebCenterRemoteException {
        // The identity is checked before any context is set up.
        UserIdUtils.userIdCheck(userIdentity);
        boolean isBlobSupported = false;
        try {
            _setupUtil.setupWebCenterContext();
            // A context is opened only to read this flag, and the finally releases it.
            isBlobSupported = _setupUtil.getWebCenterContext().isFileBlob();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return isBlobSupported;
    }

    public boolean isSubversionSupported(String userIdentity) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        boolean isSubversionSupported = false;
        try {
            _setupUtil.setupWebCenterContext();
            isSubversionSupported = _setupUtil.getWebCenterContext().isAllowSubversion();
            // Returning inside the try still runs the finally, so the connection is released
            // before the value reaches the caller.
            return isSubversionSupported;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

	/**
	 * Load docVersionView List by recordIDs and some other parameter.
	 *
	 * @param userIdentity
	 * @param projectID
	 * @param includeDetails
	 *
	 * @return [Vector] List of docVersionViews
	 *
	 * @throws WebCenterRemoteException
	 */
	@Override
	public Vector<DocVersionView> loadDocVersionViewListByProjectId(String userIdentity,
			String projectID, boolean includeDetails) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");



		if(null == projectID || projectID.length() == 0)
			throw new InvalidRemoteParameterException(
					"Invalid project id parameter");


		Vector<DocVersionView> finalList = new Vector<DocVersionView>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			// The second try's finally is not reached on this path, so connections must be
			// released here.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		AppContext ctx = _setupUtil.getWebCenterContext();

		try {
			//check the ACOs and keep the list so we can filter by the details too
			List<String> finalVersionIdList = DocumentCadSupport
					.filterDocVersionsWithPermission(userIdentity, _setupUtil, projectID, null,
							(short) 1);

			// With no readable version, an empty vector is returned and no detail queries run.
			if (!finalVersionIdList.isEmpty()) {
				//get Main Doc Version data

					finalList.addAll(DocumentCadSupport.getDocVersionTable(ctx,
							finalVersionIdList).values());
				

				// Detail tables are loaded once for the whole list. Attribute and sub-version
				// tables are keyed by version id, and characteristics by document id.
				if (includeDetails) {
					// A Set, so versions of the same document query its characteristics only once.
					Set<String> documentIDs = DocVersionView.getDocumentIDsFromList(finalList);
					//after filter and validation
					Hashtable<String, Vector<DocVerAttrValue>> docAttrTable = DocumentCadSupport
							.getDocVersionAttrTable(ctx, finalVersionIdList);
					Hashtable<String, Vector<DocumentCharacteristic>> docCharTable = DocumentCadSupport
							.getDocCharTable(ctx, documentIDs);

					Hashtable<String, Vector<DocSubVersionAttrValue>> docSubVersionAttrTable = null;
					Hashtable<String, Vector<DocSubVersionCharacteristic>> docSubVersionCharTable = null;
					Hashtable<String, DocSubVersionStorage> docSubVersionStorageTable = null;
					//for any feature that involves sub versions
					final boolean isAllowSubversion = _setupUtil.getWebCenterContext().isAllowSubversion();

					// The sub-version tables stay null unless sub-versions are allowed. The loop
					// reads them only under the same flag.
					if(isAllowSubversion)
					{
						//get the AccessControlObject for the current user
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						// Sub-version data is per owner, so all three lookups are filtered by the
						// current user's id.
						String userID = aco.getUserId();
						docSubVersionAttrTable = DocumentCadSupport.getDocSubVersionAttrTable(ctx, userID, finalVersionIdList);
						docSubVersionCharTable = DocumentCadSupport.getDocSubVersionCharTable(ctx, userID, finalVersionIdList);

						docSubVersionStorageTable = DocumentCadSupport.getDocSubVersionBlobTable(ctx,
								"00001_0000000002", userID, finalVersionIdList,false);
					}

					//fill returned data by logic
					for(DocVersionView docVerView :finalList)
					{
						String docVersionID = docVerView.getDocVersion().getObjectID();
						String docID = docVerView.getDoc().getObjectID();

						// Hashtable.get returns null for a version missing from the table, so such
						// a version gets a null attribute list. Characteristics, by contrast, are
						// set only when non-empty.
						if(!docAttrTable.isEmpty())
						{
							Vector<DocVerAttrValue> attrValueList = docAttrTable.get(docVersionID);
							docVerView.getDocVersion().setAttributeList(attrValueList);
						}
						if(!docCharTable.isEmpty())
						{
							Vector<DocumentCharacteristic> charList = docCharTable.get(docID);
							if(charList != null && charList.size() > 0)
								docVerView.getDoc().setDocCharList(charList);
						}

						//if the romd is not empty then get the blob data
						if(docVerView.getDocVersion().getROMD().length() > 0)
						{
							DocVersionMgrDB verMgr = new DocVersionMgrDB();
							String romdData = verMgr.getRomdDataStringNoDeclaration(_setupUtil.getWebCenterContext(), docVerView.getDocVersion());
							if(romdData != null && romdData.length() > 0)
							{
								docVerView.setRomdString(romdData);
							}
						}

						if(isAllowSubversion)
						{


							// The stored sub-version is set first, so the attribute and
							// characteristic steps below attach to it. They create an empty
							// DocSubVersionStorage only when this version has no stored one.
							if(!docSubVersionStorageTable.isEmpty() && docSubVersionStorageTable.size() > 0)
							{
								DocSubVersionStorage curSubVersion = docSubVersionStorageTable.get(docVersionID);
								if (curSubVersion != null)
								{									
									docVerView.setDocSubVersionStorage(curSubVersion);
								}
							}

							if(!docSubVersionAttrTable.isEmpty() && docSubVersionAttrTable.size() > 0)
							{
								//Sub Version Attribute List
								Vector<DocSubVersionAttrValue> attrValueList = docSubVersionAttrTable.get(docVersionID);
								if(attrValueList != null && attrValueList.size() > 0)
								{																			
									if(docVerView.getDocSubVersionStorage()==null)
										docVerView.setDocSubVersionStorage(new DocSubVersionStorage());
									docVerView.getDocSubVersionStorage().setAttributeList(attrValueList);
								}
							}

							if(!docSubVersionCharTable.isEmpty() && docSubVersionCharTable.size() > 0)
							{
								//Sub Version Characteristic List
								Vector<DocSubVersionCharacteristic> charList = docSubVersionCharTable.get(docVersionID);
								if(charList != null && charList.size() > 0)							
								{
									if(docVerView.getDocSubVersionStorage()==null)
										docVerView.setDocSubVersionStorage(new DocSubVersionStorage());
									docVerView.getDocSubVersionStorage().setCharacteristicList(charList);
								}
							}



						}
					}

				}
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Runs on success and on every failure path after setup succeeded.
			_setupUtil.releaseConnections();
		}
		return finalList;
	}


	/**
	 * Finds a DocVersionPerspective based on the docVersionID and perspectiveTypeID.
	 *
	 * @param userIdentity
	 * @param docVersionID
	 * @param perspectiveTypeID 
	 * @return [DocVersionStorage] The found DocVersionStorage or null if nothing was
	 *         found
	 * @throws WebCenterRemoteException
	 */
	@Override
	public DocVersionStorage findDocVersionPerspectiveByVersionId(
			String userIdentity, 
			String docVersionID, 
			String perspectiveTypeID) 
					throws WebCenterRemoteException {

		if( null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		// Version ids must be exactly 16 characters, the same length as "00001_0000000002".
		if( null == docVersionID || 16 != docVersionID.length())
			throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

		DocVersionStorageDB docVerStorageDB = new DocVersionStorageDB();	
		DocVersionStorage object = null;
		try
		{
			_setupUtil.setupWebCenterContext();
			// The permission check shares this try, so a denied user is also reported with
			// CONNECTIONFAILURE_TAG.
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);

		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			//check blob flag in context
			boolean isBlob = _setupUtil.getWebCenterContext().isFileBlob(); 
			// Outside blob mode nothing is read, and the method returns null.
			if(isBlob)
			{
				object = new DocVersionStorage();
				boolean applyDeletedFlag = true;
				object = docVerStorageDB.findByVersionIDPerspectiveTypeID(_setupUtil.getWebCenterContext(), docVersionID, perspectiveTypeID, applyDeletedFlag);
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		// Null covers both "no row" and a row that was not loaded.
		return (object != null && object.isLoaded()) ? object : null;		
	}

	
	/**
	 * Get docVersion Storage BLOB Timestamp
	 * 
	 * @return [Timestamp] modification timestamp
	 *
	 * @throws WebCenterRemoteException
	 */
	public Timestamp getDocVersionBlobTimestamp(String userIdentity, String docVersionID, String perspectiveTypeID) throws WebCenterRemoteException
	{
		if( null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		if( null == docVersionID || 16 != docVersionID.length())
			throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");

		DocVersionStorageDB docVerStorageDB = new DocVersionStorageDB();	
		DocVersionStorage object = null;
		Timestamp blobTimestamp = null;
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1);

		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();

			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{
			//check blob flag in context
			boolean isBlob = _setupUtil.getWebCenterContext().isFileBlob(); 
			if(isBlob)
			{
				object = new DocVersionStorage();				
				boolean applyDeletedFlag = true;
				// The NoBlob variant is enough here because only the modification timestamp is
				// used.
				object = docVerStorageDB.findByVersionIDPerspectiveTypeIDNoBlob(_setupUtil.getWebCenterContext(), docVersionID, perspectiveTypeID, applyDeletedFlag);
				if(object != null && object.isLoaded())
					blobTimestamp = object.getModTimeStamp();
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		return blobTimestamp;



	}


	/**
	 * Get docSubVersion Storage BLOB Timestamp
	 * 	
	 * @return [Timestamp] modification timestamp
	 *
	 * @throws WebCenterRemoteException
	 */
	public Timestamp getDocSubVersionBlobTimestamp(String userIdentity, String docVersionId) throws WebCenterRemoteException
	{
		if( null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		if( null == docVersionId || 16 != docVersionId.length())
			throw new InvalidRemoteParameterException("Invalid Doc Version object id parameter");


		DocSubVersionStorageDB docSubVersionDB = new DocSubVersionStorageDB();	
		DocSubVersionStorage object = new DocSubVersionStorage();
		Timestamp blobTimestamp = null;

		try
		{
			_setupUtil.setupWebCenterContext();			
			//check read permissions
			_setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 1);
		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}

		try
		{		
			// The caller is authenticated again to get the owner id, because sub-version storage
			// is looked up per owner.
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			//get Accesss Control Object for the current user ID
			String ownerId = aco.getUserId();
			//get with no blob
			boolean applyDeletedFlag = false;
			// Passes false for applyDeletedFlag, unlike the version-level lookups above.
			object = docSubVersionDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(
					_setupUtil.getWebCenterContext(), docVersionId, "00001_0000000002",
					ownerId, applyDeletedFlag);
			if(object != null && object.isLoaded())
				blobTimestamp = object.getModTimeStamp();

		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		return blobTimestamp;

	}

	/**
	 * Migrate original and thumbnail blob file to fix missed database record.
	 *
	 * @return [boolean] true if execute successfully
	 *
	 * @throws WebCenterRemoteException
	 */
	public boolean migrateBlobFiles(String userIdentity) throws WebCenterRemoteException 
	{
		if(null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		AppContext ctx = _setupUtil.getWebCenterContext();
		boolean isBlobMode = ctx.isFileBlob();
		// Returns false rather than throwing when storage is not in blob mode.
		if(!isBlobMode)
		{
			return false;
		}
		
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUser(userIdentity, (short) 24, (short) 2);
		}
		catch( Exception ex )
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException( GeneralErrorTags.CONNECTIONFAILURE_TAG, ex );
		}


		Vector<DocVersionView> finalList = new Vector<DocVersionView>();

		boolean res = true;
		DocVersionStorageDB docVersionStorageDB = new DocVersionStorageDB();

		try
		{
			// pageNumber runs 1, 2, 3, … with 200 passed on every call, and the loop stops at the
			// first call that returns an empty list. For example, 450 views give calls of 200, 200
			// and 50, and a fourth empty call ends the loop.
			int pageNumber =1;
			do
			{
				finalList = loadDocVersionViewList(userIdentity, null, pageNumber++, MAXNR_DOCLIST);
				for(int i = 0; i < finalList.size(); i++)
				{
					//check blob for original data
					DocVersionView docVerView = finalList.get(i);
					String docID = docVerView.getDoc().getObjectID();
					String docVersionID = docVerView.getDocVersion().getObjectID();

					try
					{	
						// If the version already has a "00001_0000000002" row, the whole view is
						// skipped. Its thumbnail, ROMD and perspectives are then not checked
						// either.
						boolean isDocVersionBlobExist = docVersionStorageDB.isDocVersionPerspectiveBlobExist(ctx, docVersionID, "00001_0000000002", true);
						//record exists in blob DB
						if(isDocVersionBlobExist)
							continue;

						boolean doRoollback = false;
						DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
						DocumentStorageDB docStorageDB = new DocumentStorageDB();


						//start transaction for migrating one item
						try 
						{
							// Each view is migrated in its own transaction. All inserts for one
							// version commit together or none do.
							ctx.getConnection().setAutoCommit(false);
							//migrate Original file from the real file system to database
							//original version file
							if (StringUtils.checkForValue(docVerView.getDocVersion().getEncodedName()))
							{
								File tmpFile = ctx.getDocVersionFile(docVerView.getDocVersion());
								if (tmpFile.exists() && tmpFile.isFile()) {
									//insert blob Original in blob Table Doc_Version_Storage table

									InputStream versionFileInputStream = new FileInputStream(tmpFile);
									// A new store id is drawn for every inserted row, so each blob
									// row gets its own id.
									String perspectiveStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
									dvStoreDB.insertImage(ctx,
											"Doc_Version_Storage",
											"Doc_version_id",
											perspectiveStoreID,
											docVersionID,
											"00001_0000000002",
											versionFileInputStream);
									versionFileInputStream.close();
								}
							}

							//migrate Thumbnail file to the Document_Storage blob table
							if (StringUtils.checkForValue(docVerView.getDoc().getEncodedThumbnailUrl()))
							{
								DocumentStorage docStorageObject = new DocumentStorage();
								//check if the same doc ID already has the blob field for image data
								boolean isThumbnailBlobExist = docStorageDB.isDocPerspectiveBlobExist(ctx, docID, "00001_0000000001",docStorageObject);

								if(!isThumbnailBlobExist)
								{
									File tmpFile = ctx.getDocumentThumbnailFile(docVerView.getDoc());
									if (tmpFile.exists() && tmpFile.isFile()) {
										InputStream thumbFile = new FileInputStream(tmpFile);
										String thumbStoreID =  ctx.getIdGenerator().getNextDocStoreIndex(ctx.getSiteID());
										docStorageDB.insertImage(ctx, "Document_Storage",
												"Doc_Id",
												thumbStoreID,
												docID,
												"00001_0000000001",
												thumbFile);
										thumbFile.close();
									}
								}

							}

							//migrate Romd file from the real file system to database
							if(StringUtils.checkForValue(docVerView.getDocVersion().getROMD()))
							{
								boolean isRomdBlobExist = docVersionStorageDB.isDocVersionPerspectiveBlobExist(ctx, docVersionID, "00001_0000000008", true);

								if(!isRomdBlobExist)
								{
									File tmpFile = ctx.getDocVersionROMDFile(docVerView.getDocVersion());
									if (tmpFile.exists() && tmpFile.isFile()) {
										InputStream romdFileInputStream = new FileInputStream(tmpFile);
										String perspectiveStoreID = _setupUtil.getWebCenterContext().getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
						

										dvStoreDB.insertImage(ctx, 
												"Doc_Version_Storage",
												"Doc_version_id",
												perspectiveStoreID,
												docVersionID,
												"00001_0000000008",
												romdFileInputStream);
										//insert blob ROMD in blob Table Doc_Version_Storage
										romdFileInputStream.close();
									}
								}

							}



							//migrate perspective files
							PerspectiveMgrDB perspectiveDB = new PerspectiveMgrDB();
							Vector<Perspective> perspectiveList = new Vector<Perspective>();
							perspectiveList.removeAllElements();
							perspectiveDB.getDocPerspectivesByDocVersionID(ctx, docVersionID, true, perspectiveList);
							if(perspectiveList != null && perspectiveList.size() > 0)
							{
								for(int ind = 0; ind < perspectiveList.size(); ind++)
								{
									Perspective perspective = perspectiveList.get(ind);
									// The perspective type id is looked up by name for each
									// perspective, and that id is used both for the existence
									// check and for the insert.
									String perspectiveType = PerspectiveTypeDB.getPerspectiveTypeIDByName(ctx,perspective.getName());
									boolean isPerspectiveBlobExist = docVersionStorageDB.isDocVersionPerspectiveBlobExist(ctx, docVersionID, perspectiveType, true);

									if(isPerspectiveBlobExist)
										continue;


									//migrate from local file system
									File tmpFile = ctx.getPerspectiveFile(perspective);
									if (tmpFile.exists() && tmpFile.isFile()) {
										//insert blob in blob Table Doc_Version_Storage
										InputStream perspectiveFileInputStream = new FileInputStream(tmpFile);
										String perspectiveStoreID = _setupUtil.getWebCenterContext().getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
								

										dvStoreDB.insertImage(ctx, 
												"Doc_Version_Storage",
												"Doc_version_id",
												perspectiveStoreID,
												docVersionID,
												perspectiveType,
												perspectiveFileInputStream);
										perspectiveFileInputStream.close();
									}
								}
							}

							// Commits only this view's inserts. Views committed before a later
							// failure stay committed.
							ctx.getConnection().commit();
						}
						catch(Exception ex)
						{
							//Migrating one item failed!
							//rollback transaction
							doRoollback = true;							
						}
						//close transaction
						finally{
							// A failed item is rolled back and the loop moves on to the next view.
							// It does not change the returned value.
							if (doRoollback) {
								try {
									ctx.getConnection().rollback();
								} catch (Exception ex2) {
									// A rollback failure is only logged and does not stop the
									// migration.
									_logger.logp(Level.SEVERE, "DocumentMgrTMBean",
											"migrageBlobFiles",
											ex2.getMessage());
								}
							}

						}


					}
					catch (SQLException x)
					{
						//skip this item
					}
				}
			}
			while(finalList.size()>0);


		}
		catch (WebCenterRemoteException ex)
		{
			//Migrating failed!
			res = false;
			throw ex;
		}
		catch (IllegalArgumentException ex)
		{
			//Migrating failed!
			res = false;
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			//Migrating failed!
			res = false;
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally
		{
			_setupUtil.releaseConnections();
		}




		return res;
	}


	@Override
	public Vector<String> getLuceneUpdateList(String userIdentity, String typeId, Timestamp timestamp) throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid User Identity parameter");

		// A null typeId is treated like an empty one, which means both supported types.
		if(typeId == null)
			typeId = "";

		// Only an empty id or one of these two ids, compared case-insensitively, is accepted.
		// Anything else is rejected before any connection is opened.
		if(typeId.equals("") || typeId.equalsIgnoreCase("00001_0000000001") || typeId.equalsIgnoreCase("00001_0000000002"))
		{
			//supported type
		}
		else throw new InvalidRemoteParameterException("Unsupported document type");


		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Vector<String> resultList = new Vector<String>();

		try
		{

			_logger.logp(Level.INFO, "DocumentMgrTMBean", "getLuceneUpdateList", "Entering function execute");
			_setupUtil.setupWebCenterContext();		
			// The administrator check runs after setup, so a failure here is still released in
			// finally.
			EjbSetup.validateAdministrator(userIdentity);

			// With an empty typeId both queries run and append to the same list,
			// "00001_0000000001" results first.
			if(typeId.equals("") || typeId.equalsIgnoreCase("00001_0000000001"))
			{
				perspectiveDB.getLucenePerspectives(_setupUtil.getWebCenterContext(), timestamp, "00001_0000000001",resultList);

			}

			if(typeId.equals("") || typeId.equalsIgnoreCase("00001_0000000002"))
			{
				perspectiveDB.getLucenePerspectives(_setupUtil.getWebCenterContext(), timestamp, "00001_0000000002",resultList);
			}

		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex );
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex );
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, ex );
		}
		finally{
			_setupUtil.releaseConnections();
		}

		// Logged only on success, since every failure throws before this line.
		_logger.logp(Level.INFO, "DocumentMgrTMBean", "getLuceneUpdateList", "Done");

		return resultList;
	}


    /**
     * Lists the design files needing thumbnail updates.
     */
    public Vector<ProjectDoc> getDesignThumbnailUpdateList(String iUserIdentity)
            throws WebCenterRemoteException {
        // Validate method parameters.
        if (null == iUserIdentity || 0 == iUserIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }

        // The result stays empty when no design document has an older timestamp than its A3D
        // match.
        final Vector<ProjectDoc> retval = new Vector<ProjectDoc>();
        final ProjectDocDB projectDocDB = new ProjectDocDB();
        final Vector<ProjectDocView> designResultList = new Vector<ProjectDocView>();
        final Vector<ProjectDocView> a3dResultList = new Vector<ProjectDocView>();
        try {
            _setupUtil.setupWebCenterContext();
            // validate user and see if he has admistrator role
            EjbSetup.validateAdministrator(iUserIdentity);
            projectDocDB.loadProjectDocsByType(_setupUtil.getWebCenterContext(), "00001_0000000001",
                    designResultList);
            projectDocDB.loadProjectDocsByType(_setupUtil.getWebCenterContext(), "00001_0000000003", a3dResultList);
            StringBuilder dbResultMsg = new StringBuilder();
            dbResultMsg.append("Design file list size: ").append(String.valueOf(designResultList.size())).append(". ");
            dbResultMsg.append("A3D file list size: ").append(String.valueOf(a3dResultList.size())).append(". ");
            _logger.logp(Level.INFO, "DocumentMgrTMBean", "getDesignThumbnailUpdateList", dbResultMsg.toString());
            Hashtable<String, Timestamp> ht = new Hashtable<String, Timestamp>();
            String docName;
            String projectId;
            int pos;
            // A3D timestamps are indexed first so each design document needs a single lookup
            // instead of a scan.
            for (int i = 0; i < a3dResultList.size(); i++) {
                projectId = a3dResultList.get(i).getProject().getObjectID();
                docName = a3dResultList.get(i).getDoc().getName().toLowerCase();
                // The key keeps only the text before the first dot, lowercased, after the project
                // ID. For example, project P1 with "Box.Front.pdf" gives "P1/box". A name starting
                // with a dot (pos 0) is kept whole.
                pos = docName.indexOf(".");
                if (pos > 0) {
                    docName = docName.substring(0, pos);
                }
                StringBuilder key = new StringBuilder();
                key.append(projectId).append("/").append(docName);
                // Hashtable rejects null values, so an A3D document without a modification
                // timestamp throws NullPointerException here and the call ends as
                // UNKNOWN_EXCEPTION. When two A3D documents produce the same key, the later one in
                // the list wins.
                ht.put(key.toString(), a3dResultList.get(i).getDoc().getModTimeStamp());
            }
            for (int i = 0; i < designResultList.size(); i++) {
                projectId = designResultList.get(i).getProject().getObjectID();
                docName = designResultList.get(i).getDoc().getName().toLowerCase();
                pos = docName.indexOf(".");
                if (pos > 0) {
                    docName = docName.substring(0, pos);
                }
                StringBuilder key = new StringBuilder();
                key.append(projectId).append("/").append(docName);
                Timestamp a3dModTime = ht.get(key.toString());
                if (a3dModTime != null) {
                    Timestamp designModTime = designResultList.get(i).getDoc().getModTimeStamp();
                    // Only a design strictly older than its matching A3D file is listed. Equal
                    // timestamps and designs with no A3D counterpart are left out.
                    if (designModTime.compareTo(a3dModTime) < 0) {
                        ProjectDoc projectDoc = new ProjectDoc();
                        projectDoc.setDocumentID(designResultList.get(i).getDoc().getObjectID());
                        projectDoc.setProjectID(designResultList.get(i).getProject().getObjectID());
                        retval.add(projectDoc);
                    }
                }
            }
            StringBuilder resultInfo = new StringBuilder();
            resultInfo.append("ProjectDocList size: ").append(String.valueOf(retval.size())).append(". ");
            _logger.logp(Level.INFO, "DocumentMgrTMBean", "getDesignThumbnailUpdateList", resultInfo.toString());
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // The connection is released whether the lists loaded or an exception escaped.
            _setupUtil.releaseConnections();
        }
        return retval;
    }


    /**
     * Updates the ROMD of a document.
     */
    public boolean updateROMD(String iUserIdentity, String iDocumentID)
            throws WebCenterRemoteException {
        // Validate method parameters.
        if (null == iUserIdentity || 0 == iUserIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if (null == iDocumentID || 0 == iDocumentID.length()) {
            throw new InvalidRemoteParameterException("Invalid Document ID parameter");
        }

        boolean retval = false;
        boolean doRollback = false;
        try {
            _setupUtil.setupWebCenterContext();
            // validate user and see if he has admistrator role
            EjbSetup.validateAdministrator(iUserIdentity);
            // Roles must be checked on the document here too.
            _setupUtil.validateDocCombined(iUserIdentity, iDocumentID, (short) 3);
            // Auto-commit is turned off so the ROMD update forms one transaction that the finally
            // block can roll back.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            // The trimmed ID is used for loading and indexing.
            iDocumentID = iDocumentID.trim();
            final DocVersion latestVersion = new DocVersion();
            // The latest version must exist before the ROMD can be rebuilt. A missing document is
            // logged as severe and reported as UNKNOWN_EXCEPTION.
            if (!_documentDB.loadLatestVersion(_setupUtil.getWebCenterContext(), iDocumentID, latestVersion)) {
                ObjectDoesNotExistException ex;
                ex = new ObjectDoesNotExistException("document being loaded does not exist");
                _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateOMD", ex.getMessage());
                throw ex;
            }
            retval = _projectMgrDB.updateROMD(_setupUtil.getWebCenterContext(), latestVersion, "");
            // The commit comes before indexing. If indexing throws, the rollback in finally still
            // runs, but the ROMD change is already committed by then.
            _setupUtil.getWebCenterContext().getConnection().commit();
            if (retval) {
                // ROMD XML is updated.  Start indexing of ROMD XML data now!
                indexModifier.updateDocVersionByIDAndDocumentId(_setupUtil.getWebCenterContext(), iDocumentID,
                        latestVersion.getObjectID(), 2);
            }
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            // The rollback is attempted only after a caught failure, and its own errors are
            // logged, not rethrown. That way the original exception reaches the caller.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "updateROMD", ex2.getMessage());
                }
            }
            // The connection is released on every path, including after a rollback.
            _setupUtil.releaseConnections();
        }
        return retval;
    }


    /**
     * Returns the path of a document version's ROMD file, restoring it from
     * the database blob when it is missing on disk.
     */
    private String getROMDFile(DocVersion iDocVersion)
            throws SQLException, IOException {
        final AppContext ctx = _setupUtil.getWebCenterContext();
        final File romdFile = ctx.getDocVersionROMDFile(iDocVersion);
        // Restoring from the blob is attempted only when the file is missing and blob storage is
        // on. If no loaded storage row is found, the path is still returned and opening it later
        // fails.
        if (!romdFile.exists() && ctx.isFileBlob()) {
            // Not in the file cache: must be in database blob.
            final DocVersionStorageDB romdDB = new DocVersionStorageDB();
            final DocVersionStorage romdUnblobbed = romdDB.findByVersionIDPerspectiveTypeID(ctx,
                    iDocVersion.getObjectID(), "00001_0000000008", false, false);
            if (romdUnblobbed != null && romdUnblobbed.isLoaded()) {
                romdDB.loadBlobIntoFile(ctx, "Doc_Version_Storage",
                        "File_Blob", romdUnblobbed.getObjectID(), romdFile.getAbsolutePath());
            }
        }
        return romdFile.getAbsolutePath();
    }


    /**
     * Migrates a document version's user fields and characteristics to attributes.
     */
    public boolean migrateDocUFAndChars(String iUserIdentity, String iDocVersionId,
                                        boolean setAttributeCategory, String iSetCategoryId)
            throws WebCenterRemoteException {
        // Validate method parameters.
        if (null == iUserIdentity || 0 == iUserIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if (null == iDocVersionId || 0 == iDocVersionId.length()) {
            throw new InvalidRemoteParameterException("Invalid DocVersion ID parameter");
        }

        boolean retval = false;
        boolean doRollback = false;
        try {
            _setupUtil.setupWebCenterContext();
            // validate user and see if user has the administrative role
            EjbSetup.validateAdministrator(iUserIdentity);
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // Auto-commit is off for the whole migration, so every step up to the first commit can
            // be undone on failure.
            ctx.getConnection().setAutoCommit(false);
            final DocVersion latestVersion = new DocVersion();
            if (!_docVersionDB.load(ctx, iDocVersionId, latestVersion)) {
                throw new ObjectDoesNotExistException("Document being loaded does not exist");
            }
            final String locationId = "";
            // The stream opened on this path is read by whichever handler matches the doc type.
            final String romdFileName = getROMDFile(latestVersion);
            final InputStream romdFinalFileInputStream = new FileInputStream(romdFileName);
            final XMLParser xmlParser = new XMLParser();
            boolean oldFormatROMD = false;
            Vector userfieldValueList = null;
            Vector metadataUFValueList = null;
            Vector characteristicList = null;
            final String docTypeId = latestVersion.getDocTypeID();
            // Only these two doc types are parsed. Any other type leaves oldFormatROMD false, so
            // nothing changes and false is returned.
            if (docTypeId.compareToIgnoreCase("00001_0000000001") == 0) {
                final ARD_ROMDHandler handler = new ARD_ROMDHandler();
                final ARD_ROMD romd = new ARD_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                oldFormatROMD = romd.isOldFormatROMD();
                if (oldFormatROMD) {
                    userfieldValueList = romd.getUserfieldValueList();
                    // Characteristics are collected only for this doc type. The other branch
                    // converts user fields only.
                    characteristicList = romd.getCharacteristicList();
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                }
            } else if (docTypeId.compareToIgnoreCase("00001_0000000002") == 0) {
                final MFG_ROMDHandler handler = new MFG_ROMDHandler();
                final MFG_ROMD romd = new MFG_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                oldFormatROMD = romd.isOldFormatROMD();
                if (oldFormatROMD) {
                    userfieldValueList = romd.getUserfieldValueList();
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                }
            }
            if (oldFormatROMD) {
                boolean updateDoc = false;
                // Convert characteristics to attributes.
                if (characteristicList != null && characteristicList.size() > 0) {
                    final CharacteristicMgrDB charMgrDB = new CharacteristicMgrDB();
                    final DocumentDB docDB = new DocumentDB();
                    final Document doc = new Document();
                    // If the document cannot be loaded, the characteristic conversion is skipped
                    // silently rather than failing.
                    if (docDB.load(ctx, latestVersion.getDocumentID(), doc)) {
                        charMgrDB.convertDesCharsToChars(ctx, locationId, doc, characteristicList);
                        updateDoc = true;
                    }
                }
                // Convert user fields to attributes.
                if (userfieldValueList != null && userfieldValueList.size() > 0) {
                    final AttributeListDB attributeListDB = new AttributeListDB();
                    attributeListDB.convertUFsToAttributes(ctx, locationId, latestVersion, userfieldValueList,
                            (short) 0);
                    if (setAttributeCategory && iSetCategoryId != null && iSetCategoryId.length() > 0) {
                        _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars",
                                "Set attribute category for doc version...");
                        latestVersion.setAttributeCategoryID(iSetCategoryId);
                        _docVersionDB.update(ctx, latestVersion);
                    }
                    updateDoc = true;
                }
                if (metadataUFValueList != null && metadataUFValueList.size() > 0) {
                    final AttributeListDB attributeListDB = new AttributeListDB();
                    attributeListDB.convertUFsToAttributes(ctx, locationId, latestVersion, metadataUFValueList,
                            (short) 0);
                    // When both user field lists are non-empty, the category is written twice with
                    // the same value.
                    if (setAttributeCategory && iSetCategoryId != null && iSetCategoryId.length() > 0) {
                        _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars",
                                "Set attribute category for doc version...");
                        latestVersion.setAttributeCategoryID(iSetCategoryId);
                        _docVersionDB.update(ctx, latestVersion);
                    }
                    updateDoc = true;
                }
                if (updateDoc) {
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "commit...");
                    // The attribute conversion is committed first. A later failure in the ROMD
                    // update or indexing then rolls back only work done after this commit.
                    _setupUtil.getWebCenterContext().getConnection().commit();
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "Updating ROMD...");
                    retval = _projectMgrDB.updateROMD(_setupUtil.getWebCenterContext(), latestVersion, "");
                    _setupUtil.getWebCenterContext().getConnection().commit();
                    // ROMD XML is updated.  Start indexing of ROMD XML data now!
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "Inform crawler to do index...");
                    // Indexing uses the document ID taken from the loaded version, not a
                    // caller-supplied one.
                    indexModifier.updateDocVersionByIDAndDocumentId(ctx, latestVersion.getDocumentID(), latestVersion.getObjectID(), 2);
                    _setupUtil.getWebCenterContext().getConnection().commit();
                }
                // This returns true for any old-format ROMD, even when no list had entries or the
                // ROMD update at 309 reported false.
                retval = true;
            }
        } catch (XMLParserException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException("XMLPARSEREXCEPTION_TAG", ex.getMessage());
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        return retval;
    }
    
    
    /**
     * 
     * <BR>EJB Method:<BR>
     *
     * Migrate a single WCR ROMD document 
     *    
     * @param userIdentity String userName, or userName:domain:intervalminutes
     * @param docVersionId String version id
     * @param attributeOption use strict UF to attributes conversion or not
     * @param migrationGUID migration GUID the ROMD is compared with and updated to
     * @param setAttributeCategory set attribute category or not
     * @param categoryId the category in which the attributes converted from the UF list are put. 
     */
    @Override
    public boolean migrateCadDesignData(String userIdentity, String docVersionId, short attributeOption, String migrationGUID, boolean setAttributeCategory, String categoryId) throws WebCenterRemoteException {
        
        // Check the login parameters
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if ((null == docVersionId) || (0 == docVersionId.length())) {
            throw new InvalidRemoteParameterException("Invalid DocVersion ID parameter");
        }
        
        boolean retval = false;
        boolean doRollback = false;

        try
        {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);

            AppContext ctx = _setupUtil.getWebCenterContext();
            ctx.getConnection().setAutoCommit(false);
            
            DocVersion docVersion = new DocVersion();

            if(!_docVersionDB.load(ctx, docVersionId, docVersion))
                throw new ObjectDoesNotExistException("Document being loaded does not exist");

            // ROMD 1st round
            String romdFileName;
            InputStream romdFinalFileInputStream;
            XMLParser xmlParser;

            romdFileName = getROMDFile(docVersion);
            romdFinalFileInputStream = new FileInputStream(romdFileName);
            xmlParser = new XMLParser();

            String romdMigrationGUID = "";
            String docTypeId = docVersion.getDocTypeID();
            if(docTypeId.compareToIgnoreCase("00001_0000000001") == 0)
            {
                ARD_ROMDHandler handler = new ARD_ROMDHandler();
                ARD_ROMD romd = new ARD_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                romdMigrationGUID = romd.getMigrationGUID();
            }
            else if(docTypeId.compareToIgnoreCase("00001_0000000002") == 0)
            {
                MFG_ROMDHandler handler = new MFG_ROMDHandler();
                MFG_ROMD romd = new MFG_ROMD();
                handler.setROMD(romd);
                xmlParser.parse(romdFinalFileInputStream, handler, false);
                romdMigrationGUID = romd.getMigrationGUID();
            }
            else
            {
                throw new InvalidRemoteParameterException("Wrong document type");
            }

            // Does the new version of the WCR contain metadata 
            // for which we also have to create UF's?
            Vector metadataUFValueList = null;
            if( romdMigrationGUID == null || !romdMigrationGUID.equals(migrationGUID))
            {
                // migration of UF data from ROMD files is needed
                _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateCadDesignData", "Updating ROMD to latest format...");
                retval = _projectMgrDB.updateROMD(_setupUtil.getWebCenterContext(), docVersion, migrationGUID);
                // commit the transaction before the new ROMD file is read
                _setupUtil.getWebCenterContext().getConnection().commit();


                // get the new updated romd file

                if(!_docVersionDB.load(ctx, docVersionId, docVersion))
                    throw new ObjectDoesNotExistException("Document being loaded does not exist");

                romdFileName = getROMDFile(docVersion);

                romdFinalFileInputStream = new FileInputStream(romdFileName);
                xmlParser = new XMLParser();

                if (docTypeId.compareToIgnoreCase("00001_0000000001") == 0) {
                    ARD_ROMDHandler handler = new ARD_ROMDHandler();
                    ARD_ROMD romd = new ARD_ROMD();
                    handler.setROMD(romd);
                    xmlParser.parse(romdFinalFileInputStream, handler, false);
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                } 
                else if (docTypeId.compareToIgnoreCase("00001_0000000002") == 0) {
                    MFG_ROMDHandler handler = new MFG_ROMDHandler();
                    MFG_ROMD romd = new MFG_ROMD();
                    handler.setROMD(romd);
                    xmlParser.parse(romdFinalFileInputStream, handler, false);
                    metadataUFValueList = romd.createMetadataUserfieldValueList();
                }

                if ((metadataUFValueList != null) && (metadataUFValueList.size() > 0)) {
                    // convert all UF-vectors to attribute-objects
                    AttributeListDB attributeListDB = new AttributeListDB();
                    String abHost = "";
                    attributeListDB.convertUFsToAttributes(ctx, abHost, docVersion, metadataUFValueList, attributeOption);
                    // set the attribute CATEGORY !!
                    if (setAttributeCategory == true && categoryId != null && categoryId.length() > 0) {
                        _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateWCRDocUFAndChars", "Set attribute category for doc version...");
                        docVersion.setAttributeCategoryID(categoryId);
                        _docVersionDB.update(ctx, docVersion);
                    }

                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateCadDesignData", "commit...");
                    ctx.getConnection().commit();

                    // have the doc version reindexed
                    _logger.logp(Level.INFO, "DocumentMgrTMBean", "migrateCadDesignData", "Inform crawler to do index...");
                    indexModifier.updateDocVersionByIDAndDocumentId(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), 2);

                    ctx.getConnection().commit();
                }
                retval = true;
            }
        }
        // declare different types expected exceptions that may be encountered
        // doing the ejb method that just rethrow their Remote equivalents
        catch(XMLParserException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException("XMLPARSEREXCEPTION_TAG", ex.getMessage());
        }
        catch(IllegalArgumentException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch(SQLException ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch(Exception ex)
        {
            doRollback = true;
            _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        finally
        {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "migrateCadDesignData", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }
        return retval;
    }
    

    /**
     * <p>This returns a DocVersionView for the correct version of the specified document
     * in the given revision.
     *
     * @param userIdentity string used to identify the user
     * @param projectID id of the desired project
     * @param documentID id of the document we are interested in
     * @param revision desired revision
     * @exception InvalidRemoteParameterException: Invalid document id parameter
     * @exception InvalidRemoteParameterException: Invalid revision parameter
     * @exception WebCenterRemoteException: Error authenticating user from identity parameter
     * @exception WebCenterRemoteException: Internal database error
     * @exception WebCenterRemoteException: There was an internal processor error
     */
    @Override
    public DocVersionView loadDocVersionViewByRevision(String userIdentity, String projectID, String documentID, int revision)
        throws WebCenterRemoteException
    {
        // authenticate the user
        UserIdUtils.userIdCheck( userIdentity );

        if ((null == projectID) || (0 == projectID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if ((null == documentID) || (0 == documentID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if (revision < 0) {
            throw new InvalidRemoteParameterException("revision parameter");
        }

        try
        {
            _setupUtil.setupWebCenterContext();
            return loadDocVersionViewByRevisionImpl(_setupUtil.getWebCenterContext(),
                                                    projectID, 
                                                    documentID,
                                                    revision);
        }
        catch(IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
        }
        catch(RuntimeException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
        }
        catch(SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
        }
        catch(Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }        
    }
    

    /**
     * Same as loadDocVersionViewByRevision, without user authentication.
     * @exception InvalidRemoteParameterException: Invalid document id parameter
     * @exception InvalidRemoteParameterException: Invalid revision parameter
     * @exception WebCenterRemoteException: Internal database error
     * @exception WebCenterRemoteException: There was an internal processor error
     */
    @Override
    public DocVersionView loadDocVersionViewByRevisionLocal(String projectID, String documentID, int revision)
        throws WebCenterRemoteException
    {

        if ((null == projectID) || (0 == projectID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if ((null == documentID) || (0 == documentID.length())) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        if (revision < 0) {
            throw new InvalidRemoteParameterException("revision parameter");
        }

        try
        {
            _setupUtil.setupWebCenterContext();
            return loadDocVersionViewByRevisionImpl(_setupUtil.getWebCenterContext(),
                                                    projectID, 
                                                    documentID,
                                                    revision);
        }
        catch(IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
        }
        catch(RuntimeException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
        }
        catch(SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
        }
        catch(Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }        
    }


    /**
     * <p>Implementation lookup of a DocVersionView of a particular document in a particular revision.
     * @param ctx context for this call
     * @param projectID id the project
     * @param documentID id of the document
     * @param revision in which revision of the project
     * @return DocVersionView of the document in the revision. NULL when not found.
     * @exception SQLException Internal Database error
     */
    private DocVersionView loadDocVersionViewByRevisionImpl(AppContext ctx,
                                                            String projectID, 
                                                            String documentID,
                                                            int revision)
        throws SQLException
    {
        // for this document id, we first have to retrieve the corresponding
        // version id in this project (if any)
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        ProjectDoc projectDoc = new ProjectDoc();
        projectDocMgrDB.load(ctx, projectID, documentID, projectDoc, true);
        String docVersionID = projectDoc.getVersionID();
        
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.load(ctx, docVersionID, docVersion);
        short versionCounter = docVersion.getVersionCounter();
        
        DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();

        List<DocVersionView> docVersionViews = docVersionMgrDB.loadDocVersionViewListByRevision(ctx, documentID, revision);

        // first view not newer than the project's version
        for(DocVersionView docVersionView : docVersionViews )
        {
            if (docVersionView.getDocVersion().getVersionCounter() <= versionCounter)
                return docVersionView;
        }
        return null;    // doc by revision not found !
    }
    

        
    /**
     *
     * <BR>EJB Method:<BR>
     *
     *
     * Retrieves a modified LIST DOC INFO SET for a given projectID starting from a given modified timestamp and a given visibility.
     * <BR> This method is intended for retrieving the newest attributes delta since a certain modification date
     *      without retrieving the complete ROMD informations.
     *
     * @param paramVersionTableIn [IN] Modified Hashtable contaning docversionId and timestamps
     * @param paramSubVersionTableIn [IN,OPTIONAL] Modified Hashtable contaning docversionId and timestamps
     */
    public String getModifiedDocumentsInfoOnly(String userIdentity, 
                                               String projectId, 
                                               String urlName, 
                                               String docVersionFileName,
                                               Hashtable<String, Timestamp> paramVersionTableIn, 
                                               Hashtable<String, Timestamp> paramSubVersionTableIn,
                                               Hashtable<String, Timestamp> paramVersionDocTableIn)
    throws WebCenterRemoteException {

        // Check the login parameters
        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        if ( (null==paramVersionTableIn) || (paramVersionTableIn.isEmpty()))
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid parameters timestamp table");


        Hashtable<String, Timestamp> paramVersionTableBetween;
        paramVersionTableBetween = new Hashtable<String, Timestamp>();

        // Verify the project and the user permissions
        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
            if (StringUtils.checkForValue(projectId)){
                // when no project id is present, no project check is made
                _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            }

            _logger.log(Level.INFO,"Validating permissions for "+paramVersionTableIn.size()+" documents");

            List<String> allowedVersionIds = DocumentCadSupport.filterDocVersionsWithPermission(userIdentity, _setupUtil, projectId, paramVersionTableIn.keySet(), (short) 1);
            for(String versionId: allowedVersionIds) {
                Timestamp helper = paramVersionTableIn.get(versionId);
                if (helper != null) {
                    paramVersionTableBetween.put(versionId, helper);
                }
            }

        }
        catch(WebCenterRemoteException e)
        {
            _setupUtil.releaseConnections();
            throw e;
        }
        catch(Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex);
        }

        try
        {
            // Check modification of data matching the paramTable timestamps

            boolean checkSubVersion = _setupUtil.getWebCenterContext().isAllowSubversion() && ((null!=paramSubVersionTableIn) && (!paramSubVersionTableIn.isEmpty()));

            //****************************************
            //Obtain userId for User/Customer BusinessContexts

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            String ownerId = aco.getUserId();

            //*****************
            // Get all DocVersions comprised in paramVersionTableBetween
            // so that versions that no longer exist can be detected
            Hashtable<String, DocVersionView> docVersionViewTableIn = DocumentCadSupport.getDocVersionTable(_setupUtil.getWebCenterContext(), paramVersionTableBetween.keySet());

            // get all relevant subversions in table
            Hashtable<String, DocSubVersionStorage> docSubVersionBlobTableIn = new Hashtable<String, DocSubVersionStorage>();

            if (checkSubVersion)
            {
                boolean loadBlob = false;
                // Get all DocSubVersionBlob objects comprised in ParamSubVersionTableIn
                docSubVersionBlobTableIn = DocumentCadSupport.getDocSubVersionBlobTable(_setupUtil.getWebCenterContext(), 
                                                          "00001_0000000002",
                                                          ownerId,
                                                          paramSubVersionTableIn.keySet(),
                                                          loadBlob);
            }

            //*****************
            // Check if DocVersion and/or DocSubVersion is updated
            //

            //----- NEW DATA TO BE RETURNED TO THE CLIENT

            // Updated VersionTable/SubVersionTable: the parameters are the version and
            // the respective new last modified date

            // Hashes
            Hashtable<String, Timestamp> paramVersionTableNew = new Hashtable<String, Timestamp>();
            Hashtable<String, DocVersionView> docVersionViewTableNew = new Hashtable<String, DocVersionView>();
            Set<String> docIDSet = new HashSet<String>();

            // just to be together
            Hashtable<String, Timestamp> paramSubVersionTableNew = new Hashtable<String, Timestamp>();
            Hashtable<String, DocSubVersionStorage> docSubVersionBlobTableNew = new Hashtable<String, DocSubVersionStorage> ();

            //----- END NEW DATA TO BE RETURNED
            Timestamp paramModified;
            Timestamp paramSubVersionModified;
            Timestamp paramDocModified;

            DocVersionView curDocVersionView;
            DocSubVersionStorage curDocSubVersion;

            // Iterate the permitted DocVersion table
            for(String versionID : paramVersionTableBetween.keySet())
            {
                paramSubVersionModified = null;
                // retrieve the initial modified
                paramModified = paramVersionTableBetween.get(versionID);        


                // check if the corresponding docversionview exists now.

                curDocVersionView = docVersionViewTableIn.get(versionID);
                if (curDocVersionView == null){
                    // this record needn't be returned to the caller.
                    _logger.log(Level.WARNING, "docversion " + versionID + " that is not/no longer available ");
                    continue;
                }

                boolean getDetails = false;
                curDocSubVersion = null;
                boolean foundSubversion = false;

                // only look for details in the subversion table
                // if subversioning is allowed

                if (checkSubVersion)
                {
                    // it is possible that the subversion does not exist anymore for a particular version
                    curDocSubVersion = docSubVersionBlobTableIn.get(versionID);


                    if (curDocSubVersion != null && curDocSubVersion.isLoaded() == true)
                    {
                        foundSubversion = true;

                        paramSubVersionModified = paramSubVersionTableIn.get(versionID);

                        getDetails = DocumentCadSupport.isUpdatedCurSubversion(curDocSubVersion, paramSubVersionModified);

                    }
                }

                if (getDetails == false || foundSubversion == false){
                    paramDocModified = null;
                    if (null != paramVersionDocTableIn)
                    {
                        paramDocModified = paramVersionDocTableIn.get(versionID);
                    }


                    // ROMD data
                    getDetails = DocumentCadSupport.isUpdatedCurDocVersion(curDocVersionView, paramModified, paramDocModified);
                }

                if (getDetails)
                {
                    // if something has changed
                    // Add to the new tables
                    paramVersionTableNew.put(versionID, paramModified);
                    docVersionViewTableNew.put(versionID, curDocVersionView );
                    docIDSet.add( curDocVersionView.getDoc().getObjectID() );

                    // just so subversion tables stay together
                    if (foundSubversion == true){
                        paramSubVersionTableNew.put(versionID, paramSubVersionModified);
                        docSubVersionBlobTableNew.put(versionID, curDocSubVersion);
                    }
                }
            } // end iterating table
            // ********************************************************************
            // bulk retrieval of all objects

            // -------- DOCVERSION ATTRIBUTES
            // get the attribute values for all docversions in one go
            Hashtable<String, Vector<DocVerAttrValue>> docVersionAttrTable = DocumentCadSupport.getDocVersionAttrTable(_setupUtil.getWebCenterContext(), paramVersionTableNew.keySet());
            // -------- DOCVERSION CHARACTERISTICS
            // get the document characteristics
            Hashtable<String, Vector<DocumentCharacteristic>> docCharTable = DocumentCadSupport.getDocCharTable(_setupUtil.getWebCenterContext(), docIDSet );

            // -------- SUBVERSION AND SUBVERSION ATTRIBUTES and CHARACTERISTICS
            Hashtable<String, Vector<DocSubVersionAttrValue>> docSubVersionAttrTable = new Hashtable<String, Vector<DocSubVersionAttrValue>>();

            Hashtable<String, Vector<DocSubVersionCharacteristic>> docSubVersionCharTable = new Hashtable<String, Vector<DocSubVersionCharacteristic>>();

            if (checkSubVersion){
                // ********************
                // Collect the data
                // ********************
                // retrieve all attribute values in a single step
                docSubVersionAttrTable = DocumentCadSupport.getDocSubVersionAttrTable(_setupUtil.getWebCenterContext(), ownerId,paramSubVersionTableNew.keySet());

                // retrieve all characteristics values in a single step
                docSubVersionCharTable = DocumentCadSupport.getDocSubVersionCharTable(_setupUtil.getWebCenterContext(),ownerId,paramSubVersionTableNew.keySet());
            }
            // *********************

            // ********************
            // Build the XML 
            // ********************
            StringBuilder xmlOutputString = new StringBuilder();
            xmlOutputString.append(Xml.getBeginTag("doc_version_list"));

            DocVersionViewXml viewXml = new DocVersionViewXml();
            viewXml.setIncludeProjectDetailsXml(false); // because in this method project details always are the same

            // Add Versions
            Enumeration<String> enumVersionTable = paramVersionTableNew.keys();
            while (enumVersionTable.hasMoreElements()) {
                String paramVersionID = enumVersionTable.nextElement();
                paramModified = paramVersionTableNew.get(paramVersionID);

                curDocVersionView = docVersionViewTableNew.get(paramVersionID);

                // retrieve the subversion records as available
                curDocSubVersion = docSubVersionBlobTableNew.get(paramVersionID);

                // When it is present
                // set its attributes and characteristics
                if (curDocSubVersion != null ){
                    Vector<DocSubVersionAttrValue> subAttrValueList = docSubVersionAttrTable.get(paramVersionID);
                    curDocSubVersion.setAttributeList(subAttrValueList);

                    Vector<DocSubVersionCharacteristic> subCharList = docSubVersionCharTable.get(paramVersionID);
                    curDocSubVersion.setCharacteristicList(subCharList);


                    curDocVersionView.setDocSubVersionStorage( curDocSubVersion );
                }

                Vector<DocVerAttrValue> curAttrValueList = docVersionAttrTable.get(paramVersionID);
                curDocVersionView.getDocVersion().setAttributeList(curAttrValueList);

                Vector<DocumentCharacteristic> curCharList = docCharTable.get(curDocVersionView.getDocVersion().getDocumentID());
                curDocVersionView.getDoc().setDocCharList(curCharList);

                DocVersionMgrDB verMgr = new DocVersionMgrDB();
                String romdData = verMgr.getRomdDataStringNoDeclaration(_setupUtil.getWebCenterContext(), curDocVersionView.getDocVersion());
                if (romdData != null && romdData.length() > 0)
                    curDocVersionView.setRomdString(romdData);
                
                xmlOutputString.append(viewXml.getInXml(curDocVersionView));

            }
            xmlOutputString.append(Xml.getEndTag("doc_version_list"));


            return xmlOutputString.toString();
        }
        catch(WebCenterRemoteException e)
        {
            throw e;
        }
        catch(IllegalArgumentException ex)
        {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex);
        }
        catch(SQLException ex)
        {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch(Exception ex)
        {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    @WCRUser
    public HashMap<Project, ArrayList<String>> getExistingDocumentsByNameAndProjectId(String usrId, HashMap<String, ArrayList<String>> projDocHash) throws WebCenterRemoteException {
        HashMap<Project, ArrayList<String>> retVal = new HashMap<Project, ArrayList<String>>();

        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AppContext ctx = _setupUtil.getWebCenterContext();

            ProjectDocDB pddb = new ProjectDocDB();
            ArrayList<String> results;
            ProjectDB projDB = new ProjectDB();
            Project project;
            for (String projId : projDocHash.keySet()) {
                results = pddb.getExistingProjectDocumentsByName(ctx, projDocHash.get(projId), projId);
                if (results.size() > 0) {
                    project = new Project();
                    projDB.load(ctx, projId, project);
                    if (!project.isLoaded()) {
                        // fall back to a project carrying only its id
                        project.setObjectID(projId);
                        project.setName("");
                    }
                    retVal.put(project, results);
                }
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "exception", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex2) {
            _logger.log(Level.SEVERE, "exception", ex2);
            throw ex2;
        } finally {
            _setupUtil.releaseConnections();
        }
        return retVal;

    }

    public List<Tuple5<String, String, String, Integer, String>> loadDocVersionIDsByProjectNameDocNameVersionNrList(String userIdentity,
            List<Tuple5<String, String, String, Integer, String>> sourceDocDataList) throws WebCenterRemoteException {

        if (!StringUtils.checkForValue(userIdentity)) {
            throw new InvalidRemoteParameterException("Invalid User Identity parameter");
        }
        if (sourceDocDataList == null) {
            throw new InvalidRemoteParameterException("Invalid List of Document Data parmater");
        }
        if (sourceDocDataList.isEmpty()) {
            return sourceDocDataList;
        }

        List<Tuple5<String, String, String, Integer, String>> result = new ArrayList<Tuple5<String, String, String, Integer, String>>(sourceDocDataList.size());

        try {
            _setupUtil.setupEnvironment();
            _setupUtil.setupWebCenterContext();
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            AppContext ctx = _setupUtil.getWebCenterContext();

            DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();

            for (Tuple5<String, String, String, Integer, String> curDocData : sourceDocDataList) {
                String curDocVersionID = docVerMgrDB.loadDocVersionIDByProjectNameDocNameVersionNr(ctx, curDocData._2(), curDocData._3(), curDocData._4());

                if (!StringUtils.checkForValue(curDocVersionID)) {
                    continue;
                }
                result.add(new Tuple5<String, String, String, Integer, String>(curDocData._1(), curDocData._2(), curDocData._3(), curDocData._4(),
                        curDocVersionID));
            }

            return result;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

    }

    public HashMap<String, Map<Pair<String, String>, DocVersionPairView>> getDocumentDependencies(String userIdentity, Document document, String docVersionId)
            throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Map<Pair<String, String>, DocVersionPairView> docRefMap = new HashMap<Pair<String, String>, DocVersionPairView>();
        HashMap<String, Map<Pair<String, String>, DocVersionPairView>> dependencies = new HashMap<String, Map<Pair<String, String>, DocVersionPairView>>();

        try {
            _setupUtil.setupWebCenterContext();
            AppContext context = _setupUtil.getWebCenterContext();
            Vector<DocRefDependencyItems.DocRefDependencyItem> items = DocRefDependency.getDocumentDependencies(context, document);

            if (items == null) {
                _logger.log(Level.INFO, "No dependencies found for the document");
                return dependencies;
            }
            Vector<DocVersion> docVersions = loadVersionList(userIdentity, document.getObjectID());
            Vector<DocVersionPairView> docVersionPairs = new Vector<DocVersionPairView>();
            for (DocRefDependencyItems.DocRefDependencyItem docRefDependencyItem : items) {
                String attrID = docRefDependencyItem.getAttrID();
                Attribute attribute = AttributeDB.getAttribute(attrID);
                _logger.log(Level.INFO, "Document is value for Attribute with ID " + docRefDependencyItem.getAttrID());
                // Document that holds the given document
                String parentDocID = docRefDependencyItem.getObjectID();
                String parentDocName = docRefDependencyItem.getObjectName();
                _logger.log(Level.INFO, "Document found holding the given document for the given attribute.");
                for (DocVersion docVersion : docVersions) {
                    _setupUtil.setupWebCenterContext();
                    docVersionPairs = DocumentReferenceAttributeMgrDB.getParentDocVersionIDs(_setupUtil.getWebCenterContext(), parentDocID, parentDocName, attribute,
                            docVersion.getObjectID());
                    Pair<String, String> versionNoPair = null;
                    for (DocVersionPairView docVersionPairView : docVersionPairs) {
                        versionNoPair = new Pair<String, String>(parentDocID, String.valueOf(docVersion.getVersionCounter()));
                        docRefMap.put(versionNoPair, docVersionPairView);
                    }
                }
            }
            dependencies.put("document", docRefMap);
        } catch (Exception e) {
            _logger.log(Level.WARNING, "Unknown Exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
        } finally {
            _setupUtil.releaseConnections();
        }
        return dependencies;
    }

    @Override
    public String getLoggingName() {
        String name = "document";
        return name;
    }

    public boolean isDocVersionIDLatest(String userIdentity, String docVersionID) throws WebCenterRemoteException {
        boolean isLatest = false;
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (!IdGenerator.isIDFormat(docVersionID)) {
            throw new InvalidRemoteParameterException("Invalid Doc version object id parameter");
        }

        isLatest = isDocVersionIDLatestImpl(docVersionID);

        return isLatest;
    }

    public boolean isDocVersionIDLatestLocal(String docVersionID) throws WebCenterRemoteException {

        return isDocVersionIDLatestImpl(docVersionID);

    }

    private boolean isDocVersionIDLatestImpl(String docVersionID) throws WebCenterRemoteException {

        boolean isLatest = false;

        DocVersion docVersion = new DocVersion();

        try {
            _setupUtil.setupWebCenterContext();
            _docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
            DocVersion latestVersion = loadLatestVersionImpl(_setupUtil.getWebCenterContext(), docVersion.getDocumentID());
            if (latestVersion.getObjectID().equals(docVersion.getObjectID())) {
                isLatest = true;
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }

        return isLatest;
    }

    public Vector<ProjectDoc> getFolderByDocumentId(String userIdentity, String documentId) {
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new InvalidRemoteParameterException("Invalid user Identity parameter");
        }
        if (null == documentId || 16 != documentId.length()) {
            throw new InvalidRemoteParameterException("Invalid document id parameter");
        }

        Vector<Project> projects = new Vector<Project>(5, 5);
        Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc>();

        try {
            // Setting up the context required for validation and execution
            _setupUtil.setupWebCenterContext();
            // Permission Check For Current User on document
            _setupUtil.validateDocCombined(userIdentity, documentId, (short) 1);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
            boolean retval = projDocDB.loadByDocumentId(_setupUtil.getWebCenterContext(), documentId, projectDocList);
            if (!retval) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error during loading project document objects for docID: " + documentId);
            }

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return projectDocList;
    }

    @WCRUser
    public void writeAuthenticatedDocumentDownloadedHistory(String userId, Map<String, String> docVersionIdToDownloadName) {
        Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userId));
        eventBusBean.submitEvent(new DocumentDownloadedEvent(null, operator, resolveHistoryProperties(docVersionIdToDownloadName)));
    }

    public void writeUnauthenticatedDocumentDownloadedHistory(String originalUserName, String remoteHostAdress,
            Map<String, String> docVersionIdToDownloadName) {
        DocumentDownloadedEvent documentDownloadedEvent = new DocumentDownloadedEvent(null, Operator.getUnknownOperator(remoteHostAdress),
                resolveHistoryProperties(docVersionIdToDownloadName));
        documentDownloadedEvent.setDownloadLinkGeneratorUserName(originalUserName);
        eventBusBean.submitEvent(documentDownloadedEvent);
    }

    private List<DownloadedDocumentData> resolveHistoryProperties(Map<String, String> docVersionIdToDownloadName) {
        try {
            List<DownloadedDocumentData> resultMap = new ArrayList<DownloadedDocumentData>();
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            ProjectMgrDB projectMgrDB = new ProjectMgrDB();
            for (String docVersionId : docVersionIdToDownloadName.keySet()) {
                String downloadName = docVersionIdToDownloadName.get(docVersionId);
                List<Project> containedIn = new ArrayList<Project>();
                projectMgrDB.loadProjectsUsingDocVersion(ctx, docVersionId, containedIn);
                DocVersion docVersion = new DocVersion();
                _docVersionDB.load(ctx, docVersionId, docVersion);
                resultMap.add(new DownloadedDocumentData(downloadName, docVersion, containedIn));
            }
            return resultMap;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DocumentMgrTMBean:resolveHistoryProperties", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    private List<Project> getProjectsWhereDocIsLinkedIn(AppContext ctx, Document doc) throws SQLException, Exception {
        return getProjectsWhereDocIsLinkedIn(ctx, doc.getObjectID());
    }

    /**
     * The projects the document with id docId is linked in.
     */
    public List<Project> getProjectsWhereDocIsLinkedIn(AppContext ctx, String docId) throws SQLException {
        Vector<ProjectDoc> list = new Vector<ProjectDoc>();
        List<Project> projects = new ArrayList<Project>();
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        projectDocMgrDB.loadByDocumentId(ctx, docId, list);
        if (list != null) {
            ProjectDB projectDB = new ProjectDB();
            for (int i = 0; i < list.size(); i++) {
                ProjectDoc projectDoc = list.elementAt(i);
                Project project = new Project();
                projectDB.load(ctx, projectDoc.getProjectID(), project);
                projects.add(project);
            }
        }
        return projects;
    }

    /**
     * Registers the file in the project through OptimizedDocWriterBean.RegisterDocument, in the
     * order of its parameters: as a new document, or with documentId as a new version of that
     * document; a description with a value is then set on the document. The new document version
     * id. userId and local stand for the caller's own session and are not used.
     */
    public String addDocToProjectOptimizedLocal(String userIdentity, String userId, String documentName, TempFile file,
            String documentId, String projectId, String docTypeId, String folderId, String description, String categoryId,
            String viewLocation, String comment, boolean local, String sourceId, boolean isPDFforProofing,
            boolean pushThrough, AttrValuesContainer attributes, boolean raiseRevision) throws WebCenterRemoteException {
        String newDocVersionId = LocalBeanFinder.find(OptimizedDocWriterBean.class).RegisterDocument(userIdentity, projectId,
                folderId, documentId, docTypeId, categoryId, documentName, file == null ? null : file.getAbsolutePath(),
                viewLocation, comment, sourceId, isPDFforProofing, pushThrough, attributes, raiseRevision);
        if (StringUtils.checkForValue(description) && IdGenerator.isIDFormat(newDocVersionId)) {
            Document document = findById(userIdentity, findDocVersionById(userIdentity, newDocVersionId).getDocumentID());
            document.setDescription(description);
            save(userIdentity, document);
        }
        return newDocVersionId;
    }

    /**
     * Points the document references to oldDocVersionId at newDocVersion: the reference values of
     * the document versions that mayUpdateDocVersion allows (all when it is null) and, when
     * projectId has a value, whose document is linked in that project. Unless docVersionsOnly,
     * the project and task references follow too. With raiseEvents, each changed document version
     * gets an attribute change event made by eventFactory.
     */
    public void updateDocumentReferences(Operator operator, Document oldDocument, String oldDocVersionId,
            Document newDocument, DocVersion newDocVersion, boolean docVersionsOnly, String projectId,
            boolean raiseEvents, EventFactory eventFactory, Predicate<String> mayUpdateDocVersion) {
        String holders = "SELECT r.ID, da.Version_Id, da.Doc_Id FROM " + DocumentReferenceAttributeDB.TABLENAME + " r JOIN "
                + DocVerAttrValueDB.TABLENAME + " da ON da.Id = r." + DocumentReferenceAttributeDB.Columns.DOC_ATTR_ID
                + " WHERE r.Deleted = ? AND da.Deleted = ? AND r." + DocumentReferenceAttributeDB.Columns.DOCREF_VERSION_ID + " = ?";
        String update = "UPDATE " + DocumentReferenceAttributeDB.TABLENAME + " SET "
                + DocumentReferenceAttributeDB.Columns.DOCREF_VERSION_ID + " = ?, Last_Modified = ? WHERE ID = ?";
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            TransactionUtil.withTransactionWrap(_logger, ctx.getConnection(), t -> {
                // reference id -> (holder version id, holder document id)
                Map<String, Pair<String, String>> references = new HashMap<>();
                try (PreparedStatement ps = ctx.getConnection().prepareStatement(holders)) {
                    ps.setBoolean(1, false);
                    ps.setBoolean(2, false);
                    ps.setString(3, oldDocVersionId);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            references.put(rs.getString(1), new Pair<>(rs.getString(2), rs.getString(3)));
                        }
                    }
                }
                Map<String, List<String>> referencesByHolder = new HashMap<>();
                for (Map.Entry<String, Pair<String, String>> reference : references.entrySet()) {
                    String holderVersionId = reference.getValue().getLeft();
                    String holderDocId = reference.getValue().getRight();
                    if ((mayUpdateDocVersion == null || mayUpdateDocVersion.test(holderVersionId))
                            && (!StringUtils.checkForValue(projectId) || getProjectsWhereDocIsLinkedIn(ctx, holderDocId).stream()
                                    .anyMatch(project -> projectId.equals(project.getObjectID())))) {
                        referencesByHolder.computeIfAbsent(holderVersionId, k -> new ArrayList<>()).add(reference.getKey());
                    }
                }
                DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
                DocumentDB documentDB = new DocumentDB();
                for (Map.Entry<String, List<String>> holder : referencesByHolder.entrySet()) {
                    String holderDocId = references.get(holder.getValue().get(0)).getRight();
                    List<DocVerAttrValue> oldValues = raiseEvents
                            ? loadDocVersionAttributes(docVerAttrMgrDB, ctx, holderDocId, holder.getKey()) : null;
                    try (PreparedStatement ps = ctx.getConnection().prepareStatement(update)) {
                        for (String referenceId : holder.getValue()) {
                            ps.setString(1, newDocVersion.getObjectID());
                            ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                            ps.setString(3, referenceId);
                            ps.executeUpdate();
                        }
                    }
                    if (raiseEvents) {
                        Document holderDocument = new Document();
                        documentDB.load(ctx, holderDocId, holderDocument);
                        eventBusBean.submitEvent(eventFactory.createDocumentAttributesChangedEvent(ctx, operator, projectId,
                                holderDocument, holder.getKey(), oldValues,
                                loadDocVersionAttributes(docVerAttrMgrDB, ctx, holderDocId, holder.getKey())));
                    }
                }
                if (!docVersionsOnly) {
                    DocumentReferenceAttributeDB.updateDocRefAttributes(ctx, oldDocVersionId, newDocVersion.getObjectID(),
                            new HashSet<String>(), new HashSet<String>(), new HashSet<String>());
                }
                return null;
            });
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    private List<DocVerAttrValue> loadDocVersionAttributes(DocVerAttrMgrDB docVerAttrMgrDB, AppContext ctx, String docId,
            String docVersionId) throws SQLException {
        try {
            return docVerAttrMgrDB.loadAttributesByCategory(ctx, docId, docVersionId, null);
        } catch (ExecutionException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    @WCRAdmin
    public List<DocVersionView> loadLatestVersionOfDocuments(String userId, Collection<String> documentObjIds) {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            return new DocVersionMgrDB().getLatestVersionViewOfDocuments(ctx, documentObjIds);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DocumentMgrTMBean:loadLatestVersionOfDocuments");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
}
