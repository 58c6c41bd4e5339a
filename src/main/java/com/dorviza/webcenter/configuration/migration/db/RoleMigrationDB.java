/*
 * Role persistence for migration, built on group persistence. Roles are read from the Groups view
 * filtered on IsRole and written to the Groups table, and new items come from EntityTypes.role.
 * Insert checks the visibility type before delegating, and saveSubitems is emptied so only the
 * role row is written. loadAllRoles queries with the injected context rather than one passed in.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import jakarta.enterprise.inject.Vetoed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Vetoed
public class RoleMigrationDB extends GroupDB {
    /**
     * Used only by loadAllRoles; insert and update use the context passed to them.
     */
    @Inject private AppContext ctx;

    RoleMigrationDB() {
    }

    @Override
    public Group makeItem() {
        return EntityTypes.role.newInstance();
    }

    @Override
    protected void saveSubitems(AppContext ctx,
                                BaseObject group) throws Exception {
        // do intentionally nothing
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, "Groups", base);
    }

    @Override
    public void insert(AppContext ctx,
                       String id,
                       BaseObject object) throws Exception {
        Group base = (Group) object;
        int groupVisType = base.getVisType();
        // Only visibility types 0, 1 and 2 pass. For example, 3 or -1 throws before any row is
        // written.
        if (groupVisType < 0 || groupVisType > 2) {
            throw new Exception("Role name " + base.getName() + ": unknown visibility type.");
        }
        super.insert(ctx, "Groups", id, base);
    }

    /**
     * Returns non-deleted roles ordered by GroupName, dropping rows that loadData rejects. The
     * shared formatter is cleared first, and SQL failures become WebCenterRemoteException.
     */
    public List<Group> loadAllRoles() {
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Groups");
            formatter.addBooleanWhereField(true, "IsRole");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("GroupName", (short) 4);

            String statementString = formatter.getStatement();
            List<Group> results = new ArrayList<>();
            try (Statement s = ctx.getConnection()
                    .createStatement()) {
                try (ResultSet rs = s.executeQuery(statementString)) {
                    while (rs.next()) {
                        Group object = makeItem();
                        if (loadData(rs, object)) {
                            object.successfulUpdate();
                            results.add(object);
                        }
                    }
                }
            }
            return results;
        } catch (SQLException e) {
            throw WebCenterRemoteException.from("Failed to load all roles", e);
        }
    }

}
