package com.dorviza.webcenter.renderfw.searchers.impl.searchindex;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApiBean;
import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QEmpty;
import com.dorviza.webcenter.renderfw.queryparser.QI18nTags;
import com.dorviza.webcenter.renderfw.queryparser.QIdTerm;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QNot;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTreeVisitor;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchEngineType;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds "references anywhere deep" query nodes for document-reference search fields.
 *
 * <p>This helper supports MATCHES ANY LEVEL and SELECT ANY LEVEL by translating user criteria into deep-reference
 * lookups that resolve both directions of document-reference traversal. It then rewrites the resolved document version
 * IDs into indexed search query nodes, while keeping OpenSearch-specific safeguards such as result limiting and
 * latest-version prioritization.</p>
 */
public final class DeepDocRefSearchQueryBuilder {

  /** Logger for query-building lifecycle and traversal diagnostics. */
  private static final Logger log = LogMgr.getLogger(DeepDocRefSearchQueryBuilder.class);

  /** Sentinel query token used when no deep references can satisfy the search. */
  private static final String NO_MATCH_QUERY_TOKEN = "NO_MATCH_DEEP_REF_SELECT_EMPTY_RESULT";

  /** Default safety cap for deep-reference ids returned from graph traversal. */
  static final int MAX_DEEP_REFERENCE_RESULTS = 65_000;

  /** Default maximum number of document versions to retrieve for document-name lookups. */
  static final int MAX_DEEP_DOC_NAME_LOOKUP = 1000;

  private DeepDocRefSearchQueryBuilder() {
  }

  /**
   * Builds a query for deep-reference "MATCHES ANY LEVEL" search semantics.
   *
   * <p>The method parses the input match expression, loads/maps the referenced document IDs, and returns a {@link SearchQuery}
   * restricted to document version IDs that satisfy the deep-reference criteria. If the match expression is empty,
   * {@code null} is returned.</p>
   *
   * @param context request context used for DB lookups and permissions
   * @param crit criterion containing the user-provided deep-reference matcher value
   * @param field document reference field metadata being searched
   * @param fieldFeaturesInfo field feature metadata used while parsing match syntax
   * @param searchBuilder query builder used to construct final text query wrapper
   * @param user authenticated search user context
   * @param lookupSearchType search type used for resolving matcher terms
   * @return generated {@link SearchQuery}, or {@code null} when no deep-reference matcher values are present
   */
  public static SearchQuery buildDeepReferenceMatchesQuery(
      AppContext context,
      DocRefSearchCriterion crit,
      SearchField field,
      SearchFieldFeaturesInfo fieldFeaturesInfo,
      SearchQueryBuilder searchBuilder,
      SearchUser user,
      String lookupSearchType) {
    long startTime = System.currentTimeMillis();
    String matchedValue = crit.getMatchesValue().getValue(false);

    // If the match value is empty, skip deep lookup and return null.
    if (!StringUtils.checkForValue(matchedValue)) {
      return null;
    }

    Optional<QNode> searchExpression =
        SearchTextQueryLogic
            .parse(crit.getMatchesValue().getValue(false), false, field, fieldFeaturesInfo, field.getIndexTokenized(), true);

    DeepReferenceMatchQueryLoadIdsVisitor tr =
        new DeepReferenceMatchQueryLoadIdsVisitor(context, field, user, lookupSearchType);

    // Parsing may yield nothing, and the visitor may map the whole tree to null. Both cases reach
    // makeTextQuery as an empty Optional.
    if (searchExpression.isPresent()) {
      QNode rewritten = searchExpression.get().visit(tr, null);
      searchExpression = Optional.ofNullable(rewritten);
    }
    // The rewritten tree holds typed document version ids, so it is matched against db_name_id.
    SearchQuery sq = searchBuilder.makeTextQuery("db_name_id", searchExpression, false);
    String mappedDocIds = field.getIndexSearchingKey();
    // Empty checks use the searched field's own index key rather than db_name_id.
    sq.setFieldNameForEmptyChecks(mappedDocIds);

    long duration = System.currentTimeMillis() - startTime;
    log.log(Level.FINE, "Deep reference MATCHES ANY LEVEL query build completed in {0} ms (field={1}, searchType={2})",
            new Object[]{duration, field.getFieldId(), lookupSearchType});

    return sq;
  }

