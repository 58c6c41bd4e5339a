package com.dorviza.webcenter.src.root;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. Each public method sets up the WebCenter context,
 * checks access and then releases connections on every exit path, so any new exit has to release
 * too.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM {

	private final static Logger _logger = LogMgr.getLogger(ProjectTMBean.class);
	/**
	 * This helper holds per-call state between setup and release. It relies on the container
	 * running one call at a time on a given instance.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	protected FavoriteMgrDB _favProjectMgrDB = new FavoriteMgrDB();

	public Vector<ProjectAttribute> loadAttributeByCategoryLocal(String projectId, String categoryID) throws WebCenterRemoteException {
		return loadAttributeByCategoryImpl(projectId, categoryID);
	}

	/**
	 * No user identity is checked on this path, so the caller must already have authorised the
	 * project.
	 */
	private Vector<ProjectAttribute> loadAttributeByCategoryImpl(String projectId, String categoryID) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();

			// check the category id, incase the user sent the category name, load
			// the project to figure out its id
			if (!IdGenerator.isIDFormat(categoryID)) {
				Project project = new Project();
				_projectDB.load(_setupUtil.getWebCenterContext(), projectId, project);
				categoryID = project.getCategoryID();
			}

			return _projectDB.loadAttributeByCategory(_setupUtil.getWebCenterContext(), projectId, categoryID);
		} catch (IllegalArgumentException ex) {
			// Unlike the other methods, the caught exception is not attached here, so its cause is
			// lost.
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	public Vector<ProjectAttribute> loadAttributeValues(String userIdentity, String projectID, Vector<ProjectAttribute> list, Vector<Criteria> filterList)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			// If this check fails, access can still be granted below for project templates.
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					// This rethrow is caught again by the handler below, so releaseConnections
					// runs twice. Release must tolerate repeated calls.
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				// An SQL failure during the fallback reports the first permission error, not the
				// SQL one.
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		// The caller's vector is cleared and filled in place, and that same vector is returned. It
		// is cleared before the load runs, so it stays cleared even if the load throws.
		list.removeAllElements();
		// Connections stay open from the permission check until here, because the load reuses the
		// context set up above. Do not release them in between.
		try {
			_projectDB.loadAttributeValues(_setupUtil.getWebCenterContext(), projectID, list, filterList);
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

	public Vector<AttributeValueView> loadAttributeByAttributeIDs(String userIdentity, String projectID, Collection<String> attrIDs)
			throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		// Only this method checks that the project ID is in ID format before touching the
		// database.
		if (!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectViewPermissions(userIdentity, projectID);
			ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
			Hashtable<String, BaseAttrValue> projectAttributes = projectAttributeDB.findProjectAttributeByAttIDs(_setupUtil.getWebCenterContext(), projectID, attrIDs);
			return BackEndAttributeUtil.convertValuesToList(projectAttributes, attrIDs);
		} catch (IllegalArgumentException ex) {
			// Every failure is logged at SEVERE, including permission rejections rethrown below.
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw ex;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectID + ": " + ex, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	public Project findByNameLocal(String name) throws WebCenterRemoteException {
		// Only null is rejected; an empty name still reaches the query. No permission check is
		// made in this local variant.
		if (null == name)
			throw new InvalidRemoteParameterException("Invalid name parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Project object = new Project();
		try {
			_projectDB.findByName(_setupUtil.getWebCenterContext(), name, object);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		// A name with no matching project yields null, not an exception.
		if (object.isLoaded())
			return object;

		return null;
	}

	public Project findByName(String userIdentity, String name) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");

		if (null == name)
			throw new InvalidRemoteParameterException("Invalid name parameter");

		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Project object = new Project();
		try {
			_projectDB.findByName(_setupUtil.getWebCenterContext(), name, object);
			// Permissions are checked only for a project that was found; a miss returns null
			// without any permission check.
			if (object.isLoaded()) {
				_setupUtil.validateProject(userIdentity, object.getObjectID(), (short) 1);
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			// Whenever validateProject rejects, a user who passes validateProjectMgr still gets
			// the project. Unlike the list methods, no template check is made here.
			if (object == null)
				throw ex;

			try {
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				throw x;
			} catch (SQLException x) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, x);
			} catch (Exception x) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}

		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		if (object.isLoaded())
			return object;

		return null;
	}

	public Vector<ProjectDocFolderView> loadDocumentsByPage(String userIdentity, String projectID, String folderID, int pageNumber, int pageSize,
			Vector<Criteria> filterList) throws WebCenterRemoteException {
		// Defaults loadViewTaskStatus to false.
		return loadDocumentsByPage(userIdentity, projectID, folderID, pageNumber, pageSize, filterList, false);
	}

	public Vector<ProjectDocFolderView> loadDocumentsByPage(String userIdentity, String projectID, String folderID, int pageNumber, int pageSize,
			Vector<Criteria> filterList, boolean loadViewTaskStatus) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		Vector<ProjectDocFolderView> list = new Vector<ProjectDocFolderView>();
		boolean retval = false;
		try {
			retval = _projectDB.loadProjectFolderDocsByPage(_setupUtil.getWebCenterContext(), projectID, folderID, list, pageNumber, pageSize, loadViewTaskStatus);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		// Null means the database layer reported false, which is distinct from an empty page.
		// Callers must handle both.
		if (retval)
			return list;

		return null;
	}

	public long getTotalDocs(String userIdentity, String projectID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		long result = 0;
		try {
			result = _projectDB.getTotalProjectDocs(_setupUtil.getWebCenterContext(), projectID);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}

	public long getTotalFolderDocs(String userIdentity, String projectID, String folderID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		long result = 0;
		try {
			result = _projectDB.getTotalProjectFolderDocs(_setupUtil.getWebCenterContext(), projectID, folderID);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}

	/**
	 * Access is checked for userIdentity, but the favourite is looked up for userID. The two need
	 * not be the same user.
	 */
	public FavoriteProject IsProjectInUserFavorites(String userIdentity, String userID, String projectID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

		// Check that user has permission for one of the project tasks
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			// Try other options
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		FavoriteProject fav = null;
		try {
			fav = _favProjectMgrDB.findFavorite(_setupUtil.getWebCenterContext(), userID, projectID, true);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return fav;
	}

	/**
	 * Same access rule as the other list methods: project access, or manager rights on a project
	 * template.
	 */
	public Vector<UserMemberView> loadAllUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		} catch (WebCenterRemoteException ex) {
			try {
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)) {
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			} catch (WebCenterRemoteException x) {
				_setupUtil.releaseConnections();
				throw x;
			} catch (SQLException x) {
				_setupUtil.releaseConnections();
				throw ex;
			} catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		// Filled by the member lookup. If no members match, it is returned empty, never null.
		Vector<UserMemberView> list = new Vector<UserMemberView>();
		try {
			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			memberMgrDB.getProjectAllUserMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList);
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
}
