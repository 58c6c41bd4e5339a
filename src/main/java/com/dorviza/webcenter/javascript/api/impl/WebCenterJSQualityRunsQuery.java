package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.ContentStreamSDKBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityRun;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityRunsQuery;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityUserReview;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.quality.QualityRun;
import com.dorviza.webcenter.quality.S2QualityServiceTMBean;
import com.dorviza.webcenter.src.documentversionsubdata.DocVersionContentStream;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@inheritDoc}
 */
public class WebCenterJSQualityRunsQuery implements JSQualityRunsQuery {

  private static final Logger log = LogMgr.getLogger(WebCenterJSQualityRunsQuery.class);

  // Note: `ObjectMapper` is thread safe after being fully configured.
  private final ObjectMapper mapper = new ObjectMapper();

  /**
   * Each filter method returns a modified copy and leaves this query unchanged. Copies share the
   * fetched runs only if the runs were fetched before copying.
   */
  private final WebCenterJSAPIContext context;
  private final DocVersionView documentVersion;

  // Role, module, and profile filters, compared case-insensitively.
  private final TreeSet<String> roleFilters;
  private final TreeSet<String> moduleFilters;
  private final TreeSet<String> profileFilters;

  private boolean includeRunsWithoutRoles;
  private boolean includeUserReviews;

  // Cached quality runs, before filtering.
  private List<JSQualityRun> cachedRuns;

  /**
   * Creates a new instance of {@code WebCenterJSQualityRunsQuery} with the specified context
   * and document version.
   *
   * @param context The non-null API context.
   * @param documentVersion The non-null document version view.
   * @throws IllegalArgumentException if either {@code context} or {@code documentVersion} is null.
   */
  WebCenterJSQualityRunsQuery(
      WebCenterJSAPIContext context,
      DocVersionView documentVersion
  ) {
    if (context == null) {
      throw new IllegalArgumentException("Context cannot be null");
    }
    if (documentVersion == null) {
      throw new IllegalArgumentException("Document version cannot be null");
    }
    this.context = context;
    this.documentVersion = documentVersion;
    // CASE_INSENSITIVE_ORDER makes contains() ignore case, so the filter "designer" matches a run
    // role "Designer". Entries that differ only in case collapse into one.
    this.roleFilters = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    this.moduleFilters = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    this.profileFilters = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    this.includeRunsWithoutRoles = false;
    this.includeUserReviews = false;
  }

  /**
   * Creates a new instance of {@code WebCenterJSQualityRunsQuery} with the same
   * parameters and filters.
   *
   * @param src The source instance to copy.
   */
  WebCenterJSQualityRunsQuery(WebCenterJSQualityRunsQuery src) {
    this(src.context, src.documentVersion);
    // Share the cached runs; copy the filters into this instance's own sets.
    this.cachedRuns = src.cachedRuns;
    this.roleFilters.addAll(src.roleFilters);
    this.moduleFilters.addAll(src.moduleFilters);
    this.profileFilters.addAll(src.profileFilters);
    this.includeRunsWithoutRoles = src.includeRunsWithoutRoles;
    this.includeUserReviews = src.includeUserReviews;
  }

  @Override
  public boolean anyFailed() {
    // With user reviews included, failure is worked out per check and per result from each run's
    // JSON. Otherwise only each run's summary result counts: PARTIAL_SUCCESS, FAILURE and ERROR
    // fail, while SUCCESS and UNKNOWN do not.
    if (isIncludeUserReviews()) {
      // Return true if any run is failed.
      return Arrays.stream(get()).anyMatch(JSQualityRun::isFailed);
    }

    return Arrays.stream(get()).anyMatch(
        run -> {
          WebCenterJSQualityRun.OverallResult aiResult =
              WebCenterJSQualityRun.OverallResult.fromString(run.overallResult());
          return aiResult != WebCenterJSQualityRun.OverallResult.SUCCESS
              && aiResult != WebCenterJSQualityRun.OverallResult.UNKNOWN;
        }
    );
  }

  /**
   * The role is added to any role filters already set, so the narrowed query matches runs having
   * either role; includeRunsWithoutRoles carries over too.
   */
  @Override
  public boolean anyFailedForRole(String role) {
    // Return true if any run is failed for the roles.
    return role(role).anyFailed();
  }

  /**
   * Unlike anyFailed, this reads user rejections even when includeUserReviews is off. Acceptances
   * are not considered.
   */
  @Override
  public boolean anyFailedUserReview() {
    // Return true if any run's check/result is failed by user.
    return Arrays.stream(get()).anyMatch(
        run -> Arrays.stream(run.checks()).anyMatch(
            check -> Arrays.stream(check.userReviews()).anyMatch(JSQualityUserReview::isRejected) ||
                Arrays.stream(check.results()).anyMatch(
                    res -> Arrays.stream(res.userReviews()).anyMatch(JSQualityUserReview::isRejected)
                )
        )
    );
  }

