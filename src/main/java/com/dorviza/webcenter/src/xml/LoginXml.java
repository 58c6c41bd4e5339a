/*
 * Serializes a Login into a single "user" XML element with an id attribute. The element holds name
 * fields, role flags, optional flexible admin rights and a location id, and it is followed by a
 * CRLF line break. The caller chooses whether the id attribute carries the real profile user ID or
 * the encrypted id.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.Serializable;

public class LoginXml implements Serializable
{
    public static final String XMLTAG = "user";
    private static final String XMLNAMETAG = "name";
    private static final String XMLASTNAMETAG = "last_name";
    private static final String XMLFIRSTNAMETAG = "first_name";
    private static final String XMLPWRDLASTMODDATETAG = "password_last_modified";
    private static final String XMLPWRDFORCEDEXPIREDTAG = "password_forced_expired";
    private static final String XMLMANAGERTAG = "is_project_manager";
    private static final String XMLPROJECTCREATORTAG = "is_project_creator";
    private static final String XMLADMINTAG = "is_admin";
    private static final String XMLFLEXADMINRIGHTSTAG = "admin_rights";
    private static final String XMLLDAPUSER = "ldap_user";
    private static final String XMLLOCATIONIDTAG = "location_id";
    /**
     * Location id value that is written as an empty location_id instead of as itself.
     */
    private static final String NoLocation = "00000_0000000000";

    public String getInXml(Login loginObj, boolean useRealUserID) throws XmlException, InvalidParameterException
    {
        StringBuffer xmlBuffer = new StringBuffer();
        // When useRealUserID is true, the id attribute is the profile's user ID; otherwise it is
        // the encrypted id.
        String userID = useRealUserID ? loginObj.getProfile().getUserID() : loginObj.getEncryptedId();
        String locationID = loginObj.getLocationId();
        // The comparison ignores case, and it calls a method on getLocationId()'s result, so a
        // null location id would throw here.
        if (locationID.equalsIgnoreCase(NoLocation))
            locationID = "";
        xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, userID));
        xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, loginObj.getUserName()));
        xmlBuffer.append(Xml.getFieldXml(XMLASTNAMETAG, loginObj.getLastName()));
        xmlBuffer.append(Xml.getFieldXml(XMLFIRSTNAMETAG, loginObj.getFirstName()));

        xmlBuffer.append(Xml.getFieldXml(XMLMANAGERTAG, loginObj.isMgr()));
        xmlBuffer.append(Xml.getFieldXml(XMLPROJECTCREATORTAG, loginObj.isProjectCreator()));
        xmlBuffer.append(Xml.getFieldXml(XMLADMINTAG, loginObj.isAdmin()));
        // The flexible admin rights only need to be written to the file if the user has specific rights but is not an administrator.
        // Otherwise, it would be redundant, because an administrator has all of the administration rights anyway
        if( loginObj.hasFlexibleAdminRights() && !loginObj.isAdmin())
        {
            xmlBuffer.append(Xml.getBeginTag(XMLFLEXADMINRIGHTSTAG));
            // The fragment returned by the Login is inserted as it is, between the begin and end
            // tags.
            xmlBuffer.append(loginObj.getGrantedFlexibleAdminRightsXML());
            xmlBuffer.append(Xml.getEndTag(XMLFLEXADMINRIGHTSTAG));
        }
        // Written after any admin rights block, and written as empty when the location matched
        // NoLocation.
        xmlBuffer.append(Xml.getFieldXml(XMLLOCATIONIDTAG, locationID));
        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        // The CRLF after each element puts every user on its own line when several outputs are
        // joined.
        xmlBuffer.append("\r\n");

        return xmlBuffer.toString();
    }
}
