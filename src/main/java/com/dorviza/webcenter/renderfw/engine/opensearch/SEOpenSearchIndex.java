/*
 * Maintains one OpenSearch index of crawl-group documents. open or recreate makes sure the index
 * exists, with dynamic templates keyed on field-name prefixes (kw_, ts_, ti_, long_, double_) and
 * two nested project fields, and raises its total-fields limit from a system property when needed.
 * update replaces all documents of a crawl group: it deletes them by query, then bulk-indexes the
 * converted items in batches of 500, attaching project documents fetched by multi-get as nested
 * lists; null data only deletes. updateNested instead runs a Painless update-by-query per item
 * that replaces or appends that item's entry inside the nested lists of documents referencing it.
 * Both updates require open or recreate first and run inside a retry loop of up to three attempts.
 * processFieldValue chooses the prefixes, so they must stay in line with the templates for each
 * value to get its intended mapping.
 */
package com.dorviza.webcenter.renderfw.engine.opensearch;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.search.opensearch.OpenSearchClientServiceBean;
import com.dorviza.webcenter.src.util.UnicodeNormalizer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opensearch.client.json.JsonData;
import org.opensearch.client.opensearch.OpenSearchClient;
import org.opensearch.client.opensearch._types.Conflicts;
import org.opensearch.client.opensearch._types.FieldValue;
import org.opensearch.client.opensearch._types.OpenSearchException;
import org.opensearch.client.opensearch._types.mapping.DynamicMapping;
import org.opensearch.client.opensearch._types.mapping.DynamicTemplate;
import org.opensearch.client.opensearch._types.mapping.Property;
import org.opensearch.client.opensearch._types.query_dsl.Query;
import org.opensearch.client.opensearch._types.query_dsl.TermQuery;
import org.opensearch.client.opensearch.core.BulkRequest;
import org.opensearch.client.opensearch.core.BulkResponse;
import org.opensearch.client.opensearch.core.DeleteByQueryRequest;
import org.opensearch.client.opensearch.core.DeleteByQueryResponse;
import org.opensearch.client.opensearch.core.MgetResponse;
import org.opensearch.client.opensearch.core.bulk.BulkOperation;
import org.opensearch.client.opensearch.core.bulk.BulkResponseItem;
import org.opensearch.client.opensearch.core.mget.MultiGetResponseItem;
import org.opensearch.client.opensearch.indices.CreateIndexRequest;
import org.opensearch.client.opensearch.indices.CreateIndexResponse;

/**
 * OpenSearch implementation of SearchEngineIndex interface.
 * Provides the core indexing functionality for OpenSearch-based search operations.
 */
class SEOpenSearchIndex implements SearchEngineIndex {

    private static final Logger log = LogMgr.getLogger(SEOpenSearchIndex.class);

    /**
     * Functional interface for operations that can throw exceptions.
     */
    @FunctionalInterface
    private interface Callable {
        /**
         * Lets the lambdas passed to executeWithRetry throw checked exceptions such as
         * IOException. The returned value is ignored, so the lambdas return null.
         */
        Object call() throws Exception;
    }
    
    // Index configuration
    private final String name;
    /**
     * Set by open and recreate, cleared by close. update and updateNested refuse to run while it
     * is false. It is volatile so a flag set on one thread is seen by others.
     */
    private volatile boolean isInitialized = false;
    
    // Constants
    private static final int MAX_RETRIES = 3;
    /**
     * Base delay for executeWithRetry. The wait grows linearly with the attempt number.
     */
    private static final long RETRY_DELAY_MS = 1000;
    /**
     * Maximum number of index operations sent in one bulk request by updateDocuments.
     */
    private static final int BULK_SIZE = 500;
    /**
     * Kept as strings because the settings builder takes the shard and replica counts as strings.
     */
    private static final String NO_OF_SHARDS = "1";
    private static final String NO_OF_REPLICAS = "1";
    /**
     * New documents become searchable after at most about this interval, since updateNested passes
     * refresh false and the bulk requests do not force a refresh either.
     */
    private static final String REFRESH_INTERVAL = "1s";

    /**
     * Baseline for the mapping's total-fields limit. It is parsed to a long both at index creation
     * and when comparing against the system property in updateTotalFieldsLimitIfNeeded.
     */
    private static final String TOTAL_FIELDS_LIMIT = "10000";
    /**
     * Throttle passed to each update-by-query in updateNested, limiting how fast the matching
     * documents are rewritten.
     */
    private static final long REQUESTS_PER_SECOND = 500;

