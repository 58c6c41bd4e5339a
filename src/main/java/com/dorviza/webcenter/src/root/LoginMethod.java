/*
 * Holds the reason codes for how a session was opened, why a login was refused and why a session
 * ended, as three enums nested in an abstract class that has no members of its own. Every constant
 * carries an English display name and a language key for looking up translated text; the private
 * constructors set both once and the getters only read them.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public abstract class LoginMethod {
    
    /**
     * Reasons a login attempt can be refused, each paired with its display text and language key.
     */
    public enum LoginFailBy implements Serializable {
        
        INVALID_CREDENTIALS("Invalid credentials",             "LOGINFAILBY_INVALID_CREDENTIALS"),
        ALL_LIC_USED("No available licenses",                  "LOGINFAILBY_NO_LIC"),  
        MAX_SESSIONS("Max sessions reached",                   "LOGINFAILBY_MAX_SESSIONS"), 
        WC_NOT_LICENSED("WebCenter is not Licensed",           "LOGINFAILBY_WC_NOT_LICENSED"),
        USER_NOT_ACTIVE("User is not Active",                  "LOGINFAILBY_USER_NOT_ACTIVE"),
        USER_UNREGISTERED("Unregistered User",                 "LOGINFAILBY_UNREGISTERED"),
        UNKNOWN("Unknown",                                     "LOGINFAILBY_UNKNOWN");

        public String getDisplayName() {
            return _displayName;
        }

        public String getLangKey() {
            return _langKey;
        }
        /**
         * Both fields are set only by the constructor, so each constant's text is fixed for the
         * life of the program.
         */
        private String _displayName;
        private String _langKey;

        private LoginFailBy(String displayName, String langKey) {
            _displayName = displayName;
            _langKey = langKey;
        }
    }

    /**
     * Channel through which a session was opened: the web browser, the SDK, or UNKNOWN.
     */
    public enum LoginBy implements Serializable {

        BROWSER("By Browser", "LOGINBY_BROWSER"),
        SDK("By SDK",         "LOGINBY_SDK"),
        UNKNOWN("Unknown",    "LOGINBY_UNKNOWN");

        public String getDisplayName() {
            return _displayName;
        }

        public String getLangKey() {
            return _langKey;
        }
        private String _displayName;
        private String _langKey;

        private LoginBy(String displayName, String langKey) {
            _displayName = displayName;
            _langKey = langKey;
        }
    }

    /**
     * Reasons a session ended; a constant's name and its language key do not always share the same
     * prefix, so look keys up through getLangKey rather than building them from the name.
     */
    public enum LogoutBy implements Serializable {

        TIMEOUT("Timeout",           "LOGOUTBY_TIMEOUT"),
        BEFORE_LOGIN("New Login",    "LOGOUTBY_BEFORE_LOGIN"),
        USER("User",                 "LOGOUTBY_BUTTON"), // = 'Logout' button
        SYSTEM_CRASH("By system failure",  "LOGOUTBY_SYSTEM_CRASH"),   
        SYSTEM_SHUTDOWN("By system shutdown",              "LOGOUTBY_SYSTEM_SHUTDOWN"),   
        FORCE_ADMIN("By admin",               "LOGOUTBY_FORCE_ADMIN"),
        AUTO_EXPIRE("By session limit",              "LOGOUTBY_AUTO_EXPIRE"),
        LOGOUTBY_USER_NO_LONGER_VALID("By user deactivated/deleted","LOGOUTBY_USER_NO_LONGER_VALID"),
        LOGOUTBY_USER_BLOCKED("User Blocked",    "LOGOUTBY_USER_BLOCKED"),
        UNKNOWN("By system",              "LOGOUTBY_UNKNOWN"),
        LOGOUTBY_USER_FORWARD_NO_LONGER_VALID("Forward Link Invalid","LOGOUTBY_USER_FORWARD_NO_LONGER_VALID"),
        RIGHTS_CHANGED("By rights changed",          "LOGOUT_BY_RIGHTS_CHANGED"),
        PASSWORD_CHANGED("By password changed",      "LOGOUT_BY_PASSWORD_CHANGED");


        public String getDisplayName() {
            return _displayName;
        }

        public String getLangKey() {
            return _langKey;
        }
        private String _displayName;
        private String _langKey;

        private LogoutBy(String displayName, String langKey) {
            _displayName = displayName;
            _langKey = langKey;
        }
    }
}
