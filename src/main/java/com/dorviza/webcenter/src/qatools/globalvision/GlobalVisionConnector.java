package com.dorviza.webcenter.src.qatools.globalvision;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.document.TempDownloadConstants;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolConnector;
import com.dorviza.webcenter.src.qatools.QAToolErrorTags;
import com.dorviza.webcenter.src.qatools.QAToolUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connector for the GlobalVision QA tool. Its API is called by method name under the tool's url,
 * with the method's parameters and the tool's user name and password (basic authentication): an
 * inspection of the current document against the reference is created, and a {@link GVPoller}
 * brings its report back.
 */
public class GlobalVisionConnector implements QAToolConnector {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public String getToolName() {
        return "GlobalVision";
    }

    /**
     * The GET of the API method for the tool: base url + "api/" + method, with the parameters and
     * the WebCenter session the request is made for (parameter "session").
     */
    public static Request createAuthenticatedMethod(String sessionUUID, QATool tool, String method, Map<String, String> params) {
        String url = tool.getUrl().trim();
        HttpUrl.Builder builder = HttpUrl.get(url.endsWith("/") ? url : url + "/").newBuilder().addPathSegments("api/" + method);
        if (sessionUUID != null) {
            builder.addQueryParameter("session", sessionUUID);
        }
        params.forEach(builder::addQueryParameter);
        JSONObject data = tool.getDataAsJson();
        return new Request.Builder().url(builder.build())
                .header("Authorization", Credentials.basic(data.getString("username"), data.getString("password"))).build();
    }

    @Override
    public String checkConnection(String url, String data) {
        QATool tempTool = new QATool();
        tempTool.setUrl(url);
        tempTool.setData(data);
        try (Response response = CLIENT.newCall(createAuthenticatedMethod(null, tempTool, "checkConnection", Map.of())).execute()) {
            if (response.code() == 401) {
                return "QATOOL_NOTCONNECTED_CREDENTIALS";
            }
            return response.isSuccessful() ? null : "QATOOL_NOTCONNECTED_SERVER";
        } catch (IOException | IllegalArgumentException | JSONException e) {
            return "QATOOL_NOTCONNECTED_SERVER";
        }
    }

    /**
     * Creates the inspection of the current version against the first reference (GlobalVision
     * fetches both through temporary download links) and starts the poller of its report, which
     * stops once the session would time out. Answers the inspection's url.
     */
    @Override
    public Optional<String> getCompareUrl(String userIdentity, AppContext ctx, String sessionUUID, String requestId, QATool tool,
            List<DocVersion> references, DocVersion current, String jwtToken, long sessionTimeoutMilliseconds) throws Exception {
        if (!CollectionUtils.checkForValue(references) || current == null)
            throw new WebCenterRemoteException(QAToolErrorTags.CURRENT_AND_REFERENCE_NEEDED, "A Current Document and a Reference Document need to be selected.");

        Map<String, String> params = new HashMap<>();
        params.put("master", downloadUrl(ctx, references.get(0)));
        params.put("sample", downloadUrl(ctx, current));
        params.put("name", current.getOrigFileName());
        try (Response response = CLIENT.newCall(createAuthenticatedMethod(sessionUUID, tool, "createInspection", params)).execute()) {
            if (!response.isSuccessful())
                return Optional.empty();
            JSONObject inspection = new JSONObject(response.body().string());
            if (!inspection.has("inspectionId") || !inspection.has("url"))
                return Optional.empty();
            ZonedDateTime expiration = ZonedDateTime.now().plus(sessionTimeoutMilliseconds, ChronoUnit.MILLIS);
            new Thread(new GVPoller(sessionUUID, userIdentity, requestId, tool, current, inspection.getString("inspectionId"), expiration)).start();
            return Optional.of(inspection.getString("url"));
        }
    }

    private static String downloadUrl(AppContext ctx, DocVersion docVersion) throws SQLException {
        return TempDownloadConstants.constructTempDownloadUrl(LocalBeanFinder.find(DocumentDownloadLinkBean.class)
                .generateTemplinkdataForDocVersion(docVersion, "WORKFLOW", "download"), docVersion.getObjectID(), QAToolUtils.getWebURL(ctx));
    }
}
