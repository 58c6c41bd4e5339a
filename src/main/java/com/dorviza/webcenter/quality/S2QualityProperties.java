package com.dorviza.webcenter.quality;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Gson deserializes these properties, mapping lowercase status strings onto the enum constants.
 */
public record S2QualityProperties(String module, String profile,
                                  Map<String, Map<String, Status>> status) {
    public enum Status {
        @SerializedName("completed")
        COMPLETED,
        @SerializedName("failed")
        FAILED,
        @SerializedName("pending")
        PENDING
    }

    /**
     * The result is true only when every nested status is COMPLETED. A null map gives false, but
     * empty maps give true.
     */
    public boolean isCompleted() {
        if (status == null) {
            return false;
        }

        return status.values().stream()
                .flatMap(map -> map.values().stream())
                .allMatch(status -> status == Status.COMPLETED);
    }
}
