package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.bom.ProjectBOMBean;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions: the container does not wrap calls, so the private move method opens,
 * commits and rolls back its own JDBC transaction.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

	
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);
    @EJB
    private IndexModifierBean indexModifier;

    @EJB
    private ProjectBOMBean projectBOM;

    @EJB
    private ApprovalCycleUtilsBean approvalCycleUtils;
    
    @EJB
    private SecurityTMBean securityTMBean;
    
    @EJB
    private EventBusBean eventBus;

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

}
