/*
 * Records user-management events as history entries. writeUserManagementHistory resolves the
 * acting operator from an auth token and then calls sysWriteUserManagementHistory, which can also
 * be called directly with a known operator. That method builds a readable new-value text from the
 * user object and the event ID. It then passes the record, with a fresh UserManagementHistoryDB,
 * to the inherited chunkHistoryRecord.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserManagementHistory;
import com.dorviza.webcenter.src.root.UserManagementHistoryDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.SQLException;

public class UserManagementHistoryUtil extends HistoryUtil {
    public static void writeUserManagementHistory(AppContext ctx, String authToken, User user, String eventID, String eventDetails) throws SQLException, Exception {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(authToken);
        // Nothing is written when the token does not authenticate or when it yields a null or
        // empty user ID.
        if (aco != null) {
            String userId = aco.getUserId();
            if ((userId != null) && (userId.length() > 0)) {
                sysWriteUserManagementHistory(ctx, new Operator(aco), user, eventID, eventDetails);
            }
        }
    }

    public static void sysWriteUserManagementHistory(AppContext ctx, Operator operator, User object, String eventID, String eventDetails) throws SQLException, Exception {
        // This line runs before the event ID check, so object must be non-null even when eventID
        // is empty; an empty eventID then ends the call with no record.
        String eventUserID = object.getObjectID();
        if ((eventID == null) || (eventID.length() == 0)) {
            return;
        }
        UserManagementHistory userManagementHistory = new UserManagementHistory();
        userManagementHistory.setEventUserID(eventUserID);
        userManagementHistory.setEventID(eventID);
        userManagementHistory.setOperator(operator);
        // Default text: for example, name "abc", last name "Smith" and no first name give "Login
        // name:abc Last name:Smith"; null or empty name parts are skipped.
        String newVal = "Login name:" + object.getName();
        String lastName = object.getLastName();
        String firstName = object.getFirstName();
        if ((lastName != null) && (lastName.length() > 0)) {
            newVal = newVal + " Last name:" + lastName;
        }
        if ((firstName != null) && (firstName.length() > 0)) {
            newVal = newVal + " First name:" + firstName;
        }
        // Event-specific text follows. Most IDs match ignoring case, but 00001_0000000021,
        // 00001_0000000053 and 00001_0000000022 are compared with case-sensitive equals.
        if (eventID.equalsIgnoreCase("00001_0000000018")) {
            // The old name comes from object.getName() and the new one from eventDetails, so
            // object must still hold the previous name here.
            newVal = newVal + " Old login name:" + object.getName() + " New login name:" + eventDetails;
        } else if (eventID.equalsIgnoreCase("00001_0000000020")) {
            newVal = newVal + " New email:" + object.getEmail();
        } else if (eventID.equalsIgnoreCase("00001_0000000040") || eventID.equalsIgnoreCase("00001_0000000042") || eventID.equalsIgnoreCase("00001_0000000043") || eventID.equalsIgnoreCase("00001_0000000041") || eventID.equals("00001_0000000021") || eventID.equals("00001_0000000053")) {
            // These events discard the default text and store eventDetails alone.
            newVal = eventDetails;
        } else if (eventID.equalsIgnoreCase("00001_0000000044") || eventID.equalsIgnoreCase("00001_0000000045") || eventID.equalsIgnoreCase("00001_0000000047") || eventID.equalsIgnoreCase("00001_0000000046")) {
            newVal = "User: " + object.getName() + " " + eventDetails;
        } else if (eventID.equalsIgnoreCase("00001_0000000038")) {
            if (StringUtils.checkForValue(eventDetails)) {
                newVal = newVal + " " + eventDetails;
            }
        } else if (eventID.equals("00001_0000000022")) {
            if (object.getActiveUntilTimestamp() != null) {
                // The "h" pattern gives hours 1 to 12 alongside the AM/PM marker.
                newVal = newVal + " User will be deactivated on " + TimestampUtility.getFormattedDateTimeWithTimeZone(object.getActiveUntilTimestamp(), HistoryUtil.DATEFORMAT);
            } else {
                newVal = newVal + " User is configured to be permanently active";
            }
        }
        // newVal can only be null or empty when eventDetails replaced the text; in that case no
        // new value is set on the record.
        if ((newVal != null) && (newVal.length() > 0)) {
            userManagementHistory.setNewValue(newVal);
        }
        UserManagementHistoryDB userManagementHistoryDB = new UserManagementHistoryDB();
        chunkHistoryRecord(ctx, userManagementHistoryDB, userManagementHistory);
    }
}
