/*
 * Tracks an indexing walk: a stack of the table specifications currently being descended into,
 * plus two sets of rows already handled, one for full and one for partial indexing. enter and exit
 * must come in matching pairs, innermost first. acceptIndex ignores the partial set, so a
 * partially indexed row can still be fully indexed later.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class IndexStack {
    private Set<TableReference> processed = new HashSet<>();
    private Set<TableReference> shallowProcessed = new HashSet<>();
    private LinkedList<TableSpecification> stack = new LinkedList<>();

    public int getDepth() {
        return stack.size();
    }

    public boolean enter(TableSpecification spec) {
        stack.add(spec);
        return true;
    }

    public boolean exit(TableSpecification spec) {
        TableSpecification polled = stack.pollLast();
        // Compares by identity, so exit must get the same specification object that the matching
        // enter pushed.
        if (polled != spec) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Table specification on stack doesnt't match passed specification: %s -> %s".formatted(spec, polled));
        }
        return true;
    }

    public TableSpecification requireSpec() {
        TableSpecification last = stack.peekLast();
        if (last == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
        }
        return last;
    }

    public boolean hasIndexed(TableReference ref) {
        return processed.contains(ref);
    }

    public boolean acceptIndex(TableReference ref) {
        return processed.add(ref);
    }

    /**
     * Refuses rows that are already fully indexed. It returns false for a row that was already
     * accepted as partial.
     */
    public boolean acceptPartialIndex(TableReference ref) {
        if (processed.contains(ref)) {
            return false;
        }
        return shallowProcessed.add(ref);
    }
}
