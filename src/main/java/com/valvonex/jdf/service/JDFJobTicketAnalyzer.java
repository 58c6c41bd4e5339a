/*
 * Reads a job ticket once, at construction, into fields: root identity and status attributes,
 * every NodeInfo element, a status message and the result file URLs. Unless the root status is
 * Completed, the message is a text report built recursively over the ticket and its nested JDF
 * jobs. The URLs come from FileSpec elements inside the ReturnPool resource when that resource is
 * Available. The getters return these snapshot values, so later DOM changes are not seen.
 */
package com.valvonex.jdf.service;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class to extract important information from job tickets.
 * 
 */
public class JDFJobTicketAnalyzer {

    /**
     * Root attributes read by analyze are empty strings, not null, when absent, as DOM
     * getAttribute returns.
     */
    private String jobID;
    
    private String jobPartID;

    private String jobName;

    private JDFJobTicket ticket;

    private String status;

    private String message;

    private String projectID;

    private List<URL> resultURLs = new LinkedList<URL>();

    private List<Element> nodeInfos;

    /**
     * Creates a new job ticket analyzer for the specific ticket object
     * 
     * @param ticket
     *            JDF job ticket
     * @throws MalformedJDFJobTicketException
     */
    public JDFJobTicketAnalyzer(JDFJobTicket ticket)
	    throws MalformedJDFJobTicketException {

	if (ticket == null)
	    throw new IllegalArgumentException("Null JDF Job ticket argument");

	this.ticket = ticket;

	// Runs eagerly, so an unparsable result URL makes construction itself fail.
	analyze();
    }

    /**
     * @return Returns the list of 'NodeInfo' elements contained in the JDF job
     *         ticket
     */
    public List<Element> getOptionalInfoElements() {
	return nodeInfos;
    }

    /**
     * Runs under the ticket's monitor, so other code that synchronizes on the same ticket waits
     * until these fields are filled.
     */
    private void analyze() throws MalformedJDFJobTicketException {

	// lock document while analyzing
	synchronized (ticket) {
	    Element root = ticket.getRoot();

	    jobID = root.getAttribute("JobID");
	    jobPartID = root.getAttribute("JobPartID");
	    jobName = root.getAttribute("DescriptiveName");
	    status = root.getAttribute("Status");

	    projectID = root.getAttribute("ProjectID");

	    // Includes NodeInfo elements of nested JDF jobs, in document order.
	    NodeList nodeList = root.getElementsByTagName("NodeInfo");

	    int count = nodeList.getLength();

	    nodeInfos = new ArrayList<Element>(count);

	    for (int i = 0; i < count; i++) {
		Element el = (Element) nodeList.item(i);
		nodeInfos.add(el);
	    }

	    String status = root.getAttribute("Status");

	    // Case is ignored; any other status, even an empty one, builds the report with Information
	    // notifications kept.
	    if (!"Completed".equalsIgnoreCase(status))
		message = extractJDFProcessInfo(root, true).toString();
	    else
		message = "Job completed successfully";

	    List<URL> urlList = new LinkedList<URL>();

	    Element rscPool = ticket.getResourcePool();

	    NodeList rscList = rscPool.getChildNodes();

	    for (int i = 0; i < rscList.getLength(); i++) {

		Node node = rscList.item(i);

		if (node.getNodeType() != Node.ELEMENT_NODE) {
		    continue;
		}

		Element resource = (Element) node;

		// Only direct resource children whose ID is ReturnPool count; the break below stops at the
		// first one even when it is not Available.
		if (JDFJobTicket.RETURN_POOL.equals(resource
			.getAttribute("ID"))) {

		    if ("Available".equalsIgnoreCase(resource
			    .getAttribute("Status"))) {

			nodeList = resource
				.getElementsByTagName("RunList");

			for (int j = 0; j < nodeList.getLength(); j++) {

			    Element runList = (Element) nodeList.item(j);

			    NodeList fileSpecList = runList
				    .getElementsByTagName("FileSpec");

			    for (int k = 0; k < fileSpecList.getLength(); k++) {

				Element spec = (Element) fileSpecList.item(k);

				try {

				    URL url = new URL(spec
					    .getAttribute("URL"));
				    urlList.add(url);

				} catch (MalformedURLException e) {

				    // One bad URL aborts the whole analysis instead of being skipped.
				    throw new MalformedJDFJobTicketException(e);

				}
			    }

			}

		    }

		    break;
		}

	    }
	    resultURLs = urlList;
	}
    }