    // Painless script for safe update/insert of nested projects
    // Params:
    // - fields: List<String> of target nested field names (e.g., ["nested_projects", "nested_projects_higher_versions"])
    // - projectIdFields: List<String> of root project id fields, one per nested field
    // - matchId: String id to match and/or verify membership (unwrapped value)
    // - docIdField: String name of the inner ID field (kw_db_indexDocName)
    // - replacement: Map representing the full replacement document
    // - updatedDateField / updatedDate: an existing entry with a newer update date is left untouched
    private static final String UPDATE_NESTED_SCRIPT =
            "boolean updated = false;" +
            "for (int fieldIndex = 0; fieldIndex < params.fields.size(); fieldIndex++) {" +
            "  String nestedField = params.fields[fieldIndex];" +
            "  String rootProjectField = params.projectIdFields[fieldIndex];" +
            "  boolean rootContainsProject = false;" +
            "  if (ctx._source.containsKey(rootProjectField) && ctx._source[rootProjectField] != null) {" +
            "    def rootVal = ctx._source[rootProjectField];" +
            "    if (rootVal instanceof List) {" +
            "      rootContainsProject = rootVal.contains(params.matchId);" +
            "    } else {" +
            "      rootContainsProject = params.matchId.equals(rootVal);" +
            "    }" +
            "  }" +
            "  if (!ctx._source.containsKey(nestedField) || ctx._source[nestedField] == null) {" +
            "    ctx._source[nestedField] = [];" +
            "  }" +
            "  def nestedList = ctx._source[nestedField];" +
        "  boolean found = false;" +
        "  for (int i = 0; i < nestedList.size(); i++) {" +
        "    def item = nestedList[i];" +
        "    if (item != null && params.matchId.equals(item[params.docIdField])) {" +
        "      if (item.containsKey(params.updatedDateField)" +
        "          && item[params.updatedDateField] > params.updatedDate) {" +
        "        ctx.op = 'noop';" +
        "        return;" +
        "      }" +
        "      nestedList[i] = params.replacement;" +
        "      found = true;" +
        "      updated = true;" +
        "      break;" +
        "    }" +
        "  }" +
        "  if (!found && rootContainsProject) {" +
        "    nestedList.add(params.replacement);" +
        "    updated = true;" +
        "  }" +
        "}" +
        "if (!updated) {" +
        "  ctx.op = 'noop';" +
        "}";
    
    /**
     * Looked up lazily on first use and then cached. getClient, createBackup and restoreBackup all
     * fill it the same way.
     */
    private OpenSearchClientServiceBean serviceBean;
    
    /**
     * Constructor.
     * @param name the index name
     */
    public SEOpenSearchIndex(String name) {
        // A name that fails checkForValue is rejected before any client work. Otherwise the
        // trimmed name is stored, so " idx " and "idx" address the same index.
        if (!StringUtils.checkForValue(name)) {
            throw new WebCenterRemoteException(
                GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, 
                "Index name cannot be null or empty"
            );
        }
        this.name = name.trim();
    }
    
    /**
     * Gets the OpenSearch client from the service bean.
     */
    private OpenSearchClient getClient() {
        // The bean lookup happens once per instance. The client itself is fetched from the service
        // on every call and is not cached here.
        if (serviceBean == null) {
            serviceBean = LocalBeanFinder.find(OpenSearchClientServiceBean.class);
        }
        return serviceBean.getService().getClient();
    }
    
    /**
     * Creates a new OpenSearch index with optimized settings.
     */
    private void createIndex() throws IOException {
        try {
            // Checks existence itself, so a call on an existing index only logs and returns. This
            // matters for recreate when the delete was skipped because the index was already gone.
            if (indexExists()) {
                log.log(Level.INFO, "Index already exists: " + name);
                return;
            }
            
            log.log(Level.INFO, "Creating index: " + name);
            
            // Create dynamic templates
            List<Map<String, DynamicTemplate>> dynamicTemplatesList = new ArrayList<>();
            
            // Keywords template
            dynamicTemplatesList.add(Map.of(
                "keywords", DynamicTemplate.of(dt -> dt
                    .matchMappingType("string")
                    .match("kw_*")
                    .mapping(tm -> tm.keyword(k -> k
                        .index(true)
                        .docValues(true)
                    ))
                )
            ));
            
            // Text standard analyzed template
            dynamicTemplatesList.add(Map.of(
                "texts_standard", DynamicTemplate.of(dt -> dt
                    .matchMappingType("string")
                    .match("ts_*")
                    .mapping(tm -> tm.text(t -> t
                        .analyzer("custom_standard")
                        .searchAnalyzer("custom_whitespace")
                        .index(true)
                        .store(false)
                    ))
                )
            ));
            
            // Text whitespace analyzed template
            dynamicTemplatesList.add(Map.of(
                "texts_whitespace", DynamicTemplate.of(dt -> dt
                    .matchMappingType("string")
                    .match("ti_*")
                    .mapping(tm -> tm.text(t -> t
                        .analyzer("custom_whitespace")
                        .searchAnalyzer("custom_whitespace")
                        .index(true)
                        .store(false)
                    ))
                )
            ));
            
            // Long numeric template
            dynamicTemplatesList.add(Map.of(
                "longs", DynamicTemplate.of(dt -> dt
                    .matchMappingType("long")
                    .match("long_*")
                    .mapping(tm -> tm.long_(l -> l
                        .index(true)
                        .docValues(true)
                    ))
                )
            ));
            
            // Double numeric template
            dynamicTemplatesList.add(Map.of(
                "doubles", DynamicTemplate.of(dt -> dt
                    .matchMappingType("double")
                    .match("double_*")
                    .mapping(tm -> tm.double_(d -> d
                        .index(true)
                        .docValues(true)
                    ))
                )
            ));
            // Explicit nested fields
            Map<String, Property> properties = new HashMap<>();
            // Declared explicitly as nested types so the per-project entries keep their fields
            // grouped for nested queries. dynamic True lets new sub-fields inside them be mapped
            // on the fly.
            properties.put("nested_projects",
                    Property.of(p -> p.nested(n -> n.dynamic(DynamicMapping.True))));
            properties.put("nested_projects_higher_versions",
                    Property.of(p -> p.nested(n -> n.dynamic(DynamicMapping.True))));
            // Create index request with settings
            CreateIndexResponse createResponse = getClient().indices().create(CreateIndexRequest.of(c -> c
                .index(name)
                .settings(s -> s
                    .numberOfShards(NO_OF_SHARDS)
                    .numberOfReplicas(NO_OF_REPLICAS)
                    .index(i -> i
                        .refreshInterval(t -> t.time(REFRESH_INTERVAL))
                        .mapping(m -> m
                            .totalFields(tf -> tf
                                    .limit(Long.parseLong(TOTAL_FIELDS_LIMIT))
                            )
                        )
                    )
                    .analysis(a -> a
                        .analyzer("custom_standard", an -> an
                            .standard(std -> std.stopwords("_none_"))
                        )
                        .analyzer("custom_whitespace", an -> an.whitespace(ws -> ws))
                        .analyzer("custom_keyword", an -> an.keyword(kw -> kw))
                    )
                )
                .mappings(m -> m
                    .dynamicTemplates(dynamicTemplatesList)
                    .properties(properties)
                )
            ));
            
            // Boolean.FALSE.equals is used so that a null acknowledged flag is not treated as a
            // failure. Only an explicit false raises the IOException.
            if (Boolean.FALSE.equals(createResponse.acknowledged())) {
                throw new IOException("Index creation was not acknowledged for index: " + name);
            }
            
            log.log(Level.INFO, "Index created successfully: " + name);
            
        } catch (OpenSearchException e) {
            // Client and server errors are wrapped into IOException. Plain IOExceptions are logged
            // and rethrown as they are, so callers only see IOException.
            throw new IOException("Failed to create index " + name + ": " + e.getMessage(), e);
        } catch (IOException e) {
            log.log(Level.SEVERE, "IO error while creating index " + name);
            throw e;
        } catch (Exception e) {
            throw new IOException("Failed to create index " + name + ": " + e.getMessage(), e);
        }
    }
    
