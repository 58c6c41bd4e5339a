package com.dorviza.webcenter.chili;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds configuration data needed to communicate with the Chili server.
 */
public class ChiliConfig extends TypeAwareProperties
{

   private static final long serialVersionUID = 3789537541368678279L;

    private static final Logger _logger = LogMgr.getLogger( ChiliConfig.class );

    /**
     * This bare scheme is the default URL, and setServerUrl stores it as given without appending
     * the service page.
     */
    public static final String DEFAULT_HOSTURL = "http://";
    public static final String DEFAULT_SHARE = "";
    public static final String SERVICE_NAME = "main.asmx";
    public static final Boolean DEFAULT_HTML5 = false;
    public static final Boolean DEAFULT_SIDE_BY_SIDE_VIEW = false;

    private String hostName = null;

    /**
     * Initializes the configuration with the default values.
     *
     */
    public ChiliConfig()
    {
        // Every key is seeded so the getters find a value before any configuration is loaded.
        this.put("WC_CHILI_URL", DEFAULT_HOSTURL);
        this.put("WC_CHILI_SHARE", DEFAULT_SHARE);
        this.put("WC_CHILI_USE_HTML5", DEFAULT_HTML5);
        this.put("WC_CHILI_USE_SIDE_BY_SIDE_VIEW", DEAFULT_SIDE_BY_SIDE_VIEW);
    }
    
    /**
     * Defaults are put first, then entries of m override those with the same key.
     */
    public ChiliConfig(Map<? extends String, ? extends Object> m)
    {
        this();
        putAll(m);
    }

    /**
     * Retrieves the Chili WebService serverUrl used to communicate with the Chili solution.
     *
     * @return the hostname pointing to Chili's main.asmx page.
     */
    public String getServerUrl()
    {
        return get("WC_CHILI_URL", String.class, DEFAULT_HOSTURL);
    }

    /**
     * Retrieves the Chili WebService share used in the Chili Solution.
     *
     * @return the Chili share
     */
    public String getServerShare()
    {
        return get("WC_CHILI_SHARE", String.class, DEFAULT_SHARE);
    }

    /**
     * Retrieves if the Chili HTML5 interface is used.
     *
     * @return True if HTML5 interface is used
     */
    public Boolean getUseHtml5()
    {
        return get("WC_CHILI_USE_HTML5", Boolean.class, DEFAULT_HTML5);
    }


    /**
     * Retrieves the Chili WebService serverUrl solution hostname.
     *
     * @return the hostname as only the hostname is needed.
     */
    public String getHostName()
    {
        // The host name is parsed from WC_CHILI_URL on first use and cached. Only setServerUrl
        // clears this cache; writing the key through put or putAll does not. If the URL cannot be
        // parsed, null is returned and parsing is tried again on the next call.
        if ( hostName == null )
        {
            try
            {
                URL urlObj = new URL( get("WC_CHILI_URL", String.class, DEFAULT_HOSTURL) );
                hostName = urlObj.getHost();
            }
            catch ( MalformedURLException e )
            {
                _logger.log( Level.SEVERE, "setServerUrl", e );
            }
        }
        return hostName;
    }

    /**
     * Sets the Chili WebService serverUrl appending the Chili ASMX service page.
     *
     * @param url the Chili server pointing to Chili's main.asmx page.
     */
    public void setServerUrl( String url )
    {
        if ( !StringUtils.checkForValue(url) || url.toLowerCase().endsWith( "/" + SERVICE_NAME ) || url.equals(DEFAULT_HOSTURL))
        {
            this.put("WC_CHILI_URL", url);
        }
        else
        {
            url += (url.endsWith("/") ? "" : "/") + SERVICE_NAME;
            this.put("WC_CHILI_URL", url);
        }

        // Forces getHostName to parse the new URL.
        hostName = null;
    }

    /**
     * Sets the Chili WebService share to be used in the Chili Solution.
     *
     * @param url the Chili share
     */
    public void setServerShare( String url )
    {
        this.put("WC_CHILI_SHARE", url);

    }

    /**
     * Sets if the Chili HTML5 interface should be used.
     *
     * @param useHtml5 if HTML5 should be used
     */
    public void setUseHtml5( Boolean useHtml5 )
    {
        this.put("WC_CHILI_USE_HTML5", useHtml5);

    }

    /**
     * Gets if the side-by-side view should be used
     */
    public Boolean getSideBySideView()
    {
        return get("WC_CHILI_USE_SIDE_BY_SIDE_VIEW", Boolean.class, DEAFULT_SIDE_BY_SIDE_VIEW);
    }

    /**
     * Sets if the side-by-side view should be used
     */
    public void setSideBySideView(Boolean isSideBySideView){
        this.put("WC_CHILI_USE_SIDE_BY_SIDE_VIEW", isSideBySideView);
    }

}
