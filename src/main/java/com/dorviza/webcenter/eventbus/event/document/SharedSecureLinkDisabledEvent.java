package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event raised when a secure share link is disabled. It carries only the user, the email and the
 * documents removed from the link, next to the multi-project context.
 */
public class SharedSecureLinkDisabledEvent extends MultiProjectContextEvent {

  /* Suppresses default compiler warning. */
  private static final long serialVersionUID = 1L;

  /** The user that disabled the shared link */
  @Mandatory
  private String userName;

  /** The email address where the link has been sent. */
  @Mandatory
  private String email;

  /** The documents removed from the link that has been disabled. */
  @Mandatory
  private List<ShareSecureLinkDocument> documents;

  /**
   * Constructor for the SharedSecureLinkDisabledEvent class.
   * @param context The AppContext of the system environment.
   * @param operator The Operator that made the operation.
   * @param userName The user that disabled this shared link (can be also Public User)
   * @param email The email address.
   * @param documents The removed documents.
   */
  public SharedSecureLinkDisabledEvent(AppContext context, Operator operator, String userName,
      String email, List<ShareSecureLinkDocument> documents) {
    super(context, operator, "00001_0000000217");

    this.userName = userName;
    this.email = email;
    // Kept by reference. The caller's list is what getSharedDocuments returns and what the project
    // map is built from.
    this.documents = documents;
  }


  /**
   * @see MultiProjectContextEvent#invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents)
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
    eventWatcherAllEvents.onSharedSecureLinkDisabledEvent(this);
  }

  @Override
  public Map<String, Set<String>> getCtxDocVersionToProjectsMap() {
    // Rebuilt on every call. Documents with the same version ID overwrite each other, and
    // duplicate project IDs collapse in the HashSet. An empty list gives an empty map, and a null
    // list throws a NullPointerException.
    Map<String, Set<String>> docVersionIdToProjectsMap = new HashMap<>();
    this.documents.forEach(document -> docVersionIdToProjectsMap.put(document.getDocVersionId(),
        new HashSet<>(document.getProjectIds())));
    return docVersionIdToProjectsMap;
  }

  public String getUserName() {
    return userName;
  }

  public String getEmail() {
    return email;
  }

  public List<ShareSecureLinkDocument> getSharedDocuments() {
    return documents;
  }

}
