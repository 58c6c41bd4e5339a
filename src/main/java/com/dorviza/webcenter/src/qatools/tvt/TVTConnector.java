/*
 * Connects document versions to an external comparison service over HTTP, with every request
 * carrying Basic authentication built from the tool's stored data. getCompareUrl uploads each
 * reference version and then the current version through addFile, looks up the current version's
 * first project, and creates a job naming those file ids. It then starts a TVTPoller thread with
 * the job id and expiry and returns the job's viewer URL straight away, while the poller waits for
 * results. Each request URL and header comes from createAuthenticatedMethod, and parseResponse
 * turns response bodies into JSON. checkConnection uses an echo endpoint to test a URL and
 * credentials before a tool is saved.
 */
package com.dorviza.webcenter.src.qatools.tvt;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolConnector;
import com.dorviza.webcenter.src.qatools.QAToolErrorTags;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVTConnector implements QAToolConnector {

    /**
     * Output filenames requested in the job body; the poller later reads the actual filenames back
     * from the job's receive response.
     */
    public static final String REPORT_PDF_FILENAME = "report.pdf";
    public static final String REPORT_XFDF_FILENAME = "report.xfdf";
    public static final String REPORT_AUDIT_FILENAME = "report_ev.pdf";

    @Override
    public String getToolName() {
        return "TVT";
    }

    @SuppressWarnings("resource")
	@Override
    public String checkConnection(String url, String data) {

        // The echo endpoint must return exactly this text for the connection to count as working.
        String testString = "WebCenterTestString";

        try (CloseableHttpClient httpClient = HttpClients.createDefault()){
            // A throwaway QATool holds the unsaved url and data so createAuthenticatedMethod can
            // build the request the same way it does for saved tools.
            QATool tempTool = new QATool();
            tempTool.setUrl(url);
            tempTool.setData(data);

            HttpGet getSource = createAuthenticatedMethod(new HttpGet(), tempTool,"api/Customer/echo?text=" + testString);

            try (CloseableHttpResponse response = httpClient.execute(getSource)) {
                int responseCode = response.getStatusLine().getStatusCode();

                // A 401 means bad credentials; any other status passes only if the body equals the
                // test string exactly, and a null return means connected.
                if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                    return "QATOOL_NOTCONNECTED_CREDENTIALS";
                } else {
                    HttpEntity entity = response.getEntity();
                    if (entity != null && testString.equals(EntityUtils.toString(entity))) {
                        return null;
                    }
                }

                return "QATOOL_NOTCONNECTED_SERVER";
            }
        } catch (IOException | JSONException e) {
            // JSONException covers tool data without a "username" or "password" key, since
            // getString throws when a key is absent.
            return "QATOOL_NOTCONNECTED_SERVER";
        }

    }

    /**
     * Turn the given baseurl into a working URL that can be used in API calls
     */
    public static String getBaseUrl(String url) {
        //trim down whitespace
        url = url.trim();

        if (!url.endsWith("/"))
            url += "/";

        if (url.endsWith("/WebApi/"))
            url += "Customer/";
        else if (!url.endsWith("/WebApi/Customer/"))
            url += "WebApi/Customer/";

        return url;
    }

    @Override
    public Optional<String> getCompareUrl(String userIdentity, AppContext ctx, String session, String requestId, QATool tool, List<DocVersion> references, DocVersion current, String jwtToken,
            long sessionTimeoutMilliseconds) {
        // Both sides are required; CollectionUtils.checkForValue decides whether the reference
        // list counts as present.
        if (!CollectionUtils.checkForValue(references) || current == null)
            throw new WebCenterRemoteException(QAToolErrorTags.CURRENT_AND_REFERENCE_NEEDED, "A Current Document and a Reference Document need to be selected.");

        //Upload source and target files. (source files first)
        List<String> srcFileIds = references.stream().map(reference -> addFile(ctx, tool, reference)).toList();

        //upload the target docVersion.
        String targetFileId = addFile(ctx, tool, current);

        // The project lookup runs after the uploads, so a missing project still leaves the
        // uploaded files on the service.
        DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        Vector<Project> projectList = documentMgrTMBean.getDocVersionProjectList(userIdentity, current.getObjectID(), true);
        
        if (projectList == null || projectList.isEmpty()) {
        	throw new WebCenterRemoteException(QAToolErrorTags.CURRENT_DOC_NO_PROJECT);
        }
        
        // Only the first project is used; createJob replaces characters the service does not
        // accept in the name.
        String projectName = projectList.firstElement().getName();

        JSONObject job = createJob(tool, srcFileIds, targetFileId, projectName);

        JSONObject json = tool.getDataAsJson();

        // With "local" true in the tool data the job must return "localAppUrl" instead of
        // "applicationUrl", and that key is what gets returned.
        String urlParam = "applicationUrl";
        if(json.has("local") && json.getBoolean("local"))
            urlParam = "localAppUrl";

        if (job == null || !job.has("jobId") || !job.has(urlParam))
            throw new WebCenterRemoteException(QAToolErrorTags.TVT_CREATE_JOB_FAILURE, "job api returned unexpected results: " + job);

        // "expiry" must parse as an ISO-8601 date-time with zone or offset; it bounds how long the
        // poller keeps asking for the job state.
        Thread thread = new Thread(new TVTPoller(userIdentity, requestId, tool, current, job.getString("jobId"), ZonedDateTime.parse(job.getString("expiry"))));
        thread.start();

        //get URL
        return Optional.of(job.getString(urlParam));
    }

    /**
     * Upload a file using the Files api
     */
    @SuppressWarnings("deprecation")
	private String addFile(AppContext ctx, QATool tool, DocVersion dv) {
        // Both the client and the version's file stream are closed when the upload finishes or
        // fails.
        try (
                CloseableHttpClient httpClient = HttpClients.createDefault();
                InputStream input = ctx.fileAPI().getDocVersionFile(dv).openInputStream();
        ) {
            HttpPost post = createAuthenticatedMethod(new HttpPost(), tool, "api/Customer/file");

            // The Document is loaded only for its name, sent as the multipart filename.
            Document doc = new Document();
            DocumentDB documentDB = new DocumentDB();
            documentDB.load(ctx, dv.getDocumentID(), doc);

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.addBinaryBody("file", input, ContentType.DEFAULT_BINARY, doc.getName());
            post.setEntity(entityBuilder.build());

            //submit
            JSONObject response = parseResponse(httpClient.execute(post));
            // A WebCenterRemoteException thrown here is caught below and wrapped again with the
            // same upload-failure tag.
            if(response == null || !response.has("fileId"))
                throw new WebCenterRemoteException(QAToolErrorTags.TVT_FILE_UPLOAD_FAILURE, "Missing fileId key from payload: "+ response);
            return response.getString("fileId");
        } catch (Exception e) {
            throw new WebCenterRemoteException(QAToolErrorTags.TVT_FILE_UPLOAD_FAILURE, e);
        }
    }

    /**
     * Create a new Job
     */
    @SuppressWarnings("resource")
	private JSONObject createJob(QATool tool, List<String> srcFileIds, String trgtFileId, String projectName) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost postSource = createAuthenticatedMethod(new HttpPost(), tool, "api/Customer/job");

            JSONObject json = tool.getDataAsJson();

            // Without "audit" or "options" in the tool data, no evaluated version is requested and
            // options is "Options1".
            boolean audit = false;
            if(json.has("audit"))
                audit = json.getBoolean("audit");

            String options = "Options1";
            if(json.has("options"))
                options = json.getString("options");

            JSONObject body = new JSONObject();
            JSONArray originals = new JSONArray();

            // One entry per reference, in list order, each asking for an XFDF annotation file.
            for(String srcFileId: srcFileIds) {
                JSONObject original = new JSONObject();
                original.put("fileId", srcFileId);
                original.put("createXfdf", new JSONObject().put("filename", REPORT_XFDF_FILENAME));
                originals.put(original);
            }

            body.put("originals", originals);

            // Copy
            JSONObject copies = new JSONObject();
            // A single copy entry for the current version; only with audit on does it also ask for
            // an evaluated version, which the poller reads as the second evaluated copy.
            copies.put("fileId", trgtFileId);
            copies.put("createXfdf", new JSONObject().put("filename", REPORT_XFDF_FILENAME));
            if (audit)
                copies.put("createEvaluatedVersion", new JSONObject().put("filename", REPORT_AUDIT_FILENAME));
            body.put("copies", new JSONArray().put(copies));

            //other properties
            body.put("projectName", projectName.replaceAll("[^a-zA-Z0-9\\s\\_\\-\\(\\)\\[\\]]+","_"));
            body.put("createReportPdf", new JSONObject().put("filename", REPORT_PDF_FILENAME));
            body.put("options", options);

            HttpEntity stringEntity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
            postSource.setEntity(stringEntity);

            // parseResponse closes the response after reading it.
            return parseResponse(httpClient.execute(postSource));
        } catch (Exception e) {
            throw new WebCenterRemoteException(QAToolErrorTags.TVT_CREATE_JOB_FAILURE, e);
        }
    }

    /**
     * Reads the whole body, closes the response and parses it as one JSON object; the status code
     * is not checked, so an error body that is a JSON object is returned like a success, and a
     * body that is not an object throws.
     */
    public static JSONObject parseResponse(CloseableHttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity == null)
            throw new WebCenterRemoteException(QAToolErrorTags.TVT_PARSE_RESPONSE_FAILURE, "Entity is null");
        try {
            String result = EntityUtils.toString(entity);
            response.close();
            return new JSONObject(result);
        } catch (Exception e) {
            throw new WebCenterRemoteException(QAToolErrorTags.TVT_PARSE_RESPONSE_FAILURE, "Could not extract json from http entity", e);
        }
    }


    /**
     * Credentials are read from the tool data on every call and encoded as ISO-8859-1, so
     * characters outside that set become '?'. Example: "u:p" encodes to "dTpw", giving "Basic
     * dTpw". The request object is returned for chaining.
     */
    public static <T extends HttpRequestBase> T createAuthenticatedMethod(T msg, QATool tool, String uri) {
        msg.setURI(URI.create(getBaseUrl(tool.getUrl()) + uri));

        // set Basic Authentication
        JSONObject data = tool.getDataAsJson();
        String username = data.getString("username");
        String password = data.getString("password");
        String auth = username + ":" + password;
        byte[] encodedAuth = Base64.getEncoder().encode(auth.getBytes(StandardCharsets.ISO_8859_1));

        msg.setHeader(HttpHeaders.AUTHORIZATION, "Basic " + new String(encodedAuth));
        return msg;
    }



}
