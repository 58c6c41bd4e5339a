/*
 * Turns render-framework edit deltas for projects into database changes: new or copied projects,
 * field and attribute updates, manager and status changes, role assignments and parent links. The
 * four save steps it registers (project create, update, update permissions, finalize) and preCheck
 * all share one cache of loaded or created projects, so an edit made by one step is the base for
 * the next. preCheck fills that cache and records, per project to be created, whether it is
 * autonamed. createObjects reads that record, so preCheck has to run before it for the same
 * deltas. Each step reports problems on the related delta ids through SaveFeedback rather than
 * throwing.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.autonaming.AutonamingProperties;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseDeltaSaver;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.CopyProject;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberDB;
import com.dorviza.webcenter.src.root.ProjectMember;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectRelationTMBean;
import com.dorviza.webcenter.src.root.ProjectRoleAssignmentMap;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectStatusesListDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserMemberDB;
import com.dorviza.webcenter.src.root.usecases.dto.ParentType;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * A stateful bean with a 30-minute idle timeout and bean-managed transactions, so one instance
 * keeps projIdToProject and projAutonamedMap across the separate step calls of one save.
 */
@Stateful
@StatefulTimeout(value = 30, unit = TimeUnit.MINUTES)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DPProjectDeltaSaver extends DPBaseDeltaSaver {

    private static final Logger log = LogMgr.getLogger(DPProjectDeltaSaver.class);

    /**
     * Database helpers are created once per bean instance and reused by every step.
     */
    private final ProjectDB projectDB = new ProjectDB();
    private final AttributeDB attributeDB = new AttributeDB();
    private final ProjectStatusesListDB projectStatusesListDB = new ProjectStatusesListDB();
    private final ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
    private final ProjectUserMemberDB pumDB = new ProjectUserMemberDB();
    private final ProjectGroupMemberDB pgmDB = new ProjectGroupMemberDB();
    private final ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
    private final ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
    
    /**
     * Local beans are looked up when the instance is constructed; the create, save, role and
     * relation calls below all go through these four references.
     */
    private final ProjectMgrTMBean projectMgrTMBean      = LocalBeanFinder.find(ProjectMgrTMBean.class);
    private final ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
    private final AccessControlMgrTMBean accessControlMgrTMBean = LocalBeanFinder.find(AccessControlMgrTMBean.class);
    private final ProjectRelationTMBean projectRelationTMBean = LocalBeanFinder.find(ProjectRelationTMBean.class);
    
    /**
     * Cache of projects being edited. Keys are real project ids, source ids of projects being
     * copied, or the temporary ids of projects created in this save. Values are the in-memory
     * Project objects that the steps modify and that saveProjects replaces with the saved result.
     */
    private Map<String, Project> projIdToProject = new HashMap<>();
    /**
     * Keyed by the temporary id of each project to create. preCheck stores true when the name
     * comes from autonaming. Ids that fail preCheck's permission checks get no entry.
     */
    private Map<String, Boolean> projAutonamedMap = new HashMap<>();
    
    /**
     * Applies the changes in the deltas collection to the project. It only handles deltas on the level of Projects. Attribute values on the level of
     * activities/actions are not handled here. Delta changes are applied onto the projects. The ones that are saved after creation are returned.
     */
    private List<DPDeltaSaver.Delta> appliesDeltas(AppContext ctx, String userSessionId, DPDeltaSaver.DeltasCollection deltas, SaveFeedback feedback,
            SearchTimingInfo timings, boolean projectCreation) {
    	
    	// A local attribute manager used both by the first-pass loader and by the
    	// document-reference callback below.
    	ProjectAttributeMgrDB atDB = new ProjectAttributeMgrDB();
    	
    	// contains object_id of projects that need to be loaded with their attributes in memory and are also modified
        Set<String> projectIdsWithAttributesToLoad = new HashSet<>();
        // Attribute lists loaded per project id. They are read by the attribute and
        // offset-due-date branches, extended by the callback, and attached to projects in
        // saveProjects.
        Map<String, Vector<ProjectAttribute>> projectIdToAttributesList = new HashMap<>();
        // Parent project ids to save per project, keyed by the project's real object id because
        // saveProjects looks them up with getObjectID.
        Map<String, List<String>> projectIdToParentProjectIdList = new HashMap<>();
        // Ids of projects whose attribute values changed; saveProjects attaches their attribute
        // list and may save them as attribute-only changes.
        Set<String> projectsWithAttributeChanges = new HashSet<>();
        
        // First pass: attribute deltas need the project's attributes, and an offset-mode due date
        // needs them too, because it is checked against the project's own attributes.
        for(DPDeltaSaver.Delta delta : deltas.toList()) {
            if (SearchFieldGroupTag.ATTRIBUTE.equals(delta.field.getFieldTag())||
            		("db_dueDate".equals(delta.field.getFieldId())&&"offset".equals(delta.get("mode")))) {
            	projectIdsWithAttributesToLoad.add(delta.objectId);
            }
        }

        timings.startTimer("Loading attributes");
        // Only projects already in the cache are loaded. A load failure flags just that project's
        // attribute deltas and leaves no entry in projectIdToAttributesList for it.
        for(String projId : projectIdsWithAttributesToLoad) {
        	Project project = projIdToProject.get(projId);
        	if(project != null) {
        		try {
        			Vector<ProjectAttribute> attributes = atDB.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID());
        			projectIdToAttributesList.put(projId, attributes);
        		} catch (Exception e) {
        			log.log(Level.SEVERE, "Failed to load attributes for projectId " + projId, e);
        			feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.filter(x -> x.objectId.equals(projId)
        					&& SearchFieldGroupTag.ATTRIBUTE.equals(x.field.getFieldTag())).toDeltaIds()
        					);
        		}
        	}
        }
        timings.stopTimer("Loading attributes");
                
        // Collects the deltas this method does not finish: during creation, attribute deltas that
        // needed no save, and in every mode any field not handled by the branches below. The
        // caller decides what to do with them.
        List<DPDeltaSaver.Delta> deltaNotSavedDuringCreation = new java.util.LinkedList<>();
        
        // Second pass. Deltas whose object has no cached project are skipped; this also drops the
        // deltas of any creation that failed earlier.
        for(DPDeltaSaver.Delta delta : deltas.toList()) {
            SearchField field = delta.field;
            Project project = projIdToProject.get(delta.objectId);
            if(project == null)
            	continue;
            if ("db_name".equals(field.getFieldId())) {
                // Only the last delta on an object and field is applied, so several edits of the
                // same field in one save reduce to the final one.
                if (deltas.isLastOnObjectField(delta)) {
                    // During creation the name was already given when the project was made, so it
                    // is not set again here.
                    if(!projectCreation) {
	                    String name = delta.get("value");
	                    project.setName(name);
                    }
                }
            } else if ("db_description".equals(field.getFieldId())) {
                if (deltas.isLastOnObjectField(delta)) {
                    project.setDescription(delta.get("value"));
                }
            } else if (SearchFieldGroupTag.ATTRIBUTE.equals(field.getFieldTag())) {
                        
            	// Retrieve previously loaded attributes of the currently modified object.
                Vector<ProjectAttribute> attributes = projectIdToAttributesList.get(delta.objectId);
                
                // Finds the attribute value that this delta targets among the loaded attributes. A
                // null result is treated below as an attribute outside the project's category.
                ProjectAttribute projectAttributeValue = (ProjectAttribute) getAttributeValueForOneDelta(deltas, delta, attributes);

                if (projectAttributeValue == null) {
                	
                	// The session is authenticated again here only to learn whether the user is an
                	// admin, which allows adding an attribute outside the category.
                	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
                	//only an admin can add an attribute that is not in the category of the project
                	if(aco != null && aco.isAdmin()) {
                		// On success the new value object is added to the project's attribute
                		// list, so the value setting below and the later save both see it.
                		projectAttributeValue = createProjectAttributeFromDelta(ctx, delta, delta.objectId, feedback);
                		
                		if(projectAttributeValue != null){
                			attributes.add(projectAttributeValue);
                		}
                	} else {
                		String attributeId = getAttributeIdFromDelta(delta);
                        getLogger().log(Level.SEVERE, "The attribute "+ attributeId+ "is not part of the attribut category assigned to the project, the value can't be modified");
                        feedback.addIssue(GeneralErrorTags.PERMISSION_DENIED, delta.deltaId);
                	}
                }

                if (projectAttributeValue != null) {
                    // The returned flag decides what happens next. True marks the project for an
                    // attribute save. False during creation queues the delta for a later step.
                    // Document-reference attributes are handled afterwards by
                    // setAttributeValuesForDocRef.
                    boolean needsToSave = setThisAttributeValueForOneDeltaOnlyIfNotDocRef(projectAttributeValue, delta, deltas);
                    
                    if (needsToSave) {
                        projectsWithAttributeChanges.add(delta.objectId);
                    } else if(projectCreation){
                    	deltaNotSavedDuringCreation.add(delta);
                    }
                }
                
            } else if ("db_dueDate".equals(field.getFieldId())) {
            	if(deltas.isLastOnObjectField(delta)) {
            		String mode = delta.get("mode");
                	
            		// With no mode the date comes from "value", in "specific" mode from "time", as
            		// epoch milliseconds. A blank or non-numeric string leaves dateLong at 0, so
            		// the due date becomes a Timestamp of 0 ms.
            		if("specific".equals(mode) || mode == null) { //without a mode the date is read from "value"
	                	String date = mode == null ? delta.get("value") : delta.get("time");
	                	long dateLong = 0;
	                	if (!StringUtils.isBlank(date)) {
	                		try {
	                			dateLong = new Long(date);
	                		} catch (NumberFormatException e) {
	                			log.log(Level.WARNING, "the new due date is incorrect, set to null", e);
	                			dateLong = 0;
	                		}
	                	}
	                	project.setDueDate(new Timestamp(dateLong));
	                	// Clearing the linked attribute and the offset turns the due date into a
	                	// fixed date, so an earlier offset link does not survive.
	                	project.setDueDateAttributeID(null);
	                	project.setDueDateOffset(0L);
                	} else if("offset".equals(mode)) {
                		// Offset mode links the due date to an attribute plus an offset. The
                		// attribute must be in the list loaded in the first pass, otherwise
                		// INVALID_PROJECT_LINKED_DUE_DATE is reported and the project is left
                		// unchanged. The offset is parsed with new Long, and a non-numeric value
                		// throws NumberFormatException, which is not caught here.
                		String linkedAttributeId = delta.get("item_id");
                		Vector<ProjectAttribute> attributesInProject = projectIdToAttributesList.get(delta.objectId);
                		boolean isAttributeInProject = attributesInProject.stream().anyMatch(x -> x.getAttributeID().equals(linkedAttributeId));
                		if(isAttributeInProject) {
                			String offset = delta.get("offset");
	                		project.setDueDateAttributeID(linkedAttributeId);
	                		project.setDueDateOffset(new Long(offset));
                		} else {
    						feedback.addIssue(
    								ProjectErrorTags.INVALID_PROJECT_LINKED_DUE_DATE.parameterize(project.getName()
    								), delta.deltaId);
    					}
                	} else {
                		log.log(Level.WARNING, "Incorrect date mode, no project due date set");
                	}
            	}
            } else if ("db_salesPerson".equals(field.getFieldId())) {
                if (deltas.isLastOnObjectField(delta)) {
                    // The salesperson is taken from the delta's "id" key, not from "value".
                    project.setSalespersonID(delta.get("id"));
                }
            } else if ("db_customer".equals(field.getFieldId())) {
                if (deltas.isLastOnObjectField(delta)) {
                    String companyID = delta.get("company_id");
                    String locationID = delta.get("location_id");
                    // Company and location are updated independently; a key missing from the delta
                    // leaves the current value in place.
                    if(companyID != null){
                    	project.setCustomerID(companyID);
                	}
                    if (locationID != null){
                    	project.setLocationID(locationID);
                    }
                }
            } else if ("db_parentProjects".equals(field.getFieldId())) {
            	if (deltas.isLastOnObjectField(delta)) {
            		// "op"="add" merges one parent into the project's current parents. The current
            		// list is fetched from the relation bean only once per project, and a parent
            		// already present is not added twice. Example: current parents [A] plus adds
            		// of B and A give [A, B].
            		if(delta.hasKeyAndValueInData("op", "add")) {
            			String projectId = project.getObjectID();
            			String parentProjectUid = delta.getOrDefault("uid","");
            			if(!projectIdToParentProjectIdList.containsKey(projectId)) {
            				projectIdToParentProjectIdList.put(projectId, 
            						new ArrayList<>(projectRelationTMBean.findProjectParentsIds(userSessionId, projectId)));
            			}
            			String parentProjectId = TypedIdEncoding.extractId(parentProjectUid);
                        if(!projectIdToParentProjectIdList.get(projectId)
                                .contains(parentProjectId)) {
                            projectIdToParentProjectIdList.get(projectId).add(parentProjectId);
            			}
            		}else{
                        // Without "add", the "value" array replaces the whole parent list. Only
                        // parents present in the cache are kept; preCheck loads those with real
                        // ids. Example: two typed ids of which only the first is cached give a
                        // one-element list.
                        List<String> parentProjectIDs = delta.getStringArray("value");
                        if(CollectionUtils.checkForValue(parentProjectIDs)) {
                            List<String> parentProjectObjectIDs = new ArrayList<>();
                            parentProjectIDs.forEach(typedParentProjectID -> {
                                String parentProjId = TypedIdEncoding.extractId(typedParentProjectID);
                                Project parentProject = projIdToProject.get(parentProjId);
                                //Check should not be needed but lets be safe
                                if (parentProject != null) {
                                    parentProjectObjectIDs.add(parentProject.getObjectID());
                                }
                            });

                            projectIdToParentProjectIdList.put(project.getObjectID(), parentProjectObjectIDs);
                        }
                    }
    			}
            } else {
                // Fields with no branch here, such as status or manager, are handed back so that
                // other steps can process them.
                deltaNotSavedDuringCreation.add(delta);
            }
        }

        // Outside creation, document-reference attributes are set by the base class. The callback
        // supplies attribute lists on demand, and the ids of changed objects join the set of
        // projects to save.
        if (!projectCreation) {
            FetchAttributesCallback fetchAttributesCallback = new FetchAttributesCallback() {
                @Override
                public Collection<? extends BaseAttrValue> getAttributesForObjectId(String projectId) {
                	// Results are cached in projectIdToAttributesList. The first request for a
                	// project loads all of its attributes (category null), and loads the project
                	// into the cache if it is missing so that saveProjects can save it. Load
                	// errors are only logged, and the method then returns null for that id.
                	if(!projectIdToAttributesList.containsKey(projectId)) {
                		try {
                			Vector<ProjectAttribute> attributes = atDB.loadAttributesByCategory(ctx, projectId, null);
                			
                			projectIdToAttributesList.put(projectId, attributes);
                			
                			if(!projIdToProject.containsKey(projectId)) {
                				Project project = new Project();
                				projectDB.load(ctx, projectId, project);
            					if(project != null) {
                					projIdToProject.put(projectId, project);
                				}
                			}
	                	} catch (Exception e) {
	                		log.log(Level.SEVERE, "Error loading attributes for project " + projectId, e);
	                	}
                	}
                    return projectIdToAttributesList.get(projectId);
                }

                @Override
                public ParentType getParentType() {
                    return ParentType.PROJECT;
                }
            };

            LinkedList<String> changedObjectIds = setAttributeValuesForDocRef(deltas, fetchAttributesCallback, feedback, timings, ctx);
            projectsWithAttributeChanges.addAll(changedObjectIds);
        }
        
        //Goes through all projects in memory; only the modified ones are saved.
        saveProjects(ctx, userSessionId, projIdToProject.keySet(), deltas, feedback, projectsWithAttributeChanges,
        		projectIdToAttributesList, projectIdToParentProjectIdList, timings);
        
        // Only createObjects uses this result; updateObjects discards it.
        return deltaNotSavedDuringCreation;
    }

    /**
     * Builds an empty ProjectAttribute for the attribute id named in the delta, after loading the
     * attribute definition. If the definition is not loaded or the load throws, it reports an SQL
     * issue on the delta and returns null. The caller then sets the value.
     */
    private ProjectAttribute createProjectAttributeFromDelta(AppContext ctx, Delta delta, String projectId, SaveFeedback feedback) {
    	
    	ProjectAttribute projectAttribute = null;
    	
    	String attributeId = getAttributeIdFromDelta(delta);
        
    	try {
    		Attribute attribute = new Attribute();
        	attributeDB.load(ctx, attributeId, attribute);
        	if(attribute.isLoaded()) {
        		projectAttribute = new ProjectAttribute();
        		projectAttribute.setAttributeID(attributeId);
        		projectAttribute.setAttribute(attribute);
            } else {
            	log.log(Level.SEVERE, "Failed to load attribute with id "+ attributeId);
                feedback.addIssue(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, delta.deltaId);
            }
		} catch (SQLException e) {
			log.log(Level.SEVERE, "Failed to load attribute with id "+ attributeId, e);
            feedback.addIssue(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, delta.deltaId);
		}
        return projectAttribute;
    }

    /**
     * Runs the permission-affecting changes in order: reload the cached projects, apply manager
     * and status edits, rebuild direct role memberships per project and role, save the projects,
     * and finally apply role assignments driven by attribute values. It returns an empty list, so
     * no delta is passed on from this step.
     */
    private List<DPDeltaSaver.Delta> applyPermissionAffectingChanges(AppContext ctx, String userSessionId,
            DPDeltaSaver.DeltasCollection incomingDeltas, SaveFeedback feedback, SearchTimingInfo timings,
            RenderFWExecutionParams renderFWExecutionParams) {
    		// Role deltas flagged "role_assignment_through_attribute" are set apart and applied
    		// after the save. The field-id match ignores case, and this filter does not check the
    		// object type.
    		DPDeltaSaver.DeltasCollection deltasWithRoleAssignments = incomingDeltas
    				.filter(delta -> StringUtils.containsIgnoreCase(delta.field.getFieldId(), "db_role"))
    				.filterOnKeyValueInDataPresent("action", "role_assignment_through_attribute");
    		DPDeltaSaver.DeltasCollection otherDeltasToParse = incomingDeltas
    				.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.PROJECTS))
    				.minus(deltasWithRoleAssignments);

            // Refreshes every cached project from the database, using the real id behind temporary
            // keys, so that these edits build on what earlier steps saved.
            loadProjects(ctx, projIdToProject.keySet(), otherDeltasToParse, feedback, timings);
            
            timings.startTimer("update");
            for(DPDeltaSaver.Delta delta : otherDeltasToParse.toList()) {
                SearchField field = delta.field;
                Project project = projIdToProject.get(delta.objectId);
                if(project == null)
                	continue;
                if("db_projMgr".equals(field.getFieldId())) {
                	if (otherDeltasToParse.isLastOnObjectField(delta)) {
                		String projectManagerId = delta.get("id");
                		String type = delta.get("obj_type");
                		// An "obj_type" of "role" or "group", in any case, makes the manager a
                		// group; any other type makes it a user.
                		boolean isGroup = (type.equalsIgnoreCase("role") || type.equalsIgnoreCase("group")) ? true : false;
                		project.setIsGroupPM(isGroup);
                        project.setManagerID(projectManagerId);
                	}
                } else if("db_status".equals(field.getFieldId())) {
                    if (otherDeltasToParse.isLastOnObjectField(delta)) {
                    	String newStatusID = delta.get("value");
                    	try {
                    		String projectId = project.getObjectID();
                    		// Check whether the new chosen value is in the list of possible statuses for this project
                    		// It depends on having a set of custom statuses or not for the project
                    		if(projectStatusesListDB.doesProjectContainAnyStatus(ctx, projectId)) {
                    			ProjectStatusesList projectStatusesList = projectStatusesListDB.findStatusInProject(ctx, newStatusID, projectId, true);
                    			if(projectStatusesList != null && projectStatusesList.isLoaded()){
                    				project.setStatusID(newStatusID);
                    			} else {
                    				feedback.addIssue(
                        					ProjectErrorTags.INVALID_PROJECT_STATUS.parameterize(project.getName()), delta.deltaId
                        			);
                    			}
                    		} else {
                    			CustomProjectStatus projectStatus = new CustomProjectStatus();
                    			projectStatusesDB.load(ctx, newStatusID, projectStatus);
                    			if(projectStatus != null && projectStatus.isLoaded()){
                    				project.setStatusID(newStatusID);
		    					} else {
		    						feedback.addIssue(
		    								ProjectErrorTags.INVALID_PROJECT_STATUS.parameterize(project.getName()), delta.deltaId
		    								);
		    					} 
                    		}
                    	} catch(Exception e){
                    		log.log(Level.SEVERE, "An issue occured when checking if the new project Status is correct, "
    								+ "for project with id: " + project.getObjectID(), e);
    						feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, delta.deltaId);
                    	}
                    }
                } 
            }
            timings.stopTimer("update");
            
            timings.startTimer("update roles");
	    	// Discover all incoming role assignment deltas, accumulate them into projectRoleDeltas so that deltas for one role and project id are grouped
	    	Map<Pair<String, String>, Map<String, List<Delta>>> projectRoleDeltas = new HashMap<Pair<String, String>, Map<String, List<Delta>>>();
	    	// Groups direct role deltas by project and role. The role id is the field id with
	    	// "db_role" removed, so field "db_role42" gives role "42". Within a pair, deltas are
	    	// further grouped by member id.
	    	for (DPDeltaSaver.Delta delta : otherDeltasToParse.toList()) {
	    		if (StringUtils.containsIgnoreCase(delta.field.getFieldId(), "db_role") &&
	    				!delta.hasKeyAndValueInData("action", "role_assignment_through_attribute")) {
	    			String projectId = delta.objectId; // can be [ATTR] ID or XC ID
	    			String roleId = delta.field.getFieldId().replace("db_role", "");
	    			Pair<String, String> projRolePair = new Pair<>(projectId, roleId);
	    			Map<String, List<Delta>> entryDeltaList = projectRoleDeltas.getOrDefault(projRolePair, new HashMap<String, List<Delta>>());
	    			String memberId = delta.get("id");
	    			List<Delta> deltasForMemberId = entryDeltaList.getOrDefault(memberId, new ArrayList<>());
	    			//If we had another delta removing or adding the same item under the same role we would got both an addition and a deletion for the client. we don't want that.
	    			boolean removed = deltasForMemberId.removeIf(d -> (d != null && (Boolean.parseBoolean(d.get("is_added")) != Boolean.parseBoolean(delta.get("is_added")))  
	    					&& d.getOrDefault("userassignee", "").equals(delta.getOrDefault("userassignee", ""))));
	    			if (!removed) {
	    				deltasForMemberId.add(delta);
	    			}
	    			entryDeltaList.put(memberId, deltasForMemberId);
	    			projectRoleDeltas.put(projRolePair, entryDeltaList);
	    		}
	    	}
	    	// For each updated role, retrieve all existing role assignments as well as assignments according to the accumulated deltas
	    	// Then create a map with all for those values and submit the map to replace for the role assignments
	    	for (Pair<String, String> idPair : projectRoleDeltas.keySet()) {
	    		try {
	    			// Possibly retrieve project Id from [ATTR] ID if necessary
	    			String projectId = idPair.getLeft();
	    			// A temporary project id is replaced by the real id that feedback recorded
	    			// when the project was created.
	    			if (!IdGenerator.isIDFormat(projectId)) {
	    				projectId = feedback.getNewWebcenterId(TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.PROJECTS, projectId));
	    			}
	    			String roleId = idPair.getRight();
	    			// Get existing assignments of all sorts
	    			List<ProjectUserMember> projUserMembers = pumDB.findUserMembersForRole(ctx, projectId, roleId, true);
	    			List<ProjectGroupMember> projGroupMembers = pgmDB.findGroupProjectMembersForRole(ctx, projectId, roleId, true);
	    			List<ProjectMember> projMembers = new ArrayList<>();
	    			projMembers.addAll(projGroupMembers);
	    			projMembers.addAll(projUserMembers);

	    			// Build role assignment map from already existing role assignments
	    			ProjectRoleAssignmentMap newMap = new ProjectRoleAssignmentMap(roleId);
	    			// The new map starts from the current assignments. Each remaining delta then
	    			// adds or removes a member, in list order.
	    			projGroupMembers.stream().forEachOrdered(x -> newMap.addGroupAssignee(x.getGroupMemberID(), x.getAssigneeID()));
	    			projUserMembers.stream().forEachOrdered(x -> newMap.addUserAssignee(x.getUserMemberID()));
	    			Collection<DPDeltaSaver.Delta> deltaList = projectRoleDeltas.get(idPair).values().stream().flatMap(Collection::stream).collect(Collectors.toList());
	    			for (DPDeltaSaver.Delta delta : deltaList) {
	    				// Add or remove role assignments in/from role assignment map depending on delta
	    				boolean isAddition = Boolean.parseBoolean(delta.get("is_added"));
	    				String memberId = delta.get("id");
	    				String type = delta.get("obj_type");
	    				String assigneeId = delta.get("userassignee");
	    				if(isAddition) {
	    					projMembers.add(null); // a null placeholder member for each addition
	    					// "user" adds a user. "group" with a blank "userassignee" adds the
	    					// group with no particular assignee, and "group" with an assignee adds
	    					// that pair. Any other type changes nothing.
	    					if(type.equals("user")) {
	    						newMap.addUserAssignee(memberId);
	    					} else if(type.equals("group") && StringUtils.isBlank(assigneeId)) {
	    						newMap.addGroupAssignee(memberId, null);
	    					} else if(type.equals("group") && !StringUtils.isBlank(assigneeId)){
	    						newMap.addGroupAssignee(memberId, assigneeId);
	    					}
	    				} else {
	    					if(type.equals("user")) {
	    						newMap.removesUserAssignmentWithUserId(memberId);
	    					} else if("group".equals(type)) {
	    						newMap.removesGroupAssignemtWithGroupId(memberId);
	    					}
	    				}
	    			}
	    			
	    			// Submit role assignment map to replace existing assignments
	    			Vector<ProjectMember> projMembersVector = new Vector<ProjectMember>(projMembers);
					// Replaces the role's assignments with the rebuilt map. The member list holds
					// the existing members plus one null per addition.
					projectMgrTMBean.replaceRoleAssignments(userSessionId, projectId, projMembersVector, newMap, true);
	    		}
	    		catch(InUseException e){
					log.log(Level.SEVERE, "Failed to save role assignments " + idPair.getRight(), e);
                    feedback.addIssue(e.getTag(), e.getMessage(), projectRoleDeltas.get(idPair).values().stream().flatMap(Collection::stream).map(x -> x.deltaId).collect(Collectors.toList()));
	    		} catch (WebCenterRemoteException e) {
	    			log.log(Level.SEVERE, "Failed to save role assignments " + idPair.getRight(), e);
	    			feedback.addIssue(e.getTag(), projectRoleDeltas.get(idPair).values().stream().flatMap(Collection::stream).map(x -> x.deltaId).collect(Collectors.toList()));
				} catch (Exception e) {
					log.log(Level.SEVERE, "Failed to save role assignments " + idPair.getRight(), e);
					feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, projectRoleDeltas.get(idPair).values().stream().flatMap(Collection::stream).map(x -> x.deltaId).collect(Collectors.toList()));
				}
	    	}
            timings.stopTimer("update roles");
	    	
            // Saves every cached project edited above. The empty sets and maps mean no
            // attribute-only saves and no parent updates in this step.
            saveProjects(ctx, userSessionId, projIdToProject.keySet(), otherDeltasToParse, feedback, new HashSet<>(),
            		new HashMap<>(), new HashMap<>(), timings);

            for (DPDeltaSaver.Delta delta : deltasWithRoleAssignments.toList()) {
                // Attribute-driven role assignments need "attr_name", "value" and "project_id" in
                // the delta data. A temporary project id is mapped to its real id, and a delta
                // missing any key is only logged.
                if (delta.data.has("attr_name") && delta.data.has("value") && delta.data.has("project_id") ) {
                    String encodedProjectId = delta.data.getString("project_id");
                    String projectId = TypedIdEncoding.extractId(encodedProjectId);
                    if (!IdGenerator.isIDFormat(projectId)) {
                        projectId = feedback.getNewWebcenterId(encodedProjectId);
                    }

                    String attributeName = delta.data.getString("attr_name");
                    String attributeValue = delta.data.getString("value");

                    projectMgrTMBean.assignRoleWithValue(userSessionId, projectId, attributeName, attributeValue);

                } else {
                    log.warning("Delta " + delta.deltaId + " is missing required data");
                }
            }
            return Collections.emptyList();
    }

    @Override
    protected Logger getLogger() {
        return log;
    }

    /**
     * For each project to create, it picks the manager and the name (autonamed or typed). It then
     * either copies a project or template, or saves a blank project, and registers the temporary
     * id to real id mapping. It adds the user to the requestor role and queues a status delta when
     * none was sent. Finally it applies the creation deltas and returns the rest for later steps.
     */
    private List<DPDeltaSaver.Delta> createObjects(AppContext ctx, String userSessionId, DPDeltaSaver.DeltasCollection incomingDeltas,
            SaveFeedback feedback, SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {
        DPDeltaSaver.DeltasCollection deltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.PROJECTS));
        DPDeltaSaver.DeltasCollection otherDeltas = incomingDeltas.filter(d -> !d.objectType.equals(RFDataObjectTypeEnum.PROJECTS));
        
        // Temporary ids of the projects to create, taken from deltas carrying the create flag.
        Set<String> createProjectTempIds = deltas.filterByCreateFlag().toObjectIds();
        List<DPDeltaSaver.Delta> extraDeltas = new ArrayList<>();

        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
        new ProjectAttributeMgrDB();

        for(String projId : createProjectTempIds) {
            DPDeltaSaver.DeltasCollection filtered = deltas.filter(d -> (d.objectType == RFDataObjectTypeEnum.PROJECTS && projId.equals(d.objectId)));
            DPDeltaSaver.Delta projectNameOptional = filtered.getLastOnObjectField(RFDataObjectTypeEnum.PROJECTS, projId, "db_name");
            DPDeltaSaver.Delta projectManagerDelta = filtered.getLastOnObjectField(RFDataObjectTypeEnum.PROJECTS, projId, "db_projMgr");

            // The source id decides the path: in real id format the new project is copied from
            // that project or template, otherwise a blank project is created.
            String projIdCreation = ItemUidUtils.getSourceId(projId);
            boolean isProjectManagerGroup;
            String projectManagerId;
            // Manager choice: an explicit manager delta wins. A template copy gives admins and
            // managers themselves and others the template's manager. A project copy keeps the
            // source's manager, and a blank project gets the current user.
            if(projectManagerDelta != null) {
                isProjectManagerGroup = "group".equals(projectManagerDelta.get("obj_type"));
                projectManagerId = projectManagerDelta.get("id");

            } else if(IdGenerator.isIDFormat(projIdCreation)) {
                // The source project comes from the cache that preCheck loaded.
                Project source = projIdToProject.get(projIdCreation);
                if(source.isTemplate()) {
                    //Admins and managers become the manager themselves, other users keep the template's manager
                    if (aco.isAdmin() || aco.isMgr() ) {
                        isProjectManagerGroup = false;
                        projectManagerId = AccessControlMgr.getInstance().getOperator(aco).getUserID();

                    } else {
                        isProjectManagerGroup = source.isGroupPM();
                        projectManagerId = source.getManagerID();
                    }

                } else {
                    isProjectManagerGroup = source.isGroupPM();
                    projectManagerId = source.getManagerID();
                }

            } else {
                isProjectManagerGroup = false;
                projectManagerId = AccessControlMgr.getInstance().getOperator(aco).getUserID();
            }

            Map<String, ProjectAttribute> sourceProjAttributes = new HashMap<>();
            // Source attributes are read for copies, for autonaming and for link discovery after
            // the copy. A load failure skips this project entirely.
            if(IdGenerator.isIDFormat(projIdCreation)){
                try {
                    sourceProjAttributes = projectAttributeMgrDB.findProjectAttributes(ctx, projIdCreation, true);
                } catch (SQLException e) {
                    log.log(Level.SEVERE, "Failed to load attributes for project " + projIdCreation, e);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, filtered.toDeltaIds());
                    continue;
                }
            }

            String projectName = null;
            // Reads the flag set by preCheck. In autonaming, the typed name, if any, is passed as
            // the edit field of the naming properties.
            if(projAutonamedMap.get(projId)) {
                String editField = projectNameOptional != null ? projectNameOptional.get("value") : null;
                AutonamingProperties autoNamingProperties = new AutonamingProperties(
                        projIdCreation,
                        new AutonamingProperties.Manager(isProjectManagerGroup, projectManagerId),
                        null,
                        null,
                        null,
                        editField,
                        null
                );

                try {
                    // The properties are built from the source attributes, then overridden by
                    // attribute deltas, so autonaming sees the values as they will be after
                    // creation.
                    projectName = projectMgrTMBean.resolveProjectSmartname(userSessionId, autoNamingProperties, getProjectAttributeProperties(aco, ctx, filtered, sourceProjAttributes, renderFWExecutionParams.getTimeZoneOffsetMillis()));
                } catch (WebCenterRemoteException e) {
                    log.log(Level.SEVERE, "Failed to resolve project autonaming for project " + projIdCreation, e);
                    feedback.addIssue(e.getTag(), filtered.toDeltaIds());
                    continue;
                }

            } else {
                // Without autonaming the name comes from the last name delta; preCheck has already
                // reported BADPROJNAME when none was sent.
                projectName = projectNameOptional.get("value");
            }

            if(IdGenerator.isIDFormat(projIdCreation)){
                Project project = projIdToProject.get(projIdCreation);

                CopyProject copyFromProject = new CopyProject();
                // The copy takes everything from the source, but with the new name and manager.
                copyFromProject.setCopyAll();
                copyFromProject.setFromProjectID(projIdCreation);
                copyFromProject.setProjectName(projectName);
                copyFromProject.setManagerId(projectManagerId);
                copyFromProject.setNewPMisGroup(isProjectManagerGroup);

                // the due date is only taken from a delta in "specific" mode, otherwise it stays null
                Timestamp dueDate = null;
                DPDeltaSaver.Delta projectDueDateDelta = filtered.getLastOnObjectField(RFDataObjectTypeEnum.PROJECTS, projId, "db_dueDate");
                if (projectDueDateDelta != null) {
                	String mode = projectDueDateDelta.get("mode");
                	if("specific".equals(mode)) {
	                	String date = projectDueDateDelta.get("time");
	                	long dateLong = 0;
	                	if (!StringUtils.isBlank(date)) {
	                		try {
	                			dateLong = new Long(date);
	                		} catch (NumberFormatException e) {
	                			log.log(Level.WARNING, "the new due date is incorrect, set to null", e);
	                			dateLong = 0;
	                		}
	                	}
	                	// A date of 0 (blank or unparsable) leaves dueDate null, which selects the
	                	// forward path below.
	                	if(dateLong != 0) {
	                		dueDate = new Timestamp(dateLong);
	                	}
                	}
                }

                //forward planning or no due date: shift forward starting from now
                int shiftOption = 2;
                // Shift option 2 with the due date as reference is used only for non-forward
                // planning with a due date. Otherwise option 3 is used, with the current time
                // rounded by TimestampUtility as reference.
                Timestamp referenceDate = dueDate ;
                ProjectCreationForm.ProjectPlanningMethodValues planning = project.getProjectCreationForm().getDefaultPlanning();
                if(ProjectCreationForm.ProjectPlanningMethodValues.FORWARD.equals(planning) || dueDate == null) {
                	shiftOption = 3;
                    referenceDate = TimestampUtility.increaseTimestampToTheNextHalfHour(new Timestamp(System.currentTimeMillis()));
                }

	            Pair<Project, Map<String, DocVersionPair>> newProject;
				try {
					// Templates and plain projects go through different bean calls, but with the
					// same shift, reference date and time zone offset.
					if(project.isTemplate()){
						newProject = projectMgrTMBean.createProjectFromTemplate(userSessionId, copyFromProject,
							shiftOption, referenceDate, renderFWExecutionParams.getTimeZoneOffsetMillis());
					} else {
						newProject = projectMgrTMBean.copyProjectFromAnotherProject(userSessionId, copyFromProject,
							shiftOption, referenceDate, renderFWExecutionParams.getTimeZoneOffsetMillis());
					}

	                if(newProject != null && newProject.getLeft() != null){
	                	//Remaining deltas are applied to the new project
	                    projIdToProject.put(projId, newProject.getLeft());
	                    // Registering the temporary id with the real id lets later steps resolve
	                    // temporary ids through feedback.getNewWebcenterId.
	                    feedback.registerCreatedItem(RFDataObjectTypeEnum.PROJECTS, projId,
	                                                 newProject.getLeft().getObjectID());
	                } else {
	                    log.log(Level.SEVERE, "Failed to copy project from " + projIdCreation);
	                    feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, filtered.toDeltaIds());
	                }

	            } catch (WebCenterRemoteException e) {
	                log.log(Level.SEVERE, "Failed to copy project from " + projIdCreation, e);
	                feedback.addIssue(e.getTag(), filtered.toDeltaIds());
	                continue;
	            }
            } else {
            	//Creates new blank Project
	            try {
	                Project newBlankProject = new Project();

	                newBlankProject.setName(projectName);
	                newBlankProject.setManagerID(projectManagerId);
	                newBlankProject.setIsGroupPM(isProjectManagerGroup);

	                // The project returned by save replaces the blank instance in memory.
	                projIdToProject.put(projId, projectTMBean.save(userSessionId,newBlankProject,true));
	                feedback.registerCreatedItem(RFDataObjectTypeEnum.PROJECTS, projId, newBlankProject.getObjectID());
	            } catch (WebCenterRemoteException e) {
	                log.log(Level.SEVERE, "Failed to create new project", e);
	                feedback.addIssue(e.getTag(), filtered.toDeltaIds());
	                continue;
	            }
            }

            //add current logged in user as a member of the requestor role (only if there's no error of course)
            String userId = AccessControlMgr.getInstance().getOperator(aco).getUserID();
            // Runs only when creation produced a project whose id is in real id format. Errors
            // adding the requestor are reported but do not stop the attribute step, whereas a
            // failed attribute load skips the status step for this project.
            if(projIdToProject.get(projId) != null && IdGenerator.isIDFormat(projIdToProject.get(projId).getObjectID())) {
                try {
                    projectMgrTMBean.addRequestorToRequestorRole(userSessionId, projIdToProject.get(projId).getObjectID(),
                            userId, false);
                } catch (WebCenterRemoteException e) {
                    log.log(Level.SEVERE, "Failed to add current user to requestor role", e);
                    feedback.addIssue(e.getTag(), filtered.toDeltaIds());
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to add current user to requestor role", e);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, filtered.toDeltaIds());
                }

                Map<String, ProjectAttribute> afterCopyProjAttributes = null;
                String newProjectId = (projIdToProject.get(projId).getObjectID());
                try {
                    afterCopyProjAttributes = projectAttributeMgrDB.findProjectAttributes(ctx, newProjectId, true);
                } catch (SQLException e) {
                    log.log(Level.SEVERE, "Failed to load attributes for project " + newProjectId, e);
                    feedback.addIssue(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, filtered.toDeltaIds());
                    continue;
                }

                // Pairs the source attribute values with those read after the copy, so that the
                // base class can find the reference-property links the copy created.
                AttrValuesContainer attrValuesContainer = new AttrValuesContainer();
                sourceProjAttributes.forEach(attrValuesContainer::setAttrValue);
                discoverCreatedRefPropLinksOnCopy(ctx, feedback, RFDataObjectTypeEnum.PROJECTS.toTypedId(projId), attrValuesContainer, afterCopyProjAttributes);
            }

            //Without a status delta, one is added for the initial active status
            boolean projectStatusAsParam = filtered.getLastOnObjectField(RFDataObjectTypeEnum.PROJECTS, projId, "db_status") != null;
            if(!projectStatusAsParam){
	        	// The initial active status is looked up through the source id, and a synthetic
	        	// delta with delta id "NO_DELTA_ID" carries it. appliesDeltas has no db_status
	        	// branch, so this delta comes back in its result and is returned for a later step.
	        	CustomProjectStatus initialDefaultProjectStatus = projectMgrTMBean.findInitialActiveProjectStatus(ctx, userSessionId, projIdCreation);
	        	JSONObject value = new JSONObject();
	        	value.put("value", initialDefaultProjectStatus.getObjectID());
	        	extraDeltas.add(new Delta(RFDataObjectTypeEnum.PROJECTS, projId, new SearchField("db_status"),
	        			value, "NO_DELTA_ID"));
	        }
        }
        
        //Deltas of the created projects are applied now, the others are returned for the later steps
        DPDeltaSaver.DeltasCollection creationDeltas = deltas
        		.filter(d -> (d.objectType == RFDataObjectTypeEnum.PROJECTS && createProjectTempIds.contains(d.objectId)))
        		.including(extraDeltas);
        // Deltas for existing projects are not touched here and are returned unchanged. Creation
        // deltas of failed creations reach appliesDeltas, but are skipped there because their
        // temporary id is not in the cache.
        DPDeltaSaver.DeltasCollection editDeltas = deltas.filter(d -> (d.objectType == RFDataObjectTypeEnum.PROJECTS && !createProjectTempIds.contains(d.objectId)));
        // Applies the creation deltas in creation mode and saves the new projects. The deltas it
        // hands back are passed on.
        List<DPDeltaSaver.Delta> saveDeltasLater = appliesDeltas(ctx, userSessionId, creationDeltas, feedback, timings, true);

        List<DPDeltaSaver.Delta> allAfterCreationDeltas = new ArrayList<>();
        allAfterCreationDeltas.addAll(editDeltas.toList());
        allAfterCreationDeltas.addAll(saveDeltasLater);
        allAfterCreationDeltas.addAll(otherDeltas.toList());

        // Returned order: edits of existing projects, then leftover creation deltas, then deltas
        // of other object types.
        return allAfterCreationDeltas;
    }

    /**
     * Applies all incoming deltas in update mode and returns them all, so the permission step
     * still gets the manager, status and role deltas.
     */
    private List<DPDeltaSaver.Delta> updateObjects(AppContext ctx, String userSessionId, DPDeltaSaver.DeltasCollection incomingDeltas, SaveFeedback feedback,
            SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {

        appliesDeltas(ctx, userSessionId, incomingDeltas, feedback, timings, false);
        return incomingDeltas.toList();
    }

    private List<DPDeltaSaver.Delta> finalizeProjectCreation(AppContext ctx, String userSessionId, DPDeltaSaver.DeltasCollection incomingDeltas,
                                                             SaveFeedback feedback, SearchTimingInfo timings,
                                                             RenderFWExecutionParams renderFWExecutionParams) {
        // Only created items of project type are handled. The typed created id is reduced to its
        // plain id for the cache lookup. The project-creation end call gets the real id from
        // feedback even when the cached project is missing.
        for (String createdItemId : feedback.getCreatedItemIdsSet()) {
            if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.PROJECTS, createdItemId)) {
                Project project = projIdToProject.get(TypedIdEncoding.extractId(createdItemId));
                if (project != null) {
                    projectMgrTMBean.writeCreatedStatusProjectHistory(userSessionId, project);
                }
                accessControlMgrTMBean.projectCreationEnded(userSessionId, feedback.getNewWebcenterId(createdItemId));
            }
        }

        return Collections.emptyList();
    }

    /**
     * Registers the four save steps by hook. preCheck is not among them; it is a separate
     * override.
     */
    @Override
    public Map<DPDeltaSaver.SaveHook, DPDeltaSaver.SaveHookExecutor> getSaveSteps() {
        Map<DPDeltaSaver.SaveHook, DPDeltaSaver.SaveHookExecutor> saveSteps = new HashMap<>();
        saveSteps.put(DPDeltaSaver.SaveHook.PROJECT_CREATE, this::createObjects);
        saveSteps.put(DPDeltaSaver.SaveHook.UPDATE, this::updateObjects);
        saveSteps.put(DPDeltaSaver.SaveHook.UPDATEPERMISSIONS, this::applyPermissionAffectingChanges);
        saveSteps.put(DPDeltaSaver.SaveHook.FINALIZE, this::finalizeProjectCreation);
        
		return saveSteps;
	}

    /**
     * Validates the project deltas before any step runs and fills the cache. It loads the projects
     * being edited or copied, plus the parents named in parent-list deltas. It then checks renames
     * and manager changes on existing projects, and creation permissions, managers and names of
     * new ones. It also records for each new project whether it will be autonamed.
     */
    @Override
    public void preCheck(AppContext ctx, String userSessionId, final DPDeltaSaver.DeltasCollection incomingDeltas, 
    		final SaveFeedback feedback, final SearchTimingInfo timings, RenderFWExecutionParams renderFWExecutionParams) {
    	DPDeltaSaver.DeltasCollection deltas = incomingDeltas.filter(d -> d.objectType.equals(RFDataObjectTypeEnum.PROJECTS));
    
    	// Real ids are kept as is; temporary creation ids are replaced by their source id, so a
    	// copied project's source is loaded under that source id.
    	Set<String> projectIds = deltas.toList().stream()
    			.map(d -> IdGenerator.isIDFormat(d.objectId) ? d.objectId : ItemUidUtils.getSourceId(d.objectId))
    			.collect(Collectors.toSet());
    	
    	// Parents named in the last parent-list delta are loaded too, but only those with real
    	// ids, so that the replace path in appliesDeltas can find them in the cache.
    	deltas
    		.toList().stream()
    		.filter(d -> ("db_parentProjects".equals(d.field.getFieldId()) && deltas.isLastOnObjectField(d)))
    		.forEach(d -> {
    			List<String> typedProjIds = d.getStringArray("value");
    			if(CollectionUtils.checkForValue(typedProjIds)) {
    				typedProjIds.forEach( typedProjId -> {
    					String parentProjId = TypedIdEncoding.extractId(typedProjId);
    					if(IdGenerator.isIDFormat(parentProjId)) {
    						projectIds.add(parentProjId);
    					}
    				});
    			}
    		});
    	
    	loadProjects(ctx, projectIds, deltas, feedback, timings);
    	
    	for(Delta delta : deltas.toList()) {
    		// Existing-project checks apply only to deltas with a real id; creation deltas are
    		// checked in the loop further down.
    		if(!IdGenerator.isIDFormat(delta.objectId))
    			continue;
    		SearchField field = delta.field;
    		Project project = projIdToProject.get(delta.objectId);
    		if(project == null)
    			continue;
			if ("db_name".equals(field.getFieldId()) && deltas.isLastOnObjectField(delta)) {
	    		// Passing the project's own id means keeping or retyping its current name is not
	    		// reported as a conflict.
	    		checkProjectName(ctx, delta.get("value"), delta.deltaId, project.getObjectID(), feedback);
    		} else if ("db_projMgr".equals(field.getFieldId()) && deltas.isLastOnObjectField(delta)
    				&& com.dorviza.util.StringUtils.checkForValue(project.getManagerID())) {
    			try {
    				ErrorTag errorTag = projectMgrTMBean.canPMBeReassigned(ctx, project.getObjectID(), project.getManagerID(), project.isGroupPM());
    				if(errorTag != null) {
    					feedback.addIssue(errorTag, delta.deltaId);
    				}
    			} catch (Exception e) {
    				log.log(Level.SEVERE, "An issue occured when checking if the projectManager can be reassigned, "
    						+ "for project with id: " + project.getObjectID(), e);
    				feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION, delta.deltaId);
    			}
				
    		}
    	}
    	
    	Set<String> projectIdsCreation = deltas.filterByCreateFlag().toObjectIds();
    	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userSessionId);
    	// Profile defaults drive the autonaming decision. If they fail to load, every creation
    	// delta is flagged, but the loop still runs with the unloaded defaults.
    	ProfileDefault profileDefault = new ProfileDefault();
        try {
        	profileDefaultDB.load(ctx, profileDefault);
        } catch(SQLException e) {
        	log.log(Level.SEVERE, "Could not load the profiled defaults when processing the creation deltas", e);
            feedback.addIssue(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    deltas.filter(d -> (d.objectType == RFDataObjectTypeEnum.PROJECTS && projectIdsCreation.contains(d.objectId))).toDeltaIds());
        }
        for(String projId : projectIdsCreation) {
        	// Only Admin, MGR and projectCreators roles can create or copy a project
        	if(!aco.isAdmin() && !aco.isMgr() && !aco.isProjectCreator()) {
        		feedback.addIssue(ProjectErrorTags.CANNOT_CREATE_PROJECT,
                        deltas.filter(x -> (x.objectId.equals(projId))).toDeltaIds());
                continue;
        	}
        	
            DPDeltaSaver.Delta projectNameOptional = deltas.getLastOnObjectField(RFDataObjectTypeEnum.PROJECTS, projId, "db_name");
            String projIdCreation = ItemUidUtils.getSourceId(projId);
            boolean isProjectAutonamed = false;
            // This is considering that having autoNameOption = 2 (if the field is not given) and an autoNamePrefix, the project will
            // be auto-named.
            if(IdGenerator.isIDFormat(projIdCreation)){
            	// Copying a non-template project needs an admin or the project's manager. Copying
            	// a template only needs the creator rights checked above.
            	Project project = projIdToProject.get(projIdCreation);
            	// Check if logged-in user can copy the project
            	if(project != null && !project.isTemplate()
            			&& !aco.isAdmin() && !aco.isLoggedInUserIsPM(project)) {
            		feedback.addIssue(ProjectErrorTags.CANNOT_COPY_PROJECT,
                            deltas.filter(x -> (x.objectId.equals(projId))).toDeltaIds());
                    continue;
            	}
            	// Mode "no_autonaming" on the name delta forces a typed name. Otherwise option 1
            	// always autonames, and option 2 autonames only when the profile prefix is not
            	// blank. Example: option 2 with a blank prefix means the name delta is required.
            	if(projectNameOptional != null && ("no_autonaming".equals(projectNameOptional.get("autonaming_mode")))) {
            		isProjectAutonamed = false;
            	} else if(project != null) {
            		isProjectAutonamed = project.getAutoNameOption() == 1
	                        || (project.getAutoNameOption() == 2
	                        && !StringUtils.isBlank(profileDefault.getProjectAutoNamePrefixNormalized()));
            	}
            } else {
            	// A blank project is autonamed only when the profile option is 1. Without a
            	// manager id in real id format only admins and managers may create it;
            	// createObjects then makes the current user the manager.
            	isProjectAutonamed = profileDefault.getProjectAutoNameOption() == 1;
            	
            	DPDeltaSaver.Delta projectManagerOptional = deltas.getLastOnObjectField(RFDataObjectTypeEnum.PROJECTS, projId, "db_projMgr");
            	String projectManagerId = null;
            	// Check that the manager of a project is valid
            	if(projectManagerOptional != null) {
            		DPDeltaSaver.Delta projectManagerDelta = projectManagerOptional;
            		projectManagerId = projectManagerDelta.get("id");
            	}
            	if(!IdGenerator.isIDFormat(projectManagerId) && !aco.isAdmin() && !aco.isMgr()) {
					feedback.addIssue(ProjectErrorTags.INVALID_PROJECT_MANAGER,
                            deltas.filter(x -> (x.objectId.equals(projId))).toDeltaIds());
            	}
            }
            
            // Autonamed projects need no name check. Ids skipped earlier by a permission failure
            // get no entry in projAutonamedMap.
            if(isProjectAutonamed) { //the name doesn't need anything
            	projAutonamedMap.put(projId, true);
            	continue;
            }
            projAutonamedMap.put(projId, false);
            if(projectNameOptional == null){
             	feedback.addIssue(ProjectErrorTags.BADPROJNAME,
                        deltas.filter(x -> (x.objectId.equals(projId))).toDeltaIds());
             	continue;
            }
            // Passing a null project id makes any existing project with this name a conflict.
            checkProjectName(ctx, projectNameOptional.get("value"), projectNameOptional.deltaId, null, feedback);
        }
    }
    
    /**
     * Checks that a project name is not blank and not used by another project.
     */
	private void checkProjectName(AppContext ctx, String name, String deltaId, String projectId, SaveFeedback feedback){
		Project proj = new Project();
		boolean projectExists;
		try {
			projectExists = projectDB.findByName(ctx, name, proj);
		} catch (Exception e) {
    		log.log(Level.SEVERE, "An error occured when checking the new project name: " + name);
            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltaId);
            return;
		}
		if(projectExists && !proj.getObjectID().equals(projectId)) {
            feedback.addIssue(ProjectErrorTags.PROJECT_NAME_IN_USE,  deltaId);
		} else if(StringUtils.isBlank(name)) {
			 feedback.addIssue(ProjectErrorTags.BADPROJNAME,  deltaId);
		}
	}
    
    /**
     * <pre>
     * returns properties object containing project attributes which can be used for autonaming.
     * </pre>
     */
    private Properties getProjectAttributeProperties(AccessControlObject aco, AppContext ctx, DPDeltaSaver.DeltasCollection deltas, Map<String, ProjectAttribute> sourceProjAttributes, int timezoneOffset)
    {
        try {
    	Properties projectAttributes = new Properties();
        String userUnit = "metric";
        if(aco.getUserProfile() != null && aco.getUserProfile().isLoaded())
        {
        	userUnit = aco.getUserProfile().getValue("WC_UNIT");
        }else
        {
        	userUnit = profileDefaultDB.loadKey(ctx, "WC_UNIT");
        }
        
        if(sourceProjAttributes != null)
        {
	        for(String id : sourceProjAttributes.keySet()){
	        	ProjectAttribute projAttr = sourceProjAttributes.get(id);
	        	Attribute attr = AttributeDB.getAttribute(projAttr.getAttributeID());
	                if(!Objects.equals(attr.getUnitTypeID(), "00001_0000000022"))
	                {
	                    String value = new AttributeUtil(ctx).convertAttributeValueToUserSettings(ctx, projAttr.getValueAsString(false), attr.getUnitTypeID(), userUnit, timezoneOffset, true);
	                    if(Objects.equals(attr.getUnitTypeID(), "00001_0000000020"))
	                    {
	        	        projectAttributes.put("attributedate:" + attr.getName().toLowerCase(), value);
	                    }else
	                    {
	                        projectAttributes.put("attribute:" + attr.getName().toLowerCase(), value);
	                    }
	                }
	        }
        }
        for(DPDeltaSaver.Delta delta : deltas.toList()) {
	        SearchField field = delta.field;
	        if (SearchFieldGroupTag.ATTRIBUTE.equals(field.getFieldTag())){
	
	        	String attributeId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
	        	Attribute attr = AttributeDB.getAttribute(attributeId);
	        	if(!Objects.equals(attr.getUnitTypeID(), "00001_0000000022") && deltas.isLastOnObjectField(delta))
	            {
	        		if(Objects.equals(attr.getUnitTypeID(), "00001_0000000020"))
	                {
	    	        	projectAttributes.put("attributedate:" + attr.getName().toLowerCase(), new AttributeUtil(ctx)
	    	        			.convertAttributeValueToUserSettings(ctx, delta.get("time"), attr.getUnitTypeID(), userUnit, timezoneOffset, true));
	                }else
	                {
	                    projectAttributes.put("attribute:" + attr.getName().toLowerCase(), new AttributeUtil(ctx).convertAttributeValueToUserSettings(ctx, 
	                    		delta.get("value"), attr.getUnitTypeID(), userUnit, timezoneOffset, true));
	                }
	            }
	        }
        }
        return projectAttributes;
        } catch(SQLException e) {
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
    
    /**
     * Each id is resolved through the cache first, so a temporary key loads the real project
     * behind it. Ids not in real id format are skipped. Each load is registered on one
     * FetchHandler with a callback that stores the result under the original key, and
     * loadAllAndGet runs once after the loop. A project that is not loaded flags the deltas whose
     * source id matches; a failure of the whole batch flags every delta.
     */
    private void loadProjects(AppContext ctx, Set<String> projectIds, DPDeltaSaver.DeltasCollection deltas,
    		SaveFeedback feedback, SearchTimingInfo timings) {
    	timings.startTimer("loading Projects");
    	FetchResult<Void> returnValue = FetchResult.<Void> nop();
    	FetchHandler fh = new FetchHandler();
    	for(String projId : projectIds) {
    		Project proj = projIdToProject.get(projId);
    		String actualProjId;
    		if(proj != null) {
    			actualProjId = proj.getObjectID();
    		} else {
    			actualProjId = projId;
    		}
    		if(IdGenerator.isIDFormat(actualProjId)) {
            	projectDB.load(fh, ctx, actualProjId).errorsBubbleTo(returnValue).consume(
                        loadedProject -> {
                            if (loadedProject != null && loadedProject.isLoaded()) {
                                projIdToProject.put(projId, loadedProject);
                            } else {
                    			log.log(Level.SEVERE, "Failed to load the project " + actualProjId);
                                feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                                        deltas.filter(x -> projId.equals(ItemUidUtils.getSourceId(x.objectId))).toDeltaIds());
                            }
                        });
            }
    	}
    	try {
			fh.loadAllAndGet(returnValue);
		} catch (Exception e) {
        	log.log(Level.SEVERE, "Failed to reload projects", e);
            feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.toDeltaIds());
		}
    	timings.stopTimer("loading Projects");
    }
    
    /**
     * Saves each cached project whose key is in projIds. A project in the attribute-change set
     * first gets its attribute list attached. It is saved as attribute-only when it was not
     * modified before that. The save runs only when isModified reports true, and the saved project
     * replaces the cache entry. Parent lists are then saved by the project's real id. Failures are
     * reported on the deltas whose object id equals the key.
     */
    private void saveProjects(AppContext ctx, String userSessionId, Set<String> projIds, DPDeltaSaver.DeltasCollection deltas, SaveFeedback feedback,
    		Set<String> projectsWithAttributeChanges, 
    		Map<String, Vector<ProjectAttribute>> projectIdToAttributesList, 
    		Map<String, List<String>> projectIdToParentProjectIds,
    		SearchTimingInfo timings) {
    	
    	timings.startTimer("saving projects");
    	for(String projId : projIds) {
    		Project proj = projIdToProject.get(projId);
    		if(proj == null) {
    			continue;
    		}
    		boolean onlyAttributeChanges = false;
    		
    		//A project that is not modified otherwise is saved as having only attribute changes
	    	if(projectsWithAttributeChanges.contains(projId)) {
	    		onlyAttributeChanges = !proj.isModified();
	    		proj.setAttributeList(projectIdToAttributesList.get(projId));
	    	}
	    	try {
	    		if(proj.isModified()) {
	    			proj = projectTMBean.saveProjectWithPermissionCheck(ctx, userSessionId , proj, true, onlyAttributeChanges);
	    			projIdToProject.put(projId, proj);
	    		}
	    		List<String> parentProjectIds = projectIdToParentProjectIds.get(proj.getObjectID());
	    		if(CollectionUtils.checkForValue(parentProjectIds)) {
	    			projectRelationTMBean.saveProjectParents(userSessionId, proj.getObjectID(), parentProjectIds);
	    		}
	        } catch (WebCenterRemoteException e) {
	            log.log(Level.SEVERE, "Failed to save project " + projId, e);
	            feedback.addIssue(e.getTag(), e.getMessage(),
	            		deltas.filter(x -> x.objectId.equals(projId)).toDeltaIds());
	        } catch(Exception e) {
	        	log.log(Level.SEVERE, "Failed to save project " + projId, e);
	        	feedback.addIssue(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, deltas.filter(x -> x.objectId.equals(projId)).toDeltaIds());
	        }
    	}
    	timings.stopTimer("saving projects");
    }

	@Override
	@Remove
	public void release() {
	}
}
