/*
 * Keeps groups in the in-memory model under the GROUP entity type, with copying delegated to
 * Group.copy. Admin rights are read from the group after it is passed through
 * EntityTypes.group.safeCastResolved.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IGroupLoader;
import com.dorviza.webcenter.graph.saver.IGroupSaver;
import com.dorviza.webcenter.src.root.Group;

import java.util.Collection;

public class InMemoryGroupLoader extends InMemorySaver<Group> implements IGroupLoader, IGroupSaver {
    @Override
    protected EntityType getType() {
        return EntityType.GROUP;
    }

    @Override
    public Collection<FlexibleAdminRight> loadAdminRights(Group group) {
        return EntityTypes.group.safeCastResolved(group).getAdminRights();
    }

    @Override
    protected void copy(Group source, Group target) {
        target.copy(source);
    }

    /**
     * Both insert and update only delegate to InMemorySaver, so they behave exactly as the base
     * class does.
     */
    @Override
    public Group insert(Group data) throws Exception {
        return super.insert(data);
    }

    @Override
    public Group update(Group data, ImportData<Group> existing) throws Exception {
        return super.update(data, existing);
    }
}