    /**
     * Checks if the index exists.
     */
    private boolean indexExists() {
        try {
            // Any error while checking, such as a connection failure, is logged and reported as
            // "does not exist". open then attempts createIndex, whose own failure surfaces as an
            // exception.
            return getClient().indices().exists(e -> e.index(name)).value();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Error checking if index exists", e);
            return false;
        }
    }
    
    @Override
    public void open() throws IOException {
        // Once initialization succeeds, further calls do nothing until close resets the flag.
        if (!isInitialized) {
            try {
                if (indexExists() == false) {
                    createIndex();
                } else {
                    log.log(Level.INFO, "Index already exists: " + name);
                }
                // Runs for both new and existing indexes, so raising the system property takes
                // effect on the next open without recreating the index.
                updateTotalFieldsLimitIfNeeded();
                isInitialized = true;
                
            } catch (Exception ex) {
                // Every failure, including a non-numeric fields-limit property, which throws
                // NumberFormatException, is rethrown as IOException and leaves the index
                // uninitialized.
                throw new IOException("Failed to initialize OpenSearch index: " + name, ex);
            }
        }
    }

    /**
     * Only raises the limit, never lowers it below the class default.
     */
    private void updateTotalFieldsLimitIfNeeded() throws IOException {
        OpenSearchClient client = getClient();
        
        // Current configured limit (use this for comparison).
        long configuredLimit = Long.parseLong(System.getProperty("esko.webcenter.opensearch.index.fields.limit", TOTAL_FIELDS_LIMIT));
        
        // Our default limit from class constant (used as baseline).
        long ourDefaultLimit = Long.parseLong(TOTAL_FIELDS_LIMIT);
        
        // Example: with the property at 20000, the current setting is fetched and, if it is not
        // 20000, updated to it. With the property at 5000 or unset, the baseline of 10000 is not
        // exceeded and nothing is sent.
        if (configuredLimit > ourDefaultLimit) {
            // Fetch current total_fields.limit
            Long existingLimit = SEOpenSearchUtils.fetchSettingsTotalFields(client, name);
            // The fetched Long is unboxed for the comparison against the configured long value.
            if (existingLimit != configuredLimit) {
                SEOpenSearchUtils.updateSettingsTotalFields(client, name, configuredLimit);
                log.log(Level.INFO, "Updated total fields limit to: {0}", configuredLimit);
            } else {
                log.log(Level.INFO, "Total fields limit already set correctly to: {0}", configuredLimit);
            }
        } else {
            log.log(Level.INFO, "Configured limit ({0}) is not greater than default limit ({1}), no update needed.", 
                    new Object[]{configuredLimit, ourDefaultLimit});
        }
    }
    
