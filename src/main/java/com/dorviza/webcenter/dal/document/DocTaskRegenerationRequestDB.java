/*
 * Stores and queries document-task regeneration requests, with each query written here skipping
 * rows flagged as deleted. loadAll returns requests newest first and fills each creator name with
 * a second query against the users table. The other loaders return requests oldest first, either
 * for one status or for the set of statuses that can still be cancelled. Status changes go through
 * single UPDATE statements. updateStatus and updateStatusAndDocumentCount only touch a row still
 * in the expected status, so concurrent callers can race safely on the returned row count, while
 * updateStatusTo overwrites whatever status is stored.
 */
package com.dorviza.webcenter.dal.document;

import com.dorviza.webcenter.generated.QDocTaskRegenerationRequestTable;
import com.dorviza.webcenter.generated.QUsersTable;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest.RequestStatus;
import com.dorviza.webcenter.src.root.User;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import static com.dorviza.webcenter.core.MappingDefinition.builder;

public class DocTaskRegenerationRequestDB extends ABaseObjectDB<DocTaskRegenerationRequest, QDocTaskRegenerationRequestTable> {
  /**
   * Returned from getIndexName as the index name this class hands to its base class.
   */
  public static final String REGENERATION_REQUEST_INDEX = "LastDocTaskRegenReqIndex";

  private static final QDocTaskRegenerationRequestTable TABLE = QDocTaskRegenerationRequestTable.TABLE;
  private static final QUsersTable USER_TABLE = QUsersTable.TABLE;

  /**
   * Status is stored as the enum constant's name, so QUEUED is written as "QUEUED" and a null
   * status is written as null; on read the stored string goes through RequestStatus.fromValue. The
   * creator name has no column here and is filled in only by loadAll.
   */
  private static final MappingDefinition<DocTaskRegenerationRequest> tableDefinition = builder(DocTaskRegenerationRequest.class, TABLE)
      .add(TABLE.createdDate.link(DocTaskRegenerationRequest::getCreatedDate, DocTaskRegenerationRequest::setCreatedDate))
      .add(TABLE.creatorID.link(DocTaskRegenerationRequest::getCreatorId, DocTaskRegenerationRequest::setCreatorId))
      .add(TABLE.name.link(DocTaskRegenerationRequest::getName, DocTaskRegenerationRequest::setName))
      .add(TABLE.savedSearch.link(DocTaskRegenerationRequest::getSavedSearch, DocTaskRegenerationRequest::setSavedSearch))
      .add(TABLE.status.link(
          request -> request.getStatus() == null ? null : request.getStatus().name(),
          (request, status) -> request.setStatus(DocTaskRegenerationRequest.RequestStatus.fromValue(status))))
      .add(TABLE.documentCount.link(DocTaskRegenerationRequest::getDocumentCount, DocTaskRegenerationRequest::setDocumentCount))
      .build();

  /**
   * A minimal User mapping used only by loadAll to turn creator ids into display names.
   */
  private static final MappingDefinition<User> userDefinition = builder(User.class, USER_TABLE)
      .add(USER_TABLE.id.link(User::getObjectID, User::setObjectID))
      .add(USER_TABLE.userName.link(User::getName, User::setName))
      .add(USER_TABLE.firstName.link(User::getFirstName, User::setFirstName))
      .add(USER_TABLE.lastName.link(User::getLastName, User::setLastName))
      .add(USER_TABLE.email.link(User::getEmail, User::setEmail))
      .add(USER_TABLE.registeredUser.link(User::isRegisteredUser, User::setIsRegisteredUser))
      .build();

  public DocTaskRegenerationRequestDB() {
    super(TABLE);
  }

  @Override
  public long insert(DocTaskRegenerationRequest docTaskRegenerationRequest) {
    // Null is rejected here with IllegalArgumentException before the base insert is reached.
    if (docTaskRegenerationRequest == null) {
      throw new IllegalArgumentException("DocTaskRegenerationRequest cannot be null.");
    }
    return super.insert(docTaskRegenerationRequest);
  }

  public List<DocTaskRegenerationRequest> loadAll() {
    List<DocTaskRegenerationRequest> requests = wcrQuery.select(query -> query.select(tableDefinition).from(TABLE)
            .where(TABLE.deleted.isFalse())
            .orderBy(TABLE.createdDate.desc()));

    // Distinct non-null creator ids let one IN query fetch all creators, so requests by u1, u1,
    // null and u2 yield [u1, u2].
    List<String> creatorIds = requests.stream()
            .map(DocTaskRegenerationRequest::getCreatorId)
            .filter(Objects::nonNull)
            .distinct()
            .collect(Collectors.toList());

    // When no request has a creator id, the user query is skipped and no creator name is set.
    if (!creatorIds.isEmpty()) {
      // The merge function keeps the first entry if the same user id comes back twice, so toMap
      // does not throw on a duplicate key.
      Map<String, String> displayNames = wcrQuery.select(query -> query.select(userDefinition).from(USER_TABLE)
              .where(USER_TABLE.id.in(creatorIds)))
              .stream()
              .collect(Collectors.toMap(User::getObjectID, User::getDisplayNameAndUserId, (a, b) -> a));
      // A request whose creator is absent from the users table gets an empty creator name.
      requests.forEach(r -> r.setCreatorName(displayNames.getOrDefault(r.getCreatorId(), "")));
    }
    return requests;
  }

