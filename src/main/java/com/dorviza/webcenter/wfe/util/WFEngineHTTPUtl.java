/*
 * Helpers for talking to a server over HTTP: building GET URLs with encoded query parameters,
 * opening multipart POST connections, and parsing XML replies with JDOM. A reply whose root
 * element is "error" becomes a WCWF_EException built from that document. Any other failure is
 * wrapped as a WCWF_EException with code 99, with password values masked in its message. The
 * constants are the request parameter names the callers pass to getURL.
 */
package com.dorviza.webcenter.wfe.util;

import com.dorviza.util.ConnectionUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.MultiPartFormOutputStream;
import com.dorviza.webcenter.wfe.shared.WCWF_EException;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class WFEngineHTTPUtl
{

  /**
   * Logging goes through this logger; URLs and error texts are masked before being logged.
   */
  private final static Logger log = LogMgr.getLogger(WFEngineHTTPUtl.class);
  
  // Parameter names
  public final static String sUsername               = "username";
  public final static String sPassword               = "password";
  public final static String sProjectID              = "projectid";
  public final static String sProjectName            = "projectname";
  public final static String sProjectNameSuffix      = "projectnamesuffix";
  public final static String sAction                 = "action";
  public final static String sProjectDescription     = "projectdescription";
  public final static String sProjectDueDate         = "duedate";
  public final static String sProjectTemplateName    = "projecttemplatename";
  public final static String sManagerName            = "managername";
  public final static String sManagerID              = "managerid";
  public final static String sIsManagerGroup         = "ismanagergroup";
  public final static String sCustomerCompanyName    = "customercompanyname";
  public final static String sCustomerLocationName   = "customerlocationname";
  public final static String sCustomerLocationEmpty  = "allowemptylocation";
  public final static String sNewProjectStatus       = "newprojectstatus";
  public final static String sParentProjectID        = "parentprojectid";
  public final static String sAttribute              = "attribute";
  public final static String sAttributeXMLFormat     = "attrxmlformat";
  public final static String sCreateProject          = "createproject";
  public final static String sFolder                 = "folder";
  public final static String sCreateNewDocVersion    = "createnewdocversion";
  public final static String sCreateNewDocRevision   = "raiserevision";
  public final static String sDocumentName           = "documentname";
  public final static String sDataFile               = "datafile";
  public final static String sGetProjectsType        = "type";

  /**
   *  Executes an HTTP GET request.
   */
  public static org.jdom.Document doGet(URL url) throws WCWF_EException
  {
    org.jdom.input.SAXBuilder builder = createBuilder();
    try
    {
      // Masks password values before logging, case-insensitively. Example:
      // "...?user=a&password=x1&id=2" is logged as "...?user=a&password=<removed>&id=2".
      log.log(Level.INFO, url.toString().replaceAll("(?i)([?&])password=[^&]*", "$1password=<removed>"));
      // Fetches and parses the URL in one step with the restricted builder from createBuilder.
      org.jdom.Document doc = builder.build(url);
      // Check for error message. In case this check fails, the catch statement
      //  below converts the failure to an (unknown error).
      if( doc.getRootElement().getName().equals("error") )
        throw new WCWF_EException( doc );
      return doc;
    }
    catch(WCWF_EException e)
    {
      // Error replies from the server are logged and passed on unchanged.
      log.log(Level.SEVERE, "HTTP Get failed.", e);
      throw e;
    }
    catch(Exception e)
    {
      // Removes password from error messages
      String errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
      // replaceFirst catches a message that itself starts with "password=", which the next pattern
      // misses because that pattern needs a leading '?' or '&'.
      errorMsg = errorMsg.replaceFirst("(?i)^password=[^&]*", "password=<removed>");
      errorMsg = errorMsg.replaceAll("(?i)([?&])password=[^&]*", "$1password=<removed>");
      // The original exception is replaced, not chained, so the unmasked message and its cause do
      // not reach the log or the caller.
      e = new Exception(errorMsg);
      
      log.log(Level.SEVERE, "HTTP Get failed.", e);
      WCWF_EException ex = new WCWF_EException(99, e);
      throw ex;
    }
  }

  /**
   *  Perform an HTTP post
   */
  public static org.jdom.Document doPost(URLConnection urlConn) throws WCWF_EException
  {
    org.jdom.input.SAXBuilder builder = createBuilder();
    try
    {
      // getInputStream sends the request, so the body must already be written to the stream
      // returned by preparePost before this is called.
      org.jdom.Document doc = builder.build( urlConn.getInputStream() );
      // Check for error message
      if( doc.getRootElement().getName().equals("error") )
        throw new WCWF_EException( doc );
      return doc;
    }
    catch(WCWF_EException e)
    {
      log.log(Level.SEVERE, "HTTP Post failed.", e);
      throw e;
    }
    catch(Exception e)
    {
      // Removes password from error messages
      String errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
      errorMsg = errorMsg.replaceFirst("(?i)^password=[^&]*", "password=<removed>");
      errorMsg = errorMsg.replaceAll("(?i)([?&])password=[^&]*", "$1password=<removed>");
      e = new Exception(errorMsg);

      log.log(Level.SEVERE, "HTTP Post failed.", e);
      WCWF_EException ex = new WCWF_EException(99, e);
      throw ex;
    }
  }

  /**
   *  Creates a builder that does not load external entities or external DTDs.
   */
  private static org.jdom.input.SAXBuilder createBuilder()
  {
    org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
    // External general and parameter entities and external DTDs are switched off for every reply
    // parsed by doGet and doPost.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return builder;
  }

  /**
   *  Create HTTP connection.
   */
  public static Pair<MultiPartFormOutputStream, URLConnection> preparePost(URL url) throws IOException {
    log.log(Level.INFO, url.toString().replaceAll("(?i)([?&])password=[^&]*", "$1password=<removed>"));
    
    // create a boundary string
    String boundary = MultiPartFormOutputStream.createBoundary();
    URLConnection urlConn = MultiPartFormOutputStream.createConnection(url);
    // Timeouts are applied before getOutputStream below opens the connection.
    ConnectionUtil.setURLConnectionTimeouts(urlConn);
    urlConn.setRequestProperty("Accept", "*/*");
    // The multipart content type carries the same boundary that the output stream writes between
    // parts, so both must come from the one createBoundary call.
    urlConn.setRequestProperty("Content-Type", MultiPartFormOutputStream.getContentType(boundary));
    urlConn.setRequestProperty("Connection", "Keep-Alive");
    urlConn.setRequestProperty("Cache-Control", "no-cache");
    // create output stream
    MultiPartFormOutputStream out = new MultiPartFormOutputStream(
        urlConn.getOutputStream(), boundary);
    return new Pair<MultiPartFormOutputStream, URLConnection>(out, urlConn);

  }

  public static URL getURL(String address, String servlet, Map<String, Object> params) throws Exception {
    if(!address.endsWith("/"))
      address = address + "/";
    if(servlet.startsWith("/"))
      servlet = servlet.substring(1);

    StringBuilder sb = new StringBuilder();
    if(params != null) {
      for (Map.Entry<String, Object> param : params.entrySet()) {
        Object value = param.getValue();
        // A List value repeats the key once per element; any other value must be a String or the
        // cast fails.
        if (value instanceof List) {
          for (String v : (List<String>) value) {
            if(sb.length() > 0)
              sb.append("&");
            // Values are encoded as form data in UTF-8, so a space becomes '+'. Keys are appended
            // as given.
            sb.append(param.getKey()).append("=").append(URLEncoder.encode(v, "UTF-8"));
          }
        }
        else {
          if(sb.length() > 0)
            sb.append("&");
          sb.append(param.getKey()).append("=").append(URLEncoder.encode((String) value, "UTF-8"));
        }
      }
    }
    return new URL(address + servlet + (sb.length() > 0 ? "?" : "") + sb.toString());
  }
}
