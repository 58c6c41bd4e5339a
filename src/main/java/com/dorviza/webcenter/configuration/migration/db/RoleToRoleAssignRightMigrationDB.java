/*
 * Reads the non-deleted assign rights of one role from the Role_To_Role_Assign_Right view, where
 * that role is the assigner. It uses the injected application context, and the inherited loadData
 * fills each right.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRightDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RoleToRoleAssignRightMigrationDB extends RoleToRoleAssignRightDB {
    @Inject private AppContext ctx;

    RoleToRoleAssignRightMigrationDB() {
    }

    /**
     * The role's object ID becomes the Assigner_RoleId filter; a role with no rights yields an
     * empty collection.
     */
    public Collection<RoleToRoleAssignRight> getManagedRoles(Group role) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Role_To_Role_Assign_Right");
        formatter.addIdWhereField(role.getObjectID(), "Assigner_RoleId");
        formatter.addBooleanWhereField(false, "Deleted");
        List<RoleToRoleAssignRight> results = new ArrayList<>();
        String statementString = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement()) {
            try (ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    RoleToRoleAssignRight right = new RoleToRoleAssignRight();
                    // Every row is added whatever loadData returns.
                    loadData(rs, right);
                    results.add(right);
                }
            }
        } catch (Exception e) {
            // Any exception, checked or not, is rethrown as WebCenterRemoteException, so the
            // method declares none.
            throw WebCenterRemoteException.from(e);
        }
        return results;
    }
}