  @Override
  protected MappingDefinition<DocTaskRegenerationRequest> tableDefinition() {
    return tableDefinition;
  }

  @Override
  protected String getIndexName() {
    return REGENERATION_REQUEST_INDEX;
  }

  /**
   * status must not be null because its name() is used in the filter; results are oldest first.
   */
  public List<DocTaskRegenerationRequest> loadByStatus(RequestStatus status) {
    return wcrQuery.select(query -> query.select(tableDefinition).from(TABLE)
        .where(TABLE.status.eq(status.name()).and(TABLE.deleted.isFalse()))
        .orderBy(TABLE.createdDate.asc()));
  }

  /**
   * Atomically updates the request status from the expected current status to the new status.
   * Returns the number of affected rows (0 if status has already changed, 1 if successful).
   *
   * @param requestId The request ID to update
   * @param expectedFromStatus The status we expect the request to currently have
   * @param newStatus The new status to set
   * @return Number of rows affected (0 or 1)
   */
  public long updateStatus(String requestId, RequestStatus expectedFromStatus, RequestStatus newStatus) {
    // The expected-status condition in the WHERE clause makes this a compare-and-set: if two
    // callers both try QUEUED to IN_PROGRESS, the first gets 1 and the second gets 0 because the
    // row no longer reads QUEUED. lastModified comes from the application server's clock.
    return wcrQuery.update(query -> query.update(TABLE)
        .set(TABLE.status, newStatus.name())
        .set(TABLE.lastModified, new java.sql.Timestamp(System.currentTimeMillis()))
        .where(TABLE.id.eq(requestId)
            .and(TABLE.status.eq(expectedFromStatus.name()))
            .and(TABLE.deleted.isFalse())));
  }

  /**
   * Atomically updates the request status and document count.
   * Returns the number of affected rows (0 if status has already changed, 1 if successful).
   *
   * @param requestId The request ID to update
   * @param expectedFromStatus The status we expect the request to currently have
   * @param newStatus The new status to set
   * @param documentCount The document count to store
   * @return Number of rows affected (0 or 1)
   */
  public long updateStatusAndDocumentCount(String requestId, RequestStatus expectedFromStatus, RequestStatus newStatus, int documentCount) {
    // documentCount is written in the same statement as the status, so it changes only when the
    // status transition itself succeeds.
    return wcrQuery.update(query -> query.update(TABLE)
        .set(TABLE.status, newStatus.name())
        .set(TABLE.documentCount, documentCount)
        .set(TABLE.lastModified, new java.sql.Timestamp(System.currentTimeMillis()))
        .where(TABLE.id.eq(requestId)
            .and(TABLE.status.eq(expectedFromStatus.name()))
            .and(TABLE.deleted.isFalse())));
  }

  /**
   * No expected-status check, so any current status is replaced; the result is 0 only when the id
   * matches no non-deleted row.
   */
  public long updateStatusTo(String requestId, RequestStatus newStatus) {
    return wcrQuery.update(query -> query.update(TABLE)
        .set(TABLE.status, newStatus.name())
        .set(TABLE.lastModified, new java.sql.Timestamp(System.currentTimeMillis()))
        .where(TABLE.id.eq(requestId).and(TABLE.deleted.isFalse())));
  }

  /**
   * CREATED, QUEUING, QUEUED and IN_PROGRESS are the only statuses returned; the OR chain is
   * nested inside the AND, so deleted rows are excluded for every status. Oldest requests come
   * first.
   */
  public List<DocTaskRegenerationRequest> loadCancelable() {
    return wcrQuery.select(query -> query.select(tableDefinition).from(TABLE)
        .where(TABLE.deleted.isFalse()
            .and(TABLE.status.eq(RequestStatus.CREATED.name())
                .or(TABLE.status.eq(RequestStatus.QUEUING.name()))
                .or(TABLE.status.eq(RequestStatus.QUEUED.name()))
                .or(TABLE.status.eq(RequestStatus.IN_PROGRESS.name()))))
        .orderBy(TABLE.createdDate.asc()));
  }
}