  /**
   * {@inheritDoc}
   * <p>The runs are fetched on the first call and cached; every call filters
   * the cached runs following the configured query.</p>
   */
  @Override
  public JSQualityRun[] get() {
    // The first get() on a query fetches from the services. Copies made after that reuse the same
    // list; copies made before it fetch again on their own.
    if (cachedRuns == null) {
      cachedRuns = fetchRuns();
    }

    // Filters combine with AND across kinds and with OR within one kind; a kind with no entries
    // passes every run.
    return cachedRuns.stream()
        .filter(this::filterModule)
        .filter(this::filterProfile)
        .filter(this::filterRole)
        .toArray(JSQualityRun[]::new);
  }

  /**
   * Filters the given run based on the specified module.
   *
   * @param run The run to be filtered.
   * @return {@code true} if the run matches the module filter or if no module filter is set,
   *     otherwise {@code false}.
   */
  private boolean filterModule(JSQualityRun run) {
    return moduleFilters.isEmpty() || moduleFilters.contains(run.module());
  }

  /**
   * Filters the given run based on the specified profile.
   *
   * @param run The run to be filtered.
   * @return {@code true} if the run matches the profile filter or if no profile filter is set,
   *     otherwise {@code false}.
   */
  private boolean filterProfile(JSQualityRun run) {
    return profileFilters.isEmpty() || profileFilters.contains(run.profile());
  }

  /**
   * Filters the given run based on the specified role.
   *
   * @param run The run to be filtered.
   * @return {@code true} if the run matches the role filter or if no role filter is set, or if
   *     the run has no roles and {@code includeRunsWithoutRoles} is {@code true},
   *     otherwise {@code false}.
   */
  private boolean filterRole(JSQualityRun run) {
    String[] roles = run.roles();
    // With no role filter every run passes, including runs without roles.
    boolean hasRole = roleFilters.isEmpty() || Arrays.stream(roles).anyMatch(roleFilters::contains);
    // A run without roles passes a non-empty role filter only when includeRunsWithoutRoles was
    // set.
    return hasRole || (includeRunsWithoutRoles && roles.length == 0);
  }

  @Override
  public JSQualityRun getFirst() {
    JSQualityRun[] runs = get();
    if (runs != null && runs.length > 0) {
      return runs[0];
    }
    return null;
  }

  /**
   * Only runs already kept by this query's filters are searched, so an active role filter can hide
   * runs that carry this role. A null role never matches.
   */
  @Override
  public boolean hasChecksForRole(String role) {
    // Return true if any run has checks for this role.
    return Arrays.stream(get()).anyMatch(
        run -> Arrays.stream(run.roles()).anyMatch(r -> r.equalsIgnoreCase(role))
    );
  }

  @Override
  public JSQualityRunsQuery includeRunsWithoutRoles() {
    var cloned = new WebCenterJSQualityRunsQuery(this);
    cloned.includeRunsWithoutRoles = true;
    return cloned;
  }

  @Override
  public JSQualityRunsQuery includeUserReviews() {
    // Nothing would change, so the same instance is returned.
    if (includeUserReviews) {
      return this;
    }

    var cloned = new WebCenterJSQualityRunsQuery(this);
    cloned.includeUserReviews = true;
    // Runs read the flag through their parent query, so shared runs would still see this query's
    // false flag. Rebuilding them from the stored JSON points them at the clone, and their checks
    // and results are then built fresh from the new runs.
    if (cachedRuns != null) {
      // Rebuild the cached runs so they refer to the new query.
      cloned.cachedRuns = cachedRuns.stream()
          .<JSQualityRun>map(
              run -> new WebCenterJSQualityRun(
                  documentVersion,
                  cloned,
                  ((WebCenterJSQualityRun) run).getJsonData()
              )
          )
          .toList();
    }
    return cloned;
  }

  /**
   * Determines whether user review data should be taken into account
   *   or not.
   *
   * @return {@code true} if user reviews are considered, {@code false} otherwise.
   */
  protected boolean isIncludeUserReviews() {
    return includeUserReviews;
  }

  @Override
  public JSQualityRunsQuery module(Object nameObj) {
    var cloned = new WebCenterJSQualityRunsQuery(this);
    // Repeated calls add to the set, widening the filter rather than replacing it.
    cloned.moduleFilters.addAll(getStringListFromObject(nameObj));
    return cloned;
  }

  @Override
  public JSQualityRunsQuery profile(Object nameObj) {
    var cloned = new WebCenterJSQualityRunsQuery(this);
    cloned.profileFilters.addAll(getStringListFromObject(nameObj));
    return cloned;
  }

  @Override
  public JSQualityRunsQuery role(Object nameObj) {
    var cloned = new WebCenterJSQualityRunsQuery(this);
    cloned.roleFilters.addAll(getStringListFromObject(nameObj));
    return cloned;
  }

