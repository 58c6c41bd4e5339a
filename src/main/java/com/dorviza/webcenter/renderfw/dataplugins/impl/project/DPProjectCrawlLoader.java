/*
 * Turns one project record into a search-index document for a stateful crawl bean. The crawler
 * first asks for the ids to index, either all non-deleted projects or those changed in a time
 * window. It then calls loadDocumentData once per id. That method loads the project and runs a
 * fixed chain of store* helpers, each adding searchable, sortable or facet fields to one
 * IndexDocumentBuilder. Names of users, groups, companies, locations, characteristics and
 * templates are cached in instance maps that last across calls until clearCaches runs, so repeated
 * lookups across many projects avoid database reads.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.ProjectDocBOMDB;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.duration.ProjectStageDurationCalculator;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectRelationMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;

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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.LRUMap;

/**
 * Stateful, so the name caches below belong to one bean instance and survive between crawl calls;
 * an idle instance times out after one day.
 */
@LocalBean
@Stateful
@StatefulTimeout(value = 1, unit = TimeUnit.DAYS)
@TransactionManagement(TransactionManagementType.BEAN)

public class DPProjectCrawlLoader extends DPBaseCrawlLoader {

	private static final Logger log = LogMgr.getLogger(DPProjectCrawlLoader.class);

	/**
	 * Cache of user id to full name, filled by getCacheUserFullName. Null results are never
	 * stored, so an unknown id is looked up again on every call.
	 */
	private final HashMap<String, String> _UserNames = new HashMap<>();
	/**
	 * Cache of group id to group name, filled by getCacheGroupName under the same null rule as the
	 * user cache.
	 */
	private final HashMap<String, String> _GroupNames = new HashMap<>();
	/**
	 * Location id to location name, filled by storeCustomerLocationDetails.
	 */
	private final HashMap<String, String> _LocationNames = new HashMap<>();
	/**
	 * Company id to legal name. A company is reloaded from the database whenever this map or the
	 * short-name map lacks its id.
	 */
	private final HashMap<String, String> _CompanyNames = new HashMap<>();
	private final HashMap<String, String> _CompanyShortNames = new HashMap<>();
	/**
	 * Characteristic id to the loaded parent characteristic. It lets storeCharacteristics walk
	 * shared parents without reloading them for every project.
	 */
	private final HashMap<String, Characteristic> _Characteristics = new HashMap<>();
	private final int PROJECT_CACHE_SIZE = 100;
	/**
	 * Template cache holds at most PROJECT_CACHE_SIZE entries and drops the least recently used
	 * one when full. Unlike the plain HashMaps above, it is wrapped for synchronized access.
	 */
	private final Map<String, Project> _Templates = Collections.synchronizedMap(new LRUMap(PROJECT_CACHE_SIZE));
	private final ProjectDocBOMDB projectDocBOMDB = new ProjectDocBOMDB();

	@Override
	public Collection<String> getIdsToReindex(RFDataObjectTypeEnum type, AppContext ctx) throws Exception {
		// Full reindex: every project id that is not deleted.
		return new ProjectDB().listNonDeletedIDs(ctx, false);
	}

