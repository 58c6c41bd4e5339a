package com.dorviza.webcenter.document;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class TempDownloadConstants.
 */
public class TempDownloadConstants
{

    private static final Logger log = LogMgr.getLogger(TempDownloadConstants.class);

    /**
     * Appended directly after the caller's base url, with no separator added.
     */
    public final static String NAME = "tempdownload.wcr";

    public final static String ACTION_KEY = "action";

    public final static String GENERATE_ACTION = "generate";

    public final static String BATCH_GENERATE_ACTION = "batch_generate";

    public final static String DOWNLOAD_ACTION = "download";

    public final static String THUMBNAIL_ACTION = "thumbnail";

    public final static String DOWNLOAD_EMAIL_ACTION = "downloademail";

    public final static String DOCLIB_DOWNLOAD_ACTION = "downloadDocLib";

    public final static String PERSPECTIVE_DOWNLOAD_ACTION = "download_perspective";

    public final static String DOC_VERSION_ID_KEY = "docVersionID";// $NON-NLS-1$

    public final static String ID_KEY = "i";

    public final static String VALIDITY_KEY = "v";// $NON-NLS-1$

    public final static String SALT_KEY = "s";// $NON-NLS-1$

    public final static String HASH_KEY = "h";// $NON-NLS-1$

    public final static String USERNAME_KEY = "u";// $NON-NLS-1$

    public final static String PERSPECTIVE_NAME = "p";

    /**
     * This is a private function to appropriately construct temp download/thumbnail url from the tuple data.
     *
     * @param data
     *        as tuple5<Validity,Salt,Hash,UserName,Object>
     * @param docVersionID
     *        the doc version id
     * @param url
     *        the url
     * @param action
     *        to be taken
     * @return Temp download Url
     */
    private static String constructTempActionUrl(Tuple5<Long, String, String, String, Object> data, String docVersionID,
            String url, String action)
    {


        // Construct the URL
        final long validity = data._1();
        // Tuple order is validity, salt, hash, user name. The fifth value is not used in the URL.
        final String salt = data._2();
        final String hash = data._3();
        final String userName = data._4();
        try
        {

            // url is used as a plain prefix of NAME, so it must already end with the separator the
            // name follows. Query order is action, i, u, v, s, h. Only the user name is
            // URL-encoded, and a null user name makes URLEncoder throw NullPointerException. The
            // id, validity, salt and hash are appended as given, so they must already be URL-safe.
            return url + NAME + "?" + ACTION_KEY + "=" + action + '&' + ID_KEY + '=' + docVersionID + '&' + USERNAME_KEY + '=' // $NON-NLS-1$
                    + URLEncoder.encode(userName, "UTF-8") + '&' + VALIDITY_KEY + '=' + validity + '&' + SALT_KEY + '=' // $NON-NLS-1$
                    + salt + '&' + HASH_KEY + '=' + hash;
        }
        catch (final UnsupportedEncodingException e)
        {
            // Every Java runtime must support UTF-8, so this branch is not expected to run. It is
            // rethrown as an unchecked WebCenterRemoteException, since no checked exception is
            // declared.
            log.log(Level.SEVERE, "UnsupportedEncodingException, will throw as WCR exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);

        }
    }

    /**
     * Gives temp download url.
     *
     * @param data
     *        containing salt and hash
     * @param docVersionID
     *        the doc version id
     * @param url
     *        the url
     * @return temp download url
     */
    public static String constructTempDownloadUrl(Tuple5<Long, String, String, String, Object> data, String docVersionID,
            String url)
    {
        // The public builders differ only in the action value passed here.
        return constructTempActionUrl(data, docVersionID, url, DOWNLOAD_ACTION);
    }

    /**
     * Gives temp link for email download.
     *
     * @param data
     *        containing salt and hash
     * @param docVersionID
     *        the doc version id
     * @param url
     *        the url
     * @return temp email download url
     */
    public static String constructTempEmailDownloadUrl(Tuple5<Long, String, String, String, Object> data,
            String docVersionID, String url)
    {

        return constructTempActionUrl(data, docVersionID, url, DOWNLOAD_EMAIL_ACTION);
    }

    /**
     * Return temp link for thumbnail.
     *
     * @param data
     *        containing salt and hash
     * @param docVersionID
     *        the doc version id
     * @param url
     *        the url
     * @return temp thumbnail url
     */
    public static String constructTempThumbnailUrl(Tuple5<Long, String, String, String, Object> data,
            String docVersionID, String url)
    {
        return constructTempActionUrl(data, docVersionID, url, THUMBNAIL_ACTION);
    }

    /**
     * Generates a url to download a specific perspective of a document.
     *
     * @param data
     *        the data
     * @param docVersionId
     *        the doc version id
     * @param perspectiveName
     *        the perspective name
     * @param url
     *        the url
     * @return the string
     */
    public static String constructTempPerspectiveDownloadUrl(Tuple5<Long, String, String, String, Object> data,
            String docVersionId, String perspectiveName, String url)
    {
        final String downloadURL = constructTempActionUrl(data, docVersionId, url, PERSPECTIVE_DOWNLOAD_ACTION);
        // The perspective parameter comes after the hash and is not encoded, so perspectiveName
        // must already be URL-safe.
        return downloadURL + "&" + PERSPECTIVE_NAME + "=" + perspectiveName;
    }

}
