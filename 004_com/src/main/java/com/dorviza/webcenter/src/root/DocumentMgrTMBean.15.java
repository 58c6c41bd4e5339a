package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean  implements DocumentMgrTM, Cleanable {
  protected EjbSetup                        _setupUtil              = new EjbSetup();
  protected DocVersionDB                    _docVersionDB           = new DocVersionDB();
  protected DocVersionMgrDB                 _docVersionMgrDB        = new DocVersionMgrDB();
  private final static Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);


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
                folder = (Folder) project.getFolderList().elementAt(0);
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
        _docVersionMgrDB.loadDocVersionViewList(_setupUtil.getWebCenterContext(), filterList, pageNumber++, 200, objectList);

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
                    folder = (Folder) project.getFolderList().elementAt(0);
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
        _docVersionMgrDB.loadDocVersionViewList(_setupUtil.getWebCenterContext(), filterList, pageNumber++, 200, objectList);

        for (int i = 0; i < objectList.size(); i++) {
          DocVersionView docVerView = objectList.get(i);
          try {
            // do access control validation here (3 = write permission)
            _setupUtil.validateDocCombined(userIdentity, docVerView.getDoc().getObjectID(), (short) 3);

            double filesize = 0;
            if (docVerView.getDocVersion().getFileSize() <= 0) {
              File tmpFile = _setupUtil.getWebCenterContext().getDocVersionFile(docVerView.getDocVersion());
              filesize = tmpFile.length();

              DocVersion docVersion = new DocVersion();
              _docVersionDB.load(_setupUtil.getWebCenterContext(), docVerView.getDocVersion().getObjectID(), docVersion);
              if (docVersion.isLoaded()) {

                if ("00001_0000000008".equals(docVersion.getDocTypeID())) {
                  filesize = CapePlugin.getCapeFileSize(_setupUtil.getWebCenterContext(), tmpFile);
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


}
