/*
 * Stores and serves files as objects in one Amazon S3 bucket, using a client built once from a
 * JSON config that names the bucket, region, optional endpoint, accelerate flag and optional
 * encrypted credentials. Reads, downloads and uploads go through time-limited presigned URLs that
 * getURL and generatePreSignedUrl build; writes go through a streaming S3 output stream, and
 * appends copy the old object into a new stream first. The plaintext keys held in fields are
 * re-encrypted when the config is saved and replaced by a NOT_PUBLIC placeholder when it is shown,
 * and createNewAccessorOfSameType puts the held keys back for that placeholder. View files live
 * under "views/<docVersionID>/", either directly or in numeric page subfolders, and are listed,
 * renamed and moved by key.
 */
package com.dorviza.webcenter.filestore;

import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dorviza.webcenter.filestore.iostreams.OutputStreamWithHashSaving;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.hubject.aws.s3.io.S3OutputStream;
import com.hubject.aws.s3.io.SimpleByteBufferPool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

class S3Accessor extends Accessor {
    private static final Logger logger = LogMgr.getLogger(S3Accessor.class);
    private static final long serialVersionUID = 1L;

    static final String ENDPOINT_FIELD = "endpoint";
    static final String BUCKET_FIELD = "bucket";
    static final String REGION_FIELD = "region";
    static final String ACCELERATE_FIELD = "accelerate";
    static final String CREDENTIALS_FIELD = "credentials";
    static final String ACCESS_FIELD = "access";
    static final String SECRET_FIELD = "secret";

    /**
     * Placeholder that sanitizeDBConfig writes over both keys;
     * getConfigWithUnchangedCredentialsCheck swaps it back for the held value, so a shown config
     * can be saved again without re-entering secrets.
     */
    private static final String NOT_PUBLIC = "NOT_PUBLIC";
    /**
     * Used for presigned URL expiry when the system property named by URI_TTL_PROP is absent or
     * out of range.
     */
    private static final Integer DEFAULT_URI_TTL = 24; //hours
    private static final Integer URI_TTL;
    /**
     * 100 * 1024 * 1024 = 104857600 bytes, passed to each S3OutputStream that openImpl creates.
     */
    private static final long S3_OUTPUT_STREAM_MAX_LOCAL_CACHE = 100 * 1024 * 1024; //100MB
    private static final String URI_TTL_PROP = "esko.wcr.s3accessor.uri.ttl";

    /**
     * Transient, so it is left out of Java serialization with the rest of the accessor.
     */
    private final transient AmazonS3 s3;

    /**
     * Held in plaintext after the constructor decrypts them; null when the config has no
     * credentials object.
     */
    private final String accessKey;
    private final String secretKey;
    private final boolean accelerate;
    private final String bucket;
    private final String region;
    private final String endpoint;

    static {
        // Accepts 1 to 168 hours (seven days); for example a property value of 200 or 0 logs a
        // warning and falls back to 24.
        Integer ttl = Integer.getInteger(URI_TTL_PROP, DEFAULT_URI_TTL);
        if (ttl <= 0 || ttl > 7*24) {
            logger.log(Level.WARNING, String.format("Invalid value %s provided for %s, using default value \"%s\" instead.", ttl, URI_TTL_PROP, DEFAULT_URI_TTL));
            ttl = DEFAULT_URI_TTL;
        }
        URI_TTL = ttl;
    }

