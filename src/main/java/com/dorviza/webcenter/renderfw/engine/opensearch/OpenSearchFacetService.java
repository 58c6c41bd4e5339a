/*
 * Builds OpenSearch aggregations for a list of facet requests and later reads the aggregation
 * results back into one facet result per request. Each aggregation name is the request's first
 * faceted field ID plus "__" plus its position in the list, and populateFacetResults rebuilds the
 * same names, so both public methods must get the same list in the same order. Category facets
 * become a terms aggregation, a keyed filters aggregation under a "_specific" suffix, or both.
 * Range facets become range aggregations on "long_" or "double_" fields. Duration fields are
 * instead ranged over a Painless script that computes each document's duration relative to the
 * current time.
 */
package com.dorviza.webcenter.renderfw.engine.opensearch;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetResultData;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.opensearch.client.json.JsonData;
import org.opensearch.client.opensearch._types.FieldValue;
import org.opensearch.client.opensearch._types.aggregations.Aggregate;
import org.opensearch.client.opensearch._types.aggregations.Buckets;
import org.opensearch.client.opensearch._types.aggregations.RangeAggregation;
import org.opensearch.client.opensearch._types.query_dsl.Query;
import org.opensearch.client.opensearch.core.SearchRequest;

/**
 * Service for handling OpenSearch facet/aggregation operations.
 */
public class OpenSearchFacetService {

    /**
     * Add aggregations for facet requests to the search request builder.
     *
     * @param searchBuilder  OpenSearch SearchRequest builder
     * @param requestedFacets List of requested facets
     */
    public void addFacetAggregations(SearchRequest.Builder searchBuilder,
                                     List<FacetRequestData> requestedFacets) {
        // The position is passed down so that two requests on the same field get distinct names,
        // e.g. two requests on "status" become "status__0" and "status__1".
        for (int facetIndex = 0; facetIndex < requestedFacets.size(); facetIndex++) {
            addFacetRequest(searchBuilder, requestedFacets.get(facetIndex), facetIndex);
        }
    }

    /**
     * Add aggregation for a single facet request.
     *
     * @param searchBuilder    OpenSearch SearchRequest builder
     * @param facetRequestData Facet request data
     * @param facetIndex       Index of the facet in the list
     */
    @SuppressWarnings({"java:S3776", "java:S1192"})
    private void addFacetRequest(SearchRequest.Builder searchBuilder,
                                 FacetRequestData facetRequestData,
                                 int facetIndex) {
        // Only element 0 of each array is used; later entries are ignored, and an empty array
        // throws ArrayIndexOutOfBoundsException.
        String fieldId = facetRequestData.getFacetedFieldIDs()[0];
        String indexField = facetRequestData.getFacetIndexFieldNames()[0];
        FacetRequestData.FacetRequestType type = facetRequestData.getFacetRequestTypes()[0];
        // This name format must stay identical to baseAggName in populateFacetResults, or results
        // are never found.
        String aggName = fieldId + "__" + facetIndex;

        switch (type) {
            case CATEGORY:
                int requestedFacetSize = facetRequestData.getRequestedTopValuesCount();
                FacetRequestData.FacetRequestValue[] specificValues = facetRequestData.getSpecificRequestedValues();
                // A size of zero or less adds no terms aggregation, so the facet may carry only
                // specific-value counts.
                if (requestedFacetSize > 0) {
                    searchBuilder.aggregations(aggName, a -> a.terms(t -> t.field("kw_" + indexField).size(requestedFacetSize)));
                }
                if (specificValues != null && specificValues.length > 0) {
                    // filters aggregation counting each specifically requested value
                    Map<String, Query> filterQueries = new LinkedHashMap<>();
                    for (FacetRequestData.FacetRequestValue v : specificValues) {
                        // Each bucket matches the exact keyword value categoryQuery but is keyed
                        // by the value's id, which becomes the key in specificFacetCounts.
                        filterQueries.put(v.id, Query.of(q -> q.term(t -> t.field("kw_" + indexField).value(FieldValue.of(v.categoryQuery)))));
                    }
                    // The "_specific" suffix lets this aggregation coexist with the terms
                    // aggregation registered under aggName.
                    searchBuilder.aggregations(aggName + "_specific", a -> a.filters(f -> f.filters(Buckets.of(b -> b.keyed(filterQueries)))));
                }
                break;

            case LONGRANGE:
                String resolvedField = "long_" + indexField;
                addSingleFacetForRange(searchBuilder, aggName, facetRequestData, resolvedField);
                break;

            case DOUBLERANGE:
                // Special handling for duration fields
                if (IndexConstants.isDurationField(indexField)) {
                    addDurationRangeFacet(searchBuilder, aggName, facetRequestData, indexField);
                } else {
                    // resolvedField was declared in the LONGRANGE case; a declaration inside a
                    // case is in scope for the whole switch block, so it is only assigned here.
                    resolvedField = "double_" + indexField;
                    addSingleFacetForRange(searchBuilder, aggName, facetRequestData, resolvedField);
                }
                break;
            default:
                // Unknown facet type - ignore
                break;
        }
    }

