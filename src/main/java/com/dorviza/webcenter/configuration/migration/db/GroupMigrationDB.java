/*
 * Group persistence for migration. Groups are built from EntityTypes.group, insert and update
 * target the Groups table, and subitems are not saved. Insert rejects any visibility type outside
 * 0 to 2. loadAllGroups uses the injected context to read all groups that are neither roles nor
 * deleted, sorted by GroupName.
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
public class GroupMigrationDB extends GroupDB {

    /**
     * Only loadAllGroups uses this field; insert and update work with the context passed to them.
     */
    @Inject
    private AppContext ctx;

    GroupMigrationDB() {
    }

    @Override
    public Group makeItem() {
        return EntityTypes.group.newInstance();
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject base) throws Exception {
        // subitems are not saved together with the group here
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, "Groups", base);
    }

    @Override
    public void insert(AppContext ctx, final String iid, BaseObject object) throws Exception {
        // The cast assumes a Group, so any other BaseObject fails with ClassCastException before
        // any database work starts.
        Group base = (Group) object;
        int groupVisType = base.getVisType();
        // Visibility types 0, 1 and 2 are accepted. A value such as 3 or -1 stops the insert with
        // a plain Exception that names the group.
        if ((groupVisType < 0) || (groupVisType > 2)) {
            throw new Exception("Group name " + base.getName() + ": unknown visibility type.");
        }
        super.insert(ctx, "Groups", iid, base);
    }

    public List<Group> loadAllGroups() {
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Groups");
            // Rows flagged IsRole are left out, so role entries in the Groups view are not
            // returned.
            formatter.addBooleanWhereField(false, "IsRole");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("GroupName", (short) 4);
            String statementString = formatter.getStatement();
            List<Group> results = new ArrayList<>();
            try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    Group object = makeItem();
                    // Rows that loadData rejects are skipped; only accepted groups are marked as
                    // updated and collected.
                    if (loadData(rs, object)) {
                        object.successfulUpdate();
                        results.add(object);
                    }
                }
            }
            return results;
        } catch (SQLException e) {
            throw WebCenterRemoteException.from("Failed to load all groups", e);
        }
    }

}
