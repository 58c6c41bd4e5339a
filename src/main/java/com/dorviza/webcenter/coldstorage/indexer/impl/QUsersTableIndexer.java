/*
 * Configures the users table for cold-storage indexing as an entity node that reports every record
 * as a USER. Rows default to the INDEX index action and the COPY offload action. Outbound links
 * are indexed only for the location, owner and avatar columns, and any other outbound column is
 * unsupported. Inbound links are ignored, and the base class is told through acceptInboundLink
 * that no inbound dependency is accepted.
 */
package com.dorviza.webcenter.coldstorage.indexer.impl;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.graph.Dependency;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.webcenter.coldstorage.indexer.AIdTableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.EntityNode;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.graph.EntityType;

import jakarta.inject.Singleton;

/**
 * This is the only indexer in this package that is neither final nor annotated for injection. A
 * jakarta.inject container creates one shared instance.
 */
@Singleton
public class QUsersTableIndexer extends AIdTableIndexer<QUsersTable> implements EntityNode {
 
    public QUsersTableIndexer() {
        super(QUsersTable.TABLE, TableSpecification.USERS);
    }
  
    @Override
    public IndexAction getDefaultIndexAction() {
        return IndexAction.INDEX;
    }
    
    /**
     * Returns false for every dependency, overriding the base class's decision on which inbound
     * dependencies count for this table.
     */
    @Override
    protected boolean acceptInboundLink(Dependency dependency) {
        return false;
    }
  
    @Override
    public OffloadAction getDefaultOffloadAction() {
        return OffloadAction.COPY;
    }

   

    /**
     * The column checks run in order and the first match returns. A link on locationId, ownerID or
     * avatarID goes to index. Any other outbound column, such as one added to the users table
     * later, falls through to unsupported until a branch is added for it.
     */
    @Override
    public boolean handleLink(OutboundEntry link, IndexState state) {
        if (isColumn(link, t->t.locationId)) return index(link, state);
        if (isColumn(link, t->t.ownerID)) return index(link, state);
        if (isColumn(link, t->t.avatarID)) return index(link, state);
        return unsupported(link, state);
    }

    /**
     * Inbound references from any table are ignored, which is consistent with acceptInboundLink
     * returning false.
     */
    @Override
    public boolean handleLink(InboundEntry link, IndexState state) {
        return ignore(link, state);
    }




    /**
     * The record is not read, so every user row maps to USER.
     */
    @Override
    public EntityType getEntityType(QRecord data) {
        return EntityType.USER;
    }

}