    /**
     * Add a numeric range aggregation for long or double fields.
     *
     * @param searchBuilder    OpenSearch SearchRequest builder
     * @param aggName          Aggregation name
     * @param facetRequestData Facet request data
     * @param resolvedField    Resolved field name for OpenSearch doc values
     */
    private void addSingleFacetForRange(SearchRequest.Builder searchBuilder,
                                        String aggName,
                                        FacetRequestData facetRequestData,
                                        String resolvedField) {
        // With no requested ranges no aggregation is added, so the matching facet result stays
        // empty.
        if (facetRequestData.getSpecificRequestedValues().length == 0) {
            return;
        }
        searchBuilder.aggregations(aggName, a -> a.range(r -> {
            r.field(resolvedField);
            addFacetRanges(facetRequestData, r);
            return r;
        }));
    }

    /**
     * Add facet ranges to an OpenSearch range aggregation.
     *
     * @param facetRequestData        Facet request data
     * @param rangeAggregationBuilder Range aggregation builder
     */
    private void addFacetRanges(FacetRequestData facetRequestData,
                                RangeAggregation.Builder rangeAggregationBuilder) {
        // The request type decides how the inclusive upper bound is turned into OpenSearch's
        // exclusive 'to'.
        FacetRequestData.FacetRequestType type = facetRequestData.getFacetRequestTypes()[0];
        for (FacetRequestData.FacetRequestValue v : facetRequestData.getSpecificRequestedValues()) {
            Number left = v.rangeQuery.getLeft();
            Number right = v.rangeQuery.getRight();
            rangeAggregationBuilder.ranges(rr -> {
                // Keying each range by the value's id makes result buckets map back to the
                // requested values.
                rr.key(v.id);
                // add lower bound
                if (left != null) {
                    rr.from(String.valueOf(left));
                }
                // add upper bound (OpenSearch 'to' is exclusive, so the inclusive right bound is moved up:
                // by one for long ranges, to the next representable value for double ranges)
                if (right != null) {
                    switch (type) {
                        case LONGRANGE:
                            long r = right.longValue();
                            // At Long.MAX_VALUE, r + 1 would overflow to Long.MIN_VALUE, so the
                            // range is left open above instead. Example: right = 10 gives to "11",
                            // which still counts 10.
                            if (r != Long.MAX_VALUE) {
                                rr.to(String.valueOf(r + 1L)); // +1 because 'to' is exclusive
                            }
                            break;
                        case DOUBLERANGE:
                            double r2 = right.doubleValue();
                            // nextAfter yields the smallest double above r2, e.g. 1.0 becomes
                            // 1.0000000000000002, so a value equal to r2 falls inside. An infinite
                            // bound is left open.
                            if (!Double.isInfinite(r2)) {
                                rr.to(String.valueOf(Math.nextAfter(r2, Double.POSITIVE_INFINITY)));
                            }
                            break;
                        default:
                            // Unknown range type - ignore
                            break;
                    }
                }
                return rr;
            });
        }
    }

