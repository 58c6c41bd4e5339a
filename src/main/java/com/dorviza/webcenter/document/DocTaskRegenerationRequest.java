/*
 * Describes a request to regenerate document tasks: creator, name, saved search, document count,
 * creation time and a RequestStatus. The nested enum pairs each status with display text and a
 * cancelable flag. It uses the same text as the Gson name, so JSON carries "In Progress" rather
 * than IN_PROGRESS. Copies made with the copy constructor keep the BaseObject id. normalize trims
 * the string fields.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.src.root.BaseObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Timestamp;

public class DocTaskRegenerationRequest extends BaseObject implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * CREATED, QUEUING, QUEUED and IN_PROGRESS are cancelable; COMPLETED, FAILED and CANCELED are
   * not.
   */
  public enum RequestStatus {
    @SerializedName("Created") CREATED("Created", true),
    @SerializedName("Queuing") QUEUING("Queuing", true),
    @SerializedName("Queued") QUEUED("Queued", true),
    @SerializedName("In Progress") IN_PROGRESS("In Progress", true),
    @SerializedName("Completed") COMPLETED("Completed", false),
    @SerializedName("Failed") FAILED("Failed", false),
    @SerializedName("Canceled") CANCELED("Canceled", false);

    private final String displayName;
    private final boolean cancelable;

    RequestStatus(String displayName, boolean cancelable) {
      this.displayName = displayName;
      this.cancelable = cancelable;
    }

    public String getDisplayName() {
      return displayName;
    }

    public boolean isCancelable() {
      return cancelable;
    }

    /**
     * Matches constant names only, after trimming, and returns null instead of throwing. For
     * example, " QUEUED " gives QUEUED, while "In Progress", "queued", null and blank input all
     * give null.
     */
    public static RequestStatus fromValue(String value) {
      if (value == null) {
        return null;
      }
      String trimmed = value.trim();
      if (trimmed.isEmpty()) {
        return null;
      }
      try {
        return RequestStatus.valueOf(trimmed);
      } catch (IllegalArgumentException ex) {
        return null;
      }
    }
  }

  private Timestamp createdDate;
  private String creatorId;
  private String creatorName;
  private String name;
  private String savedSearch;
  private RequestStatus status;
  private int documentCount;

  public DocTaskRegenerationRequest() {
  }

  /**
   * Leaves creatorName null and the object id unset.
   */
  public DocTaskRegenerationRequest(Timestamp createdDate, String creatorId, String name, String savedSearch, RequestStatus status, int documentCount) {
    this.createdDate = createdDate;
    this.creatorId = creatorId;
    this.name = name;
    this.savedSearch = savedSearch;
    this.status = status;
    this.documentCount = documentCount;
  }

  /**
   * Copies the object id through setObjectID, then every field including creatorName. A null
   * argument throws NullPointerException.
   */
  public DocTaskRegenerationRequest(DocTaskRegenerationRequest other) {
    setObjectID(other.getObjectID());
    this.createdDate = other.getCreatedDate();
    this.creatorId = other.getCreatorId();
    this.creatorName = other.getCreatorName();
    this.name = other.getName();
    this.savedSearch = other.getSavedSearch();
    this.status = other.getStatus();
    this.documentCount = other.getDocumentCount();
  }

  public Timestamp getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(Timestamp createdDate) {
    this.createdDate = createdDate;
  }

  public String getCreatorId() {
    return creatorId;
  }

  public void setCreatorId(String creatorId) {
    this.creatorId = creatorId;
  }

  public String getCreatorName() {
    return creatorName;
  }

  public void setCreatorName(String creatorName) {
    this.creatorName = creatorName;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSavedSearch() {
    return savedSearch;
  }

  public void setSavedSearch(String savedSearch) {
    this.savedSearch = savedSearch;
  }

  public RequestStatus getStatus() {
    return status;
  }

  public void setStatus(RequestStatus status) {
    this.status = status;
  }

  public int getDocumentCount() {
    return documentCount;
  }

  public void setDocumentCount(int documentCount) {
    this.documentCount = documentCount;
  }

  /**
   * Trims creatorId, name and savedSearch in place, leaving nulls as null and creatorName
   * untouched. A value of "  " becomes "".
   */
  public void normalize() {
    if (creatorId != null) {
      creatorId = creatorId.trim();
    }

    if (name != null) {
      name = name.trim();
    }

    if (savedSearch != null) {
      savedSearch = savedSearch.trim();
    }

  }
}