    @Override
    public void recreate() throws IOException {
        // Deletes the index and creates it afresh with the current mapping, so all indexed
        // documents are lost. It marks the instance initialized without going through open, and
        // therefore without the total-fields limit adjustment.
        try {
            try {
                // A failed delete is only logged when the index no longer exists; otherwise
                // recreate fails.
                getClient().indices().delete(d -> d.index(name));
            } catch (Exception e) {
                // A delete failure is only tolerated when the index is really absent. Otherwise
                // recreate stops before createIndex would log "already exists" and keep the old
                // mapping.
                if (indexExists()) {
                    throw new IOException("Failed to delete existing index: " + name, e);
                }
                // Index might not exist, ignore
                log.log(Level.WARNING, "Failed to delete existing index (might not exist): " + name, e);
            }
            
            // Builds the index with the templates and nested properties defined in createIndex.
            createIndex();
            // Set only after creation succeeds. A failed recreate leaves the previous flag value
            // in place.
            isInitialized = true;
            
        } catch (IOException e) {
            log.log(Level.SEVERE, "Failed to recreate index: " + name);
            throw e;
        } catch (Exception e) {
            throw new IOException("Failed to recreate index: " + name, e);
        }
    }
    
    /**
     * No queued work exists in this implementation, so there is nothing to trigger.
     */
    @Override
    public void kick() throws InterruptedException {
        // Not implemented for OpenSearch - no-op
        log.log(Level.INFO, "Kick operation called, but not implemented for OpenSearch");
    }
    
    @Override
    public void update(String id, IndexableItem[] data) throws InterruptedException {
        // A blank id is rejected because it becomes the crawl-group term in the delete-by-query.
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("ID cannot be null or empty");
        }
        
        // Calls made before open or recreate, or after close, fail immediately.
        if (!isInitialized) {
            throw new RuntimeException("Index not initialized");
        }
        
