package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.ListDocumentsCannotBeDeleted;
import com.dorviza.webcenter.exceptions.NoDocOperationsInactiveProjException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Each write method opens its own transaction
 * through TransactionUtil.withTransaction and commits it inside the callback, and every public
 * path ends in _setupUtil.releaseConnections().
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote({ com.dorviza.webcenter.src.root.DocumentMgrTM.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements com.dorviza.webcenter.src.root.DocumentMgrTM, com.dorviza.webcenter.ejb.util.Cleanable {
	// Holds the context and connections opened by setupWebCenterContext() until
	// releaseConnections() is called, so each method must release on every exit path.
	protected com.dorviza.webcenter.src.util.EjbSetup _setupUtil = new com.dorviza.webcenter.src.util.EjbSetup();
	protected DocumentDB _documentDB = new DocumentDB();
	protected DocVersionDB _docVersionDB = new DocVersionDB();
	protected ProjectDB _projectDB = new ProjectDB();

	private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);

	@EJB private com.dorviza.webcenter.search12.IndexModifierBean indexModifier;
	@EJB private com.dorviza.webcenter.bom.ProjectBOMBean projectBOM;
	@EJB private com.dorviza.webcenter.approval.ApprovalCycleUtilsBean approvalCycleUtils;
	@EJB private com.dorviza.webcenter.src.docreferences.DocReferenceTMBean docReferenceTM;
	@EJB private com.dorviza.webcenter.eventbus.EventBusBean eventBus;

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

						// The ongoing stage is read before the version is marked deleted, so it
						// still reflects the live approval state.
						DocVersionApprovalInfo docVersionApprovalInfo = DocVersionApprovalInfoMgr
								.getOngoingStage(ctx, docVersion);

						if (docVersion.getApprovalCycle() == 1) {
							approvalCycleUtils.stopStageAndNotify(ctx, userIdentity, docVersion, docVersionApprovalInfo);
						}

						_docVersionDB.markAsDeleted(ctx, deletedDocVersionId, newHighestDocVersionId);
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
			final HashSet<String> docVersionsAttsChanged = new HashSet<String>();
			final HashSet<String> projectsAttsChanged = new HashSet<String>();
			final HashSet<String> tasksAttsChanged = new HashSet<String>();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
			final ProjectDoc lProjectDoc = new ProjectDoc();
			ProjectDocDB lProjectDocDB = new ProjectDocDB();
			lProjectDocDB.load(ctx, projectId, docId, lProjectDoc);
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

			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
				@Override
				public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					try {
						Vector<ProjectWcTaskDocVersionView> list = new Vector<ProjectWcTaskDocVersionView>();
						// This default operator is used when authentication returns null.
						Operator operator = new Operator("00001_0000000001");
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						if (aco != null) {
							operator = new Operator(aco);
						}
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

						projectBOM.removeDocFromProjectBOM(userIdentity, projectId, docId);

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
	 * Copies the given document version into the destination project, using
	 * the default copy options.
	 */
	private DocVersionPair copyDoc(final String userID, Document doc, DocVersion docVersion, String projectId,
			final String folderId, final AttrValuesContainer attributes)
			throws SQLException, Exception {
		// Delegates with fixed defaults for every optional copy argument.
		return copyDoc(userID, doc, docVersion, projectId, folderId, attributes, false, null, null, null, false, false, null);
	}

}
