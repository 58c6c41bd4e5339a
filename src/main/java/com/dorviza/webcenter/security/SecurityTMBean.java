/*
 * Answers whether documents or projects may be deleted, and whether document operations are
 * allowed on inactive projects, according to profile default flags. Each public method checks its
 * parameters, prepares the shared EjbSetup context, delegates to a private Impl method and
 * releases connections in a finally block. The remote variants take the flag value from the caller
 * and validate the user first. The Local variants read the flag themselves through
 * ProfileDefaultDB and skip the user check. A flag counts as set only when its value is exactly
 * "1".
 */
package com.dorviza.webcenter.security;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

/**
 * This class provides an EJB interface to check security exceptions on EJB calls
 */
@Stateless(mappedName="webcenter/ejb/SecurityTM")
@LocalBean
@Remote(SecurityTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class SecurityTMBean implements SecurityTM {

	private static final Logger log = LogMgr.getLogger(SecurityTMBean.class);

	/**
	 * Holds the environment and WebCenter context for this instance. Each business method must
	 * call setupWebCenterContext before getWebCenterContext or any validate call, and must end
	 * with releaseConnections.
	 */
	private final EjbSetup setupUtil = new EjbSetup();

	/**
	 * The Impl methods use the Local methods of these beans, while
	 * checkDeleteProjectsWithDocumentsWithApprovalActions uses the user-identity methods.
	 */
	@EJB ComplexApprovalTMBean complexApprovalTMBean;
	@EJB DocumentMgrTMBean documentMgrTMBean;
	@EJB ProfileDefaultTMBean profileDefTMBean;
	@EJB ProjectTMBean projTMBean;

	/**
	 * Runs after injection. A NamingException is wrapped in a RuntimeException, so the bean
	 * instance fails to initialise instead of serving calls without an environment.
	 */
	@PostConstruct
	private void init() {
		try {
			setupUtil.setupEnvironment();
		}
		catch (NamingException e) {
			log.log(Level.SEVERE, "Failed to init SecurityTMBean", e);  // $NON-NLS-1$
			throw new RuntimeException(e);
		}
	}



	/**
	 * Checks whether a document with approval actions may be deleted.
	 *
	 * @param userIdentity: username or ticket.
	 * @param documentID: doc ID to be checked.
	 * @param flagStringValue: profile field value.
	 *
	 * @return true if the document can be deleted.
	 *
	 * @throws WebCenterRemoteException
	 */
	@Override
	public boolean canDeleteDocumentWithApprovalActions(String userIdentity, String documentID, String flagStringValue) throws WebCenterRemoteException {

		// Parameters are checked before the try block, so an invalid call throws without setting
		// up or releasing any context.
		if((null == userIdentity) || (0 == userIdentity.length())) {
			throw new InvalidRemoteParameterException("Invalid User Identity parameter");
		}

		// Only IDs of exactly 16 characters get past this check, so a 15- or 17-character value is
		// rejected here.
		if((null == documentID) || (16 != documentID.length()))	{
			throw new InvalidRemoteParameterException(
					"Invalid Document ID parameter");
		}

		// An empty flag is rejected here, even though the Impl method would simply treat it as
		// unset.
		if(null == flagStringValue || flagStringValue.isEmpty()) {
			throw new InvalidRemoteParameterException("Invalid Flag String Value parameter");
		}

		try {
			setupUtil.setupWebCenterContext();
			// The user is validated against the document before the check runs. A failure arrives
			// as an exception and is handled by the catch blocks below.
			setupUtil.validateDocCombined(userIdentity, documentID, (short) 1);
			return canDeleteDocumentWithApprovalActionsImpl(setupUtil.getWebCenterContext(), documentID, flagStringValue);
		}
		catch (SQLException ex) {
			log.log(Level.SEVERE, "An SQLException occurred for documentID " + documentID, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException ex) {
			// A WebCenterRemoteException is logged and rethrown as it is, so its own error tag
			// reaches the caller instead of being wrapped as UNKNOWN_EXCEPTION.
			log.log(Level.SEVERE, "A WebCenterRemoteException occurred for documentID " + documentID, ex);
			throw ex;
		}
		catch (Exception ex) {
			log.log(Level.SEVERE, "An unknown exception occurred for documentID " + documentID, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			// Runs after both a return and a thrown exception, so connections opened by
			// setupWebCenterContext are released on every path that entered the try.
			setupUtil.releaseConnections();
		}
	}

	/**
	 * Checks if any of the input projects contain an item with approval actions,
	 * in case such configuration setting 'no remove approved docs' is set.
	 *
	 * @param userIdentity: the user
	 * @param projectIDs: the project IDs to check
	 * @return the <b>sublist of the projectIDs</b> which cannot be removed. In case of being
	 * 			'allowed to delete' all projects, this will be an empty list.
	 * @throws WebCenterRemoteException
	 */
	@Override
	public List<String> checkDeleteProjectsWithDocumentsWithApprovalActions(String userIdentity, Collection<String> projectIDs) throws WebCenterRemoteException {

		// Only a null or empty collection is rejected; the user identity is passed on to the
		// called beans as it is.
		if(null == projectIDs || projectIDs.size() < 1) {
			throw new InvalidRemoteParameterException("Invalid Project IDs parameter");
		}

		try {
			List<String> disallowedProjects = new ArrayList<String>();
			setupUtil.setupWebCenterContext();
			// Using "1".equals keeps a null setting from throwing and treats it as unset.
			boolean cannotRemoveDocsWApprovalActions = "1".equals(
					profileDefTMBean.load(userIdentity, "WC_PHARMA_NOREMOVEAPPROVEDDOCS"));

			// When the setting is off, no project is scanned and the empty list means every
			// project may be removed.
			if (cannotRemoveDocsWApprovalActions) {
				// at least one doc with approval actions should be found in one of these Projects
				for (String projID : projectIDs) {
					// The break below stops at the first document with submitted approvals, so a
					// project is added once per occurrence in the input. For example, with project
					// A holding d1 (no approvals) and d2 (approvals) and project B holding no
					// documents, the result is [A].
					Vector<ProjectDoc> projectDocs = projTMBean.loadDocuments(userIdentity, projID);
	
					if(!VectorUtils.isEmptyOrNull(projectDocs)) {
						for (ProjectDoc curProjectDoc : projectDocs) {
							String curProjDocID = curProjectDoc.getDocumentID();
							Vector<PageListUserApproval> submittedApprovals = complexApprovalTMBean.getSubmittedApprovals(userIdentity, null, curProjDocID, null);
	
							if(!VectorUtils.isEmptyOrNull(submittedApprovals)) {
								disallowedProjects.add(projID);
								break;
							}
						}
					}
				}

			}
			
			return disallowedProjects;
			
		} catch (SQLException ex) {
			// Only SQLException is wrapped here; other exceptions from the called beans propagate
			// unchanged.
			log.log(Level.SEVERE, "SQL Exception occured when checking for Documents with Approval Actions for a list of Projects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} finally {
			setupUtil.releaseConnections();
		}
		
	}
	
	/**
	 * Local variant: there is no user identity to validate, and the flag is read from the profile
	 * defaults instead of being supplied.
	 */
	@Override
	public boolean canDeleteDocumentWithApprovalActionsLocal(String documentID) {
		if((null == documentID) || (16 != documentID.length()))	{
			throw new InvalidRemoteParameterException(
					"Invalid Document ID parameter");
		}

		try {
			setupUtil.setupWebCenterContext();
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			// The setting may come back null or empty. The Impl method then treats the flag as
			// unset and allows deletion.
			String flagStringValue = profileDefDB.loadKey(setupUtil.getWebCenterContext(), "WC_PHARMA_NOREMOVEAPPROVEDDOCS");

			return canDeleteDocumentWithApprovalActionsImpl(setupUtil.getWebCenterContext(), documentID, flagStringValue);
		}
		catch (SQLException ex) {
			log.log(Level.SEVERE, "An SQLException occurred for documentID " + documentID, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException ex) {
			log.log(Level.SEVERE, "A WebCenterRemoteException occurred for documentID " + documentID, ex);
			throw ex;
		}
		catch (Exception ex) {
			log.log(Level.SEVERE, "An unknown exception occurred for documentID " + documentID, ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			setupUtil.releaseConnections();
		}

	}



	/**
	 * A document may be deleted unless the flag is "1", the document still has versions and at
	 * least one submitted approval exists. For example, flag "1" with two versions and one
	 * submitted approval gives false, while flag "0" always gives true.
	 */
	private boolean canDeleteDocumentWithApprovalActionsImpl(AppContext ctx, String documentID, String flagStringValue) {

		boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");		

		if(flag) {
			Vector<DocVersion> docVersionsList = documentMgrTMBean.loadVersionListLocal(documentID);

			// With no versions left, the approval lookup is skipped and deletion is allowed.
			if(VectorUtils.isEmptyOrNull(docVersionsList)) {
				return true;  // can be deleted: no versions left
			}

			Vector<PageListUserApproval> submittedApprovals = complexApprovalTMBean.getSubmittedApprovalsLocal(documentID);
			
			if(!VectorUtils.isEmptyOrNull(submittedApprovals)) {
				return false;
			}
		}

		return true;
	}



	/**
	 * Checking of rights for document operations on an Inactive Project for a particular logged in user
	 * @param userIdentity
	 * @param project
	 * @param flagStringValue
	 * @return boolean
	 * @throws WebCenterRemoteException
	 */
	@Override
	public boolean allowDocumentOperationsOnInactiveProjects(String userIdentity, Project project, String flagStringValue) throws WebCenterRemoteException {

		if((null == userIdentity) || (0 == userIdentity.length())) {
			throw new InvalidRemoteParameterException("Invalid User Identity parameter");
		}

		if(null == project) {
			throw new InvalidRemoteParameterException("Invalid Project parameter");
		}

		if(null == flagStringValue || flagStringValue.isEmpty()) {
			throw new InvalidRemoteParameterException("Invalid Flag String Value parameter");
		}

		try {
			setupUtil.setupWebCenterContext();
			// The user must pass validation for the project's object ID before the status check
			// runs.
			setupUtil.validateProject(userIdentity, project.getObjectID(), (short) 1);
			return allowDocumentOperationsOnInactiveProjectsImpl(setupUtil.getWebCenterContext(), project, flagStringValue);
		}
		catch (SQLException ex) {
			// The project name is logged here; it is read from the object the caller supplied.
			log.log(Level.SEVERE, "An SQLException occurred for project " + project.getName(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException ex) {
			log.log(Level.SEVERE, "A WebCenterRemoteException occurred for project " + project.getName(), ex);
			throw ex;
		}
		catch (Exception ex) {
			log.log(Level.SEVERE, "An unknown exception occurred for project " + project.getName(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			setupUtil.releaseConnections();
		}
	}

	/**
	 * Local variant: it reads WC_PHARMA_NODOCUMENTOPERATIONSINACTIVEPROJ itself and performs no
	 * user validation.
	 */
	@Override
	public boolean allowDocumentOperationsOnInactiveProjectsLocal(Project project) {
		if(null == project) {
			throw new InvalidRemoteParameterException("Invalid Project parameter");
		}

		try {
			setupUtil.setupWebCenterContext();
			ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
			String flagStringValue = profileDefDB.loadKey(setupUtil.getWebCenterContext(), "WC_PHARMA_NODOCUMENTOPERATIONSINACTIVEPROJ");

			return allowDocumentOperationsOnInactiveProjectsImpl(setupUtil.getWebCenterContext(), project, flagStringValue);
		}
		catch (SQLException ex) {
			log.log(Level.SEVERE, "An SQLException occurred for project " + project.getName(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (WebCenterRemoteException ex) {
			log.log(Level.SEVERE, "A WebCenterRemoteException occurred for project " + project.getName(), ex);
			throw ex;
		}
		catch (Exception ex) {
			log.log(Level.SEVERE, "An unknown exception occurred for project " + project.getName(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally {
			setupUtil.releaseConnections();
		}
	}



	/**
	 * Allows document operations unless the flag is "1" and the project reports its status as
	 * inactive against the custom status definitions.
	 */
	private boolean allowDocumentOperationsOnInactiveProjectsImpl(AppContext ctx, Project project, String flagStringValue)	throws SQLException, Exception {

		boolean flag = StringUtils.checkForValue(flagStringValue) && flagStringValue.equals("1");

		if(flag) {
			ProjectStatusesDB projectStatusDB = new ProjectStatusesDB();
			// The custom project statuses are loaded on every call while the flag is set, so
			// status changes in the database take effect immediately.
			Map<String,CustomProjectStatus> customProjectStatuses = projectStatusDB.getCustomProjectStatuses(ctx);
			if(!project.isProjectStatusActive(customProjectStatuses)) {
				return false;
			}
		}	

		return true;
	}
}
