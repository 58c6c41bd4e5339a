/*
 * Serves workflow-connection checks over GET and JMF/JDF traffic over POST. A GET from an admin
 * session with action "ping" tests one destination: an HTTP URL is pinged through WFEngine once
 * the server's own host URL setting is found valid, while anything else is treated as a folder
 * path and checked through FolderTM. The outcome is returned as a small XML document rooted at
 * "response". A POST is routed by content type: a multipart/related body with a trigger is
 * buffered under a size limit and handed to WFEngine.FireTrigger. A JMF body is parsed with the
 * hardened JDF parser, and its queries get fixed answers describing a single "WebCenter" device.
 * The servlet keeps no per-instance state; only the static logger and input limit are shared
 * across requests.
 */
package com.dorviza.webcenter.servlets;

import com.dorviza.jm.core.JM_TUtl;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.config.GeneralProperties;
import com.dorviza.webcenter.jdf.ServerStatus;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.FolderTM;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.wfe.WFEngine;
import com.dorviza.webcenter.wfe.util.WFEngineMimeHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFElement.EnumNodeStatus;
import org.cip4.jdflib.core.JDFParser;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.jmf.JDFJMF;
import org.cip4.jdflib.jmf.JDFMessage;
import org.cip4.jdflib.jmf.JDFMessage.EnumFamily;
import org.cip4.jdflib.jmf.JDFMessage.EnumType;
import org.cip4.jdflib.jmf.JDFMessageService;
import org.cip4.jdflib.jmf.JDFQueue;
import org.cip4.jdflib.jmf.JDFResponse;
import org.cip4.jdflib.jmf.JDFSubmissionMethods;
import org.cip4.jdflib.resource.JDFDevice;
import org.cip4.jdflib.resource.JDFDeviceList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Servlet implementation class JMFServlet
 */
