/*
 * Maps share-link document records to the Share_Secure_Link_Documents table, storing each record's
 * share id, document version id and download URL. setupData fills an SQL update formatter with
 * these three columns, and loadData copies them back from a result set into the object. The
 * download URL is AES-GCM encrypted with DOWNLOAD_URL_KEY before it is written and decrypted with
 * the same key after it is read. A stored value that fails to decrypt is returned as read, so rows
 * holding plain text still load.
 */
package com.dorviza.webcenter.src.sharesecurelink;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AesGcmEncryption;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

public class ShareSecureLinkDocumentsDB extends BaseObjectDB<ShareSecureLinkDocument> implements IDestroy {
    private static final Logger logger = LogMgr.getLogger(ShareSecureLinkDocumentsDB.class);

    // 256-bit AES-GCM key for stored download URLs
    private static final byte[] DOWNLOAD_URL_KEY = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    public static final String TABLENAME = "Share_Secure_Link_Documents";

    public static class Columns {
        public static final String SHARE_ID = "Share_Id";
        public static final String DOC_VERSION_ID = "Doc_Version_Id";
        public static final String DOWNLOAD_URL = "Download_URL";
    }

    @Override
    public void insert(AppContext ctx, final String id, final ShareSecureLinkDocument base) throws Exception {
        // Uses the fixed table name, so callers supply only the row id and the object.
        super.insert(ctx, TABLENAME, id, base);
    }

    @Override
    public void update(AppContext ctx, final ShareSecureLinkDocument base) throws Exception {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {

    }
    @Override
    protected void setupData(SqlUpdateFormatter formatter, ShareSecureLinkDocument object) {
        formatter.addIdField(
                Columns.SHARE_ID,
                object.getShareId());

        formatter.addIdField(
                Columns.DOC_VERSION_ID,
                object.getDocVersionId());

        // A URL that StringUtils.checkForValue rejects is returned unencrypted, so empty or
        // missing values reach the column as they are.
        String urlToStore = encryptDownloadURL(object.getDownloadURL());
        formatter.addStringField(
                Columns.DOWNLOAD_URL,
                urlToStore,
                false);
    }
    @Override
    protected void saveSubitems(AppContext ctx, ShareSecureLinkDocument object) throws Exception {
    }
    @Override
    public void destroy(AppContext ctx, final String id) throws Exception {
        destroy(ctx, id, TABLENAME);
    }

    @Override
    protected boolean loadData(ResultSet rs, ShareSecureLinkDocument base) throws SQLException {
        // Columns are copied only when the base class reports the row as loaded; otherwise the
        // object is left untouched and false is returned.
        final boolean isLoaded = super.loadData(rs, base);
        if(isLoaded){
            base.setShareId(JdbcUtility.getID(rs, Columns.SHARE_ID));
            base.setDocVersionId(JdbcUtility.getID(rs, Columns.DOC_VERSION_ID));

            final String rawDownloadURL = JdbcUtility.getString(rs, Columns.DOWNLOAD_URL);
            // Decryption falls back to the raw column text, so a row whose URL is not valid
            // ciphertext still loads.
            base.setDownloadURL(decryptDownloadURL(rawDownloadURL));

            base.successfulUpdate();
        }
        return isLoaded;
    }

    private static String encryptDownloadURL(final String downloadURL) {
        if (!StringUtils.checkForValue(downloadURL)) {
            return downloadURL;
        }
        // Encryption runs inside WebCenterRemoteException.wrap, so setupData can call it even
        // though it declares no checked exception.
        return WebCenterRemoteException.wrap(() -> AesGcmEncryption.encrypt(downloadURL, DOWNLOAD_URL_KEY));
    }

    private static String decryptDownloadURL(final String encryptedURL) {
        if (!StringUtils.checkForValue(encryptedURL)) {
            return encryptedURL;
        }
        try {
            // A value that is not valid ciphertext for this key fails here; the failure is logged
            // without the value and the stored text is returned instead.
            return AesGcmEncryption.decrypt(encryptedURL, DOWNLOAD_URL_KEY);
        } catch (final Exception e) {
            logger.warning("Download URL could not be decrypted; treating as legacy plaintext.");
            return encryptedURL;
        }
    }

}
