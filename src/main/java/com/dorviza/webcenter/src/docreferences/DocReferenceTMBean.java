/*
 * Finds and clears references to documents that are held in document-reference attributes, and
 * lists the documents on either side of such a reference. Most public lookups follow the same
 * steps: check the parameters, set up the web center context, reject a user with no access control
 * object, delegate to DocRefDependency or DocumentReferenceAttributeMgrDB, and release connections
 * in a finally block. deleteDependencies collects every version ID of a document and refuses to
 * run while blocking dependencies exist. It then marks matching references deleted in document
 * attributes, project attributes and task specifications. Each of these three passes saves through
 * a FetchHandler batch that checks permissions per item and submits one cleared-reference event
 * per saved item. cleanup removes aged reference data inside its own transaction.
 */
package com.dorviza.webcenter.src.docreferences;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocRefClearedEvent;
import com.dorviza.webcenter.exceptions.DocumentDependencyBlockedDeletionException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyItems;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyItems.DocRefDependencyItem;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeMgrDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder.InOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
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

/**
 * Bean-managed transactions mean the container opens no transaction around these methods; cleanup
 * opens its own through TransactionUtil, and deleteDependencies works on the AppContext its caller
 * passes in.
 */
@Stateless(mappedName = "webcenter/ejb/DocReferenceTM")
@LocalBean
@Remote(DocReferenceTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class DocReferenceTMBean implements DocReferenceTM, Cleanable {

	/**
	 * One logger is shared by all instances. Every failure path logs at SEVERE before it throws.
	 */
	private static final Logger _logger = LogMgr.getLogger(DocReferenceTMBean.class);
	
	/**
	 * Holds the per-call context and connections. The lookup methods call setupWebCenterContext
	 * first and releaseConnections in finally, so no context outlives a single call.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	
	@EJB
	private EventBusBean eventBusBean;
	
	@EJB
	private DocumentMgrTMBean documentMgrTMBean = null;
	
	@EJB
	private ProjectTMBean projectTMBean = null;
	
	/**
	 * Runs once the container has injected the fields. A setup failure is rethrown as
	 * EJBException, so it surfaces as a system exception instead of leaving a half-initialised
	 * instance.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Main dependency checkup method.
	 */
	public DocRefDependency getDocumentDependencies(String userIdentity, Document document)
			throws WebCenterRemoteException {
		// Remote callers without a clip argument always get the clipped, depth-limited check.
		boolean clip = true;
		return getDocumentDependencies(userIdentity, document, clip);

	}

	/**
	 * Main dependency checkup method
	 * @param clip 	passed on to the dependency check to limit how deep it goes
	 */
	public DocRefDependency getDocumentDependencies(String userIdentity, Document document, boolean clip)
			throws WebCenterRemoteException {

		// The identity is checked before any connection is opened, so a bad parameter costs no
		// setup or release.
		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid user Identity parameter");
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}

		if (document == null) {
			_logger.log(Level.SEVERE, "Invalid document parameter");
			throw new InvalidRemoteParameterException("Invalid document parameter");
		}

		try {

			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			// A missing access control object means the identity has no session, and the call ends
			// with PERMISSION_DENIED.
			if (aco == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user is not logged in");
			}

			// Both settings are "no change" flags. The DocRefDependency constructor takes their
			// negations, so when WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES is true, false is passed
			// for approved documents.
			boolean noChangeAttrInactiveProject = EJBSecurityUtils
					.getSystemSettings(_setupUtil.getWebCenterContext(), "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
			boolean noChangeAttrApprDoc = EJBSecurityUtils
					.getSystemSettings(_setupUtil.getWebCenterContext(), "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");

			DocRefDependency docRefUtil = new DocRefDependency(document, !noChangeAttrApprDoc, !noChangeAttrInactiveProject);
			// The full check always loads item details here; only the depth is left to the caller
			// through clip.
			boolean loadDetails = true;
			docRefUtil.checkDependencies(_setupUtil.getWebCenterContext(), loadDetails, clip);
			return docRefUtil;
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} finally {
			// Runs on success, on validation failure and on error alike, so connections opened by
			// setupWebCenterContext are always given back.
			_setupUtil.releaseConnections();
		}

	}

	/**
	 * Answers only whether any dependency on one version exists, without building a
	 * DocRefDependency. The ID must pass the ID format check first.
	 */
	public boolean existDocVersionDependencies(String userIdentity, String docVersionID) throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity)) {
			_logger.log(Level.SEVERE, "Invalid user Identity parameter");
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}

		if (!IdGenerator.isIDFormat(docVersionID)) {
			_logger.log(Level.SEVERE, "Invalid document version id parameter");
			throw new InvalidRemoteParameterException("Invalid document version id parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			if (aco == null)
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user is not logged in");

			return DocRefDependency.existDocVersionDependencies(_setupUtil.getWebCenterContext(), docVersionID);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Clears the references to any version of the dependency's document from document attributes,
	 * project attributes and task specifications. Fails when blocking dependencies exist.
	 */
	public void deleteDependencies(String userIdentity, AppContext ctx,
			Operator operator, DocRefDependency docRefDependency,
			HashSet<String> docAttsChanged, HashSet<String> projectsAttsChanged, HashSet<String> taskSpecChanged) throws SQLException, Exception {
		// References point at versions rather than documents, so the IDs of every version are
		// gathered. A reference to an old version is then cleared as well as one to the latest.
		DocumentDB documentDB = new DocumentDB();
		Vector<DocVersion> versionList = new Vector<DocVersion>();
		documentDB.loadVersionsList(ctx, docRefDependency.getDoc().getObjectID(), versionList);
		HashSet<String> versionIDs = new HashSet<String>();
		for (DocVersion version : versionList) {
			versionIDs.add(version.getObjectID());
		}

		// This check comes before any write, so a blocked deletion leaves all three kinds of
		// references untouched.
		if (docRefDependency.hasBlockingDependencies()) {
			_logger.log(Level.SEVERE, "The document has a blocking document reference dependency.");
			throw new DocumentDependencyBlockedDeletionException();
		}

		// The three passes run one after another, and each completes its own batch before
		// returning. An exception in one pass means the later passes never start. The three sets
		// passed in are filled with the IDs that were actually changed.
		deleteDocumentAttribute(userIdentity, ctx, operator, docRefDependency, versionIDs, docAttsChanged);
		deleteProjectAttribute(userIdentity, ctx, operator, docRefDependency, versionIDs, projectsAttsChanged);
		deleteTaskSpecification(userIdentity, ctx, operator, docRefDependency, versionIDs, taskSpecChanged);
	}

	/**
	 * A null userIdentity marks a local call. It skips the login check and the permission check on
	 * the version, while a remote call must pass both.
	 */
	private Vector<DocVersionPairView> getParentDocumentsPrivate(String userIdentity, DocVersion docVersion,
			Attribute attribute, Project project, boolean clip) throws WebCenterRemoteException {
		// Runs outside the try, so a null version or project raises
		// InvalidRemoteParameterException directly instead of being turned into a connection
		// failure.
		checkParams(docVersion, project);
		Vector<DocVersionPairView> parentDocuments = new Vector<DocVersionPairView>();
		try {
			_setupUtil.setupWebCenterContext();

			if (userIdentity != null) {
				AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
				if (aco == null)
					throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user is not logged in");
				_setupUtil.validateDocVersionCombined(userIdentity, docVersion.getObjectID(), (short) 1);
			}

			DocumentDB documentDB = new DocumentDB();
			// The dependencies are looked up by document, not by document version.
			Document document = new Document();
			documentDB.load(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), document);

			// Without dependencies there is nothing to match, and the empty vector is returned.
			Vector<DocRefDependencyItem> items = DocRefDependency.getDocumentDependencies(_setupUtil.getWebCenterContext(), document, clip);
			if (items == null) {
				_logger.log(Level.FINE, "No dependencies found for the document");
				return parentDocuments;
			}

			for (DocRefDependencyItem docRefDependencyItem : items) {
				String attrID = docRefDependencyItem.getAttrID();
				_logger.log(Level.FINE, "Document is value for Attribute with ID " + docRefDependencyItem.getAttrID());

				String parentDocID = docRefDependencyItem.getObjectID();
				String parentDocName = docRefDependencyItem.getObjectName();

				// With no attribute given, every dependency item counts and its attribute is
				// looked up by ID. Otherwise only items on that attribute are kept. For example,
				// with attribute X only the items whose attrID equals X's object ID are processed.
				if (attribute == null) {
					Attribute newAttribute = AttributeDB.getAttribute(attrID);
					processParentDocuments(project, parentDocID, parentDocName, newAttribute, docVersion, parentDocuments);
				} else {
					if (attribute.getObjectID().equals(attrID)) {
						_logger.log(Level.FINE, "Document found holding the given document for the given attribute.");
						processParentDocuments(project, parentDocID, parentDocName, attribute, docVersion, parentDocuments);
					}
				}
			}
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return parentDocuments;
	}

	/**
	 * Process the given parent document for the given attribute for the given docVersion.
	 * 
	 * @param project when loaded, only the parent document within this project is checked; otherwise
	 *            all parent document versions holding the docversion on the given attribute are added
	 */
	private void processParentDocuments(Project project, String parentDocID, String parentDocName, Attribute attribute,
			DocVersion docVersion, Vector<DocVersionPairView> parentDocuments) throws SQLException {
		// checkParams has already ruled out a null project, so an unloaded Project object is how a
		// caller asks for no project filter. A loaded project limits the result to that project's
		// parent document, at most one pair per dependency item.
		if (project.isLoaded()) {
			DocVersionPairView docVersionPairView = DocumentReferenceAttributeMgrDB.checkProjectParentDocument(_setupUtil.getWebCenterContext(), project, parentDocName, parentDocID );
			if (docVersionPairView != null) {
				parentDocuments.add(docVersionPairView);
			}
		} else {
			// Without a project filter, every parent version that holds this version on the
			// attribute is added, so one dependency item can yield several pairs.
			Vector<DocVersionPairView> docVersionPairs = DocumentReferenceAttributeMgrDB.getParentDocVersionIDs(_setupUtil.getWebCenterContext(), parentDocID, parentDocName, attribute, docVersion.getObjectID());
			parentDocuments.addAll(docVersionPairs);
		}
	}
	
	public Vector<DocVersionPairView> getParentDocumentsLocal(DocVersion docVersion, Attribute attribute,
			Project project) throws WebCenterRemoteException {
		// The local variant never clips the dependency search; the remote variant always does.
		return getParentDocumentsPrivate(null, docVersion, attribute, project, false);
	}

	public Vector<DocVersionPairView> getParentDocuments(String userIdentity, DocVersion docVersion, Attribute attribute,
			Project project) throws WebCenterRemoteException {
		// Null is reserved as the local-call marker inside getParentDocumentsPrivate. It is
		// rejected here so that a remote caller cannot skip the access checks.
		if (userIdentity == null) {
			_logger.log(Level.SEVERE, "Invalid userIdentity parameter");
			throw new InvalidRemoteParameterException("Invalid userIdentity parameter");
		}
		return getParentDocumentsPrivate(userIdentity, docVersion, attribute, project, true);
	}
	
	/**
	 * The changes are prepared while looping, but nothing is written until fh.loadAllAndGet. The
	 * write happens only inside the consumer, after the document permission check for that item
	 * has passed.
	 */
	private void deleteDocumentAttribute(String userIdentity, final AppContext ctx, final Operator operator,
			final DocRefDependency docRefDependency, final HashSet<String> versionIDs, final HashSet<String> docVersionAttsChanged) throws SQLException, Exception {
		final DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();

		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

		// Only non-blocking items are cleared. deleteDependencies has already refused any
		// dependency that has blocking items.
		DocRefDependencyItems docRefDependencyItems = docRefDependency.getVersionProjectsDocDependencies(ctx);
		for (DocRefDependencyItem docRefDependencyItem : docRefDependencyItems.getNonBlockingDependencies()) {

			final String docVersionID = docRefDependencyItem.getObjectID();
			final String attrID = docRefDependencyItem.getAttrID();
			final String projectID = docRefDependencyItem.getProjectID();
			final String docID = docRefDependencyItem.getDocID();

			// Dependency items whose attribute value or reference list can no longer be found are
			// skipped without error.
			final DocVerAttrValue docVerAttrValue = docVerAttrValueDB.findDocAttributeValue(ctx, docID, docVersionID, attrID, true);
			if (docVerAttrValue == null) {
				continue;
			}

			final Vector<DocumentReferenceAttributeView> docrefs = docVerAttrValue.getDocReferences();
			if (VectorUtils.isEmptyOrNull(docrefs)) {
				continue;
			}

			// Only save when a reference to one of the versions was actually cleared.
			boolean saveNeeded = false;
			// References are flagged with setDeleted rather than removed from the vector. For
			// example, with version IDs {A, B} and references to A and C, only A is flagged and
			// saveNeeded becomes true.
			for (DocumentReferenceAttributeView docRef : docrefs) {
				String referencedDocVersionID = docRef.getDocVersionID();
				if (versionIDs.contains(referencedDocVersionID)) {
					docRef.setDeleted(true);
					saveNeeded = true;
				}
			}
			
			if (saveNeeded) {
				// A slot in loopOrder is taken before the validation is queued. The event action
				// is later handed to that slot, and markUsed releases it whether or not an event
				// was attached.
				final InOrder inOrder = loopOrder.next();
				
				// The document permission check is queued on fh, and its errors bubble into
				// fetchResult. The consumer below runs only for an item whose check succeeded.
				_setupUtil.validateDocCombined(fh, userIdentity, docID, (short) 3).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
					@Override
					public void withResult(Void item) throws Exception {
						Document document = new Document();
						new DocumentDB().load(ctx, docID, document);
						docVerAttrValueDB.update(ctx, docVerAttrValue); // will update changed document links
						
						// The changed-version record and the event are produced only when the item
						// carries a project ID in valid ID format. Otherwise the value is saved
						// silently.
						if (IdGenerator.isIDFormat(projectID)) {
							docVersionAttsChanged.add(docVersionID);
							final AttributeDB attributeDB = new AttributeDB();
							final Attribute attribute = new Attribute();
							attributeDB.load(ctx, attrID, attribute);
							inOrder.use(new FetchSideEffectOrder.Action() {						
								public void execute() throws Exception {
									eventBusBean.submitEvent(new DocumentDocRefClearedEvent(ctx, operator, projectID, document, docVersionID, attribute, docRefDependency.getDoc()));
								}
							}, fetchResult);
						}
						
						inOrder.markUsed();
					}
				});
			}
		}
		
		// Runs every queued validation and its consumer. Errors collected in fetchResult are
		// reported here, after the loop rather than inside it.
		fh.loadAllAndGet(fetchResult);
	}

	/**
	 * For these items the object ID is the task ID. The specification is keyed by project, task
	 * and attribute.
	 */
	private void deleteTaskSpecification(String userIdentity, final AppContext ctx, final Operator operator,
			final DocRefDependency docRefDependency, final HashSet<String> versionIDs, final HashSet<String> taskSpecChanged) throws SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
			
		// Only the non-blocking items of the group requested with 2 are handled here.
		Vector<DocRefDependencyItem> taskDependencies = docRefDependency.getDependencyItems(2).getNonBlockingDependencies();
		for (DocRefDependencyItem taskDependency : taskDependencies) {
			final String taskID = taskDependency.getObjectID();
			final String attrID = taskDependency.getAttrID();
			final String projectID = taskDependency.getProjectID();

			final ProjectWcTaskSpecificationDB projectWcTaskSpecificationDB = new ProjectWcTaskSpecificationDB();
			final ProjectWcTaskSpecification projectWcTaskSpecification = projectWcTaskSpecificationDB.findProjWcTaskAttribute(ctx, projectID, taskID, attrID, false);
			if (projectWcTaskSpecification == null) {
				continue;
			}

			Vector<DocumentReferenceAttributeView> docrefs = projectWcTaskSpecification.getDocReferences();
			if (VectorUtils.isEmptyOrNull(docrefs)) {
				continue;
			}

			boolean saveNeeded = false;
			for (DocumentReferenceAttributeView docRef : docrefs) {
				String referencedDocVersionID = docRef.getDocVersionID();
				if (versionIDs.contains(referencedDocVersionID)) {
					docRef.setDeleted(true);
					saveNeeded = true;
				}
			}
			// Nothing is queued unless at least one reference matched a version of the document,
			// so untouched specifications are neither written nor reported.
			if (saveNeeded) {				
				final InOrder inOrder = loopOrder.next();
				// Permission is checked on the owning project, not on the task itself.
				_setupUtil.validateProject(fh, userIdentity, projectID, (short) 7).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
					@Override
					public void withResult(Void item) throws Exception {
						// Every saved specification records its task ID and submits an event;
						// unlike the document pass, there is no project ID condition.
						projectWcTaskSpecificationDB.update(ctx, projectWcTaskSpecification);

						taskSpecChanged.add(taskID);

						ProjectDB projectDB = new ProjectDB();
						final Project project = new Project();
						// Project, attribute and task are loaded inside the consumer, so only
						// items that are actually saved pay for these loads; the event needs them.
						projectDB.load(ctx, projectWcTaskSpecification.getProjectID(), project);

						AttributeDB attributeDB = new AttributeDB();
						final Attribute attribute = new Attribute();
						attributeDB.load(ctx, projectWcTaskSpecification.getAttributeID(), attribute);
						
						final ProjectWcTask projectWcTask = new ProjectWcTask();
						ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
						projectWcTaskDB.load(ctx, taskID, projectWcTask);
						
						inOrder.use(new FetchSideEffectOrder.Action() {						
							public void execute() {
								eventBusBean.submitEvent(new TaskDocRefClearedEvent(ctx, operator, project.getObjectID(), projectWcTask, docRefDependency.getDoc(), attribute));										
							}
						}, fetchResult);
					}
				});
			}
		}
		
		fh.loadAllAndGet(fetchResult);
	}

	/**
	 * For these items the object ID is the project ID. projectsAttsChanged is a set, so a project
	 * with several cleared attributes is recorded once.
	 */
	private void deleteProjectAttribute(String userIdentity, final AppContext ctx, final Operator operator,
			final DocRefDependency docRefDependency, final HashSet<String> versionIDs, final HashSet<String> projectsAttsChanged) throws SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();		
		FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
			
		// Only the non-blocking items of the group requested with 1 are handled here.
		Vector<DocRefDependencyItem> projectDependencies = docRefDependency.getDependencyItems(1).getNonBlockingDependencies();
		for (DocRefDependencyItem projectDependency : projectDependencies) {
			final String attrID = projectDependency.getAttrID();
			final String projectID = projectDependency.getObjectID();

			final ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
			final ProjectAttribute projectAttribute = projectAttributeDB.findProjectAttribute(ctx, projectID, attrID, true, false);
			if (projectAttribute == null) {
				continue;
			}

			Vector<DocumentReferenceAttributeView> docrefs = projectAttribute.getDocReferences();
			if (VectorUtils.isEmptyOrNull(docrefs)) {
				continue;
			}

			boolean saveNeeded = false;
			for (DocumentReferenceAttributeView docRef : docrefs) {
				String referencedDocVersionID = docRef.getDocVersionID();
				if (versionIDs.contains(referencedDocVersionID)) {
					docRef.setDeleted(true);
					saveNeeded = true;
				}
			}
			if (saveNeeded) {
				final InOrder inOrder = loopOrder.next();
				// The same project check is used as for tasks, but with level 3; only items that
				// pass are saved and reported.
				_setupUtil.validateProject(fh, userIdentity, projectID, (short) 3).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
					@Override
					public void withResult(Void item) throws Exception {
						// The save is followed by one ProjectDocRefClearedEvent per saved
						// attribute, queued through the slot reserved for this item.
						projectAttributeDB.update(ctx, projectAttribute);
						projectsAttsChanged.add(projectAttribute.getProjectID());

						AttributeDB attributeDB = new AttributeDB();
						final Attribute attribute = new Attribute();
						attributeDB.load(ctx, projectAttribute.getAttributeID(), attribute);
						inOrder.use(new FetchSideEffectOrder.Action() {
							
							public void execute() {
								eventBusBean.submitEvent(new ProjectDocRefClearedEvent(ctx, operator, projectAttribute.getProjectID(), attribute, docRefDependency.getDoc()));
							}
						}, fetchResult);
					}
				});
			}
		}
		
		fh.loadAllAndGet(fetchResult);
	}

	/**
	 * Looks the other way from the parent lookup: it reads the reference attributes of this
	 * version itself and lists the versions they point to. The result vector collects those
	 * referenced versions.
	 */
	private Vector<DocVersionPairView> getChildDocumentsPrivate(String userIdentity, DocVersion docVersion,
			Attribute attribute, Project project) throws WebCenterRemoteException {
		Vector<DocVersionPairView> parentDocuments = new Vector<DocVersionPairView>();
		HashSet<String> attributeList = new HashSet<String>();
		checkParams(docVersion, project);
		try {
			_setupUtil.setupWebCenterContext();

			if (userIdentity != null) {
				AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
				if (aco == null)
					throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "This user is not logged in");
				_setupUtil.validateDocVersionCombined(userIdentity, docVersion.getObjectID(), (short) 1);
			}

			// With no attribute given, every attribute on the version is searched. Otherwise the
			// set holds just the given attribute's ID, so both branches share
			// processChildDocuments.
			if (attribute == null) {
				// In case the attribute is null, retrieve the list of all the
				// attributes in the docVersion
				attributeList = getDocAttributeList(docVersion.getObjectID());
				processChildDocuments(docVersion, attributeList, project, parentDocuments);

			} else {
				attributeList.add(attribute.getObjectID());
				processChildDocuments(docVersion, attributeList, project, parentDocuments);
			}

		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return parentDocuments;
	}

	private void processChildDocuments(DocVersion docVersion, HashSet<String> attributeList, Project project,
			Vector<DocVersionPairView> parentDocuments) throws SQLException {
		DocumentDB documentDB = new DocumentDB();
		for (String attrId : attributeList) {
			DocVerAttrValue docAttrValue = DocVerAttrMgrDB.getDocVersionAttValueByAttID(
					_setupUtil.getWebCenterContext(), docVersion.getObjectID(), docVersion.getDocumentID(), attrId);
			// Attributes without a value or without references add nothing.
			if (docAttrValue != null && docAttrValue.hasDocReferences()) {
				Vector<DocumentReferenceAttributeView> docRefAtts = docAttrValue.getDocReferences();
				_logger.log(Level.FINE, "Document found holding the given document for the given attribute.");
				for (DocumentReferenceAttributeView docRefAtt : docRefAtts) {
					String childDocVersionID = docRefAtt.getDocVersionID();
					DocVersionDB docVersionDB = new DocVersionDB();
					DocVersion childVersion = new DocVersion();
					Document childDocument = new Document();
					// The referenced version is loaded first because its document ID is needed to
					// load the document name for the result pair.
					docVersionDB.load(_setupUtil.getWebCenterContext(), childDocVersionID, childVersion);
					documentDB.load(_setupUtil.getWebCenterContext(), childVersion.getDocumentID(), childDocument);

					// Verify if the child document is linked to the corresponding project.
					boolean addDoc = true;
					// With a loaded project, a referenced document is kept only if it is linked to
					// that project. For example, a reference to a document outside project P is
					// dropped when P is given.
					if (project.isLoaded()) {
						ProjectDocDB projectDocDB = new ProjectDocDB();
						ProjectDoc projectDoc = new ProjectDoc();
						if (projectDocDB.findProjectIdAndDocId(_setupUtil.getWebCenterContext(), project.getObjectID(), childDocument.getObjectID(), projectDoc, true) == false) {
							addDoc = false;
						}
					}
					if (addDoc == true) {
						DocVersionPairView docVersionPairView = new DocVersionPairView();
						docVersionPairView.setDocName(childDocument.getName());
						docVersionPairView.setDocVersionID(childVersion.getObjectID());
						docVersionPairView.setDocID(childVersion.getDocumentID());
						parentDocuments.add(docVersionPairView);
					}
				}
			}
		}
	}

	/**
	 * Returns an empty set when the version does not load or has no attribute values. The set also
	 * removes duplicate attribute IDs across categories.
	 */
	private HashSet<String> getDocAttributeList(String docVersionID) throws Exception {
		HashSet<String> attributeList = new HashSet<String>();
		// load the DocVersion
		DocVersion docVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();
		docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
		if (docVersion.isLoaded()) {

			// Retrieve the list contain the all the attributeID that belong to
			// doc version object
			Vector<DocVerAttrValue> docVerAttrValueList = docVersionDB.loadAttributeByCategory(_setupUtil.getWebCenterContext(), docVersion.getDocumentID(), docVersionID);
			if (docVerAttrValueList != null) {
				for (DocVerAttrValue docVerAttrValue : docVerAttrValueList) {
					attributeList.add(docVerAttrValue.getAttributeID());
				}
			}
		}
		return attributeList;
	}

	public Vector<DocVersionPairView> getChildDocuments(String userIdentity, DocVersion docVersion, Attribute attribute,
			Project project) throws WebCenterRemoteException {
		// Null is rejected because getChildDocumentsPrivate reads it as a local call and would
		// skip the access checks.
		if (userIdentity == null) {
			_logger.log(Level.SEVERE, "Invalid userIdentity parameter");
			throw new InvalidRemoteParameterException("Invalid userIdentity parameter");
		}
		return getChildDocumentsPrivate(userIdentity, docVersion, attribute, project);
	}

	public Vector<DocVersionPairView> getChildDocumentsLocal(DocVersion docVersion, Attribute attribute, Project project) throws WebCenterRemoteException {
		return getChildDocumentsPrivate(null, docVersion, attribute, project);
	}

	/**
	 * checkParams declares no exceptions, so InvalidRemoteParameterException is unchecked here and
	 * reaches the caller without being wrapped.
	 */
	private void checkParams(DocVersion docVersion, Project project) {
		if (docVersion == null) {
			_logger.log(Level.SEVERE, "Invalid document version parameter");
			throw new InvalidRemoteParameterException("Invalid document version parameter");
		}
		if (project == null) {
			_logger.log(Level.SEVERE, "Invalid project parameter");
			throw new InvalidRemoteParameterException("Invalid project parameter");
		}
	}

	/**
	 * Context setup gets its own try, so a setup failure releases connections at once and is
	 * reported as a connection failure, apart from failures of the cleanup itself.
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
				
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		
		try {
			final AppContext ctx = _setupUtil.getWebCenterContext();
			// The age and the running flag are passed unchanged to
			// DocumentReferenceAttributeMgrDB.cleanup, which does all the work inside the
			// transaction.
			final int ageFinal = age;
			
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
				
				@Override
				public String exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					// Inner failures become WebCenterRemoteException with SQL and other exceptions
					// tagged apart, so withTransaction sees a failed unit of work.
					try {
						DocumentReferenceAttributeMgrDB.cleanup(_setupUtil.getWebCenterContext(), ageFinal, running);
					} catch (SQLException ex) {
						_logger.log(Level.SEVERE, "cleanupDocRefValues", ex.getMessage());
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
					} catch (Exception ex) {
						_logger.log(Level.SEVERE, "cleanupDocRefValues", ex.getMessage());
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
					}
					return null;
				}
			});
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Label under which this bean is known as a Cleanable.
	 */
	@Override
	public String getLoggingName() {
		return "document reference";
	}
	
	/**
	 * The parent is a document version when isDocVersionId is true and a project otherwise. Its
	 * attribute views are loaded through the injected beans, which handle their own context.
	 */
	public Map<String, Map<String, BaseAttrValue>> loadDocRefPropValuesForParentId(String userIdentity, Vector<String> docRefDocVerIds, Vector<String> referencePropIds, String parentId, boolean isDocVersionId) {
		Vector<AttributeValueView> attributeValueList = null;
		if(isDocVersionId)
		{
			// The version view is loaded first, because the category lookup needs both its
			// document ID and its version ID.
			DocVersionView parentDocVersionView = documentMgrTMBean.loadDocVersionViewById(userIdentity, parentId, true);
			attributeValueList = documentMgrTMBean.loadAttributeViewByCategory(userIdentity, parentDocVersionView.getDoc().getObjectID(), parentDocVersionView.getDocVersion().getObjectID(), null);
		}
		else
		{
			attributeValueList = projectTMBean.loadAttributeViewByCategory(userIdentity, parentId, null);
		}
		return filterRefProperties(docRefDocVerIds, referencePropIds, attributeValueList);
	}
	
	/**
	 * Builds a map from referenced version ID to a map from property attribute ID to that
	 * property's value. Only attributes of document-reference type are searched.
	 */
	private Map<String, Map<String, BaseAttrValue>> filterRefProperties(Vector<String> docRefDocVerIds, Vector<String> referencePropIds, Vector<AttributeValueView> attributeValueList)
	{
		Map<String, Map<String, BaseAttrValue>> refPropValueMap = new HashMap<String, Map<String, BaseAttrValue>>();
		for (AttributeValueView attributeValueView : attributeValueList) {
			if(attributeValueView.getAttribute().isDocReferenceType())
			{
				Vector<DocumentReferenceAttributeView> views = attributeValueView.getValue().getDocReferences();
				if(views != null)
				{
					for (DocumentReferenceAttributeView view : views) 
					{
						String docRefID = view.getDocVersionID();
						// Only the versions the caller asked for are kept. For example, with
						// requested IDs {V1} and references to V1 and V2, only V1 gets an entry.
						for (String docVersionId : docRefDocVerIds) 
						{
							if(docRefID.equals(docVersionId))
							{
								// A new inner map is made for each match, even when the reference
								// has no properties, so a matched version always gets an entry,
								// possibly an empty one.
								Map<String,BaseAttrValue> entryMap = new HashMap<String,BaseAttrValue>(); 
								Vector<DocumentRefAttrProperty> docRefProperties = view.getDocRefProperties();
								if(docRefProperties != null && !docRefProperties.isEmpty())
								{
									for (DocumentRefAttrProperty docRefProperty : docRefProperties) 
									{
										// Each property is kept only when its attribute ID is
										// among the requested property IDs. The break stops the
										// search at the first equal ID.
										for (String refPropId : referencePropIds) 
										{
											if(docRefProperty.getAttributeID().equals(refPropId))
											{
												entryMap.put(refPropId, docRefProperty);
												//skipping the inner loop
												break;
											}
										}
									}
								}
								// When the same version is referenced from several attributes,
								// each later match replaces the earlier entry for that version.
								refPropValueMap.put(docVersionId, entryMap);
								//skipping the inner loop
								break;
							}
						}
					}
				}
			}
		}
		return refPropValueMap;
	}
	
	
}
