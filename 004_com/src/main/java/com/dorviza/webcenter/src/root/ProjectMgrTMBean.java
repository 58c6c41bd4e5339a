package com.dorviza.webcenter.src.root;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.ruleengine.RuleEngineTriggerTMBean;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * This is basically a session bean implementation with BEAN managed
 * Transaction.
 *
 */

@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote({ ProjectMgrTM.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {
	
	final static protected Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
	
	// Each method sets up the context on this instance and releases it in finally. The connection
	// state lives in this field between those two calls.
	protected EjbSetup _setupUtil = new EjbSetup();

	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();
	protected FolderMgrDB _folderDB = new FolderMgrDB();
	protected ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();
	protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
	protected GroupMgrDB _groupMgrDB = new GroupMgrDB();
	protected UserDB _userDB = new UserDB();
	@EJB
	protected GroupTMBean _groupTM = null;
	@EJB
	protected ProjectTMBean _projectTM = null;
	@EJB
	protected ProfileDefaultTM _profileDefaultTM = null;
	protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
	protected ProjectStatusesListDB _projectStatusesListDB = new ProjectStatusesListDB();
	protected Map<String, CustomProjectStatus> _projectStatusMap = null;
	
	@EJB
	private EventHandlerBean eventHandlerBean = null;
	@EJB
	private WcTaskScheduler taskSched;
	@EJB
	private ProjectWcTaskMgr projWcTaskMgr;
	@EJB
	private IndexModifierBean indexModifier;
	@EJB
	private ProjectWcTaskMgrTMBean projectTaskMgrTM;
	
	@EJB
	private ComplexApprovalTMBean complexApprovalTM;
	
	@EJB
	private WFEngineBean wfEngineBean;
	
	@EJB
	private ProjectRelationTMBean projectRelationTM;
	
	@EJB
	private RuleEngineTriggerTMBean ruleEngineTriggerBean;
	
	@EJB
	private SecurityTMBean securityTMBean;
	
	@EJB
	private EventBusBean eventBusBean;
	
	@EJB
    private UserTMBean userTMBean;
	
	@EJB
	private GroupTMBean groupTMBean;
	
	// A setup failure is only printed, not rethrown, so the bean is still created.
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex);
		}
	}

	// Returns null rather than an empty vector when nothing matches. Admins read all projects;
	// other users get only the projects they are members of. A null name filter means no name
	// criterion, while an empty string still adds one. listSizeLimit is passed through unchanged
	// to both queries.
	public java.util.Vector<Project> loadProjectList(String userIdentity, String projectNameFilterVal, int listSizeLimit)
			throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())		// Checking userIdentity
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		Vector<Project> list = new Vector<Project>();
		Vector<ProjectView> viewList = new Vector<ProjectView>();

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			// The later finally does not cover this block, so connections opened by a failed setup
			// must be released here before throwing.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			boolean isAdmin = aco.isAdmin();
			boolean isPM = aco.isMgr();
			String curUserID = aco.getUserId();

			Vector<Criteria> filterList = null;
			// One Criteria is built and added only when a name filter is given. Admin and member
			// lookups differ only in the category value.
			Criteria criteria = new Criteria();

			if (isAdmin) // Admin user
			{
				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(10);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}
				_projectMgrDB.loadProjectList(_setupUtil.getWebCenterContext(), list, filterList, listSizeLimit, false);
			} else {

				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(11);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}

				// isPM is passed through, so the membership query can widen the result for
				// managers.
				new ProjectUserMemberMgrDB().getUsersProjectsByMembership( _setupUtil.getWebCenterContext(), curUserID, viewList, filterList, isPM, listSizeLimit );
				if (!VectorUtils.isEmptyOrNull(viewList))
					list = ProjectView.getProjectList(viewList);
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// An empty or null list becomes null, so callers must check for null.
		if (!VectorUtils.isEmptyOrNull(list)) 
			return list;
		
		return null;
	}

	// Builds the same filters as loadProjectList, so the count matches that list when it is not
	// size-limited. Changes to one method's criteria must be made in the other as well.
	public int loadProjectListTotalCount(String userIdentity, String projectNameFilterVal)
			throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())		// Checking userIdentity
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");

		int result = 0;

		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			boolean isAdmin = aco.isAdmin();
			boolean isPM = aco.isMgr();
			String curUserID = aco.getUserId();

			Vector<Criteria> filterList = null;
			Criteria criteria = new Criteria();

			if (isAdmin) {
				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(10);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}
				result = _projectMgrDB.loadProjectListTotalCount(_setupUtil.getWebCenterContext(), filterList, false);
			} else {

				if (projectNameFilterVal != null) {
					filterList = new Vector<Criteria>();
					criteria.setCategory(11);
					criteria.setField(2);
					criteria.setFromValue(projectNameFilterVal);
					filterList.addElement(criteria);
				}

				result = new ProjectUserMemberMgrDB().getUsersProjectsByMembershipTotalCount( _setupUtil.getWebCenterContext(), curUserID, filterList, isPM );
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public Vector<ProjectAttribute> loadProjectListWithAttrValue(String userIdentity, String attrID, String attrValue)
			throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity); // Checking userIdentity
		// attrID must pass IdGenerator.isIDFormat. The message covers only null or empty, but any
		// value that fails the format check is rejected.
		if (!IdGenerator.isIDFormat(attrID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, 
					"'attrID' parameter cannot be null or empty.");

		Vector<ProjectAttribute> list = new Vector<ProjectAttribute>();
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			ProjectAttributeMgrDB projAttrMgrDB = new ProjectAttributeMgrDB();
			list = projAttrMgrDB.loadProjectsWithAttValue(_setupUtil.getWebCenterContext(), attrID, attrValue);
		} catch (SQLException ex) {
			// Unlike the project list methods, every non-SQL exception here is wrapped with
			// UNKNOWN_EXCEPTION, including WebCenterRemoteException.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return list;
	}

	// excludeID and attrValue are not checked here and go to the query as given.
	public int countProjectsWithAttrValue(String userIdentity, String attrID, String attrValue, String excludeID) throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity);		// Checking userIdentity
		if (!IdGenerator.isIDFormat(attrID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"'attrID' parameter cannot be null or empty.");

		int count = 0;
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			ProjectAttributeMgrDB projAttrMgrDB = new ProjectAttributeMgrDB();
			count = projAttrMgrDB.countProjectsWithAttValue(_setupUtil.getWebCenterContext(), attrID, attrValue, excludeID);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		return count;
	}
	
    // Defaults orderByName to true.
    public java.util.Vector<ProjectView> loadListViewByIDs(String userIdentity, Vector<String> projectIDList, boolean applyTemplate)
    		throws WebCenterRemoteException{
    	return loadListViewByIDs(userIdentity, projectIDList, applyTemplate, true);
    }
    
    public java.util.Vector<ProjectView> loadListViewByIDs(String userIdentity, Vector<String> projectIDList, boolean applyTemplate, boolean orderByName)
    		throws WebCenterRemoteException {
    	// The remaining options are passed as null or false.
    	return loadListViewByIDs(userIdentity, projectIDList, applyTemplate, orderByName, null, null, null, false, false, false, false, false, false);
    }
}
