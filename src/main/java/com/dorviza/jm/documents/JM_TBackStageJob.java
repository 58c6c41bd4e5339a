package com.dorviza.jm.documents;

import com.dorviza.jm.core.JM_TUtl;
import com.dorviza.jm.nodes.JM_TDigitalDelivery;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.security.SecureJDFParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import org.cip4.jdflib.auto.JDFAutoComChannel;
import org.cip4.jdflib.core.JDFComment;
import org.cip4.jdflib.core.JDFCustomerInfo;
import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.jmf.JDFCommand;
import org.cip4.jdflib.jmf.JDFJMF;
import org.cip4.jdflib.jmf.JDFMessage;
import org.cip4.jdflib.jmf.JDFQueueSubmissionParams;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.process.JDFContact;
import org.cip4.jdflib.resource.process.JDFPerson;
import org.cip4.jdflib.util.JDFDate;
import org.cip4.jdflib.util.UrlPart;
import org.cip4.jdflib.util.mime.MimeWriter;

/**
 * A JDF job ticket for BackStage: the job's names, dates, contacts, customer, parameters and the
 * files it delivers, written to a file or submitted to a BackStage JMF queue.
 */
public class JM_TBackStageJob {

	private static final String egNSshort = "eg";
	private static final String egNSlong = "http://www.esko-graphics.com/EGSchema1_0";

	private final JDFDoc jdfDoc;
	private final JDFNode root;
	private final String agent;
	private JM_TDigitalDelivery delivery = null;
	private int runCount = 0;

	public JM_TBackStageJob(String author, String version, String agent) {
		this(JDFNode.EnumType.ProcessGroup, author, version, agent);
	}

	/** A ticket whose root node has the type, a new JobID and JobPartID, created by author with the agent. */
	public JM_TBackStageJob(JDFNode.EnumType type, String author, String version, String agent) {
		this.agent = agent;
		jdfDoc = new JDFDoc("JDF");
		root = jdfDoc.getJDFRoot();
		root.setType(type);
		root.setJobID(KElement.uniqueID(0));
		root.setJobPartID(KElement.uniqueID(0));
		root.setAttribute("AgentName", agent);
		root.setAttribute("AgentVersion", version);
		root.getCreateAuditPool().addCreated(author, null);
	}

	public JDFNode getJDFRoot() {
		return root;
	}

	public void setDescriptiveName(String name) {
		root.setDescriptiveName(JM_TUtl.getValidJDFString(name));
	}

	public void setProjectID(String projectID) {
		root.setProjectID(projectID);
	}

	/** The description as the node's Description comment; none for null. */
	public void setDescription(String description) {
		if (description != null) {
			JDFComment comment = root.appendComment();
			comment.setName("Description");
			comment.setText(JM_TUtl.getValidJDFString(description));
		}
	}

	/** The date the job is due: the end of the node's NodeInfo. */
	public void setDueDate(Date date) {
		root.getCreateNodeInfo().setEnd(new JDFDate(date.getTime()));
	}

	/** The customer service representative: a CSR contact in the CustomerInfo. */
	public void setCSR(String userID, String firstName, String familyName, String jobTitle, String email) {
		JDFContact contact = root.getCreateCustomerInfo().appendContact();
		contact.setContactTypes("CSR");
		contact.setUserID(userID);
		JDFPerson person = contact.appendPerson();
		person.setFirstName(JM_TUtl.getValidJDFString(firstName));
		person.setFamilyName(JM_TUtl.getValidJDFString(familyName));
		person.setJobTitle(JM_TUtl.getValidJDFString(jobTitle));
		if (email != null && !email.isEmpty()) {
			contact.appendComChannel(JDFAutoComChannel.EnumChannelType.Email, "mailto:" + email);
		}
	}

	/** The first category of the job. */
	public void setCat1(String category) {
		if (category != null) {
			root.setAttribute(egNSshort + ":Cat1", JM_TUtl.getValidJDFString(category), egNSlong);
		}
	}