    /**
     * Populate facet results from OpenSearch aggregation results.
     *
     * @param aggregations  Map of aggregation results from OpenSearch
     * @param requestedFacets List of facet requests
     * @param facetResults    List to populate with facet result data
     */
    @SuppressWarnings({"java:S3776"})
    public void populateFacetResults(Map<String, Aggregate> aggregations,
                                     List<FacetRequestData> requestedFacets,
                                     List<FacetResultData> facetResults) {
        // Clearing first means the list ends with exactly one entry per request, in request order,
        // so result i belongs to request i.
        facetResults.clear();

        for (int facetIndex = 0; facetIndex < requestedFacets.size(); facetIndex++) {
            FacetRequestData request = requestedFacets.get(facetIndex);
            FacetRequestData.FacetRequestType type = request.getFacetRequestTypes()[0];
            // These names must match the ones built in addFacetRequest for the same list position.
            String baseAggName = request.getFacetedFieldIDs()[0] + "__" + facetIndex;
            String specificAggName = baseAggName + "_specific";

            // A result is added even when no aggregation exists or aggregations is null, so
            // positions stay aligned with the requests.
            FacetResultData facetResult = new FacetResultData();

            if (aggregations != null) {
                // Base aggregation result
                Aggregate baseAgg = aggregations.get(baseAggName);
                if (baseAgg != null) {
                    // For CATEGORY both lookups feed the same result object: terms buckets fill
                    // topFacetCounts, and filters buckets fill specificFacetCounts.
                    mergeFacetResult(facetResult, baseAgg, type);
                }
                // Specific values aggregation (only added for CATEGORY type)
                Aggregate specificAgg = aggregations.get(specificAggName);
                if (specificAgg != null) {
                    mergeFacetResult(facetResult, specificAgg, type);
                }
            }

            facetResults.add(facetResult);
        }
    }

    /**
     * Merge facet aggregation result into FacetResultData.
     * Detects the actual aggregation type from the union object.
     *
     * @param facetResult FacetResultData to populate
     * @param aggregate   Aggregate value from OpenSearch
     * @param type        Facet request type
     */
    @SuppressWarnings({"java:S3776"})
    private void mergeFacetResult(FacetResultData facetResult,
                                  Aggregate aggregate,
                                  FacetRequestData.FacetRequestType type) {
        switch (type) {
            case CATEGORY:
                // Only string-terms results are read here; any other aggregate kind under this
                // name is skipped.
                if (aggregate._kind() == Aggregate.Kind.Sterms) {
                    aggregate.sterms().buckets().array().forEach(b -> facetResult.topFacetCounts.add(new Pair(b.key(), b.docCount())));
                    // The flag is OR-ed so that once set it stays true; sumOtherDocCount above
                    // zero means documents fell into terms beyond the requested size.
                    facetResult.hasMoreTopResults |= aggregate.sterms().sumOtherDocCount() > 0;
                }
                if (aggregate._kind() == Aggregate.Kind.Filters) {
                    // Keys are the value ids used to build the filters, and putting them
                    // overwrites any earlier count under the same key.
                    aggregate.filters().buckets().keyed().forEach((key, bucket) -> facetResult.specificFacetCounts.put(key, bucket.docCount()));
                }
                break;
            case LONGRANGE:
            case DOUBLERANGE:
                if (aggregate._kind() == Aggregate.Kind.Range) {
                    // Bucket keys are the ids set with rr.key, so each count lands under its
                    // requested value id.
                    aggregate.range().buckets().array().forEach(b -> facetResult.specificFacetCounts.put(b.key(), b.docCount()));
                }
                break;
            default:
                // Unknown facet type - ignore
                break;
        }
    }

    /**
     * Painless script that calculates the duration value for a document.
     */
    private static final String DURATION_RANGE_SCRIPT =
            "double duration = 0.0;\n" +
            "boolean hasValue = false;\n" +
            "\n" +
            "// Ongoing duration (week/day/hour calculation)\n" +
            "if (doc.containsKey(params.weekIndexField)\n" +
            "    && !doc[params.weekIndexField].empty) {\n" +
            "\n" +
            "    hasValue = true;\n" +
            "    double weekIndex = doc[params.weekIndexField].value;\n" +
            "    double dayIndex = doc[params.dayIndexField].value;\n" +
            "    double hourIndex = doc[params.hourIndexField].value;\n" +
            "\n" +
            "    duration += (params.weekIndexNow - weekIndex) * 5;\n" +
            "    duration += (params.dayIndexNow - dayIndex);\n" +
            "    duration += (params.hourIndexNow - hourIndex);\n" +
            "}\n" +
            "\n" +
            "// Completed duration (already accumulated)\n" +
            "if (doc.containsKey(params.completedDurationField)\n" +
            "    && !doc[params.completedDurationField].empty) {\n" +
            "    hasValue = true;\n" +
            "    duration += doc[params.completedDurationField].value;\n" +
            "}\n" +
            "\n" +
            "// If the field is not present (e.g. Time left is not present if no due date)\n" +
            "if (!hasValue) {\n" +
            "    return null; // OpenSearch treats null as missing value, which will be excluded from range buckets\n" +
            "}\n" +
            "\n" +
            "// Inversion support (same as Lucene)\n" +
            "if (params.isInvertedDuration) {\n" +
            "    duration = -duration;\n" +
            "}\n" +
            "\n" +
            "return duration;\n";

