/*
 * Base for per-table indexers that walk foreign-key links from a row to build the offload graph
 * held in `IndexState`. `handleData` is the entry point: it records the reference, creates a graph
 * node and, depending on the offload and index actions, follows inbound and outbound links. Each
 * link found is passed to the subclass's `handleLink`, which can call `index`, `ignore` or
 * `reject` on the injected action handler. The default handler's index and ignore call
 * `handleData` on the target table's indexer, so the walk recurses. The state's stack tracks depth
 * and already indexed references, and its graph collects the nodes and links.
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.wcr.db.definition.enums.DependencyType;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.graph.Dependency;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.webcenter.coldstorage.indexer.actions.ITableActionHandler;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexAction;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexerContext;
import com.dorviza.webcenter.coldstorage.indexer.data.LinkEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;
import com.dorviza.webcenter.coldstorage.indexer.traits.BoundaryNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.ConstantNode;
import com.dorviza.webcenter.coldstorage.indexer.traits.IndexerNode;
import com.dorviza.webcenter.coldstorage.qdsl.QRecordMapper;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.dorviza.webcenter.util.WCRQuery;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Predicates;
import com.querydsl.core.types.dsl.BooleanExpression;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ATableIndexer<T extends QTable<T>> implements IndexerNode {


    /**
     * Built with `getClass()`, so log lines name the concrete subclass.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Inject
    protected IndexerContext context;
    @Inject
    protected IIndexFactory factory;

    @Inject
    private WCRQuery wcrQuery;

    @Inject
    private ITableActionHandler actionHandler;

    /**
     * Created once in the constructor. `type`, `table` and `findRecord` all read from it.
     */
    protected final QRecordMapper<T> mapper;

    protected ATableIndexer(T table, TableSpecification definition) {
        mapper = QRecordMapper.of(table, definition);
    }

    public final TableSpecification type() {
        return mapper.getDefinition();
    }

    public final T table() {
        return mapper.getTable();
    }

    public final QRecordMapper<T> mapper() {
        return mapper;
    }

    public String getKey(QRecord data) {
        return mapper.getKey(data);
    }


    protected WCRQuery query() {
        return wcrQuery;
    }

    /**
     * Hook that returns the default for every row. Subclasses override it to choose per row;
     * `DefaultTableActionHandler` asks the target indexer's offload action when indexing a link.
     */
    protected IndexAction getIndexAction(QRecord data, IndexState state) {
        return getDefaultIndexAction();
    }

    protected OffloadAction getOffloadAction(QRecord data, IndexState state) {
        return getDefaultOffloadAction();
    }


    @Override
    public abstract boolean handleLink(OutboundEntry outbound, IndexState state);

    @Override
    public abstract boolean handleLink(InboundEntry inbound, IndexState state);


    /**
     * For each foreign key of this table that passes `keyFilter` and whose source column has a
     * value in this row, finds rows of the target table whose target column equals that value.
     * Keys with an empty source value are skipped.
     */
    protected List<OutboundEntry> findOutbound(IndexGraphNode source, QRecord data, IndexState state, Predicate<QLink> keyFilter) {
        List<OutboundEntry> results = new ArrayList<>();
        for (var fkey : table().foreignKeys()) {
            IColumn<?, ?> col = fkey.targetColumn();
            if(!keyFilter.test(fkey))
                continue;
            data.asString(fkey.sourceColumn()).ifPresent(
                    id -> {
                        // The target table specification is resolved from the name of the table
                        // that owns the target column.
                        var d = context.requireTable(col.getParent().getTableName());
                        var out = new TableReference(d, id);
                        // Target already indexed: only link to the existing node
                        if(state.getStack().hasIndexed(out)) {
                            // If the stack reports the target as indexed but the graph has no node
                            // for it, execution falls through to a normal query.
                            var optOutNode = state.getGraph().findNode(out);
                            if(optOutNode.isPresent()) {
                                // Links only to the existing node, keeping the key's soft and
                                // delayed flags. No query is run and no entry is returned.
                                state.getGraph().link(source, optOutNode.get(), fkey.isSoftLink(), fkey.isDelayedLink());
                                return;
                            }
                        }
                        QRecordMapper<? extends QTable<?>> mapper = context.getMapper(d);
                        // Counted once per lookup, not per row found.
                        state.getStats().incrementQueryCount();
                        // One `OutboundEntry` is produced per matching row, so a non-unique target
                        // column can yield several entries for one key.
                        findRecords(id, col, mapper).stream().map(t ->
                                new OutboundEntry(fkey, mapper, id, t)).forEach(results::add);
                    }
            );
        }
        return results;
    }


    /**
     * Constant and boundary nodes refuse inbound links. `findInbound` applies this only when the
     * node's action is COPY.
     */
    protected boolean acceptInboundLink(Dependency dependency) {
        if(this instanceof ConstantNode || this instanceof BoundaryNode)
            return false;
        return true;
    }

    public abstract BooleanExpression matchKey(String key);

    /**
     * A null or blank ID returns empty without running a query.
     */
    public Optional<QRecord> findRecord(String objectId) {
        if (objectId == null || objectId.isBlank())
            return Optional.empty();
        var from = table();
        // The where condition comes from the subclass's `matchKey`, so the meaning of the ID
        // string depends on the table kind.
        return query().selectOne(q -> (WCRSelectClause) ((WCRSelectClause) q.select(mapper())
                .from(from)).where(matchKey(objectId)));
    }

    /**
     * Queries the table of the given mapper rather than this table, matching the given column
     * against the key.
     */
    private final List<QRecord> findRecords(String key, IColumn<?, ?> mapperColumn, QRecordMapper<?> mapper) {
        return query().select(q -> (WCRSelectClause) ((WCRSelectClause) q.select(mapper)
                .from(mapper.getTable())).where(KeyUtils.matchKey(mapperColumn, key)));
    }


    protected List<InboundEntry> findInbound(IndexGraphNode node, QRecord data, IndexState state) {
        // The filter tests this indexer, not the dependency. For a COPY node of a constant or
        // boundary indexer every dependency is dropped; MOVE and NONE keep all of them.
        Predicate<Dependency> filter = node.getAction() == OffloadAction.COPY ? this::acceptInboundLink : Predicates.alwaysTrue();
        List<InboundEntry> results = new ArrayList<>();
        String thisTable = table().getTableName();
        // Only table-level dependencies that point at this table in the context's dependency graph
        // are considered.
        List<Dependency> inbound = context.getGraph().findIncomingDependencies(new Dependency(DependencyType.TABLE, thisTable))
                .filter(d -> d.type() == DependencyType.TABLE)
                .filter(filter)
                .toList();
        for (var dep : inbound) {
            var d = context.requireTable(dep.id());
            // Rows of the document approval info table are never collected as inbound links.
            if (d == TableSpecification.DOC_APPROVAL_INFO)
                continue;
            QRecordMapper<? extends QTable<?>> mapper = context.getMapper(d);
            for (var fkey : mapper.getTable().foreignKeys()) {
                // A dependent table can have foreign keys to several tables, and only those
                // targeting this table apply.
                if (!thisTable.equals(fkey.targetColumn().getParent().getTableName()))
                    continue;
                // The value is read from this row's target column, which need not be the id. The
                // dependent rows whose source column equals it are then queried.
                data.asString(fkey.targetColumn()).ifPresent(
                        id -> {
                            IColumn<?, ?> col = fkey.sourceColumn();
                            state.getStats().incrementQueryCount();
                            findRecords(id, col, mapper).stream().map(t ->
                                    new InboundEntry(mapper, fkey, mapper.getKey(t), t)).forEach(results::add);
                        }
                );
            }
        }
        return results;
    }

    /**
     * `offloadAction` is reassigned locally, so the downgrade to NONE applies only within this
     * call.
     */
    protected final void handleData(TableReference ref, QRecord d, IndexState state, OffloadAction offloadAction, IndexAction indexAction) {
        // A reference that was already entered is only recorded, not offloaded again
        if (!state.enterReference(ref)) {
            offloadAction = OffloadAction.NONE;
        }

        // VISIT cannot be combined with MOVE, and IGNORE requires NONE. The checks run after the
        // downgrade, so a re-entered reference with IGNORE passes.
        if (indexAction == IndexAction.VISIT && offloadAction == OffloadAction.MOVE)
            throw new IllegalStateException();
        if (indexAction == IndexAction.IGNORE && offloadAction != OffloadAction.NONE)
            throw new IllegalStateException();


        // Enter and exit are paired in finally, so the stack stays balanced on the early return
        // for NONE and when a link handler throws.
        state.getStack().enter(type());
        try {
            var node = state.getGraph().createNode(ref);
            // The depth is read after `enter`, so it includes this table's own level.
            node.updateDepth(state.getStack().getDepth());
            node.updateOffloadAction(offloadAction);
            onNode(node, d);
            // With NONE the node exists and `onNode` has run, but no links are followed.
            if (offloadAction == OffloadAction.NONE)
                return;

            // COPY with INDEX follows all links, while COPY with any other index action follows
            // only hard outbound links. MOVE follows all links whatever the index action.
            if (offloadAction == OffloadAction.COPY) {
                if (indexAction == IndexAction.INDEX) {
                    indexLinks(node, d, state);
                } else {
                    indexPartial(node, d, state);
                }
            } else if (offloadAction == OffloadAction.MOVE) {
                indexLinks(node, d, state);
            }
        } finally {
            state.getStack().exit(type());
        }
    }

    /**
     * Hook that runs for every node before any links are followed. It does nothing by default.
     */
    protected void onNode(IndexGraphNode node, QRecord data) {

    }

    /**
     * The graph link is added only when `handleLink` returns true. Otherwise `warn` runs, and it
     * throws in strict mode.
     */
    protected final void handleInbound(IndexGraphNode node, InboundEntry inbound, IndexState state) {
        if (!handleLink(inbound, state)) {
            warn(inbound, state);
        } else {
            state.getGraph().link(inbound, node);
        }
    }

    protected final void handleOutbound(IndexGraphNode node, OutboundEntry outbound, IndexState state) {
        if (!handleLink(outbound, state)) {
            warn(outbound, state);
        } else {
            // Outbound links point from this node to the target, the opposite direction of
            // `handleInbound`.
            state.getGraph().link(node, outbound);
        }
    }

    private final void indexLinks(IndexGraphNode node, QRecord data, IndexState state) {
        // The stack may refuse to index this reference, in which case no links are followed.
        if (!state.getStack().acceptIndex(node.getReference()))
            return;
        // Inbound links are handled before outbound ones.
        for (var inbound : findInbound(node, data, state)) {
            handleInbound(node, inbound, state);
        }
        for (var outbound : findOutbound(node, data, state, Predicates.alwaysTrue())) {
            handleOutbound(node, outbound, state);
        }
    }

    private final void indexPartial(IndexGraphNode node, QRecord data, IndexState state) {
        if (!state.getStack().acceptPartialIndex(node.getReference()))
            return;

        // Partial indexing only follows hard outbound links
        for (var outbound : findOutbound(node, data, state, fk -> !fk.isSoftLink())) {
            handleOutbound(node, outbound, state);
        }
    }

    /**
     * Columns are compared by qualified name, so the same column name in different tables does not
     * match.
     */
    protected boolean isColumn(InboundEntry link, IColumn<?, ?> otherColumn) {
        return otherColumn.qualifiedName().equals(link.sourceColumn().qualifiedName());
    }

    /**
     * The column is picked from this indexer's table by the function, for example `t -> t.id`.
     */
    protected boolean isColumn(OutboundEntry link, Function<T, IColumn<?, ?>> column) {
        return column.apply(table()).qualifiedName().equals(link.sourceColumn().qualifiedName());
    }

    /**
     * `index`, `ignore`, `unsupported` and `reject` pass this indexer along as the source to the
     * shared action handler.
     */
    protected boolean index(LinkEntry link, IndexState state) {
        return actionHandler.index(this, link, state);
    }

    protected boolean ignore(LinkEntry link, IndexState state) {
        return actionHandler.ignore(this, link, state);
    }

    protected boolean unsupported(LinkEntry link, IndexState state) {
        return actionHandler.unsupported(this, link, state);
    }


    /**
     * The state is not used; only the message is logged.
     */
    protected void info(String msg, IndexState state) {
        logger.info(msg);
    }


    /**
     * In strict mode an unmanaged link aborts the run with an exception instead of being logged.
     */
    protected void warn(String msg, IndexState state) {
        if(state.strict())
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, msg);
        logger.warn(msg);
    }

    /**
     * Always returns false, so a `handleLink` implementation can return its result directly.
     */
    protected boolean warn(LinkEntry link, IndexState state) {
        warn("%s is not managed".formatted(toString(link)), state);
        return false;
    }

    protected boolean reject(LinkEntry link, IndexState state) {
        return reject(link, state, "Not supported");
    }

    protected boolean rejectDeprecated(LinkEntry link, IndexState state) {
        return reject(link, state, "Table %s is deprecated".formatted(link.tableReference()));
    }


    protected boolean reject(LinkEntry link, IndexState state, String msg) {
        return actionHandler.reject(this, link, state, msg);
    }

    private String toString(LinkEntry link) {
        // The switch has no default branch, so it compiles only because the two entry kinds are
        // the only possible `LinkEntry` types.
        return switch (link) {
            case OutboundEntry outLink -> "Outbound Link from %s to table %s"
                    .formatted(outLink.sourceColumn().qualifiedName(), outLink.target().getTable().getTableName());
            case InboundEntry inLink -> "Inbound Link from %s to table %s"
                    .formatted(inLink.sourceColumn().qualifiedName(), table().getTableName());
        };
    }
}
