/*
 * Default outcomes for links found by the table indexers. Index recurses into the target table's
 * indexer with that indexer's own offload choice and full indexing. Ignore enters the target with
 * no offload, reject aborts with an exception, and unsupported is a reject with a fixed reason.
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.webcenter.coldstorage.indexer.actions.ITableActionHandler;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexerContext;
import com.dorviza.webcenter.coldstorage.indexer.data.LinkEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

@ApplicationScoped
public class DefaultTableActionHandler implements ITableActionHandler {

    @Inject
    protected IndexerContext context;

    @Override
    public boolean index(ATableIndexer<?> source, LinkEntry link, IndexState state) {
        // The reference is built from the link's table specification and ID, the same pair
        // `handleData` uses to detect re-entry.
        var reference = new TableReference(link.tableReference(), link.id());
        ATableIndexer<? extends QTable<?>> indexer = context.getIndexer(link.tableReference());
        // The target indexer chooses the offload action from the linked row, so a link into
        // another table may copy or move depending on that table.
        indexer.handleData(reference, link.data(), state, indexer.getOffloadAction(link.data(), state), IndexAction.INDEX);
        return true;
    }

    @Override
    public boolean reject(ATableIndexer<?> source, LinkEntry link, IndexState state, String msg) {
        // Both entry kinds throw; the message says "link to" for outbound and "inbound link" for
        // inbound. The false return is reached only for any other entry type.
        if (link instanceof OutboundEntry outLink) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "[%s] Rejected link to %s with id %s, reason: %s"
                            .formatted(source.table().getTableName(), outLink.sourceColumn().qualifiedName(), link.id(), msg));
        }
        if (link instanceof InboundEntry inLink) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "[%s] Rejected inbound link %s with id %s, reason: %s"
                            .formatted(source.table().getTableName(), inLink.sourceColumn().qualifiedName(), link.id(), msg));
        }
        return false;
    }


    @Override
    public boolean ignore(ATableIndexer<?> source, LinkEntry link, IndexState state) {
        var reference = new TableReference(link.tableReference(), link.id());
        ATableIndexer<? extends QTable<?>> indexer = context.getIndexer(link.tableReference());
        // NONE with IGNORE is the only combination with IGNORE that `handleData` accepts. The
        // target still gets a graph node, but none of its links are followed.
        indexer.handleData(reference, link.data(), state, OffloadAction.NONE, IndexAction.IGNORE);
        return true;
    }

    @Override
    public boolean unsupported(ATableIndexer<?> source, LinkEntry link, IndexState state) {
        return reject(source, link, state, "Not implemented yet");
    }
}
