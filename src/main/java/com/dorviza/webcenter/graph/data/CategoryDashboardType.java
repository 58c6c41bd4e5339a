package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.graph.EntityType;

/**
 * Each layout type is tied to one owning entity type: VIEWER and DOCUMENT_LANDING to CATEGORY,
 * DATA to DASHBOARD.
 */
public enum CategoryDashboardType {

    VIEWER(EntityType.CATEGORY, "Viewer"),
    DOCUMENT_LANDING(EntityType.CATEGORY, "Document Landing"),
    DATA(EntityType.DASHBOARD, "Data");

    /**
     * This enum type specifies which entity this layout type can be owned/put on
     * e.g. VIEWER can be put on a CATEGORY, DATA can be put on a DASHBOARD, etc
     */
    private EntityType owner;

    /**
     * Display label, kept separate from the constant's name().
     */
    private String humanReadableName;

    private CategoryDashboardType(EntityType owner, String humanReadableName){
        this.owner = owner;
        this.humanReadableName = humanReadableName;
    }

    public EntityType getOwner() {
        return owner;
    }

    public String getHumanReadableName() {
        return humanReadableName;
    }

}
