/*
 * Stateless bean for the link between projects and workflows: it syncs a project with its workflow
 * by hand, looks up links by workflow or by project, saves a link, and switches a project's
 * exports between holding and flushing. Most public methods follow the same order. They reject
 * empty strings, set up the WebCenter context in the shared _setupUtil, check the user's rights,
 * call a DB or export helper and then release connections. Each failure is rethrown as a
 * WebCenterRemoteException with a tag. Connections are released in the catch block and again in
 * finally whenever _setupUtil still reports it is initialized.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.jdf.ExportToJDF;
import com.dorviza.webcenter.migration.export.ExportProject;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session Bean implementation class ConnectionTMBean
 */
@Stateless(mappedName = "webcenter/ejb/ConnectionTM")
@LocalBean
@Remote({ConnectionTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class ConnectionTMBean implements ConnectionTM {

	// Holds the context and connections for one call: setupWebCenterContext must run before
	// getWebCenterContext, the validation calls or releaseConnections mean anything.
	protected EjbSetup _setupUtil = new EjbSetup();

	public ConnectionTMBean() {
	}

	// Runs after construction; if setupEnvironment fails, the failure is printed and rethrown as
	// EJBException, so the bean instance is never created.
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}


	/**
	 * ProjectManager method which manually synchronizes a Project with its Workflow
	 *
	 * @param userIdentity  identification of a valid user
	 * @param projectID      ProjectID Identifier
	 * @throws WebCenterRemoteException
	 */
	public void submitProjectToWorkflow(String userIdentity, String projectID, boolean exportDocs, String ticketName) throws WebCenterRemoteException {
		// Checked before any context is set up, so this exception leaves no connection open.
		if (null == userIdentity || 0 == userIdentity.length() || null == projectID || 0 == projectID.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity/Document ID parameter");
		}
		try {
			// Must come first: validateProject and every getWebCenterContext call below read the
			// context built here.
			_setupUtil.setupWebCenterContext();

			// Same project check, with level value 1, as getProjectWorkflowConnection; any
			// exception it throws ends up in the generic catch below.
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);

			ProjectDB projectDB = new ProjectDB();
			Project project = new Project();

			projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);
			String message= "Project was manual synced with the workflow";
			// Fires the synchronisation as a manual sync event carrying the fixed message above.
			ExportProject.executeSynchronisation(_setupUtil.getWebCenterContext(), projectID, null, null, "MANUAL_SYNC_EVENT", message, null);

		} catch (SQLException ex) {
			// Released here and again in finally if still initialized, because finally runs after
			// the rethrow as well.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch(Exception ex) {
			_setupUtil.releaseConnections();
			// Non-SQL failures here, validation failures included, carry CONNECTIONFAILURE_TAG,
			// while the other methods use UNKNOWNEXCEPTION_TAG.
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			// On success the catch blocks did not run, so this is the only release on that path.
			if (_setupUtil.isInitialized())
				_setupUtil.releaseConnections();
		}
	}

	/**
	 * ProjectManager method which Gets the Projects by Workflow connection
	 *
	 * @param userIdentity identification of a valid user
	 * @param workflowID   Workflow instance Identifier
	 * @throws WebCenterRemoteException
	 */

	public Vector<ProjectWorkflow> getProjectsByWorkflowConnection(String userIdentity, String workflowID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length() || null == workflowID || 0 == workflowID.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity/workflowID ID parameter");
		}

		Vector<ProjectWorkflow> projectWorkflowVector = new Vector<ProjectWorkflow>();

		try {
			_setupUtil.setupWebCenterContext();
			// Only administrators may list connections by workflow; unlike the per-project lookup,
			// no project check is made.
			EjbSetup.validateAdministrator(userIdentity);

			ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();

			// The empty vector above is replaced by whatever the DB layer returns.
			projectWorkflowVector = projectWorkflowDB.loadProjectIDsByWFID(_setupUtil.getWebCenterContext(),workflowID);

		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch(Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (_setupUtil.isInitialized())
				_setupUtil.releaseConnections();
		}

		return projectWorkflowVector;
	}

	/**
	 * ProjectManager method which Gets the Project Workflow connection
	 *
	 * @param userIdentity user identification
	 * @throws WebCenterRemoteException
	 */

	public ProjectWorkflow getProjectWorkflowConnection(String userIdentity, String projectID) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length() || null == projectID || 0 == projectID.length()) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity/Project ID parameter");
		}

		ProjectWorkflow projectWorkflow = null;

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);

			ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();

			projectWorkflow = projectWorkflowDB.loadByProjectID(_setupUtil.getWebCenterContext(), projectID, true);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch(Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (_setupUtil.isInitialized())
				_setupUtil.releaseConnections();
		}

		return projectWorkflow;
	}

	/**
	 * ProjectManager method which Updates the Project Workflow connection
	 *
	 * @param userIdentity    user identification
	 * @param projectWorkflow project workflow connection to save
	 * @throws WebCenterRemoteException
	 */

	public ProjectWorkflow saveProjectWorkflowConnection(String userIdentity, ProjectWorkflow projectWorkflow) throws WebCenterRemoteException {
		if (null == userIdentity || 0 == userIdentity.length() || null == projectWorkflow) {
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity/Project ID parameter");
		}

		// The project ID comes from the object itself because the method has no separate ID
		// argument; an empty ID is refused before any DB access.
		String projectID = projectWorkflow.getProjectID();
		if (null == projectID || 0 == projectID.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Project ID parameter");

		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);

			ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();

			// check DB for existing connection with this project ID
			ProjectWorkflow existingProjectWorkflow = projectWorkflowDB.loadByProjectID(_setupUtil.getWebCenterContext(), projectID, false);

			// Update or insert is chosen by project ID. If a stored link for the project has
			// object ID "X", the caller's object takes "X" and overwrites that row; if there is
			// none, a fresh ID is generated and a row is inserted. Repeated saves for one project
			// therefore keep reusing the first ID.
			if (existingProjectWorkflow != null && existingProjectWorkflow.getObjectID() != null && existingProjectWorkflow.getObjectID().length() > 0) {
				// object ID is already set, use it
				projectWorkflow.setObjectID(existingProjectWorkflow.getObjectID());
				projectWorkflowDB.update(_setupUtil.getWebCenterContext(), projectWorkflow);
			} else {
				// generate new ID for new object
				String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextProjectWFConnectionIndex(_setupUtil.getWebCenterContext().getSiteID());
				projectWorkflow.setObjectID(id);

				projectWorkflowDB.insert(_setupUtil.getWebCenterContext(), id, projectWorkflow);
			}
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch(Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (_setupUtil.isInitialized())
				_setupUtil.releaseConnections();
		}

		// The returned object carries the object ID set above, so a caller learns the generated ID
		// after an insert.
		return projectWorkflow;
	}

	// Flushing is the false branch of toggleHoldingProjectExports.
	@Override
	public void flushProjectExports(String userIdentity, String projectID) throws WebCenterRemoteException {
		toggleHoldingProjectExports(userIdentity, projectID, false);
	}

	@Override
	public void startHoldingProjectExports(String userIdentity, String projectID) throws WebCenterRemoteException {
		toggleHoldingProjectExports(userIdentity, projectID, true);
	}

	// true starts joining the project's exports and false flushes them. Only
	// UserIdUtils.userIdCheck is applied to the user; no project or administrator check is made
	// here.
	public void toggleHoldingProjectExports(String userIdentity, String projectID, boolean startHolding) throws WebCenterRemoteException {
		// First check if we have a valid userIdentifier
		UserIdUtils.userIdCheck(userIdentity);

		// if we have no projectId that is an error
		if (null == projectID || 0 == projectID.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Project ID parameter");

		try {
			// The export helpers both take the context, so it has to exist before the branch.
			_setupUtil.setupWebCenterContext();

			if (startHolding) {
				ExportToJDF.StartJoiningProjectExports(_setupUtil.getWebCenterContext(), projectID);
			} else {
				ExportToJDF.FlushProjectExportsAfterProjectCreation(_setupUtil.getWebCenterContext(), projectID);
			}
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch(Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (_setupUtil.isInitialized())
				_setupUtil.releaseConnections();
		}

	}
}
