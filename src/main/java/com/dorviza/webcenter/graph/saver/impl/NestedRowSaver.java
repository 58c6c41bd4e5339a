package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.graph.saver.diff.DiffListener;
import com.dorviza.webcenter.graph.saver.diff.ListDiff;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Saves one kind of nested rows of an imported object (the characteristics of a project, the
 * statuses of a task type, ...): the imported rows are bound to their owner as new rows and paired
 * with the existing rows by a key.
 * @param <P> the owner type
 * @param <T> the type of the nested rows
 */
public abstract class NestedRowSaver<P, T extends BaseObject> extends GenericDiffSaver<T> {

    private final Function<P, List<T>> rows;
    private final BiConsumer<T, P> bind;
    private final ListDiff<T> diffHandler;

    /**
     * @param rows the rows of an owner (null counts as none)
     * @param bind binds a row to its owner
     * @param key what pairs an imported row with an existing one
     */
    protected NestedRowSaver(Function<P, List<T>> rows, BiConsumer<T, P> bind, Function<T, Object> key) {
        this.rows = rows;
        this.bind = bind;
        this.diffHandler = new ListDiff<>() {
            @Override
            protected Object key(T item) {
                return key.apply(item);
            }
        };
    }

    /**
     * A null existing owner counts as one without rows; the listener hears each step.
     */
    protected boolean saveRows(P owner, P existing, DiffListener<T> listener) {
        return saveRows(owner, rowsOf(owner), rowsOf(existing), listener);
    }

    /**
     * The new rows are bound to the owner with cleared object IDs before the diff.
     */
    protected boolean saveRows(P owner, List<T> newRows, List<T> existingRows, DiffListener<T> listener) {
        for (T row : newRows) {
            bind.accept(row, owner);
            row.setObjectID(null);
            row.setLoaded(true);
            row.setModified(true);
        }
        return diffHandler.diff(newRows, existingRows, listener);
    }

    private List<T> rowsOf(P owner) {
        List<T> list = owner == null ? null : rows.apply(owner);
        return list == null ? Collections.emptyList() : list;
    }
}
