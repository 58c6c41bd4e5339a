/*
 * Archives document versions to an Esko Cloud repository, and also downloads and deletes them
 * there. An upload runs through doUpload and doUploadToCloud. The stored token is decrypted, and a
 * chain of nodes built from the version ID is created with HTTP PUTs under
 * repoID/EC:Archiving/equipment. A content request then returns an upload URI and a status URI,
 * and the file is PUT to the upload URI while a websocket on the status URI receives heartbeats
 * and a final status. getDocumentsToUpload and getDocumentsToRestore pick versions from the
 * database, downloadArchivedFile and removeNodePathFromCloud use the same node paths through the
 * CONTENT and NODE endpoints, and clear deletes only the nodes whose external ID is reported as
 * referenced once.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECArchiveConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentsUploadedToCloudEvent;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.httputil.GenericHttp;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.CleanableDAMProvider;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMDocumentUpload;
import com.dorviza.webcenter.src.dam.DAMDocumentUploadImpl;
import com.dorviza.webcenter.src.dam.DAMDocumentUploadResult;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.websocket.EskoCloudClientNegotiation;
import com.dorviza.webcenter.websocket.WebSocket;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Esko Cloud provider that stores archived versions as nodes and content. Its connection
 * settings (equipment, repository ID and token) are read from the DAMConnection data on each call.
 */
public class EskoCloudArchiveService extends EskoCloudImpl implements CleanableDAMProvider {

    private static final Logger logger = LogMgr.getLogger(EskoCloudArchiveService.class);

    private static final long serialVersionUID = 1L;
    /**
     * Written into the template properties under "cloud_service".
     */
    public static final String SERVICE_NAME = "archiving";
    /**
     * Property key for the equipment segment. It becomes the last part of the root URI built by
     * getRootURI.
     */
    public static final String ARCHIVE_EQUIPMENT = "archiving_equipment";
    /**
     * Property key for the repository ID. It becomes the first part of the root URI.
     */
    public static final String ARCHIVE_REPO_ID = "archive_repository_id";
    /**
     * Fixed middle segment of every archive path, between the repository ID and the equipment.
     */
    private static final String EC_ARCHIVING = "EC:Archiving";
    /**
     * Upload option that controls deleting the filestore copy after a successful upload. The
     * option is treated as true when it is absent.
     */
    private static final String CLEAR_FS_DOCUMENT_OPTION = "clearfilestoredocument";
    /**
     * Upload option read with a default of true. When true, versions still used by projects are
     * left out of the upload list.
     */
    private static final String ARCHIVE_OLD_VERSIONS = "archiveoldversions";

