package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.bom.ProjectBOMBean;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedEvent;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.exceptions.DocRefException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
 * Uses bean-managed transactions; each save runs inside TransactionUtil.withTransaction on the
 * context connection.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM
{
	private final static Logger _logger        = LogMgr.getLogger(ProjectTMBean.class);

    protected EjbSetup          _setupUtil     = new EjbSetup();
    protected ProjectDB         _projectDB     = new ProjectDB();
    protected final UserDB 		_userDB = new UserDB();
    protected ProjectStatusesDB	_projectStatusDB = new ProjectStatusesDB();
    protected Map<String, CustomProjectStatus> _projectStatusMap = null;
    
    @EJB
    private ProjectBOMBean projectBOMBean;
    @EJB
    private WcTaskScheduler taskSched;
    @EJB
    private IndexModifierBean indexModifier;
  

    @EJB
    private EventBusBean eventBusBean;
    @EJB
    private EventHandlerBean eventHandlerBean;

    /**
     * Public entry point. Index action 1 makes a new project get added to the search index.
     * Connections are always released, whatever the outcome.
     */
    public Project save(Project project, boolean updateModifiedDate, Operator operator)
        throws WebCenterRemoteException
    {
        try
        {
            _setupUtil.setupWebCenterContext();

            return saveProject(_setupUtil.getWebCenterContext(), operator, project, updateModifiedDate,
                               1);
        }
        catch (WebCenterRemoteException ex)
        {
            throw ex;
        }
        catch (java.sql.SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (java.lang.Exception ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    private Project saveProject(AppContext ctx, Operator operator, Project object, boolean updateModifiedDate, final int lIndexAction)
        throws WebCenterRemoteException
    {
    	// With no operator given, the save is attributed to this fixed operator ID. The status
    	// lock check and all events then have an operator to use.
    	if (operator == null)															
    		operator = new Operator("00001_0000000001");									
    	final Operator finalOperator = operator;										

    	try
        {
            return TransactionUtil.<Project>withTransaction(_logger, ctx.getConnection(), new WTCode<Project>() {
                public Project exec(SubTransaction t)
                    throws SQLException, WebCenterRemoteException
                {
                    
                	try
                    {
                		boolean projectNameChanged = false;
                		final List<ProjectEvent> eventBusEvents = new ArrayList<>();
                		int templIndexAction = lIndexAction;
                		// This is stored in a bean field, not a local. The post-commit listener
                		// reads the field again when it runs, so whatever this field holds at
                		// commit time decides whether tasks are added or removed.
                		_projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx); 
                		// For a new project this stays "is the new project active", so any active
                		// new project gets its tasks scheduled after commit. For a loaded project
                		// it is replaced below, but only if the stored copy loads.
                		boolean projActivatedOrDeactivated = object.isProjectStatusActive(_projectStatusMap);              
                        String id = "";
                        // A new ID is generated only for unsaved projects. For loaded projects id
                        // stays empty and is not used.
                        if (!object.isLoaded()) id = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
                        if (object.isLoaded())
                        {
                            if (object.isStatusModified())
                            {
                            	// A locked status may only be changed by the system user or an
                            	// admin. Everyone else gets a security exception before anything
                            	// is written.
                            	if(_projectDB.isProjectStatusLocked(ctx, object) && (!User.isSysUserID(finalOperator.getUserID()) && !_userDB.isAdmin(ctx, finalOperator.getUserID())))
                            		throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG,
                            				"The project status is locked, you need to be an admin user to change the project status");
                            	
                            	// A status change can alter what members are allowed to do, so
                            	// cached permissions of every project member are cleared.
                            	Vector<UserMemberView> memberList = new Vector<UserMemberView>();
	                        	ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
	                        	memberMgrDB.getProjectAllUserMembers(ctx, object.getObjectID(), memberList, null);
	                        	if (memberList != null && memberList.size() > 0)
	                        	{
	                        		for (int i = 0; i < memberList.size(); i++)
	                        		{
		                        		UserMemberView member = memberList.get(i);
	                        			AccessControlMgr.getInstance().cleanupUserPermissions(member.getUser().getObjectID());
	                        		}
	                        	}
                            }
                            Project beforeUpdateObject = new Project();
                            User newPMUser = null;
                            Group newPMGroup = null;
                            if(_projectDB.load(ctx, object.getObjectID(), beforeUpdateObject)){
                            	boolean origActiveProj = beforeUpdateObject.isProjectStatusActive(_projectStatusMap);
                            	boolean activeProj = object.isProjectStatusActive(_projectStatusMap);
                            	// XOR is true only when the active state flips. Active to inactive
                            	// or inactive to active gives true, and active to active gives
                            	// false, so tasks are rescheduled only on a real change of state.
                            	projActivatedOrDeactivated = origActiveProj ^ activeProj;
                            	object.setStatusChangedToActive(!origActiveProj && activeProj);
	                            // When the manager user or group changes, all project permissions
	                            // are cleared. The new manager is loaded only so the
	                            // manager-changed event can carry it.
	                            if(!object.isProjectManager(beforeUpdateObject.getManagerID(), beforeUpdateObject.isGroupPM())){
	                                _setupUtil.cleanupAllProjectPermissions(ctx, object.getObjectID()); //something with permissions changed
	                                if(object.isGroupPM()){
	                                	newPMGroup = new Group();
	                                	GroupDB groupDB = new GroupDB();
	                                	groupDB.load(ctx, object.getManagerID(), newPMGroup);
	                                } else {
	                                	newPMUser = new User();
	                                	UserDB userDB = new UserDB();
	                                	userDB.load(ctx, object.getManagerID(), newPMUser);
	                                }
	                            }
                            }

                            // Check for due date updates
                            checkProjectDueDate(ctx, object);
                            
                            Vector<ProjectAttribute> origAtts = new Vector<ProjectAttribute>();
                            // The attribute values as stored before the update are kept so the
                            // attribute-changed event can carry old and new lists.
                            _projectDB.loadAttributeValues(_setupUtil.getWebCenterContext(), object.getObjectID(), origAtts, null);
                            
                            // processing of projectdocbom starts
                            List<ProjectDocBOM> projectDocBOMListUpdated = new ArrayList<ProjectDocBOM>();
                            List<ProjectDocBOM> projectDocBOMListDeleted = new ArrayList<ProjectDocBOM>();
                            List<ProjectDocBOM> projectDocBOMListAdded = new ArrayList<ProjectDocBOM>();
                            
                            ProjectDocBOMDB projectDocBOMDB = new ProjectDocBOMDB();
                            
                            // Each doc BOM entry is sorted into a list. Loaded and flagged deleted
                            // means deleted. Loaded and not deleted means updated; for these the
                            // stored copy is read here, before the project update runs, so
                            // checkCountChanged can compare the stored copy with the edited one.
                            // Not loaded means added.
                            if(object.getDocBomDefinitionList() != null) {
    	                        for(ProjectDocBOM projectDocBOM : object.getDocBomDefinitionList()) {
    	                        	if(projectDocBOM.isLoaded()) {
    	                        		if(projectDocBOM.isDeleted()) {
    	                        			projectDocBOMListDeleted.add(projectDocBOM);
    	                        		} else {
    	                        			ProjectDocBOM oldProjectDocBOM = new ProjectDocBOM();
    	                        			projectDocBOMDB.load(ctx, projectDocBOM.getObjectID(), oldProjectDocBOM);
    	                        			projectDocBOMListUpdated.add(oldProjectDocBOM);
    	                        		}
    	                        	} else {
    	                        		projectDocBOMListAdded.add(projectDocBOM);
    	                        	}
    	                        }
                            }
                            // processing of projectdocbom ends
                            
                            String origName = beforeUpdateObject.getName();
                            String newName = object.getName();
                            // Determine if project name has changed or not to trigger update
                            // of indexed Project's name in References
                            projectNameChanged = !origName.equalsIgnoreCase(newName);
                            _projectDB.update(ctx, object, updateModifiedDate);

                            eventBusEvents.addAll(constructProjectInfoChangedEvents(ctx, finalOperator, object, beforeUpdateObject, newPMUser, newPMGroup, origAtts));
                            
                            // processing of projectdocbom starts
                            Map<String, ProjectDocBOM> projectDocBOMMap = new HashMap<>();
                            // Maps object ID to the edited entry so each stored copy can be paired
                            // with its new state. The map is built only when there are updated
                            // entries to pair.
                            if(!projectDocBOMListUpdated.isEmpty() && object.getDocBomDefinitionList() != null)
                            {
                            	for(ProjectDocBOM projectDocBOM : object.getDocBomDefinitionList())
                            	{
                            		projectDocBOMMap.put(projectDocBOM.getObjectID(), projectDocBOM);
                            	}
                            }
                            
                            for(ProjectDocBOM projectDocBOM : projectDocBOMListDeleted) {
                            	// Null entries in the deleted list are skipped.
                            	if(projectDocBOM != null)
                            		projectBOMBean.doDeletedActions(ctx, finalOperator, projectDocBOM);
                            }
                            
                            for(ProjectDocBOM projectDocBOM : projectDocBOMListAdded) {
                            	projectBOMBean.doAddedActions(ctx, finalOperator, projectDocBOM);
                            }
                            
                            for(ProjectDocBOM projectDocBOM : projectDocBOMListUpdated) {
                            	ProjectDocBOM projectDocBOMUpdated = projectDocBOMMap.get(projectDocBOM.getObjectID());
                            	// An updated entry with no matching edited copy is skipped.
                            	if(projectDocBOMUpdated != null)
                            		projectBOMBean.checkCountChanged(ctx, finalOperator, projectDocBOM, projectDocBOMUpdated);
                            }
                            // processing of projectdocbom ends
                    
 
                            templIndexAction = 2;
                            object.successfulUpdate();
                        }
                        else
                        {
                        	_projectDB.insert(ctx, id, object);
                            object.successfulUpdate();
                            
                            // New projects resolve the smart name iterator in a separate
                            // transaction after the insert commits. A name conflict or any other
                            // failure is only logged, and the inserted project is not rolled back.
                            t.addListener(new TransactionEventListener() {
                                public void commitEvent(CommitInfo info)
                                {
                                    if (info.real())
                                    {
                                        try {
                                            TransactionUtil.<Object>withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
                                                public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                                                	try
                                                	{
                                                		_projectDB.resolveSmartNameIterator(ctx, object, t);
                                                	}
                                                	catch (NameConflictException e)
                                                	{
                                                		throw new WebCenterRemoteException(ProjectErrorTags.PROJECT_NAME_IN_USE, e);
                                                	}
                                                	catch (Exception e)
                                                	{
                                                		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                                	}
                                                    return null;
                                                }
                                            });

                                        } catch (Exception e) {
                                            _logger.log(Level.SEVERE, "Could not resolve smartname iterator", e);
                                        }
                                    }

                                }

                                public void exception(CommitInfo info, Exception e) {
                                }

                                public Type[] interest() {
                                    return new Type[]{Type.COMMIT};
                                }
                            });
                        }
                        // Final copies are needed for capture by the anonymous listener. Their
                        // values are fixed at this point.
                        final int finalIndexAction = templIndexAction;
                        final boolean finalProjActivatedOrDeactivated = projActivatedOrDeactivated;
                        final boolean finalProjNameChanged = projectNameChanged;
                        final String finalId = id;
                        final List<ProjectEvent> finalEventBusEvents = eventBusEvents;
                        // Post-commit work covers task scheduling, event bus events, due date
                        // notification and search index updates. It runs only after the outer
                        // transaction really commits. Any exception here is logged and swallowed,
                        // so the project stays saved even if indexing or events fail.
                        t.addListener(new TransactionEventListener() {
                            public void commitEvent(CommitInfo info)
                            {
								if (info.real()) {
									try {
										// Templates are never scheduled, and the task management
										// license is required. Nothing happens unless the active
										// state changed.
										if (!object.isTemplate() && finalProjActivatedOrDeactivated &&
												_setupUtil.hasTaskManagementLicense()) {
											String projID = object.getObjectID();
											// Fallback for a new project whose object ID is not
											// yet set on the object: use the ID generated before
											// the insert.
											if (projID == null || projID.length() == 0)
												projID = finalId;
											ProjectWcTaskMgrDB projTaskMgrDB = new ProjectWcTaskMgrDB();
											Vector<ProjectWcTaskView> projTaskList = new Vector<ProjectWcTaskView>();
											projTaskMgrDB.loadProjectWcTasks(ctx, projID, projTaskList, null);

											if (projTaskList != null && projTaskList.size() > 0) {
												if (object.isProjectStatusActive(_projectStatusMap))
													taskSched.addSetOfTasks(projTaskList);
												else
													taskSched.removeSetOfTasks(projTaskList, null);
											}
										}
										for (ProjectEvent event : finalEventBusEvents) {
											eventBusBean.submitEvent(event);
											// A due date change is published on the event bus and
											// also sent through the mail event handler.
											if (event instanceof ProjectDueDateChangedEvent){
												eventHandlerBean.NotifyOnProjectDueDateChange(ctx, finalOperator, object.getObjectID());
											}
										}
                                        if (finalIndexAction == 1)
                                        {
                                            indexModifier.addProject(ctx, object.getObjectID(), false);
                                        }
                                        else
                                        {
                                            indexModifier.updateProject(ctx, object.getObjectID(), true, true);
                                            if (finalProjNameChanged)
                                            	indexModifier.updateProjectRelationsInIndex(ctx, object.getObjectID());
                                            
                                            indexModifier.modifyTaskByProjId(ctx,object.getObjectID());
                                        }
                                    	} catch(Exception ex){
                                    		_logger.log(Level.SEVERE, "Exception while doing post-commit actions on saving project", ex);
                                    	}
                                }
                            }

                            public void exception(CommitInfo info, Exception e)
                            {
                            }

                            public Type[] interest() {
                                return new Type[] { Type.COMMIT };
                            }
                        });

                        // Commits here, inside exec, so the listeners registered above fire on
                        // this commit.
                        t.commit();
                        return object;
                    }
                    catch (WebCenterRemoteException ex)
                    {
                        _logger.log(Level.SEVERE, "WebCenterRemoteException while saving project", ex);
                        throw ex;
                    }
                    catch (DocRefException ex)
                    {
                        _logger.log(Level.SEVERE, "DocRefException while saving project", ex);
                        // The error keeps only the attribute ID from the doc reference failure.
                        throw new WebCenterRemoteException(AttributeErrorTags.DOC_REF_UPDATE_VERSION_ERROR, ex.getAttributeId());
                    }
                    catch (java.lang.Exception ex)
                    {
                        _logger.log(Level.SEVERE, "Exception while saving project", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                }
            });
        }
        catch (WebCenterRemoteException ex)
        {
            _logger.log(Level.SEVERE, "WebCenterRemoteException while saving project", ex);
            throw ex;
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "SQLException while saving project", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (java.lang.Exception ex)
        {
            _logger.log(Level.SEVERE, "Exception while saving project", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Builds the change events by comparing the stored project with the saved one. IDs are
     * compared with IdGenerator.equals. Name, description and due date are compared with
     * Objects.equals, so null on either side counts as a change only if the other side is not
     * null.
     */
    private List<ProjectEvent> constructProjectInfoChangedEvents(AppContext ctx, Operator finalOperator,
			Project project, Project oldProject, User newPMUser, Group newPMGroup, List<ProjectAttribute> origAtts) {
    	List<ProjectEvent> eventBusEvents = new ArrayList<>();
		if (newPMUser != null || newPMGroup != null) {
			ProjectManagerChangedEvent pmChangeEvent = new ProjectManagerChangedEvent(ctx, finalOperator,
					project.getObjectID());
			pmChangeEvent.setNewPMGroup(newPMGroup);
			pmChangeEvent.setNewPMUser(newPMUser);
			eventBusEvents.add(pmChangeEvent);
		}
		if (project.isStatusModified()) {
			eventBusEvents.add(new ProjectStatusChangedEvent(ctx, finalOperator, project.getObjectID(), project));
		}
		if (project.getAttributesModified()) {
			// The modified flag alone is not enough; the event is raised only if the attribute
			// lists really differ.
			if (BackEndAttributeUtil.isDifferentAttributeList(origAtts, project.getAttributeList())) {
				eventBusEvents.add(new ProjectAttributeChangedEvent(ctx, finalOperator, project.getObjectID(), origAtts,
						project.getAttributeList()));
			}
		}
		if (!Objects.equals(oldProject.getName(), project.getName()) || !Objects.equals(oldProject.getDescription(), project.getDescription()))
			eventBusEvents.add(new ProjectInformationChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject, project));
		if (!IdGenerator.equals(oldProject.getSalespersonID(), project.getSalespersonID())) {
			eventBusEvents.add(new SalesPersonChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject,
					project));
		}
		if (!IdGenerator.equals(oldProject.getCustomerID(), project.getCustomerID()) || !IdGenerator.equals(oldProject.getLocationID(), project
				.getLocationID())) {
			eventBusEvents.add(new ProjectCustomerChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject,
					project));
		}
		// The due date event fires when the date, the attribute it is taken from, or the offset
		// changes.
		if (!Objects.equals(oldProject.getDueDate(), project.getDueDate()) || !IdGenerator.equals(oldProject.getDueDateAttributeID(), project.getDueDateAttributeID())
				|| oldProject.getDueDateOffset() != project.getDueDateOffset()) {
			eventBusEvents.add(new ProjectDueDateChangedEvent(ctx, finalOperator, project.getObjectID(), oldProject,
				project));
		}
				
		return eventBusEvents;
	}

    
    
    /**
     * Returns the project, or null if no project with this ID loads. Both identity and ID must
     * have a value, or an invalid parameter error is thrown.
     */
    public Project findById(String userIdentity, String objectId) throws WebCenterRemoteException
    {
        if (StringUtils.checkForValue(userIdentity) && StringUtils.checkForValue(objectId))
        {
            Project object = new Project();

            try
            {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProject(userIdentity, objectId, (short) 1);
            }
            catch (WebCenterRemoteException ex)
            {
                // Validation failed, so try the template path. Templates are readable by anyone
                // who passes the project manager check; for anything else the original validation
                // error is thrown.
                try
                {
                    TemplateDB templateDB = new TemplateDB();
                    if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), objectId))
                        _setupUtil.validateProjectMgr(userIdentity);
                    else
                    {
                        // Connections are released before every throw here because the finally
                        // below is not reached from this block.
                        _setupUtil.releaseConnections();

                        throw ex;
                    }
                }
                catch (WebCenterRemoteException x)
                {
                    _setupUtil.releaseConnections();

                    throw x;
                }
                catch (SQLException x)
                {
                    // A database error during the template check rethrows the original validation
                    // error, not the SQL error.
                    _setupUtil.releaseConnections();

                    throw ex;
                }
                catch (Exception x)
                {
                    _setupUtil.releaseConnections();

                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
                }
            }
            catch (Exception ex)
            {
                _setupUtil.releaseConnections();

                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            try
            {
                _projectDB.load(_setupUtil.getWebCenterContext(), objectId, object);
            }
            catch (java.lang.IllegalArgumentException ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, ex);
            }
            catch (java.sql.SQLException ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
            catch (java.lang.Exception ex)
            {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
            }
            finally
            {
                _setupUtil.releaseConnections();
            }

            if (object.isLoaded())
                return object;
            else
                return null;
        }
        else
        {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity or Project id parameter");
        }
    }
}
