/*
 * Records, for one query object, every distinct SQL string that was serialized and the parameter
 * lists bound to each prepared statement, and renders them as one log text. The serializer calls
 * newQuery with each SQL string; setParameters then calls addParametersToStatement, which ties a
 * statement to the query current at its first call, so newQuery must come first. Queries keep
 * first-seen order and are matched by SQL text only.
 */
package com.dorviza.webcenter.config;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

class LogHandler {

    private static class Query {
        private final String queryString;
        private final List<Collection<?>> parameters;

        Query(String queryString) {
            this.queryString = queryString;
            this.parameters = new ArrayList<>();
        }

        void addParameters(Collection<?> parameters) {
            // Empty parameter lists are dropped, so a query without bind values prints bare.
            if (!parameters.isEmpty()) {
                this.parameters.add(parameters);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Query other) {
                return Objects.equals(queryString, other.queryString);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(queryString);
        }

        @Override
        public String toString() {
            if (parameters.isEmpty()) {
                return queryString;
            }
            // One list prints as "SQL => (1,a)"; two as "SQL => batches: (1,a),(2,b)".
            if (parameters.size() == 1) {
                return String.format("%s => %s", queryString, serialize(parameters.get(0)));
            } else {
                return String.format("%s => batches: %s", queryString, parameters.stream().map(this::serialize).collect(Collectors.joining(",")));
            }
        }

        private String serialize(Collection<?> parameters) {
            return String.format("(%s)", parameters.stream().map(Object::toString).collect(Collectors.joining(",")));
        }
    }

    private final Map<String, Query> queries = new LinkedHashMap<>();
    /**
     * A statement stays bound to the query of its first call, so later batches on it land there
     * even after currentQuery changes.
     */
    private final Map<PreparedStatement, Query> lookupMap = new HashMap<>();

    private Query currentQuery;

    /**
     * Tell the logHandler that a new query is being processed.
     * <br>
     * @param queryString the query string
     */
    void newQuery(String queryString) {
        // Serializing the same SQL again reuses the existing entry instead of adding a duplicate.
        currentQuery = queries.computeIfAbsent(queryString, Query::new);
    }

    void addParametersToStatement(PreparedStatement ps, Collection<?> parameters) {
        lookupMap.computeIfAbsent(ps, k -> currentQuery)
                .addParameters(parameters);
    }

    @Override
    public String toString() {
        if (queries.isEmpty()) {
            // Rendering before any SQL was serialized throws instead of returning an empty text.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "No query can be logged");
        }

        if (queries.size() == 1) {
            return queries.values().iterator().next().toString();
        } else {
            return String.format("Query batch with multiple different queries:\n\t%s", queries.values().stream().map(Object::toString).collect(Collectors.joining("\n\t")));
        }
    }
}
