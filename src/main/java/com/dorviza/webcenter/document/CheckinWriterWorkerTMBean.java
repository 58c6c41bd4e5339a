/*
 * Checks a new version of a document in under a bean-managed transaction, then carries the
 * surrounding data over to it. Every public overload ends in the private storeDocument. That
 * method loads the current latest version, checks in (or saves a sub-version) with retries on
 * deadlock, repoints the given projects, copies the previous version's attributes, updates
 * document-reference attributes and the project thumbnail, and commits between these steps. When
 * the previous version needs approval, its complex approval rule decides whether approval moves to
 * the new version and starts there. Search-index updates and optional copies to project folders
 * run in commit listeners only after a real commit, and failures in the approval step come back
 * inside CheckinResult instead of being thrown.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.document.upload.DocumentUploadWrapper;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInitialDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.exceptions.DeadlockException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ComplexApprovalCheckDocumentInterface;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.ContentListTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoMgr;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.CheckInAccidentException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bean-managed transactions: commits and rollbacks are driven explicitly through
 * TransactionUtil.withTransaction and the SubTransaction it hands to the code, not by the
 * container.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class CheckinWriterWorkerTMBean {
	
	private static final Logger _logger = LogMgr.getLogger(CheckinWriterWorkerTMBean.class);

	@EJB
	private ApprovalCycleUtilsBean approvalCycleUtils;

	@EJB
	private ContentListTMBean contentListTMBean;

    @EJB
    private ComplexApprovalTMBean complexApprovalTMBean = null;
    
	@EJB
	private EventBusBean eventBusBean;
	
	@EJB
	private IndexModifierBean indexModifier;

	/**
	 * Pairs the ID of the version that was created with an optional failure from after the
	 * check-in, so the ID can be set even when an exception is present and the caller decides
	 * whether to throw.
	 */
	public class CheckinResult {
		private final String docVersionID;
		private final WebCenterRemoteException exception;

		public CheckinResult(String docVersionID, WebCenterRemoteException exception) {
			this.docVersionID = docVersionID;
			this.exception = exception;
		}

		/**
		 * Throws the stored failure if there is one; only a clean check-in yields the ID here.
		 */
		public String getDocVersionIDOrThrowException() throws WebCenterRemoteException {
			if (exception != null) {
				throw exception;
			}
			return docVersionID;
		}

		/**
		 * Returns the ID even when a failure was recorded, for callers that report both, such as
		 * the File overload that turns this into a Pair.
		 */
		public String getDocVersionIDWithoutExceptionCheck() {
			return docVersionID;
		}

		public Optional<WebCenterRemoteException> getException() {
			return Optional.ofNullable(exception);
		}
	}

	/**
	 * Wraps the archive and checks it in with every option off: no approval start, no due date, no
	 * auto checkout, no raised revision, not a sub-version and no push-through.
	 */
	public CheckinResult storeDocument(final AppContext ctx, final Operator operator, BackendDocArchive archive,
			final String documentID, final String comment, final List<String> projectIDs, ComplexApprovalCheckDocumentInterface check)
			throws SQLException {
		return storeDocument(ctx, operator, documentID, comment, new DocumentUploadWrapper(archive), projectIDs, false, null, false, false, false, false, check);
	}

	/**
	 * Plain check-in of a file as the next version of the document, named dataDocName with the
	 * original file name originalDiskName: the new version's ID, with the failure that came after
	 * the check-in if there was one.
	 */
	public Pair<String, Optional<WebCenterRemoteException>> storeDocument(final AppContext ctx, final Operator operator, String documentID,
			String comment, File file, String dataDocName, String originalDiskName, final List<String> projectIDs,
			ComplexApprovalCheckDocumentInterface check) throws SQLException, IOException {
		// The latest version is loaded only for its document type ID, so the file is stored under
		// the document's type before anything is checked in.
		DocVersion latestDocVersion = new DocVersion();
		new DocumentDB().loadLatestVersion(ctx, documentID, latestDocVersion);
		RemoteFile dataFile;
		// The try-with-resources closes the stream even when saving fails; an IOException then
		// propagates and no check-in is attempted.
		try (InputStream in = new FileInputStream(file)) {
			dataFile = ctx.fileAPI().saveDocumentVersionFile(latestDocVersion.getDocTypeID(), in, originalDiskName);
		}
		CheckinResult result = storeDocument(ctx, operator, new BackendDocArchive(dataFile, dataDocName, originalDiskName),
				documentID, comment, projectIDs, check);
		return new Pair<>(result.getDocVersionIDWithoutExceptionCheck(), result.getException());
	}

	/**
	 * Public entry point with the approval and revision options; it always passes isAutoCheckout
	 * as false.
	 */
	public CheckinResult storeDocument(final AppContext ctx, final Operator operator, String documentID,
			String comment, DocumentUploadWrapper uploadWrapper, final List<String> projectIDs,
			boolean startApproval, ComplexApprovalCheckDocumentInterface check, final Timestamp versionDueDate,
			boolean raiseRevision, boolean isSubVersion, boolean pushThrough) throws SQLException, IOException,
			InvalidDocumentArchiveException, XMLParserException, InvalidDocumentUploadParameterException  {
		return storeDocument(ctx, operator, documentID, comment, uploadWrapper, projectIDs, startApproval, versionDueDate, false, raiseRevision, isSubVersion, pushThrough, check);
	}

	/**
	 * Same as the overload above, but takes a BackendDocArchive and wraps it itself.
	 */
	public CheckinResult storeBackendArchive(final AppContext ctx, final Operator operator, String documentID,
			String comment, BackendDocArchive archive, final List<String> projectIDs, boolean startApproval, ComplexApprovalCheckDocumentInterface check, final Timestamp versionDueDate,
			boolean raiseRevision, boolean isSubVersion, boolean pushThrough) throws SQLException, IOException,
			InvalidDocumentArchiveException, XMLParserException, InvalidDocumentUploadParameterException {
		return storeDocument(ctx, operator, documentID, comment, new DocumentUploadWrapper(archive), projectIDs, startApproval, versionDueDate, false, raiseRevision, isSubVersion, pushThrough, check);
	}

	private CheckinResult storeDocument(final AppContext ctx, final Operator operator, String documentID,
			String comment, DocumentUploadWrapper uploadWrapper, final List<String> projectIDs,
			boolean startApproval, final Timestamp versionDueDate, boolean isAutoCheckout, boolean raiseRevision,
			boolean isSubVersion, boolean pushThrough, ComplexApprovalCheckDocumentInterface check)
			throws SQLException {

		final ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		DocumentDB documentDB = new DocumentDB();

		// Snapshot of the version being replaced, taken before the check-in; it is the source for
		// copied attributes, document-reference changes and the approval rule lookups further
		// down.
		DocVersion latestDocVersion = new DocVersion();
		documentDB.loadLatestVersion(ctx, documentID, latestDocVersion);

		final String docID = documentID;
		final DocumentUploadWrapper docUploadWrapper = uploadWrapper;

			// The value returned by exec becomes this method's result; all commits and rollbacks
			// below go through the SubTransaction t.
			return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<CheckinResult>(){

				@Override
				public CheckinResult exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					AttrValuesContainer attributes = new AttrValuesContainer();
					
					String retDocVersionID = null;
					// Local copy, because the complex approval rule may override what the caller
					// asked for.
					boolean startApprovalFlag = startApproval;
					String userID = operator.getUserID();
					int attempts = 0;
					boolean bResubmit = false;
					do {
						bResubmit = false;
						try {
							// The sub-version path returns at once and skips project updates,
							// attribute copying, approval handling and both commit listeners.
							if (isSubVersion) {
								retDocVersionID = projectMgrDB.saveSubVersion(ctx, userID, docID,
										docUploadWrapper, comment);
								return new CheckinResult(retDocVersionID, null);
							} else {
								retDocVersionID = projectMgrDB.checkinDoc(ctx, operator, docUploadWrapper, docID,
										comment, isAutoCheckout, raiseRevision, attributes,
										contentListTMBean.getSmartInheritWhitelistPattern());
	
							}
						} catch (DeadlockException e) {
							// Rolls back before retrying so that each attempt starts from a clean
							// state.
							t.rollback();
							// Post-increment: retries while attempts was 0 to 9, so after the
							// eleventh deadlock in a row (attempts now 10, 10 < 10 is false) the
							// DeadlockException is rethrown, which gives at most eleven tries.
							bResubmit = attempts++ < 10;
							if (!bResubmit) {
								throw e;
							}
							try {
								// Waits 250 ms between attempts; an interrupt only cuts the wait
								// short.
								Thread.sleep(250L);
							} catch (InterruptedException e1) {
								// nothing to do
							}
						} catch (Exception e) {
							// Any other failure rolls back and is rethrown with its message under
							// the unknown-exception tag.
							t.rollback();
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
									"Exception occured when checking in new version: " + e.getMessage());
						}
					} while (bResubmit);
					

					final Vector<DocVersion> versionList = new Vector<>();
					// Loads every version of the document so that approvals still running on
					// versions other than the new one can be stopped.
					documentDB.loadVersionsList(ctx, docID, versionList);

					for (DocVersion docVersionTemp : versionList) {
						// if there was another ongoing approval related to the document --> stop the ongoing step + notify
						if (!docVersionTemp.getObjectID().equalsIgnoreCase(retDocVersionID)
								&& docVersionTemp.getApprovalCycle() == 1) {
							approvalCycleUtils.stopOngoingStageAndNotify(ctx, operator.getUserID(), docVersionTemp);
						}
					}
					
					// Filled by updateDocRefAttributes and handed to the search-index update in
					// the commit listener at the end.
					HashSet<String> changedDocVersionIDs = new HashSet<>();
					HashSet<String> changedProjectIDs = new HashSet<>();
					HashSet<String> changedTaskIDs = new HashSet<>();
					// Maps each repointed project ID to the version it showed before; final
					// because the commit listener captures it.
					final Map<String, DocVersion> updatedProjectIDsWithDocVersions = new HashMap<>();
					
					// update all projects to the latest version
					DocVersionDB docVersionDB = new DocVersionDB();

					DocVersion newDocVersion = new DocVersion();
					docVersionDB.load(ctx, retDocVersionID, newDocVersion);
					
					// With null projectIDs no project is repointed, and no due-date events are
					// sent further down.
					if (projectIDs != null) {
						updatedProjectIDsWithDocVersions.putAll(updateProjectsToLatestVersion(ctx, operator, newDocVersion, projectIDs));
					}
					
					// copy attributes of the previous latest version to the new version
					try {
						// Any failure while copying attributes is reported with the SQL-exception
						// tag, whatever its type.
						updateAttributesToLatestVersion(ctx, userID, latestDocVersion, newDocVersion);
					} catch (Exception e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
								"Exception occured when updateAttributesToLatestVersion " + e.getMessage());
					}
					// Makes the check-in, project repointing and attribute copy durable before the
					// later steps run.
					t.commit();
					// update the calculated attributes of the new version once the transaction is really committed
					if ( docUploadWrapper.handleCalculatedAttributesAfterUpVersion() ) {
						// Registered only when the upload wrapper asks for it; it recalculates the
						// new version's attributes, and this listener reacts only to commit
						// events.
						t.addListener(new TransactionEventListener() {
							@Override
							public void commitEvent(CommitInfo info) {
								if (info.real()) {
									try {
										projectMgrDB.updateCalculatedAttributes(ctx, newDocVersion);
									} catch (Exception e) {
										throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
												"Exception occured in updateCalculatedAttributesOnCheckin "
														+ e.getMessage());
									}
								}
							}
							@Override
							public void exception(CommitInfo info, Exception e) {
							}

							@Override
							public Type[] interest() {
								return new Type[]{Type.COMMIT};
							}});
					}
					
					try {
						// Compares the previous and new versions and collects the IDs of the
						// versions, projects and tasks this changed.
						DocumentReferenceAttributeDB.updateDocRefAttributes(ctx, latestDocVersion, newDocVersion, changedDocVersionIDs, changedProjectIDs, changedTaskIDs);
						t.commit();
					} catch (SQLException e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, 
								"Exception occured when updateDocRefAttributes " + e.getMessage());
					}
					
					// When the new version itself was changed, it is reloaded so that the approval
					// code below, which writes newDocVersion back, starts from its stored state.
					if (changedDocVersionIDs.contains(newDocVersion.getObjectID())) {
						docVersionDB.load(ctx, retDocVersionID, newDocVersion);
					}
					
					try {
						ProjectUtils.checkForUpdatingProjectThumbnail(ctx,retDocVersionID);
						t.commit();
					} catch (SQLException e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, 
								"Exception occured when updateDocRefAttributes " + e.getMessage());
					}

					// Failures in the approval block are kept here and returned with the version
					// ID, not thrown; only the invalid-archive and not-checked-out cases still
					// rethrow.
					WebCenterRemoteException checkInAccidentException = null;
					// Approval is handled only when the version being replaced needs approval.
					if (latestDocVersion.isApprovalNeeded()) {
						String approvalManagedWorklfowID = null;
						boolean isApprovalWorkflowManaged = false;
						try {
							// Applying autostart based on complex approval rule | START
 							DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
							// The last started approval stage across the whole document, since no
							// version ID is given.
							DocVersionApprovalInfo mostRecentStartedApprovalStage = docVersionApprovalInfoDB
									.loadLastStartedDocVersionApprovalInfo(ctx, latestDocVersion.getDocumentID(), null);

							approvalManagedWorklfowID = mostRecentStartedApprovalStage != null
									? mostRecentStartedApprovalStage.getWorkflowTaskID()
									: null;

							// The approval counts as workflow-managed when that stage carries a
							// workflow task ID in ID format.
							isApprovalWorkflowManaged = IdGenerator.isIDFormat(approvalManagedWorklfowID);

							ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
							boolean isDueDateChanged = false;
							ComplexApprovalRule cApprule;
							// The workflow-managed path looks only at the rule bound to the
							// previous version.
							if (isApprovalWorkflowManaged) {
								cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null,
										docID, latestDocVersion.getObjectID());
								if (cApprule != null) {
									// Approval cycle values 2 and 3 on the previous version always
									// keep the approval from starting, whatever the rule says.
									if (latestDocVersion.getApprovalCycle() == 2
											|| latestDocVersion.getApprovalCycle() == 3) {
										startApprovalFlag = false;
									} else {
										// Values 1 and 2 of uponNewVersion move the rule and start
										// approval, and 3 pins the running stage. Any other value
										// leaves startApprovalFlag as the caller passed it.
										if (cApprule.uponNewVersion() == 1
												|| cApprule.uponNewVersion() == 2) {
											// move the rule to the new version and start its approval
											cApprule.setDocVersionID(newDocVersion.getObjectID());
											complexApprovalRuleDB.saveComplexAppRule(ctx, cApprule);
											startApprovalFlag = true;
										} else if (cApprule.uponNewVersion() == 3) {
											// do not start; mark the running stage for the new version
											startApprovalFlag = false;
											mostRecentStartedApprovalStage
													.setNewVersionPinStatus((short) 1);
											docVersionApprovalInfoDB.update(ctx, mostRecentStartedApprovalStage);
										}
									}
								}
								// When approval will not start, a previous cycle of 2 gives the
								// new version cycle -1; any other value gives cycle 3 with the
								// fixed status ID. The version is then saved and the workflow
								// engine notified.
								if (!startApprovalFlag) {
									if (latestDocVersion.getApprovalCycle() == 2) {
										newDocVersion.setApprovalCycle((short) -1);
									} else {
										newDocVersion.setApprovalCycle((short) 3);
										newDocVersion.setApprovalStatus("00001_0000000002");
									}
									docVersionDB.update(ctx, newDocVersion);
									approvalCycleUtils.notifyWFEngineOnChangedApproval(ctx, newDocVersion);
								}
								
							} else {
								// Without workflow management, a document-level rule (no version
								// ID) is preferred and the rule on the previous version is the
								// fallback; either one is moved to the new version with its
								// approvers de-expanded.
								cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null,
										docID, null);
								if (cApprule == null) {
									cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null,
											null, docID, latestDocVersion.getObjectID());
								}
								// save complex approval rule
								if (cApprule != null) {
									cApprule.setDocVersionID(newDocVersion.getObjectID());
									cApprule.deExpandApprovers();
									complexApprovalRuleDB.saveComplexAppRule(ctx, cApprule);								
									// The due date is applied only when a rule exists, and
									// isDueDateChanged records this for the events below.
									if (versionDueDate != null) {
										DocVersionApprovalInfoMgr.changeDocVersionDueDate(ctx, newDocVersion,
												versionDueDate);
										isDueDateChanged = true;
									}
								}
							}
							// Commits the rule and status changes before events are published and
							// approval is started.
							t.commit();

							if (isDueDateChanged && projectIDs != null) {
								ComplexApprovalRule newRule = complexApprovalRuleDB
										.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docID, newDocVersion.getObjectID());
								
								// One due-date event per project ID in ID format, with a diff
								// between the rule object saved above and its reload from storage.
								for (String projectID : projectIDs){
									if (IdGenerator.isIDFormat(projectID)) {
										ApprovalRuleDiff appRuleDiff = new ApprovalRuleDiff(cApprule, newRule);
										ApprovalSetupChangedEvent event = new DocInitialDueDateChangedEvent(ctx, operator, projectID, cApprule, newRule, appRuleDiff);
										eventBusBean.submitEvent(event);
									}
								}
							}
							// Starts approval for the new version only, and only when a rule was
							// found; for a workflow-managed approval the new stage is then given
							// the previous workflow task ID.
							if (startApprovalFlag && cApprule != null) {
								complexApprovalTMBean.startApprovalCycle(operator, null, new Vector<String>(Arrays.asList(retDocVersionID)),
										null, null, null, true, check);
								if (isApprovalWorkflowManaged) {
									docVersionApprovalInfoDB.updateWorkflowIDInStartedStage(ctx,
											newDocVersion.getDocumentID(), retDocVersionID, approvalManagedWorklfowID);
								}
							}
							// Applying autostart based on complex approval rule | END
						} catch (InvalidDocumentArchiveException ex) {
							throw new WebCenterRemoteException("INVALIDDOCUMENTARCHIVEEXCEPTION_TAG",
									"CheckinWriterWorkerTMBean::writeInDB", ex);
						} catch (NotCheckedOutByUserException ex) {
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
									"The document is not checked out by this user.");
						} catch (WebCenterRemoteException ex) {
							// Wraps the failure together with the new version ID, so callers can
							// see which version was checked in despite it.
							checkInAccidentException = new CheckInAccidentException(ex, retDocVersionID);
						} catch (Exception ex) {
							checkInAccidentException = new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
									"CheckinWriterWorkerTMBean::writeInDB", ex);
						}
					}
					// Effectively final copy for the listener below.
					final String finalDocVersion = retDocVersionID;
					// Post-commit work: on a real commit the search index is updated, and failures
					// there are only logged; exception() logs commit failures.
					t.addListener(new TransactionEventListener() {
						@Override
						public Type[] interest() {
							return new Type[]{Type.COMMIT};
						}
						
						@Override
						public void exception(CommitInfo info, Exception e) {
							_logger.log(Level.SEVERE, "CheckinWriterWorkerTMBean::writeInDB", e);
						}
						
						@Override
						public void commitEvent(CommitInfo info) {
							if (info.real()) {
								try {
									DocumentWorkerUtilities.updateSearchIndex(indexModifier, ctx, docID, finalDocVersion, updatedProjectIDsWithDocVersions, changedDocVersionIDs, changedProjectIDs, changedTaskIDs);
								} catch (Exception e) {
									_logger.log(Level.SEVERE, "CheckinWriterWorkerTMBean::storeDocument", e);
								}
								// Push-through copies the new version, under the document's name,
								// to the destination of each project link whose folder ID is in ID
								// format. A failure on one link is logged and the rest go on.
								if (pushThrough) {
									try {
										ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();

										Vector<ProjectDoc> projectDocList = new Vector<>();
										Document document = new Document();
									
										documentDB.load(ctx, newDocVersion.getDocumentID(), document);

										if (projectDocMgrDB.loadByDocumentId(ctx, docID, projectDocList)) {
											
											projectDocList.forEach(projDoc -> {
												
												if (IdGenerator.isIDFormat(projDoc.getFolderID())) {
													
													try {
														projectMgrDB.copyDocumentToDestinationUNC(ctx, projDoc.getFolderID() , projDoc.getProjectID(), newDocVersion, document.getName());
													} catch (Exception e2) {
														_logger.severe(e2.getMessage());
													}
												}
											});
										
										}
									} catch (Exception e) {
										_logger.severe(e.getMessage());
									}								
								}
							}
						}
					});
					return new CheckinResult(finalDocVersion, checkInAccidentException);
				}});
	}

	/**
	 * Runs only when the previous version has an attribute category in ID format. It loads that
	 * version's attribute values, points each at the new version and detaches it from its original
	 * record (no object ID, not loaded), then saves the list for the new version.
	 */
	private void updateAttributesToLatestVersion(AppContext ctx, String userID, DocVersion orgDocVersion,
			DocVersion newDocVersion) throws Exception {
		
		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
		String catID = orgDocVersion.getAttributeCategoryID();
		if (IdGenerator.isIDFormat(catID)) {
			Vector<DocVerAttrValue> list = docVersionDB.loadAttributeByCategory(ctx, orgDocVersion.getDocumentID(),
					orgDocVersion.getObjectID());
			if (list != null) {
				for (DocVerAttrValue docVerAttrValue : list) {
					docVerAttrValue.setLoaded(false);
					docVerAttrValue.setDocumentVersionID(newDocVersion.getObjectID());
					docVerAttrValue.setObjectID(null);
				}
			}
			docVersionMgrDB.saveDocVersionAttributes(ctx, newDocVersion, list);
		}
	}

	/**
	 * For each project ID in ID format, loads the project's link to the document and the version
	 * it currently points to, then repoints it to the new version. It returns project ID to
	 * previous version. IDs not in ID format are skipped; the first failure ends the loop by
	 * throwing.
	 */
	private Hashtable<String, DocVersion> updateProjectsToLatestVersion(AppContext ctx, Operator operator, DocVersion newDocVersion,
			List<String> projectIDs) throws WebCenterRemoteException {
		Hashtable<String, DocVersion> updatedProjectsWithDocVersions = new Hashtable<>();

		String actProjID;
		ProjectDocDB projectDocDB = new ProjectDocDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		for (Iterator<String> it = projectIDs.iterator(); it.hasNext();) {
			actProjID = it.next();
			if (IdGenerator.isIDFormat(actProjID)) {
				try {
					ProjectDoc pd = new ProjectDoc();
					projectDocDB.load(ctx, actProjID, newDocVersion.getDocumentID(), pd);

					DocVersion orgDocVersion = new DocVersion();
					if (pd.isLoaded()) {
						docVersionDB.load(ctx, pd.getVersionID(), orgDocVersion);
						updateProjectToLatestVersion(ctx, operator, actProjID, pd.getFolderID(), newDocVersion, orgDocVersion);
						updatedProjectsWithDocVersions.put(actProjID, orgDocVersion);
					}
					else {
						// A project without a link ends the loop; this exception is caught by the
						// generic handler below and rethrown with its message under the
						// unknown-exception tag.
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
								"Cannot load document version linked to project" + actProjID);
					}
				} catch (SQLException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
							"Exception occured when updateProjectToLatestVersion " + e.getMessage());
				} catch (Exception e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
				}
			}
		}
		return updatedProjectsWithDocVersions;
	}
	

	/**
	 * Switches the project's link from the old version to the new one, then publishes an upload
	 * event for the project folder and updates the project's modified date.
	 */
	private void updateProjectToLatestVersion(AppContext ctx, Operator operator, String projectID, String folderID, DocVersion newDocVersion,
			DocVersion orgDocVersion) throws SQLException, Exception {
		
		ProjectDB projectDB = new ProjectDB();
		ProjectMgrDB pmDB = new ProjectMgrDB();
		
		pmDB.updateProjectDocToVersion(ctx, 
				projectID,
				newDocVersion.getDocumentID(), orgDocVersion.getObjectID(), newDocVersion.getObjectID());

		// notification
		eventBusBean.submitEvent(new DocVersionUploadEvent(ctx, operator, projectID, folderID, newDocVersion));
		
		projectDB.updateModifiedDate(ctx, projectID);
	}
	
}
