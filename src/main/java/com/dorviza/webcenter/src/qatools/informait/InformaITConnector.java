/*
 * Connects the QA-tool framework to an InformaIT compare service, which is reached over SOAP
 * through a generated Axis2 stub. getCompareUrl turns the compared version into the target file
 * and each non-null reference into a source file. Each file carries a temporary download link the
 * service can fetch. The tool's JSON settings and the user's encoded details are added, and the
 * service is told to call back QAUploadServlet. The returned session id becomes a browser URL.
 * URLs are rebuilt from the tool's base URL by getBaseUrl, and one stub per service URL is cached
 * in a static map.
 */
package com.dorviza.webcenter.src.qatools.informait;

import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.document.TempDownloadConstants;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolConnector;
import com.dorviza.webcenter.src.qatools.QAToolUtils;
import com.dorviza.webcenter.src.qatools.informait.CCIntegrationServiceStub.ArrayOfCompareFile;
import com.dorviza.webcenter.src.qatools.informait.CCIntegrationServiceStub.CompareFile;
import com.dorviza.webcenter.src.qatools.informait.CCIntegrationServiceStub.CompareParams;
import com.dorviza.webcenter.src.qatools.informait.CCIntegrationServiceStub.GetCompareExtended2;
import com.dorviza.webcenter.src.qatools.informait.CCIntegrationServiceStub.GetCompareExtended2Response;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.rpc.ServiceException;

import org.apache.axis2.AxisFault;
import org.json.JSONException;
import org.json.JSONObject;

public class InformaITConnector implements QAToolConnector {

    // key is URL
    private static Map<String, CCIntegrationServiceStub> port = new HashMap<String, CCIntegrationServiceStub>();
    /**
     * Lazily filled by getDocumentDownloadLinkBean.
     */
    static DocumentDownloadLinkBean documentDownloadLinkBean;

    @Override
    public String getToolName() {
        return "InformaIT";
    }

