/*
 * Gives each approval status a display name and a fixed id string, and finds a status from its id
 * through a map that is built on the first lookup and then reused.
 */
package com.dorviza.webcenter.enums;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public enum ApprovalStatuses {
    REJECTED("Rejected", "00001_0000000001"),
    PENDING("Pending", "00001_0000000002"),
    APPROVED("Approved", "00001_0000000003"),
    FORCED_REJECTED("Forced Rejected", "00001_0000000004"),
    FORCED_APPROVED("Forced Approved", "00001_0000000005"),
    APPROVED_COMMENTS("Approved with Comments", "00001_0000000006"),
    FORCED_APPROVED_COMMENTS("Forced Approved with Comments", "00001_0000000007");

    private final String id;

    private final String statusName;

    private static Map<String, ApprovalStatuses> idCache;

    /**
     * Arguments come as name first and id second, so APPROVED gets statusName "Approved" and id
     * "00001_0000000003".
     */
    ApprovalStatuses(final String statusName, final String id) {
        this.statusName = statusName;
        this.id = id;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getId() {
        return id;
    }

    public static Optional<ApprovalStatuses> getByID(final String id) {
        if (idCache == null) {
            // Every id in the list is distinct; toMap throws IllegalStateException on a duplicate
            // key, so a new constant needs an unused id.
            idCache = Arrays.stream(ApprovalStatuses.values()).collect(Collectors.toMap(ApprovalStatuses::getId, v -> v));
        }
        return Optional.ofNullable(idCache.get(id));
    }
}
