/*
 * Connects to the Esko Cloud Color service as an asset management connection and fetches color
 * data from it. processConfigFormImpl stores the autoupdate checkbox as "1" or "0", and
 * getTemplateProperties supplies the template values. Service hosts are built from the cloud URL
 * by getServiceName, which inserts a service label right after the scheme. Each data call builds a
 * path under the color service URL and sends a GET through getData with the decrypted token
 * header. These calls cover ink books, inks, ink details, dependent standards, PantoneLIVE
 * credentials and the primary ECA, and each passes the response text to an EskoCloudColorUtil
 * parser. The event hooks return color-specific connection events.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.color.ColorImportSingleton;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.AssetManagementConnectionDeletedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionChangedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionCreatedEvent;
import com.dorviza.webcenter.eventbus.event.assetmanagementconn.ECColorConnectionDeletedEvent;
import com.dorviza.webcenter.exceptions.ColorErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Encryption;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Implementation class for configuring the Esko Cloud Color connector as an Asset Management Connection.
 */
public class EskoCloudColorService extends EskoCloudImpl {

  private final static Logger _logger = LogMgr.getLogger(EskoCloudColorService.class);

  private static final long serialVersionUID = 1L;
  /**
   * Header name under which getData sends the decrypted cloud token.
   */
  private static final String ESKO_CLOUD_TOKEN = "EskoCloud-Token";

  /**
   * Host labels that getServiceName places in front of the cloud host, giving a color host and a
   * proxy host.
   */
  public static final String COLOR_SERVICE_NAME = "color";
  private static final String PROXY_SERVICE_NAME = "proxy";

  public static final String LAST_OK_IMPORT_START = "last_import_start";
  public static final String LAST_IMPORT_INFO_JSON = "last_import_info_json";
  public static final String PROP_AUTOUPDATE = "autoupdate";

  private static final String CLOUD_HELLO = "/hello/v0";
  private static final String COLOR_INKBOOKS_PATH = "/inkbooks/v0";
  private static final String DEPENDENT_STANDARD_PATH = "/dependentstandards/v0";    
  private static final String PANTONELIVE_PATH = "/pantonelive/v0";   
  private static final String PLIVE_CREDENTIALS = "credentials";
  private static final String SESSION_INFO = "session/current/info";

  /**
   * Compared with the upper-cased URL, so the scheme check ignores case; note that a URL starting
   * with HTTPS also starts with HTTP.
   */
  private static final String HTTP = "HTTP";
  private static final String HTTPS = "HTTPS";
  private static final String APPLICATION_XML = "application/xml";
  private static final String APPLICATION_JSON = "application/json";

  @Override
  protected Properties getTemplateProperties(DAMConnection damConn, Properties connProps) {
    Properties templateProps = new Properties();
    
    addProperty(templateProps, "cloud_service", COLOR_SERVICE_NAME);
    // Copies the raw form value, unlike processConfigFormImpl, which turns it into "1" or "0".
    addProperty(templateProps, PROP_AUTOUPDATE, getRequestProperty(connProps, PROP_AUTOUPDATE));
    
    return templateProps;
  }

  @Override
  protected String getServiceURL(String cloudURL, Properties properties) {
    // The hello endpoint under the color host serves as the service URL for this connection.
    return getColorServiceURL(cloudURL) + CLOUD_HELLO;
  }

  @Override
  protected Optional<String> getLogoutURL(String cloudURL, Properties props) {
    // Logout goes through the proxy host, not the color host.
    return Optional.of(getServiceName(cloudURL, PROXY_SERVICE_NAME) + "/session/my/logout");
  }

  @Override
  public Properties processConfigFormImpl(Properties props, DAMConnection damConn) {
    Properties eskoColorProps = new Properties();
    
    String autoupdateProp = getRequestProperty(props, PROP_AUTOUPDATE);
    // Any value other than "on" in any case, including a missing or empty one, is stored as "0".
    if (StringUtils.checkForValue(autoupdateProp) && autoupdateProp.equalsIgnoreCase("on")) {
      eskoColorProps.put(PROP_AUTOUPDATE, "1");
    }else
      eskoColorProps.put(PROP_AUTOUPDATE, "0");
    
    return eskoColorProps;
  }

  public String getColorServiceURL(String cloudUrl) {
    return this.getServiceName(cloudUrl, COLOR_SERVICE_NAME);
  }
  
  public String getProxyServiceURL(String cloudUrl) {
    return this.getServiceName(cloudUrl,PROXY_SERVICE_NAME);
  }

