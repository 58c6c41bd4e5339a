/*
 * Loads user groups by id or by name and, for a given group, its flexible admin rights. Id lookups
 * screen out groups flagged as roles and return null for them. Name lookups return whatever the
 * name query filled in. Loaded admin rights are stored on the resolved group and also returned.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.loader.IGroupLoader;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;

public class GroupDBLoader extends AbstractDBLoader<Group> implements IGroupLoader {

    @Inject
    private GroupDB db;

    @Inject
    private GroupFlexibleAdminRightDB adminRightsDB;

    @Override
    protected Group loadById(String id) throws SQLException {
        Group group = EntityTypes.group.newInstance();
        db.load(ctx, id, group);
        // A role row is loaded in full and then dropped, so asking for a role's id through this
        // loader gives null rather than the role.
        return group.isRole() ? null : group;
    }

    @Override
    protected Group loadByKey(final String key) throws SQLException {
        Group group = EntityTypes.group.newInstance();
        db.findGroupByName(ctx, key, group);
        return group;
    }

    @Override
    public Collection<FlexibleAdminRight> loadAdminRights(Group group) {
        Collection<FlexibleAdminRight> rights;
        try {
            rights = adminRightsDB.loadDataByGroupId(ctx, group.getObjectID());
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        // The rights are set only after the query returns. If the query fails, the group is left
        // as it was.
        EntityTypes.group.safeCastResolved(group).setAdminRights(rights);
        return rights;
    }
}
