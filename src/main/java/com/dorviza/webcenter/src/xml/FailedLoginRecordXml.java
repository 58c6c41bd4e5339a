/*
 * Builds the XML element for one failed login record from a FailedLoginRecordView, as a string.
 * The record's own fields come first, then an SSOI name, then the user's details if the view has a
 * user id. The SSOI name is resolved in three steps: a match by object ID in the optional instance
 * list, then one fixed id, then a translated fallback. Subclasses supply translateKey, which is
 * used only for that fallback text.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.FailedLoginRecord;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.dorviza.webcenter.src.util.Xml;

import java.util.List;

public abstract class FailedLoginRecordXml extends BaseObjectXml {

    public static final String XML_FAILED_LOGIN_TAG = "FailedLoginRecord";
    public static final String XML_USER_NAME_TAG = "User_Name";
    public static final String XML_LOGIN_TIME_TAG = "Login_Time";
    public static final String XML_SSOI_ID_TAG = "SSOI_Id";
    public static final String XML_SSOI_NAME_TAG = "SSOI_Name";
    public static final String XML_LOGIN_METHOD_TAG = "Login_Method";
    public static final String XML_LOGIN_FAIL_CAUSE = "Login_Fail_Cause";
    public static final String XML_IP_ADDRESS_TAG = "IP_Address";

    public static final String XML_USER_FIRST_NAME_TAG = "U_FirstName";
    public static final String XML_USER_LAST_NAME_TAG = "U_LastName";
    public static final String XML_USER_DELETED_TAG = "U_Deleted";
    public static final String XML_USER_EMAIL_TAG = "U_Email";
    public static final String XML_USER_ID_TAG = "U_Id";

    /**
     * Subclasses provide the lookup from a key to display text; the fallback SSOI name is the only
     * place here that calls it.
     */
    public abstract String translateKey(String key);

    /**
     * Passes a null instance list, so the list search is skipped and the SSOI name comes only from
     * the fixed-id case or the translated fallback.
     */
    public String dumpFieldsInXml(FailedLoginRecordView failedLogin) {
        return dumpFieldsInXml(failedLogin, null);
    }

    public String dumpFieldsInXml(FailedLoginRecordView failedLoginRecordView, List<Pair<SSOInstanceConfigRecord, Boolean>> ssoInstances) {
        FailedLoginRecord failedLogin = failedLoginRecordView.getFailedLoginRecord();
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XML_FAILED_LOGIN_TAG, failedLogin.getObjectID()));
        // Writes the value returned by getTime() on the login time, not a formatted date string.
        xmlBuffer.append(Xml.getFieldXml(XML_LOGIN_TIME_TAG, failedLogin.getLoginTime().getTime()));
        xmlBuffer.append(Xml.getFieldXml(XML_LOGIN_METHOD_TAG, failedLogin.getLoginMethod().getLangKey()));
        xmlBuffer.append(Xml.getFieldXml(XML_LOGIN_FAIL_CAUSE, failedLogin.getLoginFailCause().getLangKey()));
        xmlBuffer.append(Xml.getFieldXml(XML_SSOI_ID_TAG, failedLogin.getSsoiid()));
        // Set by either of the two lookups below; while it stays false, the fallback name is
        // written so that the element always ends up with at least one SSOI name.
        boolean ssoiNameFound = false;
        if(ssoInstances != null) {
            for(Pair<SSOInstanceConfigRecord, Boolean> ssoi : ssoInstances) {
                SSOInstanceConfigRecord ssoConfigBaseObject = ssoi.getLeft();
                // Matches by object ID only; the Boolean half of each pair is never read, and the
                // first match wins because of the break.
                if(ssoConfigBaseObject.getObjectID().equals(failedLogin.getSsoiid())) {
                    xmlBuffer.append(Xml.getFieldXml(XML_SSOI_NAME_TAG, ssoi.getLeft().getName()));
                    ssoiNameFound = true;
                    break;
                }
            }
        }
        // Special case: built-in localhost password override SSOI
        if(failedLogin.getSsoiid().equals("00001_0000000001")) {
            xmlBuffer.append(Xml.getFieldXml(XML_SSOI_NAME_TAG, "Localhost Password Override"));
            ssoiNameFound = true;
        }
        // Example: if translateKey returns "Unknown" and the SSOI id is X, the field is written as
        // "Unknown (X)".
        if(!ssoiNameFound) {
            xmlBuffer.append(Xml.getFieldXml(XML_SSOI_NAME_TAG, translateKey("LOGINBY_UNKNOWN") + " (" + failedLogin.getSsoiid() + ")"));
        }

        xmlBuffer.append(Xml.getFieldXml(XML_USER_NAME_TAG, failedLogin.getUserName()));
        xmlBuffer.append(Xml.getFieldXml(XML_IP_ADDRESS_TAG, failedLogin.getIpAddress()));
        // The view's user id decides whether the user block is written; without it, the record
        // carries only the login user name and IP address.
        if(failedLoginRecordView.getUserId() != null) {
            xmlBuffer.append(Xml.getFieldXml(XML_USER_ID_TAG, failedLoginRecordView.getUserId()));
            xmlBuffer.append(Xml.getFieldXml(XML_USER_FIRST_NAME_TAG, failedLoginRecordView.getUserFirstName()));
            xmlBuffer.append(Xml.getFieldXml(XML_USER_LAST_NAME_TAG, failedLoginRecordView.getUserLastName()));
            xmlBuffer.append(Xml.getFieldXml(XML_USER_DELETED_TAG, failedLoginRecordView.isUserDeleted()));
            xmlBuffer.append(Xml.getFieldXml("U_IsActive", failedLoginRecordView.isUserActive()));
        }

        xmlBuffer.append(Xml.getEndTag(XML_FAILED_LOGIN_TAG));
        return xmlBuffer.toString();
    }
}
