/*
 * Loads and saves roles, which are Group objects stored under the ROLE entity type of the
 * in-memory model. Saving a role by insert or by update first stores the group through
 * InMemorySaver. It then calls onObjectIDChange with the source reference and the saved object's
 * ID, and finally hands the role's role-to-role assign rights to RoleToRoleAssignRightSaver.
 * Managed roles are read only from a resolved group.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.data.ResolvedGroup;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IRoleLoader;
import com.dorviza.webcenter.graph.saver.IRoleSaver;
import com.dorviza.webcenter.graph.saver.impl.RoleToRoleAssignRightSaver;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class InMemoryRoleLoader extends InMemorySaver<Group> implements IRoleLoader, IRoleSaver {

    @Inject
    private RoleToRoleAssignRightSaver assignRightSaver;

    @Override
    protected EntityType getType() {
        return EntityType.ROLE;
    }

    @Override
    public Collection<RoleToRoleAssignRight> loadManagedRoles(Group role) {
        return loadManagedRoles(role, datamodel.getGraph());
    }

    /**
     * The assign rights the resolved role carries whose assignee role is in the graph.
     */
    private Collection<RoleToRoleAssignRight> loadManagedRoles(Group role, EntityGraph graph) {
        // A group that is not a ResolvedGroup, or that has a null assign rights list, yields an
        // empty list rather than null.
        if (!(role instanceof ResolvedGroup) || ((ResolvedGroup) role).getAssignRights() == null) {
            return Collections.emptyList();
        }
        return ((ResolvedGroup) role).getAssignRights().stream()
                .filter(right -> graph.getNode(EntityType.ROLE, right.getAssigneeRoleId()).isPresent())
                .collect(Collectors.toList());
    }

    @Override
    protected void copy(Group source, Group target) {
        target.copy(source);
    }

    @Override
    public Group insert(EntityReference sourceReference, Group data) throws Exception {
        Group result = super.insert(data);
        onObjectIDChange(sourceReference, result.getObjectID(), result);
        // An insert has no earlier rights, so null is passed as the previous data.
        assignRightSaver.saveRights(data, null);
        return result;
    }

    @Override
    public Group update(EntityReference sourceReference, Group data, ImportData<Group> existing) throws Exception {
        Group result = super.update(data, existing);
        onObjectIDChange(sourceReference, result.getObjectID(), result);
        // A placeholder entry counts as having no previous data, the same as an insert, so the
        // rights saver gets null.
        assignRightSaver.saveRights(data, existing.isPlaceHolder() ? null : existing.getData());
        return result;
    }
}