  /**
   * Builds a query for deep-reference "SELECT ANY LEVEL" search semantics.
   *
   * <p>The method accepts either source document version IDs or a source document ID. For a source document ID,
   * it loads all matching versions and traverses deep references for each version. The resulting IDs are converted to
   * a type-aware OR query appropriate for the active search engine.</p>
   *
   * @param ctx request context used for lookup service integration
   * @param crit criterion containing source document version ID (docVersionId) or document ID (docId)
   * @param field document reference field metadata being searched
   * @param searchBuilder query builder used to construct final text query wrapper
   * @return generated {@link SearchQuery}, or {@code null} when neither source docVersionId nor docId is available
   */
  public static SearchQuery buildDeepReferenceSelectQuery(
      AppContext ctx,
      DocRefSearchCriterion crit,
      SearchField field,
      SearchQueryBuilder searchBuilder) {
    long startTime = System.currentTimeMillis();

    String sourceDocumentVersionId = crit.getDocVerId();
    String sourceDocId = crit.getDocId();

    // If neither docVersionId nor docId is set, skip deep lookup and return null
    if (!StringUtils.checkForValue(sourceDocumentVersionId) && !StringUtils.checkForValue(sourceDocId)) {
      return null;
    }

    // Create helper for database-based deep reference resolution
    DeepDocRefSearchHelper helper = new DeepDocRefSearchHelper(ctx);

    // Collect source document version IDs to process
    List<String> sourceDocVersionIds = new ArrayList<>();

    // An explicit version id takes precedence over docId when both are set. For example, "v1 OR
    // v2" becomes [v1, v2], and entries that are blank after trimming are dropped.
    if (StringUtils.checkForValue(sourceDocumentVersionId)) {
      // Explicit docVersionId(s) provided, joined by " OR " -> use only those versions
      List<String> singleVersion = Arrays.stream(sourceDocumentVersionId.split(" OR "))
          .map(String::trim)
          .filter(StringUtils::checkForValue)
          .toList();

      sourceDocVersionIds.addAll(singleVersion);
    } else if (StringUtils.checkForValue(sourceDocId)) {
      // Only docId provided -> load all versions for that doc
      List<String> allVersions = helper.findDocVersionIdsByDocId(sourceDocId);
      sourceDocVersionIds.addAll(allVersions);
    }

    QNode versionNode = applyDeepReferenceLookupToIds(ctx, field, sourceDocVersionIds);

    SearchQuery sq = searchBuilder.makeTextQuery("db_name_id", Optional.of(versionNode), false);

    long duration = System.currentTimeMillis() - startTime;
    log.log(Level.FINE, "Deep reference SELECT ANY LEVEL query build completed in {0} ms (field={1}, sourceIds={2})",
            new Object[]{duration, field.getFieldId(), sourceDocVersionIds.size()});

    return sq;
  }