    @Override
    public String checkConnection(String url, String data) {
        url = getServiceUrl(url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            // null means connected; any non-200 code, redirects included, or an IOException
            // returns the error key.
            if (responseCode != 200) {
                return "QATOOL_NOTCONNECTED_SERVER";
            }
        } catch (IOException e) {
            return "QATOOL_NOTCONNECTED_SERVER";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public Optional<String> getCompareUrl(String userIdentity, AppContext ctx, String session, String requestId,
            QATool tool, List<DocVersion> references, DocVersion current, String jwtToken, long sessionTimeoutMilliseconds) throws SQLException, java.lang.Exception {
        
        DocumentDB documentDB = new DocumentDB();

        Document currentDocument = new Document();
        documentDB.load(ctx, current.getDocumentID(), currentDocument);
        
        CompareFile trgtCF = getCompareFile(ctx, current, currentDocument);
        CompareFile[] trgtFiles = { trgtCF };
        // Null references are dropped. The checked SQLException is wrapped because a stream lambda
        // cannot throw it, and it leaves this method as a RuntimeException.
        CompareFile[] srcFiles = references.stream().filter(doc -> doc != null).map(refdoc -> {
            Document referenceDocument = new Document();
            try {
                documentDB.load(ctx, refdoc.getDocumentID(), referenceDocument);
                CompareFile srcCF = getCompareFile(ctx, refdoc, referenceDocument);
                return srcCF;
            } catch (SQLException e1) {
                throw new RuntimeException(e1);
            }
        }).toArray(CompareFile[]::new);

        JSONObject json = tool.getDataAsJson();
        // Missing settings fall back to the group "CC Users" and the compare type "text".
        String userGroup = json.has("group") ? json.getString("group") : "CC Users";
        String compareType = json.has("comparetype") ? json.getString("comparetype") : "text";
        int confId = -1;
        try {
            // getInt throws when "confId" is absent or not a number, so -1 stays and marks "no
            // configuration".
            confId = json.getInt("confId");
        } catch (JSONException e) {
            // Nothing to do
        }
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

        // Five fields joined by '|' in a fixed order, then Base64-encoded; getBytes uses the
        // platform default charset.
        String strCrds = aco.getUserFirstName() + "|" + aco.getUserLastName() + "|" + aco.getUserName() + "|"
                + "DummyPassword" + "|" + aco.getUserEmail();
        String strCrds64 = Base64.getEncoder().encodeToString(strCrds.getBytes());

        CompareParams compareParams = new CompareParams();
        compareParams.setCrds(strCrds64);
        compareParams.setCompareType(compareType);
        compareParams.setInitialUserGroup(userGroup);
        compareParams.setMillisecondsUntilTimeout(-1);
        compareParams.setExternalRef(current.getObjectID());

        ArrayOfCompareFile arrayOfSourceFiles = new ArrayOfCompareFile();
        arrayOfSourceFiles.setCompareFile(srcFiles);
        compareParams.setSrcFiles(arrayOfSourceFiles);

        ArrayOfCompareFile arrayOftrgtFiles = new ArrayOfCompareFile();
        arrayOftrgtFiles.setCompareFile(trgtFiles);
        compareParams.setTrgFiles(arrayOftrgtFiles);
        
        if (confId != -1) {
            // only set this for a valid "confId"
            compareParams.setConfId(confId);
        }
        // The service calls this servlet back with the request id, tool id, version id and JWT,
        // which identify the request.
        compareParams.setCallbackUrl(QAToolUtils.getWebURL(ctx) + "QAUploadServlet.wcr?requestId=" + requestId
                + "&toolid=" + tool.getObjectID() + "&docversionid=" + current.getObjectID() + "&jwtToken=" + jwtToken);

        GetCompareExtended2 compareParamsExtended2 = new GetCompareExtended2();
        compareParamsExtended2.setCompareParams(compareParams);
        GetCompareExtended2Response res = getService(tool).getCompareExtended2(compareParamsExtended2);
        String resultUnpacked = res.getGetCompareExtended2Result();

        // For example, a result "abc" gives ".../InformCC/ccintegration.aspx?paramId=abc".
        return Optional.of(getSessionUrl(tool.getUrl(), resultUnpacked));
    }
    
    private static CompareFile getCompareFile(AppContext ctx, DocVersion docVersion, Document document) throws SQLException {
     // Create a temporary download link so the compare service can fetch the file
        Tuple5<Long, String, String, String, Object> srcData = getDocumentDownloadLinkBean()
                .generateTemplinkdataForDocVersion(docVersion, "WORKFLOW", "download");
        String url = TempDownloadConstants.constructTempDownloadUrl(srcData,
                docVersion.getObjectID(), QAToolUtils.getWebURL(ctx));
        CompareFile compareFile = new CompareFile();
        compareFile.setFileName(document.getName());
        compareFile.setUrl(url);
        compareFile.setVersion("" + docVersion.getVersionCounter());
        compareFile.setExtref(docVersion.getObjectID());
        return compareFile;
    }

    private static String getServiceUrl(String url) {
        return getBaseUrl(url) + "CCIntegrationService.asmx";
    }

    private static String getSessionUrl(String url, String sessionId) {
        return getBaseUrl(url) + "ccintegration.aspx?paramId=" + sessionId;
    }

    private static String getBaseUrl(String url) {
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        if (!url.endsWith("InformCC/")) {
            url = url + "InformCC/";
        }
        return url;
    }

    private static synchronized CCIntegrationServiceStub getService(QATool tool)
            throws ServiceException, SQLException, AxisFault {
        String serviceUrl = getServiceUrl(tool.getUrl());
        // A stub is created once per service URL and reused afterwards; a tool with a new URL gets
        // a new entry, and old entries stay.
        if (port.get(serviceUrl) == null) {
            CCIntegrationServiceStub service = new CCIntegrationServiceStub(serviceUrl);
            // Every call through this stub asks the server to close the connection after the
            // response.
            service._getServiceClient().getOptions().setProperty("HTTP_HEADERS", 
                Collections.singletonMap("Connection", "close"));
            port.put(serviceUrl, service);
        }
        return port.get(serviceUrl);
    }
    
    protected static DocumentDownloadLinkBean getDocumentDownloadLinkBean(){
        // Looked up once and then reused; the protected static field can also be set from the same
        // package.
        if (documentDownloadLinkBean == null) {
            documentDownloadLinkBean = LocalBeanFinder.find(DocumentDownloadLinkBean.class);
        }
        return documentDownloadLinkBean;
    }
}