	@Override
	public Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum type, AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
		// Incremental reindex: ids for projects changed between modifiedFrom and modifiedTo, with
		// deleted ones included when modifiedIncludeDeleted is set.
		return new ProjectDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
	}

	@Override
	public IndexableItem[] loadDocumentData(RFDataObjectTypeEnum type, AppContext ctx, String id) throws Exception {
		//load project information
		ProjectDB lProjectDB = new ProjectDB();
		Project lProject = new Project();
		ProjectStatusesDB lProjectStatusesDB = new ProjectStatusesDB();
		CustomProjectStatus customProjectStatus = new CustomProjectStatus();

		// A null return means nothing is indexed for this id. That happens when the load fails,
		// the project is deleted or the project is a template. A success always yields a
		// one-element array.
		if(lProjectDB.load(ctx, id, lProject)) {

			if(lProject.isDeleted()) {
				log.log(Level.INFO, "addDocument IGNORED, deleted project " + id);
				return null;
            }
			if(lProject.isTemplate()) {
				log.log(Level.INFO, "addDocument IGNORED template " + id);
				return null;
            }

			IndexDocumentBuilder doc = new IndexDocumentBuilder(true);

			//process information
			doc.setID(RFDataObjectTypeEnum.PROJECTS.toTypedId(lProject.getObjectID()));
			storeUsersWithViewPermission(doc, lProject, ctx);
			storeObjectName(doc, lProject);
			storeObjectDescription(doc, lProject, ctx);
			// Status fields are written only when the custom status record for the project's
			// status id loads. Its display order is needed for the sort key.
			if(lProjectStatusesDB.load(ctx, lProject.getStatusID(), customProjectStatus)) {
				storeProjectStatus(doc, lProject, customProjectStatus.getStatusName(), customProjectStatus.getDisplayOrder());
			}

			storeProjectManager(doc, lProject, ctx);
			storeProjectCustomer(doc, lProject, ctx);
			storeProjectSalesperson(doc, lProject, ctx);
			storeProjectCreator(doc, lProject, ctx);
			storeModificationDate(doc, lProject);
			// Stamps the current time rather than any project date, so every reindex refreshes
			// this field.
			storeIndexUpdatedDate(doc, lProject);
			storeDuration(doc, lProject, ctx);
			storeCharacteristics(doc, lProject, ctx);
			storeAttributes(doc, lProject, ctx);
			storeCreationDate(doc, lProject);
			storeDueDate(doc, lProject);
			storeDeliverables(doc, lProject, ctx);
			storeRolesAssignments(doc, lProject, ctx);
			storeAttributeCategoryName(doc, lProject, ctx);
			storeProjectRelationship(doc, lProject, ctx);
			storeProjectTemplate(doc, lProject, ctx);

			//return processed information
			return new IndexableItem[]{doc.generateLuceneDocument()};
		}

		log.log(Level.INFO, "project failed to load " + id);

		return null;
	}


	/**
	 * Access-control fields used to filter search results. A user must appear in db_viewable_user,
	 * or belong to a listed group or the manager group, to see the project. The hard-coded id is
	 * always written, even for archived projects.
	 */
	protected void storeUsersWithViewPermission(IndexDocumentBuilder doc, BaseObject project, AppContext ctx) throws Exception {
		try
		{
			Project proj = (Project) project;
			HashSet<String> lUniqueUserList = new HashSet<String> (); // put the user/group into a hash list to eliminate multiple project membership
			HashSet<String> lUniqueGroupList = new HashSet<String> (); // put the user/group into a hash list to eliminate multiple project membership

			String lProjMgrGroup =null;
			// trick to get administrator back in queries
			lUniqueUserList.add("00001_0000000001");

			// If project has been archived calculate view permissions differently
			if (isArchivedProjectVisibleToNonAdmins() || !isProjectInArchivedStatus(ctx, proj)) {

				// add manager, either to user list or group list
				boolean lIsPMGroup = proj.isGroupPM();
				String lProjMgrID = proj.getManagerID();
				// A group manager goes into its own db_viewable_pmgroup field rather than the
				// member group list. A user manager joins the user list, where the set removes
				// duplicates with member users.
				if(StringUtils.checkForValue(lProjMgrID))
				{
					if(lIsPMGroup)
						lProjMgrGroup = lProjMgrID;
					else
						lUniqueUserList.add(lProjMgrID);
				}

				//read in unique user list
				Vector<User> lList = new Vector<User> ();
				ProjectDB lProjectDB = new ProjectDB();
				lProjectDB.loadUniqueProjectMemberUsers(ctx, proj.getObjectID(), lList, null, false);
				for (User user : lList) {
					lUniqueUserList.add(user.getObjectID());
				}

				//also add the groups that are member of the project
				Vector<Group> lGroupList = new Vector<Group> ();
				lProjectDB.loadUniqueProjectMemberGroups(ctx, proj.getObjectID(), lGroupList, null, false);

				/// but don't add the roles as groups (these are special type of groups)
				for (Group group : lGroupList) {
					// Role entries returned as member groups are left out, so a role never grants
					// view access through db_viewable_group.
					if(!group.isRole())
						lUniqueGroupList.add(group.getObjectID());
				}
			}

			//add all ids for this item
			for (String id : lUniqueUserList)
				doc.putSearchingInformationNonTokenized("db_viewable_user", id);

			for (String id : lUniqueGroupList)
				doc.putSearchingInformationNonTokenized("db_viewable_group", id);

			if(StringUtils.checkForValue(lProjMgrGroup))
				doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", lProjMgrGroup);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	protected void storeObjectName(IndexDocumentBuilder doc, BaseObject project) {
		// store the name of the object, both tokenized and non-tokenized
		String name = ((Project)project).getName();
		// Empty or null names add nothing. The project then has no keyword, name or name sort
		// entry.
		if(null != name && name.length() > 0) {
			doc.putSearchingInformationTokenized("db_keyword",name);
			doc.putSearchingInformationNonTokenized("db_name",name);
			doc.putSearchingInformationNonTokenized("db_name_id",RFDataObjectTypeEnum.PROJECTS.toTypedId(project.getObjectID()));
			doc.putSortingInformationString("db_name_sort", name);
		}
	}

	private void storeProjectStatus(IndexDocumentBuilder doc, Project project, String projectStatusName, short displayOrderNumber) {
		String lProjStatus = project.getStatusID();
		if(null != lProjStatus && lProjStatus.length() > 0) {
			doc.putSearchingInformationNonTokenized("db_status",lProjStatus);
			doc.putSearchingInformationNonTokenized("db_status",projectStatusName);
			// Zero-pads the display order so string sorting matches numeric order, for example 7
			// becomes "00007" and sorts before 12 as "00012".
			doc.putSortingInformationString("db_status_sort", String.format("%05d",displayOrderNumber));
			// The facet uses the status id, while searching accepts either the id or the display
			// name.
			doc.putFacetInformationString("db_status",project.getStatusID());
		}
	}



	/**
	 * Each stage duration is written under a field suffix chosen by its event id. The overall
	 * duration and overall overdue use no suffix. Any other event id ending with the overdue
	 * marker uses "_projstatus_" plus the status id. Everything else uses "_projstatus_" plus the
	 * event id.
	 */
	protected void storeDuration(IndexDocumentBuilder doc, Project project, AppContext ctx) {
		ProjectStageDurationCalculator durationCalculator = new ProjectStageDurationCalculator();
		Optional<ArrayList<Duration>> duration = durationCalculator.getDuration(ctx, project);
		if (duration.isPresent()) {
			ArrayList<Duration> projectDuration = duration.get();
			projectDuration.forEach(stageDuration -> {
				if(stageDuration.getEventID().equals(Duration.OVERALL_DURATION)) {
					storeObjectDuration("", doc, Optional.of(stageDuration), true);
				} else if(stageDuration.getEventID().equals(Duration.OVERALL_DURATION_OVERDUE)) {
					storeObjectDurationOverdue("", doc, Optional.of(stageDuration), true);
				} else if(stageDuration.getEventID().endsWith(Duration.OVERALL_DURATION_OVERDUE)) {
					storeObjectDurationOverdue("_projstatus_" + stageDuration.getStatusID(), doc, Optional.of(stageDuration), true);
				} else {
					storeObjectDuration("_projstatus_" + stageDuration.getEventID(), doc, Optional.of(stageDuration), true);
				}
			});
		}
	}

	protected void storeObjectDescription(IndexDocumentBuilder doc, BaseObject project, AppContext ctx) throws Exception {
		String lProjDesc = ((Project)project).getDescription();
		if(null != lProjDesc && lProjDesc.length() > 0) {
			// The description is also fed into the shared db_keyword field, so a general keyword
			// search matches description text as well as the name.
			doc.putSearchingInformationTokenized("db_keyword", lProjDesc);
			doc.putSearchingInformationTokenized("db_description",lProjDesc);
			doc.putSortingInformationString("db_description_sort",lProjDesc);
		}
	}

	private void storeProjectManager(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try
		{
			boolean isGroupPM = project.isGroupPM();
			// User managers and group managers share the sort field db_projMgr_sort and the facet
			// db_projMgr. User names are tokenized into db_projMgr, while group names go
			// untokenized into db_projMgrGroup.
			if (!isGroupPM)
			{
				String fullName = getCacheUserFullName(ctx, project.getManagerID());
				if (null != fullName && fullName.length() > 0)
				{
					doc.putSearchingInformationTokenized("db_projMgr",fullName);
					doc.putSortingInformationString("db_projMgr_sort",fullName);
					doc.putFacetInformationUserOrGroup_User("db_projMgr",project.getManagerID());
					// The manager's location is indexed only when the manager is a user with a
					// non-empty full name.
					storeProjectManagerLocation(doc, project, ctx);
				}
			}
			else
			{
				String groupName = getCacheGroupName(ctx, project.getManagerID());
				if (StringUtils.checkForValue(groupName))
				{
					doc.putSearchingInformationNonTokenized("db_projMgrGroup",groupName);
					doc.putSortingInformationString("db_projMgr_sort",groupName);
					doc.putFacetInformationUserOrGroup_Group("db_projMgr",project.getManagerID());
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Indexes the manager's own location and that location's company under db_projMgrLocation,
	 * using the same layout as the customer fields.
	 */
	private void storeProjectManagerLocation(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		UserDB lUserDB = new UserDB();
		UserView userView = new UserView();

		userView = lUserDB.loadUserView(ctx, project.getManagerID());
		// Only a location that actually loaded is indexed. Otherwise no db_projMgrLocation fields,
		// sort or facet are written.
		if (userView.getLocationView().getLocation().isLoaded()) {
			String locationID = userView.getLocationView().getLocation().getObjectID();
			String companyID = userView.getLocationView().getLocation().getCompanyId();
			storeCustomerLocationDetails(doc, companyID, locationID, "db_projMgrLocation", ctx);
		}
	}

    private void storeProjectCustomer(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			String lLocationID = project.getLocationID();
			String lCustomerID = project.getCustomerID();
			storeCustomerLocationDetails(doc, lCustomerID, lLocationID, "db_customer", ctx);
		}
		catch (Exception e) {
			throw e;
        }
    }

	/**
	 * Writes tokenized company and location names under searchTag, a combined "legal/location"
	 * token, a lower-case sort key in searchTag + "_sort", and a company/location facet. For
	 * example, legal name "Harbor Tools Ltd", short name "Harbor" and location "East Yard" give
	 * tokens for all three plus "Harbor Tools Ltd/East Yard", and the sort key "harbor tools
	 * ltd/east yard".
	 */
	private void storeCustomerLocationDetails(IndexDocumentBuilder doc, String customerID, String locationID, String searchTag, AppContext ctx) throws Exception {
		try {
			String sortStr = null;
			String fullSearchStr = null;
			if(null != customerID && customerID.length() > 0) {
				String companyName = _CompanyNames.get(customerID);
				String customerShortName = _CompanyShortNames.get(customerID);
				// A company is fetched when either name is missing from the caches. If the company
				// has a null legal or short name, it is fetched again on every call.
				if (companyName==null || customerShortName==null) {
					CompanyDB lCompDB = new CompanyDB();
					Company lComp = new Company();
					if(lCompDB.load(ctx, customerID, lComp)) {
						companyName = lComp.getLegalName();
						if (companyName!=null) {
							_CompanyNames.put(customerID,companyName);
                        }
						customerShortName = lComp.getName();
						if (customerShortName!=null) {
							_CompanyShortNames.put(customerID,customerShortName);
                        }
					}
				}
				if(null != companyName && companyName.length() > 0) {
					doc.putSearchingInformationTokenized(searchTag,companyName);
					fullSearchStr = companyName;
					sortStr = companyName.toLowerCase();
				}
				if(null != customerShortName && customerShortName.length() > 0) {
					doc.putSearchingInformationTokenized(searchTag,customerShortName);
					// Without a legal name, the short name becomes the sort key. The combined
					// "company/location" token, however, is built only from the legal name.
					if (sortStr==null) {
						sortStr = customerShortName.toLowerCase();
					}
				}
			}
			if(null != locationID && locationID.length() > 0) {
				String lLocName = _LocationNames.get(locationID);
				if (lLocName==null) {
					LocationDB lLocDB = new LocationDB();
					Location lLoc = new Location();
					if(lLocDB.load(ctx, locationID, lLoc)) {
						lLocName = lLoc.getName();
						if (lLocName!=null) {
							_LocationNames.put(locationID,lLocName);
                        }
					}
				}
				if(null != lLocName && lLocName.length() > 0) {
					doc.putSearchingInformationTokenized(searchTag,lLocName);
					if (StringUtils.checkForValue(fullSearchStr)) {
						doc.putSearchingInformationTokenized(searchTag, fullSearchStr + "/" + lLocName);
                    }
					if (sortStr!=null) {
						sortStr += "/" + lLocName.toLowerCase();
					} else {
						// With no usable company name, the sort key is the location name alone.
						sortStr = lLocName.toLowerCase();
					}
				}
			}
			if (sortStr!=null) {
				doc.putSortingInformationString(searchTag + "_sort", sortStr);
			}

			// The facet is added even when both ids are empty, so the builder receives null or
			// empty ids in that case.
			doc.putFacetInformationCompanyLocation(searchTag, customerID, locationID);
		}
		catch (Exception e) {
			throw e;
        }
    }

	private void storeProjectSalesperson(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			// The same field pattern is used for the creator below: full name tokenized, name sort
			// key, id facet, and untokenized id. Nothing is written when the user's name cannot be
			// found.
			String fullName = getCacheUserFullName(ctx, project.getSalespersonID());
			if(null != fullName && fullName.length() > 0) {
				doc.putSearchingInformationTokenized("db_salesPerson",fullName);
				doc.putSortingInformationString("db_salesPerson_sort",fullName);
				doc.putFacetInformationString("db_salesPerson",project.getSalespersonID());
				doc.putSearchingInformationNonTokenized("db_salesPerson_id",project.getSalespersonID());
			}
		}
		catch (Exception e) {
			throw e;
        }

    }

	private void storeProjectCreator(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			String fullName = getCacheUserFullName(ctx, project.getCreatorID());
			if(null != fullName && fullName.length() > 0) {
				doc.putSearchingInformationTokenized("db_projectCreator",fullName);
				doc.putSortingInformationString("db_projectCreator_sort",fullName);
				doc.putFacetInformationString("db_projectCreator",project.getCreatorID());
				doc.putSearchingInformationNonTokenized("db_projectCreator_id",project.getCreatorID());
			}
		}
		catch (Exception e) {
			throw e;
        }

    }

	private void storeModificationDate(IndexDocumentBuilder doc, Project project) {
		// modification date
		Timestamp lModDate = project.getModifiedDate();
		// Dates are stored as epoch milliseconds and only when positive. A zero or negative
		// timestamp leaves the field absent. The due and creation dates below follow the same
		// rule.
		if(null != lModDate && lModDate.getTime() > 0)
			doc.putSearchAndSortingInformationNumericLong("db_modDate",lModDate.getTime());
	}

    private void storeIndexUpdatedDate(IndexDocumentBuilder doc, Project project) {
        doc.putSearchAndSortingInformationNumericLong("db_indexUpdateDate", System.currentTimeMillis());
	}

    private void storeDueDate(IndexDocumentBuilder doc, Project project) {
		// due date
		Timestamp lModDate = project.getDueDate();
		if(null != lModDate && lModDate.getTime() > 0)
			doc.putSearchAndSortingInformationNumericLong("db_dueDate",lModDate.getTime());
	}

	private void storeCreationDate(IndexDocumentBuilder doc, Project project) {
		// creation date
		Timestamp lModDate = project.getCreatedDate();
		if(null != lModDate && lModDate.getTime() > 0)
			doc.putSearchAndSortingInformationNumericLong("db_createDate",lModDate.getTime());
	}


	/**
	 * Indexes each characteristic of the project plus every ancestor up the hierarchy. A map keyed
	 * by id ensures a shared ancestor is written only once per project.
	 */
	private void storeCharacteristics(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try
		{
			//store characteristics for use in search
			HashMap<String, Characteristic> lUniqueList = new HashMap<String, Characteristic>(); // put the characteristics into a hash list to eliminate duplicates

			//read in the project characteristics
			Vector<Characteristic> lList = new Vector<Characteristic> ();
			ProjectDB lProjectDB = new ProjectDB();
			lProjectDB.loadCharacteristics(ctx, project.getObjectID(), lList, false);
			CharacteristicDB lCharDB = new CharacteristicDB();
			for(int i=0;i<lList.size();i++)
			{
				Characteristic lChar = lList.elementAt(i);

				lUniqueList.put(lChar.getObjectID(),lChar);
				// walk up the parents, using a cached list
				// required since multiple values can map to the same parent
				while (lChar.getLevel()>0) {
					int lLen = lChar.getFullPath().length();
					// The parent id is the tail of the full path of length lLen divided by level.
					// For example, a 30-character path at level 2 gives 30/2 = 15, so
					// substring(15) yields the last 15 characters.
					String lParentId = lChar.getFullPath().substring(lLen-lLen/lChar.getLevel());
					lChar = _Characteristics.get(lParentId);
					if (lChar==null) {
						lChar = new Characteristic();
						if (lCharDB.load(ctx, lParentId, lChar)) {
							if(lChar.isLoaded() && lChar!=null) {
								_Characteristics.put(lParentId, lChar);
                            }
						} else {
							// If a parent cannot be loaded, the walk stops for this
							// characteristic. The ancestors found so far stay in the map.
							break;
						}
					}
					lUniqueList.put(lChar.getObjectID(),lChar);
				}
			}

			//add all ids for this item
			for (Characteristic lChar : lUniqueList.values()) {
				// Names feed general keyword search, while ids let searches filter by
				// characteristic.
				doc.putSearchingInformationTokenized("db_keyword", lChar.getName());
				doc.putSearchingInformationTokenized("db_characteristic_ids", lChar.getObjectID());
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	private void storeDeliverables(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		// Writes only a positive marker. Projects without deliverables get no db_has_deliverables
		// field at all, so searches test for its presence.
		if (projectDocBOMDB.projectHasDeliverables(ctx, project.getObjectID())) {
			doc.putSearchingInformationNonTokenized("db_has_deliverables", "1");
		}
	}

	private void storeProjectRelationship(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			ProjectRelationMgrDB projectRelationMgrDB = new ProjectRelationMgrDB();
			List<Project> childProjects = projectRelationMgrDB.findProjectChildren(ctx, project.getObjectID());
			if ( childProjects!=null ) {
				for (Project childProject : childProjects) {
					doc.putSearchingInformationNonTokenized("db_childProjects", childProject.getName());
					doc.putSearchingInformationNonTokenized("db_childProjects_id", RFDataObjectTypeEnum.PROJECTS.toTypedId(childProject.getObjectID()));
				}
			}
			// An explicit "0" count is written only when there are no direct children, making "no
			// children" searchable. No count field is written when children exist. Parents follow
			// the same rule below.
			if (childProjects==null || childProjects.size()==0) {
				doc.putSearchingInformationNonTokenized("db_childProjects_count", "0");
			}

			List<Project> parentProjects = projectRelationMgrDB.findProjectParents(ctx, project.getObjectID());
			if ( parentProjects!=null ) {
				for (Project parentProject : parentProjects) {
					doc.putSearchingInformationNonTokenized("db_parentProjects", parentProject.getName());
					doc.putSearchingInformationNonTokenized("db_parentProjects_id", RFDataObjectTypeEnum.PROJECTS.toTypedId(parentProject.getObjectID()));
				}
			}
			if (parentProjects==null || parentProjects.size()==0) {
				doc.putSearchingInformationNonTokenized("db_parentProjects_count", "0");
			}

			// Relations at any depth are looked up with true for descendants and false for
			// ancestors. Each result pair carries the related id on the left and its name on the
			// right.
			try {
				List<Pair<String, String>> allChildProjects = projectRelationMgrDB.findAllRelatedProjects(ctx, project.getObjectID(), true);
				if ( allChildProjects!=null ) {
					for (Pair<String, String> childProject : allChildProjects) {
						doc.putSearchingInformationNonTokenized("db_childProjectsAny", childProject.getRight());
						doc.putSearchingInformationNonTokenized("db_childProjectsAny_id", RFDataObjectTypeEnum.PROJECTS.toTypedId(childProject.getLeft()));
					}
				}
			} catch (SQLException e) {
				log.severe("Could not index any level child projects, skipping field. " + e.getMessage());
			}

			try {
				List<Pair<String, String>> allParentProjects = projectRelationMgrDB.findAllRelatedProjects(ctx, project.getObjectID(), false);
				if ( allParentProjects!=null ) {
					for (Pair<String, String> parentProject : allParentProjects) {
						doc.putSearchingInformationNonTokenized("db_parentProjectsAny", parentProject.getRight());
						doc.putSearchingInformationNonTokenized("db_parentProjectsAny_id", RFDataObjectTypeEnum.PROJECTS.toTypedId(parentProject.getLeft()));
					}
				}
			} catch (SQLException e) {
				log.severe("Could not index any level parent projects, skipping field. " + e.getMessage());
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	private void storeProjectTemplate(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			Project template;
			ProjectDB projectDB = new ProjectDB();

			String srcTemplateID = project.getSrcTemplateID();
			if(StringUtils.checkForValue(srcTemplateID)) {
				// Templates are cached by source template id. After a lookup, the template is
				// stored in the cache whether or not it loaded.
				template = _Templates.get(srcTemplateID);
				if(template==null) {
					template = new Project();
					if(!projectDB.load(ctx, srcTemplateID, template)){
						// A failed load clears the object id so the check below skips all template
						// fields.
						template.setObjectID(null); // to make sure we don't add null fields to lucene doc
                    }
				}
				if(StringUtils.checkForValue(template.getObjectID())) {
					doc.putSearchingInformationNonTokenized("db_projTemplate",template.getName());
					doc.putSearchingInformationNonTokenized("db_projTemplate_id",RFDataObjectTypeEnum.PROJECTS.toTypedId(template.getObjectID()));
					// Sorting uses the lower-cased template name, while the search field and facet
					// keep the original case.
					doc.putSortingInformationString("db_projTemplate_sort", template.getName().toLowerCase());

					doc.putFacetInformationStringPartiallyCaseSensitive("db_projTemplate", template.getName());
				}
				_Templates.put(srcTemplateID, template);
			}
		} catch (Exception ex) {
			throw ex;
        }
	}

	protected void storeAttributes(IndexDocumentBuilder doc, BaseObject proj, AppContext ctx)
			throws Exception {
		//store the attributes into the document
		try
		{
			Project project = (Project) proj;
			ProjectAttributeMgrDB lProjectAttributeMgrDB = new ProjectAttributeMgrDB();
			// Only attributes in the project's current category are loaded. Each one goes to the
			// per-attribute storeAttributes overload on the base class.
			Vector<ProjectAttribute> lList = lProjectAttributeMgrDB.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID());
			if(lList != null)
			{
				for(int i=0;i<lList.size();i++) {
					ProjectAttribute lProjAttr = lList.elementAt(i);
                    storeAttributes(doc, lProjAttr, ctx);
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	private void storeRolesAssignments(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try
		{
			ProjectDB lProjectDB = new ProjectDB();
			// Collects (role id, user id) pairs from two sources, direct user members with a role
			// and users assigned to a role through a group. They are written together in the final
			// loop.
			HashSet<Pair<String, String>> roleUserMembersMap = new HashSet<>(); //add users directly assigned to the role
			Vector<ProjectUserMember> projUserMembersList = new Vector<> ();
			lProjectDB.loadProjectUserMembers(ctx, project.getObjectID(), projUserMembersList, null, false);
			for (ProjectUserMember userMember : projUserMembersList) {
				if(StringUtils.checkForValue(userMember.getRoleID())) {
					roleUserMembersMap.add(new Pair(userMember.getRoleID(), userMember.getUserMemberID()));
				}
			}

			Vector<ProjectGroupMember> projGroupMembersList = new Vector<ProjectGroupMember> ();
			lProjectDB.loadProjectGroupMembers(ctx, project.getObjectID(), projGroupMembersList, null, false);
			for (ProjectGroupMember groupMember : projGroupMembersList) {
				if(StringUtils.checkForValue(groupMember.getRoleID())) {
					String groupName = getCacheGroupName(ctx, groupMember.getGroupMemberID());
					// For a role id X, group names go to the untokenized field db_roleXGroup,
					// while users go to the tokenized field db_roleX below. Both share the facet
					// db_roleX.
					String fieldName = String.format("db_role%sGroup", groupMember.getRoleID());
					doc.putSearchingInformationNonTokenized(fieldName, groupName);
					doc.putFacetInformationUserOrGroup_Group("db_role" + groupMember.getRoleID(), groupMember.getGroupMemberID());
					if(StringUtils.checkForValue(groupMember.getAssigneeID())) {
						roleUserMembersMap.add(new Pair(groupMember.getRoleID(), groupMember.getAssigneeID())); //add users assigned to the role by the group
					}
				}
			}

			for (Pair<String, String> userRoleMember : roleUserMembersMap) {
				// The full name comes from the user cache and may be null when the user cannot be
				// found; it is passed to the builder as is.
				String fullName = getCacheUserFullName(ctx, userRoleMember.getRight());
				String fieldName = String.format("db_role%s", userRoleMember.getLeft());
				doc.putSearchingInformationTokenized(fieldName, fullName);
				doc.putFacetInformationUserOrGroup_User("db_role" + userRoleMember.getLeft(), userRoleMember.getRight());
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Only the category id is indexed, both as a search field and as a facet; no category name is
	 * looked up.
	 */
	private void storeAttributeCategoryName(IndexDocumentBuilder doc, Project project, AppContext ctx) {
		String categoryID = project.getCategoryID();
		if(StringUtils.checkForValue(categoryID)) {
			doc.putSearchingInformationNonTokenized("db_attrcategory", categoryID);
			doc.putFacetInformationString("db_attrcategory", categoryID);
		}
	}

	// Helper methods for caching information:
	private String getCacheUserFullName(AppContext ctx, String id) throws Exception {
		// Cache check first; on a miss the base-class lookup runs, and only a non-null result is
		// cached.
		String fullName = _UserNames.get(id);
		if(fullName==null){
			fullName = getUser(id, ctx);
			if(fullName!=null) {
				_UserNames.put(id,fullName);
			}
		}
		return fullName;
	}

	private String getCacheGroupName(AppContext ctx, String id) throws Exception {
		// Same pattern as getCacheUserFullName, applied to group names.
		String groupName = _GroupNames.get(id);
		if(groupName==null) {
			groupName = getGroup(id, ctx);
			if(groupName!=null) {
				_GroupNames.put(id, groupName);
			}
		}
		return groupName;
	}

	@Override
	public void clearCaches() {
		_UserNames.clear();
		_GroupNames.clear();
		_LocationNames.clear();
		_CompanyNames.clear();
		_CompanyShortNames.clear();
		_Characteristics.clear();
		_Templates.clear();
		clearAttributeTypeCache();
	}

	@Override
	@Remove
	public void release() {
	}

}
