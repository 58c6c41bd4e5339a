package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoSalesPersonChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectPriority;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

/**
 * Listener that persists the changes in the project to the DB.
 */
@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {

	/**
	 * Every handler below builds one history text and hands it to executeWithinTransaction, which
	 * runs under bean-managed transactions. Each call writes its own record, so one event can
	 * produce several records.
	 */
	@Override
	public void onProjectStatusChangedEvent(ProjectStatusChangedEvent event) {
		// A direct status change, marked as not imported.
		onProjectStatusChangedEvent(event, false);
	}

	@Override
	public void onProjectStatusChangedByImportEvent(ProjectStatusChangedByImportEvent event) {
		onProjectStatusChangedEvent(event, true);
	}

	/**
	 * Shared by the direct and import variants. The new status is loaded by ID only to show its
	 * name. The raw ID is kept separately in extraInfo.
	 */
	private void onProjectStatusChangedEvent(final DuoProjectStatusChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			CustomProjectStatus status = new CustomProjectStatus();
			new ProjectStatusesDB().load(ctx, event.getNewStatusID(), status);
			// Import changes put "On Import<br/>" before the text, so the marker appears on its
			// own line above the new status.
			ProjectHistory history = getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
					.append(byImport ? "On Import<br/>" : "").append("New status: ").append(status.getStatusName()));
			// Stores the status ID alongside the readable text, so the record still points to the
			// status if its name changes.
			history.setExtraInfo(event.getNewStatusID());
			return history;
		});
	}

	@Override
	public void onInitialProjectStatusEvent(InitialProjectStatusEvent event) {
		// Resolves to the one-argument overload above. An initial status is therefore recorded
		// exactly like any other status change.
		onProjectStatusChangedEvent(event);
	}

	@Override
	public void onInitialProjectStatusByImportEvent(InitialProjectStatusByImportEvent event) {
		// The initial status set by an import goes through the import path, which adds the "On
		// Import" prefix.
		onProjectStatusChangedByImportEvent(event);
	}

	/**
	 * Each non-empty kind of removal gets its own transaction and record: users, groups, and then
	 * one record per user-in-role and per group-in-role entry. Null role entries are skipped. Null
	 * entries in the plain user and group lists are not checked.
	 */
	@Override
	public void onProjectMemberRemovedEvent(final ProjectMemberRemovedEvent event) {
		if (CollectionUtils.checkForValue(event.getRemovedUsers())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				// Only the project name is taken from this load.
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following User(s) have been removed from the Project ").append(project.getName())
						.append(": ");

				for (final User user : event.getRemovedUsers()) {
					hsb.append(user.getName()).append("; ");
				}

				// Strips the "; " after the last name, so "...: A; B; " becomes "...: A; B". This
				// relies on the guard above having let through at least one entry. With nothing
				// appended, the cut would remove the ": " instead.
				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		if (CollectionUtils.checkForValue(event.getRemovedGroups())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following Groups/Roles have been removed from the Project ").append(project.getName())
						.append(": ");

				for (final Group group : event.getRemovedGroups()) {
					hsb.append(group.getName()).append("; ");
				}

				// Same trailing "; " trim as for users.
				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		if (CollectionUtils.checkForValue(event.getRemovedUsersInRoles())) {
			// One record per assignment rather than one combined list, so each role removal can be
			// read on its own.
			for (final ProjectUserMemberView userInRole : event.getRemovedUsersInRoles()) {
				if (null != userInRole) {
					// The lambda captures the current loop entry, so each transaction describes
					// its own user and role.
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						hsb.append("User \"").append(userInRole.getUserView().getUser().getName())
								.append("\" has been removed from Role \"")
								.append(userInRole.getRoleGroup().getName()).append("\" in Project \"")
								.append(project.getName()).append("\"");
						return getHistoryRecord(event, hsb);
					});
				}
			}
		}

		if (CollectionUtils.checkForValue(event.getRemovedGroupsInRoles())) {
			for (final ProjectGroupMemberView groupInRole : event.getRemovedGroupsInRoles()) {
				if (null != groupInRole) {
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						hsb.append("Group \"").append(groupInRole.getGroup().getName())
								.append("\" has been removed from Role \"")
								.append(groupInRole.getRoleGroup().getName()).append("\" in Project \"")
								.append(project.getName()).append("\"");
						return getHistoryRecord(event, hsb);
					});
				}
			}
		}
	}

	@Override
	public void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent event) {
		onProjectMemberInvitedEvent(event, false);
	}

	@Override
	public void onProjectMemberInvitedByImportEvent(ProjectMemberInvitedByImportEvent event) {
		onProjectMemberInvitedEvent(event, true);
	}

	/**
	 * Shared by the direct and import invitation events. Only the group texts say that the
	 * invitation came from an import.
	 */
	private void onProjectMemberInvitedEvent(final DuoProjectMemberInvitedEvent event, final boolean byImport) {
		if (CollectionUtils.checkForValue(event.getInvitedUsers())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following User(s) have been invited to the Project ").append(project.getName())
						.append(": ");

				for (final User user : event.getInvitedUsers()) {
					hsb.append(user.getName()).append("; ");
				}

				// Strips the trailing "; ". This relies on the non-empty guard above.
				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		if (CollectionUtils.checkForValue(event.getInvitedGroups())) {
			this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
				final Project project = new Project();
				new ProjectDB().load(ctx, event.getProjectId(), project);
				final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("Following Groups/Roles have been invited to the Project ").append(project.getName())
						.append(byImport ? " by import: " : ": ");

				for (final Group group : event.getInvitedGroups()) {
					hsb.append(group.getName()).append("; ");
				}

				// Same trailing "; " trim. The import marker is placed before the names, so the
				// trim never touches it.
				hsb.setLength(hsb.length() - 2);
				return getHistoryRecord(event, hsb);
			});
		}

		if (CollectionUtils.checkForValue(event.getInvitedUsersInRoles())) {
			for (final ProjectUserMemberView userInRole : event.getInvitedUsersInRoles()) {
				if (null != userInRole) {
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
								.append("Following User has been invited to the Project ").append(project.getName())
								.append(": ").append(userInRole.getUserView().getUser().getName())
								.append(" was assigned to ").append(userInRole.getRoleGroup().getName())
								.append(" Role.");
						return getHistoryRecord(event, hsb);
					});
				}
			}
		}

		if (CollectionUtils.checkForValue(event.getInvitedGroupsInRoles())) {
			for (final ProjectGroupMemberView groupInRole : event.getInvitedGroupsInRoles()) {
				if (null != groupInRole) {
					this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
						final HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
						final Project project = new Project();
						new ProjectDB().load(ctx, event.getProjectId(), project);
						hsb.append("Following Group has been invited to the Project ").append(project.getName())
								.append(byImport ? " by Import : " : ": ");
						hsb.append(groupInRole.getGroup().getName()).append(" was assigned to ")
								.append(groupInRole.getRoleGroup().getName()).append(" Role.");
						// The representative sentence is added only when the group assignment
						// names an assignee user.
						if (null != groupInRole.getAssigneeUser()) {
							hsb.append(
									" User " + groupInRole.getAssigneeUser().getName() + " was chosen as the Group " +
											"representative for this Group Role Assignment.");
						}

						return getHistoryRecord(event, hsb);
					});
				}
			}
		}
	}

	@Override
	public void onFolderAddedEvent(final FolderAddedEvent event) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Folder \"")
				.append(event.getFolder().getName()).append("\" was added to the Project.")));
	}

	@Override
	public void onFolderChangedEvent(final FolderChangedEvent event) {
		// The old and new folder are compared field by field. Only the name and the push-through
		// configuration produce text, and each part is added only when it differs.
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			Folder newFolder = event.getNewFolder();
			Folder oldFolder = event.getOldFolder();
			// Objects.equals accepts null names on either side.
			if (!Objects.equals(newFolder.getName(), oldFolder.getName())) {
				hsb.append("The name of folder \"").append(oldFolder.getName())
						.append("\" was changed to \"").append(newFolder.getName()).append("\".<br/>");
			}

			if (!Objects.equals(newFolder.getLanConfig(), oldFolder.getLanConfig())) {
				// A non-empty new configuration ID is loaded to show its name. An empty or missing
				// one is reported as a removal.
				if (StringUtils.checkForValue(newFolder.getLanConfig())) {
					PushThroughconfig config = new PushThroughconfig();
					(new PushThroughconfigDB()).load(ctx, newFolder.getLanConfig(), config);
					hsb.append("The push through configuration of \"").append(newFolder.getName())
							.append("\" was set to \"").append(config.getName()).append("\".");
				} else {
					hsb.append("The push through configuration of \"").append(newFolder.getName()).append("\" was removed.");
				}

			}

			// Written even when neither compared field changed.
			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onFolderDeletedEvent(final FolderDeletedEvent event) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Folder \"")
				.append(event.getFolder().getName()).append("\" was removed from the Project.")));
	}

	@Override
	public void onProjectManagerChangedEvent(ProjectManagerChangedEvent event) {
		onProjectManagerChangedEvent(event, false);
	}

	@Override
	public void onProjectManagerChangedByImportEvent(ProjectManagerChangedByImportEvent event) {
		onProjectManagerChangedEvent(event, true);
	}

	/**
	 * A null new group means the manager is a single user. Otherwise the group's isRole flag
	 * decides whether it is labelled "Role" or "Group".
	 */
	private void onProjectManagerChangedEvent(final DuoProjectManagerChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder sb = new HistoryStringBuilder(dateFormat).append("The project manager was changed to ");
			if (event.getNewPMGroup() == null) {
				sb.append("User \"").append(event.getNewPMUser().getDisplayNameAndUserId()).append("\"");
			} else {
				if (event.getNewPMGroup().isRole()) {
					sb.append("Role \"");
				} else {
					sb.append("Group \"");
				}

				sb.append(event.getNewPMGroup().getName()).append("\"");
			}

			// The import marker goes at the end, after the closing quote of the name.
			if (byImport) {
				sb.append(" by import");
			}

			return getHistoryRecord(event, sb);
		});
	}

	@Override
	public void onSalesPersonChangedEvent(SalesPersonChangedEvent event) {
		onSalesPersonChangedEvent(event, false);
	}

	@Override
	public void onSalesPersonChangedByImportEvent(SalesPersonChangedByImportEvent event) {
		onSalesPersonChangedEvent(event, true);
	}

	private void onSalesPersonChangedEvent(final DuoSalesPersonChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			// The salesperson is read from the new project state, and the project name shown is
			// the new one.
			String newSalesPersonID = event.getNewProject().getSalespersonID();
			hsb.append("Project ").append("\"").append(event.getNewProject().getName()).append("\" ");
			// Any value that is not in ID format, including null or empty, is recorded as a
			// removal. The user is loaded only for a valid ID.
			if (IdGenerator.isIDFormat(newSalesPersonID)) {
				User user = new User();
				new UserDB().load(ctx, newSalesPersonID, user);
				hsb.append("Salesperson changed to ").append("\"").append(user.getDisplayNameAndUserId()).append("\"");
			} else {
				hsb.append("Salesperson has been removed");
			}

			if (byImport) {
				hsb.append(" on import");
			}

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent event) {
		onProjectCustomerChangedEvent(event, false);
	}

	@Override
	public void onProjectCustomerChangedByImportEvent(ProjectCustomerChangedByImportEvent event) {
		onProjectCustomerChangedEvent(event, true);
	}

	/**
	 * The project name shown is the one from before the change. The customer and location come
	 * from the new state.
	 */
	private void onProjectCustomerChangedEvent(final DuoProjectCustomerChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			String newCustomerID = event.getNewProject().getCustomerID();
			String newLocationID = event.getNewProject().getLocationID();
			hsb.append("Project ").append("\"").append(event.getOldProject().getName()).append("\" ");
			if (!IdGenerator.isIDFormat(newCustomerID)) {
				hsb.append("Customer has been removed");
			} else {
				hsb.append("Customer changed to ").append("\"");
				Company customer = new Company();
				new CompanyDB().load(ctx, newCustomerID, customer);
				hsb.append(customer.getLegalName());
				// The location is appended only for a valid location ID, giving "Customer changed
				// to "X/Y"". Without one, the text is just "Customer changed to "X"".
				if (IdGenerator.isIDFormat(newLocationID)) {
					Location location = new Location();
					new LocationDB().load(ctx, newLocationID, location);
					hsb.append("/").append(location.getName());
				}

				hsb.append("\"");
			}

			if (byImport) {
				hsb.append(" on import");
			}

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onProjectInformationChangedEvent(ProjectInformationChangedEvent event) {
		onProjectInformationChangedEvent(event, false);
	}

	@Override
	public void onProjectInformationChangedByImportEvent(ProjectInformationChangedByImportEvent event) {
		onProjectInformationChangedEvent(event, true);
	}

	/**
	 * Always starts with a "Project "<new name>": " header. A dash line is added only for each
	 * field that actually changed: name, description or priority.
	 */
	private void onProjectInformationChangedEvent(final DuoProjectInformationChangedEvent event, final boolean byImport) {
		this.executeWithinTransaction((ProjectHistoryManager) (AppContext ctx, String dateFormat) -> {
			HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
			String origName = event.getOldProject().getName();
			String newName = event.getNewProject().getName();
			String origDesc = event.getOldProject().getDescription();
			String newDesc = event.getNewProject().getDescription();
			Optional<ProjectPriority> origWFEnginePriority = event.getOldProject().getProjectPriority();
			Optional<ProjectPriority> newWFEnginePriority = event.getNewProject().getProjectPriority();
			hsb.append(String.format("Project \"%s\": ", newName));
			if (!Objects.equals(origName, newName)) {
				hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Name", origName, newName, false));
			}

			if (!Objects.equals(origDesc, newDesc)) {
				hsb.addNewLineWithDash()
						.append(HistoryUtil.getGenericFieldChangeString("Description", origDesc, newDesc, false));
			}

			// Optional.equals compares the wrapped priorities, so going between empty and set
			// counts as a change.
			if (!Objects.equals(origWFEnginePriority, newWFEnginePriority)) {
				// An empty priority is shown as "Default" on either side of the change.
				String fromWFEnginePriorityHistoryValue = origWFEnginePriority.map(ProjectPriority::readableHistoryValue)
						.orElse("Default");
				String toWFEnginePriorityHistoryValue = newWFEnginePriority.map(ProjectPriority::readableHistoryValue)
						.orElse("Default");
				hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Project Priority",
						fromWFEnginePriorityHistoryValue, toWFEnginePriorityHistoryValue, false));
			}

			// Unlike the other handlers, the import note goes on a new line after the field list.
			if (byImport) {
				hsb.addNewLine().append("On import");
			}

			return getHistoryRecord(event, hsb);
		});
	}

}
