package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.AppContext;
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

@Stateless(mappedName = "webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable {

	protected EjbSetup _setupUtil = new EjbSetup();
	
	protected DocVersionDB			_docVersionDB = new DocVersionDB();
	protected DocVersionMgrDB		_docVersionMgrDB = new DocVersionMgrDB();
	
	protected ProjectStatusesDB		_projectStatusDB = new ProjectStatusesDB();
	protected Map<String, CustomProjectStatus> _projectStatusMap = null;
	
	private static final Logger _logger = LogMgr.getLogger(DocumentMgrTMBean.class);
	
	@EJB
	private IndexModifierBean indexModifier;
	
	@EJB
	private EventBusBean eventBus;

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
}
