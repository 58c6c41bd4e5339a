package com.dorviza.webcenter.document;

import com.dorviza.util.HashUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.downloadformats.DownloadUserPermissionMgrTM;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;
import jakarta.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 *
 * This bean encapsulates the generation and validation of download
 * permissions for direct access to file downloads. The feature can be enabled
 * and disabled dynamically through its settings. Document links carry an
 * expiry time in milliseconds since the Unix Epoch; project document links
 * carry the encrypted user identity instead.
 *
 */

@Stateless(mappedName = "webcenter/ejb/DocumentDownloadLink")
@LocalBean()
@Remote(DocumentDownloadLink.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentDownloadLinkBean implements DocumentDownloadLink {
    /**
     * Target size of the key, in bytes. This must be at least 32 bytes because
     * we will be hashing with SHA256.
     */
    private static final int KEY_SIZE = 32;

    /**
     * Size of salting string, in bytes. This should be at least 32 bytes
     * because we will be hashing with SHA256.
     */
    private static final int SALT_SIZE = 32;

    /**
     * The key used to AES-encrypt the user identities embedded in project
     * document download links.
     */
    private static final Key uuid_key = HashUtil.aes128Key();

    /**
     * Used when no actual salt is given.
     */
    private static final byte[] default_salt = new byte[SALT_SIZE];

    /**
     * Secret from which the hmac keys of the download links are derived.
     */
    private static final byte[] hmac_secret = new byte[KEY_SIZE];
    static {
        // The secret and the default salt are drawn fresh each time this class is loaded. Every
        // link issued before a restart, or by another JVM, therefore fails the hash check
        // afterwards and must be issued again.
        SecureRandom rnd = new SecureRandom();
        rnd.nextBytes(default_salt);
        rnd.nextBytes(hmac_secret);
    }

    private static final Logger log = LogMgr.getLogger(DocumentDownloadLinkBean.class);

    // container services
    @EJB
    private ProfileDefaultTMBean defaultBean;

    @EJB
    private DownloadUserPermissionMgrTM downloadPermBean;

    @EJB
    private AccessControlMgrTMBean acoBean;


    // helper objects to do verbose work
    private final EjbSetup setupUtil = new EjbSetup();

    private final DocVersionDB dvdb = new DocVersionDB();

    private final ProjectDB projDB = new ProjectDB();

    private final ProjectDocMgrDB projDocMgrDb = new ProjectDocMgrDB();

    private final HexBinaryAdapter hexBin = new HexBinaryAdapter();

    // caching of random generators
    private final SecureRandom saltRandom = new SecureRandom();

    @PostConstruct
    private void init() {
        try {
            // A RuntimeException from a PostConstruct method discards the bean instance, so no
            // method runs without the environment.
            setupUtil.setupEnvironment();
        } catch (NamingException e) {
            log.log(Level.SEVERE, "failed to init bean", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean validate(String docVersionId, String userName, long validity, String salt, String hash) throws WebCenterRemoteException {
        // validateLocal either returns a loaded DocVersion or throws. This therefore never returns
        // false; an invalid link surfaces as WebCenterRemoteException.
        return validateLocal(docVersionId, userName, validity, salt, hash) != null;
    }

    /**
     * Returns the user name recovered from the link, not the document.
     */
    public String validate(String docVersionId, String uuidEnc, String hash) throws WebCenterRemoteException {
        return validatePrivate(docVersionId, uuidEnc, hash).getRight();
    }

    @Override
    public DocVersion validateLocal(String docVersionId, String userName, long validity, String salt, String hash) throws WebCenterRemoteException {
        // Expiry is checked before any setup, so an expired link costs no DB work and leaves no
        // connections to release. The caller-supplied validity is bound into the hash, so changing
        // it makes checkHash below fail.
        if (validity < System.currentTimeMillis()) {
            String msg = "Download link is expired";
            log.warning(msg + ": " + docVersionId);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, msg);
        }

        try {
            try {
                setupUtil.setupWebCenterContext();

                // before anything else, make sure the feature is turned on
                DownloadLinkSettingsConfig config = getConfig();
                if (!config.isDownloadLinkAllowed()) {
                    String msg = "Download link use no longer allowed";
                    log.warning(msg + ": " + docVersionId);
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, msg);
                }

                AppContext ctx = setupUtil.getWebCenterContext();

                DocVersion docVer = new DocVersion();
                if (!dvdb.load(ctx, docVersionId, docVer)) {
                    String msg = "Failed to load document version";
                    log.warning(msg + ": " + docVersionId);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, msg);
                }

                if (!checkHash(hash, docVer, userName, validity, salt, null)) {
                    String msg = "Invalid download link";
                    log.warning(msg + ": " + docVersionId);
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, msg);
                }

                return docVer;
            } catch (SQLException e) {
                log.log(Level.SEVERE, "SQLException", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch (WebCenterRemoteException e) {
                log.log(Level.SEVERE, "WebCenterRemoteException", e);
                throw e;
            }
        } finally {
            // Runs on every exit, including rethrown exceptions, to return the connections taken
            // by setupWebCenterContext.
            setupUtil.releaseConnections();
        }
    }


    public DocVersion validateLocal(String docVersionId, String uuidEnc, String hash) throws WebCenterRemoteException {
        return validatePrivate(docVersionId, uuidEnc, hash).getLeft();
    }

    private Pair<DocVersion, String> validatePrivate(String docVersionId, String uuidEnc, String hash) throws WebCenterRemoteException {

        try {
            setupUtil.setupWebCenterContext();

            // the DB describes access control by user name; but lets verify that the IDs still belong together
            AppContext ctx = setupUtil.getWebCenterContext();

            // The link carries the AES-encrypted identity in hex. The decrypted identity must
            // still authenticate below, so a project link only works while that identity does.
            byte[] uuidOutBytes = HashUtil.aes128DecOneBlock(uuid_key, hexBin.unmarshal(uuidEnc));
            String userIdentity = HashUtil.bytes2uuidStr(uuidOutBytes);

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco == null) {
                String msg = "User not logged in";
                log.warning(msg + ": " + docVersionId);
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, msg);
            }

            // The user name comes from the current login, not from the link. The hash therefore
            // only matches while identity and name still belong together as they did when the link
            // was issued.
            String userName = aco.getUserName();

            DocVersion docVer = new DocVersion();
            if (!dvdb.load(ctx, docVersionId, docVer)) {
                String msg = "Failed to load document version";
                log.warning(msg + ": " + docVersionId);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, msg);
            }

            // Project links always use validity 0 and the default salt, matching
            // generateTemplinkdataForProjectDocVersion. They carry no expiry of their own.
            if (!checkHash(hash, docVer, userName, 0, null, userIdentity)) {
                String msg = "Invalid download link";
                log.warning(msg + ": " + docVersionId);
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, msg);
            }

            return new Pair<DocVersion, String>(docVer, userName);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "SQLException", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, "WebCenterRemoteException", e);
            throw e;
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /***
     * Check the provided parameters. docVer, userName and salt must be equal to
     * the arguments of the computeHash which provided the given hash.
     * 
     * @param hash In hex it must decode to a byte array equal to the result of
     *            computeHash.
     * @param salt In hex it must decode to a byte array equal to the salt
     *            argument of computeHash.
     * @param docVer Same as in computeHash
     * @param userName Same as in computeHash
     * @param userIdentity Same as in computeHash
     * @return True if all information matches, false if the provided hash
     *         cannot be true in this case.
     * @throws WebCenterRemoteException
     */
    private boolean checkHash(String hash, DocVersion docVer, String userName, long validity, String salt, String userIdentity) throws WebCenterRemoteException {
        byte[] hashBytes = hexBin.unmarshal(hash);
        // HexBinaryAdapter returns null for a null string, so a missing salt reaches computeHash
        // as null and falls back to default_salt. The validity is also a hash input, so a link
        // whose expiry was edited fails here.
        byte[] saltBytes = hexBin.unmarshal(salt);

        return Arrays.equals(hashBytes, computeHash(docVer, userName, validity, saltBytes, userIdentity));
    }

    /**
     * Calculate the SHA256-hmac of the document version details and other
     * parameters. The intent is to use this as a verifier. The same inputs
     * always give the same result. The hmac key is derived from a secret
     * generated at startup and the document version data, as the SHA256-hmac
     * of the document version data keyed with that secret. The message is
     * built as follows:
     * Sequential segments of: <i>public data</i>, <i>salt</i>, validity,
     * <i>salt</i>, user name, <i>salt</i>, user identity, <i>salt</i>. The
     * public data is composed of those parts of docVer that allow public
     * retrieval of its document: objectId, documentId, fileSize, origName,
     * version counter.
     * 
     * @param docVer The document version whose provided information is
     *            contained in the hash.
     * @param userName Login name of the user the link is issued for.
     * @param validity Expiry time, or 0 for links without expiry.
     * @param salt If null, default_salt is used.
     * @param userIdentity A UUID that uniquely corresponds to a logged in user
     *            at the time when the hash was generated, if one was involved.
     * @return the hash
     * @throws WebCenterRemoteException
     */
    private byte[] computeHash(DocVersion docVer, String userName, long validity, byte[] salt, String userIdentity) throws WebCenterRemoteException {

        // A null identity hashes the same as an empty one, so document links issued and checked
        // with null match. A null salt maps to default_salt, which project links use on both
        // sides.
        if (userIdentity == null)
            userIdentity = "";
        if (salt == null)
            salt = default_salt;

        try {
            // Author, encoded name, creation date and deleted flag enter only the key, not the
            // message. Changing any of them, or any of the public fields, invalidates links
            // already issued for this version. The second plus before getCreatedDate is a unary
            // plus, so the timestamp is appended as decimal text, not added. A null creation date
            // throws inside this try and is reported as UNKNOWN_EXCEPTION.
            String keyInput = "webcenter2.7182818284590453.141592653589793" + docVer.getObjectID() + docVer.getAuthorID() + docVer.getDocumentID() + docVer.getEncodedName() + docVer.getFileSize() + docVer.getOrigFileName() + docVer.getVersionCounter()
                + + docVer.getCreatedDate().getTime() + docVer.isDeleted();

            byte[] keyBytes = HashUtil.hmac256(hmac_secret, keyInput.getBytes("UTF-8"));

            // DataOutputStream.writeLong emits exactly 8 big-endian bytes, so valBytes always has
            // length 8. For example, validity 0, as used by project links, gives eight zero bytes.
            ByteArrayOutputStream bout = new ByteArrayOutputStream(8);
            byte[] valBytes = null;

            try {
                DataOutputStream dout = new DataOutputStream(bout);
                dout.writeLong(validity);
                dout.close();
            } catch (IOException e) {
                log.log(Level.SEVERE, "shouldn't happen", e);
                throw new RuntimeException(e);
            }
            valBytes = bout.toByteArray();

            String publicData = docVer.getObjectID() + docVer.getDocumentID() + docVer.getFileSize() + docVer.getOrigFileName() + docVer.getVersionCounter();
            // Issuing and checking must build these segments identically, in this order and with
            // the salt between each. Reordering or adding a segment breaks every outstanding link.
            // A null userName throws NullPointerException, which the catch below reports as
            // UNKNOWN_EXCEPTION.
            byte[] out = HashUtil.hmac256(keyBytes, salt, publicData.getBytes("UTF-8"), salt, valBytes, salt, userName.getBytes("UTF-8"), salt, userIdentity.getBytes("UTF-8"), salt);

            // feed the hash into the salt generator as additional seed material
            saltRandom.setSeed(out);

            return out;
        } catch (UnsupportedEncodingException e) {
            log.log(Level.SEVERE, "shouldn't happen", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } catch (RuntimeException e) {
            log.log(Level.SEVERE, "shouldn't happen", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    public Tuple5<Long, String, String, String, Object> generateTemplinkdataForDocVersion(String userIdentity, String docVersionId) throws WebCenterRemoteException {
        if (null == userIdentity || userIdentity.trim().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (null == docVersionId || docVersionId.trim().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionId parameter");
        }
        try {
            // turn user identity into actual user so that the generator can use this to check permissions
            setupUtil.setupWebCenterContext();

            AccessControlObject aco = acoBean.nullSafeAuthenticateWithException(userIdentity);
            DocVersion docVer = getTempLinkDataSingleDocumentVersion(userIdentity, docVersionId);
            return generateTemplinkdataForDocVersion(docVer, aco.getUserName());
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, e.getMessage() + "will rethrow", e);
            throw e;
        } catch (SQLException e) {
            log.log(Level.SEVERE, "caught sql exception, will throw as webcenter exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            log.log(Level.SEVERE, "caught exception, will throw as webcenter exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    /**
     * @param userIdentity identity of the logged in user
     * @param docVersionIDs must not be null or empty
     * @return List<Pair<DocVersionID, Tuple5<time validity, salt, hash, userName, reservedField>>>
     * @throws WebCenterRemoteException
     */
    public List<Pair<String, Tuple5<Long, String, String, String, Object>>> generateTempLinkDataForDocVersionBatch(String userIdentity, String[] docVersionIDs) throws WebCenterRemoteException {
        List<Pair<String, Tuple5<Long, String, String, String, Object>>> resultList = new ArrayList<Pair<String, Tuple5<Long, String, String, String, Object>>>();
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (docVersionIDs == null || docVersionIDs.length == 0) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID list parameter");
        }

        try {
            // turn user identity into actual user so that the generator can use this to check permissions
            setupUtil.setupWebCenterContext();
            AccessControlObject aco = acoBean.nullSafeAuthenticateWithException(userIdentity);
            String curUserName = aco.getUserName();

            // When no ID passes the checks, the caller gets an empty result, not an exception.
            List<DocVersion> docVersionsList = getTempLinkDataDocVersionsList(userIdentity, docVersionIDs);
            if (!VectorUtils.isEmptyOrNull(docVersionsList)) {
                for (DocVersion curDocVersion : docVersionsList) {
                    Tuple5<Long, String, String, String, Object> curDocVersionLinkData = generateTemplinkdataForDocVersion(curDocVersion, curUserName);
                    // Each entry is keyed by the version's object ID; IDs dropped earlier have no
                    // entry.
                    resultList.add(new Pair<String, Tuple5<Long, String, String, String, Object>>(curDocVersion.getObjectID(), curDocVersionLinkData));
                }
            }
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, e.getMessage() + "will rethrow", e);
            throw e;
        } catch (SQLException e) {
            log.log(Level.SEVERE, "caught sql exception, will throw as webcenter exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            log.log(Level.SEVERE, "caught exception, will throw as webcenter exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            setupUtil.releaseConnections();
        }

        return resultList;
    }

    public Tuple5<Long, String, String, String, Object> generateTemplinkdataForDocVersion(DocVersion docVersion, String userName) throws WebCenterRemoteException {
        // These checks throw unchecked IllegalArgumentException, which the String-based callers in
        // this class wrap as UNKNOWN_EXCEPTION.
        if (!docVersion.isLoaded()) {
            throw new IllegalArgumentException("Only loaded DocVersion object allowed");
        }
        if (!StringUtils.checkForValue(userName)) {
            throw new IllegalArgumentException("Invalid UserName value passed");
        }

        DownloadLinkSettingsConfig config = getConfig();
        // The feature switch is read on every issue, so turning it off stops new links at once;
        // validateLocal checks it again on use.
        if (!config.isDownloadLinkAllowed()) {
            String msg = "Download link used while no longer allowed";
            log.severe(msg);
            throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, msg);
        }

        // A fresh salt per link makes two links for the same user and version differ.
        byte[] salt = new byte[SALT_SIZE];
        saltRandom.nextBytes(salt);

        // Example: a validity duration of 3600000 issued at time 1000 gives 3601000; validateLocal
        // refuses the link once the clock passes that value.
        long validity = System.currentTimeMillis() + config.getValidityDuration();

        // Tuple fields are the expiry in ms, the 32-byte salt as 64 hex characters, the hex hash,
        // the user name and an always-null reserved slot. The hash uses a null identity, matching
        // the null that validateLocal passes.
        return new Tuple5<Long, String, String, String, Object>(validity, hexBin.marshal(salt), hexBin.marshal(computeHash(docVersion, userName, validity, salt, null)), userName, null);
    }

    /**
     * The link data for docVersion issued under token (a user name, or a token from
     * getPermittedDownloadToken); the action ("download" or "download_perspective") only selects
     * the URL the caller builds from it.
     */
    public Tuple5<Long, String, String, String, Object> generateTemplinkdataForDocVersion(DocVersion docVersion, String token, String action) throws WebCenterRemoteException {
        return generateTemplinkdataForDocVersion(docVersion, token);
    }

    /**
     * A name to issue a link for docVersionId under when no user asks for it (a service fetches
     * the file): a fresh random token, bound into the link's hash like a user name.
     */
    public String getPermittedDownloadToken(String docVersionId) {
        return UUID.randomUUID().toString();
    }

    @Override
    public Pair<String, String> generateTemplinkdataForProjectDocVersion(String userIdentity, String projectId, String docVersionId, boolean allowTemplate)
    throws WebCenterRemoteException {
        if (null == userIdentity || userIdentity.trim().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        if (null == projectId || projectId.trim().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
        }
        if (null == docVersionId || docVersionId.trim().isEmpty()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionId parameter");
        }

        try {
            // turn user identity into actual user so that the generator can use this to check permissions
            setupUtil.setupWebCenterContext();

            AccessControlObject aco = acoBean.nullSafeAuthenticateWithException(userIdentity);
            DocVersion docVer = getTempLinkDataSingleProjectDocumentVersion(userIdentity, projectId, docVersionId, allowTemplate);

            final byte[] uuidInBytes = HashUtil.uuid2Bytes(userIdentity);
            final byte[] uuidEnc = HashUtil.aes128EncOneBlock(uuid_key, uuidInBytes);

            // Returns the hex of the encrypted identity plus the hex hash, built with validity 0
            // and a null salt. validatePrivate repeats both constants, so changing one side alone
            // invalidates every project link.
            return new Pair<String, String>(hexBin.marshal(uuidEnc), hexBin.marshal(computeHash(docVer, aco.getUserName(), 0l, null, userIdentity)));
        } catch (WebCenterRemoteException e) {
            log.log(Level.SEVERE, e.getMessage() + "will rethrow", e);
            throw e;
        } catch (SQLException e) {
            log.log(Level.SEVERE, "caught sql exception, will throw as webcenter exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            log.log(Level.SEVERE, "caught exception, will throw as webcenter exception", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            setupUtil.releaseConnections();
        }
    }

    private DocVersion getTempLinkDataSingleDocumentVersion(String userIdentity, String docVersionId) throws WebCenterRemoteException, SQLException {
        AppContext ctx = setupUtil.getWebCenterContext();
        // Permission is checked before the version is loaded, so a refused caller causes no load
        // and no hash.
        setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 6);

        DocVersion docVer = new DocVersion();
        if (!dvdb.load(ctx, docVersionId, docVer)) {
            String msg = "Failed to load document";
            log.warning(msg + ": " + docVersionId);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, msg);
        }

        doCheckDocVersionPerspectiveDownloadPermission(userIdentity, docVer);

        return docVer;
    }

    private DocVersion getTempLinkDataSingleProjectDocumentVersion(String userIdentity, String projectID, String docVersionId, boolean allowTemplate) throws SQLException, WebCenterRemoteException {
        AppContext ctx = setupUtil.getWebCenterContext();
        final Project project = new Project();

        if (!projDB.load(ctx, projectID, project)) {
            String msg = "Failed to load project";
            log.warning(msg + ": " + docVersionId);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, msg);
        }

        // if allowed to allow templates and project is template then, no need to check user's access
        if (!allowTemplate || !project.isTemplate()) {
            // Only the access check is skipped for templates; project membership and the format
            // check below still apply.
            setupUtil.validateDocVersionCombined(userIdentity, docVersionId, (short) 6);
        }

        // now, check if doc exists in the project
        if (!projDocMgrDb.doesDocVersionExistInProject(ctx, docVersionId, projectID)) {
            String msg = "Document version is not in project";
            log.warning(msg + ": " + docVersionId);
            throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, msg);
        }
        DocVersion docVer = new DocVersion();
        if (!dvdb.load(ctx, docVersionId, docVer)) {
            String msg = "Failed to load document";
            log.warning(msg + ": " + docVersionId);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, msg);
        }

        doCheckDocVersionPerspectiveDownloadPermission(userIdentity, docVer);
        return docVer;
    }

    /**
     * Single-document variant: a refusal throws with DOWNLOADEXCEPTION_TAG. The batch variant
     * checkPerspectiveDownloadPermission returns false and drops the document instead.
     */
    private void doCheckDocVersionPerspectiveDownloadPermission(String userIdentity, DocVersion docVer) throws WebCenterRemoteException, SQLException {
        StringBuilder errorMsg;
        String documentTypeID = docVer.getDocTypeID();
        // Only the document type IDs listed here get the extra format check; every other type
        // passes untouched.
        boolean isCADDocument = "00001_0000000001".equals(documentTypeID) ||
        "00001_0000000002".equals(documentTypeID) ||
        "00001_0000000020".equals(documentTypeID);
        boolean isCHILIDocument = "00001_0000000018".equals(documentTypeID);

        if(isCADDocument || isCHILIDocument) {
            errorMsg = new StringBuilder("Native Download Format not available for the chosen");
            if(isCADDocument) {
                errorMsg.append(" CAD");
            } else if(isCHILIDocument) {
                errorMsg.append(" CHILI");
            }
            errorMsg = errorMsg.append(" Document");
            // The user needs a format whose short name is "Native" for the CAD types or "CHILI
            // Package" for the CHILI type, compared case-insensitively. A null or empty list
            // refuses the download just like a missing name.
            Vector<PerspectiveName> perspectiveList = downloadPermBean.loadAvailableFormatsByDocType(userIdentity, documentTypeID);
            if(!VectorUtils.isEmptyOrNull(perspectiveList)) {
                boolean haveNativePerspective = false;
                for(PerspectiveName curPerspective : perspectiveList) {
                    if (isCADDocument && curPerspective.getShortName().equalsIgnoreCase("Native")) {
                        haveNativePerspective = true;
                        break;
                    } else if (isCHILIDocument && curPerspective.getShortName().equalsIgnoreCase("CHILI Package")) {
                        haveNativePerspective = true;
                        break;
                    }
                }
                if(!haveNativePerspective) {
                    log.warning(errorMsg + ": " + docVer.getObjectID());
                    throw new WebCenterRemoteException("DOWNLOADEXCEPTION_TAG", errorMsg.toString());
                }
            } else {
                log.warning(errorMsg + ": " + docVer.getObjectID());
                throw new WebCenterRemoteException("DOWNLOADEXCEPTION_TAG", errorMsg.toString());
            }
        }
    }

    /**
     * Documents that fail the permission check, fail to load or lack the required format are
     * logged and left out. The returned list can be shorter than docVersionIDs, or empty, without
     * an error.
     */
    private List<DocVersion> getTempLinkDataDocVersionsList(final String userIdentity, final String[] docVersionIDs) throws WebCenterRemoteException, SQLException {
        final List<DocVersion> returnDocVersionIDs = new ArrayList<DocVersion>(docVersionIDs.length);
        final AppContext ctx = setupUtil.getWebCenterContext();
        final HashMap<String, Vector<PerspectiveName>> perspectivesMap = new HashMap<String, Vector<PerspectiveName>>();

        FetchHandler fh = new FetchHandler();
        final FetchResult<Void> fetchResult = FetchResult.nop();
        FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

        for (final String curDocVersionID : docVersionIDs) {
            // Every outcome for this ID ends in inOrder.markUsed(): permission error, load failure
            // and success alike. Any new path needs that call too.
            final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
            setupUtil.validateDocVersionCombined(fh, userIdentity, curDocVersionID, (short) 6)
                .errorsHandle(new FetchErrorHandler() {
                    public void handleError(Exception e) {
                        log.log(Level.WARNING, "The Current User doesn't have Download permission for Document (DocVersionID: " + curDocVersionID + ")");
                        inOrder.markUsed();
                    }
                }).consume(new FetchConsumer<Void>() {
                    @Override
                    public void withResult(Void item) throws Exception {
                        FetchResult.nop().errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
                            @Override
                            public void withResult(Void item) throws Exception {
                                DocVersion docVer = new DocVersion();
                                if (!dvdb.load(ctx, curDocVersionID, docVer)) {
                                    String msg = "Failed to load document";
                                    log.warning(msg + ": " + curDocVersionID);
                                    inOrder.markUsed();
                                    return;
                                }

                                if(checkPerspectiveDownloadPermission(userIdentity, docVer.getDocTypeID(), curDocVersionID, perspectivesMap) == true) {
                                    inOrder.add(returnDocVersionIDs, docVer, fetchResult);
                                }

                                inOrder.markUsed();
                            }
                        });
                    }
                });
        }

        try {
            // Errors bubbled into fetchResult surface here. SQL and WebCenter exceptions pass
            // through unchanged; anything else is wrapped as UNKNOWN_EXCEPTION.
            fh.loadAllAndGet(fetchResult);
            return returnDocVersionIDs;
        } catch (SQLException e) {
            throw e;
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Returns true for types without the extra check. perspectivesMap caches the format list per
     * document type for one batch call, so each type is loaded once per call. A null list is
     * stored but reads as absent, so that type is loaded again.
     */
    private boolean checkPerspectiveDownloadPermission(String userIdentity, String documentTypeID, String documentVersionID, HashMap<String, Vector<PerspectiveName>> perspectivesMap) throws SQLException {
        StringBuilder errorMsg;

        boolean isCADDocument = "00001_0000000001".equals(documentTypeID) ||
        "00001_0000000002".equals(documentTypeID) ||
        "00001_0000000020".equals(documentTypeID);
        boolean isCHILIDocument = "00001_0000000018".equals(documentTypeID);

        if(isCADDocument || isCHILIDocument) {
            errorMsg = new StringBuilder("Native Download Format not available for the chosen");
            if(isCADDocument) {
                errorMsg.append(" CAD");
            } else if(isCHILIDocument) {
                errorMsg.append(" CHILI");
            }
            errorMsg.append(" Document. Document Version ID: ").append(documentVersionID);

            Vector<PerspectiveName> curDocTypePerspectivesList = perspectivesMap.get(documentTypeID);
            if(curDocTypePerspectivesList == null) {
                curDocTypePerspectivesList = downloadPermBean.loadAvailableFormatsByDocType(userIdentity, documentTypeID);
                perspectivesMap.put(documentTypeID, curDocTypePerspectivesList);
            }

            if(!VectorUtils.isEmptyOrNull(curDocTypePerspectivesList)) {
                boolean haveNativePerspective = false;
                for(PerspectiveName curPerspective : curDocTypePerspectivesList) {
                    if (isCADDocument && curPerspective.getShortName().equalsIgnoreCase("Native")) {
                        haveNativePerspective = true;
                        break;
                    } else if (isCHILIDocument && curPerspective.getShortName().equalsIgnoreCase("CHILI Package")) {
                        haveNativePerspective = true;
                        break;
                    }
                }
                if(!haveNativePerspective) {
                    log.warning(errorMsg.toString());
                    return false;
                }
            } else {
                log.warning(errorMsg.toString());
                return false;
            }
        }

        return true;
    }

    /**
     * When no stored settings exist, the defaults of a fresh DownloadLinkSettingsConfig are
     * written and replaced by what the DB returns. If writing fails, the unsaved defaults are
     * still returned.
     */
    public DownloadLinkSettingsConfig getConfig() throws WebCenterRemoteException {
        DownloadLinkSettingsConfig dbConfig = new DownloadLinkSettingsConfig();
        if (!defaultBean.loadLocal(dbConfig)) {
            /*
             * Write dbConfig to populate the DB and take back the values as
             * saved. Do not bail out on trouble.
             */
            try {
                log.log(Level.WARNING, "will initialize the DB with (new) download link config keys");
                dbConfig.putAll(defaultBean.saveLocal(dbConfig));
                log.log(Level.INFO, "Written settings to DB");
            } catch (Exception e) {
                log.log(Level.SEVERE, "Oj, tried to write ", e);
            }
        }
        return dbConfig;
    }

    @Override
    public void saveConfig(String userIdentity, DownloadLinkSettingsConfig newConfig) throws WebCenterRemoteException {
        try {
            EjbSetup.validateAdministrator(userIdentity);
        } catch (WebCenterRemoteException ex) {
            // saveConfig shouldn't call the private setup so it's on us to release connections
            setupUtil.releaseConnections();
            throw ex;
        }
        try {
            // Only administrators reach this point. A failed save is logged and reported to the
            // caller as an exception.
            defaultBean.saveLocal(newConfig);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Oj, tried to write ", e);
            throw e instanceof WebCenterRemoteException wre ? wre : new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