    /**
     * Copies only the equipment and repository ID from the connection properties and adds the
     * fixed service name, so the template holds three entries.
     */
    @Override
    protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps) {
        Properties templateProps = new Properties();
        addProperty(templateProps, ARCHIVE_EQUIPMENT, getRequestProperty(connProps, ARCHIVE_EQUIPMENT));
        addProperty(templateProps, ARCHIVE_REPO_ID, getRequestProperty(connProps, ARCHIVE_REPO_ID));
        addProperty(templateProps, "cloud_service", SERVICE_NAME);

        return templateProps;
    }

    /**
     * Builds the NODE endpoint for the archive root. For example, repo "R" and equipment "E" give
     * cloudURL + "/NODE/v0/R/EC:Archiving/E".
     */
    @Override
    protected String getServiceURL(String cloudURL, Properties properties) {
        return cloudURL + "/NODE/v0/" + getRootURI(properties);
    }

    /**
     * Derives the logout address by swapping the first "//repo." host prefix for "//proxy." and
     * appending the logout path. A URL without "//repo." keeps its host unchanged.
     */
    @Override
    protected Optional<String> getLogoutURL(String cloudURL, Properties props) {
        return Optional.of(cloudURL.replace("//repo.", "//proxy.") + "/session/my/logout");
    }

    /**
     * Returns only the properties that must be stored. The result is empty when neither the
     * equipment nor the repository ID changed.
     */
    @Override
    public Properties processConfigFormImpl(Properties props, DAMConnection damConn) {
        Properties eskoCloudProps = new Properties();

        Properties oldEskoCloudProps = DAMProviderUtils.readData(damConn.getData());
        String equipment = getRequestProperty(props, ARCHIVE_EQUIPMENT);
        String oldEquipment = getRequestProperty(oldEskoCloudProps, ARCHIVE_EQUIPMENT);
        String repoID = getRequestProperty(props, ARCHIVE_REPO_ID);
        String oldRepoID = getRequestProperty(oldEskoCloudProps, ARCHIVE_REPO_ID);
        // check for modification
        if (!Objects.equals(equipment, oldEquipment) || !Objects.equals(repoID, oldRepoID)) {
            // once the equipment or repo id are stored, they cannot be changed
            if (StringUtils.checkForValue(oldEquipment) || StringUtils.checkForValue(oldRepoID)) {
                // Any change is rejected as soon as either old value is set, even if only the
                // other one differs.
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "It is not allowed to change the " +
                        "archive equipment and/or repository ID");
            } else {
                // First-time setting: the archive root is probed with the token from the submitted
                // form before the values are accepted.
                HttpGet getReq = new HttpGet(getServiceURL(damConn.getUrl(), props));
                EskoCloudClientNegotiation.setEskoCloudHeaders(getReq, getRequestProperty(props,
                        "cloud_token"));

                // Only status 200 has a handler. The body is discarded because the request only
                // checks that the root is reachable.
                GenericHttp.doRequest(getReq, Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, reader -> "")));

                eskoCloudProps.put(ARCHIVE_EQUIPMENT, equipment);
                eskoCloudProps.put(ARCHIVE_REPO_ID, repoID);
            }
        }
        return eskoCloudProps;
    }

    @Override
    public List<String> getDocumentsToUpload(AppContext ctx, List<String> sourceDocVersionIDs, JSONObject data) {
        try {
            // first check if there are any source document versions
            if (!CollectionUtils.checkForValue(sourceDocVersionIDs)) {
                // A null or empty input gives a new empty list, so the database is not queried.
                return new ArrayList<>();
            }

            // next load all the versions in case you are not just archiving the current version
            DocVersionDB docVersionDB = new DocVersionDB();
            List<String> docVersionList = docVersionDB.loadAllVersionsStartingFromVersions(ctx, sourceDocVersionIDs);

            if (CollectionUtils.checkForValue(docVersionList)) {
                // filter out the source document versions that are already archived
                List<String> alreadyArchived = new DocumentDAMLinkDB().checkIfDocVersionsAreArchived(ctx, docVersionList);
                // removeAll drops every occurrence of each archived ID from the loaded list.
                docVersionList.removeAll(alreadyArchived);
            }

            // when old versions are archived, filter out the document versions that are still in use
            if (data.optBoolean(ARCHIVE_OLD_VERSIONS, true) && CollectionUtils.checkForValue(docVersionList)) {
                List<String> stillInUse = new ProjectDocDB().checkIfDocVersionUsed(ctx, docVersionList);
                docVersionList.removeAll(stillInUse);
            }

            return docVersionList;
        } catch (SQLException e) {
            // SQL failures are wrapped in the application's remote exception with the SQL tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Returns the archived DAM links for the given versions and all versions loaded from them, or
     * an empty list for null or empty input.
     */
    public List<DocumentDAMLink> getDocumentsToRestore(AppContext ctx, List<String> sourceDocVersionIDs) {
        try {
            // first check if there are any source document versions
            if (!CollectionUtils.checkForValue(sourceDocVersionIDs)) {
                return new ArrayList<>();
            }

            // load the archived links of all the versions
            List<String> docVersionList = new DocVersionDB().loadAllVersionsStartingFromVersions(ctx, sourceDocVersionIDs);
            return new DocumentDAMLinkDB().loadArchivedDocVersions(ctx, docVersionList);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Joins repository ID, the fixed archiving segment and equipment with slashes. A missing
     * property appears in the path as whatever getRequestProperty returns.
     */
    private String getRootURI(Properties props) {
        String repoID = getRequestProperty(props, ARCHIVE_REPO_ID);
        String equipmentID = getRequestProperty(props, ARCHIVE_EQUIPMENT);
        return repoID + "/" + EC_ARCHIVING + "/" + equipmentID;
    }

    /**
     * Builds an authenticated PUT whose body is the given JSON serialized as application/json. It
     * is shared by the intermediate nodes and the version node.
     */
    private HttpPut createNodeHTTPPut(String token, String uri, JSONObject properties) {
        HttpPut putReq = new HttpPut(uri);
        EskoCloudClientNegotiation.setEskoCloudHeaders(putReq, token);
        StringEntity requestEntity = new StringEntity(
                properties.toString(),
                ContentType.APPLICATION_JSON);
        putReq.setEntity(requestEntity);
        return putReq;
    }

    /**
     * Uploads once and then records the returned node path as the external ID for every other
     * version that points to the same file. The uploaded version itself is skipped here, and its
     * ID goes back in the result.
     */
    @Override
    public Optional<DAMDocumentUploadResult> doUpload(AppContext ctx, DAMDocumentUpload documentToUpload) throws Exception {
        String externalID = doUploadToCloud(ctx, documentToUpload);
        DocumentDAMLinkDB ddlDB = new DocumentDAMLinkDB();
        String damConnectionID = documentToUpload.getDAMConnection().getObjectID();
        // Versions that share a file pointer share one cloud node, which is why clear checks
        // reference counts before deleting.
        for (String docVersionID : new DocVersionDB().loadVersionsWithSameFilePointer(ctx, documentToUpload.getInternalId())) {
            if (!Objects.equals(documentToUpload.getInternalId(), docVersionID)) {
                ddlDB.saveDAMLink(ctx, docVersionID, damConnectionID, externalID);
            }
        }
        return Optional.of(new DAMDocumentUploadResult(externalID));

    }

    /**
     * The decrypted token, the node path and the content request must happen in this order: the
     * node has to exist before its content URIs can be requested. The node path is returned as the
     * external ID.
     */
    public String doUploadToCloud(AppContext ctx, DAMDocumentUpload documentToUpload) {
        // preparing the eskocloud connection info
        DAMConnection damConn = documentToUpload.getDAMConnection();
        Properties props = DAMProviderUtils.readData(damConn.getData());
        String token;
        try {
            // The stored token is encrypted with ProfileDefaultDB.hash. Any cryptographic failure
            // becomes an unknown exception.
            token = Encryption.decrypt(getRequestProperty(props, "cloud_token"), ProfileDefaultDB.hash);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException
                | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

        // start a conversation with the Esko Cloud services via http
        String nodePath = prepareNodeForDocUpload(documentToUpload, damConn.getUrl(), getRootURI(props), token);

        // request the content URIs, then upload the file while reporting status via a websocket
        Pair<String, String> contentReqResult = executeContentRequest(damConn.getUrl(), nodePath, token);
        String contentURI = contentReqResult.getLeft();
        String statusURI = contentReqResult.getRight();
        uploadFile(ctx, documentToUpload, contentURI, damConn.getUrl().replace("http", "ws") + "/" + statusURI, token);
        return nodePath;
    }

    /**
     * Splits the version ID into four fixed-width segments that become nested nodes. It returns
     * null when IdGenerator does not accept the ID format.
     */
    private String prepareNodeForDocUpload(DAMDocumentUpload documentToUpload, String cloudURL, String rootURI, String token) {
        String docVersionIDVal = documentToUpload.getInternalId();
        if (IdGenerator.isIDFormat(docVersionIDVal)) {
            // Example: an ID starting "abcdefghijklmnop" gives the nodes abcdefg, hij, klm and
            // nop, so the path is root/abcdefg/hij/klm/nop.
            String node1Val = docVersionIDVal.substring(0, 7); // offset of 0 and length of 7
            String node2Val = docVersionIDVal.substring(7, 10); // offset of 7 and length of 3
            String node3Val = docVersionIDVal.substring(10, 13); // offset of 10 and length of 3
            String contentNodeVal = docVersionIDVal.substring(13, 16); // offset of 13 and length of 3

            // create the intermediate nodes along the way if they do not yet exist
            String containerNodePath = initializeIntermediateNode(token, cloudURL, rootURI + "/" + node1Val);
            containerNodePath = initializeIntermediateNode(token, cloudURL, containerNodePath + "/" + node2Val);
            containerNodePath = initializeIntermediateNode(token, cloudURL, containerNodePath + "/" + node3Val);

            // The last segment is created as the version node, and there an existing node is an
            // error rather than being reused.
            return initializeDocumentVersionNode(docVersionIDVal, token, cloudURL, containerNodePath + "/" +
                    contentNodeVal);
        } else {
            return null;
        }
    }

    /**
     * Creates a node with an empty property list. An already existing node is accepted, because
     * many versions share these upper levels.
     */
    private String initializeIntermediateNode(String token, String cloudURL, String nodePath) {
        JSONObject dummyPropsJSON = new JSONObject();
        dummyPropsJSON.put("properties", new JSONArray());
        String contentNodeGetURLVal = cloudURL + "/NODE/v0/" + nodePath;
        return initializeNodePathForDocUpload(createNodeHTTPPut(token, contentNodeGetURLVal, dummyPropsJSON),
                nodePath, false);
    }

    /**
     * Creates the final node typed WCR:ArchiveDocument, carrying the version ID as a property.
     * Passing true makes an existing node fail, so an archived version is never overwritten.
     */
    private String initializeDocumentVersionNode(String docVersionID, String token, String cloudURL, String nodePath) {
        JSONObject json = new JSONObject()
                .put("properties", new JSONArray()
                        .put(new JSONObject()
                                .put("inherited", false)
                                .put("propertyType", "string")
                                .put("name", "type")
                                .put("id", "type")
                                .put("value", "WCR:ArchiveDocument"))

                        .put(new JSONObject()
                                .put("inherited", false)
                                .put("propertyType", "boolean")
                                .put("name", "folderify")
                                .put("id", "folderify")
                                .put("value", false))

                        .put(new JSONObject()
                                .put("inherited", false)
                                .put("propertyType", "string")
                                .put("name", "docversionID")
                                .put("id", "docversionID")
                                .put("value", docVersionID)))
                .put("nodeType", "WCR:ArchiveDocument");
        String contentNodeGetURLVal = cloudURL + "/NODE/v0/" + nodePath;
        return initializeNodePathForDocUpload(createNodeHTTPPut(token, contentNodeGetURLVal, json), nodePath, true);
    }

    /**
     * Sends the PUT and maps the two expected statuses: 200 means created and 409 means it already
     * exists. The two cases return different values.
     */
    private String initializeNodePathForDocUpload(HttpPut putReq, String nodePath, boolean failIfFound) {
        GenericHttp.StatusCodeHandler<String> createdHandler = new GenericHttp.StatusCodeHandler<>(200, reader -> {
            logger.log(Level.INFO, "EskoCloudArchiveService::initializeNodePathForDocUpload - Node (with Node path = " + nodePath + ") has been created.");
            try {
                String nodeID = CharStreams.toString(reader);
                if (StringUtils.checkForValue(nodeID)) {
                    // the response has quotes in the string that we have to strip
                    return nodeID.replaceAll("\\\"", "");
                } else {
                    // A created node must return a non-empty ID, because the next level and the
                    // content request are built from it.
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The nodeID received from Esko Cloud is empty");
                }
            } catch (IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            }
        });

        GenericHttp.StatusCodeHandler<String> existsHandler = new GenericHttp.StatusCodeHandler<>(409, reader -> {
            if (failIfFound) {
                logger.log(Level.WARNING, "EskoCloudArchiveService::initializeNodePathForDocUpload - Node (with Node path = " + nodePath + ") already exists. Overwriting is not allowed.");
                // Only the version node uses failIfFound, so a second archive of the same version
                // stops here with permission denied.
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,  "Node (with Node path = " + nodePath + ") already exists. Overwriting is not allowed.");
            } else {
                logger.log(Level.INFO, "EskoCloudArchiveService::initializeNodePathForDocUpload - Node (with Node path = " + nodePath + ") found to be existing already. As this is not the ultimate Node to upload to, this is an allowed state.");
            }
            // For an existing intermediate node the path itself is returned instead of a node ID,
            // so later levels keep appending to the path.
            return nodePath;
        });

        List<GenericHttp.StatusCodeHandler<String>> statusHanlderList = new ArrayList<>();
        statusHanlderList.add(createdHandler);
        statusHanlderList.add(existsHandler);

        return GenericHttp.doRequest(putReq,
                statusHanlderList);
    }

    /**
     * Asks the CONTENT endpoint for upload locations with s3uri=true. The JSON reply gives
     * contentUri as the left value and statusUri as the right value.
     */
    private Pair<String, String> executeContentRequest(String cloudURL, String nodePath, String token) {
        String contentPath = cloudURL + "/CONTENT/v0/" + nodePath + "?s3uri=true";
        HttpPost postReq = new HttpPost(contentPath);
        EskoCloudClientNegotiation.setEskoCloudHeaders(postReq, token);

        return GenericHttp.doRequest(postReq,
                Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, reader -> {
                    try {
                        JSONObject json = new JSONObject(CharStreams.toString(reader));
                        return new Pair<>(json.getString("contentUri"), json.getString("statusUri"));
                    } catch (JSONException | IOException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                    }
                })));
    }

    /**
     * Streams the file to the content URI while keeping the status websocket alive. After a 200 it
     * reports completion and may queue deletion of the filestore data.
     */
    private void uploadFile(AppContext ctx, DAMDocumentUpload documentToUpload, String contentURI, String statusURI,
                            String eskoCloudToken) {
        RemoteFile file = documentToUpload.getRemoteFile();
        // The timer is created outside the try so that the finally block can cancel it on every
        // exit path.
        Timer timer = new Timer();
        try (WebSocket ws = WebSocket.getEskoCloudWebSocketClient(statusURI, eskoCloudToken)) {
            ws.onMessage(string -> logger.log(Level.INFO, "Response from Esko Cloud: "+string));
            JSONObject heartBeatJSON = new JSONObject();
            heartBeatJSON.put("status", 102);
            // Sends a status of 102 on the websocket every 30 seconds, starting 30 seconds after
            // scheduling, for as long as the upload runs.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                        try {
                            ws.sendMessage(heartBeatJSON.toString());
                            logger.log(Level.INFO, "Sending message to Esko Cloud: "+heartBeatJSON.toString());
                        } catch (IOException e) {
                            // This exception is raised on the timer thread, not on the uploading
                            // thread.
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                        }
                }
            },
            // initial delay
            (long) 30 * 1000,
            // subsequent rate
            (long) 30 * 1000);

            HttpPut putReq = new HttpPut(contentURI);
            putReq.setHeader("Content-Type", "application/octet-stream");

            // The stream length is taken from the remote file's size, so the entity is sent with a
            // fixed content length.
            putReq.setEntity(new InputStreamEntity(documentToUpload.getInputStream(), file.size()));

            logger.log(Level.INFO, "Upload of file: " + file + " Started");
            GenericHttp.doRequest(putReq,
                    Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, reader -> {
                        logger.log(Level.INFO, "Upload of file: " + file + " Finished");
                        // The heartbeat stops before the final status is sent, so no further 102
                        // messages follow the 200.
                        timer.cancel();
                        try {
                            JSONObject json = new JSONObject();
                            json.put("status", 200);
                            ws.sendMessage(json.toString());
                            logger.log(Level.INFO, "Sending message to Esko Cloud: "+json.toString());
                        } catch (IOException e) {
                            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
                        }
                        // delete filestore file
                        if(documentToUpload.getJSONProperties().optBoolean(CLEAR_FS_DOCUMENT_OPTION, true)) {
                            try {
                                // Deletion is deferred until after the transaction, so the data
                                // stays while the database work can still roll back.
                                ctx.getConnection().afterTransaction(() -> {
                                    file.deleteDocumentData();
                                });
                            } catch (SQLException e) {
                                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
                            }
                        }
                        return 200;
                    }))
            );
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            timer.cancel();
        }
    }

    /**
     * Builds an authenticated GET for a node's content. When the connection has no stored token,
     * null is passed on as the token.
     */
    public HttpGet constructDownloadArchivedFileGetRequest(String nodePath, DAMConnection damConnection) {
        try {
            Properties props = DAMProviderUtils.readData(damConnection.getData());
            String cloudToken = props.getProperty("cloud_token");
            String tokenDecrypted = (cloudToken != null ? 
                    Encryption.decrypt(cloudToken , ProfileDefaultDB.hash) : null);

            HttpGet get = new HttpGet(damConnection.getUrl() + "/CONTENT/v0/" + (nodePath));
            EskoCloudClientNegotiation.setEskoCloudHeaders(get, tokenDecrypted);
            return get;
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException |
                IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Downloads a node's content into the given filestore file and returns that same object. Any
     * status other than 200 raises an error that includes the code and the reason phrase.
     */
    public RemoteFile downloadArchivedFile(String nodePath, DAMConnection damConnection, RemoteFile filestoreFile) {
        HttpGet get = constructDownloadArchivedFileGetRequest(nodePath, damConnection);

        // perform the request
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // The response handler runs inside execute, so the content is copied before the client
            // closes.
            return httpClient.execute(get, response -> {
                StatusLine line = response.getStatusLine();

                if (line.getStatusCode() != 200) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                            "Received unexpected error code when trying to download from Esko Cloud "
                                    + line.getStatusCode() + " reason: " + line.getReasonPhrase());
                }

                filestoreFile.copyFrom(response.getEntity().getContent());
                return filestoreFile;
            });
        } catch (ClientProtocolException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        } catch (IOException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }

    /**
     * Deletes a node through the NODE endpoint. Only status 200 has a handler, and the token is
     * decrypted the same way as for downloads.
     */
    public void removeNodePathFromCloud(String nodePath, DAMConnection damConnection) {
        try {
            Properties props = DAMProviderUtils.readData(damConnection.getData());
            String cloudToken = props.getProperty("cloud_token");
            String tokenDecrypted = (cloudToken != null ?
                    Encryption.decrypt(cloudToken , ProfileDefaultDB.hash) : null);

            HttpDelete delete = new HttpDelete(damConnection.getUrl() + "/NODE/v0/" + (nodePath));
            EskoCloudClientNegotiation.setEskoCloudHeaders(delete, tokenDecrypted);

            GenericHttp.doRequest(delete, Arrays.asList(new GenericHttp.StatusCodeHandler<>(200, r -> 200)));
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException |
                IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Builds one upload event for all archived files, or returns empty when the list is null or
     * empty.
     */
    @Override
    public Optional<EBEvent> getEventBusUploadEvent(AppContext ctx, Operator operator, String projectID,
            List<DAMDocumentUploadImpl> archivedFiles) {
        if (CollectionUtils.checkForValue(archivedFiles)) {
            List<DocVersionView> docVersionViews = archivedFiles.stream().map(dam -> {
                DocVersionView docVersionView = new DocVersionView();
                docVersionView.setDoc(dam.getDocument());
                docVersionView.setDocVersion(dam.getDocumentVersion());
                return docVersionView;
            }).collect(Collectors.toList());

            // Both options are read from the first file only, on the assumption that the whole
            // batch shares them. Each defaults to true.
            boolean removeFromFilestore = archivedFiles.get(0).getJSONProperties().optBoolean(CLEAR_FS_DOCUMENT_OPTION, true);
            boolean uploadUsedVersions = archivedFiles.get(0).getJSONProperties().optBoolean(ARCHIVE_OLD_VERSIONS, true);

            // The last argument is the negation of ARCHIVE_OLD_VERSIONS, so it is true only when
            // that option was explicitly false.
            return Optional.of(new DocumentsUploadedToCloudEvent(ctx, operator, projectID, docVersionViews,
                    removeFromFilestore, !uploadUsedVersions));
        }

        return Optional.empty();
    }

    /**
     * Connection changes are always reported with the archive-specific changed event.
     */
    @Override
    public Optional<AssetManagementConnectionChangedEvent> constructChangedEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, DAMConnection oldConn, DAMConnection newConn) {
        return Optional.of(new ECArchiveConnectionChangedEvent(ctx, operator, comment, oldConn, newConn));
    }

    /**
     * Connection creation is always reported with the archive-specific created event.
     */
    @Override
    public Optional<AssetManagementConnectionCreatedEvent> constructCreationEvent(AppContext ctx, Operator operator, DAMConnection conn) {
        return Optional.of(new ECArchiveConnectionCreatedEvent(ctx, operator, conn));
    }

    /**
     * Connection deletion is always reported with the archive-specific deleted event.
     */
    @Override
    public Optional<AssetManagementConnectionDeletedEvent> constructDeletedEvent(AppContext ctx, Operator operator, HistoryVersionComment comment, DAMConnection conn) {
        return Optional.of(new ECArchiveConnectionDeletedEvent(ctx, operator, comment, conn));
    }

    /**
     * Deletes cloud nodes for the given links, but only for the external IDs the database reports
     * as referenced once. Shared nodes stay in place.
     */
    @Override
    public void clear(AppContext ctx, DAMConnection damConnection, List<DocumentDAMLink> documentDAMLinks) {
        try {
            // versions that share the same file are stored with the same external id.
            // if the external ID is only referenced once then it is removed from the cloud, else it may not be removed because other references will not be able to download the data anymore
            Set<String> externalIDs = documentDAMLinks.stream().map(DocumentDAMLink::getExternalDocId).collect(Collectors.toSet());
            Set<String> externalIDsReferencedOnce = new DocumentDAMLinkDB().getExternalIDsOnlyReferencedOnce(ctx, externalIDs);

            //all the other versions are not in use anymore so we can remove the external Ids
            for (String externalID : externalIDsReferencedOnce) {
                // The external ID is the node path saved by doUpload, so it can be passed straight
                // to the NODE delete.
                removeNodePathFromCloud(externalID, damConnection);
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}
