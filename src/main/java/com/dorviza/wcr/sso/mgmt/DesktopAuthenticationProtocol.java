/*
 * Decides whether a login request comes from a desktop application and, if so, builds the
 * custom-scheme URL to send it back to. getURLWanted requires a plugin_id parameter, then asks
 * each constant in declaration order and returns the first URL produced. isProtocolAllowed and
 * isURLWantedAllowed check a scheme or a URL against the constants' schemes.
 * adaptUrlWantedBeforeRedirect lets the matching constant rewrite the URL just before the
 * redirect. Only EskoCloudSingleApp rewrites it: it packs cluster, request id and return location
 * as JSON after its scheme, then turns that back into a web address under the cluster, checking
 * both allow-lists at each step.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.json.JSONObject;

public enum DesktopAuthenticationProtocol implements IDesktopAuthentication {
    TaskPlugin("eskoplugin://") {
        @Override
        public Optional<String> getWantedURL(HttpServletRequest request) {
            String pluginId = request.getParameter(PLUGIN_ID);
            String hostId = request.getParameter(HOST_ID);
            String hostVersion = request.getParameter(HOST_VERSION);

            if (StringUtils.checkForValue(pluginId) && StringUtils.checkForValue(hostId) && StringUtils.checkForValue(hostVersion)) {
                return Optional.of(protocol + PLUGIN_AUTH_ACTION + "?" + PLUGIN_ID + "=" + pluginId + "&" + HOST_ID + "=" + hostId
                        + "&" + HOST_VERSION + "=" + hostVersion);
            }

            return Optional.empty();
        }
    },
    ArtiosCad("eskocad://") {
        @Override
        public Optional<String> getWantedURL(HttpServletRequest request) {
            String pluginID = request.getParameter(PLUGIN_ID);
            String ecadAuthID = request.getParameter(ECAD_AUTH_ID);
            if (Objects.equals(pluginID, "acad") && StringUtils.checkForValue(ecadAuthID)) {
                return Optional.of(protocol + PLUGIN_AUTH_ACTION + "?" + PLUGIN_ID + "=" + pluginID + "&" + ECAD_AUTH_ID + "=" + ecadAuthID);
            }
            return Optional.empty();
        }
    },
    EskoCloudSingleApp("eskocloudsingleapp://") {
        @Override
        public Optional<String> getWantedURL(HttpServletRequest request) {
            String pluginID = request.getParameter(PLUGIN_ID);
            String cluster = request.getParameter(ECLOUD_CLUSTER);
            String requestID = request.getParameter(ECLOUD_REQUEST_ID);
            String returnLocation = request.getParameter(ECLOUD_APPLICATION_URL);

            // Return location is not checked for presence here. A null return
            // location makes throwIfInvalidLocation throw before a URL is returned.
            if (Objects.equals(pluginID, "eskocloudsingleapp") && StringUtils.checkForValue(cluster)
                    && StringUtils.checkForValue(requestID)) {

                //we return json ...
                JSONObject data = new JSONObject();
                data.put("cluster", cluster);
                data.put("requestid", requestID);
                data.put("returnLoc", returnLocation);

                // validate cluster before returning the URL
                throwIfInValidCluster(cluster);

                // validate return location here for the same reason
                throwIfInvalidLocation(returnLocation);

                // The URL is the scheme followed directly by the JSON object text.
                // adaptUrlWantedBeforeRedirectImpl parses it back by stripping the scheme.
                return Optional.of(protocol + data.toString());
            }

            return Optional.empty();
        }

        public void throwIfInValidCluster(String cluster) {
            String clustersArg = System.getProperty("esko.wcr.eskocloudsingleapp.clusters");
            Set<String> validClusters = new HashSet<>();
            if (clustersArg == null) {
                validClusters.add("https://cluster01.example/");
                validClusters.add("https://cluster02.example/");
                validClusters.add("https://cluster03.example/");
                validClusters.add("https://cluster04.example/");
                validClusters.add("https://cluster05.example/");
                validClusters.add("https://cluster06.example/");
                validClusters.add("https://cluster07.example/");
                validClusters.add("https://cluster08.example/");
                validClusters.add("https://cluster09.example/");
                validClusters.add("https://cluster10.example/");
                validClusters.add("https://cluster11.example/");
                validClusters.add("https://cluster12.example/");
                validClusters.add("https://cluster13.example/");
                validClusters.add("https://cluster14.example/");
                validClusters.add("http://cluster15.example:11000/");// local dev env
            } else {
                // split keeps entries exactly as written, including any surrounding spaces, and
                // drops trailing empty entries.
                validClusters.addAll(Arrays.asList(clustersArg.split(";")));
            }

            if (!validClusters.contains(cluster)) {
                throw new IllegalArgumentException("Illegal esko_cloud_cluster value passed. Value not found in list of allowed secure clusters.");
            }

        }

        // Accepts the location only if some regex matches the whole string, because each pattern
        // is wrapped in ^ and $. For example, sites/abc/Cape/newanalysis matches the default, but
        // sites/a/b/Cape/newanalysis does not, because [^/]+ excludes slashes.
        public void throwIfInvalidLocation(String returnLoc) {
            final String locationArg = System.getProperty("esko.wcr.eskocloudsingleapp.locations.add");
            List<String> locationRegexes = new ArrayList<>();
            locationRegexes.add("sites/[^/]+/Cape/newanalysis");//default, replaced when the property is set
            if (locationArg != null) {
                locationRegexes = Arrays.asList(locationArg.split(";"));
            }

            for (int i = 0; i < locationRegexes.size(); i++) {
                if (returnLoc.matches("^" + locationRegexes.get(i) + "$")) {
                    //found a matching regex
                    return;
                }
            }

            throw new IllegalArgumentException("Illegal esko_cloud_returnlocation value passed. Value not found in list of allowed secure return locations.");
        }

        @Override
        public String adaptUrlWantedBeforeRedirectImpl(String wantedURL) {

            if (!wantedURL.startsWith(protocol)) {
                // should not be possible.
                throw new IllegalStateException("Unexpected wantedURL");
            }

            // parse the json after the protocol back
            JSONObject redirectData = new JSONObject(wantedURL.substring(protocol.length()));
            // getString throws JSONException when a key is missing or is not a string, so a URL
            // carrying this scheme with incomplete JSON fails here.
            String cluster = redirectData.getString("cluster");
            String requestId = redirectData.getString("requestid");
            String returnLocation = redirectData.getString("returnLoc");

            // validate the cluster again before redirecting
            throwIfInValidCluster(cluster);

            // validate return location here for the same reason
            throwIfInvalidLocation(returnLocation);

            try {               
                return cluster + returnLocation + "?requestId=" + URLEncoder.encode(requestId, StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                // The charset-name overload declares UnsupportedEncodingException, but Java always
                // supports UTF-8, so this branch cannot be reached.
                throw new IllegalStateException("Cannot happen");
            }
        }
    };

    private static final String PLUGIN_ID = "plugin_id";
    private static final String HOST_ID = "host_id";
    private static final String HOST_VERSION = "host_version";
    private static final String PLUGIN_AUTH_ACTION = "authenticate";
    private static final String ECAD_AUTH_ID = "ECADAuthID";
    private static final String ECLOUD_CLUSTER = "esko_cloud_cluster";
    private static final String ECLOUD_APPLICATION_URL = "esko_cloud_application_url";
    private static final String ECLOUD_REQUEST_ID = "esko_cloud_requestid";

    /**
     * The scheme prefix of each constant. The static checks match URLs against it, and every URL a
     * constant builds starts with it.
     */
    protected final String protocol;

    DesktopAuthenticationProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * @param request the request to process
     * @return maybe a URL when the proper things are found to make a URL to return to a desktop app with
     */
    public static Optional<String> getURLWanted(HttpServletRequest request) {
        // Returns empty before any constant is asked when plugin_id is absent or empty. Order
        // decides ties: plugin_id=acad with host_id and host_version present is claimed by
        // TaskPlugin, not ArtiosCad.
        String pluginId = request.getParameter(PLUGIN_ID);

        if (!StringUtils.checkForValue(pluginId)) {
            return Optional.empty();
        }

        for (DesktopAuthenticationProtocol protocol : DesktopAuthenticationProtocol.values()) {
            Optional<String> wantedURL = protocol.getWantedURL(request);
            if (wantedURL.isPresent()) {
                return wantedURL;
            }
        }

        return Optional.empty();
    }

    public static boolean isProtocolAllowed(String protocol) {
        for (DesktopAuthenticationProtocol desktopApp : DesktopAuthenticationProtocol.values()) {
            if (Objects.equals(protocol, desktopApp.protocol)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This is a prefix test on a full URL, and a null argument throws NullPointerException.
     */
    public static boolean isURLWantedAllowed(String urlWanted) {
        for (DesktopAuthenticationProtocol desktopApp : DesktopAuthenticationProtocol.values()) {
            if (urlWanted.startsWith(desktopApp.protocol)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hands the URL to the first constant whose scheme prefixes it; a URL with no matching scheme
     * is returned as is. TaskPlugin and ArtiosCad inherit the interface default, which returns the
     * URL unchanged.
     */
    public static String adaptUrlWantedBeforeRedirect(String urlWanted) {
        for (DesktopAuthenticationProtocol desktopApp : DesktopAuthenticationProtocol.values()) {
            if (urlWanted.startsWith(desktopApp.protocol)) {
                return desktopApp.adaptUrlWantedBeforeRedirectImpl(urlWanted);
            }
        }
        return urlWanted;        
    }
}
