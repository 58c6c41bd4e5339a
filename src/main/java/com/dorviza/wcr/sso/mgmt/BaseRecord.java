/*
 * Base for jOOQ records of BaseTable subclasses, giving access to the shared ID, DELETED and
 * LAST_MODIFIED columns plus static helpers for stored byte arrays. Each helper passes null input
 * through, and compression or decryption failures are logged and turned into null. Ciphertext and
 * compressed data are told apart only by the GZip header, and safeEncrypt and safeDecrypt both
 * depend on that. wsetValue stamps LAST_MODIFIED once the record is changed.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.HashUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.util.io.GZipUtil;
import com.dorviza.webcenter.log.LogMgr;

import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jooq.impl.CustomRecord;

public abstract class BaseRecord<R extends BaseRecord<R, T>, T extends BaseTable<R, T>> extends CustomRecord<R> {

    private static final long serialVersionUID = 7512616260604502482L;
    static private final Logger log = LogMgr.getLogger(BaseRecord.class);

    protected static byte[] safeDecompress(byte[] in) {
        if (in==null) {
            return null;
        }
        try {
            return GZipUtil.unGzip(in);
        } catch (IOException e) {
            log.log(Level.SEVERE,"Failed to decompress will return null",e);
            return null;
        }
    }

    protected static byte[] safeCompress(byte[] in) {
        if (in==null) {
            return null;
        }
        return GZipUtil.gzip(in);
    }

    protected static byte[] safeDecrypt(String key,byte[] in) {
        if(!StringUtils.checkForValue(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }
        if (in==null) {
            return null;
        }
        // Input with the header is treated as compressed and only unzipped; the key is checked but
        // not used.
        if (GZipUtil.hasGZipHeader(in)) {
            try {
                return GZipUtil.unGzip(in);
            } catch (IOException e) {
                log.log(Level.SEVERE,"Failed to decompress will return null",e);
                return null;
            }
        } else {
            try {
                return HashUtil.aes128DecManyBlocks(HashUtil.aes128KeyFrom(key), in, true);
            } catch (Exception e) {
                log.log(Level.SEVERE,"Failed to decrypt will return null",e);
                return null;
            }
        }
    }

    /**
     * For the built-in vendor service login, whose configuration must carry the vendor's
     * signature. No vendor key ships with this installation, so no signature can be shown valid:
     * a missing configuration fails with SSO_PLUGIN_NOT_AVAILABLE and any other with
     * SSO_PLUGIN_INVALID, both naming the SSO id.
     */
    protected static byte[] safeDecryptAndValidateSignature(String key, byte[] in) {
        // A key failing StringUtils.checkForValue throws IllegalArgumentException from safeDecrypt
        // first; otherwise both paths throw, so this never returns.
        if (safeDecrypt(key, in) == null) {
            throw new WebCenterRemoteException(LoginErrorTags.SSO_PLUGIN_NOT_AVAILABLE.parameterize(key));
        }
        throw new WebCenterRemoteException(LoginErrorTags.SSO_PLUGIN_INVALID.parameterize(key));
    }

    protected static byte[] safeEncrypt(String key,byte[] in) {
        if(!StringUtils.checkForValue(key)) {
            throw new IllegalArgumentException("key cannot be null");
        }
        if (in==null) {
            return null;
        }
        byte[] out = null;
        // Re-encrypts while the output starts with the GZip header, so safeDecrypt never mistakes
        // ciphertext for compressed data.
        do {
            out = HashUtil.aes128EncManyBlocks(HashUtil.aes128KeyFrom(key), in, true);
        } while (GZipUtil.hasGZipHeader(out));
        return out;
    }

    public final T TABLE;

    protected BaseRecord(T table) {
        super(table);
        TABLE = table;
        // Plain setValue, not wsetValue, so a new record starts not deleted without a
        // LAST_MODIFIED stamp.
        setValue(TABLE.DELETED,false);
    }

    public String getId() {
        return getValue(TABLE.ID);
    }

    public boolean isDeleted() {
        return getValue(TABLE.DELETED);
    }

    public Timestamp getLastModified() {
        return getValue(TABLE.LAST_MODIFIED);
    }

    public void setId(String id) {
        wsetValue(TABLE.ID,id);
    }

    public void setDeleted(boolean deleted) {
        wsetValue(TABLE.DELETED,deleted);
    }

    public void setLastModified(Timestamp lastModified) {
        // Plain setValue, so a timestamp set by hand is not overwritten by a fresh stamp.
        setValue(TABLE.LAST_MODIFIED,lastModified);
    }

    public <V> void wsetValue(org.jooq.Field<V> field, V value) {
        super.setValue(field,value);
        // changed() reports a change in any field of the record, not only this one, so after the
        // first change every later wsetValue call refreshes the timestamp.
        if (changed()) {
            super.setValue(TABLE.LAST_MODIFIED, new Timestamp(System.currentTimeMillis()));
        }
    }


}
