package com.dorviza.webcenter.src.root;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.DeliverablesSummaryView;
import com.dorviza.webcenter.bom.ProjectDocBOMMgrDB;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * The Project Manager is a class that has main responsibility in Project instance management such as create, edit, retrieve and delete.
 * 
 */

@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

	/**
	 * class attribute - logger.
	 */
	protected final static Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
	/**
	 * class attribute - Setup Utility.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

	/**
	 * Loads project views for the given IDs, keeps only those the user passes validation for, and
	 * optionally adds characteristics, templates, attributes, role members, BOM summaries,
	 * relations and permissions. The result follows projectIDList order unless orderByName is set.
	 */
	@Override
	public Vector<ProjectView> loadListViewByIDs(String userIdentity,
												 Vector<String> projectIDList,
												 boolean applyTemplate,
												 boolean orderByName,
												 ProjectLoadCriteria criteria,
												 Vector<Attribute> attributeDisplayList,
												 Vector<Group> roleGroupsList,
												 boolean loadCharacteristics,
												 boolean loadBOM,
												 boolean loadProjectChildren,
												 boolean loadProjectParents,
												 boolean loadProjectTemplate,
												 boolean projectSDKSearch) throws WebCenterRemoteException {
		Vector<ProjectView> list;
		Vector<ProjectView> finalList;

		// A null or empty userIdentity is rejected with INVALIDPARAMETER before any connection is
		// opened.
		if ((null != userIdentity)
				&&
				(0 != userIdentity.length())) {
			list = new Vector<ProjectView>();
			finalList = new Vector<ProjectView>();
			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				// The finally below does not cover this try, so connections are released here
				// before throwing.
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			try {
				long load_start = System.currentTimeMillis();

				_projectMgrDB.loadListViewByIDs(_setupUtil.getWebCenterContext(), list, projectIDList, applyTemplate, criteria);

				long load_end = System.currentTimeMillis();

				// Elapsed milliseconds, logged at INFO for search timing.
				long load = load_end - load_start;
				_logger.log(Level.INFO, "---- Project search results - projectMgrDB.loadListViewByIDs: " + load);
				if (list != null
						&&
						list.size() > 0) {
					finalList = _setupUtil.validateProjectViewList(userIdentity, list, (short) 1);

					// Nothing passed validation: returns the empty list early, skipping enrichment
					// and reordering. The finally still releases connections.
					if (0 == finalList.size()) {
						return finalList;
					}

					HashMap<String, Vector<ProjectCharacteristic>> charList = null;
					HashMap<String, Vector<AttributeValueView>> attList = null;
					HashMap<String, Vector<DeliverablesSummaryView>> bomList = null;
					Map<String, Vector<ProjectAttribute>> projectAttributesMap = null;
					Hashtable<String, List<Project>> childProjectList = null;
					Hashtable<String, List<Project>> parentProjectList = null;
					Hashtable<String, Project> projectTemplateList = null;

					if (loadCharacteristics) {
						ProjectDB projectDB = new ProjectDB();

						charList = new HashMap<String, Vector<ProjectCharacteristic>>();

						long att_load_start = System.currentTimeMillis();

						// The side loads query the caller's full projectIDList, not just the
						// validated views. Results are keyed by project ID and read back only for
						// views that passed validation.
						if (!projectDB.loadProjectsCharacteristics(_setupUtil.getWebCenterContext(),
								projectIDList,
								charList)) {
							// A failed load sets the map to null, so characteristics on the views
							// are left untouched. After a successful load, a project with no entry
							// gets null set.
							charList = null;
						}
						long att_load_end = System.currentTimeMillis();

						long att_load = att_load_end - att_load_start;
						_logger.log(Level.INFO, "---- Project search results - projectDB.loadProjectsCharacteristics: " + att_load);
					}
					
					if (loadProjectTemplate) {
						long pt_load_start = System.currentTimeMillis();
						projectTemplateList = new Hashtable<String, Project>();
						ProjectDB projectDB = new ProjectDB();
						// Costs up to two queries per project ID. Only projects whose template is
						// found and loads get an entry, so other views receive a null template.
						for (String projectID: projectIDList) {
							String templateID = projectDB.findOriginalTemplate(_setupUtil.getWebCenterContext(), projectID);
							if (templateID != null) {
								Project template = new Project();
								if (projectDB.load(_setupUtil.getWebCenterContext(), templateID, template)) {
									projectTemplateList.put(projectID, template);
								}
							}
						}
						long pt_load_end = System.currentTimeMillis();
						long pt_load = pt_load_end - pt_load_start;
						_logger.log(Level.INFO, "---- Project search results - projectDB.findOriginalTemplate: " + pt_load);
					}

					if (projectSDKSearch) {
						projectAttributesMap = new HashMap<>();
						ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
						projectAttributeMgrDB.loadAttributesByProjectIds(_setupUtil.getWebCenterContext(),
								projectIDList, projectAttributesMap);

					}

					if (attributeDisplayList
							!=
							null
							&&
							attributeDisplayList.size() > 0) {
						ProjectAttributeMgrDB attDb = new ProjectAttributeMgrDB();
						attList = new HashMap<String, Vector<AttributeValueView>>();

						long att_load_start = System.currentTimeMillis();
						// Joins the display attribute IDs with ", ", e.g. "A1" and "B2" give "A1,
						// B2". buf is never null after the loop because the list was checked to be
						// non-empty.
						StringBuffer buf = null;
						for (Attribute attribute : attributeDisplayList ) {
							if (buf == null) {
								buf = new StringBuffer();
							} else {
								buf.append(", ");
							}
							buf.append(attribute.getObjectID());
						}
						Vector<Criteria> filterList = new Vector<Criteria>();
						Criteria attIdCriteria =  new Criteria();
						attIdCriteria.setType( 5 );
      			 		attIdCriteria.setFromValue( buf.toString() );
       			 		attIdCriteria.setEntityFieldName( "BATTR_Attr_Id" );
		                attIdCriteria.setUseUpper( false );
		                filterList.add(attIdCriteria);
						if (!attDb.loadAttributesViewForProjects(_setupUtil.getWebCenterContext(),
								projectIDList,
								attList,
								filterList)) {
							attList = null;
						}
						long att_load_end = System.currentTimeMillis();
						long att_load = att_load_end - att_load_start;
						_logger.log(Level.INFO, "---- Project search results - attDb.loadAttributesViewForProjects: " + att_load);
					}

					Vector<ProjectUserMemberView> allUserMembersList = new Vector<ProjectUserMemberView>();
					Vector<ProjectGroupMemberView> allGroupMembersList = new Vector<ProjectGroupMemberView>();
					if (!VectorUtils.isEmptyOrNull(roleGroupsList)) {
						ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
						ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

						Vector<Criteria> groupFilterList = new Vector<Criteria>();
						Vector<Criteria> userFilterList = new Vector<Criteria>();
						Criteria roleGroupFilterCriteria = new Criteria();
						Criteria roleUserFilterCriteria = new Criteria();
						roleGroupFilterCriteria.setCategory(13);
						roleGroupFilterCriteria.setField(4);

						roleUserFilterCriteria.setCategory(12);
						roleUserFilterCriteria.setField(7);

						groupFilterList.add(roleGroupFilterCriteria);
						userFilterList.add(roleUserFilterCriteria);

						Vector<ProjectUserMemberView> curRoleUserMembersList = null;
						Vector<ProjectGroupMemberView> curRoleGroupMembersList = null;
						// The two criteria objects are reused for every role group, with only
						// their from-value changed. Results from all groups are appended into the
						// shared member lists.
						for (Group curRoleGroup : roleGroupsList) {
							curRoleUserMembersList = new Vector<ProjectUserMemberView>();
							curRoleGroupMembersList = new Vector<ProjectGroupMemberView>();
							roleGroupFilterCriteria.setFromValue(curRoleGroup.getObjectID());
							roleUserFilterCriteria.setFromValue(curRoleGroup.getObjectID());

							// clone projectIDList argument
							if (projUserMemberMgrDB.getUserMemberViewsForProjects(_setupUtil.getWebCenterContext(),
									new Vector<String>(projectIDList),
									curRoleUserMembersList,
									userFilterList)) {
								allUserMembersList.addAll(curRoleUserMembersList);
							}
							// clone projectIDList argument
							if (projGroupMemberMgrDB.getGroupMemberViewsForProjects(_setupUtil.getWebCenterContext(),
									new Vector<String>(projectIDList),
									curRoleGroupMembersList,
									groupFilterList)) {
								allGroupMembersList.addAll(curRoleGroupMembersList);
							}
						}
					}

					if (loadBOM) {
						ProjectDocBOMMgrDB projectDocBOMMgrDB = new ProjectDocBOMMgrDB();

						bomList = new HashMap<String, Vector<DeliverablesSummaryView>>();

						long att_load_start = System.currentTimeMillis();

						if (!projectDocBOMMgrDB.loadDeliverablesSummaryList(_setupUtil.getWebCenterContext(),
								projectIDList,
								bomList)) {
							bomList = null;
						}
						long att_load_end = System.currentTimeMillis();

						long att_load = att_load_end - att_load_start;
						_logger.log(Level.INFO, "---- Project search results - projectDocBOMMgrDB.loadDeliverablesSummaryList: " + att_load);
					}

					if (loadProjectChildren
							||
							loadProjectParents) {
						long project_relation_begin = System.currentTimeMillis();

						ProjectRelationMgrDB projectRelationMgrDB = new ProjectRelationMgrDB();

						//check the list of objectIDs to remove the ones the user doesn't have permissions to.
						if (loadProjectChildren) {
							// 0 is used for the child lookup and 1 for the parent lookup. Each
							// result is filtered to the projects this user may see.
							childProjectList = filterProjectsAgainstPermission(userIdentity, projectRelationMgrDB.findRelatedProjects(_setupUtil.getWebCenterContext(), projectIDList, 0));
						}
						
						if (loadProjectParents) {
							parentProjectList = filterProjectsAgainstPermission(userIdentity, projectRelationMgrDB.findRelatedProjects(_setupUtil.getWebCenterContext(), projectIDList, 1));
						}
						
						long project_relation_end = System.currentTimeMillis();
						long project_relation_load = project_relation_end - project_relation_begin;
						_logger.log(Level.INFO, "---- Project search results - projectRelationMgrDB.findRelatedProjects: " + project_relation_load);					
					}
					
					if (finalList
							!=
							null
							&&
							finalList.size() > 0) {

						// create permission producers
						FetchHandler fh = new FetchHandler();
						FetchResult<Void> fetchResult = FetchResult.nop();
						AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						for (int i = 0; i < finalList.size(); i++) {
							final ProjectView elem = (ProjectView) finalList.elementAt(i);
							String projectID = elem.getProject().getObjectID();
							// Registers a permission producer per view; the permission is set only
							// when fh.loadAllAndGet runs after the loop, and a null permission
							// leaves the view's existing one. Errors are collected in fetchResult
							// rather than thrown here.
							_setupUtil.getProjectPermission(fh, aco, elem)
								.errorsBubbleTo(fetchResult).consume(new FetchConsumer<Permission>() {
									@Override
									public void withResult(Permission perm) throws Exception {
										if (perm != null) {
											elem.setProjectPermission(perm);
										}
									}
								});

							// fill in charList into original project
							if (charList
										!=
										null) {
								elem.getProject().setCharacteristicList(charList.get(projectID));
							}

							if (projectSDKSearch) {
								if (projectAttributesMap != null) {
									Vector<ProjectAttribute> projectAttributesList = projectAttributesMap.get(projectID);
									if (projectAttributesList != null) {
										elem.getProject().setAttributeList(projectAttributesList);
									}
								}
							}

							// fill in attList into original project
							if (attList
									!=
									null) {

								// Builds one entry per display attribute, in attributeDisplayList
								// order. A missing value gets a default view whose empty
								// BaseAttrValue carries only the attribute ID, so every project
								// reports the same attribute columns.
								Vector<AttributeValueView> correctAttributeValueList = new Vector<AttributeValueView>();
								Vector<AttributeValueView> projectList = (Vector<AttributeValueView>) attList.get(projectID);

								for(int j = 0; j < attributeDisplayList.size(); j++) {
									Attribute attribute = (Attribute) attributeDisplayList.get( j );
									boolean containsAttribute = false;

									if (projectList
											!=
											null) {
										for( int g = 0; g < projectList.size(); g++ ) {
											AttributeValueView attributeValueView = (AttributeValueView) projectList.get(g);
											// Attribute IDs are compared case-insensitively, and
											// the first matching value wins.
											if (attributeValueView
													!=
													null
													&&
													attributeValueView.getAttribute().getObjectID().equalsIgnoreCase(attribute.getObjectID())) {
												correctAttributeValueList.add(attributeValueView);
												containsAttribute = true;
												break;
											}
										}
									}
									if(!containsAttribute){
										//create a default attributeValueView
										AttributeValueView attrValueView = new AttributeValueView();
										attrValueView.setAttribute(attribute);
										BaseAttrValue baseAttrValue = new BaseAttrValue();
										baseAttrValue.setAttributeID(attribute.getObjectID());
										attrValueView.setValue(baseAttrValue);
										correctAttributeValueList.add(attrValueView);
									}

								}
								elem.getProject().setAttributeValueViewList(correctAttributeValueList);

							}

							// Role members from all role groups are passed to every view; each
							// view selects its own assignments from them.
							if (!VectorUtils.isEmptyOrNull(allUserMembersList) || !VectorUtils.isEmptyOrNull(allGroupMembersList)) {
								elem.retrieveRoleAssignmentsFromMembersList(allUserMembersList, allGroupMembersList);
							}

							if (bomList != null) {
								elem.setDeliverablesSummaryViewList(bomList.get(projectID));
							}
							
							List<Project> childProjects = childProjectList != null ? childProjectList.get(projectID) : null;
							List<Project> parentProjects = parentProjectList != null ? parentProjectList.get(projectID) : null;
							
							if(childProjects != null || parentProjects != null) {
								elem.setProjectRelationShip(childProjects, parentProjects);
							}
							
							if(projectTemplateList != null) {
								elem.setProjectTemplate(projectTemplateList.get(projectID));
							}

						}

						// run producers and assign permissions
						fh.loadAllAndGet(fetchResult);
					}
				}
				// the project list is not ordered correctly, reorder the list.
				if (finalList
						!=
						null
						&&
						finalList.size() > 1
						&&
						!orderByName) {
					// Rebuilds the list in the caller's projectIDList order. IDs filtered out by
					// validation are skipped, and an ID listed twice puts the same view in the
					// list twice.
					Hashtable<String, ProjectView> lookup = new Hashtable<String, ProjectView>();
					ProjectView project;
					for (int i = 0; i < finalList.size(); i++) {
						project = (ProjectView) finalList.elementAt(i);
						lookup.put(project.getProject().getObjectID(), project);
					}
					finalList = new Vector<ProjectView>();
					for (Iterator<String> iterator = projectIDList.iterator(); iterator.hasNext();) {
						String projectId = iterator.next();
						ProjectView o = lookup.get(projectId);
						if (o != null) {
							finalList.add(o);
						}
					}
				}
			}
			catch (WebCenterRemoteException ex) {
				throw (ex);
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			finally {
				// Runs on every exit after setup, including the early return, so connections
				// opened by setupWebCenterContext are always released.
				_setupUtil.releaseConnections();
			}
			return finalList;
		}
		else {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
	}

	/**
	 * Loads the projects for the given IDs and keeps only those validated for the user. Returns
	 * null, not an empty vector, when nothing is loaded or nothing passes validation.
	 */
	@Override
	public Vector<Project> loadListByIDs(String userIdentity, Vector<String> projectIDList) throws WebCenterRemoteException {
		Vector<Project> list;
		Vector<Project> finalList;

		if ((null != userIdentity)
				&& (0 != userIdentity.length())) {
			list = new Vector<Project>();
			finalList = new Vector<Project>();
			try {
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
			}
			try {
				_projectMgrDB.loadListByIDs(_setupUtil.getWebCenterContext(), list, projectIDList);

				if (list != null
						&& list.size() > 0) {
					finalList = _setupUtil.validateProjectList(userIdentity, list, (short) 1);
				}
			}
			catch (IllegalArgumentException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch (WebCenterRemoteException ex) {
				throw (ex);
			}
			catch (SQLException ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch (Exception ex) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
			finally {
				_setupUtil.releaseConnections();
			}
			if (null != finalList
					&&
					finalList.size() > 0) {
				return finalList;
			}
			else {
				return null;
			}
		}
		else {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
	}

}
