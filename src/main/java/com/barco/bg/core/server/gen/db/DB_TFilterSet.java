package com.barco.bg.core.server.gen.db;

import java.util.ArrayList;
import java.util.List;

/**
 * A where clause built in postfix order: Add pushes a filter, AddAnd and AddOr join the two
 * topmost parts. A joined part is written with the part added last first, so its parameters come
 * first: Add(a), Add(b), AddAnd() gives "(b and a)".
 */
public class DB_TFilterSet {
    private static final class Part {
        final String iText;
        final List<DB_TFilter> iFilters;

        Part(String text, List<DB_TFilter> filters) {
            iText = text;
            iFilters = filters;
        }
    }

    private final ArrayList<Part> iStack = new ArrayList<Part>();

    public void Add(DB_TFilter f) {
        List<DB_TFilter> l = new ArrayList<DB_TFilter>(1);
        l.add(f);
        iStack.add(new Part(f.AsClause(), l));
    }

    public void AddAnd() {
        Join(" and ");
    }

    public void AddOr() {
        Join(" or ");
    }

    private void Join(String op) {
        Part last = iStack.remove(iStack.size() - 1);
        Part first = iStack.remove(iStack.size() - 1);
        List<DB_TFilter> l = new ArrayList<DB_TFilter>(last.iFilters);
        l.addAll(first.iFilters);
        iStack.add(new Part("(" + last.iText + op + first.iText + ")", l));
    }

    /** The clause with its leading " where ", or "" when there is no filter. */
    public String AsWhereClauseString() {
        return AsWhereClauseString(true);
    }

    /**
     * @param withWhere whether the leading " where " is written
     */
    public String AsWhereClauseString(boolean withWhere) {
        if (iStack.isEmpty()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (Part p : iStack) {
            if (b.length() > 0) {
                b.append(" and ");
            }
            b.append(p.iText);
        }
        return withWhere ? " where " + b : b.toString();
    }

    /** The filters in the order of their parameters. */
    List<DB_TFilter> Filters() {
        List<DB_TFilter> l = new ArrayList<DB_TFilter>();
        for (Part p : iStack) {
            l.addAll(p.iFilters);
        }
        return l;
    }
}
