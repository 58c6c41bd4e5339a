package com.dorviza.webcenter.src.root;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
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
 * Uses bean-managed transactions, so methods that write set autocommit, commit and roll back on
 * the connection themselves.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote({ DocumentMgrTM.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {
	// Holds the per-call context. Every public method releases its connections on each exit path,
	// including early validation failures.
	protected EjbSetup _setupUtil = new EjbSetup();
	protected DocVersionDB _docVersionDB = new DocVersionDB();
	protected ProjectDB _projectDB = new ProjectDB();

	private static final Logger _logger = LogMgr
			.getLogger(DocumentMgrTMBean.class);

	@EJB
	private IndexModifierBean indexModifier;

	@EJB
	EventBusBean eventBusBean;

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
						folder = (Folder) project.getFolderList().elementAt(0);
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
										docVerView.setPerm(_setupUtil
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
										docVerView.setPerm(_setupUtil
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

}