        try {
            // The whole delete-and-reindex sequence is retried as one unit. A retry after a
            // partial bulk failure therefore deletes the crawl group again and re-sends every
            // batch.
            executeWithRetry(() -> {
                // Null data means remove the crawl group. An empty array also ends with no
                // documents for it, because updateDocuments deletes first and then has nothing to
                // index.
                if (data == null) {
                    deleteDocumentsByCrawlGroup(id);
                    log.log(Level.FINE, "Deleted documents for crawl group: {0}", id);
                } else {
                    updateDocuments(id, data);
                    log.log(Level.FINE, "Updated {0} documents for crawl group: {1}", 
                           new Object[]{data.length, id});
                }
                return null;
            });
            
            log.log(Level.INFO, "Update operation completed for crawl group: {0}", id);
            
        } catch (RuntimeException e) {
            // A retry loop that gives up arrives here as a RuntimeException. It is logged and
            // rethrown unchanged.
            log.log(Level.SEVERE, "Failed to update index for crawl group: " + id);
            throw e;
        } catch (Exception e) {
            // Checked exceptions, including an InterruptedException raised during a retry wait,
            // are wrapped into a RuntimeException. The thread's interrupt flag has already been
            // set again by executeWithRetry.
            throw new RuntimeException("Failed to update index for crawl group: " + id, e);
        }
    }

    @Override
    public void updateNested(String id, IndexableItem[] data) {
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("ID cannot be null or empty");
        }
        if (!isInitialized) {
            throw new RuntimeException("Index not initialized");
        }
        // Unlike update, null data changes nothing.
        if (data == null) {
            return; // treat null as delete-all in update(); for updateNested simply skip
        }

        try {
            // Identifies an entry inside a nested list. The script compares it with matchId to
            // find the entry to replace.
            String docIdFieldName = "kw_db_indexDocName";
            // Pairs by position with projectIdFields. The script takes element i of each array
            // together, so the two arrays must stay the same length and in the same order.
            String[] nestedFields = new String[]{
                    "nested_projects",
                    "nested_projects_higher_versions"
            };
            String[] projectIdFields = new String [] {
                    "kw_db_project_id",
                    "kw_db_projects_id_higher_versions"
            };
            // Each item gets its own update-by-query, so one call makes as many round trips as
            // there are non-null items.
            for (IndexableItem item : data) {
                if (item == null || item.getId() == null) {
                    log.log(Level.WARNING, "Skipping null item or item with null ID");
                    continue;
                }

                // Builds the same field layout as top-level documents, minus the sort copy of the
                // document name.
                Map<String, Object> replacementDoc = convertNestedItemToMap(item);
                // Even a document with no fields holds kw_db_indexDocName, so this triggers only
                // if that put did not happen.
                if (replacementDoc.isEmpty()) {
                    throw new IllegalArgumentException("Replacement document cannot be empty");
                }
                // Stamps the crawl group on the nested entry so each embedded copy records which
                // update produced it.
                replacementDoc.put("kw_db_indexCrawlGroup", id);

                String itemId = item.getId();

                // Target only docs whose root project id fields contain this item id
                List<Query> shouldClauses = new ArrayList<>();
                // One term clause per root project-id field. With minimumShouldMatch 1, a document
                // whose kw_db_project_id or kw_db_projects_id_higher_versions holds the item id is
                // selected.
                for (String rootProjectField : projectIdFields) {
                    shouldClauses.add(Query.of(q -> q.term(t -> t.field(rootProjectField).value(FieldValue.of(itemId)))));
                }

                Query query = Query.of(q -> q.bool(b -> b.should(shouldClauses).minimumShouldMatch("1")));

                // Script params
                Map<String, JsonData> params = new HashMap<>();
                // fields and projectIdFields are sent as arrays so the script can walk them by
                // index.
                params.put("fields", JsonData.of(nestedFields));
                params.put("projectIdFields", JsonData.of(projectIdFields));
                params.put("matchId", JsonData.of(itemId)); // unwrapped value, not a JSON object
                params.put("docIdField", JsonData.of(docIdFieldName));
                params.put("replacement", JsonData.of(replacementDoc));
                params.put("updatedDateField", JsonData.of("long_db_indexUpdateDate"));
                // The script compares this value with the stored entry's date. An existing entry
                // with a newer date causes a noop for the whole document.
                params.put("updatedDate", JsonData.of(replacementDoc.get("long_db_indexUpdateDate")));

                // Script trace: a document has kw_db_project_id ["P1"], nested_projects without
                // P1, and no higher-versions field. For item P1, the first pass appends the
                // replacement. The second pass finds the root field absent and adds nothing.
                // Because something changed, the document is written, including a new empty
                // nested_projects_higher_versions list. If an existing P1 entry had a newer
                // long_db_indexUpdateDate, the script returns at once and the document stays
                // untouched.
                executeWithRetry(() -> {
                    // Conflicts.Proceed makes version conflicts skip those documents instead of
                    // aborting the request. refresh false leaves visibility to the index refresh
                    // interval.
                    getClient().updateByQuery(u -> u
                            .index(name)
                            .query(query)
                            .script(s -> s.inline(i -> i
                                    .lang("painless")
                                    .source(UPDATE_NESTED_SCRIPT)
                                    .params(params)
                            ))
                            .conflicts(Conflicts.Proceed)
                            .refresh(false)
                            .requestsPerSecond(REQUESTS_PER_SECOND)
                    );
                    return null;
                });

                // Reached once per item after its update-by-query succeeded, possibly after
                // retries.
                log.log(Level.FINEST, "Updated nested project data for id: {0}", id);
            }

        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "Failed to update index for crawl group: {0}", id);
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Failed to update index for crawl group: " + id, e);
        }
    }
    
    /**
     * Simple retry mechanism.
     */
    private void executeWithRetry(Callable operation) throws InterruptedException {
        // Holds the most recent failure so the final exception carries it as its cause.
        Exception lastException = null;
        
        // Runs the operation up to MAX_RETRIES times and returns on the first success.
        for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
            try {
                operation.call();
                return; // Success
                
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops retrying. Interruption is never treated as
                // a retryable failure.
                Thread.currentThread().interrupt();
                throw e;
            } catch (Exception e) {
                lastException = e;
                log.log(Level.WARNING, "Operation failed, attempt {0}/{1}", 
                       new Object[]{attempt, MAX_RETRIES});
                log.log(Level.FINE, "Exception details for attempt " + attempt, e);
                
                if (attempt < MAX_RETRIES) {
                    // The wait grows with the attempt number: 1000 ms after the first failure,
                    // 2000 ms after the second. No wait follows the third, so a failing operation
                    // costs about 3 seconds of sleep in total.
                    long delayMs = RETRY_DELAY_MS * attempt;
                    log.log(Level.FINE, "Retrying in {0}ms", delayMs);
                    Thread.sleep(delayMs);
                }
            }
        }
        
        // Only the last attempt's exception is kept as the cause. Earlier ones appear only in the
        // FINE log.
        throw new RuntimeException("Operation failed after " + MAX_RETRIES + " attempts", lastException);
    }
    
    /**
     * Updates documents in the index.
     */
    private void updateDocuments(String id, IndexableItem[] data) throws IOException {
        // First delete existing documents for this crawl group
        deleteDocumentsByCrawlGroup(id);
        
        // Fetch all referenced projects in a single bulk request (by project IDs found across items)
        Map<String, Map<String, Object>> projects = fetchProjects(data);

        // Collects index operations until BULK_SIZE is reached. For example, 1200 items produce
        // batches of 500, 500 and 200.
        List<BulkOperation> operations = new ArrayList<>();
        
        // Items without an id are skipped because the id becomes the OpenSearch document id.
        for (IndexableItem item : data) {
            if (item == null || item.getId() == null) {
                log.log(Level.WARNING, "Skipping null item or item with null ID");
                continue;
            }

            // Holds the item's id and its prefixed field values. The crawl group and nested lists
            // are added next.
            Map<String, Object> doc = convertToOpenSearchDocument(item);
            // Add crawl group  to document
            doc.put("kw_db_indexCrawlGroup", id);

            // Attach nested projects by resolving nested ids via projects map
            final Set<String> nestedProjectIds = item.getNestedProjectIds(); // Project ids for "nested_projects" field
            final Set<String> nestedHigherVersionProjectIds = item.getNestedProjectHigherVersionIds(); // Project ids for "nested_projects_higher_versions" field

            // With no projects fetched, documents are indexed without nested lists.
            if (!projects.isEmpty()) {

                // Keeps the order of the item's id set and drops ids that the multi-get did not
                // find. An item whose ids all miss gets no nested_projects field at all.
                List<Map<String, Object>> nestedProjects = nestedProjectIds.stream()
                        .map(projects::get)
                        .filter(Objects::nonNull)
                        .toList();
                if (!nestedProjects.isEmpty()) {
                    doc.put("nested_projects", nestedProjects);
                }

                // Also handle higher version nested projects if provided
                List<Map<String, Object>> nestedHigherVersionProjects = nestedHigherVersionProjectIds.stream()
                        .map(projects::get)
                        .filter(Objects::nonNull)
                        .toList();
                // The same project document can appear in both lists if its id is in both sets.
                if (!nestedHigherVersionProjects.isEmpty()) {
                    doc.put("nested_projects_higher_versions", nestedHigherVersionProjects);
                }
            }
            
            // Create index operation
            operations.add(BulkOperation.of(op -> op
                .index(idx -> idx
                    .id(item.getId())
                    .document(doc)
                )
            ));
            
            // Execute bulk request if we've reached the bulk size
            if (operations.size() >= BULK_SIZE) {
                // Sends a full batch. A failure throws IOException out of updateDocuments, and the
                // retry in update then redoes the whole crawl group.
                executeBulkRequest(operations);
                operations.clear();
            }
        }
        
        // Execute remaining operations
        if (!operations.isEmpty()) {
            // Flushes the last partial batch. Nothing is sent when every item was skipped.
            executeBulkRequest(operations);
        }
    }

    /**
     * Fetch referenced projects by their IDs using Multi-Get and return a map projectId -> projectDoc._source
     */
    private Map<String, Map<String, Object>> fetchProjects(IndexableItem[] data) {
        // Collect project IDs from all items
        Set<String> projectIds = new LinkedHashSet<>();
        // Gathers the ids from both nested sets of all items into one insertion-ordered set, so a
        // project shared by several items is requested once.
        for (IndexableItem item : data) {
            if (item != null) {
                projectIds.addAll(item.getNestedProjectIds());
                projectIds.addAll(item.getNestedProjectHigherVersionIds());
            }
        }

        Map<String, Map<String, Object>> projectsMap = new HashMap<>();
        // With no referenced ids, no request is made and an empty map is returned.
        if (projectIds.isEmpty()) {
            return projectsMap;
        }

        try {
            // Reads project documents from a fixed index name, not from this instance's index,
            // each as a raw JSON tree.
            MgetResponse<ObjectNode> resp = getClient().mget(m -> m
                            .index("00000_0000000001")
                            .ids(new ArrayList<>(projectIds)),
                    ObjectNode.class);

            for (MultiGetResponseItem<ObjectNode> item : resp.docs()) {
                // Per-document failures in the multi-get are skipped, so those ids are simply
                // missing from the map.
                if (!item.isResult()) continue;

                // Ids that do not exist, or documents without stored source, are left out as well.
                if (item.result().found() && item.result().source() != null) {

                    // Converts the JSON tree to plain maps and lists so it can be embedded as a
                    // nested document value.
                    Map<String, Object> source = new ObjectMapper()
                            .convertValue(item.result().source(), new TypeReference<Map<String, Object>>() {});
                    // Index by doc id (project ID)
                    projectsMap.put(item.result().id(), source);
                }
            }

        } catch (Exception e) {
            // Wrapped as a RuntimeException. Within update's retry loop it triggers another
            // attempt.
            throw new RuntimeException("Failed to fetch projects from index", e);
        }

        // Keyed by document id, which is the project id used in the items' nested id sets.
        return projectsMap;
    }
    
    /**
     * Executes a bulk request with the given operations.
     */
    private void executeBulkRequest(List<BulkOperation> operations) throws IOException {
        // Empty lists are ignored, so callers need not check before flushing.
        if (operations.isEmpty()) {
            return;
        }
        
        // Sets the target index on the request, so the individual operations carry no index name.
        BulkRequest bulkRequest = BulkRequest.of(b -> b
            .index(name)
            .operations(operations)
        );
        
        // Bulk is not atomic: when some operations fail, the others in the same request are still
        // applied.
        BulkResponse bulkResponse = getClient().bulk(bulkRequest);
        
        // Used in both the success log and the failure message.
        int totalItems = bulkResponse.items().size();
        int errorCount = 0;
        
        // Each failed item is logged with its operation, id, reason and type, then one IOException
        // reports the count, for example "3/500 operations failed".
        if (bulkResponse.errors()) {
            for (BulkResponseItem item : bulkResponse.items()) {
                if (item.error() != null) {
                    errorCount++;
                    String errorDetail = String.format(
                        "Operation: %s, ID: %s, Error: %s (%s)", 
                        item.operationType(), 
                        item.id(), 
                        item.error().reason(), 
                        item.error().type()
                    );
                    log.log(Level.WARNING, "Bulk operation failed: " + errorDetail);
                }
            }
            
            throw new IOException(String.format(
                "Bulk indexing failed: %d/%d operations failed", 
                errorCount, 
                totalItems
            ));
        }

        log.log(Level.INFO, String.format("Bulk request completed successfully: %d operations", totalItems));
    }
    
    /**
     * Deletes documents for a specific crawl group.
     */
    private void deleteDocumentsByCrawlGroup(String crawlGroupId) throws IOException {
        // Guards direct calls. update has already rejected blank ids before reaching here.
        if (crawlGroupId == null || crawlGroupId.trim().isEmpty()) {
            throw new IllegalArgumentException("Crawl group ID cannot be null or empty");
        }
        
        // An exact term match on the keyword field, so only documents stamped with exactly this
        // crawl-group id are removed.
        DeleteByQueryRequest deleteRequest = DeleteByQueryRequest.of(d -> d
            .index(name)
            .query(Query.of(q -> q
                .term(TermQuery.of(t -> t
                    .field("kw_db_indexCrawlGroup")
                    .value(FieldValue.of(crawlGroupId))
                ))
            ))
        );

        try {
            DeleteByQueryResponse response = getClient().deleteByQuery(deleteRequest);

            // A null or empty failure list counts as success, including when no document matched.
            if (response.failures() == null || response.failures().isEmpty()) {
                log.log(Level.INFO, "Successfully deleted document for crawl group:" + crawlGroupId);
            } else {
                log.log(Level.WARNING, "Delete operation had failed for crawl group:" + crawlGroupId);
                // Caught by the handler below and rethrown as IOException, so callers only see
                // IOException from this method.
                throw new RuntimeException("Delete operation had failed for crawl group:" + crawlGroupId);
            }
        } catch (Exception e) {
            // Any client or server error, including the one thrown just above, is wrapped with the
            // crawl-group id.
            throw new IOException("Delete operation failed for crawl group: " + crawlGroupId, e);
        }
    }
    
    /**
     * Converts an IndexableItem to an OpenSearch document.
     */
    private Map<String, Object> convertToOpenSearchDocument(IndexableItem data) {
        // kw_db_indexDocName stores the item id as a keyword. deleteDocumentsByCrawlGroup and the
        // nested script rely on the kw_db_ fields written here.
        Map<String, Object> doc = new HashMap<>();
        
        // Document ID
        doc.put("kw_db_indexDocName", data.getId());
        // Items flagged for extended criteria also get kw_db_indexDocName_sort as a second keyword
        // copy of the id.
        if(data.isCanBeExtendedCriteria()){
            doc.put("kw_db_indexDocName" + "_sort", data.getId());
        }
        // Process all fields
        processItemFields(doc, data);
        
        // May also contain fields from processItemFields whose prefixed names collide with the
        // document-name field, in which case addToMapField turns that field into a list.
        return doc;
    }
    
    /**
     * Converts a nested IndexableItem to an OpenSearch document.
     */
    private Map<String, Object> convertNestedItemToMap(IndexableItem nestedItem) {
        // Same as convertToOpenSearchDocument but without the sort copy of the id, since nested
        // entries are only matched, not sorted.
        Map<String, Object> nestedDoc = new HashMap<>();
        
        // Document ID
        nestedDoc.put("kw_db_indexDocName", nestedItem.getId());
        
        // Process all fields
        processItemFields(nestedDoc, nestedItem);

        return nestedDoc;
    }
    
    /**
     * Processes fields from IndexableItem and adds them to the document.
     */
    private void processItemFields(Map<String, Object> doc, IndexableItem item) {
        // Shape is field name to value type to list of values. One field can therefore produce
        // several prefixed document fields.
        Map<String, Map<IndexableItem.FieldType, List<Object>>> values = item.getValues();
        // An item with no values yields a document holding only its id fields.
        if (values == null) {
            return;
        }
        
        // Process each field
        for (Map.Entry<String, Map<IndexableItem.FieldType, List<Object>>> fieldEntry : values.entrySet()) {
            String fieldName = fieldEntry.getKey();
            Map<IndexableItem.FieldType, List<Object>> fieldTypes = fieldEntry.getValue();
            
            // Null names, null type maps, null types and null values are skipped at every level
            // rather than failing the document.
            if (fieldName == null || fieldTypes == null) {
                continue;
            }

            // Process each field type
            for (Map.Entry<IndexableItem.FieldType, List<Object>> typeEntry : fieldTypes.entrySet()) {
                IndexableItem.FieldType type = typeEntry.getKey();
                List<Object> fieldValues = typeEntry.getValue();
                
                if (type == null || fieldValues == null) {
                    continue;
                }
                
                // Process each value
                for (Object value : fieldValues) {
                    // Null values are dropped, so a list of only nulls adds no field.
                    if (value == null) {
                        continue;
                    }
                    
                    // A value that cannot be processed is logged and skipped, while the rest of
                    // the document is still built. A non-String value under a text type, for
                    // example, fails its String cast.
                    try {
                        processFieldValue(doc, fieldName, type, value);
                    } catch (Exception e) {
                        log.log(Level.WARNING, "Failed to process field: " + fieldName + " with type: " + type, e);
                    }
                }
            }
        }
    }
    
    /**
     * Processes a single field value based on its type.
     */
    private void processFieldValue(Map<String, Object> doc, String fieldName, 
                                 IndexableItem.FieldType type, Object value) {
        
        // The prefix chosen here selects the dynamic template applied at indexing time: kw_ is
        // keyword, ti_ is whitespace-analyzed text, ts_ is standard-analyzed text, and long_ and
        // double_ are numeric.
        switch (type) {
            // Facet values are stored as keywords after UnicodeNormalizer.normalize, the same path
            // as SEARCH_TEXT_NONTOKEN.
            case FACET_TEXT:
                // Normalize for facets
                String normalizedFacetText = UnicodeNormalizer.normalize((String) value, true);
                addToMapField(doc, "kw_" + fieldName, normalizedFacetText);
                break;
                
            // The search, sort and combined variants all map to the same double_ field. The value
            // is passed through unconverted.
            case SEARCH_DOUBLE:
            case SORT_DOUBLE:
            case SEARCH_AND_SORT_DOUBLE:
                addToMapField(doc, "double_" + fieldName, value);
                break;
                
            // As with doubles, the three long variants share one long_ field.
            case SEARCH_LONG:
            case SORT_LONG:
            case SEARCH_AND_SORT_LONG:
                addToMapField(doc, "long_" + fieldName, value);
                break;
                
            // Each value is written to both a ti_ and a ts_ field, so the same text is searchable
            // through both analyzers.
            case SEARCH_TEXT:
                // apply unicode normalizer here
                // possibly skip stripping accents
                String normalizedSearchText = UnicodeNormalizer.normalize((String) value, true);
                addToMapField(doc, "ti_" + fieldName, normalizedSearchText);
                addToMapField(doc, "ts_" + fieldName, normalizedSearchText);
                break;
                
            // Produces the same kw_ field as FACET_TEXT, so the two types cannot be told apart in
            // the index.
            case SEARCH_TEXT_NONTOKEN:
                // apply unicode normalizer and stripping accents
                String normalizedNonTokenText = UnicodeNormalizer.normalize((String) value, true);
                addToMapField(doc, "kw_" + fieldName, normalizedNonTokenText);
                break;
                
            // Handled exactly like SEARCH_TEXT_NONTOKEN.
            case SEARCH_TEXT_NONTOKEN_JOIN:
                // apply unicode normalizer and stripping accents
                String normalizedJoinText = UnicodeNormalizer.normalize((String) value, true);
                addToMapField(doc, "kw_" + fieldName, normalizedJoinText);
                break;
                
            // Sort values only have combining marks removed, without the normalizer. "Éclair"
            // becomes "Eclair" in kw_<field>_sort.
            case SORT_TEXT:
                // apply stripAccents
                String sortText = stripAccents((String) value);
                addToMapField(doc, "kw_" + fieldName + "_sort", sortText);
                break;
                
            // Writes both the normalized kw_ field and the accent-stripped kw_<field>_sort field
            // from the same value.
            case SEARCH_NON_TOKENIZED_AND_SORT_STRING:
                // apply unicode normalizer it will already stripAccents
                String normalizedNonTokenTextValue = UnicodeNormalizer.normalize((String) value, true);
                addToMapField(doc, "kw_" + fieldName, normalizedNonTokenTextValue);
                // create new field_name_sort with stripAccent(value)
                String sortTextValue = stripAccents((String) value);
                addToMapField(doc, "kw_" + fieldName + "_sort", sortTextValue);
                break;
                
            // Reached by any type not listed above. The value is logged and left out of the
            // document.
            default:
                log.log(Level.WARNING, "Unknown field type: " + type);
                break;
        }
    }
    
    /**
     * Adds a value to a field that can contain multiple values.
     */
    @SuppressWarnings("unchecked")
    private void addToMapField(Map<String, Object> doc, String fieldName, Object value) {
        // Keeps single values scalar and builds a list only when a second value arrives for the
        // same field.
        Object existingValue = doc.get(fieldName);
        
        // First value: stored as is, for example "a".
        if (existingValue == null) {
            doc.put(fieldName, value);
        } else if (existingValue instanceof List<?>) {
            // Add to existing list
            ((List<Object>) existingValue).add(value);
        } else {
            // Convert to list
            List<Object> newList = new ArrayList<>();
            // Second value: the scalar becomes a new list ["a","b"]. Any later value is appended
            // to that list.
            newList.add(existingValue);
            newList.add(value);
            doc.put(fieldName, newList);
        }
    }
    
    /**
     * Strips accents from text for sorting.
     */
    private static String stripAccents(String input) {
        // Null passes through, so callers may hand in null without a check.
        if (input == null) {
            return null;
        }
        
        // NFD splits accented letters into base letter plus combining marks, and the regex then
        // removes the marks. For example, "é" becomes "e".
        return Normalizer.normalize(input, Normalizer.Form.NFD)
            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
    
    @Override
    public void close() {
        // Only clears the flag. A later open finds the index already present and marks it
        // initialized again.
        isInitialized = false;
        // The shared OpenSearch client is not closed here
    }
    
    @Override
    public void createBackup(Timestamp timestamp) {
        // Same lazy lookup as getClient, so backup works even before any client call has been
        // made.
        if (serviceBean == null) {
            serviceBean = LocalBeanFinder.find(OpenSearchClientServiceBean.class);
        }
        // The backup itself is handled by the policy, keyed by this index name and the given
        // timestamp.
        SEOpenSearchBackupPolicy policy = new SEOpenSearchBackupPolicy(serviceBean);
        policy.createBackup(timestamp, name);
    }
    
    @Override
    public void restoreBackup(File backupDir) {
        // Fills the cached bean the same way as createBackup.
        if (serviceBean == null) {
            serviceBean = LocalBeanFinder.find(OpenSearchClientServiceBean.class);
        }
        SEOpenSearchRestorePolicy policy = new SEOpenSearchRestorePolicy(serviceBean);
        // backupDir must be non-null, since its absolute path is passed to the restore policy.
        policy.restore(backupDir.getAbsolutePath());
    }
}
