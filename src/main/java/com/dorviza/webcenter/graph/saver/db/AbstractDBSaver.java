package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.saver.IEntitySaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Base for database savers. Subclasses pass the injected context, operator and comment to the
 * import events they submit.
 */
public abstract class AbstractDBSaver<T> implements IEntitySaver<T> {

    @Inject
    protected AppContext ctx;

    @Inject
    protected MigrationChangeComment comment;

    @Inject
    protected Operator operator;

    @Inject
    protected EventBusBean eventBus;

    @Inject
    protected DependencyImporter importer;

    public Operator getOperator() {
        return operator;
    }

    /**
     * A type without a stand-in of its own gets its source data inserted as placeholder, as the
     * in-memory saver does; the real import then updates it.
     */
    @Override
    public T insertPlaceholder(EntityReference ref, Optional<T> sourceData) throws Exception {
        return insert(ref, sourceData.get());
    }
}
