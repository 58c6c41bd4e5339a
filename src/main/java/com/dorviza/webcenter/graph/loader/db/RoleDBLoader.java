/*
 * Loads roles, which are held as Group objects, and the roles a given role may assign. The ID
 * lookup returns null when the loaded group is not a role. The name lookup returns the filled
 * object without that check.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.configuration.migration.db.RoleMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.RoleToRoleAssignRightMigrationDB;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IRoleLoader;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;

public class RoleDBLoader extends AbstractDBLoader<Group> implements IRoleLoader {

    @Inject
    private RoleMigrationDB db;

    @Inject
    private RoleToRoleAssignRightMigrationDB roleAssignDB;

    @Override
    protected Group loadByKey(String key) throws SQLException {
        Group role = EntityTypes.role.newInstance();
        db.findRoleByName(ctx, key, role);

        return role;
    }

    @Override
    protected Group loadById(String id) throws SQLException {
        Group role = EntityTypes.role.newInstance();
        db.load(ctx, id, role);

        return role.isRole() ? role : null;
    }

    /**
     * There is no try/catch here, so any runtime exception from getManagedRoles or the cast
     * propagates unwrapped. safeCastResolved is used directly, without an Optional, and the same
     * collection is stored on the role and returned.
     */
    @Override
    public Collection<RoleToRoleAssignRight> loadManagedRoles(Group role) {

        Collection<RoleToRoleAssignRight> roles = roleAssignDB.getManagedRoles(role);
        EntityTypes.role.safeCastResolved(role).setAssignRights(roles);

        return roles;
    }
}
