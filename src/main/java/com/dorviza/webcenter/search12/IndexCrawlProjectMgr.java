/*
 * Builds one Lucene search document per project for the PROJECTS search type, and lists which
 * project ids a full or incremental crawl should visit. loadDocumentData loads a project, skips
 * deleted projects and templates, and then runs a fixed series of store steps that each add
 * searchable, sortable or facet fields to one IndexDocumentBuilder. Names of users, groups,
 * companies, locations, characteristic ancestors and templates are kept in per-instance caches
 * that persist across documents until clearCaches empties them. Each step that fails logs the
 * exception at SEVERE and rethrows it, so a single failing step aborts the whole document.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.ProjectDocBOMDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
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

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.LRUMap;
import org.apache.lucene.document.Document;

class IndexCrawlProjectMgr extends IndexCrawlBaseMgr {

	private static final Logger log = LogMgr.getLogger(IndexCrawlProjectMgr.class);

	/**
	 * Id-to-name lookups reused across every project indexed by this instance. Only non-null
	 * results are stored, so an id whose lookup returns null is looked up again on each use.
	 */
	private final HashMap<String, String> _UserNames = new HashMap<String, String>();
	private final HashMap<String, String> _GroupNames = new HashMap<String, String>();
	private final HashMap<String, String> _LocationNames = new HashMap<String, String>();
	private final HashMap<String, String> _CompanyNames = new HashMap<String, String>();
	private final HashMap<String, String> _CompanyShortNames = new HashMap<String, String>();
	private final HashMap<String, Characteristic> _Characteristics = new HashMap<String, Characteristic>();

	private final int PROJECTCACHESIZE = 100;
	/**
	 * Template lookups are keyed by a project's source project id, so projects copied from the
	 * same source reuse one resolved template. The map keeps at most PROJECTCACHESIZE (100)
	 * entries and evicts the least recently used entry when it is full.
	 */
	private Map<String, Project> _Templates = Collections.synchronizedMap(new LRUMap(PROJECTCACHESIZE));
	private final ProjectDocBOMDB projectDocBOMDB = new ProjectDocBOMDB();

	public IndexCrawlProjectMgr(String name) throws Exception {
		super(name, SearchInformationTypeEnum.PROJECTS);
	}

	@Override
	protected Collection<String> retrieveIndexDocuments(AppContext ctx) throws Exception {
		try 
        {
            // Full crawl: every non-deleted project id. The logged exception is rethrown so the
            // caller still sees the failure.
            return new ProjectDB().listNonDeletedIDs(ctx, false);
		} 
        catch (Exception e) 
        {
			log.log(Level.SEVERE, "", e);
			throw e;
		}
	}

	@Override
	protected Collection<String> retrieveIndexDocumentsModified(AppContext ctx, long modifiedFrom, long modifiedTo,
			boolean modifiedIncludeDeleted) throws Exception {
		try 
        {
            // Incremental crawl: ids modified between modifiedFrom and modifiedTo, including
            // deleted ones when modifiedIncludeDeleted is set, so those can be handled when their
            // documents load.
            return new ProjectDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
		} 
        catch (Exception e) 
        {
			log.log(Level.SEVERE, "", e);
			throw e;
		}
	}

	protected String getDocumentId(Object object, int crawlOption) {
		String id = null;
		// With crawlOption 1 the caller passes loaded objects and the id is read from them. With
		// any other value the object must already be the id string, or the cast throws
		// ClassCastException.
		if (crawlOption == 1) {
			id = ((BaseObject) object).getObjectID();
		} else {
			id = (String) object;
		}
		return id;
	}

	@Override
	protected Document loadDocumentData(AppContext ctx, String id) throws Exception {
		ProjectDB lProjectDB = new ProjectDB();
		Project lProject = new Project();
		ProjectStatusesDB lProjectStatusesDB = new ProjectStatusesDB();
		CustomProjectStatus customProjectStatus = new CustomProjectStatus();

		// Returns null in three cases: the project fails to load, it is deleted, or it is a
		// template. A null result means no document is produced for that id.
		if (lProjectDB.load(ctx, id, lProject)) {
			if (lProject.isDeleted()) {
				log.log(Level.INFO, "addDocument IGNORED, deleted project " + id);
				return null;
			}
			if (lProject.isTemplate()) {
				log.log(Level.INFO, "addDocument IGNORED template " + id);
				return null;
			}
			IndexDocumentBuilder doc = new IndexDocumentBuilder(true);

			doc.setID(lProject.getObjectID());

			storeUsersWithViewPermission(doc, lProject, ctx);

			storeObjectName(doc, lProject);
			storeObjectDescription(doc, lProject, ctx);
			// The status name and display order come from the custom status record. If that record
			// does not load, the project gets no status fields at all, not even the raw status id.
			if (lProjectStatusesDB.load(ctx, lProject.getStatusID(), customProjectStatus)) {
				storeProjectStatus(doc, lProject, customProjectStatus.getStatusName(), customProjectStatus.getDisplayOrder());
			}
			storeProjectManager(doc, lProject, ctx);
			storeProjectCustomer(doc, lProject, ctx);
			storeProjectSalesperson(doc, lProject, ctx);
			storeModificationDate(doc, lProject);
			storeCharacteristics(doc, lProject, ctx);
			storeAttributes(doc, lProject, ctx);
			storeCreationDate(doc, lProject);
			storeDueDate(doc, lProject);
			storeDeliverables(doc, lProject, ctx);
			storeRolesAssignments(doc, lProject, ctx);
			storeAttributeCategoryName(doc, lProject, ctx);
			storeProjectRelationship(doc, lProject, ctx);
			storeProjectTemplate(doc, lProject, ctx);
			return doc.generateLuceneDocument();
		}
		log.log(Level.INFO, "project failed to load " + id);
		return null;
	}

	protected void storeUsersWithViewPermission(IndexDocumentBuilder doc, BaseObject object, AppContext ctx)
			throws Exception {
		try {
			Project project = (Project) object;
			HashSet<String> lUniqueUserList = new HashSet<String>();
			HashSet<String> lUniqueGroupList = new HashSet<String>();
			String lProjMgrGroup = null;

			// A fixed user id is always granted view rights, whatever the project's membership.
			lUniqueUserList.add("00001_0000000001");

			boolean lIsPMGroup = project.isGroupPM();
			String lProjMgrID = project.getManagerID();
			if (StringUtils.checkForValue(lProjMgrID)) {
				// A manager group is kept apart from ordinary member groups and written to its own
				// db_viewable_pmgroup field. A manager user joins the plain viewer list.
				if (lIsPMGroup) {
					lProjMgrGroup = lProjMgrID;
				} else {
					lUniqueUserList.add(lProjMgrID);
				}
			}

			Vector<User> lList = new Vector<User>();
			ProjectDB lProjectDB = new ProjectDB();
			lProjectDB.loadUniqueProjectMemberUsers(ctx, project.getObjectID(), lList, null, false);

			// The HashSets remove duplicates, so a user who is both manager and member is written
			// only once.
			for (User user : lList) {
				lUniqueUserList.add(user.getObjectID());
			}

			Vector<Group> lGroupList = new Vector<Group>();
			lProjectDB.loadUniqueProjectMemberGroups(ctx, project.getObjectID(), lGroupList, null, false);

			for (Group group : lGroupList) {
				// Groups flagged as roles do not grant visibility and are left out of
				// db_viewable_group.
				if (!group.isRole()) {
					lUniqueGroupList.add(group.getObjectID());
				}

			}

			for (String id : lUniqueUserList) {
				doc.putSearchingInformationNonTokenized("db_viewable_user", id);
			}

			for (String id : lUniqueGroupList) {
				doc.putSearchingInformationNonTokenized("db_viewable_group", id);
			}
			if (StringUtils.checkForValue(lProjMgrGroup)) {
				doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", lProjMgrGroup);
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlprojectMgr", "storeUsersWithViewPermission", "", ex);
			throw ex;
		}
	}

	protected void storeObjectName(IndexDocumentBuilder doc, BaseObject object) {
		String name = ((Project) object).getName();
		// A null or empty name stores nothing, so such a project has no db_name_sort value.
		if (null != name && name.length() > 0) {
			// The name is indexed tokenized into the shared db_keyword field for free-text search.
			// It is also stored untokenized in db_name for exact matching, with the object id
			// alongside it in db_name_id.
			doc.putSearchingInformationTokenized("db_keyword", name);
			doc.putSearchingInformationNonTokenized("db_name", name);
            doc.putSearchingInformationNonTokenized("db_name_id", object.getObjectID());
			doc.putSortingInformationString("db_name_sort", name);
		}
	}

	private void storeProjectStatus(IndexDocumentBuilder doc, Project project, String projectStatusName,
			short displayOrderNumber) {
		String lProjStatus = project.getStatusID();
		// Both the status id and its display name go into the same db_status field, so either one
		// matches a search. The facet uses only the id.
		if (null != lProjStatus && lProjStatus.length() > 0) {
			doc.putSearchingInformationNonTokenized("db_status", lProjStatus);
			doc.putSearchingInformationNonTokenized("db_status", projectStatusName);
			// Zero-padding to five digits lets a string sort follow the numeric display order. For
			// example, 7 becomes "00007" and 12 becomes "00012", so "00007" sorts first, whereas
			// "7" would sort after "12". Five digits cover every non-negative short up to 32767.
			doc.putSortingInformationString("db_status_sort", String.format("%05d", displayOrderNumber));
			doc.putFacetInformationString("db_status", project.getStatusID());
		}
	}

	protected void storeObjectDescription(IndexDocumentBuilder doc, BaseObject object, AppContext ctx) throws Exception {
		String lProjDesc = ((Project) object).getDescription();
		if (null != lProjDesc && lProjDesc.length() > 0) {
			doc.putSearchingInformationTokenized("db_keyword", lProjDesc);
			doc.putSearchingInformationTokenized("db_description", lProjDesc);
			doc.putSortingInformationString("db_description_sort", lProjDesc);
		}
	}

	private void storeProjectManager(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			// User managers and group managers share the db_projMgr_sort field and the db_projMgr
			// facet, so sorting and faceting mix both kinds. The user name is tokenized, while the
			// group name is stored untokenized under db_projMgrGroup.
			boolean isGroupPM = project.isGroupPM();
			if (!isGroupPM) {
				String fullName = getCacheUserFullName(ctx, project.getManagerID());
				if (null != fullName && fullName.length() > 0) {
					doc.putSearchingInformationTokenized("db_projMgr", fullName);
					doc.putSortingInformationString("db_projMgr_sort", fullName);
					doc.putFacetInformationUserOrGroup_User("db_projMgr", project.getManagerID());
					// The location is stored only for a user manager whose full name resolves to a
					// non-empty value.
					storeProjectManagerLocation(doc, project, ctx);
				}
			} else {
				String groupName = getCacheGroupName(ctx, project.getManagerID());
				if (StringUtils.checkForValue(groupName)) {
					doc.putSearchingInformationNonTokenized("db_projMgrGroup", groupName);
					doc.putSortingInformationString("db_projMgr_sort", groupName);
					doc.putFacetInformationUserOrGroup_Group("db_projMgr", project.getManagerID());
				}
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlprojectMgr", "storeProjectManager", "", ex);
			throw ex;
		}
	}

	private void storeProjectManagerLocation(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		UserDB lUserDB = new UserDB();
		UserView userView = new UserView();
		userView = lUserDB.loadUserView(ctx, project.getManagerID());
		// The company passed on is the one owning the manager's location. The fields are laid out
		// like the customer fields but under the db_projMgrLocation tag.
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
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlprojectMgr", "storeProjectCustomer", "", ex);
			throw ex;
		}
	}

	/**
	 * Writes company names and location name under searchTag, a combined lowercase sort key under
	 * searchTag + "_sort", and a company/location facet. The facet is added even when both ids are
	 * null or empty.
	 */
	private void storeCustomerLocationDetails(IndexDocumentBuilder doc, String customerID, String locationID, String searchTag, AppContext ctx) throws Exception {
		try {
			String sortStr = null;

			if (null != customerID && customerID.length() > 0) {

				String companyName = _CompanyNames.get(customerID);
				String customerShortName = _CompanyShortNames.get(customerID);
				// The company is reloaded when either name is missing from the caches, because
				// both come from the same Company record.
				if (companyName == null || customerShortName == null) {
					CompanyDB lCompDB = new CompanyDB();
					Company lComp = new Company();
					if (lCompDB.load(ctx, customerID, lComp)) {
						companyName = lComp.getLegalName();
						if (companyName != null) {
							_CompanyNames.put(customerID, companyName);
						}
						customerShortName = lComp.getName();
						if (customerShortName != null) {
							_CompanyShortNames.put(customerID, customerShortName);
						}
					}
				}

				if (null != companyName && companyName.length() > 0) {
					doc.putSearchingInformationTokenized(searchTag, companyName);
					// The legal name sets the sort key and the short name is used only if no legal
					// name exists. Both names are searchable. For example, legal name "North
					// Trading Ltd", short name "North" and location "Harbour" give the sort key
					// "north trading ltd/harbour".
					sortStr = companyName.toLowerCase();
				}
				if (null != customerShortName && customerShortName.length() > 0) {
					doc.putSearchingInformationTokenized(searchTag, customerShortName);
					if (sortStr == null) {
						sortStr = customerShortName.toLowerCase();
					}
				}
			}

			if (null != locationID && locationID.length() > 0) {
				String lLocName = _LocationNames.get(locationID);
				if (lLocName == null) {
					LocationDB lLocDB = new LocationDB();
					Location lLoc = new Location();
					if (lLocDB.load(ctx, locationID, lLoc)) {
						lLocName = lLoc.getName();
						if (lLocName != null) {
							_LocationNames.put(locationID, lLocName);
						}
					}
				}

				if (null != lLocName && lLocName.length() > 0) {
					doc.putSearchingInformationTokenized(searchTag, lLocName);
					// With no company name, the location name alone becomes the sort key. With
					// neither name, no sort field is written.
					if (sortStr != null) {
						sortStr = sortStr + "/" + lLocName.toLowerCase();
					} else {
						sortStr = lLocName.toLowerCase();
					}
				}
			}
			if (sortStr != null) {
				doc.putSortingInformationString(searchTag + "_sort", sortStr);
			}

			doc.putFacetInformationCompanyLocation(searchTag, customerID, locationID);
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlProjectMgr", "storeCustomerLocationDetails", "", ex);
			throw ex;
		}
	}

	private void storeProjectSalesperson(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			// Fields are written only when the salesperson resolves to a non-empty full name. The
			// facet holds the salesperson id, not the name.
			String fullName = getCacheUserFullName(ctx, project.getSalespersonID());
			if (null != fullName && fullName.length() > 0) {
				doc.putSearchingInformationTokenized("db_salesPerson", fullName);
				doc.putSortingInformationString("db_salesPerson_sort", fullName);
				doc.putFacetInformationString("db_salesPerson", project.getSalespersonID());
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlProjectMgr", "storeProjectSalesperson", "", ex);
			throw ex;
		}
	}

	private void storeModificationDate(IndexDocumentBuilder doc, Project project) {
		Timestamp lModDate = project.getModifiedDate();
		// A null date or one at or before the epoch (time 0) is skipped. Otherwise the
		// milliseconds value is stored twice: as a numeric field for range queries and as a sort
		// field.
		if (null != lModDate && lModDate.getTime() > 0) {
			doc.putSearchInformationNumericLong("db_modDate", lModDate.getTime());
			doc.putSortingInformationDateTimeLong("db_modDate", lModDate.getTime());
		}
	}
	
	private void storeDueDate(IndexDocumentBuilder doc, Project project) {
		// Same rule as storeModificationDate: only positive millisecond values are indexed, for
		// both range search and sorting.
		Timestamp lModDate = project.getDueDate();
		if (null != lModDate && lModDate.getTime() > 0) {
			doc.putSearchInformationNumericLong("db_dueDate", lModDate.getTime());
			doc.putSortingInformationDateTimeLong("db_dueDate", lModDate.getTime());
		}
	}

	private void storeCreationDate(IndexDocumentBuilder doc, Project project) {
		Timestamp lModDate = project.getCreatedDate();
		// Same rule as storeModificationDate: only positive millisecond values are indexed, for
		// both range search and sorting.
		if (null != lModDate && lModDate.getTime() > 0) {
			doc.putSearchInformationNumericLong("db_createDate", lModDate.getTime());
			doc.putSortingInformationDateTimeLong("db_createDate", lModDate.getTime());
		}
	}

	private void storeCharacteristics(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			// Keyed by object id, so a characteristic reached from several assigned
			// characteristics, such as a shared ancestor, is written only once.
			HashMap<String, Characteristic> lUniqueList = new HashMap<String, Characteristic>();
			Vector<Characteristic> lList = new Vector<Characteristic>();
			ProjectDB lProjectDB = new ProjectDB();
			lProjectDB.loadCharacteristics(ctx, project.getObjectID(), lList, false);
			CharacteristicDB lCharDB = new CharacteristicDB();

			for (int i = 0; i < lList.size(); i++) {

				Characteristic lChar = lList.elementAt(i);
				lUniqueList.put(lChar.getObjectID(), lChar);
				// walk up to the root, taking the parent id from the tail of the full path
				while (lChar.getLevel() > 0) {
					int lLen = lChar.getFullPath().length();
					// The parent id is taken as the last lLen / level characters of the full path.
					// For example, a 48-character path at level 3 yields the last 16 characters.
					// The loop ends when a characteristic at level 0 is reached or the parent
					// cannot be loaded.
					String lParentId = lChar.getFullPath().substring(lLen - (lLen / lChar.getLevel()));
					// Ancestors are cached across projects in _Characteristics, and only
					// characteristics that loaded successfully are added there.
					lChar = _Characteristics.get(lParentId);
					if (lChar == null && lCharDB.load(ctx, lParentId, (lChar = new Characteristic())) && lChar.isLoaded()
							&& lChar != null) {
						_Characteristics.put(lParentId, lChar);
					} else if (!lChar.isLoaded()) {
						break;
					}
					lUniqueList.put(lChar.getObjectID(), lChar);
				}
			}
			for (Characteristic lChar : lUniqueList.values()) {
				// Each characteristic's name feeds free-text db_keyword search, and its id goes
				// into db_characteristic_ids.
				doc.putSearchingInformationTokenized("db_keyword", lChar.getName());
				doc.putSearchingInformationTokenized("db_characteristic_ids", lChar.getObjectID());
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlProjectMgr", "storeCharacteristic", "", ex);
			throw ex;
		}
	}

    private void storeDeliverables(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {

        // Only a positive flag is written. Projects without deliverables simply lack the
        // db_has_deliverables field.
        if (projectDocBOMDB.projectHasDeliverables(ctx, project.getObjectID())) {
            doc.putSearchingInformationNonTokenized("db_has_deliverables", "1");
        }

    }

	private void storeProjectRelationship(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			ProjectRelationMgrDB projectRelationMgrDB = new ProjectRelationMgrDB();
			List<Project> childProjects = projectRelationMgrDB.findProjectChildren(ctx, project.getObjectID());
			// For each direct child, both its id and its name go into db_childProjects so either
			// one matches, and the id is also stored alone in db_childProjects_id.
			if (childProjects != null)
				for (Project childProject : childProjects) {
					doc.putSearchingInformationNonTokenized("db_childProjects", childProject.getObjectID());
					doc.putSearchingInformationNonTokenized("db_childProjects", childProject.getName());
                    doc.putSearchingInformationNonTokenized("db_childProjects_id", childProject.getObjectID());
				}
			// A count field is written only as the "0" marker when there are no direct children.
			// No count is written for a non-zero number of children.
			if (childProjects == null || childProjects.size() == 0) {
				doc.putSearchingInformationNonTokenized("db_childProjects_count", "0");
			}
			List<Project> parentProjects = projectRelationMgrDB.findProjectParents(ctx, project.getObjectID());
			if (parentProjects != null)
				for (Project parentProject : parentProjects) {
					doc.putSearchingInformationNonTokenized("db_parentProjects", parentProject.getObjectID());
					doc.putSearchingInformationNonTokenized("db_parentProjects", parentProject.getName());
                    doc.putSearchingInformationNonTokenized("db_parentProjects_id", parentProject.getObjectID());
				}
			if (parentProjects == null || parentProjects.size() == 0) {
				doc.putSearchingInformationNonTokenized("db_parentProjects_count", "0");
			}
			// The true flag asks for children at any depth and the false flag below asks for
			// parents. The left value of each pair also goes into the matching _id field.
			List<Pair<String, String>> allChildProjects = projectRelationMgrDB.findAllRelatedProjects(ctx, project.getObjectID(), true);
			if (allChildProjects != null)
				for (Pair<String, String> childProject : allChildProjects) {
					doc.putSearchingInformationNonTokenized("db_childProjectsAny", childProject.getLeft());
					doc.putSearchingInformationNonTokenized("db_childProjectsAny", childProject.getRight());
                    doc.putSearchingInformationNonTokenized("db_childProjectsAny_id", childProject.getLeft());
				}
			List<Pair<String, String>> allParentProjects = projectRelationMgrDB.findAllRelatedProjects(ctx, project.getObjectID(), false);
			if (allParentProjects != null)
				for (Pair<String, String> parentProject : allParentProjects) {
					doc.putSearchingInformationNonTokenized("db_parentProjectsAny", parentProject.getLeft());
					doc.putSearchingInformationNonTokenized("db_parentProjectsAny", parentProject.getRight());
                    doc.putSearchingInformationNonTokenized("db_parentProjectsAny_id", parentProject.getLeft());
				}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlprojectMgr", "storeProjectRelationship", "", ex);
			throw ex;
		}
	}

	private void storeProjectTemplate(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			ProjectDB projectDB = new ProjectDB();
			String srcProjectID = project.getSrcProjectID();
			if (StringUtils.checkForValue(srcProjectID)) {
				// A cache miss resolves the template through the project's own id. If the template
				// id is found but fails to load, the object id is cleared so the fields below are
				// skipped.
				Project template = _Templates.get(srcProjectID);
				if (template == null) {
					template = new Project();
					String templateID = projectDB.findOriginalTemplate(ctx, project.getObjectID());
					if (templateID != null && !projectDB.load(ctx, templateID, template)) {
						template.setObjectID(null);
					}
				}
				if (StringUtils.checkForValue(template.getObjectID())) {
					doc.putSearchingInformationNonTokenized("db_projTemplate", template.getName());
					doc.putSearchingInformationNonTokenized("db_projTemplate_id", template.getObjectID());
					doc.putSortingInformationString("db_projTemplate_sort", template.getName().toLowerCase());
					doc.putFacetInformationStringPartiallyCaseSensitive("db_projTemplate", template.getName());
				}
				// The result is cached even when no template was found, so later projects with the
				// same source id skip the database lookup.
				_Templates.put(srcProjectID, template);
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlprojectMgr", "storeProjectTemplate", "", ex);
			throw ex;
		}
	}

	protected void storeAttributes(IndexDocumentBuilder doc, BaseObject proj, AppContext ctx) throws Exception {
		try {
			Project project = (Project) proj;
			ProjectAttributeMgrDB lProjectAttributeMgrDB = new ProjectAttributeMgrDB();
			// Only attributes belonging to the project's current category are loaded. Each one is
			// passed on to storeAttributes, one at a time.
			Vector<ProjectAttribute> lList = lProjectAttributeMgrDB.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID());
			if (lList != null) {
				for (int i = 0; i < lList.size(); i++) {
					ProjectAttribute lProjAttr = lList.elementAt(i);
					storeAttributes(doc, lProjAttr, ctx);
				}
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlProjectMgr", "storeAttributes", "", ex);
			throw ex;
		}
	}

	private void storeRolesAssignments(IndexDocumentBuilder doc, Project project, AppContext ctx) throws Exception {
		try {
			ProjectDB lProjectDB = new ProjectDB();
			// Role/user pairs are gathered from both direct user members and group-member
			// assignees, so a single loop writes all the user role fields.
			HashSet<Pair<String, String>> roleUserMembersMap = new HashSet<Pair<String, String>>();

			Vector<ProjectUserMember> projUserMembersList = new Vector<ProjectUserMember>();
			lProjectDB.loadProjectUserMembers(ctx, project.getObjectID(), projUserMembersList, null, false);
			for (ProjectUserMember userMember : projUserMembersList) {
				if (StringUtils.checkForValue(userMember.getRoleID())) {
					roleUserMembersMap.add(new Pair<String, String>(userMember.getRoleID(), userMember.getUserMemberID()));
				}
			}

			Vector<ProjectGroupMember> projGroupMembersList = new Vector<ProjectGroupMember>();
			lProjectDB.loadProjectGroupMembers(ctx, project.getObjectID(), projGroupMembersList, null, false);
			for (ProjectGroupMember groupMember : projGroupMembersList) {
				if (StringUtils.checkForValue(groupMember.getRoleID())) {
					String groupName = getCacheGroupName(ctx, groupMember.getGroupMemberID());

					// The field name embeds the role id. For example, role id 5 gives
					// "db_role5Group" for the group name and "db_role5" for the facet. Users in
					// that role use "db_role5" for both search and facet.
					String fieldName = String.format("db_role%sGroup", groupMember.getRoleID());
					doc.putSearchingInformationNonTokenized(fieldName, groupName);
					doc.putFacetInformationUserOrGroup_Group("db_role" + groupMember.getRoleID(), groupMember.getGroupMemberID());

					if (StringUtils.checkForValue(groupMember.getAssigneeID())) {
						// A group membership with an assignee also counts that assignee as holding
						// the role.
						roleUserMembersMap.add(new Pair<String, String>(groupMember.getRoleID(), groupMember.getAssigneeID()));
					}
				}
			}

			for (Pair<String, String> userRoleMember : roleUserMembersMap) {
				String fullName = getCacheUserFullName(ctx, userRoleMember.getRight());
				String fieldName = String.format("db_role%s", userRoleMember.getLeft());
				doc.putSearchingInformationTokenized(fieldName, fullName);
				doc.putFacetInformationUserOrGroup_User("db_role" + userRoleMember.getLeft(), userRoleMember.getRight());
			}
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "IndexCrawlprojectMgr", "storeProjectRolesAssignments", "", ex);
			throw ex;
		}
	}

	private void storeAttributeCategoryName(IndexDocumentBuilder doc, Project project, AppContext ctx) {
		String categoryID = project.getCategoryID();
		// The category id is written as-is for both exact search and the facet; no category name
		// is looked up here.
		if (StringUtils.checkForValue(categoryID)) {
			doc.putSearchingInformationNonTokenized("db_attrcategory", categoryID);
			doc.putFacetInformationString("db_attrcategory", categoryID);
		}
	}

	private String getCacheUserFullName(AppContext ctx, String id) throws Exception {
		// Reads the cache first and falls back to getUser, caching only non-null names.
		String fullName = _UserNames.get(id);
		if (fullName == null) {
			fullName = getUser(id, ctx);
			if (fullName != null) {
				_UserNames.put(id, fullName);
			}
		}

		return fullName;
	}

	private String getCacheGroupName(AppContext ctx, String id) throws Exception {
		// Reads the cache first and falls back to getGroup, caching only non-null names.
		String groupName = _GroupNames.get(id);
		if (groupName == null) {
			groupName = getGroup(id, ctx);
			if (groupName != null) {
				_GroupNames.put(id, groupName);
			}
		}
		return groupName;
	}

	@Override
	protected void clearCaches() {
		_UserNames.clear();
		_GroupNames.clear();
		_LocationNames.clear();
		_CompanyNames.clear();
		_CompanyShortNames.clear();
		_Characteristics.clear();
		_Templates.clear();

		clearAttributeTypeCache();
	}
}
