package com.dorviza.webcenter.approval;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reasons a rejecting approver chooses from, each with its category, and how many of them the
 * approver must (at least) and may (at most) choose. A bound that is not set stays null.
 */
public class ReasonsForRejectionList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Pair<String, String>> reasons = new ArrayList<>();
    private Integer minRequired;
    private Integer maxAllowed;

    public void addReason(String reason, String category) {
        reasons.add(new Pair<>(reason, category));
    }

    /**
     * The reasons in the order they were added, as (reason, category).
     */
    public List<Pair<String, String>> getReasons() {
        return reasons;
    }

    public Integer getMinRequired() {
        return minRequired;
    }

    public void setMinRequired(int minRequired) {
        this.minRequired = minRequired;
    }

    public Integer getMaxAllowed() {
        return maxAllowed;
    }

    public void setMaxAllowed(int maxAllowed) {
        this.maxAllowed = maxAllowed;
    }
}
