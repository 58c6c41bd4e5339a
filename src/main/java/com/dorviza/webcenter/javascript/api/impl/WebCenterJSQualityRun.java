package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSQualityCheck;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityRun;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * {@inheritDoc}
 */
public class WebCenterJSQualityRun implements JSQualityRun {

  private static final Logger log = LogMgr.getLogger(WebCenterJSQualityRun.class);
  /**
   * Splits a profile id into a name and an optional list of roles in brackets. "Print Check
   * (Designer, Approver)" gives the name "Print Check" and the roles Designer and Approver. At
   * least one whitespace must come before the bracket or the end, so "Print Check" and "Check(A)"
   * do not match.
   */
  private static final Pattern profileRolesPattern = Pattern.compile("^(.*?)\\s+(?:\\((.*?)\\))?$");

  private final DocVersionView documentVersion;
  private final WebCenterJSQualityRunsQuery parentQuery;
  private final JsonNode jsonData;

  private final String cachedModuleName;
  private final OverallResult cachedOverallResult;
  private final String cachedFullProfileName;
  private final String cachedCreatedBy;
  private final String cachedExecutedBy;

  private String cachedProfileName;
  private String[] cachedRoles;
  private JSQualityCheck[] cachedChecks;

  /**
   * Represents the result of a quality run.
   */
  public enum OverallResult {
    SUCCESS("Success"),
    PARTIAL_SUCCESS("Partial Success"),
    FAILURE("Failure"),
    ERROR("Error"),
    UNKNOWN("Unknown");

    private final String value;

    OverallResult(String value) {
      this.value = value;
    }

    /**
     * Retrieves the string representation of the enum value.
     *
     * @return the raw string value linked to this enum constant.
     */
    public String getValue() {
      return value;
    }

    /**
     * Converts a string to the corresponding {@code OverallResult} enum constant.
     *
     * @param input the string value to match against enum counterparts.
     * @return the corresponding {@code OverallResult} or {@code UNKNOWN} if no match is found.
     */
    public static OverallResult fromString(String input) {
      if (input != null) {
        for (OverallResult r : OverallResult.values()) {
          if (r.value.equals(input)) {
            return r;
          }
        }
      }
      return OverallResult.UNKNOWN;
    }
  }

  /**
   * Constructs a new {@code WebCenterJSQualityRun} instance.
   *
   * @param documentVersion The document version related to this quality run.
   * @param parentQuery The parent query related to this quality run.
   * @param jsonData The JSON data associated with this quality run.
   * @throws IllegalArgumentException if {@code documentVersion} or {@code jsonData} is null.
   */
  WebCenterJSQualityRun(
      DocVersionView documentVersion,
      WebCenterJSQualityRunsQuery parentQuery,
      JsonNode jsonData
  ) {
    if (documentVersion == null) {
      throw new IllegalArgumentException("Document version cannot be null");
    }
    if (jsonData == null) {
      throw new IllegalArgumentException("JSON data cannot be null");
    }
    this.documentVersion = documentVersion;
    this.parentQuery = parentQuery;
    this.jsonData = jsonData;

    // Cache data on initialization.
    this.cachedModuleName = jsonData.at("/inspectionReport/inspectionInfo/qualityModule").asText();
    // Absent fields read as empty strings rather than null.
    this.cachedFullProfileName = jsonData
        .at("/inspectionReport/inspectionInfo/resourceSettings/id").asText();

    // An absent or unrecognized summary result becomes UNKNOWN.
    String result = jsonData.at("/inspectionReport/inspectionInfo/summary/result").asText();
    this.cachedOverallResult = OverallResult.fromString(result);
    this.cachedCreatedBy = jsonData.at("/inspectionReport/reportInfo/createdBy/userid").asText();
    this.cachedExecutedBy = jsonData.at("/inspectionReport/inspectionInfo/executedBy/userid")
        .asText();
  }

  /**
   * Retrieves the JSON data associated with this quality run.
   *
   * @return the JSON data of this quality run.
   */
  protected JsonNode getJsonData() {
    // Lets the query rebuild this run under a different parent query without parsing the file
    // again.
    return jsonData;
  }

  @Override
  public JSQualityCheck[] checks() {
    // Each check keeps this run as its parent, and through it reads the parent query's user-review
    // flag.
    if (cachedChecks == null) {
      List<JSQualityCheck> qChecksList = new ArrayList<>();

      for (JsonNode qCheckData : jsonData.at("/inspectionReport/inspectionResults")) {
        JSQualityCheck qCheckObj = new WebCenterJSQualityCheck(this, qCheckData);
        qChecksList.add(qCheckObj);
      }

      cachedChecks = qChecksList.toArray(JSQualityCheck[]::new);
    }

    return cachedChecks;
  }

  @Override
  public String module() {
    return cachedModuleName;
  }

  @Override
  public String overallResult() {
    return cachedOverallResult.getValue();
  }

  /**
   * A run with no checks is not failed.
   */
  @Override
  public boolean isFailed() {
    // Return true if any check is failed, else false.
    return Arrays.stream(checks()).anyMatch(JSQualityCheck::isFailed);
  }

  /**
   * allMatch is true for an empty array, so a run with no checks counts as accepted.
   */
  @Override
  public boolean isUserAccepted() {
    // Return true if all checks are accepted, else false.
    return Arrays.stream(checks()).allMatch(JSQualityCheck::isUserAccepted);
  }

  @Override
  public String profile() {
    // An id that does not match, such as "Check(A)", is returned whole as the profile.
    if (cachedProfileName == null) {
      Matcher matcher = profileRolesPattern.matcher(cachedFullProfileName);
      if (matcher.matches()) {
        cachedProfileName = matcher.group(1).trim(); // Get the profile name.
      } else {
        // Fall back to the full name if parsing fails.
        cachedProfileName = cachedFullProfileName;
      }
    }
    return cachedProfileName;
  }

  @Override
  public String[] roles() {
    if (cachedRoles == null) {
      Matcher matcher = profileRolesPattern.matcher(cachedFullProfileName);
      if (matcher.matches()) {
        // group(2) is null when there is no bracketed part, e.g. "Print Check " with a trailing
        // space.
        String rolesPart = matcher.group(2);

        var roles = new ArrayList<String>();
        if (rolesPart != null && !rolesPart.isEmpty()) {
          // Pieces are trimmed but not dropped, so "(A,,B)" gives A, an empty role, and B.
          for (var role : rolesPart.split(",")) {
            roles.add(role.trim());
          }
        }
        cachedRoles = roles.toArray(String[]::new);
      } else {
        // Non-matching ids have no roles; the role filter may still pass such runs through
        // includeRunsWithoutRoles.
        cachedRoles = new String[0];
      }
    }
    return cachedRoles;
  }

  @Override
  public String createdBy() {
    return cachedCreatedBy;
  }

  @Override
  public String executedBy() {
    return cachedExecutedBy;
  }

  @Override
  public String getAsText() {
    return jsonData.toPrettyString();
  }

  @Override
  public JSONObject getAsJSON() {
    return new JSONObject(jsonData.toString());
  }

  /**
   * Determines whether the quality run should include user review data.
   *
   * @return {@code true} if user reviews are part of the processing, {@code false} otherwise.
   */
  protected boolean isIncludeUserReviews() {
    return parentQuery.isIncludeUserReviews();
  }
}
