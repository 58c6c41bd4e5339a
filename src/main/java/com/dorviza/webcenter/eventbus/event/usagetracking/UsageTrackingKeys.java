/*
 * Maps each tracking field to the JSON property name it is written under. UsageTrackingUtil uses
 * toString as the key, so changing a value renames that property in every payload.
 */
package com.dorviza.webcenter.eventbus.event.usagetracking;

public enum UsageTrackingKeys {
    TIME("time"),
    APPLICATION("application"),
    PRODUCT("product"),
    CATEGORY("category"),
    EVENT("event"),
    USER("user"),
    COMPANY_CODE("companyCode"),
    SERVER("ec_s@server"),
    WORKFLOW_TYPE("ec_b@workflowType"),
    LOGGEDIN_USERS("ec_i@loggedInUsers"),
    ACTIVE_USERS("ec_i@activeUsers"),
    INACTIVE_USERS("ec_i@inactiveUsers"),
    FONTO_ACTIVE("activeCount"),
    FONTO_ASSIGNED("assignedCount"),
    FONTO_PURCHASED("purchasedCount"),
    FONTO_MODE("mode"),
    FONTO_LICENSE("license");

    private final String value;

    UsageTrackingKeys(String value) {
        this.value = value;
    }

    /**
     * Returns the property name, not the constant name; for example, SERVER yields ec_s@server.
     */
    @Override
    public String toString() {
        return value;
    }
}
