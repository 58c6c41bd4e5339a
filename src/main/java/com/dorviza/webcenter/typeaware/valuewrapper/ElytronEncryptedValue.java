/*
 * Keeps a string setting encrypted wherever it leaves memory. getDBString and writeJSON emit
 * ciphertext made with CipherUtil and a secret key, and setFromDBString and parseJSON decrypt it
 * back into the wrapped value. The key is read from a credential store in the server configuration
 * directory on first use, then shared by all instances through a memoized supplier. Encryption and
 * decryption failures are logged, not thrown.
 */
package com.dorviza.webcenter.typeaware.valuewrapper;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.visitor.GsonUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

import org.apache.activemq.artemis.utils.Suppliers;
import org.wildfly.security.credential.SecretKeyCredential;
import org.wildfly.security.credential.store.CredentialStore;
import org.wildfly.security.credential.store.WildFlyElytronCredentialStoreProvider;
import org.wildfly.security.encryption.CipherUtil;

/**
 * A Value Wrapper that uses the Elytron secret key store to encrypt the values saved to the database.
 *
 */
public class ElytronEncryptedValue extends AValueWrapper<String> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogMgr.getLogger(ElytronEncryptedValue.class);
    /**
     * The credential store is opened only when a value is first encrypted or decrypted, not at
     * class load, and later calls reuse the same key.
     */
    private static final Supplier<SecretKey> elytronKey = Suppliers.memoize(ElytronEncryptedValue::getEncryptionKey);

    private static SecretKey getEncryptionKey() {
        try {
            // Registers the Elytron provider so CredentialStore.getInstance can find the
            // properties store type.
            Security.addProvider(new WildFlyElytronCredentialStoreProvider());

            // credential store in the server configuration directory
            final File keystorePath = new File(System.getProperty("jboss.server.config.dir"), "secret-key-store.cs");
            final CredentialStore credentialStore = CredentialStore.getInstance("PropertiesCredentialStore");
            final Map<String, String> attributes = Map.of("location", keystorePath.getAbsolutePath());
            credentialStore.initialize(attributes, null);

            // alias of the secret key in the credential store
            SecretKeyCredential credential = credentialStore.retrieve("webcenter-expression-key", SecretKeyCredential.class);
            return credential.getSecretKey();
        } catch (Exception e) {
            // Any failure while opening the store or reading the key reaches the first caller that
            // needs the key as a WebCenterRemoteException.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Could not load Elytron Encryption Key!",
                    e);
        }
    }

    public ElytronEncryptedValue(String keyName, String defaultValue) {
        super(keyName, defaultValue);
    }

    @Override
    public String getDBString() {
        try {
            // A null value stays null in the database instead of being encrypted.
            if (get() == null) {
                return null;
            }
            return CipherUtil.encrypt(get(), elytronKey.get());
        } catch (GeneralSecurityException e) {
            logger.log(Level.SEVERE, "Unable to encrypt DB value for key: %s".formatted(getKey()), e);
            // On encryption failure null is returned, so nothing is stored for this value rather
            // than its plain text.
            return null;
        }
    }

    @Override
    public void setFromDBString(String stringValue) {
        try {
            set(null == stringValue ? null : CipherUtil.decrypt(stringValue, elytronKey.get()));
        } catch (GeneralSecurityException e) {
            // On decryption failure set is never reached, so the wrapper keeps its previous value.
            logger.log(Level.SEVERE, "Unable to decrypt DB value for: %s".formatted(getKey()), e);
        }
    }

    @Override
    public void parseJSON(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            set(null);
            return;
        }
        final JsonPrimitive v =
                GsonUtils.asPrimitive(json).filter(JsonPrimitive::isString).orElseThrow(() -> new JsonParseException("not a string value"));
        // JSON carries the same ciphertext as the database, so the string is decrypted here rather
        // than kept as is.
        setFromDBString(v.getAsString());
    }

    @Override
    public JsonElement writeJSON() {
        String data = getDBString();
        // Ciphertext is written, not the plain value, and JsonNull whenever
        // StringUtils.checkForValue does not accept the encrypted text.
        return !StringUtils.checkForValue(data) ? JsonNull.INSTANCE : new JsonPrimitive(data);
    }
}