  /**
   * Applies deep-reference traversal to a collection of document-version IDs.
   *
   * <p>For each input version id, traversal is executed according to the reference direction encoded by the field:
   * - For the "db_referencingdocs" field: walk deep referenced documents (documents referenced BY the given doc version ids).
   * - For other fields: walk deep referencing documents (documents that reference the given doc version ids).
   *
   * <p>The resulting document version IDs are combined into a type-aware OR query when more than one value is resolved.</p>
   *
   * @param ctx request context
   * @param field document reference field metadata being searched
   * @param sourceDocVersionIds list of source document version IDs to process
   * @return indexed query node restricted to resolved deep-reference document versions
   * @throws IllegalStateException when query construction fails unexpectedly for the resolved ids
   */
  private static QNode applyDeepReferenceLookupToIds(AppContext ctx, SearchField field, List<String> sourceDocVersionIds) {
    long startTime = System.currentTimeMillis();
    DeepDocRefSearchHelper helper = new DeepDocRefSearchHelper(ctx);

    // If no valid docVersionIds found, return no-match query
    if (sourceDocVersionIds.isEmpty()) {
      // An empty source list still yields a node, built from a token meant to match nothing, so
      // the query returns no hits.
      return QTerms.createFromText(NO_MATCH_QUERY_TOKEN);
    }

    // Determine which traversal direction to use based on field
    // "db_referencingdocs" field: find deep REFERENCED documents (documents referenced BY source)
    // other fields: find deep REFERENCING documents (documents that reference source)
    boolean useReferencedFirst = isReferencedByField(field);

    // Find ALL deep relationships
    List<String> targetDocVersionIds;
    if (useReferencedFirst) {
      targetDocVersionIds = helper.findDeepReferencedDocuments(sourceDocVersionIds);
    } else {
      targetDocVersionIds = helper.findDeepReferencingDocuments(sourceDocVersionIds);
    }

    // Traversal found nothing, so the same no-match token is returned instead of an empty OR
    // group.
    if (targetDocVersionIds.isEmpty()) {
      // No deep relations found -> query for no match
      return QTerms.createFromText(NO_MATCH_QUERY_TOKEN);
    }

    // Apply limit and prioritize latest versions if using OpenSearch engine
    if (isOpenSearchEngine()) {
      // The cap and reordering apply only to OpenSearch engines. Other engines receive the full
      // traversal result.
      targetDocVersionIds = limitDeepReferenceResults(ctx, targetDocVersionIds, field.getFieldId());
    }

    // Build OR query with all found target doc version IDs
    if (targetDocVersionIds.size() == 1) {
      return QTerms.createFromText(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(targetDocVersionIds.get(0)));
    }

    List<String> typedIds = targetDocVersionIds.stream()
        .map(RFDataObjectTypeEnum.DOCVERSIONS::toTypedId)
        .toList();

    long duration = System.currentTimeMillis() - startTime;
    log.log(Level.FINE, "applyDeepReferenceLookupToIds completed in {0} ms, found {1} results (field={2})", new Object[]{duration, targetDocVersionIds.size(), field.getFieldId()});

    // typedIds holds at least two entries here, because the empty and single-id cases returned
    // above.
    return QBoolGroup.createOrWordList(typedIds).orElseThrow(() -> new IllegalStateException("Failed to build deep reference OR query for resolved document IDs."));
  }

  /**
   * Checks if the current search engine is OpenSearch (local or AWS).
   *
   * @return true if using OpenSearch, false otherwise
   */
  private static boolean isOpenSearchEngine() {
    SearchEngineType type = SearchEngineType.getType();
    return type == SearchEngineType.LOCAL_OPENSEARCH || type == SearchEngineType.OPENSEARCH_AWS;
  }

  /**
   * Gets the maximum number of deep reference results from system property with validation.
   *
   * @return maximum results limit
   */
  private static int getMaxDeepRefResults() {
    String maxDeepRefResults = System.getProperty(
        "esko.webcenter.opensearch.deep.references.max.results",
        String.valueOf(MAX_DEEP_REFERENCE_RESULTS)
    );

    try {
      // The property must parse as a positive int. Values such as "0", "-5" or "abc" log a warning
      // and fall back to 65000. It is read on every call.
      int value = Integer.parseInt(maxDeepRefResults);
      if (value > 0) {
        return value;
      } else {
        log.log(Level.WARNING, "Invalid system property {0}={1}. Must be > 0. Using default {2}.",
            new Object[]{"esko.webcenter.opensearch.deep.references.max.results", maxDeepRefResults, MAX_DEEP_REFERENCE_RESULTS});
        return MAX_DEEP_REFERENCE_RESULTS;
      }
    } catch (NumberFormatException e) {
      log.log(Level.WARNING, "Invalid system property {0}={1}. Not a valid integer. Using default {2}.",
          new Object[]{"esko.webcenter.opensearch.deep.references.max.results", maxDeepRefResults, MAX_DEEP_REFERENCE_RESULTS});
      return MAX_DEEP_REFERENCE_RESULTS;
    }
  }

