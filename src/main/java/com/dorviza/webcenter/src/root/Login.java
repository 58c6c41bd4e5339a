/*
 * Holds a serializable snapshot of the logged-in user: identity, names, company and location, role
 * flags, menu XML, profile, delegation details and flexible admin rights. The AccessControlObject
 * constructor copies every field from that object in one step, while the no-argument constructor
 * leaves empty strings, false flags except the registered-user flag, a new profile and no admin
 * rights. Most fields have setters, but the rights set, activity date, SSO flag and delegation
 * fields are fixed at construction. Questions about rights and activity are answered from the
 * stored values by delegating to FlexibleAdminRight, CollectionUtils and User.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

public class Login implements Serializable {

    private static final long serialVersionUID = -4486469188703676536L;

    private String _encryptedId = "";
    private String _userName = "";
    private String _firstName = "";
    private String _lastName = "";
    private boolean _isAdmin = false;
    private boolean _isMgr = false;
    private boolean _isProjectCreator = false;
    private boolean _isUserCreator = false;
    private boolean _isTaskTypeCreator = false;
    /**
     * The only flag that starts true, so a default login counts as a registered user until set
     * otherwise.
     */
    private boolean _isRegisteredUser = true;
    private UserProfile _profile = new UserProfile();
    private String _locationId = "";
    private String _companyId = "";
    private String _menuXML = "";
    private String _companyName = "";
    private String _locationName = "";
    private boolean _ssoAllowsUserInfoChange = false;
    private Timestamp _activeUntilDate = null;
    /**
     * Final and set only in the constructors; the default constructor gives an empty set, so
     * rights checks on such a login see no rights.
     */
    private final Set<FlexibleAdminRight> _flexibleAdminRights;
    private boolean _hasActiveDelegations = false;
    /**
     * The delegate fields start as null rather than empty strings, so callers of these getters
     * must allow null.
     */
    private String _delegateID = null;
    private String _delegateUsername = null;
    private String _delegateFirstname = null;
    private String _delegateLastname = null;

    public Login() {
        _flexibleAdminRights = Collections.emptySet();
    }

    /**
     * Every value is taken as returned by aco, so unlike the default constructor the string fields
     * may be null if aco returns null.
     */
    public Login(@Nonnull AccessControlObject aco) {
        _encryptedId = aco.getEncryptedValue();
        _userName = aco.getUserName();
        _firstName = aco.getUserFirstName();
        _lastName = aco.getUserLastName();
        _isAdmin = aco.isAdmin();
        _isMgr = aco.isMgr();
        _isProjectCreator = aco.isProjectCreator();
        _isUserCreator = aco.isUserCreator();
        _isTaskTypeCreator = aco.isTaskTypeCreator();
        _isRegisteredUser = aco.isRegisteredUser();
        _menuXML = aco.getMenuXML();
        _profile = aco.getUserProfile();
        _locationId = aco.getLocationId();
        _companyId = aco.getCompanyId();
        _companyName = aco.getCompanyName();
        _locationName = aco.getLocationName();
        _ssoAllowsUserInfoChange = aco.isSsoAllowsUserInfoChange();
        _activeUntilDate = aco.getActiveUntilDate();
        _hasActiveDelegations = aco.hasActiveDelegations();
        _delegateID = aco.getDelegateID();
        _delegateUsername = aco.getDelegateUsername();
        _delegateFirstname = aco.getDelegateFirstname();
        _delegateLastname = aco.getDelegateLastname();
        // The set returned by aco is stored as is, not copied here.
        _flexibleAdminRights = aco.getFlexibleAdminRights();
    }

    public String getEncryptedId() {
        return _encryptedId;
    }

    public String getFirstName() {
        return _firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public String getUserName() {
        return _userName;
    }

    public String getCompanyName() {
        return _companyName;
    }

    public String getLocationName() {
        return _locationName;
    }

    public void setMenuXML(String menuXML) {
        _menuXML = menuXML;
    }

    public String getMenuXML() {
        return _menuXML;
    }

    public void setEncryptedId(String encryptedId) {
        _encryptedId = encryptedId;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public boolean isAdmin() {
        return _isAdmin;
    }

    public boolean isMgr() {
        return _isMgr;
    }

    public boolean isProjectCreator() {
        return _isProjectCreator;
    }

    public boolean isUserCreator() {
        return _isUserCreator;
    }

    public boolean isTaskTypeCreator() {
        return _isTaskTypeCreator;
    }

    public boolean isRegisteredUser() {
        return _isRegisteredUser;
    }

    public void setAdministrator(boolean isAdmin) {
        _isAdmin = isAdmin;
    }

    public void setProjectMgr(boolean isMgr) {
        _isMgr = isMgr;
    }

    public void setProjectCreator(boolean isProjectCreator) {
        _isProjectCreator = isProjectCreator;
    }

    public void setUserCreator(boolean isUserCreator) {
        _isUserCreator = isUserCreator;
    }

    public void setTaskTypeCreator(boolean isTaskTypeCreator) {
        _isTaskTypeCreator = isTaskTypeCreator;
    }

    public void setRegisteredUser(boolean isRegisteredUser) {
        _isRegisteredUser = isRegisteredUser;
    }

    public UserProfile getProfile() {
        return _profile;
    }

    public String getLocationId() {
        return _locationId;
    }

    public void setLocationId(String id) {
        _locationId = id;
    }

    public String getCompanyId() {
        return _companyId;
    }

    public void setCompanyId(String id) {
        _companyId = id;
    }

    public boolean isSsoAllowsUserInfoChange() {
        return _ssoAllowsUserInfoChange;
    }

    public boolean isActiveUser() {
        // The answer comes from User.isActiveUserTimestamp; for a default login the date passed is
        // null.
        return User.isActiveUserTimestamp(_activeUntilDate);
    }

    public String getDelegateID() {
        return _delegateID;
    }

    public String getDelegateUsername() {
        return _delegateUsername;
    }

    public String getDelegateFirstname() {
        return _delegateFirstname;
    }

    public String getDelegateLastname() {
        return _delegateLastname;
    }

    public boolean hasActiveDelegations() {
        return _hasActiveDelegations;
    }

    public boolean isURIAllowedForRights(String requestURI) {
        return FlexibleAdminRight.isURIAllowedForRights(requestURI, _flexibleAdminRights);
    }

    /**
     * Asks the right whether it is contained in this login's rights rather than looking it up in
     * the set directly.
     */
    public boolean isAdminForRight(FlexibleAdminRight flexibleAdminRight) {
        return flexibleAdminRight.isContainedIn(_flexibleAdminRights);
    }

    public boolean hasFlexibleAdminRights() {
        return CollectionUtils.checkForValue(_flexibleAdminRights);
    }

    /**
     * The XML fields of all granted rights are concatenated in the set's iteration order with no
     * enclosing element; with no rights the result is an empty string.
     */
    public String getGrantedFlexibleAdminRightsXML() {
        StringBuilder xmlBuilder = new StringBuilder();
        _flexibleAdminRights.forEach(right -> xmlBuilder.append(right.getXMLField()));
        return xmlBuilder.toString();
    }
}