	/** A named job parameter: one eg:Parameter element with name and value. */
	public void addParameter(String name, String value) {
		KElement parameter = root.appendElement(egNSshort + ":Parameter", egNSlong);
		parameter.setAttribute(egNSshort + ":Name", JM_TUtl.getValidJDFString(name), egNSlong);
		parameter.setAttribute(egNSshort + ":Value", JM_TUtl.getValidJDFString(value), egNSlong);
	}

	public void setSubOrderID(String subOrderID) {
		root.setJobPartID(subOrderID);
	}

	/** The customer of the job: its ID, order ID, job name when given, and company name. */
	public void addCustomer(String customerID, String customerName, String customerJobName, String orderID) {
		JDFCustomerInfo customerInfo = root.getCreateCustomerInfo();
		customerInfo.setCustomerID(customerID);
		customerInfo.setCustomerOrderID(orderID);
		if (customerJobName != null && !customerJobName.isEmpty()) {
			customerInfo.setCustomerJobName(JM_TUtl.getValidJDFString(customerJobName));
		}
		JDFContact contact = customerInfo.appendContact();
		contact.setContactTypes("Customer");
		contact.appendCompany().setOrganizationName(JM_TUtl.getValidJDFString(customerName));
	}

	public void addWebCenterMAC(String author, String version, String agent, String secCode) {
		addWebCenterMAC(root, author, version, agent, secCode);
	}

	/** Marks the node as sent by this WebCenter, with the code that authenticates the message. */
	public static void addWebCenterMAC(JDFNode node, String author, String version, String agent, String secCode) {
		node.setAttribute(egNSshort + ":WebCenterAuthor", author, egNSlong);
		node.setAttribute(egNSshort + ":WebCenterVersion", version, egNSlong);
		node.setAttribute(egNSshort + ":WebCenterAgent", agent, egNSlong);
		node.setAttribute(egNSshort + ":WebCenterMAC", secCode, egNSlong);
	}

	/** Adds the file to the job's digital delivery, to be placed as name in folder. */
	public void addUploadFile(RemoteFile file, String name, String folder) throws FileDoesNotExistException {
		if (delivery == null) {
			delivery = new JM_TDigitalDelivery(root);
		}
		delivery.addFile(file.getURI(), name, folder, "Run" + (++runCount));
	}

	public boolean writeJDFFile(File file) {
		return jdfDoc.write2File(file, 2, false);
	}

	public String jdf2String() {
		return JM_TUtl.jdfDoc2String(jdfDoc);
	}

	/**
	 * Submits the ticket to the queue of the JMF service, asking for signals at returnURL, and
	 * returns the service's answer. With includeFiles the delivered files travel in the MIME
	 * package too.
	 */
	public JDFDoc submitToBackStage(URL jmfService, URL returnURL, boolean includeFiles) throws Exception {
		JDFDoc jmfDoc = new JDFDoc("JMF");
		JDFJMF jmf = jmfDoc.getJMFRoot();
		jmf.setSenderID(agent);
		jmf.setMaxVersion(JDFElement.EnumVersion.Version_1_4);
		jmf.setVersion(JDFElement.EnumVersion.Version_1_4);
		JDFCommand command = jmf.appendCommand(JDFMessage.EnumType.SubmitQueueEntry);
		JDFQueueSubmissionParams params = command.appendQueueSubmissionParams();
		if (returnURL != null) {
			params.setReturnJMF(returnURL.toString());
		}
		MimeWriter mimeWriter = new MimeWriter();
		mimeWriter.buildMimePackage(jmfDoc, jdfDoc, includeFiles);
		UrlPart answer = mimeWriter.writeToURL(jmfService.toString());
		if (answer == null || answer.getResponseStream() == null) {
			throw new IOException("No answer from the JMF service " + jmfService);
		}
		try (InputStream in = answer.getResponseStream()) {
			return new SecureJDFParser().parseStream(in);
		}
	}
}
