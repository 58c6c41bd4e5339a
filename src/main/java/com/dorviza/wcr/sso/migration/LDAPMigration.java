/*
 * Turns legacy LDAP profile settings into an LDAP single-sign-on instance record and moves each
 * LDAP user onto it. migrateOldLDAP reads the profile keys, merges them into properties loaded by
 * readProps, stores the new instance record through LdapQueryAccess, and then writes two user
 * records per LDAP user via getConfigFor: one turning off the base configuration and one turning
 * on the LDAP one. An empty LDAP URL skips the whole migration, and any exception is logged and
 * swallowed, so the caller never sees a failure.
 */
package com.dorviza.wcr.sso.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.defaultimpl.LDAPAuth;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LDAPMigration {

    private static final String FS_PROPERTIES_FILE = "C:\\Artios\\WebCenter\\Config\\ldapUserAuthentication.properties";

    private static final Logger log = LogMgr.getLogger(LDAPMigration.class);

    public LDAPMigration() {

    }

    public static void migrateOldLDAP(AppContext ctx, SSOInstanceConfigRecord baseAuthConfig, LdapQueryAccess qAccess) {
        try {
            log.info("checking if an ldap migration is needed");

            ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();

            String LDAPURL = _profileDefDB.loadKey(ctx, "WC_LDAPURL");

            if (StringUtils.checkForValue(LDAPURL)) {
                log.info("ldap setting detected, will attempt a migraton");
                String LDAPUser = _profileDefDB.loadKey(ctx, "WC_LDAPUSER");
                EncryptDecryptPassword dycptpassword = new EncryptDecryptPassword();

                String pw = _profileDefDB.loadKey(ctx, "WC_LDAPPASSWORD");
                // A missing password key is passed on as an empty string rather than null.
                if (pw == null) {
                    pw = "";
                }
                String LDAPpassword = dycptpassword.decryptPassword(pw);

                String ssl = _profileDefDB.loadKey(ctx, "WC_LDAPSECURECONNECTION");

                // The four keys put below override any entries of the same name read from the
                // file. Properties rejects null values, so a missing user or secure-connection
                // key, or a failed decryption (which returns null), throws here and sends control
                // to the outer catch before anything is stored.
                Properties props = readProps();


                props.put("server", LDAPURL);
                props.put("userdn", LDAPUser);
                props.put("password", LDAPpassword);
                props.put("ssl", ssl);


                // The merged properties become the record's configuration bytes, written as UTF-8
                // text.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Writer wout = new OutputStreamWriter(out, "UTF-8");
                props.store(wout, null);
                wout.close();

                SSOInstanceConfigRecord ldapConfig = new SSOInstanceConfigRecord();

                // The instance record is enabled at priority 1 but is not listed and does not
                // allow access by itself; access is granted per user below.
                ldapConfig.setTypeClass(LDAPAuth.class.getName());
                ldapConfig.setName("LDAP");
                ldapConfig.setPriority(1);
                ldapConfig.setEnabled(true);
                ldapConfig.setListed(false);
                ldapConfig.setBypass(false);
                ldapConfig.setConfig(out.toByteArray());
                ldapConfig.setAllow(false);

                // Storing gives the record its id, which the user configs below use.
                qAccess.storeInstanceConfig(ctx, ldapConfig);
                log.info("LDAP setting migrated");
                log.info("will attempt to migrate user configurations");


                Collection<String> useridList = new UserDB().listLDAPUserIDs(ctx);
                // Each user gets two stores: the base record with allow set to false, then the
                // LDAP record with allow set to true. If one fails, the loop stops there and the
                // users before it stay migrated.
                for (String userID : useridList) {
                    log.info("migrate user " + userID);
                    //disable the user for normal log in by using ldap auth
                    SSOUserConfigRecord userConfig = getConfigFor(ctx, baseAuthConfig, userID, qAccess);
                    userConfig.setAllow(false);
                    qAccess.storeUserConfig(ctx, userConfig);
                    // enable the user for the ldap log in
                    userConfig = getConfigFor(ctx, ldapConfig, userID, qAccess);
                    userConfig.setAllow(true);
                    qAccess.storeUserConfig(ctx, userConfig);
                }
                log.info("LDAP migration completed");


            } else {
                log.info("no LDAP configuration, so no migration will be done");

            }

        } catch (Exception e) {
            log.log(Level.SEVERE, "failed to migrate LDAP settings", e);
        }
    }

    @SuppressFBWarnings(value = "DMI_HARDCODED_ABSOLUTE_FILENAME", justification = "this is in effect a hard coded path")
    private static Properties readProps() {
        try {
            Properties props = new Properties();

            File publicPropertiesFile = new File(FS_PROPERTIES_FILE);

            if (publicPropertiesFile.exists()) {
                try (InputStream fin = new FileInputStream(publicPropertiesFile)) {
                    props.load(fin);
                }

            }
            return props;

        } catch (Exception e) {
            log.log(Level.SEVERE, "error when reading properties file, will use empty properties", e);
            return new Properties();
        }

    }

    /**
     * Finds the user's record for the given instance, including soft-deleted ones, and clears the
     * deleted flag so it is reused. Otherwise it returns a new unsaved record tied to the instance
     * id and user id; the caller sets allow and stores it.
     */
    private static SSOUserConfigRecord getConfigFor(final AppContext ctx,
                                                    final SSOInstanceConfigRecord configRecord, final String userID, final LdapQueryAccess qAccess) {
        SSOUserConfigRecord out = qAccess.getUserConfigByUserId(ctx,
                configRecord.getId(), userID, true);

        if (out != null) {
            out.setDeleted(false);
        } else {
            out = new SSOUserConfigRecord();
            out.setSsoId(configRecord.getId());
            out.setUserId(userID);
        }
        return out;
    }

}