@WebServlet("/JMFServlet.wcr")
public class JMFServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "JMFServlet.wcr";
    /**
     * FINEST on this logger does more than add detail: it makes doPost read and parse request
     * bodies a second time so they can be dumped.
     */
    private static final Logger log = LogMgr.getLogger(JMFServlet.class);
    /**
     * Limit the total count of bytes of an input to prevent attack variants of sending too large requests and leading to service not available
     * Value is read from the wcr general properties so that is configurable externally. If not set the value is defaulted to 10MB.
     */
    private static final long MAX_BYTES_INPUT =  Long.parseLong( GeneralProperties.getInstance().getProperty( "esko.wcr.jmfservlet.maxinputsize", "10000000" ) );  // in bytes

    /**
     * Secure the JDF Parser usage.
     *
     */
    private static class SecureJDFParserWeb extends JDFParser {
        /**
         * Sets the XML parser features to avoid XML External Entities.
         *
         * @throws SAXNotRecognizedException
         * @throws SAXNotSupportedException
         */
        public SecureJDFParserWeb() throws SAXNotRecognizedException, SAXNotSupportedException {
            // The parent parser must be built before its XML features can be changed, so the
            // features are set right after it.
            super();
            // With doctype declarations disallowed, any input carrying a DOCTYPE fails to parse;
            // the next three standard SAX/Xerces settings also keep external general entities,
            // parameter entities and external DTDs from being loaded.
            setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
            setFeature( "http://xml.org/sax/features/external-general-entities", false );
            setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
        }
    }

	/**
	 * @see HttpServlet# doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	    
	      // This outer try only covers ParserConfigurationException from building the
	      // DocumentBuilder; every later failure is handled by the inner try so that an XML reply
	      // is still written.
	      try {
	        // getSession() creates a session when none exists, so LoginMgr always gets a session
	        // to read the login from.
	        HttpSession session = request.getSession();
		   LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
	       
	        // Non-admin callers get a 401 before any XML is built, and nothing else is written for
	        // them.
	        if (!loginMgr.isAdmin()) {
	            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	            return;
	        }
	        
	        
	          // The builder comes from the secure factory provider, and the single "response" root
	          // collects every result element added below.
	          DocumentBuilder builder = SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance().newDocumentBuilder();
	          Document retval = builder.newDocument();
	          retval.appendChild(retval.createElement("response"));
	          
	          
		    // Any exception raised while handling the action is turned into an "error" child
		    // element, so the client still receives a well-formed document.
		    try {
    		    String action = request.getParameter("action");
    		    // A missing action parameter sets the root's text instead of adding child
    		    // elements.
    		    if (action == null) {
    	               retval.getDocumentElement().setTextContent("no action");
    		    } else {
    		     
    		        // Only "ping" is handled; any other action value produces the "not_logged_in"
    		        // error element further down.
    		        if (action.equals("ping")) {
    		            String url = request.getParameter("url");
    		            ServerStatus server;
    		            // A null or blank URL skips both checks and reports not connected, with a
    		            // localized message.
    		            if(url != null && url.trim().length() > 0) {
    		                if (url.toLowerCase().startsWith("http")) { //JDF workflow connection
    		                	
    		                	// check whether the system has wrong urls 
    		                	boolean hostURLOK = checkHostURL(request, response);
    		                	// When the server's own host URL is unusable, WFEngine is never
    		                	// contacted and the reply carries the localized bad-host message.
    		                	if (hostURLOK == false) {
    		                		server = new ServerStatus();
        		                	server.setConnected(false);
        		                	String badHostURLMsg = LanguageMgr.getStr(LoginMgr.getLoginMgr(request.getSession()).getLangKey(request.getSession()), "WORKFLOWCONNECTION_URL_BAD_HOSTURL");
        		                	server.setComments(badHostURLMsg);
    		                	}
    		                	else {
        		                    // A missing WFEngine bean becomes an exception, which the
        		                    // catch below reports as an "error" element.
        		                    WFEngine wfengine = com.dorviza.webcenter.jsp.DBTMUtils.findBean(response, request.getSession(), com.dorviza.webcenter.wfe.WFEngine.class);
        		                    if (wfengine == null) {
        		                        throw new Exception("No connection to WFEngine");
        		                    }
        		                    // The ping runs under the current login ID, and the returned
        		                    // status object supplies every field written after this
        		                    // branch.
        		                    server = wfengine.pingJDFServer(LoginMgr.getLoginMgr(request.getSession()).getLoginID(), url);
    		                    }
    		                   
    		                } else { //folder workflow connection
    		                    // As with WFEngine, a missing FolderTM bean is reported through
    		                    // the error element, not as an HTTP error.
    		                    FolderTM folderTM = com.dorviza.webcenter.jsp.DBTMUtils.findBean(response, request.getSession(), com.dorviza.webcenter.src.root.FolderTM.class);
    		                    if (folderTM == null) {
                                    throw new Exception("No connection to FolderTM");
                                }
    		                    server = new ServerStatus();
    		                    // For folders, the accessibility check alone decides "connected",
    		                    // and the comments just echo the tested path.
    		                    server.setConnected(folderTM.checkDestinationUNCsAccessibility(url, false));
    		                    server.setComments(url);
    		                    
    		                }
    		            } else {
    		            	server = new ServerStatus();
    	                	server.setConnected(false);
    	                	String badHostURLMsg = LanguageMgr.getStr(LoginMgr.getLoginMgr(request.getSession()).getLangKey(request.getSession()), "WORKFLOWCONNECTION_DESTUNCISNULL_TAG");
    	                	server.setComments(badHostURLMsg);
    		            }
    		            
    
    		            // "connected" is encoded as "1" or "0", and "comments" is always added,
    		            // whatever the outcome.
    		            addElement(retval.getDocumentElement(), "connected", server.isConnected() ? "1" : "0");
    		            addElement(retval.getDocumentElement(), "comments", server.getComments());
    		            // Vendor, version and application are written only for a connected server,
    		            // and each only when it is non-null.
    		            if (server.isConnected()) {
    		                if (server.getVendor() != null) {
    		                    addElement(retval.getDocumentElement(), "vendor", server.getVendor());
    		                }
    		                if (server.getVersion() != null) {
    		                    addElement(retval.getDocumentElement(), "version", server.getVersion());
    		                }
    		                if (server.getAppliation() != null) {
    		                    addElement(retval.getDocumentElement(), "application", server.getAppliation());
    		                }
    		            }
    		            
    		            
    		        } else {
    		            addElement(retval.getDocumentElement(), "error", "not_logged_in");
    		        }
    		    }
		    }
		    catch (Exception ex) {
                // The cause is preferred because the exception caught here may only wrap the real
                // failure; without a cause, the exception's own text is used.
                addElement(retval.getDocumentElement(), "error", ex.getCause() != null ? ex.getCause().toString() : ex.toString());
            }
		    // Serialization failures are only logged, so the client may get an empty or partial
		    // body without any error status.
		    try {
		        DOMSource source = new DOMSource(retval);
		        StreamResult result = new StreamResult(response.getWriter());
		        XMLUtils.transformWithSurrogateCharactersWorkaround(source, result);
		    } catch (Exception e) {
		        log.log(Level.SEVERE, "Failed to write the response", e);
		    }
	    } catch (ParserConfigurationException ex) {
	        // Plain text is written here because no Document could be created to carry the error.
	        response.getWriter().write("<error>DocumentBuilder Failed to initialise</error>");
	    }

	}
	
	/**
	 * Each element is created in the parent's owner document before it is appended; creating it in
	 * another document would make appendChild fail.
	 */
	private void addElement(Element node, String elementname, String content) {
        Element el = node.getOwnerDocument().createElement(elementname);
        node.appendChild(el);
        el.setTextContent(content);
    }
	
	private boolean checkHostURL(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ProfileDefaultTM profileDefaultTM = com.dorviza.webcenter.jsp.DBTMUtils.findBean(response, request.getSession(), ProfileDefaultTM.class);;
		// First try with the key WC_HOST_URL_INTERNAL, if not set, try with WC_HOST_URL next
		String weburl = profileDefaultTM.load(LoginMgr.getLoginMgr(request.getSession()).getLoginID() ,"WC_HOST_URL_INTERNAL");
		// WC_HOST_URL is read only when the internal key yields no value according to
		// StringUtils.checkForValue.
		if( !StringUtils.checkForValue( weburl ) ) {
			weburl = profileDefaultTM.load(LoginMgr.getLoginMgr(request.getSession()).getLoginID() ,"WC_HOST_URL");
		}
		// A URL that parses but has an empty host also gives false, so the ping branch treats it
		// the same as a malformed one.
		try {
			URL url = new URL(weburl);
			String host = url.getHost();
			if (StringUtils.checkForValue(host)) return true;
			else return false;
		} catch (MalformedURLException e) {
			return false;
		}
		
		
		
	}

	/**
	 * @see HttpServlet# doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	    
		 // The trigger parameter is used only by the multipart branch; a JMF post ignores it.
		 String trigger = request.getParameter( "trigger" );
		 
		 /** 
		  * CIP4 rules says:
		  * the ContentType Header SHALL be "application/vnd.cip4-jmf+xml"
		  */
		 String contentType = request.getContentType();
		 // Without a content type the request cannot be routed, so it is rejected with 400 before
		 // any body is read.
		 if (contentType == null) {
		     response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing content type");
		     return;
		 }
		 // Substring tests let content types with parameters such as a charset still match; the
		 // multipart check wins when both match, and a type matching neither returns without
		 // writing anything.
		 boolean isJMF =  contentType.contains("application/vnd.cip4-jmf+xml");
		 boolean isMIME =  contentType.contains("multipart/related");
		 
		 log.log(Level.INFO, "Trigger: " + trigger);
		 log.log(Level.INFO, "ContentType: " + contentType);
		 log.log(Level.FINE, "isMime: " + isMIME);
		 log.log(Level.FINE, "isJMF: " + isJMF);

		 if (isMIME) {
		    // A multipart post without a trigger is only logged at FINEST; it is never delivered
		    // or answered with a body.
		    if (trigger != null) {
                try {
                    InputStream in = request.getInputStream();
                    long bytesRead = 0;
                    byte[] data = new byte[ 16384 ];
                    int nRead;
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Reads happen in 16 KB chunks, and the limit is checked before each chunk is
                    // written, so one final chunk may push the buffer past the limit. With the
                    // default 10000000, a count of 9999999 still lets the next chunk of up to
                    // 16384 bytes in.
                    while ((nRead = in.read(data, 0, data.length)) != -1 && bytesRead < MAX_BYTES_INPUT) {
                      buffer.write(data, 0, nRead);
                      bytesRead += nRead; 
                    }
                    // Leaving the loop while data remains means the limit stopped it; the
                    // exception thrown here is caught below, so an oversized body ends in a 503,
                    // not a 413.
                    if( nRead != -1 ) {
                        throw new ServletException( "JMFServlet.wcr has received a POST request body larger than " + MAX_BYTES_INPUT + " bytes. This can be a malicious client or we should increase the max request limit size." );
                    }
                    log.log(Level.FINE, "Bytes Read: " + bytesRead);
                  
                    byte[] bytes = buffer.toByteArray();
                    
                    // At FINEST each MIME part's first byte array is parsed as JDF and logged; a
                    // part that fails to parse aborts the whole request with a 503 before the
                    // trigger fires.
                    if (log.isLoggable(Level.FINEST)) {
                        WFEngineMimeHandler mimeHandler = new WFEngineMimeHandler();
                        Object[] parsedBytes = mimeHandler.Parse(bytes, null);
                        for (int i=0;i<parsedBytes.length;i++) {
                            byte[] res = (byte[])((Object[])parsedBytes[i])[0];
                            try (ByteArrayInputStream input = new ByteArrayInputStream(res)) {
                                JDFDoc doc = new SecureJDFParserWeb().parseStream(input);
                                log.log(Level.FINEST, JM_TUtl.jdfDoc2String(doc));
    
                            }
                        }
                    }
                    
                    // A missing WFEngine bean leads to a NullPointerException on the next line,
                    // which the catch reports as a 503 like any other delivery failure.
                    WFEngine wfengine = com.dorviza.webcenter.jsp.DBTMUtils.findBean(response, request.getSession(), com.dorviza.webcenter.wfe.WFEngine.class);
                    wfengine.FireTrigger(trigger, bytes);
                } catch (Exception e) {
                    log.log(Level.SEVERE, "Failed to deliver the trigger " + trigger, e);
                    response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Failed to deliver the trigger");
                }
            } else {
                if (log.isLoggable(Level.FINEST)) {
                    // The "\A" delimiter makes the whole stream a single token; an empty body
                    // yields "".
                    String stream = "";
                    try (Scanner s = new Scanner(request.getInputStream(), "UTF-8")) {
                        stream = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    }
                    log.log(Level.FINEST, stream);
                }
            }
		 } else if(isJMF) {
		     // The input stream can be read only once, so the FINEST dump below consumes it and
		     // the parser must then work from the buffered string.
		     ServletInputStream istream = request.getInputStream();
		     String stream = "";
		     
		     if (log.isLoggable(Level.FINEST)) {

    		     // convert the input stream to a memory buffered string
    		     try (Scanner s = new Scanner(istream, "UTF-8")) {
    		         stream = s.useDelimiter("\\A").hasNext() ? s.next() : "";
    		     }
    		     log.log(Level.FINEST, stream);
		     }
     		     // process JMF 

		     try {
		         JDFDoc inDoc;
                // A non-empty buffered string is parsed directly; otherwise the raw stream is
                // used, which at FINEST has already been fully read.
                if (StringUtils.checkForValue(stream)) {
                    inDoc = new SecureJDFParserWeb().parseString(stream);
                } else {
                    inDoc = new SecureJDFParserWeb().parseStream(istream);
                }
                if (log.isLoggable(Level.FINEST)) {
                    log.log(Level.FINEST, "Incoming JDF: " + JM_TUtl.jdfDoc2String(inDoc));
                }
                // A null parse result and a document whose root is not JMF are both turned into
                // SAXException, and so both end in a 400.
                JDFJMF jmfIN = inDoc != null ? inDoc.getJMFRoot() : null;
                if (jmfIN == null) {
                    throw new SAXException("The document has no JMF root");
                }
                /* To handle multiple nodes of JMF message, use getMessageVector method as follows and iterate through the nodes accordingly*/
                VElement nodesOfJMF = jmfIN.getMessageVector(null, null);
                
                // create outgoing JMF+XML
                JDFDoc outDoc = new JDFDoc("JMF");
                // Every recognized incoming message adds one response to this single outgoing JMF;
                // if none is recognized, the reply is a bare JMF carrying only the sender ID.
                JDFJMF jmfOut = outDoc.getJMFRoot();
                jmfOut.setSenderID("WebCenter");
                JDFMessage nodeInJMF;
                
                // Messages are handled in document order, so the responses come out in the same
                // order as their queries.
                for (int i=0; i< nodesOfJMF.size(); i++){
                  
                nodeInJMF = (JDFMessage) nodesOfJMF.item(i);
                
                String type = null;
                
                // A Type attribute that cannot be read becomes "", which matches none of the
                // handled types and is skipped.
                try { type = nodeInJMF.getAttribute("Type"); }catch (Exception ex) {type = ""; }
                
                // The reply states that MIME packages are accepted and that "http" is the only URL
                // scheme.
                if (type.equals(EnumType.SubmissionMethods.getName())){
                    
                    JDFResponse outResponse = (JDFResponse) jmfOut.appendMessageElement(EnumFamily.Response, EnumType.SubmissionMethods);
                    // setQuery ties each response to the incoming message it answers; the same
                    // call is repeated in every branch.
                    outResponse.setQuery(nodeInJMF);
                    VString URLSchemes = new VString();
                    URLSchemes.appendUnique("http");
                    JDFSubmissionMethods jmfSM = outResponse.appendSubmissionMethods();
                    jmfSM.setMIME(true);
                    jmfSM.setURLSchemes(URLSchemes);
                      
                } else if(type.equals(EnumType.KnownMessages.getName())){
                    
                    // Only KnownDevices is advertised, as a query service, even though more types
                    // are answered in this loop.
                    JDFResponse outResponse = (JDFResponse) jmfOut.appendMessageElement(EnumFamily.Response, EnumType.KnownMessages);
                    outResponse.setQuery(nodeInJMF);
                    JDFMessageService qy = outResponse .appendMessageService();
                    qy.setType(EnumType.KnownDevices);
                    qy.setQuery(true);
                    
                } else if(type.equals(EnumType.KnownDevices.getName())){

                    // The device list always holds a single "WebCenter" device, reported as
                    // Waiting and unlocked.
                    JDFResponse r = (JDFResponse) jmfOut.appendMessageElement(EnumFamily.Response, EnumType.KnownDevices);
                    r.setQuery(nodeInJMF);
                    JDFDeviceList returnDevice = r.appendDeviceList();
                    JDFDevice device = returnDevice.appendDeviceInfo().appendDevice();
                    device.setDeviceID("WebCenter");
                    device.setStatus(EnumNodeStatus.Waiting);
                    device.setLocked(false);
                    
                }  else if(type.equals(EnumType.QueueStatus.getName())){
                    
                    // The queue returned has no entries; only its device ID and Waiting status are
                    // set.
                    JDFResponse jdfResponse = (JDFResponse) jmfOut.appendMessageElement(EnumFamily.Response, EnumType.QueueStatus);
                    jdfResponse.setQuery(nodeInJMF);
                    JDFQueue returnQueue = jdfResponse.appendQueue();
                    returnQueue.setDeviceID("WebCenter");
                    returnQueue.setStatus(EnumNodeStatus.Waiting);
                    
                }
                
                }/* nodeInJMF for loop ends */
                
                if (log.isLoggable(Level.FINEST)) {
                    log.log(Level.FINEST, "Outgoing JDF: " + JM_TUtl.jdfDoc2String(outDoc));
                }
             // The content type must be set before getOutputStream is used and the body is
             // written.
             response.setContentType("text/xml");
                outDoc.write2Stream(response.getOutputStream(), 2, true);

		     } catch (SAXException e) {
                 // Only parse failures become a 400; an IOException while reading or writing
                 // propagates out of doPost to the container.
                 log.log(Level.SEVERE, "Failed to parse the JDF", e);
		         response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Failed to parse the JDF");
		     }
         
		 }
	}

}