    /**
     * Report: header with name and status, then notification comments from every AuditPool directly
     * under job, then one block per directly nested JDF. With showInfo false, Information-class
     * notifications are skipped.
     */
    private StringBuffer extractJDFProcessInfo(Element job, boolean showInfo) {
	String endl = System.getProperty("line.separator", "\\n");

	StringBuffer msgBuf = new StringBuffer("[JDF INFO]");

	String descriptiveName = job.getAttribute("DescriptiveName");

	// For DescriptiveName Proof and Status Aborted the header is [JDF INFO] Proof Aborted!; with
	// no name, the status is left out too.
	if (descriptiveName != null && descriptiveName.length() > 0) {
	    msgBuf.append(" ").append(descriptiveName);
	    msgBuf.append(" ").append(job.getAttribute("Status")).append("!");
	}

	NodeList auditPools = job.getElementsByTagName("AuditPool");

	// The heading appears when any AuditPool lies below job, even if every one belongs to a nested
	// job and is skipped below.
	if (auditPools != null && auditPools.getLength() > 0) {
	    msgBuf.append(" Message Details:").append(endl).append(endl);
	    for (int i = 0; i < auditPools.getLength(); i++) {

		Element auditPool = (Element) auditPools.item(i);

		// Pools of nested jobs are reported instead by the recursive call for their own job.
		if (auditPool.getParentNode() != job) {
		    continue;
		}

		NodeList notifications = auditPool
			.getElementsByTagName("Notification");
		if (notifications != null && notifications.getLength() > 0) {

		    for (int j = 0; j < notifications.getLength(); j++) {
			Element notification = (Element) notifications.item(j);

			String msgClass = notification.getAttribute("Class");

			if (!showInfo
				&& (msgClass
					.equalsIgnoreCase("Information"))) {
			    continue;
			}
			NodeList comments = notification
				.getElementsByTagName("Comment");

			// Comments of one notification are separated by line breaks; texts of separate
			// notifications are appended with nothing between them.
			for (int k = 0; k < comments.getLength(); k++) {
			    if (k > 0) {
				msgBuf.append(endl);
			    }
			    Element comment = (Element) comments.item(k);

			    msgBuf.append(comment.getTextContent());

			}

		    }

		}

	    }
	}

	// The buffer starts with [JDF INFO], so it is never empty here; text ending in ! becomes !.
	// because only a trailing period skips the append.
	if (msgBuf.charAt(msgBuf.length() - 1) != '.') {
	    msgBuf.append(".");
	}

	NodeList childJobs = job.getElementsByTagName("JDF");

	for (int i = 0; i < childJobs.getLength(); i++) {

	    Element cj = (Element) childJobs.item(i);

	    // Only direct child jobs recurse here; deeper ones are reached through their parent's
	    // call, so each job is reported once.
	    if (cj.getParentNode() != job) {
		continue;
	    }

	    msgBuf.append(endl).append(endl);
	    msgBuf.append(extractJDFProcessInfo(cj, showInfo));
	}
	return msgBuf;
    }

    public String getJobID() {
	return this.jobID;
    }

    public String getJobName() {
	return this.jobName;
    }

    public String getMessage() {
	return this.message;
    }

    public String getProjectID() {
	return this.projectID;
    }

    public List<URL> getResultURLs() {
	return this.resultURLs;
    }

    public String getStatus() {
	return this.status;
    }

    public JDFJobTicket getTicket() {
	return this.ticket;
    }

    public String getJobPartID() {
        return jobPartID;
    }

}
