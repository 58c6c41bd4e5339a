/*
 * Builds or wraps a JDF job ticket DOM and gives access to its parts. A new ticket gets root
 * attributes plus a ResourcePool and a ResourceLinkPool, and a task ticket also gets a parameter
 * resource and an input link that names it by ID. For a wrapped document, parseDocument finds the
 * two pools, and the pool getters rerun it while a cached field is null. Attachments and the URL
 * are kept beside the DOM, not in it.
 */
package com.valvonex.jdf.service;

import appx.util.GUID;

import com.valvonex.jdf.JDFDocument;
import com.valvonex.jdf.MalformedJDFException;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM wrapper for a JDF Job Ticket
 * 
 */
public class JDFJobTicket extends JDFDocument {

    private Set<File> attachments = new HashSet<File>();

    /**
     * Cached direct child of the root; null until parseDocument finds one.
     */
    private transient Element resourcePool;

    private transient Element resourceLinkPool;

    private URL url;

    private static final String JDF_PARAMLINK_ELEMENT_ID_PREFIX = "TaskParamsLink";

    private static final String PARAM_ELEMENT_TAGNAME = "eg:BackStageTaskParams";

    private static final String PARAMLINK_ELEMENT_TAGNAME = "eg:BackStageTaskParamsLink";

    public static final String RETURN_POOL = "ReturnPool";

    public static final String DIGITAL_DELIVERY_POOL = "DigitalDeliveryPool";

    public JDFJobTicket(boolean createId, boolean processgroup)
	    throws ParserConfigurationException {

	if (createId)
	    getRoot().setAttribute("ID", GUID.getGUID(this));

	getRoot().setAttribute("Status", "Waiting");

	getRoot().setAttribute("Version", "1.2");
	getRoot().setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
	getRoot().setAttribute("xmlns:eg", "http://www.esko-graphics.com/EGschema1_0");

	resourcePool = getDomInterface().createElement("ResourcePool");
	getRoot().appendChild(resourcePool);

	resourceLinkPool = getDomInterface().createElement("ResourceLinkPool");
	getRoot().appendChild(resourceLinkPool);

	if (!processgroup) {

	    getRoot().setAttribute("Type", "eg:BackStageTask");

	    // Without createId the root has no ID and getID returns an empty string, so a fresh GUID
	    // is used for the link ID only and is not written to the root.
	    String id = getID();
	    
	    if (id == null || id.length() == 0)
		id = GUID.getGUID(this);

	    // For root ID abc this gives TaskParamsLink-abc, which is set as the parameter resource's
	    // ID and as the link's rRef; that shared value is how the link names the resource.
	    String taskParamsLinkId = JDF_PARAMLINK_ELEMENT_ID_PREFIX + "-"
		    + id;

	    Element taskParams = getDomInterface().createElement(
		    PARAM_ELEMENT_TAGNAME);
	    taskParams.setAttribute("Class", "Parameter");
	    taskParams.setAttribute("ID", taskParamsLinkId);
	    taskParams.setAttribute("Status", "Available");
	    taskParams.setAttribute("eg:Hold", "false");

	    resourcePool.appendChild(taskParams);

	    Element taskParamsLink = getDomInterface().createElement(
		    PARAMLINK_ELEMENT_TAGNAME);

	    taskParamsLink.setAttribute("Usage", "Input");
	    taskParamsLink.setAttribute("rRef", taskParamsLinkId);

	    resourceLinkPool.appendChild(taskParamsLink);

	} else {

	    getRoot().setAttribute("Type", "ProcessGroup");

	}

    }

    public JDFJobTicket(boolean createId) throws ParserConfigurationException {
	this(createId, false);
    }

    /**
     * Creates a new job ticket, creates a new ID for the job by default
     * 
     * @throws ParserConfigurationException
     */
    public JDFJobTicket() throws ParserConfigurationException {

	this(true);
    }

    public JDFJobTicket(Document jdfDocument, boolean overrideId)
	    throws MalformedJDFException, ParserConfigurationException {
	// Validation in the super call runs first, so a rejected document never reaches parseDocument.
	super(jdfDocument);
	parseDocument();
	if (overrideId)
	    getRoot().setAttribute("ID", GUID.getGUID(this));
    }

    /**
     * Scans only direct children of the root and stops once both pool kinds have been seen; a
     * missing pool leaves its field null.
     */
    private void parseDocument() {

	NodeList nodes = getRoot().getChildNodes();

	boolean rscPoolFound = false, lnkPoolFound = false;

	for (int i = 0; i < nodes.getLength(); i++) {

	    Node node = nodes.item(i);

	    if (node.getNodeType() == Node.ELEMENT_NODE) {
		Element element = (Element) node;
		String nodeName = element.getNodeName();

		if ("ResourcePool".equals(nodeName)) {
		    resourcePool = element;
		    rscPoolFound = true;
		} else if ("ResourceLinkPool".equals(nodeName)) {
		    resourceLinkPool = element;
		    lnkPoolFound = true;
		}
	    }

	    if (rscPoolFound && lnkPoolFound)
		break;
	}
    }

    /**
     * Checks only direct children of the resource pool and returns the first whose ID equals id,
     * or null if none does.
     */
    public Element getPoolById(String id) {
	Element element = null;
	NodeList nodeList = getResourcePool().getChildNodes();
	for (int i = 0; i < nodeList.getLength(); i++) {
	    Node node = nodeList.item(i);
	    if (node.getNodeType() == Node.ELEMENT_NODE) {
		element = (Element) node;
		if (id.equals(element.getAttribute("ID")))
		    return element;
	    }
	}
	return null;
    }

    public JDFJobTicket(Document jdfDocument) throws MalformedJDFException,
	    ParserConfigurationException {
	this(jdfDocument, true);
    }

    public String getID() {
	return getRoot().getAttribute("ID");
    }

    public Element getResourceLinkPool() {
	// A document without this pool is rescanned on every call and still yields null.
	if (resourceLinkPool == null)
	    parseDocument();
	return resourceLinkPool;
    }

    public Element getResourcePool() {
	if (resourcePool == null)
	    parseDocument();
	return resourcePool;
    }

    /**
     * Searches all descendants by the literal prefixed name, so the first match in document order
     * wins and the same element under another prefix is not found.
     */
    public Element getTaskParamElement() {
	NodeList nodes = getResourcePool().getElementsByTagName(
		PARAM_ELEMENT_TAGNAME);

	if (nodes.getLength() > 0) {
	    return (Element) nodes.item(0);
	}

	return null;
    }

    public Element getRoot() {
	return getDomInterface().getDocumentElement();
    }

    public Element getTaskParamLinkElement() {
	NodeList nodes = getResourceLinkPool().getElementsByTagName(
		PARAMLINK_ELEMENT_TAGNAME);

	if (nodes.getLength() > 0) {
	    return (Element) nodes.item(0);
	}

	return null;
    }

    public Set<File> getAttachments() {
	return attachments;
    }

    /**
     * Null is rejected; an equal File added twice is kept once, because the set is a HashSet.
     */
    public void addAttachment(File file) {
	if (file == null)
	    throw new IllegalArgumentException("null file attachment");

	synchronized (attachments) {
	    attachments.add(file);
	}
    }

    /**
     * Returns every JDF element below the root at any depth, excluding the root itself, as a live
     * DOM list.
     */
    public NodeList getBundledTickets() {
	return getRoot().getElementsByTagName("JDF");
    }

    public String getJobName() {
	return getRoot().getAttribute("DescriptiveName");
    }

    public URL getURL() {
	return url;
    }

    public void setURL(URL url) {
	this.url = url;
    }
}
