/*
 * Reads database login details from request properties whose values are String arrays, keeping
 * only the first element of each. It then reports whether they are usable: either the WCR-user
 * flag is on, or both username and password pass StringUtils.checkForValue.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.Objects;
import java.util.Properties;

public class DBCredentials implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbUsername;
    private String dbPassword;
    private boolean useWCRUser;

    public DBCredentials(Properties requestProperties) {
        // A missing key leaves the field null; a key that is present must map to a non-empty
        // String array.
        String[] dbUsername = (String[]) requestProperties.get("dbuser"); //$NON-NLS-1$
        if (dbUsername != null) {
            this.dbUsername = dbUsername[0];
        }

        String[] dbPassword = (String[]) requestProperties.get("dbpassword"); //$NON-NLS-1$
        if (dbPassword != null) {
            this.dbPassword = dbPassword[0];
        }
        String[] useWCRUser = (String[]) requestProperties.get("dbwcruser"); //$NON-NLS-1$
        if (useWCRUser != null) {
            // Only the exact lowercase value true sets the flag; TRUE or yes leave it false.
            this.useWCRUser = Objects.equals(useWCRUser[0], "true"); //$NON-NLS-1$
        }
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public boolean isUseWCRUser() {
        return useWCRUser;
    }

    public boolean areValidCredentials() {
        return useWCRUser || (StringUtils.checkForValue(dbUsername) && StringUtils.checkForValue(dbPassword));
    }
}
