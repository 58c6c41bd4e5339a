/*
 * Saves project group members and announces them as invitations. An insert stores the member under
 * a new site ID, an update writes the source, and a removal does nothing. onChanged splits the
 * members in two. Those without both a role ID and a group ID in ID format become plain invited
 * groups. The rest become group-in-role views, which need both role and group mapped, with an
 * optional assignee. Both sets are then sent in one event.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedByImportEvent;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.impl.ProjectGroupMemberSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupMemberDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ProjectGroupMemberDBSaver extends ProjectGroupMemberSaver {

	@Inject
	private AppContext ctx;
	@Inject
	private EventBusBean eventBus;
	@Inject
	private Operator operator;
	@Inject
	private ProjectGroupMemberDB groupMemberDb;

	public void onInsert(ProjectGroupMember data) throws Exception {
		String id = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());
		groupMemberDb.insert(ctx, id, data);
	}

	public void onRemove(ProjectGroupMember existing) throws Exception {
	}

	public void onUpdate(ProjectGroupMember source, ProjectGroupMember existing) throws Exception {
		groupMemberDb.update(ctx, source);

	}

	protected void onChanged(String projectID, List<ProjectGroupMember> groupMembers) {
		// Members without both IDs in ID format are invited as plain groups, by their group member
		// ID.
		List<String> groupIDToInvite = groupMembers.stream()
				.filter(mbr -> !isGroupProjectMemberWithRole(mbr))
				.map(ProjectGroupMember::getGroupMemberID)
				.collect(Collectors.toList());
		
		// Each ID is resolved as a group first and then as a role; IDs that resolve to neither are
		// dropped by the null filter.
		List<Group> groups = groupIDToInvite.stream().map(grp -> {
            ImportData<Group> group = importer
            		.tryGetTargetObject(EntityTypes.group, grp)
            		.orElse(importer.tryGetTargetObject(EntityTypes.role, grp).orElse(null));
            return group != null ? group.getData() : null;
        }).filter(Objects::nonNull).collect(Collectors.toList());

        List<ProjectGroupMemberView> groupMemberViews = groupMembers.stream()
        		.filter(this::isGroupProjectMemberWithRole)
        		.map(member -> {
					Group role = importer
							.tryGetTargetObject(EntityTypes.role, member.getRoleID())
							.map(ImportData::getData)
							.orElse(null);
					Group group = importer
							.tryGetTargetObject(EntityTypes.group, member.getGroupMemberID())
							.map(ImportData::getData)
							.orElse(null);
					// The assignee is loaded only when its ID is present and in ID format;
					// otherwise the view gets no assignee.
					User assignee = Optional.ofNullable(member.getAssigneeID())
                                        .filter(IdGenerator::isIDFormat)
                                        .flatMap(id -> importer.loadTargetObject(EntityTypes.user, id))
                                        .orElse(null);
					// A member whose role or group has no mapped target yields null and is
					// filtered out.
					if (role != null && group != null) {
						ProjectGroupMemberView groupMemberView = new ProjectGroupMemberView();
						groupMemberView.setProjectGroupMember(member);
						groupMemberView.setRoleGroup(role);
						groupMemberView.setGroup(group);
						if (assignee != null) {
							groupMemberView.setAssigneeUser(assignee);
						}
						return groupMemberView;
					}
					return null;
        		})
        		.filter(Objects::nonNull).collect(Collectors.toList());

        // The event is submitted even when both lists are empty. The group-in-role list is set on
        // it only when it has entries.
        ProjectMemberInvitedByImportEvent event = new ProjectMemberInvitedByImportEvent(ctx, operator, projectID);
        event.setInvitedGroups(groups);
        if (!groupMemberViews.isEmpty()) {
        	event.setInvitedGroupsInRoles(groupMemberViews);
        }
        eventBus.submitEvent(event);
    }
	
	/**
	 * True only when both the role ID and the group member ID are in ID format.
	 */
	private boolean isGroupProjectMemberWithRole(ProjectGroupMember mbr) {
		return IdGenerator.isIDFormat(mbr.getRoleID()) && IdGenerator.isIDFormat(mbr.getGroupMemberID());
	}
}
