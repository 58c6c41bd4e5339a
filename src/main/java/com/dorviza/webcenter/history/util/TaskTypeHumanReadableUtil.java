/*
 * Formats a task type's settings for history display: its approximate duration as days and hours,
 * and its sign-off code as a password or username requirement.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.src.root.WcTaskType;

/**
 * Class that converts the weird data from the Trail History into human readable data
 */
public class TaskTypeHumanReadableUtil {

    public static String getApproximateTimeString(WcTaskType tt) {
        // Both parts print as stored, so 2 and 4 give "2 day(s) and 4 hour(s)".
        return tt.getApproximateLengthOfTask() + " day(s) and " + tt.getApproximateTime() + " hour(s)";
    }

    public static String getUserSignoffOnCompletionString(WcTaskType tt) {
        int pwdSetting = tt.getUserSignoffOnCompletion();
        switch (pwdSetting) {
            case 1: return "Always require password";
            case 2: return "Always require password and username";
            case 3: return "Always require password and username once";
            // Any code other than 1 to 3, including 0, means no credentials are required.
            default: return "No password or username required";
        }
    }

}