  /**
   * Converts a given {@code Object} into a list of strings.
   *
   * @param name The object to be converted. It can be a String
   *     or an array of strings.
   * @return A list of strings. If the input is a String, it returns a list with that
   *     string. If the input is an array of strings, it converts it to a list.
   *     If the input does not match either type, it returns an empty list.
   */
  private List<String> getStringListFromObject(Object name) {
    // Any other type, including null, adds nothing and leaves the filter as it was.
    if (name instanceof String str) {
      return List.of(str);
    } else if (name instanceof String[] strArray) {
      return Arrays.asList(strArray);
    }
    return new ArrayList<>();
  }

  /**
   * Fetches the quality runs for the current document version.
   *
   * <p>This method processes completed quality runs for the document version and converts
   * their results into a list of {@link JSQualityRun} objects. It handles file content reading,
   * JSON parsing, and validation of the fetched data.</p>
   *
   * @return A list of {@link JSQualityRun} objects fetched from the quality runs.
   *     The list will be empty if no valid runs are found.
   *
   * @throws WebCenterRemoteException if required services are not available.
   */
  private List<JSQualityRun> fetchRuns() {
    // Retrieve the ID from the document version object.
    String docVersionID = this.documentVersion.getDocVersion().getObjectID();

    // Retrieve the quality service bean from the EJB container.
    var s2qualityBean = LocalBeanFinder.find(S2QualityServiceTMBean.class);
    // A missing bean aborts the whole fetch, whereas problems with a single run below only skip
    // that run.
    if (s2qualityBean == null) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load S2QualityServiceTMBean"
      );
    }

    // Retrieve the content stream service bean from the EJB container.
    var contentStreamSDKBean = LocalBeanFinder.find(ContentStreamSDKBean.class);
    if (contentStreamSDKBean == null) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load ContentStreamSDKBean"
      );
    }

    // List to store the quality run results.
    var qRuns = new ArrayList<JSQualityRun>();

    // Process each quality run for the document version.
    for (QualityRun data : s2qualityBean.getCompletedQualityRuns(docVersionID)) {
      // Retrieve the name and ID of the node.
      var nodeName = data.nodeName();
      var contentID = data.contentID();
      int versionInt = 0;

      // Get the content stream related to the quality run.
      DocVersionContentStream dvContentStream = contentStreamSDKBean.getDocVersionContentStream(
          ObjectID.of(docVersionID), nodeName, contentID, versionInt);
      try {
        // A null stream is thrown as FileDoesNotExistException so that the handler below logs it
        // and the loop moves on.
        if (dvContentStream == null) {
          throw new FileDoesNotExistException("Document version content stream not found");
        }

        // Get the file of the content stream.
        var dataFile = context.getAppContext().fileAPI().getContentStream(dvContentStream);

        // Unreadable content yields `null`, which fails the validation below.
        JsonNode jsonData = readContentStreamData(dataFile).orElse(null);
        // Unreadable or unparsable content and JSON without a summary result are all logged at
        // INFO and skipped.
        if (!isValidJsonData(jsonData)) {
          log.log(Level.INFO, String.format(
              "Skipping content data of document version ID %s node name %s and " +
                  "content ID %s due to unexpected JSON structure.",
              docVersionID,
              nodeName,
              contentID
          ));
          continue; // Skip invalid entries.
        }

        // Wrap the JSON in a run object.
        JSQualityRun run = new WebCenterJSQualityRun(documentVersion, this, jsonData);
        // Runs are parented to this query, which is why includeUserReviews() must rebuild them for
        // its clone.
        qRuns.add(run);
      } catch (FileDoesNotExistException e) {
        log.log(Level.SEVERE, String.format(
            "File associated with content stream of document version ID %s node name %s and " +
                "content ID %s does not exist",
            docVersionID,
            nodeName,
            contentID
        ), e);
      }
    }

    return qRuns;
  }

  /**
   * Reads the content stream data from the specified {@link RemoteFile}.
   * This method attempts to read the content stream from the provided file
   * and returns it wrapped in an {@link Optional}. If reading the stream
   * fails, it returns an empty {@link Optional}.
   *
   * @param dataFile The {@link RemoteFile} to read the content stream from
   * @return An {@link Optional} containing the content stream if successful,
   *         or an empty {@link Optional} if an error occurs.
   */
  private Optional<JsonNode> readContentStreamData(RemoteFile dataFile) {
    // try-with-resources closes the stream on both paths. Every exception, including malformed
    // JSON, becomes an empty result.
    try (ResettableInputStreamWithHashSaving stream = dataFile.openInputStream()) {
      return Optional.ofNullable(mapper.readTree(new InputStreamReader(stream, StandardCharsets.UTF_8)));
    } catch (Exception e) {
      return Optional.empty();
    }
  }

  /**
   * Validates JSON data structure for expected fields.
   *
   * @param jsonData JSON data to validate
   * @return {@code true} if valid, otherwise {@code false}
   */
  private boolean isValidJsonData(JsonNode jsonData) {
    // readTree can return a missing node for empty input, hence that check. Only the summary
    // result path is required; other absent fields later read as empty strings.
    return jsonData != null &&
        !jsonData.isMissingNode() &&
        !jsonData.at("/inspectionReport/inspectionInfo/summary/result").isMissingNode(); // Check for expected structure
  }
}