  /**
   * Applies result limiting for OpenSearch compatibility.
   * If the number of found targets exceeds the configured limit, prioritizes document versions using
   * latest-version logic to ensure the most relevant versions are retained, then truncates.
   *
   * @param ctx request context
   * @param targetDocumentVersionIds list of target document version IDs to limit
   * @param fieldId field identifier for logging purposes
   * @return limited list (max limit, ordered by latest versions when applicable)
   */
  private static List<String> limitDeepReferenceResults(AppContext ctx,
                                                         List<String> targetDocumentVersionIds,
                                                         String fieldId) {
    int maxDeepRefResults = getMaxDeepRefResults();
    if (targetDocumentVersionIds.size() > maxDeepRefResults) {
      log.log(
          Level.WARNING,
          "Deep reference search for the field {0} returned {1} results which exceeds OpenSearch limit {2}. Prioritizing latest versions before truncation.",
          new Object[]{fieldId, targetDocumentVersionIds.size(), maxDeepRefResults}
      );

      List<String> prioritized = prioritizeLatestVersions(ctx, targetDocumentVersionIds);
      // Only the first maxDeepRefResults entries of the prioritized order survive. For example,
      // with the default 65000 and 70000 resolved ids, the last 5000 in that order are dropped.
      // The sublist is copied so the result does not hold a view of the longer list.
      return new ArrayList<>(prioritized.subList(0, Math.min(maxDeepRefResults, prioritized.size())));
    }

    return targetDocumentVersionIds;
  }

  /**
   * Prioritizes document version IDs by latest-version selection logic executed on the database side.
   *
   * @param ctx request context
   * @param targetDocumentVersionIds document version IDs produced by deep reference traversal
   * @return diversified document version IDs starting with the latest versions for each source document
   */
  private static List<String> prioritizeLatestVersions(AppContext ctx, List<String> targetDocumentVersionIds) {
    // Blank ids and duplicates are removed and the rest sorted, so truncation picks the same ids
    // for the same traversal result.
    List<String> uniqueTargets = targetDocumentVersionIds.stream()
        .filter(StringUtils::checkForValue)
        .distinct()
        .sorted()
        .toList();

    // With zero or one distinct id there is nothing to reorder, so the database round trip is
    // skipped.
    if (uniqueTargets.size() <= 1) {
      return uniqueTargets;
    }

    LinkedHashSet<String> diversified = new LinkedHashSet<>();

    try {
      // Asks for one latest version per root id. Roots are walked in sorted order so the output
      // order is the same on every call for the same input.
      Map<String, List<String>> latestByRootVersion = new DocVersionDB().loadXLatestVersionsStartingFromVersions(ctx, uniqueTargets, 1);
      for (String rootVersionId : uniqueTargets) {
        List<String> latestVersions = latestByRootVersion.get(rootVersionId);
        if (latestVersions != null) {
          diversified.addAll(latestVersions);
        }
      }
    } catch (Exception e) {
      log.log(Level.FINE, "Failed to prioritize latest versions for deep reference results. Falling back to raw version IDs.", e);
    }

    // Adding every sorted raw id after the latest versions keeps those latest versions at the
    // front, so they survive truncation. LinkedHashSet keeps first-insertion order and drops
    // repeats. If the database lookup failed, this becomes the whole result in sorted order, after
    // any latest versions added before the failure.
    diversified.addAll(uniqueTargets);

    return new ArrayList<>(diversified);
  }

  /**
   * Checks if the field being searched is the "db_referencingdocs" field.
   *
   * @param field the search field
   * @return true if this is the "db_referencingdocs" field
   */
  private static boolean isReferencedByField(SearchField field) {
    // The "db_referencingdocs" field uses the deep REFERENCED documents direction
    return "db_referencingdocs".equals(field.getFieldId());
  }

  /**
   * Query tree visitor that resolves document names/ids into document version ids via search and then applies
   * deep-reference traversal.
   */
  private static class DeepReferenceMatchQueryLoadIdsVisitor implements QTreeVisitor<Void, QNode> {
    /** Request context reused for all lookup calls. */
    private final AppContext ctx;
    /** Search field metadata used during traversal. */
    private final SearchField field;
    /** Authenticated user session id reused for all lookup calls. */
    private final String userSessionId;
    /** Mutable node-to-resolved-ids cache used to keep repeated terms efficient. */
    private final Map<String, List<String>> resolvedMatchesCache = new HashMap<>();
    /** Search type used for document-name lookups. */
    private final String lookupSearchType;

