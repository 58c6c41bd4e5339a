/*
 * Saves a project's or template's project-creation role setups by comparing the setups on the
 * incoming data with those on the existing record through the injected diff handler. Before the
 * comparison, each role reached through the incoming project's group members that has no setup yet
 * gets a new setup. All incoming setups are then reset so they are written as new records under
 * the incoming project's ID.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.diff.ProjectCreationRolesSetupDiff;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class ProjectCreationRolesSetupSaver extends GenericDiffSaver<ProjectCreationRolesSetup> {

    @Inject
    private ProjectCreationRolesSetupDiff diffhandler;

    @Inject
    private DependencyImporter importer;

    /**
     * Returns false without calling the diff when both lists are empty after defaults are added;
     * otherwise returns the diff handler's result.
     */
    public <T extends Project> boolean saveProjectCreationRolesSetup(T data, T existing) {
        // compares the role setups of the new data with the existing ones
        List<ProjectCreationRolesSetup> newValues = getValues(data);
        List<ProjectCreationRolesSetup> oldValues = getValues(existing);

        // Defaults are added before the emptiness check, so a project with group members but no
        // setups still produces setups to save.
        newValues = handleDefaultValues(newValues, data);

        if (newValues.isEmpty() && oldValues.isEmpty()) {
            return false;
        }

        for (ProjectCreationRolesSetup setup : newValues) {
            setup.setObjectID(null);
            setup.setLoaded(true);
            setup.setModified(true);
            setup.setProjectID(data.getObjectID());
        }

        return diffhandler.diff(newValues, oldValues, this);        
    }

    /**
     *  Adds missing roles to CreateProjectRolesSetup if no setup exist for those roles.
     */
    private <T extends Project> List<ProjectCreationRolesSetup> handleDefaultValues(List<ProjectCreationRolesSetup> newValues, T data) {
        // Adding each new role ID to this set keeps one setup per role; members A and B that both
        // resolve to role R, which has no setup, yield exactly one new setup for R.
        Set<String> rolesWithSetup = newValues.stream().map(ProjectCreationRolesSetup::getRoleID).collect(Collectors.toCollection(HashSet::new));
        // An empty input is swapped for a new ArrayList because the empty list from getValues
        // cannot take additions; a non-empty input is extended in place.
        List<ProjectCreationRolesSetup> setups = newValues.isEmpty() ? new ArrayList<>() : newValues; //might be immutable

        if (data == null || data.getGroupMemberList() == null) {
            return setups;
        }

        for (ProjectGroupMember member : data.getGroupMemberList()) {

            // A member whose group member ID has no mapped target role is skipped.
            Group role = importer.tryGetTargetObject(EntityTypes.role, member.getGroupMemberID())
                                 .map(ImportData::getData).orElse(null);

            if(role != null && !rolesWithSetup.contains(role.getObjectID())){
                ProjectCreationRolesSetup newSetup = new ProjectCreationRolesSetup();
                newSetup.setProjectID(data.getObjectID());
                newSetup.setRoleIDUnchecked(role.getObjectID()); // don't want to create another db fetch so we bypass the check.
                setups.add(newSetup);
                rolesWithSetup.add(role.getObjectID());
            }
        }

        return setups;
    }

    /**
     * Returns an empty list for null data; otherwise isTemplate decides whether the setups are
     * read from the resolved template or the resolved project.
     */
    protected <T extends Project> List<ProjectCreationRolesSetup> getValues(T data) {
        if (data == null) {
            return Collections.emptyList();
        }

        // templates and projects are resolved through their own entity type
        return data.isTemplate() ?
                EntityTypes.template.safeCastResolved(data).getProjectCreationRoleSetup():
                EntityTypes.project.safeCastResolved(data).getProjectCreationRoleSetup();
    }
}
