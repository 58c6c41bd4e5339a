package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.Vector;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Document and project lookup operations that validate the caller, query the project and
 * document managers, and filter the results through the bulk-loading fetch helpers.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DocumentMgrTMBean
    implements DocumentMgrTM, Cleanable
{

  /**
   * Per-call state lives here: each public method sets up the context at the start and releases
   * connections before returning.
   */
  protected EjbSetup _setupUtil = new EjbSetup();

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

}