    /**
     * Add a duration range aggregation using a Painless script.
     */
    @SuppressWarnings("java:S3776")
    private void addDurationRangeFacet(SearchRequest.Builder searchBuilder,
                                       String aggregationName,
                                       FacetRequestData facetRequestData,
                                       String indexField) {
        // As with plain ranges, no requested ranges means no aggregation.
        if (facetRequestData.getSpecificRequestedValues().length == 0) {
            return;
        }

        // When inverted, the script negates the duration, so the requested ranges are compared
        // against the negated values.
        boolean isInvertedDuration = IndexConstants.isInvertedDuration(indexField);
        Map<String, JsonData> scriptParams = buildDurationScriptParams(indexField, isInvertedDuration);
        // Empty params mean no date metrics were available for now, and the facet is skipped
        // rather than run without the values the script reads.
        if (scriptParams.isEmpty()) {
            return;
        }

        // The range runs over script output instead of a field. The script returns null when
        // neither the week-index field nor the completed field has a value, so such documents fall
        // in no bucket. Example: weekIndexNow 10, weekIndex 8, dayIndexNow 2, dayIndex 4,
        // hourIndexNow 3.5, hourIndex 1.0 gives 2*5 - 2 + 2.5 = 10.5, before any completed value
        // is added.
        searchBuilder.aggregations(aggregationName, aggregationBuilder -> aggregationBuilder.range(rangeBuilder -> {
            rangeBuilder.script(scriptBuilder -> scriptBuilder
                    .inline(inlineScript -> inlineScript
                            .lang("painless")
                            .source(DURATION_RANGE_SCRIPT)
                            .params(scriptParams)));
            // The request type is DOUBLERANGE on this path, so each upper bound is moved with
            // nextAfter before it is applied to the script values.
            addFacetRanges(facetRequestData, rangeBuilder);
            return rangeBuilder;
        }));
    }

    /**
     * Build Painless script parameters for duration calculations.
     */
    private Map<String, JsonData> buildDurationScriptParams(String indexField, boolean isInvertedDuration) {
        String normalizedFieldName = IndexConstants.getNormalizedFieldName(indexField);
        // The current time is taken once when the request is built, so every document is measured
        // against the same instant.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // The triplet's three parts become the week, day and hour indexes for now; the hour index
        // is a Double, while the week and day indexes are Integers.
        Optional<Triplet<Integer, Integer, Double>> dateMetrics = TimestampUtility.getDateMetrics(now);
        if (dateMetrics.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, JsonData> params = new HashMap<>();
        params.put("weekIndexNow", JsonData.of(dateMetrics.get().getA()));
        params.put("dayIndexNow", JsonData.of(dateMetrics.get().getB()));
        params.put("hourIndexNow", JsonData.of(dateMetrics.get().getC()));
        // Field names are derived from the normalized name with the same "long_" and "double_"
        // prefixes used for plain range fields; the script checks only the week-index and
        // completed fields for presence.
        params.put("weekIndexField", JsonData.of("long_" + normalizedFieldName + "_sort_weekIndex"));
        params.put("dayIndexField", JsonData.of("long_" + normalizedFieldName + "_sort_dayIndex"));
        params.put("hourIndexField", JsonData.of("double_" + normalizedFieldName + "_sort_hourIndex"));
        params.put("completedDurationField", JsonData.of("double_" + normalizedFieldName + "_sort"));
        // The flag is sent as a JSON boolean and read directly by the script's inversion check.
        params.put("isInvertedDuration", JsonData.of(isInvertedDuration));
        return params;
    }
}