  /**
   * Inserts serviceName and a dot right after the scheme separator; a URL that does not start with
   * http or https in any case is rejected with INVALIDPARAMETER_TAG.
   */
  private String getServiceName(String cloudUrl, String serviceName) {
    if (!(cloudUrl.toUpperCase().startsWith(HTTP) || cloudUrl.toUpperCase().startsWith(HTTPS))) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid cloud connection parameter. The URL needs to start with HTTP(S)");
    }
    
    int keyLength = HTTP.length() + 3;      
    if (cloudUrl.toUpperCase().startsWith(HTTPS))
      keyLength = HTTPS.length() + 3;      
    
    return cloudUrl.substring(0, keyLength) + serviceName + "." + cloudUrl.substring(keyLength);
  }

  /**
   * Sends a GET with the given Accept header and an optional JSON body, and returns the response
   * text decoded as UTF-8, or "" when there is no entity. A blank URL or token, a token that
   * cannot be decrypted, a non-200 status and I/O errors all become WebCenterRemoteException.
   */
  private String getData(String serviceUrl, String token, String header, String body) throws WebCenterRemoteException {
    String ret="";
    long startTime = System.currentTimeMillis();
    
    //security
    if (!StringUtils.checkForValue(serviceUrl)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid service parameter");
    }   
    if (!StringUtils.checkForValue(token)) {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid token parameter");
    }
    try {
      _logger.log(Level.INFO, "getData serviceUrl " + serviceUrl);
      // HttpPost is subclassed to report GET because Apache's HttpGet cannot carry an entity; this
      // is what lets getDependentStandards send a JSON body on a GET.
      HttpPost get = new HttpPost( serviceUrl ) {
        public String getMethod() { return "GET"; }
      };       
      
      get.setHeader("Accept", header);
      _logger.log(Level.INFO, "getData " + serviceUrl + " - Accept:" + header);

      if (StringUtils.checkForValue(body)) {
        _logger.log(Level.INFO, "getData " + serviceUrl + " - body:" + body);
        StringEntity entity = new StringEntity(body, ContentType.APPLICATION_JSON);
        get.setEntity(entity);
      }

      // decode and add esko token to request:
      try {
        // The stored token is encrypted and is decrypted on every call with ProfileDefaultDB.hash;
        // any decryption failure is reported only as an invalid token.
        String tokenDecrypted = Encryption.decrypt(token, ProfileDefaultDB.hash);
        get.addHeader(ESKO_CLOUD_TOKEN, tokenDecrypted);       
        // The log records a placeholder, never the decrypted token.
        _logger.log(Level.INFO, "getData " + serviceUrl + " - " + ESKO_CLOUD_TOKEN + ": <decrypted token>");

      } catch (Exception e) {
        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Esko Cloud Token");
      }

      // A new default client is created for each call, and try-with-resources closes both the
      // client and the response.
      try (   CloseableHttpClient httpClient = HttpClients.createDefault(); 
              CloseableHttpResponse response = httpClient.execute(get); ){

        int statusCode = response.getStatusLine().getStatusCode();
        // Only exactly 200 counts as success; any other code, including other 2xx codes, raises
        // COLOR_CONNECTION_ERROR.
        if (statusCode != 200) {
          throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_ERROR, "Return status: " + statusCode);
        }
        _logger.log(Level.INFO, "getData status code " + statusCode);

        HttpEntity entity = response.getEntity();
        if (entity != null) {
          ret = EntityUtils.toString(entity, StandardCharsets.UTF_8);
          EntityUtils.consumeQuietly(entity);
        }
      } catch (IOException e) {
        throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_ERROR, e);
      }

    } catch(WebCenterRemoteException e) {
      throw e;

    }catch(Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    }

    long endTime = System.currentTimeMillis();
    double nrMS = endTime - startTime;
    _logger.log(Level.INFO, "getData duration " + serviceUrl + " " + nrMS + " ms");
    
    return ret;
  }
  
  public List<Properties> getInkBooksFromCloud(String colorService, String cloudToken, ColorImportSingleton colorImportMgr)
      throws WebCenterRemoteException, JSONException {
    String colorServiceInkbook = colorService + COLOR_INKBOOKS_PATH;
    // A null body means the GET goes out without an entity.
    String booksJson = getData(colorServiceInkbook, cloudToken, APPLICATION_JSON, null);
    
    List<Properties> inkBooks = EskoCloudColorUtil.parseJSONInkbooks(booksJson, colorImportMgr); 
    return inkBooks;
  }

  public List<Properties> getInksFromCloud(String companyID, String bookID, String colorService, String cloudToken)
      throws WebCenterRemoteException, JSONException, UnsupportedEncodingException {    
    // The ink list of one book is addressed by company ID and then book ID under the inkbooks
    // path.
    String colorServiceInkbook = colorService + COLOR_INKBOOKS_PATH + "/" + companyID + "/" +bookID;
    String inksInBookJson = getData(colorServiceInkbook, cloudToken, APPLICATION_JSON, null);
    
    List<Properties> inks = EskoCloudColorUtil.parseJSONInks(inksInBookJson);    
    return inks;
  }
  
  public Properties getInkDetails(String colorID, String bookID, String compID, String colorServiceURL, String cloudToken)
      throws JSONException, ParserConfigurationException, SAXException, IOException {
    String colorService = colorServiceURL + COLOR_INKBOOKS_PATH + "/" + compID + "/" + bookID + "/" +colorID;
    // This is the one call that asks for XML instead of JSON.
    String inkDetailsXML = getData(colorService, cloudToken, APPLICATION_XML, null);
    
    // Trimmed before parsing, because whitespace before an XML declaration makes a document
    // malformed.
    Properties props = EskoCloudColorUtil.parseXMLInkDetails(inkDetailsXML.trim());    
    return props;
  }
  
  public List<Properties> getDependentStandards(String colorServiceURL, String cloudToken, String jsonBody)  {
    String colorService = colorServiceURL + DEPENDENT_STANDARD_PATH;
    // jsonBody, if not blank, is sent as the JSON entity of the GET.
    String jsonReturn = getData(colorService, cloudToken, APPLICATION_JSON, jsonBody);
        
    return EskoCloudColorUtil.parseDependentStandards(jsonReturn);
  }
  
  public String getPantoneLiveCredentials(String colorServiceURL, String cloudToken, String compID)  {
    String colorService = colorServiceURL + PANTONELIVE_PATH + "/" + compID + "/" + PLIVE_CREDENTIALS;
    String jsonReturn = getData(colorService, cloudToken, APPLICATION_JSON, null);
    
    Properties pLive = EskoCloudColorUtil.parsePantoneLiveCredentials(jsonReturn);
    
    // The URL is built only when all three keys are present; otherwise null is returned.
    if (pLive.containsKey("serverName") && 
        pLive.containsKey("userName") &&
        pLive.containsKey("password")) {
      String serverName = pLive.getProperty("serverName");
      String userName = pLive.getProperty("userName");
      String password = pLive.getProperty("password");
      return "https://" + encodeUserInfo(userName) + ":" + encodeUserInfo(password) + "@" + serverName;
    }    
    return null;
  }

  private static String encodeUserInfo(String value) {
    // URLEncoder uses form encoding, which writes a space as "+". In user info that would read as
    // a literal plus, so it is swapped for %20.
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }
  
  public String getPrimaryECA(String colorServiceURL, String cloudToken) throws WebCenterRemoteException {
    // Unlike the other calls, this path hangs directly off the given URL with no versioned prefix.
    String colorService = colorServiceURL + "/" + SESSION_INFO;
    String jsonReturn = getData(colorService, cloudToken, APPLICATION_JSON, null);
    String primaryECA = EskoCloudColorUtil.getPrimaryECA(jsonReturn);
    
    // The parser's null is turned into COLOR_CONNECTION_ERROR, so callers never receive null.
    if (primaryECA == null) {
      throw new WebCenterRemoteException(ColorErrorTags.COLOR_CONNECTION_ERROR, "Cannot get the primary ECA");
    }
    return primaryECA;
  }

  @Override
  public Optional<AssetManagementConnectionChangedEvent> constructChangedEvent(AppContext ctx, Operator operator,
                                                                               HistoryVersionComment comment, DAMConnection oldConn,
                                                                               DAMConnection newConn) {
    // Each event hook returns a present Optional that holds the ECColor event subtype for the
    // matching lifecycle step.
    return Optional.of(new ECColorConnectionChangedEvent(ctx, operator, comment, oldConn, newConn));
  }

  @Override
  public Optional<AssetManagementConnectionCreatedEvent> constructCreationEvent(AppContext ctx, Operator operator, DAMConnection conn) {
    return Optional.of(new ECColorConnectionCreatedEvent(ctx, operator, conn));
  }

  @Override
  public Optional<AssetManagementConnectionDeletedEvent> constructDeletedEvent(AppContext ctx, Operator operator,
                                                                               HistoryVersionComment comment, DAMConnection conn) {
    return Optional.of(new ECColorConnectionDeletedEvent(ctx, operator, comment, conn));
  }
}
