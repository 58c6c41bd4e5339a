/*
 * Reports a change to the login tracking cleanup's minimum age in days. This class does its own
 * comparison instead of using a separate comparator interface, and it checks that single field
 * only. Any negative value is treated as unset and shown as "empty".
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.logintracking.LoginTrackingAutomatedCleanupProperties;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Optional;

public class LoginTrackingAutomatedCleanupPropertiesHistoryComparison extends HistoryComparison<LoginTrackingAutomatedCleanupProperties> {

    public LoginTrackingAutomatedCleanupPropertiesHistoryComparison(LoginTrackingAutomatedCleanupProperties oldValue, LoginTrackingAutomatedCleanupProperties newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    public void compare(LoginTrackingAutomatedCleanupProperties obj1, LoginTrackingAutomatedCleanupProperties obj2) {
        if (obj1.minimumAgeDaysValue() != obj2.minimumAgeDaysValue()
                && (obj1.minimumAgeDaysValue() >= 0 || obj2.minimumAgeDaysValue() >= 0))
            handleMinimumAgeDaysValueDifference(obj1, obj2);
    }

    private void handleMinimumAgeDaysValueDifference(LoginTrackingAutomatedCleanupProperties obj1, LoginTrackingAutomatedCleanupProperties obj2) {
        // Both display strings are fixed before the call, and the lambdas only return those
        // strings. A negative value such as -1 shows as "empty", while 0 stays "0".
        String oldMinimumAgeDays = obj1.minimumAgeDaysValue() < 0 ? "empty": String.valueOf(obj1.minimumAgeDaysValue());
        String newMinimumAgeDays = obj2.minimumAgeDaysValue() < 0 ? "empty": String.valueOf(obj2.minimumAgeDaysValue());
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Minimum Age Days", () -> oldMinimumAgeDays, () -> newMinimumAgeDays));
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return true;
    }
}