    public DeepReferenceMatchQueryLoadIdsVisitor(AppContext ctx, SearchField field, SearchUser searchUser,
                                           String lookupSearchType) {
      this.ctx = ctx;
      this.field = field;
      this.userSessionId = searchUser.getUserSessionId();
      // Fails before any lookup when there is no session id, since every name search runs under
      // it.
      if (!StringUtils.checkForValue(userSessionId)) {
        throw new IllegalStateException(
            "No authenticated user session available for deep reference lookup (userId=" + searchUser.getUserId() + ")");
      }
      this.lookupSearchType = lookupSearchType;
    }

    /**
     * Resolve a textual value (document name / [part of name ...]) into a list of document-version ids.
     */
    private List<String> lookupDocumentVersionsByName(QNode node) {
      String query = node.toString();
      // The cache key is the node's text, so identical terms share one result even if they sit at
      // different places in the tree.
      if (resolvedMatchesCache.containsKey(query)) {
        return resolvedMatchesCache.get(query);
      }

      List<String> matchingDocuments = new ArrayList<>();
      try {
        SearchSetupInformation localSearchSetup = new SearchSetupInformation(lookupSearchType);
        TextSearchCriterion crit = new TextSearchCriterion("db_name");
        crit.getValue().setValue(node.toString(), false);
        localSearchSetup.getCriteriaList().addCriterion(crit);

        RenderFrameworkDataApiBean data = LocalBeanFinder.find(RenderFrameworkDataApiBean.class);

        log.log(Level.FINE, "Deep lookup: searchType={0}, criterion field={1}, query pattern={2}",
                new Object[]{lookupSearchType, "db_name", query});

        int maxDocNameResults = getMaxDocumentNameLookup();

        SearchResults searchResults = data
            .search(userSessionId, localSearchSetup, SearchExecutionContext.createPartialSearchExecutionContext(), 0, 1,
                    maxDocNameResults);

        // More hits than the limit fails the whole lookup rather than continuing with a partial
        // list. With the default 1000, a name matching 1200 versions throws.
        if (searchResults.getNumHits() > maxDocNameResults) {
          throw new WebCenterRemoteException(
              GeneralErrorTags.DEEP_REFERENCE_LOOKUP_LIMIT_REACHED,
              String.format(
                  "Deep reference lookup exceeded configured maximum (%d) for query '%s'. ",
                  maxDocNameResults,
                  query
              )
          );
        }

        for (String docid : searchResults.getResults(RFDataObjectTypeEnum.DOCVERSIONS)) {
          if (StringUtils.checkForValue(docid)) {
            matchingDocuments.add(docid);
          }
        }

        log.log(Level.FINE, "Resulted document name \"{0}\" to {1} matching versions (deep reference searching)",
            new Object[]{query, matchingDocuments.size()});

        // Traversal starts from the versions loaded from the matched hits, not from the hits
        // alone.
        matchingDocuments = new DocVersionDB().loadAllVersionsStartingFromVersions(ctx, matchingDocuments);
      } catch (WebCenterRemoteException re) {
        throw re;
      } catch (Exception e) {
        throw new IllegalStateException("Failed to resolve document name \"" + query + "\" (deep reference searching)", e);
      }

      // Only successful lookups are cached. The cache lives as long as this visitor, so a repeated
      // term in one expression is searched once.
      resolvedMatchesCache.put(query, matchingDocuments);

      return matchingDocuments;
    }

    /**
     * Gets the maximum number of document-version id list query for name lookups from system property with validation.
     *
     * @return maximum document-version id list query limit
     */
    private int getMaxDocumentNameLookup() {
      String maxDocNameResults = System.getProperty(
          "esko.webcenter.deep.references.max.document.name.lookup",
          String.valueOf(MAX_DEEP_DOC_NAME_LOOKUP)
      );

      try {
        int value = Integer.parseInt(maxDocNameResults);
        // Same validation as the deep-result cap: a non-positive or unparsable value logs a
        // warning and uses 1000.
        if (value > 0) {
          return value;
        } else {
          log.log(Level.WARNING, "Invalid system property {0}={1}. Must be > 0. Using default {2}.",
              new Object[]{"esko.webcenter.deep.references.max.document.name.lookup", maxDocNameResults, MAX_DEEP_DOC_NAME_LOOKUP});
          return MAX_DEEP_DOC_NAME_LOOKUP;
        }
      } catch (NumberFormatException e) {
        log.log(Level.WARNING, "Invalid system property {0}={1}. Not a valid integer. Using default {2}.",
            new Object[]{"esko.webcenter.deep.references.max.document.name.lookup", maxDocNameResults, MAX_DEEP_DOC_NAME_LOOKUP});
        return MAX_DEEP_DOC_NAME_LOOKUP;
      }
    }