    /**
     * Parses the raw config text and encrypts the access and secret values in place before
     * returning the JSON; a credentials object missing either field makes getString throw, which
     * ends up wrapped as an unknown exception.
     */
    public static JSONObject encrypt(String config) {
        try {
            JSONObject json = new JSONObject(config);
            JSONObject credentials = json.optJSONObject(CREDENTIALS_FIELD);
            if (credentials != null) {
                credentials.put(ACCESS_FIELD, Encryption.encrypt(credentials.getString(ACCESS_FIELD), ProfileDefaultDB.hash));
                credentials.put(SECRET_FIELD, Encryption.encrypt(credentials.getString(SECRET_FIELD), ProfileDefaultDB.hash));
            }
            return json;
        } catch(Exception e) {
            logger.log(Level.SEVERE, "S3Accessor::encrypt", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Builds the S3 client from config; bucket and region are required, and any missing field or
     * decrypt failure is logged and rethrown as an I/O error tag.
     */
    public S3Accessor(TempAccessor tempAccessor, ViewCacheAccessor viewCacheAccessor, JSONObject config) {
        super(tempAccessor, viewCacheAccessor, config);
        try {
            // Path-style access puts the bucket in the URL path rather than the host name.
            AmazonS3ClientBuilder clientBuilder = AmazonS3ClientBuilder.standard()
                    .withPathStyleAccessEnabled(true);
            JSONObject credentials = config.optJSONObject(CREDENTIALS_FIELD);
            if (credentials != null) {
                // Stored credentials are encrypted, so they are decrypted here with the same key
                // that encrypt and getDBJSONImpl use.
                accessKey = Encryption.decrypt(credentials.getString(ACCESS_FIELD), ProfileDefaultDB.hash);
                secretKey = Encryption.decrypt(credentials.getString(SECRET_FIELD), ProfileDefaultDB.hash);
                clientBuilder.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(this.accessKey, this.secretKey)));
            } else {
                accessKey = null;
                secretKey = null;
                // Without a credentials object the SDK's default chain looks up credentials from
                // the environment.
                clientBuilder.withCredentials(new DefaultAWSCredentialsProviderChain());
            }
            accelerate = config.optBoolean(ACCELERATE_FIELD, false);
            if (accelerate) {
                clientBuilder = clientBuilder.enableAccelerateMode();
            }
            // optString yields an empty string when the field is absent, and that blank value
            // selects the region-only branch below.
            endpoint = config.optString(ENDPOINT_FIELD);
            bucket = config.getString(BUCKET_FIELD);
            region = config.getString(REGION_FIELD);
            if (StringUtils.isNotBlank(endpoint)) {
                // A custom endpoint still takes the region, which the SDK uses for signing.
                AwsClientBuilder.EndpointConfiguration endpointConfig = new AwsClientBuilder.EndpointConfiguration(endpoint, region);
                clientBuilder = clientBuilder.withEndpointConfiguration(endpointConfig);
            } else {
                clientBuilder = clientBuilder.withRegion(region);
            }
            s3 = clientBuilder.build();
        } catch(Exception e) {
            logger.log(Level.SEVERE, "S3Accessor::new", e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    protected JSONObject getDBJSONImpl() {
        try {
            JSONObject dbConfig = new JSONObject();
            if (StringUtils.isNotBlank(accessKey) && StringUtils.isNotBlank(secretKey)) {
                JSONObject credentials = new JSONObject();
                credentials.put(ACCESS_FIELD, Encryption.encrypt(accessKey, ProfileDefaultDB.hash));
                credentials.put(SECRET_FIELD, Encryption.encrypt(secretKey, ProfileDefaultDB.hash));
                dbConfig.put(CREDENTIALS_FIELD, credentials);
            }
            dbConfig.put(ACCELERATE_FIELD, accelerate);
            dbConfig.put(ENDPOINT_FIELD, endpoint);
            dbConfig.put(BUCKET_FIELD, bucket);
            dbConfig.put(REGION_FIELD, region);
            return dbConfig;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "S3Accessor::getDBJSON", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    ResettableInputStreamWithHashSaving read(IPointer pointer) throws FileDoesNotExistException {
        try {
            URL url = getURL(pointer);
            return new ResettableInputStreamWithHashSaving(FilePointer.tryCast(pointer).orElse(null), url::openStream);
        } catch(FileDoesNotExistException f) {
            throw f;
        } catch(Exception e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    OutputStreamWithHashSaving openImpl(IPointer pointer) {
        return new OutputStreamWithHashSaving(FilePointer.tryCast(pointer).orElse(null), new S3OutputStream(s3, bucket, pointer.getLocation(), S3_OUTPUT_STREAM_MAX_LOCAL_CACHE, false, new SimpleByteBufferPool()));
    }

    @Override
    boolean exists(IPointer pointer) {
        return s3.doesObjectExist(bucket, pointer.getLocation());
    }

    @Override
    OutputStreamWithHashSaving openAppendableImpl(IPointer pointer) {
        OutputStreamWithHashSaving out = this.open(pointer);
        try {
            try (ResettableInputStreamWithHashSaving in = this.read(pointer)) {
                IOUtils.copyLarge(in, out);
            } catch(FileDoesNotExistException e) {
                //nothing to append to yet, start with an empty object
            }
        } catch (IOException e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
        return out;
    }

    @Override
    String getLocation(String filePointerID, String fileName) {
        // Key is the sub-directory derived from the file pointer ID, a slash, then the file name.
        return IdGenerator.extractSubDir(filePointerID) + "/" + fileName;
    }

    @Override
    public void setupForMigration() {
        // Nothing to do, as for the other accessors
    }

    /**
     * A bucket holds no file of the local file system, so no absolute path lies in it.
     */
    @Override
    public Optional<FileAPILink> getLocationFromAbsoluteLocation(String absoluteLocation) {
        return Optional.empty();
    }

    @Override
    void deleteImpl(IPointer pointer) {
        // The existence check makes deleting an absent object a no-op.
        try {
            if(s3.doesObjectExist(bucket, pointer.getLocation())) {
                s3.deleteObject(bucket, pointer.getLocation());
            }
        } catch (Exception e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    long size(IPointer pointer) throws FileDoesNotExistException {
        try {
            String key = pointer.getLocation();
            if (!s3.doesObjectExist(bucket, key)) {
                logger.log(Level.SEVERE, String.format("Could not find the file /%s/%s(accessor:%s,filePointer:%s)", bucket, key, getObjectID(), pointer.getObjectID()));
                throw new FileDoesNotExistException();
            }
            ObjectMetadata objectMeta = s3.getObjectMetadata(bucket, key);
            return objectMeta.getContentLength();
        } catch(FileDoesNotExistException f) {
            throw f;
        } catch(Exception e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    URI getURI(IPointer pointer) throws FileDoesNotExistException {
        try {
            return getURL(pointer).toURI();
        } catch (FileDoesNotExistException f) {
            throw f;
        } catch (Exception e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    Optional<URL> getDirectDownloadableURL(IPointer pointer, @Nullable String range) throws FileDoesNotExistException {
        try {
            return Optional.of(getURL(pointer));
        } catch (FileDoesNotExistException e) {
            throw e;
        } catch (Exception e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    @Override
    Optional<URL> getUploadURLImpl(IPointer pointer) {
        try {
            URL preSignedUrl = generatePreSignedUrl(pointer.getLocation(), pointer.getName(), com.amazonaws.HttpMethod.PUT);
            return Optional.of(preSignedUrl);
        } catch (UnsupportedEncodingException e) {
            logError(pointer, e);
            throw new WebCenterRemoteException(FileAPIErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    /**
     * Shared by read, getURI and getDirectDownloadableURL; logs and throws
     * FileDoesNotExistException when the key is absent, otherwise returns a presigned GET URL.
     */
    private URL getURL(IPointer pointer) throws FileDoesNotExistException, UnsupportedEncodingException {
        String key = pointer.getLocation();
        if(!s3.doesObjectExist(bucket, key)) {
            logger.log(Level.SEVERE, String.format("Could not find the file /%s/%s(accessor:%s,filePointer:%s)", bucket, key, getObjectID(), pointer.getObjectID()));
            throw new FileDoesNotExistException();
        }
        return generatePreSignedUrl(key, pointer.getName(), HttpMethod.GET);
    }

    /**
     * Builds a URL valid for URI_TTL hours from now that also asks S3 to answer with a download
     * Content-Disposition carrying the file name.
     */
    private URL generatePreSignedUrl(String key, String filename, HttpMethod httpMethod) throws UnsupportedEncodingException {
        Date expiration = Date.from(Instant.now().plus(URI_TTL, ChronoUnit.HOURS));
        ResponseHeaderOverrides responseHeaders = new ResponseHeaderOverrides();
        // URLEncoder turns spaces into "+", which the filename* form does not read as a space, so
        // they become %20; "my file.pdf" gives "my%20file.pdf", while a literal "+" is already
        // encoded as %2B and is unaffected.
        responseHeaders.setContentDisposition("attachment; filename*=UTF-8''" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20"));
        
        GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucket, key)
            .withMethod(httpMethod)
            .withResponseHeaders(responseHeaders)
            .withExpiration(expiration);
        return s3.generatePresignedUrl(request);
    }

    @Override
    public String toString() {
        return super.toString() + "," + region + "/" + bucket;
    }

    @Override
    boolean baseLocationEquals(Accessor other) {
        if (!(other instanceof S3Accessor)) {
            return false;
        }
        S3Accessor otherS3 = (S3Accessor)other;
        return Objects.equals(bucket, otherS3.bucket) && Objects.equals(region, otherS3.region) && Objects.equals(endpoint, otherS3.endpoint);
    }
    
    @Override
    JSONObject sanitizeDBConfig(JSONObject dbConfig) {
        JSONObject credentialsRoot = dbConfig.optJSONObject(CREDENTIALS_FIELD);
        if(credentialsRoot != null) {
            credentialsRoot.put(ACCESS_FIELD, NOT_PUBLIC);
            credentialsRoot.put(SECRET_FIELD, NOT_PUBLIC);
        }
        return dbConfig;
    }

    @Override
    public StorageInformation getStorageInformation() {
        try {
            ListObjectsV2Request request = new ListObjectsV2Request();
            request.setBucketName(this.bucket);
            request.setMaxKeys(1);
            s3.listObjectsV2(request);
            return new StorageInformation(true, Long.MAX_VALUE, Long.MAX_VALUE);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "S3Accessor::getStorageInformation", e);
            return new StorageInformation(e);
        }
    }

    /**
     * Bucket, region and endpoint, which createNewAccessorOfSameType does not allow to change.
     */
    private boolean unchangablePropertiesEqual(S3Accessor s3Other) {
        return Objects.equals(bucket, s3Other.bucket) && 
                Objects.equals(region, s3Other.region) && 
                Objects.equals(endpoint, s3Other.endpoint);
    }

    /**
     * Compares the credentials and the accelerate setting.
     */
    private boolean changeablePropertiesEqual(S3Accessor s3Other) {
        return Objects.equals(accessKey, s3Other.accessKey) && 
                Objects.equals(secretKey, s3Other.secretKey) &&
                accelerate == s3Other.accelerate;
    }

    @Override
    public boolean isConfigAuditTrailEqual(Accessor other) {
        if(!(other instanceof S3Accessor))
            return false;
        S3Accessor s3Other = (S3Accessor) other;
        return unchangablePropertiesEqual(s3Other) && changeablePropertiesEqual(s3Other);
    }

    @Override
    public Accessor createNewAccessorOfSameType(String config) {
        // Masked credentials are restored before the new accessor is built, and the result is
        // rejected if its bucket, region or endpoint differs from this one's.
        S3Accessor newAccessor = (S3Accessor)AccessorType.S3.getAccessor(getConfigWithUnchangedCredentialsCheck(config).toString());
        if (!unchangablePropertiesEqual(newAccessor)) {
            throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "It is not allowed to change the bucket or region for an S3 accessor");
        }
        return newAccessor;
    }

    /**
     * Only a value that is exactly NOT_PUBLIC is replaced; a newly entered key passes through
     * unchanged, and a config without credentials is returned as parsed.
     */
    private JSONObject getConfigWithUnchangedCredentialsCheck(String config) {
        JSONObject jsonConfig = new JSONObject(config);
        JSONObject jsonCredentials = jsonConfig.optJSONObject(CREDENTIALS_FIELD);
        if(jsonCredentials != null) {
            if(NOT_PUBLIC.equals(jsonCredentials.getString(ACCESS_FIELD))) {
                jsonCredentials.put(ACCESS_FIELD, this.accessKey);
            }
            if(NOT_PUBLIC.equals(jsonCredentials.getString(SECRET_FIELD))) {
                jsonCredentials.put(SECRET_FIELD, this.secretKey);
            }
            jsonConfig.put(CREDENTIALS_FIELD, jsonCredentials);
        }
        return jsonConfig;
    }

    /**
     * Prefix match rather than exact key: true when at least one object's key starts with the
     * given string, which lets a folder such as "views/x/" be detected.
     */
    boolean exists(String key) {
        ListObjectsV2Result result = s3.listObjectsV2(this.bucket, key);
        return result.getKeyCount() > 0;
    }

    @Override
    protected File getViewRootLocation() {
        return getViewCacheDir();
    }

    @Override
    protected File getInProgressDir(String docVersionID) {
        // Local temp path, e.g. docVersionID "abc" gives a folder "abc_inProgress" inside the
        // sub-directory that IdGenerator derives for "abc" under the temp dir.
        return new File(IdGenerator.constructFullPathToSubDir(getTempDir().getAbsolutePath(), docVersionID),
                String.format("%s%s", docVersionID, "_inProgress"));
    }

    @Override
    protected String getViewRelativeLocation(String docVersionID) {
        return String.format("views/%s", docVersionID);
    }

    @Override
    protected List<ViewFilePointer> getViewFilePointers(String docVersionID) {
        // The trailing slash keeps the prefix from also matching other doc versions whose IDs
        // start with this one.
        String key = getViewRelativeLocation(docVersionID) + "/";
        if (!exists(key)) {
            return Collections.emptyList();
        }

        List<ViewFilePointer> result = new ArrayList<>();
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket).withPrefix(key);
        ListObjectsV2Result response;
        // S3 returns results in pages; while a page is truncated it is collected and the next one
        // is fetched with its continuation token, and the last, untruncated page is collected
        // after the loop.
        for (response = s3.listObjectsV2(request); response.isTruncated(); ) {
            result.addAll(handleS3Response(docVersionID, key, response));
            response = s3.listObjectsV2(new ListObjectsV2Request().withBucketName(bucket).withPrefix(key).withContinuationToken(response.getNextContinuationToken()));
        }
        result.addAll(handleS3Response(docVersionID, key, response));

        return result;
    }

    /**
     * Turns each key under the view folder into a pointer from the part after the prefix: "a.json"
     * gives a loose file, "3/a.png" gives page 3, a non-numeric page folder is logged and skipped,
     * and deeper nesting is only warned about.
     */
    private List<ViewFilePointer> handleS3Response(String docVersionID, String key, ListObjectsV2Result response) {
        List<ViewFilePointer> result = new ArrayList<>();
        for (S3ObjectSummary s : response.getObjectSummaries()) {
            String folderNameKey = s.getKey().replace(key, "");
            // String.split drops trailing empty parts, so a key ending in "/" such as "3/" yields
            // a single part.
            String[] split = folderNameKey.split("/");
            if (split.length == 1) {
                result.add(new ViewFilePointer(split[0], s.getKey(), s.getSize()));
            } else if (split.length == 2) {
                try {
                    result.add(new ViewFilePointer(Integer.parseInt(split[0]), split[1], s.getKey(), s.getSize()));
                } catch(NumberFormatException e) {
                    logger.log(Level.SEVERE, () -> String.format("View directory of %s contains a non-numeric subfolder: %s", docVersionID, split[0]));
                }
            } else {
                logger.log(Level.WARNING, () -> "Sub directory found in a view page directory of docversion: " + docVersionID);
            }
        }
        return result;
    }

    @Override
    protected ViewFilePointer createNewViewFilePointer(String docVersionID, @Nullable ViewPage page, String filename) {
       if (page == null) {
           return new ViewFilePointer(filename, String.format("%s/%s", getViewRelativeLocation(docVersionID), filename), 0l);
       }
       return new ViewFilePointer(page.getPageNumber(), filename, String.format("%s/%d/%s", getViewRelativeLocation(docVersionID), page.getPageNumber(), filename), 0l);
    }

    @Override
    protected ViewFilePointer moveViewFileImpl(String docVersionID, ViewPage targetPage, ViewFilePointer pointerToMove) {
        // Keeps the file name and places it in the target page's folder, reusing the size already
        // known for the source.
        String target = String.format("%s/%d/%s", getViewRelativeLocation(docVersionID), targetPage.getPageNumber(), pointerToMove.getName());
        move(pointerToMove.getLocation(), target);
        return new ViewFilePointer(targetPage.getPageNumber(), pointerToMove.getName(), target, pointerToMove.size());
    }

    @Override
    protected ViewFilePointer renameViewFileImpl(String docVersionID, String targetName, ViewFilePointer pointerToRename) {
        String target;
        // A file inside a page folder stays in that folder under the new name; a loose file stays
        // at the view root.
        if (pointerToRename.folder().isPresent()) {
            target = String.format("%s/%d/%s", getViewRelativeLocation(docVersionID), pointerToRename.folder().get(), targetName);
        } else {
            target = String.format("%s/%s", getViewRelativeLocation(docVersionID), targetName);
        }
        move(pointerToRename.getLocation(), target);
        return new ViewFilePointer(pointerToRename.folder().orElse(null), targetName, target, pointerToRename.size());
    }

    @Override
    boolean shouldPullViewFilesToNTFS() {
        return true;
    }

    /**
     * S3 has no rename, so a move is a copy followed by deleting the source.
     */
    private void move(String sourceKey, String targetKey) {
        // Without this check, the delete after copying onto the same key would remove the only
        // copy.
        if (Objects.equals(sourceKey, targetKey)) {
            return;
        }

        s3.copyObject(bucket, sourceKey, bucket, targetKey);
        s3.deleteObject(bucket, sourceKey);
    }

    @Override
    public AccessorAuditTrailValues getAuditTrailConfigVals(@Nullable Accessor oldAccessorState) {
        AccessorAuditTrailValues vals = new AccessorAuditTrailValues();
        // With an old state, only differences are recorded; without one, the current bucket and
        // region are recorded.
        if(oldAccessorState!=null) {
            if(!(oldAccessorState instanceof S3Accessor))
                throw new IllegalStateException("Attempting to compare Accessors of a different Accessor Type - that is not allowed.");

            S3Accessor s3Other = (S3Accessor) oldAccessorState;
            if(!Objects.equals(bucket, s3Other.bucket)) {
                vals.addDiffValue(BUCKET_FIELD, bucket, s3Other.bucket);
            }
            if(!Objects.equals(region, s3Other.region)) {
                vals.addDiffValue(REGION_FIELD, region, s3Other.region);
            }
            // Credential or accelerate changes are recorded with "dummy" in place of both values,
            // so the keys themselves do not go into the audit trail.
            if (!changeablePropertiesEqual(s3Other)) {
                vals.addDiffValue(CREDENTIALS_FIELD, "dummy", "dummy");
            }
        } else {
            vals.addCurrentValue(BUCKET_FIELD, bucket);
            vals.addCurrentValue(REGION_FIELD, region);
        }
        return vals;
    }
}
