/*
 * Collects SQL strings and their bound parameter lists so that a clause can render a readable log
 * text. newQuery registers a statement's text and makes it current. addParametersToStatement ties
 * each PreparedStatement to whichever query was current when it first bound values. toString
 * prints every query in insertion order. Identical text shares one entry, so repeated executions
 * pile up parameter sets under it.
 */
package com.dorviza.wcr.qdsl.core.query;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class LogHandler {

  private static class Query {

    private final String queryString;
    /**
     * One entry per non-empty binding, in binding order. More than one entry is printed as
     * batches.
     */
    private final List<Collection<?>> parameters;

    Query(String queryString) {
      this.queryString = queryString;
      this.parameters = new ArrayList<>();
    }

    void addParameters(Collection<?> parameters) {
      // Empty parameter lists are dropped, so a statement without bind values prints as bare SQL.
      if (!parameters.isEmpty()) {
        this.parameters.add(parameters);
      }
    }

    @Override
    public boolean equals(Object obj) {
      // Equality and hash code use only the query text and ignore the collected parameters.
      if (obj instanceof Query other) {
        return Objects.equals(queryString, other.queryString);
      }
      return false;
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
      if (parameters.size() == 1) {
        return String.format("%s => %s", queryString, serialize(parameters.get(0)));
      }
      // With parameter sets [1, a] and [2, b] on text Q, this prints "Q => batches: (1,a),(2,b)".
      return String.format("%s => batches: %s", queryString,
          parameters.stream().map(this::serialize).collect(Collectors.joining(",")));
    }

    private String serialize(Collection<?> parameters) {
      return String.format("(%s)",
          parameters.stream().map(Object::toString).collect(Collectors.joining(",")));
    }
  }

  private Query currentQuery;
  private final Map<String, Query> queries = new LinkedHashMap<>();

  /** Only used on execution stage */
  private final Map<PreparedStatement, Query> lookupMap = new HashMap<>();

  public void newQuery(String queryString) {
    // computeIfAbsent reuses the existing entry for repeated text, so new parameters are added to
    // it rather than replacing it.
    this.currentQuery = queries.computeIfAbsent(queryString, Query::new);
  }

  void addParametersToStatement(PreparedStatement ps, Collection<?> parameters) {
    // newQuery must run first: while currentQuery is null, the mapping function returns null,
    // nothing is stored and the call fails with NullPointerException. Later bindings on the same
    // statement join its first query even after currentQuery has moved on.
    lookupMap.computeIfAbsent(ps, k -> currentQuery).addParameters(parameters);
  }

  @Override
  public String toString() {
    if (queries.isEmpty()) {
      // Calling a clause's logCallback supplier before any query text has been registered ends
      // here with an exception.
      throw new IllegalStateException("No Query can be logged");
    }
    // A single query prints on its own; several are listed under a header, one per tab-indented
    // line.
    if (queries.size() == 1) {
      return queries.values().iterator().next().toString();
    }
    return String.format("Query batch with multiple different queries:\n\t%s",
        queries.values().stream().map(Object::toString).collect(Collectors.joining("\n\t")));
  }
}