    @Override
    public QNode visitBoolGroup(QBoolGroup node, Void unused) {
      List<QNode> toProcessForDocs = new ArrayList<>();
      List<String> idsToLookup = new ArrayList<>();

      for (QNode c : node.children) {
        // In an OR group, id terms are collected and traversed in one batch. In other groups, each
        // id term is visited on its own.
        if (node.op == QBoolGroup.Operator.OR && c instanceof QIdTerm idTerm) {
          idsToLookup.add(idTerm.tid);
          continue;
        }

        QNode mappedNode = c.visit(this, null);
        if (mappedNode != null) {
          toProcessForDocs.add(mappedNode);
        }
      }

      if (!idsToLookup.isEmpty()) {
        List<String> docVersionIdsToLookup = idsToLookup.stream()
            .map(TypedIdEncoding::extractId)
            .toList();

        QNode idsLookupOr = applyDeepReferenceLookupToIds(ctx, field, docVersionIdsToLookup);

        // The batch's OR children are flattened into this group. The single-id or no-match node is
        // added as one child.
        if (idsLookupOr instanceof QBoolGroup orGroup) {
          orGroup.children.forEach(toProcessForDocs::add);
        } else {
          toProcessForDocs.add(idsLookupOr);
        }
      }

      // Children mapping to null are dropped. If none remain, the group itself maps to null and
      // the parent drops it.
      if (toProcessForDocs.isEmpty()) {
        return null;
      }

      // A lone surviving child is returned unwrapped.
      if (toProcessForDocs.size() == 1) {
        return toProcessForDocs.getFirst();
      } else {
        return new QBoolGroup(node.start, node.end, node.op, toProcessForDocs);
      }
    }

    @Override
    public QNode visitEmpty(QEmpty node, Void unused) {
      return node;
    }

    @Override
    public QNode visitI18nTags(QI18nTags node, Void unused) {
      // Language tags take no part in deep matching, so they are removed from the tree.
      return null;
    }

    @Override
    public QNode visitNot(QNot node, Void unused) {
      Optional<QNode> left = Optional.empty();
      if (node.left.isPresent()) {
        left = Optional.ofNullable(node.left.get().visit(this, null));
      }

      List<QNode> mappedRight = new ArrayList<>();

      for (QNode c : node.right) {
        QNode mappedNode = c.visit(this, null);
        if (mappedNode != null) {
          mappedRight.add(mappedNode);
        }
      }

      // When every right-hand part maps to null, the NOT is dropped and only the left side, if
      // any, remains.
      if (mappedRight.isEmpty()) {
        if (left.isPresent()) {
          return left.get();
        } else {
          return null;
        }
      } else {
        return new QNot(node.start, node.end, left, mappedRight);
      }
    }

    @Override
    public QNode visitQuoted(QQuoted node, Void unused) {
      List<String> docVersionIds = new ArrayList<>();
      // Text in id format is used directly as a version id, skipping the name search.
      if (IdGenerator.isIDFormat(node.text)) {
        docVersionIds.add(node.text);
      } else {
        docVersionIds = lookupDocumentVersionsByName(node);
      }

      QNode mapped = applyDeepReferenceLookupToIds(ctx, field, docVersionIds);
      return mapped;
    }

    @Override
    public QNode visitTerm(QTerms node, Void unused) {
      // A bare term is always resolved by document name.
      List<String> docVersionIds = lookupDocumentVersionsByName(node);

      QNode mapped = applyDeepReferenceLookupToIds(ctx, field, docVersionIds);
      return mapped;
    }

    @Override
    public QNode visitIdTerm(QIdTerm node, Void unused) {
      String tid = node.tid;
      // The typed id is decoded to a plain version id before traversal.
      String docVersionId = TypedIdEncoding.extractId(tid);
      QNode mapped = applyDeepReferenceLookupToIds(ctx, field, Collections.singletonList(docVersionId));
      return mapped;
    }
  }
}
