package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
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
 * Bean-managed transactions: each method turns off auto-commit itself and decides on commit or
 * rollback on the connection held by _setupUtil.
 */
@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {
	protected EjbSetup _setupUtil = new EjbSetup();

	protected DocumentDB _documentDB = new DocumentDB();
	protected ProjectDB _projectDB = new ProjectDB();

	private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);

	@EJB
	private IndexModifierBean indexModifier;

	@EJB
	private ProjectWcTaskMgr projectTaskMgr;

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
					ProjectDoc element = (ProjectDoc) finalProjDocList.elementAt(i);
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

}
