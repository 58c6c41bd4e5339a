/*
 * Imports groups and roles from a migration project into the database and builds an XML report of
 * what each import changed. importItemsImpl handles each item in its own sub-transaction and runs
 * five steps in a fixed order: create or update the group, grant download formats, record
 * project-manager visibility, add members and sync their manager flags, then sync manageable
 * roles. Each step returns an XML fragment and marks the item modified or flagged as it writes. An
 * exception in any step rolls back that group only and writes an error entry, and the loop moves
 * on to the next group.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatDB;
import com.dorviza.webcenter.downloadformats.DownloadGroupPermission;
import com.dorviza.webcenter.downloadformats.DownloadGroupPermissionDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.group.GroupEventFactory;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.MgrGroupVis;
import com.dorviza.webcenter.src.root.MgrGroupVisDB;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRightDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.UserInGroupMgrDB;
import com.dorviza.webcenter.src.root.UserRole;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.xml.GroupXml;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transactions are bean-managed, so commit and rollback come from the SubTransaction calls in
 * importItemsImpl rather than from the container.
 */
@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ImportGroupsBean extends GenericImportBean<ImportGroup>
{
	private static final Logger _logger = LogMgr.getLogger(ImportGroupsBean.class);
	/**
	 * Tag that wraps each group's entry in the report, both for successful imports and for error
	 * entries.
	 */
	private static final String GROUP_MIGRATED = "group_migrated";

	private static final String DOWNLOAD_FORMAT_LIST = "download_format_list";
	private static final String PM_LIST = "PM_with_visibility_list";
	private static final String MANAGEABLE_ROLE_LIST = "manageable_role_list";
    /**
     * addGroupToDatabase checks against this limit before any database write, so an over-long name
     * fails only its own group.
     */
    private static final int MAX_GROUPNAME_LENGTH = 256;

	@EJB
	private EventBusBean eventbus;

	@EJB
	private IndexModifierBean indexModifier;

	@Override
	protected Logger getLogger()
	{
		return _logger;
	}

	@Override
	protected List<ImportGroup> getImportItems(ImportSelfContainedProject selfContainedProject) {
		return selfContainedProject.getGroupRoles();
	}

	@Override
	protected String importItemsImpl(AppContext ctx, Operator operator, MigrationChangeComment comment, List<ImportGroup> items, ImportSelfContainedProject selfContainedProject) throws SQLException, NameConflictException, Exception {
		StringBuilder resultBuffer = new StringBuilder();

        Set<String> recrawableProjectIds = new HashSet<String>();

		// One cache serves all groups in the batch, so a user named in several groups'
		// project-manager lists is looked up through the same cache.
		ImportCache cache = new ImportCache();

		for (ImportGroup importGroup : items) 
		{
            // Every group gets its own sub-transaction on the shared connection, so a failure in
            // one group does not undo groups that were already committed.
            SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());

            try   {
                // Output goes into a per-group buffer that is appended to the result only after
                // commit, so a group that fails midway leaves no partial entry behind.
                StringBuilder groupBuffer = new StringBuilder();

                groupBuffer.append(Xml.getBeginTag(GROUP_MIGRATED));

                // This step must run first: it creates or finds the group and reloads it into
                // importGroup, and the later steps read the group's object id from that reloaded
                // object.
                groupBuffer.append( addGroupToDatabase(ctx, operator, importGroup, selfContainedProject) );
                groupBuffer.append(  addDownloadFormatsToDatabase(ctx, importGroup ));
                groupBuffer.append( addPMWithVisibilityToDatabase(ctx, operator, importGroup, cache) );
                groupBuffer.append( addGroupMembersToDatabase(ctx, operator, importGroup, recrawableProjectIds) );
                groupBuffer.append( addManageableRolesToDatabase(ctx, importGroup));

                // The status text reflects the modify() and setStatus calls made by the five steps
                // above.
                groupBuffer.append(importGroup.getObjectStatus());
                groupBuffer.append(Xml.getEndTag(GROUP_MIGRATED));

                t.commit();
                resultBuffer.append(groupBuffer);
            }
            catch (Exception e) {
				// The error entry carries only the group name and the exception message, tagged
				// with the group_action value error.
				resultBuffer.append(Xml.getBeginTag(GROUP_MIGRATED));
				resultBuffer.append(Xml.getFieldXml("name", importGroup.getGroup().getName()));
				resultBuffer.append(Xml.getFieldXml("error", e.getMessage()));
                resultBuffer.append("<group_action>error</group_action>");
				resultBuffer.append(Xml.getEndTag(GROUP_MIGRATED));

                // A failed rollback is only logged, so the loop still continues with the next
                // group.
                try {
                    t.rollback();
                }
                catch (Exception ex) {
                    _logger.logp(Level.SEVERE, "ImportGroupsXML", "saveToDatabase", ex.getMessage());
                }

            }
            finally {
                t.close();
            }

		}

        // Runs once after all groups are done, refreshing each collected project and its tasks in
        // the search index.
        for(String projectID: recrawableProjectIds) {
            indexModifier.updateProject(ctx, projectID, true, false);
            indexModifier.modifyTaskByProjId(ctx, projectID);
        }


		return resultBuffer.toString();
	}
	
	/**
	 * Only formats marked granted are handled, so an import entry whose format is not granted
	 * leaves any stored permission as it is. Each granted format is created if it is missing, and
	 * then its group permission is created or switched on.
	 */
	private String addDownloadFormatsToDatabase(AppContext ctx, ImportGroup importGroup) throws SQLException, Exception
	{
		String groupID = importGroup.getGroup().getObjectID();
		_logger.info("Group id " + groupID);

		StringBuilder resultXML = new StringBuilder();

		DownloadGroupPermissionDB downloadGroupPermissionDB = new DownloadGroupPermissionDB();

		resultXML.append(Xml.getBeginTag(DOWNLOAD_FORMAT_LIST));
			for (ImportGroupFormatPermission format : importGroup.getDownloadFormatList())
			{
				boolean granted = format.isGranted();
				if (granted)
				{

					// The format is matched by document type and name, so two imports that use the
					// same pair share one format row.
					String formatID = addDownloadFormatToDatabase(ctx, format.getDownloadFormat().getDocTypeID(), format.getDownloadFormat().getName(), format.getDownloadFormat().getShortName());

					resultXML.append(Xml.getBeginTag("download_format"));
					resultXML.append("<name>" + XMLUtils.encodeXml(format.getDownloadFormat().getName()) + "</name>");

					DownloadGroupPermission downloadGroupPermission = downloadGroupPermissionDB.findGroupPermission(ctx, groupID, formatID, true);

					if (downloadGroupPermission != null)
					{
						// Since granted is true on this path, the branch only flips a stored false
						// to true; a permission that is already granted produces no action tag.
						if (downloadGroupPermission.isGranted() != granted)
						{
							downloadGroupPermission.setGranted(granted);
							downloadGroupPermissionDB.update(ctx, downloadGroupPermission);
							resultXML.append("<action>modified</action>");
							importGroup.modify();
						}
					}
					else
					{
						// A new permission gets a site-scoped id from the generator before the
						// insert.
						String id = ctx.getIdGenerator().getNextDownloadGroupPermissionID(ctx.getSiteID());
						downloadGroupPermission = new DownloadGroupPermission();
						downloadGroupPermission.setDownloadID(formatID);
						downloadGroupPermission.setGroupID(groupID);
						downloadGroupPermission.setModified(true);
						downloadGroupPermission.setObjectID(id);
						downloadGroupPermission.setGranted(format.isGranted());

						downloadGroupPermissionDB.insert(ctx, id, downloadGroupPermission);
						resultXML.append("<action>created</action>");
						importGroup.modify();
					}
					resultXML.append(Xml.getEndTag("download_format"));
				}
			}
		resultXML.append(Xml.getEndTag(DOWNLOAD_FORMAT_LIST));

		return resultXML.toString();
	}

	/**
	 * Returns the id of the format that matches docTypeID and formatName. If none exists, it
	 * inserts a new enabled format with caching on, using the given short name, and returns the
	 * new id. The short name of an existing format is not compared or updated.
	 */
	private String addDownloadFormatToDatabase(AppContext ctx, String docTypeID, String formatName, String formatShortName) throws SQLException, Exception
	{	
		String downloadFormatID = "";
		DownloadFormatDB downloadFormatDB = new DownloadFormatDB();
		
		DownloadFormat downloadFormat = downloadFormatDB.findFormat(ctx, docTypeID, formatName, true);
		
		if (downloadFormat == null)
		{
			String id = ctx.getIdGenerator().getNextDownloadFormatID(ctx.getSiteID());

			downloadFormat = new DownloadFormat();
			downloadFormat.setEnabled(true);
			downloadFormat.setCachingEnabled(true);
			downloadFormat.setName(formatName);
			downloadFormat.setShortName(formatShortName);
			downloadFormat.setDocTypeID(docTypeID);

			
			downloadFormatDB.insert(ctx, id, downloadFormat);
			
			downloadFormatID = id;
		}
		else
		{
			downloadFormatID = downloadFormat.getObjectID();
		}

		
		return downloadFormatID;
	}

	private String addPMWithVisibilityToDatabase(AppContext ctx, Operator operator, ImportGroup importGroup, ImportCache cache) throws SQLException, Exception
	{
		// only groups visible to a list of project managers
		if (importGroup.getGroup().getVisType() != 2)
		{
			return "";
		}

		UserDB userDB = new UserDB();
		MgrGroupVisDB mgrGroupVisDB = new MgrGroupVisDB();

		Vector<MgrGroupVis> userList = new Vector<MgrGroupVis>();
		ArrayList<String> userNames = new ArrayList<String>();

		// Current visibility entries are loaded and their user names lowercased into userNames, so
		// the match against the imported list ignores case and collapses duplicates.
		mgrGroupVisDB.loadByGroupID(ctx, importGroup.getGroup().getObjectID(), userList, null);

		if (userList != null)
		{
			for (MgrGroupVis mgrGroupVis : userList)
			{
				String userName = mgrGroupVis.getUserName();

				if (!userNames.contains(userName.toLowerCase()))
				{
					userNames.add(userName.toLowerCase());
				}
			}
		}

		String groupID = importGroup.getGroup().getObjectID();
		_logger.info("Group id " + groupID);

		StringBuilder resultXML = new StringBuilder();

		resultXML.append(Xml.getBeginTag(PM_LIST));
		// A null list yields one entry marked empty_list rather than an empty PM_list element.
		if (importGroup.getPmWithVisibilityList() == null) {
			resultXML.append(Xml.getBeginTag("PM_with_visibility") + "empty_list" + Xml.getEndTag("PM_with_visibility"));
		} else {
			for (UserInGroup userInGroup : importGroup.getPmWithVisibilityList()) {
				String userName = userInGroup.getUserName();

				resultXML.append(Xml.getBeginTag("PM_with_visibility"));
				resultXML.append(Xml.getBeginTag("user") + XMLUtils.encodeXml(userName) + Xml.getEndTag("user"));

				// A user already on the list case-insensitively is reported unchanged and causes
				// no database access.
				if (userNames.contains(userName.toLowerCase()))
				{
					resultXML.append(Xml.getBeginTag("action") + "unchanged" + Xml.getEndTag("action"));
				}
				else
				{
					User user;
					// Users that the cache cannot resolve are reported as user_does_not_exist. The
					// group is not flagged and the import continues.
					if ((user = cache.findUser(ctx, userName)) != null)
					{
						// check if user is PM
						UserRole mgrRole = new UserRole();
						// A user without a project-manager role is reported with an error action,
						// but this does not throw, so the rest of the group still commits.
						boolean isPM = userDB.isProjectManager(ctx, user.getObjectID(), mgrRole);
						if (!isPM)
						{
							resultXML.append(Xml.getBeginTag("action") + "error: user is not PM" + Xml.getEndTag("action"));
						}
						else
						{
							MgrGroupVis mgrGroupVis = new MgrGroupVis();
							mgrGroupVis.setGroupID(importGroup.getGroup().getObjectID());
							mgrGroupVis.setUserID(user.getObjectID());

							MgrGroupVis mgrGroupVisInDB = mgrGroupVisDB.findMgrGroupVisRecord(ctx, user.getObjectID(), importGroup.getGroup().getObjectID(), false);

							boolean pmAddedToVisList = false;
							// A stored record marked deleted is revived, and a missing record is
							// inserted. Only these two cases raise the visibility-added event; a
							// live record found here changes nothing in the database.
							if (mgrGroupVisInDB != null) {
								if (mgrGroupVisInDB.isDeleted()) {
									mgrGroupVisInDB.setDeleted(false);
									mgrGroupVisDB.update(ctx, mgrGroupVisInDB);
									importGroup.modify();
									pmAddedToVisList = true;
								}
							}
							else {
								String id = ctx.getIdGenerator().getNextGroupID(ctx.getSiteID());
								mgrGroupVisDB.insert(ctx, id, mgrGroupVis);
								importGroup.modify();
								pmAddedToVisList = true;
							}

							if(pmAddedToVisList) {
								eventbus.submitEvent(GroupEventFactory.createGroupVisibilityPMAddedEvent(ctx, operator, importGroup.getGroup(), user));
                            }

							resultXML.append(Xml.getBeginTag("action") + "added" + Xml.getEndTag("action"));
						}
					}
					else
					{
						resultXML.append(Xml.getBeginTag("action") + "user_does_not_exist" + Xml.getEndTag("action"));
					}
				}
				resultXML.append(Xml.getEndTag("PM_with_visibility"));
			}
		}
		resultXML.append(Xml.getEndTag(PM_LIST));

		return resultXML.toString();
	}

	private String addGroupMembersToDatabase(AppContext ctx, Operator operator, ImportGroup importGroup, Set<String> recrawableProjectIds) throws SQLException, Exception {
		StringBuilder resultXML = new StringBuilder();

		UserInGroupDB userInGroupDB = new UserInGroupDB();
		UserDB userDB = new UserDB();

		Vector<UserInGroup> usersInGroup = new Vector<UserInGroup>();
		ArrayList<String> userNames = new ArrayList<String>();

		// Existing members are loaded and their names lowercased, so an imported name that differs
		// only in case counts as already present.
		userInGroupDB.loadByGroupID(ctx, importGroup.getGroup().getObjectID(), usersInGroup, null, false);

		for (UserInGroup userInGroup : usersInGroup)
		{
			userNames.add(userInGroup.getUserName().toLowerCase());
		}

		boolean membersInvited = false;

		resultXML.append("<user_list>");
		if (importGroup.getUserList() != null) {
			UserInGroupMgrDB uigMgrDB = new UserInGroupMgrDB();

			List<User> usersToBeAddedToGroup = new ArrayList<>();

			for (UserInGroup uig : importGroup.getUserList()) {
				String userName = uig.getUserName();
				// Only names that are not yet members are resolved. An unknown name adds a warning
				// entry and sets the warning flag but does not abort the group.
				if (!userNames.contains(userName.toLowerCase())) {
					User user = new User();
					if (userDB.findUserByUserName(ctx, userName, user)) {
						resultXML.append("<user><name>" + XMLUtils.encodeXml(userName) + "</name>");

						resultXML.append("<action>user_added</action>");

						resultXML.append("</user>");
						importGroup.modify();

						usersToBeAddedToGroup.add(user);
					} else {
						resultXML.append("<user><name>" + XMLUtils.encodeXml(userName) + "</name>");
						resultXML.append("<action>cannot be found in the database</action>");
						resultXML.append("<warning>User (" + XMLUtils.encodeXml(userName) + ") cannot be found in the system</warning>");
						resultXML.append("</user>");
						importGroup.setWarningFlagged(true);
					}
				}
			}

			// All new members are added in one call using their ids. Member-added events fire for
			// every collected user only when that call returns true.
			membersInvited = uigMgrDB.addUsersToGroup(ctx, new ArrayList<>(BaseObject.getIDsSet(usersToBeAddedToGroup)), importGroup.getGroup().getObjectID());

			if (membersInvited) {
				usersToBeAddedToGroup.forEach(addedUser -> eventbus.submitEvent(new GroupUserMemberAdded(ctx, operator, addedUser, importGroup.getGroup())));
			}

			// sync the group manager flag of each listed member with the imported value
			for (UserInGroup userInGroup : importGroup.getUserList()) {
				// Each listed member is looked up by user name and group name and then loaded by
				// the id found. isLoaded skips names with no membership row, such as unknown
				// users. Example: imported manager true with stored false leads to an update, a
				// modify, and a manager-changed event.
				UserInGroup userInGroupInDB = new UserInGroup();
				uigMgrDB.findUserInGroup(ctx, userInGroup.getUserName(), importGroup.getGroup().getName(), userInGroupInDB);
				uigMgrDB.load(ctx, userInGroupInDB.getObjectID(), userInGroupInDB);

				if (userInGroupInDB.isLoaded() && userInGroup.getIsGroupManager() != userInGroupInDB.getIsGroupManager())
				{
					userInGroupInDB.setIsGroupManager(userInGroup.getIsGroupManager());
					uigMgrDB.update(ctx, userInGroupInDB);
					importGroup.modify();

					eventbus.submitEvent(GroupEventFactory
							.createGroupManagerChangedEvent(ctx, operator, importGroup.getGroup(), userInGroup.getUser(), userInGroup.getIsGroupManager()));
				}
			}
		}
		resultXML.append("</user_list>");

		return resultXML.toString();
	}

	/**
	 * Makes the group's stored role-assign rights match the imported list of manageable roles.
	 * Example: stored rights to roles A and B with imported roles B and C inserts C, marks A
	 * deleted and leaves B alone.
	 */
	private String addManageableRolesToDatabase(AppContext ctx, ImportGroup importGroup) throws SQLException, Exception {
		GroupDB groupDB = new GroupDB();
		RoleToRoleAssignRightDB roleToRoleAssignRightDB = new RoleToRoleAssignRightDB();

		String groupID = importGroup.getGroup().getObjectID();

		// The old rights are read once before any insert, so rights inserted in the loop below are
		// never among the candidates for deletion.
		List<RoleToRoleAssignRight> oldRoleAssignRights = roleToRoleAssignRightDB.getAssignRightsFor(ctx, groupID, null);
		List<RoleToRoleAssignRight> newRoleAssignRights = new ArrayList<>();

		_logger.info("Group id " + groupID);

		StringBuilder resultXML = new StringBuilder();

		List<ImportGroup> manageableRoles = importGroup.getManageableRoles();

		resultXML.append(Xml.getBeginTag(MANAGEABLE_ROLE_LIST));

		for (ImportGroup manageableRoleImport : manageableRoles) {
			Group manageableRole = manageableRoleImport.getGroup();
			String roleName = manageableRole.getName();

			// Find the role in the target system.
			Group groupInDB = new Group();
			// Roles are resolved by name in the target system. A name that is not found gives a
			// warning entry and is left out of newRoleAssignRights.
			if (groupDB.findRoleByName(ctx, roleName, groupInDB)) {
				String roleID = groupInDB.getObjectID();
				RoleToRoleAssignRight newRoleAssignRight = new RoleToRoleAssignRight(groupID, roleID);
				newRoleAssignRights.add(newRoleAssignRight);

				// contains relies on RoleToRoleAssignRight equality, so a right already stored for
				// this group and role is not inserted a second time.
				if (!oldRoleAssignRights.contains(newRoleAssignRight)) {
					roleToRoleAssignRightDB.insert(ctx, ctx.getIdGenerator().getNextRoleToRoleAssignRightIndex(ctx.getSiteID()), newRoleAssignRight);
				}

				resultXML.append("<name>" + XMLUtils.encodeXml(roleName) + "</name>");
			} else {
				resultXML.append(generateImportWarningMessage("Role \"" + importGroup.getGroup().getName()
						+ "\" can manage role \"" + roleName + "\", but this role does not exist in the system. It is adviced to re-run the import."));
			}
		}

		// Any stored right that the import no longer lists is marked deleted, including rights to
		// roles whose names could not be resolved above.
		for (RoleToRoleAssignRight right: oldRoleAssignRights) {
			if (!newRoleAssignRights.contains(right)) {
				roleToRoleAssignRightDB.markAsDeleted(ctx, right.getObjectID());
			}
		}

		resultXML.append(Xml.getEndTag(MANAGEABLE_ROLE_LIST));
		return resultXML.toString();
	}


	/**
	 * Finds the group or role by name and then inserts it, updates it, or leaves it unchanged. It
	 * also sets the target id of any matching export mapping and reloads the stored group into
	 * importGroup.
	 */
	private String addGroupToDatabase(AppContext ctx, Operator operator, ImportGroup importGroup, ImportSelfContainedProject selfContainedProjects) throws SQLException, Exception {
		StringBuilder resultXML = new StringBuilder();

		// add the group to the database
		if (importGroup.getGroup().getName().length() > MAX_GROUPNAME_LENGTH) {
			throw new Exception("Name too long. Maximum length is "+MAX_GROUPNAME_LENGTH+" characters");
		}

		ExportDependencyMapping groupRoleMappingObj = null;
		if (selfContainedProjects != null) {
			// The export mapping is looked up by name under the ROLE_GROUP type and only when a
			// self-contained project is given. Its target id is set below so that it points at
			// this system's id for the group.
			groupRoleMappingObj = selfContainedProjects.getExportDependencyObjectByNameAndType(ExternalReferenceTypeEnum.ROLE_GROUP, importGroup.getGroup().getName());
		}

		boolean importGroupIsRole = importGroup.getGroup().isRole();

		GroupDB groupDB = new GroupDB();
		Group groupInDB = new Group();
		String groupID = "";

		// Groups and roles use separate finders, so a group and a role with the same name are
		// treated as different objects.
		if (importGroupIsRole == false && groupDB.findGroupByName(ctx, importGroup.getGroup().getName(), groupInDB)) {
			groupID = groupInDB.getObjectID();
		}
		else if (importGroupIsRole == true && groupDB.findRoleByName(ctx, importGroup.getGroup().getName(), groupInDB))
		{
			groupID = groupInDB.getObjectID();
		}

		// groupID stays empty when neither finder matched. In that case it fails the id-format
		// check and a new group is inserted with a freshly generated id.
		if (!IdGenerator.isIDFormat(groupID)) { // new

			groupID = ctx.getIdGenerator().getNextGroupID(ctx.getSiteID());
			Group group = importGroup.getGroup();
			groupDB.insert(ctx, groupID, group);

 			eventbus.submitEvent(GroupEventFactory.createGroupCreatedEvent(ctx, operator, group));
			importGroup.setStatus(ImportObject.STATUS_CREATED);
		}
		else if (!groupInDB.compareBaseProperties(importGroup.getGroup())) {
			// The imported group takes the stored id before the update so that the existing row is
			// overwritten instead of a new one being created.
			importGroup.getGroup().setObjectID(groupInDB.getObjectID());
			groupDB.update(ctx, importGroup.getGroup());
			importGroup.modify();

			// The visibility-changed event fires only when visType differs. Other differences in
			// the base properties update the row without this event.
			if(groupInDB.getVisType() != importGroup.getGroup().getVisType()) {
				eventbus.submitEvent(GroupEventFactory.createGroupVisibilityChangedEvent(ctx, operator, groupInDB, importGroup.getGroup()));
			}

			resultXML.append("<group_action_details>the visibility of this group has been modified</group_action_details>");
		}
		else {
			// Matching base properties mean no write, and the group is reported unchanged.
			importGroup.setStatus(ImportObject.STATUS_UNCHANGED);
		}

		if(groupRoleMappingObj != null) {
			groupRoleMappingObj.setTargetID(groupID);
		}

		// The reload replaces the imported field values with the stored ones, so the XML and the
		// later steps see the database state, including the object id.
		groupDB.load(ctx, groupID, importGroup.getGroup());
		GroupXml groupXml = new GroupXml();
		resultXML.append(groupXml.getInXml(importGroup.getGroup()));

		return resultXML.toString();
	}
	
}
